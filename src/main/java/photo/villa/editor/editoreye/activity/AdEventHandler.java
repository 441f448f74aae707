package photo.villa.editor.editoreye.activity;

import android.content.Intent;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

/**
 * Ties an interstitial load to the screen that should open afterwards.
 */
class AdEventHandler implements AdEventListener
{
    final SplashActivity splashActivity;
    final Intent intent;
    AdEventHandler(SplashActivity splashActivity, Intent intent) {
        this.splashActivity = splashActivity;
        this.intent = intent;
    }
    @Override
    public void onFailedToReceiveAd(Ad arg0) {
        // Here you go to the next Activity since no ad was received
        splashActivity.startActivity(intent);
    }

    @Override
    public void onReceiveAd(Ad arg0) {
        // Opening the target is handed to AdDisplayHandler.adHidden and adNotDisplayed.
        splashActivity.startAppAd.showAd(new AdDisplayHandler(this));
    }
}
