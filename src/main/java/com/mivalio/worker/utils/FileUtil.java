/*
 * Reads whole streams as UTF-8 text; readAssets opens an asset, hands it to readAll and turns an
 * IOException into null.
 */
package com.mivalio.worker.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件读取工具
 */
public class FileUtil {

	/**
	 * 读取assets下的文件，按UTF-8返回全部内容；读取失败返回null
	 */
	public static String readAssets(Context context, String fileName) {
		try {
			// readAll closes the asset stream itself, even when reading fails.
			return readAll(context.getAssets().open(fileName));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 读取流的全部内容，按UTF-8返回，并关闭流
	 */
	public static String readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			// Decoding happens once over all the bytes, so a multi-byte character split across
			// 4096-byte reads is not broken.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
