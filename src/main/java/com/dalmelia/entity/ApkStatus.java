/*
 * Plain record of public String fields with getters and setters, so code may use either the fields
 * or the accessors; even numeric-looking values such as version_code stay text.
 */
package com.dalmelia.entity;

/**
 * One row of the apk_status table: an app that was downloaded, with its state (DatabaseHelper reads and
 * writes it).
 */
public class ApkStatus {
   public String uuid;
   public String apkName;
   public String type;
   public String design;
   public String status;
   /**
    * Shown as the version line of a downloading row.
    */
   public String version;
   /**
    * DownloadingFragment hands this to the download-state text and to CancelDown along with the
    * app name.
    */
   public String packageName;
   public String robotVersion;
   /**
    * DownloadingFragment passes this straight to the image loader as the icon's URI.
    */
   public String icon;
   /**
    * When a row is found, DownloadingFragment shows this instead of the download's file name.
    */
   public String appName;
   public String use_model;
   public String filename;
   public String robot_type;
   /**
    * Held as text, unlike GameDetailItem's int version_code, so comparing the two needs a parse
    * first.
    */
   public String version_code;
public String getUuid() {
	return uuid;
}
public void setUuid(String uuid) {
	this.uuid = uuid;
}
public String getApkName() {
	return apkName;
}
public void setApkName(String apkName) {
	this.apkName = apkName;
}
public String getType() {
	return type;
}
public void setType(String type) {
	this.type = type;
}
public String getDesign() {
	return design;
}
public void setDesign(String design) {
	this.design = design;
}
public String getStatus() {
	return status;
}
public void setStatus(String status) {
	this.status = status;
}
public String getVersion() {
	return version;
}
public void setVersion(String version) {
	this.version = version;
}
public String getPackageName() {
	return packageName;
}
public void setPackageName(String packageName) {
	this.packageName = packageName;
}
public String getRobotVersion() {
	return robotVersion;
}
public void setRobotVersion(String robotVersion) {
	this.robotVersion = robotVersion;
}
public String getIcon() {
	return icon;
}
public void setIcon(String icon) {
	this.icon = icon;
}
public String getAppName() {
	return appName;
}
public void setAppName(String appName) {
	this.appName = appName;
}
public String getUse_model() {
	return use_model;
}
public void setUse_model(String use_model) {
	this.use_model = use_model;
}
public String getFilename() {
	return filename;
}
public void setFilename(String filename) {
	this.filename = filename;
}
public String getRobot_type() {
	return robot_type;
}
public void setRobot_type(String robot_type) {
	this.robot_type = robot_type;
}
public String getVersion_code() {
	return version_code;
}
public void setVersion_code(String version_code) {
	this.version_code = version_code;
}
}
