package photo.villa.editor.editoreye.ShapeUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * One photo in the edit area, shown as the background of its image view and sized to fit the
 * area. One finger drags it, two fingers scale it, a tap is a click and a long press selects it
 * and opens the opacity panel for its background.
 */
public class ShapeView extends FrameLayout {
    /** Receives the opacity slider's value, 0 to 255. */
    public interface AlphaTarget {
        void setAlphaValue(int alpha);
    }

    private final ImageView imageView;
    /**
     * Kept for onMeasure's aspect ratio. The bitmap must be at least one pixel in each direction,
     * or the fit divides by zero.
     */
    private final int bitmapWidth, bitmapHeight;
    private final GestureDetector gestures;
    private final Paint outlinePaint = new Paint();
    private boolean outlined;
    private float lastX, lastY, startSpan, startScale;

    public ShapeView(Context context, Bitmap maskedBitmap, final SeekBar opacitySeekBar, final LinearLayout opacityLayout,
                     final LinearLayout navigationMenu, final LinearLayout shapeLayout, final LinearLayout frameLayout,
                     final LinearLayout effectLayout) {
        super(context);
        bitmapWidth = maskedBitmap.getWidth();
        bitmapHeight = maskedBitmap.getHeight();
        imageView = new ImageView(context);
        // Set as the background, so the opacity panel changes this drawable's alpha; the drawable
        // stretches to the view's measured size.
        imageView.setBackground(new BitmapDrawable(getResources(), maskedBitmap));
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        outlinePaint.setStyle(Paint.Style.STROKE);
        // 4 dp in pixels; at density 2 that is 8 px.
        outlinePaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        outlinePaint.setColor(0xFF66D2D6);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                select();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                select();
                // The slider starts at the background's current alpha.
                openOpacityPanel(opacitySeekBar, imageView.getBackground().getAlpha(), new AlphaTarget() {
                    @Override
                    public void setAlphaValue(int alpha) {
                        imageView.getBackground().setAlpha(alpha);
                    }
                }, opacityLayout, navigationMenu, shapeLayout, frameLayout, effectLayout);
            }
        });
        // Without a double-tap listener, the second of two quick taps still reaches onSingleTapUp
        // and selects, instead of becoming a double tap.
        gestures.setOnDoubleTapListener(null);
    }

    /**
     * Shows the opacity panel, hides the given views and sends slider moves to target, starting
     * the slider at alpha.
     */
    public static void openOpacityPanel(SeekBar seekBar, int alpha, final AlphaTarget target, View opacityLayout, View... hidden) {
        for (View v : hidden) {
            v.setVisibility(GONE);
        }
        opacityLayout.setVisibility(VISIBLE);
        // setProgress reports a change. Detaching first keeps the starting value from reaching the
        // previous photo's target.
        seekBar.setOnSeekBarChangeListener(null);
        seekBar.setProgress(alpha);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
                // Every change is forwarded, including changes not made by the user.
                target.setAlphaValue(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar s) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar s) {
            }
        });
    }

    public ImageView getImageView() {
        return imageView;
    }

    /** Drops the selected outline. */
    public void deselect() {
        outlined = false;
        invalidate();
    }

    /** The editor's click listener selects this photo (and deselects all); then the outline shows. */
    private void select() {
        performClick();
        outlined = true;
        invalidate();
    }

    /** Fits the photo's aspect ratio into the space the edit area offers. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: offered 1080x1500 for a 2000x1000 bitmap gives min(0.54, 1.5) = 0.54, so
        // 1080x540. An UNSPECIFIED side gives factor 1 for that side.
        float fit = Math.min(limit(widthMeasureSpec, bitmapWidth) / bitmapWidth, limit(heightMeasureSpec, bitmapHeight) / bitmapHeight);
        super.onMeasure(MeasureSpec.makeMeasureSpec(Math.round(bitmapWidth * fit), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.round(bitmapHeight * fit), MeasureSpec.EXACTLY));
    }

    private static float limit(int spec, int size) {
        return MeasureSpec.getMode(spec) == MeasureSpec.UNSPECIFIED ? size : MeasureSpec.getSize(spec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (outlined) {
            // The stroke is centred on the rectangle's edge. Insetting by half its width keeps the
            // whole line inside the view: 4 px for an 8 px stroke.
            float inset = outlinePaint.getStrokeWidth() / 2;
            canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, outlinePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event for tap and long press, while drag and pinch are handled
        // below. Returning true keeps the whole gesture coming here.
        gestures.onTouchEvent(event);
        int index = 0;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // The pinch base is taken when another finger lands. Example: span 200 at scale 1
                // that grows to 300 gives scale 1.5.
                startSpan = span(event);
                // X scale stands for both, because X and Y are always set together.
                startScale = getScaleX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    // Zero when two fingers land on the same point; skipping avoids dividing by
                    // zero.
                    if (startSpan > 0) {
                        float scale = startScale * span(event) / startSpan;
                        setScaleX(scale);
                        // The scale has no lower or upper bound.
                        setScaleY(scale);
                    }
                } else {
                    // Screen coordinates are used because moving the view shifts its own
                    // coordinates along with it.
                    setTranslationX(getTranslationX() + event.getRawX() - lastX);
                    setTranslationY(getTranslationY() + event.getRawY() - lastY);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The drag goes on with a finger that stays down.
                index = event.getActionIndex() == 0 ? 1 : 0;
                break;
        }
        // Updated on every event, including the first touch, so each move has a baseline.
        lastX = rawX(event, index);
        lastY = rawY(event, index);
        return true;
    }

    private float span(MotionEvent e) {
        // Measured in screen pixels, so the span does not change as the view's own scale changes.
        return (float) Math.hypot(rawX(e, 0) - rawX(e, 1), rawY(e, 0) - rawY(e, 1));
    }

    /**
     * Screen position of pointer i, from the first pointer's raw position and the pointers' distance
     * in this view, which its scale shrinks (getRawX(int) needs API 29).
     */
    private float rawX(MotionEvent e, int i) {
        // Example: at scale 2, a pointer 50 view units right of the first is 100 px right on
        // screen.
        return e.getRawX() + (e.getX(i) - e.getX()) * getScaleX();
    }

    private float rawY(MotionEvent e, int i) {
        return e.getRawY() + (e.getY(i) - e.getY()) * getScaleY();
    }
}
