package photo.villa.editor.editoreye.MitUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import photo.villa.editor.editoreye.R;

/**
 * Opens the privacy page and the store pages.
 */
public class AppLinks {
    /** The publisher name this app is listed under in the store. */
    public static final String PUBLISHER = "Photo Villa";

    public static void openPrivacyPolicy(Context context) {
        // The page address comes from the string resource privacy_url.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.privacy_url))));
    }

    public static void openAppInStore(Activity activity, String packageName) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }

    /** The store's list of this publisher's apps. */
    public static void openMoreApps(Activity activity) {
        // Uri.encode escapes the space in the publisher name inside the query.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + Uri.encode(PUBLISHER))));
    }

    public static void openRateUs(Activity activity) {
        // Rate Us is this app's own store page.
        openAppInStore(activity, activity.getPackageName());
    }
}
