/*
 * Drives the app for a fixed time and records what it shows without asserting anything, so the run
 * fails only when a step throws.
 */
package velravan.alexey.running_princess_multy_dress;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import app.util.Prefs;

/**
 * The start: MainActivity as a device runs it, with the GL host's part, the main looper and the
 * game's timer running for -Dseconds (5). -Drates_host and -Dfiles_url point the app at the
 * stand-in servers. It prints the texts on screen and saves the window to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void run() throws Exception {
        // Only properties that are set get written, so an unset key leaves its stored Prefs value
        // alone.
        for (String key : new String[]{"rates_host", "files_url"})
            if (System.getProperty(key) != null)
                Prefs.putString(key, RuntimeEnvironment.getApplication(), System.getProperty(key));
        GameHost host = GameHost.start();
        // Long.getLong falls back to 5 when the property is missing or not a number; -Dseconds=2
        // puts the end 2000 ms away.
        long end = System.currentTimeMillis() + 1000 * Long.getLong("seconds", 5);
        while (System.currentTimeMillis() < end) {
            // One frame and one idle pass per 30 ms sleep, so 5 s allow at most about 166 passes.
            host.renderer.onDrawFrame(null);
            host.idle();
            Thread.sleep(30);
        }
        View window = host.activity.getWindow().getDecorView();
        for (String text : GameHost.texts(window)) System.out.println(text);
        // createBitmap throws if either size is 0, so the window must have been laid out during
        // the loop.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // FileOutputStream throws if the target folder does not exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/start.png");
        host.stopTimer();
    }
}
