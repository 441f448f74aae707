package photo.villa.editor.editoreye.ShapeUtils;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * The editor's record of one photo: the image view showing it, its view id, the picked photo,
 * its current masked bitmap, the shape mask index and the (possibly effect-applied) bitmap.
 */
public class ShapeItem {
    private ImageView imageView;
    /**
     * Both start at 0 until set.
     */
    private int id, shapeIndex;
    /**
     * Start as null. The setters keep the references given; nothing here copies or recycles them.
     */
    private Bitmap sourceBitmap, maskBitmap, bitmap;

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Bitmap getSourceBitmap() {
        return sourceBitmap;
    }

    public void setSourceBitmap(Bitmap sourceBitmap) {
        this.sourceBitmap = sourceBitmap;
    }

    public Bitmap getMaskBitmap() {
        return maskBitmap;
    }

    public void setMaskBitmap(Bitmap maskBitmap) {
        this.maskBitmap = maskBitmap;
    }

    public int getShapeIndex() {
        return shapeIndex;
    }

    public void setShapeIndex(int shapeIndex) {
        this.shapeIndex = shapeIndex;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
