/*
 * Base for game objects that move once per update, carrying their position, a jump speed and a
 * falling flag.
 */
package app.game;

/**
 * Something that moves on each game update. x, y and z are its place in the scene; z is up.
 */
public abstract class MovingObject {
    public float x, y, z;
    public float jumpSpeed;
    public boolean falling;

    public abstract void update();
}
