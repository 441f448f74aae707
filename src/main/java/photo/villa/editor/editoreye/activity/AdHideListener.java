package photo.villa.editor.editoreye.activity;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

/**
 * Opens the pending intent once the shown ad is hidden, or when it could not be displayed.
 */
class AdHideListener implements AdDisplayListener {
    final AdLaunchListener launchListener;

    AdHideListener(AdLaunchListener launchListener) {
        this.launchListener = launchListener;
    }

    @Override
    public void adDisplayed(Ad ad) {
    }

    @Override
    public void adHidden(Ad ad) {
        launchListener.activity.startActivity(launchListener.intent);
    }

    @Override
    public void adClicked(Ad ad) {

    }

    @Override
    public void adNotDisplayed(Ad ad) {
        launchListener.activity.startActivity(launchListener.intent);
    }


}
