// Stand-in for the Lyrebird Studio photo-effects library (outside code no registry serves): the effect list.
package com.lyrebirdstudio.lyrebirdlibrary;

import java.util.Arrays;
import java.util.List;

public class b_2 {

    /** Effect names, in the order of EffectFragment's matrix table (index = effect number). */
    public static List<String> b_4 = Arrays.asList(
            "Gray", "Sepia", "Invert", "Muted", "Vivid", "Pop", "Hue 30", "Hue 60", "Hue 90",
            "Hue 120", "Hue 180", "Hue 240", "Hue 300", "Bright", "Dark", "Contrast", "Soft",
            "BGR", "GRB", "RBG", "GBR", "BRG", "Red", "Green", "Blue", "Yellow", "Cyan", "Magenta",
            "Warm", "Cool", "Vintage", "Noir", "Fade", "Night");
}
