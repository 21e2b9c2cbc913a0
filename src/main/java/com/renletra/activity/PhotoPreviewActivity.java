package com.renletra.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

import app.image.helper.manager.ImageManager;
import app.resources.LayoutIds;
import app.resources.ViewIdIds;

/** Shows one of the page's images full screen; a tap shows the next, Back returns to the board. */
public class PhotoPreviewActivity extends SdkActivity {
    static final String EXTRA_INDEX = "index";
    static final String EXTRA_URLS = "urls";

    private ArrayList<String> urls;
    private int index;
    private ImageView image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.sdk_activity_photo_preview);
        urls = getIntent().getStringArrayListExtra(EXTRA_URLS);
        index = getIntent().getIntExtra(EXTRA_INDEX, 0);
        image = (ImageView) findViewById(ViewIdIds.image);
        ImageManager.getInstance().init(getApplication());
        if (urls == null || urls.isEmpty()) {
            return;
        }
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                index++;
                show();
            }
        });
        show();
    }

    private void show() {
        index = Math.floorMod(index, urls.size());
        ImageManager.getInstance().imageLoader.displayImage(urls.get(index), "", image, null);
    }
}
