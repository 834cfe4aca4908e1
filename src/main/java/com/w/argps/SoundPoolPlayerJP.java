/*
 * Builds the same resource-id-to-sound lookup as SoundPoolPlayer, but most keys are zh resource
 * ids while the clips actually loaded are jp ones. A caller passes the same zh id it would give
 * SoundPoolPlayer and hears the jp clip instead. Entries for walkways, stairs, platforms and
 * crossings use their own jp ids as keys, and no zh key maps to them. The lifecycle matches the
 * other players: construct to load, play by key, then release once.
 */
package com.w.argps;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundPoolPlayerJP {
    private SoundPool mShortPlayer = null;
    /**
     * Keys are the ids callers pass in, and values are sound ids from loading a possibly different
     * resource. For every zh key, the key and the clip actually loaded differ.
     */
    private HashMap mSounds = new HashMap();

    public SoundPoolPlayerJP(Context pContext) {
        // setup Soundpool
        this.mShortPlayer = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);

        // Example: playShortResource(R.raw.zh5m) finds the sound id that came from loading
        // R.raw.jp5m, so the jp clip plays under the zh key.
        mSounds.put(R.raw.zh5m, this.mShortPlayer.load(pContext, R.raw.jp5m, 1));
        mSounds.put(R.raw.zh10m, this.mShortPlayer.load(pContext, R.raw.jp10m, 1));
        mSounds.put(R.raw.zh20m, this.mShortPlayer.load(pContext, R.raw.jp20m, 1));
        mSounds.put(R.raw.zh30m, this.mShortPlayer.load(pContext, R.raw.jp30m, 1));
        mSounds.put(R.raw.zh40m, this.mShortPlayer.load(pContext, R.raw.jp40m, 1));
        mSounds.put(R.raw.zh50m, this.mShortPlayer.load(pContext, R.raw.jp50m, 1));
        mSounds.put(R.raw.zh60m, this.mShortPlayer.load(pContext, R.raw.jp60m, 1));
        mSounds.put(R.raw.zh80m, this.mShortPlayer.load(pContext, R.raw.jp80m, 1));
        mSounds.put(R.raw.zh100m, this.mShortPlayer.load(pContext, R.raw.jp100m, 1));
        mSounds.put(R.raw.zh130m, this.mShortPlayer.load(pContext, R.raw.jp130m, 1));
        mSounds.put(R.raw.zh150m, this.mShortPlayer.load(pContext, R.raw.jp150m, 1));
        mSounds.put(R.raw.zh180m, this.mShortPlayer.load(pContext, R.raw.jp180m, 1));
        mSounds.put(R.raw.zh200m, this.mShortPlayer.load(pContext, R.raw.jp200m, 1));
        mSounds.put(R.raw.zh230m, this.mShortPlayer.load(pContext, R.raw.jp230m, 1));
        mSounds.put(R.raw.zh250m, this.mShortPlayer.load(pContext, R.raw.jp250m, 1));
        mSounds.put(R.raw.zh280m, this.mShortPlayer.load(pContext, R.raw.jp280m, 1));
        mSounds.put(R.raw.zh300m, this.mShortPlayer.load(pContext, R.raw.jp300m, 1));
        mSounds.put(R.raw.zh330m, this.mShortPlayer.load(pContext, R.raw.jp330m, 1));
        mSounds.put(R.raw.zh350m, this.mShortPlayer.load(pContext, R.raw.jp350m, 1));
        mSounds.put(R.raw.zh380m, this.mShortPlayer.load(pContext, R.raw.jp380m, 1));
        mSounds.put(R.raw.zh400m, this.mShortPlayer.load(pContext, R.raw.jp400m, 1));
        // Distance keys stop at zh2km. zh500m to zh800m, speedcam and dspeedcam are not registered
        // in this map, so passing any of them to playShortResource throws NullPointerException.
        mSounds.put(R.raw.zh1km, this.mShortPlayer.load(pContext, R.raw.jp1km, 1));
        mSounds.put(R.raw.zh2km, this.mShortPlayer.load(pContext, R.raw.jp2km, 1));
        // blank_wav is shared with the zh player and is keyed and loaded under the same id.
        mSounds.put(R.raw.blank_wav, this.mShortPlayer.load(pContext, R.raw.blank_wav, 1));
        // Keys with a jp_ prefix load the clip under its own id, so callers must use these jp ids
        // directly.
        mSounds.put(R.raw.jp_access_path, this.mShortPlayer.load(pContext, R.raw.jp_access_path, 1));
        mSounds.put(R.raw.zh_arrive, this.mShortPlayer.load(pContext, R.raw.jp_arrive, 1));
        mSounds.put(R.raw.zh_arrive_s, this.mShortPlayer.load(pContext, R.raw.jp_arrive_s, 1));
        mSounds.put(R.raw.zh_con_fwd, this.mShortPlayer.load(pContext, R.raw.jp_con_fwd, 1));
        mSounds.put(R.raw.zh_con_onto, this.mShortPlayer.load(pContext, R.raw.jp_con_onto, 1));
        mSounds.put(R.raw.jp_cross_road, this.mShortPlayer.load(pContext, R.raw.jp_cross_road, 1));
        mSounds.put(R.raw.jp_crosswalk, this.mShortPlayer.load(pContext, R.raw.jp_crosswalk, 1));
        mSounds.put(R.raw.jp_down_hallway_stairs, this.mShortPlayer.load(pContext, R.raw.jp_down_hallway_stairs, 1));
        mSounds.put(R.raw.jp_down_hallway, this.mShortPlayer.load(pContext, R.raw.jp_down_hallway, 1));
        mSounds.put(R.raw.jp_down_pedestrian_stairs, this.mShortPlayer.load(pContext, R.raw.jp_down_pedestrian_stairs, 1));
        mSounds.put(R.raw.jp_down_stairs, this.mShortPlayer.load(pContext, R.raw.jp_down_stairs, 1));
        mSounds.put(R.raw.zh_exit_left, this.mShortPlayer.load(pContext, R.raw.jp_exit_left, 1));
        mSounds.put(R.raw.zh_exit_right, this.mShortPlayer.load(pContext, R.raw.jp_exit_right, 1));
        mSounds.put(R.raw.zh_exit, this.mShortPlayer.load(pContext, R.raw.jp_exit, 1));
        mSounds.put(R.raw.zh_ferry, this.mShortPlayer.load(pContext, R.raw.jp_ferry, 1));
        mSounds.put(R.raw.zh_keep_left, this.mShortPlayer.load(pContext, R.raw.jp_keep_left, 1));
        mSounds.put(R.raw.zh_keep_right, this.mShortPlayer.load(pContext, R.raw.jp_keep_right, 1));
        mSounds.put(R.raw.zh_left, this.mShortPlayer.load(pContext, R.raw.jp_left, 1));
        mSounds.put(R.raw.zh_merge, this.mShortPlayer.load(pContext, R.raw.jp_merge, 1));
        mSounds.put(R.raw.zh_ramp_left, this.mShortPlayer.load(pContext, R.raw.jp_ramp_left, 1));
        mSounds.put(R.raw.zh_ramp_right, this.mShortPlayer.load(pContext, R.raw.jp_ramp_right, 1));
        mSounds.put(R.raw.zh_ramp, this.mShortPlayer.load(pContext, R.raw.jp_ramp, 1));
        mSounds.put(R.raw.zh_right, this.mShortPlayer.load(pContext, R.raw.jp_right, 1));
        mSounds.put(R.raw.zh_reroute, this.mShortPlayer.load(pContext, R.raw.jp_reroute, 1));
        mSounds.put(R.raw.zh_sharp_left, this.mShortPlayer.load(pContext, R.raw.jp_sharp_left, 1));
        mSounds.put(R.raw.zh_sharp_right, this.mShortPlayer.load(pContext, R.raw.jp_sharp_right, 1));
        mSounds.put(R.raw.zh_slight_left, this.mShortPlayer.load(pContext, R.raw.jp_slight_left, 1));
        mSounds.put(R.raw.zh_slight_right, this.mShortPlayer.load(pContext, R.raw.jp_slight_right, 1));
        mSounds.put(R.raw.jp_station_platform, this.mShortPlayer.load(pContext, R.raw.jp_station_platform, 1));
        mSounds.put(R.raw.zh_t_circle, this.mShortPlayer.load(pContext, R.raw.jp_t_circle, 1));
        mSounds.put(R.raw.zh_u_turn, this.mShortPlayer.load(pContext, R.raw.jp_u_turn, 1));
        mSounds.put(R.raw.jp_up_hallway_stairs, this.mShortPlayer.load(pContext, R.raw.jp_up_hallway_stairs, 1));
        mSounds.put(R.raw.jp_up_hallway, this.mShortPlayer.load(pContext, R.raw.jp_up_hallway, 1));
        mSounds.put(R.raw.jp_up_pedestrian_stairs, this.mShortPlayer.load(pContext, R.raw.jp_up_pedestrian_stairs, 1));
        mSounds.put(R.raw.jp_up_stairs, this.mShortPlayer.load(pContext, R.raw.jp_up_stairs, 1));
    }

    /**
     * The key must be one registered in the constructor; otherwise get returns null and the
     * unboxing throws NullPointerException.
     */
    public void playShortResource(int piResource) {
        int iSoundId = (Integer) mSounds.get(piResource);
        // Single pass at 0.99 volume on both channels, priority 0, normal rate; the stream id is
        // discarded.
        this.mShortPlayer.play(iSoundId, 0.99f, 0.99f, 0, 0, 1);
    }

    // Cleanup
    public void release() {
        // Frees every loaded clip. The nulled field means this player cannot be reused.
        this.mShortPlayer.release();
        this.mShortPlayer = null;
    }

}
