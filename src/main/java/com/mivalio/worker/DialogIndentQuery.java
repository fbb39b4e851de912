/*
 * Shows a full-screen dialog for looking up a shipment by tracking number and courier company. The
 * number is typed in, or filled in by codeHandler after a scan. The company comes back from
 * DialogCompanyList through DialogHandler. The query button sends a GET tagged
 * "KuaidiInfoHandler", and KuaidiInfoHandler parses the reply into an OrderQueryModel, opening
 * DialogQueryResult when its status is "200". A single instance lives in mInstance, and onStop
 * stops reply handling and clears it.
 */
package com.mivalio.worker;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivalio.worker.model.OrderQueryModel;
import com.mivalio.worker.mst.model.MstExpCompCo;
import com.mivalio.worker.net.ConnectServer;
import com.mivalio.worker.utils.MapperUtil;
import com.mivalio.worker.utils.TipsToast;
import com.mivalio.worker.utils.ToastStates;
import com.mivalio.worker.utils.Tools;

@SuppressLint("HandlerLeak")
public class DialogIndentQuery extends Dialog implements android.view.View.OnClickListener{
	private final ConnectServer connectServer = ConnectServer.getInstance();

	private ImageView title_back;
	private TextView title_name;
	private TextView tv_query;
	private ImageView img_scaning;
	/**
	 * Static so the static codeHandler can write a scanned number into it; it refers to the field
	 * of the most recently created dialog.
	 */
	public static EditText et_indent;
	private TextView tv_company_name;
	private ImageView img_company_arrow;
	private OrderQueryModel order_info;
	
	private boolean isAllowHandleData = true;
	//单号查询对话框对象
	public static DialogIndentQuery mInstance; 

	/**
	 * Request code passed when ScaningActivity is started for a result.
	 */
	public static int SCAN_REQUEST_CODE = 0;
	//接收扫描得到的单号
	public static Handler codeHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Empty messages are ignored; any other payload is written as text into the number
			// field.
			if(msg!=null&&msg.obj!=null){
				et_indent.setText(msg.obj.toString());
			}
		};
	};

	private Context context;
	/**
	 * Set only by DialogHandler; used to build the query and passed on to the result dialog.
	 */
	private MstExpCompCo companyData;
	private DialogProgress loadDialog;
	
	public  DialogIndentQuery(Context context) {
		super(context);
	}
	public  DialogIndentQuery(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	 
	public static DialogIndentQuery show(Context context){
		if(mInstance == null){
			mInstance = new DialogIndentQuery(context, R.style.FullScreenDialog);
			mInstance.show();
		}else{
			mInstance.show();
			mInstance.onResume();
		}
		return mInstance;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_indent_query);

		setCanceledOnTouchOutside(false);
		getWindow().setWindowAnimations(R.style.RightToLeftAnim);
		
		initView();
		onResume();
	}

	private void initView() {
		title_name = (TextView) findViewById(R.id.title_content);
		tv_query = (TextView) findViewById(R.id.tv_query);
		title_back = (ImageView) findViewById(R.id.title_back);
		img_scaning = (ImageView) findViewById(R.id.img_scaning);
		img_company_arrow = (ImageView) findViewById(R.id.img_company_arrow);
		et_indent = (EditText) findViewById(R.id.et_indent);
		tv_company_name = (TextView) findViewById(R.id.tv_company_name);
		
		title_back.setVisibility(View.VISIBLE);
		
		title_back.setOnClickListener(this);
		img_scaning.setOnClickListener(this);
		tv_query.setOnClickListener(this);
		tv_company_name.setOnClickListener(this);
		img_company_arrow.setOnClickListener(this);

		et_indent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}
	
	/**
	 * Re-enables reply handling on each display; the number and chosen company are left as they
	 * were.
	 */
	public void onResume(){
		isAllowHandleData = true;
		title_name.setText(context.getResources().getString(R.string.indent_query));
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()){
		case R.id.img_scaning: 
			// The dialog's context must be a MainActivity, because it is cast to start the scanner
			// for a result with SCAN_REQUEST_CODE.
			intent.setClass(context, ScaningActivity.class);
			((MainActivity)context).startActivityForResult(intent, SCAN_REQUEST_CODE);
			break;
		case R.id.tv_company_name: DialogCompanyList.show(context,DialogHandler); break;
		case R.id.img_company_arrow: DialogCompanyList.show(context,DialogHandler); break;
		case R.id.tv_query: 

			// Both fields must be non-blank before sending. The company-name check also relies on
			// DialogHandler setting the name and companyData together.
			if ("".equals(et_indent.getText().toString().trim())) {
				TipsToast.showTips(context, ToastStates.Warning, R.string.no_code);
				return;
			}
			if ("".equals(tv_company_name.getText().toString().trim())) {
				TipsToast.showTips(context, ToastStates.Warning, R.string.no_company);
				return;
			}
			loadDialog = DialogProgress.show(context);
			// With company code abc and number 123, the query string is type=abc&postid=123&id=19.
			connectServer.connectGet(KuaidiInfoHandler,"type=" + companyData.getCompCd() + "&postid=" + et_indent.getText().toString().trim()+ "&id=19", "KuaidiInfoHandler");
			break;
		case R.id.title_back: dismiss(); break;
		}
	}
	//选择公司回调，返回公司名称
	public Handler DialogHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Only a non-null payload is used, and it must be a MstExpCompCo or the cast throws.
			if(msg!=null&&msg.obj!=null){
				companyData = (MstExpCompCo) msg.obj;
				tv_company_name.setText(companyData.getCompName());
			}
		};
	};

	//获取KuaidiInfoHandler数据回调
	public Handler KuaidiInfoHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The progress dialog closes first. A status other than "200" shows the not-found
			// message, a reply that cannot be parsed shows query_false, and a missing payload
			// shows the network error.
			if(isAllowHandleData){
				Tools.dimissDialog(loadDialog);
				if (msg != null && msg.obj != null) {
					order_info = MapperUtil.JsonToT(context, msg.obj.toString(), OrderQueryModel.class);
					if(order_info!=null){
						if("200".equals(order_info.status)){
							TipsToast.showTips(context, ToastStates.Suceess, R.string.query_true);
							DialogQueryResult.show(context,order_info,companyData,et_indent.getText().toString().trim());
						} else{
							TipsToast.showTips(context, ToastStates.Error, "单号不存在或已过期");
						}
						return;
					} else{
						TipsToast.showTips(context, ToastStates.Error, R.string.query_false);
						return;
					}
				}
				TipsToast.showTips(context, ToastStates.Error, R.string.net_error);
			}
		}
	};
	
	@Override
	public void onStop() {
		super.onStop();
		// Drops replies to the pending query once the dialog stops.
		isAllowHandleData = false;
		connectServer.refuseHandleData("KuaidiInfoHandler");
		onDestory();
	}
	
	/**
	 * Static so the dialog can be closed without a reference; does nothing when no instance
	 * exists.
	 */
	public static void onDestory() {
		if(mInstance!= null){
			Tools.dimissDialog(mInstance);
			mInstance = null;
		}
	}
}
