/*
 * Home screen that sends the user to the photo viewers. New photos and all photos both start
 * Activity_View, the second with TAG_LOAD_VIEWED set to true. Bookmarks starts Activity_Bookmark
 * only when the favorites table holds at least one image id, and otherwise shows a short toast.
 * showShortToast is the static helper used for that toast.
 */
package calrovan.com.cdgalleryv2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

public class MainActivity extends Activity {

    /**
     * Kept so the anonymous click listeners can pass the activity as the Intent's context, since
     * inside them this is the listener.
     */
    private Activity activity = this;

    public static void showShortToast(Activity activity, String text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.btn_new_photos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, Activity_View.class));
            }
        });
        findViewById(R.id.btn_all_photos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, Activity_View.class).putExtra(Activity_View.TAG_LOAD_VIEWED, true));
            }
        });
        findViewById(R.id.btn_bookmarks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Activity_Bookmark cannot show an empty list
                MyApplication app = (MyApplication) getApplication();
                // The id list is read from the favorites database on each click, so bookmarks
                // added after onCreate are counted.
                if (app.getDbFavors().getTblFavor().getFavorImgIdList().isEmpty()) {
                    showShortToast(activity, getString(R.string.no_bookmarks));
                } else {
                    startActivity(new Intent(activity, Activity_Bookmark.class));
                }
            }
        });
    }
}
