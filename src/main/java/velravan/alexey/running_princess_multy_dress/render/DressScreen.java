/*
 * A GameView subclass that keeps the MainActivity it was built with and supplies a GameRenderer
 * whenever its renderer is created.
 */
package velravan.alexey.running_princess_multy_dress.render;

import app.core.GameView;

import android.annotation.SuppressLint;

import velravan.alexey.running_princess_multy_dress.MainActivity;

@SuppressLint("ViewConstructor")
public class DressScreen extends GameView {

    MainActivity activity;

    public DressScreen(MainActivity activity) {
        this.activity = activity;
        // The activity field is assigned first, so it is already set while configure() runs.
        configure();
    }


    @Override
    public void createRenderer() {
        renderer = new GameRenderer();
    }
}
