/*
 * Robolectric tests that drive the app's launch, main, trending, exit and settings screens against
 * a local promotion server started before each test and stopped after it. Each test builds screens
 * with Robolectric, clicks views or menu items, and checks the intent each screen starts next, the
 * dialogs shown or the texts and visibility of views. Work that arrives from the network is
 * awaited by running the main looper until a condition holds or Volley's queue is empty. Static
 * and stored state is reset in setUp so each test begins as a first launch.
 */
package photo.villa.editor.editoreye;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.RequestQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Set;
import java.util.function.Predicate;

import photo.villa.editor.editoreye.MitUtils.AdsGridServiceUtils.AppController;
import photo.villa.editor.editoreye.MitUtils.AdsGridServiceUtils.TrendingAppActivity;
import photo.villa.editor.editoreye.activity.ExitActivity;
import photo.villa.editor.editoreye.activity.MainActivity;
import photo.villa.editor.editoreye.activity.SettingsActivity;
import photo.villa.editor.editoreye.activity.SplashActivity;
import photo.villa.editor.editoreye.utils.AppPrefs;
import stubs.promo.PromoService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch screen, main menu links, trending, exit, settings and the refused-permission snackbar. */
@RunWith(RobolectricTestRunner.class)
public class LaunchFlowTest {
    private static final String PKG = "photo.villa.editor.editoreye";
    /**
     * The store search page expected from "more apps" links; the %20 is the URL-encoded space in
     * the publisher name.
     */
    private static final String MORE = "market://search?q=pub:Photo%20Villa";
    /**
     * The expected store page for this app itself, used by rate-us links and by the update
     * dialog's Update button.
     */
    private static final String RATE = "market://details?id=" + PKG;
    /**
     * One week in milliseconds: 7 * 24 * 60 * 60 * 1000 = 604800000.
     */
    private static final long WEEK = 604800000L;
    /**
     * Null once a test has stopped it itself, so tearDown does not stop it a second time.
     */
    private PromoService service;

    @Before
    public void setUp() throws Exception {
        // The field is static, so its value would carry over from one test to the next in the same
        // JVM; setLong(null, ...) works only because it is static.
        Field first = SplashActivity.class.getDeclaredField("firstLaunchTime");
        first.setAccessible(true);
        first.setLong(null, 0);
        // commit() rather than apply() so the stored values are gone before the screen under test
        // reads them.
        app().getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().clear().commit();
        // The server listens on the port named in the app's own service URL, so the app's requests
        // reach it unchanged; a URL without a port would give -1 here.
        service = PromoService.start(Uri.parse(app().getString(R.string.ads_service_url)).getPort());
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.stop();
        }
    }

    /** Launch shows the splash apps and the update dialog; Remind Me Later keeps it away this week. */
    @Test
    public void launchShowsGridAndUpdateDialog() throws Exception {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(PKG);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        GridView grid = splash.findViewById(R.id.ads_gridview);
        // The grid's adapter is set only after the app list arrives from the server on another
        // thread, so the test waits for it.
        TestSupport.waitFor(() -> grid.getAdapter() != null);
        assertEquals(Arrays.asList("Collage Maker", "Blur Background", "Sticker Studio", "Frame Gallery"), TestSupport.texts(grid));
        assertTrue(TestSupport.texts(splash.getWindow().getDecorView()).contains("Error while loading Native Ad"));
        // Taken before the click so the stored launch date can be checked to fall between this
        // moment and the end of the click.
        long before = System.currentTimeMillis();
        Dialog dialog = dialog();
        assertTrue(TestSupport.texts(dialog.getWindow().getDecorView()).contains("New update available!"));
        button(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertTrue(AppPrefs.getInstance().getBoolean("is_remind_me_later"));
        long stored = AppPrefs.getInstance().getLong("date_first_launch", 0);
        // The click stores the current time, so the stored value must lie inside the window
        // measured around it.
        assertTrue(stored >= before && stored <= System.currentTimeMillis());
        // A second launch within the week must show no new dialog; settle waits until its requests
        // have finished, so a late dialog would already count.
        open(SplashActivity.class);
        settle();
        // Robolectric keeps every dialog shown during the test, so 1 means only the first launch's
        // dialog appeared.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    /** A reminder older than a week shows the dialog again; Update clears it and opens this app's page. */
    @Test
    public void reminderExpiresAndUpdateOpensStore() throws Exception {
        AppPrefs.getInstance().putBoolean("is_remind_me_later", true);
        // One week and one minute ago, just past the reminder's limit, so the dialog must appear
        // again.
        AppPrefs.getInstance().putLong("date_first_launch", System.currentTimeMillis() - WEEK - 60000);
        SplashActivity splash = open(SplashActivity.class);
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(AppPrefs.getInstance().getBoolean("is_remind_me_later"));
        assertEquals(RATE, url(splash));
    }

    /** A version answer that arrives after the launch screen has finished shows no dialog. */
    @Test
    public void lateVersionAnswerShowsNoDialog() throws Exception {
        // Only create() runs before finish(), so the version request is sent but the screen is
        // gone when the answer arrives.
        Robolectric.buildActivity(SplashActivity.class, new Intent(app(), SplashActivity.class)).create().get().finish();
        // Waits for the version request to complete so its answer has had the chance to show a
        // dialog.
        settle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Start opens the main screen; back on the launch screen opens the exit screen. */
    @Test
    public void startOpensMainAndBackOpensExit() {
        SplashActivity splash = open(SplashActivity.class);
        click(splash, R.id.btn_start);
        // next() takes the intent off the queue, so the later next() call returns the exit intent
        // rather than this one.
        assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());
        splash.onBackPressed();
        assertEquals(ExitActivity.class.getName(), next(splash).getComponent().getClassName());
    }

    /** Privacy, more apps and rate us from the main menu, the launch screen and settings. */
    @Test
    public void linksOpenTheirPages() {
        String privacy = app().getString(R.string.privacy_url);
        MainActivity main = open(MainActivity.class);
        menu(main, R.id.menu_privacy_policy);
        assertEquals(privacy, url(main));
        menu(main, R.id.menu_moreapp);
        assertEquals(MORE, url(main));
        menu(main, R.id.menu_rateus);
        assertEquals(RATE, url(main));
        SplashActivity splash = open(SplashActivity.class);
        click(splash, R.id.btn_privacypolicy);
        assertEquals(privacy, url(splash));
        // A second view on the launch screen that also leads to the privacy page.
        click(splash, R.id.privacy);
        assertEquals(privacy, url(splash));
        SettingsActivity settings = open(SettingsActivity.class);
        click(settings, R.id.btn_moreappsST);
        assertEquals(MORE, url(settings));
    }

    /** Trending lists every promoted app; a tap opens that app's store page. */
    @Test
    public void trendingListsAllAppsAndOpensStore() throws Exception {
        SplashActivity splash = open(SplashActivity.class);
        click(splash, R.id.btn_trendingapp);
        Intent intent = next(splash);
        assertEquals(TrendingAppActivity.class.getName(), intent.getComponent().getClassName());
        TrendingAppActivity trending = Robolectric.buildActivity(TrendingAppActivity.class, intent).setup().get();
        GridView grid = trending.findViewById(R.id.trending_gridview);
        TestSupport.waitFor(() -> grid.getAdapter() != null);
        assertEquals(Arrays.asList("Collage Maker", "Blur Background", "Sticker Studio", "Text Art", "Frame Gallery",
                "Beauty Camera"), TestSupport.texts(grid));
        // Position 3 is "Text Art", the fourth name in the list checked above.
        grid.performItemClick(null, 3, 3);
        assertEquals("com.example.text.art", Uri.parse(url(trending)).getQueryParameter("id"));
    }

    /** No closes only the exit screen; Yes closes the launch screen too. */
    @Test
    public void exitYesClosesAllNoOnlyItself() {
        SplashActivity splash = open(SplashActivity.class);
        ExitActivity exit = open(ExitActivity.class);
        // No must finish only the exit screen, leaving the launch screen open below it.
        click(exit, R.id.txt_no);
        assertTrue(exit.isFinishing());
        assertFalse(splash.isFinishing());
        exit = open(ExitActivity.class);
        // Yes must also finish the launch screen opened at the start of this test.
        click(exit, R.id.txt_yes);
        assertTrue(exit.isFinishing());
        assertTrue(splash.isFinishing());
    }

    /** The exit screen's grid lists every app and its menu opens more apps, rate us and privacy. */
    @Test
    public void exitGridAndMenu() throws Exception {
        ExitActivity exit = open(ExitActivity.class);
        GridView grid = exit.findViewById(R.id.ads_gridview);
        TestSupport.waitFor(() -> grid.getAdapter() != null);
        assertEquals(6, TestSupport.texts(grid).size());
        // Position 5 is the last of the 6 cells, the "Beauty Camera" entry.
        grid.performItemClick(null, 5, 5);
        assertEquals("com.example.beauty.camera", Uri.parse(url(exit)).getQueryParameter("id"));
        menu(exit, R.id.menu_moreapp);
        assertEquals(MORE, url(exit));
        menu(exit, R.id.menu_rateus);
        assertEquals(RATE, url(exit));
        menu(exit, R.id.menu_privacy_policy);
        assertEquals(app().getString(R.string.privacy_url), url(exit));
    }

    /** Settings (from the main screen) shows the settings apps; rate and privacy open their pages. */
    @Test
    public void settingsShowsAppsAndLinks() throws Exception {
        MainActivity main = open(MainActivity.class);
        click(main, R.id.btn_settingsCS);
        // Built from the intent the main screen started, so the settings screen is opened as a
        // user reaches it.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next(main)).setup().get();
        GridView grid = settings.findViewById(R.id.ads_gridview);
        TestSupport.waitFor(() -> grid.getAdapter() != null);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.layout_adsview_setting).getVisibility());
        assertEquals(Arrays.asList("Collage Maker", "Sticker Studio", "Text Art"), TestSupport.texts(grid));
        click(settings, R.id.btn_ratenowST);
        assertEquals(RATE, url(settings));
        click(settings, R.id.btn_privacyST);
        assertEquals(app().getString(R.string.privacy_url), url(settings));
    }

    /** With the service down the launch and settings grids and their headings stay hidden. */
    @Test
    public void serviceDownHidesGrids() throws Exception {
        // Stopped before any screen is opened, so every request to the service fails.
        service.stop();
        // Cleared so tearDown does not stop the server again.
        service = null;
        SplashActivity splash = open(SplashActivity.class);
        SettingsActivity settings = open(SettingsActivity.class);
        // Waits until the failed requests are done, so the grids have been hidden if they are
        // going to be.
        settle();
        assertEquals(View.GONE, splash.findViewById(R.id.ads_gridview).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.layout_adstext).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.ads_gridview).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.layout_adsview_setting).getVisibility());
    }

    /** A refused permission shows the snackbar whose SETTING opens the app's details. */
    @Test
    public void refusedPermissionShowsSettingSnackbar() {
        MainActivity main = open(MainActivity.class);
        click(main, R.id.btn_galleryCS);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // One result per requested permission, all refused.
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        // Runs the main looper so the snackbar raised by the result is laid out and visible.
        idle();
        View root = main.getWindow().getDecorView();
        assertTrue(TestSupport.texts(root).contains(app().getString(R.string.runtime_permission_msg)));
        // The snackbar's action is found by its text because it has no id in this app's layouts;
        // find returns null when nothing matches, which would fail here.
        find(root, v -> v instanceof TextView && "SETTING".equals(((TextView) v).getText().toString())).performClick();
        Intent intent = next(main);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:" + PKG, intent.getDataString());
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T open(Class<T> type) {
        // setup() takes the screen through create, start and resume, so it is visible and its
        // start-up work has begun.
        return Robolectric.buildActivity(type, new Intent(app(), type)).setup().get();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs tasks the click posted, so any activity it starts is recorded before the caller
        // checks.
        idle();
    }

    private static Intent next(Activity activity) {
        // Idles first so posted startActivity calls have run; getNextStartedActivity removes the
        // intent it returns and gives null when none is left.
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String url(Activity activity) {
        Intent intent = next(activity);
        // Every link in the app is expected to open as a VIEW intent; the returned string is its
        // data URI.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    private static Dialog dialog() throws Exception {
        // Waits until a dialog is both created and showing, as the update dialog is raised only
        // after the version answer arrives.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static void button(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        // Lets the button's work, such as starting the store page, run before the caller checks.
        idle();
    }

    private static void menu(Activity activity, int id) {
        // The menu opens as a popup window, not the activity's options menu, so its list is read
        // from the latest popup Robolectric recorded.
        click(activity, R.id.option_menu);
        ListView list = (ListView) find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                v -> v instanceof ListView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are matched by menu id rather than position; if no item has the id, nothing is
            // clicked and the caller's next check fails.
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == id) {
                list.performItemClick(null, i, i);
            }
        }
        idle();
    }

    private static View find(View view, Predicate<View> test) {
        // Depth-first, parent before children, so the first match in layout order is returned.
        if (test.test(view)) {
            return view;
        }
        // The ViewGroup test in the loop condition stops recursion at leaf views.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void settle() throws Exception {
        // Reaches into Volley's queue to learn whether any request is still in flight, since the
        // app exposes no such signal.
        Field field = AppController.class.getDeclaredField("requestQueue");
        field.setAccessible(true);
        Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
        current.setAccessible(true);
        // The set is changed from Volley's worker threads as requests finish, so it is read under
        // its own lock; it is empty once every request sent so far has completed.
        Set<?> pending = (Set<?>) current.get(field.get(AppController.getInstance()));
        TestSupport.waitFor(() -> {
            synchronized (pending) {
                return pending.isEmpty();
            }
        });
    }
}
