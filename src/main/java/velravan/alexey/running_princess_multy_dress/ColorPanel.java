/*
 * Builds a colour picker with one button each for hair, top and skirt colour, all placed at offset
 * {0, 0}.
 */
package velravan.alexey.running_princess_multy_dress;

import app.menu.ColorPicker;
import velravan.alexey.running_princess_multy_dress.render.GameRenderer;

public class ColorPanel extends ColorPicker {
    public ColorPanel(int width, int height) {
        super(width, height);
        float[] o = {0, 0};

        addButton(GameRenderer.hairColor, R.drawable.hair_color, o);
        addButton(GameRenderer.topColor, R.drawable.top_color, o);
        addButton(GameRenderer.skirtColor, R.drawable.skirt_color, o);
        // Clicking the first button, hair, at once means the panel opens with a colour target
        // already chosen.
        buttons.get(0).onClick();
    }
}
