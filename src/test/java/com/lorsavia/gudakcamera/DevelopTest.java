/*
 * Tests for developing waiting films into albums. film writes JPEG frames and a data file the way
 * the camera leaves them and registers a Standby with the application. Each test then runs
 * threadEncoding, or opens AlbumListActivity, and reads the data file back to check the filter
 * assignment, the date stamp, where developed images go and which files are removed. standbyKept
 * treats a film as still waiting if it is in the application's standby list or its standby file
 * still exists.
 */
package com.lorsavia.gudakcamera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.lorsavia.gudakcamera.application.GudakApplication;
import com.lorsavia.gudakcamera.filters.FilterType;
import com.lorsavia.gudakcamera.helper.ConfigHelper;
import com.lorsavia.gudakcamera.helper.DirectoryHelper;
import com.lorsavia.gudakcamera.helper.ImageHelper;
import com.lorsavia.gudakcamera.host.Start;
import com.lorsavia.gudakcamera.models.AlbumRoll;
import com.lorsavia.gudakcamera.models.ImageRoll;
import com.lorsavia.gudakcamera.models.Standby;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DevelopTest {

    private final GudakApplication application = (GudakApplication) RuntimeEnvironment.getApplication();

    // A waiting film as the camera leaves it: JPEG frames in the current folder, the data file, the
    // Standby. Frame 0 has the date stamp on.
    private Standby film(long standbyDate, int frames, boolean blackNWhite) throws Exception {
        AlbumRoll albumRoll = new AlbumRoll();
        albumRoll.blackNWhiteFilter = blackNWhite;
        for (int i = 0; i < frames; i++) {
            // Every frame is a 320x240 bitmap filled with rgb(40, 80, 160), whose low red and high
            // blue set the plain fill apart from the stamp in the pixel checks.
            Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.rgb(40, 80, 160));
            ImageRoll imageRoll = new ImageRoll();
            // Frames are named by index in the current folder: 0.jpg, 1.jpg, and so on.
            imageRoll.orgPath = DirectoryHelper.createDataDir(application, DirectoryHelper.CURRENT_DIR) + i + ".jpg";
            FileOutputStream out = new FileOutputStream(imageRoll.orgPath);
            frame.compress(Bitmap.CompressFormat.JPEG, 95, out);
            out.close();
            imageRoll.isDateStamp = i == 0;
            // Every frame carries the standby date as its stamp date, but only frame 0 shows the
            // stamp.
            imageRoll.dateStamp = standbyDate;
            albumRoll.imageRolls.add(imageRoll);
        }
        // The data file is named by the standby date inside the data folder.
        String dataPath = DirectoryHelper.createDataDir(application, DirectoryHelper.DATA_DIR) + standbyDate;
        DirectoryHelper.createDataFile(albumRoll, dataPath);
        Standby standby = new Standby(standbyDate, dataPath);
        application.addStandby(standby);
        return standby;
    }

    private long due() {
        // Places the film one second past the standby period: now minus getStandbyDay minus 1000
        // ms.
        return System.currentTimeMillis() - ConfigHelper.getStandbyDay() - 1000;
    }

    private boolean standbyKept(Standby standby) {
        // A developed film must have left both the in-memory list and the standby folder file
        // named by its date.
        File file = new File(DirectoryHelper.createDataDir(application, DirectoryHelper.STANDBY_DIR) + standby.standbyDate);
        return application.getStandbyRoll().standbyList.contains(standby) || file.exists();
    }

    // Pixel of the developed frame at index i (index 0 of the album is the thumbnail).
    private int pixel(Standby standby, int i, int x, int y) {
        // Reads the data file afresh and decodes the developed path, not orgPath.
        return BitmapFactory.decodeFile(DirectoryHelper.loadDataFile(standby.dataPath).imageRolls.get(i).path).getPixel(x, y);
    }

    @Test
    public void dueFilmIsDevelopedIntoAlbumShownInAlbumList() throws Exception {
        ImageHelper.init(application);
        Standby standby = film(due(), 3, false);

        AlbumListActivity activity = (AlbumListActivity) Start.open(new Intent(application, AlbumListActivity.class));
        // Opening the list starts development; this waits up to 600 × 50 ms = 30 s for isEncoding
        // to clear, then drains the main looper so the list's updates run.
        for (int wait = 0; application.isEncoding.get() && wait < 600; wait++) Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();

        AlbumRoll album = DirectoryHelper.loadDataFile(standby.dataPath);
        // Three frames plus the thumbnail at index 0 make four entries.
        assertEquals(4, album.imageRolls.size());
        assertEquals(FilterType.THUMBNAIL, album.imageRolls.get(0).filterType);
        assertTrue(new File(album.imageRolls.get(0).path).exists());
        // Each developed frame is saved in the pictures folder at its original 320x240 size, and
        // both its original and its filter file are deleted.
        for (ImageRoll frame : album.imageRolls.subList(1, 4)) {
            assertTrue(frame.path.startsWith(DirectoryHelper.createPICDir()));
            Bitmap developed = BitmapFactory.decodeFile(frame.path);
            assertEquals(320, developed.getWidth());
            assertEquals(240, developed.getHeight());
            assertFalse(new File(frame.orgPath).exists());
            assertFalse(new File(frame.filterPath).exists());
        }
        assertEquals(standby.dataPath, application.getAlbumList().list.get(0).dataPath);
        // The album list is stored as soon as the roll is developed, before any screen stops.
        assertEquals(standby.dataPath, ConfigHelper.getAlbumList(application).list.get(0).dataPath);
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.rvAlbumList)).getChildCount());
        assertFalse(standbyKept(standby));
    }

    @Test
    public void filmNotDueIsLeftAlone() throws Exception {
        // A film dated now is not yet due, so it stays waiting with isFilter false and its
        // original frames in place.
        Standby standby = film(System.currentTimeMillis(), 2, false);

        application.threadEncoding();

        assertTrue(standbyKept(standby));
        assertFalse(DirectoryHelper.loadDataFile(standby.dataPath).isFilter);
        assertTrue(new File(DirectoryHelper.loadDataFile(standby.dataPath).imageRolls.get(0).orgPath).exists());
        assertTrue(application.getAlbumList().list.isEmpty());
    }

    @Test
    public void filterQuotasCoverTheRollAndLeaksDoNotRepeat() throws Exception {
        Standby standby = film(due(), 24, false);

        application.threadEncoding();

        Map<FilterType, Integer> counts = new HashMap<>();
        Set<String> leaks = new HashSet<>();
        // subList(1, 25) skips the thumbnail and covers all 24 frames.
        for (ImageRoll frame : DirectoryHelper.loadDataFile(standby.dataPath).imageRolls.subList(1, 25)) {
            counts.put(frame.filterType, counts.containsKey(frame.filterType) ? counts.get(frame.filterType) + 1 : 1);
            if (frame.filterType == FilterType.DF1 || frame.filterType == FilterType.DF2) {
                // add returns false for a repeat, so each DF1 or DF2 frame must get a leak type no
                // other frame has.
                assertTrue(leaks.add(frame.leakingType));
            } else {
                assertNull(frame.leakingType);
            }
        }
        // The quotas 2 + 2 + 2 + 5 + 13 add up to the whole roll of 24; the four DF frames give
        // four distinct leaks.
        assertEquals(2, (int) counts.get(FilterType.DF1));
        assertEquals(2, (int) counts.get(FilterType.DF2));
        assertEquals(2, (int) counts.get(FilterType.DNF6));
        assertEquals(5, (int) counts.get(FilterType.DNF4));
        assertEquals(13, (int) counts.get(FilterType.DNF1));
        assertEquals(4, leaks.size());
        // A filter stored as its int comes back as the same filter.
        for (FilterType type : FilterType.values()) assertEquals(type, FilterType.ConvertInt(type.getValue()));
    }

    @Test
    public void dateStampIsDrawnInTheLowerRightCorner() throws Exception {
        Standby standby = film(due(), 2, false);

        application.threadEncoding();

        // 320x240: the stamp starts 25% from the right and 15% from the bottom, at (240, 204).
        int stamped = pixel(standby, 1, 241, 207);
        int plain = pixel(standby, 2, 241, 207);
        assertTrue(Color.red(stamped) > 200 && Color.blue(stamped) < 80);
        assertTrue(Color.red(plain) < 80 && Color.blue(plain) > 120);
        // Away from the corner both frames match, so the stamp changes only its own area.
        assertEquals(pixel(standby, 2, 100, 100), pixel(standby, 1, 100, 100));
    }

    @Test
    public void blackAndWhiteRollTakesTheBwPath() throws Exception {
        Standby standby = film(due(), 24, true);

        application.threadEncoding();

        // Every entry of the black-and-white filter and overlay plans develops its frame.
        for (ImageRoll frame : DirectoryHelper.loadDataFile(standby.dataPath).imageRolls.subList(1, 25)) {
            // Each of the 24 frames is marked as filtered and has its developed file.
            assertTrue(frame.isFilter && new File(frame.path).exists());
        }
        // The black-and-white date stamp is grey.
        int stamped = pixel(standby, 1, 241, 207);
        // Grey here means red above 180 with the three channels within 20 of each other.
        assertTrue(Color.red(stamped) > 180 && Math.abs(Color.red(stamped) - Color.blue(stamped)) < 20
                && Math.abs(Color.green(stamped) - Color.blue(stamped)) < 20);
    }

    @Test
    public void interruptedBlackAndWhiteRollResumesBlackAndWhite() throws Exception {
        Standby standby = film(due(), 24, true);
        // A run stopped after the filter assignment was saved and before any frame was developed.
        AlbumRoll albumRoll = DirectoryHelper.loadDataFile(standby.dataPath);
        // Every frame is set to DNF1 and isFilter is saved as true; the stamp must still come out
        // grey, so the roll is still developed as black and white.
        for (ImageRoll frame : albumRoll.imageRolls) frame.filterType = FilterType.DNF1;
        albumRoll.isFilter = true;
        DirectoryHelper.saveDataFile(albumRoll, standby.dataPath);

        application.threadEncoding();

        int stamped = pixel(standby, 1, 241, 207);
        assertTrue(Math.abs(Color.red(stamped) - Color.blue(stamped)) < 20);
    }

    @Test
    public void frameThatFailsToDevelopKeepsItsOriginal() throws Exception {
        Standby standby = film(due(), 2, false);
        String broken = DirectoryHelper.loadDataFile(standby.dataPath).imageRolls.get(1).orgPath;
        // The developed frame cannot be written: a folder stands where its file goes.
        new File(DirectoryHelper.createDataDir(application, DirectoryHelper.ENCODING_DIR) + "1.jpg").mkdirs();

        application.threadEncoding();

        // The failed frame keeps its original. Before developing, index 1 is the second frame
        // (1.jpg); afterwards index 0 is the thumbnail, so index 1 is the first frame, whose
        // original must be gone.
        assertTrue(new File(broken).exists());
        assertFalse(new File(DirectoryHelper.loadDataFile(standby.dataPath).imageRolls.get(1).orgPath).exists());
    }

    @Test
    public void filmWithoutDataFileDropsItsStandby() throws Exception {
        // The data path points to a file that was never written, so the standby is dropped and no
        // album is made.
        Standby standby = new Standby(due(), DirectoryHelper.createDataDir(application, DirectoryHelper.DATA_DIR) + "missing");
        application.addStandby(standby);

        application.threadEncoding();

        assertFalse(standbyKept(standby));
        assertTrue(application.getAlbumList().list.isEmpty());
    }
}
