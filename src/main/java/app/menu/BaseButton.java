/*
 * Builds a tappable button as a FrameLayout stack: the background resource, a full-size image
 * multiplied by a tint, and an optional centred title. The touch listener swaps the tint on press
 * and restores it on release or cancel. It calls onClick only when the release falls inside the
 * view, and subclasses override onClick. The caller passes the view's own layout params again when
 * adding it.
 */
package app.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A button on its background picture with the icon (or, without one, the decor) over it, tinted
 * dimColor while pressed and accentColor otherwise, and its title on top. A touch released on the
 * button calls onClick. view carries layoutParams, so adding view places it.
 */
public class BaseButton {
    public FrameLayout view;
    public FrameLayout.LayoutParams layoutParams;
    public Bounds[] bounds;
    public ImageView icon;
    public int tint;
    public int bgPicture;

    @SuppressLint("ClickableViewAccessibility")
    public BaseButton(Bounds bounds, int backgroundRes, int decorRes, String title, Integer iconRes, int textColor, Context context, final int accentColor, final int dimColor)
    {
        this.bounds = new Bounds[]{bounds};
        // BasePanel's helper gives a fixed pixel size placed by top and left margins.
        layoutParams = BasePanel.layoutParams(bounds);
        view = new FrameLayout(context);
        view.setLayoutParams(layoutParams);
        view.setBackgroundResource(backgroundRes);

        icon = new ImageView(context);
        // iconRes is an Integer so that null can select the decor drawable.
        icon.setImageResource(iconRes != null ? iconRes : decorRes);
        icon.setScaleType(ImageView.ScaleType.FIT_XY);
        view.addView(icon, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        setTint(accentColor);

        if (title != null)
        {
            EmbossTextView text = new EmbossTextView(context);
            text.setText(title);
            text.setTextColor(textColor);
            text.setGravity(Gravity.CENTER);
            // The pixel text size is 40% of the button height, so a button 100 px high gets 40 px
            // text.
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, bounds.height * .4f);
            view.addView(text, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        }

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked())
                {
                    case MotionEvent.ACTION_DOWN:
                        setTint(dimColor);
                        break;
                    case MotionEvent.ACTION_UP:
                        setTint(accentColor);
                        // Coordinates are relative to the view. A finger lifted at x = -5 or x =
                        // width resets the tint but fires no click.
                        if (event.getX() >= 0 && event.getX() < v.getWidth() && event.getY() >= 0 && event.getY() < v.getHeight())
                            onClick();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        setTint(accentColor);
                        break;
                }
                // Returning true claims the whole gesture, so ACTION_UP is delivered after
                // ACTION_DOWN.
                return true;
            }
        });
    }

    private void setTint(int color)
    {
        tint = color;
        // MULTIPLY scales each channel of the image by the colour's, so white leaves it unchanged.
        icon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    public void onClick()
    {
    }
}
