/*
 * Browses images listed by a server: on a first launch it fetches a JSON list, keeps the entries
 * the user has not viewed yet (or all of them, if every one has been viewed or the launching
 * intent asks for viewed images), shuffles them and shows them one per page. The list and the
 * current position survive recreation through the saved-instance Bundle, so the server is only
 * queried when the list is empty. Paging goes through the Fragment_View callbacks, which replace
 * the content fragment, prefetch upcoming images and count pages toward an interstitial ad.
 * Buttons let the user bookmark the current image into the favourites table or download it into
 * external Pictures/cdgallery. A persisted download counter sometimes diverts a download tap into
 * a rewarded-video offer.
 */
package calrovan.com.cdgalleryv2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;

import calrovan.com.cdgalleryv2.Utility.PreferenceConnector;
import calrovan.com.cdgalleryv2.Utility.Utility;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.video.VideoListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class Activity_View extends FragmentActivity implements Fragment_View.onActivityCallback {

    private static final String TAG = "Activity_View";
    /**
     * Intent extra and saved-state key: when true, images already present in the viewed table are
     * kept in the list too.
     */
    public static final String TAG_LOAD_VIEWED = "TAG_LOAD_VIEWED";
    private static final String TAG_IMG_ID_LIST = "TAG_IMG_ID_LIST";
    private static final String TAG_IMG_URL_LIST = "TAG_IMG_URL_LIST";
    private static final String TAG_IMG_CURRENT_INDEX = "TAG_IMG_CURRENT_INDEX";
    private static final String TAG_NUM_DOWNLOADED = "TAG_NUM_DOWNLOADED"; // how many files have been downloaded
    private static final int MAX_DOWNLOAD_TO_SHOW_VIDEO_AD = 10; // how many files have been downloaded to show video

    public MyApplication app;
    /**
     * Set from the intent on a first launch, or from the Bundle on recreation, and saved again in
     * onSaveInstanceState.
     */
    private boolean loadViewedImg = false;
    private int index = 0;
    private Activity activity = this;
    public static int heightscreen, widthscreen;
    public static int widthoftouchedge = 100;
    private AlertDialog alertDialog;

    private int numLoadedAds = 0;
    private static final int MIN_NUMBER_PAGES_TO_LOAD_ADS = 15, MAX_NUMBER_PAGES_TO_LOAD_ADS = 25;
    private static final int STEP_BONUS = 2;
    private int remainPagesToLoadAd = MIN_NUMBER_PAGES_TO_LOAD_ADS;
    private StartAppAd startAppAd =  new StartAppAd(this);
    /**
     * Filled either by the server callback or from the saved Bundle; index is a position in this
     * shuffled list.
     */
    private List<ImageObject> imgList = new ArrayList<>();
    private final int MAX_CACHE_FILES = 5;

    /**
     * Same page-turn ad pacing as in the bookmark screen: count down from 15, show when ready,
     * then use 15 + 2 × ads shown, capped at 25. Accepting the rewarded-video offer sets the
     * countdown to 0, so the ad check runs on the very next page turn.
     */
    private void loadAds() {
        if (remainPagesToLoadAd > 0) remainPagesToLoadAd--;
        if (remainPagesToLoadAd == 0 && startAppAd.isReady()) {
            startAppAd.showAd(); // show the ad
            startAppAd.loadAd(); // load the next ad
            numLoadedAds++;
            remainPagesToLoadAd = MIN_NUMBER_PAGES_TO_LOAD_ADS + numLoadedAds * STEP_BONUS;
            if (remainPagesToLoadAd > MAX_NUMBER_PAGES_TO_LOAD_ADS) {
                remainPagesToLoadAd = MAX_NUMBER_PAGES_TO_LOAD_ADS;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StartAppSDK.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID", false);

        app = (MyApplication) getApplication();
        // The list starts empty on every creation, so its size alone decides below whether it has
        // to be fetched or was restored.
        imgList.clear();
        setContentView(R.layout.activity_view);

        // Check network
        if (!Utility.hasConnection(this)) {
            finish();
            // Returning here skips all view setup, so no fragment, button or request is created
            // while offline.
            return;
        }

        // A first launch takes its mode from the intent. On recreation, the mode, the position and
        // the shuffled list are rebuilt from the Bundle, which keeps the user on the same image in
        // the same order.
        if (savedInstanceState == null) {
            loadViewedImg = getIntent().getBooleanExtra(TAG_LOAD_VIEWED, false);
        } else {
            // Restore img list
            loadViewedImg = savedInstanceState.getBoolean(TAG_LOAD_VIEWED);
            ArrayList<Integer> imgIdList = savedInstanceState.getIntegerArrayList(TAG_IMG_ID_LIST);
            ArrayList<String> imgUrlList = savedInstanceState.getStringArrayList(TAG_IMG_URL_LIST);
            index = savedInstanceState.getInt(TAG_IMG_CURRENT_INDEX);
            // The id and URL lists were saved in parallel, so entry i of each belongs to the same
            // image.
            for (int i = 0; i < imgIdList.size(); i++) {
                imgList.add(new ImageObject(imgIdList.get(i), imgUrlList.get(i)));
            }
        }

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        widthscreen = dm.widthPixels;
        heightscreen = dm.heightPixels;
        if (imgList.size() == 0) // first load, have not get data
        {
            // The dialog cannot be cancelled, so it blocks the screen until the request callback
            // dismisses it on either outcome.
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            // set title
            alertDialogBuilder.setTitle(getResources().getString(R.string.download_data));
            // set dialog message
            alertDialogBuilder
                    .setMessage(getResources().getString(R.string.please_wait))
                    .setCancelable(false);
            // create alert dialog
            alertDialog = alertDialogBuilder.create();
            // show it
            alertDialog.show();

            // Load list photos
            Ion.with(this)
                    .load(ServerURL.ROOT_SERVER_URL)
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            alertDialog.dismiss();
                            if (e != null) {
                                MainActivity.showShortToast(activity, getResources().getString(R.string.network_error));
                                activity.finish();
                            } else {
                                List<Integer> viewedImgIdList = app.getDbViewed().getTblViewed().getViewedPhotoIdList();
                                // A reply counts as usable only when its "ret" field is "OK"; any
                                // other value is treated like a network failure and closes the
                                // screen.
                                if (result.get("ret").getAsString().equals("OK")) {
                                    JsonArray imgArr = result.get("data").getAsJsonArray();
                                    // All viewed when every served id is in the viewed table, which may also hold ids no longer served
                                    boolean isViewedAll = true;
                                    for (int i = 0; i < imgArr.size(); i++) {
                                        if (!viewedImgIdList.contains(imgArr.get(i).getAsJsonObject().get("id").getAsInt())) isViewedAll = false;
                                    }
                                    for (int i = 0; i < imgArr.size(); i++) {
                                        JsonObject obj = imgArr.get(i).getAsJsonObject();
                                        int id = obj.get("id").getAsInt();
                                        // An image is kept if everything has been viewed, if
                                        // viewed images were requested, or if its id is unviewed.
                                        // Example: ids 1,2,3 with 1 and 2 viewed keep only 3; with
                                        // all three viewed, all three are kept.
                                        if (isViewedAll || loadViewedImg || !viewedImgIdList.contains(id)) {
                                            String url = obj.get("imgUrl").getAsString();
                                            imgList.add(new ImageObject(id, url));
                                        }
                                    }
                                    // The fragment is created only after the list is filled and
                                    // shuffled. cacheData(0) then prefetches positions 1 and 2.
                                    Collections.shuffle(imgList); // shuffle the list
                                    getSupportFragmentManager().beginTransaction().replace(R.id.ll_content, Fragment_View.buildFragment()).commit();
                                    cacheData(0);
                                } else {
                                    MainActivity.showShortToast(activity, getResources().getString(R.string.network_error));
                                    activity.finish();
                                }
                            }
                        }
                    });
        } else {
            // The restored list is already available, so the fragment can be shown right away
            // without a request.
            getSupportFragmentManager().beginTransaction().replace(R.id.ll_content, Fragment_View.buildFragment()).commit();
        }

        ImageButton btn_next = findViewById(R.id.btn_next);
        ImageButton btn_prev = findViewById(R.id.btn_prev);
        ImageButton btn_bookmark = findViewById(R.id.btn_bookmark);
        ImageButton btn_download = findViewById(R.id.btn_download);

        btn_bookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the current image's id and URL into the favourites table, which the
                // bookmark screen reads.
                app.getDbFavors().getTblFavor().insertNewFavorPhoto(imgList.get(index).id, imgList.get(index).url);
                MainActivity.showShortToast(activity, "This image has been bookmarked !!!");
            }

        });

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentView_goNextPage();
            }
        });
        btn_prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentView_goPrevPage();
            }
        });
        btn_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is read from preferences, so it persists across launches. The offer
                // appears at 11, because that is the first value above 10 whose remainder by 10 is
                // 1. Because every tap at 11 opens the dialog instead of downloading, the count
                // stays at 11 until Yes resets it to 0.
                int nDownloaded = PreferenceConnector.readInteger(activity,TAG_NUM_DOWNLOADED,0);
                // After every MAX_DOWNLOAD_TO_SHOW_VIDEO_AD downloads, offer a rewarded video instead of downloading
                if (nDownloaded > MAX_DOWNLOAD_TO_SHOW_VIDEO_AD && nDownloaded % MAX_DOWNLOAD_TO_SHOW_VIDEO_AD == 1)
                {
                    new android.support.v7.app.AlertDialog.Builder(activity)
                            .setTitle(R.string.app_name)
                            .setMessage(getString(R.string.over_downloaed))
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Requests a rewarded video and resets the download count.
                                    // Setting the page countdown to 0 lets loadAds show it on the
                                    // next page turn if it is ready.
                                    startAppAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO);
                                    PreferenceConnector.writeInteger(activity,TAG_NUM_DOWNLOADED,0);
                                    remainPagesToLoadAd = 0;
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        // Declining only closes the dialog; the count is
                                        // unchanged, so the next download tap asks again.
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                }
                else {
                    MainActivity.showShortToast(activity, "Downloading image !!!");
                    // Create path to download
                    File extFolder = Environment.getExternalStorageDirectory();
                    // Each level is created with mkdir, parent first, because mkdir does not
                    // create missing parents.
                    File folder = new File(extFolder, "Pictures");
                    if (!folder.exists()) {
                        folder.mkdir();
                    }
                    File folder1 = new File(folder, "cdgallery");
                    if (!folder1.exists()) {
                        folder1.mkdir();
                    }
                    // The file is named after the image id, so downloading the same image again
                    // writes to the same path.
                    final File f = new File(folder1, imgList.get(index).id + ".jpg");

                    Ion.with(activity)
                            .load(ServerURL.getDownloadLink(imgList.get(index).id))
                            .write(f).setCallback(new FutureCallback<File>() {
                        @Override
                        public void onCompleted(Exception e, File result) {
                            if (e == null) {
                                try {
                                    // update downloaded files
                                    int numDownloaded = PreferenceConnector.readInteger(activity, TAG_NUM_DOWNLOADED,0);
                                    numDownloaded++;
                                    PreferenceConnector.writeInteger(activity, TAG_NUM_DOWNLOADED, numDownloaded);

                                    ContentValues values = new ContentValues();
                                    values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                                    // The bucket id is the hash of the lower-cased folder path,
                                    // and the bucket name is the lower-cased folder name, so the
                                    // image is grouped under cdgallery in the media store.
                                    values.put(MediaStore.Images.ImageColumns.BUCKET_ID, f.getParentFile().toString().toLowerCase(Locale.US).hashCode());
                                    values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, f.getParentFile().getName().toLowerCase(Locale.US));
                                    // "_data" holds the file's absolute path, which links the
                                    // media-store row to the downloaded file.
                                    values.put("_data", f.getAbsolutePath());
                                    ContentResolver cr = getContentResolver();
                                    cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                } catch (Exception a) {
                                    // Could not save
                                    MainActivity.showShortToast(activity, getString(R.string.download_failed));
                                }
                            } /* success */
                            else {
                                MainActivity.showShortToast(activity, getString(R.string.download_failed));
                            }
                        }
                    });
                }
            }
        });
        // A video listener is registered, but its completion handler does nothing.
        startAppAd.setVideoListener(new VideoListener() {
            @Override
            public void onVideoCompleted() {
            }
        });
    }

    // Cache
    private void cacheData(int index) {
        // Same prefetch rule as in the bookmark screen: position 0 fetches 1 and 2 when there are
        // at least 3 images, and any other position fetches index+2 and index+3 when they exist.
        // Files are named by position modulo 5 in the external TMP folder.
        File tmpDirFile = getExternalFilesDir("TMP");
        if (tmpDirFile != null) {
            if (!tmpDirFile.exists()) {
                tmpDirFile.mkdirs();
            }
            if (index == 0) {
                if (imgList.size() >= 3) {
                    File f1 = new File(tmpDirFile, String.valueOf((index + 1) % MAX_CACHE_FILES));
                    downloadCacheData(index + 1, f1);
                    File f2 = new File(tmpDirFile, String.valueOf((index + 2) % MAX_CACHE_FILES));
                    downloadCacheData(index + 2, f2);
                }
            } else {
                if (index + 2 < imgList.size()) {
                    File f = new File(tmpDirFile, String.valueOf((index + 2) % MAX_CACHE_FILES));
                    downloadCacheData(index + 2, f);
                }
                if (index + 3 < imgList.size()) {
                    File f = new File(tmpDirFile, String.valueOf((index + 3) % MAX_CACHE_FILES));
                    downloadCacheData(index + 3, f);
                }
            }
        }
    }
    private void downloadCacheData(int index, File f)
    {
        // Unlike the bookmark screen's prefetch, this request sends Fragment_View.UA as the user
        // agent.
        Ion.with(this)
                .load(imgList.get(index).url)
                .userAgent(Fragment_View.UA)
                .write(f);
    }

        // FragmentView callback=========================================================================
    @Override
    public void FragmentView_goNextPage() {
        // Advances with wrap-around, replaces the fragment with a slide-left animation, prefetches
        // ahead, and counts the page toward the next ad.
        index = (++index) % imgList.size();
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right,
                R.anim.slide_out_left).replace(R.id.ll_content, Fragment_View.buildFragment()).commit();
        cacheData(index);
        loadAds();
    }

    @Override
    public void FragmentView_goPrevPage() {
        // Moving back wraps from 0 to the last image, and does not prefetch.
        if (index == 0) index = imgList.size() - 1;
        else
            index = (--index) % imgList.size();
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_left,
                R.anim.slide_out_right).replace(R.id.ll_content, Fragment_View.buildFragment()).commit();
        loadAds();
    }

    @Override
    public ImageObject FragmentView_getCurrentImageObject() {
        // Throws if the list is still empty, for example while the first server request is in
        // progress.
        return imgList.get(index);
    }

    @Override
    public void onResume() {
        super.onResume();
        startAppAd.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        startAppAd.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The list is saved as two parallel lists, ids and URLs, in shuffled order, together with
        // the position and mode, so that onCreate can rebuild the same session.
        outState.putBoolean(TAG_LOAD_VIEWED, loadViewedImg);
        outState.putInt(TAG_IMG_CURRENT_INDEX, index);
        ArrayList<Integer> imgIdList = new ArrayList<>();
        ArrayList<String> imgUrlList = new ArrayList<>();
        for (int i = 0; i < imgList.size(); i++) {
            imgIdList.add(imgList.get(i).id);
            imgUrlList.add(imgList.get(i).url);
        }
        outState.putIntegerArrayList(TAG_IMG_ID_LIST, imgIdList);
        outState.putStringArrayList(TAG_IMG_URL_LIST, imgUrlList);
        super.onSaveInstanceState(outState);
    }

}
