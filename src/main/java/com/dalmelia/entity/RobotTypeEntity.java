/*
 * Plain holder of public fields with accessors; the two ids are ints, so they read 0 when never
 * filled.
 */
package com.dalmelia.entity;

/**
 * One robot type of the robot category list; menu_list keeps the server's JSON array of menus as it came
 * (an org.json.JSONArray), which the robot type screen parses in turn.
 */
public class RobotTypeEntity {
   public int model_id;
   public int category_id;
   public String name;
   public String letter_mark;
   /**
    * Declared as Object, so nothing checks its type on set; a caller of getMenu_list must cast,
    * and a wrong type fails only at that cast.
    */
   public Object menu_list;
public int getModel_id() {
	return model_id;
}
public void setModel_id(int model_id) {
	this.model_id = model_id;
}
public int getCategory_id() {
	return category_id;
}
public void setCategory_id(int category_id) {
	this.category_id = category_id;
}
public String getName() {
	return name;
}
public void setName(String name) {
	this.name = name;
}
public String getLetter_mark() {
	return letter_mark;
}
public void setLetter_mark(String letter_mark) {
	this.letter_mark = letter_mark;
}
public Object getMenu_list() {
	return menu_list;
}
public void setMenu_list(Object menu_list) {
	this.menu_list = menu_list;
}
}
