/*
 * Wraps one private preferences file behind a process-wide singleton. Reads fall back to false or
 * to the caller's default. Writes use apply(), which updates the in-memory values at once and
 * saves to disk in the background.
 */
package photo.villa.editor.editoreye.utils;

import android.content.Context;
import android.content.SharedPreferences;

import photo.villa.editor.editoreye.MitUtils.AdsGridServiceUtils.AppController;

/**
 * The app's shared preferences.
 */
public class AppPrefs {
    private static final AppPrefs INSTANCE = new AppPrefs();

    public static AppPrefs getInstance() {
        return INSTANCE;
    }

    /**
     * The file is looked up on every call rather than cached, so AppController only has to exist
     * by the first read or write, not when INSTANCE is created.
     */
    private SharedPreferences prefs() {
        return AppController.getInstance().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    /**
     * A missing key reads as false, and there is no overload that takes another default.
     */
    public boolean getBoolean(String key) {
        return prefs().getBoolean(key, false);
    }

    public long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }
}
