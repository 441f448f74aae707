/*
 * Lets the user pick images from the device's media store, either one at a time or several up to a
 * limit, and hands them back to the caller. onCreate reads the options the builder put in the
 * intent and loads every image once into a flat list and a folder map. It then fills the grid
 * through show, which rebuilds the shared tiles list that TileAdapter draws and onTileClick reads
 * by position. The camera tile inserts an empty media store row, sends its address to the camera
 * app and, in onActivityResult, returns the photo if the camera wrote into that row. Every
 * explicit result is set in finishWith, which cancels when nothing was picked.
 */
package photo.villa.editor.editoreye.ImagePicker.ui.imagepicker;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import photo.villa.editor.editoreye.ImagePicker.model.Image;
import photo.villa.editor.editoreye.R;

import static photo.villa.editor.editoreye.ImagePicker.ui.imagepicker.ImagePickerBuilder.BACKGROUND_COLOR;
import static photo.villa.editor.editoreye.ImagePicker.ui.imagepicker.ImagePickerBuilder.CAMERA_ONLY;
import static photo.villa.editor.editoreye.ImagePicker.ui.imagepicker.ImagePickerBuilder.FOLDER_MODE;
import static photo.villa.editor.editoreye.ImagePicker.ui.imagepicker.ImagePickerBuilder.FOLDER_TITLE;
import static photo.villa.editor.editoreye.ImagePicker.ui.imagepicker.ImagePickerBuilder.KEEP_SCREEN_ON;
import static photo.villa.editor.editoreye.ImagePicker.ui.imagepicker.ImagePickerBuilder.MAX_SIZE;
import static photo.villa.editor.editoreye.ImagePicker.ui.imagepicker.ImagePickerBuilder.MULTIPLE_MODE;
import static photo.villa.editor.editoreye.ImagePicker.ui.imagepicker.ImagePickerBuilder.SELECTED;
import static photo.villa.editor.editoreye.ImagePicker.ui.imagepicker.ImagePickerBuilder.SHOW_CAMERA;
import static photo.villa.editor.editoreye.ImagePicker.ui.imagepicker.ImagePickerBuilder.TOOLBAR_COLOR;
import static photo.villa.editor.editoreye.ImagePicker.ui.imagepicker.ImagePickerBuilder.TOOLBAR_ICON_COLOR;
import static photo.villa.editor.editoreye.ImagePicker.ui.imagepicker.ImagePickerBuilder.TOOLBAR_TEXT_COLOR;

/**
 * Grid of the media store's images (in folder mode first their folders), with an optional camera
 * tile; returns RESULT_OK with the picked images under "ImagePickerImages".
 */
public class ImagePickerActivity extends AppCompatActivity {
    public static final String EXTRA_IMAGES = "ImagePickerImages";
    private static final int REQUEST_CAMERA = 1;
    /**
     * Sentinel tile for the camera; it is compared by identity, so no image or folder name can be
     * taken for it.
     */
    private static final Object CAMERA = new Object();

    /**
     * Folder name to its images, newest first; since loadImages meets each folder first at its
     * newest row, insertion order lists folders by their newest image.
     */
    private final LinkedHashMap<String, List<Image>> folders = new LinkedHashMap<>();
    private final List<Image> images = new ArrayList<>();
    /**
     * The multiple-mode picks, seeded from the caller's SELECTED extra; membership is tested by
     * path through Image.equals.
     */
    private final ArrayList<Image> selected = new ArrayList<>();
    /** What the grid shows: CAMERA, folder names and images. */
    private final List<Object> tiles = new ArrayList<>();
    private boolean folderMode, multipleMode, showCamera;
    private int maxSize;
    /**
     * openFolder is the folder whose images are shown, or null at the top level; onBackPressed
     * uses it to step back to the folder list.
     */
    private String folderTitle, openFolder;
    /**
     * The media store row the camera writes into; it is saved in onSaveInstanceState because the
     * activity may be destroyed while the camera app is in front.
     */
    private Uri cameraUri;
    private TextView titleView;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagepicker);
        Intent in = getIntent();
        folderMode = in.getBooleanExtra(FOLDER_MODE, false);
        multipleMode = in.getBooleanExtra(MULTIPLE_MODE, false);
        showCamera = in.getBooleanExtra(SHOW_CAMERA, false);
        // With no limit given, Integer.MAX_VALUE means the cap in onTileClick is never reached.
        maxSize = in.getIntExtra(MAX_SIZE, Integer.MAX_VALUE);
        folderTitle = in.hasExtra(FOLDER_TITLE) ? in.getStringExtra(FOLDER_TITLE) : "Images";
        ArrayList<Image> given = in.getParcelableArrayListExtra(SELECTED);
        if (given != null) {
            selected.addAll(given);
        }
        if (in.getBooleanExtra(KEEP_SCREEN_ON, false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        titleView = findViewById(R.id.picker_title);
        TextView done = findViewById(R.id.picker_done);
        // Colors are optional strings for Color.parseColor, such as "#FF5722"; an absent extra
        // keeps the layout's own color.
        setColor(findViewById(R.id.picker_toolbar), null, in.getStringExtra(TOOLBAR_COLOR));
        setColor(findViewById(R.id.picker_root), null, in.getStringExtra(BACKGROUND_COLOR));
        setColor(null, titleView, in.getStringExtra(TOOLBAR_TEXT_COLOR));
        setColor(null, done, in.getStringExtra(TOOLBAR_ICON_COLOR));
        done.setVisibility(multipleMode ? View.VISIBLE : View.GONE);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing done with nothing selected cancels, through finishWith.
                finishWith(selected);
            }
        });

        GridView grid = findViewById(R.id.picker_grid);
        adapter = new TileAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onTileClick(tiles.get(position));
            }
        });

        if (savedInstanceState != null) {
            // Restores the pending camera row so onActivityResult can still read it after
            // recreation.
            cameraUri = savedInstanceState.getParcelable("cameraUri");
        }
        // Images must be loaded before show copies them into tiles; show(null) opens the folder
        // list in folder mode and all images otherwise.
        loadImages();
        show(null);
        // Camera-only opens the camera at once, but only on a fresh start, so a recreated activity
        // does not open it a second time.
        if (savedInstanceState == null && in.getBooleanExtra(CAMERA_ONLY, false)) {
            openCamera();
        }
    }

    /**
     * Each call passes one of background or text and null for the other; a string Color.parseColor
     * cannot read throws IllegalArgumentException.
     */
    private static void setColor(View background, TextView text, String color) {
        if (color == null) {
            return;
        }
        if (background != null) {
            background.setBackgroundColor(Color.parseColor(color));
        }
        if (text != null) {
            text.setTextColor(Color.parseColor(color));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("cameraUri", cameraUri);
    }

    /** Reads the media store's images, newest first, and groups them by folder. */
    private void loadImages() {
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        // Sorted by date added, then by id, both descending, so images added in the same second
        // still keep a fixed newest-first order.
        Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC, " + MediaStore.Images.Media._ID + " DESC");
        if (c == null) {
            return;
        }
        while (c.moveToNext()) {
            File file = new File(c.getString(1));
            // Rows whose file is gone or is not a regular file are skipped, so every tile points
            // at a file that existed at load time.
            if (!file.isFile()) {
                continue;
            }
            Image image = new Image(c.getLong(0), file.getName(), file.getPath());
            images.add(image);
            // Rows with no bucket name use the parent directory's name; for example
            // /sdcard/DCIM/Camera/a.jpg falls into "Camera".
            String folder = c.isNull(2) ? file.getParentFile().getName() : c.getString(2);
            // A folder's list is created together with its first image, so no list is ever empty,
            // which getView relies on when it takes a folder's first image as thumbnail.
            if (!folders.containsKey(folder)) {
                folders.put(folder, new ArrayList<Image>());
            }
            folders.get(folder).add(image);
        }
        c.close();
    }

    /** Shows the folder list (folder null in folder mode) or the images of one folder or of all. */
    private void show(String folder) {
        openFolder = folder;
        tiles.clear();
        // When enabled, the camera tile always sits at position 0, before folders or images.
        if (showCamera) {
            tiles.add(CAMERA);
        }
        // Without folder mode every image is shown at once and the folder argument only sets the
        // title.
        if (!folderMode) {
            tiles.addAll(images);
        } else if (folder == null) {
            tiles.addAll(folders.keySet());
        } else {
            tiles.addAll(folders.get(folder));
        }
        titleView.setText(folder == null ? folderTitle : folder);
        adapter.notifyDataSetChanged();
    }

    private void onTileClick(Object tile) {
        if (tile == CAMERA) {
            openCamera();
        } else if (tile instanceof String) {
            show((String) tile);
        } else if (!multipleMode) {
            // Single mode returns at once with a one-image list, copied into an ArrayList because
            // putParcelableArrayListExtra takes one.
            finishWith(new ArrayList<>(Collections.singletonList((Image) tile)));
        } else if (selected.remove(tile)) {
            adapter.notifyDataSetChanged();
        } else if (selected.size() >= maxSize) {
            Toast.makeText(this, "You can select up to " + maxSize + " images", Toast.LENGTH_SHORT).show();
        } else {
            selected.add((Image) tile);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        if (folderMode && openFolder != null) {
            show(null);
        } else {
            super.onBackPressed();
        }
    }

    private void finishWith(ArrayList<Image> picked) {
        // An empty pick, such as done with nothing selected or a camera-only capture that wrote
        // nothing, returns RESULT_CANCELED with no data.
        if (picked.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(EXTRA_IMAGES, picked));
        }
        finish();
    }

    /** Makes a media store row for the photo and lets the camera write into it. */
    private void openCamera() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "Image");
        values.put(MediaStore.Images.Media.DESCRIPTION, "Camera Image");
        try {
            // The row is inserted first so the camera writes the full-size photo to its address;
            // without EXTRA_OUTPUT the camera app returns only a small thumbnail.
            cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, cameraUri), REQUEST_CAMERA);
        } catch (Exception e) {
            // If the insert or the camera start fails, the row made for it is removed so no empty
            // entry stays in the media store.
            dropCameraRow();
            Toast.makeText(this, "Camera is not available", Toast.LENGTH_SHORT).show();
        }
    }

    private void dropCameraRow() {
        if (cameraUri != null) {
            getContentResolver().delete(cameraUri, null, null);
        }
        cameraUri = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        // A cancelled capture or a missing row gives no cursor, which leads to the empty-photo
        // branch below.
        Cursor c = resultCode == RESULT_OK && cameraUri != null ? getContentResolver().query(cameraUri,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA}, null, null, null) : null;
        ArrayList<Image> photo = new ArrayList<>();
        if (c != null) {
            if (c.moveToFirst()) {
                File file = new File(c.getString(1));
                // File.length is 0 both for an empty file and for one that does not exist, so
                // either case counts as nothing captured.
                if (file.length() > 0) {
                    photo.add(new Image(c.getLong(0), file.getName(), file.getPath()));
                }
            }
            c.close();
        }
        if (photo.isEmpty()) {
            // The empty row is deleted; outside camera-only mode the grid stays open for another
            // try.
            dropCameraRow();
            if (getIntent().getBooleanExtra(CAMERA_ONLY, false)) {
                finishWith(photo);
            }
        } else {
            // A captured photo finishes the picker as the only result, in every mode.
            finishWith(photo);
        }
    }

    private class TileAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return tiles.size();
        }

        @Override
        public Object getItem(int position) {
            return tiles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                // Cells are recycled, so everything below is set again for each position and
                // nothing from an earlier tile stays.
                view = getLayoutInflater().inflate(R.layout.imagepicker_item, parent, false);
            }
            ImageView imageView = view.findViewById(R.id.item_image);
            TextView label = view.findViewById(R.id.item_label);
            Object tile = tiles.get(position);
            // A folder tile uses its first, that is newest, image as thumbnail; the camera tile
            // has none.
            Image thumb = tile instanceof Image ? (Image) tile
                    : tile instanceof String ? folders.get(tile).get(0) : null;
            if (thumb == null) {
                // Clearing cancels any Glide load still pending for a recycled cell, which would
                // otherwise replace the camera icon later.
                Glide.with(imageView).clear(imageView);
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                imageView.setImageResource(android.R.drawable.ic_menu_camera);
            } else {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(imageView).load(new File(thumb.getPath())).into(imageView);
            }
            // Folder labels carry their image count, for example "Camera (12)"; image tiles have
            // no label.
            label.setText(tile == CAMERA ? "Camera"
                    : tile instanceof String ? tile + " (" + folders.get(tile).size() + ")" : "");
            label.setVisibility(tile instanceof Image ? View.GONE : View.VISIBLE);
            // The check mark shows only on selected images; contains is always false for a folder
            // name or the sentinel, since neither equals an Image.
            view.findViewById(R.id.item_check).setVisibility(selected.contains(tile) ? View.VISIBLE : View.GONE);
            return view;
        }
    }
}
