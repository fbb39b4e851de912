/*
 * Lets a tester choose which server the app talks to, from a list kept in LoginManager as JSON.
 * onResume parses the saved list, or builds a two-entry default when parsing gives null, and binds
 * it to MyAdapter. Tapping a row checks only that row. tv_add appends the typed text and stores
 * the list through setIPs. tv_OK passes the checked entry to ConnectServer.ChoiceIP, marks the
 * user logged out and closes. One instance is shared through mInstance and dropped in onStop.
 */
package com.mivalio.worker;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivalio.worker.model.A_IP_Item_Model;
import com.mivalio.worker.model.A_IP_Model;
import com.mivalio.worker.net.ConnectServer;
import com.mivalio.worker.utils.LoginManager;
import com.mivalio.worker.utils.MapperUtil;
import com.mivalio.worker.utils.Tools;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.lang.StringUtils;

@SuppressLint("HandlerLeak")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class Dialog_A_TEST_IP extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
	public static Dialog_A_TEST_IP mInstance;
	private LoginManager loginManager;

	private Context context;
	private TextView title_name;
	private EditText et_ip;
	private ImageView title_back;
	private ListView list;
	private MyAdapter adapter;
	/**
	 * The same object the adapter holds after setDate, so changes made through the adapter appear
	 * here too.
	 */
	public A_IP_Model data;

	/**
	 * onResume runs on every show, so the list is reloaded from LoginManager each time.
	 */
	public static Dialog_A_TEST_IP show(Context context) {
		if (mInstance == null) {
			mInstance = new Dialog_A_TEST_IP(context, R.style.FullScreenDialog);
		}
		mInstance.show();
		mInstance.onResume();
		return mInstance;
	}

	public Dialog_A_TEST_IP(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public Dialog_A_TEST_IP(Context context) {
		super(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_a_test_ip);
		setCanceledOnTouchOutside(false);
		getWindow().setWindowAnimations(R.style.BottomToTopAnim);
		loginManager = LoginManager.getInstance(context);
		initView();
	}

	private void initView() {
		title_name = (TextView) findViewById(R.id.title_content);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setVisibility(View.VISIBLE);
		title_back.setOnClickListener(this);
		findViewById(R.id.tv_OK).setOnClickListener(this);
		findViewById(R.id.tv_add).setOnClickListener(this);
		et_ip = (EditText) findViewById(R.id.et_ip);
		list = (ListView) findViewById(R.id.list);
		list.setOnItemClickListener(this);
	}

	public void onResume() {
		title_name.setText("切换IP");
		// A null result triggers the default list below: the first entry is checked, and the
		// second is a label rather than an address.
		data = MapperUtil.JsonToT(context, loginManager.getIPs(), A_IP_Model.class);
		if (data == null) {
			data = new A_IP_Model();
			data.IPs = new ArrayList<A_IP_Item_Model>();
			A_IP_Item_Model TYIP = new A_IP_Item_Model();
			TYIP.IP = "http://192.168.8.199:8080";
			TYIP.isCheck = true;
			data.IPs.add(TYIP);
			TYIP = new A_IP_Item_Model();
			TYIP.IP = "外网正式环境";
			TYIP.isCheck = false;
			data.IPs.add(TYIP);
		}
		// The adapter starts empty and receives data through setDate, which notifies the list.
		adapter = new MyAdapter(null);
		list.setAdapter(adapter);
		adapter.setDate(data);
	}

	@SuppressLint("InflateParams")
	public class MyAdapter extends BaseAdapter {
		private A_IP_Model data;

		public MyAdapter(A_IP_Model data) {
			this.data = data;
		}

		public A_IP_Model getData() {
			return this.data;
		}

		public void delete() {
			data = null;
		}

		@Override
		public int getCount() {
			// Returns 0 while no model or list is set, so the list view can be bound before data
			// arrives.
			return data == null || data.IPs == null ? 0 : data.IPs.size();
		}

		public void setDate(A_IP_Model adddata) {
			// A null model is ignored and the current one kept.
			if (adddata != null) {
				this.data = adddata;
				notifyDataSetChanged();
			}
		}

		/**
		 * A non-null string, even an empty one, becomes a new unchecked entry. The list is stored
		 * through setIPs even when ip is null.
		 */
		public void addDate(String ip) {
			if (ip != null) {
				A_IP_Item_Model a = new A_IP_Item_Model();
				a.IP = ip;
				a.isCheck = false;
				data.IPs.add(a);
			}
			loginManager.setIPs(data.toString());
			notifyDataSetChanged();
		}

		/**
		 * Returns the first checked entry, or null when none is checked.
		 */
		public A_IP_Item_Model getCheckItem() {
			Iterator<A_IP_Item_Model> iterator = data.IPs.iterator();
			while (iterator.hasNext()) {
				A_IP_Item_Model ip = iterator.next();
				if (ip.isCheck) {
					return ip;
				}
			}
			return null;
		}

		/**
		 * Checks exactly the tapped row and unchecks all others, so at most one entry is checked;
		 * tapping row 1 of two leaves row 0 unchecked.
		 */
		public void Check(int position) {
			for (int i = 0; i < data.IPs.size(); i++) {
				data.IPs.get(i).isCheck = i == position ? true : false;
			}
			notifyDataSetChanged();
		}

		@Override
		public A_IP_Item_Model getItem(int position) {
			return data.IPs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				// Rows are inflated once and reused through the ViewHolder stored as the view's
				// tag.
				convertView = LayoutInflater.from(context).inflate(R.layout.dialog_a_ip_list_item, null);
				holder.tv_checkBox = (TextView) convertView.findViewById(R.id.tv_checkBox);
				holder.tv_context = (TextView) convertView.findViewById(R.id.tv_context);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_context.setText(getItem(position).IP);
			holder.tv_checkBox.setBackgroundResource(getItem(position).isCheck ? R.drawable.check_box_press_circle
					: R.drawable.check_box_nomarl_circle);
			return convertView;
		}

		class ViewHolder {
			TextView tv_checkBox;
			TextView tv_context;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		adapter.Check(position);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_add:
			adapter.addDate(et_ip.getText().toString().trim());
			break;
		case R.id.tv_OK:
			A_IP_Item_Model IP_item = adapter.getCheckItem();
			// ChoiceIP gets false only when the checked entry is the label entry, otherwise true,
			// along with the entry's text; setLogin(false) then marks the user logged out.
			ConnectServer.ChoiceIP(!StringUtils.equals("外网正式环境", IP_item.IP), IP_item.IP);
			loginManager.setLogin(false);
			dismiss();
			break;
		case R.id.title_back:
			dismiss();
			break;

		default:
			break;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		onDestory();
	}

	/**
	 * Dismisses and forgets the shared instance; does nothing when none exists.
	 */
	public static void onDestory() {
		if (mInstance != null) {
			Tools.dimissDialog(mInstance);
			mInstance = null;
		}
	}
}
