/*
 * Loads an ad before the stored intent is opened. A failed load starts the intent at once, and a
 * received ad is shown with an AdHideListener, which starts the same intent afterwards.
 */
package photo.villa.editor.editoreye.activity;

import android.content.Intent;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

class AdLaunchListener implements AdEventListener {
    final Intent intent;
    final EditActivity activity;

    AdLaunchListener(EditActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void onFailedToReceiveAd(Ad ad) {
        activity.startActivity(intent);

    }

    @Override
    public void onReceiveAd(Ad ad) {
        activity.startAppAd.showAd(new AdHideListener(this));

    }
}
