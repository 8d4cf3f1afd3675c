/*
 * Carries a single int coin value for an exchange result.
 */
package callara.client.android.library.http.bean;

public class ExchangeBean {
    public int coin;
}
