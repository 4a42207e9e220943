// Stand-in: a small working replacement of the game framework the Android game is written
// against, made from its callers in this project only.
package com.badlogic.androidgames.framework.impl;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.badlogic.androidgames.framework.Audio;
import com.badlogic.androidgames.framework.Music;
import com.badlogic.androidgames.framework.Sound;

import java.io.IOException;

/** Sounds through a SoundPool and music through a MediaPlayer, both from the app's assets. */
class AndroidAudio implements Audio {
    private final Context context;
    private final SoundPool soundPool;

    AndroidAudio(Context context) {
        this.context = context;
        soundPool = new SoundPool.Builder().setMaxStreams(10).setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME).build()).build();
    }

    private AssetFileDescriptor open(String fileName) {
        try {
            return context.getAssets().openFd(fileName);
        } catch (IOException e) {
            throw new RuntimeException("Couldn't load '" + fileName + "'", e);
        }
    }

    @Override
    public Sound newSound(String fileName) {
        int soundId;
        try (AssetFileDescriptor descriptor = open(fileName)) {
            soundId = soundPool.load(descriptor, 1);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return volume -> soundPool.play(soundId, volume, volume, 0, 0, 1);
    }

    @Override
    public Music newMusic(String fileName) {
        MediaPlayer player = new MediaPlayer();
        try (AssetFileDescriptor descriptor = open(fileName)) {
            player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            player.prepare();
        } catch (IOException e) {
            throw new RuntimeException("Couldn't load music '" + fileName + "'", e);
        }
        return new AndroidMusic(player);
    }

    private static class AndroidMusic implements Music {
        private final MediaPlayer player;
        private boolean prepared = true;

        AndroidMusic(MediaPlayer player) {
            this.player = player;
        }

        @Override
        public synchronized void play() {
            if (player.isPlaying())
                return;
            try {
                if (!prepared)
                    player.prepare();
                prepared = true;
                player.start();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public synchronized void pause() {
            if (player.isPlaying())
                player.pause();
        }

        @Override
        public synchronized void stop() {
            if (prepared)
                player.stop();
            prepared = false;
        }

        /**
         * The player's own looping flag is never set here, so it stays false while the completion
         * listener restarts the track, unlike the framework's music, which passes the flag to
         * MediaPlayer.setLooping.
         */
        @Override
        public void setLooping(boolean looping) {
            // Restarted on completion: Robolectric's media player slows its looper more on each
            // loop it makes by itself.
            player.setOnCompletionListener(looping ? MediaPlayer::start : null);
        }

        @Override
        public void setVolume(float volume) {
            player.setVolume(volume, volume);
        }
    }
}
