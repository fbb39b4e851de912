package com.mivalio.worker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.mivalio.worker.utils.Tools;

/**
 * Shared loading dialog. show() reuses mInstance while it is set, so a second show() while it is
 * showing changes nothing; onStop clears it. The back key closes it.
 */
public class DialogProgress extends Dialog {

	public static DialogProgress mInstance;

	public DialogProgress(Context context, int theme) {
		super(context, theme);
	}

	public static DialogProgress show(Context context) {
		if (mInstance == null) {
			mInstance = new DialogProgress(context, R.style.MyDialog);
		}
		mInstance.show();
		return mInstance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_progress);
		setCancelable(true);
		setCanceledOnTouchOutside(false);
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
