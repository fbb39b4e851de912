/*
 * Shows a full-screen phone login. The user types an 11-character phone number and a 4-character
 * code, can ask for the code by SMS, and submits both to the server. Two text watchers enable the
 * submit button only while both lengths match. The code button starts a 60-second countdown, run
 * by a Runnable that reposts itself on TimerHandler. Server replies arrive on two Handlers tied to
 * request tags. onStop clears isAllowHandleData, cancels the countdown and tells ConnectServer to
 * drop both tags, so late replies leave the closed dialog alone.
 */
package com.mivalio.worker;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mivalio.worker.model.InputBaseModel;
import com.mivalio.worker.model.LoginInModel;
import com.mivalio.worker.model.LoginOutModel;
import com.mivalio.worker.model.OutputBaseModel;
import com.mivalio.worker.net.ConnectServer;
import com.mivalio.worker.utils.CacheData;
import com.mivalio.worker.utils.LoginManager;
import com.mivalio.worker.utils.MapperUtil;
import com.mivalio.worker.utils.MyApplication;
import com.mivalio.worker.utils.TipsToast;
import com.mivalio.worker.utils.ToastStates;
import com.mivalio.worker.utils.Tools;

import java.util.regex.Pattern;

@SuppressLint({ "HandlerLeak", "NewApi" })
public class DialogLogin extends Dialog implements View.OnClickListener {
	// Holds the last dialog built by show(). Each call replaces it, and onDestory dismisses it and
	// sets it to null.
	public static DialogLogin mInstance;
	private TextView title_name, tv_submit, tv_get_pass, tv_registered;
	private EditText et_phone, et_pass;
	private TextView tv_clear;
	private DialogProgress loadDialog;
	public static String APPKEY = "YOUR_APP_KEY";
	public static String APPSECRET = "YOUR_APP_SECRET";
	private final Context context;
	private LoginManager loginManager;
	public static CacheData cacheData = CacheData.getInstance();
	// Seconds the code button stays disabled after a code is sent.
	private final static int RETRY_INTERVAL = 60;
	// Seconds left in the countdown. Timer counts it down, and every reset path puts it back to
	// RETRY_INTERVAL.
	private int time = RETRY_INTERVAL;
	private final ConnectServer connectServer = ConnectServer.getInstance();
	// Cleared in onStop and set again in onResume. Both reply handlers check it, so a reply that
	// arrives after the dialog stopped changes no views.
	private boolean isAllowHandleData = true;

	public DialogLogin(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_login);
		setCanceledOnTouchOutside(false);
		initView();
		// loginManager is first set here, so the submit branch of onClick, which reads its token
		// and version, needs onCreate to have run.
		loginManager = LoginManager.getInstance(context);
	}

	private void initView() {
		title_name = (TextView) findViewById(R.id.title_content);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		tv_registered = (TextView) findViewById(R.id.tv_registered);
		tv_get_pass = (TextView) findViewById(R.id.tv_get_pass);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_pass = (EditText) findViewById(R.id.et_pass);
		tv_clear = (TextView) findViewById(R.id.tv_clear);

		et_phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Either watcher re-checks both fields, because an edit to one field can enable or
				// disable submit. Both need the phone at exactly 11 characters and the code at
				// exactly 4.
				if (s.toString().length() == 11 && et_pass.getText().toString().length()==4) {
					tv_submit.setEnabled(true);
					tv_submit.setBackgroundResource(R.drawable.btn_blue_shape);
				} else {
					tv_submit.setEnabled(false);
					tv_submit.setBackgroundResource(R.drawable.btn_gray_shape);
				}
				// The clear button shows only while the phone field holds text.
				tv_clear.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});
		
		et_pass.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Same check from the code field's side: code exactly 4 characters, phone exactly 11.
				if (s.toString().length() == 4 && et_phone.getText().toString().length()==11) {
					tv_submit.setEnabled(true);
					tv_submit.setBackgroundResource(R.drawable.btn_blue_shape);
				} else {
					tv_submit.setEnabled(false);
					tv_submit.setBackgroundResource(R.drawable.btn_gray_shape);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
			
		});
		findViewById(R.id.tv_agreement).setOnClickListener(this);
		tv_submit.setOnClickListener(this);
		tv_get_pass.setOnClickListener(this);
		tv_registered.setOnClickListener(this);
		tv_clear.setOnClickListener(this);
		title_name.setText(context.getResources().getString(R.string.one_key_login));
	}

	// Resets the form for a new login: it empties both fields, disables submit, and restores the
	// code button and the countdown. Emptying the fields also fires both watchers, which leave
	// submit disabled.
	public void onResume() {
		isAllowHandleData = true;
		et_phone.setText("");
		et_pass.setText("");
		tv_submit.setEnabled(false);
		tv_submit.setBackgroundResource(R.drawable.btn_gray_shape);
		tv_get_pass.setText(context.getResources().getString(R.string.getPass));
		tv_get_pass.setTextColor(context.getResources().getColor(R.color.green));
		tv_get_pass.setEnabled(true);
		time = RETRY_INTERVAL;
	}

	// Checks the phone before asking for an SMS code. If it passes, the code button is disabled
	// and shows the sending text until getPassHandler answers.
	private void checkPhoneNum(String phone) {
		if (TextUtils.isEmpty(phone)) {
			TipsToast.showTips(context, ToastStates.Warning,
					R.string.write_mobile_phone);
		} else if(!Pattern.matches("1[3-9][0-9]{9}", phone)){
			TipsToast.showTips(context, ToastStates.Warning,
					R.string.write_right_mobile_phone);
		} else {
			tv_get_pass.setEnabled(false);
			tv_get_pass.setTextColor(context.getResources().getColor(R.color.gray));
			tv_get_pass.setText(context.getResources().getString(R.string.sending));
			// getPassHandler is the tag that onStop passes to refuseHandleData.
			connectServer.connectPost(getPassHandler, "/sendsms/" + phone, "getPassHandler", new InputBaseModel());
		}
	}

	// Always builds a new dialog. show() comes before onResume() because show() triggers onCreate,
	// which binds the views that onResume writes to.
	public static DialogLogin show(Context context) {
		mInstance = new DialogLogin(context, R.style.FullScreenDialog);
		mInstance.show();
		mInstance.onResume();
		return mInstance;
	}
	@Override
	public void onBackPressed() {
		// Asks for confirmation. The cancel button has no listener. Only the exit button closes
		// the alert, this dialog and the application.
		DialogCustomAlert.getIstance(context, "提醒", "是否要退出？", false, true, "取消", null, "退出",
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Tools.dimissDialog(DialogCustomAlert.mInstance);
						MainActivity.IsActivi = "";
						Tools.dimissDialog(DialogLogin.mInstance);
						MyApplication.getInstance(context).onTerminate();
					}
				});
	} 

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case  R.id.tv_agreement:
			DialogAgreement.show(context);
			break;

		case R.id.tv_submit:
			loadDialog = DialogProgress.show(context);
			// Phone, code and the stored token go into the URL path in that order. The request
			// carries the tag RegistTwoHandler, which onStop uses to cancel delivery.
			connectServer.connectPost(LoginHandler,
					"/licr/" + et_phone.getText().toString() + "/"
							+ et_pass.getText().toString() + "/"
							+ loginManager.getToken(), "RegistTwoHandler",
					new LoginInModel(loginManager.getMstVerson(), null, null,
							Tools.getPhoneInfo(context), null, null, null));
			break;
		case R.id.tv_clear://清空文本框
			et_phone.setText("");
			break;
		case R.id.tv_get_pass:
			checkPhoneNum(et_phone.getText().toString());
			break;
		case R.id.tv_registered:

			DialogRegistOne.show(context);
			break;
		}
	}

	private final Handler LoginHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Runs first, so the progress dialog closes even when the reply is ignored or fails.
			Tools.dimissDialog(loadDialog);
			if (isAllowHandleData) {
				if (msg != null && msg.obj != null) {
					LoginOutModel outModel = MapperUtil.JsonToT(context,
							msg.obj.toString(), LoginOutModel.class);
					// Only a reply that parses, passes Tools.isOK and has no icBad value in its
					// content logs the user in. Any other reply leaves the dialog open.
					if (Tools.isOK(context, outModel, true)) {

						if (outModel.content.icBad == null) {
							TipsToast.showTips(context,
									ToastStates.Suceess, R.string.login_true);
							loginManager.saveUserInfo(outModel.content.ID,
									outModel.content.name,
									outModel.content.comp == null ? -1
											: outModel.content.comp.intValue(),
									outModel.content.tel,
									outModel.content.largeIcon,
									outModel.content.smallIcon);
							loginManager
									.setIsBandBank(outModel.content.idcard != null);
							loginManager.setLogin(true);
							loginManager.setWork(true);
							// These static MainActivity flags are set after the session is saved.
							// Then DialogShutDown, the dialogs closed by Tools.dismissAll, and
							// this dialog are dismissed.
							MainActivity.isUpAdress = true;
							MainActivity.isRefreshWaitTakeList = true;
							Tools.dimissDialog(DialogShutDown.mInstance);
							Tools.dismissAll();
							dismiss();
						} 
					}
				} else {
					TipsToast.showTips(context,
							ToastStates.Warning, R.string.net_error);
				}
			}
		}
	};
	
	private final Handler getPassHandler = new Handler() {
		public void handleMessage(Message msg) {
			Tools.dimissDialog(loadDialog);
			if (isAllowHandleData) {
				if (msg != null && msg.obj != null) {
					OutputBaseModel outData = MapperUtil.JsonToT(context,
							msg.obj.toString(), OutputBaseModel.class);
					if (Tools.isOK(context, outData, true)) {
						
						// A successful send starts the countdown, and the first tick runs one
						// second later.
						TimerHandler.postDelayed(Timer, 1000);
					} else {
						// A rejected send cancels any countdown and restores the code button, so
						// the user can retry at once.
						TimerHandler.removeCallbacks(Timer);
						tv_get_pass.setText(context.getResources().getString(R.string.getPass));
						tv_get_pass.setTextColor(context.getResources().getColor(R.color.green));
						tv_get_pass.setEnabled(true);
						time = RETRY_INTERVAL;
					}
				} else {
					// No reply gets the same reset as a rejected send, plus a network error tip.
					TipsToast.showTips(context, ToastStates.Error, R.string.net_error);
					TimerHandler.removeCallbacks(Timer);
					tv_get_pass.setText(context.getResources().getString(R.string.getPass));
					tv_get_pass.setTextColor(context.getResources().getColor(R.color.green));
					tv_get_pass.setEnabled(true);
					time = RETRY_INTERVAL;
				}
			}
		}
	};
	
	private final Handler TimerHandler = new Handler();
	/**
	 * 定时处理
	 */
	private final Runnable Timer = new Runnable() {

		@Override
		public void run() {
			time--;
			if (time == 0) {
				tv_get_pass.setText(context.getResources().getString(R.string.getPass));
				tv_get_pass.setTextColor(context.getResources().getColor(R.color.green));
				tv_get_pass.setEnabled(true);
				time = RETRY_INTERVAL;
			} else {
				tv_get_pass.setText(time + "");
				tv_get_pass.setTextColor(context.getResources().getColor(R.color.gray));
				tv_get_pass.setEnabled(false);
				TimerHandler.postDelayed(Timer, 1000);
			}
		}
	};

	@Override
	protected void onStop() {
		// The flag is cleared first, so messages already queued on the handlers are dropped.
		// Removing the callback stops the countdown, and refuseHandleData drops both requests
		// still in flight by their tags.
		isAllowHandleData = false;
		TimerHandler.removeCallbacks(Timer);
		connectServer.refuseHandleData("RegistTwoHandler");
		connectServer.refuseHandleData("getPassHandler");
		super.onStop();
		// onDestory dismisses mInstance and clears it, so the next show() builds a new dialog.
		onDestory();
	}
	public static void onDestory() {
		if (mInstance != null) {
			Tools.dimissDialog(mInstance);
			mInstance = null;
		}
	}
}
