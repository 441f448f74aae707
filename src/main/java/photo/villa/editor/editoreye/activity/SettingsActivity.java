/*
 * Settings screen that wires the rate, more-apps and privacy buttons to store or browser links and
 * shows a grid of promoted apps. onCreate inflates the layout, binds the views through initViews,
 * then builds an AdsGridLoader with this activity. The loader reports back through onAdsLoaded,
 * which fills the grid from the loader's settingsAppList. The network-dependent buttons check
 * ConnectivityReceiver.isConnected first and do nothing when offline. The toolbar back arrow and
 * the system back key both just finish the screen.
 */
package photo.villa.editor.editoreye.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import photo.villa.editor.editoreye.MitUtils.AppLinks;
import photo.villa.editor.editoreye.MitUtils.AdsGridServiceUtils.AdsGridAdapter;
import photo.villa.editor.editoreye.MitUtils.AdsGridServiceUtils.AdsGridLoader;
import photo.villa.editor.editoreye.MitUtils.UnderlineTextView;
import photo.villa.editor.editoreye.R;
import photo.villa.editor.editoreye.MitUtils.AdsGridServiceUtils.ConnectivityReceiver;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener, AdsGridLoader.AdsGridCallback {
    AdsGridLoader adsLoader;
    GridView adsGridView;
    LinearLayout adsLayout;
    Activity activity;
    Toolbar toolbar;
    TextView rateNowButton;
    TextView privacyButton;
    LinearLayout moreAppsLayout;

    UnderlineTextView privacyLink;

    /**
     * Looks up views in the inflated layout, so it must run after setContentView. Rate and
     * more-apps share this activity's onClick, while privacyButton gets its own listener.
     */
    private void initViews() {
        this.toolbar = (Toolbar) findViewById(R.id.setting_toolbar);
        this.rateNowButton = (TextView) findViewById(R.id.btn_ratenowST);
        this.moreAppsLayout = (LinearLayout) findViewById(R.id.btn_moreappsST);
        this.privacyButton = (TextView) findViewById(R.id.btn_privacyST);
        this.adsLayout = (LinearLayout) findViewById(R.id.layout_adsview_setting);
        this.adsGridView = (GridView) findViewById(R.id.ads_gridview);
        this.rateNowButton.setOnClickListener(this);
        this.moreAppsLayout.setOnClickListener(this);
        this.privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline taps are ignored silently; the privacy URL from string resources opens
                // in whatever app handles ACTION_VIEW.
                if (ConnectivityReceiver.isConnected()) {
                    String url = SettingsActivity.this.getString(R.string.privacy_url);
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    SettingsActivity.this.startActivity(i);
                }
            }
        });
    }

    @Override
    public void onAdsLoaded() {
        // An empty list leaves the ads section at its layout-defined visibility; only a non-empty
        // list reveals the layout and the grid.
        if (this.adsLoader.settingsAppList.size() != 0) {
            this.adsLayout.setVisibility(View.VISIBLE);
            this.adsGridView.setVisibility(View.VISIBLE);
            AdsGridAdapter adapter = new AdsGridAdapter(this.activity, R.layout.ads_griditem, this.adsLoader.settingsAppList);
            this.adsGridView.setAdapter(adapter);
            this.adsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The tapped position indexes the same settingsAppList the adapter was built
                    // from, so cell i maps to that app's package, which goes into a market:
                    // details link.
                    String pkgName = SettingsActivity.this.adsLoader.settingsAppList.get(i).getAppPackage();
                    SettingsActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName + "&&referrer=photo.villa.editor.editoreye")));
                }
            });
        }
    }

    public void onBackPressed() {
        finish();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            // Both store-link cases return early; when offline the tap does nothing.
            case R.id.btn_moreappsST:
                if (ConnectivityReceiver.isConnected()) {
                    AppLinks.openMoreApps(this.activity);
                    return;
                }
                return;
            case R.id.btn_ratenowST:
                if (ConnectivityReceiver.isConnected()) {
                    AppLinks.openRateUs(this.activity);
                    return;
                }
                return;
            default:
                return;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initViews();
        // Set after initViews but before the loader is built, because the loader constructor and
        // the click handlers use this field.
        this.activity = this;
        this.adsLoader = new AdsGridLoader(this.activity);
        setSupportActionBar(this.toolbar);
        // The toolbar becomes the action bar; the title, back icon and a finishing navigation
        // listener are set only when that action bar exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Settings");
            this.toolbar.setNavigationIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_back_creation));
            this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SettingsActivity.this.finish();
                }
            });
        }
        // A second privacy entry, separate from privacyButton, which opens the policy through
        // AppLinks without checking connectivity.
        this.privacyLink = (UnderlineTextView) findViewById(R.id.privacy);
        this.privacyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLinks.openPrivacyPolicy(SettingsActivity.this.activity);
            }
        });
    }
}
