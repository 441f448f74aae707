/*
 * Entry screen with start, privacy and trending-apps buttons, a native ad, a promoted-apps grid
 * and a server check for a newer version. When online, moves to MainActivity or ExitActivity go
 * through loadAdThenStart. That hands the target intent to AdEventHandler and AdDisplayHandler, so
 * the target opens after an interstitial or after the ad fails; offline the target starts
 * directly. onCreate registers CloseReceiver so an ACTION_CLOSE broadcast finishes this screen,
 * and onDestroy unregisters it. checkVersion posts the package name and version code, and a true
 * flag leads to showUpdateDialog, whose Remind Me Later choice holds the dialog back for a week
 * through stored preferences.
 */
package photo.villa.editor.editoreye.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.startapp.android.publish.ads.nativead.NativeAdDetails;
import com.startapp.android.publish.ads.nativead.NativeAdPreferences;
import com.startapp.android.publish.ads.nativead.StartAppNativeAd;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import photo.villa.editor.editoreye.MitUtils.AppLinks;
import photo.villa.editor.editoreye.MitUtils.AdsGridServiceUtils.AdsGridAdapter;
import photo.villa.editor.editoreye.MitUtils.AdsGridServiceUtils.AppController;
import photo.villa.editor.editoreye.MitUtils.AdsGridServiceUtils.AdsGridLoader;
import photo.villa.editor.editoreye.MitUtils.AdsGridServiceUtils.TrendingAppActivity;
import photo.villa.editor.editoreye.MitUtils.LoadMakSekure;
import photo.villa.editor.editoreye.MitUtils.UnderlineTextView;
import photo.villa.editor.editoreye.R;
import photo.villa.editor.editoreye.utils.AppPrefs;

public class SplashActivity extends AppCompatActivity implements View.OnClickListener, AdsGridLoader.AdsGridCallback {
    /**
     * Days the update dialog is held back after Remind Me Later; multiplied by
     * DateUtils.DAY_IN_MILLIS, this gives 604,800,000 ms.
     */
    private static final int WEEK_DAYS = 7;
    /**
     * Static, so the value lasts for the whole process; zero means Remind Me Later has not been
     * tapped since the process started.
     */
    private static long firstLaunchTime = 0;
    /**
     * The last update dialog shown; showUpdateDialog is static, so the dialog is kept here, and
     * onDestroy clears it.
     */
    private static AlertDialog alertDialog;
    Boolean remindMeLater;

    /**
     * Broadcast action that makes CloseReceiver finish this screen.
     */
    public static final String CLOSE_ACTION = "ACTION_CLOSE";
    CloseReceiver closeReceiver;
    ImageView startButton, privacyPolicyButton, trendingButton;
    GridView adsGridView;
    LinearLayout adsTextLayout;
    AdsGridLoader adsLoader;
    Activity activity;
    boolean updateFlag;
    private LoadMakSekure sekureLoader;
    private String baseUrl = "";

    /**
     * Built with this activity in the field initializer. loadAdThenStart loads it and
     * AdEventHandler calls showAd on it, so both steps use the same object.
     */
    StartAppAd startAppAd = new StartAppAd(this);
    private StartAppNativeAd nativeAd;
    private AdEventListener nativeAdListener;

    UnderlineTextView privacyLink;

    /**
     * The native ad and its listener are created before onCreate runs; the listener looks up
     * nativeAdLayout only when a callback arrives.
     */
    public SplashActivity() {
        this.nativeAd = new StartAppNativeAd(this);
        this.nativeAdListener = new AdEventListener() {

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                // On failure, black error text is placed where the ad would have appeared.
                LinearLayout nativeAdLayout = (LinearLayout) findViewById(R.id.nativeAdLayout);
                TextView tv = new TextView(SplashActivity.this);
                tv.setTextColor(Color.parseColor("#000000"));
                tv.setText("Error while loading Native Ad");
                nativeAdLayout.addView(tv);
            }

            @Override
            public void onReceiveAd(Ad ad) {
                ArrayList<NativeAdDetails> adsList = nativeAd.getNativeAds();
                // Only one ad is requested, so only the first entry is used; an empty list returns
                // and leaves the layout untouched.
                NativeAdDetails ad1 = adsList.size() > 0 ? adsList.get(0) : null;
                if (ad1 == null) {
                    return;
                }

                LinearLayout nativeAdLayout = (LinearLayout) findViewById(R.id.nativeAdLayout);

                ImageView img = new ImageView(SplashActivity.this);
                img.setImageBitmap(ad1.getImageBitmap());
                nativeAdLayout.addView(img);

                TextView tv = new TextView(SplashActivity.this);
                // Joins the ad's fields into one text, separated by blank lines, shown under the
                // image.
                String nativeAdDetails =
                        "Title: " + ad1.getTitle() + "\n\n" +
                                "Description: " + ad1.getDescription() + "\n\n" +
                                "Rating: " + ad1.getRating() + "\n\n" +
                                "ImageUrl: " + ad1.getImageUrl() + "\n\n" +
                                "SecondaryImageUrl: " + ad1.getSecondaryImageUrl()
                        ;

                tv.setTextColor(Color.parseColor("#000000"));
                tv.setText(nativeAdDetails);
                nativeAdLayout.addView(tv);
                // Registers the whole layout, image and text together, as the ad's interactive
                // area.
                ad1.registerViewForInteraction(nativeAdLayout);
            }
        };
    }

    private void initViews() {
        this.adsGridView = (GridView) findViewById(R.id.ads_gridview);
        this.adsTextLayout = (LinearLayout) findViewById(R.id.layout_adstext);
        this.startButton = (ImageView) findViewById(R.id.btn_start);
        this.privacyPolicyButton = (ImageView) findViewById(R.id.btn_privacypolicy);
        this.trendingButton = (ImageView) findViewById(R.id.btn_trendingapp);
        this.startButton.setOnClickListener(this);
        this.privacyPolicyButton.setOnClickListener(this);
        this.trendingButton.setOnClickListener(this);
    }

    /**
     * Shows an interstitial before the target screen; the screen opens after the ad closes, or if
     * no ad loads or shows.
     */
    public void loadAdThenStart(Intent i) {
        // Each call makes a new AdEventHandler holding this activity and the target intent; that
        // handler opens the target itself when no ad arrives.
        startAppAd.loadAd(new AdEventHandler(this,i));
    }

    @Override
    public void onAdsLoaded() {
        // Only a null list is skipped; an empty list still makes the grid and its heading visible,
        // with no cells.
        if (adsLoader.splashAppList != null) {
            adsGridView.setVisibility(View.VISIBLE);
            adsTextLayout.setVisibility(View.VISIBLE);
            AdsGridAdapter adapter = new AdsGridAdapter(this.activity, R.layout.ads_griditem, this.adsLoader.splashAppList);
            this.adsGridView.setAdapter(adapter);
            this.adsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes splashAppList, which backs the adapter, so the tap maps
                    // to that app's package and opens its store details page.
                    String pkgName = SplashActivity.this.adsLoader.splashAppList.get(position).getAppPackage();
                    SplashActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName + "&&referrer=photo.villa.editor.editoreye")));
                }
            });
        }
    }

    /**
     * Back does not finish this screen; it opens ExitActivity, after an interstitial when online.
     */
    public void onBackPressed() {
        if(isOnline(getApplicationContext())){
            loadAdThenStart(new Intent(getApplicationContext(), ExitActivity.class));
        }else{
            startActivity(new Intent(getApplicationContext(), ExitActivity.class));
        }

    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_privacypolicy:
                AppLinks.openPrivacyPolicy(this.activity);
                return;
            case R.id.btn_start:
                // Online starts go through the interstitial; offline the ad step is skipped and
                // MainActivity opens at once.
                if(isOnline(getApplicationContext())){
                    loadAdThenStart(new Intent(getApplicationContext(), MainActivity.class));
                }else{
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(i);
                }
                return;
            case R.id.btn_trendingapp:
                startActivity(new Intent(getApplicationContext(), TrendingAppActivity.class));
                return;
            default:
                return;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts the SDK before the native ad load below and disables the SDK's own splash ad.
        StartAppSDK.init(this, getString(R.string.StartAppId), true);
        StartAppAd.disableSplash();

        // Requests one native ad with automatic bitmap download; the listener from the constructor
        // fills nativeAdLayout when the SDK answers.
        nativeAd.loadAd(new NativeAdPreferences()
                .setAdsNumber(1)
                .setAutoBitmapDownload(true)
                .setPrimaryImageSize(2), nativeAdListener);
        setContentView(R.layout.activity_splash);

        // Registered here and unregistered in onDestroy; the two calls must stay paired, because
        // unregistering a receiver that was never registered throws.
        IntentFilter intentFilter = new IntentFilter(CLOSE_ACTION);
        closeReceiver = new CloseReceiver();
        registerReceiver(closeReceiver, intentFilter);

        this.activity = this;
        initViews();
        this.adsLoader = new AdsGridLoader(this.activity);

        privacyLink = (UnderlineTextView) findViewById(R.id.privacy);
        privacyLink.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppLinks.openPrivacyPolicy(SplashActivity.this.activity);
            }
        });

        // LoadMakSekure supplies the base URL, and checkVersion appends the endpoint name to it,
        // so checkVersion must run after baseUrl is set.
        sekureLoader = new LoadMakSekure(activity);
        baseUrl = sekureLoader.MitAdsService();
        checkVersion();
    }

    class CloseReceiver extends BroadcastReceiver {

        CloseReceiver(){}

        @Override
        public void onReceive(Context context, Intent intent) {

            // Compares the action again, even though the filter admits only CLOSE_ACTION.
            if(intent.getAction().equals(CLOSE_ACTION))
                finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(closeReceiver);
        // Lets the dialog, and the screen it was shown on, be freed.
        alertDialog = null;
    }

    /**
     * Sends a form-encoded POST through the app-wide Volley queue and handles the reply in the
     * listener. The error listener is empty, so a failed check shows nothing.
     */
    public void checkVersion() {
        try {
            String url = baseUrl + "check_version_code";
            // A POST; parameters are form-encoded by the overrides below.
            StringRequest request = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // Expects a JSON object with a boolean "flag". A missing or
                                // non-boolean flag throws JSONException, which is printed, and no
                                // dialog appears.
                                JSONObject jsonObj = new JSONObject(response);
                                updateFlag = jsonObj.getBoolean("flag");
                                remindMeLater  = AppPrefs.getInstance().getBoolean("is_remind_me_later");
                                // A default of 0 means no reminder date has been stored.
                                Long dateFirstLaunch = AppPrefs.getInstance()
                                        .getLong("date_first_launch", 0);

                                // A screen that has finished or been destroyed shows no dialog.
                                if (updateFlag && !isFinishing() && !isDestroyed()) {      // update app is available
                                    // Suppose a reminder was stored at time T: the dialog returns
                                    // only once the current time is at least T + 7 × 86,400,000
                                    // ms, so a check six days later shows nothing. With no
                                    // reminder, the dialog shows every time the flag is true.
                                    if (remindMeLater) {

                                        // show again once a week has passed since "Remind Me Later"
                                        if (System.currentTimeMillis() >= dateFirstLaunch + WEEK_DAYS * DateUtils.DAY_IN_MILLIS) {
                                            showUpdateDialog(activity);
                                        }
                                    } else {
                                        showUpdateDialog(activity);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("package_name", activity.getPackageName());
                    // Sends the fixed value 4 as version_code, together with the package name.
                    params.put("version_code", String.valueOf(4));
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }
            };
            // The request runs asynchronously, so onCreate returns before any dialog can appear,
            // and the listener checks isFinishing and isDestroyed for that reason.
            AppController.getInstance().addToRequestQueue(request);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when an active network exists and is connected; a network that is still connecting
     * counts as offline.
     */
    public boolean isOnline(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return (connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isConnected());
    }

    /**
     * Builds and shows the dialog on the given activity. Each button writes preferences that
     * checkVersion reads on later launches.
     */
    public static void showUpdateDialog(final Activity activity) {
        alertDialog = new AlertDialog.Builder(
                activity,R.style.MyAlertDialogStyle)
                .setTitle("New update available!")
                .setMessage("New Update Availble to download. \nPlease Update This app to enjoy latest features." +
                        "We have removed some minor bugs for you. \nThanks you.")
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Update clears the reminder, so later checks show the dialog again at
                        // once, then opens this package's store page.
                        AppPrefs.getInstance().putBoolean("is_remind_me_later", false);
                        AppLinks.openAppInStore(activity,activity.getPackageName());
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Remind Me Later", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {


                        // Only the first tap in a process writes the date and the flag; later taps
                        // in the same process leave the stored date unchanged.
                        if (firstLaunchTime == 0) {
                            firstLaunchTime = System.currentTimeMillis();
                            AppPrefs.getInstance().putLong("date_first_launch", firstLaunchTime);
                            AppPrefs.getInstance().putBoolean("is_remind_me_later", true);

                        }

                        dialog.dismiss();
                    }
                })
                .create();
        alertDialog.setCancelable(true);
        alertDialog.show();
    }
}
