/*
 * Full-screen help menu with a back arrow that dismisses it and two entries that open the on- and
 * off-duty guide and the order-taking rules. The static show creates or reuses the instance in
 * mInstance, then calls onResume after show, so the title view found in onCreate already exists.
 * onStop clears the shared instance for the next show.
 */
package com.mivalio.worker;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivalio.worker.utils.Tools;

@SuppressLint("HandlerLeak") @TargetApi(16)
public class DialogHelp extends Dialog implements View.OnClickListener{

	/**
	 * Only the themed constructor sets it; onResume and both entry clicks need it.
	 */
	private Context context;
	public static DialogHelp mInstance;
	private TextView title_name;
	private ImageView title_back;
	
	public DialogHelp(Context context) {
		super(context);
	}
	public DialogHelp(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	public static DialogHelp show(Context context){
		if(mInstance==null){
			mInstance=new DialogHelp(context, R.style.FullScreenDialog);
		}
		mInstance.show();
		mInstance.onResume();
		return mInstance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_help);	
		setCanceledOnTouchOutside(false);
		getWindow().setWindowAnimations(R.style.RightToLeftAnim);
		initView();
	}
	
	private void initView() {
		title_name = (TextView)findViewById(R.id.title_content);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setVisibility(View.VISIBLE);
		title_back.setOnClickListener(this);	
		findViewById(R.id.tv_up_and_down).setOnClickListener(this);
		findViewById(R.id.tv_order).setOnClickListener(this);
	}
	
	public void onResume() {
		title_name.setText(context.getResources().getString(R.string.help));
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_up_and_down:
			// Each entry dialog keeps its own single instance, so repeated taps reuse it while it
			// is not stopped.
			DialogHelpUpAndDown.show(context);// 上下班指引
			break;
		case R.id.tv_order:
			DialogHelpRules.show(context);// 接单须知
			break;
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
}
