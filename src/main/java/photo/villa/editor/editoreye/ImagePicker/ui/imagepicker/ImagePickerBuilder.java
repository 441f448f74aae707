/*
 * Fills an intent for ImagePickerActivity step by step and starts it for a result from the given
 * activity. Each setter writes one extra and returns this for chaining; any option left unset
 * takes the activity's default: false for the switches, no size limit, the title "Images" and the
 * layout's colors. start sends the intent as it stands at that moment, after whichever setters
 * were called.
 */
package photo.villa.editor.editoreye.ImagePicker.ui.imagepicker;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

import photo.villa.editor.editoreye.ImagePicker.model.Image;

/**
 * Collects the picker's settings and opens {@link ImagePickerActivity} for a result; the picked
 * images come back under the extra "ImagePickerImages".
 */
public class ImagePickerBuilder {
    /**
     * These keys are the only link to ImagePickerActivity, which reads the same constants; both
     * sides must keep using them for an option to arrive.
     */
    static final String FOLDER_MODE = "folderMode", CAMERA_ONLY = "cameraOnly", FOLDER_TITLE = "folderTitle",
            MULTIPLE_MODE = "multipleMode", SELECTED = "selectedImages", MAX_SIZE = "maxSize",
            TOOLBAR_COLOR = "toolbarColor", TOOLBAR_TEXT_COLOR = "toolbarTextColor",
            TOOLBAR_ICON_COLOR = "toolbarIconColor", BACKGROUND_COLOR = "backgroundColor",
            SHOW_CAMERA = "showCamera", KEEP_SCREEN_ON = "keepScreenOn";

    private final Activity activity;
    private final Intent intent;
    /**
     * Defaults to 100; the calling activity's onActivityResult must check whichever code is used
     * here.
     */
    private int requestCode = 100;

    private ImagePickerBuilder(Activity activity) {
        this.activity = activity;
        intent = new Intent(activity, ImagePickerActivity.class);
    }

    /**
     * Every picker starts here, since the constructor is private.
     */
    public static ImagePickerBuilder with(Activity activity) {
        return new ImagePickerBuilder(activity);
    }

    public ImagePickerBuilder setFolderMode(boolean folderMode) {
        intent.putExtra(FOLDER_MODE, folderMode);
        return this;
    }

    public ImagePickerBuilder setCameraOnly(boolean cameraOnly) {
        intent.putExtra(CAMERA_ONLY, cameraOnly);
        return this;
    }

    public ImagePickerBuilder setFolderTitle(String title) {
        intent.putExtra(FOLDER_TITLE, title);
        return this;
    }

    public ImagePickerBuilder setMultipleMode(boolean multipleMode) {
        intent.putExtra(MULTIPLE_MODE, multipleMode);
        return this;
    }

    /**
     * The activity copies these into its selection, so they start checked; matching goes by path.
     */
    public ImagePickerBuilder setSelectedImages(ArrayList<Image> images) {
        intent.putParcelableArrayListExtra(SELECTED, images);
        return this;
    }

    /**
     * Once the selection holds this many images, further unselected taps are refused with a
     * message.
     */
    public ImagePickerBuilder setMaxSize(int maxSize) {
        intent.putExtra(MAX_SIZE, maxSize);
        return this;
    }

    public ImagePickerBuilder setToolbarColor(String color) {
        intent.putExtra(TOOLBAR_COLOR, color);
        return this;
    }

    public ImagePickerBuilder setToolbarTextColor(String color) {
        intent.putExtra(TOOLBAR_TEXT_COLOR, color);
        return this;
    }

    public ImagePickerBuilder setToolbarIconColor(String color) {
        intent.putExtra(TOOLBAR_ICON_COLOR, color);
        return this;
    }

    public ImagePickerBuilder setBackgroundColor(String color) {
        intent.putExtra(BACKGROUND_COLOR, color);
        return this;
    }

    public ImagePickerBuilder setShowCamera(boolean showCamera) {
        intent.putExtra(SHOW_CAMERA, showCamera);
        return this;
    }

    public ImagePickerBuilder setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public ImagePickerBuilder setKeepScreenOn(boolean keepScreenOn) {
        intent.putExtra(KEEP_SCREEN_ON, keepScreenOn);
        return this;
    }

    /**
     * The result reaches the activity's onActivityResult with requestCode, and the images under
     * ImagePickerActivity.EXTRA_IMAGES.
     */
    public void start() {
        activity.startActivityForResult(intent, requestCode);
    }
}
