// Stand-in for ShareSDK's ShareSDK (sharing goes through Android's share chooser, see OnekeyShare).
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static void setConnTimeout(int timeout) {
	}

	public static void setReadTimeout(int timeout) {
	}
}
