// Stand-in for the StartApp ad SDK (an ad service, not to be had): told when a rewarded video ends.
package com.startapp.android.publish.video;

public interface VideoListener {
    void onVideoCompleted();
}
