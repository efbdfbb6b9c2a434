package com.lorsavia.gudakcamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorsavia.gudakcamera.adapters.AlbumDetailAdapter;
import com.lorsavia.gudakcamera.adapters.helper.SimpleItemTouchHelperCallback;
import com.lorsavia.gudakcamera.application.GudakApplication;
import com.lorsavia.gudakcamera.helper.ConfigHelper;
import com.lorsavia.gudakcamera.helper.DirectoryHelper;
import com.lorsavia.gudakcamera.helper.ImageHelper;
import com.lorsavia.gudakcamera.models.Album;
import com.lorsavia.gudakcamera.models.AlbumRoll;
import com.lorsavia.gudakcamera.models.ImageRoll;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

    private GudakApplication app;
    private Album tokyo;
    private Album paris;

    @Before
    public void setUp() throws Exception {
        app = (GudakApplication) RuntimeEnvironment.getApplication();
        ImageHelper.init(app);
        // tokyo is added last and is listed first: the tests treat child 0 as tokyo and child 1 as
        // paris.
        paris = develop("paris", 3);
        tokyo = develop("tokyo", 4);
    }

    // An album as the develop step leaves it: the contact sheet (no original) first, then frames
    // in Pictures/Gudak; frame 2 is upright, the others wide.
    private Album develop(String name, int frames) throws Exception {
        AlbumRoll roll = new AlbumRoll();
        roll.date = "2024.01.31.";
        for (int i = 0; i < frames; i++) {
            ImageRoll image = new ImageRoll();
            image.path = DirectoryHelper.createPICDir() + name + "_" + i + ".jpg";
            // Frame 0 is the contact sheet and has no original.
            image.orgPath = i == 0 ? null : app.getCacheDir() + "/" + name + "_org_" + i + ".jpg";
            try (FileOutputStream out = new FileOutputStream(image.path)) {
                // Frame 2 is 8x16 (upright), the others 16x8, so the viewer test can tell which
                // frame it shows.
                Bitmap.createBitmap(i == 2 ? 8 : 16, i == 2 ? 16 : 8, Bitmap.Config.ARGB_8888)
                        .compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            roll.imageRolls.add(image);
        }
        Album album = new Album();
        album.dataPath = DirectoryHelper.createDataDir(app, DirectoryHelper.DATA_DIR) + name;
        DirectoryHelper.saveDataFile(roll, album.dataPath);
        app.addAlbum(album);
        return album;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView list(Activity activity, int id) {
        // Idles first so the RecyclerView has laid out its children before they are read.
        idle();
        return activity.findViewById(id);
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private ActivityController<AlbumDetailActivity> openDetail(ActivityController<AlbumListActivity> listScreen) {
        RecyclerView albums = list(listScreen.get(), R.id.rvAlbumList);
        // Child 0 is tokyo.
        albums.getChildAt(0).findViewById(R.id.ivCover).performClick();
        Intent intent = shadowOf(listScreen.get()).getNextStartedActivity();
        return Robolectric.buildActivity(AlbumDetailActivity.class, intent).setup();
    }

    @Test
    public void albumListShowsAlbumsRenamesAndDeletes() {
        ActivityController<AlbumListActivity> screen = Robolectric.buildActivity(AlbumListActivity.class).setup();
        RecyclerView albums = list(screen.get(), R.id.rvAlbumList);
        assertEquals(2, albums.getChildCount());
        // Child 1 is paris, whose roll carries the date set in develop.
        assertEquals("2024.01.31.", ((TextView) albums.getChildAt(1).findViewById(R.id.tvDate)).getText().toString());

        albums.getChildAt(0).findViewById(R.id.tvName).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.userInputDialog)).setText("Tokyo trip");
        confirm();
        assertEquals("Tokyo trip", ((TextView) albums.getChildAt(0).findViewById(R.id.tvName)).getText().toString());

        // Checks paris, then deletes it with its data file and its pictures.
        albums.getChildAt(1).findViewById(R.id.ivCheck).performClick();
        screen.get().findViewById(R.id.btnTrash).performClick();
        confirm();
        assertFalse(new File(paris.dataPath).exists());
        assertFalse(new File(DirectoryHelper.createPICDir() + "paris_1.jpg").exists());
        assertEquals(1, albums.getAdapter().getItemCount());

        // The album list reaches the stored config only when the screen stops, so the rename and
        // the delete are read back after this.
        screen.pause().stop();
        assertEquals(1, ConfigHelper.getAlbumList(app).list.size());
        assertEquals("Tokyo trip", ConfigHelper.getAlbumList(app).list.get(0).name);
    }

    @Test
    public void albumDetailDeletesCheckedImagesAndSavesOrder() {
        ActivityController<AlbumDetailActivity> screen = openDetail(Robolectric.buildActivity(AlbumListActivity.class).setup());
        Activity detail = screen.get();
        RecyclerView images = list(detail, R.id.rvAlbum);
        // the contact sheet (no original) and frame 2
        images.getChildAt(0).findViewById(R.id.ivCheck).performClick();
        // Frame 2, tokyo_2.
        images.getChildAt(2).findViewById(R.id.ivCheck).performClick();
        detail.findViewById(R.id.btnTrash).performClick();
        confirm();
        assertFalse(new File(DirectoryHelper.createPICDir() + "tokyo_2.jpg").exists());
        AlbumRoll saved = DirectoryHelper.loadDataFile(tokyo.dataPath);
        // 4 images less the 2 checked leaves tokyo_1 and tokyo_3.
        assertEquals(2, saved.imageRolls.size());
        assertTrue(saved.imageRolls.get(0).path.endsWith("tokyo_1.jpg"));
        // The viewer is opened with the tapped position as album_index.
        images.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(1, shadowOf(detail).getNextStartedActivity().getIntExtra("album_index", -1));

        // Swaps positions 0 and 1, putting tokyo_3 first; the order is written to the data file on
        // pause.
        new SimpleItemTouchHelperCallback((AlbumDetailAdapter) images.getAdapter())
                .onMove(images, images.findViewHolderForAdapterPosition(0), images.findViewHolderForAdapterPosition(1));
        screen.pause();
        saved = DirectoryHelper.loadDataFile(tokyo.dataPath);
        assertTrue(saved.imageRolls.get(0).path.endsWith("tokyo_3.jpg"));
    }

    @Test
    public void albumDetailClosesWhenTheDataFileIsGone() {
        ActivityController<AlbumListActivity> listScreen = Robolectric.buildActivity(AlbumListActivity.class).setup();
        list(listScreen.get(), R.id.rvAlbumList).getChildAt(0).findViewById(R.id.ivCover).performClick();
        // The data file is removed after the tap but before the detail screen is built, so
        // create() alone finds it gone.
        assertTrue(new File(tokyo.dataPath).delete());
        Intent intent = shadowOf(listScreen.get()).getNextStartedActivity();
        assertTrue(Robolectric.buildActivity(AlbumDetailActivity.class, intent).create().get().isFinishing());
    }

    @Test
    public void gudakbookMarketButtonWithoutAStoreAppShowsAMessage() {
        Activity albums = Robolectric.buildActivity(AlbumListActivity.class).setup().get();
        // With this on, starting an activity that nothing resolves throws, as on a device without
        // a store app.
        shadowOf(app).checkActivities(true);
        albums.findViewById(R.id.btnGudakbook).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnMarket).performClick();
        assertEquals("No store app is installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imageViewerShowsTappedImageSharesAndDeletes() throws Exception {
        Activity detail = openDetail(Robolectric.buildActivity(AlbumListActivity.class).setup()).get();
        RecyclerView images = list(detail, R.id.rvAlbum);
        // Child 2 is tokyo_2, the upright frame.
        images.getChildAt(2).performClick();
        Intent request = shadowOf(detail).getNextStartedActivity();
        Activity viewer = Robolectric.buildActivity(ImagesActivity.class, request).setup().get();
        ImageView image = viewer.findViewById(R.id.ivImage);
        // Glide decodes on its own threads
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            // Waits at most 100 × 50 ms = 5 s for the decoded image.
            Thread.sleep(50);
            idle();
        }
        Drawable shown = image.getDrawable();
        assertNotNull(shown);
        // Taller than wide proves the upright tapped frame is shown, not a wide neighbour.
        assertTrue(shown.getIntrinsicHeight() > shown.getIntrinsicWidth());

        // One tap hides the menu, the next shows it again so Share and Delete can be tapped.
        image.performClick();
        assertFalse(viewer.findViewById(R.id.llMenu).isShown());
        image.performClick();

        viewer.findViewById(R.id.btnShare).performClick();
        // Sharing goes through a chooser; the send intent is the one it wraps.
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("tokyo_2.jpg"));

        viewer.findViewById(R.id.btnDelete).performClick();
        confirm();
        assertFalse(new File(DirectoryHelper.createPICDir() + "tokyo_2.jpg").exists());
        // 4 images less the deleted one.
        assertEquals(3, DirectoryHelper.loadDataFile(tokyo.dataPath).imageRolls.size());

        // The viewer's result makes the detail screen reload its list.
        shadowOf(detail).receiveResult(request, shadowOf(viewer).getResultCode(), null);
        assertEquals(3, list(detail, R.id.rvAlbum).getAdapter().getItemCount());
    }
}
