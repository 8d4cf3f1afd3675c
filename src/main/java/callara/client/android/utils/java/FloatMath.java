/*
 * Float square root computed in double precision and narrowed back to float.
 */
package callara.client.android.utils.java;

public class FloatMath {

    private FloatMath() {
    }

    public static float sqrt(float value) {
        return (float) Math.sqrt(value);
    }
}
