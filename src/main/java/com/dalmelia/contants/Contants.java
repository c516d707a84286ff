/*
 * Gathers the app's shared constants in one interface: numeric robot type and brain codes, and
 * string codes for download states, app platforms, languages and type filters. It also holds the
 * server endpoints and storage paths. Every field is implicitly public, static and final, so none
 * can be reassigned, even where the final keyword is left out. Endpoint strings are built by
 * joining a host string to a fixed path, so editing a host changes every URL derived from it. The
 * storage paths call Android's Environment when the interface is initialized.
 */
package com.dalmelia.contants;

import android.os.Environment;

import java.io.File;

/**
 * Implementing classes can use these names unqualified. Reading a field that is not a compile-time
 * constant, such as the storage paths, triggers the interface's initialization.
 */
public interface Contants {

	/**************************文件路径****************************************/
	public static final String IMGURL_ICON = "";
	/**************************截图大图****************************************/
	public static final String IMGURL_NEW = "";
	/**************************下载安装包****************************************/
	public static final String APKURL = "";
	
	/**
	 * The general type and the six family letters take 0 through 6 and match the TYPE_ strings
	 * below as text, so String.valueOf(RobotType_C) equals TYPE_C; both are "1".
	 */
	public static final int RobotType_General = 0;
	
	public static final int RobotType_C = 1;
	public static final int RobotType_M = 2;
	public static final int RobotType_H = 3;
	public static final int RobotType_F = 4;
	public static final int RobotType_S = 5;
	public static final int RobotType_AF = 6;
	
	/**
	 * Model codes are neither consecutive nor in declaration order. 7, 17, 22, 23, 31, 78 and 79
	 * are unused, and C9 takes 10 between C1 and M1, so a code can't be found by arithmetic on its
	 * neighbours.
	 */
	public static final int RobotType_C0 = 8;
	public static final int RobotType_C1 = 9;
	public static final int RobotType_M1 = 11;
	public static final int RobotType_M0 = 12;
	public static final int RobotType_M2 = 13;
	public static final int RobotType_M3 = 14;
	public static final int RobotType_M4 = 15;
	public static final int RobotType_M5 = 16;
	public static final int RobotType_C9 = 10;
	public static final int RobotType_M6 = 18;
	public static final int RobotType_M7 = 19;
	public static final int RobotType_M8 = 20;
	public static final int RobotType_M9 = 21;
	public static final int RobotType_C2 = 24;
	public static final int RobotType_C3 = 25;
	public static final int RobotType_C4 = 26;
	
	public static final int RobotType_C5 = 27;
	public static final int RobotType_C6 = 28;
	public static final int RobotType_C7 = 29;
	public static final int RobotType_C8 = 30;
	public static final int RobotType_H0 = 32;
	public static final int RobotType_H1 = 33;
	public static final int RobotType_H2 = 34;
	public static final int RobotType_H3 = 35;
	
	public static final int RobotType_H4 = 36;
	public static final int RobotType_H5 = 37;
	public static final int RobotType_H6 = 38;
	public static final int RobotType_H7 = 39;
	public static final int RobotType_H8 = 40;
	public static final int RobotType_H9 = 41;
	public static final int RobotType_F0 = 42;
	public static final int RobotType_F1 = 43;
	
	public static final int RobotType_F2 = 44;
	public static final int RobotType_F3 = 45;
	public static final int RobotType_F4 = 46;
	public static final int RobotType_F5 = 47;
	public static final int RobotType_F6 = 48;
	public static final int RobotType_F7 = 49;
	public static final int RobotType_F8 = 50; 
	public static final int RobotType_F9 = 51;
	
	public static final int RobotType_S0 = 52;
	public static final int RobotType_S1 = 53;
	public static final int RobotType_S2 = 54;
	public static final int RobotType_S3 = 55;
	public static final int RobotType_S4 = 56;
	public static final int RobotType_S5 = 57;
	public static final int RobotType_S6 = 58; 
	public static final int RobotType_S7 = 59;
	
	public static final int RobotType_S8 = 60;
	public static final int RobotType_S9 = 61;
	public static final int RobotType_AF0 = 62;
	public static final int RobotType_AF1 = 63;
	public static final int RobotType_AF2 = 64;
	public static final int RobotType_AF3 = 65; 
	public static final int RobotType_AF4 = 66;
	public static final int RobotType_AF5 = 67;

	public static final int RobotType_AF6 = 68;
	public static final int RobotType_AF7 = 69;
	public static final int RobotType_AF8 = 70;
	public static final int RobotType_AF9 = 71;

	/**
	 * The suffixed variants run from 72 to 77 and C201 jumps to 80. Every robot type value is
	 * distinct, so they can all serve as case labels in one switch.
	 */
	public static final int RobotType_C1_1 = 72;
	public static final int RobotType_C1_2 = 73;
	public static final int RobotType_C2_1 = 74;
	public static final int RobotType_C2_2 = 75;
	public static final int RobotType_M1_1 = 76; 
	public static final int RobotType_M2_1 = 77; 
	
	public static final int RobotType_C201 = 80; 


	/**
	 * Brain codes overlap robot type codes: BrainB and RobotType_C are both 1, and BrainD and
	 * BrainC equal RobotType_C0 and RobotType_C1. A bare int can't tell the two kinds apart.
	 */
	public static final int BrainB = 1;
	public static final int BrainD = 8;
	public static final int BrainC = 9;


	/**
	 * Download states are distinct strings "0" to "8" and must be compared with equals, not ==.
	 * UPDATE_STATUS is a word, so it can't collide with them.
	 */
	public static final String DOWN_CONNECT_STATUS = "4";
	public static final String DOWN_GET_RESOURCE = "8";
	public static final String DOWN_INSATLL_ED = "7";
	public static final String DOWN_PAUSE_STATUS = "5";
	public static final String DOWN_WAIT_STATUS = "6";
	
	public static final String DOWN_FAILURE_STATUS = "3";
	public static final String DOWN_ING_STATUS = "1";
	public static final String DOWN_STATUS = "0";
	public static final String DOWN_SUCCESS__STATUS = "2";
	public static final String UPDATE_STATUS = "update";
    
	
	/**
	 * HOSTURL is a compile-time constant, so the concatenated URLs below are too and get inlined
	 * into the classes that read them; those classes must be recompiled after an edit.
	 */
	public static String HOSTURL = "http://admin.appstore.example:81";
	public static String BANNER_URL = "http://file.appstore.example:81/appstore/getbannerinfo";

	public static String APP_TYPE_ROBOT = "1";
	
	public static String APP_TYPE_PHONE = "2";
	
	public static String APP_TYPE_PAD = "0";
	public static String APP_TYPE_ALL = "120";
	/**
	 * With the robot code this gives the host followed by /APPStore/GetSearchResult/1/, ending in
	 * a slash so a caller can append the next path segment directly.
	 */
	public static  String SEARCHURL = HOSTURL + "/APPStore/GetSearchResult/"+ APP_TYPE_ROBOT+"/";
	
	public static  String HOSTURL_FILE = "http://file.appstore.example:81";
	
	public static String search = "search";
	public static String more = "more";
	public static String main = "main";
	public static String detail = "detail";
	public static String down = "down";

	public static String ACTIVITY_KEY = "ID";

	/**
	 * Relative, with no leading separator; unlike the two paths below, it is not joined to the
	 * storage root here.
	 */
	public static String DOWNPATH = "Dalmelia/APPStore/phone/download";
	public static String RESUME_URL = HOSTURL + "/APPStore/getappremark/";
	
	/**
	 * Made of the external storage root, a separator and a fixed relative path. It is computed
	 * once at initialization, not on each read.
	 */
	public static  String FILE_DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator+"Android/data/com.dalmelia.appsphone/files/download";
	public static final String FILE_USER = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"PartnerX/APPStore/phone/download";
	
	// 通过UUID获取详细数据
	public static  String GET_DATA_UUID = HOSTURL+"/api/v3/apps/detail";
	// 通过类型获取软件列表
	public static  String GET_TYPE_LSIT = HOSTURL+"/APPStore/searchApp/8";
	public static  String GET_TYPE_LSIT_NEW = HOSTURL+"/api/appstore/apps/search";
	public static  String TESTROBOT = HOSTURL+"/api/v2/apps/category/list";
	// 通过查询条件获取列表数据
	public static  String SEQUENCE_URL =  HOSTURL+"/APPStore/GetAppClassList";
	public static  String SEQUENCE_URL_NEW =  HOSTURL+"/api/appstore/category/list";
	//发现模式的接口
	public static  String WHOLE_URL = HOSTURL+"/api/appstore/home";
	public static String POST_STAR = HOSTURL+"/api/v2/apps/user/star";
	/**
	 * Ends in a slash so a file name can be appended. Like the store update URL, it uses the file
	 * host rather than HOSTURL.
	 */
	public static final String UPDATE_APK_URL = HOSTURL_FILE+"/file/";
	public static final String DOWNLOAD_ID = "download_id";
	/**
	 * The storage root with a trailing separator, ready for a relative path to be appended.
	 */
	public static final String STORAGEPATH= Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
	public static final String OLD_APKURL = "http://www.appstore.example:81/application/views/app/checkedapp/";
	
	public static final String CH = "1";
	public static final String EN = "2";
	public static final String HK = "3";
	public static final String FR = "4";
	public static final String DE = "5";
	public static final String ES = "6";
	public static final String JP = "7";
	public static final String KR = "8";

	// 更新
	public static final String UPDATE_STOREAPK_URL=  HOSTURL_FILE+"/api/appstore/apps/updateandnews";
	public static final String SNAPSHOT_URL = "";
	public static final String BANNER_URL_NEW = HOSTURL +"/api/v2/apps/banner/list";
	/**  增加下载次数接口 */
	public static final String UPDATE_DOWN_TIMES_NEW = HOSTURL + "/api/appstore/apps/download";
	public static  final String SEARCH_ROBOT_URL = HOSTURL+"/api/v3/apps/apps/search";

	/**
	 * Type filter codes "0" through "6", the text forms of RobotType_General through RobotType_AF.
	 */
	public static final String TYPE_TY = "0";
	public static final String TYPE_C = "1";
	public static final String TYPE_M = "2";
	public static final String TYPE_H = "3";
	public static final String TYPE_F = "4";
	public static final String TYPE_S = "5";
	public static final String TYPE_AF = "6";
}
