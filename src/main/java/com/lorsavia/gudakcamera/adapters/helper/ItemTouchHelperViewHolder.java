/*
 * View holder hooks called when a drag selects it and when it ends.
 */
package com.lorsavia.gudakcamera.adapters.helper;

public interface ItemTouchHelperViewHolder {
    void onItemSelected();

    void onItemClear();
}
