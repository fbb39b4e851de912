// Stand-in for Tencent XG push's XGPushBaseReceiver: turns the push broadcasts into the callbacks.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

	public static final int SUCCESS = 0;

	/** Pass-through message: extra EXTRA_CUSTOM_CONTENT. */
	public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
	/** Result of an operation: int extra EXTRA_FEEDBACK (one of FEEDBACK_*), int extra EXTRA_ERROR_CODE. */
	public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

	public static final String EXTRA_FEEDBACK = "feedback";
	public static final String EXTRA_ERROR_CODE = "errorCode";
	/** String: register token. */
	public static final String EXTRA_TOKEN = "token";
	/** String: tag of a set/delete tag result. */
	public static final String EXTRA_TAG = "tagName";
	/** String: custom content of a message or shown notification. */
	public static final String EXTRA_CUSTOM_CONTENT = "customContent";
	/** int: XGPushClickedResult.NOTIFACTION_*_TYPE of a clicked result. */
	public static final String EXTRA_ACTION_TYPE = "actionType";

	public static final int FEEDBACK_REGISTER = 1;
	public static final int FEEDBACK_UNREGISTER = 2;
	public static final int FEEDBACK_SET_TAG = 3;
	public static final int FEEDBACK_DELETE_TAG = 4;
	public static final int FEEDBACK_CLICKED = 5;
	public static final int FEEDBACK_SHOWED = 6;

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
			onTextMessage(context, new XGPushTextMessage(intent.getStringExtra(EXTRA_CUSTOM_CONTENT)));
			return;
		}
		if (!ACTION_FEEDBACK.equals(intent.getAction())) {
			return;
		}
		int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, SUCCESS);
		switch (intent.getIntExtra(EXTRA_FEEDBACK, 0)) {
			case FEEDBACK_REGISTER:
				onRegisterResult(context, errorCode, new XGPushRegisterResult(intent.getStringExtra(EXTRA_TOKEN)));
				break;
			case FEEDBACK_UNREGISTER:
				onUnregisterResult(context, errorCode);
				break;
			case FEEDBACK_SET_TAG:
				onSetTagResult(context, errorCode, intent.getStringExtra(EXTRA_TAG));
				break;
			case FEEDBACK_DELETE_TAG:
				onDeleteTagResult(context, errorCode, intent.getStringExtra(EXTRA_TAG));
				break;
			case FEEDBACK_CLICKED:
				onNotifactionClickedResult(context, new XGPushClickedResult(
						intent.getIntExtra(EXTRA_ACTION_TYPE, XGPushClickedResult.NOTIFACTION_CLICKED_TYPE)));
				break;
			case FEEDBACK_SHOWED:
				onNotifactionShowedResult(context, new XGPushShowedResult(intent.getStringExtra(EXTRA_CUSTOM_CONTENT)));
				break;
			default:
				break;
		}
	}

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult result);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);
}
