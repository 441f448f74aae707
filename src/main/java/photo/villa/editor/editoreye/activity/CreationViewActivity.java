/*
 * Shows the images in the app's folder on external storage as a swipeable full-screen pager with a
 * page counter and share, delete and back buttons. onCreate reads the start position and a path
 * array from the intent, lists the folder into the static imageFiles array, then attaches
 * PhotoPagerAdapter. The adapter takes its page count from imageFiles, and each PhotoFragment
 * loads its picture from filePaths by page index. Deleting removes the MediaStore entry, then
 * rebuilds both static arrays without that index and refreshes the pages. Because both arrays are
 * static, they are shared between the activity, the adapter and every instance of this class.
 */
package photo.villa.editor.editoreye.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import photo.villa.editor.editoreye.R;
import photo.villa.editor.editoreye.utils.AppConstants;

public class CreationViewActivity extends AppCompatActivity implements View.OnClickListener {

    String[] previewNames;
    String[] previewPaths;
    /**
     * Set from the saved state under pageKey when the activity is restored; the value defaults to
     * 0.
     */
    int restoredPage;
    File currentFile;
    /**
     * Paths from the intent's "filepath" extra. Each PhotoFragment loads the entry at its own page
     * index, and removeImage drops the same index here as in imageFiles so the two stay aligned by
     * position.
     */
    static String[] filePaths;
    /**
     * Listing of the app folder made in onCreate; its length is both the pager's page count and
     * the counter's total.
     */
    static File[] imageFiles;
    String pageKey = "pageno";
    /**
     * Start page taken from the intent's "position" extra; it also indexes imageFiles in onCreate.
     */
    private static int currentPosition;
    /**
     * Kept so a new delete message can cancel the one still showing.
     */
    private Toast toast;
    Activity activity;
    ImageView backButton, shareButton, deleteButton;
    /**
     * The intent's "size" extra, or 0 when it is absent.
     */
    int imageSize;
    ViewPager viewPager;
    TextView counterLabel;
    PhotoPagerAdapter pagerAdapter;

    private StartAppAd ad = new StartAppAd(this);

    /**
     * Acts on the pager's current page: removes the MediaStore entry, drops the page from both
     * arrays through removeImage, shows a toast, then refreshes the counter or finishes. Any
     * exception, such as an index outside the array, is printed and the pager is left as it was.
     */
    private void deleteCurrentPhoto() {
        try {
            File file = imageFiles[viewPager.getCurrentItem()].getAbsoluteFile();
            if (file.exists()) {
                deleteFromMediaStore(getContentResolver(), file);
                int cpos = viewPager.getCurrentItem();
                pagerAdapter.removeImage(cpos);

                // Cancel the earlier toast so that repeated deletes don't queue up messages.
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(getApplicationContext(), "Delete photo successfully", Toast.LENGTH_SHORT);
                toast.show();
                // getCount() returns imageFiles.length, which already excludes the removed entry. Zero
                // means no image is left to show.
                if (pagerAdapter.getCount() != 0) {
                    updateCounter();
                } else {
                    finish();
                }
            } else {
                // The file is gone from disk, so the arrays and pages stay unchanged and only an
                // error is shown.
                Toast.makeText(getApplicationContext(), getString(R.string.error_img_not_found), Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All three buttons use this activity as their listener, and onClick tells them apart by view
     * id.
     */
    private void bindViews() {

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        counterLabel = (TextView) findViewById(R.id.lbl_count);
        backButton = (ImageView) findViewById(R.id.img_backfullgallery);
        shareButton = (ImageView) findViewById(R.id.btn_sharefullgallery);
        deleteButton = (ImageView) findViewById(R.id.btn_deletefullgallery);

        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    /**
     * Shows the page as 1-based over the total, e.g. current item 2 with 5 files gives "3/5".
     */
    private void updateCounter() {
        String text = (viewPager.getCurrentItem() + 1) + "/" + (imageFiles.length);
        counterLabel.setText(text);
    }

    /**
     * Shares the current page's file through a content URI from FileProvider so the receiving app
     * can read it. A missing file shows an error and closes the screen, and the outer catch logs
     * any other exception.
     */
    private void sharePhoto() {
        try {
            File currentFile = imageFiles[viewPager.getCurrentItem()].getAbsoluteFile();
            if (currentFile.exists()) {
                // The authority must match a FileProvider the app declares for this folder, or
                // getUriForFile throws.
                Uri imgUri = FileProvider.getUriForFile(this, "photo.villa.editor.editoreye.provider", currentFile);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_TEXT, AppConstants.SHARE_TEXT);
                share.putExtra(Intent.EXTRA_STREAM, imgUri);
                try {
                    startActivity(Intent.createChooser(share, "Share photo"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.error_img_not_found), Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Gives the ad object its back-press hook before the normal back handling finishes the
        // activity.
        this.ad.onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.btn_deletefullgallery:
                // With the default false, the confirmation dialog appears unless the stored
                // preference has been set to true.
                boolean check = CreationActivity.getBooleanPreference(getApplicationContext(), CreationActivity.DELETE_IMAGE_ALERT_KEY, false);
                if (check) {
                    deleteCurrentPhoto();
                } else {
                    final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.AlertNativeStyle);
                    LayoutInflater inflator = LayoutInflater.from(this);
                    View v = inflator.inflate(R.layout.native_dialoglayout, null);
                    final TextView txt_title = (TextView) v.findViewById(R.id.txt_titleAlert);
                    final TextView txt_titleMessage = (TextView) v.findViewById(R.id.txt_titleMessage);
                    txt_title.setText(R.string.native_confirmationtitle);
                    txt_titleMessage.setText(R.string.native_deletemessage);
                    alertDialog.setView(v);
                    // Not cancelable, so the dialog closes only through DELETE or CANCEL, not
                    // through back or an outside tap.
                    alertDialog.setCancelable(false);
                    alertDialog.setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CreationViewActivity.this.deleteCurrentPhoto();
                            dialog.dismiss();
                        }
                    });
                    alertDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                }
                break;

            case R.id.btn_sharefullgallery:
                sharePhoto();
                break;

            case R.id.img_backfullgallery:
                // The back button finishes the activity only from the ad callbacks: after a
                // received ad is hidden or not displayed, or when loading fails.
                ad.loadAd(new AdEventListener() {
                              @Override
                              public void onReceiveAd(Ad ad) {

                                  // Showing is attempted only after an ad has been received.
                                  CreationViewActivity.this.ad.showAd(new AdDisplayListener() {
                                      @Override
                                      public void adHidden(Ad ad) {
                                          finish();
                                      }

                                      @Override
                                      public void adDisplayed(Ad ad) {

                                      }

                                      @Override
                                      public void adClicked(Ad ad) {

                                      }

                                      @Override
                                      public void adNotDisplayed(Ad ad) {
                                          finish();
                                      }
                                  });

                              }

                              @Override
                              public void onFailedToReceiveAd(Ad ad) {

                                  finish();
                              }
                          }



                );
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Starts the ad SDK with the app id from resources and turns off its splash ad before the
        // layout is set.
        StartAppSDK.init(this, getString(R.string.StartAppId), true);
        StartAppAd.disableSplash();
        setContentView(R.layout.activity_creationview);

        bindViews();
        activity = CreationViewActivity.this;
        Intent intent = getIntent();
        if (intent != null) {
            // The same position becomes the first page shown and the index of the start image in
            // the folder listing.
            currentPosition = intent.getExtras().getInt("position");
            filePaths = intent.getStringArrayExtra("filepath");
            imageSize = intent.getIntExtra("size", 0);
        }
        try {
            // The folder path is built only when external storage is mounted.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Toast.makeText(this, "No SDCARD Found!", Toast.LENGTH_LONG).show();
            } else {
                currentFile = new File(Environment.getExternalStorageDirectory() + File.separator + AppConstants.FOLDER_NAME);
            }
            // Creates the folder when it is absent, lists it into imageFiles, then points
            // currentFile at the start image.
            if ((currentFile.exists() || currentFile.mkdirs()) && currentFile.isDirectory()) {
                imageFiles = currentFile.listFiles();
                previewNames = new String[imageFiles.length];
                previewPaths = new String[imageFiles.length];
                currentFile = imageFiles[currentPosition].getAbsoluteFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Built after imageFiles is filled, since getCount reads its length.
            pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            // Must follow setAdapter, because ViewPager ignores setCurrentItem while it has no
            // adapter.
            viewPager.setCurrentItem(currentPosition);

            // Runs after setCurrentItem so that the counter shows the start page and not page 1.
            updateCounter();

        } catch (Exception e) {
            e.printStackTrace();
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int i) {
                try {
                    // Leaves the counter unchanged when no images are left.
                    if (imageFiles.length > 0) {
                        updateCounter();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null)
            restoredPage = savedInstanceState.getInt(pageKey, 0);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the current page only once the pager has been bound.
        if (viewPager != null)
            outState.putInt(pageKey, viewPager.getCurrentItem());
        super.onSaveInstanceState(outState);
    }

    /**
     * True only when an active network exists and is connected or connecting; with no active
     * network the info is null and the result is false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Builds pages from the static arrays: getCount reads imageFiles while getItem passes
     * filePaths, so both must have the same length and order.
     */
    public class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return imageFiles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Each fragment gets the whole path array and picks its own entry by position.
            return CreationViewActivity.PhotoFragment.newInstance(position, filePaths);
        }

        /**
         * Copies every entry except pos into new arrays, e.g. pos 1 over [a, b, c] gives [a, c]. A
         * pos outside the range keeps every entry, and an exception inside the loop leaves both
         * arrays as they were.
         */
        public void removeImage(int pos) {
            try {

                List<File> imgLst = new ArrayList<File>();
                List<String> imgPath = new ArrayList<String>();
                for (int i = 0; i < imageFiles.length; i++) {
                    if (pos != i) {
                        imgLst.add(imageFiles[i]);
                        imgPath.add(filePaths[i]);
                    }
                }
                imageFiles = imgLst.toArray(new File[imgLst.size()]);
                filePaths = imgPath.toArray(new String[imgPath.size()]);

                // Together with POSITION_NONE, this rebuilds every page so each fragment's index
                // matches the shortened arrays.
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // POSITION_NONE makes the pager rebuild every page after the data changes
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Deletes the row in the external Files table whose DATA column equals the file's canonical
     * path. If no row matched and the absolute path is a different string, for example when the
     * file is reached through a symbolic link, it tries again with the absolute path. An
     * IOException from resolving the path is logged and nothing is deleted.
     */
    public void deleteFromMediaStore(ContentResolver contentResolver, File file) {
        try {
            String canonicalPath = file.getCanonicalPath();
            Uri uri = MediaStore.Files.getContentUri("external");
            int delete = contentResolver.delete(uri, MediaStore.Images.Media.DATA + "=?",
                    new String[]{canonicalPath});
            if (delete == 0) {
                final String absolutePath = file.getAbsolutePath();
                if (!absolutePath.equals(canonicalPath)) {
                    contentResolver.delete(uri, MediaStore.Images.Media.DATA + "=?",
                            new String[]{absolutePath});
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds one page. Its index and the path array travel in the arguments bundle, which the
     * framework keeps when it recreates the fragment.
     */
    public static class PhotoFragment extends Fragment {
        ImageView previewView;
        private int pageIndex;
        public static final String PAGE_ARG_KEY = "ARG_PAGE";
        String[] imagePaths;
        public static final String FILE_PATH_KEY = "FILE_PATH";

        /**
         * The framework needs a public no-argument constructor to recreate the fragment, so values
         * are passed through newInstance and the arguments instead.
         */
        public PhotoFragment() {

        }

        public static CreationViewActivity.PhotoFragment newInstance(int page, String[] imgPath) {
            Bundle args = new Bundle();
            args.putInt(PAGE_ARG_KEY, page);
            args.putStringArray(FILE_PATH_KEY, imgPath);
            CreationViewActivity.PhotoFragment photoFragment = new CreationViewActivity.PhotoFragment();
            photoFragment.setArguments(args);
            return photoFragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Read in onCreate so the values are set before onCreateView loads the image.
            pageIndex = getArguments().getInt(PAGE_ARG_KEY);
            imagePaths = getArguments().getStringArray(FILE_PATH_KEY);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View fragmentLayout = inflater.inflate(R.layout.creationview_fragment, container, false);

            ImageView mImageView = (ImageView) fragmentLayout.findViewById(R.id.imgRow);
            previewView = (ImageView) fragmentLayout.findViewById(R.id.imgPreview);

            try {
                // With no path array the image stays empty. An index outside the array throws, and
                // the catch logs it.
                if (imagePaths != null) {
                    // Glide loads the file path asynchronously into the row image, tied to the
                    // host activity's lifecycle.
                    Glide.with(getActivity()).load(imagePaths[pageIndex]).into(mImageView);
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
            return fragmentLayout;
        }


    }
}
