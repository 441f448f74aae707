/*
 * Drives the photo editor end to end under Robolectric: each test opens EditActivity on a
 * generated solid-colour PNG, feeds the picker, crop, smiley and text screens back through
 * shadowed activity results, and checks the views and pixels that come out. The helpers share one
 * pattern: click a button, take the started intent from the shadow activity, build the target
 * activity from it, act on it, then hand its result code and intent back with receiveResult.
 * Asynchronous loading is awaited with TestSupport.waitFor or by idling the main looper before any
 * view is read. Photo views sit in relative_edit from child index 1 on, so a child count of two
 * means one photo has loaded.
 */
package photo.villa.editor.editoreye;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.IntPredicate;

import photo.villa.editor.editoreye.ImagePicker.model.Image;
import photo.villa.editor.editoreye.ImagePicker.ui.imagepicker.ImagePickerActivity;
import photo.villa.editor.editoreye.ShapeUtils.ShapeView;
import photo.villa.editor.editoreye.StickUtils.ClipArt;
import photo.villa.editor.editoreye.StickUtils.StickerTextView;
import photo.villa.editor.editoreye.activity.AddtextActivity;
import photo.villa.editor.editoreye.activity.EditActivity;
import photo.villa.editor.editoreye.activity.SmileyActivity;
import photo.villa.editor.editoreye.crop.CropImageActivity;
import photo.villa.editor.editoreye.crop.CropImageView;
import photo.villa.editor.editoreye.utils.BitmapHolder;
import photo.villa.editor.editoreye.utils.ColorGradients;
import stubs.media.MediaStoreProvider;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    /**
     * Robolectric's application, used to build intents, grant permissions and locate the cache
     * directory where test photos are written.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by editor() on each call, so it always refers to the most recently opened editor;
     * capResetsWithNewEditor uses it to destroy the first one.
     */
    private ActivityController<EditActivity> controller;

    @Before
    public void setUp() {
        // shapeItems is reached through the class, so it is static and outlives a single activity;
        // emptying it before each test keeps photos from an earlier test out of this one's count.
        BitmapHolder.shapeItems.clear();
        // Both storage permissions are granted before any activity starts, so the editor, picker
        // and crop screens run with access already held.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
    }

    /** First photo loads, up to three photos, shape, effect and frame change what is shown. */
    @Test
    public void editorPhotosShapesEffectsFrames() throws Exception {
        // A 120 by 80 photo is used so that (60, 40) is its centre in the checks below; editor()
        // returns only once this photo's view exists.
        EditActivity e = editor(photo("a", Color.RED, 120, 80));
        // The dialog shown while the first photo loads must be gone by the time the photo appears.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ViewGroup edit = e.findViewById(R.id.relative_edit);
        // Registering green and blue with the media store lets the picker grid list them; green is
        // also added straight to the editor so the picker can be checked for marking it.
        MediaStoreProvider store = MediaStoreProvider.install();
        File green = photo("b", Color.GREEN, 90, 90), blue = photo("c", Color.BLUE, 90, 90);
        store.addImage(green);
        store.addImage(blue);
        add(e, green);
        IntentForResult pick = pick(e);
        // The picker is built from the very intent the editor started, so whatever it marks comes
        // from the editor's request.
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, pick.intent).setup().get();
        GridView grid = picker.findViewById(R.id.picker_grid);
        // Position 2 holds green, and because green is already in the editor its check mark shows.
        assertEquals(green.getPath(), ((Image) grid.getItemAtPosition(2)).getPath());
        assertEquals(View.VISIBLE, grid.getAdapter().getView(2, null, grid).findViewById(R.id.item_check).getVisibility());
        // Tapping position 1 selects the blue photo; the done click makes the picker set its
        // result.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        picker.findViewById(R.id.picker_done).performClick();
        // The picker's own result code and intent are forwarded unchanged, then crop() finishes
        // the new photo.
        shadowOf(e).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        crop(e);
        // Red, green and blue photos now fill indexes 1 to 3, reaching the three-photo cap.
        assertEquals(4, edit.getChildCount());
        // Pixels that passed through the crop screen are compared within assertColor's tolerance,
        // while the first photo, which entered through FINAL_URI without cropping, is compared
        // exactly; (45, 45) is the centre of a 90 by 90 photo.
        assertColor(Color.BLUE, pixels((ShapeView) edit.getChildAt(3)).getPixel(45, 45));
        // A fourth add is refused with a toast and must not start the picker, so no request is
        // pending.
        e.findViewById(R.id.btn_addNAVMENU).performClick();
        assertEquals("Sorry, you can't add more than 3 photos", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(e).getNextStartedActivityForResult());
        ShapeView first = (ShapeView) edit.getChildAt(1);
        assertEquals(Color.RED, pixels(first).getPixel(60, 40));
        // Tapping the photo selects it; shape and effect act on the selected photo.
        first.performClick();
        e.findViewById(R.id.btn_effectNAVMENU).performClick();
        // Effect item 2 turns the red centre pixel cyan.
        item(e, R.id.recyclerViewEffect, 2);
        assertEquals(Color.CYAN, pixels(first).getPixel(60, 40));
        e.findViewById(R.id.btn_back_effect).performClick();
        // The transparent-pixel count before the shape is kept so the shape's masking shows as a
        // change in that count.
        int clear = clearCount(pixels(first));
        e.findViewById(R.id.btn_shapeNAVMENU).performClick();
        item(e, R.id.recyclerViewShape, 1);
        // The shape changes which pixels are clear but keeps the effect at the centre, and the
        // unselected green photo is left as it was.
        assertNotEquals(clear, clearCount(pixels(first)));
        assertEquals(Color.CYAN, pixels(first).getPixel(60, 40));
        assertColor(Color.GREEN, pixels((ShapeView) edit.getChildAt(2)).getPixel(45, 45));
        e.findViewById(R.id.btn_frameNAVMENU).performClick();
        item(e, R.id.recyclerViewFrame, 2);
        // getDrawable returns a fresh Drawable on each call, so the frame is matched by its shared
        // constant state rather than by identity.
        assertEquals(ContextCompat.getDrawable(e, R.drawable.frame3).getConstantState(),
                ((ImageView) e.findViewById(R.id.imageFrame)).getDrawable().getConstantState());
    }

    /** Shape and effect are refused with "Please Tap to Select Image" until a photo is tapped; the empty area drops it. */
    @Test
    public void shapeAndEffectNeedSelectedPhoto() throws Exception {
        EditActivity e = editor(photo("a", Color.RED, 60, 60));
        ViewGroup edit = e.findViewById(R.id.relative_edit);
        ShapeView photo = (ShapeView) edit.getChildAt(1);
        // No photo is selected right after loading, so the shape button must refuse and leave its
        // panel hidden.
        e.findViewById(R.id.btn_shapeNAVMENU).performClick();
        assertEquals("Please Tap to Select Image", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, e.findViewById(R.id.layout_shape).getVisibility());
        photo.performClick();
        e.findViewById(R.id.btn_effectNAVMENU).performClick();
        assertEquals(View.VISIBLE, e.findViewById(R.id.layout_effect).getVisibility());
        // A click on the editing area itself, outside any photo, drops the selection.
        edit.performClick();
        // The earlier refusal toast has the same text, so toasts are reset; otherwise the next
        // assertion could pass on the old toast.
        ShadowToast.reset();
        item(e, R.id.recyclerViewEffect, 2);
        assertEquals("Please Tap to Select Image", ShadowToast.getTextOfLatestToast());
        // The refused effect leaves the red pixels untouched.
        assertEquals(Color.RED, pixels(photo).getPixel(30, 30));
    }

    /** A long press opens the opacity slider; effects keep that opacity and replace, not stack, each other. */
    @Test
    public void opacityAndEffectsOnPhoto() throws Exception {
        EditActivity e = editor(photo("a", Color.RED, 60, 60));
        ShapeView photo = (ShapeView) ((ViewGroup) e.findViewById(R.id.relative_edit)).getChildAt(1);
        long t = SystemClock.uptimeMillis();
        // A long press is made from a down event, then idling the main looper past the long-press
        // timeout with 100 ms to spare so the posted long-press callback runs, then the matching
        // up event.
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 20, 20, 0));
        // The opacity panel takes the navigation menu's place while it is open.
        assertEquals(View.VISIBLE, e.findViewById(R.id.layout_opacity_shape).getVisibility());
        assertEquals(View.GONE, e.findViewById(R.id.layout_navigation_menu).getVisibility());
        ((SeekBar) e.findViewById(R.id.seekbar_opacity_shape)).setProgress(100);
        // The slider value is read back as the alpha of the background drawable that pixels()
        // samples.
        assertEquals(100, photo.getImageView().getBackground().getAlpha());
        photo.performClick();
        e.findViewById(R.id.btn_effectNAVMENU).performClick();
        item(e, R.id.recyclerViewEffect, 2);
        // Applying the same effect twice must still give cyan, so the second pass starts from the
        // original pixels rather than the already changed ones.
        item(e, R.id.recyclerViewEffect, 2);
        assertEquals(Color.CYAN, pixels(photo).getPixel(30, 30));
        // After both effects the alpha set earlier must still be in place.
        assertEquals(100, photo.getImageView().getBackground().getAlpha());
    }

    /** One finger drags a photo, two scale it by their spread, and the finger left down drags on. */
    @Test
    public void photoDragsAndPinches() throws Exception {
        EditActivity e = editor(photo("a", Color.RED, 60, 60));
        ViewGroup edit = e.findViewById(R.id.relative_edit);
        ShapeView photo = (ShapeView) edit.getChildAt(1);
        // Centre of the photo in relative_edit's coordinates, because the events are dispatched to
        // the parent, not to the photo.
        float x = photo.getLeft() + photo.getWidth() / 2f, y = photo.getTop() + photo.getHeight() / 2f;
        touch(edit, MotionEvent.ACTION_DOWN, 0, x, y);
        touch(edit, MotionEvent.ACTION_MOVE, 0, x + 30, y + 20);
        // One finger moving by (30, 20) translates the photo by exactly that.
        assertEquals(30, photo.getTranslationX(), 0.1);
        assertEquals(20, photo.getTranslationY(), 0.1);
        // POINTER_DOWN for pointer index 1: the index is packed into the action's high bits with
        // ACTION_POINTER_INDEX_SHIFT.
        int secondDown = MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // The two fingers start 40 px apart, at x + 30 and x + 70.
        touch(edit, secondDown, 0, x + 30, y + 20, x + 70, y + 20);
        touch(edit, MotionEvent.ACTION_MOVE, 0, x + 30, y + 20, x + 110, y + 20);
        // The spread grows from 40 to 80, so the scale is 80 / 40 = 2.
        assertEquals(2, photo.getScaleX(), 0.01);
        touch(edit, MotionEvent.ACTION_MOVE, 0, x + 30, y + 20, x + 150, y + 20);
        // The spread is now 120 against the starting 40, so the scale is 120 / 40 = 3.
        assertEquals(3, photo.getScaleY(), 0.01);
        // POINTER_UP with no index bits lifts pointer index 0, the finger with id 0.
        touch(edit, MotionEvent.ACTION_POINTER_UP, 0, x + 30, y + 20, x + 150, y + 20);
        // The remaining finger, id 1, moves from (x + 150, y + 20) to (x + 160, y + 25); that +10,
        // +5 on top of the earlier 30, 20 gives 40, 25, with the scale kept at 3.
        touch(edit, MotionEvent.ACTION_MOVE, 1, x + 160, y + 25);
        assertEquals(40, photo.getTranslationX(), 0.1);
        assertEquals(25, photo.getTranslationY(), 0.1);
        assertEquals(3, photo.getScaleX(), 0.01);
    }

    /** The three-photo cap counts only the open editor's photos; closing the editor resets it. */
    @Test
    public void capResetsWithNewEditor() throws Exception {
        editor(photo("a", Color.RED, 60, 60));
        // Destroying the first editor must drop its photo from the cap.
        controller.pause().stop().destroy();
        EditActivity e = editor(photo("b", Color.RED, 60, 60));
        add(e, photo("c", Color.GREEN, 60, 60));
        // If the destroyed editor's photo still counted, a, b and c would already make three,
        // adding d would start no picker, and pick() would fail on the missing request.
        add(e, photo("d", Color.BLUE, 60, 60));
        e.findViewById(R.id.btn_addNAVMENU).performClick();
        assertEquals("Sorry, you can't add more than 3 photos", ShadowToast.getTextOfLatestToast());
    }

    /** Unreadable photos are refused with "Something went wrong" (first photo, and a crop's 204), not swapped for a stored one. */
    @Test
    public void unreadablePhotosAreRefused() throws Exception {
        // A readable photo sits in the media store so the test can show it is never used in place
        // of the missing one.
        MediaStoreProvider.install().addImage(photo("other", Color.RED, 60, 60));
        // FINAL_URI points at a file that is never written.
        Intent in = new Intent(app, EditActivity.class).putExtra("FINAL_URI", Uri.fromFile(new File(app.getCacheDir(), "no.png")).toString());
        EditActivity e = Robolectric.buildActivity(EditActivity.class, in).setup().get();
        // The load failure is reported asynchronously, so the test waits for the first toast.
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        e.findViewById(R.id.btn_effectNAVMENU).performClick();
        // With no photo on screen the effect button asks for a photo instead of opening.
        assertEquals("Please Add More Shape", ShadowToast.getTextOfLatestToast());
        // gone.png is likewise never written, so the crop screen cannot read it.
        add(e, new File(app.getCacheDir(), "gone.png"));
        // Three toasts in all: the load failure, the effect refusal and the failure of the added
        // photo.
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        // Only index 0 remains, so neither failure added a photo view.
        assertEquals(1, ((ViewGroup) e.findViewById(R.id.relative_edit)).getChildCount());
    }

    /** Confirm without a pick toasts; a picked smiley comes back and becomes clip art. */
    @Test
    public void pickedSmileyBecomesClipArt() throws Exception {
        EditActivity e = editor(photo("a", Color.RED, 60, 60));
        e.findViewById(R.id.btn_stickerNAVMENU).performClick();
        IntentForResult req = shadowOf(e).getNextStartedActivityForResult();
        // Request code 3 is the smiley request; its result must be delivered with the same intent.
        assertEquals(3, req.requestCode);
        SmileyActivity s = Robolectric.buildActivity(SmileyActivity.class, req.intent).setup().get();
        GridView grid = s.findViewById(R.id.gridview_smiley);
        // Confirming with nothing selected only toasts, and the screen stays open.
        s.findViewById(R.id.btn_confirm).performClick();
        assertEquals("Select Atleast 1 Smiley", ShadowToast.getTextOfLatestToast());
        assertFalse(s.isFinishing());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // After a pick in the first set, switching to the love set and confirming toasts again, so
        // the earlier pick does not carry over.
        s.findViewById(R.id.btn_loveSMILEY).performClick();
        s.findViewById(R.id.btn_confirm).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        // Idling lets the grid lay out the love set's children before one is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        s.findViewById(R.id.btn_confirm).performClick();
        Intent picked = shadowOf(s).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        // The result carries the category as a string and the picked position as an int.
        assertEquals("8", picked.getStringExtra("CATAGORY_NAME"));
        assertEquals(2, picked.getIntExtra("SELECT_SMILEY_POSITION", -1));
        shadowOf(e).receiveResult(req.intent, Activity.RESULT_OK, picked);
        shadowOf(Looper.getMainLooper()).idle();
        ClipArt art = (ClipArt) ((ViewGroup) e.findViewById(R.id.relative_stickerview)).getChildAt(0);
        Bitmap want = ((BitmapDrawable) ContextCompat.getDrawable(e, R.drawable.smiley_love3)).getBitmap();
        // The check expects the smiley centred with the same margin on x and y; m is that margin,
        // e.g. a 200 px view around a 100 px smiley gives m = 50 and the crop window (50, 50, 100,
        // 100).
        int m = (art.getWidth() - want.getWidth()) / 2;
        assertTrue(want.sameAs(Bitmap.createBitmap(shot(art), m, m, want.getWidth(), want.getHeight())));
    }

    /** Empty text is refused; colour, pattern and gradient (which replaces the pattern) come back and make a text sticker. */
    @Test
    public void textScreenMakesTextSticker() throws Exception {
        EditActivity e = editor(photo("a", Color.RED, 60, 60));
        e.findViewById(R.id.btn_textNAVMENU).performClick();
        IntentForResult req = shadowOf(e).getNextStartedActivityForResult();
        // Request code 2 is the text request.
        assertEquals(2, req.requestCode);
        AddtextActivity t = Robolectric.buildActivity(AddtextActivity.class, req.intent).setup().get();
        TextView preview = t.findViewById(R.id.txt_previewtext);
        t.findViewById(R.id.btn_addnewtext).performClick();
        AlertDialog empty = (AlertDialog) ShadowDialog.getLatestDialog();
        // Accepting the add-text dialog with an empty field does not take the text; a new dialog
        // opens instead.
        empty.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(empty, again);
        assertTrue(again.isShowing());
        // The preview keeps its default text until a non-empty value is accepted.
        assertEquals("hello", preview.getText().toString());
        ((EditText) again.findViewById(R.id.edt_addtext)).setText("Hi");
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Hi", preview.getText().toString());
        // Colour, then pattern, then gradient: the gradient comes last so it must replace the
        // pattern.
        colour(t, 2);
        pattern(t, 5);
        gradient(t, R.id.btn_redbluecolorADDTEXT);
        Intent r = confirm(t);
        assertEquals("Hi", r.getStringExtra("TEXT"));
        // The chosen palette colour is still returned even though the gradient is the active fill.
        assertEquals((int) ColorGradients.getColorPalette().get(2), r.getIntExtra("TEXT_COLOR", 0));
        assertEquals(5, r.getIntExtra("TEXT_PATTERN_POS", -1));
        // The pattern position is kept but marked disabled, while the gradient is enabled at
        // shader position 2.
        assertFalse(r.getBooleanExtra("TEXT_PATTERN_ENABLED", true));
        assertEquals(2, r.getIntExtra("TEXT_SHADER_POS", -1));
        assertTrue(r.getBooleanExtra("TEXT_SHADER_ENABLED", false));
        shadowOf(e).receiveResult(req.intent, Activity.RESULT_OK, r);
        shadowOf(Looper.getMainLooper()).idle();
        StickerTextView sticker = (StickerTextView) ((ViewGroup) e.findViewById(R.id.relative_stickerview)).getChildAt(0);
        Bitmap text = shot(sticker);
        // At least one non-transparent pixel shows the sticker actually drew its text.
        assertTrue(clearCount(text) < text.getWidth() * text.getHeight());
    }

    /** Text confirmed without a colour pick shows in the editor in the preview's black. */
    @Test
    public void textWithoutColourIsBlack() throws Exception {
        EditActivity e = editor(photo("a", Color.RED, 60, 60));
        e.findViewById(R.id.btn_textNAVMENU).performClick();
        IntentForResult req = shadowOf(e).getNextStartedActivityForResult();
        AddtextActivity t = Robolectric.buildActivity(AddtextActivity.class, req.intent).setup().get();
        // Black is the preview's starting text colour.
        assertEquals(Color.BLACK, ((TextView) t.findViewById(R.id.txt_previewtext)).getCurrentTextColor());
        // Confirming straight away returns the text with no colour chosen.
        shadowOf(e).receiveResult(req.intent, Activity.RESULT_OK, confirm(t));
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap text = shot(((ViewGroup) e.findViewById(R.id.relative_stickerview)).getChildAt(0));
        // At least one exactly black pixel shows that default reached the editor's sticker.
        assertTrue(count(text, c -> c == Color.BLACK) > 0);
    }

    /** A pattern clears the gradient; a solid colour clears gradient, pattern and the preview's fill. */
    @Test
    public void textFillFlags() {
        // No launching intent is needed here, because only the returned extras and the preview are
        // checked.
        AddtextActivity t = Robolectric.buildActivity(AddtextActivity.class).setup().get();
        gradient(t, R.id.btn_rainbowcolorADDTEXT);
        // A pattern chosen after a gradient turns the gradient off.
        pattern(t, 3);
        Intent r = confirm(t);
        assertFalse(r.getBooleanExtra("TEXT_SHADER_ENABLED", true));
        assertTrue(r.getBooleanExtra("TEXT_PATTERN_ENABLED", false));
        // A fresh activity keeps the two orders of choices from affecting each other.
        t = Robolectric.buildActivity(AddtextActivity.class).setup().get();
        pattern(t, 3);
        gradient(t, R.id.btn_rainbowcolorADDTEXT);
        // A solid colour chosen last turns both pattern and gradient off.
        colour(t, 6);
        r = confirm(t);
        assertFalse(r.getBooleanExtra("TEXT_SHADER_ENABLED", true));
        assertFalse(r.getBooleanExtra("TEXT_PATTERN_ENABLED", true));
        TextView preview = t.findViewById(R.id.txt_previewtext);
        // The preview's paint must lose its shader too, not just the flags in the result.
        assertNull(preview.getPaint().getShader());
        assertEquals((int) ColorGradients.getColorPalette().get(6), preview.getCurrentTextColor());
    }

    /**
     * Opens the editor on one photo through FINAL_URI and returns once relative_edit has two
     * children, meaning the photo has loaded; the controller is kept for later lifecycle calls.
     */
    private EditActivity editor(File photo) throws Exception {
        Intent in = new Intent(app, EditActivity.class).putExtra("FINAL_URI", Uri.fromFile(photo).toString());
        controller = Robolectric.buildActivity(EditActivity.class, in).setup();
        EditActivity e = controller.get();
        ViewGroup edit = e.findViewById(R.id.relative_edit);
        TestSupport.waitFor(() -> edit.getChildCount() == 2);
        return e;
    }

    /**
     * Adds one photo as if chosen in the picker: the picker is started but never built, its result
     * is a one-item EXTRA_IMAGES list, then the crop is completed.
     */
    private void add(EditActivity e, File photo) throws Exception {
        IntentForResult pick = pick(e);
        ArrayList<Image> images = new ArrayList<>(Collections.singletonList(new Image(1, photo.getName(), photo.getPath())));
        shadowOf(e).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(ImagePickerActivity.EXTRA_IMAGES, images));
        crop(e);
    }

    /**
     * Clicks add and takes the started request; when the cap refuses there is no request and
     * reading requestCode throws, so callers use it only below the cap.
     */
    private static IntentForResult pick(EditActivity e) {
        e.findViewById(R.id.btn_addNAVMENU).performClick();
        IntentForResult pick = shadowOf(e).getNextStartedActivityForResult();
        assertEquals(100, pick.requestCode);
        return pick;
    }

    /** Crops the picked photo on the crop screen and hands the crop back to the editor. */
    private static void crop(EditActivity e) throws Exception {
        // Request code 203 is the crop request the editor starts after a pick.
        IntentForResult crop = shadowOf(e).getNextStartedActivityForResult();
        assertEquals(203, crop.requestCode);
        CropImageActivity screen = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        CropImageView view = screen.findViewById(R.id.crop_view);
        // Waits until the crop view has a cropped image or the screen has already finished on its
        // own, covering both a readable and an unreadable photo.
        TestSupport.waitFor(() -> screen.isFinishing() || view.getCroppedImage() != null);
        // The result code and intent are passed back whatever they are, so a failed crop reaches
        // the editor too.
        screen.findViewById(R.id.crop_done).performClick();
        shadowOf(e).receiveResult(crop.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Sends a touch event to v with pointers firstId, firstId + 1, ... at the given x, y pairs. */
    private static void touch(View v, int action, int firstId, float... xy) {
        // An odd trailing value in xy is ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            // Pointer ids run on from firstId, so index and id differ when firstId is not 0, as
            // with the one finger left down.
            ids[i].id = firstId + i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        // Down time equals event time; n pointers, no meta or button state, precision 1, and zero
        // device, edge flags, source and flags.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static void item(Activity a, int recycler, int position) {
        RecyclerView list = a.findViewById(recycler);
        // Idling first lets the RecyclerView lay out and bind its rows;
        // findViewHolderForAdapterPosition returns null for a row that is not laid out.
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static void colour(AddtextActivity t, int i) {
        // Opens the colour panel, then clicks the i-th swatch inside the first child of the scroll
        // view.
        t.findViewById(R.id.btn_setcolortext).performClick();
        ((ViewGroup) ((ViewGroup) t.findViewById(R.id.hscrollview_color)).getChildAt(0)).getChildAt(i).performClick();
    }

    private static void gradient(AddtextActivity t, int id) {
        // The gradient buttons sit behind the multicolour button in the colour panel, so both are
        // clicked first.
        t.findViewById(R.id.btn_setcolortext).performClick();
        t.findViewById(R.id.btn_multicolorcolorselectADDTEXT).performClick();
        t.findViewById(id).performClick();
    }

    private static void pattern(AddtextActivity t, int i) {
        // Same lookup as colour(), in the pattern panel.
        t.findViewById(R.id.btn_setpatterntext).performClick();
        ((ViewGroup) ((ViewGroup) t.findViewById(R.id.hscrollview_pattern)).getChildAt(0)).getChildAt(i).performClick();
    }

    private static Intent confirm(AddtextActivity t) {
        t.findViewById(R.id.btn_confirm).performClick();
        // Fails the test unless the screen returned RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(t).getResultCode());
        return shadowOf(t).getResultIntent();
    }

    private static Bitmap shot(View v) {
        // Bitmap.createBitmap throws for a zero width or height, so v must already be laid out.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    private static Bitmap pixels(ShapeView v) {
        // Reads the photo's pixels from the image view's background, which must be a
        // BitmapDrawable or the cast throws.
        return ((BitmapDrawable) v.getImageView().getBackground()).getBitmap();
    }

    private static int clearCount(Bitmap b) {
        // Counts pixels whose alpha is 0.
        return count(b, c -> Color.alpha(c) == 0);
    }

    private static int count(Bitmap b, IntPredicate p) {
        int n = 0;
        // Scans every pixel row by row, testing each packed ARGB int.
        for (int y = 0; y < b.getHeight(); y++)
            for (int x = 0; x < b.getWidth(); x++)
                if (p.test(b.getPixel(x, y))) n++;
        return n;
    }

    private static void assertColor(int want, int got) {
        // Compares blue, green and red (shifts 0, 8, 16) and ignores alpha; each channel may
        // differ by up to 24, e.g. want 0xFF0000FF and got 0xFF0A0AF0 differ by 15, 10 and 10 and
        // pass. The message shows got in hex.
        for (int shift = 0; shift < 24; shift += 8)
            assertFalse(Integer.toHexString(got), Math.abs((want >> shift & 255) - (got >> shift & 255)) > 24);
    }

    private File photo(String name, int color, int w, int h) throws Exception {
        // Writes a w by h solid-colour PNG named name.png to the cache directory, overwriting any
        // earlier file of that name; PNG is lossless, so the quality argument has no effect and
        // the colour reads back exactly.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        File f = new File(app.getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }
}
