/*
 * Plain holder of public fields with accessors; menu_id and category_id are ints that read 0 when
 * never filled, and the two use_model values stay separate strings, one per purpose.
 */
package com.dalmelia.entity;

/**
 * One menu (model) of a robot type: use_model selects the store's apps, use_model_scan the robot scan type.
 */
public class RobotTypeMenuListEntity {
   public int menu_id;
   public String name;
   /**
    * An int here, as in RobotTypeEntity, but a String in MainListItem.
    */
   public int category_id;
   public String use_model;
   public String use_model_scan;
public int getMenu_id() {
	return menu_id;
}
public void setMenu_id(int menu_id) {
	this.menu_id = menu_id;
}
public String getName() {
	return name;
}
public void setName(String name) {
	this.name = name;
}
public int getCategory_id() {
	return category_id;
}
public void setCategory_id(int category_id) {
	this.category_id = category_id;
}
public String getUse_model() {
	return use_model;
}
public void setUse_model(String use_model) {
	this.use_model = use_model;
}
public String getUse_model_scan() {
	return use_model_scan;
}
public void setUse_model_scan(String use_model_scan) {
	this.use_model_scan = use_model_scan;
}
}
