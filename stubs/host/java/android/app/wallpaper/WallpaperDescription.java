// Stand-in for the host: an SDK 36 platform class that Robolectric 4.18's ShadowWallpaperManager names
// and the SDK 35 runtime lacks; without it WallpaperManager cannot load under Robolectric.
package android.app.wallpaper;

import android.graphics.Rect;
import android.util.SparseArray;

public final class WallpaperDescription {
    public SparseArray<Rect> getCropHints() {
        return new SparseArray<>();
    }
}
