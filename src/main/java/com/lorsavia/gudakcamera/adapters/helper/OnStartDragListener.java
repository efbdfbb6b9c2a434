/*
 * Callback that asks for a drag to start on the given view holder.
 */
package com.lorsavia.gudakcamera.adapters.helper;

import androidx.recyclerview.widget.RecyclerView;

public interface OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
