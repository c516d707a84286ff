/*
 * Carries a single update-news string through a public field and matching accessors.
 */
package com.dalmelia.appUpdate.domain;

public class AppInfo {

	public String update_news;

	public String getUpdate_news() {
		return update_news;
	}

	public void setUpdate_news(String update_news) {
		this.update_news = update_news;
	}

}
