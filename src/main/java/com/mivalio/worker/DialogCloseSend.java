/*
 * Lets the user cancel a send order. The dialog lists cancellation reasons from cached master
 * data, the user picks exactly one, and the finish button posts the order id, order value, reason
 * id and reason text to the server. The static show reuses one dialog in mInstance. It calls
 * show(), then onResume to clear the previous selection, then setID. ColseSendHandler receives the
 * reply: on success it refreshes an open DialogSendRecord, flags the wait-take list for refresh in
 * MainActivity and dismisses. onStop stops reply handling and clears the shared instance.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivalio.worker.model.CloseSendInModel;
import com.mivalio.worker.model.OutputBaseModel;
import com.mivalio.worker.mst.model.MstCrCnlSndOrdRsnCo;
import com.mivalio.worker.net.ConnectServer;
import com.mivalio.worker.utils.CacheData;
import com.mivalio.worker.utils.LoginManager;
import com.mivalio.worker.utils.MapperUtil;
import com.mivalio.worker.utils.TipsToast;
import com.mivalio.worker.utils.ToastStates;
import com.mivalio.worker.utils.Tools;

import java.math.BigDecimal;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
@SuppressLint("HandlerLeak")
public class DialogCloseSend extends Dialog implements android.view.View.OnClickListener, AdapterView.OnItemClickListener {
	private final Context context;
	private TextView title_name;
	private ImageView title_back;
	public static DialogCloseSend mInstance = null;
	private final CacheData cacheData = CacheData.getInstance();
	private final ConnectServer connectServer = ConnectServer.getInstance();
	private ListView listView;
	private Myadapter adapter;
	private TextView tv_finish;
	private TextView tv_dec;
	private String id;
	private LoginManager loginManager;
	private BigDecimal order;
	/**
	 * Reason id of the selected row. Null means nothing is chosen, and the finish button then only
	 * warns.
	 */
	private String close_id = null;
	private String close_txt;
	/**
	 * Reset to true by onResume and set to false by onStop, so a reply that arrives after the
	 * dialog stopped is dropped.
	 */
	private boolean isAllowHandleData = true;

	public DialogCloseSend(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@SuppressWarnings("static-access")
	public static DialogCloseSend show(Context mcontext, String id, BigDecimal order) {
		if (mInstance == null) {
			mInstance = new DialogCloseSend(mcontext, R.style.FullScreenDialog);
		}
		mInstance.show();
		// onResume needs the adapter built in initView. On first display show() has already run
		// onCreate, which itself calls onResume once. setID may follow because id and order are
		// read only when finish is tapped.
		mInstance.onResume();
		mInstance.setID(id, order);
		return mInstance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_close_send);
		this.setCanceledOnTouchOutside(false);
		getWindow().setWindowAnimations(R.style.BottomToTopAnim);
		loginManager = LoginManager.getInstance(context);
		initView();
		onResume();
	}

	private void initView() {
		title_name = (TextView) findViewById(R.id.title_content);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setVisibility(View.VISIBLE);
		title_back.setOnClickListener(this);
		title_name.setText(context.getResources().getString(R.string.send_close));
		tv_dec = (TextView) findViewById(R.id.tv_dec);
		tv_finish = (TextView) findViewById(R.id.tv_finish);
		tv_finish.setOnClickListener(this);
		// The description appends the getTm value divided by 60 with integer division as the
		// minute count: 1800 gives 30, and 90 gives 1.
		tv_dec.setText(String.format(context.getResources().getString(R.string.close_dec),
				cacheData.getMst_data().crCnlCnt.getDayCnlCnt()) + "。\n取消后，"
				+ cacheData.getMst_data().crReRevOrdTm.getTm().intValue() / 60 + "分钟内无法接收到寄件需求。");
		listView = (ListView) findViewById(R.id.list);
		adapter = new Myadapter(context, cacheData.getMst_data().crCnlSndOrdRsn);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	protected void onResume() {
		isAllowHandleData = true;
		close_id = null;
		// Clears every row's isCheck, so a reused dialog starts with no reason marked.
		adapter.closeALLCheck();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_finish:
			if (close_id == null) {
				TipsToast.showTips(context, ToastStates.Warning, R.string.no_reason);
			} else {
				DialogProgress.show(context);
				// The tag string must match the one passed to refuseHandleData in onStop.
				connectServer.connectPost(
						ColseSendHandler,
						"/so/cnl/r/g/" + loginManager.getUserId(),
						"ColseSendHandler",
						new CloseSendInModel(loginManager.getMstVerson(), null, null, null, id, order, close_id,
								close_txt));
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		adapter.Check(position);
	}

	class Myadapter extends BaseAdapter {
		private final List<MstCrCnlSndOrdRsnCo> data;
		private final Context context;

		public Myadapter(Context c, List<MstCrCnlSndOrdRsnCo> list) {
			data = list;
			context = c;
		}

		/**
		 * Single choice: only the tapped row is flagged, and the outer close_id and close_txt take
		 * its values. Tapping position 2 of four rows leaves the flags false, false, true, false.
		 */
		public void Check(int index) {
			for (int i = 0; i < data.size(); i++) {
				data.get(i).isCheck = (i == index);
			}
			close_id = data.get(index).getRsnId();
			close_txt = data.get(index).getTxt();
			notifyDataSetChanged();
		}

		/**
		 * Resets only the flags. close_id is cleared separately in onResume.
		 */
		public void closeALLCheck() {
			for (MstCrCnlSndOrdRsnCo mstCrCnlSndOrdRsnCo : data) {
				mstCrCnlSndOrdRsnCo.isCheck = false;
			}
			notifyDataSetChanged();
		}

		class ViewHolder {
			TextView tv_context;
			TextView tv_checkBox;
		}

		@Override
		public int getCount() {
			return (data == null) ? 0 : data.size();
		}

		@Override
		public MstCrCnlSndOrdRsnCo getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int possion, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.dialog_close_send_list_item, null);
				holder.tv_checkBox = (TextView) convertView.findViewById(R.id.tv_checkBox);
				holder.tv_context = (TextView) convertView.findViewById(R.id.tv_context);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_context.setText(getItem(possion).getTxt());
			// The check state is drawn as a background image. Both branches set it, so a recycled
			// row never shows a stale mark.
			holder.tv_checkBox
					.setBackgroundResource((getItem(possion).isCheck) ? R.drawable.check_box_press_circle
							: R.drawable.check_box_nomarl_circle);
			return convertView;
		}

	}

	public void setID(String id, BigDecimal order) {
		this.id = id;
		this.order = order;
	}

	private final Handler ColseSendHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The progress dialog is closed for every reply, including ones that are then ignored.
			Tools.dimissDialog(DialogProgress.mInstance);
			if (isAllowHandleData) {
				// A missing message or payload is reported as a network error. A parsed reply that
				// fails isOK leaves the dialog open.
				if (msg != null && msg.obj != null) {
					OutputBaseModel model =  MapperUtil.JsonToT(context,
							msg.obj.toString(), OutputBaseModel.class);
					if (Tools.isOK(context, model, true)) {
						if (DialogSendRecord.mInstance != null)
							DialogSendRecord.mInstance.onRefresh();
						MainActivity.isRefreshWaitTakeList = true;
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
		// The flag and refuseHandleData stop late replies first. onDestory then clears mInstance,
		// so the next show starts a new dialog.
		isAllowHandleData = false;
		connectServer.refuseHandleData("ColseSendHandler");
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
