package app.math;

/** x and y are the top-left corner. */
public class Rectangle {
    /**
     * The fields are public and mutable, and set changes an instance in place.
     */
    public float x, y, width, height;

    public Rectangle() {
    }

    public void set(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
