/*
 * Scales, rotates and JPEG-encodes Android bitmaps through the platform Bitmap, Matrix and Base64
 * calls; no method recycles the bitmap it is given.
 */
package com.mivalio.worker.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 图片处理工具，均返回新图片，不回收传入的图片
 */
public class ToolsBitmap {

	/**
	 * 把图片缩放到指定宽高
	 */
	public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
		// The aspect ratio is not kept: a 400x200 bitmap asked for 100x100 comes out squashed.
		return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
	}

	/**
	 * 把图片顺时针旋转指定角度
	 */
	public static Bitmap rotateBitmap(int degrees, Bitmap bm) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// createBitmap sizes the result to the rotated bounds, so 90 degrees turns 400x200 into
		// 200x400.
		return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(),
				matrix, true);
	}

	/**
	 * 图片按JPEG压缩（quality为压缩质量0-100）后转成不换行的Base64字符串
	 */
	public static String bitmapTobase64(Bitmap bm, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, quality, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
