/*
 * Shows a drawable as a sticker: onMeasure asks for the drawable's intrinsic size plus the control
 * margin on every side, and drawContent stretches the drawable over whatever area StickerView
 * passes in, so the picture follows the view's final size.
 */
package photo.villa.editor.editoreye.StickUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A picture sticker, at the drawable's own size inside the control margin.
 */
public class ClipArt extends StickerView {
    private final Drawable drawable;

    public ClipArt(Context context, Drawable drawable, SeekBar opacitySeekBar, LinearLayout navigationMenu,
                   LinearLayout opacityLayout, LinearLayout shapeLayout, LinearLayout frameLayout, LinearLayout effectLayout) {
        super(context, opacitySeekBar, opacityLayout, navigationMenu, shapeLayout, frameLayout, effectLayout);
        this.drawable = drawable;
    }

    /** Hides the border and the controls. */
    public void deselect() {
        setControlItemsHidden();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // margin is in pixels and lies on both sides, so twice it is added; for example 16 dp at
        // density 2 is 32 px, so m is 64.
        int m = Math.round(2 * margin);
        // resolveSize lets the parent's measure spec cap or fix the wanted size.
        setMeasuredDimension(resolveSize(drawable.getIntrinsicWidth() + m, widthMeasureSpec),
                resolveSize(drawable.getIntrinsicHeight() + m, heightMeasureSpec));
    }

    @Override
    protected void drawContent(Canvas canvas, RectF area) {
        // setBounds takes whole pixels, so the area's float edges are rounded.
        drawable.setBounds(Math.round(area.left), Math.round(area.top), Math.round(area.right), Math.round(area.bottom));
        drawable.draw(canvas);
    }
}
