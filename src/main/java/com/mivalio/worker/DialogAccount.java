/*
 * Shows the account screen as a single full-screen dialog with the current balance and a paged
 * list of money records fetched from the server. Every fetch posts through connectServer with the
 * tag "balanceHandler". balanceHandler parses the reply, sets the balance, switches between the
 * list, loading, no-content and network-error layouts through Tools, and appends records to
 * MyAdapter. Page_num is shared: requests send it, and the handler advances it after each page it
 * appends. onStop blocks late replies and clears the static instance, so the next show builds a
 * fresh dialog.
 */
package com.mivalio.worker;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivalio.worker.View.XListView;
import com.mivalio.worker.model.MoneyInModel;
import com.mivalio.worker.model.MoneyOutModel;
import com.mivalio.worker.model.MoneyWithdrawRecordModel;
import com.mivalio.worker.net.ConnectServer;
import com.mivalio.worker.utils.CacheData;
import com.mivalio.worker.utils.LoginManager;
import com.mivalio.worker.utils.MapperUtil;
import com.mivalio.worker.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

@SuppressLint("HandlerLeak")
@TargetApi(16)
public class DialogAccount extends Dialog implements View.OnClickListener,
		XListView.IXListViewListener {
	/**
	 * The single instance handed out by show; onDestory resets it to null so a stopped dialog is
	 * not reused.
	 */
	public static DialogAccount mInstance = null;
	private LoginManager loginManager;
	private TextView title_name,tv_remain_gold, tv_title;
	private ImageView title_back;
	private Context context;
	private XListView list;
	private MyAdapter adapter;
	/**
	 * Page index sent with the next request. 0 means the list is rebuilt, and it grows only after
	 * a page with a non-null list arrives, so a failed load-more retries the same page.
	 */
	private int Page_num = 0;
	private final ConnectServer connectServer = ConnectServer.getInstance();
	// 是否允许处理数据
	private boolean isAllowHandleData = true;
	private RelativeLayout RL_loading, RL_not_context, RL_net;
	private LinearLayout ll_band_bank;
	private RelativeLayout rl_record;
	private MoneyOutModel model;
	/**
	 * A new or reused dialog is shown before onResume, because show() runs onCreate on first
	 * display and onResume needs the views initView finds there.
	 */
	public static DialogAccount show(Context context) {
		if (mInstance == null) {
			mInstance = new DialogAccount(context,
					R.style.FullScreenDialog);
			mInstance.show();
			mInstance.onResume();
		} else {
			mInstance.show();
			mInstance.onResume();
		}
		return mInstance;
	}
	public DialogAccount(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public DialogAccount(Context context) {
		super(context);
	}

	/**
	 * 
	 * Description 请求数据 ： 账户余额与收支明细
	 */
	private final Handler balanceHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The progress dialog is dismissed before the isAllowHandleData check, so it closes
			// even when a reply is ignored after onStop.
			Tools.dimissDialog(DialogProgress.mInstance);
			if (isAllowHandleData) {
				// Both the refresh header and the load-more footer are stopped, since one handler
				// serves both kinds of request.
				list.stopRefresh();
				list.stopLoadMore();
				if (msg != null && msg.obj != null) {
					model = MapperUtil
							.JsonToT(context, msg.obj.toString(), MoneyOutModel.class);
					if (Tools.isOK(context, model, true)) {
						if(model.content != null){
						// A missing balance shows as "￥0"; otherwise the balance's toString
						// follows the sign.
						tv_remain_gold.setText("￥"+(model.content.balance!=null?model.content.balance.toString():"0"));
						Tools.Load_OK_view(list, RL_loading, RL_net,
								RL_not_context);
						if (model.content.list != null) {
							// Page 0 marks a fresh load from resume, retry or pull-to-refresh, so
							// old rows are dropped before the new page is appended.
							if (Page_num == 0)
								adapter.delete();
							Page_num++;
							adapter.addDate(model.content.list);
							// A page under ten records is taken as the last. For example, pages of
							// 10 and then 4 leave Page_num at 2 and set the no-more footer.
							if (model.content.list.size() < 10) {
								list.setfootText(XListView.FOOTER_NOMORE);
							}
						} else {
							// A null list on the first page shows the no-content layout; on a
							// later page it only ends paging.
							if (Page_num == 0)
								Tools.Load_not_context_view(list, RL_loading,
										RL_net, RL_not_context);
							else {
								list.setfootText(XListView.FOOTER_NOMORE);
							}
						}
					} else {
						// A reply rejected by Tools.isOK and one without content both end in the
						// no-content layout.
						Tools.Load_not_context_view(list, RL_loading, RL_net,
								RL_not_context);
					}
					} else {
						Tools.Load_not_context_view(list, RL_loading, RL_net,
								RL_not_context);
					}

				} else {
					// 设置失败界面
					Tools.Load_net_false_view(list, RL_loading, RL_net,
							RL_not_context);
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_account);
		setCanceledOnTouchOutside(false);
		getWindow().setWindowAnimations(R.style.RightToLeftAnim);
		// LoginManager must be ready before initView, since onResume reads bank binding and user
		// id from it.
		loginManager = LoginManager.getInstance(context);
		initView();
	}

	/**
	 * @Description 初始化控件
	 */
	private void initView() {
		title_name = (TextView) findViewById(R.id.title_content);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setVisibility(View.VISIBLE);
		title_back.setOnClickListener(this);
		tv_remain_gold = (TextView) findViewById(R.id.tv_remain_gold);
		tv_title = (TextView) findViewById(R.id.tv_title);
		rl_record = (RelativeLayout) findViewById(R.id.rl_record);
		ll_band_bank = (LinearLayout) findViewById(R.id.ll_band_bank);
		findViewById(R.id.rl_bank).setOnClickListener(this);
		findViewById(R.id.tv_bound_bank_id).setOnClickListener(this);
		list = (XListView) findViewById(R.id.list);
		list.setPullLoadEnable(true);
		list.setPullRefreshEnable(true);
		list.setXListViewListener(this);
		// The adapter starts with no data, so getCount is 0 until the first page arrives.
		adapter = new MyAdapter(null);
		list.setAdapter(adapter);
		loadview();
	}

	/**
	 * Description 加载各种加载状态
	 */
	private void loadview() {
		RL_loading = (RelativeLayout) findViewById(R.id.RL_Loading);
		RL_not_context = (RelativeLayout) findViewById(R.id.RL_not_context);
		RL_net = (RelativeLayout) findViewById(R.id.RL_net);

		// Tapping the no-content or network-error layout re-requests page 0 through onClick.
		RL_not_context.setOnClickListener(this);
		RL_net.setOnClickListener(this);
	}

	public void onResume() {
		// Re-enables reply handling that onStop turned off, then reloads from page 0.
		isAllowHandleData = true;
		title_name.setText(context.getResources().getString(R.string.account_center));
		// Title, record section and bank-binding prompt all follow loginManager.IsBandBank(). With
		// a bank bound, the records show and the prompt hides; otherwise the reverse happens.
		tv_title.setText(context.getResources().getString(loginManager.IsBandBank()?R.string.money_detail:R.string.with_drawal_about));
		rl_record.setVisibility(loginManager.IsBandBank()?View.VISIBLE:View.GONE);
		ll_band_bank.setVisibility(loginManager.IsBandBank()?View.GONE:View.VISIBLE);
		Page_num = 0;
		list.setPullLoadEnable(true);
		Tools.Loading_view(list, RL_loading, RL_net, RL_not_context);
		// The path ends in the user id, and the body carries the master version and page number;
		// the reply arrives in balanceHandler.
		connectServer.connectPost(balanceHandler, "/gtacinfo/g/"+loginManager.getUserId(), "balanceHandler", new MoneyInModel(loginManager.getMstVerson(), null, null,null,Page_num));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_bound_bank_id:
			DialogBoundBankCard.show(context);
			break;
		// Retrying from the no-content or error layout shows the loading layout and restarts at
		// page 0, as onResume does.
		case R.id.RL_not_context:
			Page_num = 0;
			Tools.Loading_view(list, RL_loading, RL_net, RL_not_context);
			connectServer.connectPost(balanceHandler, "/gtacinfo/g/"+loginManager.getUserId(), "balanceHandler", new MoneyInModel(loginManager.getMstVerson(), null, null,null,Page_num));

			break;
		case R.id.RL_net:
			Page_num = 0;
			Tools.Loading_view(list, RL_loading, RL_net, RL_not_context);
			connectServer.connectPost(balanceHandler, "/gtacinfo/g/"+loginManager.getUserId(), "balanceHandler", new MoneyInModel(loginManager.getMstVerson(), null, null,null,Page_num));
			break;

		case R.id.title_back:
			dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh resets to page 0 without the loading layout, so existing rows stay until
		// the handler replaces them.
		Page_num = 0;
		list.setPullLoadEnable(true);
		connectServer.connectPost(balanceHandler, "/gtacinfo/g/"+loginManager.getUserId(), "balanceHandler", new MoneyInModel(loginManager.getMstVerson(), null, null,null,Page_num));
	}

	@Override
	public void onLoadMore() {
		// Sends the current Page_num, which the handler already advanced after the previous page.
		connectServer.connectPost(balanceHandler, "/gtacinfo/g/"+loginManager.getUserId(), "balanceHandler", new MoneyInModel(loginManager.getMstVerson(), null, null,null,Page_num));
	}

	@Override
	public void onStop() {
		super.onStop();
		// Turning the flag off and refusing the "balanceHandler" tag keep a reply that arrives
		// after stopping from touching the views.
		isAllowHandleData = false;
		connectServer.refuseHandleData("balanceHandler");
		onDestory();
	}

	/**
	 * Dismisses and forgets the instance; it does nothing when none exists.
	 */
	public static void onDestory() {
		if (mInstance != null) {
			Tools.dimissDialog(mInstance);
			mInstance = null;
		}
	}

	/**
	 * Returns the drawable sized to its minimum width and height, used as the left icon of a
	 * record's status text.
	 */
	private Drawable setDrawbleLeft(int ID) {
		Drawable drawable = context.getResources().getDrawable(ID);
		/// 这一步必须要做,否则不会显示.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		return drawable;
	}

	// /用适配器设置外观
	@SuppressLint("InflateParams") 
	public class MyAdapter extends BaseAdapter {
		private final CacheData cacheData = CacheData.getInstance();
		/**
		 * null stands for an empty list: getCount returns 0, and addDate creates the list on first
		 * use.
		 */
		private List<MoneyWithdrawRecordModel> data;

		public MyAdapter(List<MoneyWithdrawRecordModel> data) {
			this.data = data;
		}

		public List<MoneyWithdrawRecordModel> getData() {
			return data;
		}

		/**
		 * Drops the rows without notifying the list; balanceHandler follows it with addDate, which
		 * notifies.
		 */
		public void delete() {
			this.data = null;
		}

		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		/**
		 * Appends a page and redraws. adddata must be non-null, which balanceHandler checks before
		 * calling.
		 */
		public void addDate(List<MoneyWithdrawRecordModel> adddata) {
			if (data == null) {
				data = new ArrayList<MoneyWithdrawRecordModel>();
			}
			data.addAll(adddata);
			this.notifyDataSetChanged();
		}

		@Override
		public MoneyWithdrawRecordModel getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are inflated once and then reused, with the ViewHolder in the tag saving the
			// lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.dialog_account_list_item_cell, null);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.tv_money = (TextView) convertView
						.findViewById(R.id.tv_money);
				holder.tv_stat = (TextView) convertView
						.findViewById(R.id.tv_stat);
				holder.tv_type = (TextView) convertView
						.findViewById(R.id.tv_type);
				holder.tv_txt = (TextView) convertView.findViewById(R.id.tv_txt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv_time.setText(getItem(position).tm);
			// When inOutFlg is "1" the amount gets a minus sign and red text; otherwise it gets a
			// plus and blue text. For example, amt 50 with flag "1" reads "金额：-50元".
			holder.tv_money.setText("金额："+("1".equals(getItem(position).inOutFlg)?"-":"+")+getItem(position).amt+"元");
			holder.tv_money.setTextColor(context.getResources().getColor("1".equals(getItem(position).inOutFlg)?R.color.red:R.color.blue));
			// For flag "1" the status and type come from the master data's withdrawal-status and
			// outgoing-type lookups; otherwise a fixed label and the incoming-type lookup are
			// used.
			holder.tv_stat.setText("1".equals(getItem(position).inOutFlg)?cacheData.getMst_data().getWithdrawalStat(getItem(position).stat):"快弟账户");
			holder.tv_type.setText("1".equals(getItem(position).inOutFlg)?cacheData.getMst_data().getOutGoldType(getItem(position).typeId):cacheData.getMst_data().getInGoldType(getItem(position).typeId));
			holder.tv_txt.setText(getItem(position).txt);
			// isShow lives on the data item, so a recycled row view shows each record's own
			// expanded state.
			holder.tv_txt.setVisibility(getItem(position).isShow && !StringUtils.isBlank(getItem(position).txt)? View.VISIBLE:View.GONE);
			final ViewHolder holder1 = holder;
			// The listener is replaced on every bind because a reused row holds a new position. It
			// flips that item's isShow and updates only this row's note.
			holder.tv_stat.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getItem(position).isShow = !getItem(position).isShow;
					holder1.tv_txt.setVisibility(getItem(position).isShow
							&& !StringUtils.isBlank(getItem(position).txt) ? View.VISIBLE
							: View.GONE);
				}
			});
			final String stat = getItem(position).stat;
			// With a note, the status gets the info icon and red text and is enabled, so the
			// toggle works. Without one, it is disabled and has no icon.
			if(!StringUtils.isBlank(getItem(position).txt)){
				holder.tv_stat.setCompoundDrawables(
						setDrawbleLeft(R.drawable.info_tip_icon), null,
						null, null);
				holder.tv_stat.setTextColor(context.getResources().getColor(R.color.red));
				holder.tv_stat.setEnabled(true);
			}else{
				holder.tv_stat.setEnabled(false);
				// Without a note, flag "0" gives gray. Otherwise stat "00" gives orange, "01"
				// gives blue, and anything else gives red.
				holder.tv_stat.setTextColor(context.getResources().getColor("0".equals(getItem(position).inOutFlg)?R.color.gray:("00".equals(stat)?R.color.orange:("01".equals(stat)?R.color.blue:R.color.red))));
				holder.tv_stat.setCompoundDrawables(
						null, null,
						null, null);
			}
			return convertView;
		}

		class ViewHolder {
			TextView tv_time,tv_money,tv_stat,tv_txt,tv_type;
		}

	}
}
