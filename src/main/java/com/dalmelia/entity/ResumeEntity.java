/*
 * Data holder with four public text fields, each with a plain getter and setter that neither
 * checks nor converts, so each field is null until set.
 */
package com.dalmelia.entity;

public class ResumeEntity {
	public String remark;
	public String remark_time;
	public String nickname;
	/**
	 * Held as text, so any numeric use needs parsing by the caller.
	 */
	public String remartstar;
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getRemark_time() {
		return remark_time;
	}
	public void setRemark_time(String remark_time) {
		this.remark_time = remark_time;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getRemartstar() {
		return remartstar;
	}
	public void setRemartstar(String remartstar) {
		this.remartstar = remartstar;
	}
	
	
}
