/*
 * Single callback reporting whether an RMS calculation has started.
 */
package taldenex.eu.accelerometer;

public interface RmsCalculationListener {
    void rmsCalculationStarted(boolean started);
}
