/*
 * Creates the SQLite table that NotificationService reads and writes, in a database file at schema
 * version 3. Rows have an autoincrement integer id and text columns for type, content, order id
 * and time. The column-name constants are shared with the service's queries.
 */
package com.mivalio.worker.xg.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {
	public final static String ID = "id";
	public final static String TYPE = "type";
	public final static String CONTENT = "content";
	public final static String ORDERID = "orderid";
	public final static String TIME = "time";
	public final static String TAB_NAME = "notification";

	/**
	 * SQLiteOpenHelper calls onCreate only when this database file does not exist yet.
	 */
	public DBOpenHelper(Context context) {
		super(context, "Kuaidi_Worker_Notification_1.db", null, 3);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The time column is declared as text, while the service writes epoch milliseconds and
		// reads them back with getLong.
		db.execSQL("CREATE TABLE " + TAB_NAME + " (" + ID + " integer primary key autoincrement," + TYPE + " varchar(64)," + CONTENT + " varchar(4096),"
				+ ORDERID + " varchar(64)," + TIME + " varchar(64))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
