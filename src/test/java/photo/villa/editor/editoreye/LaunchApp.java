/*
 * Starts PromoService, opens the app's launcher activity and waits for its title text, then prints
 * the screen's and any open dialog's texts and saves a picture; the service is stopped however the
 * test ends.
 */
package photo.villa.editor.editoreye;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import stubs.promo.PromoService;

/**
 * The start: runs the promotion-service stand-in, launches the launcher activity under Robolectric,
 * prints what the launch screen shows and saves its picture. Run with mvn -q test -Dtest=LaunchApp.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // The service listens on the port of the ads_service_url resource; Uri.getPort gives -1
        // when the URL names none.
        PromoService service = PromoService.start(android.net.Uri.parse(context.getString(R.string.ads_service_url)).getPort());
        try {
            Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // The launcher class is loaded by name; asSubclass throws ClassCastException if it is
            // not an Activity.
            Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
            // Printing waits until the literal title text appears among the window's texts.
            TestSupport.waitFor(() -> TestSupport.texts(activity.getWindow().getDecorView()).contains("Sticker Studio"));
            System.out.println("Launch screen (" + type.getSimpleName() + "):");
            for (String text : TestSupport.texts(activity.getWindow().getDecorView())) {
                System.out.println("  " + text);
            }
            // getLatestDialog is null when no dialog has been shown, and a dismissed one is
            // skipped.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog:");
                for (String text : TestSupport.texts(dialog.getWindow().getDecorView())) {
                    System.out.println("  " + text);
                }
            }
            View root = activity.getWindow().getDecorView();
            // The decor view must have a non-zero size for createBitmap to succeed.
            Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            // The path is relative to the working directory, so a target directory must exist
            // there.
            try (FileOutputStream out = new FileOutputStream("target/launch-screen.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: target/launch-screen.png");
        } finally {
            // Runs even when launching or waiting fails, so the service's port is released.
            service.stop();
        }
    }
}
