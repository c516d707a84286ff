package com.dalmelia.apdemo.sri.domain;

/**
 * @describe 下载状态枚举 1：未下载 2：下载中 3：下载完成 4：发送监听下载完成
 */
public enum DownLoadStatus {
	// 1----- DownLoadStatus 未下载
	// 2----- DownLoadStatus 下载中
	// 3----- DownLoadStatus 下载完成
	// 4----- DownLoadStatus 发送监听下载完成
	NOT_DOWNLOAD("NOT_DOWNLOAD", 1), DOWN_LOADING("DOWNLOADING", 2), DOWNLOAD_FINISH(
			"NOT_DOWNLOAD", 3), SEND_FINISH("NOT_DOWNLOAD", 4);

	private String name;
	private int value;

	private DownLoadStatus(String name, int value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the value
	 */
	public int getValue() {
		return value;
	}

	/**
	 * Looks a status up by its value from 1 to 4; any other value returns null.
	 */
	public static DownLoadStatus getDownLoadStatus(int value) {
		for (DownLoadStatus t : DownLoadStatus.values()) {
			if (t.value == value) {
				return t;
			}
		}
		return null;
	}
}
