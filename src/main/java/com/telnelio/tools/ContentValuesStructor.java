/*
 * Builds ContentValues messages that hold a source and a target, and optionally an index, as
 * integers under the keys defined in Config.
 */
package com.telnelio.tools;

import android.content.ContentValues;

public class ContentValuesStructor {
	
	public static ContentValues createValues(int from, int target){
		ContentValues values = new ContentValues(Config.ATTR_NUM);
		
		values.put(Config.FROM_SOURCE, from);
		values.put(Config.TO_TARGET, target);
		
		return values;
	}
	
	/**
	 * Same as the two-argument form plus an index entry under Config.TO_INDEX.
	 */
	public static ContentValues createValues(int from, int target, int index){
		ContentValues values = new ContentValues(Config.ATTR_NUM);
		
		values.put(Config.FROM_SOURCE, from);
		values.put(Config.TO_TARGET, target);
		values.put(Config.TO_INDEX, index);
		
		return values;
	}
}
