/*
 * Records which image ids have been displayed in tbl_viewed and returns them as a list. Each
 * operation wraps its query in requestDatabase(true) and requestDatabase(false) on the owning
 * helper, which keeps the connection open while any call is in progress.
 */
package calrovan.com.cdgalleryv2.Databases;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class Database_Viewed_Table_Viewed {

    //Table: tbl_viewed
    private static final String TBL_VIEWED_NAME = "tbl_viewed";
    /**
     * Parallel arrays: the name at index i takes the type at index i, giving _ID INTEGER PRIMARY
     * KEY AUTOINCREMENT and IMG_ID INTEGER NOT NULL.
     */
    private static final String[] TBL_VIEWED_ITEM_NAME =
            {"_ID", "IMG_ID"};
    private static final String[] TBL_VIEWED_ITEM_TYPE =
            {"INTEGER PRIMARY KEY AUTOINCREMENT", "INTEGER NOT NULL"};
    final static private int COL_VIEWED_INDEX = 0;
    final static private int COL_VIEWED_INDEX_ID = 1;

    private Database_Viewed mDbHelper = null;

    public Database_Viewed_Table_Viewed(Database_Viewed mhelper) {
        mDbHelper = mhelper;
    }

    /**
     * Same builder as for favorites; it emits the tbl_viewed schema.
     */
    public static final String genViewedTblSqlCreateCode() {
        String cmd = "CREATE TABLE IF NOT EXISTS " + TBL_VIEWED_NAME + "(";
        for (int i = 0; i < TBL_VIEWED_ITEM_NAME.length; i++) {
            cmd += TBL_VIEWED_ITEM_NAME[i] + " " + TBL_VIEWED_ITEM_TYPE[i];
            if (i != TBL_VIEWED_ITEM_NAME.length - 1) cmd += ",";
        }
        cmd += ")";
        return cmd;
    }

    /**
     * True as soon as the cursor holds any row for the id; zero rows leaves it false.
     */
    private boolean checkViewedPhoto(int id) {
        boolean isExisted = false;
        String[] projection = {
                TBL_VIEWED_ITEM_NAME[COL_VIEWED_INDEX_ID]
        };
        String selection = TBL_VIEWED_ITEM_NAME[COL_VIEWED_INDEX_ID] + " = ?";
        String[] selectionArgs = { String.valueOf(id) };

        // The connection is given back only after the cursor is closed, so the cursor never
        // outlives its open count.
        SQLiteDatabase db = mDbHelper.requestDatabase(true);
        Cursor c = db.query(TBL_VIEWED_NAME, projection, selection, selectionArgs, null, null, null);
        c.moveToFirst();
        for (int i = 0; i < c.getCount(); i++) { //Should be zero or one item
            isExisted = true;
            break;
        }
        c.close();
        mDbHelper.requestDatabase(false);
        return isExisted;
    }

    /**
     * Marks an id as viewed at most once through this path; calling it again for the same id does
     * nothing.
     */
    public void insertNewViewedPhoto(int id) {
        if (!checkViewedPhoto(id)) {
            ContentValues values = new ContentValues();
            values.put(TBL_VIEWED_ITEM_NAME[COL_VIEWED_INDEX_ID], id);
            SQLiteDatabase db = mDbHelper.requestDatabase(true);
            db.insert(TBL_VIEWED_NAME, null, values);
            mDbHelper.requestDatabase(false);
        }
    }

    public List<Integer> getViewedPhotoIdList() {
        List<Integer> idList = new ArrayList<Integer>();

        String[] projection = {
                TBL_VIEWED_ITEM_NAME[COL_VIEWED_INDEX_ID],
        };
        // Ids of zero or below are filtered out of the result.
        String selection = TBL_VIEWED_ITEM_NAME[COL_VIEWED_INDEX_ID] + " > ?";
        String[] selectionArgs = { String.valueOf(0) };

        SQLiteDatabase db = mDbHelper.requestDatabase(true);
        Cursor c = db.query(TBL_VIEWED_NAME, projection, selection, selectionArgs, null, null, null);
        {
            c.moveToFirst();
            // Collects ids in cursor order; an empty table returns an empty list.
            for (int i = 0; i < c.getCount(); i++) {
                int viewedId = c.getInt(c.getColumnIndex(TBL_VIEWED_ITEM_NAME[COL_VIEWED_INDEX_ID]));
                idList.add(viewedId);
                c.moveToNext();
            }
        }
        c.close();
        mDbHelper.requestDatabase(false);
        return idList;
    }
}
