/*
 * Shows a full-screen feedback dialog where the user types text, with a count of characters
 * remaining out of 200, and submits it to the server. show keeps a single instance in mInstance,
 * and onResume resets the dialog each time it is displayed. Submitting posts an IdeaBackInModel
 * tagged "IdeaBackHandler". The reply arrives on IdeaBackHandler, which closes the progress dialog
 * and then either confirms and dismisses or shows an error. onStop blocks late replies through
 * isAllowHandleData and the connection tag, then clears mInstance.
 */
package com.mivalio.worker;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivalio.worker.model.IdeaBackInModel;
import com.mivalio.worker.model.OutputBaseModel;
import com.mivalio.worker.net.ConnectServer;
import com.mivalio.worker.utils.LoginManager;
import com.mivalio.worker.utils.MapperUtil;
import com.mivalio.worker.utils.TipsToast;
import com.mivalio.worker.utils.ToastStates;
import com.mivalio.worker.utils.Tools;

public class  DialogIdeaBack extends Dialog implements android.view.View.OnClickListener{
	private final ConnectServer connectServer = ConnectServer.getInstance();
	private ImageView title_back;
	private TextView title_name;
	private TextView tv_submit;
	
	private EditText et_context;
	private TextView tv_length_info;

	/**
	 * Cleared in onStop so a reply that arrives after the dialog closes is ignored; onResume sets
	 * it again.
	 */
	private boolean isAllowHandleData = true;

	public static DialogIdeaBack mInstance; 

	private Context context;
	private DialogProgress loadDialog;
	private LoginManager loginManager;
	
	public  DialogIdeaBack(Context context) {
		super(context);
	}
	public  DialogIdeaBack(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	 
	/**
	 * Reuses mInstance. The first show triggers onCreate, which already calls onResume, so only a
	 * reshown instance calls onResume directly.
	 */
	public static DialogIdeaBack show(Context context){
		if(mInstance == null){
			mInstance = new DialogIdeaBack(context, R.style.FullScreenDialog);
			mInstance.show();
		}else{
			mInstance.show();
			mInstance.onResume();
		}
		return mInstance;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_idea_back);

		setCanceledOnTouchOutside(false);
		getWindow().setWindowAnimations(R.style.RightToLeftAnim);
		
		initView();
		onResume();
	}

	private void initView() {
		title_name = (TextView) findViewById(R.id.title_content);
		tv_length_info = (TextView) findViewById(R.id.tv_length_info); 
		tv_submit = (TextView) findViewById(R.id.tv_submit); 
		title_back = (ImageView) findViewById(R.id.title_back);
		et_context = (EditText) findViewById(R.id.et_context);
		
		title_back.setVisibility(View.VISIBLE);
		
		title_back.setOnClickListener(this);
		tv_submit.setOnClickListener(this);

		loginManager = LoginManager.getInstance(context);
		
		et_context.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The remaining count is 200 minus the current length: typing 35 characters shows
				// 165.
				tv_length_info.setText("您还可以输入" + (200 - s.length()) + "字");
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		et_context.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// 屏蔽回车键
					if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
						return true;
				// Soft-keyboard actions arrive with a null event and reach this line, so they keep
				// their default handling.
				return false;
			}
		});
	}
	
	/**
	 * Runs on every display: it clears any earlier text and re-enables reply handling so a new
	 * submission is processed.
	 */
	public void onResume(){
		isAllowHandleData = true;
		title_name.setText(context.getResources().getString(R.string.idea_back));
		et_context.setText("");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.tv_submit :
			loadDialog = DialogProgress.show(context);
			// The path ends with the user id, and the tag must match the one passed to
			// refuseHandleData in onStop. The text is trimmed before sending, and the model's
			// other three fields are left null.
			connectServer.connectPost(IdeaBackHandler, "/gfb/g/"+loginManager.getUserId(), "IdeaBackHandler", new IdeaBackInModel(loginManager.getMstVerson(), null, null, null, et_context.getText().toString().trim()));
			break;
		case R.id.title_back: dismiss(); break; 
		}
	}

	@SuppressLint("HandlerLeak")
	private final Handler IdeaBackHandler = new Handler() {
		  @Override
		  public void handleMessage(Message msg) {
				// The progress dialog closes first. A null message or payload counts as a network
				// error, while a parsed reply that Tools.isOK rejects returns without the
				// network-error toast.
				if(isAllowHandleData){
					 Tools.dimissDialog(loadDialog);
					 if (msg != null && msg.obj != null) {
						 OutputBaseModel outData = MapperUtil.JsonToT(context, msg.obj.toString(), OutputBaseModel.class);
						 if(Tools.isOK(context, outData, true)){
							 TipsToast.showTips(context, ToastStates.Suceess, R.string.submit_ok);
							 dismiss();
						 }
						 return; 
					 }
					 TipsToast.showTips(context, ToastStates.Error, R.string.net_error);
				}
		  	}
		};
	
	@Override
	public void onStop() {
		super.onStop();
		isAllowHandleData = false;
		// Same tag as the one given to connectPost, so the pending submission's reply is refused.
		connectServer.refuseHandleData("IdeaBackHandler");
		onDestory();
	}
	
	/**
	 * Static so the dialog can be closed without a reference; does nothing when no instance
	 * exists.
	 */
	public static void onDestory() {
		if(mInstance!= null){
			Tools.dimissDialog(mInstance);
			mInstance = null;
		}
	}
}
