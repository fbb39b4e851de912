// Stand-in for Tencent XG push's XGPushClickedResult.
package com.tencent.android.tpush;

/**
 * Carries only the action type, unlike the XG class, which also gives the clicked message's title,
 * content and custom content.
 */
public class XGPushClickedResult {

	public static final int NOTIFACTION_CLICKED_TYPE = 0;
	public static final int NOTIFACTION_DELETED_TYPE = 2;

	private final long actionType;

	public XGPushClickedResult(long actionType) {
		this.actionType = actionType;
	}

	public long getActionType() {
		return actionType;
	}
}
