/*
 * Static helpers: a debounce check for repeated clicks, a byte-stream copy of a file into a target
 * folder, and an APK file name built from an app's stored record.
 */
package com.dalmelia.utils;

import android.content.Context;
import android.widget.Toast;

import com.dalmelia.application.MyApplication;
import com.dalmelia.download.DatabaseHelper;
import com.dalmelia.entity.ApkStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CommonUtils {
	/**
	 * A single static timestamp, so all callers across the app share one debounce window.
	 */
	public static long lastClickTime ;
	/**     
	 * @return   是否是快速点击
	 */
	public static boolean isFastDoubleClick() {
	    long time = System.currentTimeMillis();
	    long timeD = time - lastClickTime;
	    // Example: a click accepted at 10000 ms, then another at 11000, gives 1000 and returns
	    // true without moving the timestamp. A click at 11600 gives 1600, returns false and
	    // becomes the new timestamp. A zero or negative gap counts as not fast.
	    if ( 0 < timeD && timeD < 1500) {   
	        return true;
	    }     
	    lastClickTime = time;     
	    return false;
	}
	
	/**
	 * 复制文件
	 * @param context
	 * @param oldFilePath 源文件路径
	 * @param newPath 目标文件路径
	 * @param fileName 要复制到的文件夹
	 * @return
	 */
	public static boolean copyFile(Context context,String oldFilePath,
			String newPath,File fileName) {
		try {
			// Sets the global copy flag before any work; it is not reset here.
			MyApplication.iscopy=true;
			int bytesum = 0;
			int byteread = 0;
			File dManagerFile = new File(oldFilePath);
			//若文件夹不存在则创建文件夹
             if (!fileName.exists()){  
                 fileName.mkdirs(); 
             }
			if (dManagerFile.exists()) {
				InputStream inStream = new FileInputStream(oldFilePath); // 读入原文件
				FileOutputStream fs = new FileOutputStream(newPath);
				byte[] buffer = new byte[1444];
				// Each pass writes exactly the bytes just read, so the final short chunk is not
				// padded.
				while ((byteread = inStream.read(buffer)) != -1) {
					bytesum += byteread; // 字节数 文件大小
					fs.write(buffer, 0, byteread);
				}
				inStream.close();
				fs.close();
				return true;
			}else{
            	 System.out.println("没有要复制的文件");
            	 Toast.makeText(context, "没有要复制的文件", Toast.LENGTH_LONG).show();
             }
			return true;
		} catch (Exception e) {
			// Any exception, including a failed open or write, ends with false.
			e.printStackTrace();

		}
		return false;

	}
	/**
	 * 根据应用名和版本生成apk文件名
	 * @param context
	 * @param fileName
	 * @param apkName
	 * @return
	 */
	public static String renameFile(Context context,String fileName,String apkName){
		String appname = null;
		String version = null;
		new DatabaseHelper(context);
		ApkStatus apkstatus = DatabaseHelper.query(apkName);
		if(apkstatus!=null){
			if(apkstatus.version!=null){
				appname = apkstatus.getAppName();
				version = apkstatus.version;
			}
		}
		// Example: app name "Chat" and version "2.1" give "Chat_2.1.apk". The fileName argument is
		// overwritten, not used.
		fileName = appname+"_"+version+".apk";
		return fileName;
	}
	
}
