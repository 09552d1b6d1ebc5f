/*
 * Shared names and keys: a preferences file name and its entry keys, a loading image file name,
 * the keys ContentValuesStructor writes, and external-storage directory names.
 */
package com.telnelio.tools;

public class Config {
	public static final String PREF_NAME = "nzzy";
	public static final String PREF_FIRST_TIME = "first_time";
	public static final String PREF_DATE = "app_date";
	public static final String PREF_UPDATE_TIME = "update_time";
	public static final String PREF_DOWNLOAD_ID = "download_id";
	
	public static final String LOADING_IMG = "loading.jpg";
	public static final String FROM_SOURCE = "from";
	public static final String TO_TARGET = "to";
	public static final String TO_INDEX = "index";
	/**
	 * Initial capacity for ContentValues; the three-argument builder stores three entries, and the
	 * map grows to fit them.
	 */
	public static final int ATTR_NUM = 2;
	
	public static final String SD_HOME = "nzzy";
	
	/**
	 * Relative path nzzy/cache, formed by appending /cache to the home directory name.
	 */
	public static final String SD_CACHE_HOME = SD_HOME + "/cache";
}
