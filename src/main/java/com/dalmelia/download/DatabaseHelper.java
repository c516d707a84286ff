/*
 * Keeps the SQLite table apk_status, which holds one row of metadata per downloaded apk; most
 * lookups and updates match on the apkname column. The constructor opens the database and stores
 * it in the static db field, so a DatabaseHelper must be constructed before any static method
 * runs. onCreate builds the current schema, and onUpgrade adds the columns that older schema
 * versions lack. The static helpers insert rows, update one column by key, map rows into ApkStatus
 * objects, and clear a table while resetting its autoincrement counter.
 */
package com.dalmelia.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalmelia.contants.Contants;
import com.dalmelia.entity.ApkStatus;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper implements Contants {
	private static final String name = "appstore";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade with the version stored on the
	 * device as oldVersion.
	 */
	private static final int version = 7;
	/**
	 * Every static method goes through this one handle, which the most recently built instance
	 * sets. getReadableDatabase returns a writable database unless it cannot be opened for
	 * writing, so inserts and updates work through it.
	 */
	public static SQLiteDatabase db;

	public DatabaseHelper(Context context) {
		super(context, name, null, version);
		// The first open of the file runs onCreate, or onUpgrade if the stored version is lower.
		db = this.getReadableDatabase();
	}

	/**
	 * A fresh install already gets every column that the upgrade steps add, so it never needs
	 * onUpgrade.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// 创建一个apk_status表,用来记录apk下载信息
		String sql = "create table apk_status(_id integer primary key autoincrement, "
				+ "uuid varchar(50), "
				+ "apkname varchar(50), "
				+ "type varchar(50), "
				+ "design varchar(50), "
				+ "status varchar(20), "
				+ "version varchar(20), "
				+ "packagename varchar(50), "
				+ "robotversion varchar(50), "
				+ "appname varchar(50), "
				+ "icon varchar(50), "
				+ "use_model varchar(50), "
				+ "filename varchar(50), "
				+ "robot_type varchar(50),"
				+ "version_code varchar(50))";
		db.execSQL(sql);
	}
	
	/**
	 * 当数据库版本发生变化时调用的方法
	 * 
	 * 参数：db 数据库，  oldVersion 老版本， newVersion 新版本
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// 各case依次向下执行，补齐旧版本缺少的列
		switch(oldVersion){
		// The cases fall through on purpose. From version 2, for example, the filename column is
		// added, cases 3 to 5 do nothing, and case 6 adds robot_type and version_code. From
		// version 1 all four columns are added.
		case 1:
			String sql0 = "alter table apk_status add column use_model varchar(50)";
			db.execSQL(sql0);
		case 2:
			String sql1 = "alter table apk_status add column filename varchar(50)";
			db.execSQL(sql1);
		case 3:
			
		case 4:
			
		case 5:
			
		case 6:
			String sql2 = "alter table apk_status add column robot_type varchar(50)";
			db.execSQL(sql2);
			String sql3 = "alter table apk_status add column version_code varchar(50)";
			db.execSQL(sql3);
			
			// This break ends the fall-through chain; an oldVersion not listed here changes
			// nothing.
			break;
		
		}
	}

	/**
	 * 添加一条apk下载信息
	 * 
	 */
	public static long add(String uuid,String apkname,String type,String design,String status,String version,String icon, 
			String packagename,String appname,String use_model,String filename,String robot_type,String version_code){
		// insert returns the new row id, or -1 on error. Because values is never empty here, the
		// "_id" null-column argument has no effect.
		ContentValues values = new ContentValues();
		values.put("uuid",uuid);
		values.put("apkname",apkname);
		values.put("type",type);
		values.put("design",design);
		values.put("status",status);
		values.put("version",version);
		values.put("icon",icon);
		values.put("packagename",packagename);
		values.put("appname",appname);
		values.put("use_model",use_model);
		values.put("filename",filename);
		values.put("robot_type",robot_type);
		values.put("version_code",version_code);
		long num=db.insert("apk_status","_id",values);
		return num;
	}

	/**
	 * 根据apkname删除某个下载apk信息
	 * @param apkname
	 * @return 受影响的行数
	 */
	public static int delete(String apkname){
		// Concatenating with "" turns a null apkname into the text "null", which then matches only
		// a row whose name is literally that text. The result is the number of rows deleted.
		int num=db.delete("apk_status","apkname = ?",new String[]{apkname+""});
		return num;
	}
	

	
	/**
	 * 通过apkname 来修改下载状态
	 * @param apkname
	 * @return 受影响的行数
	 */
	public static int updateStatus(String apkname,String status){
		ContentValues values = new ContentValues();
		values.put("status", status);
		// Every row sharing the apkname is updated, and the return value counts them; the same
		// applies to the update methods below.
		int num=db.update("apk_status",values,"apkname=?",new String[]{apkname+""});
		return num;
	}
	
	/**
	 * 通过apkname 来修改版本
	 */
	public static int updateVersion(String apkname,String version ){
		ContentValues values = new ContentValues();
		values.put("version", version);
		int num=db.update("apk_status",values,"apkname=?",new String[]{apkname+""});
		return num;
	}
	

	/**
	 * 通过apkname 来修改包名
	 */
	public static int updatepackagename(String apkname,String packagename ){
		ContentValues values = new ContentValues();
		values.put("packagename", packagename);
		int num=db.update("apk_status",values,"apkname=?",new String[]{apkname+""});
		return num;
	}
	

	/**
	 * 通过appname 来修改机器人版本
	 */
	public static int updateRobotVersion(String appname,String robotversion ){
		ContentValues values = new ContentValues();
		values.put("robotversion", robotversion);
		// Unlike the other update methods, this one matches on the appname column.
		int num=db.update("apk_status",values,"appname=?",new String[]{appname+""});
		return num;
	}

	/**
	 * 通过apkname 来修改机器人版本
	 */
	public static int updateApkRobotVersion(String apkname,String robotversion ){
		ContentValues values = new ContentValues();
		values.put("robotversion", robotversion);
		int num=db.update("apk_status",values,"apkname=?",new String[]{apkname+""});
		return num;
	}
	

	/**
	 * 通过apkname 来修改app名字
	 */
	public static int updateAppname(String apkname,String appname ){
		ContentValues values = new ContentValues();
		values.put("appname", appname);
		int num=db.update("apk_status",values,"apkname=?",new String[]{apkname+""});
		return num;
	}
	
	
	
	
	/**
	 * 通过apkname查找
	 */
	public static ApkStatus query(String apkname){
		// The result is null when apkname is null, when no row matches, or when reading throws.
		ApkStatus apk = null;
		if(apkname != null){
			String sql="select * from apk_status where apkname = ?";
			Cursor cursor=db.rawQuery(sql,new String[]{apkname});		
			try {
				if(cursor.getCount()!=0){
					// Only the first matching row is mapped, even when several share the apkname.
					if(cursor.moveToNext()){
						apk = new ApkStatus();
						String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
						String apkname1 = cursor.getString(cursor.getColumnIndex("apkname"));
						String type = cursor.getString(cursor.getColumnIndex("type"));
						String design = cursor.getString(cursor.getColumnIndex("design"));
						String status = cursor.getString(cursor.getColumnIndex("status"));
						String version = cursor.getString(cursor.getColumnIndex("version"));
						String packagename = cursor.getString(cursor.getColumnIndex("packagename"));
						String robotversion = cursor.getString(cursor.getColumnIndex("robotversion"));
						String iconurl = cursor.getString(cursor.getColumnIndex("icon"));
						String appname = cursor.getString(cursor.getColumnIndex("appname"));
						String use_model=cursor.getString(cursor.getColumnIndex("use_model"));
						String filename=cursor.getString(cursor.getColumnIndex("filename"));
						String robot_type = cursor.getString(cursor.getColumnIndex("robot_type"));
						String version_code = cursor.getString(cursor.getColumnIndex("version_code"));
						apk.setUuid(uuid);
						apk.setApkName(apkname1);
						apk.setType(type);
						apk.setDesign(design);
						apk.setStatus(status);
						apk.setVersion(version);
						apk.setPackageName(packagename);
						apk.setRobotVersion(robotversion);
						apk.setIcon(iconurl);
						apk.setAppName(appname);
						apk.setUse_model(use_model);
						apk.setFilename(filename);
						apk.setRobot_type(robot_type);
						apk.setVersion_code(version_code);
						cursor.close();
						}
				}
				
			}catch (Exception e) {
				e.printStackTrace();
				return null;
			}finally{
				// The finally block closes the cursor on every exit path, including the early
				// return from the catch.
				cursor.close();
			}
		}
		return apk;
	}

	/**
	 * 查询所有的
	 */
	public static List<ApkStatus> queryAll(){
		List<ApkStatus> list = new ArrayList<ApkStatus>();
		Cursor cursor=db.query("apk_status",null,null,null,null,null,null);		
		
		list.clear();
		try {
			while(cursor.moveToNext()){
				ApkStatus apk=new ApkStatus();
				String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
				String apkname = cursor.getString(cursor.getColumnIndex("apkname"));
				String type = cursor.getString(cursor.getColumnIndex("type"));
				String design = cursor.getString(cursor.getColumnIndex("design"));
				String status = cursor.getString(cursor.getColumnIndex("status"));
				String version = cursor.getString(cursor.getColumnIndex("version"));
				String packagename = cursor.getString(cursor.getColumnIndex("packagename"));
				String robotversion = cursor.getString(cursor.getColumnIndex("robotversion"));
				String iconurl = cursor.getString(cursor.getColumnIndex("icon"));
				String appname = cursor.getString(cursor.getColumnIndex("appname"));
				String use_model=cursor.getString(cursor.getColumnIndex("use_model"));
				String filename=cursor.getString(cursor.getColumnIndex("filename"));
				String robot_type=cursor.getString(cursor.getColumnIndex("robot_type"));
				String version_code=cursor.getString(cursor.getColumnIndex("version_code"));
				
				apk.setUuid(uuid);
				apk.setApkName(apkname);
				apk.setType(type);
				apk.setDesign(design);
				apk.setStatus(status);
				apk.setVersion(version);
				apk.setPackageName(packagename);
				apk.setRobotVersion(robotversion);
				apk.setIcon(iconurl);
				apk.setAppName(appname);
				apk.setUse_model(use_model);
				apk.setFilename(filename);
				apk.setRobot_type(robot_type);
				apk.setVersion_code(version_code);
				
				list.add(apk);
			}
		}catch(Exception e){
			// On an exception, the rows mapped so far are returned rather than an empty list.
			return list;
		}finally{
			cursor.close();
		}
		return list;
	}
	
	/**
	 * 
	 * 查询名字数组
	 */
	public static List<String> queryFileName(String packagename){
		List<String> filenames=new ArrayList<String>();
		String sql="select * from apk_status where packagename = ?";
		Cursor cursor=db.rawQuery(sql,new String[]{packagename});
		while (cursor.moveToNext()) {
			// The values collected come from the apkname column, not the filename column. The list
			// is empty when no row has this package name.
			String filename=cursor.getString(cursor.getColumnIndex("apkname"));
			filenames.add(filename);
		}
		cursor.close();
		
		return filenames;
	}
	
	/**
	 * 通过uuid查找
	 */
	public static ApkStatus queryUuid(String uuid){
		String sql="select * from apk_status where uuid = ?";
		Cursor cursor=db.rawQuery(sql,new String[]{uuid});		
		try {
			// Returns null when no row has this uuid; otherwise only the first matching row is
			// mapped.
			if (!cursor.moveToNext()){
				return null;
			} else {
				ApkStatus apk=new ApkStatus();
				String apktatus = cursor.getString(cursor.getColumnIndex("status"));
				String apkname = cursor.getString(cursor.getColumnIndex("apkname"));
				String type = cursor.getString(cursor.getColumnIndex("type"));
				String design = cursor.getString(cursor.getColumnIndex("design"));
				String status = cursor.getString(cursor.getColumnIndex("status"));
				String version = cursor.getString(cursor.getColumnIndex("version"));
				String packagename = cursor.getString(cursor.getColumnIndex("packagename"));
				String robotversion = cursor.getString(cursor.getColumnIndex("robotversion"));
				String iconurl = cursor.getString(cursor.getColumnIndex("icon"));
				String appname = cursor.getString(cursor.getColumnIndex("appname"));
				String use_model=cursor.getString(cursor.getColumnIndex("use_model"));
				String filename=cursor.getString(cursor.getColumnIndex("filename"));
				String robot_type = cursor.getString(cursor.getColumnIndex("robot_type"));
				String version_code = cursor.getString(cursor.getColumnIndex("version_code"));
				apk.setStatus(apktatus);
				apk.setApkName(apkname);
				apk.setType(type);
				apk.setDesign(design);
				apk.setStatus(status);
				apk.setVersion(version);
				apk.setPackageName(packagename);
				apk.setRobotVersion(robotversion);
				apk.setIcon(iconurl);
				apk.setAppName(appname);
				apk.setUse_model(use_model);
				apk.setFilename(filename);
				apk.setRobot_type(robot_type);
				apk.setVersion_code(version_code);
				cursor.close();
				return apk;
			}
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}finally{
			cursor.close();
		}
	}
	

	/**
	 * Returns the first row whose packagename matches, or null when there is none or reading
	 * fails.
	 */
	public static ApkStatus querypackagename(String packagename){
		String sql="select * from apk_status where packagename = ?";
		Cursor cursor=db.rawQuery(sql,new String[]{packagename});		
		try {
			if (!cursor.moveToNext()){
				return null;
			} else {
				ApkStatus apk=new ApkStatus();
				String apktatus = cursor.getString(cursor.getColumnIndex("status"));
				String apkname = cursor.getString(cursor.getColumnIndex("apkname"));
				String type = cursor.getString(cursor.getColumnIndex("type"));
				String design = cursor.getString(cursor.getColumnIndex("design"));
				String status = cursor.getString(cursor.getColumnIndex("status"));
				String version = cursor.getString(cursor.getColumnIndex("version"));
				String packagenames = cursor.getString(cursor.getColumnIndex("packagename"));
				String robotversion = cursor.getString(cursor.getColumnIndex("robotversion"));
				String iconurl = cursor.getString(cursor.getColumnIndex("icon"));
				String appname = cursor.getString(cursor.getColumnIndex("appname"));
				String use_model=cursor.getString(cursor.getColumnIndex("use_model"));
				String filename=cursor.getString(cursor.getColumnIndex("filename"));
				String robot_type = cursor.getString(cursor.getColumnIndex("robot_type"));
				String version_code = cursor.getString(cursor.getColumnIndex("version_code"));
				apk.setStatus(apktatus);
				apk.setApkName(apkname);
				apk.setType(type);
				apk.setDesign(design);
				apk.setStatus(status);
				apk.setVersion(version);
				apk.setPackageName(packagenames);
				apk.setRobotVersion(robotversion);
				apk.setIcon(iconurl);
				apk.setAppName(appname);
				apk.setUse_model(use_model);
				apk.setFilename(filename);
				apk.setRobot_type(robot_type);
				apk.setVersion_code(version_code);
				cursor.close();
				return apk;
			}
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}finally{
			cursor.close();
		}
	}
	

	/**
	 * 删除数据表的数据
	 */
	public static void delTable(String table){
		// The table name is quoted as an identifier and any embedded double quotes are doubled, so
		// the name cannot close the quoting early. String.valueOf turns a null name into "null".
		String del = "delete from \"" + String.valueOf(table).replace("\"", "\"\"") + "\";";
		db.execSQL(del);
		revertSeq(table);
	}
	
	/**
	 * 恢复ID从1开始
	 */
	private static void revertSeq(String table) {
		// sqlite_sequence stores the last AUTOINCREMENT value for each table. Setting it to 0
		// makes the next insert get _id 1. If the table has no entry there, nothing is updated.
		String seq = "update sqlite_sequence set seq=0 where name=?";
		db.execSQL(seq, new Object[]{String.valueOf(table)});
	}

}
