/*
 * Serializable weather snapshot: city name, walk index and temperature kept as text.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class WeatherBean implements Serializable {
    private static final long serialVersionUID = 1162901308392878330L;

    public String cityName;
    public int walkIndex;
    public String temperature;
}
