/*
 * Tracks one level's play state. restart sets it running and calls the subclass's onStart. update
 * moves the runner each tick; once onWin or onGameOver has set stopped, it counts finishDelay down
 * and calls restartGame at zero. onWin saves the score and coin count, raises the unlocked level
 * and shows the score before the shared finish step.
 */
package app.game;

import app.App;
import app.util.Prefs;

/**
 * One game of a level. It waits paused under the menu until restart runs it. A win or a loss
 * stops it; finishDelay updates later it hands back to the menu.
 */
public abstract class LevelBase {
    protected App app;
    public int level;
    public MovingObject runner;
    public int score;
    public int totalCoins;
    public int finishDelay;
    public boolean stopped;
    private boolean running;

    public LevelBase(App app, int level) {
        this.app = app;
        this.level = level;
    }

    public boolean isPaused() {
        return !running;
    }

    public boolean isRunning() {
        return running;
    }

    public void restart() {
        running = true;
        onStart();
    }

    public abstract void onStart();

    public void update() {
        runner.update();
        // runner must be set before the first update. The decrement comes first, so with
        // finishDelay 3 restartGame runs on the third update after stopping.
        if (stopped && --finishDelay == 0) app.restartGame();
    }

    /**
     * Keeps the level's score and coin count and unlocks the next level.
     */
    public void onWin() {
        Prefs.setInt("level_" + level, app, score);
        Prefs.setInt("bonusesCount_" + level, app, totalCoins);
        // Only ever raises the stored level: winning level 2 keeps a levelId of 5, but turns a
        // levelId of 2 into 3.
        if (level + 1 > App.getLevelId()) Prefs.setInt("levelId", app, level + 1);
        App.showScore();
        finish();
    }

    public void onGameOver() {
        finish();
    }

    /**
     * The rate-us prompt goes first: when it shows it holds the next ad back.
     */
    private void finish() {
        stopped = true;
        App.showFeedbackPrompt();
        App.getAdControl().showAd();
    }
}
