/*
 * Keeps the user, company and department ids in a private preferences file separate from the login
 * manager's. saveInfo writes all three together, and each getter reads one back, with null for an
 * absent key. A single lazily created instance takes the latest context on every getInstance call.
 * The isLogin flag lives only in memory on that instance, so unlike the ids it is lost when the
 * process ends, and clearInfo does not reset it.
 */
package com.mivalio.worker.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class UserCacheData {

	private static final String USERCACHE_SHARED_NAME = "UserCacheData";
	private static final String USERID = "userId";
	private static final String COMPANYID = "companyId";
	private static final String DEPARTMENTID = "DepartmentId";

	private boolean isLogin;

	private static UserCacheData mInstance;

	private Context context;

	private UserCacheData() {
	}

	public static UserCacheData getInstance(Context context) {
		if (mInstance == null)
			mInstance = new UserCacheData();
		mInstance.setContext(context);
		return mInstance;
	}

	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void saveInfo(String userid, String companyid, String departmentid) {
		SharedPreferences shared = context.getSharedPreferences(
				USERCACHE_SHARED_NAME, Context.MODE_PRIVATE);
		Editor editor = shared.edit();
		editor.putString(USERID, userid);
		editor.putString(COMPANYID, companyid);
		editor.putString(DEPARTMENTID, departmentid);
		// One commit stores all three ids together before the method returns.
		editor.commit();
	}
	
	/**
	 * Removes all three ids, after which every getter returns null.
	 */
	public void clearInfo() {
		SharedPreferences shared = context.getSharedPreferences(
				USERCACHE_SHARED_NAME, Context.MODE_PRIVATE);
		Editor editor = shared.edit();
		editor.clear();
		editor.commit();
	}
	
	public String getUserID() {
		SharedPreferences shared = context.getSharedPreferences(
				USERCACHE_SHARED_NAME, Context.MODE_PRIVATE);
		return shared.getString(USERID, null);
	}
	
	public String getCompanyID() {
		SharedPreferences shared = context.getSharedPreferences(
				USERCACHE_SHARED_NAME, Context.MODE_PRIVATE);
		return shared.getString(COMPANYID, null);
	}
	
	public String getDepartmentID() {
		SharedPreferences shared = context.getSharedPreferences(
				USERCACHE_SHARED_NAME, Context.MODE_PRIVATE);
		return shared.getString(DEPARTMENTID, null);
	}
}
