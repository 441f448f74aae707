package photo.villa.editor.editoreye.MitUtils.AdsGridServiceUtils;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * The application; holds the one Volley queue for all network requests.
 */
public class AppController extends Application {
    private static AppController instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set once when the process starts, so getInstance is usable by anything running after
        // that.
        instance = this;
    }

    public static AppController getInstance() {
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        // The queue is built on the first request and reused for every later one.
        if (requestQueue == null) {
            // Built by hand: Volley.newRequestQueue also names the Apache HTTP client, which this
            // platform no longer has.
            requestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")),
                    new BasicNetwork(new HurlStack()));
            requestQueue.start();
        }
        // Requests added before start would not run; the queue is started before this line on
        // every path.
        requestQueue.add(request);
    }
}
