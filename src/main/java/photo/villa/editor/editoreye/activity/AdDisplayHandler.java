package photo.villa.editor.editoreye.activity;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

/**
 * Opens the stored target screen once the interstitial closes, or when it could not be displayed.
 */
class AdDisplayHandler implements AdDisplayListener
{
    final AdEventHandler eventHandler;
    AdDisplayHandler(AdEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }
    /**
     * One path to the next screen after a loaded ad; adNotDisplayed is the other, so the target
     * opens either way.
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
        eventHandler.splashActivity.startActivity(eventHandler.intent);
    }

}
