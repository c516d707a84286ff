/*
 * Provides device, storage, image, version and on-screen helpers through one lazily created
 * instance, plus a request loop for the app list of a connected robot. getRobotFiles either sends
 * a TCP request or directly refreshes the screen named by MyApplication.curActivity. The shared
 * callback rebuilds MyApplication.robotFiles from a matching reply and then refreshes that same
 * screen. isfileInstalled and getRobotFileVersion read that shared list, so their answers follow
 * the last parsed reply. Download checks look under Contants.FILE_DOWNLOAD_PATH, and cache helpers
 * use external cache when storage is mounted, internal cache otherwise.
 */
package com.dalmelia.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.dalmelia.activity.AppDetailsActivity;
import com.dalmelia.activity.DownloadAllActivity;
import com.dalmelia.activity.MainActivity;
import com.dalmelia.activity.MoreActivity;
import com.dalmelia.activity.SearchActivity;
import com.dalmelia.apdemo.async.ScanQRAsyncTask;
import com.dalmelia.apdemo.async.TCPAsyncTask;
import com.dalmelia.apdemo.control.SendMessageAsyncTask;
import com.dalmelia.apdemo.data.DataProcess;
import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.Parse;
import com.dalmelia.application.MyApplication;
import com.dalmelia.contants.Contants;
import com.dalmelia.download.DatabaseHelper;
import com.dalmelia.entity.RobotFile;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/** 工具类 */
public class MyUtils implements Contants {
	/**
	 * Holds the single instance; being public and static, every caller sees the same object until
	 * something reassigns it.
	 */
	public static MyUtils utils;
	private MyUtils() {
		
	}
	/**
	 * Creates the instance on the first call and hands back that same object on every later call.
	 */
	public static MyUtils getInstance() {
		if (utils == null) {
			utils = new MyUtils();
		}
		return utils;
	}
	/**判断网络是否链接上
	 * @return  true  上   false 没有*/
	public boolean isNetworkConnected(Context context) {
		// Stays false when context is null or there is no active network; otherwise it reports
		// isAvailable of the active network, which is stricter than isConnectNet, which only
		// checks that one exists.
		boolean isAvailable = false;
		if(context != null){
		ConnectivityManager mConnectivityManager = (ConnectivityManager)context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			isAvailable = mNetworkInfo.isAvailable();
		}
	 }
		return isAvailable;
	}
	/**MD5值转换为小写十六进制字符串*/
   public String MD5(String b)
   {
	   MessageDigest m;
	   try {
		   // If the MD5 algorithm cannot be obtained, the result comes from getFile instead: the
		   // input with ?, / and . turned into underscores, not a hash.
		   m = MessageDigest.getInstance("MD5");
	} catch (Exception e) {
		return getFile(b);
	}
	   char[] c = b.toCharArray();
	   byte[] d = new byte[c.length];
	   for (int i = 0; i < c.length; i++)
	   {
	    // Each char is cast to byte, keeping only its low 8 bits, so characters above 255 add just
	    // those bits to the digest.
	    d[i] = (byte)c[i];
	   }
	   byte[] a = m.digest(d);
	StringBuffer buf = new StringBuffer();
	for (int i=0;i<a.length;i++){
		// Masking turns the signed byte into 0..255, and the padding below keeps two digits per
		// byte, e.g. 0x0A becomes "0a", so the 16-byte digest yields 32 lowercase hex characters.
		int val=((int)a[i])&0xff;
		if (val<16){
			buf.append("0");
		}
		buf.append(Integer.toHexString(val));
	}
	return new String(buf);
   }
   public String encryptmd5(String md5){
   		// XORs every char with 'l'; running the method again on its output restores the input,
   		// since XOR with the same value cancels.
   		char[] ints = md5.toCharArray();
   		for(int i = 0;i < ints.length;i++){
   			ints[i] ^= 'l';
   		}
   		return new String(ints);
   }
   /**除去MD5值 取得文件名*/
   public String getFile(String path) {
	   // Flattens a URL or path into one name by replacing every ?, / and . with an underscore,
	   // e.g. "a/b.apk?x" becomes "a_b_apk_x".
	   String filepath = path;
	   if (filepath.contains("?")) {
		   filepath = filepath.replace("?","_");
	   }

	   if (filepath.contains("/")) {
		   filepath = filepath.replace("/","_");
	   }
	   if (filepath.contains(".")) {
		   filepath = filepath.replace(".","_");
	   }
	return filepath;
	    
   }
   /**首先判断sd卡存不存在
    *若存则获取sd卡内cash文件夹及自定义文件夹
    *若不存则获取手机内存cash文件夹以及自定义文件夹
    *否则返回File对象
    *@param   name              自定义文件夹名称
    *@param   filename     文件名
    *@param   ismd5             是否采用md5值*/
   public File getCache(Context context,String name,String filename,boolean ismd5) {
       File cache;
       // The folder goes under the external cache dir when storage is mounted, otherwise under the
       // internal cache dir; the folder is created if absent, but the returned file itself is not
       // created.
       if (Environment.getExternalStorageState().equals(
    		   Environment.MEDIA_MOUNTED)) {
           cache = new File(context.getExternalCacheDir().getPath()+"/"+name);
       } else {
           cache = new File(context.getCacheDir() + "/" + name);
       }
       if (!cache.exists()) {
           cache.mkdirs();
       }
       File file;
       // With ismd5 the name is the hex MD5 of filename, so it contains only hex digits whatever
       // characters filename holds.
       if(ismd5)
      	 file = new File(cache.getPath() + "/" +MD5(filename));
       else
      	 file = new File(cache.getPath() + "/" +filename);
       return file;
   }
   public File getCache(Context context,String name) {
       File cache;
       // Same folder choice and creation as the four-argument version, returning the folder
       // instead of a file inside it.
       if (Environment.getExternalStorageState().equals(
    		   Environment.MEDIA_MOUNTED)) {
           cache = new File(context.getExternalCacheDir().getPath()+"/"+name);
       } else {
           cache = new File(context.getCacheDir() + "/" + name);
       }
       if (!cache.exists()) {
           cache.mkdirs();
       }
       return cache;
   }
   /**获取应用的版本号*/
   public String getVersionCode(Context context){
   	String vCode = "";
   	try {
			PackageInfo pi=context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			// The int versionCode is returned as its decimal string; any failure in the lookup
			// leaves "".
			vCode = String.valueOf(pi.versionCode);
		} catch (Exception e) {
			Log.i("error", "MyUtils_224");
		}
   	return vCode;
   }
   /**获取应用的版本名称*/
   public static String getVersionName(Context context){
	   	String vCode = "";
	   	try {
				PackageInfo pi=context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
				// Returns versionName, or "" when the package lookup throws.
				vCode = pi.versionName;
			} catch (Exception e) {
				Log.i("error", "MyUtils_245");
			}
	   	return vCode;
   }
   /**返回设备的IMEI号*/
   public String  getDeviceId(Context context){
   	String dwc = null;	
   	try {
		 TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);	
		 // If getting the telephony device id throws, the ANDROID_ID value from getSN is returned
		 // instead.
		 dwc = tm.getDeviceId();	
	} catch (Exception e) {
		dwc = getSN(context);
		Log.i("error", "MyUtils_266");
	}
   	return dwc;
	}
   /**返回设备的Android_id 作为唯一ID*/
   public String getSN(Context context) {
	   String aid = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID); 
	   return aid;
	} 
	/**产生唯一GUID*/
	public String GetGUID() {
		// A random UUID in its 36-character hyphenated text form, so each call gives a new value.
		UUID uuid = UUID.randomUUID();
		return  uuid.toString();
	}
	/**返回机器物理网卡对应的mac地址*/
    public static String getLocalMacAddressFromWifiInfo(Context context){
      	// Returned unchanged when neither eth1 nor wlan0 exists or anything in the block throws,
      	// including a null hardware address reaching the loop.
      	String mac = "02:00:00:00:00:02";
   	 	try {
			NetworkInterface name1 = NetworkInterface
					.getByName("eth1");
			
			if (name1 == null) {// get the wlan mac node, used to get the activated wifi's mac.
				// wlan0 is consulted only when no eth1 interface exists.
				name1 = NetworkInterface.getByName("wlan0");
			}
			if(name1 != null){
				byte[] bs = name1.getHardwareAddress();
				StringBuffer buf = new StringBuffer();
				for (byte b : bs) {
					// Each byte becomes two uppercase hex digits and a colon, e.g. {0x1A, 0x2B}
					// builds "1A:2B:", and the trailing colon is removed below to give "1A:2B".
					buf.append(String.format("%02X:", b));
				}
				if (buf.length() > 0) {
					buf.deleteCharAt(buf.length() - 1);
				}
				
				mac = buf.toString();
				return mac;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return mac;
	}	
    @SuppressLint("DefaultLocale")
    public String parseTime(String dateformat, String timeStr,
			boolean isHHmmss) {
		// An empty string or text that fails to parse comes back unchanged, since the
		// ParseException is swallowed.
		String time = timeStr;
		try {
			if (!"".equals(time)) {
				Date date = stringToDate(dateformat, time);
				Calendar c = new GregorianCalendar();
				c.setTime(date);
				int year = c.get(Calendar.YEAR);
				// Calendar.MONTH counts from 0, so 1 is added to get the month as written in
				// dates.
				int month = c.get(Calendar.MONTH) + 1;
				int day = c.get(Calendar.DATE);
				int hour = c.get(Calendar.HOUR_OF_DAY);
				int minute = c.get(Calendar.MINUTE);
				int second = c.get(Calendar.SECOND);
				// With isHHmmss the result is zero-padded 24-hour time, e.g. 8:05:09 gives
				// "08:05:09"; otherwise year, then month and day padded to two digits, joined by
				// hyphens.
				if (isHHmmss) {
					time = String.format("%02d:%02d:%02d", hour, minute, second);
				} else {
					time = String.format("%d-%02d-%02d", year, month, day);
				}
			}
		} catch (java.text.ParseException e) {
		}
		return time;
	}
	
	public Date stringToDate(String dateFormat, String dateStr)
			throws java.text.ParseException {
		// Parsing always uses Locale.CHINA, so any month or weekday names in the pattern must be
		// written for that locale.
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.CHINA);
		Date date = sdf.parse(dateStr);
		return date;
	}
     public String getTime24(String zone,Locale lc){
 		String CUSTOM_DATE_FORMAT_24;
         // Turns every h in the pattern into H, so "hh:mm" becomes "HH:mm", then formats the
         // current time with the given locale.
         if (zone.contains("h")) {
     		CUSTOM_DATE_FORMAT_24 = zone.replace("h", "H");
 		} else {
 			CUSTOM_DATE_FORMAT_24 = zone;
 		}
 		
 		SimpleDateFormat sdf = new SimpleDateFormat(CUSTOM_DATE_FORMAT_24,lc);
    	return sdf.format(new Date());
 	}
    public String getTime12(String zone,Locale lc){
 		String CUSTOM_DATE_FORMAT_12;
 		// The reverse of getTime24: every H becomes h, so "HH:mm" becomes "hh:mm" before the
 		// current time is formatted.
 		if (zone.contains("H")) {
         		CUSTOM_DATE_FORMAT_12 = zone.replace("H", "h");
 		} else {
 			CUSTOM_DATE_FORMAT_12 = zone;
 		}
 		
 		SimpleDateFormat sdf = new SimpleDateFormat(CUSTOM_DATE_FORMAT_12,lc);
    	return sdf.format(new Date());
 	}
    /** * 根据手机的分辨率从 dp 的单位 转成为 px(像素) */  
    public int dp2px(Context context, float dpValue) {  
     final float scale = context.getResources().getDisplayMetrics().density;  
     // Adding 0.5 before truncating rounds positive values to the nearest pixel: 11dp at density
     // 1.5 gives 16.5 + 0.5 = 17.
     return (int) (dpValue * scale + 0.5f);  
    }  
  
    /** * 根据手机的分辨率从 px(像素) 的单位 转成为 dp */  
    public int px2dp(Context context, float pxValue) {  
     final float scale = context.getResources().getDisplayMetrics().density;  
     // Same rounding in the other direction: 17px at density 1.5 gives 11.33 + 0.5 = 11.83,
     // truncated to 11.
     return (int) (pxValue / scale + 0.5f);  
    }  
    
    public void setKeyBoardFocusable(Context context, EditText... views) {
    	
		for(int i = 0;i < views.length;i++){
			// Focus is turned off before hiding the keyboard, so touching the field afterward does
			// not bring the keyboard back.
			views[i].setFocusable(false);
			views[i].setFocusableInTouchMode(false);
			
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        	imm.hideSoftInputFromWindow(views[i].getWindowToken(), 0);// 强制隐藏键盘
		
		}
		
	}
    public void setKeyBoardGone(Context context, EditText... views) {
		// Only hides the keyboard for each view's window; focus settings stay as they were.
		for(int i = 0;i < views.length;i++){
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        	imm.hideSoftInputFromWindow(views[i].getWindowToken(), 0);// 强制隐藏键盘
		
		}
		
	}
    /**
     * Compares two version strings segment by segment as numbers and returns true only when source
     * is lower than dest, e.g. "1.2" vs "1.3" gives true and "1.2" vs "1.2" gives false.
     */
    public boolean isMin(String source, String dest, String with) {
		boolean isMinOrNot = true;
		// Backslashes are stripped only for the contains checks, because contains matches literal
		// text while split takes a regex, so with "\\." the check looks for "." and split uses the
		// escaped dot.
		String pattern = with;
		if (pattern.contains("\\")) {
			pattern = pattern.replace("\\", "");
		}
		String arr1[];
		if (source.contains(pattern)) {
			arr1 = source.split(with);
		} else {
			arr1 = new String[1];
			arr1[0] = source;
		}
		String arr2[];
		if (dest.contains(pattern)) {
			arr2 = dest.split(with);
		} else {
			arr2 = new String[1];
			arr2[0] = dest;
		}
		// When dest has more segments the loop runs over dest; an extra dest segment above 0 makes
		// source lower, e.g. "1.2" vs "1.2.1" gives true, while "1.2" vs "1.2.0" gives false.
		if (arr2.length > arr1.length) {
			for (int i = 0; i < arr2.length; i++) {
				if ((i < arr1.length)) {
					if (Parse.getInstance().parseInt(arr1[i]) < Parse.getInstance()
							.parseInt(arr2[i])) {
						isMinOrNot = true;
						break;
					} else if (Parse.getInstance().parseInt(arr1[i]) == Parse
							.getInstance().parseInt(arr2[i])) {
						// An equal segment sets false and moves on, so only a later differing
						// segment can change the answer.
						isMinOrNot = false;
					} else {
						isMinOrNot = false;
						break;
					}

				} else {
					if (Parse.getInstance().parseInt(arr2[i]) > 0) {
						isMinOrNot = true;
						break;
					} else if (Parse.getInstance().parseInt(arr2[i]) == 0) {
						isMinOrNot = false;
					} else {
						isMinOrNot = false;
						break;
					}
				}
			}

		} else {
			// Otherwise the loop runs over source; an extra source segment counts as lower only if
			// negative, so "1.2.1" vs "1.2" and "1.2.0" vs "1.2" both give false.
			for (int i = 0; i < arr1.length; i++) {
				if ((i < arr2.length)) {
					if (Parse.getInstance().parseInt(arr1[i]) < Parse.getInstance()
							.parseInt(arr2[i])) {
						isMinOrNot = true;
						break;
					} else if (Parse.getInstance().parseInt(arr1[i]) == Parse
							.getInstance().parseInt(arr2[i])) {
						isMinOrNot = false;
					} else {
						isMinOrNot = false;
						break;
					}
				} else {
					if (Parse.getInstance().parseInt(arr1[i]) < 0) {
						isMinOrNot = true;
						break;
					} else if (Parse.getInstance().parseInt(arr1[i]) == 0) {
						isMinOrNot = false;
					} else {
						isMinOrNot = false;
						break;
					}
				}
			}
		}
		return isMinOrNot;
	}
	public void setFocusable(boolean isFocusable,EditText... views) {
		for(int i = 0;i < views.length;i++){
			// Sets both focus flags to the same value on every view.
			views[i].setFocusable(isFocusable);
			views[i].setFocusableInTouchMode(isFocusable);
		
		}
		
	}
	
	public BitmapFactory.Options reduceBitmap(int maxWidth, int maxHeight, String path) {
	    // A null or empty path yields null.
	    if((path == null) || (path.length() == 0)){
	        return null;
	    } 
	    int be = 1;//be=1表示不缩放
	    BitmapFactory.Options opt = new BitmapFactory.Options();
	    // The first decode only fills outWidth and outHeight; no pixels are allocated.
	    opt.inJustDecodeBounds = true;//读取图片长宽，目的是得到图片的宽，高     
	    BitmapFactory.decodeFile(path, opt);
	    //下面会根据宽高值的较大者来确定缩放比例
	    int w = opt.outWidth;//得到图片的宽，高
	    int h = opt.outHeight;
	    // The longer side decides the sample size, and square images take the height branch. The
	    // size is an integer quotient: 4000x3000 with maxWidth 1000 gives 4, while 1500 wide with
	    // maxWidth 1000 gives 1, meaning no reduction.
	    if (w > h) {
	      if (w > maxWidth) {
			be = w / maxWidth;
		}
	    } else {
	      if (h > maxHeight) {
			be = h / maxHeight;
		}
	    } 
	    // A fresh Options object, so only the sample size and inJustDecodeBounds=false carry into
	    // the caller's full decode.
	    opt = new BitmapFactory.Options();
	    opt.inJustDecodeBounds = false;
	    opt.inSampleSize = be;//设置缩放比例
		return opt;
	}
	
	
	/**
	 * Same sizing as the Options variant, then decodes the image and hands it to saveBitmap,
	 * returning the saved path or null.
	 */
	public String reduceBitmap(Context context, int maxWidth, int maxHeight, String path) {
	    if((path == null) || (path.length() == 0)){
	        return null;
	    } 
	    int be = 1;//be=1表示不缩放
	    BitmapFactory.Options opt = new BitmapFactory.Options();
	    opt.inJustDecodeBounds = true;//读取图片长宽，目的是得到图片的宽，高     
	    BitmapFactory.decodeFile(path, opt);
	    //下面会根据宽高值的较大者来确定缩放比例
	    int w = opt.outWidth;//得到图片的宽，高
	    int h = opt.outHeight;
	    if (w > h) {
	      if (w > maxWidth) {
			be = w / maxWidth;
		}
	    } else {
	      if (h > maxHeight) {
			be = h / maxHeight;
		}
	    } 
	    opt = new BitmapFactory.Options();
	    opt.inJustDecodeBounds = false;
	    opt.inSampleSize = be;//设置缩放比例
	    // 重新读入图片，读取缩放后的bitmap，注意这次要把options.inJustDecodeBounds 设为 false
	     Bitmap bm ;
	    if (opt != null) {
	      // The decoded bitmap is recycled inside saveBitmap, so it cannot be used after this
	      // call.
	      bm = BitmapFactory.decodeFile(path, opt);
	      String path1 = saveBitmap(context,bm);
	      return path1;
	    } else {
	      return null;
	    }
		
		
	}
	public  String  saveBitmap(Context context,Bitmap b){
		String path = null;
	    // A null bitmap yields null without touching storage.
	    if(null != b){
	        File cache;
	        if (Environment.getExternalStorageState().equals(
	         		Environment.MEDIA_MOUNTED)) {
	             cache = new File(context.getExternalCacheDir().getPath()+"/images_data");
	         } else {
	             cache = new File(context.getCacheDir().getPath() + "/images_data");
	         }
       if (!cache.exists()) {
           cache.mkdirs();
       }
       // Named after the current time in milliseconds with a .jpeg suffix, inside images_data
       // under the same external or internal cache choice as getCache.
       File sdCard = new File(cache.getPath() + "/" +System.currentTimeMillis()+".jpeg");
	        FileOutputStream fout;	
	        try {
	            fout = new FileOutputStream(sdCard);
	            // JPEG at quality 90; the stream is flushed and closed before the file is read
	            // back below.
	            b.compress(Bitmap.CompressFormat.JPEG, 90, fout);
	            fout.flush();
	            fout.close();
	        if(null != b){
	          // Recycles the caller's bitmap once written, so the caller must not draw it
	          // afterward.
	          b.recycle();
	        }
	            BitmapFactory.Options bo = new BitmapFactory.Options();
	            bo.inSampleSize = 16;
	            // 重新读取已保存的文件，确认其可被解码
	            Bitmap bitmap = BitmapFactory.decodeFile(sdCard.getPath());
               if(bitmap != null)
               {
                   bitmap.recycle();
               }
               else{
               	return path;
               }
	        } catch (FileNotFoundException e) {
	        	// Any open or write failure returns null, since path is assigned only after every
	        	// step succeeds.
	        	return path;
	        } catch (IOException e) {
	        	return path;
	        }
	        path = sdCard.getPath();
	    }
	    return path;
	}
	 //判断服务是否存活  
    public boolean isServiceWork(Context mContext, String serviceName) {  
        boolean isWork = false;  
  
        ActivityManager myAM = (ActivityManager) mContext  
                .getSystemService(Context.ACTIVITY_SERVICE);  
        // Examines at most 40 running services and compares full class names, so serviceName must
        // be the fully qualified class name.
        List<ActivityManager.RunningServiceInfo> myList = myAM.getRunningServices(40);  
        if (myList.size() <= 0) {  
            return false;  
        }  
        for (int i = 0; i < myList.size(); i++) {  
            String mName = myList.get(i).service.getClassName().toString();  
            if (mName.equals(serviceName)) {  
                isWork = true;  
                break;  
            }  
        }  
        return isWork;  
    }
	/**屏幕顶部显示Toast提示语*/
	public void showToastTop(Context context, String msg){
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		// Shows at the top edge with no offset.
		toast.setGravity(Gravity.TOP, 0, 0);
		toast.show();
	}
	
	/**在指定位置显示Toast提示语*/
	public void showToastTop(Context context, String msg, int xoffset, int yoffset){
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		// Top gravity with the caller's horizontal and vertical offsets in pixels.
		toast.setGravity(Gravity.TOP, xoffset, yoffset);
		toast.show();
	}

	/**屏幕中央显示Toast提示语*/
	public void showToastCenter(Context context, String msg){
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	/**在指定位置显示Toast提示语*/
	public void showToastCenter(Context context, String msg, int xoffset, int yoffset){
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, xoffset, yoffset);
		toast.show();
	}
	
	/**屏幕底部显示Toast提示语*/
	public void showToastBottom(Context context, String msg){
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.show();
	}
	
	/**在指定位置显示Toast提示语*/
	public void showToastBottom(Context context, String msg, int xoffset, int yoffset){
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.BOTTOM, xoffset, yoffset);
		toast.show();
	}
	
	/**在屏幕默认位置显示Toast提示语*/
	public void showToast(Context context, String msg){
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	/**比较 要下载的 APK与 已安装的APK 的版本号大小
	 * true 比已安装的高 需要升级
	 * false 版本号相同或比其低
	 */
	public boolean isneedupdate(Context context,String apkName) {
		if (apkName.length() > 0) {
			String[] temp = apkName.split("/");
			if (temp.length > 4) {
				apkName = temp[temp.length - 1];
			}
		}
		boolean isok = false;
		String installFilePath = Contants.FILE_DOWNLOAD_PATH + "/" +apkName;
		// The installed version comes from the package name that DatabaseHelper stores for this
		// apk name; this lookup sits outside the try block, so its exceptions reach the caller.
		int old_vcode =GetApkVersion.getAppVersionCode(context, DatabaseHelper.query(apkName).getPackageName());
		try {
	 		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(installFilePath,PackageManager.GET_ACTIVITIES);
	 		// Stays 0 when the archive cannot be parsed; an update is reported only when the
	 		// installed code is strictly lower, so equal codes give false.
	 		int new_vcode = 0;
			if (info != null) {
			 new_vcode =info.versionCode;
			}
	 		if(old_vcode < new_vcode) isok = true;
		} catch (Exception e) {
			isok = false;
			Log.i("error", "MyUtils_838");
		}
		return isok;
	}
	/**比较 需要安装的 APK与 机器人上的APK 的版本号大小
	 * true 机器人上的APK的版本号相同或更高 不需安装至小车
	 * false 版本号比其低 需要安装
	 */
	public boolean isfileInstalled(String appName, String apkName,Context mContext) {
		if (apkName.length() > 0) {
			String[] temp = apkName.split("/");
			// Same trimming of long paths to the file name as isneedupdate.
			if (temp.length > 4) {
				apkName = temp[temp.length - 1];
			}
		}
		String newapkName = apkName;
		String sd = FILE_DOWNLOAD_PATH+"/";
		String installFilePath =sd+newapkName;
		try {
	 		PackageInfo info = mContext.getPackageManager().getPackageArchiveInfo(installFilePath,PackageManager.GET_ACTIVITIES);
	 		int new_vcode = 0;
			if (info != null) {
			 new_vcode =info.versionCode;
			}
			boolean isok = false;
			List<Map<String, RobotFile>> robotFiles = new ArrayList<Map<String,RobotFile>>();
			// Reads the shared list that the callback rebuilds from the robot's last reply.
			robotFiles = MyApplication.robotFiles;
			if (robotFiles != null && robotFiles.size() > 0) {
				for (int i = 0; i < robotFiles.size(); i++) {
					Map<String, RobotFile> temp = robotFiles.get(i);
					if (temp.get(appName) != null) {
						RobotFile file = temp.get(appName);
						String oldVersionCode = file.getVersionCode();
						// Returns true at the first entry for appName whose versionCode is at
						// least the archive's; lower entries let the scan continue, and a
						// non-numeric code throws, which ends in false.
						if (Integer.parseInt(oldVersionCode) >= new_vcode) {
							return true;
						}else {
							isok = false;
						}
					}else {
						isok = false;
					}
				}
			}
			// False when the list is null, empty, has no entry for appName, or every matching
			// entry is lower.
			return isok;
		} catch (Exception e) {
			Log.i("error", "MyUtils_878");
		}
		return false;
		
	}  
	/**获取 APK 在机器人的版本名称*/
	public String getRobotFileVersion(String apkName) {
		// Returns the versionName of the first map keyed by apkName, or "" when none matches.
		String fileVersion = "";
		List<Map<String, RobotFile>> robotFiles = new ArrayList<Map<String,RobotFile>>();
		robotFiles = MyApplication.robotFiles;
		if (robotFiles != null & robotFiles.size() > 0) {
			for (int i = 0; i < robotFiles.size(); i++) {
				Map<String, RobotFile> temp = robotFiles.get(i);
				if (temp.get(apkName) != null) {
					RobotFile file = temp.get(apkName);
					String oldVersionCode = file.getVersionName();
					fileVersion = oldVersionCode;
					return fileVersion;
				} else {
					fileVersion = "";
				}
			}
		} else {
				fileVersion = "";
		}
		return fileVersion;
		
	}
	public boolean isSmallType(int devicetype) {
		// True when devicetype equals none of the 18 listed constants (C, M, H, F, S and AF, each
		// 0 to 2); getRobotFiles uses it to decide whether to query the robot over TCP.
		return devicetype != RobotType_C0 && devicetype != RobotType_C1 && devicetype != RobotType_C2
				&& devicetype != RobotType_M0 && devicetype != RobotType_M1 && devicetype != RobotType_M2
				&& devicetype != RobotType_H0 && devicetype != RobotType_H1&& devicetype != RobotType_H2
				&&devicetype != RobotType_F0 &&devicetype != RobotType_F1 &&devicetype != RobotType_F2
				&&devicetype != RobotType_S0 &&devicetype != RobotType_S1 &&devicetype != RobotType_S2
				&&devicetype != RobotType_AF0 &&devicetype != RobotType_AF1 &&devicetype != RobotType_AF2;
	}
	public void getRobotFiles() {
		// The app-list request has an empty payload; the 9 and 1 arguments set it apart from
		// openRobotFile's 9 and 2.
		byte[] btd = new byte[0];
		// Calls through the static MainActivity.main, so that screen instance must exist before
		// this runs.
		MainActivity.main.closeLoading();
		
		int devicetype = Parse.getInstance().parseInt(
				ScanQRAsyncTask.getAsyncTask().getType());
		// A type that parses to 0 or less ends the method with no request and no refresh.
		if (devicetype > 0) {
			if (isSmallType(devicetype)) {
				TCPAsyncTask.getAsyncTask().sendMessage(btd, 9, 1, callback);
			} else {
				// For listed types no request is sent; the current screen is refreshed from
				// existing data. Only "search", "main", "down", "more" and "detail" trigger a
				// refresh; any other value does nothing.
				String curactivity = MyApplication.curActivity;
				if (curactivity != null) {
					if (curactivity.equals("search")) {
						SearchActivity.search.getDataThread();
					} else if (curactivity.equals("main")) {
						MainActivity.main.getDataThread();
					} else if (curactivity.equals("down")) {
						DownloadAllActivity.down.getDownloadThread();
					} else if (curactivity.equals("more")) {
						MoreActivity.more.getDataThread();
					} else if (curactivity.equals("detail")) {
						AppDetailsActivity.detail.refresh1();
					}
				}
			}
		}
	}
	/**
	 * Shared by getRobotFiles and openRobotFile. Failure and channelInactive refresh the current
	 * screen, while a reply refreshes it only after it rebuilds a non-empty app list.
	 */
	SendMessageAsyncTask.SendMessageCallBack callback = new SendMessageAsyncTask.SendMessageCallBack() {
		@Override
		public void onSuccess(byte[] result) {
			String curactivity = MyApplication.curActivity;
			// An app-list reply is recognised by byte 5 being -93 and byte 6 being 1;
			// DataProcess.getData extracts the payload, which is decoded as UTF-8 JSON holding an
			// "applist" array.
			if(result[5] == -93 && result[6] == 1) {
				byte[] lengh = new byte[2];
				System.arraycopy(result, 2, lengh, 0, 2);
				byte[] data = DataProcess.getData(result);
				try {
					String strdata = new String(data,"UTF-8");
					JSONObject object = new JSONObject(strdata);
					JSONArray array = object.optJSONArray("applist");
					// Cleared before rebuilding, so the list holds only the latest reply; an
					// exception partway through leaves it empty or partial.
					MyApplication.robotFiles.clear();
					RobotFile file = null;
					for (int i = 0; i < array.length(); i++) {
						JSONObject item = array.optJSONObject(i);
						// Each app becomes its own single-entry map keyed by apptitle with
						// newlines removed, the same key isfileInstalled and getRobotFileVersion
						// look up.
						String apkName = item.optString("apptitle").replaceAll("\n", "");
						String oldVersionName = item.optString("versionCode");
						String versionName = item.optString("versionName");
						String packageName = item.optString("packagename");
		    			file = new RobotFile();
		    			file.setApkName(apkName);
		    			file.setVersionCode(oldVersionName);
		    			file.setVersionName(versionName);
		    			file.setPackageName(packageName);
		    			Map<String, RobotFile> tma = new HashMap<String, RobotFile>();
		    			tma.put(apkName, file);
		    			MyApplication.robotFiles.add(tma);
					}
					// The screen is refreshed only when at least one app was parsed; an empty
					// applist leaves it unrefreshed.
					if (MyApplication.robotFiles.size() > 0) {
						if(curactivity.equals("search")){
							SearchActivity.search.getDataThread();
						}else if(curactivity.equals("main")){
							MainActivity.main.getDataThread();
						}else if(curactivity.equals("down")){
							DownloadAllActivity.down.getDownloadThread();
						}else if(curactivity.equals("more")){
							MoreActivity.more.getDataThread();
						}else if(curactivity.equals("detail")){
							
							AppDetailsActivity.detail.refresh1();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else 
			if (result[5] == 0X09) {
				byte state = result[6];
			}
		}
		@Override
		public void onFailure(String msg) {
			String curactivity = MyApplication.curActivity;
			// After logging, the current screen is refreshed anyway so it still loads without
			// robot data.
			LogMgr.d("发送失败：" + msg);
			if(curactivity.equals("search")){
				SearchActivity.search.getDataThread();
			}else if(curactivity.equals("main")){
				MainActivity.main.getDataThread();
			}else if(curactivity.equals("down")){
				DownloadAllActivity.down.getDownloadThread();
			}else if(curactivity.equals("more")){
				MoreActivity.more.getDataThread();
			}else if(curactivity.equals("detail")){
				
				AppDetailsActivity.detail.refresh1();
			}
		}
		@Override
		public void channelInactive(int requestCode) {
			String curactivity = MyApplication.curActivity;
			// A dropped connection is handled like a failure: log the request code, then refresh
			// the current screen.
			LogMgr.d("连接中断：" + requestCode);
			
			if(curactivity.equals("search")){
				SearchActivity.search.getDataThread();
			}else if(curactivity.equals("main")){
				MainActivity.main.getDataThread();
			}else if(curactivity.equals("down")){
				DownloadAllActivity.down.getDownloadThread();
			}else if(curactivity.equals("more")){
				MoreActivity.more.getDataThread();
			}else if(curactivity.equals("detail")){
				
				AppDetailsActivity.detail.refresh1();
			}
		}
	};
    /**
     * 打开已安装的机器人应用
     * @param packageName
     */
    public void openRobotFile(String packageName) {
    	L.e("devlog", "进入打开方法");
    	// The package name is sent as bytes in the platform default charset with 9 and 2, and any
    	// reply passes through the shared callback.
    	byte[] btd = packageName.getBytes();
    	TCPAsyncTask.getAsyncTask().sendMessage(btd, 9, 2, callback);
	}
	/**判断文件是否已下载 */
	public boolean apkisdown(String filename) {
	 		if (filename.length() > 0) {
	 			// Same long-path trimming; the result is whether a file of that name exists in the
	 			// download folder, with exceptions giving false.
	 			String[] temp = filename.split("/");
				if (temp.length > 4) {
					filename = temp[temp.length - 1];
				}
			}
			boolean isok = false;
			String installFilePath = Contants.FILE_DOWNLOAD_PATH + "/" + filename;
	 		File files = null;
			try {
				files = new File(installFilePath);
		 		isok = files.exists();
	 		} catch (Exception e) {
			}	
			return isok;
    }
	public boolean isConnectNet(Context mContext	){
		ConnectivityManager connectiManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectiManager.getActiveNetworkInfo();
		// True whenever any active network info exists, without checking availability as
		// isNetworkConnected does.
		boolean isConnected = (networkInfo != null);
		return isConnected;
	}
	//判断当前应用程序处于前台还是后台
		public static boolean isAppOnForeground(Context context) {
			// Becomes true when this app's process has importance 100,
			// RunningAppProcessInfo.IMPORTANCE_FOREGROUND, so a true result means the app is in
			// the foreground.
			boolean background = false;
			ActivityManager activityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
					.getRunningAppProcesses();
			if (appProcesses == null){
				// A null process list gives false.
				return  false;
			}
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				// Matches the running process by the app's main process name.
				if (appProcess.processName.equals(context.getApplicationInfo().processName)) {
					if (appProcess.importance == 100){						
						background = true;
					}
				}
			}
			return background;
		}
		  public static boolean isPad(Context context) {
				// True for the large and xlarge screen size classes, false for small and normal.
				return (context.getResources().getConfiguration().screenLayout 
						& Configuration.SCREENLAYOUT_SIZE_MASK) 
						>= Configuration.SCREENLAYOUT_SIZE_LARGE;
			}

		 
		 /**
		     * 清空filePath文件夹
		     * 
		     * @param filePath
		     * @param deleteThisPath 是否删除当前filePath
		     */
		    public void deleteFolderFile(String filePath, boolean deleteThisPath) {
		        // A null or empty path is ignored.
		        if (!TextUtils.isEmpty(filePath)) {
		            try {
		                File file = new File(filePath);
		                if (file.isDirectory()) {// 如果是文件夹
		                    File files[] = file.listFiles();
		                    for (int i = 0; i < files.length; i++) {
		                        File thisFile = files[i];
		                        // Children are always deleted with deleteThisPath true, so the
		                        // tree is removed from the bottom up before this path is checked.
		                        deleteFolderFile(thisFile.getAbsolutePath(), true);
		                    }
		                }
		                if (deleteThisPath) {
		                    if (!file.isDirectory()) {// 如果是文件，删除
		                        file.delete();
		                    } else {// 目录
		                        // A directory is removed only once it is empty, so one undeletable
		                        // child keeps it; exceptions are printed and swallowed.
		                        if (file.listFiles().length == 0) {// 目录下没有文件或者目录，删除
		                            file.delete();
		                        }
		                    }
		                }
		            } catch (Exception e) {
		                e.printStackTrace();
		            }
		        }
		    }
    
	    /**判断已安装的包是否存在*/
	    public boolean isAppInstanlled(Context context,String packagename){
	    	// Checks only the cached MyApplication.pinfo list with an exact package-name match; a
	    	// null list gives false.
	    	List<PackageInfo> pinfo = MyApplication.pinfo;
	    	List<String> pName = new ArrayList<String>();
	    	if (pinfo != null) {
				for (int i = 0; i < pinfo.size(); i++) {
					String pn =pinfo.get(i).packageName;
					pName.add(pn);
				}
			}
	    	
			return pName.contains(packagename);
	    }
}
