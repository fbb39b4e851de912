// Stand-in for Tencent XG push's XGPushManager: registration succeeds locally with a per-device token.
package com.tencent.android.tpush;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

public class XGPushManager {

	/** Posts callback.onSuccess(token, 0) to the main looper; the token is 40 hex digits of SHA-1(package + ANDROID_ID). */
	public static void registerPush(Context context, final XGIOperateCallback callback) {
		String device = context.getPackageName()
				+ Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		final String token;
		try {
			byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(device.getBytes());
			token = String.format("%040x", new BigInteger(1, sha1));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(token, 0);
			}
		});
	}

	public static void onActivityStoped(Activity activity) {
	}
}
