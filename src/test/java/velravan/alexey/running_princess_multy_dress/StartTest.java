package velravan.alexey.running_princess_multy_dress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.App;
import app.core.MeshLoader;
import app.core.SceneRenderer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    GameHost host;

    @After
    public void stop() throws InterruptedException {
        host.stopTimer();
    }

    @Test
    public void startShowsTheMenuOverTheLoadedScene() throws Exception {
        host = GameHost.start();
        host.load();
        assertTrue(SceneRenderer.isLoaded2());
        assertTrue(App.menuScreen.startButton.view.isShown());
        assertEquals("Start", App.menuScreen.startButton.view.getChildAt(1) instanceof android.widget.TextView ? ((android.widget.TextView) App.menuScreen.startButton.view.getChildAt(1)).getText().toString() : "");
        System.out.println(GameHost.texts(App.getRootLayout()));
    }
}
