/*
 * Lets the user pick a camera skin from a horizontal list, plays the picked skin's flash sound,
 * and applies the skin when the complete button is tapped. A list tap marks one Skin as selected
 * and loads its sound into the SoundPool, whose load listener plays it. The complete button
 * appears only when the pick differs from the skin active on entry. Outside lite mode the skin is
 * saved at once. In lite mode a paid skin leads to a store prompt, while a free one goes through
 * ADSkinChangeActivity, whose reward result saves it in onActivityResult. A guide overlay may
 * appear half a second after each resume.
 */
package com.lorsavia.gudakcamera;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorsavia.gudakcamera.adapters.SkinAdapter;
import com.lorsavia.gudakcamera.adapters.listeners.RecyclerViewClickListener;
import com.lorsavia.gudakcamera.enums.ActivityType;
import com.lorsavia.gudakcamera.helper.ConfigHelper;
import com.lorsavia.gudakcamera.helper.DeviceHelper;
import com.lorsavia.gudakcamera.helper.DirectoryHelper;
import com.lorsavia.gudakcamera.helper.EventHelper;
import com.lorsavia.gudakcamera.helper.LogHelper;
import com.lorsavia.gudakcamera.manager.InAppManager;
import com.lorsavia.gudakcamera.models.Skin;
import com.lorsavia.gudakcamera.utils.CommonUtils;

import java.util.ArrayList;

public class SkinActivity extends AppCompatActivity implements View.OnClickListener, RecyclerViewClickListener {
    private static final String TAG = "SkinActivity";

    /**
     * Created in onCreate, released and nulled in onDestroy; finish and list taps pause sounds
     * through it.
     */
    private SoundPool sound_pool;

    private RecyclerView rvSkin;

    private ImageView ivComplete;

    /**
     * Built once by Skin.skinDataInit and shared with the adapter, so changing the select flags
     * here and calling notifyDataSetChanged redraws the list.
     */
    private ArrayList<Skin> skins;
    private SkinAdapter skinAdapter;

    /**
     * The skin that will be applied; it starts as the saved one and changes only when the user
     * picks a different code.
     */
    private Skin skin;
    /**
     * Code of the skin active when the screen opened; picking that skin again hides the complete
     * button.
     */
    private String previousSkinCode = "";

    private boolean isReadySound = false;
    /**
     * Stream id from the last SoundPool.play. It is 0 while nothing has played, and play also
     * returns 0 on failure; finish and the list tap check it before pausing.
     */
    private int sound_play_id = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        setContentView(R.layout.activity_skin);

        ImageView ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);

        ivComplete = findViewById(R.id.ivComplete);
        ivComplete.setOnClickListener(this);
        ivComplete.setVisibility(View.INVISIBLE);

        skins = Skin.skinDataInit(getApplicationContext());

        skinAdapter = new SkinAdapter(getApplicationContext(), skins);
        skinAdapter.setClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);

        rvSkin = findViewById(R.id.rvSkin);
        rvSkin.setHasFixedSize(true);
        rvSkin.setAdapter(skinAdapter);
        rvSkin.setLayoutManager(layoutManager);

        // Up to 8 simultaneous streams on the system audio stream.
        sound_pool = new SoundPool(8, AudioManager.STREAM_SYSTEM, 0);
        sound_pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                LogHelper.writeLogInfo(TAG, "SoundPool.onLoadComplete");
                // Plays whatever sample finished loading at full volume on both channels, priority
                // 0, no loop and normal rate. The stream id replaces sound_play_id, so the next
                // tap or finish pauses this sound.
                sound_play_id = sound_pool.play(sampleId, 1.0f, 1.0f, 0, 0, 1.0f);
            }
        });

        skin = ConfigHelper.getSkin(getApplicationContext());
        // Kept apart from skin so a later pick can be compared with the skin in use when the
        // screen opened.
        previousSkinCode = skin.code;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_REWARD from the ad screen applies the skin. Any other outcome leaves the
        // saved skin unchanged and keeps this screen open.
        if (ActivityType.ConvertInt(requestCode) == ActivityType.AD_SkinChange && resultCode == ADSkinChangeActivity.RESULT_REWARD) {
            EventHelper.getInstance().gudak_skin_skin_complete(skin.name);

            ConfigHelper.setSkin(getApplicationContext(), skin);
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();

        DeviceHelper.setFullScreen(this, true);

        if (ivComplete != null) {
            // Runs 500 ms later through the complete button's view; the null check skips it only
            // if onCreate has not bound the view.
            ivComplete.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // ガイド
                    showGuide();
                }
            }, 500);
        }
    }

    @Override
    public void finish() {
        super.finish();

        // Pauses the current sound as the screen closes; the pool stays alive until onDestroy.
        if(sound_play_id > 0) {
            sound_pool.pause(sound_play_id);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Released here, not in finish: a second finish or a tap while the screen closes still
        // finds the pool, and a screen destroyed without finish (a rotation) releases it too.
        sound_pool.release();
        sound_pool = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                EventHelper.getInstance().gudak_skin_back();

                finish();
                break;
            case R.id.ivComplete:
                // In lite mode, paid skins cannot be applied and lead to the store listing, while
                // free ones must pass through ADSkinChangeActivity before being saved.
                if (ConfigHelper.isLiteMode()) {
                    if (skin.isPaid == true) {
                        final String text = skin.name + " is only available in the Paid Version. Would you like to download the Paid Version?";
                        AlertDialog.Builder alert = new AlertDialog.Builder(SkinActivity.this);
                        alert.setMessage(text);
                        alert.setCancelable(false);
                        alert.setPositiveButton(getString(R.string.dialog_yes),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse("market://details?id=com.lorsavia.gudakcamera"));
                                        // The store intent is handed to CommonUtils.startMarket
                                        // rather than started here directly.
                                        CommonUtils.startMarket(SkinActivity.this, intent);
                                    }
                                });
                        alert.setNegativeButton(getString(R.string.dialog_no),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        alert.show();
                    } else {
                        Intent intent = new Intent(getApplicationContext(), ADSkinChangeActivity.class);
                        // The chosen skin is passed as JSON under the SKIN extra, and the request
                        // code lets onActivityResult recognise the reply.
                        intent.putExtra("SKIN", ConfigHelper.skinToJson(skin));
                        startActivityForResult(intent, ActivityType.AD_SkinChange.getValue());
                    }
                } else {
                    // Full mode saves and closes at once, logging the same event as the reward
                    // path.
                    EventHelper.getInstance().gudak_skin_skin_complete(skin.name);

                    ConfigHelper.setSkin(getApplicationContext(), skin);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view, int position) {
        // position indexes the same list the adapter shows.
        Skin s = skins.get(position);

        EventHelper.getInstance().gudak_skin_skin(s.name);

        // In full mode, the G-02 skin requires an in-app purchase entry keyed
        // black_and_white_filter. Without it, the settings screen opens with the extra inapp set
        // to 1 and no transition. The early return leaves the current selection, sound and button
        // untouched.
        if (ConfigHelper.isLiteMode() == false) {
            if (s.code.equals("G-02")) {
                if (InAppManager.getInstance().getInAppPurchaseMap(this).containsKey("black_and_white_filter") == false) {
                    Intent settingIntent = new Intent(SkinActivity.this, SettingActivity.class);
                    settingIntent.putExtra("inapp", 1);
                    startActivity(settingIntent);
                    overridePendingTransition(0, 0);
                    return;
                }
            }
        }

        // Clears every flag before setting one, so exactly one skin is marked selected.
        for (Skin item : skins) {
            item.select = false;
        }

        s.select = true;

        skinAdapter.notifyDataSetChanged();

        // Pauses the previous sound before loading the new one so two flash sounds do not overlap.
        if (sound_play_id > 0) {
            sound_pool.pause(sound_play_id);
        }
        // The returned id is only logged; playback starts from the load-complete listener set in
        // onCreate.
        int sound_id = DirectoryHelper.getFileToSoundId(getApplicationContext(), sound_pool, s.sound_flash);
        LogHelper.writeLogInfo(TAG, "sound_id: " + sound_id + ", sound file path:" + s.sound_flash);

        // Hidden first, then shown only for a code other than previousSkinCode. Picking another
        // skin shows the button and makes it the skin. Picking the entry skin again hides the
        // button while skin keeps the other pick, so nothing can be applied.
        ivComplete.setVisibility(View.INVISIBLE);

        if (previousSkinCode.equals(s.code) == false) {
            ivComplete.setVisibility(View.VISIBLE);

            skin = s;
        }
    }

    @Override
    public void onLongClick(View view, int position) {

    }

    private void showGuide() {
        // ConfigHelper.showGuide decides per screen, keyed by TAG. When it returns true, the
        // complete button is shown with the overlay, and tapping the guide image hides both again.
        if (ConfigHelper.showGuide(getApplicationContext(), TAG) == true) {
            ivComplete.setVisibility(View.VISIBLE);

            final ImageView ivGuide001 = findViewById(R.id.ivGuide001);
            ivGuide001.setVisibility(View.VISIBLE);
            ivGuide001.setImageResource(R.drawable.guide_skin_01);
            ivGuide001.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ivComplete.setVisibility(View.INVISIBLE);

                    ivGuide001.setVisibility(View.GONE);
                }
            });
        }
    }
}
