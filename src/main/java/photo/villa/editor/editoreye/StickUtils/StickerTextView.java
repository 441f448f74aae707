package photo.villa.editor.editoreye.StickUtils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import photo.villa.editor.editoreye.utils.BitmapHolder;
import photo.villa.editor.editoreye.utils.ColorGradients;

/**
 * A text sticker: one line of text sized to fill the sticker, in a colour, a pattern or a
 * gradient filled the way the text screen's preview fills it.
 */
public class StickerTextView extends StickerView {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";

    public StickerTextView(Context context, SeekBar opacitySeekBar, LinearLayout opacityLayout, LinearLayout navigationMenu,
                           LinearLayout shapeLayout, LinearLayout frameLayout, LinearLayout effectLayout) {
        super(context, opacitySeekBar, opacityLayout, navigationMenu, shapeLayout, frameLayout, effectLayout);
        // With centred alignment, x = 0 is the middle of the text, so drawing at 0 after
        // translating to area.centerX() centres it across.
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void settext(String text) {
        this.text = text;
        invalidate();
    }

    /** 0 is the text screen's colour before any pick, which its preview shows as black. */
    public void settextcolor(int color) {
        textPaint.setColor(color == 0 ? Color.BLACK : color);
        invalidate();
    }

    public void settypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        invalidate();
    }

    /** Fills the text with BitmapHolder.patterns[patternPos], tiled, when enabled. */
    public void setshader(int patternPos, boolean enabled) {
        // When disabled, the current fill is kept as it is.
        if (enabled) {
            // patternPos must be a valid index into BitmapHolder.patterns. The bitmap is decoded
            // again on every call.
            setFill(new BitmapShader(BitmapFactory.decodeResource(getResources(),
                    BitmapHolder.patterns.get(patternPos).getResourceId()), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        }
    }

    /** Fills the text with gradient pos of ColorGradients when enabled. */
    public void setColorCombinationShaderAddText(int pos, boolean enabled) {
        if (enabled) {
            // pos must be 0 to 13, or the array index throws.
            int[][] gradients = {ColorGradients.getGradient0(), ColorGradients.getGradient1(), ColorGradients.getGradient2(),
                    ColorGradients.getGradient3(), ColorGradients.getGradient4(), ColorGradients.getGradient5(),
                    ColorGradients.getGradient6(), ColorGradients.getGradient7(), ColorGradients.getGradient8(),
                    ColorGradients.getGradient9(), ColorGradients.getGradient10(), ColorGradients.getGradient11(),
                    ColorGradients.getGradient12(), ColorGradients.getGradient13()};
            // The colours run over 150 px down from y = 0 and mirror beyond that, so lines of any
            // height get colour. Turning 180 degrees about the origin reverses the run.
            Shader shader = new LinearGradient(0, 0, 0, 150, gradients[pos], null, Shader.TileMode.MIRROR);
            Matrix matrix = new Matrix();
            matrix.setRotate(180);
            shader.setLocalMatrix(matrix);
            setFill(shader);
        }
    }

    /** The shader covers the text colour; the preview draws it opaque, so does the sticker. */
    private void setFill(Shader shader) {
        textPaint.setShader(shader);
        textPaint.setAlpha(255);
        invalidate();
    }

    @Override
    protected void drawContent(Canvas canvas, RectF area) {
        // Empty text has nothing to draw, and its zero width would divide to an infinite size.
        if (text == null || text.isEmpty()) {
            return;
        }
        // Text width and height grow in proportion to the size, so it is measured once at 100 and
        // scaled. For example, text 600 px wide at 100 in a 300 px area gives 100 × 0.5 = 50. The
        // smaller of the two ratios makes both the width and the height fit.
        textPaint.setTextSize(100);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        textPaint.setTextSize(100 * Math.min(area.width() / textPaint.measureText(text), area.height() / (fm.descent - fm.ascent)));
        fm = textPaint.getFontMetrics();
        // As in the preview, y = 0 of the fill is the top of the text line.
        canvas.save();
        // This centres the line vertically. The baseline sits at -ascent below the new origin.
        canvas.translate(area.centerX(), area.centerY() - (fm.descent - fm.ascent) / 2);
        canvas.drawText(text, 0, -fm.ascent, textPaint);
        canvas.restore();
    }
}
