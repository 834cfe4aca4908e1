/*
 * Preloads a fixed set of raw audio clips into one SoundPool and plays them on demand by resource
 * id. The constructor loads every clip and stores the pool's sound id under that clip's resource
 * id. playShortResource looks up that id and starts one non-looping playback, and release frees
 * the pool. Calls must come in that order: construct, play any number of times, then release once.
 * After release the object cannot play again.
 */
package com.w.argps;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundPoolPlayer {
    /**
     * Created in the constructor and set back to null by release, so any call made after release
     * throws NullPointerException.
     */
    private SoundPool mShortPlayer = null;
    /**
     * Raw map from a boxed resource id to the sound id that SoundPool.load returned for it. It is
     * filled only in the constructor and read only by playShortResource.
     */
    private HashMap mSounds = new HashMap();

    public SoundPoolPlayer(Context pContext) {
        // setup Soundpool
        this.mShortPlayer = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);

        // load decodes asynchronously and returns a sound id at once, so a clip played before
        // decoding finishes may stay silent. The final 1 is the load priority, and key and loaded
        // resource are the same id here.
        mSounds.put(R.raw.zh5m, this.mShortPlayer.load(pContext, R.raw.zh5m, 1));
        mSounds.put(R.raw.zh10m, this.mShortPlayer.load(pContext, R.raw.zh10m, 1));
        mSounds.put(R.raw.zh20m, this.mShortPlayer.load(pContext, R.raw.zh20m, 1));
        mSounds.put(R.raw.zh30m, this.mShortPlayer.load(pContext, R.raw.zh30m, 1));
        mSounds.put(R.raw.zh40m, this.mShortPlayer.load(pContext, R.raw.zh40m, 1));
        mSounds.put(R.raw.zh50m, this.mShortPlayer.load(pContext, R.raw.zh50m, 1));
        mSounds.put(R.raw.zh60m, this.mShortPlayer.load(pContext, R.raw.zh60m, 1));
        mSounds.put(R.raw.zh80m, this.mShortPlayer.load(pContext, R.raw.zh80m, 1));
        mSounds.put(R.raw.zh100m, this.mShortPlayer.load(pContext, R.raw.zh100m, 1));
        mSounds.put(R.raw.zh130m, this.mShortPlayer.load(pContext, R.raw.zh130m, 1));
        mSounds.put(R.raw.zh150m, this.mShortPlayer.load(pContext, R.raw.zh150m, 1));
        mSounds.put(R.raw.zh180m, this.mShortPlayer.load(pContext, R.raw.zh180m, 1));
        mSounds.put(R.raw.zh200m, this.mShortPlayer.load(pContext, R.raw.zh200m, 1));
        mSounds.put(R.raw.zh230m, this.mShortPlayer.load(pContext, R.raw.zh230m, 1));
        mSounds.put(R.raw.zh250m, this.mShortPlayer.load(pContext, R.raw.zh250m, 1));
        mSounds.put(R.raw.zh280m, this.mShortPlayer.load(pContext, R.raw.zh280m, 1));
        mSounds.put(R.raw.zh300m, this.mShortPlayer.load(pContext, R.raw.zh300m, 1));
        mSounds.put(R.raw.zh330m, this.mShortPlayer.load(pContext, R.raw.zh330m, 1));
        mSounds.put(R.raw.zh350m, this.mShortPlayer.load(pContext, R.raw.zh350m, 1));
        mSounds.put(R.raw.zh380m, this.mShortPlayer.load(pContext, R.raw.zh380m, 1));
        mSounds.put(R.raw.zh400m, this.mShortPlayer.load(pContext, R.raw.zh400m, 1));
        mSounds.put(R.raw.zh1km, this.mShortPlayer.load(pContext, R.raw.zh1km, 1));
        mSounds.put(R.raw.zh2km, this.mShortPlayer.load(pContext, R.raw.zh2km, 1));
        mSounds.put(R.raw.zh500m, this.mShortPlayer.load(pContext, R.raw.zh500m, 1));
        mSounds.put(R.raw.zh600m, this.mShortPlayer.load(pContext, R.raw.zh600m, 1));
        mSounds.put(R.raw.zh700m, this.mShortPlayer.load(pContext, R.raw.zh700m, 1));
        mSounds.put(R.raw.zh800m, this.mShortPlayer.load(pContext, R.raw.zh800m, 1));
        // Camera alerts share this pool with the distance and turn clips, so they compete for the
        // same four streams.
        mSounds.put(R.raw.speedcam, this.mShortPlayer.load(pContext, R.raw.speedcam, 1));
        mSounds.put(R.raw.dspeedcam, this.mShortPlayer.load(pContext, R.raw.dspeedcam, 1));
        mSounds.put(R.raw.blank_wav, this.mShortPlayer.load(pContext, R.raw.blank_wav, 1));
        mSounds.put(R.raw.zh_arrive, this.mShortPlayer.load(pContext, R.raw.zh_arrive, 1));
        mSounds.put(R.raw.zh_arrive_s, this.mShortPlayer.load(pContext, R.raw.zh_arrive_s, 1));
        mSounds.put(R.raw.zh_con_fwd, this.mShortPlayer.load(pContext, R.raw.zh_con_fwd, 1));
        mSounds.put(R.raw.zh_con_onto, this.mShortPlayer.load(pContext, R.raw.zh_con_onto, 1));
        mSounds.put(R.raw.zh_exit_left, this.mShortPlayer.load(pContext, R.raw.zh_exit_left, 1));
        mSounds.put(R.raw.zh_exit_right, this.mShortPlayer.load(pContext, R.raw.zh_exit_right, 1));
        mSounds.put(R.raw.zh_exit, this.mShortPlayer.load(pContext, R.raw.zh_exit, 1));
        mSounds.put(R.raw.zh_ferry, this.mShortPlayer.load(pContext, R.raw.zh_ferry, 1));
        mSounds.put(R.raw.zh_keep_left, this.mShortPlayer.load(pContext, R.raw.zh_keep_left, 1));
        mSounds.put(R.raw.zh_keep_right, this.mShortPlayer.load(pContext, R.raw.zh_keep_right, 1));
        mSounds.put(R.raw.zh_left, this.mShortPlayer.load(pContext, R.raw.zh_left, 1));
        mSounds.put(R.raw.zh_merge, this.mShortPlayer.load(pContext, R.raw.zh_merge, 1));
        mSounds.put(R.raw.zh_ramp_left, this.mShortPlayer.load(pContext, R.raw.zh_ramp_left, 1));
        mSounds.put(R.raw.zh_ramp_right, this.mShortPlayer.load(pContext, R.raw.zh_ramp_right, 1));
        mSounds.put(R.raw.zh_ramp, this.mShortPlayer.load(pContext, R.raw.zh_ramp, 1));
        mSounds.put(R.raw.zh_right, this.mShortPlayer.load(pContext, R.raw.zh_right, 1));
        mSounds.put(R.raw.zh_reroute, this.mShortPlayer.load(pContext, R.raw.zh_reroute, 1));
        mSounds.put(R.raw.zh_sharp_left, this.mShortPlayer.load(pContext, R.raw.zh_sharp_left, 1));
        mSounds.put(R.raw.zh_sharp_right, this.mShortPlayer.load(pContext, R.raw.zh_sharp_right, 1));
        mSounds.put(R.raw.zh_slight_left, this.mShortPlayer.load(pContext, R.raw.zh_slight_left, 1));
        mSounds.put(R.raw.zh_slight_right, this.mShortPlayer.load(pContext, R.raw.zh_slight_right, 1));
        mSounds.put(R.raw.zh_t_circle, this.mShortPlayer.load(pContext, R.raw.zh_t_circle, 1));
        mSounds.put(R.raw.zh_u_turn, this.mShortPlayer.load(pContext, R.raw.zh_u_turn, 1));
    }

    /**
     * An id the constructor did not register makes get return null, and unboxing that null to int
     * throws NullPointerException.
     */
    public void playShortResource(int piResource) {
        int iSoundId = (Integer) mSounds.get(piResource);
        // Plays on both channels at 0.99 volume with priority 0, loop 0 for a single pass and rate
        // 1 for normal speed. The returned stream id is dropped, so the sound cannot be stopped or
        // changed later.
        this.mShortPlayer.play(iSoundId, 0.99f, 0.99f, 0, 0, 1);
    }

    // Cleanup
    public void release() {
        // Frees all loaded clips. Nulling the field makes later calls fail fast instead of using a
        // released pool.
        this.mShortPlayer.release();
        this.mShortPlayer = null;
    }

}
