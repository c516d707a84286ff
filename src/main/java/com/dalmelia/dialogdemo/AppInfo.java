/*
 * Holds one update-news string, reachable through a public field or its getter and setter.
 */
package com.dalmelia.dialogdemo;

public class AppInfo {

	public String getUpdate_news() {
		return update_news;
	}
	public void setUpdate_news(String update_news) {
		this.update_news = update_news;
	}
	public   String  update_news;
}
