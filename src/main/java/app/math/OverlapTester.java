/*
 * Tests two rectangles for overlap; edges that only touch do not count.
 */
package app.math;

public class OverlapTester {
    public static boolean overlaps(Rectangle a, Rectangle b) {
        return a.x < b.x + b.width && a.x + a.width > b.x && a.y < b.y + b.height && a.y + a.height > b.y;
    }
}
