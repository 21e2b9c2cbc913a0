/*
 * A clickable view whose background is its only drawing. setChecked swaps in a new rounded-rect
 * drawable, and a click flips the state through setChecked before the listener is told.
 */
package com.renletra.widget.checkbox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.renletra.misc.DisplayUtils;
import com.renletra.misc.DrawableUtils;

/** A check box drawn as a rounded square: green when ticked, pale when not. A click toggles it and tells the listener. */
public class CheckBoxView extends View {
    /**
     * Opaque green. The unchecked colour is white at alpha 0x66, 102 of 255, about 40 percent.
     */
    private static final int COLOR_CHECKED = 0xFF2E7D32;
    private static final int COLOR_UNCHECKED = 0x66FFFFFF;

    private boolean checked = false;
    private OnCheckChangeListener listener;

    public CheckBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        // Sets the first background; otherwise the initial false state would have nothing drawn.
        setChecked(false);
    }

    /** Sets the state without telling the listener. */
    public void setChecked(boolean checked) {
        this.checked = checked;
        // The drawable is rebuilt on every call, and the two dp values, 4 and 2, are converted for
        // this screen's density.
        setBackground(DrawableUtils.createStrokedRoundRect(checked ? COLOR_CHECKED : COLOR_UNCHECKED,
                DisplayUtils.dpToPx(4.0F, getContext()), DisplayUtils.dpToPx(2.0F, getContext()), 0xFFFFFFFF));
    }

    public void setOnCheckChangeListener(OnCheckChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        // The state flips before the listener runs, so isChecked carries the new state.
        // super.performClick then fires any OnClickListener, plays the click sound and sends the
        // accessibility event.
        setChecked(!checked);
        if (listener != null) {
            listener.onCheckChanged(this, checked);
        }
        return super.performClick();
    }
}
