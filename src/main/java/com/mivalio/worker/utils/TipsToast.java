/*
 * Builds a centred short toast from the view_tips layout, choosing the icon by the state's ordinal
 * in ICONS and setting the text; the resource-id overload resolves the string and then calls the
 * text overload.
 */
package com.mivalio.worker.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivalio.worker.R;

/**
 * 带图标的自定义提示，布局为view_tips
 */
public class TipsToast {

	/** 各状态的图标，按ToastStates的顺序：Error, Warning, Suceess, Smile */
	private static final int[] ICONS = { R.drawable.tips_error,
			R.drawable.tips_warning, R.drawable.tips_success,
			R.drawable.tips_smile };

	/**
	 * 显示提示，resId为字符串资源id
	 */
	public static void showTips(Context context, ToastStates state, int resId) {
		// Checked here too because getString on a null context would throw before the text
		// overload could check it.
		if (context == null) {
			return;
		}
		showTips(context, state, context.getString(resId));
	}

	/**
	 * 显示提示，context为null时不显示
	 */
	@SuppressLint("InflateParams")
	public static void showTips(Context context, ToastStates state, String text) {
		if (context == null) {
			return;
		}
		View view = LayoutInflater.from(context).inflate(R.layout.view_tips,
				null);
		((ImageView) view.findViewById(R.id.tips_icon))
				.setImageResource(ICONS[state.ordinal()]);
		((TextView) view.findViewById(R.id.tips_msg)).setText(text);
		// A Toast given a view with setView shows the inflated layout in place of the default text
		// toast.
		Toast toast = new Toast(context);
		toast.setView(view);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}
}
