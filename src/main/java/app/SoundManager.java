/*
 * Front end for sound settings and short effects. Effects go through one static SoundPlayer
 * created on first use and are addressed by the index loadSound returns. The effect volume is
 * static and persisted under "volume", the music volume under "musicVolume", and their product
 * sets the music player's level.
 */
package app;

import app.util.Prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SoundManager {

    /**
     * playSound reads this field directly and does not create it; before the first loadSound it is
     * null and a play is only logged as failed.
     */
    static SoundPlayer soundPlayer;
    static float soundVolume;
    public static int winSound = -1;
    public static int splashSound = -1;
    public static int bonusSound = -1;
    private MediaPlayer musicPlayer;
    private float musicVolume;
    /**
     * Read only when getSoundPlayer first builds the player, legacyMaxStreams below API 14 and
     * maxStreams otherwise; later changes have no effect.
     */
    public static int legacyMaxStreams = 2;

    public static int maxStreams = 5;
    static List<Integer> soundIds = new ArrayList<Integer>();

    public SoundManager() {
        SharedPreferences pref = App.getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Only the "volume" key is checked; when it is absent both defaults, 1.0 and 0.2, are
        // written before being read back.
        if (!pref.contains("volume")) {
            setVolume(1.0f);
            setMusicVolume(0.2f);
        }
        soundVolume = Prefs.getFloat("volume", App.getActivity());
        musicVolume = Prefs.getFloat("musicVolume", App.getActivity());
    }

    // Lazily creates the shared sound player
    static SoundPlayer getSoundPlayer() {

        if (soundPlayer == null) {

            soundPlayer = new SoundPlayer(legacyMaxStreams, maxStreams);
        }
        return soundPlayer;
    }

    // Adds Sound Resources to SoundManager
    public static int loadSound(int resourceId) {
        // Loop count 1 and duration 0, so SoundPlayer measures the length itself; the return value
        // is an index into its list, not a SoundPool id.
        return getSoundPlayer().load(resourceId, 1, 0);
    }

    // Sets Sound Volume
    public void setVolume(float volume) {
        soundVolume = volume;
        Prefs.putFloat("volume", App.getActivity(), volume);
        // Music plays at the product of both volumes, e.g. 1.0 times 0.2 gives 0.2.
        if (musicPlayer != null)
            musicPlayer.setVolume(soundVolume * musicVolume, soundVolume * musicVolume);
    }


    // Plays sound using resourceId
    public void playSound(int resourceId) {
        this.playSound(resourceId, 1.0f);
    }


    // Plays sound using resourceId & specific volume
    public void playSound(int resourceId, float volume) {

        try {
            // The value passed here is the index loadSound returned; any failure, such as an
            // unknown index, is logged and the sound skipped.
            soundPlayer.play(resourceId, volume);
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e("ERROR", "cant play sound " + resourceId);
        }

    }


    public void stopMusic() {
        if (musicPlayer != null) {
            try {
                musicPlayer.stop();
                musicPlayer.release();
                musicPlayer = null;
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }


    public void setMusicVolume(float volume) {
        musicVolume = volume;
        Prefs.putFloat("musicVolume", App.getActivity(), volume);
        if (musicPlayer != null)
            musicPlayer.setVolume(soundVolume * musicVolume, soundVolume * musicVolume);
    }


    public float getVolume() {
        return soundVolume;
    }
}
