package app.framework;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.io.IOException;

/**
 * Sounds from the APK's assets through one SoundPool, music through a MediaPlayer each.
 */
public class Audio {
    final AssetManager assets;
    final SoundPool soundPool;

    public Audio(Activity activity) {
        // The hardware volume keys then change music volume while this activity is in front.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        this.assets = activity.getAssets();
        // At most 20 sounds play at the same time.
        this.soundPool = new SoundPool.Builder().setMaxStreams(20).build();
    }

    /** Returns null when the asset cannot be read. */
    public Sound newSound(String file) {
        try (AssetFileDescriptor descriptor = assets.openFd(file)) {
            // load returns at once, so a clip played right after loading may still be silent.
            return new Sound(soundPool, soundPool.load(descriptor, 0));
        } catch (IOException e) {
            return null;
        }
    }

    /** Returns null when the asset cannot be read or played. */
    public Music newMusic(String file) {
        try (AssetFileDescriptor descriptor = assets.openFd(file)) {
            MediaPlayer player = new MediaPlayer();
            // The offset and length are needed because an asset's descriptor can cover the whole
            // APK file.
            player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            // prepare blocks until the player is ready, so the Music returned can play at once.
            player.prepare();
            return new Music(player);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
