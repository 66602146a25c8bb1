/*
 * Declares the skip-rope storage operations that SkipRopeDao implements. Updates and filtered
 * lookups take a raw WHERE clause plus its arguments. The month and year lookups take plain text
 * that is matched against stored dates.
 */
package com_.bowerusa.spark.everlastSmartFit.dao;

import android.content.ContentValues;

import com_.bowerusa.spark.everlastSmartFit.entity.SkipData;

import java.util.List;

public interface SkipRopeService {

	boolean insertSkipRopeRecord(ContentValues values);

	/**
	 * Returns a single record; when several rows match, the implementation keeps the last one.
	 */
	SkipData findOneSkipRopeByDate(String where, String[] selectionArgs);
	
	List<SkipData> findOneWeekSkipRopeByDate(String where,String[] selectionArgs);
	
	List<SkipData> findOneMonthSkipRopeByDate(String string); 	
	
	List<SkipData> findOneMonthSkipRopeByMonth(String selectionYear,String selectionMonth);
	
	List<SkipData> findOneYearSkipRopeByDate(String string);
	
	boolean updateOneSkipRope(ContentValues values, String where,String[] selectionArgs);

	List<SkipData> findTotalSkipRopeByDate();

	boolean deleteAllSkipRopeDate();
	
	/**
	 * The list holds the earliest date first and the latest date second.
	 */
	List<String> findEarliestAndLastSkipRopeDay();
	
}
