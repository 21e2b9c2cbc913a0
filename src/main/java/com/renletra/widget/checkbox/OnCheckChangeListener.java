/*
 * Callback that CheckBoxView calls after a click has flipped its state.
 */
package com.renletra.widget.checkbox;

public interface OnCheckChangeListener {
    void onCheckChanged(CheckBoxView view, boolean isChecked);
}
