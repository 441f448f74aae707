// Stand-in for the StartApp ad SDK (an outside ad service no registry serves): native ads.
package com.startapp.android.publish.ads.nativead;

import android.content.Context;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.util.ArrayList;

/**
 * Native ad loader that never has an ad. The constructor does not touch the context, since
 * activities create this before their context is attached.
 */
public class StartAppNativeAd extends Ad {

    private final ArrayList<NativeAdDetails> nativeAds = new ArrayList<>();

    public StartAppNativeAd(Context context) {
    }

    /**
     * Preferences ignored here; StartApp's request follows them.
     */
    public void loadAd(NativeAdPreferences preferences, AdEventListener listener) {
        failLoad(listener);
    }

    /** The loaded ads: always empty. */
    public ArrayList<NativeAdDetails> getNativeAds() {
        return nativeAds;
    }
}
