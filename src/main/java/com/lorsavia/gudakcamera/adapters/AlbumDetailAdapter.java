/*
 * Binds the ImageRolls of one AlbumRoll to a RecyclerView, one row per image, and edits that
 * roll's list in place. Each row loads its picture once the view has a size. Its check mark
 * toggles the image's isCheck flag and tells the check listener, and a tap on the row goes to the
 * click listener with the row's live position. The item touch callbacks swap or remove entries in
 * albumRoll.imageRolls directly, so the caller's AlbumRoll object sees every change the user
 * makes.
 */
package com.lorsavia.gudakcamera.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsavia.gudakcamera.R;
import com.lorsavia.gudakcamera.adapters.helper.ItemTouchHelperAdapter;
import com.lorsavia.gudakcamera.adapters.helper.ItemTouchHelperViewHolder;
import com.lorsavia.gudakcamera.adapters.listeners.RecyclerViewCheckListener;
import com.lorsavia.gudakcamera.adapters.listeners.RecyclerViewClickListener;
import com.lorsavia.gudakcamera.helper.ImageHelper;
import com.lorsavia.gudakcamera.helper.LogHelper;
import com.lorsavia.gudakcamera.models.AlbumRoll;
import com.lorsavia.gudakcamera.models.ImageRoll;

import java.util.Collections;

public class AlbumDetailAdapter extends RecyclerView.Adapter<AlbumDetailAdapter.AlbumHolder> implements ItemTouchHelperAdapter {

    private static final String TAG = "AlbumDetailAdapter";

    private Context context;
    /**
     * The constructor assigns the caller's roll without copying it, so moves and dismisses change
     * the imageRolls list the caller holds.
     */
    private AlbumRoll albumRoll;
    private RecyclerViewClickListener clickListener;
    /**
     * Optional; when null, a check tap still flips isCheck and the icon, and only the notice is
     * skipped.
     */
    private RecyclerViewCheckListener checkListener;

    public AlbumDetailAdapter(Context context, AlbumRoll roll) {
        this.context = context;
        this.albumRoll = roll;
    }

    public void setClickListener(RecyclerViewClickListener listener) {
        clickListener = listener;
    }

    public void setCheckListener(RecyclerViewCheckListener listener) {
        checkListener = listener;
    }

    @Override
    public AlbumHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		/*
         * Here Inflating RecyclerView ListView Item Layout XML File :
		 */
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_album_detail, parent, false);

        return new AlbumHolder(itemLayoutView);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final AlbumHolder holder, @SuppressLint("RecyclerView") final int position) {

        // Position is read when the row is bound. The click listener below asks the holder for the
        // row's current position, so it stays right after a move or removal without a rebind.
        final ImageRoll imageRoll = albumRoll.imageRolls.get(position);
        if (imageRoll.isCheck) {
            holder.ivCheck.setImageResource(R.drawable.checked);
        } else {
            holder.ivCheck.setImageResource(R.drawable.check);
        }

        // The filter and leaking type label is filled only when LogHelper.DEBUG() is true;
        // otherwise tvFilterType keeps whatever the layout gives it.
        if (LogHelper.DEBUG()) {
            holder.tvFilterType.setText(albumRoll.imageRolls.get(position).filterType.name() + ", " + albumRoll.imageRolls.get(position).leakingType);
        }

        // Posting defers the load until after layout, so getWidth and getHeight report the
        // measured size instead of 0 on a freshly inflated view.
        holder.ivImage.post(
                new Runnable() {
                    @Override
                    public void run() {
                        ImageHelper.setLocalImageFitCenter(holder.ivImage, imageRoll.path, holder.ivImage.getWidth(), holder.ivImage.getHeight());
                    }
                }
        );

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(holder.itemView, holder.getAdapterPosition());
                }
            }
        });

        holder.ivCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle flips the ImageRoll captured at bind time, not the item at a
                // position, so it stays on the right image after onItemMove swaps rows without
                // rebinding.
                imageRoll.isCheck = !imageRoll.isCheck;
                if (imageRoll.isCheck) {
                    holder.ivCheck.setImageResource(R.drawable.checked);
                } else {
                    holder.ivCheck.setImageResource(R.drawable.check);
                }
                if (checkListener != null) {
                    checkListener.check();
                }
            }
        });
    }

    @Override
    public void onViewRecycled(final AlbumHolder holder) {
        super.onViewRecycled(holder);
        try {
            // Any exception from freeing the bitmap is printed and swallowed, so recycling the
            // holder still completes.
            ImageHelper.recycleBitmap(holder.ivImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return albumRoll.imageRolls.size();
    }

    /**
     * Removes the entry from the shared roll itself; position must be a valid index or remove
     * throws IndexOutOfBoundsException.
     */
    @Override
    public void onItemDismiss(int position) {
        // Remove item
        albumRoll.imageRolls.remove(position);
        // Notify any registered observers that the item at position has been removed.
        // Other items after this position will be animated to new positions.
        notifyItemRemoved(position);
    }

    /**
     * Collections.swap exchanges just the two entries: on [A, B, C], moving 0 to 1 gives [B, A,
     * C]. Returning true tells the touch helper the move was accepted.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Swap items
        Collections.swap(albumRoll.imageRolls, fromPosition, toPosition);

        // Notify any registered observers that the item previously located at fromPosition
        // has moved to toPosition.
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    /*****************************************
     * The ViewHolder Class
     *****************************************/
    static class AlbumHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

        ImageView ivImage;
        ImageView ivCheck;
        TextView tvFilterType;


        public AlbumHolder(View itemLayoutView) {
            super(itemLayoutView);

            // Widget Variables Are Initiated Here
            ivImage = (ImageView) itemLayoutView.findViewById(R.id.ivImage);
            ivCheck = (ImageView) itemLayoutView.findViewById(R.id.ivCheck);
            tvFilterType = (TextView) itemLayoutView.findViewById(R.id.tvFilterType);
        }

        /**
         * Empty, so a row shows no extra highlight while it is dragged or after it is dropped.
         */
        @Override
        public void onItemSelected() {
        }

        @Override
        public void onItemClear() {
        }
    }
}
