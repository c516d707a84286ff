/*
 * Holds numeric result codes for connection and file-upload callbacks, plus a small three-language
 * text table. InitLgDic turns strAry into a key-to-texts map once. GetLgByKey then picks the text
 * in column CurrLang, so InitLgDic must run before any lookup.
 */
package com.dalmelia.apdemo.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 返回类型
 *
 */
public class CallbackConfig {
	public static final int ON_SUCCESS_0 = 0;
	public static final int ON_FAILURE_1 = 1;
	public static final int ON_FAILURE_2 = 2;// 链接超时
	public static final int ON_FAILURE_3 = 3;
	public static final int ON_FAILURE_4 = 4;// WIFI连接失败,请重新操作
	public static final int ON_FAILURE_5 = 5;// 没有找到对应热点，请检查机器人热点是否开启
	public static final int ON_FAILURE_6 = 6;// 二维码错误，请重新生成
	public static final int ON_FAILURE_7 = 7;
	public static final int ON_FAILURE_8 = 8;// 已有设备连接，请先断开连接
	public static final int ON_FAILURE_9 = 9;// 机器人类型不匹配
	public static final int ON_FAILURE_10 = 10;
	public static final int ON_AUTO_RECONNECT_FAILURE = 11;// 连接中断

	/**
	 * 文件上传返回状态
	 */
	public static final int ON_FILE_FAILURE_1 = 1;
	/**
	 * File-upload codes reuse the numbers 1 to 8 of the connection codes above, so the two sets
	 * are told apart only by the callback they arrive in.
	 */
	public static final int ON_FILE_FAILURE_2 = 2;
	public static final int ON_FILE_FAILURE_3 = 3;
	public static final int ON_FILE_FAILURE_4 = 4;
	public static final int ON_FILE_FAILURE_5 = 5;
	public static final int ON_FILE_FAILURE_6 = 6;
	public static final int ON_FILE_TYPE_INVALID = 7;
	public static final int ON_FILE_TYPE_TIME_OUT = 8;
	/**
	 * Shares the value 8 with ON_FILE_TYPE_TIME_OUT, so the two cannot be told apart by value.
	 */
	public static final int ON_FILE_FAILURE_RESPONSE_DATA_ERROR = 8;

	/**
	 * Laid out in groups of four: a lookup key, then three texts. The 40 entries make ten groups,
	 * and the length must stay a multiple of four for InitLgDic.
	 */
	public static final String[] strAry = {"ON_FAILURE_2","链接超时", "Link timeout", "連結超時",
			"ON_FAILURE_4","WIFI连接失败,请重新操作", "WIFI connection failed, please re - operate",
			"WIFI連接失敗，請重新操作", "ON_FAILURE_5","没有找到对应热点，请检查机器人热点是否开启",
			"Did not find the corresponding hot spot, please check the hot spot is open",
			"沒有找到對應熱點，請檢查熱點是否開啟", "ON_FAILURE_6","二维码错误，请重新生成", "Two-dimensional code error, please re generate",
			"二維碼錯誤，請重新生成", "ON_FAILURE_8","已有设备连接，请先断开连接", "The existing equipment is connected, please disconnect the connection",
			"已有設備連接，請先斷開連接", "ON_FAILURE_9","机器人类型不匹配", "Robot type not match",
			"機器人類型不匹配", "ON_FAILURE_11","连接中断", "Connection interrupted", "連接中斷","tips",
			"提示","Tips","提示","ok","确定","OK","確定","downloading","正在下载","Downloading","正在下載"

	};
	/**
	 * 默认是英语
	 */
	public static int CurrLang = 1;

	/**
	 * Stays null until InitLgDic runs.
	 */
	public static Map<String, String[]> LgDic = null;

	/**
	 * 初始化字典
	 */
	public static void InitLgDic() {

		if (LgDic == null) {
			LgDic = new HashMap<String, String[]>();
			// Each step reads strAry[i] as the key and the next three entries as its texts; a
			// repeated key would replace the earlier group.
			for (int i = 0; i < strAry.length; i += 4) {
				String[] tempStrs = { strAry[i + 1], strAry[i + 2],
						strAry[i + 3]};
				LgDic.put(strAry[i], tempStrs);
			}
		}
	}

	/**
	 * 根据key获得对应的文本
	 *
	 * @param key
	 * @return
	 */
	public static String GetLgByKey(String key) {
		if (LgDic.containsKey(key)) {
			String[] lgAry = LgDic.get(key);
			// Example: with CurrLang 1, key "ON_FAILURE_2" returns "Link timeout". An unknown key,
			// or a CurrLang of 3 or more, returns the key itself.
			if (CurrLang < lgAry.length) {
				key = lgAry[CurrLang];
			}
		}
		return key;
	}

}
