package app.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.EmbossMaskFilter;
import android.os.Build;
import android.view.View;

public class EmbossTextView extends LabelView {


    private EmbossMaskFilter emboss;
    private boolean layerEnabled;

    @SuppressLint("NewApi")
    public EmbossTextView(Context context)
    {
        super(context);
        emboss = new EmbossMaskFilter(new float[] { 0.5f, 0.8f, 1.0f }
                        // Set the direction of the light source
                        , 0.8f, // Set the ambient light amount
                        3  // Set the amount of specular highlight
                , 1);
        // setLayerType exists only from API 11, so older versions skip the software layer.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
            layerEnabled=true;
        if (layerEnabled) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (layerEnabled) {

            // The emboss filter is set on the paint before each draw; the software layer lets it apply.
            getPaint().setMaskFilter(emboss);

        }
        super.onDraw(canvas);
    }


}
