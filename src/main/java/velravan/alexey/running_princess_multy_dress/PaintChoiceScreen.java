/*
 * A panel for editing the outfit. It has a top bar holding Close and three category buttons (hair,
 * top, skirt) above a container that shows one picker at a time. Each category button swaps the
 * container's content for a ColorPanel, TopPicker or SkirtPicker, unless selectedIndex shows that
 * category is already open. Slot 0 of the bounds array sizes the bar alone, and slots 1 to 3 are
 * filled by the category button constructors. Hair is opened when the panel is built.
 */
package velravan.alexey.running_princess_multy_dress;

import app.App;
import app.menu.BaseButton;
import app.menu.BasePanel;
import app.menu.Bounds;

import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * This screen edits the outfit. It registers itself in the back listeners and overlays, and
 * close undoes both and then restarts the game.
 */
public class PaintChoiceScreen extends BasePanel implements App.Component {

    FrameLayout container;
    /**
     * Using the shorter screen side keeps the layout fitting in either orientation. On a 1080-wide
     * portrait screen, size is 1080 and the bar is 216.
     */
    int size = Math.min(App.getScreenWidth(), App.getScreenHeight());
    int upperHeight = size / 5;
    int gridOffset;

    public PaintChoiceScreen(){
        super(new FrameLayout(App.getActivity()));
        Log.d("TMP","PaintAndChoice. w=" + size + "upSelectionH=" + upperHeight);
        gridOffset = 0;
        bounds = new Bounds[4];
        // The third value is the screen height minus the bar height, so on a 1920-high screen it
        // is 1704.
        bounds[0] = new Bounds(size, upperHeight, App.getScreenHeight() - upperHeight, gridOffset);
        setBounds(bounds[0]);
        App.getRootLayout().addView(view, layoutParams);
        container = new FrameLayout(App.getActivity());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        // The top margin places the container directly under the bar.
        lp.topMargin = upperHeight;
        view.addView(container, lp);
        App.getBackListeners().add(this);

        CloseButton closeButton = new CloseButton();
        view.addView(closeButton.view, closeButton.layoutParams);

        // The category constructors write into slots 1 to 3, so the bounds array must already
        // exist.
        HairButton hairButton = new HairButton();
        view.addView(hairButton.view, hairButton.layoutParams);
        // The container is already attached at this point, which onClick needs because it fills
        // the container.
        hairButton.onClick();
        TopButton topButton = new TopButton();
        view.addView(topButton.view, topButton.layoutParams);
        SkirtButton skirtButton = new SkirtButton();
        view.addView(skirtButton.view, skirtButton.layoutParams);
        // With size 1080, stepSize is 36.
        stepSize = size / 30;

        // Being in the overlays blocks turn presses in TouchController until close.
        App.getOverlays().add(this);
    }

    @Override
    public void handleBack() {
        release();
    }

    @Override
    public void release() {
        // The view is detached first, then the panel unregisters from back handling and overlays.
        // restartGame then rebuilds the menu and the game.
        App.getRootLayout().removeView(view);

        App.getBackListeners().remove(this);
        App.getOverlays().remove(this);
        App.getActivity().restartGame();
    }

    class CloseButton extends BaseButton {
        public CloseButton() {
            // The fourth bounds values run 0, size/4, size/4 + upperHeight and size/4 +
            // 2·upperHeight, so each button begins where the previous one ends. With size 1080
            // they are 0, 270, 486 and 702.
            super(new Bounds(size/4, upperHeight, 0, 0),
                    R.drawable.button_1_fon, R.drawable.button_1_decor,
                    App.getActivity().getString(R.string.Close), null, Color.WHITE, App.getActivity(),
                    GameMenuScreen.accentColor, GameMenuScreen.dimColor);
        }

        @Override
        public void onClick() {
            PaintChoiceScreen.this.release();
        }
    }
    class HairButton extends BaseButton {
        public HairButton() {
            super(new Bounds(upperHeight, upperHeight, 0, size/4),
                    R.drawable.button_1_fon, R.drawable.button_1_decor,
                    null, R.drawable.paint_button, Color.WHITE, App.getActivity(),
                    GameMenuScreen.accentColor, GameMenuScreen.dimColor);
            // The hair slot's height matches the bar plus the ColorPanel's size/2 height. With
            // size 1080 it is 216 + 540 = 756.
            PaintChoiceScreen.this.bounds[1] = new Bounds(size, upperHeight+ size / 2, App.getScreenHeight() - (upperHeight + size / 2), gridOffset);
        }

        @Override
        public void onClick() {
            // Clicking the category that is already open does nothing, so its picker is not
            // rebuilt.
            if (PaintChoiceScreen.this.selectedIndex != 1) {
                ColorPanel colorPanel = new ColorPanel(size, size / 2);
                PaintChoiceScreen.this.selectedIndex = 1;
                // Clearing the container first ensures only one picker is shown.
                container.removeAllViews();
                container.addView(colorPanel.root);
            }
        }
    }
    class TopButton extends BaseButton {
        public TopButton() {
            super(new Bounds(upperHeight, upperHeight, 0,  size/4+upperHeight),
                    R.drawable.button_1_fon, R.drawable.button_1_decor,
                    null, R.drawable.top_1, Color.WHITE, App.getActivity(),
                    GameMenuScreen.accentColor, GameMenuScreen.dimColor);
            // size*2 is an int and is then divided as a float: 2160 / 6.5 = 332.3, plus 216 gives
            // a height of 548 after truncation.
            PaintChoiceScreen.this.bounds[2] = new Bounds(size, (int) (upperHeight+ size *2/ 6.5f), (int) (App.getScreenHeight() - (upperHeight + size*2 / 6.5f)), gridOffset);
        }

        @Override
        public void onClick() {
            if(PaintChoiceScreen.this.selectedIndex!=2){
                // The picker height uses integer division: 2160 / 6 = 360.
                TopPicker topPicker = new TopPicker(App.getActivity(), size, size*2/6);
                PaintChoiceScreen.this.selectedIndex = 2;
                container.removeAllViews();
                container.addView(topPicker.view);
            }
        }
    }

    class SkirtButton extends BaseButton {

        public SkirtButton() {
            super(new Bounds(upperHeight, upperHeight, 0, size/4+upperHeight*2),
                    R.drawable.button_1_fon, R.drawable.button_1_decor,
                    null, R.drawable.skirt_1, Color.WHITE, App.getActivity(),
                    GameMenuScreen.accentColor, GameMenuScreen.dimColor);
            // The skirt slot uses the same height formula as the top slot.
            PaintChoiceScreen.this.bounds[3] = new Bounds(size, (int) (upperHeight+ size *2/ 6.5f), (int) (App.getScreenHeight() - (upperHeight + size*2 / 6.5f)), gridOffset);
        }

        @Override
        public void onClick() {
            if(PaintChoiceScreen.this.selectedIndex!=3){
                // With size 1080, the skirt picker is 2160 / 7 = 308 high after integer division.
                SkirtPicker skirtPicker = new SkirtPicker(App.getActivity(), size, size*2/7);
                PaintChoiceScreen.this.selectedIndex = 3;
                container.removeAllViews();
                container.addView(skirtPicker.view);
            }
        }
    }
}
