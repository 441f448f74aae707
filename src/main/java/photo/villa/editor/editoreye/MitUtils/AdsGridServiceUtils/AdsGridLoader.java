package photo.villa.editor.editoreye.MitUtils.AdsGridServiceUtils;

import android.app.Activity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import photo.villa.editor.editoreye.MitUtils.LoadMakSekure;

/**
 * Asks the promotion service for its promoted apps and hands them to the activity, which must
 * implement AdsGridCallback. The request starts at construction; the lists stay empty until
 * onAdsLoaded, which is not called when the request fails.
 */
public class AdsGridLoader {
    public interface AdsGridCallback {
        void onAdsLoaded();
    }

    /** Every promoted app (exit and trending screens). */
    public ArrayList<AppItem> appList = new ArrayList<AppItem>();
    /** The service's picks for the splash screen. */
    public ArrayList<AppItem> splashAppList = new ArrayList<AppItem>();
    /** The service's picks for the settings screen. */
    public ArrayList<AppItem> settingsAppList = new ArrayList<AppItem>();

    public AdsGridLoader(final Activity activity) {
        // The base address must end in "/", because the endpoint name is appended directly.
        String url = new LoadMakSekure(activity).MitAdsService() + "app_list";
        // Volley delivers the response and the error on the main thread.
        AppController.getInstance().addToRequestQueue(new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The activity is cast to AdsGridCallback, so an activity not implementing
                        // it throws ClassCastException, which is not caught here.
                        try {
                            JSONArray apps = response.getJSONArray("apps");
                            for (int i = 0; i < apps.length(); i++) {
                                JSONObject app = apps.getJSONObject(i);
                                // "package", "name" and "icon" are required. A missing one stops
                                // the parse: onAdsLoaded is not called, and the items already read
                                // stay in the lists.
                                AppItem item = new AppItem(app.getString("package"), app.getString("name"), app.getString("icon"));
                                appList.add(item);
                                // A missing flag counts as false. An app in both picks is the same
                                // AppItem in each list.
                                if (app.optBoolean("splash")) {
                                    splashAppList.add(item);
                                }
                                if (app.optBoolean("settings")) {
                                    settingsAppList.add(item);
                                }
                            }
                            ((AdsGridCallback) activity).onAdsLoaded();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failure is only logged; the lists stay empty and no callback follows.
                        error.printStackTrace();
                    }
                }));
    }
}
