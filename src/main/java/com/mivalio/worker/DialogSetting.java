/*
 * Runs a full-screen settings dialog that shows the app version and opens the help and feedback
 * dialogs. It also sends update-check and logout requests whose replies come back through two
 * Handlers. Like the other dialogs, it keeps a single static instance: show reuses it and calls
 * onResume. onStop refuses both request tags, blocks late replies through isAllowHandleData and
 * clears the instance. A successful logout clears the login and work flags, closes the home menu,
 * opens the login dialog and dismisses this dialog.
 */
package com.mivalio.worker;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.mivalio.worker.model.InputBaseModel;
import com.mivalio.worker.model.OutputBaseModel;
import com.mivalio.worker.net.ConnectServer;
import com.mivalio.worker.utils.LoginManager;
import com.mivalio.worker.utils.MapperUtil;
import com.mivalio.worker.utils.TipsToast;
import com.mivalio.worker.utils.ToastStates;
import com.mivalio.worker.utils.Tools;

/**
 * 设置
 * 
 */
@SuppressLint("HandlerLeak")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class DialogSetting extends Dialog implements View.OnClickListener {
	private final ConnectServer connectServer = ConnectServer.getInstance();

	/**
	 * Cleared in onStop so that replies arriving after the dialog has stopped are ignored by both
	 * Handlers.
	 */
	private boolean isAllowHandleData = true;
	static public DialogSetting mInstance;

	private Context context;
	private LoginManager loginManager;
	private OnekeyShare oks;

	private TextView title_name, tv_verson;
	private ImageView title_back;

	public DialogSetting(Context context) {
		super(context);
	}

	/**
	 * Only this constructor stores context, which LoginManager, resources and the Handlers all
	 * need; show always uses it.
	 */
	public DialogSetting(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	/**
	 * Builds the dialog once. Later calls show the same instance and call onResume, since onCreate
	 * does not run again.
	 */
	public static DialogSetting show(Context context) {
		if (mInstance == null) {
			mInstance = new DialogSetting(context, R.style.FullScreenDialog);
			mInstance.show();
		} else {
			mInstance.show();
			mInstance.onResume();
		}
		return mInstance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_setting);
		this.setCanceledOnTouchOutside(false);
		getWindow().setWindowAnimations(R.style.RightToLeftAnim);
		initView();
		onResume();
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		title_name = (TextView) findViewById(R.id.title_content);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setVisibility(View.VISIBLE);
		title_back.setOnClickListener(this);

		loginManager = LoginManager.getInstance(context);

		this.findViewById(R.id.tv_help).setOnClickListener(this);
		this.findViewById(R.id.tv_idea_back).setOnClickListener(this);
		this.findViewById(R.id.tv_login_out).setOnClickListener(this);
		this.findViewById(R.id.ll_verson).setOnClickListener(this);

		tv_verson = (TextView) findViewById(R.id.tv_verson);
		// Shows the version held in ConnectServer.app_version with a leading "v".
		tv_verson.setText("v" + ConnectServer.app_version);

	}

	@SuppressWarnings("deprecation")
	public void onResume() {
		isAllowHandleData = true;
		title_name
				.setText(context.getResources().getString(R.string.setting));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			this.dismiss();
			break;
		case R.id.ll_verson:
			// Sets the MainActivity flag, then posts the check with the stored version behind a
			// progress dialog that CheckUpdateHandler closes.
			MainActivity.isUpdate = true;
			DialogProgress.show(context);
			connectServer.connectPost(CheckUpdateHandler,
					"/ckcv/g/" + loginManager.getUserId(), "CheckUpdateHandler",
					new InputBaseModel(loginManager.getMstVerson(), null, null,
							null));
			break;
		case R.id.tv_login_out:
			DialogProgress.show(context);
			// The logout request sends an InputBaseModel whose fields are all null, unlike the
			// update check, which sends the stored version.
			connectServer.connectPost(LoginOutHandler, "/crlgot/g/"
					+ loginManager.getUserId(), "LoginOutHandler",
					new InputBaseModel(null, null, null, null));
			break;
		case R.id.tv_help:
			DialogHelp.show(context);
			break;
		case R.id.tv_idea_back:
			DialogIdeaBack.show(context);
			break;
		default:
			break;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		this.isAllowHandleData = false;
		connectServer.refuseHandleData("LoginOutHandler");
		connectServer.refuseHandleData("CheckUpdateHandler");
		onDestory();
	}

	public static void onDestory() {
		if (mInstance != null) {
			Tools.dimissDialog(mInstance);
			mInstance = null;
		}
	}

	private final Handler LoginOutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Closes the progress dialog before the isAllowHandleData check, so it closes even if
			// this dialog has already stopped.
			Tools.dimissDialog(DialogProgress.mInstance);
			if (isAllowHandleData) {
				if (msg != null && msg.obj != null) {
					OutputBaseModel output = MapperUtil.JsonToT(context,
							msg.obj.toString(), OutputBaseModel.class);
					if (Tools.isOK(context, output, true)) {
						// Clears the login state before opening DialogLogin. Dismissing this
						// dialog last runs onStop, which clears mInstance.
						loginManager.setLogin(false);
						TipsToast.showTips(context, ToastStates.Suceess,
								R.string.login_out);
						Tools.dimissDialog(DialogHomeMenu.mInstance);
						loginManager.setWork(false);
						DialogLogin.show(context);
						DialogSetting.this.dismiss();
					}
				} else {
					TipsToast.showTips(context, ToastStates.Error,
							R.string.net_error);
				}
			}
		}
	};

	private final Handler CheckUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Tools.dimissDialog(DialogProgress.mInstance);
			if (isAllowHandleData) {
				if (msg != null && msg.obj != null) {
					OutputBaseModel output = MapperUtil.JsonToT(context,
							msg.obj.toString(), OutputBaseModel.class);
					// The result of Tools.isOK is not used; this handler takes no further action
					// on the reply.
					Tools.isOK(context, output, true);
				} else {
					TipsToast.showTips(context, ToastStates.Error,
							R.string.net_error);
				}
			}
		}
	};
}
