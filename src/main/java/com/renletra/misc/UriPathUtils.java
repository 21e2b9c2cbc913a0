/*
 * Turns a content uri into a file uri by asking its provider for the DATA column. On any failure
 * it logs the error and hands back the uri it was given.
 */
package com.renletra.misc;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class UriPathUtils {
    private static final String TAG = "UriPathUtils";

    /** The file behind a content uri (its DATA column), else the uri as given. */
    public static Uri toFileUri(Context context, Uri uri) {
        // The projection asks only for DATA, so column index 0 below is that column.
        // Try-with-resources closes the cursor on every path.
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            // A null cursor, an empty result or a null path all fall through and return the uri
            // unchanged.
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return Uri.fromFile(new File(cursor.getString(0)));
            }
        } catch (Exception e) {
            Logger2.e(TAG, "toFileUri " + uri + ": " + e);
        }
        return uri;
    }
}
