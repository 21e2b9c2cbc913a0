/*
 * Drives the photo album through its grid adapter against three images in Robolectric's media
 * store. It checks that ticking stops at the max_num limit with a toast, that unticking frees a
 * place, and that Send finishes the album with RESULT_OK. The selection lives in a shared
 * singleton, so it is cleared before and after use.
 */
package com.renletra.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.renletra.activity.PhotoAlbumForResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.resources.ViewIdIds;
import app.resources.core.SdkManager;
import app.resources.selection.SelectedPhotoManager;

@RunWith(RobolectricTestRunner.class)
public class ImageGridAdapterTest {

    @Test
    public void theAlbumTicksUpToMaxNumWithAToastAndReturnsTheSelection() {
        // Three photos in the device's media store.
        for (int i = 1; i <= 3; i++) {
            ContentValues photo = new ContentValues();
            photo.put(MediaStore.Images.Media.DISPLAY_NAME, "p" + i + ".jpg");
            photo.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
        }
        // With max_num set to 2, the third of three ticks is the one that must be refused.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoAlbumForResultActivity.class)
                .putExtra("max_num", 2).putExtra("from", false).putExtra("code", 4);
        PhotoAlbumForResultActivity album = Robolectric.buildActivity(PhotoAlbumForResultActivity.class, intent).setup().get();
        GridView grid = album.findViewById(ViewIdIds.grid);
        ListAdapter adapter = grid.getAdapter();
        assertEquals(3, adapter.getCount());

        SelectedPhotoManager selection = SdkManager.getInstance().getSelectedPhotoManager();
        selection.clear();
        for (int i = 0; i < 3; i++) {
            // A fresh row view is made for each click, so the ticked state the checks expect must
            // come from the shared selection, not from a kept view.
            adapter.getView(i, null, grid).findViewById(ViewIdIds.checkbox_select_item).performClick();
        }
        // Three ticks against a limit of 2: the first two are kept, the third is refused, and the
        // toast names the limit.
        assertEquals(2, selection.getCount());
        assertEquals("You can choose at most 2 photos", ShadowToast.getTextOfLatestToast());

        // Unticking frees a place for the third.
        adapter.getView(0, null, grid).findViewById(ViewIdIds.checkbox_select_item).performClick();
        assertEquals(1, selection.getCount());
        adapter.getView(2, null, grid).findViewById(ViewIdIds.checkbox_select_item).performClick();
        assertEquals(2, selection.getCount());

        // Send hands the choice back to the caller; the test checks only the result code and that
        // the album finishes.
        album.findViewById(ViewIdIds.send).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        assertTrue(album.isFinishing());
        selection.clear();
    }
}
