package photo.villa.editor.editoreye.MitUtils;

import android.app.Activity;

import photo.villa.editor.editoreye.R;

/**
 * Gives the promotion service's base address from the string setting ads_service_url.
 */
public class LoadMakSekure {
    private final Activity activity;

    public LoadMakSekure(Activity activity) {
        this.activity = activity;
    }

    /** The base address, ending in "/"; endpoint names are appended to it. */
    public String MitAdsService() {
        // Read from resources on every call; the activity is held only for getString.
        return activity.getString(R.string.ads_service_url);
    }
}
