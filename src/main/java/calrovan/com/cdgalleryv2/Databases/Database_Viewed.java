/*
 * Opens the viewed-images SQLite file with the Android open-helper, creates its table on first
 * open, and shares one writable connection among callers. Each requestDatabase(true) raises a
 * counter and each false call lowers it, so nested users of the table keep the connection open
 * until the last one finishes.
 */
package calrovan.com.cdgalleryv2.Databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

public class Database_Viewed extends SQLiteOpenHelper {

    private static final String DB_NAME = "viewv2.db";
    private Database_Viewed_Table_Viewed tbl_viewed;
    private SQLiteDatabase mDatabase;
    private AtomicInteger mOpenCounter = new AtomicInteger();

    public Database_Viewed(Context context) {
        super(context, DB_NAME, null, Database_Information.DATABASE_VERSION);
        tbl_viewed = new Database_Viewed_Table_Viewed(this);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(Database_Viewed_Table_Viewed.genViewedTblSqlCreateCode());
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Database_Viewed_Table_Viewed getTblViewed() {
        return tbl_viewed;
    }

    /**
     * Synchronized so the counter change and the open or close it triggers run as one step per
     * thread.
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
