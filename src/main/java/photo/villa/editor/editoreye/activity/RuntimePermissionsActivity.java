/*
 * Base activity that holds runtime-permission handling for its subclasses. A request method names
 * the needed permissions, and checkAndRequestPermissions drops those already held, then either
 * reports success at once or asks the system. onRequestPermissionsResult later routes the answer
 * to onPermissionGranted, or to onPermissionDenied along with a Snackbar that links to the app
 * settings. Subclasses supply both callbacks and tell requests apart by request code.
 */
package photo.villa.editor.editoreye.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import photo.villa.editor.editoreye.R;

public abstract class RuntimePermissionsActivity extends AppCompatActivity {
    /**
     * Request codes passed to the system and back to the callbacks; subclasses switch on them.
     */
    public static final int REQUEST_CAMERA_PERMISSION = 100;
    public static final int REQUEST_STORAGE_PERMISSION = 200;

    public void checkAndRequestPermissions(String[] permissions, int requestCode) {
        // Only permissions not yet held are requested.
        String[] deniedPermissions = filterDeniedPermissions(permissions);
        if (deniedPermissions.length != 0) {
            int sum = 0, flag = 0;
            for (String permission : deniedPermissions) {
                // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum stays 0 only
                // when each listed permission is now granted; two still denied give -2, and the
                // system dialog is shown.
                sum += ContextCompat.checkSelfPermission(this, permission);
                flag = (flag == 0 && !ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) ? 0 : 1;
            }
            if (sum != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(this, deniedPermissions, requestCode);
            else
                onPermissionGranted(requestCode);
        } else {
            // Nothing is missing, so the callback runs synchronously inside the request call.
            onPermissionGranted(requestCode);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Same summing rule as above: results [0, -1] sum to -1 and take the denied branch, and an
        // empty array does too because of the length check.
        int sum = 0;
        for (int i : grantResults)
            sum += i;
        if (grantResults.length > 0 && sum == PackageManager.PERMISSION_GRANTED) {
            onPermissionGranted(requestCode);
        } else {
            try {
                // The Snackbar's SETTING action opens this app's system details page, where
                // permissions can be granted by hand.
                final Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.runtime_permission_msg), Snackbar.LENGTH_LONG).setAction("SETTING", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivity(intent);
                    }
                }).setActionTextColor(Color.RED);
                View sbView = snackbar.getView();
                TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.CYAN);
                snackbar.show();
                // Runs after the Snackbar is shown; an exception while building it is printed and
                // skips this call.
                onPermissionDenied(requestCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public abstract void onPermissionGranted(int requestCode);

    public abstract void onPermissionDenied(int requestCode);

    public void requestCameraPermission() {
        checkAndRequestPermissions(new String[]
                {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CAMERA_PERMISSION);
    }

    public void requestStoragePermission() {
        checkAndRequestPermissions(new String[]
                {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
    }

    /**
     * Keeps the input order and returns an empty array when every permission is already held.
     */
    public String[] filterDeniedPermissions(String[] permissions) {
        List<String> deniedPermissions = new ArrayList<>();
        for (int i = 0; i < permissions.length; ++i)
            if (ContextCompat.checkSelfPermission(getApplicationContext(), permissions[i]) != PackageManager.PERMISSION_GRANTED)
                deniedPermissions.add(permissions[i]);
        return deniedPermissions.toArray(new String[deniedPermissions.size()]);
    }
}
