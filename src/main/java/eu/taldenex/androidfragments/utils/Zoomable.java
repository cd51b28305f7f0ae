package eu.taldenex.androidfragments.utils;

/**
 * Told by ChartZoomer whenever the user zooms or moves the plot.
 */
public interface Zoomable {
    void showZoomButton();
}
