/*
 * Shows the images saved in the app's external folder as a grid of thumbnails, where a tap opens
 * one in a viewer and a long press starts a selection that can be deleted. onCreate builds the
 * views, asks the ad SDK for one native ad, creates the adapter and requests storage permissions.
 * Each onResume starts a background scan that empties the adapter and then feeds it one path at a
 * time. The activity and its inner adapter share selectionMode and the two toolbars. Deleting
 * removes each selected file's media index entry, the file and its grid row, then returns to
 * normal mode.
 */
package photo.villa.editor.editoreye.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.startapp.android.publish.ads.nativead.NativeAdDetails;
import com.startapp.android.publish.ads.nativead.NativeAdPreferences;
import com.startapp.android.publish.ads.nativead.StartAppNativeAd;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import photo.villa.editor.editoreye.R;
import photo.villa.editor.editoreye.utils.AppConstants;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CreationActivity extends RuntimePermissionsActivity implements View.OnClickListener {
    private final String tag = CreationActivity.class.getSimpleName();
    /**
     * Request code for the storage permission request made at the end of onCreate.
     */
    private static final int PERMISSION_REQUEST_CODE = 777;
    private FileAdapter adapter;

    private RecyclerView recyclerView;

    TextView emptyText;
    RelativeLayout defaultToolbar, selectionToolbar;
    ImageView defaultBackButton, selectionBackButton;

    TextView selectedCountText;
    ImageView deleteButton;

    File folder;


    public static final String DELETE_IMAGE_ALERT_KEY = "delete_image_alert";

    FileScanTask scanTask;
    /**
     * The item click listener reads this to choose between opening the viewer and toggling
     * selection; every path that hides the selection toolbar also sets it back to false.
     */
    boolean selectionMode = false;
    Activity activity;
    private StartAppAd startAppAd = new StartAppAd(this);
    private StartAppNativeAd startAppNativeAd = new StartAppNativeAd(this);
    /**
     * Receives the result of the native ad load started in onCreate: on success it appends the
     * ad's image and a text label of its details to nativeAdLayout, and on failure it appends an
     * error label.
     */
    private AdEventListener adEventListener = new AdEventListener() {
        @Override
        public void onReceiveAd(Ad ad) {
            NativeAdDetails nativeAdDetails = null;
            ArrayList<NativeAdDetails> nativeAdDetailsList = startAppNativeAd.getNativeAds();    // get NativeAds list
            // onCreate asks for one ad, and only the first entry is used; an empty list leaves the
            // details null, and the method returns without touching the layout.
            if (nativeAdDetailsList.size() > 0)
                nativeAdDetails = nativeAdDetailsList.get(0);

            if (nativeAdDetails == null)
                return;

            LinearLayout nativeAdLayout = (LinearLayout) findViewById(R.id.nativeAdLayout);

            ImageView imageView = new ImageView(CreationActivity.this);
            imageView.setImageBitmap(nativeAdDetails.getImageBitmap());

            nativeAdLayout.addView(imageView);

            TextView adDetailsLbl = new TextView(CreationActivity.this);
            StringBuilder detailsBuilder = new StringBuilder();
            detailsBuilder.append("Title: ");
            detailsBuilder.append(nativeAdDetails.getTitle());
            detailsBuilder.append("\n\n");
            detailsBuilder.append("Description: ");
            detailsBuilder.append(nativeAdDetails.getDescription());
            detailsBuilder.append("\n\n");
            detailsBuilder.append("Rating: ");
            detailsBuilder.append(nativeAdDetails.getRating());
            detailsBuilder.append("\n\n");
            detailsBuilder.append("ImageUrl: ");
            detailsBuilder.append(nativeAdDetails.getImageUrl());
            detailsBuilder.append("\n\n");
            detailsBuilder.append("SecondaryImageUrl: ");
            detailsBuilder.append(nativeAdDetails.getSecondaryImageUrl());
            adDetailsLbl.setTextColor(Color.parseColor("#000000"));

            adDetailsLbl.setText(detailsBuilder);
            nativeAdLayout.addView(adDetailsLbl);


            // Hands the whole layout to the ad SDK, so interaction with both the image and the
            // label is tied to this ad.
            nativeAdDetails.registerViewForInteraction(nativeAdLayout);
        }

        @Override
        public void onFailedToReceiveAd(Ad ad) {
            LinearLayout nativeAdLayout = (LinearLayout) findViewById(R.id.nativeAdLayout);

            TextView adDetailsLbl = new TextView(CreationActivity.this);

            adDetailsLbl.setTextColor(Color.parseColor("#000000"));
            adDetailsLbl.setText("Error while loading Native Ad");
            nativeAdLayout.addView(adDetailsLbl);
        }
    };

    /**
     * Uses three columns in portrait and four for any other orientation; it only reads the
     * configuration at the time it is called from onCreate.
     */
    private void setupGridLayout() {
        int orientation = getResources().getConfiguration().orientation;

        GridLayoutManager layoutManager;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new GridLayoutManager(getApplicationContext(), 3);
        } else {
            layoutManager = new GridLayoutManager(getApplicationContext(), 4);
        }

        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Called from the dialog's DELETE button, or called directly when the confirmation preference
     * is set.
     */
    private void deleteSelectedImages() {

        try {

            List<Integer> selection = adapter.getSelectedPositions();
            int size = selection.size();
            // Selected positions arrive in ascending order, so walking from the end removes the
            // highest position first and the lower ones still point at their items. With {1, 4}
            // selected, 4 then 1 are removed; removing 1 first would shift the old item 4 to
            // position 3.
            for (int i = size - 1; i >= 0; i--) {
                int pos = selection.get(i);
                // Takes the file from the adapter's own list, which the positions index.
                File file = new File(adapter.filePaths.get(pos)).getAbsoluteFile();
                if (!file.exists()) {
                    Toast.makeText(getApplicationContext(), R.string.error_img_not_found, Toast.LENGTH_SHORT).show();
                    // Stops at the first missing file; items already removed stay removed, and the
                    // success toast, empty state and exit from selection mode still run afterwards.
                    break;
                }
                // The media index entry is removed, then the file itself, so a rescan does not
                // bring it back.
                removeFromMediaStore(getApplicationContext().getContentResolver(), file);
                file.delete();

                adapter.removeItem(pos);
            }
            // Counts the selection, not the files actually deleted: with 2 selected the text says
            // "photos", even if the loop stopped early.
            String delMsg = "Delete " + (size > 1 ? "photos" : "photo") + " successfully";
            Toast.makeText(getApplicationContext(), delMsg, Toast.LENGTH_SHORT).show();
            updateEmptyState();
            exitSelectionMode();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the selected-count label after the adapter flips the position's state; the
     * annotation silences the lint check on the format arguments.
     */
    @SuppressLint("StringFormatMatches")
    private void toggleSelection(int position) {
        adapter.toggleSelection(position);
        // Reads the count after the toggle, so selecting a third item shows 3.
        String title = getString(R.string.selected_count, adapter.getSelectedCount());
        selectedCountText.setText(title);
    }

    /**
     * Must run after setContentView, since it looks up views from that layout; every later method
     * uses these fields. The activity itself handles the three clicks through onClick.
     */
    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        emptyText = (TextView) findViewById(R.id.txtNoImageSaved);
        defaultToolbar = (RelativeLayout) findViewById(R.id.layout_defaulttoolbar);
        selectionToolbar = (RelativeLayout) findViewById(R.id.layout_selectiontoolbar);
        defaultBackButton = (ImageView) findViewById(R.id.img_backDT);
        selectionBackButton = (ImageView) findViewById(R.id.img_backST);
        selectedCountText = (TextView) findViewById(R.id.txt_selectedST);
        deleteButton = (ImageView) findViewById(R.id.img_deleteST);

        defaultBackButton.setOnClickListener(this);
        selectionBackButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

    }


    /**
     * Runs after each scan and after deletion; the "no image saved" text replaces the grid
     * whenever the adapter holds no paths.
     */
    private void updateEmptyState() {
        if (adapter.getItemCount() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * The background scan fills the adapter, so each time the screen returns it reflects the
     * current folder contents.
     */
    private void startFileScan() {
        // Cancelling the previous scan stops two tasks from appending to the same adapter. An
        // AsyncTask runs only once, so a new instance is built each time.
        if (scanTask != null) {
            scanTask.cancel(true);
        }
        scanTask = new FileScanTask(adapter);
        scanTask.execute();
    }

    /**
     * Resets the flag, swaps the toolbars back and clears the selection; any exception is printed
     * and ignored.
     */
    private void exitSelectionMode() {

        try {
            selectionMode = false;
            defaultToolbar.setVisibility(View.VISIBLE);
            selectionToolbar.setVisibility(View.GONE);
            adapter.clearSelection();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks for confirmation only when something is selected and the skip preference is false (its
     * default); otherwise it deletes at once.
     */
    private void showDeleteConfirmation() {

        try {
            if (adapter.getSelectedCount() != 0) {
                boolean isAlertSkip = getBooleanPreference(getApplicationContext(), DELETE_IMAGE_ALERT_KEY, false);

                if (!isAlertSkip) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(CreationActivity.this, R.style.AlertNativeStyle);

                    final LayoutInflater inflater = LayoutInflater.from(CreationActivity.this);
                    final View convertview = inflater.inflate(R.layout.native_dialoglayout, null);

                    TextView txtTitle = (TextView) convertview.findViewById(R.id.txt_titleAlert);
                    TextView txtTitleMessage = (TextView) convertview.findViewById(R.id.txt_titleMessage);

                    txtTitle.setText(R.string.native_confirmationtitle);
                    txtTitleMessage.setText(R.string.native_deletemessage);

                    builder.setView(convertview);
                    // Back presses and outside touches do not close the dialog, so the user must
                    // pick DELETE or CANCEL.
                    builder.setCancelable(false);

                    builder.setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteSelectedImages();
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
                } else {
                    deleteSelectedImages();
                }
            } else {
                Toast.makeText(getApplicationContext(), "No Image Selected", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            // Any failure while building the dialog or deleting ends as one generic toast.
            Toast.makeText(getApplicationContext(), getString(R.string.error_went_wrong),
                    Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * The first back press leaves selection mode; a press with the selection toolbar hidden closes
     * the screen. Toolbar visibility and selectionMode are always changed together, so checking
     * either gives the same answer.
     */
    @Override
    public void onBackPressed() {

        if (selectionToolbar.getVisibility() == View.VISIBLE) {
            adapter.clearSelection();
            selectionToolbar.setVisibility(View.GONE);
            defaultToolbar.setVisibility(View.VISIBLE);
            selectionMode = false;
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {

        // Dispatches the clicks registered in initViews by view id.
        switch (v.getId()){

            case R.id.img_backDT:
                finish();
                break;
            case R.id.img_backST:
                selectionToolbar.setVisibility(View.GONE);
                defaultToolbar.setVisibility(View.VISIBLE);
                adapter.clearSelection();
                selectionMode = false;
                break;

            case R.id.img_deleteST:
                showDeleteConfirmation();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window feature has to be requested before setContentView, which the platform
        // enforces by throwing otherwise.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The SDK is initialised before any ad is loaded; the native ad result arrives later
        // through adEventListener.
        StartAppSDK.init(this, getString(R.string.StartAppId), true);
        StartAppAd.disableSplash();
        startAppNativeAd.loadAd(new NativeAdPreferences()
                .setAdsNumber(1)
                .setAutoBitmapDownload(true)
                .setPrimaryImageSize(2), adEventListener);       // Load Native Ad

        setContentView(R.layout.activity_creation);
        initViews();
        activity = this;
        try {


            // folder is only built when external storage is mounted, and a missing folder is
            // created.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                Toast.makeText(getApplicationContext(), "No SDCARD Found!", Toast.LENGTH_LONG)
                        .show();

            } else {

                folder = new File(Environment
                        .getExternalStorageDirectory()
                        + File.separator
                        + AppConstants.FOLDER_NAME);

            }

            // folder stays null when external storage is not mounted; the adapter is still set up
            // and the scan finds no files.
            if (folder != null && !folder.exists()) {
                folder.mkdirs();
            }

            // The adapter starts empty; it is filled by the scan that onResume starts.
            adapter = new FileAdapter();
            setupGridLayout();
            recyclerView.setAdapter(adapter);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // Asks for read and write storage access through the superclass helper, under
            // PERMISSION_REQUEST_CODE.
            checkAndRequestPermissions(new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rescans on every resume, including the first one after onCreate, so there is no separate
     * initial load.
     */
    @Override
    protected void onResume() {
        super.onResume();
        startFileScan();
    }

    /**
     * Holds the list of image paths shown in the grid and the set of selected positions. Both are
     * indexed by adapter position.
     */
    public class FileAdapter extends RecyclerView.Adapter<FileAdapter.ThumbnailViewHolder> {

        List<String> filePaths = new ArrayList<>();
        /**
         * Keys are adapter positions mapped to true; an unselected position has no key, so size()
         * equals the selected count.
         */
        private SparseBooleanArray selectedPositions = new SparseBooleanArray();

        @Override
        public ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.creation_row, parent, false);
            return new ThumbnailViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final ThumbnailViewHolder holder, int position) {
            // The row's activated state mirrors the selection, so rebinding a row refreshes its
            // selected look.
            holder.itemView.setActivated(selectedPositions.get(position, false));
            File file = new File(filePaths.get(position));
            String path = file.getAbsolutePath();

            Glide.with(getApplicationContext())
                    .load("file://" + path)
                    .centerCrop()
                    .placeholder(R.drawable.preview_creation)
                    .into(holder.thumbnail);

            // The listeners are set again on every bind, so each one refers to the holder it was
            // bound with.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (!selectionMode) {
                            Intent intent = new Intent(getApplicationContext(), CreationViewActivity.class);
                            // Sends the adapter's own list, which the position indexes.
                            intent.putExtra("filepath", filePaths.toArray(new String[0]));
                            intent.putExtra("size", filePaths.size());
                            // The position is read at click time, so it matches the list even
                            // after earlier rows were removed.
                            intent.putExtra("position", holder.getAdapterPosition());
                            startActivity(intent);
                        } else {
                            int idx = recyclerView.getChildAdapterPosition(v);
                            CreationActivity.this.toggleSelection(idx);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press enters selection mode and selects the pressed item; returning
                    // true consumes the press, so the click listener does not also fire.
                    selectionMode = true;
                    defaultToolbar.setVisibility(View.GONE);
                    selectionToolbar.setVisibility(View.VISIBLE);
                    int idx = recyclerView.getChildAdapterPosition(v);
                    CreationActivity.this.toggleSelection(idx);
                    return true;
                }
            });

        }

        @Override
        public int getItemCount() {
            return filePaths.size();
        }

        void addPath(String path) {
            filePaths.add(path);
        }

        void clearPaths() {
            filePaths.clear();
        }

        /**
         * Positions after the removed one shift down by one; notifyItemRemoved lets the item
         * animator show the removal.
         */
        public void removeItem(int position) {
            filePaths.remove(position);
            notifyItemRemoved(position);
        }

        /**
         * Flips one position: with 2 unselected, the first call stores 2 and a second call deletes
         * it. notifyItemChanged rebinds that row so its activated state follows.
         */
        public void toggleSelection(int pos) {
            if (selectedPositions.get(pos, false)) {
                selectedPositions.delete(pos);
            } else {
                selectedPositions.put(pos, true);
            }
            notifyItemChanged(pos);
        }

        /**
         * Any row may have been activated, so all rows are rebound.
         */
        public void clearSelection() {
            selectedPositions.clear();
            notifyDataSetChanged();
        }

        public int getSelectedCount() {
            return selectedPositions.size();
        }

        /**
         * SparseBooleanArray keeps its keys sorted, so the list is in ascending order, which the
         * reverse loop in deleteSelectedImages relies on.
         */
        public List<Integer> getSelectedPositions() {
            List<Integer> items = new ArrayList<Integer>(selectedPositions.size());
            for (int i = 0; i < selectedPositions.size(); i++) {
                items.add(selectedPositions.keyAt(i));
            }
            return items;
        }

        public class ThumbnailViewHolder extends RecyclerView.ViewHolder {
            public ImageView thumbnail;

            public ThumbnailViewHolder(View view) {
                super(view);
                thumbnail = (ImageView) view.findViewById(R.id.img_rowgallery);
            }
        }
    }

    /**
     * onPreExecute empties the adapter on the UI thread, doInBackground lists the folder and
     * publishes each path, onProgressUpdate appends each one, and onPostExecute updates the empty
     * state.
     */
    public class FileScanTask extends AsyncTask<Void, String, Void> {

        File directory;
        FileAdapter adapter;

        public FileScanTask(FileAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // listFiles returns null when the directory is missing or unreadable, and then nothing
            // is published. Entries are neither filtered nor sorted, so the grid follows the order
            // listFiles returns.
            File[] files = directory.listFiles();
            if (files != null) {
                for (File file : files) {
                    publishProgress(file.getAbsolutePath());
                    // Checks for cancellation after each publish, so a replaced scan stops listing
                    // early.
                    if (isCancelled()) return null;
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // The directory is resolved on the UI thread before the worker starts.
            String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + AppConstants.FOLDER_NAME + "/";
            directory = new File(dirPath);
            // Clearing here, before the worker starts, means the grid is rebuilt from empty on
            // every scan.
            adapter.clearPaths();
            adapter.notifyDataSetChanged();
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Runs on the UI thread; a cancelled scan adds nothing, since a newer scan has cleared
            // the list.
            if (isCancelled()) {
                return;
            }
            adapter.addPath(values[0]);
            // The path was just appended, so its index is the count minus one: the fifth path
            // lands at position 4.
            adapter.notifyItemInserted(adapter.getItemCount() - 1);
            super.onProgressUpdate(values);
        }

        /**
         * AsyncTask skips this method for a cancelled task, so only a completed scan updates the
         * empty state.
         */
        @Override
        protected void onPostExecute(Void result) {
            // Each path was inserted as it arrived, so only the empty state is left to update.
            updateEmptyState();
            super.onPostExecute(result);
        }
    }

    /**
     * Nothing happens here when the storage permissions are granted.
     */
    @Override
    public void onPermissionGranted(int requestCode) {

    }

    /**
     * Nothing happens here when the storage permissions are denied.
     */
    @Override
    public void onPermissionDenied(int requestCode) {

    }


    /**
     * Reads a flag from the app's default shared preferences, returning defaultValue when the key
     * is absent.
     */
    public static boolean getBooleanPreference(Context context, String key, boolean defaultValue){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * Deletes MediaStore rows whose DATA column equals the file's path, trying the canonical path
     * first and then the absolute path.
     */
    public void removeFromMediaStore(ContentResolver resolver, File file) {
        try {
            String canonicalPath;
            try {
                // The canonical path resolves symbolic links and "." or ".." parts; if resolving
                // fails, the absolute path is used.
                canonicalPath = file.getCanonicalPath();
            } catch (IOException e) {
                canonicalPath = file.getAbsolutePath();
            }

            final Uri uri = MediaStore.Files.getContentUri("external");
            final int result = resolver.delete(uri,
                    MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});
            // Nothing matched the canonical path; retry with the absolute path if it differs
            if (result == 0) {
                final String absolutePath = file.getAbsolutePath();
                if (!absolutePath.equals(canonicalPath)) {
                    resolver.delete(uri,
                            MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
                }
            }

        } catch (Exception e) {
            // A failure only shows a toast; it is caught here, so the caller still deletes the
            // file and removes the row.
            Toast.makeText(getApplicationContext(), getString(R.string.error_went_wrong),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
