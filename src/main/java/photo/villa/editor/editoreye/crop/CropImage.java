package photo.villa.editor.editoreye.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens {@link CropImageActivity} under request code 203 and reads its result.
 */
public final class CropImage {
    /**
     * Callers compare onActivityResult's requestCode with this.
     */
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    /**
     * This is the result code when the image cannot be read or written.
     */
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;
    /**
     * These are the intent extra keys shared with CropImageActivity. Both sides must use the same
     * names.
     */
    static final String SOURCE = "cropSource", CROP_MODE = "cropMode", FIX_ASPECT_RATIO = "fixAspectRatio",
            ASPECT_X = "aspectX", ASPECT_Y = "aspectY", SHOW_PROGRESS = "showProgressBar", RESULT = "cropResult";

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** The crop screen's answer, or null when it returned no data (cancelled or failed). */
    public static CropImageView.ActivityResult getActivityResult(Intent data) {
        // If data has no RESULT extra, the returned result holds a null uri.
        return data == null ? null : new CropImageView.ActivityResult((Uri) data.getParcelableExtra(RESULT));
    }

    public static class ActivityBuilder {
        private final Intent intent = new Intent();

        ActivityBuilder(Uri uri) {
            // The crop screen reads this uri to load the image.
            intent.putExtra(SOURCE, uri);
        }

        public ActivityBuilder setCropMode(CropImageView.CropMode mode) {
            intent.putExtra(CROP_MODE, mode);
            return this;
        }

        /** The crop screen has single-touch only, which is what false asks. */
        public ActivityBuilder setMultiTouchEnabled(boolean enabled) {
            return this;
        }

        /** The crop screen never zooms, which is what false asks. */
        public ActivityBuilder setAutoZoomEnabled(boolean enabled) {
            return this;
        }

        public ActivityBuilder setFixAspectRatio(boolean fix) {
            intent.putExtra(FIX_ASPECT_RATIO, fix);
            return this;
        }

        /** Sets the window's ratio and fixes it. */
        public ActivityBuilder setAspectRatio(int x, int y) {
            // This also fixes the ratio. A later setFixAspectRatio(false) undoes that.
            intent.putExtra(ASPECT_X, x).putExtra(ASPECT_Y, y).putExtra(FIX_ASPECT_RATIO, true);
            return this;
        }

        public ActivityBuilder setShowProgressBar(boolean show) {
            intent.putExtra(SHOW_PROGRESS, show);
            return this;
        }

        public void start(Activity activity) {
            // setClass makes the intent explicit, so it only opens CropImageActivity.
            activity.startActivityForResult(intent.setClass(activity, CropImageActivity.class),
                    CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }
}
