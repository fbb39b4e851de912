/*
 * Shows a full-screen list of the banks in the cached master data and hands the tapped bank back
 * to a caller's Handler. Callers use the static show, which reuses one shared instance, stores the
 * Handler and reloads the list. Each row shows the bank name and an icon fetched from
 * ConnectServer.URL_IMG plus the bank's path. A tap posts the bank as the message object and
 * dismisses the dialog. onStop clears the shared instance, so the next show builds a fresh one.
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivalio.worker.imgloader.ImageLoader;
import com.mivalio.worker.mst.model.MstBankInfoCo;
import com.mivalio.worker.net.ConnectServer;
import com.mivalio.worker.utils.CacheData;
import com.mivalio.worker.utils.Tools;

import java.util.List;

@SuppressLint("HandlerLeak")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class DialogBankList extends Dialog implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	public static DialogBankList mInstance;

	private ImageLoader imageLoader;
	private final Context context;
	private TextView title_name;
	private ImageView title_back;

	private ListView listView;
	private MyAdapter adapter;
	private Handler mHandle;

	private final CacheData cacheData = CacheData.getInstance();
	private List<MstBankInfoCo> bank_data;

	public DialogBankList(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	/**
	 * Dialog.show must come first because it runs onCreate on first use, which finds listView;
	 * onResume would otherwise hit a null listView. On a first show the list is loaded twice, once
	 * from onCreate and once here.
	 */
	public static DialogBankList show(Context context, Handler handle) {
		if (mInstance == null) {
			mInstance = new DialogBankList(context, R.style.FullScreenDialog);
		}
		mInstance.show();
		mInstance.setHandler(handle);
		mInstance.onResume();
		return mInstance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_bank_list);

		setCanceledOnTouchOutside(false);
		Window window = getWindow();
		window.setWindowAnimations(R.style.BottomToTopAnim);

		initView();
		// Created before onResume installs the adapter, because getView calls imageLoader for
		// every row.
		imageLoader = ImageLoader.getInstance(3,
				ImageLoader.Type.LIFO);
		onResume();
	}

	private void initView() {
		title_name = (TextView) findViewById(R.id.title_content);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setVisibility(View.VISIBLE);
		title_back.setOnClickListener(this);
		title_name.setText(context.getResources().getString(
				R.string.kuaidi_bank));

		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(this);
	}

	/**
	 * The adapter reads the outer bank_data field each time it draws, so reassigning it here and
	 * installing a new adapter is what refreshes the rows.
	 */
	public void onResume() {
		bank_data = cacheData.getMst_data().bankInfo;
		adapter = new MyAdapter(context);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@SuppressLint("InflateParams")
	private class MyAdapter extends BaseAdapter {
		Context context;

		public MyAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// A null bankInfo yields an empty list instead of an exception.
			return bank_data != null ? bank_data.size() : 0;
		}

		@Override
		public MstBankInfoCo getItem(int position) {
			return bank_data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a view and ViewHolder are inflated only when convertView is null,
			// and otherwise the holder kept in the tag is reused, so both the name and the icon
			// are rewritten on every call.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.dialog_company_list_item_cell, null);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.img_icon = (ImageView) convertView
						.findViewById(R.id.img_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_name.setText(bank_data.get(position).getBankName());
			imageLoader.loadImage(
					ConnectServer.URL_IMG + bank_data.get(position).getPath(),
					holder.img_icon, true);
			return convertView;
		}

		class ViewHolder {
			TextView tv_name;
			ImageView img_icon;
		}
	}

	public void setHandler(Handler handler) {
		this.mHandle = handler;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			dismiss();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// MyAdapter does not override isEnabled, so BaseAdapter treats every row as enabled.
		// mHandle must already be set through show; the message keeps what at 0, and
		// DialogBoundBankCard's bankHandler reads only obj.
		if (adapter.isEnabled(position)) {
			Message msg = mHandle.obtainMessage();
			msg.obj = bank_data.get(position);
			mHandle.sendMessage(msg);
			Tools.dimissDialog(this);
		}
	}

	@Override
	protected void onStop() {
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
