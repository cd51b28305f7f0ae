/*
 * Converts acceleration values between metres per second squared and either g or feet per second
 * squared, choosing the conversion by a unit menu id. For example, 9.80665 becomes 1 g, and 1
 * becomes 3.28084 in feet. A unit id that matches none of the cases returns the value unchanged.
 */
package taldenex.eu.accelerometer;

import android.hardware.SensorManager;

class Recalculate {


    public static float recalculateFromMeters(float val, int dstUnit) {
        switch(dstUnit){
            case R.id.menu_sensor_units_gravity:
                val /= SensorManager.GRAVITY_EARTH;
                break;
            case R.id.menu_sensor_units_meters:
                break;
            case R.id.menu_sensor_units_feet:
                val *= 3.28084F;
                break;
        }
        return val;
    }

    /**
     * Converts each element into a new array of the same length and leaves the input array as it
     * was.
     */
    public static float[] recalculateFromMeters(float[] val, int dstUnit) {
        float ret[] = new float[val.length];
        int i = 0;
        for (float v : val)
            ret[i++] = recalculateFromMeters(v, dstUnit);
        return ret;
    }

    public static float recalculateToMeters(float val, int origUnit) {
        switch(origUnit){
            case R.id.menu_sensor_units_gravity:
                val *= SensorManager.GRAVITY_EARTH;
                break;
            case R.id.menu_sensor_units_meters:
                break;
            case R.id.menu_sensor_units_feet:
                val /= 3.28084F;
                break;
        }
        return val;
    }
}
