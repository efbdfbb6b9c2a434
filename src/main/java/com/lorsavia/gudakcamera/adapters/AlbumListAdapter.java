/*
 * Lists saved albums from an AlbumList, one row per Album, with name, date, location, two preview
 * images and a check mark. The first bind of a row reads that album's roll from its dataPath and
 * caches it on the Album. If the roll cannot be loaded, the row shows the error text and its name,
 * date, location and cover handlers are cleared. Long-pressing a loaded name opens a rename dialog
 * that writes album.name. A cover tap hands the Album to the AlbumListClickListener, and a check
 * tap flips album.isCheck and notifies the check listener. Dragging swaps albums in the shared
 * list; swiping removes nothing.
 */
package com.lorsavia.gudakcamera.adapters;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import androidx.recyclerview.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsavia.gudakcamera.R;
import com.lorsavia.gudakcamera.adapters.helper.ItemTouchHelperAdapter;
import com.lorsavia.gudakcamera.adapters.helper.ItemTouchHelperViewHolder;
import com.lorsavia.gudakcamera.adapters.listeners.RecyclerViewCheckListener;
import com.lorsavia.gudakcamera.adapters.listeners.RecyclerViewClickListener;
import com.lorsavia.gudakcamera.helper.DirectoryHelper;
import com.lorsavia.gudakcamera.helper.ImageHelper;
import com.lorsavia.gudakcamera.helper.LogHelper;
import com.lorsavia.gudakcamera.models.Album;
import com.lorsavia.gudakcamera.models.AlbumList;

import java.util.Collections;

public class AlbumListAdapter extends RecyclerView.Adapter<AlbumListAdapter.AlbumListHolder> implements ItemTouchHelperAdapter {

    private static final String TAG = "AlbumListAdapter";

    private Context context;
    /**
     * Held by reference, so onItemMove reorders the list the caller sees.
     */
    private AlbumList albumList;
    /**
     * Receives the Album whose cover was tapped; null means cover taps do nothing.
     */
    private AlbumListClickListener albumListClickListener;
    private RecyclerViewClickListener clickListener;
    private RecyclerViewCheckListener checkListener;

    public AlbumListAdapter(Context context, AlbumList albumList) {
        this.context = context;
        this.albumList = albumList;
    }

    public void setClickListener(RecyclerViewClickListener listener) {
        clickListener = listener;
    }

    public void setCheckListener(RecyclerViewCheckListener listener) {
        checkListener = listener;
    }

    public void setAlbumListClickListener(AlbumListClickListener listener) {
        albumListClickListener = listener;
    }

    @Override
    public AlbumListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		/*
         * Here Inflating RecyclerView ListView Item Layout XML File :
		 */
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_album_list, parent, false);

        return new AlbumListHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(final AlbumListHolder holder, @SuppressLint("RecyclerView") final int position) {

        final Album album = albumList.list.get(position);
        if (album.isCheck) {
            holder.ivCheck.setImageResource(R.drawable.checked);
        } else {
            holder.ivCheck.setImageResource(R.drawable.check);
        }

        // Load the roll data if it is not loaded yet
        if (album.albumRoll == null) {
            // The file is read during the bind, and the result is cached on the Album so later
            // binds reuse it. A null result leaves the field null, so the load is tried again each
            // time the row is bound.
            album.albumRoll = DirectoryHelper.loadDataFile(album.dataPath);
        }

        // Reset first, so a recycled holder that last showed an error row hides the error text for
        // a loaded album.
        holder.tvError.setVisibility(View.INVISIBLE);

        if (album.albumRoll != null) {
            holder.tvName.setText(album.name);

            // The listener is set only when the roll loads; a row showing the error has it
            // cleared below.
            holder.tvName.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    View layout = inflater.inflate(R.layout.dialog_user_input, null);
                    final EditText input = (EditText) layout.findViewById(R.id.userInputDialog);
                    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
                    input.setText(album.name);
                    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setView(layout);
                    builder.setPositiveButton(R.string.dialog_save,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The text is stored exactly as typed, even when empty, and
                                    // notifyDataSetChanged rebinds every row so the new name
                                    // appears.
                                    album.name = input.getText().toString();
                                    notifyDataSetChanged();
                                }
                            });
                    builder.setNegativeButton(R.string.dialog_cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    builder.show();
                    // Returning false reports the long press as not consumed, even though the
                    // dialog is already showing.
                    return false;
                }
            });

            holder.tvDate.setText(album.albumRoll.date);
            holder.tvLocation.setText(album.albumRoll.location);

            // Posted so the preview views have been laid out and report real sizes; the load uses
            // the sizes of image1 and image2, while ivCover only schedules it.
            holder.ivCover.post(
                    new Runnable() {
                        @Override
                        public void run() {

                            if (album != null && album.albumRoll != null) {
                                String path1 = "";
                                String path2 = "";

                                try {
                                    // Previews use the second and third images (indexes 1 and 2),
                                    // not the first. With only two images, get(2) throws after
                                    // path1 is set, so image1 gets the second image and image2
                                    // gets an empty path; with one image or none, both stay empty.
                                    path1 = album.albumRoll.imageRolls.get(1).path;
                                    path2 = album.albumRoll.imageRolls.get(2).path;
                                } catch (Exception e) {
                                }

                                ImageHelper.setLocalImageCenterCrop(holder.image1, path1, holder.image1.getWidth(), holder.image1.getHeight());
                                ImageHelper.setLocalImageCenterCrop(holder.image2, path2, holder.image2.getWidth(), holder.image2.getHeight());
                            }
                        }
                    }
            );

            // Set only for loaded albums; an error row has it cleared below, so tapping its cover
            // does nothing.
            holder.ivCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (albumListClickListener != null) {
                        albumListClickListener.onClick(album);
                    }
                }
            });
        } else {
            holder.tvError.setVisibility(View.VISIBLE);
            // A recycled holder drops the text and listeners of its earlier album.
            holder.tvName.setText("");
            holder.tvDate.setText("");
            holder.tvLocation.setText("");
            holder.tvName.setOnLongClickListener(null);
            holder.ivCover.setOnClickListener(null);
        }

        // Set for every row, loaded or not, so even an album whose roll failed to load can be
        // checked.
        holder.ivCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                album.isCheck = !album.isCheck;
                if (album.isCheck) {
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
    public void onViewRecycled(final AlbumListHolder holder) {
        super.onViewRecycled(holder);
        try {
            // Both preview bitmaps are freed when the row is recycled; a failure is printed and
            // ignored.
            ImageHelper.recycleBitmap(holder.image1);
            ImageHelper.recycleBitmap(holder.image2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public int getItemCount() {
        return albumList.list.size();
    }

    /**
     * Swaps only the two albums, e.g. moving 2 to 3 on [A, B, C, D] gives [A, B, D, C], then logs
     * the move.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Swap items
        Collections.swap(albumList.list, fromPosition, toPosition);

        // Notify any registered observers that the item previously located at fromPosition
        // has moved to toPosition.
        notifyItemMoved(fromPosition, toPosition);
        LogHelper.writeLogInfo(TAG, "onItemMove");
        return true;
    }

    /**
     * Does nothing, so a swipe neither removes the album from the list nor notifies the view.
     */
    @Override
    public void onItemDismiss(int position) {
    }

    /**
     * Callback for album rows; onClick gets the Album whose cover was tapped.
     */
    public interface AlbumListClickListener {
        void onClick(Album album);

        void onNameClick(Album album);
    }

    /*****************************************
     * The ViewHolder Class
     *****************************************/
    static class AlbumListHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

        final TextView tvError;
        final TextView tvDate;
        final TextView tvLocation;
        final ImageView ivCover;
        final ImageView image1;
        final ImageView image2;
        final ImageView ivCheck;
        final TextView tvName;


        AlbumListHolder(View itemLayoutView) {
            super(itemLayoutView);

            // Widget Variables Are Initiated Here
            tvError = (TextView) itemLayoutView.findViewById(R.id.tvError);
            tvDate = (TextView) itemLayoutView.findViewById(R.id.tvDate);
            tvLocation = (TextView) itemLayoutView.findViewById(R.id.tvLocation);
            ivCover = (ImageView) itemLayoutView.findViewById(R.id.ivCover);
            image1 = (ImageView) itemLayoutView.findViewById(R.id.ivImage1);
            image2 = (ImageView) itemLayoutView.findViewById(R.id.ivImage2);
            ivCheck = (ImageView) itemLayoutView.findViewById(R.id.ivCheck);
            tvName = (TextView) itemLayoutView.findViewById(R.id.tvName);
        }

        /**
         * Both drag callbacks are empty, so rows look the same while dragged.
         */
        @Override
        public void onItemSelected() {
        }

        @Override
        public void onItemClear() {
        }
    }
}
