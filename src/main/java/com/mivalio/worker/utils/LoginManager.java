/*
 * Persists the logged-in worker's profile, session token, location, version values and pending
 * order list as key/value pairs in one private SharedPreferences file. Nothing is cached in
 * fields: every getter and setter reopens that file through the Context last passed to
 * getInstance. Setters write with commit, so each change is stored before the call returns, and
 * clearInfo wipes every key at once, after which the getters fall back to their defaults. Only the
 * three wait-order methods take the instance's lock, so a read-and-rewrite in getWaitOrderIDs
 * cannot interleave with another wait-order call.
 */
package com.mivalio.worker.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.baidu.mapapi.model.LatLng;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.StringUtils;

public class LoginManager {

	/**
	 * Every key below lives in this single file, so clearInfo removes all of them together.
	 */
	private final static String LOGIN_SHARED_NAME = "loginmanager";

	private static final String USER_ID = "USER_ID";
	private static final String USER_NAME = "USER_NAME";
	private static final String COMPANY_ID = "COMPANY_ID";
	private static final String TEL = "TEL";
	private static final String TOKEN = "TOKEN";
	private static final String VERSON = "VERSON";
	/**
	 * This key differs from VERSON only in case, and preference keys are case-sensitive.
	 * getVerson/setVerson use VERSON; getAppVerson/setAppVerson use VerSon.
	 */
	private static final String VerSon = "VerSon";
	private static final String MST_VERSON = "MST_VERSON";
	private static final String LOGIN = "LOGIN";
	private static final String BIG_HEAD_URL = "BIG_HEAD_URL";
	private static final String SMALL_HEAD_URL = "SMALL_HEAD_URL";
	private static final String ISWORK = "ISWORK";
	private static final String X = "X";
	private static final String Y = "Y";
	private static final String ADDRESS = "ADDRESS";
	private static final String IS_BAND_BANK = "IS_BAND_BANK";
	private static final String SEND_IDS = "send_ids";
	
	private static final String clientID = "clientID";
	
	/**
	 * Holds a comma-separated list of decimal order ids that getWaitOrderIDs parses, cleans and
	 * writes back.
	 */
	private static final String WAIT_ORDER_IDS = "wait_order_ids";
	
	private static final String CITY = "city";
	private static final String Province = "Province";
	private static final String OPEN_ROB_LIST = "open_rob_list";
	private static final String IPS = "IPS";
	
	/**
	 * Created on the first getInstance call and not reassigned afterwards in this class.
	 */
	private static LoginManager mInstance;

	private Context context;
	/**
	 * Guards only the WAIT_ORDER_IDS reads and writes; all other keys are read and written without
	 * it.
	 */
	private final ReentrantLock lock = new ReentrantLock();

	private LoginManager() {
	}

	/**
	 * Creates the instance on the first call, then swaps in the given context on every call, so
	 * all later reads and writes go through the most recently supplied context.
	 */
	public static LoginManager getInstance(Context context) {
		if (mInstance == null)
			mInstance = new LoginManager();
		mInstance.setContext(context);
		return mInstance;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Writes the six profile fields in one commit so they are stored together; the token, client
	 * id and login flag keep whatever values they had.
	 */
	public void saveUserInfo(String User_id, String User_name, int Company_id,
			String tel, String big_url, String small_url) {
		SharedPreferences shared = context.getSharedPreferences(
				LOGIN_SHARED_NAME, Context.MODE_PRIVATE);
		Editor editor = shared.edit();
		editor.putString(USER_ID, User_id);
		editor.putString(USER_NAME, User_name);
		editor.putInt(COMPANY_ID, Company_id);
		editor.putString(TEL, tel);
		editor.putString(BIG_HEAD_URL, big_url);
		editor.putString(SMALL_HEAD_URL, small_url);
		editor.commit();
	}

	public String getUserId() {
		SharedPreferences shared = context.getSharedPreferences(
				LOGIN_SHARED_NAME, Context.MODE_PRIVATE);
		return shared.getString(USER_ID, null);
	}

	public String getUserName() {
		SharedPreferences shared = context.getSharedPreferences(
				LOGIN_SHARED_NAME, Context.MODE_PRIVATE);
		return shared.getString(USER_NAME, null);
	}

	/**
	 * The company id is stored as an int and wrapped here, so an absent key gives BigDecimal 0.
	 */
	public BigDecimal getCompanyId() {
		SharedPreferences shared = context.getSharedPreferences(
				LOGIN_SHARED_NAME, Context.MODE_PRIVATE);
		return new BigDecimal(shared.getInt(COMPANY_ID, 0));
	}

	public String getUserTel() {
		SharedPreferences shared = context.getSharedPreferences(
				LOGIN_SHARED_NAME, Context.MODE_PRIVATE);
		return shared.getString(TEL, null);
	}

	public String getBigHeadUrl() {
		SharedPreferences shared = context.getSharedPreferences(
				LOGIN_SHARED_NAME, Context.MODE_PRIVATE);
		return shared.getString(BIG_HEAD_URL, null);
	}

	public String getSmallHeadUrl() {
		SharedPreferences shared = context.getSharedPreferences(
				LOGIN_SHARED_NAME, Context.MODE_PRIVATE);
		return shared.getString(SMALL_HEAD_URL, null);
	}

	public void setUserName(String name) {
		SharedPreferences shared = context.getSharedPreferences(
				LOGIN_SHARED_NAME, Context.MODE_PRIVATE);
		Editor editor = shared.edit();
		editor.putString(USER_NAME, name);
		editor.commit();
	}

	public void setBigHeadUrl(String bighead) {
		SharedPreferences shared = context.getSharedPreferences(
				LOGIN_SHARED_NAME, Context.MODE_PRIVATE);
		Editor editor = shared.edit();
		editor.putString(BIG_HEAD_URL, bighead);
		editor.commit();
	}

	public void setSmallHeadUrl(String smallhead) {
		SharedPreferences shared = context.getSharedPreferences(
				LOGIN_SHARED_NAME, Context.MODE_PRIVATE);
		Editor editor = shared.edit();
		editor.putString(SMALL_HEAD_URL, smallhead);
		editor.commit();
	}

	/**
	 * Removes every key in the file, not just the profile: afterwards isLogin is false, isWork is
	 * true, getToken returns its fixed default, city and province return their defaults, and the
	 * wait-order list is empty.
	 */
	public void clearInfo() {
		SharedPreferences shared = context.getSharedPreferences(
				LOGIN_SHARED_NAME, Context.MODE_PRIVATE);
		Editor editor = shared.edit();
		editor.clear();
		editor.commit();
	}
	
	public String getClientID() {
		SharedPreferences shared = context.getSharedPreferences(
				LOGIN_SHARED_NAME, Context.MODE_PRIVATE);
		return shared.getString(clientID, null);
	}
	
	public void setClientID(String ClientID) {
		SharedPreferences shared = context.getSharedPreferences(
				LOGIN_SHARED_NAME, Context.MODE_PRIVATE);
		Editor editor = shared.edit();
		editor.putString(clientID, ClientID);
		editor.commit();
	}

	public String getToken() {
		SharedPreferences shared = context.getSharedPreferences(
				LOGIN_SHARED_NAME, Context.MODE_PRIVATE);
		// With no stored token, this returns the fixed default string rather than null.
		return shared.getString(TOKEN, "1111111111111111111111111111111111111111");
	}
	
	public void setToken(String token) {
		SharedPreferences shared = context.getSharedPreferences(
				LOGIN_SHARED_NAME, Context.MODE_PRIVATE);
		Editor editor = shared.edit();
		editor.putString(TOKEN, token);
		editor.commit();
	}
	
	public String getVerson() {
		SharedPreferences shared = context.getSharedPreferences(
				LOGIN_SHARED_NAME, Context.MODE_PRIVATE);
		return shared.getString(VERSON, "");
	}

	public void setVerson(String verson) {
		SharedPreferences shared = context.getSharedPreferences(
				LOGIN_SHARED_NAME, Context.MODE_PRIVATE);
		Editor editor = shared.edit();
		editor.putString(VERSON, verson);
		editor.commit();
	}
	
	public boolean isLogin() {
		SharedPreferences shared = context.getSharedPreferences(
				LOGIN_SHARED_NAME, Context.MODE_PRIVATE);
		// Reads false when the flag was never set or the file was cleared.
		return shared.getBoolean(LOGIN, false);
	}

	public void setLogin(boolean isLogin) {
		SharedPreferences shared = context.getSharedPreferences(
				LOGIN_SHARED_NAME, Context.MODE_PRIVATE);
		Editor editor = shared.edit();
		editor.putBoolean(LOGIN, isLogin);
		editor.commit();
	}

	public boolean isWork() {
		SharedPreferences shared = context.getSharedPreferences(
				LOGIN_SHARED_NAME, Context.MODE_PRIVATE);
		// Defaults to true, so a fresh install or a cleared file reads as working.
		return shared.getBoolean(ISWORK, true);
	}

	public void setWork(boolean iswork) {
		SharedPreferences shared = context.getSharedPreferences(
				LOGIN_SHARED_NAME, Context.MODE_PRIVATE);
		Editor editor = shared.edit();
		editor.putBoolean(ISWORK, iswork);
		editor.commit();
	}
	
	/**
	 * Parses the stored text as a decimal and rounds it half-up to five places: "104.0657849"
	 * gives 104.06578, "30.123455" gives 30.12346, and an absent key gives 0.00000. Stored text
	 * that is not a decimal number makes the constructor throw NumberFormatException.
	 */
	public BigDecimal getX() {
		SharedPreferences shared = context.getSharedPreferences(
				LOGIN_SHARED_NAME, Context.MODE_PRIVATE);
		return (new BigDecimal(shared.getString(X, "0"))).setScale(5,
				BigDecimal.ROUND_HALF_UP);
	}

	/**
	 * Stores the text exactly as given; it is parsed only when getX reads it.
	 */
	public void setX(String x) {
		SharedPreferences shared = context.getSharedPreferences(
				LOGIN_SHARED_NAME, Context.MODE_PRIVATE);
		Editor editor = shared.edit();
		editor.putString(X, x);
		editor.commit();
	}

	public BigDecimal getY() {
		SharedPreferences shared = context.getSharedPreferences(
				LOGIN_SHARED_NAME, Context.MODE_PRIVATE);
		return (new BigDecimal(shared.getString(Y, "0"))).setScale(5,
				BigDecimal.ROUND_HALF_UP);
	}

	public void setY(String y) {
		SharedPreferences shared = context.getSharedPreferences(
				LOGIN_SHARED_NAME, Context.MODE_PRIVATE);
		Editor editor = shared.edit();
		editor.putString(Y, y);
		editor.commit();
	}

	public String getAddress() {
		SharedPreferences shared = context.getSharedPreferences(
				LOGIN_SHARED_NAME, Context.MODE_PRIVATE);
		// An absent address gives a fixed Chinese text instead of null.
		return shared.getString(ADDRESS, "定位失败");
	}

	public void setAddress(String addr) {
		SharedPreferences shared = context.getSharedPreferences(
				LOGIN_SHARED_NAME, Context.MODE_PRIVATE);
		Editor editor = shared.edit();
		editor.putString(ADDRESS, addr);
		editor.commit();
	}

	/**
	 * Builds a point with X as the first (latitude) argument and Y as the second (longitude), each
	 * already rounded to five places by getX and getY.
	 */
	public LatLng getXY() {
		return new LatLng(getX().doubleValue(), getY().doubleValue());
	}

	public String getAppVerson() {
		SharedPreferences shared = context.getSharedPreferences(
				LOGIN_SHARED_NAME, Context.MODE_PRIVATE);
		return shared.getString(VerSon, "1.0.0");
	}

	public void setAppVerson(String verson) {
		SharedPreferences shared = context.getSharedPreferences(
				LOGIN_SHARED_NAME, Context.MODE_PRIVATE);
		Editor editor = shared.edit();
		editor.putString(VerSon, verson);
		editor.commit();
	}
	
	/**
	 * Reads false when never set.
	 */
	public boolean IsBandBank() {
		SharedPreferences shared = context.getSharedPreferences(
				LOGIN_SHARED_NAME, Context.MODE_PRIVATE);
		return shared.getBoolean(IS_BAND_BANK, false);
	}

	public void setIsBandBank(boolean IsBandBank) {
		SharedPreferences shared = context.getSharedPreferences(
				LOGIN_SHARED_NAME, Context.MODE_PRIVATE);
		Editor editor = shared.edit();
		editor.putBoolean(IS_BAND_BANK, IsBandBank);
		editor.commit();
	}

	/**
	 * Unlike getAppVerson, this value is parsed as a single decimal number, so "2" or "2.5" work
	 * but a dotted value such as "1.0.0" throws NumberFormatException; an absent key gives 0.
	 */
	public BigDecimal getMstVerson() {
		SharedPreferences shared = context.getSharedPreferences(
				LOGIN_SHARED_NAME, Context.MODE_PRIVATE);
		return new BigDecimal(shared.getString(MST_VERSON, "0"));
	}
	
	public void setMstVerson(String verson) {
		SharedPreferences shared = context.getSharedPreferences(
				LOGIN_SHARED_NAME, Context.MODE_PRIVATE);
		Editor editor = shared.edit();
		editor.putString(MST_VERSON, verson);
		editor.commit();
	}
	
	public String getSendIds() {
		SharedPreferences shared = context.getSharedPreferences(
				LOGIN_SHARED_NAME, Context.MODE_PRIVATE);
		return shared.getString(SEND_IDS, "");
	}
	
	public void setSendIds(String ids) {
		SharedPreferences shared = context.getSharedPreferences(
				LOGIN_SHARED_NAME, Context.MODE_PRIVATE);
		Editor editor = shared.edit();
		editor.putString(SEND_IDS, ids);
		editor.commit();
	}
	
	public String getIPs(){
		SharedPreferences shared = context.getSharedPreferences(
				LOGIN_SHARED_NAME, Context.MODE_PRIVATE);
		return shared.getString(IPS, null);
	}
	
	public void setIPs(String ips){
		SharedPreferences shared = context.getSharedPreferences(
				LOGIN_SHARED_NAME, Context.MODE_PRIVATE);
		Editor editor = shared.edit();
		editor.putString(IPS, ips);
		editor.commit();
	}
	
	/**
	 * Reads the comma list, skips blank items and repeats, commits the cleaned list back, and
	 * returns the distinct ids, or null when none remain. Example: stored "3,,5,3" splits into
	 * "3", "", "5", "3"; the blank is skipped and the second "3" is already in seenIds, so "3,5"
	 * is committed and a list holding 3 and 5 is returned. The returned list follows HashSet
	 * order, not the stored order.
	 */
	public List<BigDecimal> getWaitOrderIDs() {
		try {
			lock.lock();
			SharedPreferences shared = context.getSharedPreferences(
					LOGIN_SHARED_NAME, Context.MODE_PRIVATE);
			// An absent key gives "", whose split yields one empty item that the blank check then
			// skips.
			String[] ids = shared.getString(WAIT_ORDER_IDS, "").split(",");
			String orders = "";
			HashSet<BigDecimal> seenIds = new HashSet<BigDecimal>();
			for (String id : ids) {
				// Each non-blank item must parse as a decimal. An item with surrounding spaces,
				// such as " 7", is not blank, so new BigDecimal throws before the commit and the
				// stored string stays unchanged.
				if (!StringUtils.isBlank(id)) {
					// Duplicates are judged by BigDecimal equality, which also compares scale, so
					// "5" and "5.0" are both kept.
					if (!seenIds.contains(new BigDecimal(id))) {
						if (!StringUtils.isBlank(orders)) {
							orders = orders + ",";
						}
						// The text of the first occurrence is kept as written, so "07" stays "07"
						// in the stored list.
						orders = orders + id;
					}
					seenIds.add(new BigDecimal(id));
				}
			}
			Editor editor = shared.edit();
			editor.putString(WAIT_ORDER_IDS, orders);
			editor.commit();
			// Returns null, not an empty list, when no valid id was stored.
			return (seenIds.size() > 0 ? (new ArrayList<BigDecimal>(seenIds)) : null);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Returns the raw stored text without cleaning it, or "" when the key is absent.
	 */
	public String getWaitOrderIDs_String() {
		try {
			lock.lock();
			SharedPreferences shared = context.getSharedPreferences(
					LOGIN_SHARED_NAME, Context.MODE_PRIVATE);
			return shared.getString(WAIT_ORDER_IDS, "");
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * Replaces the whole list with the given text; the text is not checked until getWaitOrderIDs
	 * parses it.
	 */
	public void setWaitOrderIDs(String ids) {
		try {
			lock.lock();
			SharedPreferences shared = context.getSharedPreferences(
					LOGIN_SHARED_NAME, Context.MODE_PRIVATE);
			Editor editor = shared.edit();
			editor.putString(WAIT_ORDER_IDS, ids);
			editor.commit();
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * An absent city falls back to a fixed Chinese city name, and getProvince falls back the same
	 * way to a province name.
	 */
	public String getCity() {
		SharedPreferences shared = context.getSharedPreferences(
				LOGIN_SHARED_NAME, Context.MODE_PRIVATE);
		return shared.getString(CITY, "成都市");
	}
	
	public void setCity(String City) {
		SharedPreferences shared = context.getSharedPreferences(
				LOGIN_SHARED_NAME, Context.MODE_PRIVATE);
		Editor editor = shared.edit();
		editor.putString(CITY, City);
		editor.commit();
	}
	
	public String getProvince() {
		SharedPreferences shared = context.getSharedPreferences(
				LOGIN_SHARED_NAME, Context.MODE_PRIVATE);
		return shared.getString(Province, "四川省");
	}

	public void setProvince(String pro) {
		SharedPreferences shared = context.getSharedPreferences(
				LOGIN_SHARED_NAME, Context.MODE_PRIVATE);
		Editor editor = shared.edit();
		editor.putString(Province, pro);
		editor.commit();
	}
	
	/**
	 * Reads false when never set.
	 */
	public boolean getOpenRobList() {
		SharedPreferences shared = context.getSharedPreferences(
				LOGIN_SHARED_NAME, Context.MODE_PRIVATE);
		return shared.getBoolean(OPEN_ROB_LIST, false);
	}

	public void setOpenRobList(boolean isOpenRobList) {
		SharedPreferences shared = context.getSharedPreferences(
				LOGIN_SHARED_NAME, Context.MODE_PRIVATE);
		Editor editor = shared.edit();
		editor.putBoolean(OPEN_ROB_LIST, isOpenRobList);
		editor.commit();
	}
	
}
