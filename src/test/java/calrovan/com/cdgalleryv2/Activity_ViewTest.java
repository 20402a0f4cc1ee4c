/*
 * Robolectric tests for Activity_View against the four photos served by GalleryTestBase. start
 * seeds the viewed table, launches the activity with TAG_LOAD_VIEWED, and waits until it has
 * either finished or put its fragment in ll_content. listIds then reads the photo list's order
 * back from the state the activity saves. The tests cover which photos get listed, list errors,
 * paging and prefetch, bookmarking, downloads with their counter and ad dialog, and keeping the
 * list across recreation.
 */
package calrovan.com.cdgalleryv2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;

import calrovan.com.cdgalleryv2.Utility.PreferenceConnector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Activity_ViewTest extends GalleryTestBase {

    /**
     * Kept from the last start so that listIds and the rotation test can save and recreate that
     * same activity; start must run before either.
     */
    private ActivityController<Activity_View> controller;

    private Activity_View start(boolean loadViewed, int... viewedIds) throws Exception {
        for (int id : viewedIds) app.getDbViewed().getTblViewed().insertNewViewedPhoto(id);
        Intent intent = new Intent(app, Activity_View.class).putExtra(Activity_View.TAG_LOAD_VIEWED, loadViewed);
        controller = Robolectric.buildActivity(Activity_View.class, intent).setup();
        Activity_View activity = controller.get();
        // The list arrives from the server in the background, so the main looper is run until the
        // activity has either given up and finished or shown its first photo fragment.
        waitFor(() -> activity.isFinishing() || activity.getSupportFragmentManager().findFragmentById(R.id.ll_content) != null);
        return activity;
    }

    /** The photo ids of the list in their order, as the activity saves them. */
    private List<Integer> listIds() {
        // saveInstanceState runs the activity's own onSaveInstanceState into a fresh Bundle.
        // getIntegerArrayList gives null if nothing was saved under that key.
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        return saved.getIntegerArrayList("TAG_IMG_ID_LIST");
    }

    private static List<Integer> sorted(List<Integer> ids) {
        // Copies before sorting so the saved order is left intact. The server lists files in
        // whatever order the file system gives, so tests that only compare which ids are listed
        // compare sorted copies.
        List<Integer> copy = new ArrayList<>(ids);
        Collections.sort(copy);
        return copy;
    }

    @Test
    public void newPhotosLeaveOutViewedOnesAndShowTheFirst() throws Exception {
        Activity_View activity = start(false, 1);
        // The please-wait dialog was created, and by the time start returns it has been closed
        // again.
        android.app.AlertDialog wait = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.please_wait), shadowOf(wait).getMessage());
        assertFalse(wait.isShowing());
        // Photo 1 is already viewed, so with loadViewed false only 2, 3 and 4 are listed. The
        // first id in list order is the one shown, and it is soon recorded as viewed.
        assertEquals(Arrays.asList(2, 3, 4), sorted(listIds()));
        int shown = listIds().get(0);
        assertEquals(shown, currentId(activity));
        waitFor(() -> app.getDbViewed().getTblViewed().getViewedPhotoIdList().contains(shown));
    }

    @Test
    public void allPhotosKeepViewedOnes() throws Exception {
        start(true, 1);
        assertEquals(Arrays.asList(1, 2, 3, 4), sorted(listIds()));
    }

    @Test
    public void everyPhotoViewedShowsThemAll() throws Exception {
        start(false, 1, 2, 3, 4, 9); // 9 is no longer served
        // All four served photos are already viewed, so instead of an empty list every served
        // photo is listed, without the stale 9.
        assertEquals(Arrays.asList(1, 2, 3, 4), sorted(listIds()));
    }

    @Test
    public void listErrorsToastAndClose() throws Exception {
        // The files are deleted first because File.delete removes a directory only when it is
        // empty.
        for (File f : images.listFiles()) f.delete();
        images.delete(); // the server answers "ret":"ERROR"
        assertTrue(start(false).isFinishing());
        assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());

        // Clears the first toast so that the next check can only pass on a toast from the second
        // start.
        ShadowToast.reset();
        server.stop(0); // refused: Ion gives up after its 30 s timeout
        assertTrue(start(false).isFinishing());
        assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pagingByButtonsEdgesAndFlingsPrefetchesAhead() throws Exception {
        // The server's listing order is not fixed, so the test records which photos come first and
        // second instead of assuming their ids.
        Activity_View activity = start(false);
        int first = currentId(activity);
        activity.findViewById(R.id.btn_next).performClick();
        int second = currentId(activity);
        // A file named 3 in the TMP external files directory is where the prefetch lands. The last
        // assert shows it holds the photo at list position 3, two ahead of the one shown after
        // next.
        File tmp = new File(activity.getExternalFilesDir("TMP"), "3");
        waitFor(() -> tmp.length() > 0);
        activity.findViewById(R.id.btn_prev).performClick();
        assertEquals(first, currentId(activity));

        swipe(activity, 200, 120, 1, 10); // fling to the left
        assertEquals(second, currentId(activity));
        swipe(activity, 120, 200, 1, 10); // fling to the right
        assertEquals(first, currentId(activity));
        // A tap with no moves on the right edge turns to the next photo, and one on the left edge
        // turns to the previous.
        swipe(activity, Activity_View.widthscreen - 10, Activity_View.widthscreen - 10, 0, 10);
        assertEquals(second, currentId(activity));
        swipe(activity, 10, 10, 0, 10);
        assertEquals(first, currentId(activity));

        List<Integer> ids = listIds();
        // After all this paging, the first two entries are still in the order they were shown, so
        // paging did not reorder the list.
        assertEquals(Arrays.asList(first, second), ids.subList(0, 2));
        assertEquals("photo " + ids.get(3), new String(Files.readAllBytes(tmp.toPath())));
    }

    @Test
    public void bookmarkStoresThePhotoOnce() throws Exception {
        Activity_View activity = start(false);
        // After two clicks the latest toast is this message, and the table holds a single row with
        // the shown photo's id and address.
        activity.findViewById(R.id.btn_bookmark).performClick();
        activity.findViewById(R.id.btn_bookmark).performClick();
        assertEquals("This image has been bookmarked !!!", ShadowToast.getTextOfLatestToast());
        List<ImageObject> favors = app.getDbFavors().getTblFavor().getFavorImgObjectList();
        assertEquals(1, favors.size());
        assertEquals(currentId(activity), favors.get(0).id);
        assertEquals(activity.FragmentView_getCurrentImageObject().url, favors.get(0).url);
    }

    @Test
    public void downloadSavesThePhotoAndCountsIt() throws Exception {
        Activity_View activity = start(false);
        int id = currentId(activity);
        activity.findViewById(R.id.btn_download).performClick();
        // The download runs in the background; the TAG_NUM_DOWNLOADED counter going from 0 to 1
        // marks it done.
        waitFor(() -> PreferenceConnector.readInteger(app, "TAG_NUM_DOWNLOADED", 0) == 1);
        File saved = new File(Environment.getExternalStorageDirectory(), "Pictures/cdgallery/" + id + ".jpg");
        assertEquals("photo " + id, new String(Files.readAllBytes(saved.toPath())));
        // The saved file is then registered with the media store by an insert whose _data column
        // is the file's absolute path.
        ShadowContentResolver.InsertStatement insert = shadowOf(app.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        assertEquals(saved.getAbsolutePath(), insert.getContentValues().getAsString("_data"));
    }

    @Test
    public void manyDownloadsOfferAVideoInstead() throws Exception {
        Activity_View activity = start(false);
        // With 11 downloads already counted, the download button opens a dialog instead of
        // downloading at once.
        PreferenceConnector.writeInteger(app, "TAG_NUM_DOWNLOADED", 11);
        activity.findViewById(R.id.btn_download).performClick();
        // Negative leaves the count at 11 and stores nothing: not even the Pictures/cdgallery
        // folder is created.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(11, PreferenceConnector.readInteger(app, "TAG_NUM_DOWNLOADED", 0));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Pictures/cdgallery").exists());

        activity.findViewById(R.id.btn_download).performClick();
        // Positive resets the count to 0. No ad toast appears at once, but the next page turn
        // shows one.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, PreferenceConnector.readInteger(app, "TAG_NUM_DOWNLOADED", 0));
        assertNotEquals("Ad", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.btn_next).performClick();
        assertEquals("Ad", ShadowToast.getTextOfLatestToast());
    }

    private static void answer(int button) {
        // Takes the latest dialog and clicks its button through the support AlertDialog; idle lets
        // the click's work run before the check that the dialog closed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(button).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rotationKeepsListAndPlace() throws Exception {
        // One next click puts the place at list index 1. recreate goes through save and restore,
        // and both the list order and that place must survive it.
        start(false).findViewById(R.id.btn_next).performClick();
        List<Integer> ids = listIds();
        controller.recreate();
        assertEquals(ids, listIds());
        assertEquals((int) ids.get(1), currentId(controller.get()));
    }
}
