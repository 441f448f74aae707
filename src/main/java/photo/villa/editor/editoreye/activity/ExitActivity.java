/*
 * Shows the exit confirmation screen: "yes" closes the app's activities and "no" just closes this
 * screen. On creation it also starts loading one native ad, which nativeAdListener draws into
 * nativeAdLayout or replaces with an error line, and it creates an AdsGridLoader whose results
 * come back through onAdsLoaded as a grid of app store links. A popup menu offers more apps, rate
 * us and privacy policy, and the first two open only while connected. The ad SDK is initialised
 * before the native ad load starts, and the layout is set right after.
 */
package photo.villa.editor.editoreye.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;

import com.startapp.android.publish.ads.nativead.NativeAdDetails;
import com.startapp.android.publish.ads.nativead.NativeAdPreferences;
import com.startapp.android.publish.ads.nativead.StartAppNativeAd;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.util.ArrayList;

import photo.villa.editor.editoreye.MitUtils.AdsGridServiceUtils.AdsGridAdapter;
import photo.villa.editor.editoreye.MitUtils.AdsGridServiceUtils.AdsGridLoader;
import photo.villa.editor.editoreye.MitUtils.AdsGridServiceUtils.ConnectivityReceiver;
import photo.villa.editor.editoreye.MitUtils.AppLinks;
import photo.villa.editor.editoreye.MitUtils.UnderlineTextView;
import photo.villa.editor.editoreye.R;

/**
 * Implements the loader's callback so that onAdsLoaded runs when the grid data is ready.
 */
public class ExitActivity extends AppCompatActivity implements View.OnClickListener, AdsGridLoader.AdsGridCallback {

    GridView adsGrid;
    Activity activity;
    /**
     * Its appList feeds both the grid adapter and the click handler, so grid positions index this
     * same list.
     */
    AdsGridLoader adsManager;
    LinearLayout adsTextLayout;
    UnderlineTextView privacyLink;
    ImageView menuButton;
    TextView noButton, yesButton;

    private StartAppAd ad = new StartAppAd(this);
    private StartAppNativeAd nativeAd = new StartAppNativeAd(this);

    private void bindViews() {

        adsGrid = (GridView) findViewById(R.id.ads_gridview);
        adsTextLayout = (LinearLayout) findViewById(R.id.layout_adstext);
        noButton = (TextView) findViewById(R.id.txt_no);
        yesButton = (TextView) findViewById(R.id.txt_yes);

        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);
    }

    /**
     * The grid and its label are made visible only when appList has entries, and otherwise keep
     * their layout visibility. Tapping an item opens the store details page for that app's
     * package, with a referrer parameter attached.
     */
    @Override
    public void onAdsLoaded() {

        if (adsManager.appList.size() != 0) {
            adsGrid.setVisibility(View.VISIBLE);
            adsTextLayout.setVisibility(View.VISIBLE);

            AdsGridAdapter adapter = new AdsGridAdapter(activity, R.layout.ads_griditem, adsManager.appList);
            adsGrid.setAdapter(adapter);

            adsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    String appPackageName = adsManager.appList.get(position).getAppPackage();

                    Intent shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName + "&&referrer=photo.villa.editor.editoreye"));
                    startActivity(shareIntent);
                }
            });
        }

    }

    @Override
    public void onBackPressed() {
        // Back only closes this screen and leaves the rest of the app running.
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.txt_yes:

                // Sends SplashActivity.CLOSE_ACTION to any receiver listening for it, then
                // finishes this activity and all the activities below it in the task that share
                // its affinity.
                sendBroadcast(new Intent(SplashActivity.CLOSE_ACTION));
                activity.finish();
                finishAffinity();

                break;

            case R.id.txt_no:

                finish();

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StartAppSDK.init(this, getString(R.string.StartAppId), true);
        StartAppAd.disableSplash();

        // Loading starts before setContentView, and the listener looks up nativeAdLayout only when
        // a result arrives.
        nativeAd.loadAd(new NativeAdPreferences()
                .setAdsNumber(1)                // Load only 1 Ad
                .setAutoBitmapDownload(true)    // Retrieve image bitmaps
                .setPrimaryImageSize(2),nativeAdListener);

        setContentView(R.layout.activity_exit);

        activity = ExitActivity.this;

        bindViews();

        // Created after the views are bound; its results arrive through onAdsLoaded.
        adsManager = new AdsGridLoader(activity);

        privacyLink = (UnderlineTextView) findViewById(R.id.privacy);
        privacyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLinks.openPrivacyPolicy(activity);
            }
        });

        menuButton = (ImageView) findViewById(R.id.option_menu);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popupMenu = new PopupMenu(ExitActivity.this, view);
                popupMenu.getMenuInflater().inflate(R.menu.main_page_menu, popupMenu.getMenu());

                // The menu title is rendered from HTML so the "(Ads)" suffix shows in red.
                popupMenu.getMenu().findItem(R.id.menu_moreapp).setTitle(
                        Html.fromHtml("More Apps" + "&nbsp;&nbsp;" + "<font color='#EE0000'>(Ads)</font>"));

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {

                            case R.id.menu_moreapp:

                                // With no connection the tap is still consumed but nothing opens.
                                if (ConnectivityReceiver.isConnected()) {
                                    AppLinks.openMoreApps(activity);
                                }
                                return true;

                            case R.id.menu_rateus:

                                if (ConnectivityReceiver.isConnected()) {
                                    AppLinks.openRateUs(activity);
                                }

                                return true;

                            case R.id.menu_privacy_policy:

                                AppLinks.openPrivacyPolicy(ExitActivity.this);

                                return true;


                        }
                        // Any other item id is reported as handled too.
                        return true;
                    }
                });

                popupMenu.show();
            }
        });


    }

    private AdEventListener nativeAdListener = new AdEventListener() {

        @Override
        public void onReceiveAd(Ad arg0) {
            // Only the first ad in the list is shown; an empty list leaves the layout untouched.
            ArrayList<NativeAdDetails> ads = nativeAd.getNativeAds(); // get NativeAds list
            // show first ad
            if(ads.size() > 0){
                NativeAdDetails ad = ads.get(0);
                // A null first entry draws nothing.
                if(ad == null){
                    return;
                }
                LinearLayout layout = (LinearLayout) findViewById(R.id.nativeAdLayout);
                ImageView image = new ImageView(ExitActivity.this);
                image.setImageBitmap(ad.getImageBitmap());
                layout.addView(image);
                // Write Text Details
                TextView details = new TextView(ExitActivity.this);
                // The text is built from the ad's title, description, rating and both image URLs,
                // each separated by a blank line.
                String text = "Title: " + ad.getTitle();
                text += "\n\n"+"Description: " + ad.getDescription();
                text += "\n\n" + "Rating: " + ad.getRating();
                text += "\n\n"+"ImageUrl: "+ ad.getImageUrl();
                text += "\n\n"+"SecondaryImageUrl: " + ad.getSecondaryImageUrl();

                details.setTextColor(Color.parseColor("#000000"));
                details.setText(text);
                layout.addView(details);

                // Register the view for interaction between the user and native ad
                ad.registerViewForInteraction(layout);
            }
        }

        @Override
        public void onFailedToReceiveAd(Ad arg0) {
            // On failure, a plain error line is added to the same layout in place of the ad.
            LinearLayout layout = (LinearLayout) findViewById(R.id.nativeAdLayout);
            TextView text = new TextView(ExitActivity.this);
            text.setTextColor(Color.parseColor("#000000"));
            text.setText("Error while loading Native Ad");
            layout.addView(text);
        }
    };

}
