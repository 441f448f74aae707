package photo.villa.editor.editoreye.activity;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

/**
 * Opens the stored target screen once the interstitial closes.
 */
class AdDisplayHandler implements AdDisplayListener
{
    final AdEventHandler eventHandler;
    AdDisplayHandler(AdEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }
    /**
     * The only path to the next screen after a shown ad; if the ad is not displayed, nothing
     * opens.
     */
    @Override
    public void adHidden(Ad ad) {
        // Here you move to the next Activity
        eventHandler.splashActivity.startActivity(eventHandler.intent);
    }

    @Override
    public void adClicked(Ad arg0) {

    }

    @Override
    public void adDisplayed(Ad arg0) {

    }

    @Override
    public void adNotDisplayed(Ad arg0) {

    }

}
