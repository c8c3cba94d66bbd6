package app.menu;

public class Bounds {
    /**
     * Plain value holder whose fields are set in constructor argument order.
     */
    public int left,top,width,height;
    public Bounds(int left, int top, int width, int height)
    {
        this.left=left;
        this.top=top;
        this.width=width;
        this.height=height;
    }
}
