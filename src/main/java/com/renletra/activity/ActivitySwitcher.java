/*
 * Starts the board's preview screen for a list of image urls.
 */
package com.renletra.activity;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public class ActivitySwitcher {

    /** Opens the page's images full screen at index. */
    public static void switchToPhotoPreviewActivity(Activity activity, int index, ArrayList<String> urls, boolean editable) {
        Intent intent = new Intent(activity, PhotoPreviewActivity.class);
        // The index is passed as given; PhotoPreviewActivity wraps it into the list's range.
        intent.putExtra(PhotoPreviewActivity.EXTRA_INDEX, index);
        intent.putStringArrayListExtra(PhotoPreviewActivity.EXTRA_URLS, urls);
        activity.startActivity(intent);
    }
}
