/*
 * Shows a full-screen payment dialog for one order. Each time it is shown it clears the weight,
 * fetches a price list for the courier's location and lets the courier pick a price row and type a
 * weight. The total is addPri times the extra weight units plus firPri. It is recomputed whenever
 * the weight text, the selected row or the fetched list changes. Submitting asks for confirmation,
 * then posts the amount, weight and price type for the order; a successful reply passes the order
 * back through the caller's handler and closes the dialog. One static instance is reused between
 * shows and cleared when the dialog stops, and isAllowHandleData makes network replies that arrive
 * after that be ignored.
 */
package com.mivalio.worker;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivalio.worker.model.OutputBaseModel;
import com.mivalio.worker.model.PriceCellModel;
import com.mivalio.worker.model.PriceInModel;
import com.mivalio.worker.model.PriceOutModel;
import com.mivalio.worker.model.SendOrderPriceInModel;
import com.mivalio.worker.net.ConnectServer;
import com.mivalio.worker.utils.CacheData;
import com.mivalio.worker.utils.LoginManager;
import com.mivalio.worker.utils.MapperUtil;
import com.mivalio.worker.utils.MyHtml;
import com.mivalio.worker.utils.TipsToast;
import com.mivalio.worker.utils.ToastStates;
import com.mivalio.worker.utils.Tools;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

@SuppressLint("HandlerLeak")
public class DialogCollectionKuaidi extends Dialog implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	// 实例化
	public static DialogCollectionKuaidi mInstance;
	// Take order interface
	private String id;
	/**
	 * Order amount handed in by show(); it is sent in the payment request and, after success,
	 * returned as the message object to dialogHandler.
	 */
	public BigDecimal order;
	/**
	 * Caller's handler, notified only after the payment reply passes Tools.isOK.
	 */
	private Handler dialogHandler;
	// View
	private TextView title_name, title_add, tv_total_money;
	private EditText et_weight;
	private ImageView title_back;
	private ListView list;

	private final ConnectServer connectServer = ConnectServer.getInstance();
	private final CacheData cacheData = CacheData.getInstance();
	/**
	 * Set in onCreate, so it is usable only after the first show(); onResume and the submit
	 * request read version, location and user id from it.
	 */
	private LoginManager loginManager;
	// 标示Dialog是否能接收数据
	private boolean isAllowHandleData = true;
	// 价格列表及当前选中的价格
	private Myadapter myadapter;
	/**
	 * Selected price row. It is null until the first price reply arrives, then the first row by
	 * default, and it is replaced by Check() on each tap. When firPri or addPri is null, no total
	 * is computed from it.
	 */
	private PriceCellModel check_price;
	private final Context context;
	// 重量 最小值和最大值
	private final int MIN_MARK = 0;
	/**
	 * Upper bound in kilograms kept by the weight watcher; 1000 itself is allowed.
	 */
	private final int MAX_MARK = 1000;

	public DialogCollectionKuaidi(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	// 显示
	public static DialogCollectionKuaidi show(Context context, String id,
			BigDecimal order, Handler dialogHandler) {
		// Reuses the static instance; a new one is built only after onDestory has cleared it.
		if (mInstance == null) {
			mInstance = new DialogCollectionKuaidi(context,
					R.style.FullScreenDialog);
		}
		// show() must come first: on first display it runs onCreate, which creates the views and
		// loginManager that onResume uses.
		mInstance.show();
		mInstance.setID(id, order, dialogHandler);
		mInstance.onResume();
		return mInstance;
	}

	// 构建完成时候调用
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_collection_kuaidi);
		setCanceledOnTouchOutside(false);
		getWindow().setWindowAnimations(R.style.BottomToTopAnim);
		loginManager = LoginManager.getInstance(context);
		initView();
	}

	private void initView() {
		title_name = (TextView) findViewById(R.id.title_content);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_add = (TextView) findViewById(R.id.title_add);
		title_back.setVisibility(View.VISIBLE);
		title_add.setVisibility(View.VISIBLE);
		title_back.setOnClickListener(this);
		title_add.setOnClickListener(this);
		title_name.setText(context.getResources().getString(R.string.pay_title)); // 收款
		title_add.setText(context.getResources().getString(R.string.prices)); // 价格
		// 重量
		et_weight = (EditText) findViewById(R.id.et_weight);
		// 价格列表
		list = (ListView) findViewById(R.id.list);
		// Starts with no data, so getCount returns 0 until PriceHandler calls setData.
		myadapter = new Myadapter(context, null);
		list.setAdapter(myadapter);
		list.setOnItemClickListener(this);
		// 收款
		findViewById(R.id.tv_submit).setOnClickListener(this);
		// 金额
		tv_total_money = (TextView) findViewById(R.id.tv_total_money);
		// Attaches the watcher that caps the weight and keeps the total in step as the weight is
		// typed.
		limitRange(et_weight);
	}

	// 重置输入并查询价格
	public void onResume() {
		// Turns reply handling back on after onStop turned it off.
		isAllowHandleData = true;
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Clearing the weight fires the text watcher; for empty text extraWeightUnits gives 0, so
		// any total shown is firPri alone.
		et_weight.setText("");
		// 查询价格
		DialogProgress.show(context);
		// The reply goes to PriceHandler, which dismisses the progress dialog shown just above.
		connectServer.connectPost(PriceHandler, "/gepr/p", "PriceHandler",
				new PriceInModel(loginManager.getMstVerson(), loginManager
						.getX(), loginManager.getY(), null, loginManager
						.getProvince(), loginManager.getCity()));
	}

	public void setID(String id, BigDecimal order, Handler dialogHandler) {
		this.id = id;
		this.order = order;
		this.dialogHandler = dialogHandler;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Check also updates check_price, so the total below uses the row just tapped. A row
		// without both prices leaves the total as it is.
		myadapter.Check(position);
		// 计算总价
		if (check_price.addPri != null && check_price.firPri != null)
			tv_total_money.setText("￥"
					+ check_price.addPri.multiply(new BigDecimal(extraWeightUnits(et_weight.getText().toString())))
							.add(check_price.firPri));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_submit:
			// Rejects a field that holds no number (blank, or a lone point) and any weight equal to 0.
			if (!et_weight.getText().toString().trim().matches("\\d+\\.?\\d*|\\.\\d+")
					|| new BigDecimal(et_weight.getText().toString().trim()).signum() == 0) {
				TipsToast.showTips(context, ToastStates.Warning, "请输入重量");
				return;
			}
			// Both prices are needed to compute the amount sent on confirmation.
			if (check_price == null || (check_price.firPri == null | check_price.addPri == null))
			{
				TipsToast.showTips(context, ToastStates.Warning, "请选择地区");
				return;
			}
			
			// Nothing is sent until the courier confirms the amount currently shown in
			// tv_total_money.
			DialogCustomAlert
					.getIstance(
							context,
							"提示",
							MyHtml.T("您的收款金额为:￥"
									+ MyHtml.orange(
											tv_total_money.getText().toString()
													.trim()).toString()
									+ "，请确认？"), true, true, "取消", null,
							"确定", new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Tools.dimissDialog(DialogCustomAlert.mInstance);
									// 提交收款
									DialogProgress.show(context);
									// The amount is recomputed here from the current weight and
									// selected row instead of being read from the label; the reply
									// goes to CollectionHandler.
									connectServer.connectPost(
											CollectionHandler,
											"/so/qfo/r/g/" + loginManager.getUserId(),
											"CollectionHandler",
											new SendOrderPriceInModel(
													loginManager.getMstVerson(),
													loginManager.getX(),
													loginManager.getY(), null, id,
													order, check_price.addPri.multiply(
															new BigDecimal(extraWeightUnits(et_weight
																	.getText()
																	.toString())))
																	.add(check_price.firPri),
													new BigDecimal(
															et_weight
																	.getText()
																	.toString().trim()),
													check_price.typeId));

								}
							});
			break;
		case R.id.title_back:
			dismiss();
			break;
		case R.id.title_add:
			// Opens the price table dialog.
			DialogSinglePrice.show(context);
			break;
		default:
			break;
		}
	}
	
	// 续重单位数：重量向上取整后减去首重的 1，空白或 0 时为 0
	public int extraWeightUnits(String value) {
		// Truncates the weight, then subtracts one only when nothing was cut off. "2.5" truncates
		// to 2, is larger than 2 and stays 2; "3" gives 3, is equal, so becomes 2; "0.4" and "0"
		// give 0. With firPri 10 and addPri 2, a weight of 2.5 shows ￥14.
		int  valueInt = 0;
		
		try {
			if (!StringUtils.isBlank(value)) {
				double weight = NumberUtils.toDouble(value);
				valueInt = (int)weight;
				if (NumberUtils.compare(weight, valueInt) <= 0)
				{
					valueInt = (valueInt == 0 )? 0:(valueInt - 1);
				}
			}
			return valueInt;
		} catch (Exception e) {
			
		}
		return valueInt;
	}

	// 限制范围
	private void limitRange(final EditText et) {
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 计算总价
				if (check_price != null && check_price.addPri != null && check_price.firPri != null)
					tv_total_money.setText("￥"
							+ check_price.addPri.multiply(new BigDecimal(extraWeightUnits(s.toString())))
									.add(check_price.firPri));
				// Only an edit that starts past the second character is range-checked here; the
				// full check runs in afterTextChanged.
				if (start > 1) {
					double num = Double.parseDouble(s.toString());
					if (num > MAX_MARK) {
						et.setText(String.valueOf(MAX_MARK));
					} else if (num < MIN_MARK) {
						String.valueOf(MIN_MARK);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s == null || s.equals(""))
					return;
				// Whatever the edit, a weight above MAX_MARK is warned about and becomes "1000".
				double num = 0;
				// Text that is not a number leaves num at 0 and is not capped.
				try {
					num = Double.parseDouble(s.toString());
				} catch (NumberFormatException e) {
				}
				if (num > MAX_MARK) {
					TipsToast.showTips(context, ToastStates.Warning,
							"重量不能超过" + MAX_MARK + "Kg");

					// Setting exactly MAX_MARK triggers this watcher again, but 1000 is not above
					// the limit, so the replacement does not repeat.
					et.setText(String.valueOf(MAX_MARK));
				}
			}
		});

	}

	@SuppressLint("InflateParams")
	class Myadapter extends BaseAdapter {
		private List<PriceCellModel> data;
		private final Context context;

		public Myadapter(Context context, List<PriceCellModel> data) {
			this.data = data;
			this.context = context;
		}

		/**
		 * Marks only the tapped row as checked and makes it the dialog's selected price; data must
		 * already be set, which holds for any row the list can show.
		 */
		public void Check(int position) {
			for (int i = 0; i < data.size(); i++) {
				data.get(i).isCheck = (i == position);
			}
			check_price = data.get(position);
			notifyDataSetChanged();
		}

		/**
		 * Called by PriceHandler with each new price list, replacing the previous rows.
		 */
		public void setData(List<PriceCellModel> data) {
			this.data = data;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		@Override
		public PriceCellModel getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates a row only when no recycled view is offered; the ViewHolder tag saves
			// repeated lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.dialog_collection_cell, null);
				holder.tv_address = (TextView) convertView
						.findViewById(R.id.tv_address);
				holder.cb = (CheckBox) convertView.findViewById(R.id.cb);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The checkbox follows isCheck, so the checked state survives view recycling.
			holder.cb.setChecked(data.get(position).isCheck);
			// Row text is txt in large black type, followed on a new line by the comment in gray
			// when the comment is not blank.
			holder.tv_address.setText(MyHtml.T(MyHtml
					.blackBig(getItem(position).txt)
					+ (StringUtils.isNotBlank(getItem(position).comment) ? "<br>"
							+ MyHtml.gray(getItem(position).comment)
							: "")));

			return convertView;
		}

		class ViewHolder {
			TextView tv_address;
			CheckBox cb;
		}
	}

	/**
	 * Handles the payment reply. On success it flags the wait-take list in MainActivity for
	 * refresh, passes the order to dialogHandler and closes the dialog.
	 */
	private Handler CollectionHandler = new Handler() {

		public void handleMessage(Message msg) {
			// The progress dialog is dismissed before any other check, so it goes away on every
			// reply.
			Tools.dimissDialog(DialogProgress.mInstance);

			// Replies that arrive after onStop are dropped.
			if (isAllowHandleData == false) {
				return;
			}

			if (msg != null && msg.obj != null) {
				OutputBaseModel imodel = MapperUtil.JsonToT(context, msg.obj
						.toString(), OutputBaseModel.class);
				if (!Tools.isOK(context, imodel, true))
					return;

			} else {
				// A null message or payload is treated as a network error.
				TipsToast.showTips(context, ToastStates.Error, R.string.net_error);
				return;
			}

			MainActivity.isRefreshWaitTakeList = true;
			Message m = dialogHandler.obtainMessage();
			m.obj = order;
			dialogHandler.sendMessage(m);
			dismiss();
		}
	};

	// 查询价格
	public Handler PriceHandler = new Handler() {
		// Handles the price list reply; a missing or empty list leaves the previous rows and
		// selection unchanged.
		public void handleMessage(Message msg) {
			Tools.dimissDialog(DialogProgress.mInstance);
			if (isAllowHandleData == false) {
				return;
			}

			if (msg != null && msg.obj != null) {
				PriceOutModel outModel = MapperUtil.JsonToT(null, msg.obj
						.toString(), PriceOutModel.class);
				if (!Tools.isOK(context, outModel, false))
					return;
				if (outModel.content != null
						&& outModel.content.lowPriList != null
						&& outModel.content.lowPriList.size() > 0) {
					
					// The first row becomes the default selection, and its total is shown straight
					// away for the current weight.
					check_price = outModel.content.lowPriList.get(0);

					// 计算总价
					if (check_price.addPri != null && check_price.firPri != null)
						tv_total_money.setText("￥"
								+ check_price.addPri.multiply(new BigDecimal(extraWeightUnits(et_weight.getText().toString())))
										.add(check_price.firPri));

					outModel.content.lowPriList.get(0).isCheck = true;
					myadapter.setData(outModel.content.lowPriList);
				}
			} else {
				TipsToast.showTips(context, ToastStates.Warning,
						R.string.net_error);
				return;
			}
		}
	};

	@Override
	protected void onStop() {
		// Set before anything else so that replies still in flight are ignored.
		isAllowHandleData = false;
		super.onStop();
		// Clears the static instance so the next show() builds a fresh dialog.
		onDestory();
	}

	/**
	 * Dismisses and forgets the shared instance; does nothing when there is none.
	 */
	public static void onDestory() {
		if (mInstance != null) {
			Tools.dimissDialog(mInstance);
			mInstance = null;
		}
	}
}
