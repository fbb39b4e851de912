/*
 * Shows the tracking history of one parcel order in a full-screen dialog: the company logo and
 * name, the order number, a delivered or in-transit label, and a list of events. show() reuses the
 * shared instance and passes the data to onResume, which fills the header and hands the event list
 * to the adapter. Pulling the list down sends a GET for the same company and order.
 * KuaidiInfoHandler parses the reply and, on success, runs onResume again with the new model.
 * onStop stops reply handling and clears the shared instance.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivalio.worker.View.XListView;
import com.mivalio.worker.imgloader.ImageLoader;
import com.mivalio.worker.model.OrderQueryItemModel;
import com.mivalio.worker.model.OrderQueryModel;
import com.mivalio.worker.mst.model.MstExpCompCo;
import com.mivalio.worker.net.ConnectServer;
import com.mivalio.worker.utils.MapperUtil;
import com.mivalio.worker.utils.TipsToast;
import com.mivalio.worker.utils.ToastStates;
import com.mivalio.worker.utils.Tools;

import java.util.List;

@SuppressLint({ "HandlerLeak", "InflateParams" })
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class DialogQueryResult extends Dialog implements View.OnClickListener, XListView.IXListViewListener {

	// Shared instance that show() reuses while it is not null. onDestory clears it.
	public static DialogQueryResult mInstance;
	private final Context context;
	private XListView list;
	private ImageView title_back, img_company_logo;
	private MyAdapter adapter;
	private TextView title_name,tv_send_ok,tv_send_coming, tv_company_name, tv_code;
	private ImageLoader imageLoader;
	// The last model shown. onResume replaces it on each show and on each successful refresh.
	private OrderQueryModel order_info;
	private MstExpCompCo companyData;
	private String order_id;

	private final ConnectServer connectServer = ConnectServer.getInstance();
	private boolean isAllowHandleData = true;

	public DialogQueryResult(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kuaidi_query_result);
		setCanceledOnTouchOutside(false);
		getWindow().setWindowAnimations(R.style.BottomToTopAnim);
		// The loader is used only for the company logo in onResume.
		imageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
		initView();
	}

	private void initView() {
		title_name = (TextView) findViewById(R.id.title_content);
		tv_company_name = (TextView) findViewById(R.id.tv_company_name);
		tv_code = (TextView) findViewById(R.id.tv_code);
		tv_send_ok = (TextView) findViewById(R.id.tv_send_ok);
		tv_send_coming = (TextView) findViewById(R.id.tv_send_coming);
		title_back = (ImageView) findViewById(R.id.title_back);
		img_company_logo = (ImageView) findViewById(R.id.img_company_logo);
		title_back.setVisibility(View.VISIBLE);
		title_back.setOnClickListener(this);
		title_name
				.setText(context.getResources().getString(R.string.query_result));
		list = (XListView) findViewById(R.id.list);
		adapter = new MyAdapter(context, null);
		list.setAdapter(adapter);
		list.setXListViewListener(this);
		// Only pull-to-refresh is on. It drives onRefresh, while onLoadMore does nothing.
		list.setPullLoadEnable(false);
		list.setPullRefreshEnable(true);
	}

	public static DialogQueryResult show(Context context,
			OrderQueryModel order_info, MstExpCompCo companyData,
			String order_id) {
		// An existing dialog is reused along with its views. show() comes first because the first
		// show runs onCreate, which binds the views and the loader that onResume needs.
		if (mInstance == null) {
			mInstance = new DialogQueryResult(context, R.style.FullScreenDialog);
		}
		mInstance.show();
		mInstance.onResume(order_info, companyData, order_id);
		return mInstance;
	}

	// Stores the order id and company so a later refresh can rebuild the query, then fills the
	// header. A state of "3" shows the sent label and hides the coming one. Any other state, null
	// included, does the reverse.
	public void onResume(OrderQueryModel order_info, MstExpCompCo companyData,
			String order_id) {
		this.order_id = order_id;
		this.order_info = order_info;
		this.companyData = companyData;
		imageLoader.loadImage(ConnectServer.URL_IMG + companyData.getPath(),
				img_company_logo, true);
		tv_company_name.setText(companyData.getCompName());
		tv_code.setText("订单号 : " + order_id);
		if ("3".equals(this.order_info.state)) {
			tv_send_ok.setVisibility(View.VISIBLE);
			tv_send_coming.setVisibility(View.GONE);
		}else{
			tv_send_ok.setVisibility(View.GONE);
			tv_send_coming.setVisibility(View.VISIBLE);
		}
		// setData also notifies the list, so the rows redraw at once. A null list shows no rows.
		adapter.setData(this.order_info.data);

	}

	@SuppressLint("InflateParams")
	private class MyAdapter extends BaseAdapter {

		public Context context;
		public List<OrderQueryItemModel> data;

		public MyAdapter(Context context, List<OrderQueryItemModel> data) {
			this.context = context;
			this.data = data;
		}

		@Override
		public int getCount() {
			// Null data counts as empty, which is the state before the first setData.
			return data != null ? data.size() : 0;
		}

		@Override
		public OrderQueryItemModel getItem(int position) {
			return data.get(position);
		}

		public void setData(List<OrderQueryItemModel> data) {
			this.data = data;
			this.notifyDataSetChanged();
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled. The holder is built and tagged only when convertView is null, and
			// a reused view gets its holder back from the tag.
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_item_kuaidi_query_result, null);
				holder.time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tv_context = (TextView) convertView
						.findViewById(R.id.tv_context);
				holder.img_circle = (ImageView) convertView.findViewById(R.id.img_circle);
				holder.top = convertView.findViewById(R.id.top);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The first row gets blue text, the blue circle and a hidden top view. Every other row
			// is gray with the white circle and a visible top view. Both branches set every field
			// because recycled views keep their old settings.
			if(position == 0){
				holder.time.setTextColor(context.getResources().getColor(R.color.blue_text));
				holder.tv_context.setTextColor(context.getResources().getColor(R.color.blue_text));
				holder.img_circle.setImageDrawable(context.getResources().getDrawable(R.drawable.circle_blue_ico));
				holder.top.setVisibility(View.INVISIBLE);
			}else{
				holder.time.setTextColor(context.getResources().getColor(R.color.gray));
				holder.tv_context.setTextColor(context.getResources().getColor(R.color.gray));
				holder.img_circle.setImageDrawable(context.getResources().getDrawable(R.drawable.circle_white_ico));
				holder.top.setVisibility(View.VISIBLE);
			}
			holder.time.setText(getItem(position).time);
			holder.tv_context.setText(getItem(position).context);
			return convertView;
		}

		class ViewHolder {
			TextView time, tv_context;
			View top;
			ImageView img_circle;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			dismiss();
			break;

		default:
			break;
		}
	}

	public Handler KuaidiInfoHandler = new Handler() {
		public void handleMessage(Message msg) {

			if (isAllowHandleData) {
				// Stops the refresh animation before any parsing, so it ends on success and on
				// each failure while handling is allowed.
				list.stopRefresh();
				if (msg != null && msg.obj != null) {
					OrderQueryModel model = MapperUtil
							.JsonToT(context, msg.obj.toString(),
									OrderQueryModel.class);
					if (model != null) {

						// Only status "200" replaces the rows and the state. Any other status keeps
						// the current list and shows an error.
						if ("200".equals(model.status)) {
							// The refreshed model goes through onResume with the stored company
							// and order id, so the header and list are rebuilt as they are on
							// show.
							onResume(model, companyData, order_id);
						} else {
							TipsToast.showTips(context, ToastStates.Error,
									"单号不存在或已过期");
						}
					} else {
						TipsToast.showTips(context, ToastStates.Error,
								R.string.query_false);
					}
				} else {
					TipsToast.showTips(context, ToastStates.Error,
							R.string.net_error);
				}
			}
		}
	};

	@Override
	public void onRefresh() {
		// The query carries the company code and the stored order id. The KuaidiInfoHandler tag
		// lets onStop cancel delivery.
		connectServer.connectGet(KuaidiInfoHandler, "type="+companyData.getCompCd()+"&postid=" + order_id + "&id=19", "KuaidiInfoHandler");
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	protected void onStop() {
		// Clearing the flag first makes any queued reply do nothing. Then the request is dropped
		// by its tag and the shared instance is cleared.
		isAllowHandleData = false;
		connectServer.refuseHandleData("KuaidiInfoHandler");
		super.onStop();
		onDestory();
	}

	// Dismisses and clears the reference, so the next show() builds a new dialog with new views.
	// Dismissing re-enters here from onStop, which already clears mInstance.
	public static void onDestory() {
		if (mInstance != null) {
			Tools.dimissDialog(mInstance);
			mInstance = null;
		}
	}
}
