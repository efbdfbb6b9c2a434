/*
 * One no-argument callback, check(), for list items to report a check.
 */
package com.lorsavia.gudakcamera.adapters.listeners;

public interface RecyclerViewCheckListener {
    void check();
}
