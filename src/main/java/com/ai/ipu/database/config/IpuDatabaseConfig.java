/*
 * Loads the database configuration resource bundles once, when the class is first initialized, and
 * exposes two static string settings through getters. TableManager reads the uppercase setting and
 * treats it as on only when it equals "true", ignoring case.
 */
package com.ai.ipu.database.config;

import com.ai.ipu.basic.file.ResourceBundleUtil;
import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;

import java.util.Locale;

public class IpuDatabaseConfig {
	protected static final transient ILogger log = IpuLoggerFactory.createLogger(IpuDatabaseConfig.class);
	/**
	 * 缺省的配置文件
	 */
	static final String DEFAULT_IPU_DATABASE_CONFIG = "com/ai/ipu/database/config/ipu-database";

	/**
	 * 指定到classpath下
	 */
	static final String DEFINE_IPU_DATABASE_CONFIG = "ipu-database";


	static {
		// Errors are logged and swallowed so class initialization still completes; the default
		// bundle is loaded before the classpath one.
		try {
			ResourceBundleUtil.initialize(DEFAULT_IPU_DATABASE_CONFIG, new Locale("zh", "CN"), IpuDatabaseConfig.class);
		}catch (Exception e){
			log.error("加载默认的配置文件出错："+e.getMessage());
		}
		// A missing custom bundle is an expected case, so it is logged only at debug level.
		try {
			ResourceBundleUtil.initialize(DEFINE_IPU_DATABASE_CONFIG, new Locale("zh", "CN"), IpuDatabaseConfig.class);
		}catch (Exception e){
			log.debug("没有指定ipu-database的自定义配置文件");
		}
	}
	
	/**
	 * 键大写兼容
	 */
	private static String UPPERCASE_SUPPORT;

	/**
	 * 列检验
	 */
	private static String COLUMN_CHECK;

	public static String getUppercaseSupport() {
		return UPPERCASE_SUPPORT;
	}

	public static String getColumnCheck() {
		return COLUMN_CHECK;
	}
}
