/*
 * Wraps one SoundPool sound with its loop count and length, and tracks its current stream so a
 * replay stops the previous stream first; lastPlayTime lets SoundPlayer decide when a stream has
 * run out.
 */
package app;

public class SoundEffect {

    final int soundId;
    final int loops;
    final int duration;
    int streamId = -1;
    /**
     * Start time of the last play in ms; stop resets it to 0, so SoundPlayer treats a stopped
     * effect as expired.
     */
    long lastPlayTime;

    public SoundEffect(int id,int loops, int duration) {
        soundId =id;
        this.loops = loops;
        this.duration = duration;
    }

    public void stop() {
    SoundManager.getSoundPlayer().getSoundPool().stop(streamId);
    lastPlayTime=0;
    }

    public void play(float volume) {
        stop();

    // Both channels get volume times the global soundVolume, e.g. 0.5 times 0.8 gives 0.4, at
    // priority 0 and normal rate 1.
    streamId = SoundManager.getSoundPlayer().getSoundPool().play(soundId,
            (volume*SoundManager. soundVolume),
            (volume*SoundManager. soundVolume),
                loops, 0, 1f);
     lastPlayTime=System.currentTimeMillis();


    }
}
