/*
 * A mutable bean for one notification row; every field is boxed, so any of them can be null, and
 * the order field maps to the orderid column.
 */
package com.mivalio.worker.xg.receiver;

/**
 * notification 表的一行：id, type, content, orderid, time
 */
public class XGNotification {
	/**
	 * 主键
	 */
	private Integer id;
	/**
	 * 推送类型
	 */
	private String type;
	/**
	 * 推送内容（PushModel JSON）
	 */
	private String content;
	/**
	 * 订单号（orderid 列）
	 */
	private String order;
	/**
	 * 接收时间，毫秒
	 */
	private Long time;

	/**
	 * Leaves every field null until a setter fills it.
	 */
	public XGNotification() {
	}

	public XGNotification(Integer id, String type, String content, String order, Long time) {
		this.id = id;
		this.type = type;
		this.content = content;
		this.order = order;
		this.time = time;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public Long getTime() {
		// Unboxing this to long throws NullPointerException when no time was set.
		return time;
	}

	public void setTime(Long time) {
		this.time = time;
	}
}
