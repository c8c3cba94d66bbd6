/*
 * Subclasses TextView with only the context constructor and no behaviour of its own.
 */
package app.menu;

import android.content.Context;
import android.widget.TextView;

/**
 * The text view every label of the menus is built on.
 */
public class LabelView extends TextView {

    public LabelView(Context context)
    {
        super(context);
    }
}
