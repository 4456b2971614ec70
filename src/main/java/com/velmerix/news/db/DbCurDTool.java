/*
 * Wraps one static SQLiteDatabase shared by every instance, with helpers to insert, update,
 * delete, run raw queries, count and execute SQL. The connection is resolved once, when the class
 * loads: it reuses BaseModel's connection if that is open, or opens ConSetting.db_save_fullpath
 * read-write and publishes it back to BaseModel. closeDB closes the connection and clears it in
 * BaseModel, and a later constructor call reopens it. Most helpers return 0, null or nothing when
 * db is null instead of throwing.
 */
package com.velmerix.news.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velmerix.news.config.ConSetting;
import com.velmerix.news.utils.StringUtils;

public class DbCurDTool {
	String tag = "DbCurDTool";
	private static SQLiteDatabase db;
	/**
	数据库通用操作类，共用已打开的数据库连接
	 */
	static{
		// If opening fails, the exception is only printed and db stays null. The constructor only
		// reopens a db that is non-null and closed, so in that case db remains null.
		try{
			if(BaseModel.getInstance().getDbConn() != null && BaseModel.getInstance().getDbConn().isOpen())  
				db = BaseModel.getInstance().getDbConn();
			else{
				db = SQLiteDatabase.openDatabase(ConSetting.db_save_fullpath, null, SQLiteDatabase.OPEN_READWRITE);
				BaseModel.getInstance().setDbConn(db);
			}
		}catch(Exception e) {
			e.printStackTrace();
	}
}
	
	public void create() 
	{
		
	}
	
	 /**
	  * databaseFilename is not used, and every instance shares the static db. A db closed by
	  * closeDB is opened again here.
	  */
	 public DbCurDTool(String databaseFilename) {  
		if (db != null && !db.isOpen()) {
			db = SQLiteDatabase.openDatabase(ConSetting.db_save_fullpath, null, SQLiteDatabase.OPEN_READWRITE);
			BaseModel.getInstance().setDbConn(db);
		}
	 }  
	public  int deleteDBData(String tableName,String whereClause, String[] whereArgs)
	{
		int result = 0;
		if(db!=null)
		 try{
			 // Returns the number of rows deleted. Any exception is reported as 0, the same result
			 // as a null db.
			 result = db.delete(tableName,whereClause, whereArgs);
		 }catch (Exception e) {
			result = 0;
			e.printStackTrace();
		}
		return result;
	}
	
	//表是否存在
	public  boolean isTableExits(String name){
		boolean result=false;
		if(name!=null)
		{

		String sql = "select count(1) as c from sqlite_master where type ='table' and name = ?";

		Cursor cursor = null;

		try{
	        // Counts the sqlite_master rows of type table whose name equals the trimmed argument.
	        // A null name returns false without querying.
	        cursor = db.rawQuery(sql, new String[] { name.trim() });
	        while(cursor.moveToNext()){
	            int count = cursor.getInt(0);
	            if(count>0){
	               result = true;
	            }
	            break;
	        }

	    }catch (Exception e) {

		e.printStackTrace();
	    }finally{
	    	 if(cursor!=null&&!cursor.isClosed())
	    	        	cursor.close();
	    }

		}
	    return result;

	 }
	
	
	//封装插入数据
	public  long insertDBdata(String tablename, ContentValues cv){
		long result = 0;
		if(db!=null&&StringUtils.isNotEmpty(tablename)&&cv!=null){
			try{
				 // SQLiteDatabase.insert returns the new row ID, or -1 when the insert fails. A
				 // result of 0 here means the call was skipped (null db, empty name or null
				 // values) or threw.
				 result = db.insert(tablename, null, cv);
			}catch(Exception e){
			    result = 0;	
				e.printStackTrace();
			}
		}
		return result;
	 }
	
	public void update(String sql,Object[] whereValues) 
	{ 
		if(db==null)
		return;
		if(!StringUtils.isNotEmpty(sql))
		return;
		if(whereValues==null)
		return;
	    	// The statement runs in a transaction. If execSQL throws, setTransactionSuccessful is
	    	// skipped, so endTransaction rolls back and the exception reaches the caller.
	    	db.beginTransaction();
	    try{ 
	       db.execSQL(sql, whereValues);
	       db.setTransactionSuccessful();
	    }finally{
	    	db.endTransaction();
	    } 
	   
	 } 
	
	//封装修改数据
	public int update(String table,ContentValues values,String whereClause,String[] whereArgs){
		int i=0;
		if(db!=null&&StringUtils.isNotEmpty(table)){
			 i = db.update(table, values, whereClause, whereArgs);
		}
		return i;	
	}
	
	public long insert(String table,String nullColumnHack,ContentValues values){
		long i=0;
		if(db!=null&&StringUtils.isNotEmpty(table)){
			try{
				i = db.insert(table, nullColumnHack, values);
			}catch(Exception e){
				
			}
		}
		return i;	
	}
	
	public void execSQL(String sql,Object[] whereValues) 
	{ 
		if(db==null)
		return;
		if(!StringUtils.isNotEmpty(sql))
		return;
	    	db.beginTransaction();
	    try{ 
	    	// Unlike the update overload above, null arguments are allowed here and run the plain
	    	// SQL form.
	    	if(whereValues!=null)
	    		db.execSQL(sql, whereValues);
	    	else db.execSQL(sql);
	       db.setTransactionSuccessful();
	    }
	    finally{
	    	db.endTransaction();
	    } 
	 } 
	
	public void execmySql(String sql){
		db.execSQL(sql);
		
	}
	
	public  int updateDBdata(String tablename, ContentValues cv,String whereClause, String[] whereArgs){
		int result = 0;
		if(db!=null){
			try{
				result = db.update(tablename, cv, whereClause, whereArgs);
			}catch (Exception e) {
			    result = 0;	
				e.printStackTrace();
			}
		}
		return result;
	 }
	
	//查询数据
	public Cursor queryDBdata(String sql, String[] whereArgs){
		Cursor cu = null;
		if(db!=null){
		  // The returned cursor is open, and the caller must close it. The result is null when db
		  // is null.
		  cu = db.rawQuery(sql, whereArgs);
		}
		return cu;
	}
	
	//查询数量
	public long getCount(String sql, String[] whereArgs){
	    long count=0;
		if(db!=null){
		   Cursor cu = db.rawQuery(sql, whereArgs);
		   cu.moveToFirst();
		   // Reads column 0 of the first row as a long; for example, "select count(*) from t" on a
		   // table of 7 rows gives 7.
		   count = cu.getLong(0);
		   if(!cu.isClosed())
		   {
			   cu.close();
		   }
		}
		return count;
	}
	
	
	public void closeDB()
	{
		if(db!=null){
			db.close();
			BaseModel.getInstance().setDbConn(null);
		}

	}
	
	
}
