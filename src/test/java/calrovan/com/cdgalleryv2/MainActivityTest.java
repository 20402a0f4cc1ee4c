/*
 * Tests of the home screen's three buttons, and of both viewer activities closing at once when
 * there is no network, with the photo server from GalleryTestBase running.
 */
package calrovan.com.cdgalleryv2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends GalleryTestBase {

    @Test
    public void launcherOpensMainWhoseControlsOpenTheScreens() {
        // The package's launch intent must name MainActivity, so this also checks that
        // MainActivity is the launcher entry.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ShadowActivity shadow = shadowOf(main);

        main.findViewById(R.id.btn_new_photos).performClick();
        // getNextStartedActivity hands out the recorded intents one at a time and in order, so
        // each check sees only the intent from the click just before it.
        Intent started = shadow.getNextStartedActivity();
        assertEquals(Activity_View.class.getName(), started.getComponent().getClassName());
        assertFalse(started.getBooleanExtra(Activity_View.TAG_LOAD_VIEWED, false));

        main.findViewById(R.id.btn_all_photos).performClick();
        started = shadow.getNextStartedActivity();
        assertEquals(Activity_View.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra(Activity_View.TAG_LOAD_VIEWED, false));

        main.findViewById(R.id.btn_bookmarks).performClick();
        // With an empty favorites table the bookmarks button starts nothing and only shows the
        // no_bookmarks toast. After one bookmark is inserted, the same click opens
        // Activity_Bookmark.
        assertNull(shadow.getNextStartedActivity());
        assertEquals(main.getString(R.string.no_bookmarks), ShadowToast.getTextOfLatestToast());

        app.getDbFavors().getTblFavor().insertNewFavorPhoto(1, ServerURL.getDownloadLink(1));
        main.findViewById(R.id.btn_bookmarks).performClick();
        assertEquals(Activity_Bookmark.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void viewersCloseWithoutConnection() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what Utility.hasConnection reports as offline. The bookmark
        // viewer gets a bookmark first, so an empty list is not what makes it finish.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertTrue(Robolectric.setupActivity(Activity_View.class).isFinishing());
        app.getDbFavors().getTblFavor().insertNewFavorPhoto(1, ServerURL.getDownloadLink(1));
        assertTrue(Robolectric.setupActivity(Activity_Bookmark.class).isFinishing());
    }
}
