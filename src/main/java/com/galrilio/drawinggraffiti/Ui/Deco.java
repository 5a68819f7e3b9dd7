/*
 * Insets each item by spacing on all four sides, so two neighbours sit two spacings apart while
 * the outer edges get one: with 8 px, there are 16 px between items.
 */
package com.galrilio.drawinggraffiti.Ui;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts the same spacing, in pixels, on every side of each item.
 */
public class Deco extends RecyclerView.ItemDecoration {

    private final int spacing;

    public Deco(int spacingPx) {
        this.spacing = spacingPx;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
