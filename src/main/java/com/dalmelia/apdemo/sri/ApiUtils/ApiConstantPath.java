/*
 * Endpoint URLs are concatenated once, at class initialization, so reassigning HOST_URL afterwards
 * leaves stmContrastUrl and stmUpdateUrl unchanged.
 */
package com.dalmelia.apdemo.sri.ApiUtils;

public class ApiConstantPath {

	public static String HOST_URL = "update-server.example";
	private static String baseUrl = "http://"+HOST_URL+":81/";
	public static String stmContrastUrl = baseUrl+"api/v1/stm/file/sync/version";
	public static String stmUpdateUrl = baseUrl+"api/v1/stm/file/sync/json";

}
