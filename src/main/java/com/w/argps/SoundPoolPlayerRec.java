/*
 * Loads a smaller set of clips into its own SoundPool and plays them by id until release: distance
 * steps from 20 m to 1 km plus the two camera alerts. Each clip is keyed by the same resource id
 * it loads.
 */
package com.w.argps;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundPoolPlayerRec {
    private SoundPool mShortPlayer = null;
    private HashMap mSounds = new HashMap();

    public SoundPoolPlayerRec(Context pContext) {
        // setup Soundpool
        this.mShortPlayer = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);

        // Only these sixteen ids are registered. Any other id, such as R.raw.zh5m, makes
        // playShortResource throw NullPointerException when it unboxes the null from get.
        mSounds.put(R.raw.zh20m, this.mShortPlayer.load(pContext, R.raw.zh20m, 1));
        mSounds.put(R.raw.zh50m, this.mShortPlayer.load(pContext, R.raw.zh50m, 1));
        mSounds.put(R.raw.zh100m, this.mShortPlayer.load(pContext, R.raw.zh100m, 1));
        mSounds.put(R.raw.zh150m, this.mShortPlayer.load(pContext, R.raw.zh150m, 1));
        mSounds.put(R.raw.zh200m, this.mShortPlayer.load(pContext, R.raw.zh200m, 1));
        mSounds.put(R.raw.zh250m, this.mShortPlayer.load(pContext, R.raw.zh250m, 1));
        mSounds.put(R.raw.zh300m, this.mShortPlayer.load(pContext, R.raw.zh300m, 1));
        mSounds.put(R.raw.zh350m, this.mShortPlayer.load(pContext, R.raw.zh350m, 1));
        mSounds.put(R.raw.zh400m, this.mShortPlayer.load(pContext, R.raw.zh400m, 1));
        mSounds.put(R.raw.zh500m, this.mShortPlayer.load(pContext, R.raw.zh500m, 1));
        mSounds.put(R.raw.zh600m, this.mShortPlayer.load(pContext, R.raw.zh600m, 1));
        mSounds.put(R.raw.zh700m, this.mShortPlayer.load(pContext, R.raw.zh700m, 1));
        mSounds.put(R.raw.zh800m, this.mShortPlayer.load(pContext, R.raw.zh800m, 1));
        mSounds.put(R.raw.zh1km, this.mShortPlayer.load(pContext, R.raw.zh1km, 1));
        mSounds.put(R.raw.speedcam, this.mShortPlayer.load(pContext, R.raw.speedcam, 1));
        mSounds.put(R.raw.dspeedcam, this.mShortPlayer.load(pContext, R.raw.dspeedcam, 1));
    }

    public void playShortResource(int piResource) {
        int iSoundId = (Integer) mSounds.get(piResource);
        // Plays once at 0.99 volume with priority 0, no loop and normal rate; the stream id is
        // discarded.
        this.mShortPlayer.play(iSoundId, 0.99f, 0.99f, 0, 0, 1);
    }

    // Cleanup
    public void release() {
        // After this the field is null, so any later call throws NullPointerException.
        this.mShortPlayer.release();
        this.mShortPlayer = null;
    }

}
