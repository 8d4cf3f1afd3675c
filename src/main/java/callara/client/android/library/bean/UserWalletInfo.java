/*
 * Wallet balances: coins, exchangeable coins, diamonds, charm value and exchange charm.
 */
package callara.client.android.library.bean;

public class UserWalletInfo {
    public int coin;
    public int canExchangeCoin;
    public int diamond;
    public int charmValue;
    public int exchangeCharm;
}
