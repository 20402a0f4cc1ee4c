/*
 * Stores favorite images in tbl_favor as rows of an image id and URL, and reads them back as
 * ImageObject values or as bare ids. Every query borrows the shared connection from the helper
 * with requestDatabase(true) and gives it back with requestDatabase(false) once its cursor is
 * closed. Insertion first looks the id up, so adding an image through this class stores each id
 * once.
 */
package calrovan.com.cdgalleryv2.Databases;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import calrovan.com.cdgalleryv2.ImageObject;

import java.util.ArrayList;
import java.util.List;

public class Database_Favorites_Table_Favor {

    //Table: tbl_favor
    private static final String TBL_FAVOR_NAME = "tbl_favor";
    /**
     * Column names and their SQL types are parallel arrays: index i of one pairs with index i of
     * the other, and the COL_ constants index both.
     */
    private static final String[] TBL_FAVOR_ITEM_NAME =
            {"_ID", "IMG_ID", "IMG_URL"};
    private static final String[] TBL_FAVOR_ITEM_TYPE =
            {"INTEGER PRIMARY KEY AUTOINCREMENT", "INTEGER NOT NULL", "TEXT NOT NULL"};
    final static private int COL_FAVOR_INDEX = 0;
    final static private int COL_FAVOR_INDEX_ID = 1;
    final static private int COL_FAVOR_INDEX_URL = 2;

    private Database_Favorites mDbHelper = null;

    public Database_Favorites_Table_Favor(Database_Favorites mhelper) {
        mDbHelper = mhelper;
    }

    /**
     * Joins each name with its type, comma-separated, inside CREATE TABLE IF NOT EXISTS; e.g. the
     * three columns give tbl_favor(_ID INTEGER PRIMARY KEY AUTOINCREMENT,IMG_ID INTEGER NOT
     * NULL,IMG_URL TEXT NOT NULL).
     */
    public static final String genFavorTblSqlCreateCode() {
        String cmd = "CREATE TABLE IF NOT EXISTS " + TBL_FAVOR_NAME + "(";
        for (int i = 0; i < TBL_FAVOR_ITEM_NAME.length; i++) {
            cmd += TBL_FAVOR_ITEM_NAME[i] + " " + TBL_FAVOR_ITEM_TYPE[i];
            if (i != TBL_FAVOR_ITEM_NAME.length - 1) cmd += ",";
        }
        cmd += ")";
        return cmd;
    }

    /**
     * Returns true when at least one row has this image id. The loop body runs at most once, so
     * any non-zero cursor count gives true and zero rows leaves false.
     */
    private boolean checkExistedPhoto(int id) {
        boolean isExisted = false;
        String[] projection = {
                TBL_FAVOR_ITEM_NAME[COL_FAVOR_INDEX_ID]
        };
        String selection = TBL_FAVOR_ITEM_NAME[COL_FAVOR_INDEX_ID] + " = ?";
        String[] selectionArgs = { String.valueOf(id) };

        SQLiteDatabase db = mDbHelper.requestDatabase(true);
        Cursor c = db.query(TBL_FAVOR_NAME, projection, selection, selectionArgs, null, null, null);
        c.moveToFirst();
        for (int i = 0; i < c.getCount(); i++) { //Should be zero or one item
            isExisted = true;
            break;
        }
        c.close();
        mDbHelper.requestDatabase(false);
        return isExisted;
    }

    public void insertNewFavorPhoto(int id, String url) {
        // An id already present is left unchanged, including its stored URL, so a new URL for a
        // known id is dropped.
        if (!checkExistedPhoto(id)) {
            ContentValues values = new ContentValues();
            values.put(TBL_FAVOR_ITEM_NAME[COL_FAVOR_INDEX_ID], id);
            values.put(TBL_FAVOR_ITEM_NAME[COL_FAVOR_INDEX_URL], url);
            SQLiteDatabase db = mDbHelper.requestDatabase(true);
            db.insert(TBL_FAVOR_NAME, null, values);
            mDbHelper.requestDatabase(false);
        }
    }

    public List<ImageObject> getFavorImgObjectList() {
        List<ImageObject> imgList = new ArrayList<>();

        String[] projection = {
                TBL_FAVOR_ITEM_NAME[COL_FAVOR_INDEX_ID],
                TBL_FAVOR_ITEM_NAME[COL_FAVOR_INDEX_URL],
        };
        // Rows with IMG_ID of zero or below stay in the table but are never listed.
        String selection = TBL_FAVOR_ITEM_NAME[COL_FAVOR_INDEX_ID] + " > ?"; //larger than 0
        String[] selectionArgs = { String.valueOf(0) };

        SQLiteDatabase db = mDbHelper.requestDatabase(true);
        Cursor c = db.query(TBL_FAVOR_NAME, projection, selection, selectionArgs, null, null, null);
        {
            c.moveToFirst();
            // Walks the cursor by count from the first row and builds one ImageObject per row in
            // the order the query returns. An empty table yields an empty list.
            for (int i = 0; i < c.getCount(); i++) {
                int imgId = c.getInt(c.getColumnIndex(TBL_FAVOR_ITEM_NAME[COL_FAVOR_INDEX_ID]));
                String imgUrl = c.getString(c.getColumnIndex(TBL_FAVOR_ITEM_NAME[COL_FAVOR_INDEX_URL]));
                imgList.add(new ImageObject(imgId, imgUrl));
                c.moveToNext();
            }
        }
        c.close();
        mDbHelper.requestDatabase(false);
        return imgList;
    }

    /**
     * Same filter and walk as getFavorImgObjectList, but reads only the id column.
     */
    public List<Integer> getFavorImgIdList() {
        List<Integer> idList = new ArrayList<Integer>();

        String[] projection = {
                TBL_FAVOR_ITEM_NAME[COL_FAVOR_INDEX_ID],
        };
        String selection = TBL_FAVOR_ITEM_NAME[COL_FAVOR_INDEX_ID] + " > ?"; //larger than 0
        String[] selectionArgs = { String.valueOf(0) };

        SQLiteDatabase db = mDbHelper.requestDatabase(true);
        Cursor c = db.query(TBL_FAVOR_NAME, projection, selection, selectionArgs, null, null, null);
        {
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                int imgId = c.getInt(c.getColumnIndex(TBL_FAVOR_ITEM_NAME[COL_FAVOR_INDEX_ID]));
                idList.add(imgId);
                c.moveToNext();
            }
        }
        c.close();
        mDbHelper.requestDatabase(false);
        return idList;
    }

    /**
     * Removes every row with this image id; an absent id changes nothing.
     */
    public void deleteFavorPhoto(int id) {
        // Define 'where' part of query.
        SQLiteDatabase db = mDbHelper.requestDatabase(true);
        String selection = TBL_FAVOR_ITEM_NAME[COL_FAVOR_INDEX_ID] + " = ?";
        // Specify arguments in placeholder order.
        String[] selectionArgs = { String.valueOf(id) };
        // Issue SQL statement.
        db.delete(TBL_FAVOR_NAME, selection, selectionArgs);
        mDbHelper.requestDatabase(false);
    }
}
