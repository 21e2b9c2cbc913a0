/*
 * Shows a bottom popup with album, camera and cancel entries and turns every way it can close into
 * a single mode answer. The answered flag ties show, the clicks, dismiss and the popup's own
 * dismiss callback together: show clears it, the first answer sets it, and any later answer is
 * ignored.
 */
package com.renletra.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import app.resources.ViewIdIds;

/**
 * The menu a page's file input opens: album (1), camera (2), or cancel and a touch outside (0).
 * Each show gets exactly one answer.
 */
public class FileChooseMenu implements View.OnClickListener, PopupWindow.OnDismissListener {

    public interface OnModeSelectedListener {
        void onModeSelected(int selectedMode);
    }

    private final PopupWindow popup;
    private final OnModeSelectedListener listener;
    private String acceptType;
    /**
     * Starts true so that a dismiss callback arriving before any show reports nothing.
     */
    private boolean answered = true;

    public FileChooseMenu(Activity activity, OnModeSelectedListener listener, int layoutId) {
        this.listener = listener;
        View content = View.inflate(activity, layoutId, null);
        content.findViewById(ViewIdIds.photoAlbum).setOnClickListener(this);
        content.findViewById(ViewIdIds.take_photo).setOnClickListener(this);
        // Cancel is found by its tag rather than by id, so the layout must tag that view "cancel"
        // or this line throws.
        content.findViewWithTag("cancel").setOnClickListener(this);
        popup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // With outside touch enabled, a tap outside closes the popup; that close reaches onDismiss
        // and arrives as answer 0.
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(this);
    }

    public void show(String acceptType, View anchor) {
        this.acceptType = acceptType;
        answered = false;
        popup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    /** Closes the menu without an answer. */
    public void dismiss() {
        // The flag is set before dismissing, so the onDismiss call that follows finds the menu
        // already answered and the listener hears nothing.
        answered = true;
        popup.dismiss();
    }

    /** The accept type the menu was shown for. */
    public String getAcceptType() {
        return acceptType;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Every other clicked view, the cancel view included, maps to 0.
        answer(id == ViewIdIds.photoAlbum ? 1 : id == ViewIdIds.take_photo ? 2 : 0);
    }

    @Override
    public void onDismiss() {
        answer(0);
    }

    private void answer(int mode) {
        if (answered) {
            return;
        }
        answered = true;
        // Dismissing here fires onDismiss, which calls answer again. The flag set just before
        // makes that second call return early, so one click yields exactly one callback.
        popup.dismiss();
        listener.onModeSelected(mode);
    }
}
