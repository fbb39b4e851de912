/*
 * Full-screen page for the on- and off-duty guide. Its content comes from its layout, and its only
 * control is a back arrow that dismisses it. The static show creates or reuses the instance in
 * mInstance, then sets the title in onResume after show has run onCreate and found the views.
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
public class DialogHelpUpAndDown extends Dialog implements View.OnClickListener{

	/**
	 * Set only by the themed constructor, which show uses; onResume needs it for the title string.
	 */
	private Context context;
	public static DialogHelpUpAndDown mInstance;
	private TextView title_name;
	private ImageView title_back;
	
	public DialogHelpUpAndDown(Context context) {
		super(context);
	}
	public DialogHelpUpAndDown(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	public static DialogHelpUpAndDown show(Context context){
		if(mInstance==null){
			mInstance=new DialogHelpUpAndDown(context, R.style.FullScreenDialog);
		}
		mInstance.show();
		mInstance.onResume();
		return mInstance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_help_up_and_down);	
		setCanceledOnTouchOutside(false);
		getWindow().setWindowAnimations(R.style.RightToLeftAnim);
		initView();
	}
	
	private void initView() {
		title_name = (TextView)findViewById(R.id.title_content);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setVisibility(View.VISIBLE);
		title_back.setOnClickListener(this);	
	}
	
	public void onResume() {
		title_name.setText(context.getResources().getString(R.string.help_up_and_down));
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
}
