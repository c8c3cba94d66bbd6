/*
 * Test harness that boots the app inside Robolectric and stands in for the GL thread and touch
 * input. start() clears the app's statics, then the constructor hands the renderer its surface
 * size and waits for the interstitial. Tests then usually stop the timer thread and move the game
 * themselves, calling idle() after each step so work posted to the main looper runs. The static
 * helpers send touches, reach the sound pool by reflection and search view trees for text.
 */
package velravan.alexey.running_princess_multy_dress;

import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chartboost.sdk.Chartboost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.App;
import app.SoundManager;
import app.SoundPlayer;
import app.core.MeshLoader;
import app.core.SceneRenderer;
import app.util.Prefs;

/**
 * Starts MainActivity the way a device does and plays the GL host's part: the renderer is given
 * its surface and asked for frames on the calling thread. It returns once the ad network has an
 * interstitial ready.
 */
public class GameHost {
    /**
     * Kept so tests can drive lifecycle events, such as a configuration change, on the same
     * activity.
     */
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    /**
     * This is the renderer of the game view, so frames drawn through it act on the live scene.
     */
    public final SceneRenderer renderer;

    /**
     * The app keeps its state in statics, which outlive a test: they are cleared first. Without a
     * rates_host setting the leaderboard is asked on this machine.
     */
    public static GameHost start() throws Exception {
        App.game = null;
        App.menuScreen = null;
        App.getBackListeners().clear();
        App.getOverlays().clear();
        // MeshLoader's private loadedAssets list is reached by reflection and emptied, so no asset
        // loaded by an earlier test carries over.
        java.lang.reflect.Field assets = MeshLoader.class.getDeclaredField("loadedAssets");
        assets.setAccessible(true);
        ((List<?>) assets.get(null)).clear();
        // The host is only written when unset, so a test that stored its own value keeps it.
        // MenuPanelsTest listens on this address.
        if (Prefs.getString("rates_host", RuntimeEnvironment.getApplication()) == null)
            Prefs.putString("rates_host", RuntimeEnvironment.getApplication(), "127.0.0.1");
        // The activity moves through create, start, resume and visible in device order. The
        // visible step attaches the views, so they have sizes that taps can use.
        return new GameHost(Robolectric.buildActivity(MainActivity.class).create().start().resume().visible());
    }

    private GameHost(ActivityController<MainActivity> controller) throws InterruptedException {
        this.controller = controller;
        activity = controller.get();
        renderer = App.getGameView().renderer;
        // Runs the work posted during startup before the surface calls that depend on it.
        idle();
        // Null is passed for the GL interface and config. The size comes from App after the views
        // are laid out.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, App.getScreenWidth(), App.getScreenHeight());
        // This gives up silently after three seconds, so a missing interstitial does not fail
        // here.
        idleUntil(() -> Chartboost.hasInterstitial("Game Over"));
    }

    public void idle() {
        // Runs every task that is due on the main looper now, including tasks those tasks post.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until done holds, for three seconds at most.
     */
    public void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 300 rounds of 10 ms each give the three seconds. On timeout it returns without error, so
        // the caller's next assert must catch a condition that never held.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    /**
     * Draws frames and runs the main looper until the scene has loaded and the loading overlay
     * is gone.
     */
    public void load() throws InterruptedException {
        // This is capped at 500 rounds, about five seconds plus frame time. It needs the scene
        // loaded, a menu screen present and its root visible.
        for (int i = 0; i < 500 && !(SceneRenderer.isLoaded() && App.menuScreen != null && App.menuScreen.rootLayout.getVisibility() == View.VISIBLE); i++) {
            renderer.onDrawFrame(null);
            idle();
            Thread.sleep(10);
        }
        // One more frame and looper pass after the loop, so the state just reached is drawn and
        // its posted work has run.
        renderer.onDrawFrame(null);
        idle();
    }

    /**
     * Stops the game's timer thread, so the test itself advances the game.
     */
    public void stopTimer() throws InterruptedException {
        // The ticker is expected to end when interrupted. join blocks until it does, so no tick
        // runs alongside the test. A second call on the same ended thread returns at once, which
        // lets GameTest's After method call this again safely.
        Thread ticker = App.getTicker();
        ticker.interrupt();
        ticker.join();
    }

    public static void touch(View view, int action, float x, float y) {
        // Both the down time and the event time are now, with no meta keys pressed. The event is
        // recycled once the view has handled it.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Presses and releases the middle of the view.
     */
    public static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f);
        touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /**
     * What the game's sound pool has played.
     */
    public static ShadowSoundPool sounds() throws Exception {
        // soundPlayer is read as a static field of SoundManager, and soundPool as an instance
        // field of that player, before the Robolectric shadow is taken.
        java.lang.reflect.Field player = SoundManager.class.getDeclaredField("soundPlayer");
        player.setAccessible(true);
        java.lang.reflect.Field pool = SoundPlayer.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        return shadowOf((SoundPool) pool.get(player.get(null)));
    }

    /**
     * The first text view below view that shows text.
     */
    public static TextView find(View view, String text) {
        // Searches depth-first, checking a view before its children, and needs an exact match of
        // the whole text. It returns null when nothing matches.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * The texts of the shown text views, in drawing order.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // An invisible or gone view adds nothing, and neither do its children. Empty texts are
        // skipped.
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }
}
