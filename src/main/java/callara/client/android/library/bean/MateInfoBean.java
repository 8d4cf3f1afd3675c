/*
 * Pairs a MateDetailBean with an int distance.
 */
package callara.client.android.library.bean;

public class MateInfoBean {
    public int distance;
    public MateDetailBean mateInfo;
}
