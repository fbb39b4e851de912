// Stand-in for Baidu Map SDK's MapStatusUpdate: the target and/or zoom to apply.
package com.baidu.mapapi.map;

public class MapStatusUpdate {

	final MapStatus status;

	MapStatusUpdate(MapStatus status) {
		this.status = status;
	}
}
