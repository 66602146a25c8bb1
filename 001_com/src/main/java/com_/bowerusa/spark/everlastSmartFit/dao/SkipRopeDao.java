/*
 * Reads and writes skipRope_table and turns its rows into SkipData objects. Every public method
 * gets its own database from DbOpenHelper and closes it in finally. Most read methods pass a WHERE
 * clause to findSkipRopes, which fills one SkipData per row through copyRow. Errors are printed
 * and never thrown, so callers get false, an empty or partial list, or an unfilled SkipData.
 */
package com_.bowerusa.spark.everlastSmartFit.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com_.bowerusa.spark.everlastSmartFit.entity.SkipData;

import java.util.ArrayList;
import java.util.List;

public class SkipRopeDao implements SkipRopeService{
	
	/**
	 * One helper per DAO; methods share it but never share an open database.
	 */
	DbOpenHelper dbOpenHelper = null;
	
	public SkipRopeDao(Context context){
		dbOpenHelper = new DbOpenHelper(context);
	}
	
	@Override
	public boolean insertSkipRopeRecord(ContentValues values) {
		boolean flag = false;
		SQLiteDatabase db = null;
		try{
			db = dbOpenHelper.getWritableDatabase();
			long result =  db.insert("skipRope_table", null, values);
			// insert returns -1 when the row is rejected, which maps to false; a thrown error also
			// leaves false.
			if(result != -1)
				flag = true;
			else 
				flag = false;
		}catch(Exception e){
			System.out.println("insertSkipRopeRecord error" + e);
		}finally{
			if(db != null)
				db.close();
		}
		return flag;
	}
	
	@Override
	public SkipData findOneSkipRopeByDate(String where,String[] selectionArgs) {
		SkipData skipRope = new SkipData();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try{
			db = dbOpenHelper.getReadableDatabase();
			cursor = db.query(true, "skipRope_table", null,
					where,
					selectionArgs, null,null, null,null);
			while(cursor.moveToNext()){
				copyRow(cursor, skipRope);
			}
		}catch(Exception e){
			System.out.println("findOneSkipRopeByDate error!" + e);
		}finally{
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
		return skipRope;
	}

	@Override
	public boolean updateOneSkipRope(ContentValues values, String where,
			String[] selectionArgs) {
		boolean  flag = false;
		SQLiteDatabase db = null;
		try {
			db = dbOpenHelper.getWritableDatabase();
			int result = db.update("skipRope_table", values, where, selectionArgs);
			// The result counts changed rows, so a run that matches nothing returns 0 and still
			// gives true.
			if (result != -1)
				flag = true;
			else
				flag = false;
		} catch (Exception e) {
			System.out.println("updateOneSkipRope update error!" + e);
		}finally{
			if(db != null)
				db.close();
		}
		return flag;
	}

	@Override
	public List<SkipData> findOneWeekSkipRopeByDate(String where,
			String[] selectionArgs) {
		return findSkipRopes(where, selectionArgs);
	}

	@Override
	public List<SkipData> findOneMonthSkipRopeByDate(String monthly) {
		// The value is wrapped as %value%, so "07" matches any date text containing 07 anywhere.
		return findSkipRopes("date like ?", new String[] { "%" + monthly + "%" });
	}

	@Override
	public List<SkipData> findOneMonthSkipRopeByMonth(String selectionYear, String selectionMonth) {
		// The month is used as given. Year 2020 and month 7 give %2020-7%, which does not match a
		// date stored as 2020-07.
		return findSkipRopes("date like ?", new String[] { "%" + selectionYear + "-" + selectionMonth + "%" });
	}

	@Override
	public List<SkipData> findOneYearSkipRopeByDate(String yearly) {
		return findSkipRopes("date like ?", new String[] { "%" + yearly + "%" });
	}
	
	@Override
	public List<SkipData> findTotalSkipRopeByDate() {
		// A null selection returns every row.
		return findSkipRopes(null, null);
	}
	
	@Override
	public boolean deleteAllSkipRopeDate() {
		SQLiteDatabase db = null;
		boolean  flag = false;
		try {
			db = dbOpenHelper.getWritableDatabase();
			int result = db.delete("skipRope_table", null, null);
			// delete with a null WHERE removes all rows and returns their count, so an empty table
			// gives false.
			if (result != 0)
				flag = true;
			else
				flag = false;
		} catch (Exception e) {
			System.out.println("deleteAllSkipRopeDate error!" + e);
		}finally{
			if(db != null)
				db.close();
		}
		return flag;
	}

	@Override
	public List<String> findEarliestAndLastSkipRopeDay() {
		SQLiteDatabase db = null;
		List<String> list = new ArrayList<String>();
		String earliestDate = "" ,lastDate ="";
		try{
			db = dbOpenHelper.getReadableDatabase();
			Cursor cursor = db.query("skipRope_table", null, null, null, null, null, null);
			int columncount = cursor.getColumnCount();
			while(cursor.moveToNext()){
				for(int i = 0; i < columncount; i++){
					String col_name = cursor.getColumnName(i);
					String col_value = cursor.getString(cursor.getColumnIndex(col_name));
					if(col_name.equals("date")){
						// An empty string means "not set yet", so the first row's date is always
						// taken.
						if(earliestDate.compareTo(col_value)>0||earliestDate.isEmpty()){
							earliestDate = col_value;
						}
						if(lastDate.compareTo(col_value)<0||lastDate.isEmpty()){
							lastDate = col_value;
						}
					}
				}
			}
			cursor.close();
			list.add(earliestDate);
			list.add(lastDate);
		}catch(Exception e){
			System.out.println("find SkipRope earliest and last Date error!!!"+e);
		}finally{
			if(db != null)
				db.close();
		}
		return list;
	}

	/**
	 * Every row that the selection matches, one SkipData each, in table order.
	 */
	private List<SkipData> findSkipRopes(String where, String[] selectionArgs) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<SkipData> skipList = new ArrayList<SkipData>();
		try {
			db = dbOpenHelper.getReadableDatabase();
			// Null where and selectionArgs return the whole table.
			cursor = db.query("skipRope_table", null, where, selectionArgs, null, null, null);
			while (cursor.moveToNext()) {
				SkipData skipRope = new SkipData();
				// If copyRow throws, this row is not added and the loop ends, so the list holds
				// only the rows read before it.
				copyRow(cursor, skipRope);
				skipList.add(skipRope);
			}
		} catch (Exception e) {
			System.out.println("findSkipRopes error!" + e);
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
		return skipList;
	}

	/**
	 * Copies the cursor's current row into skipRope.
	 */
	private static void copyRow(Cursor cursor, SkipData skipRope) {
		int columncount = cursor.getColumnCount();
		// Fields are matched by column name, so the column order in the table does not matter.
		for(int i = 0; i < columncount; i++) {
			String col_name = cursor.getColumnName(i);
			// Every value is read as text and parsed, e.g. a stored 30 becomes "30" and
			// then 30. A NULL column gives null, which makes the parse throw. The caller's catch
			// then ends the loop and leaves the remaining fields unset.
			String col_value = cursor.getString(cursor.getColumnIndex(col_name));
			// Columns not named here, such as id, are read but ignored.
			if (col_name.equals("userid")) {
				skipRope.setUserId(col_value);
			} else if (col_name.equals("date")) {
				skipRope.setDate(col_value);
			} else if (col_name.equals("activityTime")) {
				skipRope.setMinutes(Integer.parseInt(col_value));
			} else if (col_name.equals("skipCount")) {
				skipRope.setSkips(Integer.parseInt(col_value));
			} else if (col_name.equals("calories")) {
				skipRope.setCalories(Integer.parseInt(col_value));
			} else if (col_name.equals("speed")) {
				skipRope.setSpeed(Integer.parseInt(col_value));
			} else if (col_name.equals("fatBurnt")) {
				skipRope.setFatBurnt(Float.parseFloat(col_value));
			}
		}
	}
}
