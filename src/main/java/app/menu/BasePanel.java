package app.menu;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * A panel that slides between the places in bounds: each timer tick moves it stepSize pixels
 * closer to bounds[selectedIndex]. Bounds are read as buttons read them: left is the width, top
 * the height, width the top margin and height the left margin.
 */
public class BasePanel {
    public FrameLayout view;
    public FrameLayout.LayoutParams layoutParams;
    public Bounds[] bounds;
    public int selectedIndex;
    public int stepSize;

    public BasePanel(FrameLayout view)
    {
        this.view = view;
    }

    @SuppressLint("RtlHardcoded")
    static FrameLayout.LayoutParams layoutParams(Bounds bounds)
    {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(bounds.left, bounds.top);
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        lp.topMargin = bounds.width;
        lp.leftMargin = bounds.height;
        return lp;
    }

    public void setBounds(Bounds bounds)
    {
        layoutParams = layoutParams(bounds);
        view.setLayoutParams(layoutParams);
    }

    public void onOpen()
    {
    }

    public void onTimer()
    {
        Bounds target = bounds[selectedIndex];
        int width = step(layoutParams.width, target.left);
        int height = step(layoutParams.height, target.top);
        int top = step(layoutParams.topMargin, target.width);
        int left = step(layoutParams.leftMargin, target.height);
        if (width == layoutParams.width && height == layoutParams.height && top == layoutParams.topMargin && left == layoutParams.leftMargin)
            return;
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.topMargin = top;
        layoutParams.leftMargin = left;
        view.setLayoutParams(layoutParams);
    }

    private int step(int from, int to)
    {
        return from < to ? Math.min(to, from + stepSize) : Math.max(to, from - stepSize);
    }
}
