/*
 * Binds a list of Skin models to RecyclerView rows that show a name, a thumbnail loaded from a
 * file, a download marker and a selection marker. Taps on the thumbnail go to an optional
 * RecyclerViewClickListener together with the row's position. The adapter keeps the caller's list
 * rather than a copy, so edits to that list appear once the caller notifies the adapter. Recycled
 * rows have their bitmap released through ImageHelper.
 */
package com.lorsavia.gudakcamera.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorsavia.gudakcamera.R;
import com.lorsavia.gudakcamera.adapters.listeners.RecyclerViewClickListener;
import com.lorsavia.gudakcamera.helper.DirectoryHelper;
import com.lorsavia.gudakcamera.helper.ImageHelper;
import com.lorsavia.gudakcamera.models.Skin;

import java.util.ArrayList;

public class SkinAdapter extends RecyclerView.Adapter<SkinAdapter.SkinHolder> {
    /**
     * The reference passed to the constructor; getItemCount and onBindViewHolder read it directly,
     * and it must not be null.
     */
    private ArrayList<Skin> skins;
    private Context context;
    private RecyclerViewClickListener clickListener;

    public SkinAdapter(Context c, ArrayList<Skin> list) {
        context = c;
        skins = list;
    }

    /**
     * Can be set at any time, because rows read this field when tapped rather than when bound;
     * while it is null, taps do nothing.
     */
    public void setClickListener(RecyclerViewClickListener listener) {
        clickListener = listener;
    }

    @Override
    public SkinHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_skin, parent, false);
        return new SkinHolder(view);
    }

    @Override
    public void onBindViewHolder(final SkinHolder holder, final int position) {
        Skin skin = skins.get(position);

        holder.tvName.setText(skin.name);
        holder.tvName.setTypeface(Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf"));

        // The thumbnail is loaded again from its file on every bind, including rebinds of the same
        // position.
        Bitmap bitmap = DirectoryHelper.getFileToBitmap(context, skin.imageName);
        holder.ivSkin.setImageBitmap(bitmap);
        // Each bind replaces the previous listener; it reports the item view and the position
        // captured when the row was bound.
        holder.ivSkin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null)
                    clickListener.onClick(holder.itemView, position);
            }
        });

        // The download marker shows for skins not yet downloaded; INVISIBLE rather than GONE keeps
        // its space in the layout, so rows stay the same size.
        if (skin.isDownload)
            holder.ivDownload.setVisibility(View.INVISIBLE);
        else
            holder.ivDownload.setVisibility(View.VISIBLE);

        if (skin.select)
            holder.ivSelect.setVisibility(View.VISIBLE);
        else
            holder.ivSelect.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onViewRecycled(SkinHolder holder) {
        super.onViewRecycled(holder);

        // Hides the selection marker while the view waits for reuse; onBindViewHolder sets it
        // again from skin.select.
        holder.ivSelect.setVisibility(View.INVISIBLE);

        try {
            // Exceptions from releasing the bitmap are only printed, so recycling a row cannot
            // crash the list.
            ImageHelper.recycleBitmap(holder.ivSkin);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return skins.size();
    }

    static class SkinHolder extends RecyclerView.ViewHolder {
        ImageView ivSkin;
        TextView tvName;
        ImageView ivDownload;
        ImageView ivSelect;

        public SkinHolder(View itemView) {
            super(itemView);

            ivSkin = (ImageView)itemView.findViewById(R.id.ivSkin);
            tvName = (TextView)itemView.findViewById(R.id.tvName);
            ivDownload = (ImageView)itemView.findViewById(R.id.ivDownload);
            ivSelect = (ImageView)itemView.findViewById(R.id.ivSelect);
        }
    }
}
