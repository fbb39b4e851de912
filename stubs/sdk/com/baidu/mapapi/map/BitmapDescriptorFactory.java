// Stand-in for Baidu Map SDK's BitmapDescriptorFactory.
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptorFactory {

	/**
	 * Keeps only the id, while the SDK decodes the image.
	 */
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(null, resourceId);
	}

	public static BitmapDescriptor fromView(View view) {
		return new BitmapDescriptor(view, 0);
	}
}
