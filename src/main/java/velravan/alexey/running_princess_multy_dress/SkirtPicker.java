package velravan.alexey.running_princess_multy_dress;

import app.App;
import app.util.Prefs;
import app.menu.ModelPicker;
import velravan.alexey.running_princess_multy_dress.render.GameRenderer;

public class SkirtPicker extends ModelPicker {

    App activity;

    public SkirtPicker(App activity, int width, int height) {
        // The last argument is width / 6.5 truncated, so width 1080 gives 166.
        super(activity, width, height, (int) (width / 6.5f));
        this.activity = activity;
        int[] skirtModels = {
                R.drawable.skirt_0,
                R.drawable.skirt_1,
                R.drawable.skirt_2,
                R.drawable.skirt_3,
                R.drawable.skirt_4,
                R.drawable.skirt_5,
                R.drawable.skirt_6
        };
        // The saved choice is restored from the same "skirt_model" key that is given to the
        // row. There are seven skirt drawables, indices 0 to 6.
        ModelRow modelRow = new ModelRow(skirtModels, GameRenderer.skirtModelIds, "skirt_model");
        modelRow.select(Prefs.getInt("skirt_model", activity));

        // The texture choice is read from girlFrames under its own key, separate from the model
        // key.
        ModelRow textureRow = new ModelRow(GameRenderer.girlFrames, GameRenderer.skirtTextureIds, "skirt_texture_model", 0.1f);
        textureRow.select(Prefs.getInt("skirt_texture_model", activity));

    }
}
