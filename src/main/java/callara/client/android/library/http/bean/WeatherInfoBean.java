/*
 * Serializable wrapper for one WeatherBean, with a fixed serialVersionUID for stable
 * serialization.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.WeatherBean;

import java.io.Serializable;

public class WeatherInfoBean implements Serializable {

    private static final long serialVersionUID = -2696224250900716226L;
    public WeatherBean weather;

}
