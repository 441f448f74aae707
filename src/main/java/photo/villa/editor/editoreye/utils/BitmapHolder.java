package photo.villa.editor.editoreye.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import photo.villa.editor.editoreye.ShapeUtils.PatternItem;
import photo.villa.editor.editoreye.ShapeUtils.ShapeItem;

/**
 * State shared between the editor screens, and the bitmap helpers they use.
 */
public class BitmapHolder {
    /** The photos placed in the editor. */
    public static List<ShapeItem> shapeItems = new ArrayList<ShapeItem>();
    /** Font files in assets/style/. */
    public static String[] styles = {"DejaVuSans.ttf", "DejaVuSerif.ttf", "DejaVuSansMono.ttf",
            "DejaVuSans-Bold.ttf", "DejaVuSerif-Italic.ttf"};
    /** Text patterns; filled by the text screen on first use. */
    public static List<PatternItem> patterns = new ArrayList<PatternItem>();
    /** The merged image handed from the editor to the final screen. */
    public static Bitmap finalBitmap;

    /**
     * Draws the edit layer and the sticker layer above it into one bitmap of the edit layer's size.
     */
    public static Bitmap mergeLayouts(View editLayout, View stickerLayout) {
        // The result always has the edit layer's size. Both sides must be above zero, so call this
        // only after layout.
        Bitmap bitmap = Bitmap.createBitmap(editLayout.getWidth(), editLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        editLayout.draw(canvas);
        int[] editPos = new int[2];
        int[] stickerPos = new int[2];
        editLayout.getLocationInWindow(editPos);
        stickerLayout.getLocationInWindow(stickerPos);
        // Moves the origin by the sticker layer's offset from the edit layer. For example, edit at
        // (0,100) and sticker at (20,130) gives translate(20,30). Sticker content outside the edit
        // layer's bounds is cut off.
        canvas.translate(stickerPos[0] - editPos[0], stickerPos[1] - editPos[1]);
        stickerLayout.draw(canvas);
        return bitmap;
    }

    /**
     * Decodes a drawable, halving its size while it stays at least width x height.
     */
    public static Bitmap decodeSampledBitmap(Resources res, int resId, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass reads only the dimensions into outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        int sampleSize = 1;
        // width and height must be at least 1, since the loop ends only when a halved side drops
        // below them. For a 4000x3000 source and a 1000x1000 target, 2 gives 2000x1500, 4 would
        // give 1000x750, so 2 is kept.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeResource(res, resId, options);
    }
}
