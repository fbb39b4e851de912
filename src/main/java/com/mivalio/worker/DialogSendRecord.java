/*
 * Shows a full-screen list of the user's send records, loaded page by page from the server, and
 * lets the user switch into a delete mode, tick records and delete them. One static instance is
 * reused: show builds it once and, on later calls, shows it again and calls onResume, which resets
 * delete mode and requests page 0. Each request goes through connectServer.connectPost with a
 * Handler and a string tag, and the reply arrives in sendRecordHandler or DeletHandler. A
 * successful delete starts a fresh page-0 load. onStop refuses both tags, blocks late replies
 * through isAllowHandleData and clears the static instance.
 */
package com.mivalio.worker;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivalio.worker.View.XListView;
import com.mivalio.worker.adapter.SendRecordAdapter;
import com.mivalio.worker.model.DelSendInModel;
import com.mivalio.worker.model.OutputBaseModel;
import com.mivalio.worker.model.SendRecordInModel;
import com.mivalio.worker.model.SendRecordOutModel;
import com.mivalio.worker.net.ConnectServer;
import com.mivalio.worker.utils.CacheData;
import com.mivalio.worker.utils.LoginManager;
import com.mivalio.worker.utils.MapperUtil;
import com.mivalio.worker.utils.TipsToast;
import com.mivalio.worker.utils.ToastStates;
import com.mivalio.worker.utils.Tools;

/**
 * 寄件，历史记录
 * 
 */
@SuppressLint("HandlerLeak")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class DialogSendRecord extends Dialog implements View.OnClickListener,
		XListView.IXListViewListener, AdapterView.OnItemClickListener {
	/**
	 * Holds both Handlers' requests; refuseHandleData in onStop uses the same tag strings passed
	 * here.
	 */
	private final ConnectServer connectServer = ConnectServer.getInstance();
	private final CacheData cacheData = CacheData.getInstance();

	/**
	 * Set false in onStop and true again in onResume; both Handlers check it so replies that
	 * arrive after the dialog stops change nothing.
	 */
	private boolean isAllowHandleData = true;
	private boolean isCheckAll = false;
	private boolean isDel = false;
	/**
	 * Next page to request: 0 means the first page, and each reply carrying a non-null list adds
	 * one. For example, after pages 0 and 1 have loaded it is 2, which onLoadMore sends next.
	 */
	private int Page_num = 0;
	/**
	 * Shared by show and onDestory so at most one instance is kept through this field; onDestory
	 * sets it back to null.
	 */
	static public DialogSendRecord mInstance;

	private Context context;
	private LoginManager loginManager;

	private TextView title_name, title_add, tv_chose_all, tv_chose_msg, tv_del;
	private ImageView title_back;
	private LinearLayout rl_del;

	private XListView list;
	private RelativeLayout RL_loading, RL_net, RL_not_context;
	private SendRecordAdapter adapter;

	public DialogSendRecord(Context context) {
		super(context);
	}

	/**
	 * The only constructor that stores context, which resources, LoginManager and the adapter all
	 * need; show always uses this one.
	 */
	public DialogSendRecord(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	/**
	 * On first use the dialog is built and shown, and onCreate then loads page 0. On later calls
	 * onResume is called directly, because onCreate does not run again.
	 */
	public static DialogSendRecord show(Context context) {
		if (mInstance == null) {
			mInstance = new DialogSendRecord(context, R.style.FullScreenDialog);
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
		setContentView(R.layout.dialog_send_record);
		this.setCanceledOnTouchOutside(false);
		getWindow().setWindowAnimations(R.style.RightToLeftAnim);
		initView();
		// Starts the first load only after initView has set up the views and the adapter.
		onResume();
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		title_name = (TextView) findViewById(R.id.title_content);
		title_add = (TextView) findViewById(R.id.title_add);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setVisibility(View.VISIBLE);
		title_back.setOnClickListener(this);

		title_add.setVisibility(View.VISIBLE);
		title_add.setOnClickListener(this);
		title_add.setText("删除");

		loginManager = LoginManager.getInstance(context);

		tv_chose_all = (TextView) findViewById(R.id.tv_chose_all);
		tv_chose_msg = (TextView) findViewById(R.id.tv_chose_msg);
		tv_del = (TextView) findViewById(R.id.tv_del);
		rl_del = (LinearLayout) findViewById(R.id.rl_del);

		tv_chose_all.setOnClickListener(this);
		tv_del.setOnClickListener(this);

		list = (XListView) findViewById(R.id.list);
		list.setPullLoadEnable(true);
		list.setPullRefreshEnable(true);
		list.setXListViewListener(this);
		// Starts with no data, so title_add reports there are no orders until the first reply
		// fills the adapter.
		adapter = new SendRecordAdapter(context, null);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		loadview();
	}

	private void loadview() {
		RL_loading = (RelativeLayout) findViewById(R.id.RL_Loading);
		RL_not_context = (RelativeLayout) findViewById(R.id.RL_not_context);
		RL_net = (RelativeLayout) findViewById(R.id.RL_net);

		RL_not_context.setOnClickListener(this);
		RL_net.setOnClickListener(this);
	}

	/**
	 * Leaves delete mode, updates the selected-count text and requests page 0 behind the loading
	 * view. isCheckAll is not reset here; sendRecordHandler resets it when the page-0 reply
	 * arrives.
	 */
	@SuppressWarnings("deprecation")
	public void onResume() {
		isAllowHandleData = true;
		isDel = false;
		title_add.setText("删除");
		adapter.setIsDel(isDel);
		rl_del.setVisibility(View.GONE);
		title_name.setText(context.getResources()
				.getString(R.string.send_record));
		tv_chose_msg.setText(String.format(
				context.getResources().getString(R.string.chose_num),
				adapter.getCheckNum()));
		Page_num = 0;
		// 请求数据
		Tools.Loading_view(list, RL_loading, RL_net, RL_not_context);
		connectServer.connectPost(
				sendRecordHandler,
				"/gcrhord/g/" + loginManager.getUserId(),
				"sendRecordHandler",
				new SendRecordInModel(loginManager.getMstVerson(), null, null,
						null, Page_num));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			this.dismiss();
			break;
		case R.id.title_add:
			// Delete mode can only be turned on while the adapter holds records; otherwise a
			// warning is shown.
			if (adapter.getData() != null && adapter.getData().size() > 0) {
				isDel = !isDel ? true : false;
				title_add.setText(isDel ? "取消" : "删除");
				adapter.setIsDel(isDel);
				rl_del.setVisibility(isDel ? View.VISIBLE : View.GONE);
			} else {
				TipsToast.showTips(context, ToastStates.Warning, "您没有订单！");
			}

			break;
		// Tapping either the empty view or the network-error view retries from page 0, with the
		// loading view shown.
		case R.id.RL_not_context:
			Page_num = 0;
			Tools.Loading_view(list, RL_loading, RL_net, RL_not_context);
			connectServer
					.connectPost(
							sendRecordHandler,
							"/gcrhord/g/" + loginManager.getUserId(),
							"sendRecordHandler",
							new SendRecordInModel(loginManager.getMstVerson(),
									null, null, null, Page_num));
			break;
		case R.id.RL_net:
			Page_num = 0;
			Tools.Loading_view(list, RL_loading, RL_net, RL_not_context);
			connectServer
					.connectPost(
							sendRecordHandler,
							"/gcrhord/g/" + loginManager.getUserId(),
							"sendRecordHandler",
							new SendRecordInModel(loginManager.getMstVerson(),
									null, null, null, Page_num));
			break;
		case R.id.tv_chose_all:
			// Toggles select-all, swaps the tick icon and pushes the state to the adapter. The
			// count text is then reread from the adapter, not worked out here.
			isCheckAll = !isCheckAll;
			tv_chose_all.setCompoundDrawables(
					setDrawbleLeft(isCheckAll ? R.drawable.record_check_press_ico
							: R.drawable.record_check_nomarl_ico), null, null,
					null);
			adapter.setCheckAll(isCheckAll);
			tv_chose_msg.setText(String.format(
					context.getResources().getString(R.string.chose_num),
					adapter.getCheckNum()));
			break;
		case R.id.tv_del:
			// Treats a null list and an empty list the same: nothing is sent and a warning is
			// shown.
			if (adapter.getCheckItems() == null
					|| (adapter.getCheckItems() != null && adapter
							.getCheckItems().size() < 1)) {
				TipsToast.showTips(context, ToastStates.Warning, "请选择要删除的订单！");
			} else {
				// The progress dialog opened here is closed at the top of DeletHandler, whatever
				// the reply.
				DialogProgress.show(context);
				connectServer.connectPost(
						DeletHandler,
						"/dcho/g/" + loginManager.getUserId(),
						"DeletHandler",
						new DelSendInModel(loginManager.getMstVerson(), null,
								null, null, adapter.getCheckItems()));
			}

			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Row clicks only toggle selection in delete mode. The list's positions are one ahead of
		// the adapter's indexes, so position 0 is skipped and position 3 ticks adapter item 2.
		if (position != 0 && isDel) {
			adapter.setCheck(position - 1);
			tv_chose_msg.setText(String.format(
					context.getResources().getString(R.string.chose_num),
					adapter.getCheckNum()));
		}
	}

	/**
	 * setCompoundDrawables draws nothing for a drawable without bounds. Setting them to the
	 * minimum size makes the icon show at its natural size.
	 */
	private Drawable setDrawbleLeft(int Resource) {
		Drawable drawable = context.getResources().getDrawable(Resource);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		return drawable;
	}

	@Override
	public void onRefresh() {
		Page_num = 0;
		list.setPullLoadEnable(true);
		connectServer.connectPost(sendRecordHandler,
				"/gcrhord/g/" + loginManager.getUserId(), "sendRecordHandler",
				new SendRecordInModel(loginManager.getMstVerson(), null, null,
						null, Page_num));
	}

	@Override
	public void onLoadMore() {
		connectServer.connectPost(sendRecordHandler,
				"/gcrhord/g/" + loginManager.getUserId(), "sendRecordHandler",
				new SendRecordInModel(loginManager.getMstVerson(), null, null,
						null, Page_num));
	}

	@Override
	public void onStop() {
		super.onStop();
		this.isAllowHandleData = false;
		connectServer.refuseHandleData("sendRecordHandler");
		connectServer.refuseHandleData("DeletHandler");
		// Dismissing the dialog also reaches here, so the next show builds a new instance.
		onDestory();
	}

	public static void onDestory() {
		if (mInstance != null) {
			Tools.dimissDialog(mInstance);
			mInstance = null;
		}
	}

	/**
	 * Always stops both pull indicators first. A null message means the request failed, so the
	 * network-error view is shown. A reply that fails Tools.isOK, or has no content, shows the
	 * empty view.
	 */
	private final Handler sendRecordHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isAllowHandleData) {
				list.stopRefresh();
				list.stopLoadMore();
				if (msg != null && msg.obj != null) {
					SendRecordOutModel output = MapperUtil.JsonToT(context,
							msg.obj.toString(), SendRecordOutModel.class);
					if (Tools.isOK(context, output, true)) {
						if (output.content != null) {
							Tools.Load_OK_view(list, RL_loading, RL_net,
									RL_not_context);
							if (output.content.list != null) {
								// A page-0 reply replaces the old data: the adapter is cleared and
								// select-all is reset before the new rows are added.
								if (Page_num == 0) {
									adapter.delete();
									isCheckAll = false;
									tv_chose_all.setCompoundDrawables(
											setDrawbleLeft(R.drawable.record_check_nomarl_ico),
											null, null, null);
									tv_chose_msg.setText(String.format(
											context.getResources().getString(
													R.string.chose_num),
											adapter.getCheckNum()));
								}
								Page_num++;
								adapter.addDate(output.content.list);
								// A list of fewer than 10 items is treated as the last page. For
								// example, 7 rows sets the footer to no-more, while 10 rows leaves
								// load-more enabled.
								if (output.content.list.size() < 10) {
									list.setfootText(XListView.FOOTER_NOMORE);
								}
							} else {
								// A null list on page 0 means there are no records at all. On a
								// later page it only means no more records.
								if (Page_num == 0) {
									Tools.Load_not_context_view(list,
											RL_loading, RL_net, RL_not_context);
								} else {
									list.setfootText(XListView.FOOTER_NOMORE);
								}

							}
						} else {
							Tools.Load_not_context_view(list, RL_loading,
									RL_net, RL_not_context);
						}
					} else {
						Tools.Load_not_context_view(list, RL_loading, RL_net,
								RL_not_context);
					}
				} else {
					Tools.Load_net_false_view(list, RL_loading, RL_net,
							RL_not_context);
				}
			}
		}
	};

	private final Handler DeletHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Closes the progress dialog before the isAllowHandleData check, so it also closes
			// after the send-record dialog has stopped.
			Tools.dimissDialog(DialogProgress.mInstance);
			if (isAllowHandleData) {
				if (msg != null && msg.obj != null) {
					OutputBaseModel output = MapperUtil.JsonToT(context,
							msg.obj.toString(), OutputBaseModel.class);
					if (Tools.isOK(context, output, true)) {
						// A successful delete reloads from page 0, so the removed rows disappear
						// and the page-0 branch clears the selection.
						Page_num = 0;
						TipsToast.showTips(context, ToastStates.Suceess,
								R.string.del_ok);
						Tools.Loading_view(list, RL_loading, RL_net,
								RL_not_context);
						connectServer.connectPost(sendRecordHandler,
								"/gcrhord/g/" + loginManager.getUserId(),
								"sendRecordHandler",
								new SendRecordInModel(loginManager
										.getMstVerson(), null, null, null,
										Page_num));
					}
				} else {
					TipsToast.showTips(context, ToastStates.Warning,
							R.string.net_error);
				}
			}
		}
	};

}
