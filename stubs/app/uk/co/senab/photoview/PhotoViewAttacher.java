// Replacement for the page listeners of a modified PhotoView library (not served): the two callbacks.
package uk.co.senab.photoview;

import android.view.MotionEvent;
import android.view.View;

public class PhotoViewAttacher {

    public interface OnFlingPageListener {
        void OnFlingPage(Boolean LeftToRight, Boolean TopToBottom, Boolean vertical);
    }

    public interface OnViewTouchListener {
        void OnViewTouch(View v, MotionEvent ev);
    }
}
