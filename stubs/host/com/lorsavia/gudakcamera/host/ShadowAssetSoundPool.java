// Host stand-in for the sound device behind SoundPool (the host has none): a Robolectric shadow,
// registered for every run in robolectric.properties, that loads a sound from an asset file
// descriptor as a device does: the sample gets a new id, kept in the host's record of sounds under
// the asset's place (its file and offset), and the pool's listener hears that it loaded.
package com.lorsavia.gudakcamera.host;

import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@Implements(SoundPool.class)
public class ShadowAssetSoundPool extends ShadowSoundPool {
    @RealObject
    private SoundPool realPool;
    private SoundPool.OnLoadCompleteListener loadListener;

    /** The asset's place, under which its sample is kept in the host's record of sounds. */
    public static String path(AssetFileDescriptor afd) {
        return ReflectionHelpers.getField(Shadow.extract(afd.getParcelFileDescriptor()), "origFile") + "@" + afd.getStartOffset();
    }

    @Implementation
    protected int load(AssetFileDescriptor afd, int priority) {
        final int sampleId = load(path(afd), priority);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Always reports status 0 (loaded), even for an asset a device would fail to load.
                if (loadListener != null) loadListener.onLoadComplete(realPool, sampleId, 0);
            }
        });
        return sampleId;
    }

    @Override
    @Implementation
    protected void setOnLoadCompleteListener(SoundPool.OnLoadCompleteListener listener) {
        super.setOnLoadCompleteListener(listener);
        loadListener = listener;
    }
}
