// Stand-in for Baidu Map SDK's MapView: a FrameLayout with 4 placeholder children and one BaiduMap.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private final BaiduMap map = new BaiduMap();

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// map surface, logo, zoom controls, scale bar
		for (int i = 0; i < 4; i++) {
			addView(new View(context));
		}
	}

	public BaiduMap getMap() {
		return map;
	}

	public void showZoomControls(boolean show) {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}
}
