/*
 * Runs a full-screen registration dialog, kept as one static instance, that collects a company
 * code, a mobile number, a 4-character verification code and a company chosen from a list. Text
 * watchers on those four fields enable the next button only while every field is filled in. The
 * get-code control checks the number and calls ConnectServer with a /sendsms/ path, and
 * getPassHandler starts a one-second countdown driven by TimerHandler and Timer. The next button
 * sends the registration to /crcs/ plus the login token, and RegistHandler opens DialogRegistTwo
 * on success. dialogHandler receives the picked company and a close request, and onStop stops late
 * replies and the timer from touching the views.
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
import com.mivalio.worker.model.OutputBaseModel;
import com.mivalio.worker.model.RegisterInModel;
import com.mivalio.worker.model.RegisterOutModel;
import com.mivalio.worker.mst.model.MstExpCompCo;
import com.mivalio.worker.net.ConnectServer;
import com.mivalio.worker.utils.CacheData;
import com.mivalio.worker.utils.LoginManager;
import com.mivalio.worker.utils.MapperUtil;
import com.mivalio.worker.utils.TipsToast;
import com.mivalio.worker.utils.ToastStates;
import com.mivalio.worker.utils.Tools;

import java.util.regex.Pattern;

/**
 * 注册页面
 */
@SuppressLint({ "HandlerLeak", "NewApi" })
public class DialogRegistOne extends Dialog implements View.OnClickListener {
	// Kept for resources and toasts, and passed on to the child dialogs this one opens.
	private final Context context;
	// The single live dialog: show() reuses it while it is set, and onDestory() clears it so the
	// next show() builds a new one.
	public static DialogRegistOne mInstance;
	public static CacheData cacheData = CacheData.getInstance();
	private LoginManager loginManager;
	private DialogProgress loadDialog;
	private EditText et_company_code, et_company_phone, et_pass;
	private TextView title_name, tv_next, tv_company_name, tv_clear_code, tv_clear_phone, tv_get_pass;
	private ImageView title_back;
	// Seconds left in the resend countdown; it is set back to RETRY_INTERVAL whenever the
	// countdown ends or is cancelled.
	private int time = RETRY_INTERVAL;
	private final static int RETRY_INTERVAL = 60;
	// With a value of 1, any non-empty company code passes the length test.
	private final static int COMPANY_CODE_LENTH = 1;
	private final ConnectServer connectServer = ConnectServer.getInstance();
	// Set only by dialogHandler when a company is picked; the next button does nothing while this
	// is null.
	private MstExpCompCo company_info;
	// Set to true by onResume and false by onStop; the network handlers return early when it is
	// false, so a reply that arrives after closing changes no views.
	private boolean isAllowHandleData = true;
	public static String APPKEY = "YOUR_APP_KEY";
	public static String APPSECRET = "YOUR_APP_SECRET";

	public DialogRegistOne(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	// The first call creates the dialog, and onCreate already resets the state. Later calls reshow
	// the same dialog and call onResume to clear the code field and restore the get-code control.
	public static DialogRegistOne show(Context context) {
		if (mInstance == null) {
			mInstance = new DialogRegistOne(context, R.style.FullScreenDialog);
			mInstance.show();
		} else {
			mInstance.show();
			mInstance.onResume();
		}
		return mInstance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_regist_one);
		setCanceledOnTouchOutside(false);
		getWindow().setWindowAnimations(R.style.RightToLeftAnim); // 添加动画
		// initView must run before onResume, because onResume writes to the views it looks up.
		initView();
		loginManager = LoginManager.getInstance(context); // 获取登录管理者
		onResume();
	}

	private void initView() {
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setVisibility(View.VISIBLE);
		title_name = (TextView) findViewById(R.id.title_content);
		tv_next = (TextView) findViewById(R.id.tv_next);
		tv_get_pass = (TextView) findViewById(R.id.tv_get_pass);
		et_pass = (EditText) findViewById(R.id.et_pass);
		tv_company_name = (TextView) findViewById(R.id.tv_company_name);
		et_company_code = (EditText) findViewById(R.id.et_company_code);
		et_company_phone = (EditText) findViewById(R.id.et_company_phone);
		tv_clear_phone = (TextView) findViewById(R.id.tv_clear_phone);
		tv_clear_code = (TextView) findViewById(R.id.tv_clear_code);
		et_company_code.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Next is enabled only when all four fields pass. For example, code "A", phone
				// "13800000000", verification code "1234" and a chosen company enable it. Deleting
				// one phone digit leaves 10 characters, which disables it again.
				if (s.toString().length() >= COMPANY_CODE_LENTH
						&& et_company_phone.getText().toString().length() >= 11
						&& et_pass.getText().toString().length() == 4
						&& tv_company_name.getText().toString().length() > 0) {
					tv_next.setEnabled(true);
					tv_next.setBackgroundResource(R.drawable.btn_blue_shape);
				} else {
					tv_next.setEnabled(false);
					tv_next.setBackgroundResource(R.drawable.btn_gray_shape);
				}
				// The clear button is shown only while the field has text.
				tv_clear_code.setVisibility(s.length() <= 0 ? View.INVISIBLE : View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		et_company_phone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().length() >= 11 && et_company_code.getText().toString().length() >= COMPANY_CODE_LENTH
						&& et_pass.getText().toString().length() == 4
						&& tv_company_name.getText().toString().length() > 0) {
					tv_next.setEnabled(true);
					tv_next.setBackgroundResource(R.drawable.btn_blue_shape);
				} else {
					tv_next.setEnabled(false);
					tv_next.setBackgroundResource(R.drawable.btn_gray_shape);
				}
				tv_clear_phone.setVisibility(s.length() <= 0 ? View.INVISIBLE : View.VISIBLE);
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
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().length() >= 4 && et_company_code.getText().toString().length() >= COMPANY_CODE_LENTH
						&& et_company_phone.getText().toString().length() == 11
						&& tv_company_name.getText().toString().length() > 0) {
					tv_next.setEnabled(true);
					tv_next.setBackgroundResource(R.drawable.btn_blue_shape);
				} else {
					tv_next.setEnabled(false);
					tv_next.setBackgroundResource(R.drawable.btn_gray_shape);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// The company name is filled in by dialogHandler rather than by typing, so this watcher
		// lets a company picked last enable the next button.
		tv_company_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().length() > 0 && et_company_code.getText().toString().length() >= COMPANY_CODE_LENTH
						&& et_company_phone.getText().toString().length() == 11
						&& et_pass.getText().toString().length() >= 4) {
					tv_next.setEnabled(true);
					tv_next.setBackgroundResource(R.drawable.btn_blue_shape);
				} else {
					tv_next.setEnabled(false);
					tv_next.setBackgroundResource(R.drawable.btn_gray_shape);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Every click goes to onClick, which branches on the view id.
		tv_next.setOnClickListener(this);
		tv_get_pass.setOnClickListener(this);
		tv_next.setOnClickListener(this);
		tv_clear_code.setOnClickListener(this);
		tv_clear_phone.setOnClickListener(this);
		title_back.setOnClickListener(this);
		tv_company_name.setOnClickListener(this);
		title_name.setText(context.getResources().getString(R.string.registered_one));
	}

	/**
	 * 重置页面数据
	 */
	public void onResume(){
		// Resets only the verification code, the next button and the countdown. The phone, the
		// company code and company_info keep their values.
		isAllowHandleData = true;
		et_pass.setText("");
		tv_next.setEnabled(false);
		tv_next.setBackgroundResource(R.drawable.btn_gray_shape);
		tv_get_pass.setText(context.getResources().getString(R.string.getPass));
		tv_get_pass.setTextColor(context.getResources().getColor(R.color.green));
		tv_get_pass.setEnabled(true);
		time = RETRY_INTERVAL;
	}

	// An empty number or one that fails the pattern gets a warning toast. The pattern needs 11
	// digits that start with 1, then a digit from 3 to 9: "13912345678" passes, "12912345678"
	// fails. On a pass the control is locked and shows the sending text, and the number travels in
	// the request path with an empty body model.
	private void checkPhoneNum(String phone_num) {
		if (TextUtils.isEmpty(phone_num)) {
			TipsToast.showTips(context, ToastStates.Warning, R.string.write_mobile_phone);
		} else if (!Pattern.matches("1[3-9][0-9]{9}", phone_num)) {
			TipsToast.showTips(context, ToastStates.Warning, R.string.write_right_mobile_phone);
		} else {
			tv_get_pass.setEnabled(false);
			tv_get_pass.setTextColor(context.getResources().getColor(R.color.gray));
			tv_get_pass.setText(context.getResources().getString(R.string.sending));
			connectServer.connectPost(getPassHandler, "/sendsms/" + phone_num, "getPassHandler", new InputBaseModel());
		}
	}

	// 验证码倒计时
	private final Handler TimerHandler = new Handler();

	// 注册请求结果处理
	private final Handler RegistHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The progress dialog is closed before the flag check, so it never stays on screen
			// after the dialog stops.
			Tools.dimissDialog(loadDialog);
			if (!isAllowHandleData) {
				return;
			}
			if (msg != null && msg.obj != null) {
				RegisterOutModel outModel = MapperUtil.JsonToT(context, msg.obj.toString(), RegisterOutModel.class);
				// Success needs Tools.isOK, a non-null content and a null icBad. DialogRegistTwo
				// then gets the new ID and dialogHandler, so the next step can close this dialog.
				if (Tools.isOK(context, outModel, true) && outModel.content != null && outModel.content.icBad == null) {
					DialogRegistTwo.show(context, outModel.content.ID, dialogHandler);
				}
			} else {
				TipsToast.showTips(context, ToastStates.Warning, R.string.net_error);
			}
		}
	};

	// 获取验证码结果处理
	private final Handler getPassHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Tools.dimissDialog(loadDialog);
			if (!isAllowHandleData) {
				return;
			}
			if (msg != null && msg.obj != null) {
				OutputBaseModel outData = MapperUtil.JsonToT(context, msg.obj.toString(), OutputBaseModel.class);
				// Only a successful reply starts the countdown, with the first tick one second
				// later. A failed reply or an empty message restores the get-code control at once.
				if (Tools.isOK(context, outData, true)) {
					TimerHandler.postDelayed(Timer, 1000);
				} else {
					TimerHandler.removeCallbacks(Timer);
					tv_get_pass.setText(context.getResources().getString(R.string.getPass));
					tv_get_pass.setTextColor(context.getResources().getColor(R.color.green));
					tv_get_pass.setEnabled(true);
					time = RETRY_INTERVAL;
				}
			} else {
				TipsToast.showTips(context, ToastStates.Error, R.string.net_error);
				TimerHandler.removeCallbacks(Timer);
				tv_get_pass.setText(context.getResources().getString(R.string.getPass));
				tv_get_pass.setTextColor(context.getResources().getColor(R.color.green));
				tv_get_pass.setEnabled(true);
				time = RETRY_INTERVAL;
			}
		}
	};

	// 选择公司及后续页面的回调：what 为 2 时关闭本页
	private final Handler dialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A message with no obj is ignored, even when what is 2, so a sender must attach an
			// object to close this dialog.
			if (msg == null || msg.obj == null) {
				return;
			}
			if (msg.what == 2) {
				dismiss();
			} else {
				// Any what other than 2 is treated as the chosen company and cast to MstExpCompCo.
				company_info = (MstExpCompCo) msg.obj;
				tv_company_name.setText(company_info.getCompName());
			}
		}
	};

	// 定时器
	private final Runnable Timer = new Runnable() {
		@Override
		public void run() {
			// Counts down once per second. Starting from 60, the first run shows 59 and reposts
			// itself. The run that brings time to 0 restores the control and resets time to 60,
			// about 60 seconds after the success reply.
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
	public void onClick(View v) {
		switch (v.getId()) {
		// Marks the user as logged in through loginManager and closes the dialog.
		case R.id.tv_submit:
			TipsToast.showTips(context, ToastStates.Suceess, R.string.login_true);
			loginManager.setLogin(true);
			dismiss();
			break;
		case R.id.tv_company_name:
			// The list dialog returns its choice through dialogHandler.
			DialogCompanyList.show(context, dialogHandler);
			break;
		case R.id.tv_get_pass:
			checkPhoneNum(et_company_phone.getText().toString());
			break;
		case R.id.tv_clear_code:
			et_company_code.setText("");
			break;
		case R.id.tv_clear_phone:
			et_company_phone.setText("");
			break;
		case R.id.tv_next:
			// Does nothing until a company is picked. Otherwise it shows a progress dialog, which
			// RegistHandler closes, and sends the phone, the code, the company id and the company
			// code along with the master version.
			if (company_info != null) {
				loadDialog = DialogProgress.show(context);
				connectServer.connectPost(RegistHandler, "/crcs/" + loginManager.getToken(), "RegistHandler",
						new RegisterInModel(loginManager.getMstVerson(), null, null, null,
								et_company_phone.getText().toString(), et_pass.getText().toString(),
								company_info.getCompId(), et_company_code.getText().toString()));
			}
			break;
		case R.id.title_back:
			dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStop() {
		// The flag is cleared and the timer removed first, so no pending reply or tick touches the
		// views. onDestory then clears the static instance, so the next show() builds a fresh
		// dialog.
		isAllowHandleData = false;
		TimerHandler.removeCallbacks(Timer);
		super.onStop();
		onDestory();
	}

	// Does nothing when no instance exists. Otherwise it closes the stored dialog through
	// Tools.dimissDialog and drops the reference.
	public static void onDestory() {
		if (mInstance != null) {
			Tools.dimissDialog(mInstance);
			mInstance = null;
		}
	}
}
