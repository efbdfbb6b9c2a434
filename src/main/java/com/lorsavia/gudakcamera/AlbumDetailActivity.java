/*
 * Shows one album's images in a two-column grid where the user can reorder them by drag, check
 * them for deletion, or open one in ImagesActivity. The album arrives as JSON in the launching
 * intent, and its AlbumRoll is loaded from the file at album.dataPath. That in-memory albumRoll is
 * the state everything shares: the adapter edits it, check() reads its isCheck flags to show or
 * hide the trash button, and onPause and the delete dialog write it back to the same file.
 * onCreate, onConfigurationChanged and onActivityResult each build a fresh adapter, grid layout
 * manager and ItemTouchHelper around the same RecyclerView.
 */
package com.lorsavia.gudakcamera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;
import android.view.Surface;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorsavia.gudakcamera.adapters.AlbumDetailAdapter;
import com.lorsavia.gudakcamera.adapters.helper.OnStartDragListener;
import com.lorsavia.gudakcamera.adapters.helper.SimpleItemTouchHelperCallback;
import com.lorsavia.gudakcamera.adapters.listeners.RecyclerViewCheckListener;
import com.lorsavia.gudakcamera.adapters.listeners.RecyclerViewClickListener;
import com.lorsavia.gudakcamera.enums.ActivityType;
import com.lorsavia.gudakcamera.helper.ConfigHelper;
import com.lorsavia.gudakcamera.helper.DeviceHelper;
import com.lorsavia.gudakcamera.helper.DirectoryHelper;
import com.lorsavia.gudakcamera.helper.LogHelper;
import com.lorsavia.gudakcamera.models.Album;
import com.lorsavia.gudakcamera.models.AlbumRoll;
import com.lorsavia.gudakcamera.models.ImageRoll;
import com.lorsavia.gudakcamera.utils.CommonUtils;

import java.io.File;

/**
 * Implements the view, item-click, check and drag listener interfaces so that the adapter and the
 * buttons all call back into this one screen.
 */
public class AlbumDetailActivity extends AppCompatActivity implements View.OnClickListener, RecyclerViewClickListener, RecyclerViewCheckListener, OnStartDragListener {
    /**
     * onClick(View, int) passes the album to ImagesActivity under the literal "album", which has
     * the same value as this key.
     */
    public static final String TAG_ALBUM = "album";

    /**
     * Also the key passed to ConfigHelper.showGuide, so changing this string changes which guide
     * flag is read.
     */
    private final static String TAG = "AlbumDetailActivity";

    /**
     * Only dataPath is used from this field; it is the file that albumRoll is loaded from and
     * saved to.
     */
    private Album album;
    /**
     * Shared with each adapter built in this class, which edits its order and check flags in
     * place; the trash dialog removes entries from it directly.
     */
    private AlbumRoll albumRoll;

    private RecyclerView rvAlbumList;
    private TextView tvDate;
    private TextView tvLocation;
    private GridLayoutManager albumLayoutManager;
    private AlbumDetailAdapter albumDetailAdapter;
    private ImageButton btnTrash;

    /**
     * Replaced every time the adapter is rebuilt, so onStartDrag always forwards to the helper
     * attached to the current list.
     */
    private ItemTouchHelper mItemTouchHelper;

    @Override
    @SuppressLint("WrongConstant")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.activity_album_detail);

        if (getIntent() == null) {
            finish();
            return;
        }

        // The album arrives as JSON under TAG_ALBUM; its dataPath names the file that holds the
        // AlbumRoll. A data file that is missing or cannot be read closes the screen.
        album = CommonUtils.CreateGsonBuilder()
                .fromJson(getIntent().getStringExtra(TAG_ALBUM), Album.class);
        albumRoll = DirectoryHelper.loadDataFile(album.dataPath);
        if (albumRoll == null) {
            finish();
            return;
        }

        findViewById(R.id.ivBack).setOnClickListener(this);

        tvDate = (TextView) findViewById(R.id.tvDate);
        // A null date or location is shown as empty text.
        tvDate.setText(albumRoll.date == null ? "" : albumRoll.date);

        tvLocation = (TextView) findViewById(R.id.tvLocation);
        tvLocation.setText(albumRoll.location == null ? "" : albumRoll.location);

        btnTrash = (ImageButton)findViewById(R.id.btnTrash);
        btnTrash.setOnClickListener(this);
        // Starts hidden; it becomes visible only when the adapter reports a change through check()
        // and at least one image is checked.
        btnTrash.setVisibility(View.GONE);

        albumDetailAdapter = new AlbumDetailAdapter(getApplicationContext(), albumRoll);
        albumDetailAdapter.setClickListener(this);
        albumDetailAdapter.setCheckListener(this);

        // Two vertical columns as a default; onResume sets the real orientation from the display
        // rotation before the grid is first seen.
        albumLayoutManager = new GridLayoutManager(getApplicationContext(), 2, LinearLayoutManager.VERTICAL, false);
        rvAlbumList = (RecyclerView) findViewById(R.id.rvAlbum);

        rvAlbumList.setHasFixedSize(true);
        rvAlbumList.setAdapter(albumDetailAdapter);
        rvAlbumList.setLayoutManager(albumLayoutManager);

        // The callback is built from the adapter, and attaching the helper to the list is what
        // lets onStartDrag start a drag on a view holder.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(albumDetailAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(rvAlbumList);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogHelper.writeLogInfo(TAG, "onActivityResult " + ActivityType.ConvertInt(requestCode) + ", " + resultCode);

        // ImagesActivity can change the data file, so the roll is read again on return.
        if (ActivityType.ConvertInt(requestCode) == ActivityType.Images) {
            AlbumRoll roll = DirectoryHelper.loadDataFile(album.dataPath);
            if (roll != null) {
                // The grid is rebuilt only when the image count differs. Example: returning with
                // 12 images where 13 were shown replaces the roll and the adapter; returning with
                // 13 keeps the roll already in memory.
                if (roll.imageRolls.size() != albumRoll.imageRolls.size()) {
                    albumRoll = roll;

                    albumDetailAdapter = new AlbumDetailAdapter(getApplicationContext(), albumRoll);
                    albumDetailAdapter.setClickListener(this);
                    albumDetailAdapter.setCheckListener(this);

                    albumLayoutManager = new GridLayoutManager(
                            getApplicationContext(),
                            2,
                            LinearLayoutManager.VERTICAL,
                            false);

                    // Rotations 0 and 180 give a vertical grid; 90 and 270 give a horizontal grid.
                    // The span count is 2 in both cases, so a sideways device scrolls two rows
                    // horizontally.
                    switch (getWindowManager().getDefaultDisplay().getOrientation()) {
                        case Surface.ROTATION_0:
                        case Surface.ROTATION_180:
                            albumLayoutManager.setSpanCount(2);
                            albumLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                            break;
                        case Surface.ROTATION_90:
                        case Surface.ROTATION_270:
                            albumLayoutManager.setSpanCount(2);
                            albumLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                            break;
                    }

                    rvAlbumList = (RecyclerView) findViewById(R.id.rvAlbum);
                    rvAlbumList.setHasFixedSize(true);
                    rvAlbumList.setAdapter(albumDetailAdapter);
                    rvAlbumList.setLayoutManager(albumLayoutManager);

                    ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(albumDetailAdapter);
                    mItemTouchHelper = new ItemTouchHelper(callback);
                    mItemTouchHelper.attachToRecyclerView(rvAlbumList);
                }
            }


        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Full-screen mode is set again on every resume, including after returning from
        // ImagesActivity.
        DeviceHelper.setFullScreen(this, true);

        // Runs on every resume, so the layout manager from onCreate or onActivityResult always
        // matches the current rotation.
        switch (getWindowManager().getDefaultDisplay().getOrientation()) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                albumLayoutManager.setSpanCount(2);
                albumLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                break;
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                albumLayoutManager.setSpanCount(2);
                albumLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                break;
        }

        // tvDate only serves as the handler for the delayed post; the guide is checked 500 ms
        // after each resume.
        if (tvDate != null) {
            tvDate.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showGuide();
                }
            }, 500);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Saving on pause keeps reorders and check flags. Because the current activity pauses
        // before the next one starts, ImagesActivity reads a file that includes these edits.
        if (album != null && albumRoll != null) {
            DirectoryHelper.saveDataFile(albumRoll, album.dataPath);
        }
    }

    @Override
    public void onBackPressed() {
        // The result is always RESULT_OK, whatever was changed here.
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The content view is inflated again on a configuration change, so every view reference
        // and listener is looked up and set again below. The roll is kept from memory, so an
        // unsaved reorder or check survives.
        setContentView(R.layout.activity_album_detail);

        if (getIntent() == null) {
            finish();
            return;
        }

        // The album is parsed again from the intent, while albumRoll is kept from memory.
        album = CommonUtils.CreateGsonBuilder()
                .fromJson(getIntent().getStringExtra(TAG_ALBUM), Album.class);

        findViewById(R.id.ivBack).setOnClickListener(this);

        if (albumRoll != null) {
            tvDate = (TextView) findViewById(R.id.tvDate);
            tvDate.setText(albumRoll.date);

            tvLocation = (TextView) findViewById(R.id.tvLocation);
            tvLocation.setText(albumRoll.location);

            btnTrash = (ImageButton)findViewById(R.id.btnTrash);
            btnTrash.setOnClickListener(this);
            // The newly inflated trash button has its default visibility, so it is set again from
            // the current check flags.
            check();

            albumDetailAdapter = new AlbumDetailAdapter(getApplicationContext(), albumRoll);
            albumDetailAdapter.setClickListener(this);
            albumDetailAdapter.setCheckListener(this);

            albumLayoutManager = new GridLayoutManager(getApplicationContext(), 2, LinearLayoutManager.VERTICAL, false);

            // Orientation here comes from the configuration instead of the display rotation; any
            // value other than portrait or landscape leaves the vertical default.
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                albumLayoutManager.setSpanCount(2);
                albumLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                albumLayoutManager.setSpanCount(2);
                albumLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            }

            rvAlbumList = (RecyclerView) findViewById(R.id.rvAlbum);
            rvAlbumList.setHasFixedSize(true);
            rvAlbumList.setAdapter(albumDetailAdapter);
            rvAlbumList.setLayoutManager(albumLayoutManager);

            ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(albumDetailAdapter);
            mItemTouchHelper = new ItemTouchHelper(callback);
            mItemTouchHelper.attachToRecyclerView(rvAlbumList);
        }
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // The adapter calls this with the view holder to drag, and it is handed to the current
        // helper.
        mItemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.btnTrash:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.dialog_delete_images));
                // Not cancelable, so the user must answer yes or no.
                builder.setCancelable(false);

                builder.setPositiveButton(
                        getString(R.string.dialog_yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Each checked image has both its orgPath and path directories
                                // deleted; an image without an original (the contact sheet) has
                                // only its path deleted. The gallery is told about path so it
                                // stops listing the removed file.
                                for (int i = 0; i < albumRoll.imageRolls.size(); i++) {
                                    // Checked entries are removed in place while the list is
                                    // walked.
                                    if (albumRoll.imageRolls.get(i).isCheck) {
                                        if (albumRoll.imageRolls.get(i).orgPath != null)
                                            DirectoryHelper.deleteDirectory(new File(albumRoll.imageRolls.get(i).orgPath));
                                        DirectoryHelper.deleteDirectory(new File(albumRoll.imageRolls.get(i).path));
                                        DirectoryHelper.refreshGallery(getApplicationContext(), new File(albumRoll.imageRolls.get(i).path));
                                        albumRoll.imageRolls.remove(i);
                                        albumDetailAdapter.notifyItemRemoved(i);
                                        // the next item has shifted into this index
                                        i--;
                                    }
                                }

                                // The data file is written right after the deletions, so it
                                // matches the files left on disk even if the screen never pauses.
                                DirectoryHelper.saveDataFile(albumRoll, album.dataPath);
                                // Every checked entry has just been removed, so no check remains
                                // and the button is hidden without scanning again.
                                btnTrash.setVisibility(View.GONE);
                            }
                        });
                builder.setNegativeButton(
                        getString(R.string.dialog_no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Choosing no leaves the check flags and the trash button
                                // unchanged.
                                dialog.cancel();
                            }
                        });
                builder.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view, int position) {
        Gson gson = CommonUtils.CreateGsonBuilder();

        Intent imgIntent = new Intent(this, ImagesActivity.class);
        // ImagesActivity gets the whole album as JSON plus the tapped grid position, and reads the
        // roll from the same data path.
        imgIntent.putExtra("album", gson.toJson(album));
        imgIntent.putExtra("album_index", position);

        // The request code is ActivityType.Images, which onActivityResult converts back to decide
        // whether to reload.
        startActivityForResult(imgIntent, ActivityType.Images.getValue());
    }

    @Override
    public void onLongClick(View view, int position) {

    }

    @Override
    public void check() {
        boolean isCheck = false;
        for (ImageRoll imgRoll : albumRoll.imageRolls) {
            if ((isCheck = imgRoll.isCheck)) {
                break;
            }
        }

        btnTrash.setVisibility(isCheck ? View.VISIBLE : View.GONE);
    }

    /**
     * ConfigHelper.showGuide decides from TAG whether the overlay appears; tapping the overlay
     * hides it again.
     */
    private void showGuide() {
        if (ConfigHelper.showGuide(getApplicationContext(), TAG)) {
            final ImageView ivGuide001 = (ImageView) findViewById(R.id.ivGuide001);
            ivGuide001.setVisibility(View.VISIBLE);
            ivGuide001.setImageResource(R.drawable.guide_album_detail_001);
            ivGuide001.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ivGuide001.setVisibility(View.GONE);
                }
            });
        }
    }
}
