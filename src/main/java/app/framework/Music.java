/*
 * Wraps one prepared MediaPlayer. play and pause check isPlaying first, so a second play while
 * playing or a second pause while paused does nothing.
 */
package app.framework;

import android.media.MediaPlayer;

/** A prepared MediaPlayer on one asset. */
public class Music {
    final MediaPlayer player;

    Music(MediaPlayer player) {
        this.player = player;
    }

    public void play() {
        if (!player.isPlaying())
            player.start();
    }

    public void pause() {
        if (player.isPlaying())
            player.pause();
    }

    public void setLooping(boolean looping) {
        player.setLooping(looping);
    }

    public void setVolume(float volume) {
        // The same volume goes to the left and right channels.
        player.setVolume(volume, volume);
    }
}
