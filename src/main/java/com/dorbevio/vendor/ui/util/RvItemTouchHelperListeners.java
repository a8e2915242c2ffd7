package com.dorbevio.vendor.ui.util;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Receives the drag and swipe events of a list set up by RecyclerViewUtils.setUpItemTouchHelper.
 */
public interface RvItemTouchHelperListeners {

    void getSwipeDirections(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int position);

    /**
     * direction is ItemTouchHelper.LEFT or RIGHT; position is the adapter position swiped.
     */
    void onSwiped(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int direction, int position);

    void onMove(RecyclerView recyclerView, RecyclerView.ViewHolder dragged, RecyclerView.ViewHolder target);
}
