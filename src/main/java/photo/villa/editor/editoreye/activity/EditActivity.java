/*
 * Runs a collage editor screen. The image passed in as a string extra is loaded off the main
 * thread, masked to a shape and placed in the edit layout, and then the frame, shape and effect
 * galleries are wired to it. More photos come through a storage permission request, a multi-select
 * picker and a square crop, and each one adds another masked ShapeView. Text and clip-art stickers
 * come back as results from other activities and go into the sticker layout. Shape records are
 * shared through the static BitmapHolder.shapeItems list, and selectedId together with
 * imageSelected decides which record a shape or effect tap rewrites. Confirming merges both
 * layouts into BitmapHolder.finalBitmap and opens FinalActivity, behind an ad when a network is
 * up.
 */
package photo.villa.editor.editoreye.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lyrebirdstudio.lyrebirdlibrary.EffectFragment;
import com.lyrebirdstudio.lyrebirdlibrary.e;
import com.standlib.imagetasklib.bitmaputils.ToastUtils;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.File;
import java.util.ArrayList;

import photo.villa.editor.editoreye.ImagePicker.model.Image;
import photo.villa.editor.editoreye.ImagePicker.ui.imagepicker.ImagePickerBuilder;
import photo.villa.editor.editoreye.R;
import photo.villa.editor.editoreye.ShapeUtils.ShapeItem;
import photo.villa.editor.editoreye.ShapeUtils.ShapeView;
import photo.villa.editor.editoreye.StickUtils.ClipArt;
import photo.villa.editor.editoreye.StickUtils.StickerTextView;
import photo.villa.editor.editoreye.StickUtils.StickerView;
import photo.villa.editor.editoreye.crop.CropImage;
import photo.villa.editor.editoreye.crop.CropImageView;
import photo.villa.editor.editoreye.utils.AppConstants;
import photo.villa.editor.editoreye.utils.BitmapHolder;
import photo.villa.editor.editoreye.utils.BitmapLoader;
import photo.villa.editor.editoreye.utils.PathResolver;


public class EditActivity extends RuntimePermissionsActivity implements View.OnClickListener {
    StickerTextView stickerText;
    ClipArt clipArt;
    ImageView frameImage;
    RelativeLayout editLayout, stickerLayout;
    RecyclerView frameRecycler, shapeRecycler, effectRecycler;
    ShapeAdapter shapeAdapter;
    FrameAdapter frameAdapter;
    e effectAdapter;
    LinearLayout
            navigationMenu, shapeLayout, frameLayout, effectLayout,
            addButton, shapeButton, frameButton, effectButton, stickerButton, textButton,
            opacityShapeLayout;
    ImageView confirmButton, backButton, frameBackButton, shapeBackButton, effectBackButton;
    /**
     * Written by the effect adapter's selection callback each time it reports an index.
     */
    int effectIndex;
    SeekBar opacitySeekBar;
    /**
     * Scratch and working bitmaps for the masking steps. createShapeMask refills maskBitmap and
     * scaledMaskBitmap on each call, and the gallery handlers drop them afterwards. sourceBitmap
     * is the unfiltered image of the shape last added or tapped, and effectBitmap is the copy that
     * the effect gallery filters.
     */
    Bitmap
            maskBitmap, scaledMaskBitmap, sourceBitmap,
            effectBitmap,
            resultBitmap;
    /**
     * Images from the last pick, handed back to the picker as its preselection and replaced by the
     * picker's result list.
     */
    private ArrayList<Image> listimage = new ArrayList<>();
    /**
     * shapeCount doubles as the next shape view id, so shape ids start at 1 and match their
     * ShapeItem ids, while clip-art and text ids start at 0. selectedId holds the tapped shape's
     * id, or -1 after a tap on empty edit area, and selectedShapeId holds the tapped shape's mask
     * index. shapeIndex and frameIndex are never reassigned, so every new shape uses mask 0 and
     * the first frame is 0.
     */
    int frameIndex = 0, shapeIndex = 0, shapeCount = 0, clipArtCount = 0, textCount = 0, selectedId = 0, selectedShapeId = 0,frameSelection=0;
    ShapeView shapeView;
    Uri imageUri;
    Activity activity;
    /**
     * hasShape, hasClipArt and hasText let refreshSelection act once anything has been added.
     * imageSelected becomes true only on a shape view tap and is cleared by sticker taps,
     * empty-area taps, new stickers and the add button.
     */
    boolean hasShape = false, hasClipArt = false, hasText = false, imageSelected = false;


    /**
     * Built with this activity as its context; launchWithAd loads into it and AdLaunchListener
     * shows from the same instance.
     */
    StartAppAd startAppAd = new StartAppAd(this);

    /**
     * Does nothing until at least one shape, text or clip art exists. After that it clears the
     * selection on every shape and clip art and hides the controls of every sticker.
     */
    private void refreshSelection() {
        if (hasText || hasShape || hasClipArt) {
            deselectShapes();
            deselectClipArts();
            hideStickerControls();
        }
    }

    /**
     * position indexes AppConstants.frameDrawables. FrameAdapter passes adapter positions, and its
     * item count is that array's length.
     */
    private void setFrameImage(int position){
        frameImage.setImageResource(AppConstants.frameDrawables[position]);
    }

    /**
     * Must run after setContentView, because every lookup targets the activity_edit layout. It
     * routes all button clicks to onClick.
     */
    private void bindViews() {
        frameImage = (ImageView) findViewById(R.id.imageFrame);
        editLayout = (RelativeLayout) findViewById(R.id.relative_edit);
        stickerLayout = (RelativeLayout) findViewById(R.id.relative_stickerview);
        frameRecycler = (RecyclerView) findViewById(R.id.recyclerViewFrame);
        shapeRecycler = (RecyclerView) findViewById(R.id.recyclerViewShape);
        effectRecycler = (RecyclerView) findViewById(R.id.recyclerViewEffect);
        navigationMenu = (LinearLayout) findViewById(R.id.layout_navigation_menu);
        shapeLayout = (LinearLayout) findViewById(R.id.layout_shape);
        frameLayout = (LinearLayout) findViewById(R.id.layout_frame);
        effectLayout = (LinearLayout) findViewById(R.id.layout_effect);
        opacityShapeLayout = (LinearLayout) findViewById(R.id.layout_opacity_shape);
        addButton = (LinearLayout) findViewById(R.id.btn_addNAVMENU);
        shapeButton = (LinearLayout) findViewById(R.id.btn_shapeNAVMENU);
        frameButton = (LinearLayout) findViewById(R.id.btn_frameNAVMENU);
        effectButton = (LinearLayout) findViewById(R.id.btn_effectNAVMENU);
        stickerButton = (LinearLayout) findViewById(R.id.btn_stickerNAVMENU);
        textButton = (LinearLayout) findViewById(R.id.btn_textNAVMENU);
        confirmButton = (ImageView) findViewById(R.id.btn_confirmNAVMENU);
        backButton = (ImageView) findViewById(R.id.btn_back);
        shapeBackButton = (ImageView) findViewById(R.id.btn_back_shape);
        frameBackButton = (ImageView) findViewById(R.id.btn_back_frame);
        effectBackButton= (ImageView) findViewById(R.id.btn_back_effect);
        opacitySeekBar = (SeekBar) findViewById(R.id.seekbar_opacity_shape);


        addButton.setOnClickListener(this);
        shapeButton.setOnClickListener(this);
        frameButton.setOnClickListener(this);
        effectButton.setOnClickListener(this);
        stickerButton.setOnClickListener(this);
        textButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        shapeBackButton.setOnClickListener(this);
        frameBackButton.setOnClickListener(this);
        effectBackButton.setOnClickListener(this);

        // Setting a listener makes these panels and the edit area clickable. The panel ids match
        // no case in onClick, so taps on them go no further.
        navigationMenu.setOnClickListener(this);
        shapeLayout.setOnClickListener(this);
        frameLayout.setOnClickListener(this);
        editLayout.setOnClickListener(this);

        backButton.setOnClickListener(this);
    }

    /**
     * The intent is started by AdLaunchListener when no ad arrives, after the shown ad is hidden, or
     * when the ad is not displayed, so the next screen opens in every case.
     */
    public void launchWithAd(final Intent intent) {
        startAppAd.loadAd(new AdLaunchListener(this, intent));
    }


    @Override
    public void onPermissionGranted(int requestCode) {
        // The picker only opens after the storage request of requestStoragePermission is granted.
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            // Opens the picker with the camera option, preselects listimage and allows up to 10
            // images; its result comes back to onActivityResult.
            ImagePickerBuilder.with(this)
                    .setShowCamera(true)
                    .setMultipleMode(true)
                    .setFolderTitle("Album")
                    .setSelectedImages(listimage)
                    .setMaxSize(10)
                    .setToolbarColor("#66d2d6")
                    .setToolbarTextColor("#000000")
                    .setToolbarIconColor("#ffffff")
                    .setRequestCode(100)
                    .start();

        }
    }

    /**
     * A denied request leaves the screen unchanged: no picker opens and no message is shown.
     */
    @Override
    public void onPermissionDenied(int requestCode) {

    }

    /**
     * A value of -1 makes ShapeAdapter and the effect callback skip their record loop.
     */
    public void setSelectedId(int id) {
        selectedId = id;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is matched here as the picker result; only the newest picked image is used (the
        // earlier picks come back first, still marked) and goes to cropping, whose result returns
        // under code 203.
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            // For example, with three images returned, listimage.get(2) is the one that is
            // cropped, and all three become the next preselection.
            listimage = data.getParcelableArrayListExtra("ImagePickerImages");
            Image image = listimage.get(listimage.size() - 1);
            Uri imageUri = Uri.fromFile(new File(image.getPath()));
            startCrop(imageUri);
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                // These extras come from AddtextActivity. Missing ints default to 0 and missing
                // flags to false, so a bare result gives font 0 with the pattern and shader turned
                // off.
                String text = data.getStringExtra("TEXT");
                int textColor = data.getIntExtra("TEXT_COLOR", 0);
                int fontPosition = data.getIntExtra("TEXT_TYPEFACE_POS", 0);
                int patternPostion = data.getIntExtra("TEXT_PATTERN_POS", 0);
                boolean isPatternEnabled = data.getBooleanExtra("TEXT_PATTERN_ENABLED", false);

                int cShaderPos = data.getIntExtra("TEXT_SHADER_POS", 0);
                boolean cShaderPosEnabled = data.getBooleanExtra("TEXT_SHADER_ENABLED", false);
                addTextSticker(text, textColor, fontPosition, patternPostion, isPatternEnabled, cShaderPos, cShaderPosEnabled);
            }
        } else if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                // The category arrives as a string and the position as an int defaulting to 0;
                // addClipArtFromCategory maps the pair to a drawable.
                String category = data.getStringExtra("CATAGORY_NAME");
                int position = data.getIntExtra("SELECT_SMILEY_POSITION", 0);
                addClipArtFromCategory(category, position);

            }
        }

        // This check is separate from the chain above, so a crop result is handled whatever the
        // earlier branches did; a failed load is printed and reported, and no shape is added.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // The crop result URI is resolved to a file path and reloaded as a bitmap, and that
            // bitmap becomes a new masked shape.
            CropImageView.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                try {
                    Uri resultUri = result.getUri();
                    String resultPath = PathResolver.resolvePath(getApplicationContext(), resultUri.getPath());
                    Uri cropUri = Uri.parse(resultPath);
                    Bitmap sourceBitmap = BitmapLoader.loadBitmap(cropUri);
                    addShape(sourceBitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, R.string.error_went_wrong, Toast.LENGTH_LONG).show();
                }


            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // A cancelled crop matches neither branch and is ignored without a message.
                Toast.makeText(this, R.string.error_went_wrong, Toast.LENGTH_LONG).show();
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Each panel button hides the navigation menu and
        // shows its panel, and each panel's back button reverses that.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_addNAVMENU:
                // The selection is cleared first, so after a new photo arrives a shape must be
                // tapped again before the shape or effect panels open.
                imageSelected = false;
                selectedShapeId = 0;
                // The cap counts records in BitmapHolder.shapeItems. With 3 already present the
                // picker is refused; otherwise the permission request leads to onPermissionGranted
                // and then the picker.
                if(BitmapHolder.shapeItems.size()==3){

                        ToastUtils.showToast(getApplicationContext(), "Sorry, you can't add more than 3 photos");

                }else {
                    requestStoragePermission();
                }
                break;
            case R.id.btn_shapeNAVMENU:
                // A child count of 1 refuses the shape panel. With more children, a shape must
                // have been tapped first.
                if (editLayout.getChildCount() == 1) {
                    Toast.makeText(getApplicationContext(), "Please Add More Shape", Toast.LENGTH_SHORT).show();
                } else {
                    if (imageSelected) {
                        navigationMenu.setVisibility(View.GONE);
                        shapeLayout.setVisibility(View.VISIBLE);

                    } else {
                        Toast.makeText(getApplicationContext(), "Please Tap to Select Image", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // The frame panel needs no selection, because frames apply to the whole picture.
            case R.id.btn_frameNAVMENU:
                navigationMenu.setVisibility(View.GONE);
                frameLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_effectNAVMENU:
                // Applies the same child-count and selection checks as the shape button before the
                // effect panel opens.
                if (editLayout.getChildCount() == 1) {
                    Toast.makeText(getApplicationContext(), "Please Add More Shape", Toast.LENGTH_SHORT).show();
                } else {
                    if (imageSelected) {
                        navigationMenu.setVisibility(View.GONE);
                        effectLayout.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(getApplicationContext(), "Please Tap to Select Image", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.btn_stickerNAVMENU:
                Intent smileyIntent = new Intent(getApplicationContext(), SmileyActivity.class);
                // Both sticker screens start for a result: clip art under request code 3 and text
                // under request code 2, matched in onActivityResult.
                startActivityForResult(smileyIntent, 3);
                break;
            case R.id.btn_textNAVMENU:
                // Selections are cleared before the text screen opens, so no shape or clip art
                // stays selected while text is being added.
                deselectShapes();
                deselectClipArts();
                hideStickerControls();
                Intent textIntent = new Intent(getApplicationContext(), AddtextActivity.class);
                startActivityForResult(textIntent, 2);
                break;
            case R.id.btn_confirmNAVMENU:
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertNativeStyle);
                    View view = LayoutInflater.from(this).inflate(R.layout.native_dialoglayout, null);
                    TextView txt_title = (TextView) view.findViewById(R.id.txt_titleAlert);
                    TextView txt_message = (TextView) view.findViewById(R.id.txt_titleMessage);
                    txt_title.setText(R.string.native_confirmationtitle);
                    txt_message.setText(R.string.native_confirmmessage);
                    builder.setView(view);
                    // The dialog cannot be cancelled, so only YES or CANCEL closes it.
                    builder.setCancelable(false);
                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Selections and sticker controls are cleared before the layouts are
                            // merged, so the merged bitmap is taken from the deselected state.
                            deselectShapes();
                            hideStickerControls();
                            deselectClipArts();
                            // The merged bitmap reaches FinalActivity through the static
                            // BitmapHolder.finalBitmap field, not through the intent.
                            BitmapHolder.finalBitmap = BitmapHolder.mergeLayouts(editLayout, stickerLayout);
                            // Without a network the ad load is skipped and FinalActivity opens
                            // directly.
                            if (isNetworkAvailable(getApplicationContext())) {
                                Intent intent = new Intent(EditActivity.this, FinalActivity.class);
                                launchWithAd(intent);
                            } else {
                                startActivity(new Intent(getApplicationContext(), FinalActivity.class));
                            }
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
                } catch (Exception e) {
                    // Any exception while building the dialog is printed, and the click then has
                    // no effect.
                    e.printStackTrace();
                }

                break;
            case R.id.btn_back_shape:
                // Scrolling back to the first item resets the list for the next time the panel
                // opens.
                shapeRecycler.scrollToPosition(0);
                shapeLayout.setVisibility(View.GONE);
                navigationMenu.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_back_frame:
                frameRecycler.scrollToPosition(0);
                frameLayout.setVisibility(View.GONE);
                navigationMenu.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_back_effect:
                effectRecycler.scrollToPosition(0);
                effectLayout.setVisibility(View.GONE);
                navigationMenu.setVisibility(View.VISIBLE);
                break;
            // A tap on empty edit area closes the opacity panel, keeps the navigation menu hidden
            // only while the shape or frame panel is open, and drops the selection by setting the
            // id to -1.
            case R.id.relative_edit:
                opacityShapeLayout.setVisibility(View.GONE);
                if (shapeLayout.getVisibility() == View.VISIBLE || frameLayout.getVisibility() == View.VISIBLE) {
                    navigationMenu.setVisibility(View.GONE);
                } else {
                    navigationMenu.setVisibility(View.VISIBLE);
                }
                imageSelected = false;
                refreshSelection();
                setSelectedId(-1);
                break;
            case R.id.relative_stickerview:
                // Clears only the clip-art selection and leaves shapes and sticker controls as
                // they are.
                deselectClipArts();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); //show the activity in full screen

        // The ad SDK is initialised with the app id before launchWithAd can load an ad, and the
        // splash ad is turned off.
        StartAppSDK.init(this, getString(R.string.StartAppId), true);
        StartAppAd.disableSplash();
        setContentView(R.layout.activity_edit);
        bindViews();
        // Keeps this instance for building FrameAdapter in onResume and onPostExecute.
        activity = EditActivity.this;
        // Any exception from reading FINAL_URI or starting the task is only printed. In that case
        // no shape is added and the galleries get no adapters, because both happen in
        // onPostExecute.
        try {
            Intent ini = getIntent();
            if (ini != null) {
                String strUri = ini.getStringExtra("FINAL_URI");
                imageUri = Uri.parse(strUri);
                new ImageLoadTask(imageUri).execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // All three galleries scroll horizontally. The effect list's manager uses the activity
        // context, and the other two use the application context.
        final LinearLayoutManager shapeLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        final LinearLayoutManager frameLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        shapeRecycler.setLayoutManager(shapeLayoutManager);
        frameRecycler.setLayoutManager(frameLayoutManager);
        LinearLayoutManager effectLayoutManager
                = new LinearLayoutManager(this);
        effectLayoutManager.setOrientation(
                LinearLayoutManager.HORIZONTAL);
        effectRecycler.setLayoutManager(effectLayoutManager);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Shape records live in a static list, so they are cleared here to avoid carrying them
        // into the next editor. When the list is already empty, the fields are left as they are.
        if (BitmapHolder.shapeItems.size() != 0) {
            BitmapHolder.shapeItems.clear();
            sourceBitmap = null;
            effectBitmap = null;
            imageSelected = false;
            selectedShapeId = 0;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // A new FrameAdapter is built on each resume, but it is not attached to frameRecycler
            // here; onPostExecute attaches its own.
            frameAdapter = new FrameAdapter(activity, AppConstants.frameThumbs);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void requestStoragePermission() {
        // Read and write storage are requested together under REQUEST_STORAGE_PERMISSION, which
        // onPermissionGranted matches.
        checkAndRequestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);

    }

    public void deselectShapes() {
        // Only ShapeView children are deselected; any other child of the edit layout is skipped.
        for (int i = 0; i < editLayout.getChildCount(); i++) {
            View v = editLayout.getChildAt(i);
            if (v instanceof ShapeView) {
                ((ShapeView) v).deselect();
            } else {
                continue;
            }
        }
    }

    public void deselectClipArts() {
        // Only ClipArt children of the sticker layout are deselected.
        for (int i = 0; i < stickerLayout.getChildCount(); i++) {
            View v = stickerLayout.getChildAt(i);
            if (v instanceof ClipArt) {
                ((ClipArt) v).deselect();
            } else {
                continue;
            }
        }
    }

    public void hideStickerControls() {
        // An exception from any sticker is printed and ends the loop, so the stickers after it
        // keep their controls.
        try {
            for (int i = 0; i < stickerLayout.getChildCount(); i++) {
                View v = stickerLayout.getChildAt(i);
                if (v instanceof StickerView) {
                    StickerView sticker = (StickerView) v;
                    sticker.setControlItemsHidden();
                } else {
                    continue;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getSelectedId() {
        return selectedId;
    }



    /**
     * Builds the effect adapter and does nothing while sourceBitmap is null, so it must run after
     * addShape, as it does in onPostExecute. effectBitmap is created once as a mutable ARGB_8888
     * copy of the source.
     */
    public void setupEffectGallery() {
        try {
            if (sourceBitmap != null) {

                if (effectBitmap == null) {
                    effectBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                }

                // EffectFragment.e is called only while EffectFragment.x is null.
                if (EffectFragment.x == null) {
                    EffectFragment.e();
                }

                // The tap callback gets the tapped position. Like ShapeAdapter, it needs more than
                // one child in the edit layout, a tapped shape and a selected id other than -1
                // before it changes the matching record.
                effectAdapter = new e(com.lyrebirdstudio.lyrebirdlibrary.b_2.b_4, new e.a_2() {
                    @Override
                    public void a(final int selectedGroupPosition) {
                        int shapeId = getSelectedId();
                        if (editLayout.getChildCount() == 1) {
                            Toast.makeText(getApplicationContext(), "Please Add More Shape", Toast.LENGTH_SHORT).show();
                        } else {
                            if (imageSelected) {
                                if (shapeId != -1) {
                                    for (int a = 0; a < BitmapHolder.shapeItems.size(); a++) {
                                        ShapeItem item = BitmapHolder.shapeItems.get(a);
                                        if (item.getId() == shapeId) {
                                            Bitmap newMask;
                                            // Each tap starts from a fresh copy of sourceBitmap,
                                            // the tapped shape's unfiltered image, so a new effect
                                            // replaces the previous one rather than stacking on
                                            // it.
                                            if (effectBitmap != null) {
                                                effectBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                            }
                                            // Positions up to 33 pass the copy to
                                            // EffectFragment.a. For example, position 40 skips
                                            // that call, so the shape shows its unfiltered source
                                            // again.
                                            if (selectedGroupPosition <= 33) {
                                                EffectFragment.a(selectedGroupPosition, effectBitmap);
                                            }
                                            // The filtered bitmap becomes the record's current
                                            // bitmap, so a later shape change in ShapeAdapter
                                            // masks the filtered image rather than the original.
                                            item.setBitmap(effectBitmap);
                                            newMask = createShapeMask(item.getShapeIndex(), item.getBitmap());

                                            resultBitmap = newMask;
                                            Drawable d = new BitmapDrawable(getResources(), newMask);
                                            ImageView shapeImage = item.getImageView();
                                            shapeImage.setBackground(null);
                                            shapeImage.setBackground(d);
                                            // The new background drawable takes the opacity
                                            // slider's current progress as its alpha, keeping the
                                            // opacity set for the shape.
                                            shapeImage.getBackground().setAlpha(opacitySeekBar.getProgress());
                                            shapeImage.invalidate();
                                            // The scratch bitmaps are dropped after each use; the
                                            // shape's drawable keeps its own reference to the
                                            // masked bitmap.
                                            if (resultBitmap != null) {
                                                resultBitmap = null;
                                                maskBitmap = null;
                                                scaledMaskBitmap = null;
                                            }
                                        } else {
                                            continue;
                                        }
                                    }
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "Please Tap to Select Image", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, R.color.colorWhite, R.color.colorWhite, 100, false);

                effectAdapter.a(new e.b_2() {
                    @Override
                    public void a(int selectedEffectIndex) {
                        effectIndex = selectedEffectIndex;
                    }
                });
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when an active network exists and reports itself connected.
     */
    public boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * Masks the bitmap with the current shapeIndex, adds it as a ShapeView on top of the edit
     * layout, and records a ShapeItem under the same id so later taps can find it. The record
     * keeps the source for effects, the mask for display, and a current bitmap that starts as the
     * unfiltered input.
     */
    private void addShape(Bitmap bitmap) {
        deselectShapes();
        try {
            if (editLayout.getChildCount() != 0) {
                deselectShapes();
            }
            sourceBitmap = bitmap;
            Bitmap newMask = createShapeMask(shapeIndex, sourceBitmap);
            shapeView = new ShapeView(getApplicationContext(), newMask, opacitySeekBar, opacityShapeLayout, navigationMenu, shapeLayout, frameLayout, effectLayout);
            editLayout.addView(shapeView);
            // The count is incremented before it is used, so the first shape gets id 1. The view
            // id and the record id must stay equal, because the tap handler matches them.
            shapeCount++;
            shapeView.setId(shapeCount);
            ShapeItem item = new ShapeItem();
            item.setImageView(shapeView.getImageView());
            item.setId(shapeCount);
            item.setSourceBitmap(bitmap);
            item.setMaskBitmap(newMask);
            item.setShapeIndex(shapeIndex);
            item.setBitmap(sourceBitmap);
            BitmapHolder.shapeItems.add(item);
            hasShape = true;
            refreshSelection();
            // A tap marks an image as selected and copies the matching record's id, source bitmap
            // and mask index into the fields that the shape and effect handlers read.
            shapeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageSelected = true;
                    refreshSelection();
                    if (opacityShapeLayout.getVisibility() == View.VISIBLE) {
                        opacityShapeLayout.setVisibility(View.GONE);
                        navigationMenu.setVisibility(View.VISIBLE);
                    }
                    for (int i = 0; i < BitmapHolder.shapeItems.size(); i++) {
                        if (BitmapHolder.shapeItems.get(i).getId() == v.getId()) {
                            int id = v.getId();
                            setSelectedId(id);
                            ShapeItem s = BitmapHolder.shapeItems.get(i);
                            sourceBitmap = s.getSourceBitmap();
                            selectedShapeId = s.getShapeIndex();
                        } else {
                            continue;
                        }

                    }
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Cuts the source bitmap to the outline of the selected shape mask
    private Bitmap createShapeMask(int shapeId, Bitmap source) {
        // shapeId indexes AppConstants.shapeMasks, and the mask is scaled to the source's own
        // size. For example, a 600x600 source gets its mask decoded and stretched to 600x600. The
        // result is also left in maskBitmap.
        try {
            if (source != null) {

                int maskWidth = source.getWidth();
                int maskHeight = source.getHeight();
                Resources resources = getResources();
                maskBitmap = Bitmap.createBitmap(maskWidth, maskHeight, Bitmap.Config.ARGB_8888);
                Bitmap decodedR = BitmapFactory.decodeResource(resources, AppConstants.shapeMasks[shapeId]);

                scaledMaskBitmap = Bitmap.createScaledBitmap(decodedR, maskWidth, maskHeight, true);

                Canvas newCanvas = new Canvas(maskBitmap);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                // DST_IN keeps the already drawn source pixels only where the mask has alpha, so
                // fully transparent mask pixels give transparent output.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                newCanvas.drawBitmap(source, 0, 0, null);
                newCanvas.drawBitmap(scaledMaskBitmap, 0, 0, paint);
                // Resetting the xfermode and setting the stroke style happen after drawing, so
                // they do not affect the returned bitmap.
                paint.setXfermode(null);
                paint.setStyle(Paint.Style.STROKE);
            }
        } catch (OutOfMemoryError er) {
            er.printStackTrace();
        }
        return maskBitmap;
    }

    class ShapeViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        ShapeViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.gallery_shape_imageview);

        }
    }

    public class FrameViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;


        public FrameViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.gallery_frame_imageview);

        }
    }

    /**
     * Lists frame thumbnails; a tap stores its position in frameSelection and shows the matching
     * frame.
     */
    public class FrameAdapter extends RecyclerView.Adapter<FrameViewHolder> {

        Context context;
        Integer[] frameIds;
        public FrameAdapter(Context context, Integer[] frameIds)
        {
        this.context = context;
        this.frameIds=frameIds;
        }
        @Override
        public FrameViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
        {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.gallery_frame_row, viewGroup, false);
            return new FrameViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(FrameViewHolder viewHolder, final int i) {
                // Thumbnails are indexed in the array passed in, while getItemCount uses
                // AppConstants.frameDrawables, so the two arrays need the same length.
                viewHolder.imageView.setBackgroundResource(frameIds[i]);

                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The assignment inside the argument stores the position in
                            // frameSelection and passes the same value on to setFrameImage.
                            setFrameImage(frameSelection=i);
                        }
                    });
            }
        @Override
        public int getItemCount() {
            return AppConstants.frameDrawables.length;
        }
    }

    /**
     * Lists shape thumbnails from AppConstants.shapeThumbs, while the count comes from the array
     * passed in (AppConstants.shapeMasks), so the two arrays are indexed together.
     */
    public class ShapeAdapter extends RecyclerView.Adapter<ShapeViewHolder> {
        private Context context;
        private Integer[] shapeIds;

        public ShapeAdapter(Context c, Integer[] shapes_id) {
            context = c;
            shapeIds = shapes_id;
        }


        @Override
        public void onBindViewHolder(final ShapeViewHolder shapeViewHolder, final int i) {

            Glide.with(context).load(AppConstants.shapeThumbs[i]).into(shapeViewHolder.imageView);
            shapeViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int shapeId = getSelectedId();
                        if (editLayout.getChildCount() == 1) {
                            Toast.makeText(getApplicationContext(), "Please Add More Shape", Toast.LENGTH_SHORT).show();
                        } else {
                            if (imageSelected) {
                                if (shapeId != -1) {
                                    for (int a = 0; a < BitmapHolder.shapeItems.size(); a++) {
                                        ShapeItem item = BitmapHolder.shapeItems.get(a);
                                        if (item.getId() == shapeId) {
                                            // The adapter position becomes the record's mask
                                            // index. The record's current bitmap, which may be
                                            // filtered, is masked again, so an applied effect
                                            // survives a shape change.
                                            item.setShapeIndex(shapeViewHolder.getAdapterPosition());
                                            Bitmap newMask = createShapeMask(item.getShapeIndex(), item.getBitmap());
                                            Drawable d = new BitmapDrawable(getResources(), newMask);
                                            ImageView shapeImage = item.getImageView();
                                            shapeImage.setBackground(null);
                                            shapeImage.setBackground(d);
                                            shapeImage.getBackground().setAlpha(opacitySeekBar.getProgress());
                                            // The scratch mask bitmaps are dropped after each use;
                                            // the drawable keeps the masked result.
                                            if (maskBitmap != null) {
                                                maskBitmap = null;
                                                scaledMaskBitmap = null;
                                            }

                                        } else {
                                            continue;
                                        }

                                    }
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "Please Tap to Select Image", Toast.LENGTH_SHORT).show();
                            }
                        }

                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();

                    }

                }
            });

        }

        @Override
        public int getItemCount() {
            return shapeIds.length;
        }

        @Override
        public ShapeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.gallery_shape_row, viewGroup, false);
            return new ShapeViewHolder(itemView);
        }
    }


    /**
     * Builds a StickerTextView from the text screen's result and centres it in a 400 by 250 pixel
     * box in the sticker layout. An exception at any step is printed and the later steps are
     * skipped.
     */
    private void addTextSticker(String text, int textColor, int fontPosition, int patternPostion, boolean isPatternEnabled, int cShaderPos, boolean cShaderPosEnabled) {
        try {
            stickerText = new StickerTextView(this, opacitySeekBar, opacityShapeLayout, navigationMenu, shapeLayout, frameLayout, effectLayout);
            stickerText.settext(text);
            stickerText.settextcolor(textColor);
            // fontPosition indexes BitmapHolder.styles; fonts are loaded from the assets folder
            // "style/".
            stickerText.settypeface(Typeface.createFromAsset(getAssets(), "style/" + BitmapHolder.styles[fontPosition]));
            stickerText.setshader(patternPostion, isPatternEnabled);
            stickerText.setColorCombinationShaderAddText(cShaderPos, cShaderPosEnabled);
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(400, 250);
            rlp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            stickerLayout.addView(stickerText, rlp);
            // textCount is used and then incremented, so text ids start at 0.
            stickerText.setId(textCount++);
            hasText = true;
            imageSelected = false;
            refreshSelection();
            // A text tap clears the image selection, closes the opacity panel if it is open, and
            // deselects the other items.
            stickerText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageSelected = false;
                    if (opacityShapeLayout.getVisibility() == View.VISIBLE) {
                        opacityShapeLayout.setVisibility(View.GONE);
                        navigationMenu.setVisibility(View.VISIBLE);
                    }
                    refreshSelection();

                }
            });

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * The crop screen uses a fixed 1:1 aspect ratio, so every added photo is square before it is
     * masked.
     */
    public void startCrop(Uri uri) {
        CropImage.activity(uri)
                .setCropMode(CropImageView.CropMode.ON)
                .setAutoZoomEnabled(false)
                .setShowProgressBar(true)
                .setAspectRatio(1, 1)
                .start(EditActivity.this);
    }

    /**
     * Categories 1 to 8 pick a drawable array, and the position indexes into it. Any other
     * category leaves drawableId null, so unboxing it throws; that exception, like an out-of-range
     * position, is caught and printed, and no clip art is added.
     */
    private void addClipArtFromCategory(String category, int position) {
        Integer drawableId = null;
        try {
            if (category.equalsIgnoreCase("1")) {
                drawableId = AppConstants.cakeSmileys[position];
            } else if (category.equalsIgnoreCase("2")) {
                drawableId = AppConstants.cartoonSmileys[position];
            } else if (category.equalsIgnoreCase("3")) {
                drawableId = AppConstants.comicSmileys[position];
            } else if (category.equalsIgnoreCase("4")) {
                drawableId = AppConstants.emojiSmileys[position];
            } else if (category.equalsIgnoreCase("5")) {
                drawableId = AppConstants.faceSmileys[position];
            } else if (category.equalsIgnoreCase("6")) {
                drawableId = AppConstants.flowerSmileys[position];
            } else if (category.equalsIgnoreCase("7")) {
                drawableId = AppConstants.glassSmileys[position];
            } else if (category.equalsIgnoreCase("8")) {
                drawableId = AppConstants.loveSmileys[position];
            }
            addClipArt(ContextCompat.getDrawable(getApplicationContext(), drawableId.intValue()));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void addClipArt(Drawable d) {
        try {
            // The new clip art goes into the sticker layout with the next clip-art id, starting at
            // 0, and any exception is printed.
            clipArt = new ClipArt(this, d, opacitySeekBar, navigationMenu, opacityShapeLayout, shapeLayout, frameLayout, effectLayout);

            stickerLayout.addView(clipArt);
            imageSelected = false;
            hasClipArt = true;
            clipArt.setId(clipArtCount++);
            refreshSelection();
            clipArt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageSelected = false;
                    if(opacityShapeLayout.getVisibility()==View.VISIBLE){
                        opacityShapeLayout.setVisibility(View.GONE);
                        navigationMenu.setVisibility(View.VISIBLE);
                    }
                    refreshSelection();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Loads the initial image off the main thread behind a progress dialog. Back on the main
     * thread it builds the first shape and all three gallery adapters.
     */
    private class ImageLoadTask extends AsyncTask<Object, Void, Bitmap> {
        ProgressDialog pd;
        private Uri imageUri;

        public ImageLoadTask(Uri imageUri) {
            this.imageUri = imageUri;
        }

        @Override
        protected void onPostExecute(Bitmap bitmapResult) {
            // The order matters here: addShape sets sourceBitmap, and setupEffectGallery needs it
            // before it can build effectAdapter.
            if (bitmapResult != null) {
                setFrameImage(frameIndex);
                addShape(bitmapResult);
                frameAdapter = new FrameAdapter(activity,AppConstants.frameThumbs);
                frameRecycler.setAdapter(frameAdapter);
                // The shape gallery is attached only when at least one mask exists.
                if( AppConstants.shapeMasks.length>0){
                    shapeAdapter = new ShapeAdapter(getApplicationContext(), AppConstants.shapeMasks);
                    shapeRecycler.setAdapter(shapeAdapter);
                }
                setupEffectGallery();
                // If setupEffectGallery built no adapter, effectAdapter is still null here and the
                // effect list stays empty.
                effectRecycler.setAdapter(effectAdapter);
            } else {
                ToastUtils.showToast(getApplicationContext(), R.string.error_went_wrong);
            }
            // The dialog is dismissed on both the success path and the failure path.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        }

        /**
         * Before starting background thread
         * Show Progress Bar Dialog
         * **/
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(EditActivity.this);
            pd.setMessage("Please wait while loading image...");
            pd.show();
            // Neither the back key nor a touch outside can dismiss the dialog; only onPostExecute
            // does.
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
        }



        @Override
        protected Bitmap doInBackground(Object... params) {
            Bitmap retval = null;
            try {
                // The URI path is resolved to a file path before loading. Any exception yields
                // null, which onPostExecute reports with a toast.
                String resultPath = PathResolver.resolvePath(getApplicationContext(), imageUri.getPath());
                Uri imageFileUri = Uri.parse(resultPath);
                Bitmap sourceBitmap = BitmapLoader.loadBitmap(imageFileUri);
                retval=sourceBitmap;

            } catch (Exception e) {
                e.printStackTrace();

                retval = null;
            }

            return retval;
        }

    }

}
