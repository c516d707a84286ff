/*
 * Getter-only holder built like RobotJsonInfo; version is kept as text and is not parsed here.
 */
package com.dalmelia.apdemo.sri.domain;

/**
 * The sync server's answer to the json call: the newest media json of a model and language.
 */
public class RobotUpdateInfo {
	private String model;
	private String lang;
	private String version;
	private String json_data;

	public String getModel() {
		return model;
	}

	public String getLang() {
		return lang;
	}

	public String getVersion() {
		return version;
	}

	public String getJson_data() {
		return json_data;
	}
}
