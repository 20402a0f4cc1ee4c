/*
 * Shows one image in a zoomable PhotoView and turns edge taps and sideways flings into previous or
 * next page requests on the hosting activity. On each view creation it asks the activity for the
 * current ImageObject and loads its URL with Ion. If that load fails, it loads the server download
 * link for the same id instead. A successful load of either URL records the id in the viewed
 * table. The host activity must implement onActivityCallback, and the edge widths come from static
 * fields of Activity_View.
 */
package calrovan.com.cdgalleryv2;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class Fragment_View extends Fragment {

    private static final String TAG = "Fragment_View";
    /**
     * Sent as the User-Agent header on both image requests.
     */
    public static final String UA = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/39.0.2171.71 Safari/537.36";
    private View view;
    private MyApplication app;

    private onActivityCallback mCallback;
    /**
     * Contract the hosting activity fulfils: supply the image to show, and move to the adjacent
     * page when asked.
     */
    public interface onActivityCallback {
        public ImageObject FragmentView_getCurrentImageObject();
        public void FragmentView_goPrevPage();
        public void FragmentView_goNextPage();
    }


    private ImageObject imageObject = null;

    public static Fragment_View buildFragment() {
        return new Fragment_View();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across calls. When reused, it is first detached from its old
        // parent, since Android refuses to add a view that still has a parent.
        if (view == null)
            view = inflater.inflate(R.layout.fragment_view, container, false);
        else if (view.getParent() != null)
            ((ViewGroup) view.getParent()).removeViewInLayout(view);

        app = (MyApplication) getActivity().getApplication();
        // Throws ClassCastException if the activity does not implement onActivityCallback.
        mCallback = (Fragment_View.onActivityCallback) getActivity();

        PhotoView pv = view.findViewById(R.id.iv_photo);

        // Read on every onCreateView, so a recreated view shows whatever image the activity
        // reports as current at that moment.
        imageObject = mCallback.FragmentView_getCurrentImageObject();

        // The first attempt uses the object's own URL with a 3000 ms timeout. The placeholder
        // shows while loading, and the error drawable shows on failure.
        Ion.with(getActivity())
                .load(imageObject.url)
                .setTimeout(3000)
                .userAgent(UA)
                .withBitmap()
                .placeholder(R.drawable.loading)
                .error(R.drawable.error)
                .intoImageView(pv)
                .setCallback(new FutureCallback<ImageView>() {
                    @Override
                    public void onCompleted(Exception e, ImageView result) {
                        // Viewed history is written only after a successful load. Database
                        // exceptions are caught and dropped, so they do not affect what is
                        // displayed.
                        if (e == null) {
                            try {
                                app.getDbViewed().getTblViewed().insertNewViewedPhoto(imageObject.id);
                            }
                            catch (Exception ignored) {}
                        }
                        else {
                            // Retry through the download link of the server
                            try {

                                // The fallback builds its URL from the image id via ServerURL and
                                // sets no timeout of its own.
                                Ion.with(getActivity())
                                        .load(ServerURL.getDownloadLink(imageObject.id))
                                        .userAgent(UA)
                                        .withBitmap()
                                        .placeholder(R.drawable.loading)
                                        .error(R.drawable.error)
                                        .intoImageView(pv)
                                        .setCallback(new FutureCallback<ImageView>() {
                                            @Override
                                            public void onCompleted(Exception e, ImageView result) {
                                                // A second failure leaves the error drawable in
                                                // place and records nothing.
                                                if (e == null) {
                                                    try {
                                                        app.getDbViewed().getTblViewed().insertNewViewedPhoto(imageObject.id);
                                                    }
                                                    catch (Exception ignored) {}
                                                }
                                            }
                                        });
                            }
                            catch (Exception ignored) {}
                        }
                    }
                });



        pv.setOnFlingPageListener(new PhotoViewAttacher.OnFlingPageListener() {
            @Override
            public void OnFlingPage(Boolean LeftToRight, Boolean TopToBottom, Boolean vertical) {
                // Only sideways flings turn pages; the LeftToRight flag then picks previous
                // versus next.
                if (!vertical) {
                    if (LeftToRight) {
                        mCallback.FragmentView_goPrevPage();
                    }
                    else {
                        mCallback.FragmentView_goNextPage();
                    }
                }
            }
        });

        pv.setOnViewTouchListener(new PhotoViewAttacher.OnViewTouchListener() {

            // Per-listener gesture state: pressdown marks a press that began inside an edge strip,
            // left says which strip, and countdetectzoom counts move events since the last
            // release.
            private boolean pressdown, left;
            private float xpos, ypos;
            private int countdetectzoom = 0;

            @Override
            public void OnViewTouch(View v, MotionEvent ev) {
                switch(ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        xpos = ev.getX();
                        ypos = ev.getY();
                        // Each edge strip is widthoftouchedge pixels wide. A press in the middle
                        // leaves pressdown false, so its release turns no page. E.g. with
                        // widthscreen 1080 and an edge of 100, x below 100 is the left strip and x
                        // above 980 the right.
                        if (xpos < Activity_View.widthoftouchedge) {
                            pressdown = true;
                            left = true;
                        }
                        else if (xpos > Activity_View.widthscreen - Activity_View.widthoftouchedge) {
                            pressdown = true;
                            left = false;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Many move events mean a drag or zoom, not an edge tap
                        countdetectzoom++;
                        // The eleventh move event cancels the pending edge tap, while up to ten
                        // moves still count as a tap.
                        if (countdetectzoom > 10)
                            pressdown = false;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (pressdown && ev.getAction() == MotionEvent.ACTION_UP) {
                            // The finger must also be released inside the same edge it went down
                            // on; a press that slides across to the other edge, or a cancelled
                            // gesture, does nothing.
                            if (ev.getX() < Activity_View.widthoftouchedge && left)
                            {
                                mCallback.FragmentView_goPrevPage();
                            }
                            else if (ev.getX() > Activity_View.widthscreen - Activity_View.widthoftouchedge &&  !left) {
                                mCallback.FragmentView_goNextPage();
                            }
                        }
                        // Reset on both release and cancel so the next gesture starts fresh.
                        pressdown = false;
                        countdetectzoom = 0;
                        break;
                    default: break;
                }
            }
        });
        return view;
    }
}
