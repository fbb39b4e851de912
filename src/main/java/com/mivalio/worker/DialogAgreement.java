/*
 * Shows a full-screen, single-instance dialog whose WebView loads the agreement page at
 * ConnectServer.URL_Agreement, with a back button that dismisses it. Links in the page load inside
 * the same WebView instead of an outside browser. Stopping the dialog clears the static instance,
 * so the next show creates the dialog and loads the page again.
 */
package com.mivalio.worker;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivalio.worker.net.ConnectServer;
import com.mivalio.worker.utils.Tools;

@SuppressLint("HandlerLeak")
@TargetApi(16)
public class DialogAgreement extends Dialog implements View.OnClickListener{
	public static DialogAgreement mInstance = null;
	private TextView title_name;
	private ImageView title_back;
	private Context context;
	private WebView webview;
	/**
	 * Creates the dialog on the first call. show() runs onCreate then, so onResume can set the
	 * title on the views initView found.
	 */
	public static DialogAgreement show(Context context) {
		if (mInstance == null) {
			mInstance = new DialogAgreement(context,
					R.style.FullScreenDialog);
		}
		mInstance.show();
		mInstance.onResume();
		return mInstance;
	}

	public DialogAgreement(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public DialogAgreement(Context context) {
		super(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_agreement);
		setCanceledOnTouchOutside(false);
		getWindow().setWindowAnimations(R.style.RightToLeftAnim);
		initView();
	}

	/**
	 * @Description 初始化控件
	 */
	@SuppressLint("SetJavaScriptEnabled") 
	private void initView() {
		title_name = (TextView) findViewById(R.id.title_content);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setVisibility(View.VISIBLE);
		title_back.setOnClickListener(this);
			// webview 设置
			webview = (WebView) findViewById(R.id.webview);
			WebSettings webSettings = webview.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setAllowFileAccess(true);
			webSettings.setBuiltInZoomControls(false);
			// The page is loaded once, in onCreate; later show calls on the same instance only
			// reset the title.
			webview.loadUrl(ConnectServer.URL_Agreement);
			webview.setWebViewClient(new webViewClient());
		
	}

	public void onResume() {
		title_name
				.setText(context.getResources().getString(R.string.agreement_title));
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			dismiss();
			break;
		default:
			break;
		}
	}
	@Override
	public void onStop() {
		super.onStop();
		// Clearing the instance here means a dismissed agreement dialog is never reused.
		onDestory();
	}

	public static void onDestory() {
		if (mInstance != null) {
			Tools.dimissDialog(mInstance);
			mInstance = null;
		}
	}
	/**
	 * @Description 用于webview不会弹出系统默认浏览器
	 */
	private class webViewClient extends WebViewClient {
		  
		@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url); // 使用当前WebView处理跳转
            return true;        //true表示此事件在此处被处理，不需要再广播
        }        //返回false，会调用系统的浏览器处理url，并且广播出去
    }
}
