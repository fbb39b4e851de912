/*
 * Lets the user enter the amount collected for an order, confirm it in an alert, and post it with
 * the order id, order value and the position from LoginManager. The static show reuses one dialog
 * in mInstance. It calls show(), then setID to store the id, order and caller Handler, then
 * onResume to clear the amount field. On a successful reply CollectionHandler flags the wait-take
 * list in MainActivity, sends order to the caller's Handler and dismisses. onStop turns off reply
 * handling and clears the shared instance.
 */
package com.mivalio.worker;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivalio.worker.model.OutputBaseModel;
import com.mivalio.worker.model.SendOrderPriceInModel;
import com.mivalio.worker.net.ConnectServer;
import com.mivalio.worker.utils.LoginManager;
import com.mivalio.worker.utils.MapperUtil;
import com.mivalio.worker.utils.MyHtml;
import com.mivalio.worker.utils.TipsToast;
import com.mivalio.worker.utils.ToastStates;
import com.mivalio.worker.utils.Tools;

import java.math.BigDecimal;

@SuppressLint("HandlerLeak")
public class DialogCollection extends Dialog implements android.view.View.OnClickListener {
	private final Context context;
	private TextView title_name;
	private ImageView title_back;
	public static DialogCollection mInstance = null;
	private final ConnectServer connectServer = ConnectServer.getInstance();
	private EditText et_money;
	private String id;
	/**
	 * Sent unchanged in the request and handed back to the caller as Message.obj on success.
	 */
	public BigDecimal order;
	private LoginManager loginManager;
	/**
	 * Caller's Handler. Its message carries only obj, so what stays at the default 0.
	 */
	private Handler dialogHandler;
	private boolean isAllowHandleData = true;

	public DialogCollection(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@SuppressWarnings("static-access")
	public static DialogCollection show(Context mcontext, String id, BigDecimal order, Handler handler) {
		if (mInstance == null) {
			mInstance = new DialogCollection(mcontext, R.style.FullScreenDialog);
		}
		mInstance.show();
		mInstance.setID(id, order, handler);
		mInstance.onResume();
		return mInstance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_collection);
		this.setCanceledOnTouchOutside(false);
		getWindow().setWindowAnimations(R.style.BottomToTopAnim);
		loginManager = LoginManager.getInstance(context);
		initView();
	}

	private void initView() {
		title_name = (TextView) findViewById(R.id.title_content);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setVisibility(View.VISIBLE);
		title_back.setOnClickListener(this);
		title_name.setText(context.getResources().getString(R.string.pay_title));
		et_money = (EditText) findViewById(R.id.et_money);
		findViewById(R.id.tv_sumbit).setOnClickListener(this);
	}

	public void onResume() {
		isAllowHandleData = true;
		// Empties the amount left from an earlier display of the reused dialog.
		et_money.setText("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_sumbit:
			// Rejects a field that holds no number (empty, or a lone point) and any amount equal to
			// 0 ("00" or "0.00"). The text is parsed again for the prompt and for the request, so
			// each uses the field's content at that moment.
			if (!et_money.getText().toString().trim().matches("\\d+\\.?\\d*|\\.\\d+")
					|| new BigDecimal(et_money.getText().toString().trim()).signum() == 0)
				TipsToast.showTips(context, ToastStates.Warning, "请输入金额");
			else {
				// The prompt shows the parsed BigDecimal, so "05.50" is displayed as "5.50".
				DialogCustomAlert.getIstance(context, "提示",
						MyHtml.T("您的收款金额为:￥" + MyHtml.orange(new BigDecimal(et_money.getText().toString().trim()).toString())
								+ "，请确认？"), true, true, "取消", null, "确定",
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The alert is closed before the progress dialog opens. The
								// request body adds LoginManager's X and Y values.
								Tools.dimissDialog(DialogCustomAlert.mInstance);
								DialogProgress.show(context);
								connectServer.connectPost(
										CollectionHandler,
										"/so/qfo/r/g/" + loginManager.getUserId(),
										"CollectionHandler",
										new SendOrderPriceInModel(loginManager.getMstVerson(), loginManager.getX(),
												loginManager.getY(), null, id, order, new BigDecimal(et_money
														.getText().toString().trim()), null, null));
							}
						});

			}
			break;
		case R.id.title_back:
			dismiss();
			break;
		default:
			break;
		}
	}

	public void setID(String id, BigDecimal order, Handler dialogHandler) {
		this.id = id;
		this.order = order;
		this.dialogHandler = dialogHandler;
	}

	private final Handler CollectionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The progress dialog is closed for every reply, including ones that are then ignored.
			Tools.dimissDialog(DialogProgress.mInstance);
			if (isAllowHandleData) {
				if (msg != null && msg.obj != null) {
					OutputBaseModel model =  MapperUtil.JsonToT(context,
							msg.obj.toString(), OutputBaseModel.class);
					// Only a reply accepted by isOK notifies the caller and closes the dialog. A
					// missing payload is shown as a network error instead.
					if (Tools.isOK(context, model, true)) {
						MainActivity.isRefreshWaitTakeList= true;
						Message m = dialogHandler.obtainMessage();
						m.obj =order;
						dialogHandler.sendMessage(m);
						dismiss();
					}
				} else {
					TipsToast.showTips(context, ToastStates.Error, R.string.net_error);
				}
			}

		}
	};

	@Override
	protected void onStop() {
		// Setting the flag drops replies that arrive after the dialog stopped. onDestory then
		// clears mInstance, so the next show constructs a new dialog.
		isAllowHandleData = false;
		super.onStop();
		onDestory();
	}

	public static void onDestory() {
		if (mInstance != null) {
			Tools.dimissDialog(mInstance);
			mInstance = null;
		}
	}
}
