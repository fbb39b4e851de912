/*
 * Ties server replies, the master-data cache and the local database together. query fills
 * CacheData from the database or, when that yields nothing usable, from the built-in mstStr; isOK
 * later merges each reply's non-null mst fields into that cached object, saves the version through
 * LoginManager and persists it with insert. isOK also decides success, shows error text, sends the
 * user to login on session errors and may start the update flow, in which showUpdate asks and
 * download fetches the package on a worker thread, then opens the installer. The other helpers
 * switch which of four views shows and close the dialog singletons.
 */
package com.mivalio.worker.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import com.mivalio.worker.DialogAccount;
import com.mivalio.worker.DialogAgreement;
import com.mivalio.worker.DialogAllocatePage;
import com.mivalio.worker.DialogBankList;
import com.mivalio.worker.DialogBoundBankCard;
import com.mivalio.worker.DialogChangeHead;
import com.mivalio.worker.DialogCityList;
import com.mivalio.worker.DialogCloseSend;
import com.mivalio.worker.DialogCollection;
import com.mivalio.worker.DialogCollectionKuaidi;
import com.mivalio.worker.DialogCompanyList;
import com.mivalio.worker.DialogCustomAlert;
import com.mivalio.worker.DialogGuidePage;
import com.mivalio.worker.DialogHeadEditor;
import com.mivalio.worker.DialogHelp;
import com.mivalio.worker.DialogHelpRules;
import com.mivalio.worker.DialogHelpUpAndDown;
import com.mivalio.worker.DialogHomeMenu;
import com.mivalio.worker.DialogIdeaBack;
import com.mivalio.worker.DialogIndentQuery;
import com.mivalio.worker.DialogLogin;
import com.mivalio.worker.DialogProgress;
import com.mivalio.worker.DialogProgressBar;
import com.mivalio.worker.DialogQueryResult;
import com.mivalio.worker.DialogRegistOne;
import com.mivalio.worker.DialogRegistTwo;
import com.mivalio.worker.DialogSendRecord;
import com.mivalio.worker.DialogSetting;
import com.mivalio.worker.DialogShutDown;
import com.mivalio.worker.DialogSinglePrice;
import com.mivalio.worker.DialogStartePage;
import com.mivalio.worker.DialogUserInfo;
import com.mivalio.worker.Dialog_A_TEST_IP;
import com.mivalio.worker.MainActivity;
import com.mivalio.worker.R;
import com.mivalio.worker.model.OutputBaseModel;
import com.mivalio.worker.model.ResultType;
import com.mivalio.worker.mst.model.MasterDataDto;
import com.mivalio.worker.net.ConnectServer;

import org.apache.commons.lang.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 公用工具：对话框关闭、服务器返回检查、加载视图切换、基础数据的缓存与读写
 */
public class Tools {

	/**
	 * 内置基础数据（MasterDataDto 的 JSON），ver 为 1
	 */
	public static String mstStr = "{\"ver\":1,"
			+ "\"msg\":[{\"ver\":1,\"msgId\":\"E0001\",\"txt\":\"系统繁忙，请稍后再试\"}],"
			+ "\"sndOrdCnlTm\":{\"ver\":1,\"tm\":1800},"
			+ "\"crAutoRejTm\":{\"ver\":1,\"tm\":60},"
			+ "\"keepHeartTime\":{\"ver\":1,\"tm\":60},"
			+ "\"crCnlCnt\":{\"ver\":1,\"dayCnlCnt\":3},"
			+ "\"crReRevOrdTm\":{\"ver\":1,\"tm\":600},"
			+ "\"crCnlSndOrdRsn\":[{\"ver\":1,\"rsnId\":\"01\",\"txt\":\"距离太远\"},"
			+ "{\"ver\":1,\"rsnId\":\"02\",\"txt\":\"临时有事\"},"
			+ "{\"ver\":1,\"rsnId\":\"03\",\"txt\":\"联系不上客户\"},"
			+ "{\"ver\":1,\"rsnId\":\"99\",\"txt\":\"其他原因\"}],"
			+ "\"cuCnlSndOrdRsn\":[{\"ver\":1,\"rsnId\":\"01\",\"txt\":\"不想寄了\"},"
			+ "{\"ver\":1,\"rsnId\":\"02\",\"txt\":\"快递员太慢\"},"
			+ "{\"ver\":1,\"rsnId\":\"99\",\"txt\":\"其他原因\"}],"
			+ "\"sndOrdStat\":[{\"ver\":1,\"statId\":\"00\",\"txt\":\"待接单\"},"
			+ "{\"ver\":1,\"statId\":\"01\",\"txt\":\"待取件\"},"
			+ "{\"ver\":1,\"statId\":\"02\",\"txt\":\"待取件\"},"
			+ "{\"ver\":1,\"statId\":\"03\",\"txt\":\"待付款\"},"
			+ "{\"ver\":1,\"statId\":\"04\",\"txt\":\"已完成\"},"
			+ "{\"ver\":1,\"statId\":\"05\",\"txt\":\"已完成\"},"
			+ "{\"ver\":1,\"statId\":\"06\",\"txt\":\"已取消\"},"
			+ "{\"ver\":1,\"statId\":\"07\",\"txt\":\"客户已取消\"},"
			+ "{\"ver\":1,\"statId\":\"08\",\"txt\":\"已超时\"}],"
			+ "\"wdOrdStat\":[{\"ver\":1,\"statId\":\"00\",\"txt\":\"处理中\"},"
			+ "{\"ver\":1,\"statId\":\"01\",\"txt\":\"已到账\"},"
			+ "{\"ver\":1,\"statId\":\"02\",\"txt\":\"提现失败\"}],"
			+ "\"cutPaymentType\":[{\"ver\":1,\"typeId\":\"1\",\"txt\":\"提现\"}],"
			+ "\"incomeType\":[{\"ver\":1,\"typeId\":\"1\",\"txt\":\"订单收入\"},"
			+ "{\"ver\":1,\"typeId\":\"2\",\"txt\":\"奖励\"}],"
			+ "\"priType\":[{\"ver\":1,\"typeId\":\"01\",\"txt\":\"普通件\",\"comment\":\"\"},"
			+ "{\"ver\":1,\"typeId\":\"02\",\"txt\":\"加急件\",\"comment\":\"当日送达\"}],"
			+ "\"customComp\":[{\"ver\":1,\"compId\":9}],"
			+ "\"expComp\":[{\"ver\":1,\"compId\":1,\"compName\":\"EMS\",\"compCd\":\"ems\",\"path\":\"/comp/ems.png\"},"
			+ "{\"ver\":1,\"compId\":2,\"compName\":\"顺丰速运\",\"compCd\":\"shunfeng\",\"path\":\"/comp/shunfeng.png\"},"
			+ "{\"ver\":1,\"compId\":3,\"compName\":\"申通快递\",\"compCd\":\"shentong\",\"path\":\"/comp/shentong.png\"},"
			+ "{\"ver\":1,\"compId\":4,\"compName\":\"圆通速递\",\"compCd\":\"yuantong\",\"path\":\"/comp/yuantong.png\"},"
			+ "{\"ver\":1,\"compId\":5,\"compName\":\"中通快递\",\"compCd\":\"zhongtong\",\"path\":\"/comp/zhongtong.png\"},"
			+ "{\"ver\":1,\"compId\":6,\"compName\":\"韵达快递\",\"compCd\":\"yunda\",\"path\":\"/comp/yunda.png\"},"
			+ "{\"ver\":1,\"compId\":7,\"compName\":\"百世汇通\",\"compCd\":\"huitongkuaidi\",\"path\":\"/comp/huitongkuaidi.png\"},"
			+ "{\"ver\":1,\"compId\":8,\"compName\":\"天天快递\",\"compCd\":\"tiantian\",\"path\":\"/comp/tiantian.png\"},"
			+ "{\"ver\":1,\"compId\":9,\"compName\":\"宅急送\",\"compCd\":\"zhaijisong\",\"path\":\"/comp/zhaijisong.png\"}],"
			+ "\"bankInfo\":[{\"ver\":1,\"bankId\":\"01\",\"bankName\":\"中国工商银行\",\"path\":\"/bank/icbc.png\"},"
			+ "{\"ver\":1,\"bankId\":\"02\",\"bankName\":\"中国建设银行\",\"path\":\"/bank/ccb.png\"},"
			+ "{\"ver\":1,\"bankId\":\"03\",\"bankName\":\"中国农业银行\",\"path\":\"/bank/abc.png\"},"
			+ "{\"ver\":1,\"bankId\":\"04\",\"bankName\":\"中国银行\",\"path\":\"/bank/boc.png\"},"
			+ "{\"ver\":1,\"bankId\":\"05\",\"bankName\":\"招商银行\",\"path\":\"/bank/cmb.png\"}],"
			+ "\"crShareDesc\":{\"ver\":1,\"title\":\"寄快递，用快弟\",\"txt\":\"我是快递员，工作电话${0}，寄件请找我\"},"
			+ "\"crVer\":{\"ver\":1,\"curVer\":\"1.2.151016\",\"updFlg\":\"0\"},"
			+ "\"androidCrUpd\":{\"ver\":1,\"curVer\":\"1.2.151016\",\"path\":\"\"}}";

	/**
	 * 关闭对话框：null 或未显示时不做任何事，窗口已销毁时忽略异常
	 */
	public static void dimissDialog(Dialog dialog) {
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (IllegalArgumentException | WindowManager.BadTokenException e) {
			// 窗口已不存在
		}
	}

	/**
	 * 检查服务器返回：rs 为 OK 时返回 true。返回中的 mst 写入缓存，url 提示更新，
	 * rs 为 3、4 时回到登录页。showToast 为 true 时失败会提示消息。
	 */
	public static boolean isOK(Context context, OutputBaseModel model, boolean showToast) {
		// A null model is always a failure; the only message available then is net_error.
		if (model == null) {
			if (showToast) {
				TipsToast.showTips(context, ToastStates.Error, R.string.net_error);
			}
			return false;
		}
		if (model.mst != null) {
			MasterDataDto mst_data = CacheData.getInstance().getMst_data();
			try {
				// getFields lists public fields only, inherited ones included; each non-null field
				// in the reply overwrites the cached one and null fields keep the cached value, so
				// a reply carrying a single list replaces just that list and leaves the rest.
				for (Field f : MasterDataDto.class.getFields()) {
					if (f.get(model.mst) != null) {
						f.set(mst_data, f.get(model.mst));
					}
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			// Saved only when the reply has a ver; insert then writes the merged cache to the
			// database before isOK continues.
			if (model.mst.ver != null) {
				LoginManager.getInstance(context).setMstVerson(model.mst.ver.toString());
			}
			insert(context);
		}
		// MainActivity.isUpdate gates the prompt; showUpdate clears it once an alert is created,
		// so later replies with a url do not prompt again until something sets it back.
		if (StringUtils.isNotBlank(model.url) && MainActivity.isUpdate) {
			showUpdate(context, model);
		}
		// A missing rs counts as success, which also keeps the compareTo calls below from
		// receiving null.
		if (model.rs == null || ResultType.OK.compareTo(model.rs) == 0) {
			return true;
		}
		if (showToast) {
			// Message lookup order: the text the cached master data maps model.msg to, else
			// model.msg itself, else the default text for the rs code; nothing is shown if all are
			// blank.
			String text = CacheData.getInstance().getMst_data().getMsg(model.msg);
			if (StringUtils.isBlank(text)) {
				text = StringUtils.isNotBlank(model.msg) ? model.msg : ResultType.getMsg(model.rs);
			}
			if (StringUtils.isNotBlank(text)) {
				TipsToast.showTips(context, ToastStates.Error, text);
			}
		}
		// On these two codes the login flag is cleared every time, but dialogs are closed and the
		// login dialog opened only when no login dialog instance exists, so repeated failing
		// replies do not stack login dialogs.
		if (ResultType.USR_ERR.compareTo(model.rs) == 0 || ResultType.ERR_NOTLOGGED_IN.compareTo(model.rs) == 0) {
			LoginManager.getInstance(context).setLogin(false);
			if (DialogLogin.mInstance == null) {
				dismissAll();
				DialogLogin.show(context);
			}
		}
		return false;
	}

	/**
	 * 提示更新（upd 为 "1" 时强制更新），确认后下载 url 并安装
	 */
	private static void showUpdate(final Context context, final OutputBaseModel model) {
		// upd equal to "1" means a forced update; the same flag goes to the alert and to download,
		// negated for their boolean options.
		final boolean force = "1".equals(model.upd);
		DialogCustomAlert alert = DialogCustomAlert.getIstance(context, "发现新版本",
				model.uf, !force, !force, "以后再说", null, "立即更新",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The alert is closed before the download starts, so only the progress
						// dialog is on screen.
						dimissDialog(DialogCustomAlert.mInstance);
						download(context, model.url, force);
					}
				});
		// isUpdate is cleared only when getIstance returned an alert; on null the prompt may show
		// on a later reply.
		if (alert != null) {
			MainActivity.isUpdate = false;
		}
	}

	/**
	 * 在线程中把安装包下载到缓存目录，进度显示在 DialogProgressBar，完成后打开安装界面。
	 * 关闭进度框即取消下载。
	 */
	private static void download(final Context context, final String url, boolean force) {
		// The listener calls DialogProgressBar.onDestory; the read loop compares
		// DialogProgressBar.mInstance with bar, so a change there stops the download at the next
		// chunk.
		final DialogProgressBar bar = DialogProgressBar.getIstance(context, !force,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogProgressBar.onDestory();
					}
				});
		// Created on the calling thread, so download must be called from a thread with a Looper;
		// progress updates and the final step run there.
		final Handler handler = new Handler();
		// Each update overwrites the same file in the app cache directory.
		final File apk = new File(context.getCacheDir(), "update.apk");
		new Thread() {
			@Override
			public void run() {
				boolean ok = false;
				boolean error = false;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// getContentLength is -1 when the server sends no length; the progress then
					// stays 0 for the whole download.
					long total = conn.getContentLength();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(apk);
					byte[] buffer = new byte[8192];
					long done = 0;
					int last = 0;
					int len;
					// mInstance is checked before each read, so after a cancel no further data is
					// read.
					while (DialogProgressBar.mInstance == bar && (len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						done += len;
						// E.g. total 2,000,000 and done 500,000 give 25. A post happens only when
						// the whole percent changes, so the main thread gets at most 100 updates
						// however small the chunks are.
						final int progress = total > 0 ? (int) (done * 100 / total) : 0;
						if (progress != last) {
							last = progress;
							handler.post(new Runnable() {
								@Override
								public void run() {
									bar.setProgress(progress);
								}
							});
						}
					}
					out.close();
					in.close();
					conn.disconnect();
					// ok is true only if the dialog was not cancelled before the loop ended; a
					// cancel leaves both ok and error false.
					ok = DialogProgressBar.mInstance == bar;
				} catch (Exception e) {
					e.printStackTrace();
					error = true;
				}
				final boolean finished = ok;
				final boolean failed = error;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A cancelled download ends silently: neither the installer nor a toast
						// appears.
						dimissDialog(bar);
						if (finished) {
							// The file lives in the private cache directory, so it is made
							// world-readable for the package installer, which runs in another app,
							// to open it through a file Uri.
							apk.setReadable(true, false);
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						} else if (failed) {
							TipsToast.showTips(context, ToastStates.Error, R.string.net_error);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * 显示加载中
	 */
	public static void Loading_view(View list, View loading, View net, View notContext) {
		// Each of the four view helpers passes the same four views plus the one to show to
		// showOnly.
		showOnly(loading, list, loading, net, notContext);
	}

	/**
	 * 显示列表
	 */
	public static void Load_OK_view(View list, View loading, View net, View notContext) {
		showOnly(list, list, loading, net, notContext);
	}

	/**
	 * 显示无内容
	 */
	public static void Load_not_context_view(View list, View loading, View net, View notContext) {
		showOnly(notContext, list, loading, net, notContext);
	}

	/**
	 * 显示网络错误
	 */
	public static void Load_net_false_view(View list, View loading, View net, View notContext) {
		showOnly(net, list, loading, net, notContext);
	}

	/**
	 * 先隐藏全部（跳过 null），再显示 target，因此同一个 View 可以占两个位置
	 */
	private static void showOnly(View target, View... views) {
		for (View v : views) {
			if (v != null) {
				v.setVisibility(View.GONE);
			}
		}
		if (target != null) {
			target.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设备信息：平台、机型、系统版本
	 */
	public static String getPhoneInfo(Context context) {
		// context is not used; the three values are joined by commas with no escaping, so a comma
		// inside the model name would add a field.
		return ConnectServer.PHONE_TYPE + "," + Build.MODEL + "," + Build.VERSION.RELEASE;
	}

	/**
	 * 关闭全部对话框
	 */
	public static void dismissAll() {
		// Calls each dialog class's static onDestory in turn; DialogProgressBar is among them, and
		// download watches its mInstance to stop.
		DialogAccount.onDestory();
		DialogAgreement.onDestory();
		DialogAllocatePage.onDestory();
		DialogBankList.onDestory();
		DialogBoundBankCard.onDestory();
		DialogChangeHead.onDestory();
		DialogCityList.onDestory();
		DialogCloseSend.onDestory();
		DialogCollection.onDestory();
		DialogCollectionKuaidi.onDestory();
		DialogCompanyList.onDestory();
		DialogCustomAlert.onDestory();
		DialogGuidePage.onDestory();
		DialogHeadEditor.onDestory();
		DialogHelp.onDestory();
		DialogHelpRules.onDestory();
		DialogHelpUpAndDown.onDestory();
		DialogHomeMenu.onDestory();
		DialogIdeaBack.onDestory();
		DialogIndentQuery.onDestory();
		DialogLogin.onDestory();
		DialogProgressBar.onDestory();
		DialogQueryResult.onDestory();
		DialogRegistOne.onDestory();
		DialogRegistTwo.onDestory();
		DialogSendRecord.onDestory();
		DialogSetting.onDestory();
		DialogShutDown.onDestory();
		DialogSinglePrice.onDestory();
		DialogStartePage.onDestory();
		DialogUserInfo.onDestory();
		Dialog_A_TEST_IP.onDestory();
		DialogProgress.onDestory();
	}

	/**
	 * 退出时清理：关闭全部对话框并清空它们的 mInstance
	 */
	public static void Clean() {
		dismissAll();
	}

	/**
	 * 从数据库读取基础数据放入缓存；数据库中没有时使用内置的 mstStr
	 */
	public static void query(Context context) {
		String data = null;
		SQLiteDatabase db = Kuaidi_WorkerDB.getInstance(context).getReadableDatabase();
		// Only the first row's DATA column is read; with no rows, data stays null.
		Cursor cursor = db.query(Kuaidi_WorkerDB.TABLE_NAME, new String[] { Kuaidi_WorkerDB.DATA }, null, null,
				null, null, null);
		if (cursor.moveToFirst()) {
			data = cursor.getString(0);
		}
		cursor.close();
		// The cursor and database are closed before parsing, so a parse failure leaves nothing
		// open.
		db.close();
		MasterDataDto mst_data = MapperUtil.JsonToT(context, data, MasterDataDto.class);
		// JsonToT returns null for null, blank or unparsable text, so any of these falls back to
		// mstStr.
		if (mst_data == null) {
			mst_data = MapperUtil.JsonToT(context, mstStr, MasterDataDto.class);
		}
		// isOK merges later replies into this same object.
		CacheData.getInstance().setMst_data(mst_data);
	}

	/**
	 * 把缓存的基础数据写入数据库。直接调用 run()，写完才返回，之后的 query 一定读到新数据
	 */
	public static void insert(Context context) {
		mstDataThread thread = new mstDataThread();
		// The context must be set before run is called.
		thread.setContext(context);
		thread.run();
	}
}
