/*
 * Reads, writes, deletes and flushes key-value entries in named local preference stores. Every
 * call builds a fresh LocalPreferencesHelper from the application object and a store name. The
 * ...ByAccount methods append the bound account's uuid to the store name, so each account gets its
 * own copy of a store, while the plain methods use the name as given. The ...CommonDB wrappers fix
 * the name to "common" and then delegate. Typed values go straight to the helper; arbitrary
 * objects pass through GsonUtils to a string on save and back from a string on read. Every public
 * method is synchronized on the instance, and a wrapper re-enters that same monitor when it
 * delegates.
 */
package callara.client.android.library.store.local.sharepre.manager;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.support.GsonUtils;
import callara.client.android.utils.LocalPreferencesHelper;

/**
 * Keeps only the account reference; the data lives in the helper-managed stores. Two managers for
 * the same account therefore address the same stores but lock on different monitors.
 */
public class PreferencesStoreManager {
    /**
     * Supplies the uuid suffix for the ...ByAccount methods and for the second half of
     * commmitToDisk. getUuid is called at each use rather than cached, so the suffix is whatever
     * it returns at that moment.
     */
    private Account mAccount;

    /**
     * The account is stored without a check. If it is null, only the methods that call getUuid
     * fail, with a NullPointerException; the plain and unsuffixed common-store methods never read
     * it.
     */
    public PreferencesStoreManager(Account account) {
        this.mAccount = account;
    }

    /**
     * 非通用的字段获取，根据数据库名和字段名，通过json解析获取一个缓存的数据对象<br>
     * 
     * @param cls 传一个类对象，例如getCacheByAccount(TestClass.class, "testdb",
     *            "cache")
     * @param db_name 存的数据在哪个数据库中（必要参数）
     * @param key_name 存的数据的字段名（必要参数）
     * @return 缓存的数据
     * 
     */
    public synchronized <T> T getCacheByAccount(Class<T> cls, String db_name, String key_name) {
        // The store name is db_name with the uuid appended: db_name "testdb" and uuid "u1" open
        // store "testdbu1". The raw string under key_name is handed with cls to
        // GsonUtils.parseIfNull to build the result. A value saved by saveCacheByAccount with the
        // same db_name and key_name is read back here.
        return GsonUtils.getInstance().parseIfNull(cls, new LocalPreferencesHelper(BaseApplication.app, db_name + mAccount.getUuid()).getString(key_name));
    }

    /**
     * 根据db_name和key_name获取本地缓存的long型数据
     * 
     * @param db_name 存的数据在哪个数据库中（必要参数）
     * @param key_name 存的数据的字段名（必要参数）
     */
    public synchronized long getLongCacheByAccount(String db_name, String key_name) {
        // With no default given, the result for an absent key is whatever
        // LocalPreferencesHelper.getLong yields. Use the three-argument overload when the caller
        // needs its own sentinel.
        return new LocalPreferencesHelper(BaseApplication.app, db_name + mAccount.getUuid()).getLong(key_name);
    }
    
    /**
     * 根据db_name和key_name获取本地缓存的long型数据
     * 
     * @param db_name 存的数据在哪个数据库中（必要参数）
     * @param key_name 存的数据的字段名（必要参数）
     */
    public synchronized long getLongCacheByAccount(String db_name, String key_name, long defaultVal) {
        // Builds the same suffixed store name as the two-argument form, so both overloads read the
        // same entry; defaultVal is only passed through to the helper.
        return new LocalPreferencesHelper(BaseApplication.app, db_name + mAccount.getUuid()).getLong(key_name, defaultVal);
    }

    /**
     * 根据db_name和key_name获取本地缓存的int型数据
     * 
     * @param db_name 存的数据在哪个数据库中（必要参数）
     * @param key_name 存的数据的字段名（必要参数）
     */
    public synchronized int getIntCacheByAccount(String db_name, String key_name) {
        // Reads from the account-suffixed store. A value written by saveIntCacheByAccount with the
        // same db_name and key_name is found here.
        return new LocalPreferencesHelper(BaseApplication.app, db_name + mAccount.getUuid()).getInt(key_name);
    }
    
    /**
     * 根据db_name和key_name获取本地缓存的int型数据
     * 
     * @param db_name 存的数据在哪个数据库中（必要参数）
     * @param key_name 存的数据的字段名（必要参数）
     */
    public synchronized int getIntCacheByAccount(String db_name, String key_name, int defaultVal) {
        // Same store and key as the two-argument int read; defaultVal goes to the helper
        // unchanged.
        return new LocalPreferencesHelper(BaseApplication.app, db_name + mAccount.getUuid()).getInt(key_name, defaultVal);
    }

    /**
     * 根据db_name和key_name获取本地缓存的float型数据
     * 
     * @param db_name 存的数据在哪个数据库中（必要参数）
     * @param key_name 存的数据的字段名（必要参数）
     */
    public synchronized float getFloatCacheByAccount(String db_name, String key_name) {
        // Float reads have only this no-default form. Reads and writes meet only when both the
        // suffixed store name and the key match those given to saveFloatCacheByAccount.
        return new LocalPreferencesHelper(BaseApplication.app, db_name + mAccount.getUuid()).getFloat(key_name);
    }

    /**
     * 根据db_name和key_name获取本地缓存的String型数据
     * 
     * @param db_name 存的数据在哪个数据库中（必要参数）
     * @param key_name 存的数据的字段名（必要参数）
     */
    public synchronized String getStringCacheByAccount(String db_name, String key_name) {
        // Returns the raw stored string. For an entry written by saveCacheByAccount this is the
        // GsonUtils-produced text, not a parsed object.
        return new LocalPreferencesHelper(BaseApplication.app, db_name + mAccount.getUuid()).getString(key_name);
    }
    
    /**
     * 根据db_name和key_name获取本地缓存的String型数据
     * 
     * @param db_name 存的数据在哪个数据库中（必要参数）
     * @param key_name 存的数据的字段名（必要参数）
     */
    public synchronized String getStringCacheByAccount(String db_name, String key_name, String defaultVal) {
        // defaultVal is passed straight to the helper; the store name is built as in the
        // two-argument form.
        return new LocalPreferencesHelper(BaseApplication.app, db_name + mAccount.getUuid()).getString(key_name, defaultVal);
    }

    /**
     * 根据db_name和key_name获取本地缓存的boolean型数据
     * 
     * @param db_name 存的数据在哪个数据库中（必要参数）
     * @param key_name 存的数据的字段名（必要参数）
     */
    public synchronized boolean getBooleanCacheByAccount(String db_name, String key_name) {
        // Boolean read from the suffixed store; the absent-key result is left to the helper's
        // getBoolean.
        return new LocalPreferencesHelper(BaseApplication.app, db_name + mAccount.getUuid()).getBoolean(key_name);
    }
    
    
    
    /**
     * 根据db_name和key_name获取本地缓存的boolean型数据
     * 
     * @param db_name 存的数据在哪个数据库中（必要参数）
     * @param key_name 存的数据的字段名（必要参数）
     */
    public synchronized boolean getBooleanCacheByAccount(String db_name, String key_name, boolean defaultValue) {
        // Same entry as the two-argument boolean read; defaultValue goes to the helper unchanged.
        return new LocalPreferencesHelper(BaseApplication.app, db_name + mAccount.getUuid()).getBoolean(key_name, defaultValue);
    }

    /**
     * 非通用的字段获取，根据字段名，通过json解析获取一个缓存的数据对象(从默认的数据库中读取)<br>
     * 
     * @param cls 传一个类对象，例如getCacheToCommonDBByAccount(TestClass.class,
     *            "cache")
     * @param key_name 存的数据的字段名（必要参数）
     * @return 缓存的数据
     * 
     */
    public synchronized <T> T getCacheToCommonDBByAccount(Class<T> cls, String key_name) {
        // "common" becomes db_name, so the store actually opened is "common" plus the uuid. That
        // is a different store from the unsuffixed "common" used by getCacheToCommonDB, so a key
        // saved through one path is not visible through the other.
        return getCacheByAccount(cls, "common", key_name);
    }

    /**
     * 根据key_name获取本地缓存的long型数据(从默认的数据库中读取)
     * 
     * @param key_name 存的数据的字段名（必要参数）
     */
    public synchronized long getLongCacheToCommonDBByAccount(String key_name) {
        // Delegates to the suffixed long read. It re-enters this instance's monitor, which Java
        // allows because synchronized locks are reentrant.
        return getLongCacheByAccount("common", key_name);
    }

    /**
     * 根据key_name获取本地缓存的int型数据(从默认的数据库中读取)
     * 
     * @param key_name 存的数据的字段名（必要参数）
     */
    public synchronized int getIntCacheToCommonDBByAccount(String key_name) {
        // Opens "common" plus uuid, for example "commonu1" when the uuid is "u1".
        return getIntCacheByAccount("common", key_name);
    }

    /**
     * 根据key_name获取本地缓存的float型数据(从默认的数据库中读取)
     * 
     * @param key_name 存的数据的字段名（必要参数）
     */
    public synchronized float getFloatCacheToCommonDBByAccount(String key_name) {
        // Float read from the account's own "common" store; there is no overload with a default.
        return getFloatCacheByAccount("common", key_name);
    }

    /**
     * 根据key_name获取本地缓存的String型数据(从默认的数据库中读取)
     * 
     * @param key_name 存的数据的字段名（必要参数）
     */
    public synchronized String getStringCacheToCommonDBByAccount(String key_name) {
        // Returns the raw string from the account-suffixed "common" store.
        return getStringCacheByAccount("common", key_name);
    }

    /**
     * 根据key_name获取本地缓存的boolean型数据(从默认的数据库中读取)
     * 
     * @param key_name 存的数据的字段名（必要参数）
     */
    public synchronized boolean getBooleanCacheToCommonDBByAccount(String key_name) {
        // Boolean read from "common" plus uuid, with no caller-supplied default.
        return getBooleanCacheByAccount("common", key_name);
    }
    
    /**
     * 非通用的字段获取，根据数据库名和字段名，通过json解析获取一个缓存的数据对象<br>
     * 
     * @param cls 传一个类对象，例如getCache(TestClass.class, "testdb",
     *            "cache")
     * @param db_name 存的数据在哪个数据库中（必要参数）
     * @param key_name 存的数据的字段名（必要参数）
     * @return 缓存的数据
     * 
     */
    public synchronized <T> T getCache(Class<T> cls, String db_name, String key_name) {
        // Same JSON read as getCacheByAccount, but the store name is exactly db_name with no
        // suffix. Every manager, whatever its account, reads the same entry, and this path never
        // touches mAccount.
        return GsonUtils.getInstance().parseIfNull(cls, new LocalPreferencesHelper(BaseApplication.app, db_name).getString(key_name));
    }

    /**
     * 根据db_name和key_name获取本地缓存的long型数据
     * 
     * @param db_name 存的数据在哪个数据库中（必要参数）
     * @param key_name 存的数据的字段名（必要参数）
     */
    public synchronized long getLongCache(String db_name, String key_name) {
        // Unsuffixed store: the entry is shared across all accounts and works even when the
        // account is null.
        return new LocalPreferencesHelper(BaseApplication.app, db_name).getLong(key_name);
    }

    /**
     * 根据db_name和key_name获取本地缓存的int型数据
     * 
     * @param db_name 存的数据在哪个数据库中（必要参数）
     * @param key_name 存的数据的字段名（必要参数）
     */
    public synchronized int getIntCache(String db_name, String key_name) {
        // Reads db_name as given; saveIntCache with the same names writes this entry.
        return new LocalPreferencesHelper(BaseApplication.app, db_name).getInt(key_name);
    }

    /**
     * 根据db_name和key_name获取本地缓存的float型数据
     * 
     * @param db_name 存的数据在哪个数据库中（必要参数）
     * @param key_name 存的数据的字段名（必要参数）
     */
    public synchronized float getFloatCache(String db_name, String key_name) {
        // Float read from the shared, unsuffixed store.
        return new LocalPreferencesHelper(BaseApplication.app, db_name).getFloat(key_name);
    }

    /**
     * 根据db_name和key_name获取本地缓存的String型数据
     * 
     * @param db_name 存的数据在哪个数据库中（必要参数）
     * @param key_name 存的数据的字段名（必要参数）
     */
    public synchronized String getStringCache(String db_name, String key_name) {
        // Returns the raw string; saveCache entries come back here as their serialized text.
        return new LocalPreferencesHelper(BaseApplication.app, db_name).getString(key_name);
    }

    /**
     * 根据db_name和key_name获取本地缓存的boolean型数据
     * 
     * @param db_name 存的数据在哪个数据库中（必要参数）
     * @param key_name 存的数据的字段名（必要参数）
     */
    public synchronized boolean getBooleanCache(String db_name, String key_name) {
        // Boolean read from the shared store; the absent-key result is the helper's.
        return new LocalPreferencesHelper(BaseApplication.app, db_name).getBoolean(key_name);
    }

    /**
     * 非通用的字段获取，根据字段名，通过json解析获取一个缓存的数据对象(从默认的数据库中读取)<br>
     * 
     * @param cls 传一个类对象，例如getCacheToCommonDB(TestClass.class,
     *            "cache")
     * @param key_name 存的数据的字段名（必要参数）
     * @return 缓存的数据
     * 
     */
    public synchronized <T> T getCacheToCommonDB(Class<T> cls, String key_name) {
        // Reads the single "common" store shared by all accounts.
        return getCache(cls, "common", key_name);
    }

    /**
     * 根据key_name获取本地缓存的long型数据(从默认的数据库中读取)
     * 
     * @param key_name 存的数据的字段名（必要参数）
     */
    public synchronized long getLongCacheToCommonDB(String key_name) {
        // Shared "common" store, not the per-account "common" plus uuid.
        return getLongCache("common", key_name);
    }

    /**
     * 根据key_name获取本地缓存的int型数据(从默认的数据库中读取)
     * 
     * @param key_name 存的数据的字段名（必要参数）
     */
    public synchronized int getIntCacheToCommonDB(String key_name) {
        // Int read from the unsuffixed "common" store.
        return getIntCache("common", key_name);
    }

    /**
     * 根据key_name获取本地缓存的float型数据(从默认的数据库中读取)
     * 
     * @param key_name 存的数据的字段名（必要参数）
     */
    public synchronized float getFloatCacheToCommonDB(String key_name) {
        // Float read from the unsuffixed "common" store.
        return getFloatCache("common", key_name);
    }

    /**
     * 根据key_name获取本地缓存的String型数据(从默认的数据库中读取)
     * 
     * @param key_name 存的数据的字段名（必要参数）
     */
    public synchronized String getStringCacheToCommonDB(String key_name) {
        // String read from the unsuffixed "common" store.
        return getStringCache("common", key_name);
    }

    /**
     * 根据key_name获取本地缓存的boolean型数据(从默认的数据库中读取)
     * 
     * @param key_name 存的数据的字段名（必要参数）
     */
    public synchronized boolean getBooleanCacheToCommonDB(String key_name) {
        // Boolean read from the unsuffixed "common" store.
        return getBooleanCache("common", key_name);
    }

    /**
     * 非通用的字段及数据库保存，根据字段名、结果对象、数据库名，保存该对象到数据库<br>
     * 
     * @param result 数据对象（必要参数）
     * @param db_name 数据存入哪个数据库（必要参数）
     * @param key_name 数据存入哪个字段名（必要参数）
     */
    public synchronized <T> void saveCacheByAccount(T result, String db_name, String key_name) {
        // The helper is bound to this account's copy of db_name. Nothing is buffered in this
        // class; each call creates and drops its own helper.
        LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app, db_name + mAccount.getUuid());
        // The object is turned into a string by GsonUtils.parseIfNull before saveOrUpdate. It can
        // be read back as an object through getCacheByAccount with its class, or as text through
        // getStringCacheByAccount.
        helper.saveOrUpdate(key_name, GsonUtils.getInstance().parseIfNull(result));
    }
    
    /**
     * 非通用的字段及数据库保存，根据字段名、结果对象、数据库名，保存该对象到数据库<br>
     * 
     * @param result 数据对象（必要参数）
     * @param db_name 数据存入哪个数据库（必要参数）
     * @param key_name 数据存入哪个字段名（必要参数）
     */
    public synchronized void saveLongCacheByAccount(long result, String db_name, String key_name) {
        // Same suffixed store name scheme as the long readers, so getLongCacheByAccount with
        // identical db_name and key_name finds this value.
        LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app, db_name + mAccount.getUuid());
        // The long overload of saveOrUpdate stores the primitive directly, with no JSON step.
        helper.saveOrUpdate(key_name, result);
    }
    
    /**
     * 非通用的字段及数据库保存，根据字段名、结果对象、数据库名，保存该对象到数据库<br>
     * 
     * @param result 数据对象（必要参数）
     * @param db_name 数据存入哪个数据库（必要参数）
     * @param key_name 数据存入哪个字段名（必要参数）
     */
    public synchronized void saveIntCacheByAccount(int result, String db_name, String key_name) {
        // Store name is db_name plus uuid; pair with getIntCacheByAccount.
        LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app, db_name + mAccount.getUuid());
        helper.saveOrUpdate(key_name, result);
    }

    /**
     * 非通用的字段及数据库保存，根据字段名、结果对象、数据库名，保存该对象到数据库<br>
     * 
     * @param result 数据对象（必要参数）
     * @param db_name 数据存入哪个数据库（必要参数）
     * @param key_name 数据存入哪个字段名（必要参数）
     */
    public synchronized void saveFloatCacheByAccount(float result, String db_name, String key_name) {
        // Store name is db_name plus uuid; pair with getFloatCacheByAccount.
        LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app, db_name + mAccount.getUuid());
        helper.saveOrUpdate(key_name, result);
    }
    
    /**
     * 非通用的字段及数据库保存，根据字段名、结果对象、数据库名，保存该对象到数据库<br>
     * 
     * @param result 数据对象（必要参数）
     * @param db_name 数据存入哪个数据库（必要参数）
     * @param key_name 数据存入哪个字段名（必要参数）
     */
    public synchronized void saveBooleanCacheByAccount(boolean result, String db_name, String key_name) {
        // Store name is db_name plus uuid; pair with getBooleanCacheByAccount.
        LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app, db_name + mAccount.getUuid());
        helper.saveOrUpdate(key_name, result);
    }

    /**
     * 非通用的字段及数据库保存，根据字段名、结果对象、数据库名，保存该对象到数据库<br>
     * 
     * @param result 数据对象（必要参数）
     * @param db_name 数据存入哪个数据库（必要参数）
     * @param key_name 数据存入哪个字段名（必要参数）
     */
    public synchronized void saveStringCacheByAccount(String result, String db_name, String key_name) {
        // The string is stored as given, without the GsonUtils step that saveCacheByAccount
        // applies.
        LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app, db_name + mAccount.getUuid());
        helper.saveOrUpdate(key_name, result);
    }

    /**
     * 非通用的字段保存，根据字段名、结果对象，保存该对象到默认数据库<br>
     * 
     * @param result 数据对象（必要参数）
     * @param key_name 数据存入哪个字段名（必要参数）
     */
    public synchronized <T> void saveCacheByAccountToCommonDB(T result, String key_name) {
        // Writes to "common" plus uuid through the object path, so the value is serialized first.
        saveCacheByAccount(result, "common", key_name);
    }

    /**
     * 非通用的字段保存，根据字段名、结果对象，保存该对象到默认数据库<br>
     * 
     * @param result 数据对象（必要参数）
     * @param key_name 数据存入哪个字段名（必要参数）
     */
    public synchronized void saveLongCacheByAccountToCommonDB(long result, String key_name) {
        // Long write into the account's own "common" store.
        saveLongCacheByAccount(result, "common", key_name);
    }
    
    /**
     * 非通用的字段保存，根据字段名、结果对象，保存该对象到默认数据库<br>
     * 
     * @param result 数据对象（必要参数）
     * @param key_name 数据存入哪个字段名（必要参数）
     */
    public synchronized void saveIntCacheByAccountToCommonDB(int result, String key_name) {
        // Int write into "common" plus uuid.
        saveIntCacheByAccount(result, "common", key_name);
    }

    /**
     * 非通用的字段保存，根据字段名、结果对象，保存该对象到默认数据库<br>
     * 
     * @param result 数据对象（必要参数）
     * @param key_name 数据存入哪个字段名（必要参数）
     */
    public synchronized void saveFloatCacheByAccountToCommonDB(float result, String key_name) {
        // Float write into "common" plus uuid.
        saveFloatCacheByAccount(result, "common", key_name);
    }

    /**
     * 非通用的字段保存，根据字段名、结果对象，保存该对象到默认数据库<br>
     * 
     * @param result 数据对象（必要参数）
     * @param key_name 数据存入哪个字段名（必要参数）
     */
    public synchronized void saveBooleanCacheByAccountToCommonDB(boolean result, String key_name) {
        // Boolean write into "common" plus uuid.
        saveBooleanCacheByAccount(result, "common", key_name);
    }

    /**
     * 非通用的字段保存，根据字段名、结果对象，保存该对象到默认数据库<br>
     * 
     * @param result 数据对象（必要参数）
     * @param key_name 数据存入哪个字段名（必要参数）
     */
    public synchronized void saveStringCacheByAccountToCommonDB(String result, String key_name) {
        // Raw string write into "common" plus uuid.
        saveStringCacheByAccount(result, "common", key_name);
    }
    
    /**
     * 非通用的字段及数据库保存，根据字段名、结果对象、数据库名，保存该对象到数据库<br>
     * 
     * @param result 数据对象（必要参数）
     * @param db_name 数据存入哪个数据库（必要参数）
     * @param key_name 数据存入哪个字段名（必要参数）
     */
    public synchronized <T> void saveCache(T result, String db_name, String key_name) {
        // The store name is db_name exactly, so the entry is shared by every account and mAccount
        // is not read.
        LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app, db_name);
        // Serialized through GsonUtils just as in saveCacheByAccount; getCache with the same names
        // reads it back.
        helper.saveOrUpdate(key_name, GsonUtils.getInstance().parseIfNull(result));
    }

    /**
     * 非通用的字段及数据库保存，根据字段名、结果对象、数据库名，保存该对象到数据库<br>
     * 
     * @param result 数据对象（必要参数）
     * @param db_name 数据存入哪个数据库（必要参数）
     * @param key_name 数据存入哪个字段名（必要参数）
     */
    public synchronized void saveLongCache(long result, String db_name, String key_name) {
        // Writes the long to the shared, unsuffixed store.
        LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app, db_name);
        helper.saveOrUpdate(key_name, result);
    }

    /**
     * 非通用的字段及数据库保存，根据字段名、结果对象、数据库名，保存该对象到数据库<br>
     * 
     * @param result 数据对象（必要参数）
     * @param db_name 数据存入哪个数据库（必要参数）
     * @param key_name 数据存入哪个字段名（必要参数）
     */
    public synchronized void saveIntCache(int result, String db_name, String key_name) {
        // Writes the int to the shared, unsuffixed store.
        LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app, db_name);
        helper.saveOrUpdate(key_name, result);
    }

    /**
     * 非通用的字段及数据库保存，根据字段名、结果对象、数据库名，保存该对象到数据库<br>
     * 
     * @param result 数据对象（必要参数）
     * @param db_name 数据存入哪个数据库（必要参数）
     * @param key_name 数据存入哪个字段名（必要参数）
     */
    public synchronized void saveFloatCache(float result, String db_name, String key_name) {
        // Writes the float to the shared, unsuffixed store.
        LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app, db_name);
        helper.saveOrUpdate(key_name, result);
    }

    /**
     * 非通用的字段及数据库保存，根据字段名、结果对象、数据库名，保存该对象到数据库<br>
     * 
     * @param result 数据对象（必要参数）
     * @param db_name 数据存入哪个数据库（必要参数）
     * @param key_name 数据存入哪个字段名（必要参数）
     */
    public synchronized void saveBooleanCache(boolean result, String db_name, String key_name) {
        // Writes the boolean to the shared, unsuffixed store.
        LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app, db_name);
        helper.saveOrUpdate(key_name, result);
    }

    /**
     * 非通用的字段及数据库保存，根据字段名、结果对象、数据库名，保存该对象到数据库<br>
     * 
     * @param result 数据对象（必要参数）
     * @param db_name 数据存入哪个数据库（必要参数）
     * @param key_name 数据存入哪个字段名（必要参数）
     */
    public synchronized void saveStringCache(String result, String db_name, String key_name) {
        // Writes the string to the shared, unsuffixed store with no serialization step.
        LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app, db_name);
        helper.saveOrUpdate(key_name, result);
    }

    /**
     * 非通用的字段保存，根据字段名、结果对象，保存该对象到默认数据库<br>
     * 
     * @param result 数据对象（必要参数）
     * @param key_name 数据存入哪个字段名（必要参数）
     */
    public synchronized <T> void saveCacheToCommonDB(T result, String key_name) {
        // Targets the single "common" store shared by all accounts.
        saveCache(result, "common", key_name);
    }

    /**
     * 非通用的字段保存，根据字段名、结果对象，保存该对象到默认数据库<br>
     * 
     * @param result 数据对象（必要参数）
     * @param key_name 数据存入哪个字段名（必要参数）
     */
    public synchronized void saveLongCacheToCommonDB(long result, String key_name) {
        // Long write into the shared "common" store.
        saveLongCache(result, "common", key_name);
    }

    /**
     * 非通用的字段保存，根据字段名、结果对象，保存该对象到默认数据库<br>
     * 
     * @param result 数据对象（必要参数）
     * @param key_name 数据存入哪个字段名（必要参数）
     */
    public synchronized void saveIntCacheToCommonDB(int result, String key_name) {
        // Int write into the shared "common" store.
        saveIntCache(result, "common", key_name);
    }

    /**
     * 非通用的字段保存，根据字段名、结果对象，保存该对象到默认数据库<br>
     * 
     * @param result 数据对象（必要参数）
     * @param key_name 数据存入哪个字段名（必要参数）
     */
    public synchronized void saveFloatCacheToCommonDB(float result, String key_name) {
        // Float write into the shared "common" store.
        saveFloatCache(result, "common", key_name);
    }

    /**
     * 非通用的字段保存，根据字段名、结果对象，保存该对象到默认数据库<br>
     * 
     * @param result 数据对象（必要参数）
     * @param key_name 数据存入哪个字段名（必要参数）
     */
    public synchronized void saveBooleanCacheToCommonDB(boolean result, String key_name) {
        // Boolean write into the shared "common" store.
        saveBooleanCache(result, "common", key_name);
    }

    /**
     * 非通用的字段保存，根据字段名、结果对象，保存该对象到默认数据库<br>
     * 
     * @param result 数据对象（必要参数）
     * @param key_name 数据存入哪个字段名（必要参数）
     */
    public synchronized void saveStringCacheToCommonDB(String result, String key_name) {
        // String write into the shared "common" store.
        saveStringCache(result, "common", key_name);
    }

    /**
     * 非通用的字段及数据库清除，根据字段名、数据库名，清除该字段<br>
     * 
     * @param db_name 数据存入哪个数据库（必要参数）
     * @param key_name 数据存入哪个字段名（必要参数）
     */
    public synchronized <T> void clearCacheByAccount(String db_name, String key_name) {
        // Opens only the account-suffixed store; the unsuffixed store with the same db_name is
        // left untouched.
        LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app, db_name + mAccount.getUuid());
        // del removes just key_name; other keys in the store remain.
        helper.del(key_name);
    }

    /**
     * 非通用的字段清除，根据字段名，从默认数据库清除该字段<br>
     * 
     * @param key_name 数据存入哪个字段名（必要参数）
     */
    public synchronized <T> void clearCacheByAccountToCommonDB(String key_name) {
        // Removes key_name from "common" plus uuid only.
        clearCacheByAccount("common", key_name);
    }

    /**
     * 非通用的字段及数据库清除，根据字段名、数据库名，清除该字段<br>
     * 
     * @param db_name 数据存入哪个数据库（必要参数）
     * @param key_name 数据存入哪个字段名（必要参数）
     */
    public synchronized <T> void clearCache(String db_name, String key_name) {
        // Removes from the shared store, which affects every account reading that entry.
        LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app, db_name);
        helper.del(key_name);
    }

    /**
     * 非通用的字段清除，根据字段名，从默认数据库清除该字段<br>
     * 
     * @param key_name 数据存入哪个字段名（必要参数）
     */
    public synchronized <T> void clearCacheToCommonDB(String key_name) {
        // Deletes key_name from the shared "common" store.
        clearCache("common", key_name);
    }

    /**
     * 非通用的字段及数据库清除，根据数据库名，清除该数据库<br>
     * 
     * @param db_name 数据存入哪个数据库（必要参数）
     */
    public synchronized <T> void clearCacheByAccount(String db_name) {
        // The one-argument overload empties a whole store, whereas the two-argument
        // clearCacheByAccount removes a single key.
        LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app, db_name + mAccount.getUuid());
        // clear empties the whole of db_name plus uuid, for example every key in "testdbu1".
        helper.clear();
    }

    /**
     * 非通用的字段清除，清除默认数据库
     */
    public synchronized <T> void clearCacheByAccountToCommonDB() {
        // Empties "common" plus uuid; the shared "common" store keeps its entries.
        clearCacheByAccount("common");
    }

    /**
     * 非通用的字段及数据库清除，根据数据库名，清除该数据库<br>
     * 
     * @param db_name 数据存入哪个数据库（必要参数）
     */
    public synchronized <T> void clearCache(String db_name) {
        // Empties the shared store named db_name for all accounts at once.
        LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app, db_name);
        helper.clear();
    }

    /**
     * 非通用的字段清除，清除默认数据库
     */
    public synchronized <T> void clearCacheToCommonDB() {
        // Empties the shared "common" store; per-account "common" stores are not affected.
        clearCache("common");
    }

    /**
     * 将公共数据库及当前账号的各数据库写入磁盘
     */
    public synchronized void commmitToDisk() {
        // Thirteen base names are committed in a fixed order, first as plain names and then each
        // again with the uuid appended, 26 stores in all. A store opened under any other name
        // through the methods above is not flushed here, so a new store name needs an entry in
        // both halves.
        LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app, "common");
        helper.commmitToDisk();
        
        helper = new LocalPreferencesHelper(BaseApplication.app, "host");
        helper.commmitToDisk();
        
        helper = new LocalPreferencesHelper(BaseApplication.app, "LastLoginAccount");
        helper.commmitToDisk();
        
        helper = new LocalPreferencesHelper(BaseApplication.app, "LoginAccount");
        helper.commmitToDisk();
        
        // Names ending in an underscore are committed here as the bare name and below as name plus
        // uuid, for example "Chat_Draft_" and "Chat_Draft_u1".
        helper = new LocalPreferencesHelper(BaseApplication.app, "Chat_Draft_");
        helper.commmitToDisk();
        
        helper = new LocalPreferencesHelper(BaseApplication.app, "Chat_Setting_");
        helper.commmitToDisk();
        
        helper = new LocalPreferencesHelper(BaseApplication.app, "updatedContact_");
        helper.commmitToDisk();
        
        helper = new LocalPreferencesHelper(BaseApplication.app, "statistics");
        helper.commmitToDisk();
        
        helper = new LocalPreferencesHelper(BaseApplication.app, "LastClientLocation");
        helper.commmitToDisk();
        
        helper = new LocalPreferencesHelper(BaseApplication.app, "face");
        helper.commmitToDisk();
        
        helper = new LocalPreferencesHelper(BaseApplication.app, "hardware");
        helper.commmitToDisk();
        
        helper = new LocalPreferencesHelper(BaseApplication.app, "news");
        helper.commmitToDisk();
        
        helper = new LocalPreferencesHelper(BaseApplication.app, "skin_plugin_pref");
        helper.commmitToDisk();
        
        // From here on each name carries the uuid suffix, matching how the ...ByAccount methods
        // name their stores. If the account is null, the exception arises here, after the thirteen
        // unsuffixed stores were already committed.
        helper = new LocalPreferencesHelper(BaseApplication.app, "common" + mAccount.getUuid());
        helper.commmitToDisk();
        
        helper = new LocalPreferencesHelper(BaseApplication.app, "host" + mAccount.getUuid());
        helper.commmitToDisk();
        
        helper = new LocalPreferencesHelper(BaseApplication.app, "LastLoginAccount" + mAccount.getUuid());
        helper.commmitToDisk();
        
        helper = new LocalPreferencesHelper(BaseApplication.app, "LoginAccount" + mAccount.getUuid());
        helper.commmitToDisk();
        
        helper = new LocalPreferencesHelper(BaseApplication.app, "Chat_Draft_" + mAccount.getUuid());
        helper.commmitToDisk();
        
        helper = new LocalPreferencesHelper(BaseApplication.app, "Chat_Setting_" + mAccount.getUuid());
        helper.commmitToDisk();
        
        helper = new LocalPreferencesHelper(BaseApplication.app, "updatedContact_" + mAccount.getUuid());
        helper.commmitToDisk();
        
        helper = new LocalPreferencesHelper(BaseApplication.app, "statistics" + mAccount.getUuid());
        helper.commmitToDisk();
        
        helper = new LocalPreferencesHelper(BaseApplication.app, "LastClientLocation" + mAccount.getUuid());
        helper.commmitToDisk();
        
        helper = new LocalPreferencesHelper(BaseApplication.app, "face" + mAccount.getUuid());
        helper.commmitToDisk();
        
        helper = new LocalPreferencesHelper(BaseApplication.app, "hardware" + mAccount.getUuid());
        helper.commmitToDisk();
        
        helper = new LocalPreferencesHelper(BaseApplication.app, "news" + mAccount.getUuid());
        helper.commmitToDisk();
        
        helper = new LocalPreferencesHelper(BaseApplication.app, "skin_plugin_pref" + mAccount.getUuid());
        // Last per-account store. All 26 commits run in sequence under the instance lock, so other
        // calls on this manager wait until the flush ends.
        helper.commmitToDisk();
    }
}
