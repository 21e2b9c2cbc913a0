/*
 * Wires the reply bar's views to their actions. Send passes the typed text out. The tools toggle
 * swaps the keyboard for the tools panel. The album entry opens the photo picker, and the camera
 * entry launches a capture. Results return through the activity's onActivityResult and permission
 * callbacks under ForumView's request codes, not here. The album label is rebuilt from the shared
 * SdkManager photo store whenever the bar is shown or a message is sent, and callers show or hide
 * the whole bar with the animation methods.
 */
package com.renletra.widget.bar;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.renletra.activity.PhotoAlbumForResultActivity;
import com.renletra.misc.PermissionManager;
import com.renletra.view.ForumView;
import com.renletra.widget.CCResizeLayout;
import com.renletra.widget.ImageSourceSelector;

import java.io.File;

import app.resources.StringIds;
import app.resources.ViewIdIds;
import app.resources.core.SdkManager;

/**
 * The reply bar at the foot of the board: a text field, a send button, and a tools panel to add
 * photos from the album or the camera.
 */
public class InputBarController implements View.OnClickListener {

    public interface OnSendListener {
        void onSend(String content);
    }

    /**
     * Sent to the album picker as its max_num extra.
     */
    private static final int MAX_PHOTOS = 9;

    private final Activity activity;
    private final OnSendListener sendListener;
    /**
     * Told where the camera will write before the capture starts, because a capture that uses
     * EXTRA_OUTPUT does not hand that location back.
     */
    private final ImageSourceSelector.OnChannelListener channelListener;
    private final View inputBar;
    private final View functionButton;
    private final View functionView;
    private final EditText editMsg;
    private final TextView photoSelect;

    public InputBarController(Activity activity, View root, CCResizeLayout resizeLayout, OnSendListener sendListener,
                              ImageSourceSelector.OnChannelListener channelListener) {
        this.activity = activity;
        this.sendListener = sendListener;
        this.channelListener = channelListener;
        // All views are looked up once from root; each id must exist in root's layout, or the
        // casts and setOnClickListener calls below fail.
        inputBar = root.findViewById(ViewIdIds.input_bar);
        functionButton = root.findViewById(ViewIdIds.function);
        functionView = root.findViewById(ViewIdIds.function_view);
        editMsg = (EditText) root.findViewById(ViewIdIds.edit_msg);
        photoSelect = (TextView) root.findViewById(ViewIdIds.photo_select);
        functionButton.setOnClickListener(this);
        photoSelect.setOnClickListener(this);
        root.findViewById(ViewIdIds.btn_send).setOnClickListener(this);
        root.findViewById(ViewIdIds.take_photo).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIdIds.btn_send) {
            // Sends the text exactly as it stands, including an empty string; emptying the field
            // is left to clearInput.
            sendListener.onSend(editMsg.getText().toString());
        } else if (id == ViewIdIds.function) {
            // The button toggles. An open panel closes; otherwise the keyboard is hidden first, so
            // the panel and the keyboard never show together.
            if (isToolsVisible()) {
                hideTools();
            } else {
                hideSoftInput();
                functionView.setVisibility(View.VISIBLE);
            }
        } else if (id == ViewIdIds.photo_select) {
            Intent intent = new Intent(activity, PhotoAlbumForResultActivity.class);
            intent.putExtra("max_num", MAX_PHOTOS);
            intent.putExtra("from", true);
            // The same code goes out as an extra and as the request code, so both the picker and
            // onActivityResult can tell this launch apart.
            intent.putExtra("code", ForumView.FILE_CHOOSE_INNER_CODE);
            activity.startActivityForResult(intent, ForumView.FILE_CHOOSE_INNER_CODE);
        } else if (id == ViewIdIds.take_photo) {
            takePhoto();
        }
    }

    /** Starts the camera on a new output, reported first to the channel listener; asks for the camera first. */
    private void takePhoto() {
        // Without camera permission this only asks and returns. The answer arrives under
        // GET_IMAGE_VIA_CAMERA, and nothing in this method retries afterwards.
        if (!PermissionManager.hasPermissions(activity, new String[]{Manifest.permission.CAMERA})) {
            activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, ForumView.GET_IMAGE_VIA_CAMERA);
            return;
        }
        Uri output;
        // From Android 10 (Q) on, the photo goes to a new MediaStore row and the listener gets
        // that content uri as a string. Earlier versions write a timestamped file in app-specific
        // external storage, share it through the FileProvider, and give the listener the plain
        // path. Example: time 123456 gives the file p123456.jpg.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            output = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            channelListener.onChannelSelected(String.valueOf(output));
        } else {
            File file = new File(activity.getExternalFilesDir(null), "p" + System.currentTimeMillis() + ".jpg");
            // The authority is the package name plus ".fileprovider", so the manifest's provider
            // must declare exactly that authority.
            output = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
            channelListener.onChannelSelected(file.getAbsolutePath());
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full image to output instead of returning it in
        // the result.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        activity.startActivityForResult(intent, ForumView.GET_IMAGE_VIA_CAMERA);
    }

    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editMsg.getWindowToken(), 0);
    }

    public void hideTools() {
        functionView.setVisibility(View.GONE);
    }

    public boolean isToolsVisible() {
        return functionView.getVisibility() == View.VISIBLE;
    }

    /** Keeps the end of the text in view after the layout changed size. */
    public void scrollToLatest() {
        // Moving the cursor to the end of the text scrolls the field so its last characters are
        // visible.
        editMsg.setSelection(editMsg.length());
    }

    /**
     * Keyboard and tools are always hidden. The bar itself animates out only when it is visible,
     * so a second call leaves the bar alone.
     */
    public void hideWithAnimation(Animation animation) {
        hideSoftInput();
        hideTools();
        if (inputBar.getVisibility() != View.VISIBLE) {
            return;
        }
        if (animation != null) {
            inputBar.startAnimation(animation);
        }
        inputBar.setVisibility(View.GONE);
    }

    /**
     * disableImg hides the tools toggle; disableAt is not read here. The label is refreshed on
     * every call, so a count changed elsewhere shows up. The enter animation runs only when the
     * bar was hidden.
     */
    public void showWithAnimation(Animation animation, boolean disableImg, boolean disableAt, boolean showKeyboard) {
        functionButton.setVisibility(disableImg ? View.GONE : View.VISIBLE);
        refreshPhotos();
        if (inputBar.getVisibility() != View.VISIBLE) {
            inputBar.setVisibility(View.VISIBLE);
            if (animation != null) {
                inputBar.startAnimation(animation);
            }
        }
        if (showKeyboard) {
            // Focus must come first, because showSoftInput acts only on a focused view;
            // SHOW_IMPLICIT lets the system decline to show the keyboard.
            editMsg.requestFocus();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editMsg, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Shows how many photos are selected on the album entry. */
    public void refreshPhotos() {
        int count = SdkManager.getInstance().getSelectedPhotoManager().getCount();
        String album = activity.getString(StringIds.web_sdk_album);
        // Example: for a label L, 3 selected photos show "L (3)", and 0 photos show just "L".
        photoSelect.setText(count == 0 ? album : album + " (" + count + ")");
    }

    public void clearInput() {
        editMsg.setText("");
    }

    /**
     * After a send, tools and keyboard close and the count is read again, since the shared store
     * may have changed.
     */
    public void onMessageSent() {
        hideTools();
        hideSoftInput();
        refreshPhotos();
    }
}
