/*
 * Shows a full-screen list of express companies indexed by first letter and returns the one tapped
 * to the caller. Each show posts a request. Once the reply passes Tools.isOK, the list is taken
 * from the cached master data and sorted by company code, ignoring case. It is then bound to
 * MyAdapter, whose first-letter index feeds the SectionBar. Tapping a row sends its MstExpCompCo
 * to the handler given to show() and dismisses the dialog. One static instance is reused and
 * cleared on stop, and isAllowHandleData drops replies that arrive after that.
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
import com.mivalio.worker.imgloader.ImageLoader;
import com.mivalio.worker.model.InputBaseModel;
import com.mivalio.worker.model.OutputBaseModel;
import com.mivalio.worker.mst.model.MstExpCompCo;
import com.mivalio.worker.net.ConnectServer;
import com.mivalio.worker.utils.CacheData;
import com.mivalio.worker.utils.LoginManager;
import com.mivalio.worker.utils.MapperUtil;
import com.mivalio.worker.utils.TipsToast;
import com.mivalio.worker.utils.ToastStates;
import com.mivalio.worker.utils.Tools;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

@SuppressLint("HandlerLeak")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class DialogCompanyList extends Dialog implements View.OnClickListener,AdapterView.OnItemClickListener {

	// 实例化
	public static DialogCompanyList mInstance;

	/**
	 * Receives the chosen company as Message.obj.
	 */
	private Handler mHandle;
	// Header
	private TextView title_name,tv_show;
	private ImageView title_back;
	private SectionBar index;
	private ListView listView;
	private MyAdapter adapter;
	private LoginManager loginManager;
	/**
	 * Kept so that companyHandler dismisses the same progress dialog that onResume opened.
	 */
	private DialogProgress loadDialog;
	
	private final CacheData cacheData = CacheData.getInstance();
	private final ConnectServer connectServer = ConnectServer.getInstance();
	// 标示Dialog是否能接收数据
	private boolean isAllowHandleData = true;
	// 图片下载器
	private ImageLoader imageLoader;
	private final Context context;
	/**
	 * Sorted company list shared with the adapter; row positions match positions in this list,
	 * which onItemClick relies on.
	 */
	private List<MstExpCompCo> CompData;
	
	public DialogCompanyList(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	// 显示
	public static DialogCompanyList show(Context context, Handler mHandle) {
		// Reused until onDestory clears it.
		if (mInstance == null) {
			mInstance = new DialogCompanyList(context, R.style.FullScreenDialog);
		}
		// show() runs onCreate on first display, which creates the views that onResume and the
		// reply handler need.
		mInstance.show();
		mInstance.setHandler(mHandle);
		mInstance.onResume();
		return mInstance;
	}

	// 构建完成时候调用
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_company_list);
		setCanceledOnTouchOutside(false);
		getWindow().setWindowAnimations(R.style.BottomToTopAnim);
		imageLoader=ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
		initView();
	}

	private void initView() {
		title_name = (TextView) findViewById(R.id.title_content);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setVisibility(View.VISIBLE);
		title_back.setOnClickListener(this);
		title_name.setText(context.getResources().getString(R.string.kuaidi_companys));
		index = (SectionBar) findViewById(R.id.index);
		loginManager = LoginManager.getInstance(context);
		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(this);
		tv_show = (TextView) findViewById(R.id.tv_info);
		// The info label starts hidden.
		tv_show.setVisibility(View.INVISIBLE);
		tv_show = (TextView) findViewById(R.id.tv_info);
		// Gives the section bar the info label to work with.
		index.setIndexView(tv_show);
	}

	// 加载快递公司数据
	public void onResume() {
		isAllowHandleData = true;
		loadDialog = DialogProgress.show(context);
		// The tag "companyHandler" is the same one onStop passes to refuseHandleData.
		connectServer.connectPost(companyHandler, "/rfcrm", "companyHandler", new InputBaseModel(loginManager.getMstVerson(), null, null, null));
	}

	public void setHandler(Handler mHandle) {
		this.mHandle = mHandle;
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
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// MyAdapter does not override isEnabled, and BaseAdapter reports rows enabled by default,
		// so any row tap selects.
		if (adapter.isEnabled(position)) {
			Message message = mHandle.obtainMessage();
			message.obj = CompData.get(position);
			mHandle.sendMessage(message);
			Tools.dimissDialog(this);
		}
	}
	@SuppressLint({ "InflateParams", "DefaultLocale" })
	private class MyAdapter extends BaseAdapter implements Indexer {
		Context context;
		private final List<MstExpCompCo> data;
		//标签索引
		private final HashMap<String, Integer> indexMap=new HashMap<String, Integer>();
		
		public MyAdapter(Context context, List<MstExpCompCo> data) {
			this.context = context;
			this.data = data;
			// Records, for each upper-case first letter of a company code, the first position with
			// that letter; rows with a null or empty code are left out. Because the list is
			// sorted, codes ems, EMS2, sf give E at 0 and S at 2.
			for (int i = 0; i < data.size(); i++) {
				MstExpCompCo comp = data.get(i);
				String compCode = comp.getCompCd();
				if (compCode!=null && !"".equals(compCode)) {
					String section = compCode.toUpperCase().substring(0, 1);
					if (!indexMap.containsKey(section)) {
						indexMap.put(section, i);
					}
				}
				
			}
		}

		@Override
		public int getCount() {
			return data != null ? data.size() : 0;
		}

		@Override
		public MstExpCompCo getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.dialog_company_list_item_cell, null);
				holder.tv_index = (TextView) convertView
						.findViewById(R.id.tv_index);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.img_icon = (ImageView) convertView
						.findViewById(R.id.img_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			MstExpCompCo item = getItem(position);
			// The first character of each code is read here, so every code must be non-empty.
			char idFirstChar = item.getCompCd().toUpperCase().charAt(0);
			// A header shows on the first row and wherever the first letter differs from the
			// previous row; for ems, EMS2, sf, rows 0 and 2 get E and S headers and row 1 gets
			// none.
			if (position == 0) {
				setIndex(holder.tv_index, String.valueOf(idFirstChar));
			} else {
				String preLabel = getItem(position - 1).getCompCd();
				char preFirstChar = preLabel.toUpperCase().charAt(0);
				
				if (idFirstChar != preFirstChar) {
					setIndex(holder.tv_index, String.valueOf(idFirstChar));
				} else {
					// Hidden explicitly because a recycled view may still show a header.
					holder.tv_index.setVisibility(View.GONE);
				}
			}
			holder.tv_name.setText(item.getCompName());
			// The icon URL is ConnectServer.URL_IMG followed by the company's path.
			imageLoader.loadImage(ConnectServer.URL_IMG+getItem(position).getPath(), holder.img_icon, true);
			return convertView;
		}

		private void setIndex(TextView section, String text) {
			section.setVisibility(View.VISIBLE);
			section.setText(text);
		}

		@Override
		public int getStartPositionOfSection(String section) {
			// Returns -1 for a letter that has no companies.
			return indexMap.containsKey(section)?indexMap.get(section):-1;
		}

		class ViewHolder {
			TextView tv_index, tv_name;
			ImageView img_icon;
		}
	}
	/**
	 * Handles the company-list reply; the reply is only checked, and the rows come from cached
	 * master data.
	 */
	private Handler companyHandler = new Handler() {
		public void handleMessage(Message msg) {
			Tools.dimissDialog(loadDialog);
			if (isAllowHandleData == false) {
				return;
			}

			if (msg != null && msg.obj != null) {
				OutputBaseModel outModel = MapperUtil.JsonToT(context ,msg.obj.toString(), OutputBaseModel.class);
				if (!Tools.isOK(context, outModel, true)) {
					return;
				}
			} else {
				TipsToast.showTips(context, ToastStates.Warning, R.string.net_error);
				return;
			}

			CompData = cacheData.getMst_data().expComp;
			// Sorting by code, ignoring case, keeps each letter's rows together, which the
			// adapter's index and headers rely on.
			Collections.sort(CompData, new Comparator<MstExpCompCo>() {
                @Override
                public int compare(MstExpCompCo lhs,
                                   MstExpCompCo rhs) {
                    return lhs.getCompCd().compareToIgnoreCase(rhs.getCompCd());
                }
            });
			// A new adapter is built for each reply, which rebuilds the letter index.
			adapter = new MyAdapter(context, CompData);
			listView.setAdapter(adapter);
			index.setListView(listView);
		}
	};
	@Override
	protected void onStop() {
		isAllowHandleData = false;
		// Passes the same tag used by onResume's request, alongside turning the flag off.
		connectServer.refuseHandleData("companyHandler");
		super.onStop();
		// Clears the static instance so the next show() builds a new dialog.
		onDestory();
	}
	
	public static void onDestory()
	{
		if (mInstance != null)
		{
			Tools.dimissDialog(mInstance);
			mInstance = null;
		}
	}
	
}
