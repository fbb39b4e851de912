/*
 * Stores push notifications in the notification table and reads them back by id, by order id or by
 * type. Every database method runs under one ReentrantLock, and exceptions are caught and turned
 * into null, false, 0 or no action. The time column holds epoch milliseconds, and some finders use
 * the row's age against the current time to skip or delete rows. insertOrder refuses a second row
 * for the same order id except for the close-order and payment types. getInstance keeps one
 * service for the process.
 */
package com.mivalio.worker.xg.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivalio.worker.utils.MediaPlayerTool;
import com.mivalio.worker.xg.receiver.XGNotification;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.StringUtils;

public class NotificationService {

    private final DBOpenHelper dbOpenHelper;
    /**
     * Guards every database access. It is reentrant because findRobListData and findAllocateData
     * call delete while they already hold it.
     */
    private final ReentrantLock lock = new ReentrantLock();
    private static NotificationService instance = null;
    /**
     * Type codes as stored in the type column; each finder below keeps only rows whose type equals
     * one or two of these strings.
     */
    public static final String CUSTOM_ALL_SEND = "1";
    public static final String CUSTOM_CLOSE_ORDER = "4";
    public static final String CUSTOM_ALLOCATE = "2";
    public static final String CUSTOM_CLOSE_SEND = "11";
    public static final String CUSTOM_PAY = "10";
    public static final String CUSTOM_ONLINE_PAY = "12";


    /**
     * Each object built here has its own lock, so only callers that share the getInstance object
     * are serialized against each other.
     */
    public NotificationService(Context context) {
        dbOpenHelper = new DBOpenHelper(context);
    }

    /**
     * Synchronized so that two threads cannot both create an object; the first caller's context is
     * kept and later contexts are ignored.
     */
    public static synchronized NotificationService getInstance(Context ctx) {
        if (instance == null) {
            instance = new NotificationService(ctx);
        }
        return instance;
    }

    /**
     * Stores type, content and time but no order id, so rows saved here are never matched by
     * findOrder or find(String). Failures are swallowed.
     */
    public void save(XGNotification n) {
        try {
            lock.lock();
            SQLiteDatabase mydb = dbOpenHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(DBOpenHelper.TYPE, n.getType());
            values.put(DBOpenHelper.CONTENT, n.getContent());
            values.put(DBOpenHelper.TIME, n.getTime());
            try {
                mydb.insert(DBOpenHelper.TAB_NAME, null, values);
            } finally {
                mydb.close();
            }
        } catch (Exception e) {
        } finally {
            lock.unlock();
        }
    }

    /**
     * Deletes by primary key; a null id throws inside the try and nothing is deleted.
     */
    public void delete(final Integer id) {
        try {
            lock.lock();
            SQLiteDatabase mydb = dbOpenHelper.getWritableDatabase();
            mydb.delete(DBOpenHelper.TAB_NAME, DBOpenHelper.ID + "=?", new String[]{id.toString()});
        } catch (Exception e) {
        } finally {
            lock.unlock();
        }
    }


    /**
     * An empty where clause makes SQLiteDatabase.delete remove every row.
     */
    public void deleteAll() {
        try {
            lock.lock();
            SQLiteDatabase mydb = dbOpenHelper.getWritableDatabase();
            mydb.delete(DBOpenHelper.TAB_NAME, "", null);
        } catch (Exception e) {
        } finally {
            lock.unlock();
        }
    }

    /**
     * Removes all rows of one type; a null type fails inside the try and deletes nothing.
     */
    public void deleteType(String type) {
        try {
            lock.lock();
            SQLiteDatabase mydb = dbOpenHelper.getWritableDatabase();
            mydb.delete(DBOpenHelper.TAB_NAME, DBOpenHelper.TYPE + "=?", new String[]{type.toString()});
            mydb.close();
        } catch (Exception e) {
        } finally {
            lock.unlock();
        }
    }

    /**
     * Overwrites all four value columns of the row whose id equals n's id; a null id fails
     * silently.
     */
    public void update(final XGNotification n) {
        try {
            lock.lock();
            SQLiteDatabase mydb = dbOpenHelper.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(DBOpenHelper.TYPE, n.getType());
            values.put(DBOpenHelper.CONTENT, n.getContent());
            values.put(DBOpenHelper.ORDERID, n.getOrder());
            values.put(DBOpenHelper.TIME, n.getTime());
            mydb.update(DBOpenHelper.TAB_NAME, values, DBOpenHelper.ID + "=?", new String[]{n.getId().toString()});
        } catch (Exception e) {
        } finally {
            lock.unlock();
        }
    }

    /**
     * Rewrites only the time, back-dating the row by 65,000 ms. With now = 1,000,000, time becomes
     * 935,000, an age of 65 s. A type "1" row is then no longer returned by findRobListData but
     * stays until 120 s. A type "2" row makes findAllocateData stop the call sound instead of
     * returning it.
     */
    public void update(int id) {
        try {
            lock.lock();
            SQLiteDatabase mydb = dbOpenHelper.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(DBOpenHelper.TIME, System.currentTimeMillis() - (1 * 60000) - 5000);
            mydb.update(DBOpenHelper.TAB_NAME, values, DBOpenHelper.ID + "=?", new String[]{id + ""});
        } catch (Exception e) {
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns the row with this id built through the five-value constructor. The columns are
     * passed as one comma-joined string, which SQLite reads as the column list.
     */
    public XGNotification find(final Integer id) {
        try {
            lock.lock();
            SQLiteDatabase mydb = dbOpenHelper.getReadableDatabase();
            Cursor cursor = mydb.query(DBOpenHelper.TAB_NAME, new String[]{DBOpenHelper.ID + "," + DBOpenHelper.TYPE + "," + DBOpenHelper.CONTENT + "," + DBOpenHelper.ORDERID + "," + DBOpenHelper.TIME},
                    DBOpenHelper.ID + "=?", new String[]{id.toString()}, null, null, null, "1");
            try {
                // No matching row and any failure both give null.
                if (cursor.moveToFirst()) {
                    return new XGNotification(cursor.getInt(cursor.getColumnIndex("id")), cursor.getString(cursor.getColumnIndex("type")), cursor.getString(cursor.getColumnIndex("content")), cursor.getString(cursor.getColumnIndex("orderid")), cursor.getLong(cursor.getColumnIndex("time")));
                } else {
                    return null;
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            return null;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns the first row whose order id equals str, or null when none matches or the query
     * fails.
     */
    public XGNotification findOrder(final String str) {
        try {
            lock.lock();
            SQLiteDatabase mydb = dbOpenHelper.getReadableDatabase();
            Cursor cursor = mydb.query(DBOpenHelper.TAB_NAME, new String[]{DBOpenHelper.ID + "," + DBOpenHelper.TYPE + "," + DBOpenHelper.CONTENT + "," + DBOpenHelper.ORDERID + "," + DBOpenHelper.TIME},
                    DBOpenHelper.ORDERID + "=?", new String[]{str}, null, null, null, "1");
            try {
                if (cursor.moveToFirst()) {
                    return new XGNotification(cursor.getInt(cursor.getColumnIndex("id")), cursor.getString(cursor.getColumnIndex("type")), cursor.getString(cursor.getColumnIndex("content")), cursor.getString(cursor.getColumnIndex("orderid")), cursor.getLong(cursor.getColumnIndex("time")));
                } else {
                    return null;
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            return null;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Existence check used by insertOrder. A null str throws at toString inside the try and yields
     * false, so such a notification passes the duplicate check.
     */
    public boolean find(final String str) {
        try {
            lock.lock();
            SQLiteDatabase mydb = dbOpenHelper.getReadableDatabase();
            Cursor cursor = mydb.query(DBOpenHelper.TAB_NAME, new String[]{DBOpenHelper.ID + "," + DBOpenHelper.TYPE + "," + DBOpenHelper.CONTENT + "," + DBOpenHelper.ORDERID + "," + DBOpenHelper.TIME},
                    DBOpenHelper.ORDERID + "=?", new String[]{str.toString()}, null, null, null, "1");
            try {
                if (cursor.moveToFirst()) {
                    return true;
                } else {
                    return false;
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            return false;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Scans every row and handles only type "1", using age = now − time. With now = 200,000: time
     * 50,000 gives age 150,000 > 120,000, so the row is deleted; time 130,000 gives age 70,000, so
     * it is kept but not returned; time 150,000 gives age 50,000 ≤ 60,000, so it is returned.
     */
    public List<XGNotification> findRobListData() {
        try {
            lock.lock();
            List<XGNotification> messages = new ArrayList<>();
            SQLiteDatabase mydb = dbOpenHelper.getReadableDatabase();
            Cursor cursor = mydb.query(DBOpenHelper.TAB_NAME, null, null, null, null, null, null, null);
            try {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex(DBOpenHelper.ID));
                    String type = cursor.getString(cursor.getColumnIndex(DBOpenHelper.TYPE));
                    String content = cursor.getString(cursor.getColumnIndex(DBOpenHelper.CONTENT));
                    long time = cursor.getLong(cursor.getColumnIndex(DBOpenHelper.TIME));
                    if (CUSTOM_ALL_SEND.equals(type)) {
                        if (System.currentTimeMillis() - time > (2 * 60000)) {
                            // Runs on the same thread that holds the lock, which the reentrant
                            // lock allows, and deletes while this cursor is still open.
                            delete(id);
                        } else {
                            if (System.currentTimeMillis() - time <= (1 * 60000)) {
                                XGNotification m = new XGNotification();
                                m.setId(id);
                                m.setTime(time);
                                m.setType(type);
                                m.setContent(content);
                                messages.add(m);
                            }
                        }
                    }
                }
                // Callers get null rather than an empty list when nothing qualifies.
                if (messages.size() <= 0) {
                    messages = null;
                }
            } finally {
                cursor.close();
            }
            return messages;
        } catch (Exception e) {
            return null;
        } finally {
            lock.unlock();
        }

    }

    /**
     * Returns every type "4" row with no age filter and no deletion, or null when there are none.
     */
    public List<XGNotification> findCloseOrder() {
        try {
            lock.lock();
            List<XGNotification> messages = new ArrayList<>();
            SQLiteDatabase mydb = dbOpenHelper.getReadableDatabase();
            Cursor cursor = mydb.query(DBOpenHelper.TAB_NAME, null, null, null, null, null, null, null);
            try {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex(DBOpenHelper.ID));
                    String type = cursor.getString(cursor.getColumnIndex(DBOpenHelper.TYPE));
                    String content = cursor.getString(cursor.getColumnIndex(DBOpenHelper.CONTENT));
                    long time = cursor.getLong(cursor.getColumnIndex(DBOpenHelper.TIME));
                    if (CUSTOM_CLOSE_ORDER.equals(type)) {
                        XGNotification m = new XGNotification();
                        m.setId(id);
                        m.setTime(time);
                        m.setType(type);
                        m.setContent(content);
                        messages.add(m);
                    }
                }
                if (messages.size() <= 0) {
                    messages = null;
                }
            } finally {
                cursor.close();
            }
            return messages;
        } catch (Exception e) {
            return null;
        } finally {
            lock.unlock();
        }

    }


    /**
     * Collects type "10" and type "12" rows in cursor order, with no age check; returns null when
     * none exist.
     */
    public List<XGNotification> findPayData() {
        try {
            lock.lock();
            List<XGNotification> messages = new ArrayList<>();
            SQLiteDatabase mydb = dbOpenHelper.getReadableDatabase();
            Cursor cursor = mydb.query(DBOpenHelper.TAB_NAME, null, null, null, null, null, null, null);
            try {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex(DBOpenHelper.ID));
                    String type = cursor.getString(cursor.getColumnIndex(DBOpenHelper.TYPE));
                    String content = cursor.getString(cursor.getColumnIndex(DBOpenHelper.CONTENT));
                    long time = cursor.getLong(cursor.getColumnIndex(DBOpenHelper.TIME));
                    if (CUSTOM_PAY.equals(type)) {
                        XGNotification m = new XGNotification();
                        m.setId(id);
                        m.setTime(time);
                        m.setType(type);
                        m.setContent(content);
                        messages.add(m);
                        continue;
                    }
                    if (CUSTOM_ONLINE_PAY.equals(type)) {
                        XGNotification m = new XGNotification();
                        m.setId(id);
                        m.setTime(time);
                        m.setType(type);
                        m.setContent(content);
                        messages.add(m);
                    }
                }
                if (messages.size() <= 0) {
                    messages = null;
                }
            } finally {
                cursor.close();
            }
            return messages;
        } catch (Exception e) {
            return null;
        } finally {
            lock.unlock();
        }

    }

    /**
     * Looks through type "2" rows. A row older than 180 s is deleted. A row aged between 60 and
     * 180 s stops the MediaPlayerTool call sound each time it is seen and stays in the table. The
     * first row aged at most 60 s is returned. The context is used only for the media player, and
     * null means none is fresh.
     */
    public XGNotification findAllocateData(Context context) {
        try {
            lock.lock();
            XGNotification message = null;
            SQLiteDatabase mydb = dbOpenHelper.getReadableDatabase();
            Cursor cursor = mydb.query(DBOpenHelper.TAB_NAME, null, null, null, null, null, null, null);
            try {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex(DBOpenHelper.ID));
                    String type = cursor.getString(cursor.getColumnIndex(DBOpenHelper.TYPE));
                    String content = cursor.getString(cursor.getColumnIndex(DBOpenHelper.CONTENT));
                    long time = cursor.getLong(cursor.getColumnIndex(DBOpenHelper.TIME));

                    if (CUSTOM_ALLOCATE.equals(type)) {
                        if (System.currentTimeMillis() - time > (3 * 60000)) {
                            delete(id);
                        } else {
                            if (System.currentTimeMillis() - time > (1 * 60000)) {
                                MediaPlayerTool.getInstance(context).stop_Call();
                            } else {
                                message = new XGNotification();
                                message.setId(id);
                                message.setTime(time);
                                message.setType(type);
                                message.setContent(content);
                                // Stopping here leaves later rows unchecked, so they are neither
                                // deleted nor silenced in this call.
                                break;
                            }
                        }
                    }
                }
            } finally {
                cursor.close();
            }
            return message;
        } catch (Exception e) {
            return null;
        } finally {
            lock.unlock();
        }

    }

    /**
     * Returns the first type "11" row regardless of age, without deleting it, or null.
     */
    public XGNotification findCloseSend() {
        try {
            lock.lock();
            XGNotification message = null;
            SQLiteDatabase mydb = dbOpenHelper.getReadableDatabase();
            Cursor cursor = mydb.query(DBOpenHelper.TAB_NAME, null, null, null, null, null, null, null);
            try {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex(DBOpenHelper.ID));
                    String type = cursor.getString(cursor.getColumnIndex(DBOpenHelper.TYPE));
                    String content = cursor.getString(cursor.getColumnIndex(DBOpenHelper.CONTENT));
                    long time = cursor.getLong(cursor.getColumnIndex(DBOpenHelper.TIME));

                    if (CUSTOM_CLOSE_SEND.equals(type)) {
                        message = new XGNotification();
                        message.setId(id);
                        message.setTime(time);
                        message.setType(type);
                        message.setContent(content);
                        break;
                    }
                }
            } finally {
                cursor.close();
            }
            return message;
        } catch (Exception e) {
            return null;
        } finally {
            lock.unlock();
        }

    }

    /**
     * For types other than "4", "10" and "12", an existing row with the same order id blocks the
     * insert and the method returns false. For example, two type "2" notifications for order A
     * give true then false, while two type "10" ones are both stored. Synchronized so two calls
     * cannot both pass the check before either inserts, since find and the insert take the lock
     * separately.
     */
    public synchronized boolean insertOrder(XGNotification n) {
        if (!StringUtils.equals(CUSTOM_CLOSE_ORDER, n.getType()) && !StringUtils.equals(CUSTOM_PAY, n.getType()) && !StringUtils.equals(CUSTOM_ONLINE_PAY, n.getType())) {
            if (find(n.getOrder())) {
                return false;
            }
        }
        try {
            lock.lock();
            SQLiteDatabase mydb = dbOpenHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(DBOpenHelper.TYPE, n.getType());
            values.put(DBOpenHelper.CONTENT, n.getContent());
            values.put(DBOpenHelper.ORDERID, n.getOrder());
            values.put(DBOpenHelper.TIME, n.getTime());
            try {
                mydb.insert(DBOpenHelper.TAB_NAME, null, values);
            } finally {
                mydb.close();
            }
        } catch (Exception e) {
        } finally {
            lock.unlock();
        }
        // True means the duplicate check passed, even if the insert itself threw and was
        // swallowed.
        return true;
    }

    /**
     * Counts rows of every type; any failure is reported as 0.
     */
    public int getCount() {
        try {
            lock.lock();
            SQLiteDatabase mydb = dbOpenHelper.getReadableDatabase();
            Cursor cursor = mydb.rawQuery("select count(*) from " + DBOpenHelper.TAB_NAME, null);
            try {
                cursor.moveToFirst();
                return cursor.getInt(0);
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            return 0;
        } finally {
            lock.unlock();
        }
    }

}
