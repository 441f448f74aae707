/*
 * Exercises everything after editing under Robolectric: confirming in the editor merges the layers
 * into BitmapHolder.finalBitmap and opens the final screen, which saves, shares and sets the
 * wallpaper. Saved files then appear in the My creations grid and its full-screen viewer, where
 * they can be selected, deleted and shared. Static state that outlives a test is reset in setUp:
 * BitmapHolder's fields and FileProvider's cached roots. Every activity built through start is
 * closed in tearDown. Most tests create PNGs in the creations folder with png or saved, drive the
 * screens by clicks, and confirm dialogs through press, which also drains the main looper.
 */
package photo.villa.editor.editoreye;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import photo.villa.editor.editoreye.activity.CreationActivity;
import photo.villa.editor.editoreye.activity.CreationViewActivity;
import photo.villa.editor.editoreye.activity.EditActivity;
import photo.villa.editor.editoreye.activity.FinalActivity;
import photo.villa.editor.editoreye.activity.MainActivity;
import photo.villa.editor.editoreye.activity.SplashActivity;
import photo.villa.editor.editoreye.utils.AppConstants;
import photo.villa.editor.editoreye.utils.BitmapHolder;
import stubs.media.MediaStoreProvider;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreationsTest {
    /**
     * Indexed by the digit in each name img<i>.png, so indexOf maps a listed file back to the
     * colour it was drawn with. This also limits saved(n) to at most three files.
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds every controller created through start, plus the one built by hand in
     * rescansKeepGridConsistent, so that tearDown closes them all and no activity carries over
     * into the next test.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // BitmapHolder's static fields outlive a test. Without this reset, the waits on a
        // non-empty shapeItems could pass at once on leftovers, and finalBitmap could hold a
        // bitmap from another test.
        BitmapHolder.finalBitmap = null;
        BitmapHolder.shapeItems.clear();
        // FileProvider keeps the path roots it has read in its static sCache map. Emptying it by
        // reflection makes each share uri resolve against this test's external storage directory.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : started) c.close();
    }

    /** Confirm merges the editor into the final screen, which saves (deletable as a creation), shares and sets the wallpaper. */
    @Test
    public void confirmOpensFinalScreenThatSavesSharesAndSetsWallpaper() throws Exception {
        MediaStoreProvider.install();
        File photo = png(new File(Environment.getExternalStorageDirectory(), "photo.png"), Color.GREEN);
        EditActivity edit = start(EditActivity.class, new Intent(app, EditActivity.class).putExtra("FINAL_URI", Uri.fromFile(photo).toString()));
        // Waits until the editor has placed the photo; shapeItems starts empty because of setUp.
        TestSupport.waitFor(() -> !BitmapHolder.shapeItems.isEmpty());
        edit.findViewById(R.id.btn_confirmNAVMENU).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        Bitmap merged = BitmapHolder.finalBitmap;
        View layer = edit.findViewById(R.id.relative_edit);
        assertEquals(layer.getWidth(), merged.getWidth());
        assertEquals(layer.getHeight(), merged.getHeight());
        // More exact-green pixels than one row's width shows that the photo was drawn into the
        // merged layer, and not just the background.
        assertTrue(count(merged, Color.GREEN) > merged.getWidth());
        Intent next = shadowOf(edit).getNextStartedActivity();
        assertEquals(FinalActivity.class.getName(), next.getComponent().getClassName());
        FinalActivity fin = start(FinalActivity.class, next);
        // assertSame requires the very bitmap handed over in BitmapHolder, not a decoded copy.
        assertSame(merged, bitmap(fin, R.id.img_next));

        fin.findViewById(R.id.btn_save).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        // Saving asks for a permission. The test grants whatever was requested and replays the
        // callback with a fresh int array whose zeros equal PERMISSION_GRANTED for every entry.
        PermissionsRequest request = shadowOf(fin).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        fin.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        File[] saved = folder().listFiles();
        assertEquals(1, saved.length);
        // sameAs compares size and every pixel, so the saved PNG must hold exactly the merged
        // image.
        assertTrue(BitmapFactory.decodeFile(saved[0].getPath()).sameAs(merged));
        // Opening the saved file in the viewer and deleting it there checks that a fresh save
        // behaves as a creation.
        delete(viewer(saved, 0));
        assertFalse(saved[0].exists());

        fin.findViewById(R.id.btn_share).performClick();
        Uri shared = streamOf(shadowOf(fin).getNextStartedActivity());
        try (InputStream in = app.getContentResolver().openInputStream(shared)) {
            assertTrue(BitmapFactory.decodeStream(in).sameAs(merged));
        }

        fin.findViewById(R.id.btn_setWall).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        // The wallpaper is read back from the shadow WallpaperManager's system slot.
        assertTrue(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM).sameAs(merged));

        // With finalBitmap cleared, a new final screen built from the same intent has nothing to
        // share and reports it with a toast.
        BitmapHolder.finalBitmap = null;
        fin = start(FinalActivity.class, next);
        fin.findViewById(R.id.btn_share).performClick();
        assertEquals("Image Not Found", ShadowToast.getTextOfLatestToast());
    }

    /** An interstitial that loads but is not displayed still leads on from every screen that shows one. */
    @Test
    public void undisplayedAdStillLeadsOn() throws Exception {
        SplashActivity splash = start(SplashActivity.class, null);
        // Each adLoads call names the ad field of that screen. After it, every click below must
        // still start the next screen or finish, as the assertions check.
        TestSupport.adLoads(splash, "startAppAd");
        splash.findViewById(R.id.btn_start).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        MainActivity main = start(MainActivity.class, null);
        TestSupport.adLoads(main, "interstitialAd");
        main.findViewById(R.id.btn_mycreationCS).performClick();
        assertEquals(CreationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        File photo = png(new File(Environment.getExternalStorageDirectory(), "photo.png"), Color.GREEN);
        EditActivity edit = start(EditActivity.class, new Intent(app, EditActivity.class).putExtra("FINAL_URI", Uri.fromFile(photo).toString()));
        TestSupport.waitFor(() -> !BitmapHolder.shapeItems.isEmpty());
        TestSupport.adLoads(edit, "startAppAd");
        edit.findViewById(R.id.btn_confirmNAVMENU).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        Intent next = shadowOf(edit).getNextStartedActivity();
        assertEquals(FinalActivity.class.getName(), next.getComponent().getClassName());
        FinalActivity fin = start(FinalActivity.class, next);
        TestSupport.adLoads(fin, "interstitialAd");
        fin.findViewById(R.id.btn_save).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        // Only the permission request is asserted here, which shows that the save carried on past
        // the ad.
        assertNotNull(shadowOf(fin).getLastRequestedPermission());
        CreationViewActivity view = viewer(saved(1), 0);
        TestSupport.adLoads(view, "ad");
        view.findViewById(R.id.img_backfullgallery).performClick();
        assertTrue(view.isFinishing());
    }

    /** The creations grid shows the saved files, deletes a selection and opens the viewer at a tapped position. */
    @Test
    public void creationsGridDeletesSelectionAndOpensViewer() throws Exception {
        File[] files = saved(3);
        CreationActivity act = start(CreationActivity.class, null);
        RecyclerView grid = grid(act, 3);
        for (int i = 0; i < 3; i++) {
            // listFiles gives no fixed order, so each cell's expected colour comes from the file's
            // own name.
            int color = COLORS[indexOf(files[i])];
            ImageView cell = grid.getChildAt(i).findViewById(R.id.img_rowgallery);
            // Thumbnails load asynchronously, so each cell is polled until it shows a bitmap whose
            // centre has the file's colour.
            TestSupport.waitFor(() -> cell.getDrawable() instanceof BitmapDrawable && centre(cell.getDrawable()) == color);
        }
        grid.getChildAt(2).performClick();
        Intent open = shadowOf(act).getNextStartedActivity();
        assertEquals(CreationViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(2, open.getIntExtra("position", -1));
        assertEquals(3, open.getIntExtra("size", -1));
        // The viewer receives every path in listing order, so position 2 of the grid is files[2]
        // in the array.
        assertArrayEquals(paths(files), open.getStringArrayExtra("filepath"));

        // A long click enters selection mode and selects item 0. The following tap on item 1 adds
        // to the selection, which gives the count of two.
        grid.getChildAt(0).performLongClick();
        grid.getChildAt(1).performClick();
        assertEquals("2 Selected", ((TextView) act.findViewById(R.id.txt_selectedST)).getText().toString());
        act.findViewById(R.id.img_deleteST).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(files[0].exists());
        assertFalse(files[1].exists());
        assertTrue(files[2].exists());
        assertEquals("Delete photos successfully", ShadowToast.getTextOfLatestToast());
        // After the delete the grid holds one entry, and its position 0 must open files[2] in a
        // one-element path array.
        grid(act, 1).getChildAt(0).performClick();
        open = shadowOf(act).getNextStartedActivity();
        assertEquals(0, open.getIntExtra("position", -1));
        assertArrayEquals(new String[]{files[2].getAbsolutePath()}, open.getStringArrayExtra("filepath"));
    }

    /** A delete removes files the media store never listed, and positions follow the grid after a file vanished. */
    @Test
    public void deleteRemovesFilesAndKeepsPositions() throws Exception {
        // The media store is installed empty, so none of these files has a row and the delete has
        // to remove them by path.
        MediaStoreProvider.install();
        for (int i = 0; i < 3; i++) png(new File(folder(), "img" + i + ".png"), COLORS[i]);
        File[] files = folder().listFiles();
        CreationActivity act = start(CreationActivity.class, null);
        RecyclerView grid = grid(act, 3);
        // This file is removed outside the app after the grid has loaded, so the first selected
        // entry names a file that no longer exists when the delete runs.
        assertTrue(files[0].delete());
        grid.getChildAt(0).performLongClick();
        grid.getChildAt(1).performClick();
        act.findViewById(R.id.img_deleteST).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(files[1].exists());
        // The second remaining cell must still open files[2], so the position sent to the viewer
        // indexes the same list the grid shows.
        grid(act, 2).getChildAt(1).performClick();
        Intent open = shadowOf(act).getNextStartedActivity();
        assertEquals(files[2].getAbsolutePath(), open.getStringArrayExtra("filepath")[open.getIntExtra("position", -1)]);
        // The grid reference stays valid after grid(act, 2) because both name the same
        // RecyclerView; this second delete empties the folder of its last file.
        grid.getChildAt(1).performLongClick();
        act.findViewById(R.id.img_deleteST).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(files[2].exists());
    }

    /** A rescan empties the grid at once, so scrolling meanwhile is safe, and a superseded scan adds nothing. */
    @Test
    public void rescansKeepGridConsistent() throws Exception {
        List<Runnable> scans = new ArrayList<>();
        // Background scans are queued instead of run, so the test decides when each scan's work
        // runs relative to resumes and scrolling.
        ShadowPausedAsyncTask.overrideExecutor(scans::add);
        for (int i = 0; i < 24; i++) png(new File(folder(), "img" + i + ".png"), Color.RED);
        ActivityController<CreationActivity> c = Robolectric.buildActivity(CreationActivity.class).setup();
        started.add(c);
        RecyclerView grid = c.get().findViewById(R.id.recycler_view);
        scans.remove(0).run();
        TestSupport.waitFor(() -> grid.getChildCount() > 0);
        c.pause().resume();
        // Scrolling right after the resume, before the queued scan runs, exercises the grid while
        // its list has just been emptied.
        grid.scrollBy(0, 2000);
        scans.remove(0).run();
        c.pause().resume();
        scans.remove(0).run();
        TestSupport.waitFor(() -> grid.getChildCount() > 0);
        // A count of exactly 24, and not a multiple of it, shows that later scans replaced the
        // list instead of appending to it.
        assertEquals(24, grid.getAdapter().getItemCount());
    }

    /** With storage unmounted, My creations says so and shows its empty state. */
    @Test
    public void unmountedStorageShowsEmptyCreations() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        CreationActivity act = start(CreationActivity.class, null);
        // The toast comes at once on start, and the empty-state text then becomes visible as well.
        assertEquals("No SDCARD Found!", ShadowToast.getTextOfLatestToast());
        TestSupport.waitFor(() -> act.findViewById(R.id.txtNoImageSaved).getVisibility() == View.VISIBLE);
    }

    /** The viewer counts n/total, follows a swipe, deletes the current image and closes after the last. */
    @Test
    public void viewerCountsSwipesAndDeletesUntilEmpty() throws Exception {
        File[] files = saved(3);
        CreationViewActivity view = viewer(files, 1);
        // The counter is one-based, so position 1 of 3 reads 2/3.
        assertEquals("2/3", counter(view));
        ((ViewPager) view.findViewById(R.id.viewpager)).setCurrentItem(2);
        // Draining the main looper lets the page-change callback update the counter before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3/3", counter(view));
        // Deleting the last page moves back to the page before it, so the counter stays at the
        // end: 3/3 becomes 2/2.
        delete(view);
        assertFalse(files[2].exists());
        assertTrue(files[1].exists());
        assertEquals("2/2", counter(view));
        delete(view);
        assertFalse(files[1].exists());
        assertEquals("1/1", counter(view));
        // With one image left the viewer stays open; only deleting that last one closes it.
        assertFalse(view.isFinishing());
        delete(view);
        assertFalse(files[0].exists());
        assertTrue(view.isFinishing());
    }

    /** Selection mode counts, refuses an empty delete, and back leaves selection mode before closing. */
    @Test
    public void selectionModeRules() throws Exception {
        saved(2);
        CreationActivity act = start(CreationActivity.class, null);
        RecyclerView grid = grid(act, 2);
        TextView title = act.findViewById(R.id.txt_selectedST);
        grid.getChildAt(0).performLongClick();
        assertEquals("1 Selected", title.getText().toString());
        // A tap in selection mode toggles the item, and selection mode stays on even at zero
        // selected.
        grid.getChildAt(0).performClick();
        assertEquals("0 Selected", title.getText().toString());
        act.findViewById(R.id.img_deleteST).performClick();
        assertEquals("No Image Selected", ShadowToast.getTextOfLatestToast());
        // No dialog at all shows that the confirm step is skipped when nothing is selected.
        assertNull(ShadowDialog.getLatestDialog());
        grid.getChildAt(1).performLongClick();
        act.findViewById(R.id.img_backST).performClick();
        assertEquals(View.GONE, act.findViewById(R.id.layout_selectiontoolbar).getVisibility());
        // grid(act, 2) is called again to wait for the grid to settle before its child is used.
        grid(act, 2).getChildAt(1).performLongClick();
        act.onBackPressed();
        assertFalse(act.isFinishing());
        assertEquals(View.GONE, act.findViewById(R.id.layout_selectiontoolbar).getVisibility());
        assertEquals(View.VISIBLE, act.findViewById(R.id.layout_defaulttoolbar).getVisibility());
        // Outside selection mode a tap opens the viewer instead of toggling the item.
        grid(act, 2).getChildAt(1).performClick();
        assertEquals(1, shadowOf(act).getNextStartedActivity().getIntExtra("position", -1));
        act.onBackPressed();
        assertTrue(act.isFinishing());
    }

    /** Back from the viewer after deleting the last image, My creations rescans and says it is empty. */
    @Test
    public void creationsRescanOnReturnFromViewer() throws Exception {
        File[] files = saved(1);
        CreationActivity act = start(CreationActivity.class, null);
        grid(act, 1).getChildAt(0).performClick();
        // started.get(0) is the creations controller, since it was the first one started in this
        // test. Pausing it and later resuming it is what leads to the rescan.
        started.get(0).pause();
        CreationViewActivity view = start(CreationViewActivity.class, shadowOf(act).getNextStartedActivity());
        delete(view);
        assertTrue(view.isFinishing());
        assertFalse(files[0].exists());
        started.get(0).resume();
        TestSupport.waitFor(() -> act.findViewById(R.id.txtNoImageSaved).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, act.findViewById(R.id.recycler_view).getVisibility());
    }

    /** The viewer shares a FileProvider content uri, and a vanished image is reported and closes the viewer. */
    @Test
    public void viewerSharesContentUriAndReportsMissingImage() throws Exception {
        File[] files = saved(2);
        CreationViewActivity view = viewer(files, 1);
        view.findViewById(R.id.btn_sharefullgallery).performClick();
        Uri shared = streamOf(shadowOf(view).getNextStartedActivity());
        // The shared uri must be a content uri from the app's FileProvider authority, and not a
        // file uri.
        assertEquals("content", shared.getScheme());
        assertEquals("photo.villa.editor.editoreye.provider", shared.getAuthority());
        try (InputStream in = app.getContentResolver().openInputStream(shared)) {
            assertArrayEquals(Files.readAllBytes(files[1].toPath()), in.readAllBytes());
        }
        // The file vanishes outside the app, so the delete below finds nothing to remove, and the
        // counter stays 2/2.
        assertTrue(files[1].delete());
        view.findViewById(R.id.btn_deletefullgallery).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Image not found", ShadowToast.getTextOfLatestToast());
        assertEquals("2/2", counter(view));
        view.findViewById(R.id.btn_sharefullgallery).performClick();
        assertEquals("Image not found", ShadowToast.getTextOfLatestToast());
        // After the second missing-image report the viewer closes itself.
        assertTrue(view.isFinishing());
    }

    /**
     * Every activity goes through here so that tearDown can close it. A null intent leaves
     * Robolectric to build a default launch intent.
     */
    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        started.add(c);
        return c.setup().get();
    }

    private File folder() {
        return new File(Environment.getExternalStorageDirectory(), AppConstants.FOLDER_NAME);
    }

    /**
     * Installs a fresh media-store stub, writes n single-colour 60x60 PNGs named img0.png onward
     * into the creations folder, registers each one, and returns the folder listing in whatever
     * order the file system gives. n must not exceed the three entries of COLORS.
     */
    private File[] saved(int n) throws Exception {
        MediaStoreProvider store = MediaStoreProvider.install();
        for (int i = 0; i < n; i++) {
            store.addImage(png(new File(folder(), "img" + i + ".png"), COLORS[i]));
        }
        return folder().listFiles();
    }

    /**
     * Reads the fourth character of img<N>.png, so it only works for single-digit names: img2.png
     * gives 2.
     */
    private static int indexOf(File file) {
        return file.getName().charAt(3) - '0';
    }

    private static File png(File file, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static String[] paths(File[] files) {
        String[] out = new String[files.length];
        for (int i = 0; i < files.length; i++) out[i] = files[i].getAbsolutePath();
        return out;
    }

    /**
     * Counts pixels equal to the colour exactly, with no tolerance, by visiting every pixel of the
     * bitmap.
     */
    private static int count(Bitmap bitmap, int color) {
        int n = 0;
        for (int x = 0; x < bitmap.getWidth(); x++)
            for (int y = 0; y < bitmap.getHeight(); y++) if (bitmap.getPixel(x, y) == color) n++;
        return n;
    }

    /**
     * Reads the middle pixel of the drawable's bitmap. Integer halves pick the lower-right of the
     * four middle pixels on even sizes.
     */
    private static int centre(Drawable d) {
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static Bitmap bitmap(Activity activity, int id) {
        // The cast assumes the view holds a BitmapDrawable; any other drawable makes the helper
        // throw.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    /**
     * Waits until the adapter count and the number of laid-out children both equal n, so that
     * getChildAt(i) matches position i. This holds only while every item fits on screen.
     */
    private static RecyclerView grid(CreationActivity act, int n) throws Exception {
        RecyclerView grid = act.findViewById(R.id.recycler_view);
        TestSupport.waitFor(() -> grid.getAdapter().getItemCount() == n && grid.getChildCount() == n);
        return grid;
    }

    /**
     * Builds the same extras the creations grid sends: the start position, the paths in order and
     * their count.
     */
    private CreationViewActivity viewer(File[] files, int position) {
        Intent intent = new Intent(app, CreationViewActivity.class).putExtra("position", position)
                .putExtra("filepath", paths(files)).putExtra("size", files.length);
        return start(CreationViewActivity.class, intent);
    }

    private static String counter(Activity activity) {
        return ((TextView) activity.findViewById(R.id.lbl_count)).getText().toString();
    }

    /**
     * Clicks the viewer's delete button and confirms the dialog it opens.
     */
    private static void delete(Activity view) {
        view.findViewById(R.id.btn_deletefullgallery).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * Clicks a button of the most recent dialog, then drains the main looper so that everything
     * the click posted has run before the next assertion.
     */
    private static void press(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sharing goes through a chooser, and the uri sits in EXTRA_STREAM of the intent it wraps.
     */
    private static Uri streamOf(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
    }
}
