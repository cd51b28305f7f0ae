package taldenex.eu.accelerometer;

/**
 * Receives one sample: timestamp ts, three axis values and avg.
 */
public interface SampleConsumer {
    void addSample(long ts, float x, float y, float z, float avg);
}
