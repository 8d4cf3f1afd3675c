/*
 * Carries the account whose token expired, as one public field set by the constructor.
 */
package callara.client.android.library.events;

import callara.client.android.library.account.Account;

/**
 * token过期
 */
public class TokenExpireEvent {
    public Account account;

    public TokenExpireEvent(Account account) {
        this.account = account;
    }
}
