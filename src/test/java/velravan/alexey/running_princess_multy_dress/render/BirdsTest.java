/*
 * Builds a Bird on a started game's renderer and checks that it sits at a start point relative to
 * the camera eye, both when made and after step() once it is far ahead.
 */
package velravan.alexey.running_princess_multy_dress.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import velravan.alexey.running_princess_multy_dress.GameHost;

@RunWith(RobolectricTestRunner.class)
public class BirdsTest {

    @Test
    public void aBirdFliesFromItsStartPointAheadOfTheCameraWhenMadeAndWhenFarAhead() throws Exception {
        GameHost host = GameHost.start();
        host.stopTimer();
        GameRenderer renderer = (GameRenderer) host.renderer;
        GameRenderer.Bird bird = renderer.new Bird();
        assertOnAStartPoint(renderer, bird);
        // 500 ahead is well past the 80 limit; with count at 0, step() must put the bird back at a
        // start point.
        bird.y = renderer.cameraEye[1] + 500;
        bird.count = 0;
        bird.step();
        assertOnAStartPoint(renderer, bird);
    }

    /**
     * A start point lies 30 to 80 units ahead of the camera and half as far to one side.
     */
    static void assertOnAStartPoint(GameRenderer renderer, GameRenderer.Bird bird) {
        // Example: with the camera at x 10 and y 0, a bird at y 40 needs x of 30 or -10, within
        // 0.01.
        float ahead = bird.y - renderer.cameraEye[1];
        assertTrue("ahead " + ahead, ahead >= 30 && ahead < 80);
        assertEquals(ahead / 2, Math.abs(bird.x - renderer.cameraEye[0]), 0.01);
    }
}
