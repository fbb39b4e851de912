// Stand-in for Baidu Location SDK's LocationClientOption (options are only stored).
package com.baidu.location;

public class LocationClientOption {

	/**
	 * Only Hight_Accuracy here, while the SDK also has Battery_Saving and Device_Sensors.
	 */
	public enum LocationMode {
		Hight_Accuracy
	}

	private boolean openGps;
	private String coorType;
	private int scanSpan;
	private boolean needAddress;
	private LocationMode mode;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void setLocationMode(LocationMode mode) {
		this.mode = mode;
	}
}
