// Stand-in for the StartApp ad SDK (an outside ad service no registry serves): the base of every ad.
package com.startapp.android.publish.adsCommon;

import android.os.Handler;
import android.os.Looper;

import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

/**
 * An ad request. There is no ad service here, so a load never gets an ad.
 */
public class Ad {

    /** Answers a load with onFailedToReceiveAd, posted to the main thread after the caller returns. */
    protected void failLoad(final AdEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailedToReceiveAd(Ad.this);
            }
        });
    }
}
