/*
 * Base view for stickers that owns the touch handling and the control items, while subclasses only
 * measure and draw their content into the area onDraw hands them. onTouchEvent picks a mode on
 * each ACTION_DOWN: delete button, resize handle, or drag. Moves then either translate the view or
 * set its scale and rotation about its centre, all in raw screen coordinates. A release after a
 * press on the delete button removes the view from its parent. Every other event also goes to the
 * GestureDetector for taps and long presses. lastX and lastY carry the previous raw position from
 * one event to the next.
 */
package photo.villa.editor.editoreye.StickUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import photo.villa.editor.editoreye.ShapeUtils.ShapeView;

/**
 * A movable sticker: its content sits inside a margin that holds the control items, a border,
 * a delete button at the top left and a resize and turn handle at the bottom right. A drag moves
 * it, a tap shows the controls and is a click, a long press opens the opacity panel for it.
 */
public abstract class StickerView extends View {
    /**
     * mode is set on each ACTION_DOWN and starts as DRAG; taps and long presses act only in DRAG,
     * so presses on the buttons are not also clicks.
     */
    private static final int DRAG = 0, TRANSFORM = 1, DELETE = 2;
    /** Radius of the control buttons, also the margin around the content. */
    protected final float margin;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG), buttonPaint = new Paint(Paint.ANTI_ALIAS_FLAG),
            iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestures;
    private boolean controlsHidden;
    private int mode;
    private float lastX, lastY, centerX, centerY, startDistance, startAngle, startScale, startRotation;

    protected StickerView(Context context, final SeekBar opacitySeekBar, final LinearLayout opacityLayout,
                          final LinearLayout navigationMenu, final LinearLayout shapeLayout, final LinearLayout frameLayout,
                          final LinearLayout effectLayout) {
        super(context);
        // 16 dp in pixels, for example 32 px at density 2; border and icon strokes below are
        // fractions of it, so all controls scale together.
        margin = 16 * getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(margin / 8);
        borderPaint.setColor(Color.DKGRAY);
        buttonPaint.setColor(Color.DKGRAY);
        iconPaint.setColor(Color.WHITE);
        iconPaint.setStrokeWidth(margin / 6);
        iconPaint.setStrokeCap(Paint.Cap.ROUND);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mode == DRAG) {
                    // The editor's click listener hides every sticker's controls, then this one shows its own.
                    performClick();
                    showControls();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (mode == DRAG) {
                    showControls();
                    // The panel gets the current alpha on a 0 to 255 scale, for example 0.5
                    // becomes 128, and the callback maps its value back to 0 to 1.
                    ShapeView.openOpacityPanel(opacitySeekBar, Math.round(getAlpha() * 255), new ShapeView.AlphaTarget() {
                        @Override
                        public void setAlphaValue(int alpha) {
                            setAlpha(alpha / 255f);
                        }
                    }, opacityLayout, navigationMenu, shapeLayout, frameLayout, effectLayout);
                }
            }
        });
        // With no double-tap listener, GestureDetector calls onSingleTapUp for every tap,
        // including the second of a quick pair.
        gestures.setOnDoubleTapListener(null);
    }

    /** Draws the sticker's content into area, the view less the control margin. */
    protected abstract void drawContent(Canvas canvas, RectF area);

    public void setControlItemsHidden() {
        controlsHidden = true;
        invalidate();
    }

    private void showControls() {
        controlsHidden = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // d is the half-length of the icon strokes inside each button of radius m.
        float w = getWidth(), h = getHeight(), m = margin, d = m / 2.5f;
        RectF area = new RectF(m, m, w - m, h - m);
        drawContent(canvas, area);
        if (controlsHidden) {
            return;
        }
        canvas.drawRect(area, borderPaint);
        canvas.drawCircle(m, m, m, buttonPaint);
        // Two crossing diagonals, an X, centred on the delete button.
        canvas.drawLines(new float[]{m - d, m - d, m + d, m + d, m - d, m + d, m + d, m - d}, iconPaint);
        float x = w - m, y = h - m;
        canvas.drawCircle(x, y, m, buttonPaint);
        // A diagonal double arrow.
        canvas.drawLines(new float[]{x - d, y - d, x + d, y + d, x + d, y + d, x, y + d, x + d, y + d, x + d, y,
                x - d, y - d, x, y - d, x - d, y - d, x - d, y}, iconPaint);
    }

    private boolean onButton(MotionEvent e, float x, float y) {
        // Hit area is the button's circle, radius margin, in the view's own coordinates.
        return Math.hypot(e.getX() - x, e.getY() - y) <= margin;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw screen coordinates are used because the view itself moves, scales and turns, so its
        // local coordinates would shift under the finger.
        float rawX = event.getRawX(), rawY = event.getRawY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = DRAG;
                // The delete button is tested first; with the controls hidden neither button
                // reacts and every press drags.
                if (!controlsHidden && onButton(event, margin, margin)) {
                    mode = DELETE;
                } else if (!controlsHidden && onButton(event, getWidth() - margin, getHeight() - margin)) {
                    mode = TRANSFORM;
                    // Scaling and turning about the centre leave it in place, so its screen position is fixed.
                    float[] p = {getWidth() / 2f, getHeight() / 2f, event.getX(), event.getY()};
                    // Maps the view's centre and the touch point through its translation, scale
                    // and rotation into parent coordinates.
                    getMatrix().mapPoints(p);
                    // Adding the parent-space offset from touch to centre to the raw touch gives
                    // the centre in screen coordinates.
                    centerX = rawX + p[0] - p[2];
                    centerY = rawY + p[1] - p[3];
                    startDistance = (float) Math.hypot(rawX - centerX, rawY - centerY);
                    startAngle = angle(rawX, rawY);
                    startScale = getScaleX();
                    startRotation = getRotation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // lastX and lastY were stored at the end of the previous event, so this is the
                    // finger's movement since then.
                    setTranslationX(getTranslationX() + rawX - lastX);
                    setTranslationY(getTranslationY() + rawY - lastY);
                } else if (mode == TRANSFORM && startDistance > 0) {
                    // Scale follows the distance ratio; for example start distance 100 px, now 150
                    // px, startScale 1 gives 1.5, applied to both axes.
                    float scale = startScale * (float) Math.hypot(rawX - centerX, rawY - centerY) / startDistance;
                    setScaleX(scale);
                    setScaleY(scale);
                    // Rotation adds the change in the finger's angle around the centre to the
                    // rotation at the start.
                    setRotation(startRotation + angle(rawX, rawY) - startAngle);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Removal waits for the release; returning early keeps the event from the
                // GestureDetector, so the removed view sends no click.
                if (mode == DELETE && getParent() != null) {
                    ((ViewGroup) getParent()).removeView(this);
                    return true;
                }
                break;
        }
        gestures.onTouchEvent(event);
        lastX = rawX;
        lastY = rawY;
        // Claiming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Screen y points down, so angles grow clockwise, the same direction as setRotation.
     */
    private float angle(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
    }
}
