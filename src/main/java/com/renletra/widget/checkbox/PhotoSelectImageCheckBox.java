/*
 * Adds no behaviour to CheckBoxView; it only gives album layouts a type name of their own.
 */
package com.renletra.widget.checkbox;

import android.content.Context;
import android.util.AttributeSet;

/** The tick on each photo of the album grid. */
public class PhotoSelectImageCheckBox extends CheckBoxView {

    public PhotoSelectImageCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
