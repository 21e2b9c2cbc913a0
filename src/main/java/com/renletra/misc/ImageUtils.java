/*
 * Turns photos into data for the page: files or content uris are decoded, passed through scale to
 * a longest side of at most MAX_SIDE, and then compressed to JPEG and Base64. scale recycles its
 * input when it makes a smaller copy, so callers use only the bitmap it returns.
 */
package com.renletra.misc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

/** Photos for the page: decoded, scaled down to a longest side of MAX_SIDE and sent as JPEG in Base64. */
public class ImageUtils {
    private static final String TAG = "ImageUtils";
    private static final int MAX_SIDE = 1280;
    /** Larger files are not sent (encodeFileToBase64 answers null). */
    private static final long MAX_FILE_BYTES = 10L * 1024 * 1024;

    /** A data URL of the file's scaled JPEG, or null when the file is too large or no image. */
    public static String encodeFileToBase64(String path) {
        // A null path names no file, so the answer is null.
        File file = new File(path == null ? "" : path);
        if (!file.isFile() || file.length() > MAX_FILE_BYTES) {
            return null;
        }
        // decodeFile gives null for data it cannot read as an image, and scale passes that null
        // through.
        Bitmap bitmap = scale(BitmapFactory.decodeFile(path));
        if (bitmap == null) {
            return null;
        }
        String encoded = "data:image/jpeg;base64," + bitmapToBase64(bitmap);
        // Recycled once encoded, since only the string is returned.
        bitmap.recycle();
        return encoded;
    }

    /** Decodes the content uri, or the file path where the uri can't be read. */
    public static Bitmap decodeScaledBitmap(Context context, Uri uri, String path) {
        Bitmap bitmap = null;
        // openInputStream may throw or yield nothing decodable; either way the file path is tried
        // next.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            // Errors are logged whatever the logging setting.
            Logger2.e(TAG, "decode " + uri + ": " + e);
        }
        if (bitmap == null && !TextUtils.isEmpty(path)) {
            bitmap = BitmapFactory.decodeFile(path);
        }
        return scale(bitmap);
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 80 of 100; NO_WRAP keeps the Base64 on one line, as a data URL needs.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    private static Bitmap scale(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Images already small enough come back as the same object, not a copy.
        if (side <= MAX_SIDE) {
            return bitmap;
        }
        // Both sides scale by MAX_SIDE / side in integer arithmetic: 4000 x 3000 gives 1280 x 960,
        // and 3000 x 1000 gives 1280 x 426.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * MAX_SIDE / side,
                bitmap.getHeight() * MAX_SIDE / side, true);
        bitmap.recycle();
        return scaled;
    }
}
