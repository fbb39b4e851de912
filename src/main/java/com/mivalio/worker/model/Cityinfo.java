/*
 * Holds one city as three public strings with bean getters and setters, so callers may use the
 * fields or the accessors alike; nothing is validated or derived.
 */
package com.mivalio.worker.model;

/**
 * 城市信息：id 为 city_map 的键，pinyin 用于排序和索引
 */
public class Cityinfo {

	/**
	 * 城市id
	 */
	public String id;
	/**
	 * 城市名称
	 */
	public String name;
	/**
	 * 城市名称全拼
	 */
	public String pinyin;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
}
