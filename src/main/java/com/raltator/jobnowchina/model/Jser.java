/*
 * Static wrappers over fastjson's JSON for writing objects and for parsing strings into a typed
 * object or list. toString on any subclass returns that object's JSON text.
 */
package com.raltator.jobnowchina.model;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class Jser {

	@Override
	public String toString() {
		return toJson(this);
	}

	public static String toJson(Object obj) {
		return JSON.toJSONString(obj);
	}

	@Deprecated
	public static Object parseJson(String json) {
		return JSON.parseObject(json);
	}

	public static <T> T parseJson(String json, Class<T> c) {
		return JSON.parseObject(json, c);
	}

	public static <T> T parseJson(JSON json, Class<T> c) {
		return JSON.toJavaObject(json, c);
	}

	public static <T> List<T> parseJsonArray(String json, Class<T> c) {
		return JSON.parseArray(json, c);
	}
}
