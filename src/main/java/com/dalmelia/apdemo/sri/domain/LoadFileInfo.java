/*
 * Mutable bean for one synced file, filled through setters and read through getters, with no
 * checks on any value.
 */
package com.dalmelia.apdemo.sri.domain;

/**
 * One file of a sync: where it was downloaded from, where it lies and its DownLoadStatus value.
 */
public class LoadFileInfo {
	private String FilePath;
	private String FileName;
	/**
	 * Stays 0 until setStatus is called, and unset strings stay null.
	 */
	private int Status;
	private String Uri;

	public String getFilePath() {
		return FilePath;
	}

	public void setFilePath(String filePath) {
		FilePath = filePath;
	}

	public String getFileName() {
		return FileName;
	}

	public void setFileName(String fileName) {
		FileName = fileName;
	}

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public String getUri() {
		return Uri;
	}

	public void setUri(String uri) {
		Uri = uri;
	}
}
