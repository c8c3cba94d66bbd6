package velravan.alexey.running_princess_multy_dress;

import app.App;
import app.util.Prefs;
import app.menu.ModelPicker;
import velravan.alexey.running_princess_multy_dress.render.GameRenderer;

public class TopPicker extends ModelPicker {

    App activity;

    public TopPicker(App activity, int width, int height) {
        // The last argument is width / 6.5 truncated, so width 1080 gives 166.
        super(activity, width, height, (int) (width / 6.5f));
        this.activity = activity;
        int[] topModels = {
                R.drawable.top_0,
                R.drawable.top_1,
                R.drawable.top_2,
                R.drawable.top_3,
                R.drawable.top_4,
                R.drawable.top_5
        };

        // The saved choice is restored from the same "top_model" key that is given to the row.
        // There are six top drawables, indices 0 to 5.
        ModelRow modelRow = new ModelRow(topModels, GameRenderer.topModelIds, "top_model");
        modelRow.select(Prefs.getInt("top_model", activity));

        // The texture choice uses girlFrames and its own "top_texture_model" key.
        ModelRow textureRow = new ModelRow(GameRenderer.girlFrames, GameRenderer.topTextureIds, "top_texture_model", 0.1f);
        textureRow.select(Prefs.getInt("top_texture_model", activity));
    }
}
