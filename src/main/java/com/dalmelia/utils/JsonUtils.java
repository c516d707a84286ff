/*
 * Creates each T through its no-argument constructor by reflection and fills the fields that T
 * itself declares, skipping static ones and keys that are absent or null.
 */
package com.dalmelia.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns a JSON array of objects into beans: each object becomes a new T whose fields are set from the
 * keys of the same name. int, long, double and boolean fields take the value as a number (a bad or
 * missing number leaves 0/false), String fields its text, and any other field (e.g. Object) the raw
 * org.json value (a JSONArray stays a JSONArray). null values leave the field as it is.
 */
public class JsonUtils {

	public static <T> List<T> getInstance(Class<T> c, JSONArray array) {
		List<T> list = new ArrayList<T>();
		if (array == null) {
			return list;
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			// Entries that are not objects are skipped, so the list can be shorter than the array.
			if (obj == null) {
				continue;
			}
			try {
				T item = c.newInstance();
				for (Field field : c.getDeclaredFields()) {
					if (Modifier.isStatic(field.getModifiers()) || !obj.has(field.getName())
							|| obj.isNull(field.getName())) {
						continue;
					}
					field.setAccessible(true);
					Object value = obj.get(field.getName());
					Class<?> type = field.getType();
					if (type == int.class || type == Integer.class) {
						// The opt readers convert text, so "12" sets 12 and "abc" sets 0.
						field.set(item, obj.optInt(field.getName()));
					} else if (type == long.class || type == Long.class) {
						field.set(item, obj.optLong(field.getName()));
					} else if (type == double.class || type == Double.class) {
						field.set(item, obj.optDouble(field.getName(), 0));
					} else if (type == float.class || type == Float.class) {
						field.set(item, (float) obj.optDouble(field.getName(), 0));
					} else if (type == boolean.class || type == Boolean.class) {
						field.set(item, obj.optBoolean(field.getName()));
					} else if (type == String.class) {
						// Any value turns into text here, so 5 becomes "5" and a nested object
						// becomes its JSON.
						field.set(item, String.valueOf(value));
					} else if (type.isInstance(value)) {
						field.set(item, value);
					}
				}
				list.add(item);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}
}
