package com.mivalio.worker;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivalio.worker.model.BandBankInfoInModel;
import com.mivalio.worker.model.BankInfoOutModel;
import com.mivalio.worker.model.Cityinfo;
import com.mivalio.worker.model.InputBaseModel;
import com.mivalio.worker.model.MoneyOutModel;
import com.mivalio.worker.model.OutputBaseModel;
import com.mivalio.worker.mst.model.MstBankInfoCo;
import com.mivalio.worker.net.ConnectServer;
import com.mivalio.worker.utils.CacheData;
import com.mivalio.worker.utils.ChineseCharToEn;
import com.mivalio.worker.utils.FileUtil;
import com.mivalio.worker.utils.LoginManager;
import com.mivalio.worker.utils.MapperUtil;
import com.mivalio.worker.utils.TipsToast;
import com.mivalio.worker.utils.ToastStates;
import com.mivalio.worker.utils.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class DialogBoundBankCard extends Dialog implements
		View.OnClickListener {
	public static DialogBoundBankCard mInstance;

	private final Context context;
	private TextView title_name;
	private ImageView title_back;
	private TextView tv_bound_finish;
	private LoginManager loginManager;

	private EditText et_name, et_bank_id;
	private TextView tv_name_clear, tv_id_clear;
	private TextView tv_bank_name, tv_bank_pr, tv_bank_city;

	private final ConnectServer connectServer = ConnectServer.getInstance();
	private final CacheData cacheData = CacheData.getInstance();

	/**
	 * Provinces parsed from the area0 node in the order the file gives them; each Cityinfo's id is
	 * the node key.
	 */
	private List<Cityinfo> province_list;
	/**
	 * Cities for each province from the area1 node, sorted by pinyin. The city picker looks up
	 * NowPr's id here, so area1's keys are expected to equal the province ids.
	 */
	private HashMap<String, List<Cityinfo>> city_map;

	/**
	 * Province that was last picked or matched from the saved card. The city picker opens only
	 * when this has a non-null id.
	 */
	private Cityinfo NowPr;
	/**
	 * Bank whose id is sent on submit. bankHandler and bankInfoHandler each set it together with
	 * tv_bank_name's text.
	 */
	private MstBankInfoCo selectedBank;

	private MoneyOutModel model;

	/**
	 * Checked by both network handlers. onStop clears it so late replies change no views, and
	 * onResume sets it again.
	 */
	private boolean isAllowHandleData = true;

	public DialogBoundBankCard(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	/**
	 * onResume runs after show so that the views built in onCreate exist when the saved card data
	 * fills them.
	 */
	public static DialogBoundBankCard show(Context context) {
		if (mInstance == null) {
			mInstance = new DialogBoundBankCard(context,
					R.style.FullScreenDialog);
		}
		mInstance.show();
		mInstance.onResume();
		return mInstance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_bound_bank_card);
		setCanceledOnTouchOutside(false);
		Window window = getWindow();
		window.setWindowAnimations(R.style.RightToLeftAnim);
		initView();
	}

	private void initView() {
		title_name = (TextView) findViewById(R.id.title_content);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setVisibility(View.VISIBLE);
		title_back.setOnClickListener(this);
		loginManager = LoginManager.getInstance(context);
		tv_bound_finish = (TextView) findViewById(R.id.tv_bound_finish);
		et_name = (EditText) findViewById(R.id.et_name);
		et_bank_id = (EditText) findViewById(R.id.et_bank_id);
		tv_bank_name = (TextView) findViewById(R.id.tv_bank_name);
		tv_bank_pr = (TextView) findViewById(R.id.tv_bank_pr);
		tv_bank_city = (TextView) findViewById(R.id.tv_bank_city);
		tv_name_clear = (TextView) findViewById(R.id.tv_name_clear);
		tv_id_clear = (TextView) findViewById(R.id.tv_id_clear);

		tv_bank_name.setOnClickListener(this);
		tv_bound_finish.setOnClickListener(this);
		tv_bank_pr.setOnClickListener(this);
		tv_bank_city.setOnClickListener(this);
		tv_name_clear.setOnClickListener(this);
		tv_id_clear.setOnClickListener(this);

		title_name.setText(context.getResources().getString(
				R.string.bound_bank_id));

		et_name.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				tv_name_clear.setVisibility(s.length() > 0 ? View.VISIBLE
						: View.INVISIBLE);
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});

		et_bank_id.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				tv_id_clear.setVisibility(s.length() > 0 ? View.VISIBLE
						: View.INVISIBLE);
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Rebuilds both area tables on every show, then asks the server for the user's saved card at
	 * /gtcrbkinfo/g/ plus the user id. The progress dialog shown here is dismissed first thing in
	 * bankInfoHandler.
	 */
	private void onResume() {
		isAllowHandleData = true;
		JSONParser parser = new JSONParser();
		String area = FileUtil.readAssets(context, "area.json");
		province_list = parser.getJSONParserResult(area, "area0");
		city_map = parser.getJSONParserResultArray(area, "area1");

		DialogProgress.show(context);
		connectServer.connectPost(bankInfoHandler, "/gtcrbkinfo/g/"
				+ loginManager.getUserId(), "bankInfoHandler",
				new InputBaseModel(loginManager.getMstVerson(), null, null,
						null));

		if (model != null) {
			MoneyOutModel.SubModel moneySub = model.content;

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.tv_bank_name:
			DialogBankList.show(context, bankHandler);
			break;
		case R.id.tv_name_clear:
			et_name.setText("");
			break;
		case R.id.tv_id_clear:
			et_bank_id.setText("");
			break;
		case R.id.tv_bank_pr:
			DialogCityList.show(context, addrHandler, province_list,
					R.id.tv_bank_pr, "省份");
			break;
		case R.id.tv_bank_city:
			// Cities are keyed by province id, so nothing opens until a province is known, whether
			// it was picked or matched from the saved card.
			if (NowPr == null || NowPr.getId() == null) {
				TipsToast.showTips(context, ToastStates.Warning,
						R.string.band_bank_pr_error);
			} else {
				DialogCityList.show(context, addrHandler,
						city_map.get(NowPr.getId()), R.id.tv_bank_city, "城市");
			}
			break;
		case R.id.tv_bound_finish:
			// Checks run in form order and only the first empty field is reported. For example, if
			// the name is filled but the card number is empty, only band_bank_bank_id_null is
			// shown and nothing is sent.
			if ("".equals(et_name.getText().toString())) {
				TipsToast.showTips(context, ToastStates.Warning,
						R.string.band_bank_name_null);
			} else if ("".equals(et_bank_id.getText().toString())) {
				TipsToast.showTips(context, ToastStates.Warning,
						R.string.band_bank_bank_id_null);
			} else if ("".equals(tv_bank_name.getText().toString())) {
				TipsToast.showTips(context, ToastStates.Warning,
						R.string.band_bank_bank_name_null);
			} else if ("".equals(tv_bank_pr.getText().toString())) {
				TipsToast.showTips(context, ToastStates.Warning,
						R.string.band_bank_pr_null);
			} else if ("".equals(tv_bank_city.getText().toString())) {
				TipsToast.showTips(context, ToastStates.Warning,
						R.string.band_bank_city_null);
			} else {
				DialogProgress.show(context);
				// Sends the name and card number as typed, the selected bank's id, and the
				// province and city as their displayed names rather than their ids.
				connectServer.connectPost(BandBankHandler,
						"/bcrb/g/" + loginManager.getUserId(),
						"BandBankHandler", new BandBankInfoInModel(loginManager
								.getMstVerson(), null, null, null, et_name
								.getText().toString(), et_bank_id.getText()
								.toString(), selectedBank.getBankId(),
								tv_bank_pr.getText().toString(), tv_bank_city
								.getText().toString()));
			}
			break;
		case R.id.title_back:
			dismiss();
			break;
		}
	}

	private final Handler BandBankHandler = new Handler() {
		public void handleMessage(Message msg) {
			Tools.dimissDialog(DialogProgress.mInstance);
			// The progress dialog has already been closed, so a late reply still clears the
			// spinner even though the flag blocks the rest.
			if (isAllowHandleData) {
				if (msg != null && msg.obj != null) {
					OutputBaseModel model = MapperUtil.JsonToT(context,
							msg.obj.toString(), OutputBaseModel.class);
					if (Tools.isOK(context, model, true)) {
						TipsToast.showTips(context, ToastStates.Suceess,
								R.string.band_bank_OK);
						// The bound state is stored and the user-info and account dialogs, if
						// open, are refreshed before this dialog closes.
						loginManager.setIsBandBank(true);
						if (DialogUserInfo.mInstance != null) {
							DialogUserInfo.mInstance.onRefresh();
						}
						if (DialogAccount.mInstance != null) {
							DialogAccount.mInstance.onResume();
						}
						dismiss();
					}
				} else {
					TipsToast.showTips(context, ToastStates.Error,
							R.string.net_error);
				}

			}

		}
	};

	/**
	 * Receives the bank tapped in DialogBankList; only msg.obj is used.
	 */
	private final Handler bankHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg != null && msg.obj != null) {
				selectedBank = (MstBankInfoCo) msg.obj;
				tv_bank_name.setText(selectedBank.getBankName());
			}
		}
	};

	private final Handler addrHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg != null && msg.obj != null) {
				// what carries the view id that was passed to DialogCityList.show, which tells a
				// province pick from a city pick. A new province blanks the city because the old
				// city belongs to another province's list.
				if (msg.what == R.id.tv_bank_pr) {
					NowPr = (Cityinfo) msg.obj;
					tv_bank_pr.setText(NowPr.getName());
					tv_bank_city.setText("");
				} else if (msg.what == R.id.tv_bank_city) {
					Cityinfo Nowcity = (Cityinfo) msg.obj;
					tv_bank_city.setText(Nowcity.getName());

				}
			}
		}
	};

	private final Handler bankInfoHandler = new Handler() {
		public void handleMessage(Message msg) {
			Tools.dimissDialog(DialogProgress.mInstance);
			if (isAllowHandleData) {
				if (msg != null && msg.obj != null) {
					BankInfoOutModel model = MapperUtil.JsonToT(context,
							msg.obj.toString(), BankInfoOutModel.class);
					if (Tools.isOK(context, model, true)) {
						if (model.content != null) {
							et_name.setText(model.content.name);
							et_bank_id.setText(model.content.cardNo);
							tv_bank_pr.setText(model.content.pr);
							// Matched by name because the reply carries the province name. If no
							// province matches, NowPr becomes null and the city picker warns until
							// a province is chosen.
							NowPr = findProvinceByName(model.content.pr);
							tv_bank_city.setText(model.content.city);
							selectedBank = cacheData.getMst_data().getBank(
									model.content.bankId);
							tv_bank_name.setText(cacheData.getMst_data()
									.getBank(model.content.bankId).getBankName());
						}
					}
				} else {
					TipsToast.showTips(context, ToastStates.Error,
							R.string.net_error);
				}

			}
		}
	};

	/**
	 * Linear scan on exact name. Returns null for a null name, before province_list is loaded, or
	 * when no province matches.
	 */
	public Cityinfo findProvinceByName(String str) {
		if (str != null && province_list != null) {
			for (int i = 0; i < province_list.size(); i++) {
				if (str.equals(province_list.get(i).name)) {
					return province_list.get(i);
				}
			}
			return null;
		} else {
			return null;
		}
	}

	/**
	 * Turns area.json into Cityinfo lists. The two code lists collect every key or id the parser
	 * reads and grow with each call on the same parser.
	 */
	public static class JSONParser {

		public ArrayList<String> province_list_code = new ArrayList<String>();
		public ArrayList<String> city_list_code = new ArrayList<String>();

		/**
		 * The node named by ParentNode must map keys to plain strings. Each entry becomes one
		 * Cityinfo with the key as its id and the value as its name and pinyin source; for
		 * example, {"p1":"A"} gives one Cityinfo with id p1 and name A.
		 */
		public List<Cityinfo> getJSONParserResult(String JSONString,
				String ParentNode) {
			List<Cityinfo> areas = new ArrayList<Cityinfo>();
			JsonObject jsonRootObject = new JsonParser().parse(JSONString)
					.getAsJsonObject();
			JsonObject parentObject = jsonRootObject
					.getAsJsonObject(ParentNode);
			Iterator<Map.Entry<String, JsonElement>> iter = parentObject.entrySet()
					.iterator();

			Map.Entry<String, JsonElement> entry;
			while (iter.hasNext()) {
				entry = iter.next();
				Cityinfo area = new Cityinfo();

				ChineseCharToEn mChineseCharToEn = new ChineseCharToEn();

				area.setName(entry.getValue().getAsString());
				area.setPinyin(mChineseCharToEn.getSelling(entry.getValue()
						.getAsString()));
				area.setId(entry.getKey());
				province_list_code.add(entry.getKey());
				areas.add(area);
			}
			return areas;
		}

		/**
		 * Each value under ParentNode must be an array of two-element arrays holding name then id.
		 * For example, {"p1":[["B","c2"],["A","c1"]]} maps p1 to two cities, which are then
		 * ordered by pinyin.
		 */
		public HashMap<String, List<Cityinfo>> getJSONParserResultArray(
				String JSONString, String ParentNode) {
			HashMap<String, List<Cityinfo>> hashap = new HashMap<String, List<Cityinfo>>();
			JsonObject jsonRootObject = new JsonParser().parse(JSONString)
					.getAsJsonObject();
			JsonObject parentObject = jsonRootObject
					.getAsJsonObject(ParentNode);
			Iterator<Map.Entry<String, JsonElement>> iter = parentObject.entrySet()
					.iterator();

			Map.Entry<String, JsonElement> entry;
			while (iter.hasNext()) {
				entry = iter.next();
				List<Cityinfo> areas = new ArrayList<Cityinfo>();
				JsonArray JsonDataArray = entry.getValue().getAsJsonArray();
				for (int i = 0; i < JsonDataArray.size(); i++) {
					Cityinfo area = new Cityinfo();

					ChineseCharToEn mChineseCharToEn = new ChineseCharToEn();
					area.setName(JsonDataArray.get(i).getAsJsonArray()
							.get(0).getAsString());
					area.setId(JsonDataArray.get(i).getAsJsonArray().get(1)
							.getAsString());
					area.setPinyin(mChineseCharToEn.getSelling(JsonDataArray.get(i)
							.getAsJsonArray().get(0).getAsString()));
					city_list_code.add(JsonDataArray.get(i).getAsJsonArray()
							.get(1).getAsString());
					areas.add(area);
				}
				// Sorting happens per province so each city list is ordered by pinyin; provinces
				// are left in file order.
				Collections.sort(areas, new Comparator<Cityinfo>() {
					@Override
					public int compare(Cityinfo comp1, Cityinfo comp2) {
						return comp1.getPinyin().compareTo(comp2.getPinyin());
					}
				});
				hashap.put(entry.getKey(), areas);
			}
			return hashap;
		}
	}

	@Override
	protected void onStop() {
		// Handlers check the flag when a message is handled, so clearing it here also covers
		// replies already queued. Only the bankInfoHandler tag is refused, while the flag guards
		// both handlers.
		isAllowHandleData = false;
		connectServer.refuseHandleData("bankInfoHandler");
		super.onStop();
		onDestory();
	}

	/**
	 * Dismisses and forgets the shared instance, so the next show builds a new dialog and loads
	 * everything again.
	 */
	public static void onDestory() {
		if (mInstance != null) {
			Tools.dimissDialog(mInstance);
			mInstance = null;
		}
	}
}
