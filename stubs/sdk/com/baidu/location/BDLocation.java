// Stand-in for Baidu Location SDK's BDLocation, built from an Android Location and its geocoded Address.
package com.baidu.location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.location.Address;
import android.location.Location;

public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final float radius;
	private final String time;
	private String addrStr;
	private String province;
	private String city;
	private String cityCode;

	/** address may be null; the city code is the address's postal code when it is numeric. */
	public BDLocation(Location location, Address address) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		radius = location.getAccuracy();
		time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(location.getTime()));
		if (address != null) {
			addrStr = address.getAddressLine(0);
			province = address.getAdminArea() == null ? "" : address.getAdminArea();
			city = address.getLocality() == null ? "" : address.getLocality();
			String code = address.getPostalCode();
			cityCode = code != null && code.matches("\\d{1,9}") ? code : null;
		}
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public String getTime() {
		return time;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getCityCode() {
		return cityCode;
	}
}
