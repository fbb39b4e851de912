// Stand-in for Baidu Map SDK's MKOLSearchRecord.
package com.baidu.mapapi.map.offline;

public class MKOLSearchRecord {

	public int cityID;
}
