package velravan.alexey.running_princess_multy_dress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.App;
import app.core.SceneRenderer;

public class StartTest extends GameTest {

    @Test
    public void startShowsTheMenuOverTheLoadedScene() throws Exception {
        host = GameHost.start();
        host.load();
        assertTrue(SceneRenderer.isLoaded2());
        assertTrue(App.menuScreen.startButton.view.isShown());
        assertTrue(GameHost.texts(App.getRootLayout()).containsAll(java.util.Arrays.asList("Start", "Score: 0")));
    }
}
