/*
 * Base for tests that run the game. It holds the host, stops its timer after each test, and gives
 * typed access to the current LevelGame and its runner. steer and runToMenu advance the game by
 * calling updateGame themselves, so a test stops the timer before using them.
 */
package velravan.alexey.running_princess_multy_dress;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.App;

/**
 * A test that starts the game; its timer thread is stopped afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    /**
     * This stays null when a test never starts a host.
     */
    GameHost host;

    @After
    public void stopTimer() throws InterruptedException {
        if (host != null) host.stopTimer();
    }

    /**
     * Casts App's current game, so it fails with ClassCastException if another kind of game is
     * current.
     */
    LevelGame game() {
        return (LevelGame) App.getGame();
    }

    LevelGame.Runner runner() {
        return (LevelGame.Runner) game().runner;
    }

    /**
     * Runs the game as the timer does, tapping the screen where the track turns, until the runner
     * is on cell last or the game stops.
     */
    void steer(int last) throws InterruptedException {
        long lastTap = 0;
        // The loop also ends when the game stops, so a fall ends the steering early.
        while (!game().stopped && runner().y < last) {
            int cell = (int) Math.floor(runner().y);
            // The track goes down when the next cell is lower. For example, heights 3 then 2 give
            // down as true.
            boolean down = game().track.heights.get(cell + 1) < game().track.heights.get(cell);
            if (runner().goingDown != down) {
                // TouchController takes one turn in 150 ms.
                Thread.sleep(Math.max(0, 160 - (System.currentTimeMillis() - lastTap)));
                GameHost.tap(App.getRootLayout());
                lastTap = System.currentTimeMillis();
            }
            host.activity.updateGame();
        }
    }

    /**
     * Runs the game as the timer does until it hands back to the menu.
     */
    void runToMenu() {
        // The game is compared by identity, so the loop ends only when App holds a different game
        // object.
        LevelGame game = game();
        while (App.getGame() == game) host.activity.updateGame();
        host.idle();
    }
}
