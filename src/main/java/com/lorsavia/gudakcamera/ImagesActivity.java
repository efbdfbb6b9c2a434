/*
 * Pages through the frames of one saved roll full screen and lets the user share or delete the
 * shown frame. The album arrives as JSON in the intent, and its roll is read from the album's data
 * file. index tracks the shown frame, and every move, whether from the prev and next buttons or
 * after a delete, goes through show, which clamps the position. A delete rewrites the data file
 * and sets RESULT_OK, so the caller can tell that the album changed.
 */
package com.lorsavia.gudakcamera;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.lorsavia.gudakcamera.helper.DeviceHelper;
import com.lorsavia.gudakcamera.helper.DirectoryHelper;
import com.lorsavia.gudakcamera.helper.EventHelper;
import com.lorsavia.gudakcamera.helper.ImageHelper;
import com.lorsavia.gudakcamera.models.Album;
import com.lorsavia.gudakcamera.models.AlbumRoll;
import com.lorsavia.gudakcamera.models.ImageRoll;
import com.lorsavia.gudakcamera.utils.CommonUtils;

import java.io.File;

/**
 * Shows the images of one album one at a time, starting at the tapped position; tapping the image
 * hides or shows the menu, which shares or deletes the shown image.
 */
public class ImagesActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Parsed from the "album" extra; its dataPath is where the roll is read from and where the
     * edited roll is saved back.
     */
    private Album album;
    /**
     * The roll's frames in display order; a delete removes from this list before the list is
     * written back.
     */
    private AlbumRoll albumRoll;
    /**
     * Position of the shown frame in albumRoll.imageRolls, kept in range by show.
     */
    private int index;

    private ImageView ivImage;
    private View llMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        setContentView(R.layout.activity_images);

        album = CommonUtils.CreateGsonBuilder().fromJson(getIntent().getStringExtra("album"), Album.class);
        albumRoll = DirectoryHelper.loadDataFile(album.dataPath);

        llMenu = findViewById(R.id.llMenu);
        ivImage = (ImageView)findViewById(R.id.ivImage);
        ivImage.setOnClickListener(this);
        findViewById(R.id.btnPrev).setOnClickListener(this);
        findViewById(R.id.btnNext).setOnClickListener(this);
        findViewById(R.id.btnShare).setOnClickListener(this);
        findViewById(R.id.btnDelete).setOnClickListener(this);

        // Starts on the frame the caller tapped, or on the first frame when the "album_index"
        // extra is absent.
        show(getIntent().getIntExtra("album_index", 0));
    }

    @Override
    protected void onResume() {
        super.onResume();

        DeviceHelper.setFullScreen(this, true);
    }

    private void show(int position) {
        // Clamps to the list bounds, so prev on the first frame or next on the last just redraws
        // it: with three frames, show(3) gives min(3, 2) = 2 and show(-1) gives max(0, -1) = 0.
        index = Math.max(0, Math.min(position, albumRoll.imageRolls.size() - 1));
        ImageHelper.setLocalImageFitCenter(ivImage, albumRoll.imageRolls.get(index).path, ivImage.getWidth(), ivImage.getHeight());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivImage:
                // Only the menu is toggled; the image stays where it is.
                llMenu.setVisibility(llMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                EventHelper.getInstance().gudak_photo_hide_menu();
                break;
            case R.id.btnPrev:
                show(index - 1);
                break;
            case R.id.btnNext:
                show(index + 1);
                break;
            case R.id.btnShare: {
                EventHelper.getInstance().gudak_photo_share();
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                // The file goes out through the app's FileProvider, whose authority is the package
                // name plus ".fileprovider". The read grant lets the chosen app open the content
                // URI.
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this,
                        getPackageName() + ".fileprovider", new File(albumRoll.imageRolls.get(index).path)));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, null));
            }
            break;
            case R.id.btnDelete: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.dialog_delete_images));
                builder.setCancelable(false);
                builder.setPositiveButton(
                        getString(R.string.dialog_yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                EventHelper.getInstance().gudak_photo_delete();
                                // The contact-sheet thumbnail has no original, so orgPath may be
                                // null.
                                ImageRoll imageRoll = albumRoll.imageRolls.remove(index);
                                if (imageRoll.orgPath != null) {
                                    DirectoryHelper.deleteDirectory(new File(imageRoll.orgPath));
                                }
                                // The shown file is deleted and the gallery is refreshed for its
                                // path before the shortened roll is saved.
                                DirectoryHelper.deleteDirectory(new File(imageRoll.path));
                                DirectoryHelper.refreshGallery(getApplicationContext(), new File(imageRoll.path));
                                DirectoryHelper.saveDataFile(albumRoll, album.dataPath);
                                setResult(RESULT_OK);

                                // An emptied roll has nothing left to show, so the screen closes
                                // with RESULT_OK already set.
                                if (albumRoll.imageRolls.isEmpty()) {
                                    finish();
                                } else {
                                    // index is left unchanged, so the following frame moves into
                                    // its place: deleting the last of three frames at index 2
                                    // leaves two, and show(2) clamps to 1.
                                    show(index);
                                }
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
}
