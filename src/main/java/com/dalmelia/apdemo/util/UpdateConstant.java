/*
 * Holds shared string constants for checking and downloading app updates: server roots, ports,
 * request paths and package names. Callers combine a root, a port and a path to build a full
 * request address.
 */
package com.dalmelia.apdemo.util;

// 应用更新常用变量
public interface UpdateConstant {
	// admin服务 APP应用更新
	String ROOT_URL = "http://admin.vendor.example";
	String PORT = ":81";
	String PORT_81 = ":81";
	String PORT_8088 = ":8088";
    /**
     * Each path begins with a slash, so it can be appended directly after a root or a root plus
     * port.
     */
    String APK = "/UpdateStoreAPk/checkupdate";
    String STORE = "/appstore/checkupdate";
    String GET_CONTENT = "/APPSTORE/appinfo/100";
    String DOWNLOAD_APK = "/application/views/app/checkedapp";
    String DOWNLOAD_STORE = "/file";
    String STM = "/api/stm/";
    String STM_DOWN = "/stmfile/";
    
    String URL_IN = "http://10.100.2.32";
    String URL_IN_DOWN = "http://10.100.2.32:8088";
    
    String URL_DOWNLOAD_FILE = "http://file.vendor.example";
	
	/**
	 * These are package name constants, kept apart from the address constants above.
	 */
	String AS_PN_PAD = "com.app.appstoreclient";
	String AS_PN_PHONE = "com.dalmelia.appsphone";
	String SP_PN_PAD = "com.dalmelia.skillplayer";
	String SP_PN_PHONE = "com.dalmelia.skillplayer.phone";
	
}
