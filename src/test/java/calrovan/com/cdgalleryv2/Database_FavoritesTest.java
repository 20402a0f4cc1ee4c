/*
 * Checks that requestDatabase counts nested opens. Each call with true returns the same handle,
 * and that handle stays open until there have been as many calls with false as with true: here two
 * of each.
 */
package calrovan.com.cdgalleryv2;

import static org.junit.Assert.*;

import android.database.sqlite.SQLiteDatabase;

import calrovan.com.cdgalleryv2.Databases.Database_Favorites;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Database_FavoritesTest {

    @Test
    public void nestedOpenKeepsTheHandleUntilTheLastClose() {
        Database_Favorites db = ((MyApplication) RuntimeEnvironment.getApplication()).getDbFavors();
        SQLiteDatabase outer = db.requestDatabase(true);
        assertSame(outer, db.requestDatabase(true));
        db.requestDatabase(false);
        assertTrue(outer.isOpen());
        db.requestDatabase(false);
        assertFalse(outer.isOpen());
    }
}
