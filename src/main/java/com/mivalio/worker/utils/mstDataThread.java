/*
 * Background thread that replaces the stored master data with the copy cached in CacheData. It
 * deletes every row of the table, then inserts the cached data as one JSON row when it exists.
 * setContext must be called before start, since run opens the database with that context.
 */
package com.mivalio.worker.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.mivalio.worker.mst.model.MasterDataDto;

public class mstDataThread extends Thread {

    /**
     * False while run is executing and true otherwise, including after a failure.
     */
    public static boolean exit = true;

    private final CacheData cacheData = CacheData.getInstance();
    private Kuaidi_WorkerDB DB;
    private SQLiteDatabase dbWrite;
    private Context context;

    @Override
    public void run() {
        exit = false;
        try {
            DB = Kuaidi_WorkerDB.getInstance(context);
            dbWrite = DB.getWritableDatabase();
            // Clearing first keeps at most one row; when the cache is empty the table is simply
            // left empty.
            dbWrite.delete(Kuaidi_WorkerDB.TABLE_NAME, null, null);
            MasterDataDto mst_data = cacheData.getMst_data();
            if (mst_data != null) {
                ContentValues cv = new ContentValues();
                cv.put(Kuaidi_WorkerDB.DATA, MapperUtil.TToJson(mst_data));
                dbWrite.insert(Kuaidi_WorkerDB.TABLE_NAME, null, cv);
            }
            dbWrite.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        exit = true;
    }

    public void setContext(Context context) {
        this.context = context;
    }

}
