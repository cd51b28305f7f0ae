/*
 * Display for a countdown: show the remaining seconds, then tear down.
 */
package taldenex.eu.accelerometer;

public interface CountDownContentInterface {
    void setValue(int number);

    void remove();
}
