package photo.villa.editor.editoreye.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

/**
 * Loads the image file a uri names.
 */
public class BitmapLoader {
    /**
     * Only the uri's path is used, so its scheme and authority are ignored. The result is null
     * when the file cannot be decoded.
     */
    public static Bitmap loadBitmap(Uri uri) {
        return BitmapFactory.decodeFile(uri.getPath());
    }
}
