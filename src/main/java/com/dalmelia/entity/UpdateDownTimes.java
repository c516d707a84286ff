/*
 * Holds one public text field with a plain getter and setter.
 */
package com.dalmelia.entity;

public class UpdateDownTimes {
	   public String times;

	public String getTimes() {
		return times;
	}

	public void setTimes(String times) {
		this.times = times;
	}
	   
}
