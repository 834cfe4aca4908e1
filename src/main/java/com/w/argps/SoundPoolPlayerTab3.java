/*
 * Holds two clips, R.raw.zh_wellcom and R.raw.jp_wellcom, in a four-stream SoundPool and plays
 * either one by its resource id until release.
 */
package com.w.argps;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundPoolPlayerTab3 {
    private SoundPool mShortPlayer = null;
    private HashMap mSounds = new HashMap();

    public SoundPoolPlayerTab3(Context pContext) {
        // setup Soundpool
        this.mShortPlayer = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);

        mSounds.put(R.raw.zh_wellcom, this.mShortPlayer.load(pContext, R.raw.zh_wellcom, 1));
        mSounds.put(R.raw.jp_wellcom, this.mShortPlayer.load(pContext, R.raw.jp_wellcom, 1));
    }

    public void playShortResource(int piResource) {
        // Any id other than those two makes get return null, and the unboxing throws
        // NullPointerException.
        int iSoundId = (Integer) mSounds.get(piResource);
        this.mShortPlayer.play(iSoundId, 0.99f, 0.99f, 0, 0, 1);
    }

    // Cleanup
    public void release() {
        this.mShortPlayer.release();
        this.mShortPlayer = null;
    }

}
