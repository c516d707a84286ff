/*
 * Carries one app between the server reply and the screens; every field is a String or an int, so
 * the object serializes as a whole, and adding a field of a non-serializable type would make
 * writing it fail.
 */
package com.dalmelia.entity;

import java.io.Serializable;

/**
 * One app as the store's server lists and details it (the keys of data_list and data); JsonUtils fills
 * the fields by name. Serializable, since screens hand it on in the extra "object".
 */
public class GameDetailItem implements Serializable {
   /**
    * Fixed at 1 so a stream written by one build reads back in another as long as the fields stay
    * compatible; changing it makes reading older streams throw.
    */
   private static final long serialVersionUID = 1L;
   /**
    * DetailsMessageFragment uses this as the app's uuid: it is appended to the reviews URL and
    * passed as the "uuid" extra to the review editor.
    */
   public String sku;
   /**
    * Spelled with an underscore here but as packageName in ApkStatus and RobotFile.
    */
   public String package_name;
   public String apk_url;
   public String version;
   public String file_size;
   /**
    * Int fields stay 0 when never filled, since nothing here sets a default.
    */
   public int down_count;
   public int star;
   public String use_model;
   public String icon_url;
   public String detail;
   public String creator;
   public String app_name;
   public String install_position;
   public String category_name;
   public String category_id;
   public String model_id;
   public int is_login;
   /**
    * Also an int, while ApkStatus keeps robot_type as text.
    */
   public int robot_type;
   /**
    * Int here but String in ApkStatus, so matching a server app to a stored download takes a
    * conversion.
    */
   public int version_code;
public String getSku() {
	return sku;
}
public void setSku(String sku) {
	this.sku = sku;
}
public String getPackage_name() {
	return package_name;
}
public void setPackage_name(String package_name) {
	this.package_name = package_name;
}
public String getApk_url() {
	return apk_url;
}
public void setApk_url(String apk_url) {
	this.apk_url = apk_url;
}
public String getVersion() {
	return version;
}
public void setVersion(String version) {
	this.version = version;
}
public String getFile_size() {
	return file_size;
}
public void setFile_size(String file_size) {
	this.file_size = file_size;
}
public int getDown_count() {
	return down_count;
}
public void setDown_count(int down_count) {
	this.down_count = down_count;
}
public int getStar() {
	return star;
}
public void setStar(int star) {
	this.star = star;
}
public String getUse_model() {
	return use_model;
}
public void setUse_model(String use_model) {
	this.use_model = use_model;
}
public String getIcon_url() {
	return icon_url;
}
public void setIcon_url(String icon_url) {
	this.icon_url = icon_url;
}
public String getDetail() {
	return detail;
}
public void setDetail(String detail) {
	this.detail = detail;
}
public String getCreator() {
	return creator;
}
public void setCreator(String creator) {
	this.creator = creator;
}
public String getApp_name() {
	return app_name;
}
public void setApp_name(String app_name) {
	this.app_name = app_name;
}
public String getInstall_position() {
	return install_position;
}
public void setInstall_position(String install_position) {
	this.install_position = install_position;
}
public String getCategory_name() {
	return category_name;
}
public void setCategory_name(String category_name) {
	this.category_name = category_name;
}
public String getCategory_id() {
	return category_id;
}
public void setCategory_id(String category_id) {
	this.category_id = category_id;
}
public String getModel_id() {
	return model_id;
}
public void setModel_id(String model_id) {
	this.model_id = model_id;
}
public int getIs_login() {
	return is_login;
}
public void setIs_login(int is_login) {
	this.is_login = is_login;
}
public int getRobot_type() {
	return robot_type;
}
public void setRobot_type(int robot_type) {
	this.robot_type = robot_type;
}
public int getVersion_code() {
	return version_code;
}
public void setVersion_code(int version_code) {
	this.version_code = version_code;
}
}
