/*
 * Keeps one shared progress dialog that shows a percentage, with an optional close button whose
 * listener the caller supplies. getIstance reuses the existing dialog while mInstance is set.
 * Stopping the dialog clears mInstance, so the next call builds a new one.
 */
package com.mivalio.worker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivalio.worker.utils.MyApplication;
import com.mivalio.worker.utils.Tools;

public class DialogProgressBar extends Dialog {

	public static DialogProgressBar mInstance;
	private TextView tv_close;
	private ProgressBar pb;
	private TextView msg;

	public DialogProgressBar(Context context) {
		super(context);
	}

	public DialogProgressBar(Context context, int theme) {
		super(context, theme);
	}

	public static DialogProgressBar getIstance(Context context,
			boolean isSowCloseButton, View.OnClickListener clickListener) {
		// show() runs before setClickListener and onResume because the first show triggers
		// onCreate, which binds tv_close, pb and msg.
		if (mInstance == null) {
			mInstance = new DialogProgressBar(context, R.style.MyDialog);
		}
		mInstance.show();
		mInstance.setClickListener(clickListener, isSowCloseButton);
		mInstance.onResume();
		return mInstance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_progress_bar);
		setCanceledOnTouchOutside(false);
		LinearLayout layout = (LinearLayout) findViewById(R.id.layout);
		ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
		// Width is MyApplication.width minus 40, and height follows the content.
		layoutParams.width = MyApplication.width - 40;
		layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		layout.setLayoutParams(layoutParams);
		initViews();
	}

	void initViews() {
		pb = (ProgressBar) findViewById(R.id.pb);
		tv_close = (TextView) findViewById(R.id.tv_close);
		msg = (TextView) findViewById(R.id.msg);
	}

	/**
	 * Resets the bar and label to 0 each time getIstance shows the dialog.
	 */
	protected void onResume() {
		pb.setProgress(0);
		msg.setText("0%");

	}

	/**
	 * Writes the value to both the bar and the label, so 35 shows as 35%.
	 */
	public void setProgress(int progress) {
		pb.setProgress(progress);
		msg.setText(progress + "%");
	}

	/**
	 * 关闭按钮
	 * 
	 * @param clickListener
	 * @param isShow
	 */
	public void setClickListener(View.OnClickListener clickListener,
			boolean isShow) {
		tv_close.setOnClickListener(clickListener);
		tv_close.setVisibility(isShow?View.VISIBLE:View.GONE);
	}

	/**
	 * Back does nothing, so the dialog closes only through the close button, when it is shown, or
	 * through code.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	protected void onStop() {
		super.onStop();
		onDestory();
	}

	public static void onDestory() {
		if (mInstance != null) {
			Tools.dimissDialog(mInstance);
			mInstance = null;
		}
	}
}
