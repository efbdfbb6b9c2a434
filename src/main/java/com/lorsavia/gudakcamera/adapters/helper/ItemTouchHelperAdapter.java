/*
 * Adapter side of drag support: move an item between positions, or dismiss one.
 */
package com.lorsavia.gudakcamera.adapters.helper;

public interface ItemTouchHelperAdapter {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
