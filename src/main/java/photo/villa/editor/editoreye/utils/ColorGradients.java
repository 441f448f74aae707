/*
 * Supplies the colours that text styling draws from: one 14-entry palette and fourteen fixed
 * gradient stop arrays, getGradient0 to getGradient13. Every call builds a new list or array, so a
 * caller may change what it gets without affecting later calls.
 */
package photo.villa.editor.editoreye.utils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Text colours and the colour lists of the text gradients.
 */
public class ColorGradients {
    /**
     * These constants are shared by the palette and the gradients. LIGHT_BLUE, LIGHT_GREEN,
     * DEEP_ORANGE and BLUE_GREY appear only in gradients.
     */
    private static final int RED = 0xFFF44336, PINK = 0xFFE91E63, PURPLE = 0xFF9C27B0, INDIGO = 0xFF3F51B5,
            BLUE = 0xFF2196F3, LIGHT_BLUE = 0xFF03A9F4, CYAN = 0xFF00BCD4, TEAL = 0xFF009688, GREEN = 0xFF4CAF50,
            LIGHT_GREEN = 0xFF8BC34A, YELLOW = 0xFFFFEB3B, ORANGE = 0xFFFF9800, DEEP_ORANGE = 0xFFFF5722,
            GREY = 0xFF9E9E9E, BLUE_GREY = 0xFF607D8B;

    /** 14 colours; the text screen uses each index as its view id. */
    public static ArrayList<Integer> getColorPalette() {
        // Order matters here. Because the index doubles as a view id, inserting or reordering an
        // entry changes which colour every later id maps to.
        return new ArrayList<Integer>(Arrays.asList(0xFF000000, 0xFFFFFFFF, RED, PINK, PURPLE, INDIGO, BLUE,
                CYAN, TEAL, GREEN, YELLOW, ORANGE, 0xFF795548, GREY));
    }

    /** Rainbow. */
    public static int[] getGradient0() {
        // With seven stops, this is the only gradient that has more than two; each of the others
        // blends one pair.
        return new int[]{RED, ORANGE, YELLOW, GREEN, BLUE, INDIGO, PURPLE};
    }

    public static int[] getGradient1() {
        return new int[]{YELLOW, ORANGE};
    }

    public static int[] getGradient2() {
        return new int[]{RED, BLUE};
    }

    public static int[] getGradient3() {
        return new int[]{ORANGE, PINK};
    }

    public static int[] getGradient4() {
        return new int[]{TEAL, GREY};
    }

    public static int[] getGradient5() {
        return new int[]{CYAN, BLUE};
    }

    public static int[] getGradient6() {
        return new int[]{YELLOW, GREEN};
    }

    public static int[] getGradient7() {
        return new int[]{LIGHT_BLUE, GREEN};
    }

    public static int[] getGradient8() {
        return new int[]{DEEP_ORANGE, BLUE_GREY};
    }

    public static int[] getGradient9() {
        return new int[]{DEEP_ORANGE, PURPLE};
    }

    public static int[] getGradient10() {
        return new int[]{TEAL, PINK};
    }

    public static int[] getGradient11() {
        return new int[]{PURPLE, ORANGE};
    }

    public static int[] getGradient12() {
        return new int[]{TEAL, LIGHT_BLUE};
    }

    public static int[] getGradient13() {
        return new int[]{CYAN, LIGHT_GREEN};
    }
}
