/*
 * Full-screen page that shows the help rules in a WebView loaded from ConnectServer.URL_help,
 * under a title bar whose back arrow dismisses it. The static show creates or reuses the instance
 * in mInstance. It sets the title through onResume after show, when the views found in onCreate
 * exist. onStop clears the shared instance, so the page is built and loaded again on the next
 * show.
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

@SuppressLint("HandlerLeak") @TargetApi(16)
public class DialogHelpRules extends Dialog implements View.OnClickListener{

	/**
	 * Set only by the themed constructor, which show uses; onResume reads it for the title string.
	 */
	private Context context;
	public static DialogHelpRules mInstance;
	private TextView title_name;
	private ImageView title_back;
	private WebView webview;
	
	public DialogHelpRules(Context context) {
		super(context);
	}
	public DialogHelpRules(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	public static DialogHelpRules show(Context context){
		if(mInstance==null){
			mInstance=new DialogHelpRules(context, R.style.FullScreenDialog);
		}
		mInstance.show();
		mInstance.onResume();
		return mInstance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_agreement);	
		setCanceledOnTouchOutside(false);
		getWindow().setWindowAnimations(R.style.RightToLeftAnim);
		initView();
	}
	
	@SuppressLint("SetJavaScriptEnabled") private void initView() {
		title_name = (TextView)findViewById(R.id.title_content);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setVisibility(View.VISIBLE);
		title_back.setOnClickListener(this);	
		webview=(WebView)findViewById(R.id.webview);
		WebSettings  webSettings=webview.getSettings();
        // JavaScript and file access are switched on and zoom controls off before the page loads.
        webSettings.setJavaScriptEnabled(true);  
        webSettings.setAllowFileAccess(true);    
        webSettings.setBuiltInZoomControls(false);  
        webview.loadUrl(ConnectServer.URL_help);
        webview.setWebViewClient(new webViewClient());
	}
	
	public void onResume() {
		title_name.setText(context.getResources().getString(R.string.help_rules));
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			dismiss();
			break;
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		onDestory();
	}
	
	public static void onDestory(){
		if(mInstance!=null){
			Tools.dimissDialog(mInstance);
			mInstance=null;
		}
	}
	/**
	 * Loads each requested link inside this WebView and returns true, so navigation stays in the
	 * dialog and the link is not handed to another app.
	 */
	private class webViewClient extends WebViewClient {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
}
