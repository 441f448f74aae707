package photo.villa.editor.editoreye.utils;

import photo.villa.editor.editoreye.R;

/**
 * Fixed names, texts and drawable lists of the editor.
 */
public class AppConstants {
    /**
     * FOLDER_NAME and SHARE_TEXT are built from this.
     */
    public static final String APP_NAME = "EditorEye";
    /** Creations folder under external storage; the save helper is given APP_NAME, so they match. */
    public static final String FOLDER_NAME = APP_NAME;
    public static final String SHARE_TEXT = "Made with " + APP_NAME
            + ": https://play.google.com/store/apps/details?id=photo.villa.editor.editoreye";

    /** Frames and their thumbnails; same length and order. */
    public static final Integer[] frameDrawables = {R.drawable.frame1, R.drawable.frame2, R.drawable.frame3, R.drawable.frame4};
    /**
     * Indexed in step with frameDrawables.
     */
    public static final Integer[] frameThumbs = {R.drawable.frame_thumb1, R.drawable.frame_thumb2, R.drawable.frame_thumb3, R.drawable.frame_thumb4};

    /** Shape masks (opaque shape on transparent) and their thumbnails; same length and order. */
    public static final Integer[] shapeMasks = {R.drawable.shape_mask0, R.drawable.shape_mask1, R.drawable.shape_mask2,
            R.drawable.shape_mask3, R.drawable.shape_mask4, R.drawable.shape_mask5};
    /**
     * Indexed in step with shapeMasks.
     */
    public static final Integer[] shapeThumbs = {R.drawable.shape_thumb0, R.drawable.shape_thumb1, R.drawable.shape_thumb2,
            R.drawable.shape_thumb3, R.drawable.shape_thumb4, R.drawable.shape_thumb5};

    /** Sticker categories "1" to "8" of SmileyActivity, in that order. */
    public static final Integer[] cakeSmileys = {R.drawable.smiley_cake1, R.drawable.smiley_cake2, R.drawable.smiley_cake3};
    public static final Integer[] cartoonSmileys = {R.drawable.smiley_cartoon1, R.drawable.smiley_cartoon2, R.drawable.smiley_cartoon3};
    public static final Integer[] comicSmileys = {R.drawable.smiley_comic1, R.drawable.smiley_comic2, R.drawable.smiley_comic3};
    public static final Integer[] emojiSmileys = {R.drawable.smiley_emoji1, R.drawable.smiley_emoji2, R.drawable.smiley_emoji3};
    public static final Integer[] faceSmileys = {R.drawable.smiley_face1, R.drawable.smiley_face2, R.drawable.smiley_face3};
    public static final Integer[] flowerSmileys = {R.drawable.smiley_flower1, R.drawable.smiley_flower2, R.drawable.smiley_flower3};
    public static final Integer[] glassSmileys = {R.drawable.smiley_glass1, R.drawable.smiley_glass2, R.drawable.smiley_glass3};
    public static final Integer[] loveSmileys = {R.drawable.smiley_love1, R.drawable.smiley_love2, R.drawable.smiley_love3};
}
