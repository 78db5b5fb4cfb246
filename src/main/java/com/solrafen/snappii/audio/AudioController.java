package com.solrafen.snappii.audio;

import android.content.Context;

/**
 * The sound the app is playing, paused when the app leaves the screen; the app plays none yet.
 */
public class AudioController {
    private static AudioController instance;
    private PlaybackSession currentPlaying;

    public static synchronized AudioController getInstance(Context context) {
        if (instance == null) {
            instance = new AudioController();
        }
        return instance;
    }

    public PlaybackSession getCurrentPlaying() {
        return currentPlaying;
    }
}
