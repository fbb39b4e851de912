/*
 * Shows a left-side slide-in menu dialog with the logged-in user's name, address and avatar, and
 * entries that open other dialogs, the phone dialer or a share sheet. Callers go through the
 * static show, which keeps one instance in mInstance. The first call builds the dialog and
 * onCreate fills its views, while later calls reshow it and refresh the user info. onStop clears
 * mInstance through onDestory, so the next show builds a fresh dialog. User data comes from
 * LoginManager and the share text from CacheData.
 */
package com.mivalio.worker;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.mivalio.worker.View.XCRoundImageView;
import com.mivalio.worker.imgloader.ImageLoader;
import com.mivalio.worker.net.ConnectServer;
import com.mivalio.worker.utils.CacheData;
import com.mivalio.worker.utils.LoginManager;
import com.mivalio.worker.utils.MyApplication;
import com.mivalio.worker.utils.Tools;

@SuppressLint("NewApi")
public class DialogHomeMenu extends Dialog  implements android.view.View.OnClickListener{
	public static String TAG = "com.DialogHomeMenu";
	/**
	 * Singleton read in showShare for share text supplied by the server.
	 */
	private final CacheData cacheData = CacheData.getInstance();

	/**
	 * The one instance handed out by show; null means the next show must construct a new dialog.
	 */
	public static DialogHomeMenu mInstance;
	private Context context;
	private XCRoundImageView img_head;
	private TextView tv_name ;
	private TextView tv_adress ;

	private LoginManager loginManager;
	private ImageLoader imageLoader;
	private OnekeyShare oks;

	public  DialogHomeMenu(Context context) {
		super(context);
	}
	public  DialogHomeMenu(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_home_menu);

		setCanceledOnTouchOutside(false);
		
		Window window = getWindow(); 
		WindowManager.LayoutParams p = window.getAttributes();
		// Full height and 80% width, anchored to the left edge: with MyApplication.width at 1080,
		// the panel is (int)(1080 * 0.8) = 864 pixels wide.
		p.height = MyApplication.height;
		p.width = (int) (MyApplication.width * 0.8);
		window.setGravity(Gravity.LEFT);
		window.setWindowAnimations(R.style.LeftToRightAnim);
		window.setAttributes(p);

		// This later call is the one in effect, so a touch outside the panel closes the menu.
		setCanceledOnTouchOutside(true);
		
		imageLoader = ImageLoader.getInstance(2, ImageLoader.Type.LIFO);
		loginManager = LoginManager.getInstance(context);
		tv_name = (TextView) findViewById(R.id.tv_name);		tv_adress = (TextView) findViewById(R.id.tv_adress); 
		findViewById(R.id.rl_user_info).setOnClickListener(this);
		findViewById(R.id.tv_account).setOnClickListener(this);
		findViewById(R.id.tv_send_record).setOnClickListener(this);
		findViewById(R.id.tv_setting).setOnClickListener(this);
		findViewById(R.id.tv_share).setOnClickListener(this);
		findViewById(R.id.tv_price).setOnClickListener(this);
		findViewById(R.id.tv_indent_query).setOnClickListener(this);
		
		findViewById(R.id.tel).setOnClickListener(this);
		
		img_head = (XCRoundImageView) findViewById(R.id.img_menu_head);

		// Fills the user fields on first display; show calls the same refresh when the dialog is
		// displayed again.
		onResume();
	}

	/**
	 * Builds the dialog only when mInstance is null. Showing a dialog for the first time runs
	 * onCreate, which already refreshes, so only the reuse branch calls onResume directly. A
	 * reused instance keeps the context it was built with, even if a later call passes another
	 * one.
	 */
	public static DialogHomeMenu show(Context context){
		if(mInstance == null){
			mInstance = new DialogHomeMenu(context, R.style.SiftDialog);
			mInstance.show();
		}else{
			mInstance.show();
			mInstance.onResume();
		}
		return mInstance;
	}
 
	private void onResume() {
		refreshHead();

	}
	/**
	 * 刷新头像
	 */
	public void refreshHead(){
		tv_adress.setText(loginManager.getAddress());
		tv_name.setText(loginManager.getUserName());
		// The default icon goes in first so no old picture stays visible while ImageLoader fetches
		// the small avatar from ConnectServer.URL_IMG followed by the stored path.
		img_head.setImageDrawable(context.getResources().getDrawable(R.drawable.worker_default_icon)); 
		imageLoader.loadImage( ConnectServer.URL_IMG+loginManager.getSmallHeadUrl(), img_head, true	);
	}
	


	@Override
	public void onClick(View v) {
		// Each menu entry opens its own dialog through that dialog's static show. The tel entry
		// uses ACTION_DIAL, which opens the dialer with the number filled in but does not place
		// the call.
		switch (v.getId()){
		case R.id.rl_user_info : DialogUserInfo.show(context);  break;
		case R.id.tv_account : DialogAccount.show(context);  break;
		case R.id.tv_send_record : DialogSendRecord.show(context);break;
		case R.id.tv_indent_query : DialogIndentQuery.show(context);  break;	
		case R.id.tv_price : DialogSinglePrice.show(context); break;
		case R.id.tv_share: showShare();
			break;
		case R.id.tv_setting: DialogSetting.show(context);
			break;
		case R.id.tel:
			Intent dialIntent = new Intent(Intent.ACTION_DIAL , Uri.parse ("tel:4000000000" ));
            context.startActivity(dialIntent);
			break;
		default: break;
		}
	}
	
	private void showShare() {
		// The share helper is created on first use and reused for later shares.
		if(oks == null){
		    oks = new OnekeyShare();
		}
	    String title = "寄快递，用快弟";
	    String content  = "用快弟，乐享更多寄件优惠";
	    String url = "http://fusion.qq.com/app_download?appid=YOUR_APP_ID&platform=qzone&via=QZ.MOBILEDETAIL.QRCODE&u=YOUR_USER_ID";
	    
	    // Share text from the server replaces the built-in defaults when it is present. Every ${0}
	    // in its body becomes the user's phone number, so "Call ${0}" with phone 123 becomes "Call
	    // 123".
	    if(cacheData.getMst_data().crShareDesc!=null){
	    	title = cacheData.getMst_data().crShareDesc.getTitle();
	    	content = cacheData.getMst_data().crShareDesc.getTxt().replace("${0}", loginManager.getUserTel());
	    }
		
		oks.setTitle(title);
	    oks.setTitleUrl(url);
	    oks.setText(content); 
	    oks.setImageUrl(ConnectServer.URL_Share);
	    oks.setUrl(url);
	    oks.setComment(title); 
	    oks.setSite(context.getResources().getString(R.string.app_name));
	    oks.setSiteUrl(url);
	    oks.setEditPageBackground(getWindow().getDecorView());

		// Each coordinate is turned into text and then parsed, so the stored value must print as a
		// number or Float.valueOf throws NumberFormatException.
		oks.setLatitude(Float.valueOf("" + loginManager.getX())); 
		oks.setLongitude(Float.valueOf("" + loginManager.getY()));
	    
	    // 启动分享GUI
		oks.disableSSOWhenAuthorize();
	    oks.show(context);

	   }

	
	@Override
	protected void onStop() {
		super.onStop();
		// Stopping the dialog also clears the singleton, so the menu is rebuilt on the next show.
		onDestory();
	}
	/**
	 * Static, so other code can close the menu without holding a reference; does nothing when no
	 * instance exists.
	 */
	public static void onDestory() {
		if(mInstance!= null){
			Tools.dimissDialog(mInstance);
			mInstance = null;
		}
	}
}
