/*
 * Builds a two-button alert dialog. Its texts and click handlers are first stored in fields, then
 * copied onto the views by onResume, which only works after show has run onCreate and looked up
 * those views. getIstance keeps one shared instance in mInstance, fills it, shows it and sets
 * whether the left button is visible, while getIstanceNew returns a separate dialog that is not
 * shown. Both factories return null during the first 4000 ms after MainActivity.Start_Time, so
 * callers must check for null. Stopping any of these dialogs dismisses and clears the shared
 * instance, so the next getIstance call builds a new one.
 */
package com.mivalio.worker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivalio.worker.utils.MyApplication;
import com.mivalio.worker.utils.Tools;

public class DialogCustomAlert extends Dialog implements View.OnClickListener{
	private String title;
	private CharSequence message;
	private String leftMessage;
	private String rightMessage;
	private View.OnClickListener leftOnClick;
	private View.OnClickListener rightOnClick;
	/**
	 * Fallback width in pixels, used by onCreate only when MyApplication.width is 0; it must be
	 * set before the first show to have any effect.
	 */
	private int width;
	private TextView tv_title,tv_message,tv_left,tv_right;
	public static DialogCustomAlert mInstance;
	/**
	 * When false, both the back key and a touch outside the dialog leave it open.
	 */
	private boolean isOutCanle=true;

	public DialogCustomAlert(Context context) {
		super(context);
	}

	public DialogCustomAlert(Context context, int theme) {
		super(context, theme);
	}
	
	/**
	 * Example: if Start_Time was 1500 ms ago, the difference is under 4000 and null comes back.
	 * The dialog returned here is not shown, and its title and message reach the views only once
	 * onResume runs after show.
	 */
	public static DialogCustomAlert getIstanceNew(Context context, String title, CharSequence message, boolean isOutCanle){
		DialogCustomAlert dialog= null;
		if (System.currentTimeMillis() - MainActivity.Start_Time < 4000) {
			return null;
		}else {
			dialog = new DialogCustomAlert(context, R.style.MyDialog);
			dialog.setTitle(title);
			dialog.setMessage(message);
			dialog.isOutCancele(isOutCanle);
		}
		return dialog;
	}
	
	public static DialogCustomAlert getIstance(Context context, String title, CharSequence message, boolean isOutCanle,
			boolean isShowleft,String contentLeft,View.OnClickListener leftOnClickListener,String contentRight,View.OnClickListener rightOnClickListener){
		if (System.currentTimeMillis() - MainActivity.Start_Time < 4000) {
			return null;
		}
		// Reused while still set; onDestory resets it to null when a dialog stops.
		if(mInstance==null){
			mInstance = new DialogCustomAlert(context, R.style.MyDialog);
		}
		// The first show runs onCreate, which finds the TextViews; onResume and IsShowLeftButton
		// below would hit null views without it.
		mInstance.show();
		mInstance.setTitle(title);
		mInstance.setMessage(message);
		mInstance.isOutCancele(isOutCanle);
		// A missing listener becomes one that dismisses whatever dialog mInstance holds at click
		// time.
		if(leftOnClickListener==null)leftOnClickListener=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tools.dimissDialog(mInstance);
			}
		};
		if(rightOnClickListener==null)rightOnClickListener=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tools.dimissDialog(mInstance);				
			}
		};
		mInstance.setLeftButton(contentLeft, leftOnClickListener);
		mInstance.setRightButton(contentRight, rightOnClickListener);		
		mInstance.show();
		mInstance.onResume();
		mInstance.IsShowLeftButton(isShowleft);
		return mInstance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_alert);
		RelativeLayout layout=(RelativeLayout)findViewById(R.id.layout);
		ViewGroup.LayoutParams params = layout.getLayoutParams();
		// Example: with MyApplication.width at 1080 the panel is 1040 pixels wide, leaving 40
		// pixels of margin in total.
		int width=MyApplication.width==0?this.width:MyApplication.width;
		params.width = width - 40;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		layout.setLayoutParams(params);
		initViews();
	}

	void initViews() {
		tv_title = (TextView) findViewById(R.id.title);
		tv_message = (TextView) findViewById(R.id.message);
		tv_left = (TextView) findViewById(R.id.leftbtn);
		tv_right = (TextView) findViewById(R.id.rightbtn);
	}

	public void onResume() {
		tv_title.setText(title);
		tv_message.setText(message);
		tv_left.setText(leftMessage);
		tv_right.setText(rightMessage);
		tv_right.setOnClickListener(rightOnClick);
		tv_left.setOnClickListener(leftOnClick);
	}

	public void onBackPressed() {
		if(isOutCanle)super.onBackPressed();
	}
	
	public void isOutCancele(boolean isOutCancele){
		this.isOutCanle=isOutCancele;
		setCanceledOnTouchOutside(isOutCanle);
	}

	public void IsShowLeftButton(boolean isShow) {
		tv_left.setVisibility(isShow?View.VISIBLE:View.GONE);
	}

	public void setMessage(CharSequence message) {
		this.message = message;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getWidth() {
		return width;
	}

	public CharSequence getMessage() {
		return message;
	}

	public void setLeftButton(String left,View.OnClickListener leftOnClick) {
		this.leftMessage = left;
		this.leftOnClick = leftOnClick;
	}

	public void setRightButton(String right,View.OnClickListener rightOnClick) {
		this.rightMessage = right;
		this.rightOnClick = rightOnClick;
	}

	public void onClick(View v) {
	}

	@Override
	protected void onStop() {
		super.onStop();
		onDestory();
	}
	
	public static void onDestory(){
		if(mInstance!=null){
			Tools.dimissDialog(mInstance);
			mInstance=null;
		}
	}
}
