/*
 * Shows one full-screen dialog for the second registration step. Here the user enters a name, an
 * ID card number, a phone number and a 4-character code, then submits them to the server. The
 * static show() reuses one instance, and onResume() clears the fields and resets the code button
 * each time the dialog is shown. Text watchers keep the finish button enabled only while every
 * field meets its length rule. A code request posts to the server and, on success, starts a
 * one-second countdown on TimerHandler. Finishing posts the registration and, on success, saves
 * the user and closes the sign-up dialogs. onStop cancels pending replies and the countdown, then
 * drops the shared instance.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.mivalio.worker.model.InputBaseModel;
import com.mivalio.worker.model.LoginInModel;
import com.mivalio.worker.model.LoginOutModel;
import com.mivalio.worker.model.OutputBaseModel;
import com.mivalio.worker.net.ConnectServer;
import com.mivalio.worker.utils.CacheData;
import com.mivalio.worker.utils.LoginManager;
import com.mivalio.worker.utils.MapperUtil;
import com.mivalio.worker.utils.TipsToast;
import com.mivalio.worker.utils.ToastStates;
import com.mivalio.worker.utils.Tools;

import java.util.regex.Pattern;

/**
 * 第二次注册
 */
@SuppressLint({ "HandlerLeak", "NewApi" })
public class DialogRegistTwo extends Dialog implements View.OnClickListener {
	// Shared instance reused by show(); onDestory() clears it when the dialog stops, so the next
	// show() builds a fresh dialog.
	public static DialogRegistTwo mInstance;
	private final Context context;
	public static CacheData cacheData = CacheData.getInstance();
	/** 到计时的tag */
	public static final int TAG = 0X02;
	/** 注册禁止期,单位：s */
	public static final int RETRY_INTERVAL = 60;
	// Seconds left in the code countdown; Timer decrements it, and it is set back to
	// RETRY_INTERVAL whenever the code button is re-enabled.
	private int time = RETRY_INTERVAL;
	/** mob短信平台key */
	public static String APPKEY = "YOUR_APPKEY"; 
	/** mob短信平台secert */
	public static String APPSECRET = "YOUR_APPSECRET"; 
	/** 服务器交互类 */
	private final ConnectServer connectServer = ConnectServer.getInstance();
	/** 进度条 */
	protected DialogProgress loadDialog;
	private ImageView title_back;
	private TextView title_name;
	private TextView tv_finish;
	private EditText et_user_name;
	private EditText et_user_card_id;
	private EditText et_user_phone;
	private EditText et_pass;
	private TextView tv_clear_name;
	private TextView tv_clear_id;
	private TextView tv_clear_phone;
	private TextView tv_get_pass;
	private final Handler TimerHandler = new Handler();//刷新到计时器的消息
	// Gates both response handlers: onResume() sets it true and onStop() sets it false, so replies
	// arriving after the dialog stops change no views.
	private boolean isAllowHandleData = false;
	/**
	 * 绑定机构
	 */
	private String company_id;
	private LoginManager loginManager;
	/**
	 * 显示dialogregist2
	 * @param context
	 * @param company_id 机构id
	 * @param mHandler
	 * @return
	 */
	public static DialogRegistTwo show(Context context, String company_id,Handler mHandler) {
		// The first call creates the dialog, whose onCreate runs on show() and already calls
		// onResume(); later calls, while the instance survives, call onResume() explicitly to wipe
		// the previous entry.
		if (mInstance == null) {
			mInstance = new DialogRegistTwo(context, R.style.FullScreenDialog);
			mInstance.setCompanyID(company_id, mHandler);
			mInstance.show();
		} else {
			mInstance.setCompanyID(company_id, mHandler);
			mInstance.show();
			mInstance.onResume();
		}
		return mInstance;
	}
	
	
	public DialogRegistTwo(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_regist_two);
		setCanceledOnTouchOutside(false);
		getWindow().setWindowAnimations(R.style.RightToLeftAnim);
		initView();
		loginManager = LoginManager.getInstance(context);
		// Must follow initView(): onResume() writes to the views found there, and clearing the
		// fields fires the watchers, which leave the finish button disabled.
		onResume();
		loginManager = LoginManager.getInstance(context);
	}
	
	private void initView() {
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setVisibility(View.VISIBLE);
		title_name = (TextView) findViewById(R.id.title_content);
		tv_finish = (TextView) findViewById(R.id.tv_finish);// 完成
		et_user_name = (EditText) findViewById(R.id.et_user_name);// 姓名
		et_user_card_id = (EditText) findViewById(R.id.et_user_card_id);// 身份证
		et_user_phone = (EditText) findViewById(R.id.et_user_phone);// 电话
		tv_clear_name = (TextView) findViewById(R.id.tv_clear_name);// 删除姓名
		tv_clear_id = (TextView) findViewById(R.id.tv_clear_id);// 删除身份证
		tv_clear_phone = (TextView) findViewById(R.id.tv_clear_phone);// 删除手机号
		tv_get_pass = (TextView) findViewById(R.id.tv_get_pass);// 获取密码
		et_pass = (EditText) findViewById(R.id.et_pass);// 密码
		// 添加监听
		et_user_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Finish is enabled here only when the name is non-empty, the ID has at least 18
				// characters, the phone exactly 11 and the code exactly 4; e.g. a 17-character ID
				// keeps it gray. Each watcher tests its own field plus the other three, since
				// editing any one field can change the result.
				if ("".equals(s.toString()) || et_user_card_id.getText().toString().length() < 18 || et_user_phone.getText().toString().length() != 11
						|| et_pass.getText().toString().length() != 4) {
					tv_finish.setEnabled(false);
					tv_finish.setBackgroundResource(R.drawable.btn_gray_shape);
				} else {
					tv_finish.setEnabled(true);
					tv_finish.setBackgroundResource(R.drawable.btn_blue_shape);
				}
				// The clear button is visible only while the name has text.
				tv_clear_name.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		et_user_card_id.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().length() < 18 || "".equals(et_user_name.getText().toString()) || et_user_phone.getText().toString().length() != 11
						|| et_pass.getText().toString().length() != 4) {
					tv_finish.setEnabled(false);
					tv_finish.setBackgroundResource(R.drawable.btn_gray_shape);
				} else {
					tv_finish.setEnabled(true);
					tv_finish.setBackgroundResource(R.drawable.btn_blue_shape);
				}
				tv_clear_id.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		et_user_phone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// In this watcher the edited phone must have at least 11 characters, while the ID
				// must have exactly 18.
				if (s.toString().length() < 11 || "".equals(et_user_name.getText().toString()) || et_user_card_id.getText().toString().length() != 18
						|| et_pass.getText().toString().length() != 4) {
					tv_finish.setEnabled(false);
					tv_finish.setBackgroundResource(R.drawable.btn_gray_shape);
				} else {
					tv_finish.setEnabled(true);
					tv_finish.setBackgroundResource(R.drawable.btn_blue_shape);
				}
				tv_clear_phone.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		et_pass.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Same rule, driven by the code field; this field has no clear button, so no
				// visibility update follows.
				if (s.toString().length() < 4
						|| "".equals(et_user_name.getText().toString())
						|| et_user_card_id.getText().toString().length() != 18
						|| et_user_phone.getText().toString().length() != 11) {
					tv_finish.setEnabled(false);
					tv_finish.setBackgroundResource(R.drawable.btn_gray_shape);
				} else {
					tv_finish.setEnabled(true);
					tv_finish.setBackgroundResource(R.drawable.btn_blue_shape);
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
		
		tv_finish.setOnClickListener(this);
		tv_clear_name.setOnClickListener(this);
		tv_clear_id.setOnClickListener(this);
		tv_clear_phone.setOnClickListener(this);
		title_back.setOnClickListener(this);
		tv_get_pass.setOnClickListener(this);
		title_name.setText(context.getResources().getString(R.string.registered_two));
		
	}
	
	
	private void onResume() {
		isAllowHandleData = true;
		et_user_name.setText("");// 姓名
		et_user_card_id.setText("");// 身份证
		et_user_phone.setText("");// 电话
		et_pass.setText("");//密码
		tv_finish.setEnabled(false);
		tv_finish.setBackgroundResource(R.drawable.btn_gray_shape);
		tv_get_pass.setText(context.getResources().getString(R.string.getPass));
		tv_get_pass.setTextColor(context.getResources().getColor(R.color.green));
		tv_get_pass.setEnabled(true);
		// Resetting here means a reopened dialog counts the next code request down from the full
		// 60 seconds.
		time = RETRY_INTERVAL;
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_finish:
			// RegistTwoHandler dismisses this progress dialog when the reply arrives.
			loadDialog = DialogProgress.show(context);
			
				// The phone, entered code and stored token go into the URL path; the name, ID
				// number, device info and company_id travel in the LoginInModel body. The tag
				// matches the one refused in onStop().
				connectServer.connectPost(RegistTwoHandler,
						"/licr/" + et_user_phone.getText().toString() + "/" + et_pass.getText().toString() + "/" + loginManager.getToken(),
						"RegistTwoHandler",
						new LoginInModel(loginManager.getMstVerson(), null, null, Tools.getPhoneInfo(context), et_user_name.getText().toString(),
								et_user_card_id.getText().toString(), company_id));
			break;
		case R.id.tv_get_pass:
				// Validates the phone before any request; the button is disabled only once a
				// request is actually sent.
				checkPhoneNum(et_user_phone.getText().toString());
			
			break;
		case R.id.tv_clear_phone:
			et_user_phone.setText("");
			break;
		case R.id.tv_clear_name:
			et_user_name.setText("");
			break;
		case R.id.tv_clear_id:
			et_user_card_id.setText("");
			break;
		case R.id.title_back:
			dismiss();
			break;
		default:
			break;
		}
	}

	// Only the company id is stored; it is sent with the registration request.
	public void setCompanyID(String company_id,Handler mHandler) {
		this.company_id = company_id;
	}
	
	
	/**
	 * 验证手机号
	 */
	private void checkPhoneNum(String phone) {
		if (TextUtils.isEmpty(phone)) {
			TipsToast.showTips(context, ToastStates.Warning, R.string.write_mobile_phone);
		} else if (!Pattern.matches("1[3-9][0-9]{9}", phone)) {
			TipsToast.showTips(context, ToastStates.Warning, R.string.write_right_mobile_phone);
		} else {
			// 获取验证码
			tv_get_pass.setEnabled(false);
			tv_get_pass.setTextColor(context.getResources().getColor(R.color.gray));
			tv_get_pass.setText(context.getResources().getString(R.string.sending));
			connectServer.connectPost(getPassHandler, "/sendsms/" + phone, "getPassHandler", new InputBaseModel());
		}
	}
	
	
	/**
	 * 第二次注册结果
	 */
	private final Handler RegistTwoHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The progress dialog is closed first, so it goes away even when the reply is ignored.
			Tools.dimissDialog(loadDialog);
			if (isAllowHandleData) {
				if (msg != null && msg.obj != null) {
					LoginOutModel outModel = MapperUtil.JsonToT(context, msg.obj.toString(), LoginOutModel.class);
					// Success also requires both icBad and stIcBad to be null; otherwise this
					// handler does nothing further and the dialog stays open.
					if (Tools.isOK(context, outModel, true) && outModel.content.icBad == null & outModel.content.stIcBad == null) {
						TipsToast.showTips(context, ToastStates.Suceess, R.string.registered_ok);
						// A null comp is stored as -1.
						loginManager.saveUserInfo(outModel.content.ID, outModel.content.name, outModel.content.comp == null ? -1 : outModel.content.comp.intValue(), outModel.content.tel,
								outModel.content.largeIcon, outModel.content.smallIcon);
						loginManager.setLogin(true);
						loginManager.setWork(true);
						MainActivity.isUpAdress = true;
						// The bank-binding flag is true only when the reply carries an idcard
						// value.
						loginManager.setIsBandBank(outModel.content.idcard != null);
						// Closes the login and first registration dialogs as well as this one, so
						// none of the sign-up dialogs remain open.
						Tools.dimissDialog(DialogLogin.mInstance);
						Tools.dimissDialog(DialogRegistOne.mInstance);
						Tools.dismissAll();
						dismiss();
					}
				} else {
					TipsToast.showTips(context, ToastStates.Warning, R.string.net_error);
				}
			}
		}
	};
	
	/**
	 * 获取验证码结果
	 */
	private final Handler getPassHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Tools.dimissDialog(loadDialog);
			if (isAllowHandleData) {
				if (msg != null && msg.obj != null) {
					OutputBaseModel outData = MapperUtil.JsonToT(context, msg.obj.toString(), OutputBaseModel.class);
					if (Tools.isOK(context, outData, true)) {
						// The countdown starts only on a successful reply; the button stays
						// disabled and shows the sending text until the first tick one second
						// later.
						TimerHandler.postDelayed(Timer, 1000L);
					} else {
						// On a failed reply any pending tick is removed and the button is
						// restored, so the user can request again at once.
						TimerHandler.removeCallbacks(Timer);
						tv_get_pass.setText(context.getResources().getString(R.string.getPass));
						tv_get_pass.setTextColor(context.getResources().getColor(R.color.green));
						tv_get_pass.setEnabled(true);
						time = RETRY_INTERVAL;
					}
				} else {
					// A missing reply is treated as a network error and restores the button in the
					// same way.
					TipsToast.showTips(context, ToastStates.Error, R.string.net_error);
					TimerHandler.removeCallbacks(Timer);
					tv_get_pass.setText(context.getResources().getString(R.string.getPass));
					tv_get_pass.setTextColor(context.getResources().getColor(R.color.green));
					tv_get_pass.setEnabled(true);
					time = RETRY_INTERVAL;
				}
			}
		};
	};
	
	

	
	
	/**
	 * 计时runnable
	 */
	private final Runnable Timer = new Runnable() {
		public void run() {
			// Each tick decrements first, so after a send the button shows 59, 58, … 1 and becomes
			// active again on the 60th tick, about 60 seconds later.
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
				// Reschedules itself; the chain stops only when time reaches zero or when
				// removeCallbacks runs.
				TimerHandler.postDelayed(Timer, 1000);
			}
		}
	};
		
	
	@Override
	protected void onStop() {
		// The flag and the refused tags keep late replies from touching views, and removing Timer
		// stops the countdown before the dialog is dropped.
		isAllowHandleData = false;
		TimerHandler.removeCallbacks(Timer);
		connectServer.refuseHandleData("RegistTwoHandler");
		connectServer.refuseHandleData("getPassHandler");
		super.onStop();
		// Clears mInstance so the next show() creates a new dialog that runs onCreate again.
		onDestory();
	}
	// Dismisses the shared instance if one exists, then forgets it; it is static, so it can also
	// be called without a dialog reference.
	public static void onDestory() {
		if (mInstance != null) {
			Tools.dimissDialog(mInstance);
			mInstance = null;
		}
	}
}
