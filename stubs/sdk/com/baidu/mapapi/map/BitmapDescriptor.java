// Stand-in for Baidu Map SDK's BitmapDescriptor: keeps the source View or drawable id, decodes nothing.
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptor {

	private final View view;
	private final int resourceId;

	BitmapDescriptor(View view, int resourceId) {
		this.view = view;
		this.resourceId = resourceId;
	}

	public View getView() {
		return view;
	}

	public int getResourceId() {
		return resourceId;
	}
}
