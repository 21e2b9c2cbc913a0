/*
 * Shows one image from the list of urls passed in the intent, loading it with the shared image
 * loader.
 */
package com.renletra.activity;

import android.os.Bundle;
import android.widget.ImageView;

import java.util.ArrayList;

import app.image.helper.manager.ImageManager;
import app.resources.LayoutIds;
import app.resources.ViewIdIds;

/** Shows one of the page's images full screen; Back returns to the board. */
public class PhotoPreviewActivity extends SdkActivity {
    static final String EXTRA_INDEX = "index";
    static final String EXTRA_URLS = "urls";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.sdk_activity_photo_preview);
        ArrayList<String> urls = getIntent().getStringArrayListExtra(EXTRA_URLS);
        int index = getIntent().getIntExtra(EXTRA_INDEX, 0);
        ImageView image = (ImageView) findViewById(ViewIdIds.image);
        // init must come before imageLoader is used, since the field is null until then.
        ImageManager.getInstance().init(getApplication());
        // Without urls the screen stays empty.
        if (urls == null || urls.isEmpty()) {
            return;
        }
        // floorMod keeps any index in range: with three urls, index 5 shows the third and -1 the
        // last.
        ImageManager.getInstance().imageLoader.displayImage(urls.get(Math.floorMod(index, urls.size())), image);
    }
}
