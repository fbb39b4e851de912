/*
 * Full-screen editor where the user rotates and crops a head picture through a ClipImageLayout.
 * The static show creates or reuses the instance in mInstance and shows it first, so onCreate has
 * found tv_ok and id_img. It then hands over the bitmap and the caller's listener for the OK view.
 * getBitmap returns the layout's clipped image, and the rotate control replaces the stored bitmap
 * with one turned 90 degrees. On stop, the current bitmap is recycled and the shared instance
 * cleared.
 */
package com.mivalio.worker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivalio.worker.View.ClipImageLayout;
import com.mivalio.worker.utils.MyApplication;
import com.mivalio.worker.utils.Tools;
import com.mivalio.worker.utils.ToolsBitmap;

public class DialogHeadEditor extends Dialog implements View.OnClickListener{
	/**
	 * Set only by the themed constructor; onCreate reads it for the title string.
	 */
	private Context context;
	private TextView title_name,tv_ok;
	private ImageView title_back;
	public static DialogHeadEditor mInstance;
	private ClipImageLayout id_img;
	
	private Bitmap bitmap;

	public DialogHeadEditor(Context context) {
		super(context);
	}

	public DialogHeadEditor(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_head_edit);	
		setCanceledOnTouchOutside(false);
		Window window = getWindow();
		WindowManager.LayoutParams p = window.getAttributes();
		// The window takes the stored screen dimensions in place of the theme's size.
		p.height = MyApplication.height;
		p.width = MyApplication.width;	
		window.setAttributes(p);
		setCanceledOnTouchOutside(false);
		title_name = (TextView) findViewById(R.id.title_content);
		tv_ok = (TextView) findViewById(R.id.tv_ok);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setVisibility(View.VISIBLE);
		title_back.setOnClickListener(this);
		title_name.setText(context.getResources().getString(R.string.move_zoom));
		id_img=(ClipImageLayout)findViewById(R.id.id_img);
		findViewById(R.id.img_rorate).setOnClickListener(this);
	}
	
	public static DialogHeadEditor show(Context context,View.OnClickListener listener,Bitmap bitmap){
		if(mInstance==null){
			mInstance=new DialogHeadEditor(context, R.style.FullScreenDialog);
		}
		mInstance.show();
		// Must come after show, since setBitmap and setListener use views found in onCreate.
		mInstance.setBitmap(bitmap);
		mInstance.setListener(listener);
		return mInstance;
	}
	
	public void setListener(View.OnClickListener listener){
		tv_ok.setOnClickListener(listener);
	}
	
	public void setBitmap(Bitmap bitmap){
		this.bitmap=bitmap;
		id_img.setImage(bitmap);
	}
	
	public Bitmap getBitmap(){
		return id_img.clip();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {	
		case R.id.img_rorate:
			// Rotates the latest stored bitmap, so each tap adds 90 degrees: two taps give 180.
			setBitmap(ToolsBitmap.rotateBitmap(90, bitmap));
			break;
		case R.id.title_back:
			Tools.dimissDialog(this);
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
			// Recycles the bitmap last passed to setBitmap, which is the caller's own bitmap if no
			// rotation happened, so callers must not use it after the dialog stops.
			if(mInstance.bitmap!=null)mInstance.bitmap.recycle();
			mInstance.bitmap=null;
			Tools.dimissDialog(mInstance);
			mInstance=null;
		}
	}
}
