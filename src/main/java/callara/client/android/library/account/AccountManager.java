/*
 * Holds the logged-in account in a process-wide singleton and stores it as JSON, next to its uuid,
 * in a local preferences store called LoginAccount; a separate LastLoginAccount store keeps only
 * the last username. getLoginAccount fills the cache lazily through restoreLoginAccount,
 * saveLoginAccount writes both keys and then reloads, and clearLoginAccount empties both cache and
 * store. A missing uuid or unreadable JSON falls back to Account.newAccount(0L).
 */
package callara.client.android.library.account;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import callara.client.android.library.BaseApplication;
import callara.client.android.utils.LocalPreferencesHelper;

public class AccountManager {
	/**
	 * Cached account, null until first loaded or after clearLoginAccount; only synchronized
	 * methods assign it.
	 */
	private volatile Account mLoginAccount;

	private AccountManager() {

	}

	public static AccountManager getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * Class initialization creates INSTANCE once, on the first getInstance call, with no explicit
	 * locking.
	 */
	private static class SingletonHolder {
		public static final AccountManager INSTANCE = new AccountManager();
	}

	public String getLastLoginAccountUserName() {
		LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app,
				"LastLoginAccount");
		return helper.getString("LastLoginUserName");
	}

	public void saveLastLoginAccountUserName(String lastLoginUserName) {
		LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app,
				"LastLoginAccount");
		helper.saveOrUpdate("LastLoginUserName", lastLoginUserName);
	}

	public void clearLastLoginAccountUserName() {
		LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app,
				"LastLoginAccount");
		helper.del("LastLoginUserName");
	}

	public synchronized Account getLoginAccount() {
		if (mLoginAccount != null) {
			return mLoginAccount;
		}

		restoreLoginAccount();
		return mLoginAccount;
	}

	/**
	 * Parses a separate object from storage on each call and leaves mLoginAccount untouched, so
	 * edits to the result stay out of the cache.
	 */
	public Account getLoginAccountNewInstance() {
		Account account = null;
		LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app,
				"LoginAccount");
		String uuid = helper.getString("user-key");

		if (!TextUtils.isEmpty(uuid)) {
			try {
				String userDataJSON = helper.getString("user-data");
				account = getGson().fromJson(userDataJSON, new TypeToken<Account>() {
				}.getType());
			} catch (Exception e) {
			}
		}
		if (account == null) {
			account = Account.newAccount(0L);
		}
		return account;
	}

	public synchronized void saveLoginAccount(Account account) {
		if (account == null) {
			return;
		}
		LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app,
				"LoginAccount");
		helper.saveOrUpdate("user-key", account.getUuid());
		// The Gson used reads and writes only @Expose fields, so other Account fields are lost
		// across a save and restore.
		helper.saveOrUpdate("user-data", getGson().toJson(account));

		// Reloads so that the cache holds the stored copy rather than the caller's object.
		restoreLoginAccount();
	}

	public synchronized void clearLoginAccount() {
		mLoginAccount = null;
		LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app,
				"LoginAccount");
		helper.clear();
	}

	public synchronized void restoreLoginAccount() {
		// Cleared first so that a failed parse ends in the fallback account, not the previous one.
		mLoginAccount = null;
		LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app,
				"LoginAccount");
		String uuid = helper.getString("user-key");

		if (!TextUtils.isEmpty(uuid)) {
			try {
				String userDataJSON = helper.getString("user-data");
				mLoginAccount = getGson().fromJson(userDataJSON, new TypeToken<Account>() {
				}.getType());
			} catch (Exception e) {
			}
		}

		if (mLoginAccount == null) {
			mLoginAccount = Account.newAccount(0L);
		}
	}

	private Gson getGson() {
		return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().serializeNulls().setPrettyPrinting().create();
	}
}
