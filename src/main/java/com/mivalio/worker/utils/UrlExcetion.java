package com.mivalio.worker.utils;

/**
 * Unchecked, so callers need not declare or catch it.
 */
public class UrlExcetion extends java.lang.RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructs a new {@code UrlExcetion} with the current stack trace and the specified detail
	 * message.
	 * 
	 * @param detailMessage
	 *            the detail message for this exception.
	 */
	public UrlExcetion(String detailMessage) {
		super(detailMessage);
	}
}
