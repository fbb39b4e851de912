// Stand-in for Tencent XG push's XGPushShowedResult.
package com.tencent.android.tpush;

public class XGPushShowedResult {

	private final String customContent;

	public XGPushShowedResult(String customContent) {
		this.customContent = customContent;
	}

	public String getCustomContent() {
		return customContent;
	}
}
