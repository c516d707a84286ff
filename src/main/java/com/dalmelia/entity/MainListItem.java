/*
 * Plain holder with public fields and matching accessors; category_id is a String here, while
 * RobotTypeEntity and RobotTypeMenuListEntity keep it as an int.
 */
package com.dalmelia.entity;

/**
 * One app category of the store's category list (keys category_id and name).
 */
public class MainListItem {
   public String category_id;
   public String name;
public String getCategory_id() {
	return category_id;
}
public void setCategory_id(String category_id) {
	this.category_id = category_id;
}
public String getName() {
	return name;
}
public void setName(String name) {
	this.name = name;
}
}
