/*
 * Each of the two image buttons sends a click event and saves a bundled drawable as a JPEG in the
 * directory from DirectoryHelper, then has the gallery pick up the file. Close and exit both
 * finish the activity; exit also sets RESULT_EXIT for the caller. The save runs in the click
 * handler on the UI thread. A toast reports either success or failure.
 */
package com.lorsavia.gudakcamera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorsavia.gudakcamera.helper.DeviceHelper;
import com.lorsavia.gudakcamera.helper.DirectoryHelper;
import com.lorsavia.gudakcamera.helper.EventHelper;
import com.lorsavia.gudakcamera.helper.LogHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class WechatActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Same value as UnsubscribeActivity.RESULT_EXIT; only the exit button sets it, and a close
     * leaves the result unset.
     */
    public static final int RESULT_EXIT = -99;
    private static final String TAG = "WechatActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        setContentView(R.layout.activity_wechat);

        findViewById(R.id.ibClose).setOnClickListener(this);

        findViewById(R.id.ibExit).setOnClickListener(this);

        TextView tvOfficial = (TextView)findViewById(R.id.tvOfficial);
        tvOfficial.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf"));

        findViewById(R.id.ibOfficial).setOnClickListener(this);

        TextView tvCommunity = (TextView)findViewById(R.id.tvCommunity);
        tvCommunity.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf"));

        findViewById(R.id.ibCommunity).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        DeviceHelper.setFullScreen(this, true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.ibClose:
                finish();
                break;
            case R.id.ibExit:
                setResult(RESULT_EXIT);
                finish();
                break;
            case R.id.ibOfficial:
                EventHelper.getInstance().gudak_sns_click("WECHAT Official");
                // The cast requires the resource to load as a BitmapDrawable, as a plain bitmap
                // image does; a vector or shape drawable here would throw ClassCastException
                // before any file is written.
                saveBitmapToJpeg(((BitmapDrawable)getResources().getDrawable(R.drawable.wechat_official)).getBitmap(), "Gudak_Wechat_Official.jpg");
                break;
            case R.id.ibCommunity:
                EventHelper.getInstance().gudak_sns_click("WECHAT Community");
                // Each button has its own event label and file name, so the two images are kept as
                // separate files, while saving the same image again replaces the earlier copy.
                saveBitmapToJpeg(((BitmapDrawable)getResources().getDrawable(R.drawable.wechat_community)).getBitmap(), "Gudak_Wechat_Community.jpg");
                break;
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 100 under the given ".jpg" file name.
     */
    private void saveBitmapToJpeg(Bitmap bitmap, String fileName) {
        // The directory path is logged before use.
        String strDirPath = DirectoryHelper.createPICDir();
        LogHelper.writeLogInfo(TAG, strDirPath);

        File newFile = new File(strDirPath, fileName);
        try {
            // Removes any earlier file with this name so repeated taps leave a single copy; delete
            // returns false when no file exists, and that result is ignored.
            newFile.delete();

            // The new bitmap has the same size as the source, so drawing at 0,0 fills it exactly,
            // and the resource bitmap itself is never modified.
            Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

            // White background so transparent areas don't turn black in the JPEG
            Canvas canvas = new Canvas(newBitmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(bitmap, 0, 0, null);

            OutputStream fOut = new FileOutputStream(newFile);
            // Quality runs from 0 to 100, so 100 asks for the least lossy JPEG.
            newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
        } catch (Exception e) {
            // A failed save is logged and shown; the gallery refresh and the success toast below
            // are skipped.
            LogHelper.writeLogError(TAG, e.getLocalizedMessage());
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Saving failed.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Only reached after the stream has been flushed and closed, so the gallery is told about
        // a complete file.
        DirectoryHelper.refreshGallery(getApplicationContext(), newFile);

        // The shown path assumes DirectoryHelper.createPICDir() returns Pictures/Gudak; if that
        // changes, this text must too.
        Toast.makeText(getApplicationContext(), "Saved successfully. (" + Environment.DIRECTORY_PICTURES + "/Gudak/" + fileName + ")", Toast.LENGTH_SHORT).show();
    }
}
