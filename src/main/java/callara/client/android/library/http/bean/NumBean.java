/*
 * Wraps a single number in a long field.
 */
package callara.client.android.library.http.bean;

public class NumBean {
    public long num;//只限于int范围内
}
