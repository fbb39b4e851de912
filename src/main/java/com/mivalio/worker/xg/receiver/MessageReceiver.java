/*
 * Handles push-service callbacks for registration, shown and clicked notifications, pass-through
 * text messages, tag changes and unregistering. Shown notifications and text messages have their
 * JSON custom content parsed into a push model, which is saved through NotificationService.
 * Depending on its type, the model may bring MainActivity forward, and its type is broadcast on
 * one shared intent. On a successful registration, if the stored token equals a fixed string and
 * the user is logged in, a runnable sends the new token to the server. BandTokenHandler re-posts
 * that runnable until the reply parses with an OK result.
 */
package com.mivalio.worker.xg.receiver;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.mivalio.worker.MainActivity;
import com.mivalio.worker.model.InputBaseModel;
import com.mivalio.worker.model.OutputBaseModel;
import com.mivalio.worker.model.ResultType;
import com.mivalio.worker.model.XGpushModel;
import com.mivalio.worker.net.ConnectServer;
import com.mivalio.worker.utils.LoginManager;
import com.mivalio.worker.utils.MapperUtil;
import com.mivalio.worker.xg.common.NotificationService;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

/**
 * 自定义接收器
 * 
 */
@SuppressLint("HandlerLeak")
public class MessageReceiver extends XGPushBaseReceiver {
	public static final String LogTag = "worker";
	public static final String TYPE = "type";
	public static final String T = "t";
	/**
	 * A single Intent is reused by every broadcast, so each call overwrites the TYPE extra left by
	 * the previous one.
	 */
	private final Intent intent = new Intent("com.mivalio.worker.activity.UPDATE_LISTVIEW");// 更新广播
	private final ConnectServer connectServer=ConnectServer.getInstance();
	/**
	 * Set only in onRegisterResult; every retry in BandTokenHandler re-posts whatever runnable is
	 * stored here, with the same user id and token.
	 */
	private bandTokenRunnable runnable;
	/**
	 * Both handlers use the no-argument constructor, so they bind to the Looper of the thread that
	 * creates this receiver.
	 */
	private final Handler runHandler = new Handler();
	private final Handler BandTokenHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A missing message or reply body counts as a failure and schedules another attempt in
			// 30 s.
			if(msg==null||msg.obj==null){
				runHandler.postDelayed(runnable, 30000);
				return;
			}
			// Parses the server's JSON reply; a null result means the reply could not be read as
			// the base output model.
			OutputBaseModel m=MapperUtil.JsonToT(null, msg.obj.toString(),OutputBaseModel.class);
			// Only a reply that parses with rs 0 ends the retries. Anything else re-posts the
			// runnable every 30 s with no limit.
			if(m==null||ResultType.OK.compareTo(m.rs)!=0){
				runHandler.postDelayed(runnable, 30000);
			}
			
		}


	};
	
	@Override
	public void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {
		if (context == null || notifiShowedRlt == null) {
			return;
		}
		XGNotification n = new XGNotification();
		// Custom content is expected as JSON with type and content fields.
		XGpushModel m=MapperUtil.JsonToT(null, notifiShowedRlt.getCustomContent(), XGpushModel.class);
		// Custom content that is empty or not a push model carries nothing to save or show.
		if (m == null) {
			return;
		}
		n.setType(m.type);
		n.setContent(m.content);
		n.setTime(System.currentTimeMillis());
		NotificationService.getInstance(context).save(n);
		ConnectServer.Print("type:"+n.getType()+",content:"+n.getContent()+",time:"+n.getTime());
		// Type "2" starts MainActivity at once through a one-shot PendingIntent. NEW_TASK is
		// needed because the context is a receiver's, and RESET_TASK_IF_NEEDED brings any existing
		// task forward.
		if("2".equals(m.type)){
			Intent launchIntent=new Intent("android.intent.action.MAIN");
			launchIntent.addCategory("android.intent.category.LAUNCHER");
			launchIntent.setClass(context, MainActivity.class);
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			PendingIntent pending=PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_ONE_SHOT);
			try {
				pending.send();
			} catch (PendingIntent.CanceledException e) {
				e.printStackTrace();
			}
		}
		// Unlike onTextMessage, this path broadcasts every type, including "100".
		intent.putExtra(TYPE, m.type);
		context.sendBroadcast(intent);
	}
	
	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		if (context == null) {
			return;
		}
		String text = "";
		// Unregister and tag results are only logged; nothing else changes.
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = "反注册成功";
		} else {
			text = "反注册失败" + errorCode;
		}
		Log.d(LogTag, text);

	}

	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = "\"" + tagName + "\"设置成功";
		} else {
			text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
		}
		Log.d(LogTag, text);

	}

	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = "\"" + tagName + "\"删除成功";
		} else {
			text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
		}
		Log.d(LogTag, text);

	}

	// 通知被点击
	@Override
	public void onNotifactionClickedResult(Context context,
			XGPushClickedResult message) {
		if (context == null || message == null) {
			return;
		}
		if (message.getActionType() == XGPushClickedResult.NOTIFACTION_CLICKED_TYPE) {
			// 通知在通知栏被点击启动应用事件
			Intent aIntent = new Intent();
			// A receiver's context needs FLAG_ACTIVITY_NEW_TASK. While MainActivity.IsActivi holds
			// exactly the string "true", FLAG_ACTIVITY_RESET_TASK_IF_NEEDED is added as well.
			aIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | ("true".equals(MainActivity.IsActivi)?Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED : 0));
			aIntent.setClass(context, MainActivity.class);
			context.startActivity(aIntent);
		} else if (message.getActionType() == XGPushClickedResult.NOTIFACTION_DELETED_TYPE) {
			// 通知被清除事件
		}

	}
	// 注册结果
	@Override
	public void onRegisterResult(Context context, int errorCode,
			XGPushRegisterResult message) {
		String text = "";
		if (context == null || message == null) {
			return;
		}
		LoginManager loginManager=LoginManager.getInstance(context);
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			// The token is saved after the check below, so the check compares against the
			// previously stored value.
			text = message.getToken();
			// For example, with the stored token equal to this fixed string and a logged-in user,
			// the new token is bound to the user id. If either condition fails, the token is only
			// stored.
			if("1111111111111111111111111111111111111111".equals(loginManager.getToken())&&loginManager.isLogin()){
				runnable=new bandTokenRunnable();
				runnable.user_id=loginManager.getUserId();
				runnable.token=text;
				// The first attempt runs after 100 ms. Later attempts follow at 30 s intervals
				// from BandTokenHandler.
				runHandler.postDelayed(runnable, 100);
			}
			loginManager.setToken(text);
			ConnectServer.Print("注册成功:"+text);
		} else {
			ConnectServer.Print("注册失败，错误码：" + errorCode);
		}
	}

	

	

	
    // 消息透传
	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		XGNotification n = new XGNotification();
		XGpushModel m=MapperUtil.JsonToT(null, message.getCustomContent(), XGpushModel.class);
		if (m == null) {
			return;
		}
		n.setType(m.type);
		n.setContent(m.content);
		n.setTime(System.currentTimeMillis());
		NotificationService.getInstance(context).save(n);
		ConnectServer.Print("type:"+n.getType()+",content:"+n.getContent()+",time:"+n.getTime());
		// Types "2" and "100" both launch MainActivity in the same way as shown notifications.
		if("2".equals(m.type)||"100".equals(m.type)){
			Intent launchIntent=new Intent("android.intent.action.MAIN");
			launchIntent.addCategory("android.intent.category.LAUNCHER");
			launchIntent.setClass(context, MainActivity.class);
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			PendingIntent pending=PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_ONE_SHOT);
			try {
				pending.send();
			} catch (PendingIntent.CanceledException e) {
				e.printStackTrace();
			}
		}
		// Type "100" only launches the activity. It skips the list-update broadcast.
		if(!"100".equals(m.type)){
			intent.putExtra(TYPE, m.type);
			context.sendBroadcast(intent);
		}
	}
    
	/**
	 * Builds the path from both values. For example, user "42" with token "abc" gives
	 * "/extoken/g/42/abc", and the reply is delivered to BandTokenHandler.
	 */
	public void BandToken(String user_id,String tokStr){
		connectServer.connectPost(BandTokenHandler, "/extoken/g/"+user_id+"/"+tokStr, "BandTokenHandler",new InputBaseModel(null,null,null,null));
	}
    /**
     * Keeps the user id and token so that each retry resends the same pair.
     */
    class bandTokenRunnable implements Runnable{
		 public String user_id;
		 public String token;
		@Override
		public void run() {
			BandToken(user_id, token);
		}
    	
    }
}
