/*
 * Sends HTTP requests and checks connectivity. Both request methods share open, which sets the
 * same connect and read timeouts, and readBody, which accepts only status 200 and reads the whole
 * body as UTF-8 through FileUtil.readAll.
 */
package com.mivalio.worker.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mivalio.worker.model.InputBaseModel;
import com.mivalio.worker.utils.FileUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络访问工具（HttpURLConnection）
 */
public class NetworkUtils {

	/** 连接和读取超时（毫秒） */
	private static final int TIMEOUT = 10 * 1000;

	/**
	 * POST请求，参数以UTF-8 JSON发送。返回HTTP 200的响应内容，其他情况抛IOException，不返回null。
	 */
	public static String excutePostMethod(String url, InputBaseModel params)
			throws IOException {
		// The connection is released in finally whether the write, the status check or the read
		// fails.
		HttpURLConnection conn = open(url);
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/json;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			// The request body is params.toString(), encoded as UTF-8 to match the Content-Type
			// header.
			out.write(params.toString().getBytes("UTF-8"));
			out.close();
			return readBody(conn);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * GET请求。返回HTTP 200的响应内容，其他情况抛IOException，不返回null。
	 */
	public static String excuteGetMethod(String url) throws IOException {
		HttpURLConnection conn = open(url);
		try {
			conn.setRequestMethod("GET");
			return readBody(conn);
		} finally {
			conn.disconnect();
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url)
				.openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private static String readBody(HttpURLConnection conn) throws IOException {
		// getResponseCode sends the request if it has not been sent yet; any status other than
		// 200, e.g. 204 or 304, becomes an IOException with the code in its message.
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + code);
		}
		return FileUtil.readAll(conn.getInputStream());
	}

	/**
	 * 当前是否有已连接的网络
	 */
	public static boolean checkNetworkConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo is null when no network is active, which counts as not connected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 当前网络是否为已连接的WiFi
	 */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
