/*
 * Positions a FrameLayout at pixel bounds through top-left gravity and margins. setBounds moves it
 * there at once. onTimer, called once per tick, moves width, height, top and left each by at most
 * stepSize towards bounds[selectedIndex] and stops when all four match. bounds, selectedIndex and
 * stepSize are set from outside. layoutParams must be set by setBounds before the first onTimer.
 */
package app.menu;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * A panel that slides between the places in bounds: each timer tick moves it stepSize pixels
 * closer to bounds[selectedIndex].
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
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(bounds.width, bounds.height);
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        lp.topMargin = bounds.top;
        lp.leftMargin = bounds.left;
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
        // Each of the four values moves on its own, so one side can arrive while another is still
        // moving.
        int width = step(layoutParams.width, target.width);
        int height = step(layoutParams.height, target.height);
        int top = step(layoutParams.topMargin, target.top);
        int left = step(layoutParams.leftMargin, target.left);
        // When nothing changed the target is reached, and skipping setLayoutParams avoids a new
        // layout pass on every tick.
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
        // Clamped so it never overshoots: going from 10 to 25 with a stepSize of 10 gives 20, then
        // 25.
        return from < to ? Math.min(to, from + stepSize) : Math.max(to, from - stepSize);
    }
}
