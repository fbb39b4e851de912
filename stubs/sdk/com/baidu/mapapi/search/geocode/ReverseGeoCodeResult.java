// Stand-in for Baidu Map SDK's ReverseGeoCodeResult.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Carries only a city, unlike Baidu's result, which also gives the full address, the location and
 * the province, district and street.
 */
public class ReverseGeoCodeResult extends SearchResult {

	public static class AddressComponent {
		public String city;
	}

	AddressComponent addressDetail;

	public AddressComponent getAddressDetail() {
		return addressDetail;
	}
}
