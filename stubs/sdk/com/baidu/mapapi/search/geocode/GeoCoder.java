// Stand-in for Baidu Map SDK's GeoCoder: reverse geocoding through android.location.Geocoder.
package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * Unlike Baidu's online reverse geocoding, the address comes from SDKInitializer.getAddress, only
 * the city is filled in, and a numeric postal code also registers that city through
 * MKOfflineMap.addCity.
 */
public class GeoCoder {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/** The result reaches the listener on the main looper. */
	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		Address address = option.location == null ? null
				: SDKInitializer.getAddress(option.location.latitude, option.location.longitude);
		if (address == null) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			result.error = SearchResult.ERRORNO.NO_ERROR;
			result.addressDetail = new ReverseGeoCodeResult.AddressComponent();
			result.addressDetail.city = address.getLocality();
			// the postal code, when numeric, serves as the offline-map city id
			String code = address.getPostalCode();
			if (address.getLocality() != null && code != null && code.matches("\\d{1,9}")) {
				MKOfflineMap.addCity(address.getLocality(), Integer.parseInt(code));
			}
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
