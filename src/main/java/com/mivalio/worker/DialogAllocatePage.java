/*
 * Shows a pushed order as a single-instance dialog with a countdown, the customer address and
 * distance, and accept or refuse buttons. Each button shows a progress dialog and posts to the
 * server. AcceptOrderHandler and CloseOrderHandler then dismiss the progress, remove the order's
 * notification by id, stop the ringtone through MediaPlayerTool and close the dialog. The back key
 * is ignored, so the worker must answer with a button. setInfo must run before onResume, which
 * reads info and time.
 */
package com.mivalio.worker;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivalio.worker.View.WaterWave;
import com.mivalio.worker.model.AcceptOrderInModel;
import com.mivalio.worker.model.AcceptOrderOutModel;
import com.mivalio.worker.model.OutputBaseModel;
import com.mivalio.worker.model.PushModel;
import com.mivalio.worker.net.ConnectServer;
import com.mivalio.worker.utils.LoginManager;
import com.mivalio.worker.utils.MapperUtil;
import com.mivalio.worker.utils.MediaPlayerTool;
import com.mivalio.worker.utils.TipsToast;
import com.mivalio.worker.utils.ToastStates;
import com.mivalio.worker.utils.Tools;
import com.mivalio.worker.xg.common.NotificationService;

import java.math.BigDecimal;

/**
 * @Description 用于接受订单时，显示的界面
 */
@SuppressLint("HandlerLeak")
public class DialogAllocatePage extends Dialog implements View.OnClickListener {
	public static DialogAllocatePage mInstance = null;
	private WaterWave water;
	private ImageView img_cricle;
	private LoginManager loginManager;
	private final Context context;
	private TextView tv_time, tv_addr, tv_distance;
	private PushModel info;
	private int time, id;
	private NotificationService notificationService;
	/**
	 * The dialog is shown first so onCreate finds the views, then given the order, then filled by
	 * onResume; a reused instance simply takes the newer order.
	 */
	public static DialogAllocatePage show(Context context, PushModel info,
			int time, int id) {
		if (mInstance == null) {
			mInstance = new DialogAllocatePage(context,
					R.style.SendScreenDialog);
		}
		mInstance.show();
		mInstance.setInfo(info, time, id);
		mInstance.onResume();
		return mInstance;
	}

	public DialogAllocatePage(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_allocate_page);
		setCanceledOnTouchOutside(false);
		water = (WaterWave) findViewById(R.id.water);
		img_cricle = (ImageView) findViewById(R.id.img_cricle);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_addr = (TextView) findViewById(R.id.tv_addr);
		tv_distance = (TextView) findViewById(R.id.tv_distance);
		findViewById(R.id.tv_no).setOnClickListener(this);
		findViewById(R.id.tv_yes).setOnClickListener(this);
		notificationService = NotificationService.getInstance(context);
		loginManager = LoginManager.getInstance(context);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The wave starts centred in its view, with a radius of half the circle image's width;
		// these sizes are read once the window has focus.
		water.start(water.getWidth() / 2, water.getHeight() / 2,
				img_cricle.getWidth() / 2);
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onBackPressed() {
		// 屏蔽返回键
		return;
	}

	protected void onResume() {
		isAllowHandleData = true;
		// Single-digit times get a leading zero: 7 shows as "07" and 12 as "12".
		tv_time.setText("倒计时00："
				+ (time >= 10 ? time : (0 + "" + time)));
		tv_addr.setText("客户位置：" + info.getAddr());
		// A missing distance or one below 100 shows as "小于100"; for example, 250 reads "距离250米".
		tv_distance.setText("距离"+ (info.distance == null?"小于100":(info.distance.compareTo(new BigDecimal(100))<0?"小于100":info.distance))+"米");
	}

	private void setInfo(PushModel info, int time, int id) {
		this.info = info;
		this.time = time;
		this.id = id;
	}

	// 是否允许处理数据
	private boolean isAllowHandleData = true;
	private final ConnectServer connectServer = ConnectServer.getInstance();
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_no:
			// Refusing sends only the order's ID and order fields, with no coordinates or address.
			DialogProgress.show(context);
			// 取消
			connectServer.connectPost(CloseOrderHandler, "/so/refuse/g/"+loginManager.getUserId(), "CloseOrderHandler", new AcceptOrderInModel(loginManager.getMstVerson(),null, null, null, info.ID,info.order,null));

			break;
		case R.id.tv_yes:

			// 接受
			DialogProgress.show(context);
			// Accepting also sends the worker's stored coordinates and address.
			connectServer.connectPost(AcceptOrderHandler, "/so/rev/g/"+loginManager.getUserId(), "AcceptOrderHandler", new AcceptOrderInModel(loginManager.getMstVerson(),loginManager.getX(),loginManager.getY(), null, info.ID,info.order,loginManager.getAddress()));

			break;
		case R.id.title_back:
			Tools.dimissDialog(this);
			break;
		default:
			break;
		}
	}
	
	private final Handler AcceptOrderHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Tools.dimissDialog(DialogProgress.mInstance);
			if (isAllowHandleData) {
				if (msg != null && msg.obj != null) {
					// 解析json结果
					AcceptOrderOutModel model = MapperUtil.JsonToT(context,msg.obj.toString(), AcceptOrderOutModel.class);
					if (Tools.isOK(context, model, true)){
						// On success the main screen is flagged to refresh its wait-take list and
						// opens it.
						MainActivity.isRefreshWaitTakeList = true;
						MainActivity.openWaitTakeList();
					}
						// The notification, ringtone and dialog are cleared whether or not
						// Tools.isOK accepted the reply. Only a missing reply keeps the dialog
						// open, with a network-error toast.
						notificationService.delete(id);
						MediaPlayerTool.getInstance(context).stop_Call();
						dismiss();
				} else {
					TipsToast.showTips(context, ToastStates.Error, R.string.net_error);
				}
			}
		};
	};
	private final Handler CloseOrderHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Tools.dimissDialog(DialogProgress.mInstance);
			if (isAllowHandleData) {
				if (msg != null && msg.obj != null) {
					// 解析json结果
					OutputBaseModel model = MapperUtil.JsonToT(context,msg.obj.toString(), OutputBaseModel.class);
					// The refusal's result goes only to Tools.isOK; the dialog closes either way.
					Tools.isOK(context, model, true);
						notificationService.delete(id);
						MediaPlayerTool.getInstance(context).stop_Call();
						dismiss();
				} else {
					TipsToast.showTips(context, ToastStates.Error, R.string.net_error);
				}
			}
		};
	};
	@Override
	protected void onStop() {
		// Once the dialog stops, late replies to either request are ignored, and the instance is
		// cleared for the next push.
		isAllowHandleData = false;
		connectServer.refuseHandleData("AcceptOrderHandler");
		connectServer.refuseHandleData("CloseOrderHandler");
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
