// Stand-in for the image-save helper library lib.image.save.helper (outside code no registry serves).
package lib.image.save.helper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves an image into the external folder named after the app and the media store ("1"), or sets it
 * as the wallpaper ("3").
 */
public class ImageSaveHelper {

    private final Activity activity;
    private final String appName;
    private final String shareText;

    public ImageSaveHelper(Activity activity, String appName, String shareText) {
        this.activity = activity;
        this.appName = appName;
        this.shareText = shareText;
    }

    public void handleImage(Bitmap bitmap, String action) {
        if (bitmap == null) {
            Toast.makeText(activity, "Could not save the image", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            if ("1".equals(action)) {
                File folder = new File(Environment.getExternalStorageDirectory(), appName);
                folder.mkdirs();
                File file = new File(folder, appName + "_" + System.currentTimeMillis() + ".png");
                FileOutputStream out = new FileOutputStream(file);
                try {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } finally {
                    out.close();
                }
                // Handed to the media scanner, as saved images are, so the media store lists it.
                MediaScannerConnection.scanFile(activity, new String[]{file.getPath()}, null, null);
                Toast.makeText(activity, "Saved to " + file.getPath(), Toast.LENGTH_SHORT).show();
            } else if ("3".equals(action)) {
                WallpaperManager.getInstance(activity).setBitmap(bitmap);
                Toast.makeText(activity, "Wallpaper set", Toast.LENGTH_SHORT).show();
            }
        } catch (IOException e) {
            Toast.makeText(activity, "Could not save the image", Toast.LENGTH_SHORT).show();
        }
    }
}
