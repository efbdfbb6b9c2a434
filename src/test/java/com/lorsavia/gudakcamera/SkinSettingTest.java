/*
 * Tests of the skin picker and the settings screen, each opened straight from an intent through
 * Start.open. pickSkin scrolls the skin list so that the chosen position has a bound view holder
 * before its image is clicked. The skin tests check the sound played, the skin stored in
 * ConfigHelper on completion, and the purchase gate on the black-and-white skin. The settings test
 * taps each entry through tap, which drains the main looper and returns the next started intent,
 * and checks the screen or dialog each entry leads to.
 */
package com.lorsavia.gudakcamera;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.lorsavia.gudakcamera.dialogs.InAppPurchaseDialog;
import com.lorsavia.gudakcamera.helper.ConfigHelper;
import com.lorsavia.gudakcamera.helper.DirectoryHelper;
import com.lorsavia.gudakcamera.host.ShadowAssetSoundPool;
import com.lorsavia.gudakcamera.host.Start;
import com.lorsavia.gudakcamera.manager.InAppManager;
import com.lorsavia.gudakcamera.models.Skin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SkinSettingTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Activity open(Class<? extends Activity> type) throws Exception {
        return Start.open(new Intent(app, type));
    }

    private void pickSkin(Activity skin, int position) {
        RecyclerView rvSkin = skin.findViewById(R.id.rvSkin);
        // findViewHolderForAdapterPosition returns null for a position that has not been laid out,
        // so the list is scrolled and the looper drained before the click.
        rvSkin.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        rvSkin.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ivSkin).performClick();
    }

    @Test
    public void pickingE01PlaysItsSoundAndCompletingStoresItForTheCamera() throws Exception {
        Activity skin = open(SkinActivity.class);
        // Position 2 is the E-01 skin.
        pickSkin(skin, 2);
        ShadowLooper.idleMainLooper();
        // The private sound_pool field is read by reflection; the check is that E-01's flash sound
        // file was played.
        SoundPool sounds = ReflectionHelpers.getField(skin, "sound_pool");
        AssetFileDescriptor flash = app.getAssets().openFd("skin/E-01/sound_flash.wav");
        assertTrue(shadowOf(sounds).wasPathPlayed(ShadowAssetSoundPool.path(flash)));
        skin.findViewById(R.id.ivComplete).performClick();

        assertTrue(skin.isFinishing());
        Skin stored = ConfigHelper.getSkin(app);
        assertEquals("E-01", stored.code);
        // The stored skin's main image must load as a bitmap.
        assertNotNull(DirectoryHelper.getFileToBitmap(app, stored.main_image));
    }

    @Test
    public void backTappedTwiceClosesTheSkinScreen() throws Exception {
        Activity skin = open(SkinActivity.class);
        skin.findViewById(R.id.ivBack).performClick();
        // Only the state after the second back tap is checked.
        skin.findViewById(R.id.ivBack).performClick();
        assertTrue(skin.isFinishing());
    }

    @Test
    public void bwSkinIsGatedByThePurchaseAndBuyingStaysUnpaid() throws Exception {
        Activity skin = open(SkinActivity.class);
        // Without the purchase, position 1 opens another screen with the extra inapp = 1 instead
        // of selecting the skin.
        pickSkin(skin, 1);
        Intent next = shadowOf(skin).getNextStartedActivity();
        assertEquals(1, next.getIntExtra("inapp", 0));

        Start.open(next);
        InAppPurchaseDialog dialog = (InAppPurchaseDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Buying shows the unavailable toast and records no purchase.
        dialog.findViewById(R.id.buy_bt).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Purchases are unavailable right now.", ShadowToast.getTextOfLatestToast());
        assertTrue(InAppManager.getInstance().getInAppPurchaseMap(app).isEmpty());

        // Once the purchase is recorded directly, the same pick selects G-02 on completion.
        InAppManager.getInstance().setInAppPurchase(app, "black_and_white_filter");
        pickSkin(skin, 1);
        skin.findViewById(R.id.ivComplete).performClick();
        assertEquals("G-02", ConfigHelper.getSkin(app).code);
    }

    private Intent tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        // Returns null when the tap started nothing; the restore and buy taps ignore the result.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void settingEntriesOpenTheirScreensAndAChildsExitClosesSettings() throws Exception {
        Activity setting = open(SettingActivity.class);
        assertEquals(null, ShadowDialog.getLatestDialog());

        // One tap on the push switch leaves push turned off.
        setting.findViewById(R.id.swPush).performClick();
        assertFalse(ConfigHelper.getPush(app));

        tap(setting, R.id.tvRestoreBW);
        assertTrue(InAppManager.getInstance().getInAppPurchaseMap(app).isEmpty());
        tap(setting, R.id.tvBuyBW);
        assertTrue(ShadowDialog.getLatestDialog() instanceof InAppPurchaseDialog);

        assertTrue(tap(setting, R.id.tvTerms).getBooleanExtra(TermsActivity.IS_TERMS, false));
        // With no signed-in user, Account opens login; once a user is created it opens
        // unsubscribe, and that user is then deleted.
        assertEquals(LoginActivity.class.getName(), tap(setting, R.id.tvAccount).getComponent().getClassName());
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("setting@example.com", "secret1");
        assertEquals(UnsubscribeActivity.class.getName(), tap(setting, R.id.tvAccount).getComponent().getClassName());
        FirebaseAuth.getInstance().getCurrentUser().delete();

        Intent sns = tap(setting, R.id.tvSNS);
        Activity child = Start.open(sns);
        child.findViewById(R.id.ibExit).performClick();
        // The child's exit result is handed back to settings, which then finishes.
        shadowOf(setting).receiveResult(sns, shadowOf(child).getResultCode(), null);
        assertTrue(setting.isFinishing());
    }
}
