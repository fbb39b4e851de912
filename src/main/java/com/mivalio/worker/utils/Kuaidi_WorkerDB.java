/*
 * Singleton SQLiteOpenHelper for a local database at schema version 2, holding one table with an
 * autoincrement _id and a DATA text column that defaults to an empty string. onUpgrade does
 * nothing, so an existing database file keeps its current schema. DeletDataBase deletes the file
 * through Context.deleteDatabase and returns that call's result.
 */
package com.mivalio.worker.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Kuaidi_WorkerDB extends SQLiteOpenHelper {
	/** 用戶信息緩存 */
	public static final String DATABASE_NAME = "Kuaidi_Worker.db";
	/** 用戶信息緩存表 */
	public static final String TABLE_NAME = "kuaidiworker";
	/** 用戶信息緩存列 */
	public static final String DATA = "DATA";

	private static Kuaidi_WorkerDB mInstance = null;

	/**
	 * Synchronized, so concurrent first calls create a single helper; the context from the first
	 * call is the one kept.
	 */
	public static synchronized Kuaidi_WorkerDB getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new Kuaidi_WorkerDB(context);
		}
		return mInstance;
	}

	private Kuaidi_WorkerDB(Context context) {
		super(context, DATABASE_NAME, null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE " + TABLE_NAME + "(_id INTEGER PRIMARY KEY AUTOINCREMENT," + DATA
				+ " TEXT DEFAULT \"\")";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public boolean DeletDataBase(Context mContext) {
		if (mContext.deleteDatabase(DATABASE_NAME)) {
			return true;
		} else {
			return false;
		}
	}
}
