/*
 * Fills the CropImageView from the launching intent's extras, then decodes the source on a
 * background thread. The bitmap or the failure comes back on the UI thread, which hides the
 * progress view either way. Done calls save, which needs the bitmap to have arrived. save writes
 * the crop, and finishWith sets the result and closes the screen for every outcome.
 */
package photo.villa.editor.editoreye.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import photo.villa.editor.editoreye.R;

/**
 * Crop screen: loads the image (file or content uri), lets the window be placed, and on Done writes
 * the crop into the cache and returns its file uri; an image that cannot be read or written
 * returns {@link CropImage#CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE}.
 */
public class CropImageActivity extends AppCompatActivity {
    /**
     * Longest side, in pixels, that load lets the decoded bitmap keep.
     */
    private static final int MAX_SIDE = 2048;
    private CropImageView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        Intent in = getIntent();
        cropView = findViewById(R.id.crop_view);
        // With no mode extra the cast yields null, and the view then draws no guide lines.
        cropView.setCropMode((CropImageView.CropMode) in.getSerializableExtra(CropImage.CROP_MODE));
        cropView.setFixedAspectRatio(in.getBooleanExtra(CropImage.FIX_ASPECT_RATIO, false));
        // The 1 by 1 defaults only matter when the ratio is fixed.
        cropView.setAspectRatio(in.getIntExtra(CropImage.ASPECT_X, 1), in.getIntExtra(CropImage.ASPECT_Y, 1));
        findViewById(R.id.crop_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        final View progress = findViewById(R.id.crop_progress);
        progress.setVisibility(in.getBooleanExtra(CropImage.SHOW_PROGRESS, false) ? View.VISIBLE : View.GONE);
        final Uri uri = in.getParcelableExtra(CropImage.SOURCE);
        // Decoding stays off the UI thread; the view is touched only inside runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(uri);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.setVisibility(View.GONE);
                        if (bitmap == null) {
                            finishWith(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, null);
                        } else {
                            cropView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }).start();
    }

    /** Decodes the image, halving it until its longer side is at most MAX_SIDE; null if unreadable. */
    private Bitmap load(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // First pass fills only outWidth and outHeight; if it cannot read them they are
            // negative, the loop keeps 1 and the second pass fails.
            options.inJustDecodeBounds = true;
            decode(uri, options);
            options.inSampleSize = 1;
            // Example: 5000 by 3000 gives 5000 at 1 and 2500 at 2, both over 2048, then 1250 at 4,
            // so inSampleSize is 4.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            return decode(uri, options);
        } catch (Exception e) {
            return null;
        }
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
        // A new stream for each pass, because the first pass reads the stream it is given;
        // try-with-resources closes each one.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    private void save() {
        Bitmap crop = cropView.getCroppedImage();
        if (crop == null) {
            return; // still loading
        }
        // The time in milliseconds gives each save its own file name.
        File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            // A false from compress counts as a write failure, like an exception.
            if (!crop.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                throw new IOException("not written");
            }
        } catch (IOException e) {
            finishWith(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, null);
            return;
        }
        finishWith(RESULT_OK, Uri.fromFile(file));
    }

    private void finishWith(int resultCode, Uri result) {
        // No data on failure, so CropImage.getActivityResult returns null for it.
        setResult(resultCode, result == null ? null : new Intent().putExtra(CropImage.RESULT, result));
        finish();
    }
}
