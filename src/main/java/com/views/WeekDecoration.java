/*
 * Item decoration that adds a right-hand gap after every item, spacing the items along the row.
 */
package com.views;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spaces the date buttons of the week strip.
 */
public class WeekDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Multiplying 8 by the density converts dp to pixels: at density 1.5 the gap is 12 px.
        outRect.set(0, 0, (int) (8 * view.getResources().getDisplayMetrics().density), 0);
    }
}
