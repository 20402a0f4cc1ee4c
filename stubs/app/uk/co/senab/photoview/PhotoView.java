// Replacement for a modified PhotoView library (not served): an ImageView that hands every touch
// to its touch listener and each fling to its fling listener.
package uk.co.senab.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private PhotoViewAttacher.OnFlingPageListener flingPageListener;
    private PhotoViewAttacher.OnViewTouchListener viewTouchListener;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float dx = e2.getX() - e1.getX(), dy = e2.getY() - e1.getY();
                if (flingPageListener != null) {
                    flingPageListener.OnFlingPage(dx > 0, dy > 0, Math.abs(dy) > Math.abs(dx));
                }
                return true;
            }
        });
    }

    public void setOnFlingPageListener(PhotoViewAttacher.OnFlingPageListener listener) {
        flingPageListener = listener;
    }

    public void setOnViewTouchListener(PhotoViewAttacher.OnViewTouchListener listener) {
        viewTouchListener = listener;
    }

    /**
     * Unlike PhotoView, which zooms and pans on pinch and double tap, this stub never scales the
     * image; touches only reach the two listeners.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (viewTouchListener != null) viewTouchListener.OnViewTouch(this, ev);
        gestureDetector.onTouchEvent(ev);
        return true;
    }
}
