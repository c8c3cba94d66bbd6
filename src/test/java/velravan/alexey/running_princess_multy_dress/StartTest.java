/*
 * Checks start-up behaviour through GameHost and App's static views: the menu after loading, the
 * score toast after a second activity is started, and the menu after loading ends before a show
 * made on another thread. Each test stores its host in the host field inherited from GameTest.
 */
package velravan.alexey.running_princess_multy_dress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.EmbossMaskFilter;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.App;
import app.core.SceneRenderer;

public class StartTest extends GameTest {

    @Test
    public void theMenuShowsOverTheLoadedSceneOnceTheLoadingOverlayIsGone() throws Exception {
        host = GameHost.start();
        host.load();
        assertTrue(SceneRenderer.isLoaded());
        List<String> overlay = new ArrayList<>();
        // Only add and remove messages under the Loading tag are kept, in order. The overlay must
        // be added first and removed last, but it may come and go in between.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Loading"))
            if (item.msg.equals("add") || item.msg.equals("remove")) overlay.add(item.msg);
        assertEquals("add", overlay.get(0));
        assertEquals("remove", overlay.get(overlay.size() - 1));
        // The text is matched with a single ellipsis character, not three dots.
        assertFalse(GameHost.texts(App.getRootLayout()).contains("Loading…"));
        assertTrue(App.menuScreen.startButton.view.isShown());
        assertTrue(GameHost.texts(App.getRootLayout()).containsAll(Arrays.asList("Start", "Score: 0")));
        // Drawing comes before the check, so a mask filter set while drawing also passes.
        App.messageView.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        assertTrue("the toast is embossed", App.messageView.getPaint().getMaskFilter() instanceof EmbossMaskFilter);
        for (int i = 0; i < 20; i++) host.renderer.onDrawFrame(null);
        // ShadowLog keeps every log since the test began, so an ERROR logged during loading fails
        // this check as well.
        assertTrue("frames draw without errors", ShadowLog.getLogsForTag("ERROR").isEmpty());
    }

    @Test
    public void aNewActivityShowsTheScoreToastInItsOwnLayout() throws Exception {
        host = GameHost.start();
        // The first host's timer is stopped before a second activity starts, and the toast must
        // then sit in the newer root layout.
        host.stopTimer();
        host = GameHost.start();
        assertSame(App.getRootLayout(), App.messageView.getParent());
        assertTrue(GameHost.texts(App.getRootLayout()).contains("Score: 0"));
    }

    @Test
    public void loadingThatEndsBeforeAQueuedShowLeavesTheMenuShown() throws Exception {
        host = GameHost.start();
        host.load();
        // showLoading runs on another thread and is joined, so it has returned before hideLoading
        // is called. The idle call after both lets posted main-thread work run before visibility
        // is read.
        Thread other = new Thread(App.menuScreen::showLoading);
        other.start();
        other.join();
        App.menuScreen.hideLoading();
        host.idle();
        assertEquals(View.VISIBLE, App.menuScreen.rootLayout.getVisibility());
    }
}
