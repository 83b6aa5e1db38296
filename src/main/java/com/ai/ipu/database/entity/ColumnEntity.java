/*
 * Holds one column's structure as plain properties with no checks; each field keeps its Java
 * default (null, 0 or false) until a setter runs.
 */
package com.ai.ipu.database.entity;

/**
 * 表中一列的结构
 */
public class ColumnEntity
{
    private String name;
    
    /**
     * Numeric type code; the readable form is kept separately in typeName.
     */
    private int type;
    
    /**
     * The example prints this in parentheses after typeName.
     */
    private int size;
    
    /**
     * False for a column declared not null; the tests expect NAME to be false and NOTE to be true.
     */
    private boolean nullable;
    
    private int scale;
    
    /**
     * Database-side type name, which the tests expect to read CHARACTER VARYING for a varchar
     * column.
     */
    private String typeName;
    
    private String className;
    
    private int precision;
    
    private String catalog;
    
    private String schema;
    
    /**
     * True for a column declared auto_increment, such as SEQ in the tests; NAME and NOTE are
     * expected to be false.
     */
    private boolean autoIncrement;
    
    /**
     * Marks primary-key membership; SqlEntity leaves such columns out of its update set clause,
     * and with the composite key in the tests both ORDER_ID and ITEM_NO must be marked for the
     * update binding to line up.
     */
    private boolean key;
    
    /**
     * Comment text declared on the column, which the tests expect for NAME.
     */
    private String comment;
    
    public String getName()
    {
        return name;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    public int getType()
    {
        return type;
    }
    
    public void setType(int type)
    {
        this.type = type;
    }
    
    public int getSize()
    {
        return size;
    }
    
    public void setSize(int size)
    {
        this.size = size;
    }
    
    public boolean isNullable()
    {
        return nullable;
    }
    
    public void setNullable(boolean nullable)
    {
        this.nullable = nullable;
    }
    
    public int getScale()
    {
        return scale;
    }
    
    public void setScale(int scale)
    {
        this.scale = scale;
    }
    
    public String getTypeName()
    {
        return typeName;
    }
    
    public void setTypeName(String typeName)
    {
        this.typeName = typeName;
    }
    
    public String getClassName()
    {
        return className;
    }
    
    public void setClassName(String className)
    {
        this.className = className;
    }
    
    public int getPrecision()
    {
        return precision;
    }
    
    public void setPrecision(int precision)
    {
        this.precision = precision;
    }
    
    public String getCatalog()
    {
        return catalog;
    }
    
    public void setCatalog(String catalog)
    {
        this.catalog = catalog;
    }
    
    public String getSchema()
    {
        return schema;
    }
    
    public void setSchema(String schema)
    {
        this.schema = schema;
    }
    
    public boolean isAutoIncrement()
    {
        return autoIncrement;
    }
    
    public void setAutoIncrement(boolean autoIncrement)
    {
        this.autoIncrement = autoIncrement;
    }
    
    public boolean isKey()
    {
        return key;
    }
    
    public void setKey(boolean key)
    {
        this.key = key;
    }
    
    public String getComment()
    {
        return comment;
    }
    
    public void setComment(String comment)
    {
        this.comment = comment;
    }
}
