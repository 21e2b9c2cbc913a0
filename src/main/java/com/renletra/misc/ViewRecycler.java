/*
 * Collects views in a set backed by weak keys, so an entry disappears once nothing else refers to
 * that view.
 */
package com.renletra.misc;

import android.view.View;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/** Keeps the views an adapter has handed out, without holding them alive. */
public class ViewRecycler<T extends View> {
    /**
     * Adding the same view twice keeps only one entry.
     */
    private final Set<T> views = Collections.newSetFromMap(new WeakHashMap<T, Boolean>());

    public void recycle(T view) {
        views.add(view);
    }
}
