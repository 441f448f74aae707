// Stand-in for the StartApp ad SDK (an outside ad service no registry serves): SDK start-up.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {

    /** Nothing to set up: there is no ad service to connect to. */
    public static void init(Context context, String appId, boolean returnAds) {
    }
}
