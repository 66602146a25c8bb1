/*
 * Creates and opens the SQLite file that stores skip-rope records. It builds skipRope_table on
 * first creation, and tabbleIsExist asks sqlite_master whether a named table exists. The version
 * number is handed to the platform helper, which calls onUpgrade when the stored version is lower.
 */
package com_.bowerusa.spark.everlastSmartFit.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DbOpenHelper extends SQLiteOpenHelper {

	private static String name = "xdoria_sql.db";//数据库名
	private static int version = 2;//数据库版本 
	
	private static final String TAG = "DbOpenHelper";
	
	public DbOpenHelper(Context context)
	{
		super(context, name, null, version);
	}
	
	/**创建数据库表**/
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(TAG, "onCreate()....................");
		/**跳绳记录**/
		String skipRopeSql = "create table skipRope_table("
				+ "id integer primary key autoincrement,"
				+ "userid varchar(20),"
				+ "date VARCHAR(20),"
				+ "activityTime INTEGER,"
				+ "skipCount INTEGER,"
				+ "calories INTEGER,"
				+ "speed INTEGER,"
				+ "fatBurnt float)";
		// Any exception inside tabbleIsExist is logged and reported as false, so a failed lookup
		// counts as "absent".
		if(!tabbleIsExist("user")){
		}
		if(!tabbleIsExist("scale_table")){
		}
		if(!tabbleIsExist("cycle_table")){
		}
		
		// The table is created only when the lookup reports it absent.
		if(!tabbleIsExist("skipRope_table")){
			db.execSQL(skipRopeSql);
		}
	}

	/**判断表名是否存在**/
	public boolean tabbleIsExist(String tableName){
		// Stays false for a null name, a zero count or any exception.
		boolean result = false;
		if(tableName == null)
			return false;
		try{
			SQLiteDatabase db = this.getReadableDatabase();
			String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";
			// The name is trimmed first, so " skipRope_table " still matches.
			Cursor cursor = db.rawQuery(sql, new String[]{tableName.trim()});
			if(cursor.moveToNext()){
				int count = cursor.getInt(0);
				if(count>0){
					result = true;
				}
			}
			cursor.close();
		}catch(Exception e){
			Log.e(TAG,"tabbleIsExist error!");
		}
		return result;
	}
	
	/**
	 * This only logs, so raising the version leaves every existing table and row unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG, "onUpgrade()....................");
	}
}
