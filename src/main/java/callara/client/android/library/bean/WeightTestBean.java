/*
 * Serializable weight test result: a float minimum and maximum weight, result code and suggestion
 * text.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class WeightTestBean implements Serializable {

    private static final long serialVersionUID = 6841610406491429304L;

    public float weightMax;
    public float weightMin;
    public int testResult;
    public String testSuggest;
}
