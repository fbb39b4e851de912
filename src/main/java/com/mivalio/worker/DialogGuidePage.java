/*
 * Shows a full-screen guide of three image pages in a ViewPager, with one inflated page per
 * drawable in imgs. The back key does nothing and outside touches do not cancel it, so tapping the
 * image on the last page, which calls dismiss, is the user's way out. The static show keeps a
 * single instance in mInstance, onStop clears it, and the dismiss listener empties the page list.
 */
package com.mivalio.worker;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.mivalio.worker.adapter.GuidePageAdapter;
import com.mivalio.worker.utils.Tools;

import java.util.ArrayList;

@SuppressLint({ "HandlerLeak", "InflateParams" }) @TargetApi(16)
public class DialogGuidePage extends Dialog implements View.OnClickListener{
	// Page order follows this array; the last entry's page is the one that closes the guide.
	private final int[] imgs = {R.drawable.pager_1,R.drawable.pager_2,R.drawable.pager_3};
	private ArrayList<View> mPageViews;	
	private ViewPager mViewPager;
	public static DialogGuidePage mInstance;
	private final Context context;
	private GuidePageAdapter guideadapter;
	
	public DialogGuidePage(Context context, int theme) {
		super(context, theme);
		this.context=context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_guide_page);
		setCanceledOnTouchOutside(false);
		getWindow().setWindowAnimations(R.style.GuidePageAnim);
		initView();
	}
	
	public static DialogGuidePage show(Context context){
		if(mInstance==null){
			mInstance=new DialogGuidePage(context, R.style.FullScreenDialog);
			mInstance.show();
		}else{
			mInstance.show();
		}
		return mInstance;
	}
	
	private void initView() {
		mViewPager = (ViewPager)findViewById(R.id.pager);
		mViewPager.setVisibility(View.VISIBLE);
		mPageViews = new ArrayList<View>();
		for (int i = 0; i < imgs.length; i++) {
			View v=getLayoutInflater().inflate(R.layout.guide_page_item,null);
			ImageView mImageView = (ImageView) v.findViewById(R.id.img);
			mImageView.setImageDrawable(context.getResources().getDrawable(imgs[i]));
			// With three drawables only i == 2 gets the listener, so tapping earlier pages does
			// nothing.
			if(i==imgs.length-1)v.findViewById(R.id.img).setOnClickListener(this);
			mPageViews.add(v);
		}
		guideadapter = new GuidePageAdapter(mPageViews);
		mViewPager.setAdapter(guideadapter);		
		// Clearing and dropping the list on dismiss releases the inflated page views.
		setOnDismissListener(new OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				if(mPageViews!=null){
					mPageViews.clear();
					mPageViews=null;
				}
			}
		});
	}
	
	// Left empty so the back key cannot skip the guide.
	public void onBackPressed() {
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img:
			dismiss();
			break;
		}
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
