/*
 * Drives the photo intake flow of the main screen under Robolectric: a camera capture or a gallery
 * pick leads to a crop screen started with request code 203, and a successful crop opens the
 * editor. Each test builds the main screen, reads the intent it started, builds the target screen
 * or writes its output itself, and feeds the result back through receiveResult so that the main
 * screen's own result handling runs. setUp gives every test mounted external storage, the
 * permissions, the camera feature and a media-store stub. The helpers at the end draw and save
 * two-colour test images and compare colours with a tolerance.
 */
package photo.villa.editor.editoreye;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

import photo.villa.editor.editoreye.ImagePicker.model.Image;
import photo.villa.editor.editoreye.ImagePicker.ui.imagepicker.ImagePickerActivity;
import photo.villa.editor.editoreye.activity.EditActivity;
import photo.villa.editor.editoreye.activity.MainActivity;
import photo.villa.editor.editoreye.crop.CropImage;
import photo.villa.editor.editoreye.crop.CropImageActivity;
import photo.villa.editor.editoreye.crop.CropImageView;
import stubs.media.MediaStoreProvider;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CaptureCropTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MediaStoreProvider media;

    @Before
    public void setUp() {
        // The media-store stub is kept in a field so that galleryPickIsCropped can register its
        // saved files with addImage.
        media = MediaStoreProvider.install();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The permissions and the camera feature are set before any activity is built, so every
        // flow runs as it would on a device where both are present and allowed.
        shadowOf(app).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
    }

    /** Camera capture into a media-store row, square crop, then the editor with FINAL_URI. */
    @Test
    public void cameraPhotoIsCroppedAndOpensEditor() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.btn_cameraCS).performClick();
        IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(0, capture.requestCode);
        Uri out = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output uri must point into the external images table, so the photo lands in a
        // media-store row and not in a private file.
        assertTrue(out.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
        // No camera app runs, so the test fills the output row itself with a 300x200 red|blue PNG
        // before reporting success.
        try (OutputStream os = app.getContentResolver().openOutputStream(out)) {
            image(300, 200, Color.RED, Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        // The data intent is null, as with a camera that returns nothing when EXTRA_OUTPUT was
        // given, so the main screen has to find the photo through the uri it kept.
        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, null);
        IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(203, crop.requestCode);
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        CropImageActivity screen = cropScreen(crop.intent);
        screen.findViewById(R.id.crop_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        // FINAL_URI is carried as a uri string, and its path is decoded directly as a file.
        Bitmap photo = BitmapFactory.decodeFile(Uri.parse(edit.getStringExtra("FINAL_URI")).getPath());
        // 200x200 is the largest square that fits in the 300x200 capture.
        assertEquals(200, photo.getWidth());
        assertEquals(200, photo.getHeight());
    }

    /** The picker lists the media store's images by folder; the picked one is cropped. */
    @Test
    public void galleryPickIsCropped() throws Exception {
        // Both files go into DCIM under external storage, which is the folder the picker is
        // expected to list with a count of two.
        File red = save(image(120, 80, Color.RED, Color.RED), "red.png");
        File blue = save(image(120, 80, Color.BLUE, Color.BLUE), "blue.png");
        media.addImage(red);
        media.addImage(blue);
        MainActivity main = main();
        main.findViewById(R.id.btn_galleryCS).performClick();
        IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(100, pick.requestCode);
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, pick.intent).setup().get();
        // The screen's texts are read in order, and DCIM shows the count of the two rows added
        // above.
        assertEquals(Arrays.asList("Album", "Camera", "DCIM (2)"), TestSupport.texts(picker.getWindow().getDecorView()));
        GridView grid = picker.findViewById(R.id.picker_grid);
        click(grid, 1);
        assertEquals("DCIM", ((android.widget.TextView) picker.findViewById(R.id.picker_title)).getText().toString());
        assertEquals(3, grid.getCount());
        // The DCIM grid reports three items for the two images added, so the scan for blue.png
        // starts at 1 and does not depend on the order of red and blue.
        int at = 1;
        while (!((Image) grid.getItemAtPosition(at)).getPath().equals(blue.getPath())) at++;
        click(grid, at);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(203, crop.requestCode);
        CropImageActivity screen = cropScreen(crop.intent);
        screen.findViewById(R.id.crop_done).performClick();
        Bitmap out = result(screen);
        assertEquals(80, out.getWidth());
        assertEquals(80, out.getHeight());
        // Both halves of blue.png are blue, so an 80x80 square taken from anywhere in the 120x80
        // image is blue at its centre.
        assertColor(Color.BLUE, out.getPixel(40, 40));
    }

    /** The window dragged over the left of a 200x100 red|blue image gives a 100x100 red file. */
    @Test
    public void cropReturnsSquareOfChosenRegion() throws Exception {
        File source = save(image(200, 100, Color.RED, Color.BLUE), "two.png");
        MainActivity main = main();
        CropImage.activity(Uri.fromFile(source)).setAspectRatio(1, 1).start(main);
        CropImageActivity screen = cropScreen(shadowOf(main).getNextStartedActivityForResult().intent);
        CropImageView view = screen.findViewById(R.id.crop_view);
        // Dragging from the centre a whole view width to the left moves past the image edge. The
        // window stops at the left border and covers x 0 to 99 of the source, the red half.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x - view.getWidth(), y);
        touch(view, MotionEvent.ACTION_UP, x - view.getWidth(), y);
        screen.findViewById(R.id.crop_done).performClick();
        Bitmap out = result(screen);
        assertEquals(100, out.getWidth());
        assertEquals(100, out.getHeight());
        // Sampling near both sides checks that no blue column was included; a window left in the
        // middle would show blue at x=95.
        assertColor(Color.RED, out.getPixel(5, 50));
        assertColor(Color.RED, out.getPixel(95, 50));
    }

    /** An unreadable image makes the crop screen return 204 and the caller toasts. */
    @Test
    public void unreadableImageReturns204() throws Exception {
        MainActivity main = main();
        // The file is never written, so the crop screen cannot decode it and is expected to finish
        // with the error code at once.
        CropImage.activity(Uri.fromFile(new File(app.getCacheDir(), "missing.jpg"))).setAspectRatio(1, 1).start(main);
        IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        CropImageActivity screen = cropScreen(crop.intent);
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, shadowOf(screen).getResultCode());
        // This clears the queue so that the final assertNull sees only what the main screen starts
        // in reaction to the error result.
        shadowOf(main).clearNextStartedActivities();
        // 204 is the raw value of the error code checked just above, passed back as the main
        // screen would receive it.
        shadowOf(main).receiveResult(crop.intent, 204, shadowOf(screen).getResultIntent());
        assertEquals("Something Went Wrong", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** A cancelled capture drops its empty media-store row and opens no crop. */
    @Test
    public void cancelledCaptureDropsRow() {
        MainActivity main = main();
        main.findViewById(R.id.btn_cameraCS).performClick();
        IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
        Uri out = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        // Querying the kept uri shows that the row inserted for the capture is gone after the
        // cancel.
        try (Cursor c = app.getContentResolver().query(out, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    /** A photo taken while the main screen was recreated still reaches the crop. */
    @Test
    public void capturedPhotoSurvivesRecreation() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        first.get().findViewById(R.id.btn_cameraCS).performClick();
        Uri out = shadowOf(first.get()).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bundle state = new Bundle();
        // Saving state and destroying the first instance mimics the main screen being torn down
        // while the camera app is in front. Only the Bundle carries the output uri across.
        first.pause().stop().saveInstanceState(state).destroy();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        // Request code 0 is the capture code seen in the first test. Because the data is null, the
        // uri can only come from the restored state.
        shadowOf(main).callOnActivityResult(0, Activity.RESULT_OK, null);
        assertEquals(out, shadowOf(main).getNextStartedActivityForResult().intent.getParcelableExtra("cropSource"));
    }

    private MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Builds the crop screen and waits until it either finishes, as on the error path, or holds a
     * cropped image, so that any asynchronous image load is done before a test clicks done.
     */
    private CropImageActivity cropScreen(Intent intent) throws Exception {
        CropImageActivity screen = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
        CropImageView view = screen.findViewById(R.id.crop_view);
        TestSupport.waitFor(() -> screen.isFinishing() || view.getCroppedImage() != null);
        return screen;
    }

    /**
     * Asserts success first, then decodes the file named by the uri in the crop result.
     */
    private static Bitmap result(CropImageActivity screen) {
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return BitmapFactory.decodeFile(CropImage.getActivityResult(shadowOf(screen).getResultIntent()).getUri().getPath());
    }

    /**
     * Asks the adapter for a fresh cell instead of a laid-out child, so a position can be clicked
     * whether or not that row was laid out. The position is also passed as the item id.
     */
    private static void click(GridView grid, int position) {
        View cell = grid.getAdapter().getView(position, null, grid);
        grid.performItemClick(cell, position, position);
    }

    /**
     * Down time and event time are equal and there is no meta state. The event is recycled after
     * dispatch because obtain takes it from a shared pool.
     */
    private static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Fills the whole bitmap with the right colour, then draws a half-width bitmap of the left
     * colour at the origin, so an odd width leaves the right part one pixel wider. Example:
     * image(200, 100, RED, BLUE) is red at x 0 to 99 and blue at x 100 to 199.
     */
    private static Bitmap image(int w, int h, int left, int right) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(right);
        Bitmap half = Bitmap.createBitmap(w / 2, h, Bitmap.Config.ARGB_8888);
        half.eraseColor(left);
        new Canvas(b).drawBitmap(half, 0, 0, null);
        return b;
    }

    /**
     * Writes a lossless PNG into DCIM under external storage, creating the folder when it is
     * missing, and returns the file.
     */
    private static File save(Bitmap b, String name) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /**
     * Checks the low three bytes, which are the blue, green and red channels at shifts 0, 8 and
     * 16, and ignores alpha. Each channel may differ by up to 24, so scaling or filtering at a
     * crop edge does not fail the check. The failure message is the actual colour in hex.
     */
    private static void assertColor(int want, int got) {
        for (int shift = 0; shift < 24; shift += 8) {
            assertFalse(Integer.toHexString(got), Math.abs((want >> shift & 255) - (got >> shift & 255)) > 24);
        }
    }
}
