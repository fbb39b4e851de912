/*
 * Base of every request body: device version, request time, app version, channel and coordinates.
 * Subclasses call the four-argument constructor to fill these fields.
 */
package com.mivalio.worker.model;

import com.mivalio.worker.net.ConnectServer;
import com.mivalio.worker.utils.MapperUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

public class InputBaseModel {
	public BigDecimal dv;
	/**
	 * 请求时间
	 */
	public String reqTime;

	/**
	 * Field initializers run before the constructor body, so format is ready when the
	 * four-argument constructor uses it. It formats in the device's default time zone.
	 */
	private final SimpleDateFormat format = new SimpleDateFormat(
			"yyyyMMddHHmmss");

	/**
	 * Read from ConnectServer.app_version each time an instance is built, so a request keeps the
	 * value current at construction.
	 */
	public String cv = ConnectServer.app_version;

	/**
	 * 渠道码，表示从哪里下载的APP
	 */
	public String cd;
	/**
	 * 经度
	 */
	public BigDecimal x;
	/**
	 * 纬度
	 */
	public BigDecimal y;
	
	/**
	 * Leaves dv, reqTime, cd, x and y null.
	 */
	public InputBaseModel() {
		super();
	}

	public InputBaseModel(BigDecimal deviceVersion,BigDecimal lng, BigDecimal lat,
			String channel) {
		super();
		this.dv=deviceVersion;
		this.x = lng;
		this.y = lat;
		// Gives a 14-digit, year-to-second stamp taken when the object is built, not when it is
		// sent.
		this.reqTime = format.format(new Date());
		this.cd = channel;
	}

	@Override
	public String toString(){
		return MapperUtil.TToJson(this);
	}
}
