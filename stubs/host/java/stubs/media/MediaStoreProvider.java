/*
 * Stand-in for the platform's media store (the content provider under authority "media") for tests
 * and the launcher under Robolectric. It keeps image rows backed by files: insert makes a row (for
 * a given _data path, or a new file in the public Pictures folder, as the camera output), query
 * lists rows with _id, _data, _display_name, bucket_display_name and date_added, openFile opens a
 * row's file, and delete removes the rows and their files. It also plays the device's media scanner:
 * each existing file handed to MediaScannerConnection.scanFile becomes a row.
 * Uris: content://media/external/images/media[/<id>] and content://media/external/file[/<id>]; any
 * other path gives no rows.
 */
package stubs.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.Images.Media;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashSet;
import java.util.Set;

public class MediaStoreProvider extends ContentProvider {
    private static final String TABLE = "images";
    private final Set<String> scanned = new HashSet<>();
    private SQLiteDatabase db;

    /** Registers a fresh media store under authority "media" and returns it. */
    public static MediaStoreProvider install() {
        return Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /** Adds an existing image file as a row, as the media scanner would; returns the row's uri. */
    public Uri addImage(File file) {
        ContentValues values = new ContentValues();
        values.put(Media.DATA, file.getAbsolutePath());
        return insert(Media.EXTERNAL_CONTENT_URI, values);
    }

    /** The media scanner's part: each file scanned since the last call becomes a row. */
    private void scan() {
        for (String path : ShadowMediaScannerConnection.getSavedPaths()) {
            if (scanned.add(path) && new File(path).exists()) {
                addImage(new File(path));
            }
        }
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, "
                + "_display_name TEXT, bucket_display_name TEXT, title TEXT, date_added INTEGER)");
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String path = values == null ? null : values.getAsString(Media.DATA);
        File file = path != null ? new File(path) : new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "IMG_" + System.nanoTime() + ".jpg");
        ContentValues row = new ContentValues();
        row.put(Media.DATA, file.getAbsolutePath());
        row.put(Media.DISPLAY_NAME, file.getName());
        row.put(Media.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
        row.put(Media.TITLE, values != null && values.containsKey(Media.TITLE)
                ? values.getAsString(Media.TITLE) : file.getName());
        row.put(Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        return ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, db.insert(TABLE, null, row));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        scan();
        return db.query(TABLE, projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        scan();
        return db.update(TABLE, values, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Cursor c = query(uri, new String[]{Media.DATA}, selection, selectionArgs, null);
        while (c.moveToNext()) new File(c.getString(0)).delete();
        c.close();
        return db.delete(TABLE, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Cursor c = isRow(uri) ? query(uri, new String[]{Media.DATA}, null, null, null) : null;
        String path = c != null && c.moveToFirst() ? c.getString(0) : null;
        if (c != null) c.close();
        if (path == null) throw new FileNotFoundException("No media row " + uri);
        File file = new File(path);
        if (!"r".equals(mode)) file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        // Every row reports image/jpeg in this stub, whatever its file holds. The platform store
        // reports each row's own MIME type.
        return isRow(uri) ? "image/jpeg" : "vnd.android.cursor.dir/image";
    }

    /** Whether the uri is external/images/media or external/file, with or without a row id. */
    private static boolean isKnown(Uri uri) {
        String path = uri.getPath() == null ? "" : uri.getPath();
        return path.matches("/external/(images/media|file)(/\\d+)?/?");
    }

    /** A known uri ending in a row id names that row; otherwise it names the whole collection. */
    private static boolean isRow(Uri uri) {
        String last = uri.getLastPathSegment();
        return isKnown(uri) && last != null && last.matches("\\d+");
    }

    private static String where(Uri uri, String selection) {
        if (!isKnown(uri)) return selection == null ? "0" : "0 AND (" + selection + ")";
        if (!isRow(uri)) return selection;
        return selection == null ? "_id = ?" : "_id = ? AND (" + selection + ")";
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        if (!isRow(uri)) return selectionArgs;
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[n + 1];
        args[0] = uri.getLastPathSegment();
        if (n > 0) System.arraycopy(selectionArgs, 0, args, 1, n);
        return args;
    }
}
