/*
 * Supplies one row per entry in standbyRoll.standbyList, each inflated from list_item_standby with
 * a holder that keeps no view references. Binding sets nothing, so every row shows the layout as
 * inflated. getItemCount reads the list each time it is asked, so a changed list shows after the
 * adapter is notified.
 */
package com.lorsavia.gudakcamera.adapters;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorsavia.gudakcamera.R;
import com.lorsavia.gudakcamera.models.StandbyRoll;

public class StandbyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public StandbyRoll standbyRoll;

    public StandbyAdapter(Context context, StandbyRoll roll) {
        this.context = context;
        this.standbyRoll = roll;
    }


    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_standby, parent, false);
        return new StandbyHolder(itemLayoutView);
    }

    /**
     * Nothing is bound, so a recycled row keeps its inflated contents and the position does not
     * change what is shown.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return standbyRoll.standbyList.size();
    }

    private static class StandbyHolder extends RecyclerView.ViewHolder {

        public StandbyHolder(View itemView) {
            super(itemView);

        }
    }
}
