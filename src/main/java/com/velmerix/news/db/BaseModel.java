/*
 * Lazily created holder for one shared SQLiteDatabase connection and one cached DbCurDTool.
 * DbCurDTool's static initializer reads and sets the connection here, and its closeDB clears it.
 */
package com.velmerix.news.db;

import android.database.sqlite.SQLiteDatabase;

public class BaseModel {
	

	//打开一个数据库连接
	public static BaseModel _BaseModel = null; 
	private SQLiteDatabase dbConn = null;
	private DbCurDTool comDBOperateTool = null;
	private BaseModel ()
	{
	}
	
	//返回基础连接
	public static BaseModel getInstance()
	{
		if(_BaseModel == null)
		{
			_BaseModel = new BaseModel();
		}
		
		return _BaseModel;
	}
	
//	默认打开启动时的数据库连接
	public SQLiteDatabase getDbConn() {
		return dbConn;
	}


	public void setDbConn(SQLiteDatabase dbConn) {
		this.dbConn = dbConn;
	}

	
	//	默认打开启动时的数据库通用操作类
	public DbCurDTool getComDBOperateTool(String databaseFilename) {
		// The tool is built on the first call only, so the databaseFilename passed on later calls
		// has no effect.
		if(comDBOperateTool == null)
			comDBOperateTool = new DbCurDTool(databaseFilename);
		return comDBOperateTool;
	}


	public void setComDBOperateTool(DbCurDTool comDBOperateTool) {
		this.comDBOperateTool = comDBOperateTool;
	}
	
	
}
