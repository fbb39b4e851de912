// Stand-in for Baidu Map SDK's SDKInitializer: keeps one android.location.Geocoder for the Baidu stand-ins.
package com.baidu.mapapi;

import java.io.IOException;
import java.util.List;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

public class SDKInitializer {

	private static Geocoder geocoder;

	public static void initialize(Context context) {
		geocoder = new Geocoder(context.getApplicationContext());
	}

	/** Not in the real SDK: the Geocoder behind LocationClient and GeoCoder (tests drive it via ShadowGeocoder). */
	public static Geocoder getGeocoder() {
		return geocoder;
	}

	/** Not in the real SDK: first address the Geocoder knows at this position, or null. */
	public static Address getAddress(double latitude, double longitude) {
		if (geocoder == null) {
			return null;
		}
		try {
			List<Address> list = geocoder.getFromLocation(latitude, longitude, 1);
			return list == null || list.isEmpty() ? null : list.get(0);
		} catch (IOException e) {
			return null;
		}
	}
}
