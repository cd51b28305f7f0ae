/*
 * Filters x, y and z with three separate ValueFilter instances, so each axis keeps its own
 * average; setFiltering and reset reach all three, and filter returns a new array on each call.
 */
package eu.taldenex.androidfragments.utils;

public class ValueFilter3 {
    private final ValueFilter f[] = new ValueFilter[3];

    public ValueFilter3() {
        f[0] = new ValueFilter();
        f[1] = new ValueFilter();
        f[2] = new ValueFilter();
    }

    public float[] filter(float x, float y, float z) {
        return new float[]{f[0].filter(x), f[1].filter(y), f[2].filter(z)};
    }

    public void setFiltering(boolean _filtering) {
        for (ValueFilter vf : f) {
            vf.setFiltering(_filtering);
        }
    }

    public void reset() {
        f[0].reset();
        f[1].reset();
        f[2].reset();
    }
}
