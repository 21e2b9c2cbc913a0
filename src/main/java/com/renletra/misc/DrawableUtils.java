/*
 * Builds rounded rectangle drawables filled with one color, optionally outlined.
 */
package com.renletra.misc;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class DrawableUtils {

    public static Drawable createRoundRect(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    public static Drawable createStrokedRoundRect(int fillColor, float radius, float strokeWidth, int strokeColor) {
        // The cast holds because createRoundRect always returns a GradientDrawable.
        GradientDrawable drawable = (GradientDrawable) createRoundRect(fillColor, radius);
        // The stroke width is truncated to whole pixels, so 1.8 gives 1.
        drawable.setStroke((int) strokeWidth, strokeColor);
        return drawable;
    }
}
