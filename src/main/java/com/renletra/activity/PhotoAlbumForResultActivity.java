/*
 * Lists the device's images newest first, marks those already in the session's selection, and
 * hands them to ImageGridAdapter with the ticking limit. The selection is the shared one in
 * SdkManager, so send only has to report RESULT_OK.
 */
package com.renletra.activity;

import android.content.ContentUris;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.renletra.adapter.ImageGridAdapter;

import java.util.LinkedList;

import app.resources.LayoutIds;
import app.resources.ViewIdIds;
import app.resources.core.SdkManager;
import app.resources.model.PhotoItem;
import app.resources.selection.SelectedPhotoManager;

/**
 * The device's photos in a grid; the ticked ones go into the session's selection (at most the
 * extra max_num), and send returns RESULT_OK.
 */
public class PhotoAlbumForResultActivity extends SdkActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.sdk_activity_photo_select);
        ImageGridAdapter adapter = new ImageGridAdapter(this, loadPhotos());
        // Falls back to 9 when the caller sets no max_num extra.
        adapter.setMaxSelect(getIntent().getIntExtra("max_num", 9));
        ((GridView) findViewById(ViewIdIds.grid)).setAdapter(adapter);
        findViewById(ViewIdIds.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No data is attached to the result; the ticked photos are already in the shared
                // selection.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private LinkedList<PhotoItem> loadPhotos() {
        LinkedList<PhotoItem> photos = new LinkedList<>();
        SelectedPhotoManager selection = SdkManager.getInstance().getSelectedPhotoManager();
        // Asks only for each image's id and file path, sorted by DATE_ADDED descending; a null
        // cursor gives an empty list.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return photos;
        }
        try {
            while (cursor.moveToNext()) {
                PhotoItem photo = new PhotoItem();
                photo.setId(cursor.getString(0));
                photo.setPath(cursor.getString(1));
                // The uri is the images collection uri with the numeric id appended.
                photo.setUri(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
                // Matching is by id, so photos picked on an earlier visit show as ticked even
                // though these are new objects.
                photo.setSelected(selection.indexOf(photo) >= 0);
                photos.add(photo);
            }
        } finally {
            // Closed in finally, so an error while reading still releases the cursor.
            cursor.close();
        }
        return photos;
    }
}
