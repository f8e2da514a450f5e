/*
 * Trigonometry on angles given in degrees: each function converts to radians with TO_RADIANS and
 * narrows the result to float.
 */
package app.math;

public class MathUtil {
    public static final float TO_RADIANS = (float) (Math.PI / 180);

    public static float cos(float degrees) {
        return (float) Math.cos(degrees * TO_RADIANS);
    }

    public static float sin(float degrees) {
        return (float) Math.sin(degrees * TO_RADIANS);
    }
}
