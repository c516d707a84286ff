/*
 * Plain holder of four public String fields with matching getters and setters.
 */
package com.dalmelia.entity;

/**
 * One app installed on the robot, as the robot's app list names it.
 */
public class RobotFile {
   public String apkName;
   /**
    * Text here, while GameDetailItem.version_code is an int, so checking whether the store has a
    * newer build needs a parse.
    */
   public String versionCode;
   public String versionName;
   public String packageName;
public String getApkName() {
	return apkName;
}
public void setApkName(String apkName) {
	this.apkName = apkName;
}
public String getVersionCode() {
	return versionCode;
}
public void setVersionCode(String versionCode) {
	this.versionCode = versionCode;
}
public String getVersionName() {
	return versionName;
}
public void setVersionName(String versionName) {
	this.versionName = versionName;
}
public String getPackageName() {
	return packageName;
}
public void setPackageName(String packageName) {
	this.packageName = packageName;
}
}
