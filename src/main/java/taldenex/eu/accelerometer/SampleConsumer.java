package taldenex.eu.accelerometer;

/**
 * Receives one sample: timestamp ts, three axis values and their magnitude v.
 */
public interface SampleConsumer {
    void addSample(long ts, float x, float y, float z, float v);
}
