package photo.villa.editor.editoreye.ShapeUtils;

/**
 * One text fill pattern: the drawable resource tiled over the text.
 */
public class PatternItem {
    private final int resourceId;

    /**
     * A drawable resource id, stored as given without a check.
     */
    public PatternItem(int resId) {
        resourceId = resId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
