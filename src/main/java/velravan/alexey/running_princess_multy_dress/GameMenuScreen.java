/*
 * Extends the shared menu screen with a paint button that leaves the menu for PaintChoiceScreen, a
 * red start button accent and its own settings button and panel. The paint screen's close calls
 * restartGame, which builds a fresh GameMenuScreen, so the menu is rebuilt on each return from
 * painting.
 */
package velravan.alexey.running_princess_multy_dress;

import app.App;
import app.menu.BaseButton;
import app.menu.Bounds;
import app.menu.MenuScreen;
import app.menu.SettingsPanel;

import android.graphics.Color;
import android.util.Log;

public class GameMenuScreen extends MenuScreen {
    public GameMenuScreen(){
        PaintButton paintButton = new PaintButton();
        paintButton.layoutParams.leftMargin = 0;
        // Index 0 puts the paint button before the root layout's other children.
        rootLayout.addView(paintButton.view, 0, paintButton.layoutParams);
        Log.d("TMP", "" + App.getLevelId());
    }


    @Override
    public void release() {
        super.release();
    }



    @Override
    public void startGame() {
        super.startGame();
        Log.d("TMP", "" + 0);
    }

    @Override
    public SettingsPanel openSettings() {
        // Settings opens a GameSettingsPanel with volume, version and preview rows.
        GameSettingsPanel settingsPanel = new GameSettingsPanel();
        // The panel is shown first, and its three rows are added afterwards.
        settingsPanel.show();
        settingsPanel.addVolumeBar();
        settingsPanel.addVersionLabel();
        settingsPanel.addPreview();
        return settingsPanel;
    }
    @Override
    public void addStartButton() {
        // The alpha is 0x99 on pure red; it is set before super.addStartButton runs.
        accentColor = Color.parseColor("#99ff0000");
        super.addStartButton();
    }

    @Override
    public void addSettingsButton() {
        settingsButton = new SettingsButton();
    }

    class PaintButton extends BaseButton {
        public PaintButton() {
            // The paint button takes its width and height from settingsButton's first bounds, so
            // settingsButton must already be set when this constructor runs or the read fails.
            super(new Bounds(GameMenuScreen.this.settingsButton.bounds[0].width, GameMenuScreen.this.settingsButton.bounds[0].height, 0, GameMenuScreen.this.settingsButton.bounds[0].width),
                    R.drawable.button_1_fon, R.drawable.button_1_decor,
                    null, R.drawable.paint_button, 0, App.getActivity(), MenuScreen.accentColor, MenuScreen.dimColor);
        }

        @Override
        public void onClick() {
            // The menu is released before the paint screen is built, so the two never share the
            // root layout.
            GameMenuScreen.this.release();
            new PaintChoiceScreen();
        }
    }
}
