package velravan.alexey.running_princess_multy_dress;

import app.App;
import app.TouchControl;

public class TouchController extends TouchControl {

    long lastTurnTime = 0;

    @Override
    public void onVerticalSwipe(boolean up) {

    }

    @Override
    public void onHorizontalSwipe(boolean right) {

    }

    @Override
    public void onPan(float dx, float dy) {

    }

    @Override
    public void onPress(final float x, final float y) {
        // Presses are ignored while any dialog is open, including PaintChoiceScreen, or once the
        // game has stopped. The casts assume the runner is a LevelGame.Runner.
        if (App.getOverlays().isEmpty() && !App.getGame().stopped) {
            // Ignore presses that come too quickly after the previous turn.
            if (System.currentTimeMillis() - lastTurnTime > 150) {
                ((LevelGame.Runner) App.getGame().runner).goingDown =
                        !((LevelGame.Runner) App.getGame().runner).goingDown;
                System.out.println("turn");
                // The time is recorded only for accepted turns, so skipped presses do not extend
                // the 150 ms window.
                lastTurnTime = System.currentTimeMillis();
            } else {
                System.out.println("skip turn");
            }
        }
    }

    @Override
    public void onRelease(final float x, final float y) {
    }

    @Override
    public void onDrag(float x, float y) {

    }

    @Override
    public void onTap(float x, float y) {

    }

    @Override
    public void onScale(float pow) {
    }
}
