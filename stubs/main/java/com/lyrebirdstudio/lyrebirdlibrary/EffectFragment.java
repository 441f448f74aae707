// Stand-in for the Lyrebird Studio photo-effects library (outside code no registry serves): the effects.
package com.lyrebirdstudio.lyrebirdlibrary;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * 34 colour effects, one 4x5 colour matrix each, in the order of b_2.b_4.
 */
public class EffectFragment {

    /** The effect matrices (20 floats each); null until e() builds them. */
    public static float[][] x;

    /** Builds the effect table x. */
    public static void e() {
        ColorMatrix gray = sat(0f);
        ColorMatrix sepia = concat(scale(1f, 0.85f, 0.65f, 0f), gray);
        ColorMatrix[] m = {
                gray,
                sepia,
                raw(-1, 0, 0, 255, 0, -1, 0, 255, 0, 0, -1, 255),
                sat(0.5f), sat(1.5f), sat(2.2f),
                hue(30), hue(60), hue(90), hue(120), hue(180), hue(240), hue(300),
                scale(1f, 1f, 1f, 40f), scale(1f, 1f, 1f, -50f),
                contrast(1.5f), contrast(0.6f),
                raw(0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 0),     // red and blue swapped
                raw(0, 1, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0),     // red and green swapped
                raw(1, 0, 0, 0, 0, 0, 1, 0, 0, 1, 0, 0),     // green and blue swapped
                raw(0, 1, 0, 0, 0, 0, 1, 0, 1, 0, 0, 0),     // channels rotated
                raw(0, 0, 1, 0, 1, 0, 0, 0, 0, 1, 0, 0),     // channels rotated the other way
                tint(1.2f, 0.8f, 0.8f, 40, 0, 0), tint(0.8f, 1.2f, 0.8f, 0, 40, 0),
                tint(0.8f, 0.8f, 1.2f, 0, 0, 40), tint(1.1f, 1.1f, 0.7f, 30, 30, 0),
                tint(0.7f, 1.1f, 1.1f, 0, 30, 30), tint(1.1f, 0.7f, 1.1f, 30, 0, 30),
                tint(1.1f, 1f, 0.85f, 15, 5, 0), tint(0.85f, 1f, 1.1f, 0, 5, 15),
                concat(contrast(0.8f), sepia),
                concat(contrast(2f), gray),
                concat(scale(1f, 1f, 1f, 40f), contrast(0.6f)),
                concat(tint(0.5f, 0.6f, 0.9f, 0, 0, 20), sat(0.4f))
        };
        float[][] table = new float[m.length][];
        for (int i = 0; i < m.length; i++) {
            table[i] = m[i].getArray();
        }
        x = table;
    }

    /** Applies effect index (0-33) to bitmap, which must be mutable. */
    public static void a(int index, Bitmap bitmap) {
        if (x == null) {
            e();
        }
        Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(x[index]));
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        new Canvas(bitmap).drawBitmap(copy, 0, 0, paint);
        copy.recycle();
    }

    /** RGB rows given as (r, g, b, offset) each; alpha is kept. */
    private static ColorMatrix raw(float... rgb) {
        float[] a = new float[20];
        for (int row = 0; row < 3; row++) {
            System.arraycopy(rgb, row * 4, a, row * 5, 3);
            a[row * 5 + 4] = rgb[row * 4 + 3];
        }
        a[18] = 1;
        return new ColorMatrix(a);
    }

    private static ColorMatrix tint(float r, float g, float b, float ro, float go, float bo) {
        return raw(r, 0, 0, ro, 0, g, 0, go, 0, 0, b, bo);
    }

    private static ColorMatrix scale(float r, float g, float b, float offset) {
        return tint(r, g, b, offset, offset, offset);
    }

    /** Scales each channel around mid-grey. */
    private static ColorMatrix contrast(float c) {
        return scale(c, c, c, 128 * (1 - c));
    }

    private static ColorMatrix sat(float s) {
        ColorMatrix m = new ColorMatrix();
        m.setSaturation(s);
        return m;
    }

    /** Hue rotation around the grey axis, keeping luminance. */
    private static ColorMatrix hue(float degrees) {
        double rad = Math.toRadians(degrees);
        float c = (float) Math.cos(rad), s = (float) Math.sin(rad);
        float lr = 0.213f, lg = 0.715f, lb = 0.072f;
        return raw(lr + c * (1 - lr) - s * lr, lg - c * lg - s * lg, lb - c * lb + s * (1 - lb), 0,
                lr - c * lr + s * 0.143f, lg + c * (1 - lg) + s * 0.140f, lb - c * lb - s * 0.283f, 0,
                lr - c * lr - s * (1 - lr), lg - c * lg + s * lg, lb + c * (1 - lb) + s * lb, 0);
    }

    /** outer applied after inner. */
    private static ColorMatrix concat(ColorMatrix outer, ColorMatrix inner) {
        ColorMatrix m = new ColorMatrix(inner);
        m.postConcat(outer);
        return m;
    }
}
