package photo.villa.editor.editoreye.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Turns the path part of a uri into a file path.
 */
public class PathResolver {
    /**
     * A path naming an existing file stays; otherwise it is read as a media-store path (such as
     * /external/images/media/12) and the file path stored for it is returned, or the path itself
     * when the media store has no such row.
     */
    public static String resolvePath(Context context, String path) {
        // A null path comes back unchanged.
        if (path == null || new File(path).exists()) {
            return path;
        }
        Cursor cursor = context.getContentResolver().query(Uri.parse("content://media" + path),
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) {
            return path;
        }
        // The cursor is closed even when reading the row throws.
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : path;
        } finally {
            cursor.close();
        }
    }
}
