/*
 * Lets the configuration fragment push its sensor settings to the host.
 */
package taldenex.eu.accelerometer;

interface SensorConfigInterface {
    void setRemoveGravity(boolean removeGravity, boolean save);
    void setSensorSpeed(int sensorSpeed);
    void setUnits(int sensorUnits);
}
