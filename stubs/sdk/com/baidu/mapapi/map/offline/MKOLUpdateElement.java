// Stand-in for Baidu Map SDK's MKOLUpdateElement.
package com.baidu.mapapi.map.offline;

public class MKOLUpdateElement {

	public String cityName;
	public int ratio;
}
