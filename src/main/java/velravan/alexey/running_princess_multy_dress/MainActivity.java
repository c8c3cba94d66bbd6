/*
 * The app's activity: it sets up ads, loads the sounds, creates level 0 and attaches a
 * TouchController to the root layout. createGame keeps the current game when it is for the
 * requested level and not running. restartGame rebuilds both the menu and the game for the stored
 * level id.
 */
package velravan.alexey.running_princess_multy_dress;

import app.App;
import app.SoundManager;
import app.core.GameView;
import velravan.alexey.running_princess_multy_dress.render.DressScreen;

import android.os.Bundle;

public class MainActivity extends App {

    public MainActivity() {
        System.out.println("MainActivity");
        trackingId = "YOUR_TRACKING_ID";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        System.out.println("MainActivity.onCreate");
        // The ad network and a minimum ad interval of 30 seconds (30,000 ms) are set before
        // super.onCreate runs.
        adNetwork = getAdControl().new ChartboostNetwork("YOUR_APP_ID", "YOUR_APP_SECRET");
        getAdControl().minIntervalMs = 1000 * 30;
        super.onCreate(savedInstanceState);
        // The win sound plays in LevelGame.onWin and the splash sound in Runner.finish. They are
        // loaded after super.onCreate.
        SoundManager.winSound = SoundManager.loadSound(R.raw.win);
        SoundManager.bonusSound = SoundManager.loadSound(R.raw.bonus);
        SoundManager.splashSound = SoundManager.loadSound(R.raw.bul);
        // Level 0 builds a 50-cell track.
        createGame(0);
        getRootLayout().setOnTouchListener(new TouchController());
    }

    @Override
    public void onPause() {
        // Music is stopped before the base class handles the pause.
        App.getSoundManager().stopMusic();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("MainActivity.onResume");
    }

    @Override
    public void createGame(int level) {
        System.out.println("MainActivity.createGame");
        // For example, asking for level 2 while an idle level-2 game exists returns without
        // change; any other case replaces the game with a new LevelGame.
        if (game != null && game.level == level && !game.isRunning()) return;
        game = new LevelGame(level);
    }

    @Override
    public GameView createGameView() {
        return new DressScreen(this);
    }

    @Override
    public void restartGame() {
        // Building a GameMenuScreen creates views, so the work is posted to the UI thread wherever
        // restartGame is called from.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                App.menuScreen = new GameMenuScreen();
                MainActivity.this.createGame(App.getLevelId());
            }
        });
    }
}
