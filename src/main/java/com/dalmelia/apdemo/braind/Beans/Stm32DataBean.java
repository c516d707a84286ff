/*
 * Plain holder of five string properties: a code, a version name, and a file length, CRC and name.
 * Each has a getter and setter with no checks or conversion, so values such as the length stay as
 * text.
 */
package com.dalmelia.apdemo.braind.Beans;

public class Stm32DataBean {

	private String code;
	private String verName;
	private String FileLen;
	private String FileCrc;
	private String FileName;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getVerName() {
		return verName;
	}

	public void setVerName(String verName) {
		this.verName = verName;
	}

	public String getFileLen() {
		return FileLen;
	}

	public void setFileLen(String fileLen) {
		FileLen = fileLen;
	}

	public String getFileCrc() {
		return FileCrc;
	}

	public void setFileCrc(String fileCrc) {
		FileCrc = fileCrc;
	}

	public String getFileName() {
		return FileName;
	}

	public void setFileName(String fileName) {
		FileName = fileName;
	}

}
