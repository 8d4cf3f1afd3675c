/*
 * Uri helpers: parsing that never returns null, resource uris, and turning a uri into a file path,
 * directly for file uris and through a ContentResolver query of the DATA column for content uris.
 */
package callara.client.android.utils.java;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

public class UriUtils {

    private UriUtils() {
    }

    /**
     * A null or empty string gives Uri.EMPTY.
     */
    public static Uri parseUri(String uriString) {
        if (TextUtils.isEmpty(uriString)) {
            return Uri.EMPTY;
        }
        return Uri.parse(uriString);
    }

    /**
     * The uri of a drawable or raw resource of the app, in the "res:///id" form the image
     * pipeline reads.
     */
    public static Uri newWithResourceId(int resourceId) {
        return Uri.parse("res:///" + resourceId);
    }

    /**
     * The file path behind a file or media store uri, or null when it has none.
     */
    public static String getFromMediaUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A uri with no scheme is taken as a plain path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = null;
            try {
                // Only the DATA column is asked for; a provider that does not have it gives a
                // negative index, and the method falls through to null.
                cursor = context.getContentResolver().query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (index >= 0) {
                        return cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                // Any failure of the query is logged and ends in null, like a missing row.
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Reached for other schemes, a null or empty cursor, a missing column, or a failed query.
        return null;
    }
}
