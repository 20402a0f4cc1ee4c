/*
 * Opens the favorites SQLite file through the Android open-helper, creates its one table on first
 * open, and shares one writable connection among callers by reference count. Table code calls
 * requestDatabase(true) before each query and requestDatabase(false) after it.
 */
package calrovan.com.cdgalleryv2.Databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

public class Database_Favorites extends SQLiteOpenHelper {

    private static final String DB_NAME = "favorv2.db";
    private Database_Favorites_Table_Favor tbl_favor;
    private SQLiteDatabase mDatabase;
    private AtomicInteger mOpenCounter = new AtomicInteger();

    public Database_Favorites(Context context) {
        super(context, DB_NAME, null, Database_Information.DATABASE_VERSION);
        tbl_favor = new Database_Favorites_Table_Favor(this);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(Database_Favorites_Table_Favor.genFavorTblSqlCreateCode());
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Database_Favorites_Table_Favor getTblFavor() {
        return tbl_favor;
    }

    /**
     * Synchronized so the counter change and the open or close it triggers run as one step per
     * thread. The connection is fetched when the count reaches 1 and closed when it returns to 0;
     * e.g. two opens then one close leave 1, so the connection stays open.
     */
    public synchronized SQLiteDatabase requestDatabase(boolean isOpen) {
        return isOpen ? openDatabase() : closeDatabase();
    }

    private SQLiteDatabase openDatabase() {
        if(mOpenCounter.incrementAndGet() == 1) {
            // Opening new database
            mDatabase = this.getWritableDatabase();
        }
        return mDatabase;
    }

    private SQLiteDatabase closeDatabase() {
        if(mOpenCounter.decrementAndGet() == 0) {
            // Closing database
            mDatabase.close();
        }
        return null;
    }
}
