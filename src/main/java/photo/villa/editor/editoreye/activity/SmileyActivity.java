/*
 * Picker that shows one category of smiley images in a grid and returns the chosen category and
 * position to the caller. Eight category buttons each install a fresh SmileyAdapter over an
 * AppConstants image array and reset the selection, and a grid tap records the position. Confirm
 * returns CATAGORY_NAME (a string from "1" to "8") and SELECT_SMILEY_POSITION. Selection state
 * lives in categoryId, selectedPosition and selected, and the adapter reads selectedPosition while
 * drawing to highlight the chosen cell.
 */
package photo.villa.editor.editoreye.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.standlib.imagetasklib.bitmaputils.ToastUtils;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import photo.villa.editor.editoreye.R;
import photo.villa.editor.editoreye.utils.AppConstants;
import photo.villa.editor.editoreye.utils.BitmapHolder;

public class SmileyActivity extends AppCompatActivity implements View.OnClickListener {
    ImageView backButton;
    ImageView cakeButton;
    ImageView cartoonButton;
    ImageView comicButton;
    SmileyAdapter adapter;
    /**
     * Category number sent back to the caller as text; onCreate sets it to "1" to match the cake
     * array shown first.
     */
    String categoryId = "";
    ImageView confirmButton;
    ImageView emojiButton;
    ImageView faceButton;
    ImageView flowerButton;
    ImageView glassButton;
    GridView smileyGrid;
    ImageView loveButton;
    Activity activity;
    /**
     * Becomes true on a grid tap and false on every category switch, so confirm cannot return a
     * position picked in a previous category.
     */
    boolean selected = false;
    /**
     * -1 means nothing is picked; no grid position equals it, so every cell draws without the
     * highlight.
     */
    private int selectedPosition = -1;

    /**
     * Adapter over an array of drawable resource ids; it draws one image per id and highlights the
     * cell whose position equals the activity's selectedPosition.
     */
    public class SmileyAdapter extends BaseAdapter {
        ImageView imageView;
        private LayoutInflater inflater;
        private Context mContext;
        Integer[] smileys;

        SmileyAdapter(Context mContext, Integer[] smiley) {
            this.inflater = LayoutInflater.from(mContext);
            this.mContext = mContext;
            this.smileys = smiley;
        }

        public int getCount() {
            return this.smileys.length;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Recycled views keep their earlier background, so the branch below sets every cell
         * explicitly: transparent when it is not selected, the selector drawable when it is.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (this.inflater == null) {
                this.inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.grid_smiley_row, null);
            }
            if (SmileyActivity.this.selectedPosition != position) {
                convertView.setBackgroundColor(Color.TRANSPARENT);
                convertView.setSelected(false);
            } else {
                convertView.setBackgroundResource(R.drawable.smiley_selector);
                convertView.setSelected(true);
            }
            this.imageView = (ImageView) convertView.findViewById(R.id.img_gridsmiley);
            // Each call decodes the resource through BitmapHolder.decodeSampledBitmap with 160 by
            // 160 as the requested size, so scrolling decodes cells again as they reappear.
            this.imageView.setImageBitmap(BitmapHolder.decodeSampledBitmap(SmileyActivity.this.getResources(), this.smileys[position].intValue(), 160, 160));
            return convertView;
        }
    }

    /**
     * Must run after setContentView. All ten buttons share onClick, which tells them apart by view
     * id.
     */
    private void initViews() {
        this.backButton = (ImageView) findViewById(R.id.btn_back);
        this.confirmButton = (ImageView) findViewById(R.id.btn_confirm);
        this.smileyGrid = (GridView) findViewById(R.id.gridview_smiley);
        this.cakeButton = (ImageView) findViewById(R.id.btn_cakeSMILEY);
        this.cartoonButton = (ImageView) findViewById(R.id.btn_cartoonSMILEY);
        this.comicButton = (ImageView) findViewById(R.id.btn_comicSMILEY);
        this.emojiButton = (ImageView) findViewById(R.id.btn_emojiSMILEY);
        this.faceButton = (ImageView) findViewById(R.id.btn_faceSMILEY);
        this.flowerButton = (ImageView) findViewById(R.id.btn_flowerSMILEY);
        this.glassButton = (ImageView) findViewById(R.id.btn_glassSMILEY);
        this.loveButton = (ImageView) findViewById(R.id.btn_loveSMILEY);
        this.backButton.setOnClickListener(this);
        this.confirmButton.setOnClickListener(this);
        this.cakeButton.setOnClickListener(this);
        this.cartoonButton.setOnClickListener(this);
        this.comicButton.setOnClickListener(this);
        this.emojiButton.setOnClickListener(this);
        this.faceButton.setOnClickListener(this);
        this.flowerButton.setOnClickListener(this);
        this.glassButton.setOnClickListener(this);
        this.loveButton.setOnClickListener(this);
    }

    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                return;
            // Returns RESULT_OK only after a tap; otherwise a toast asks for a selection.
            case R.id.btn_confirm:
                if (this.selected) {
                    Intent intent = new Intent();
                    // The caller needs the category to know which array the position indexes. For
                    // example, choosing comic and tapping the third cell returns "3" and 2, since
                    // positions start at zero.
                    intent.putExtra("CATAGORY_NAME", this.categoryId);
                    intent.putExtra("SELECT_SMILEY_POSITION", this.selectedPosition);
                    setResult(RESULT_OK, intent);
                    finish();
                    return;
                }
                ToastUtils.showToast(getApplicationContext(), "Select Atleast 1 Smiley");
                return;
            // Each category case repeats the same steps: set the id, clear both selection fields,
            // and install a new adapter so the grid redraws with nothing highlighted.
            case R.id.btn_cakeSMILEY:
                this.categoryId = "1";
                this.selectedPosition = -1;
                this.selected = false;
                this.smileyGrid.setAdapter(new SmileyAdapter(getApplicationContext(), AppConstants.cakeSmileys));
                return;
            case R.id.btn_cartoonSMILEY:
                this.categoryId = "2";
                this.selectedPosition = -1;
                this.selected = false;
                this.smileyGrid.setAdapter(new SmileyAdapter(getApplicationContext(), AppConstants.cartoonSmileys));
                return;
            case R.id.btn_comicSMILEY:
                this.categoryId = "3";
                this.selectedPosition = -1;
                this.selected = false;
                this.smileyGrid.setAdapter(new SmileyAdapter(getApplicationContext(), AppConstants.comicSmileys));
                return;
            case R.id.btn_emojiSMILEY:
                this.categoryId = "4";
                this.selectedPosition = -1;
                this.selected = false;
                this.smileyGrid.setAdapter(new SmileyAdapter(getApplicationContext(), AppConstants.emojiSmileys));
                return;
            case R.id.btn_faceSMILEY:
                this.categoryId = "5";
                this.selectedPosition = -1;
                this.selected = false;
                this.smileyGrid.setAdapter(new SmileyAdapter(getApplicationContext(), AppConstants.faceSmileys));
                return;
            case R.id.btn_flowerSMILEY:
                this.categoryId = "6";
                this.selectedPosition = -1;
                this.selected = false;
                this.smileyGrid.setAdapter(new SmileyAdapter(getApplicationContext(), AppConstants.flowerSmileys));
                return;
            case R.id.btn_glassSMILEY:
                this.categoryId = "7";
                this.selectedPosition = -1;
                this.selected = false;
                this.smileyGrid.setAdapter(new SmileyAdapter(getApplicationContext(), AppConstants.glassSmileys));
                return;
            case R.id.btn_loveSMILEY:
                this.categoryId = "8";
                this.selectedPosition = -1;
                this.selected = false;
                this.smileyGrid.setAdapter(new SmileyAdapter(getApplicationContext(), AppConstants.loveSmileys));
                return;
            default:
                return;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen flag is set before setContentView, so the window is laid out without the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Starts the ad SDK with the app id from string resources, then turns off the SDK's splash
        // ad.
        StartAppSDK.init(this, getString(R.string.StartAppId), true);
        StartAppAd.disableSplash();
        setContentView(R.layout.activity_smiley);
        initViews();
        this.activity = this;
        this.categoryId = "1";
        this.adapter = new SmileyAdapter(getApplicationContext(), AppConstants.cakeSmileys);
        this.smileyGrid.setAdapter(this.adapter);
        this.smileyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The tapped view gets the highlight at once. Other cells change only when the adapter
            // redraws them, because getView picks each background from selectedPosition.
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                SmileyActivity.this.selected = true;
                SmileyActivity.this.selectedPosition = position;
                v.setBackgroundResource(R.drawable.smiley_selector);
                SmileyActivity.this.smileyGrid.setItemChecked(position, true);
            }
        });
    }

    /**
     * True only when an active network exists and is connected or connecting; a null NetworkInfo
     * counts as offline.
     */
    public boolean isNetworkAvailable() {
        NetworkInfo cm = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (cm == null || !cm.isConnectedOrConnecting()) {
            return false;
        }
        return true;
    }
}
