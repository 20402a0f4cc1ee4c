/*
 * Creates the favorites and viewed database helpers once per process and hands the same instances
 * to every caller, so each helper's open counter covers the whole app.
 */
package calrovan.com.cdgalleryv2;

import android.app.Application;

import calrovan.com.cdgalleryv2.Databases.Database_Favorites;
import calrovan.com.cdgalleryv2.Databases.Database_Viewed;

public class MyApplication extends Application {

    private Database_Favorites db_favors;
    private Database_Viewed db_viewed;

    @Override
    public void onCreate() {
        super.onCreate();

        db_favors = new Database_Favorites(this);
        db_viewed = new Database_Viewed(this);
    }

    public Database_Favorites getDbFavors() {
        return db_favors;
    }

    public Database_Viewed getDbViewed() {
        return db_viewed;
    }
}
