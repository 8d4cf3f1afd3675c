/*
 * Hands out the account's chat, message, user and task database stores, creating each on its first
 * request and returning that same instance on every later call for the life of this manager. All
 * four stores are built with the account passed to the constructor, so one manager serves exactly
 * one account.
 */
package callara.client.android.library.store.local.db.manager;

import callara.client.android.library.account.Account;
import callara.client.android.library.store.local.db.ChatDBStore;
import callara.client.android.library.store.local.db.MessageDBStore;
import callara.client.android.library.store.local.db.TaskDBStore;
import callara.client.android.library.store.local.db.UserDBStore;

public class DBStoreManager {

	private MessageDBStore mMessageDBStore;
	private UserDBStore mUserDBStore;
	private TaskDBStore mTaskDBStore;
	private Account mAccount;
	private ChatDBStore mChatDBStore;

	public DBStoreManager(Account account) {
		mAccount = account;
	}

	public ChatDBStore getChatDBStore() {
		// Null means the store has not been created yet; the first call builds it and later calls
		// reuse it.
		if (mChatDBStore == null) {
			mChatDBStore = new ChatDBStore(mAccount);
		}
		return mChatDBStore;
	}

	public MessageDBStore getMessageDBStore() {
		if (mMessageDBStore == null) {
			mMessageDBStore = new MessageDBStore(mAccount);
		}
		return mMessageDBStore;
	}

	public UserDBStore getUserDBStore() {
		if (mUserDBStore == null) {
			mUserDBStore = new UserDBStore(mAccount);
		}
		return mUserDBStore;
	}

	public TaskDBStore getTaskDBStore() {
		if (mTaskDBStore == null) {
			mTaskDBStore = new TaskDBStore(mAccount);
		}
		return mTaskDBStore;
	}
}
