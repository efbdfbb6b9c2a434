/*
 * Shows the saved albums in a grid and the standby rolls still waiting to develop in a horizontal
 * strip, and keeps a countdown text running until the first standby roll is ready. The album list,
 * standby roll and encoding counter all live in the shared GudakApplication, which this activity
 * reads and changes directly. The activity registers itself as the application's process and
 * thumbnail listener in onCreate and onResume and removes itself in onStop, so progress callbacks
 * update the screen only while it is visible. Those callbacks post their text changes to
 * tvStandby, so the changes run on the UI thread whichever thread calls them. Tapping an album
 * opens AlbumDetailActivity, checking albums reveals the trash button, and confirming the trash
 * dialog deletes the checked albums' files.
 */
package com.lorsavia.gudakcamera;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import android.widget.Toast;

import com.google.gson.Gson;
import com.lorsavia.gudakcamera.adapters.AlbumListAdapter;
import com.lorsavia.gudakcamera.adapters.StandbyAdapter;
import com.lorsavia.gudakcamera.adapters.helper.OnStartDragListener;
import com.lorsavia.gudakcamera.adapters.helper.SimpleItemTouchHelperCallback;
import com.lorsavia.gudakcamera.adapters.listeners.RecyclerViewCheckListener;
import com.lorsavia.gudakcamera.adapters.listeners.RecyclerViewClickListener;
import com.lorsavia.gudakcamera.application.GudakApplication;
import com.lorsavia.gudakcamera.dialogs.GudakbookDialog;
import com.lorsavia.gudakcamera.enums.ActivityType;
import com.lorsavia.gudakcamera.helper.ConfigHelper;
import com.lorsavia.gudakcamera.helper.DeviceHelper;
import com.lorsavia.gudakcamera.helper.DirectoryHelper;
import com.lorsavia.gudakcamera.helper.FacebookHelper;
import com.lorsavia.gudakcamera.helper.ImageHelper;
import com.lorsavia.gudakcamera.helper.LogHelper;
import com.lorsavia.gudakcamera.models.Album;
import com.lorsavia.gudakcamera.models.ImageRoll;
import com.lorsavia.gudakcamera.utils.CommonUtils;

import java.io.File;

/**
 * 갤러리 화면을 담당하는 Activity.
 */
public class AlbumListActivity extends AppCompatActivity implements View.OnClickListener,
        RecyclerViewClickListener, RecyclerViewCheckListener, OnStartDragListener, AlbumListAdapter.AlbumListClickListener
        , GudakApplication.ProcessListener, GudakApplication.ProcessThumbnailListener {

    private static final String TAG = "AlbumListActivity";

    /**
     * Set in onStop and cleared in onResume; while true, setStandbyText returns early, so the
     * one-second countdown stops rescheduling itself.
     */
    private boolean stopStandby = false;
    /**
     * One reused Runnable, so removeCallbacks in setStandbyText can find and cancel the pending
     * tick; a new anonymous Runnable on each pass could not be removed.
     */
    private final Runnable standbyTick = new Runnable() {
        @Override
        public void run() {
            setStandbyText();
        }
    };

    /**
     * Owns the album list, standby roll and encodingCount that every part of this screen reads.
     */
    private GudakApplication application;

    /**
     * Attached to rvAlbumList through SimpleItemTouchHelperCallback; onStartDrag hands view
     * holders to it to begin a drag.
     */
    private ItemTouchHelper mItemTouchHelper;

    /**
     * Kept as a field so onResume and onConfigurationChanged can switch between two vertical
     * columns and one horizontal row.
     */
    private GridLayoutManager albumLayoutManager;
    private StandbyAdapter standbyAdapter;
    private AlbumListAdapter albumListAdapter;

    private RecyclerView rvAlbumList;
    private RecyclerView rvStandby;
    private TextView tvStandby;

    private ImageButton btnBack;
    private ImageButton btnGudakbook;
    private ImageButton btnTrash;

    /**
     * Null until the book button opens it; onConfigurationChanged rebuilds it after rotation only
     * if it was showing.
     */
    private GudakbookDialog gudakbookDialog = null;

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        application = (GudakApplication) getApplication();
        // Registered here and again in onResume, because onStop removes both listeners.
        application.setProcessListener(this);
        application.setProcessThumbnailListener(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.activity_album_list);

        btnBack = (ImageButton)findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        btnGudakbook = (ImageButton)findViewById(R.id.btnGudakbook);
        btnGudakbook.setOnClickListener(this);

        btnGudakbook.setVisibility(View.GONE);


        ConfigHelper.getCountry().equals("KR");

        btnTrash = (ImageButton)findViewById(R.id.btnTrash);
        btnTrash.setOnClickListener(this);
        // Trash stays hidden until check() finds at least one checked album.
        btnTrash.setVisibility(View.GONE);


        tvStandby = (TextView)findViewById(R.id.tvStandby);
        tvStandby.setText("");

        // The adapter gets the application's standby roll itself, so the notify calls in
        // encodingFinish redraw whatever the application has changed.
        standbyAdapter = new StandbyAdapter(getApplicationContext(), application.getStandbyRoll());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        rvStandby = (RecyclerView)findViewById(R.id.rvStandby);
        rvStandby.setAdapter(standbyAdapter);
        rvStandby.setLayoutManager(layoutManager);

        // The adapter works on the application's album list; the trash handler removes through
        // application.removeAlbum and then notifies the same index.
        albumListAdapter = new AlbumListAdapter(this, application.getAlbumList());
        albumListAdapter.setAlbumListClickListener(this);
        albumListAdapter.setClickListener(this);
        albumListAdapter.setCheckListener(this);
        albumLayoutManager = new GridLayoutManager(getApplicationContext(), 2, GridLayoutManager.VERTICAL, false);
        rvAlbumList = (RecyclerView)findViewById(R.id.rvAlbumList);
        rvAlbumList.setHasFixedSize(true);
        rvAlbumList.setAdapter(albumListAdapter);
        rvAlbumList.setLayoutManager(albumLayoutManager);

        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(albumListAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(rvAlbumList);

        // If encodingCount is still above zero after 500 ms, a toast follows another 500 ms later,
        // about one second after the screen opens.
        rvAlbumList.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (application.encodingCount.get() > 0) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), R.string.dialog_developing, Toast.LENGTH_SHORT).show();
                        }
                    }, 500);
                }
            }
        }, 500);

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-registered because onStop removed them, for example while AlbumDetailActivity was in
        // front.
        application.setProcessListener(this);
        application.setProcessThumbnailListener(this);

        DeviceHelper.setFullScreen(this, true);

        // Progress callbacks went nowhere while the screen was stopped, so the current count is
        // read from encodingCount to restore the developing text.
        if (application.encodingCount.get() > 0) {
            encoding(application.encodingCount.get());
        }

        // Rotations 0 and 180 get two vertical columns and rotations 90 and 270 get one horizontal
        // row, the same layouts onConfigurationChanged picks for portrait and landscape.
        int rotation = getWindowManager().getDefaultDisplay().getOrientation();
        switch (rotation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                albumLayoutManager.setSpanCount(2);
                albumLayoutManager.setOrientation(RecyclerView.VERTICAL);
                break;
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                albumLayoutManager.setSpanCount(1);
                albumLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
                break;
        }

        if (btnBack != null) {
            // The guide appears 500 ms after resuming.
            btnBack.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showGuide();
                }
            }, 500);

            // Must be cleared before setStandbyText, which otherwise returns early and never
            // restarts the countdown.
            stopStandby = false;
            tvStandby.setText("");
            setStandbyText();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();

        // From here on, encoding progress does not reach this activity; onResume recovers it from
        // encodingCount.
        application.removeProcessListener();
        application.removeProcessThumbnailListener();

        // A tick still pending runs setStandbyText once more, which cancels itself and returns
        // without rescheduling.
        stopStandby = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ImageHelper.clearMemoryCache();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogHelper.writeLogInfo(TAG, "onActivityResult " + ActivityType.ConvertInt(requestCode) + ", " + resultCode);

        // The request code matches the AlbumDetail value used by onClick(Album); every album's
        // cached albumRoll is dropped before the grid is redrawn, and the trash handler treats a
        // null albumRoll as having no roll files to delete.
        if (resultCode == RESULT_OK && ActivityType.ConvertInt(requestCode) == ActivityType.AlbumDetail) {
            for (Album album : application.getAlbumList().list) {
                album.albumRoll = null;
            }
            albumListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Any other orientation value leaves the layout as it was.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            albumLayoutManager.setSpanCount(2);
            albumLayoutManager.setOrientation(RecyclerView.VERTICAL);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            albumLayoutManager.setSpanCount(1);
            albumLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        }

        albumListAdapter.notifyDataSetChanged();

        // A showing dialog is dismissed and replaced 100 ms later by a new one built under the new
        // configuration; a dialog that is not showing is left alone.
        if (gudakbookDialog != null) {
            if (gudakbookDialog.isShowing()) {
                gudakbookDialog.dismiss();

                btnGudakbook.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gudakbookDialog = new GudakbookDialog(AlbumListActivity.this);
                        gudakbookDialog.show();
                    }
                }, 100);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                AlbumListActivity.this.finish();
                FacebookHelper.getInstance(getApplicationContext()).logAlbum_backEvent();
                break;
            case R.id.btnGudakbook:
            {
                // getLaunchIntentForPackage returns null when the fixed package is not installed
                // or has no launcher entry; then the in-app dialog is shown, otherwise a
                // custom-scheme VIEW intent is started.
                PackageManager packageManager = getPackageManager();
                String packageName = "com.photomon";
                Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
                if (launchIntent == null) {

                    gudakbookDialog = new GudakbookDialog(this);
                    gudakbookDialog.show();

                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("photomonmobilekr://mobile_gudakbook"));
                    startActivity(intent);
                }
            }
            break;
            case R.id.btnTrash: {

                // The dialog cannot be dismissed by back or an outside touch, so files are deleted
                // only through the yes button.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.dialog_delete_film));
                builder.setCancelable(false);
                builder.setPositiveButton(
                        getString(R.string.dialog_yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                               // The loop runs over the live list: after removeAlbum(i) the next
                               // album moves into slot i, so i-- makes the loop look at that slot
                               // again. With A, B and C where A and B are checked, i=0 removes A,
                               // i goes to -1 and back to 0, B (now at 0) is removed the same way,
                               // and C stays at 0.
                               for (int i=0; i<application.getAlbumList().list.size();i++) {

                                   if (application.getAlbumList().list.get(i).isCheck) {

                                       // For a checked album, each image roll path is deleted and
                                       // the gallery refreshed for it, then the roll directory is
                                       // deleted, then the album's dataPath.
                                       if (application.getAlbumList().list.get(i).albumRoll != null) {
                                           for (ImageRoll roll : application.getAlbumList().list.get(i).albumRoll.imageRolls) {
                                               DirectoryHelper.deleteDirectory(new File(roll.path));
                                               DirectoryHelper.refreshGallery(getApplicationContext(), new File(roll.path));
                                           }
                                       }

                                       if (application.getAlbumList().list.get(i).albumRoll != null) {
                                           DirectoryHelper.deleteDirectory(new File(application.getAlbumList().list.get(i).albumRoll.directory));
                                       }

                                       DirectoryHelper.deleteDirectory(new File(application.getAlbumList().list.get(i).dataPath));

                                       application.removeAlbum(i);
                                       albumListAdapter.notifyItemRemoved(i);
                                       i--;
                                   }
                               }
                               // Every checked album has been removed at this point, so the trash
                               // button has nothing left to act on.
                               btnTrash.setVisibility(View.GONE);

                               FacebookHelper.getInstance(getApplicationContext()).logAlbum_deleteEvent();
                            }
                        });

                builder.setNegativeButton(
                        getString(R.string.dialog_no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                       });

                builder.show();
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onClick(Album album) {
        // The album is serialized with the CommonUtils Gson builder into the TAG_ALBUM extra, and
        // the AlbumDetail request code lets onActivityResult recognise the result.
        Gson gson = CommonUtils.CreateGsonBuilder();

        Intent intent = new Intent(AlbumListActivity.this, AlbumDetailActivity.class);
        intent.putExtra(AlbumDetailActivity.TAG_ALBUM, gson.toJson(album));

        startActivityForResult(intent, ActivityType.AlbumDetail.getValue());

        FacebookHelper.getInstance(getApplicationContext()).logAlbum_clickEvent();
    }


    @Override
    public void onClick(View view, int position) {

    }

    @Override
    public void onLongClick(View view, int position) {

    }

    @Override
    public void onNameClick(Album album) {

    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Called by the adapter to begin a drag through the helper attached in onCreate.
        mItemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void check() {

        // Stops at the first checked album; on an empty list isCheck stays false and the trash
        // button is hidden.
        boolean isCheck = false;
        for (Album album : application.getAlbumList().list) {
            isCheck = album.isCheck;
            if (isCheck) {
                break;
            }
        }

        btnTrash.setVisibility(isCheck ? View.VISIBLE : View.GONE);
    }

    private void setStandbyText() {
        // A tick still pending from an earlier call is dropped, so only one countdown loop runs.
        tvStandby.removeCallbacks(standbyTick);

        if (stopStandby) {
            return;
        }

        // With no standby roll or an empty list there is nothing to count down, and the text keeps
        // its last value.
        if (application.getStandbyRoll() == null) {
            return;
        }
        if (application.getStandbyRoll().standbyList.isEmpty()) {
            return;
        }

        // Only the first standby entry is tested; when checkStandby reports it ready, encodingRoll
        // starts developing and no tick is scheduled, so later text comes from encoding and
        // encodingFinish.
        if (application.getStandbyRoll().checkStandby(application.getStandbyRoll().standbyList.get(0).standbyDate)) {
            application.encodingRoll();
        } else {
            // Remaining time is that entry's standbyDate plus ConfigHelper.getStandbyDay(), minus
            // now in milliseconds; a sum of 90,000,000 with now at 52,600,000 leaves 37,400,000 ms
            // for CommonUtils.dateDifference to format.
            long lTime = application.getStandbyRoll().standbyList.get(0).standbyDate + ConfigHelper.getStandbyDay();
            long now = System.currentTimeMillis();
            lTime = lTime - now;
            // The message shows how many rolls are waiting and the time left for the first one.
            tvStandby.setText(String.format(getString(R.string.film_wait_message), String.valueOf(application.getStandbyRoll().standbyList.size()), String.valueOf(CommonUtils.dateDifference(lTime))));
             // Reschedules itself every second until a stop, an empty list or a ready roll ends
             // the loop.
             tvStandby.postDelayed(standbyTick, 1000);
        }
    }

    @Override
    public void encoding(final int count) {
        // Called with the number of photos left, both by the application and from onResume using
        // encodingCount.
        LogHelper.writeLogWarn(TAG, "encoding.count Developing a film. " + count + " Photos left.");

        if (tvStandby != null) {
            tvStandby.post(new Runnable() {
                @Override
                public void run() {

                    tvStandby.setText(String.format(getString(R.string.developing_message), String.valueOf(count)));
                }
            });
        }
    }

    @Override
    public void encodingFinish() {
        if (tvStandby != null) {
            tvStandby.post(new Runnable() {
                @Override
                public void run() {
                    tvStandby.setText("");

                    // The standby strip loses its first item and the grid gains one at index 0;
                    // setStandbyText then starts the countdown for the next waiting roll, if there
                    // is one.
                    standbyAdapter.notifyItemRemoved(0);
                    standbyAdapter.notifyDataSetChanged();
                    albumListAdapter.notifyItemInserted(0);
                    albumListAdapter.notifyDataSetChanged();

                    setStandbyText();
                }
            });
        }
    }

    private void showGuide() {

        // The guide is shown only when ConfigHelper.showGuide returns true for this screen's TAG,
        // and one tap on the image hides it.
        if (ConfigHelper.showGuide(getApplicationContext(), TAG)) {
            final ImageView ivGuide001 = (ImageView) findViewById(R.id.ivGuide001);
            ivGuide001.setVisibility(View.VISIBLE);
            ivGuide001.setImageResource(R.drawable.guide_album_002);
            ivGuide001.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ivGuide001.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void thumbnailEncoding() {
        if (tvStandby != null) {
            tvStandby.post(new Runnable() {
                @Override
                public void run() {
                    tvStandby.setText(getString(R.string.create_index));
                }
            });
        }
    }

    @Override
    public void thumbnailEncodingFinish() {
        // Clears the text to empty; a countdown that is still running writes over it on its next
        // tick.
        if (tvStandby != null) {
            tvStandby.post(new Runnable() {
                @Override
                public void run() {
                    tvStandby.setText("");
                }
            });
        }
    }
}
