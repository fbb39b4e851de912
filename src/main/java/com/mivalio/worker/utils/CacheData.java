/*
 * Keeps a process-wide cache, reached through a lazily created singleton, of the master data
 * object and the company lookup structures (a list of maps, two maps and a code array). Setters
 * store the references as given. The company getters return null until something is set, while
 * getMst_data creates an empty object on demand. releaseCacheData empties and drops everything.
 */
package com.mivalio.worker.utils;

import com.mivalio.worker.mst.model.MasterDataDto;

import java.util.HashMap;
import java.util.List;

public class CacheData {
	private static CacheData instance;
	private MasterDataDto Mst_data;

	private List<HashMap<String, String>> Comapny_data;
	private HashMap<String, String> Comapny_Name;
	private HashMap<String, String> Comapny_Type;
	private String[] Comapny_code;

	private CacheData() {
		
	}

	public static CacheData getInstance() {
		if (null == instance) {
			instance = new CacheData();
		}
		return instance;
	}

	public void releaseCacheData() {
		// clear() empties the collection objects themselves, so any caller still holding a
		// reference from a getter sees them empty as well.
		if (null != Comapny_data) {
			Comapny_data.clear();
			Comapny_data = null;
		}
		if (null != Comapny_Name) {
			Comapny_Name.clear();
			Comapny_Name = null;
		}
		if (null != Comapny_Type) {
			Comapny_Type.clear();
			Comapny_Type = null;
		}
		if (null != Comapny_code) {
			Comapny_code = null;
		}
		if (null != Mst_data) {
			Mst_data = null;
		}
	}

	/**
	 * 获取后台数据
	 */
	public MasterDataDto getMst_data() {
		// Never returns null: before any set, or after a release, it stores and returns a new
		// empty object, and later calls get that same object.
		if (Mst_data == null) {
			Mst_data = new MasterDataDto();
		}
		return Mst_data;
	}

	/**
	 * 设置后台数据
	 */
	public void setMst_data(MasterDataDto mst_data) {
		Mst_data = mst_data;
	}

	public List<HashMap<String, String>> getComapny_data() {
		return Comapny_data;
	}

	public void setComapny_data(List<HashMap<String, String>> comapny_data) {
		Comapny_data = comapny_data;
	}

	public HashMap<String, String> getComapny_Name() {
		return Comapny_Name;
	}

	public void setComapny_Name(HashMap<String, String> comapny_Name) {
		Comapny_Name = comapny_Name;
	}

	public HashMap<String, String> getComapny_Type() {
		return Comapny_Type;
	}

	public void setComapny_Type(HashMap<String, String> comapny_Type) {
		Comapny_Type = comapny_Type;
	}

	public String[] getComapny_code() {
		return Comapny_code;
	}

	public void setComapny_code(String[] comapny_code) {
		Comapny_code = comapny_code;
	}
}
