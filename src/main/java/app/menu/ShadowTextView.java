/*
 * Draws a text label with a soft grey blurred copy beneath it when a software layer can be used.
 */
package app.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.os.Build;
import android.view.View;

public class ShadowTextView extends LabelView {


    private BlurMaskFilter blur;
    private EmbossMaskFilter emboss;
    private boolean layerEnabled;

    @SuppressLint("NewApi")
    public ShadowTextView(Context context)
    {
        super(context);
        emboss = new EmbossMaskFilter(new float[] { 0.5f, 0.8f, 1.0f }
                        // Set the direction of the light source
                        , 0.8f, // Set the ambient light amount
                        3  // Set the amount of specular highlight
                , 1);
        blur = new BlurMaskFilter(5, BlurMaskFilter.Blur.NORMAL);
        // Before Honeycomb no layer is set and onDraw draws the plain text once.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
            layerEnabled=true;
        if (layerEnabled) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The text is drawn twice at the same place: first grey through the blur filter, then,
        // after the colour is restored and the mask filter cleared, in its own colour on top.
        // Clearing sets the filter to null, so any mask filter set elsewhere on this paint is
        // lost.
        if (layerEnabled) {
            int color = getPaint().getColor();
            getPaint().setColor(Color.GRAY);
            getPaint().setMaskFilter(blur);
            super.onDraw(canvas);
            getPaint().setColor(color);
            // reset the mask filter of getPaint()
            getPaint().setMaskFilter(null);
        }
        super.onDraw(canvas);
    }


}
