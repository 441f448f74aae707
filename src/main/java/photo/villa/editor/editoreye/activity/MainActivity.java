/*
 * Start screen that turns a camera shot or a gallery pick into a square crop and passes the result
 * on to EditActivity. The camera and gallery buttons go through the permission checks of
 * RuntimePermissionsActivity. onPermissionGranted then opens the camera with request 0 or the
 * image picker with request 100, and onActivityResult sends either image to CropImage at a fixed
 * 1:1 ratio before starting the editor with the cropped URI. cameraImageUri is shared by
 * openCamera, onActivityResult and the saved instance state, because the camera result arrives
 * later and may reach a recreated activity. The creation and settings buttons open their screens
 * behind an interstitial when a network is up, and a native ad is loaded into nativeAdLayout at
 * start.
 */
package photo.villa.editor.editoreye.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import com.standlib.imagetasklib.bitmaputils.BitmapFileUtils;
import com.startapp.android.publish.ads.nativead.NativeAdDetails;
import com.startapp.android.publish.ads.nativead.NativeAdPreferences;
import com.startapp.android.publish.ads.nativead.StartAppNativeAd;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.io.File;
import java.util.ArrayList;

import photo.villa.editor.editoreye.ImagePicker.model.Image;
import photo.villa.editor.editoreye.ImagePicker.ui.imagepicker.ImagePickerBuilder;
import photo.villa.editor.editoreye.MitUtils.AdsGridServiceUtils.ConnectivityReceiver;
import photo.villa.editor.editoreye.MitUtils.AppLinks;
import photo.villa.editor.editoreye.R;
import photo.villa.editor.editoreye.crop.CropImage;
import photo.villa.editor.editoreye.crop.CropImageView;

public class MainActivity extends RuntimePermissionsActivity implements View.OnClickListener {

    /**
     * Set to this in onCreate and used as the Context for the popup menu and the link helpers.
     */
    Activity activity;
    ImageView galleryButton, cameraButton, optionMenuButton, mycreationButton, settingsButton;
    FrameLayout adContainer;
    /**
     * MediaStore row the camera writes into; it is deleted when the capture is cancelled or no
     * camera app answers the intent.
     */
    private Uri cameraImageUri;

    /**
     * Replaced by the picker's result and passed back as the preselection the next time the picker
     * opens.
     */
    private ArrayList<Image> selectedImages = new ArrayList<>();

    /**
     * Interstitial shared by every startActivityWithAd call through IntentAdListener.
     */
    StartAppAd interstitialAd = new StartAppAd(this);




    /**
     * Inserts an empty row into external image storage with a title and description and returns
     * its content URI; the camera app fills that row through EXTRA_OUTPUT.
     */
    private Uri createCameraImageUri() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "Image");
        values.put(MediaStore.Images.Media.DESCRIPTION, "Camera Image");
        return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private void initViews() {
        cameraButton = (ImageView) findViewById(R.id.btn_cameraCS);
        galleryButton = (ImageView) findViewById(R.id.btn_galleryCS);
        mycreationButton = (ImageView) findViewById(R.id.btn_mycreationCS);
        settingsButton = (ImageView) findViewById(R.id.btn_settingsCS);
        cameraButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        mycreationButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
    }

    /**
     * Only the device feature flag is checked; a missing camera app shows up later as
     * ActivityNotFoundException in openCamera.
     */
    private boolean hasCamera() {
        if (getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
            return true;
        else
            return false;

    }

    private void openCamera() {
        try {
            if (hasCamera()) {
                // A fresh row is created for each attempt, so the field refers to the latest
                // capture.
                cameraImageUri = createCameraImageUri();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                // onActivityResult treats request code 0 as the camera result.
                startActivityForResult(intent, 0);
            } else {
                Toast.makeText(this, "Sorry! Your device doesn't support Camera.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // With no camera app to take the photo, the empty row made for it is dropped.
            if (e instanceof ActivityNotFoundException && cameraImageUri != null) {
                BitmapFileUtils.deleteImage(getApplicationContext(), cameraImageUri);
            }
            Toast.makeText(this, "Something Went Wrong", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        switch (requestCode) {
            // Reached once CAMERA and both storage permissions are held.
            case RuntimePermissionsActivity.REQUEST_CAMERA_PERMISSION:
                openCamera();
                break;
            case RuntimePermissionsActivity.REQUEST_STORAGE_PERMISSION:
                // Single pick from the folder view, with a camera tile shown; the result comes
                // back with request code 100 under the "ImagePickerImages" extra.
                ImagePickerBuilder.with(MainActivity.this)
                        .setFolderMode(true)
                        .setCameraOnly(false)
                        .setFolderTitle("Album")
                        .setMultipleMode(false)
                        .setSelectedImages(selectedImages)
                        .setMaxSize(10)
                        .setToolbarColor("#66d2d6")
                        .setToolbarTextColor("#000000")
                        .setToolbarIconColor("#000000")
                        .setBackgroundColor("#ffffff")
                        .setShowCamera(true)
                        .setRequestCode(100)
                        .setKeepScreenOn(true)
                        .start();
                break;
        }

    }

    @Override
    public void onPermissionDenied(int requestCode) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera result: on success the captured row is cropped, and on cancel the empty row is
        // removed from MediaStore.
        if (requestCode == 0) {
            try {
                if (resultCode == RESULT_OK)
                    startCrop(cameraImageUri);
                else
                    BitmapFileUtils.deleteImage(getApplicationContext(), cameraImageUri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Picker result: only the first image is used, turned into a file URI from its path.
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            selectedImages = data.getParcelableArrayListExtra("ImagePickerImages");
            Image i = selectedImages.get(0);
            Uri selectedUri = Uri.fromFile(new File(i.getPath()));
            startCrop(selectedUri);
        }
        // The crop result arrives on cancel too. Only RESULT_OK continues to the editor and only
        // the error code shows a toast, so a plain cancel does nothing.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImageView.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                try {
                    openEditActivity(result.getUri());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(this, "Something Went Wrong", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cameraCS:
                // These buttons only start permission checks; the camera or picker itself is
                // launched from onPermissionGranted.
                requestCameraPermission();
                break;
            case R.id.btn_galleryCS:
                requestStoragePermission();
                break;
            case R.id.btn_mycreationCS:
                // With a network the screen opens after the interstitial; without one it opens at
                // once and no ad is loaded.
                if (isNetworkAvailable(getApplicationContext())) {
                    startActivityWithAd(new Intent(getApplicationContext(), CreationActivity.class));
                } else {
                    startActivity(new Intent(getApplicationContext(), CreationActivity.class));
                }
                break;
            case R.id.btn_settingsCS:
                if (isNetworkAvailable(getApplicationContext())) {
                    startActivityWithAd(new Intent(getApplicationContext(), SettingsActivity.class));
                } else {
                    startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
                }

                break;
        }
    }


    /**
     * Holds the target intent for one startActivityWithAd call and starts it when the ad path
     * ends: at once if no ad loads, or else after the ad closes or fails to show.
     */
    class IntentAdListener implements AdEventListener {
        Intent intent;

        IntentAdListener(Intent intent) {
            this.intent = intent;
        }

        @Override
        public void onReceiveAd(Ad arg0) {
            interstitialAd.showAd(new IntentAdDisplayListener());
        }

        @Override
        public void onFailedToReceiveAd(Ad ad) {
            startActivity(intent);
        }

        /**
         * adDisplayed and adClicked do nothing because adHidden follows and starts the intent;
         * adNotDisplayed covers an ad that loaded but could not be shown.
         */
        class IntentAdDisplayListener implements AdDisplayListener {
            @Override
            public void adHidden(Ad ad) {
                startActivity(intent);
            }

            @Override
            public void adDisplayed(Ad ad) {

            }

            @Override
            public void adClicked(Ad ad) {

            }

            @Override
            public void adNotDisplayed(Ad ad) {
                startActivity(intent);
            }
        }
    }

    /**
     * Each call loads an ad with its own listener, so the intent that gets started is the one
     * passed to this call.
     */
    public void startActivityWithAd(Intent startIntent) {
        interstitialAd.loadAd(new IntentAdListener(startIntent));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept so a photo taken while this screen was recreated still reaches the crop.
        outState.putParcelable("cameraImageUri", cameraImageUri);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Absent on a first launch, where the field stays null until openCamera sets it.
        if (savedInstanceState != null) {
            cameraImageUri = savedInstanceState.getParcelable("cameraImageUri");
        }
        // The ad SDK is initialised before the native ad load below, and its splash ad is turned
        // off.
        StartAppSDK.init(this, getString(R.string.StartAppId), true);
        StartAppAd.disableSplash();
        // Asks for one native ad with its image downloaded; nativeAdListener fills nativeAdLayout
        // from it.
        nativeAd.loadAd(new NativeAdPreferences()
                .setAdsNumber(1)
                .setAutoBitmapDownload(true)
                .setPrimaryImageSize(2), nativeAdListener);



        setContentView(R.layout.activity_main);
        activity = this;
        initViews();
        optionMenuButton = (ImageView) findViewById(R.id.option_menu);
        optionMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //creating a popup menu
                PopupMenu popup = new PopupMenu(activity, view);
                //inflating menu from xml resource
                popup.getMenuInflater().inflate(R.menu.main_page_menu, popup.getMenu());
                MenuItem moreapp = popup.getMenu().findItem(R.id.menu_moreapp);
                // Html.fromHtml renders the "(Ads)" suffix in red, and the non-breaking spaces
                // keep the gap before it.
                moreapp.setTitle(Html.fromHtml("More Apps" + "&nbsp;&nbsp;" + "<font color='#EE0000'>" + "(Ads)" + "</font>"));

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menu_moreapp:
                                // More Apps and Rate Us open only when connected, otherwise the
                                // tap is consumed with no effect; the privacy policy opens either
                                // way.
                                if (ConnectivityReceiver.isConnected()) {
                                    AppLinks.openMoreApps(activity);
                                }
                                return true;
                            case R.id.menu_privacy_policy:
                                AppLinks.openPrivacyPolicy(MainActivity.this);
                                return true;
                            case R.id.menu_rateus:
                                if (ConnectivityReceiver.isConnected()) {
                                    AppLinks.openRateUs(activity);
                                }
                                return true;
                            default:
                                // Every item, listed or not, reports the click as handled.
                                return true;
                        }
                    }
                });
                //displaying the popup
                popup.show();
            }
        });
    }

    /**
     * Asks for the same set as the base class: camera plus both storage permissions, under
     * REQUEST_CAMERA_PERMISSION.
     */
    @Override
    public void requestCameraPermission() {
        checkAndRequestPermissions(new String[]
                {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, RuntimePermissionsActivity.REQUEST_CAMERA_PERMISSION);
    }

    @Override
    public void requestStoragePermission() {
        checkAndRequestPermissions(new String[]
                {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, RuntimePermissionsActivity.REQUEST_STORAGE_PERMISSION);
    }

    /**
     * The editor receives the cropped URI as a string under "FINAL_URI", not as a Uri extra.
     */
    private void openEditActivity(Uri selectedUri) {
        Intent intent = new Intent(getApplicationContext(), EditActivity.class);
        intent.putExtra("FINAL_URI", selectedUri.toString());
        startActivity(intent);
    }

    /**
     * No active network counts as offline, as does one that is present but not connected.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager)context.getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null &&
                connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * The crop is fixed to a 1:1 square with multi-touch off, and its result returns under
     * CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private void startCrop(Uri selectedUri) {
        CropImage.activity(selectedUri)
                .setCropMode(CropImageView.CropMode.ON)
                .setMultiTouchEnabled(false)
                .setFixAspectRatio(true)
                .setAspectRatio(1, 1)
                .start(MainActivity.this);
    }

    /**
     * Field initialisers run at construction, so this object exists before onCreate loads it, even
     * though it is declared below onCreate.
     */
    private StartAppNativeAd nativeAd = new StartAppNativeAd(this);

    /**
     * Each callback appends views to nativeAdLayout, so a second load would add another set rather
     * than replace the first.
     */
    private AdEventListener nativeAdListener = new AdEventListener() {

        @Override
        public void onReceiveAd(Ad arg0) {

            ArrayList<NativeAdDetails> adsList = nativeAd.getNativeAds();
            NativeAdDetails ad = null;
            // An empty list leaves the layout untouched.
            if (adsList.size() > 0) {
                ad = adsList.get(0);
            }

            if (ad == null) {
                return;
            }

            LinearLayout layout = (LinearLayout) findViewById(R.id.nativeAdLayout);

            ImageView imageView = new ImageView(MainActivity.this);
            imageView.setImageBitmap(ad.getImageBitmap());
            layout.addView(imageView);

            TextView textView = new TextView(MainActivity.this);
            // Shows the ad's fields as labelled plain text, with a blank line between fields.
            String nativeAdDetails = "Title: " + ad.getTitle() + "\n\n"
                    + "Description: " + ad.getDescription() + "\n\n"
                    + "Rating: " + ad.getRating() + "\n\n"
                    + "ImageUrl: " + ad.getImageUrl() + "\n\n"
                    + "SecondaryImageUrl: " + ad.getSecondaryImageUrl();
            textView.setTextColor(Color.parseColor("#000000"));
            textView.setText(nativeAdDetails);
            layout.addView(textView);

            // Hands the whole layout, image and text together, to the ad for its interaction
            // handling.
            ad.registerViewForInteraction(layout);

        }

        @Override
        public void onFailedToReceiveAd(Ad arg0) {
            // On failure a line of error text goes into the same layout instead.
            LinearLayout layout = (LinearLayout) findViewById(R.id.nativeAdLayout);
            TextView textView = new TextView(MainActivity.this);
            textView.setTextColor(Color.parseColor("#000000"));
            textView.setText("Error while loading Native Ad");
            layout.addView(textView);
        }
    };


}
