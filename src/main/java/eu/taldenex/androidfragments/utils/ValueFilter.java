/*
 * Removes the slow part of a float signal: when filtering, it updates an exponential average with
 * weight 0.1 and returns the input minus that average; otherwise values pass through.
 */
package eu.taldenex.androidfragments.utils;

class ValueFilter {

    private float prevValue;
    private boolean filtering;

    public void reset() {
        prevValue = 0;
    }

    public float filter(float val) {
        if (filtering) {
            float w2 = 0.1f;
            prevValue = prevValue * (1 - w2) + val * w2;
            return val - prevValue;
        } else {
            return val;
        }
    }

    public void setFiltering(boolean _filtering) {
        if (filtering != _filtering) {
            filtering = _filtering;
            reset();
        }
    }
}
