/*
 * Robolectric tests for Activity_Bookmark, run against the local photo server that GalleryTestBase
 * starts. Each test seeds the favorites table through start, launches the activity, and checks
 * what it records as viewed, deletes, pages to and shows as ads. Paging is driven by the prev and
 * next buttons and by touch sequences that swipe replays on the photo.
 */
package calrovan.com.cdgalleryv2;

import static org.junit.Assert.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class Activity_BookmarkTest extends GalleryTestBase {

    /**
     * Inserts each id as a bookmark whose address is its file on the test server before the
     * activity is built, so the bookmarks already exist when setupActivity runs it through create
     * and resume.
     */
    private Activity_Bookmark start(int... ids) {
        for (int id : ids) {
            app.getDbFavors().getTblFavor().insertNewFavorPhoto(id, ServerURL.ROOT_SERVER_URL + "/files/" + id + ".jpg");
        }
        return Robolectric.setupActivity(Activity_Bookmark.class);
    }

    private List<Integer> favorIds() {
        return app.getDbFavors().getTblFavor().getFavorImgIdList();
    }

    @Test
    public void showingAPhotoRecordsItViewed() throws Exception {
        Activity_Bookmark activity = start(2);
        waitFor(() -> app.getDbViewed().getTblViewed().getViewedPhotoIdList().contains(2));
        assertNotNull(((android.widget.ImageView) activity.findViewById(R.id.iv_photo)).getDrawable());
    }

    @Test
    public void unreachablePhotoIsRetriedThroughTheDownloadLink() throws Exception {
        // This bookmark's address is port 1 on loopback, where nothing listens; the wait below
        // passes only once id 3 is still recorded as viewed.
        app.getDbFavors().getTblFavor().insertNewFavorPhoto(3, "http://127.0.0.1:1/3.jpg");
        start();
        waitFor(() -> app.getDbViewed().getTblViewed().getViewedPhotoIdList().contains(3));
    }

    @Test
    public void deleteRemovesTheCurrentBookmarkAndTheLastClosesTheScreen() {
        Activity_Bookmark activity = start(1, 2, 3);
        // Deletes the three bookmarks one at a time. After each click the count drops to left and
        // the deleted id is gone. While any bookmarks remain, the newly shown id is one of them.
        for (int left = 2; left >= 0; left--) {
            int deleted = currentId(activity);
            activity.findViewById(R.id.btn_delete).performClick();
            assertEquals(left, favorIds().size());
            assertFalse(favorIds().contains(deleted));
            if (left > 0) assertTrue(favorIds().contains(currentId(activity)));
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageAdsAfter15ThenAfter17Turns() {
        Activity_Bookmark activity = start(1, 2);
        for (int turn = 1; turn <= 32; turn++) {
            activity.findViewById(R.id.btn_next).performClick();
            // Expected toast count: none for turns 1 to 14, one from turn 15 to 31 and two at turn
            // 32, that is an ad after 15 turns and then another after 17 more.
            assertEquals("after " + turn, turn < 15 ? 0 : turn < 32 ? 1 : 2, ShadowToast.shownToastCount());
        }
        assertEquals("Ad", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pagingWrapsAndEdgeTapsOnlyTurnWhenReleasedOnTheSameEdge() {
        Activity_View.widthscreen = 0; // as when no Activity_View has run yet
        Activity_Bookmark activity = start(1, 2, 3);
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            order.add(currentId(activity));
            activity.findViewById(R.id.btn_next).performClick();
        }
        assertEquals(order.get(0), (Integer) currentId(activity)); // past the last comes the first
        activity.findViewById(R.id.btn_prev).performClick();
        assertEquals(order.get(2), (Integer) currentId(activity)); // before the first comes the last

        // widthscreen is read after the activity has started, so it holds whatever width has been
        // set by then, not the 0 set above.
        int right = Activity_View.widthscreen - 10;
        swipe(activity, 10, right, 10, 100); // starts on the left edge, ends on the right
        swipe(activity, right, right, 11, 100); // more than 10 moves is a drag or a zoom
        swipe(activity, 160, 160, 0, 10); // neither edge
        // None of the three swipes above turned the page: the photo shown is still the last one
        // reached by prev.
        assertEquals(order.get(2), (Integer) currentId(activity));
        // Ten moves that start and end on the right edge count as a tap there and turn to the next
        // photo, which past the last wraps to the first.
        swipe(activity, right, right, 10, 100);
        assertEquals(order.get(0), (Integer) currentId(activity));
    }
}
