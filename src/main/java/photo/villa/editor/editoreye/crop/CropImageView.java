/*
 * Keeps the crop window in bitmap pixels and derives screen positions from it when needed. fit
 * recomputes scale and offset on every draw and every ACTION_DOWN, and toView maps the window
 * through them. onDraw paints the bitmap and the dim overlay in bitmap space, then the outline,
 * guides and corner squares in view space. A touch down picks a corner, MOVE or NONE. Moves then
 * shift the window, clamped to the bitmap, or resize it from the opposite corner. Setting the
 * bitmap, the ratio or the fixed flag recentres the window.
 */
package photo.villa.editor.editoreye.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted into the view with a crop window over it; a finger moves the window or
 * drags a corner to resize it (keeping the aspect ratio when fixed). The window is kept in bitmap
 * pixels, so {@link #getCroppedImage()} cuts exactly what it covers.
 */
public class CropImageView extends View {

    /** ON draws the rule-of-thirds guide lines in the window. */
    public enum CropMode {
        ON
    }

    /** The crop screen's result: the uri of the cropped image file. */
    public static class ActivityResult {
        private final Uri uri;

        public ActivityResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }

    /**
     * Corners use 0 to 3 in drag, so MOVE and NONE sit outside that range.
     */
    private static final int MOVE = 4, NONE = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF window = new RectF();
    private final float density = getResources().getDisplayMetrics().density;
    private Bitmap bitmap;
    private CropMode cropMode;
    private boolean fixAspectRatio;
    private int aspectX = 1, aspectY = 1;
    /**
     * scale, left and top are written by fit; lastX and lastY hold the previous touch in view
     * pixels.
     */
    private float scale, left, top, lastX, lastY;
    /** Dragged corner (0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left), MOVE or NONE. */
    private int drag = NONE;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetWindow();
    }

    public void setCropMode(CropMode cropMode) {
        this.cropMode = cropMode;
        invalidate();
    }

    public void setFixedAspectRatio(boolean fixed) {
        fixAspectRatio = fixed;
        resetWindow();
    }

    public void setAspectRatio(int x, int y) {
        aspectX = x;
        aspectY = y;
        resetWindow();
    }

    /** Centres the largest window (of the fixed ratio, if any) on the image. */
    private void resetWindow() {
        if (bitmap == null) {
            return;
        }
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        if (fixAspectRatio) {
            // Example: bitmap 400 by 300 with a 1 by 1 ratio: 400 is more than 300, so w becomes
            // 300 and the window spans 50 to 350 across the full height.
            if (w * aspectY > h * aspectX) {
                w = h * aspectX / aspectY;
            } else {
                h = w * aspectY / aspectX;
            }
        }
        window.set((bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2,
                (bitmap.getWidth() + w) / 2, (bitmap.getHeight() + h) / 2);
        invalidate();
    }

    /** Places the bitmap centred and fitted inside the padding. */
    private void fit() {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Example: a 1000 by 500 view with no padding and a 400 by 300 bitmap gives scale 1.667
        // (the height limits it), left about 166.7 and top 0.
        scale = Math.min(w / bitmap.getWidth(), h / bitmap.getHeight());
        left = getPaddingLeft() + (w - bitmap.getWidth() * scale) / 2;
        top = getPaddingTop() + (h - bitmap.getHeight() * scale) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        fit();
        canvas.save();
        canvas.translate(left, top);
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0, 0, null);
        paint.setStyle(Paint.Style.FILL);
        // The four rectangles cover the bitmap outside the window with translucent black, leaving
        // the window bright.
        paint.setColor(0x99000000);
        int bw = bitmap.getWidth(), bh = bitmap.getHeight();
        canvas.drawRect(0, 0, bw, window.top, paint);
        canvas.drawRect(0, window.bottom, bw, bh, paint);
        canvas.drawRect(0, window.top, window.left, window.bottom, paint);
        canvas.drawRect(window.right, window.top, bw, window.bottom, paint);
        canvas.restore();

        RectF r = toView();
        paint.setColor(0xffffffff);
        paint.setStyle(Paint.Style.STROKE);
        if (cropMode == CropMode.ON) {
            paint.setStrokeWidth(density);
            // i of 1 and 2 gives the two vertical and two horizontal lines at the thirds.
            for (int i = 1; i < 3; i++) {
                float x = r.left + r.width() * i / 3, y = r.top + r.height() * i / 3;
                canvas.drawLine(x, r.top, x, r.bottom, paint);
                canvas.drawLine(r.left, y, r.right, y, paint);
            }
        }
        paint.setStrokeWidth(2 * density);
        canvas.drawRect(r, paint);
        paint.setStyle(Paint.Style.FILL);
        float s = 6 * density;
        // Corner squares use the same 0 to 3 order as drag, via cornerX and cornerY.
        for (int c = 0; c < 4; c++) {
            float x = cornerX(r, c), y = cornerY(r, c);
            canvas.drawRect(x - s, y - s, x + s, y + s, paint);
        }
    }

    private RectF toView() {
        return new RectF(left + window.left * scale, top + window.top * scale,
                left + window.right * scale, top + window.bottom * scale);
    }

    private static float cornerX(RectF r, int corner) {
        return corner == 1 || corner == 2 ? r.right : r.left;
    }

    private static float cornerY(RectF r, int corner) {
        return corner >= 2 ? r.bottom : r.top;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                fit();
                RectF r = toView();
                float reach = 24 * density;
                // Corners are tested after the window body, so a corner wins, and its reach
                // extends outside the window; where corners overlap, the later index wins.
                drag = r.contains(x, y) ? MOVE : NONE;
                for (int c = 0; c < 4; c++) {
                    if (Math.abs(x - cornerX(r, c)) < reach && Math.abs(y - cornerY(r, c)) < reach) {
                        drag = c;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (drag == MOVE) {
                    // Finger movement in view pixels divided by scale becomes movement in bitmap
                    // pixels.
                    move((x - lastX) / scale, (y - lastY) / scale);
                } else if (drag != NONE) {
                    // resize gets the absolute finger position converted to bitmap pixels.
                    resize((x - left) / scale, (y - top) / scale);
                }
                invalidate();
                break;
            default:
                // Release, cancel and any other action end the drag.
                drag = NONE;
        }
        lastX = x;
        lastY = y;
        // A down that hits neither window nor corner is declined, so the view gets no more events
        // of that gesture; once claimed, later events return true.
        return drag != NONE || event.getActionMasked() != MotionEvent.ACTION_DOWN;
    }

    private void move(float dx, float dy) {
        // Clamps so the window stays on the bitmap; for example window.left 10 and dx -30 become
        // -10.
        dx = Math.max(-window.left, Math.min(dx, bitmap.getWidth() - window.right));
        dy = Math.max(-window.top, Math.min(dy, bitmap.getHeight() - window.bottom));
        window.offset(dx, dy);
    }

    /** Moves the dragged corner to (x, y) in bitmap pixels; the opposite corner stays. */
    private void resize(float x, float y) {
        boolean right = drag == 1 || drag == 2, bottom = drag >= 2;
        // fx and fy are the corner opposite the dragged one, which stays put.
        float fx = right ? window.left : window.right, fy = bottom ? window.top : window.bottom;
        // Room from the fixed corner to the bitmap edge in the dragged direction.
        float maxW = right ? bitmap.getWidth() - fx : fx, maxH = bottom ? bitmap.getHeight() - fy : fy;
        // The smallest side is 32 dp on screen in bitmap pixels; for example density 2 and scale
        // 0.5 give 128.
        float min = 32 * density / scale;
        // A finger dragged past the fixed corner gives a negative size, which is raised to min, so
        // the window never flips.
        float w = Math.min(maxW, Math.max(min, right ? x - fx : fx - x));
        float h = Math.min(maxH, Math.max(min, bottom ? y - fy : fy - y));
        if (fixAspectRatio) {
            float ratio = (float) aspectX / aspectY;
            // Averages the dragged width with the width the height implies; for example ratio 2, w
            // 200 and h 150 give 250, then h becomes 125. The floor of min times max(1, ratio)
            // keeps both sides at least min.
            w = Math.max((w + h * ratio) / 2, min * Math.max(1, ratio));
            // Capping w by maxH times ratio keeps h inside the bitmap as well.
            w = Math.min(w, Math.min(maxW, maxH * ratio));
            h = w / ratio;
        }
        window.set(right ? fx : fx - w, bottom ? fy : fy - h, right ? fx + w : fx, bottom ? fy + h : fy);
    }

    /** The part of the bitmap under the window (exactly of the ratio when fixed), or null before loading. */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        // Window edges are rounded to whole pixels, and width and height are clamped so the cut
        // stays on the bitmap.
        int x = Math.round(window.left), y = Math.round(window.top);
        int w = Math.min(Math.round(window.width()), bitmap.getWidth() - x);
        int h = Math.min(Math.round(window.height()), bitmap.getHeight() - y);
        if (fixAspectRatio) {
            // Re-trims after rounding so the output keeps the exact ratio; for example 4 by 3 with
            // 401 by 300: 401 times 3 over 4 rounds to 301, over 300, so w becomes 400.
            if (Math.round((float) w * aspectY / aspectX) > h) {
                w = Math.round((float) h * aspectX / aspectY);
            } else {
                h = Math.round((float) w * aspectY / aspectX);
            }
        }
        // createBitmap needs a width and height of at least 1.
        return Bitmap.createBitmap(bitmap, x, y, Math.max(1, w), Math.max(1, h));
    }
}
