// Stand-in for the StartApp ad SDK (an ad service, not to be had): an "ad" is a plain Toast.
package com.startapp.android.publish;

import android.content.Context;
import android.widget.Toast;

import com.startapp.android.publish.video.VideoListener;

public class StartAppAd {

    public enum AdMode { AUTOMATIC, REWARDED_VIDEO }

    private final Context context;
    private AdMode loadedMode;
    private VideoListener videoListener;

    public StartAppAd(Context context) {
        this.context = context;
    }

    public void loadAd() {
        loadAd(AdMode.AUTOMATIC);
    }

    /**
     * Here the ad is ready at once, whereas the real StartApp SDK first fetches the ad over the
     * network.
     */
    public void loadAd(AdMode mode) {
        loadedMode = mode;
    }

    public boolean isReady() {
        return loadedMode != null;
    }

    public void showAd() {
        if (loadedMode == null) return;
        Toast.makeText(context, "Ad", Toast.LENGTH_SHORT).show();
        AdMode shown = loadedMode;
        loadedMode = null;
        if (shown == AdMode.REWARDED_VIDEO && videoListener != null) {
            videoListener.onVideoCompleted();
        }
    }

    public void onResume() {
        if (loadedMode == null) loadAd();
    }

    public void onPause() {
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }
}
