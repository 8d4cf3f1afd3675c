/*
 * Read by RatioMeasure.measure to choose which incoming size stays fixed.
 */
package callara.client.android.uilibrary.ratioview;

/**
 * Which measured side of a ratio layout is kept; the other is derived from the ratio.
 */
public enum RatioDatumMode {
    DATUM_WIDTH,
    DATUM_HEIGHT
}
