/*
 * Click and long-click callbacks for a list item, with its adapter position.
 */
package com.lorsavia.gudakcamera.adapters.listeners;

import android.view.View;

public interface RecyclerViewClickListener {
    void onClick(View view, int position);

    void onLongClick(View view, int position);
}
