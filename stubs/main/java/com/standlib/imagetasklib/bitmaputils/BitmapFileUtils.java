// Stand-in for the standlib image-task library (outside code no registry serves): image file helpers.
package com.standlib.imagetasklib.bitmaputils;

import android.content.Context;
import android.net.Uri;

public class BitmapFileUtils {

    /** Removes the image's row from the media store. */
    public static void deleteImage(Context context, Uri uri) {
        context.getContentResolver().delete(uri, null, null);
    }
}
