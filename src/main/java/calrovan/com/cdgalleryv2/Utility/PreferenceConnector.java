/*
 * Static helpers that read and write integers in one private SharedPreferences file named
 * PREF_NAME, so callers passing any Context of the app share the same store.
 */
package calrovan.com.cdgalleryv2.Utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's private preferences.
 */
public class PreferenceConnector {

    private static final String PREF_NAME = "cdgallery_prefs";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static int readInteger(Context context, String key, int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static void writeInteger(Context context, String key, int value) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a readInteger right after already sees the value.
        getPreferences(context).edit().putInt(key, value).apply();
    }
}
