/*
 * Shows every promoted app in a grid and opens the tapped one's store page. onCreate starts the
 * download through AdsGridLoader, which calls onAdsLoaded on this activity once the list has
 * arrived. The grid stays empty until then, and stays empty if the request fails.
 */
package photo.villa.editor.editoreye.MitUtils.AdsGridServiceUtils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import photo.villa.editor.editoreye.R;

/**
 * Trending apps: the grid of every promoted app; a tap opens that app's store page.
 */
public class TrendingAppActivity extends AppCompatActivity implements AdsGridLoader.AdsGridCallback {
    private AdsGridLoader adsLoader;
    private GridView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trending);
        gridView = (GridView) findViewById(R.id.trending_gridview);
        findViewById(R.id.btn_back_trending).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adsLoader = new AdsGridLoader(this);
    }

    @Override
    public void onAdsLoaded() {
        // The adapter and the click handler read the same adsLoader.appList, so a grid position
        // picks the same app in both.
        gridView.setAdapter(new AdsGridAdapter(this, R.layout.ads_griditem, adsLoader.appList));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String pkgName = adsLoader.appList.get(position).getAppPackage();
                // The market scheme opens the store app's page for the package, with a referrer
                // naming this app.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName + "&&referrer=photo.villa.editor.editoreye")));
            }
        });
    }
}
