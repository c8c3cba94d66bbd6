/*
 * Holds a rectangle's width, height, top and left in public fields.
 */
package app.menu;

public class Bounds {
    public int width,height,top,left;
    public Bounds(int width, int height, int top, int left)
    {
        this.width=width;
        this.height=height;
        this.top=top;
        this.left=left;
    }
}
