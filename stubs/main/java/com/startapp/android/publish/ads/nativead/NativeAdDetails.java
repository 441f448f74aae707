// Stand-in for the StartApp ad SDK (an outside ad service no registry serves): one native ad.
package com.startapp.android.publish.ads.nativead;

import android.graphics.Bitmap;
import android.view.View;

/**
 * The content of one native ad. The stand-in never loads one, so none is ever made.
 */
public class NativeAdDetails {

    private Bitmap imageBitmap;
    private String title;
    private String description;
    private float rating;
    private String imageUrl;
    private String secondaryImageUrl;

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public float getRating() {
        return rating;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSecondaryImageUrl() {
        return secondaryImageUrl;
    }

    /** No ad service to report clicks to. */
    public void registerViewForInteraction(View view) {
    }
}
