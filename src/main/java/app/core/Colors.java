/*
 * Holds a shared four-component color constant with every component 1.
 */
package app.core;

public class Colors {

    public static final float[] WHITE = new float[] {1f ,1f, 1f, 1f};

}
