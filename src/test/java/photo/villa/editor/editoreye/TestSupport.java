package photo.villa.editor.editoreye;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Shared test helpers: waiting for work on other threads, and reading what a screen shows. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 10 seconds, polling every 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // The looper is idled before the first check, so queued main-thread work runs even
            // when the condition already holds.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }

    /** Makes the screen's interstitial field load an ad, which the stand-in then does not display. */
    public static void adLoads(Activity activity, String field) throws Exception {
        // getDeclaredField looks only at fields declared by the activity's exact class, not by its
        // superclasses.
        Field f = activity.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(activity, new StartAppAd(activity) {
            @Override
            public void loadAd(AdEventListener listener) {
                // Reports success at once on the calling thread, with no network involved.
                listener.onReceiveAd(this);
            }
        });
    }

    /** The texts of the visible TextViews below root, grid cells included, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not visible hides its whole subtree, even if its children are visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // Cells are built from the adapter, not taken from the laid-out children. This
                // counts cells that are off screen, and skips the AdapterView's own child views.
                collect(list.getAdapter().getView(i, null, list), out);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
