/*
 * Keeps a SoundPool plus two lists: every loaded effect, addressed by its index, and the effects
 * counted as playing. play first drops entries whose duration has passed, then, when the playing
 * list is full, evicts the entry with the fewest loops or refuses the new sound; the cap
 * maxStreams is the same one given to the SoundPool.
 */
package app;

import android.annotation.SuppressLint;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class SoundPlayer {
    private SoundPool soundPool;
    /**
     * Only ever appended to, so an index returned by load stays valid.
     */
    private final ArrayList<SoundEffect> loadedEffects = new ArrayList<SoundEffect>();
    private final CopyOnWriteArrayList<SoundEffect> playingEffects = new CopyOnWriteArrayList<SoundEffect>();
    private int maxStreams;

    public SoundPlayer(int legacyMaxStreams, int maxStreams) {

        // soundPool is always null at this point, so the setup below runs once per instance.
        if (soundPool == null) {

            if(Build.VERSION.SDK_INT <
                    Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                this.maxStreams = legacyMaxStreams;
            } else {
                this.maxStreams = maxStreams;
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                createLegacySoundPool();
            } else {
                createSoundPoolApi21();
            }
        }
    }

    @SuppressLint("NewApi")
    private void createSoundPoolApi21() {

        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(
                        AudioAttributes.CONTENT_TYPE_SONIFICATION).build();

        soundPool = new SoundPool.Builder()
                .setAudioAttributes(attributes)
                .setMaxStreams(maxStreams)
                .build();
    }

    @SuppressWarnings("deprecation")
    private void createLegacySoundPool() {
        soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
    }

    private void releaseExpired() {
        for (int i = playingEffects.size() - 1; i >= 0; i--) {
            SoundEffect d = playingEffects.get(i);
            // An effect counts as finished once more than duration ms have passed since it
            // started; a 1200 ms effect started at t=5000 is dropped at t=6201. Stopped effects,
            // with lastPlayTime 0, go at once.
            if (System.currentTimeMillis() - d.lastPlayTime > d.duration) {
                d.stop();
                playingEffects.remove(d);
            }
        }
    }

    public int load(int rawId, int loops, int duration) {
        // SoundPool loads asynchronously; the returned sound id is stored now even if the sample
        // is not ready yet.
        int id = getSoundPool().load(App.getActivity(), rawId, 0);
        if (duration<=0) duration = (int) MediaDurationReader.getDuration(App.getActivity(), rawId);
        // Fallback chain: a positive given duration, else the measured one, else 1000 ms.
        if (duration<=0) duration = 1000;
        Log.d("load sound", "duration=" + duration);

        SoundEffect effect = new SoundEffect(id, loops, duration);
        loadedEffects.add(effect);
        // SoundEffect has no equals override, so indexOf finds this object by identity at the last
        // index, size - 1.
        return loadedEffects.indexOf(effect);
    }

    SoundPool getSoundPool() {
        return soundPool;
    }


    public void play(int index, float volume) {
        releaseExpired();
        SoundEffect effect = loadedEffects.get(index);
        // With maxStreams 5 and five loops-1 effects playing, a new loops-1 effect finds min.loops
        // 1 >= 1 and is not played; a loops-2 effect would evict the first of them, since the
        // strict comparison resolves ties to the earliest entry.
        if (playingEffects.size() >= maxStreams) {
            SoundEffect min = playingEffects.get(0);
            for (int i = 1; i < playingEffects.size(); i++) {
                if (playingEffects.get(i).loops < min.loops)
                    min = playingEffects.get(i);
            }

            if (min.loops >= effect.loops) {
                return;
            }
            playingEffects.remove(min);
            min.stop();
        }
        // Remove-then-add moves a replayed effect to the end without duplicating it. play stops
        // its previous stream first.
        playingEffects.remove(effect);
        playingEffects.add(effect);
        loadedEffects.get(index).play(volume);
    }

}
