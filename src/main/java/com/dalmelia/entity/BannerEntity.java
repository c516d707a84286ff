/*
 * Plain data holder with seven public fields, each also reachable through a getter and setter that
 * read or write the field directly, with no checks or conversion, so callers may use either way.
 */
package com.dalmelia.entity;

public class BannerEntity {
   /**
    * Int fields start at 0 and String fields at null until set.
    */
   public int type;
   public int position;
   public String banner_url;
   public int click_type;
   public String h5_url;
   public int target_page;
   public String parameter;
public int getType() {
	return type;
}
public void setType(int type) {
	this.type = type;
}
public int getPosition() {
	return position;
}
public void setPosition(int position) {
	this.position = position;
}
public String getBanner_url() {
	return banner_url;
}
public void setBanner_url(String banner_url) {
	this.banner_url = banner_url;
}
public int getClick_type() {
	return click_type;
}
public void setClick_type(int click_type) {
	this.click_type = click_type;
}
public String getH5_url() {
	return h5_url;
}
public void setH5_url(String h5_url) {
	this.h5_url = h5_url;
}
public int getTarget_page() {
	return target_page;
}
public void setTarget_page(int target_page) {
	this.target_page = target_page;
}
public String getParameter() {
	return parameter;
}
public void setParameter(String parameter) {
	this.parameter = parameter;
}
   
   
}
