/*
 * Converts between JSON and objects through one shared Jackson ObjectMapper that the static block
 * configures before any call can use it; both methods print and swallow errors and return null.
 */
package com.mivalio.worker.utils;

import android.content.Context;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * JSON与实体类互转（Jackson 1.x），全局共用一个线程安全的ObjectMapper。
 */
public class MapperUtil {

	private static final ObjectMapper mapper = new ObjectMapper();

	static {
		// 服务器和快递100返回的多余字段忽略
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
				false);
	}

	/**
	 * JSON转实体类。json为null、空白或无法解析时返回null，不抛异常。context可为null，不使用。
	 */
	public static <T> T JsonToT(Context context, String json, Class<T> cls) {
		// Blank input returns null before parsing, so callers handle empty and bad JSON the same
		// way.
		if (json == null || json.trim().length() == 0) {
			return null;
		}
		try {
			return mapper.readValue(json, cls);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 实体类转JSON，失败时返回null
	 */
	public static String TToJson(Object obj) {
		try {
			return mapper.writeValueAsString(obj);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
