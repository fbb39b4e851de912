/*
 * Shows a full-screen list of Cityinfo entries grouped under the upper-case first letter of their
 * pinyin, with a SectionBar for jumping to a letter, and reports the tapped city back to a
 * caller's Handler. The static show keeps one shared dialog in mInstance. It calls show(), which
 * runs onCreate and initView on first display, then setHandler to store the handler, list, message
 * code and title, then onResume to build a fresh adapter from them. A tap sends the Cityinfo as
 * Message.obj, dismisses the dialog and clears the shared instance through onDestory.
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

import com.mivalio.worker.View.Indexer;
import com.mivalio.worker.View.SectionBar;
import com.mivalio.worker.model.Cityinfo;
import com.mivalio.worker.utils.Tools;

import java.util.HashMap;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
@SuppressLint("HandlerLeak")
public class DialogCityList extends Dialog implements android.view.View.OnClickListener, AdapterView.OnItemClickListener {
	private final Context context;
	private TextView title_name;
	private ImageView title_back;
	private String title;
	private List<Cityinfo> data;
	/**
	 * Shared dialog reused by every show call until onDestory sets it back to null.
	 */
	public static DialogCityList mInstance = null;
	private MyAdapter adapter;
	private SectionBar index;
	private TextView tv_show;
	private Handler mHandle;
	/**
	 * Copied into Message.what, so the caller's Handler can tell which request the chosen city
	 * answers.
	 */
	private int viewId;
	private ListView listView;

	public DialogCityList(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@SuppressWarnings("static-access")
	public static DialogCityList show(Context mcontext, Handler mHandle, List<Cityinfo> list, int viewId,
			String title) {
		// Only the first call constructs the dialog, so a later mcontext is ignored while an
		// instance is held.
		if (mInstance == null) {
			mInstance = new DialogCityList(mcontext, R.style.FullScreenDialog);
		}
		mInstance.show();
		// Order matters: show() must run first so that onCreate has looked up the views, and
		// setHandler must precede onResume, which reads title and data.
		mInstance.setHandler(mHandle, list, viewId, title);
		mInstance.onResume();
		return mInstance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_city_list);
		this.setCanceledOnTouchOutside(false);
		getWindow().setWindowAnimations(R.style.BottomToTopAnim);
		initView();
	}

	private void initView() {
		title_name = (TextView) findViewById(R.id.title_content);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setVisibility(View.VISIBLE);
		title_back.setOnClickListener(this);
		index = (SectionBar) findViewById(R.id.index);
		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(this);
		tv_show = (TextView) findViewById(R.id.tv_info);
		tv_show.setVisibility(View.INVISIBLE);
		tv_show = (TextView) findViewById(R.id.tv_info);
		index.setIndexView(tv_show);
	}

	public void onResume() {
		title_name.setText(title);
		// A new adapter per call rebuilds the letter-to-position map from the current list, and
		// the SectionBar is then pointed at the list.
		adapter = new MyAdapter(context, data);
		listView.setAdapter(adapter);
		index.setListView(listView);
	}

	public void setHandler(Handler mHandle, List<Cityinfo> list, int viewId,
			String title) {
		this.mHandle = mHandle;
		this.data = list;
		this.viewId = viewId;
		this.title = title;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			this.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// After the message is queued, dismiss closes the dialog and onDestory drops the shared
		// instance, so the next show builds a new dialog.
		Message m = mHandle.obtainMessage();
		m.what = this.viewId;
		m.obj = adapter.getItem(position);
		mHandle.sendMessage(m);
		dismiss();
		onDestory();
	}

	@SuppressLint({ "InflateParams", "DefaultLocale" })
	private class MyAdapter extends BaseAdapter implements Indexer {
		Context context;
		private final List<Cityinfo> data;
		// Holds the upper-case first pinyin letter mapped to the position of the first city
		// starting with it. For pinyin "beijing", "baoding", "changsha" at 0, 1 and 2 the map
		// holds B→0 and C→2. Only the first position is kept for each letter.
		private final HashMap<String, Integer> indexMap = new HashMap<String, Integer>();

		public MyAdapter(Context c, List<Cityinfo> list) {
			context = c;
			data = list;
			for (int i = 0; i < data.size(); i++) {
				Cityinfo city = data.get(i);
				String pinyin = city.getPinyin();
				if (pinyin == null || "".equals(pinyin))
					continue;
				String section = pinyin.toUpperCase().substring(0, 1);
				if (!indexMap.containsKey(section)) {
					indexMap.put(section, i);
				}
			}
		}

		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		@Override
		public Cityinfo getItem(int index) {
			return data.get(index);
		}

		@Override
		public long getItemId(int index) {
			return 0;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.dialog_city_list_item_cell, null);
				holder.tv_index = (TextView) convertView
						.findViewById(R.id.tv_index);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Cityinfo city = getItem(index);
			char firstChar = city.getPinyin().toUpperCase().charAt(0);
			// Each row's letter header shows on row 0 and wherever its letter differs from the row
			// above. Both branches set visibility, because a recycled row may carry either state.
			// For "beijing", "baoding", "changsha" the headers are B, hidden, C.
			if (index == 0) {
				setIndex(holder.tv_index, String.valueOf(firstChar));
			} else {
				String preLabel = getItem(index - 1).getPinyin();
				char preFirstChar = preLabel.toUpperCase().charAt(0);
				if (firstChar != preFirstChar) {
					setIndex(holder.tv_index, String.valueOf(firstChar));
				} else {
					holder.tv_index.setVisibility(View.GONE);
				}
			}
			holder.tv_name.setText(city.getName());
			return convertView;
		}

		class ViewHolder {
			TextView tv_index;
			TextView tv_name;
		}

		/** 设置显示字母表 */
		private void setIndex(TextView textview, String str) {
			textview.setVisibility(View.VISIBLE);
			textview.setText(str);
		}

		@Override
		public int getStartPositionOfSection(String section) {
			// Returns -1 for a letter that no city starts with.
			return indexMap.containsKey(section) ? indexMap.get(section) : -1;
		}
	}

	/**
	 * Static, so any caller can close and forget the shared dialog; the next show then constructs
	 * a new one.
	 */
	public static void onDestory() {
		if (mInstance != null) {
			Tools.dimissDialog(mInstance);
			mInstance = null;
		}
	}
}
