/*
 * Plays LevelGame both end to end and in pieces. The end-to-end tests cover a run from start to
 * fall and back to the menu, a win that saves the score and unlocks a level, and the level strip.
 * Smaller tests cover track repeatability, landing tolerance, coin pickup, unlock rules,
 * createGame's reuse of an idle game and the rate prompt. Full runs use GameHost with the timer
 * stopped and step the game through steer or updateGame. The smaller tests build LevelGame
 * directly, set the runner's x and y, and call update. Prefs set before start seed the saved
 * level, volume and scores.
 */
package velravan.alexey.running_princess_multy_dress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.Arrays;
import java.util.List;

import app.App;
import app.game.LevelBase;
import app.menu.MenuScreen;
import app.util.Prefs;
import velravan.alexey.running_princess_multy_dress.render.GameRenderer;

public class PlayTest extends GameTest {
    Context app = RuntimeEnvironment.getApplication();

    @Test
    public void aGameRunsFromStartToItsFallAndTheMenuComesBack() throws Exception {
        Prefs.setInt("levelId", app, 1);
        Prefs.putFloat("volume", app, .5f);
        host = GameHost.start();
        host.load();
        host.stopTimer();
        LevelGame game = game();
        // Starting the game clears App.menuScreen to null.
        GameHost.tap(App.menuScreen.startButton.view);
        assertTrue(game.isRunning());
        assertNull(App.menuScreen);

        boolean down = runner().goingDown;
        // The first tap turns the runner. The second comes within the 150 ms window, so the
        // direction stays turned.
        GameHost.tap(App.getRootLayout());
        assertNotEquals(down, runner().goingDown);
        GameHost.tap(App.getRootLayout());
        assertEquals("a second tap within 150 ms is skipped", !down, runner().goingDown);

        // Reaching cell 5 is asserted to give a score of 1 and ten particles.
        steer(5);
        assertEquals(1, game.score);
        assertEquals(10, game.particles.size());

        while (!game.stopped) host.activity.updateGame();
        while (!runner().finished) host.activity.updateGame();
        // After the stop, updates continue until the runner has finished falling, which ends below
        // z 0.
        assertTrue(runner().z < 0);
        List<ShadowSoundPool.Playback> splashes = GameHost.sounds().getResourcePlaybacks(R.raw.bul);
        // The last splash plays at the saved volume of .5.
        assertEquals("at the saved volume", .5f, splashes.get(splashes.size() - 1).leftVolume, 0);
        // The first water drop's second coordinate lies within 0.2 of the runner's y.
        assertEquals(runner().y, GameRenderer.waterDrops.dropCoords[0][1], 0.2f);
        runToMenu();
        assertTrue(App.menuScreen instanceof GameMenuScreen);
        assertTrue(App.menuScreen.rootLayout.getChildAt(0).isShown());
        // Once the menu is back, the new game waits paused behind it.
        assertTrue(App.getGame().isPaused());
    }

    @Test
    public void aWinKeepsTheScoreAndUnlocksTheNextLevel() throws Exception {
        host = GameHost.start();
        host.load();
        host.stopTimer();
        GameHost.tap(App.menuScreen.startButton.view);
        LevelGame game = game();
        // Steering to the track's length plays the whole track, so the game stops with a win.
        steer(game.track.length);
        assertTrue(game.stopped);
        assertTrue(GameHost.sounds().wasResourcePlayed(R.raw.win));
        // The score and the total coin count are saved under keys for level index 0.
        assertEquals(game.score, Prefs.getInt("level_0", app));
        assertEquals(game.totalCoins, Prefs.getInt("bonusesCount_0", app));
        assertEquals(1, App.getLevelId());
        runToMenu();
        assertEquals("Score: " + game.score, App.messageView.getText().toString());
        // After the win the menu's game is for the next level, and the strip shows labels 1 and 2.
        assertEquals(1, App.getGame().level);
        assertTrue(GameHost.texts(App.menuScreen.levelsPanel.view).containsAll(Arrays.asList("1", "2")));
    }

    @Test
    public void theLevelStripSelectsTheLevelsGameAndSlides() throws Exception {
        Prefs.setInt("levelId", app, 2);
        // Level index 1 is saved with score 2 of 4 coins. Its label 2 shows red, while labels 1
        // and 3 show green.
        Prefs.setInt("level_1", app, 2);
        Prefs.setInt("bonusesCount_1", app, 4);
        host = GameHost.start();
        host.load();
        host.stopTimer();
        MenuScreen.LevelsPanel strip = App.menuScreen.levelsPanel;
        assertEquals(Color.GREEN, GameHost.find(strip.view, "1").getCurrentTextColor());
        assertEquals("half the coins is red", Color.RED, GameHost.find(strip.view, "2").getCurrentTextColor());
        assertEquals(Color.GREEN, GameHost.find(strip.view, "3").getCurrentTextColor());
        ViewGroup items = (ViewGroup) strip.levelScroll.getChildAt(0);
        assertEquals("a spacer, three levels and two locks", 6, items.getChildCount());
        // The last child, a lock, is shown.
        assertTrue(((ViewGroup) items.getChildAt(5)).getChildAt(0).isShown());
        assertEquals(2, App.getGame().level);

        GameHost.find(strip.view, "1").performClick();
        assertEquals(0, App.getGame().level);
        // An overscroll of 1.5 item widths selects index 1 and switches the game to that level.
        strip.levelScroll.onOverScrolled((int) (strip.levelScroll.itemWidth * 1.5f), 0, false, false);
        assertEquals(1, App.getGame().level);

        // The level button slides the strip to bounds[1], and a reopened menu keeps index 1.
        GameHost.tap(strip.levelButton.view);
        for (int i = 0; i < 100; i++) strip.onTimer();
        assertEquals(strip.bounds[1].top, strip.layoutParams.topMargin);
        host.activity.openMenuScreen();
        assertEquals(1, App.menuScreen.levelsPanel.selectedIndex);
    }

    @Test
    public void aLevelAlwaysGetsTheSameTrack() {
        // Two games of level 3 built separately must give the same heights and coins in every
        // cell.
        LevelGame.Track first = new LevelGame(3).track, second = new LevelGame(3).track;
        for (int i = 0; i < first.length; i++) {
            assertEquals(first.heights.get(i), second.heights.get(i));
            assertEquals(first.coins.get(i), second.coins.get(i));
        }
    }

    @Test
    public void theRunnerStandsWithinTheLandingToleranceAndFallsOnceOutsideIt() throws Exception {
        host = GameHost.start();
        host.stopTimer();
        LevelGame game = new LevelGame(1);
        LevelGame.Runner runner = (LevelGame.Runner) game.runner;
        // Every position test here sets both coordinates .07 below the point being tested. At cell
        // 2 an x of 2.9 stands and 3.1 falls.
        runner.y = 2 - .07f;
        runner.x = 2.9f - .07f;
        runner.update();
        assertFalse(game.stopped);
        runner.y = 2 - .07f;
        runner.x = 3.1f - .07f;
        runner.update();
        assertTrue(game.stopped);
        // A further update after the fall leaves feedback_count at 1.
        runner.update();
        assertEquals(1, Prefs.getInt("feedback_count", app));
    }

    @Test
    public void aCoinIsTakenOnlyCloseByAndOnlyOnce() {
        LevelGame game = new LevelGame(1);
        LevelGame.Runner runner = (LevelGame.Runner) game.runner;
        // An offset of .6 takes nothing. The first .3 takes the coin for a score of 1, and the
        // second .3 adds nothing because the slot is then null.
        for (float offset : new float[]{.6f, .3f, .3f}) {
            runner.y = 4 - .07f;
            runner.x = 4 + offset - .07f;
            runner.update();
            assertEquals(offset < .5f ? 1 : 0, game.score);
        }
        assertNull(game.track.coins.get(4));
    }

    @Test
    public void aWinUnlocksTheNextLevelOnlyPastTheSavedOne() throws Exception {
        Prefs.setInt("levelId", app, 3);
        host = GameHost.start();
        host.stopTimer();
        LevelGame game = new LevelGame(1);
        // With levelId 3, winning level 1 saves its score and coin count but leaves levelId at 3.
        // Winning level 3 raises it to 4.
        game.score = 2;
        game.onWin();
        assertEquals(2, Prefs.getInt("level_1", app));
        assertEquals(4, Prefs.getInt("bonusesCount_1", app));
        assertEquals(3, App.getLevelId());
        new LevelGame(3).onWin();
        assertEquals(4, App.getLevelId());
    }

    @Test
    public void createGameKeepsAnIdleGameOfTheLevelAndReplacesARunningOne() throws Exception {
        host = GameHost.start();
        host.stopTimer();
        host.activity.createGame(1);
        LevelBase idle = App.getGame();
        // While the game of that level is idle, createGame keeps the same object. After restart it
        // is running, and createGame builds a new one.
        host.activity.createGame(1);
        assertSame(idle, App.getGame());
        idle.restart();
        host.activity.createGame(1);
        assertNotSame(idle, App.getGame());
    }

    @Test
    public void theRateUsPromptComesAfterTenFinishedGamesOnceAndOpensTheStore() throws Exception {
        host = GameHost.start();
        host.stopTimer();
        // Ten game overs show no dialog. The eleventh shows one, and idle runs the posting before
        // each check.
        for (int i = 0; i < 10; i++) new LevelGame(0).onGameOver();
        host.idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        new LevelGame(0).onGameOver();
        host.idle();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        // The positive button starts an activity whose data names this package in the store.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(host.activity).getNextStartedActivity().getDataString());
        ShadowAlertDialog.reset();
        // After the prompt has been shown once, a further game over shows no dialog.
        new LevelGame(0).onGameOver();
        host.idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
