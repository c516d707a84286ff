/*
 * Plain data holder for an update-check result: a numeric code, a version name, and the file's
 * length, checksum and name. Every field except code is a string. It has no logic; each field has
 * a matching getter and setter.
 */
package com.dalmelia.apdemo.domain;

public class CheckUpdate {
    private int code;
    private String verName;
    private String FileLen;
    private String FileCrc;
    private String FileName;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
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
