/*
 * Runs one level of a runner game: a Track of integer cell heights, a Runner that steps diagonally
 * and flips direction through goingDown, and coin particles in a shared list. While not stopped,
 * Runner.update moves, checks that the runner stands on a nearby cell, collects coins and detects
 * the last cell. Once stopped it keeps moving, sinks with growing speed and splashes when z drops
 * below zero. Track length and random seed both come from the level number, so a given level
 * always builds the same track.
 */
package velravan.alexey.running_princess_multy_dress;

import app.App;
import app.SoundManager;
import app.game.LevelBase;
import app.game.MovingObject;
import velravan.alexey.running_princess_multy_dress.render.GameRenderer;

import android.util.Log;
import android.util.SparseArray;

import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class LevelGame extends LevelBase {

    public LevelGame(int level) {
        super(App.getActivity(),level);
        // Level 0 gives 50 cells and level 3 gives 80.
        track = new Track(level * 10 + 50);
        // The track must exist first, because the Runner constructor reads track.baseHeight.
        runner = new Runner();
        finishDelay = 60;
        this.level = level;
        // The coin count is taken once here; collecting later removes entries from track.coins.
        totalCoins = track.coins.size();
        Log.e("", "new game" + level);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onWin() {
        App.getSoundManager().playSound(SoundManager.winSound);
        super.onWin();
        Log.d("TMP","WIN");
    }

    @Override
    public void onGameOver() {
        super.onGameOver();
        Log.d("TMP","GameOver");
    }

    public Track track;
    /**
     * Particle.update removes particles from this list, and a copy-on-write list allows removal
     * while another loop is iterating it.
     */
    public CopyOnWriteArrayList<Particle> particles = new CopyOnWriteArrayList<>();

    public class Runner extends MovingObject {
        boolean finished;
        /**
         * While sinking this grows by 10% per update: 0.07, 0.077, 0.0847 and so on.
         */
        float fallAcceleration = 0.07f;
        /**
         * Each update moves y by 0.07 and x by 0.07 either way, so one cell takes about 15
         * updates.
         */
        float moveStep = 0.07f;
        public volatile int frames;
        public boolean goingDown;

        public Runner() {
            super();
            jumpSpeed = 0.6f;
            z = track.baseHeight;
            frames = 7;
        }

        private void collectCoin() {
            // Coins are keyed by cell index, the nearest whole y.
            int cell = Math.round(y);
            if (track.coins.get(cell) != null) {
                // The coin sits at (cell height, cell index), and the runner must be within 0.5 of
                // it in the x-y plane.
                if (Math.hypot(track.heights.get(cell) - x, cell - y) < 0.5) {
                    score++;
                    track.coins.remove(Math.round(y));
                    for (int i = 0; i < 10; i++) {
                        // Ten particles start at the coin's position, half a unit above the
                        // runner's current z.
                        particles.add(new Particle(track.heights.get(cell), cell, z + 0.5f));
                    }
                    Log.d("TMP", "" + score);
                }
            }
        }

        private void move() {
            y += moveStep;
            x += goingDown ? -moveStep : moveStep;
        }

        private void finish() {
            // The sound and the splash on the water happen only on the first call.
            if (finished) return;
            finished = true;
            App.getSoundManager().playSound(SoundManager.splashSound);
            GameRenderer.waterDrops.addDrop(x, y);
        }

        // The runner must stand on one of the three nearest track cells, otherwise the game is over.
        private void checkLanding() {
            for (int i = -1; i < 2; i++) {
                int trackPosInt = Math.round(y + i);
                Integer trackHeight = track.heights.get(trackPosInt);
                if (trackHeight == null) continue;
                // The Manhattan distance to the cell's point must be under 1.02. For example, y
                // 10.3 and x 4.6 over cell 10 with height 4 gives 0.6 + 0.3 = 0.9, which counts as
                // a landing.
                if (Math.abs(x - track.heights.get(trackPosInt)) + Math.abs(y - trackPosInt)
                        < 1.02f) {
                    // Standing on the last index, length - 1, wins the level.
                    if (trackPosInt == track.length - 1) onWin();
                    return;
                }
            }
            onGameOver();
        }

        @Override
        public void update() {
            move();
            if (!stopped){
                checkLanding();
                collectCoin();
                if (y == track.length) onWin();
            }else{
                if (!finished && z < 0) finish();
                // z drops only while the inherited falling flag is false.
                if (!falling) {
                    z -= fallAcceleration;
                    fallAcceleration *= 1.1f;
                }
            }
            frames++;
        }

    }

    public class Particle {
        public float x, y, z;
        public float speed, angle;
        public int age, variant;

        public Particle(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;

            // Angle is in degrees, 0 to 360. Age starts between 0 and 19, so lifetimes range from
            // 81 to 100 updates, and speed ranges from 0.02 to 0.12.
            angle = (float) (Math.random() * 360);
            age = (int) (Math.random() * 20);
            variant = (int) (Math.random() * 8);
            speed = (float) (Math.random() * 0.1f + 0.02f);
        }

        public void update() {
            // Particles drift only in x and y, so z keeps its starting value.
            x += speed * Math.sin(Math.toRadians(angle));
            y += speed * Math.cos(Math.toRadians(angle));
            // The heading wanders by up to one degree either way per update.
            angle += Math.random() * 2 - 1;
            age++;
            if (age >= 100) particles.remove(this);
        }
    }

    public class Track {
        public int length;
        public SparseArray<Integer> heights = new SparseArray<>();
        public SparseArray<Boolean> coins = new SparseArray<>();
        public int baseHeight = 5;


        public Track(int length) {
            this.length = length;
            Random random = new Random(length);
            // Cell 0 is at height 0 and never gets a coin.
            heights.put(0, 0);
            int h = 0;

            // The first steps always go up, after that the direction is random.
            for (int i = 1; i < length; i++) {
                // With baseHeight 5, cells 1 to 4 get heights 1 to 4. After that, each cell is one
                // above or one below the previous cell, with equal chance.
                h += (i >= (baseHeight) && !random.nextBoolean()) ? -1 : 1;
                heights.put(i, h);
                // Each cell from 1 to length - 1 gets a coin with a 5% chance.
                if (random.nextFloat() < 0.05f) {
                    coins.put(i, true);
                }
            }

        }
    }
}
