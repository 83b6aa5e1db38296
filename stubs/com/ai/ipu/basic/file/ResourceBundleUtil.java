/*
 * Stand-in for the maker's com.ai.ipu.basic library (not published): loads a
 * resource bundle into the static fields of a class.
 */
package com.ai.ipu.basic.file;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;
import java.util.ResourceBundle;

public class ResourceBundleUtil
{
    /**
     * 将资源文件中的键值赋给clazz中同名的静态字段；没有对应键的字段保持原值，
     * 资源文件不存在时抛出MissingResourceException
     */
    public static void initialize(String baseName, Locale locale, Class<?> clazz)
            throws IllegalAccessException
    {
        ResourceBundle bundle = ResourceBundle.getBundle(baseName, locale,
                clazz.getClassLoader());
        for (Field field : clazz.getDeclaredFields())
        {
            if (Modifier.isStatic(field.getModifiers())
                    && bundle.containsKey(field.getName()))
            {
                field.setAccessible(true);
                field.set(null, bundle.getString(field.getName()));
            }
        }
    }
}
