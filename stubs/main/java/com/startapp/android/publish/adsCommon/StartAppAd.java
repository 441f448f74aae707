// Stand-in for the StartApp ad SDK (an outside ad service no registry serves): the interstitial ad.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

/**
 * Interstitial ad that never has an ad. The constructor does not touch the context, since
 * activities create this before their context is attached.
 */
public class StartAppAd extends Ad {

    public StartAppAd(Context context) {
    }

    /** There is no splash ad to disable. */
    public static void disableSplash() {
    }

    public void loadAd(AdEventListener listener) {
        failLoad(listener);
    }

    /** There is never an ad to show. */
    public void showAd(AdDisplayListener listener) {
        listener.adNotDisplayed(this);
    }

    /** No ad is shown on back. */
    public void onBackPressed() {
    }
}
