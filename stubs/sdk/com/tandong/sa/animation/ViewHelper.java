// Stand-in for SmartAndroid's ViewHelper, calling the View setters directly.
package com.tandong.sa.animation;

import android.view.View;

public class ViewHelper {

	public static void setPivotX(View view, float pivotX) {
		view.setPivotX(pivotX);
	}

	public static void setPivotY(View view, float pivotY) {
		view.setPivotY(pivotY);
	}
}
