/*
 * Stores and clears the account's unread party message count in the account's common store rather
 * than in a named group.
 */
package callara.client.android.library.store.local.sharepre;

import callara.client.android.library.account.Account;
import callara.client.android.library.socket.bean.ReceiveUnReadPartyMessageRequestBody;

/**
 * Per-account count of party messages not yet seen, kept in the account's common store.
 */
public class PartyPreferencesStore {

    private PartyPreferencesStore() {
    }

    public static void saveUnReadPartyCount(Account account, ReceiveUnReadPartyMessageRequestBody unReadPartyMessageRequestBody) {
        // Only the num field of the socket message body is stored, so the body must not be null.
        account.getPreferencesStoreManager().saveLongCacheByAccountToCommonDB(unReadPartyMessageRequestBody.num, "unread_party_count");
    }

    public static void clearUnReadPartyCount(Account account) {
        account.getPreferencesStoreManager().clearCacheByAccountToCommonDB("unread_party_count");
    }
}
