/*
 * Shows the finished picture kept in BitmapHolder.finalBitmap and lets the user save it, share it
 * or set it as wallpaper. onCreate reads that shared bitmap once, writes a PNG copy to
 * app-specific storage and keeps a FileProvider URI for the share button. Saving goes through a
 * confirmation dialog, then an interstitial ad, then the storage-permission check inherited from
 * RuntimePermissionsActivity, which in turn calls onPermissionGranted to hand the bitmap to
 * ImageSaveHelper. The wallpaper button asks for confirmation and then passes the bitmap to the
 * same helper, with no permission step.
 */
package photo.villa.editor.editoreye.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import lib.image.save.helper.ImageSaveHelper;
import photo.villa.editor.editoreye.R;
import photo.villa.editor.editoreye.utils.AppConstants;
import photo.villa.editor.editoreye.utils.BitmapHolder;

@SuppressWarnings("ALL")
public class FinalActivity extends RuntimePermissionsActivity implements View.OnClickListener {
    /**
     * Views found in initViews; nextImage displays the picture, and only the other three get click
     * handlers.
     */
    ImageView saveButton, shareButton, wallpaperButton, nextImage;
    RelativeLayout imageLayout;
    private final String TAG = FinalActivity.class.getSimpleName();
    /**
     * Holds the same bitmap object as BitmapHolder.finalBitmap had at onCreate time; both save
     * paths and the share copy use it.
     */
    Bitmap bitmap;
    Activity activity;
    /**
     * Built in onCreate after the share copy is written; both dialog actions and
     * onPermissionGranted call handleImage on it, so they rely on onCreate having run first.
     */
    ImageSaveHelper setter;
    /**
     * Content URI of the PNG copy written in onCreate, or null when that write failed; the share
     * button checks for null.
     */
    Uri share_uri;

    /**
     * Interstitial shown after the user confirms saving; the save only continues from its
     * callbacks.
     */
    private StartAppAd interstitialAd = new StartAppAd(this);

    private void initViews() {
        imageLayout = (RelativeLayout) findViewById(R.id.rel_img);
        saveButton = (ImageView) findViewById(R.id.btn_save);
        shareButton = (ImageView) findViewById(R.id.btn_share);
        wallpaperButton = (ImageView) findViewById(R.id.btn_setWall);
        nextImage = (ImageView) findViewById(R.id.img_next);
        saveButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        wallpaperButton.setOnClickListener(this);
    }

    /**
     * A null holder leaves the image view with whatever the layout gives it.
     */
    private void showCurrentImage() {
        try {
            if (BitmapHolder.finalBitmap != null) {
                nextImage.setImageBitmap(BitmapHolder.finalBitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached from the base class once storage permission is held, either at once or after the
     * system dialog; the "1" argument is passed to the helper as it stands.
     */
    @Override
    public void onPermissionGranted(int requestCode) {
        // Other request codes are ignored here.
        switch (requestCode) {
            case RuntimePermissionsActivity.REQUEST_STORAGE_PERMISSION:
                setter.handleImage(bitmap, "1");
        }
    }

    @Override
    public void onPermissionDenied(int requestCode) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_setWall:
                // Confirmation before setting the wallpaper, built from the shared
                // native_dialoglayout with its title and message set in code.
                final AlertDialog.Builder builder1 = new AlertDialog.Builder(activity, R.style.AlertNativeStyle);
                View dialoglayout = LayoutInflater.from(activity).inflate(R.layout.native_dialoglayout, null);
                TextView txt_title = dialoglayout.findViewById(R.id.txt_titleAlert);
                TextView txt_msg = dialoglayout.findViewById(R.id.txt_titleMessage);
                txt_title.setText(R.string.native_confirmationtitle);
                txt_msg.setText(R.string.native_wallpapermessage);
                // LayoutParams margins are in pixels, so 35 gives the same left inset in pixels on
                // every screen density.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = 35;
                params.topMargin = 2;
                params.bottomMargin = 2;
                txt_title.setLayoutParams(params);
                txt_msg.setLayoutParams(params);
                builder1.setView(dialoglayout);
                // Not cancelable, so only SET or CANCEL closes it.
                builder1.setCancelable(false);
                builder1.setPositiveButton("SET", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Failures from the helper are printed, and the dialog still closes.
                        try {
                            setter.handleImage(bitmap, "3");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                });

                builder1.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder1.show();
                break;
            case R.id.btn_share:
                // Null when the PNG copy could not be written in onCreate.
                if (share_uri != null) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, AppConstants.SHARE_TEXT);
                    // The image goes as EXTRA_STREAM with the share text beside it, and the
                    // chooser lets the user pick the receiving app.
                    sendIntent.putExtra(Intent.EXTRA_STREAM, share_uri);
                    sendIntent.setType("image/*");
                    startActivity(Intent.createChooser(sendIntent, "Share Image"));
                } else {
                    Toast.makeText(this, "Image Not Found", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_save:
                // Same dialog layout as the wallpaper case, with the save message instead.
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertNativeStyle);
                View dialoglayout_save = LayoutInflater.from(activity).inflate(R.layout.native_dialoglayout, null);
                TextView txt_titlesave = dialoglayout_save.findViewById(R.id.txt_titleAlert);
                TextView txt_msgsave = dialoglayout_save.findViewById(R.id.txt_titleMessage);
                txt_titlesave.setText(R.string.native_confirmationtitle);
                txt_msgsave.setText(R.string.native_savemessage);
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params2.leftMargin = 35;
                params2.topMargin = 2;
                params2.bottomMargin = 2;
                txt_titlesave.setLayoutParams(params2);
                txt_msgsave.setLayoutParams(params2);
                builder.setView(dialoglayout_save);

                builder.setCancelable(false);
                builder.setPositiveButton("SAVE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each ad outcome handled here ends in requestStoragePermission: no ad
                        // received, ad hidden, or ad not displayed. The save therefore still runs
                        // when ads fail, while adDisplayed and adClicked just wait for adHidden.
                        interstitialAd.loadAd(new AdEventListener() {
                            @Override
                            public void onReceiveAd(Ad ad) {
                                interstitialAd.showAd(new AdDisplayListener() {
                                    @Override
                                    public void adHidden(Ad ad) {
                                        requestStoragePermission();
                                    }

                                    @Override
                                    public void adDisplayed(Ad ad) {

                                    }

                                    @Override
                                    public void adClicked(Ad ad) {

                                    }

                                    @Override
                                    public void adNotDisplayed(Ad ad) {
                                        requestStoragePermission();
                                    }
                                });
                            }

                            @Override
                            public void onFailedToReceiveAd(Ad ad) {
                                requestStoragePermission();
                            }
                        });
                        // Dismissed as soon as loadAd starts, not after the ad ends, because the
                        // rest of the flow runs in the callbacks.
                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, which throws if they are
        // requested after content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // The ad SDK is initialised before the interstitial can be used, and its splash ad is
        // turned off.
        StartAppSDK.init(this, getString(R.string.StartAppId), true);
        StartAppAd.disableSplash();
        setContentView(R.layout.activity_final);
        initViews();
        // Read once; reassigning BitmapHolder.finalBitmap later does not change this field.
        bitmap = BitmapHolder.finalBitmap;
        // Written before the user asks to share, so a new file is created each time this screen is
        // created.
        share_uri = saveBitmapToUri(bitmap);
        activity = this;
        setter = new ImageSaveHelper(this, AppConstants.APP_NAME, AppConstants.SHARE_TEXT);
        try {
            showCurrentImage();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes the bitmap as PNG into the app's external Pictures folder and returns a FileProvider
     * content URI for it, or null on failure.
     */
    public Uri saveBitmapToUri(Bitmap bitmap) {
        Uri uri = null;

        try {
            // The millisecond time in the name gives each copy its own file; earlier copies are
            // not removed here.
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value of 90 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
            }

            // The authority has to match a provider declared in the manifest; otherwise
            // getUriForFile throws IllegalArgumentException, which the catch below turns into a
            // null result.
            uri = FileProvider.getUriForFile(this, "photo.villa.editor.editoreye.provider", file);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();

        }
        return uri;

    }
}
