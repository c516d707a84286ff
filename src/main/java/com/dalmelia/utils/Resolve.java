/*
 * Keeps one shared instance; json reads the first JSON value of the trimmed text and keeps it only
 * if it is an object or array.
 */
package com.dalmelia.utils;

import org.json.JSONException;
import org.json.JSONTokener;

/**
 * Parses a server's reply text into a JSONObject or JSONArray; anything else, or bad JSON, gives null.
 */
public class Resolve {

	private static Resolve resolve;

	public static synchronized Resolve getInstance() {
		if (resolve == null) {
			resolve = new Resolve();
		}
		return resolve;
	}

	public Object json(String text) {
		if (text == null) {
			return null;
		}
		try {
			Object value = new JSONTokener(text.trim()).nextValue();
			// A bare string, number, boolean or null value, e.g. 42, gives null.
			if (value instanceof org.json.JSONObject || value instanceof org.json.JSONArray) {
				return value;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
