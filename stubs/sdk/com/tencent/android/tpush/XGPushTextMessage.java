// Stand-in for Tencent XG push's XGPushTextMessage (pass-through message).
package com.tencent.android.tpush;

public class XGPushTextMessage {

	private final String customContent;

	public XGPushTextMessage(String customContent) {
		this.customContent = customContent;
	}

	public String getCustomContent() {
		return customContent;
	}
}
