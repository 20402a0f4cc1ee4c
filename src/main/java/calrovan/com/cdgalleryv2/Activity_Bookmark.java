/*
 * Shows the user's bookmarked images one at a time, in a shuffled order, and lets the user page
 * through them or delete a bookmark. The list is read once from the favourites table in onCreate
 * and shared by the buttons, the fragment callbacks and the cache code through the fields imgList
 * and index. Each page change replaces the content fragment with a new Fragment_View, prefetches
 * upcoming images into a small file cache, and counts pages toward the next interstitial ad.
 * Leaving the screen when the device is offline happens before any of this setup.
 */
package calrovan.com.cdgalleryv2;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;

import calrovan.com.cdgalleryv2.Utility.Utility;

import com.koushikdutta.ion.Ion;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Activity_Bookmark extends FragmentActivity implements Fragment_View.onActivityCallback {

    private static final String TAG = "Activity_View";

    public MyApplication app;
    private List<ImageObject> imgList = new ArrayList<>();
    private int index = 0;
    private Activity activity = this;
    public static int heightscreen, widthscreen;
    public static int widthoftouchedge = 100;

    /**
     * Ads shown so far; each one lengthens the gap before the next ad by STEP_BONUS pages.
     */
    private int numLoadedAds = 0;
    private static final int MIN_NUMBER_PAGES_TO_LOAD_ADS = 15, MAX_NUMBER_PAGES_TO_LOAD_ADS = 25;
    private static final int STEP_BONUS = 2;
    /**
     * Countdown of page turns until an ad may be shown; it starts at MIN_NUMBER_PAGES_TO_LOAD_ADS.
     */
    private int remainPagesToLoadAd = MIN_NUMBER_PAGES_TO_LOAD_ADS;
    private StartAppAd startAppAd = new StartAppAd(this);

    /**
     * Cache files are named by list position modulo this value, so at most five slot files are
     * reused in turn.
     */
    private final int MAX_CACHE_FILES = 5;

    /**
     * Called on every page turn. The countdown stops at 0, so if the ad is not ready yet it is
     * checked again on each later turn. After each ad the gap becomes 15 + 2 × ads shown, capped
     * at 25: 17, 19, 21, 23, then 25 from the fifth ad on.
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
        setContentView(R.layout.activity_bookmark);

        // Check network
        if (!Utility.hasConnection(this)) {
            finish();
        }

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Fragment_View reads the screen width from Activity_View
        Activity_View.widthscreen = widthscreen = dm.widthPixels;
        heightscreen = dm.heightPixels;
        app = (MyApplication) getApplication();

        // Get data from database
        imgList = app.getDbFavors().getTblFavor().getFavorImgObjectList();
        // The shuffled order holds for the whole visit; index always refers to a position in this
        // shuffled list.
        Collections.shuffle(imgList); // Shuffle

        ImageButton btn_next = findViewById(R.id.btn_next);
        ImageButton btn_prev = findViewById(R.id.btn_prev);
        ImageButton btn_delete = findViewById(R.id.btn_delete);

        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id is read before the row is removed from the list, because the list item is
                // still needed to find the database row.
                int imgId = imgList.get(index).id;
                app.getDbFavors().getTblFavor().deleteFavorPhoto(imgId);
                if (imgList.size() <= 1) {
                    finish();
                }
                else
                {
                    // The index is stepped back one place and then goNextPage steps it forward, so
                    // the item that slides into the deleted slot is shown. Example: [A,B,C,D] at
                    // index 1 → [A,C,D], index 0, then 1 → C. At index 0 the index wraps to the
                    // last position, and the next step lands on the new item at position 0.
                    imgList.remove(index);
                    if (index == 0 ) index = imgList.size() - 1;
                    else
                        index = (--index) % imgList.size();
                    FragmentView_goNextPage();
                }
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
        getSupportFragmentManager().beginTransaction().replace(R.id.ll_content, Fragment_View.buildFragment()).commit();
    }



    // FragmentView callback=========================================================================
    @Override
    public void FragmentView_goNextPage() {
        // Wraps past the end, e.g. with 5 images index 4 becomes 0.
        index = (++index) % imgList.size();
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right,
                R.anim.slide_out_left).replace(R.id.ll_content, Fragment_View.buildFragment()).commit();
        // Prefetching only happens on forward moves.
        cacheData(index);
        loadAds();
    }

    @Override
    public void FragmentView_goPrevPage() {
        // Index 0 wraps to the last image; otherwise the modulo leaves the decremented value
        // unchanged.
        if (index == 0) index = imgList.size() - 1;
        else
            index = (--index) % imgList.size();
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_left,
                R.anim.slide_out_right).replace(R.id.ll_content, Fragment_View.buildFragment()).commit();
        loadAds();
    }

    @Override
    public ImageObject FragmentView_getCurrentImageObject() {
        return imgList.get(index);
    }


    // Cache
    private void cacheData(int index) {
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

    private void downloadCacheData(int index, File f) {
        // Starts an asynchronous Ion download of the image URL straight into the given file; no
        // result callback is attached.
        Ion.with(this).load(imgList.get(index).url).write(f);
    }

    // Ads
    @Override
    public void onResume() {
        super.onResume();
        // StartAppAd is told about resume and pause so that it follows the activity lifecycle.
        startAppAd.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        startAppAd.onPause();
    }
}
