/*
 * Drives the outfit screen that opens from the post-game menu. The test slides the screen in,
 * picks a hair colour on a palette and chooses a top model and texture. It then closes the screen
 * with back and checks that a fresh GameHost reads those choices back from Prefs into
 * GameRenderer's static arrays. Because Prefs and those statics outlive a host, the test
 * overwrites the statics before the restart, so the values seen afterwards can only come from
 * Prefs. A second test checks that ColorPicker puts its cursor at a button's default place when
 * the saved place is 0, 0.
 */
package velravan.alexey.running_princess_multy_dress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.App;
import app.menu.ColorPicker;
import app.util.Prefs;
import velravan.alexey.running_princess_multy_dress.render.GameRenderer;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DressUpTest extends GameTest {
    /**
     * Prefs are read and written through this application context.
     */
    Context app = RuntimeEnvironment.getApplication();

    /**
     * Brings the menu that follows a game and opens the outfit screen from its paint button.
     */
    PaintChoiceScreen openOutfits() throws Exception {
        host.activity.restartGame();
        host.idle();
        GameHost.tap(App.menuScreen.rootLayout.getChildAt(0));
        host.idle();
        // The outfit screen is expected to be the only overlay, so it sits at index 0.
        return (PaintChoiceScreen) App.getOverlays().get(0);
    }

    static View palette(ViewGroup colorPicker) {
        // The palette is the first child of the picker's first child. The second test finds the
        // cursor as the second child of that same group.
        return ((ViewGroup) colorPicker.getChildAt(0)).getChildAt(0);
    }

    static ViewGroup tab(PaintChoiceScreen screen) {
        // The open tab is the container's only child, so opening another tab replaces the view
        // this returns.
        return (ViewGroup) screen.container.getChildAt(0);
    }

    @Test
    public void theOutfitScreenColoursAndDressesTheRunnerAndItComesBack() throws Exception {
        host = GameHost.start();
        host.load();
        host.stopTimer();
        PaintChoiceScreen screen = openOutfits();
        // One hundred timer steps are taken as enough for the slide to end at the open bounds,
        // bounds[1].
        for (int i = 0; i < 100; i++) screen.onTimer();
        assertEquals(screen.bounds[1].height, screen.layoutParams.height);
        boolean down = runner().goingDown;
        // While the screen is open, a press on the root layout must not turn the runner.
        GameHost.tap(App.getRootLayout());
        assertEquals("presses on the game wait", down, runner().goingDown);

        ViewGroup hair = tab(screen);
        // Child 2 of the screen view is the button of the tab already open, so the same tab view
        // is kept.
        GameHost.tap(screen.view.getChildAt(2));
        assertSame("the open tab stays", hair, tab(screen));
        View palette = palette(hair);
        // A press a third of the way across the palette, at mid height, is expected to give a
        // near-pure blue. That value reaches both Prefs and the blue channel of
        // GameRenderer.hairColor.
        GameHost.touch(palette, MotionEvent.ACTION_DOWN, palette.getWidth() / 3f, palette.getHeight() / 2f);
        int blue = Prefs.getInt("hair_color", app);
        assertTrue(Integer.toHexString(blue), Color.blue(blue) > 240 && Color.red(blue) < 16 && Color.green(blue) < 16);
        assertEquals(Color.blue(blue) / 255f, GameRenderer.hairColor[2], 0);

        GameHost.tap(screen.view.getChildAt(3));
        host.idle();
        ViewGroup rows = tab(screen);
        // In the tab opened by child 3, row 0 holds model buttons and row 1 holds texture buttons,
        // each counted from 0 within the row's first child.
        GameHost.tap(((ViewGroup) ((ViewGroup) rows.getChildAt(0)).getChildAt(0)).getChildAt(4));
        GameHost.tap(((ViewGroup) ((ViewGroup) rows.getChildAt(1)).getChildAt(0)).getChildAt(7));
        host.idle();
        assertEquals(4, GameRenderer.topModelIds[0]);
        assertEquals(7, GameRenderer.topTextureIds[0]);

        host.activity.onBackPressed();
        host.idle();
        assertFalse(screen.view.isShown());
        assertTrue(App.menuScreen instanceof GameMenuScreen);

        // Overwriting the statics here means the asserts after the restart prove the choices were
        // saved.
        GameRenderer.topModelIds[0] = 0;
        GameRenderer.topTextureIds[0] = 0;
        GameRenderer.hairColor[2] = 1;
        // The old host's timer is stopped again before start() resets the statics for the new
        // host.
        host.stopTimer();
        host = GameHost.start();
        host.stopTimer();
        assertEquals(4, GameRenderer.topModelIds[0]);
        assertEquals(7, GameRenderer.topTextureIds[0]);
        assertEquals(Color.blue(blue) / 255f, GameRenderer.hairColor[2], 0);
        screen = openOutfits();
        GameHost.tap(screen.view.getChildAt(3));
        ViewGroup models = (ViewGroup) ((ViewGroup) tab(screen).getChildAt(0)).getChildAt(0);
        // The saved model's button is at full alpha, while the others are dimmed.
        assertEquals("the saved model is marked", 1f, models.getChildAt(4).getAlpha(), 0);
        assertTrue(models.getChildAt(0).getAlpha() < 1);
    }

    @Test
    public void aSavedPlaceOfZeroZeroFallsBackToTheButtonsDefault() throws Exception {
        host = GameHost.start();
        host.stopTimer();
        // For a 600 by 300 picker the expected left margins follow a 300 span. The default .5
        // gives 150 and a saved .25 gives 75, with 30 subtracted in both cases.
        ColorPicker picker = new ColorPicker(600, 300);
        picker.addButton(new float[4], R.drawable.top_color, new float[]{.5f, .5f});
        View cursor = ((ViewGroup) picker.root.getChildAt(0)).getChildAt(1);
        for (float saved : new float[]{0, .25f}) {
            // The keys are built from the button's colour name and index 0. A saved 0, 0 is
            // treated as unset, so the default .5, .5 is used.
            Prefs.putFloat("top_color0_x", app, saved);
            Prefs.putFloat("top_color0_y", app, saved);
            picker.buttons.get(0).onClick();
            assertEquals(saved == 0 ? 150 - 30 : 75 - 30, ((FrameLayout.LayoutParams) cursor.getLayoutParams()).leftMargin);
        }
    }
}
