/*
 * Exposes the account and user-relation operations as one shared controller: login and session
 * refresh, registration, profile edits, follow, special follow and block, contact syncing, and
 * many paged server lists. Each public method returns a Controller at once and reports to its
 * Listener through callStart, then optional callCacheComplete or callCacheFail, then callNext and
 * callComplete, or callError. Reads usually serve the memory cache on the caller's thread, then
 * the file or DB cache on a background queue, then HTTP, and then store the HTTP result for next
 * time. Many edits change the Account or UserBean and post EventBus events before the request,
 * then undo both in the catch blocks. Login and register turn the server reply into the current
 * login Account and cache the returned host addresses.
 */
package callara.client.android.library.controller;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.AttentionUserBean;
import callara.client.android.library.bean.CityBean;
import callara.client.android.library.bean.CollectBean;
import callara.client.android.library.bean.ConditionListBean;
import callara.client.android.library.bean.ContactUserBean;
import callara.client.android.library.bean.ContentBean;
import callara.client.android.library.bean.DeliveryAddressBean;
import callara.client.android.library.bean.FansUserBean;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.InviteFriendsBean;
import callara.client.android.library.bean.NoteBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.bean.ProvinceBean;
import callara.client.android.library.bean.SinaFriendBean;
import callara.client.android.library.bean.UpdateResourceBean;
import callara.client.android.library.bean.UpdateResourceResultBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.bean.UserWalletInfo;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AccountInfoChangeEvent;
import callara.client.android.library.events.AccountInfoCompletenessEvent;
import callara.client.android.library.events.AttentionUnSpecialEvent;
import callara.client.android.library.events.BlackUserSetEvent;
import callara.client.android.library.events.BlackUserUnSetEvent;
import callara.client.android.library.events.CollectAddEvent;
import callara.client.android.library.events.CollectDeleteEvent;
import callara.client.android.library.events.ShowNotifycationEvent;
import callara.client.android.library.events.SpecialAttentionEvent;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.events.message.ChatRecordChangeEvent;
import callara.client.android.library.events.person.UserInfoUpdateEvent;
import callara.client.android.library.http.bean.AuthInfoBean;
import callara.client.android.library.http.bean.ChatPrivacyBean;
import callara.client.android.library.http.bean.GetBindAccountsBean;
import callara.client.android.library.http.bean.GetBlackUserList;
import callara.client.android.library.http.bean.GetChatBackGroundListBean;
import callara.client.android.library.http.bean.GetContactUsersBean;
import callara.client.android.library.http.bean.GetDeliveryAddressBean;
import callara.client.android.library.http.bean.GetDeliveryAddressListBean;
import callara.client.android.library.http.bean.GetMyCollectsBean;
import callara.client.android.library.http.bean.GetMyPostsBean;
import callara.client.android.library.http.bean.GetRecommendUsersBean;
import callara.client.android.library.http.bean.GetSinaFriendsBean;
import callara.client.android.library.http.bean.GetUpdateResourceResultsBean;
import callara.client.android.library.http.bean.GetUserAttentionsBean;
import callara.client.android.library.http.bean.GetUserCommentsBean;
import callara.client.android.library.http.bean.GetUserFansesBean;
import callara.client.android.library.http.bean.GetUserFriendsBean;
import callara.client.android.library.http.bean.LoginBean;
import callara.client.android.library.http.bean.SysUserInfoBean;
import callara.client.android.library.http.bean.UploadContactsBean;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.http.bean.UserListBean;
import callara.client.android.library.http.bean.VerifyCodeBean;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.store.local.cache.CacheResult;
import callara.client.android.library.store.local.sharepre.BusinessPreferencesStore;
import callara.client.android.library.store.local.sharepre.SystemPreferencesStore;
import callara.client.android.library.store.remote.HttpBusinessStore;
import callara.client.android.library.store.remote.HttpSinaStore;
import callara.client.android.library.store.remote.HttpUserStore;
import callara.client.android.library.store.remote.core.LoginReq;
import callara.client.android.library.store.remote.core.RegisterReq;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.support.EventBusUtil;
import callara.client.android.utils.AndroidUtils;
import callara.client.android.utils.DeviceUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.code.MD5;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import yourpet.client.android.controller.R;
import yourpet.client.android.sign.NativeLibUtil;

public class UserController extends BaseControllers {

	/**
	 * Uses the holder idiom: the JVM initializes SingletonHolder once, on the first call here, so
	 * every caller, on any thread, gets the same instance without locking.
	 */
	public static UserController getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private static class SingletonHolder {
		public static final UserController INSTANCE = new UserController();
	}

	/**
	 * Private so that SingletonHolder.INSTANCE is the only instance; other code must go through
	 * getInstance().
	 */
	private UserController() {
	}

	//id号为1~20000的用户是系统管理员
	public boolean isSpecialUser(final long uid) {
		// Both ends are inclusive: 1 and 20000 return true, while 0, negative ids and 20001 return
		// false.
		return uid >= 1L && uid <= 20000L;
	}

	public boolean isSpecialUserAdmin(final long uid) {
		// True for exactly one uid, 10006. That uid also lies inside the isSpecialUser range and
		// the isSpecialUserNotChat range, so a caller that checks all three gets true from each.
		return uid == 10006L;
	}

	public boolean isSpecialUserNotChat(final long uid) {
		// Inclusive range of 24 ids, 10002 through 10025, all inside the isSpecialUser range. For
		// example 10001 is special but not in this set, and 10025 is in it.
		return uid >= 10002L && uid <= 10025L;
	}

	/**
	 * A thin wrapper: runCommandController runs the ControllerRunnable, and the Boolean from the
	 * store call becomes the value the listener receives. As in every store call in this class,
	 * the controller's tag is passed along with the request.
	 */
	public Controller updatePushToken(final Account account, final String token, final int type, Listener<Boolean> listener) {
		return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

			@Override
			public Boolean run(final Controller controller) {
				return account.getHttpStoreManager().getStore(HttpUserStore.class).updatePushToken(controller.getTag(), token, type);
			}
		});
	}

	/**
	 * Runs on a background thread and has no listener. It sends the saved last-update times for
	 * resource types 1 and 3 in a single request. For each returned entry with status 1, it starts
	 * the matching face or occupation check, and the new time is saved only when that check
	 * completes. Because of that, an interrupted check leaves the old time in place and the next
	 * run asks again. Any exception is only logged, so callers never learn whether the update
	 * happened.
	 */
	public void initUpdateResource() {
		runToAsyncThread(new Runnable() {

			@Override
			public void run() {
				try {

					// The account is read when the delayed task runs, not when initUpdateResource
					// is called, so a login that happens in between is the one whose stored times
					// are used.
					final Account account = AccountManager.getInstance().getLoginAccount();
					// 1: 表情资源, 3: 职业资源
					final UpdateResourceBean updateFaceResourceBean = BusinessPreferencesStore.getLastUpdateResourceTimes(account, 1);
					final UpdateResourceBean updateJobsResourceBean = BusinessPreferencesStore.getLastUpdateResourceTimes(account, 3);
					// Array order does not matter: server results are matched back to these beans
					// by type, not by position.
					final UpdateResourceBean[] updateResourceBeans = new UpdateResourceBean[] { updateFaceResourceBean,
							updateJobsResourceBean };
					final List<Map<String, Object>> updateParams = new ArrayList<>();
					for (final UpdateResourceBean updateResourceBean : updateResourceBeans) {
						// Each entry becomes a map such as {"type": 1, "updateTime": <saved
						// time>}; the server receives a list of two such maps.
						Map<String, Object> updateParam = new HashMap<>();
						updateParam.put("type", updateResourceBean.type);
						updateParam.put("updateTime", updateResourceBean.lastUpdateTime);
						updateParams.add(updateParam);
					}
					final GetUpdateResourceResultsBean getUpdateResourceResultsBean = account.getHttpStoreManager()
							.getStore(HttpBusinessStore.class).updateResource(null, updateParams);
					// A null reply, a null latest list, or an empty latest list all mean there is
					// nothing to do, and no saved time changes.
					if (getUpdateResourceResultsBean != null && getUpdateResourceResultsBean.latest != null
							&& !getUpdateResourceResultsBean.latest.isEmpty()) {
						for (final UpdateResourceResultBean updateResourceResultBean : getUpdateResourceResultsBean.latest) {
							for (final UpdateResourceBean updateResourceBeanTmp : updateResourceBeans) {
								if (updateResourceBeanTmp.type == updateResourceResultBean.type) {
									// Only status 1 starts a check. Types other than 1 and 3
									// cannot match, because only those two beans were sent.
									if (updateResourceBeanTmp.type == 1 && updateResourceResultBean.status == 1) {
										FaceController.getInstance().checkFaceUpdate(account, new Listener<Boolean>() {

											@Override
											public void onComplete(final Controller controller) {
												// Mutates the bean taken from the array and then
												// saves it, so the stored time moves forward only
												// after FaceController reports completion. Example:
												// saved 100, server 250, so 250 is written only in
												// onComplete.
												updateResourceBeanTmp.lastUpdateTime = updateResourceResultBean.updateTime;
												BusinessPreferencesStore.saveLastUpdateResourceTimes(account, updateResourceBeanTmp);
											}
										});
									} else if (updateResourceBeanTmp.type == 3 && updateResourceResultBean.status == 1) {
										OccupationController.getInstance().checkOccupationUpdate(account, new Listener<Boolean>() {

											@Override
											public void onComplete(final Controller controller) {
												// Same rule for the occupation resource: the new
												// time is stored only after checkOccupationUpdate
												// completes.
												updateResourceBeanTmp.lastUpdateTime = updateResourceResultBean.updateTime;
												BusinessPreferencesStore.saveLastUpdateResourceTimes(account, updateResourceBeanTmp);
											}
										});
									}
								}
							}
						}
					}
				} catch (final ClientException e) {
					// Both catch blocks only log. No retry is scheduled, and the saved times stay
					// as they were.
					LogUtils.d("Init", "更新应用资源失败");
				} catch (final Exception e) {
					LogUtils.d("Init", "更新应用资源失败");
				}
			}
		}, 10000L);
	}

	/**
	 * Creates the Controller itself instead of using runCommandController, because a successful
	 * login must also save the account, save the host settings and call app.login before the
	 * listener hears about it. A ClientException reaches the listener unchanged; any other
	 * exception is replaced with a ClientException built from a string resource.
	 */
	public Controller login(final Account vistorAccount, final int loginType, final String userName, final String passWord,
			final String token, final long expireTime, final String countryCode, final String verifyCode, Listener<Boolean> listener) {
		final Controller controller = new Controller(vistorAccount, listener);
		callStart(controller);
		runToAsyncThread(new Runnable() {

			@Override
			public void run() {
				try {
					// The OS version, installation id, MAC, model and the device JSON all go with
					// the login request; relogin gathers the same values the same way.
					final String sysVer = "Android " + AndroidUtils.getPlatformVersion();
					final String sysMac = BaseApplication.app.getInstallationId();
					final String deviceMac = DeviceUtils.getMac(BaseApplication.app);
					final String sysModel = DeviceUtils.getDeviceModel();
					// A blank password becomes an empty string, so logins without a password send
					// nothing to hash. Otherwise only the password is lowercased and the username
					// is appended unchanged, e.g. "Abc" with "Alice" gives "abcAlice" before
					// getPassword. The derived value is what saveLoginAccount stores, and relogin
					// sends it back later.
					final String password = TextUtils.isEmpty(passWord) ? "" : getPassword(passWord.toLowerCase() + userName);
					// Passes the literal mode 1 here, where relogin passes 2, and gives the
					// caller's verifyCode.
					final LoginBean result = vistorAccount
							.getHttpStoreManager()
							.getStore(HttpUserStore.class)
							.login(controller.getTag(),
									new LoginReq(loginType, userName, password, token, expireTime, countryCode), 1, sysVer, sysMac, sysModel, deviceMac,
									getDeviceInfoJsonObject(), verifyCode);
					// Must run before saveLoginSetting. saveLoginSetting reads AccountManager's
					// login account when it flags disabled id 3, and saveLoginAccount is what
					// makes the new account the login account.
					saveLoginAccount(loginType, userName, password, token, expireTime, countryCode, result);
					saveLoginSetting(result);
					// app.login(false) runs before callNext, so any listener work sees the
					// application already in the logged-in state.
					BaseApplication.app.login(false);
					callNext(controller, true);
					callComplete(controller);
				} catch (final ClientException e) {
					callError(controller, e);
				} catch (final Exception e) {
					callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2371)));
				}
			}
		});
		return controller;
	}

	/**
	 * Refreshes the session with the stored credentials. When BaseApplication.IS_AUTH_SUCCESS is
	 * true, or when the current login account has a different uid, the task returns after
	 * callStart with no next, complete or error callback. Callers must not wait on this listener
	 * in those cases.
	 */
	public Controller relogin(final Account account, Listener<Boolean> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		runToAsyncThreadWithHttp(new Runnable() {

			@Override
			public void run() {
				try {
					if (!BaseApplication.IS_AUTH_SUCCESS) {
						final Account currentAccount = AccountManager.getInstance().getLoginAccount();
						// Stops a refresh started for an account that is no longer the logged-in
						// one; otherwise the other account's session would be overwritten.
						if (currentAccount.getUid() != account.getUid()) {
							return;
						}
						LogUtils.d("Petstar_Auth", "开始更换SessionKey");
						final String sysVer = "Android " + AndroidUtils.getPlatformVersion();
						final String sysMac = BaseApplication.app.getInstallationId();
						final String deviceMac = DeviceUtils.getMac(BaseApplication.app);
						final String sysModel = DeviceUtils.getDeviceModel();
						// Sends the stored password as it is, because it was already derived by
						// getPassword at login or register. It uses mode 2 and an empty verify
						// code.
						final LoginBean result = account.getHttpStoreManager().getStore(HttpUserStore.class)
								.login(controller.getTag(), new LoginReq(account.getLoginType(), account.getUserName(), account.getPassword(),
										account.getThirdToken(), account.getThirdExpireTime(), account.getCountryCode()), 2, sysVer, sysMac,
										sysModel, deviceMac, getDeviceInfoJsonObject(), "");
						// Uses updateLoginAccount rather than saveLoginAccount, so the stored
						// credentials are kept and only the session key and profile fields are
						// replaced.
						updateLoginAccount(result);
						saveLoginSetting(result);
						LogUtils.d("Petstar_Auth", "SessionKey更换成功");
						// Passes true, where login and register pass false.
						BaseApplication.app.login(true);
						callNext(controller, true);
						callComplete(controller);
					}
				} catch (final ClientException e) {
					callError(controller, e);
				} catch (final Exception e) {
					callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2371)));
				}
			}
		});
		return controller;
	}

	/**
	 * Only makes the server call. No local account or cache state is changed by this method.
	 */
	public Controller logout(final Account account, Listener<Boolean> listener) {
		return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

			@Override
			public Boolean run(final Controller controller) {
				return account.getHttpStoreManager().getStore(HttpUserStore.class).logout(controller.getTag());
			}
		});
	}

	/**
	 * Same shape as login, but it also sends the last known location and a city, and the listener
	 * receives the whole LoginBean instead of a Boolean, so the caller can read fields such as
	 * jumpPage.
	 */
	public Controller register(final Account vistorAccount, final int registerType, final String userName, final String passWord,
			final String token, final long expireTime, final String thirdName, final String verifyCode, final String countryCode,
			final String nickName, final String photoUrl, final int gender, final int city, Listener<LoginBean> listener) {
		final Controller registerController = new Controller(vistorAccount, listener);
		callStart(registerController);
		runToAsyncThread(new Runnable() {

			@Override
			public void run() {
				try {
					final ClientLocation clientLocation = ClientLocationStore.getInstance().getLastClientLocation();
					// Degrees are scaled by a million and truncated to a long, e.g. latitude
					// 31.2304 becomes 31230400. With no stored location, both lat and lng are 0
					// and addr is empty.
					final long lat = clientLocation == null ? 0 : (long) (clientLocation.latitude * 1e6);
					final long lng = clientLocation == null ? 0 : (long) (clientLocation.longitude * 1e6);
					// Any city of 0 or more is sent as given. A negative city falls back to the
					// location's cityId, or to 0 without a location, e.g. city -1 with location
					// cityId 289 sends 289.
					final int newCity = city >= 0 ? city : (clientLocation == null ? 0 : clientLocation.cityId);
					final String addr = clientLocation == null ? "" : clientLocation.toString();
					final String sysVer = "Android " + AndroidUtils.getPlatformVersion();
					final String sysMac = BaseApplication.app.getInstallationId();
					final String deviceMac = DeviceUtils.getMac(BaseApplication.app);
					final String sysModel = DeviceUtils.getDeviceModel();
					// Same password derivation as login, so a password set here matches what a
					// later login with the same username sends.
					final String password = TextUtils.isEmpty(passWord) ? "" : getPassword(passWord.toLowerCase() + userName);
					final LoginBean result = vistorAccount
							.getHttpStoreManager()
							.getStore(HttpUserStore.class)
							.register(
									registerController.getTag(),
									new RegisterReq(registerType, userName, password, token, expireTime, verifyCode, countryCode), thirdName, nickName,
									photoUrl, gender, newCity, sysVer, sysMac, sysModel, deviceMac, getDeviceInfoJsonObject(), lat, lng, addr);
					// The account and host settings are saved before jumpPage is parsed. If
					// parsing fails, these saves have already been made when the generic catch
					// reports the error.
					saveLoginAccount(registerType, userName, password, token, expireTime, countryCode, result);
					saveLoginSetting(result);
					final String jumpPage = result.jumpPage;
					if (!TextUtils.isEmpty(jumpPage)) {
						// jumpPage is a comma-separated list of ids. Empty segments are skipped
						// and unknown ids are ignored, e.g. "1,,3" sets
						// REGISTER_OPEN_SUBMIT_ACCOUNT_INFO and REGISTER_OPEN_RECOMMEND_USER. A
						// non-numeric segment throws NumberFormatException, which ends in the
						// generic catch.
						final String[] jumpPageArray = jumpPage.split(",");
						for (final String jumpPageText : jumpPageArray) {
							if (!TextUtils.isEmpty(jumpPageText)) {
								final int jumpPageId = Integer.valueOf(jumpPageText);
								if (jumpPageId == 1) {
									// These static flags are only ever set to true in this method;
									// nothing shown here clears them.
									BaseApplication.REGISTER_OPEN_SUBMIT_ACCOUNT_INFO = true;
								} else if (jumpPageId == 2) {
									BaseApplication.REGISTER_OPEN_ADD_PET = true;
								} else if (jumpPageId == 3) {
									BaseApplication.REGISTER_OPEN_RECOMMEND_USER = true;
								}
							}
						}
					}
					BaseApplication.app.login(false);
					callNext(registerController, result);
					callComplete(registerController);
				} catch (final ClientException e) {
					callError(registerController, e);
				} catch (final Exception e) {
					callError(registerController, new ClientException(PetStringUtil.getString(R.string.pet_text_2376)));
				}
			}
		});
		return registerController;
	}

	// 保存登录账号信息
	private void saveLoginAccount(final int loginType, final String userName, final String password, final String thirdToken,
			final long thirdExpireTime, final String countryCode, final LoginBean result) {
		// Starts from a new Account keyed by the uid the server returned, so the result must
		// include user; a null user throws and is reported to the caller's listener.
		final Account newLoginAccount = Account.newAccount(result.user.uid);
		newLoginAccount.setLoginType(loginType);
		newLoginAccount.setUserName(userName);
		// Receives the already derived password, never the raw one, which is why relogin can send
		// it back without hashing again.
		newLoginAccount.setPassword(password);
		newLoginAccount.setThirdToken(thirdToken);
		newLoginAccount.setThirdExpireTime(thirdExpireTime);
		newLoginAccount.setCountryCode(countryCode);
		newLoginAccount.setUid(result.user.uid);
		newLoginAccount.setSessionKey(result.sessionId);
		saveLoginAccountUserInfo(newLoginAccount, result);
		// Makes this account the current login account; saveLoginSetting depends on this having
		// happened.
		newLoginAccount.updateToLoginAccount();
		// The last login username is remembered only for login type 1; other types leave the
		// stored name alone.
		if (newLoginAccount.getLoginType() == 1) {
			AccountManager.getInstance().saveLastLoginAccountUserName(newLoginAccount.getUserName());
		}
	}

	private void updateLoginAccount(final LoginBean result) {
		// Works on a new instance of the current login account, so the credentials and fields set
		// at login stay as they were and only the session key and profile are replaced before
		// writing back.
		final Account loginAccount = AccountManager.getInstance().getLoginAccountNewInstance();
		loginAccount.setSessionKey(result.sessionId);
		saveLoginAccountUserInfo(loginAccount, result);
		loginAccount.updateToLoginAccount();
	}

	/**
	 * Shared by login, register and relogin, so all three copy the same profile fields from the
	 * server reply into the account.
	 */
	private void saveLoginAccountUserInfo(final Account account, final LoginBean result) {
		// 账号基本信息
		account.setNickName(result.user.nickName);
		account.setAvatar(result.user.getIcon());
		// Takes pets from result.user here, while getMyUserInfo takes them from the top-level
		// result.pets.
		account.setPets(result.user.pets);
		account.setLevel(result.user.level);
		account.setVip(result.user.vip);
		account.setNoticeSetting(result.privacy);
		account.setCityId(result.user.cityId);
		account.setCityName(result.user.cityName);
		account.setDisable(result.disabled);
		account.setInviteCode(result.inviteCode);
		account.setCoin(result.coin);
		// The flag is true only when updateUserInfo is exactly 1; any other value, including 0,
		// clears it.
		account.setIsNeedUpdateAccountInfo(result.updateUserInfo == 1);
	}

	private void saveLoginSetting(final LoginBean result) {
		// 处理服务器地址
		SystemPreferencesStore.getInstance().saveHostCache(BaseApplication.app, "biz", result.urls.business);
		SystemPreferencesStore.getInstance().saveHostCache(BaseApplication.app, "session", result.urls.session);
		SystemPreferencesStore.getInstance().saveHostCache(BaseApplication.app, "upload", result.urls.upload);
		SystemPreferencesStore.getInstance().saveHostCache(BaseApplication.app, "staticmap", result.urls.staticmap);
		SystemPreferencesStore.getInstance().saveHostCache(BaseApplication.app, "web", result.urls.web);
		SystemPreferencesStore.getInstance().saveHostCache(BaseApplication.app, "store", result.urls.store);
		SystemPreferencesStore.getInstance().saveHostCache(BaseApplication.app, "shop", result.urls.shop);
		SystemPreferencesStore.getInstance().saveHostCache(BaseApplication.app, "device", result.urls.device);
		SystemPreferencesStore.getInstance().saveHostCache(BaseApplication.app, "news", result.urls.news);
		SystemPreferencesStore.getInstance().saveHostCache(BaseApplication.app, "circle", result.urls.circle);

		// Local clock minus the server's sysTime, e.g. local 1000500 and sysTime 1000000 give 500.
		// Code elsewhere can add or subtract this to line local times up with the server.
		BaseApplication.sysTimeDifference = System.currentTimeMillis() - result.sysTime;

		// 账号是否是游客
		if (!TextUtils.isEmpty(result.disabled)) {
			final String[] disabledArray = result.disabled.split(",");
			for (final String disableIdText : disabledArray) {
				if (!TextUtils.isEmpty(disableIdText)) {
					final int disableId = Integer.valueOf(disableIdText);
					if (disableId == 3) {
						// Reads the login account that saveLoginAccount or updateLoginAccount has
						// just installed, which is why both are called before this method.
						final Account account = AccountManager.getInstance().getLoginAccount();
						account.setIsNeedCheckVister(true);
						account.updateToLoginAccount();
					}
				}
			}
		}
	}

	/**
	 * Builds a JSON object for login and register: a fixed package name, boot time when positive,
	 * non-empty Build fields, a 32-character signature prefix and the operator names. The object
	 * is created first, so when a later step throws, the caller still gets every key added before
	 * the failure.
	 */
	private JSONObject getDeviceInfoJsonObject() {
		JSONObject deviceInfo = null;
		try {
			deviceInfo = new JSONObject();
			deviceInfo.put("packageName", "yourpet.client.android");
			final long bootTime = DeviceUtils.getBootTime();
			// A boot time of 0 or less is left out instead of being sent.
			if (bootTime > 0) {
				deviceInfo.put("bootTime", bootTime);
			}
			if (!TextUtils.isEmpty(Build.PRODUCT)) {
				deviceInfo.put("product", Build.PRODUCT);
			}
			if (!TextUtils.isEmpty(Build.MANUFACTURER)) {
				deviceInfo.put("manufacturer", Build.MANUFACTURER);
			}
			if (!TextUtils.isEmpty(Build.BRAND)) {
				deviceInfo.put("brand", Build.BRAND);
			}
			if (!TextUtils.isEmpty(Build.DEVICE)) {
				deviceInfo.put("device", Build.DEVICE);
			}
			if (!TextUtils.isEmpty(Build.MODEL)) {
				deviceInfo.put("model", Build.MODEL);
			}
			if (!TextUtils.isEmpty(Build.HARDWARE)) {
				deviceInfo.put("hardware", Build.HARDWARE);
			}
			if (!TextUtils.isEmpty(Build.FINGERPRINT)) {
				deviceInfo.put("fingerprint", Build.FINGERPRINT);
			}
			final PackageInfo packageInfo = BaseApplication.app.getPackageManager().getPackageInfo(BaseApplication.app.getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Only the first signature is used. It is added only when longer than 32 characters,
			// so a signature of exactly 32 characters is left out rather than sent whole.
			if (packageInfo.signatures != null && packageInfo.signatures.length > 0) {
				final String signature = packageInfo.signatures[0].toCharsString();
				if (!TextUtils.isEmpty(signature) && signature.length() > 32) {
					deviceInfo.put("signature", signature.substring(0, 32));
				}
			}
			// Operator names are added only when non-empty. Any exception here leaves the earlier
			// keys in place, because the catch below swallows it.
			final TelephonyManager telephonyManager = (TelephonyManager) BaseApplication.app.getSystemService(Context.TELEPHONY_SERVICE);
			if (!TextUtils.isEmpty(telephonyManager.getSimOperatorName())) {
				deviceInfo.put("simOperatorName", telephonyManager.getSimOperatorName());
			}
			if (!TextUtils.isEmpty(telephonyManager.getNetworkOperatorName())) {
				deviceInfo.put("networkOperatorName", telephonyManager.getNetworkOperatorName());
			}
		} catch (final Exception e) {
		}
		return deviceInfo;
	}

	/**
	 * Uses mobile where login uses userName to build the derived password. A blank new password is
	 * sent as an empty string.
	 */
	public Controller findPassword(final Account account, final String mobile, final String passWord, final String verifyCode,
			final String countryCode, Listener<Boolean> listener) {
		return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

			@Override
			public Boolean run(final Controller controller) {
				return account
						.getHttpStoreManager()
						.getStore(HttpUserStore.class)
						.resetPassword(controller.getTag(), mobile,
								TextUtils.isEmpty(passWord) ? "" : getPassword(passWord.toLowerCase() + mobile), verifyCode, countryCode);
			}
		}, R.string.pet_text_2377);
	}

	/**
	 * Derives both the old and the new password with the account's username, the same way login
	 * does, so the server can compare the old one with what it stored.
	 */
	public Controller updatePassword(final Account account, final String oldPassWord, final String newPassWord, Listener<Boolean> listener) {
		return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

			@Override
			public Boolean run(final Controller controller) {
				return account
						.getHttpStoreManager()
						.getStore(HttpUserStore.class)
						.updatePassword(controller.getTag(), account.getCountryCode(), account.getUserName(),
								getPassword(oldPassWord.toLowerCase() + account.getUserName()),
								getPassword(newPassWord.toLowerCase() + account.getUserName()));
			}

			// After the server accepts the change, the same derived value is stored on
			// AccountManager's login account, not on the passed account. This lets relogin keep
			// working with the new password.
			@Override
			public void onPostRun(final Controller controller, final Boolean result) {
				super.onPostRun(controller, result);
				final String password = getPassword(newPassWord.toLowerCase() + account.getUserName());
				final Account currentAccount = AccountManager.getInstance().getLoginAccount();
				currentAccount.setPassword(password);
				currentAccount.updateToLoginAccount();
			}
		}, R.string.pet_text_2377);
	}

	/**
	 * The cache callback comes from account.makeUserInfoBean() and fires on the caller's thread
	 * before any background work. With onlyCache the task completes without contacting the server.
	 * Otherwise the server copy overwrites the account's fields and is persisted.
	 */
	public Controller getMyUserInfo(final Account account, final boolean onlyCache, Listener<UserInfoBean> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		callCacheComplete(controller, account.makeUserInfoBean());
		runToAsyncThreadWithHttp(new Runnable() {

			@Override
			public void run() {
				try {
					if (onlyCache) {
						callComplete(controller);
					} else {
						final UserInfoBean result = account.getHttpStoreManager().getStore(HttpUserStore.class)
								.getUserInfo(controller.getTag(), account.getUid());
						// Copies each profile field from the reply onto the passed account.
						// updateToLoginAccount then persists them all in one call, so a field
						// added to UserInfoBean must also be copied here to reach the account.
						account.setNickName(result.user.nickName);
						account.setAvatar(result.user.getIcon());
						account.setPets(result.pets);
						account.setLevel(result.user.level);
						account.setVip(result.user.vip);
						account.setAddress(result.user.address);
						account.setBirthday(result.user.birthday);
						account.setOpenAge(result.openAge);
						account.setAuthFlag(result.user.authFlag);
						account.setExpert(result.user.expert);
						account.setGender(result.user.gender);
						account.setLikeNum(result.likeNum);
						account.setFansNum(result.fansNum);
						account.setAttNum(result.attNum);
						account.setShareCount(result.shareCount);
						account.setSignText(result.user.signText);
						account.setCode(result.code);
						account.setCityId(result.user.cityId);
						account.setCityName(result.user.cityName);
						account.setActiveDay(result.activeDay);
						account.setTodayActive(result.todayActive);
						account.setAuthExplain(result.authExplain);
						account.setOccupation(result.occupation);
						account.setHoroscope(result.horoscope);
						account.setAffective(result.affective);
						account.setCompleteness(result.completeness);
						account.setCompletenessCoin(result.completenessCoin);
						account.setHaunts(result.haunts);
						account.setCoin(result.coin);
						account.setInterest(result.interest);
						account.setPetLife(result.petLife);
						account.setWantBreeds(result.wantBreeds);
						account.setCover(result.cover);
						account.setCharmValue(result.charmValue);
						account.updateToLoginAccount();
						callNext(controller, result);
						callComplete(controller);
						// Posted after callComplete, so listeners have their data before
						// subscribers to AccountInfoChangeEvent re-read the account.
						EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					}
				} catch (final ClientException e) {
					callError(controller, e);
				} catch (final Exception e) {
					callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
				}
			}
		});
		return controller;
	}

	// 获取缓存的用户信息
	public Controller getUserInfo(final Account account, final long uid, final Listener<UserInfoBean> listener) {
		// Convenience form that always allows the cache levels.
		return getUserInfo(account, true, uid, listener);
	}

	// 获取用户信息
	public Controller getUserInfo(final Account account, final boolean isNeedCache, final long uid, final Listener<UserInfoBean> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		// An AtomicBoolean, because it is set on the caller's thread and read later on the DB
		// queue thread; it also lets the anonymous Runnable read a value that changes after
		// capture.
		final AtomicBoolean isCallCache = new AtomicBoolean(false);
		if (isNeedCache) {
			final CacheResult<UserInfoBean> cacheResult = account.getHttpCacheStoreManager()
					.getMemoryCache(UserInfoBean.class, "UserInfo", uid);
			if (cacheResult != null && cacheResult.result != null) {
				callCacheComplete(controller, cacheResult.result);
				isCallCache.set(true);
			}
		}
		runToAsyncCommandQueueWithDB(new Runnable() {

			@Override
			public void run() {
				try {
					if (!isCallCache.get() && isNeedCache) {
						final UserInfoBean cache = account.getDBStoreManager().getUserDBStore().getUserInfoToDB(uid);
						if (cache != null) {
							callCacheComplete(controller, cache);
						} else {
							final CacheResult<UserInfoBean> cacheResult = account.getHttpCacheStoreManager()
									.getFileCache(UserInfoBean.class, "UserInfo", uid);
							if (cacheResult != null && cacheResult.result != null) {
								callCacheComplete(controller, cacheResult.result);
							} else {
								callCacheFail(controller);
							}
						}
					}
					// Scheduled from inside the DB task, so every cache callback above fires
					// before the network request starts.
					runToAsyncThreadWithHttp(new Runnable() {

						@Override
						public void run() {
							try {
								// A cancelled controller stops before the request; the cache
								// callbacks may already have fired.
								if (controller.isCancel()) {
									return;
								}
								final UserInfoBean result = account.getHttpStoreManager().getStore(HttpUserStore.class)
										.getUserInfo(controller.getTag(), uid);
								callNext(controller, result);
								callComplete(controller);
								runToAsyncCommandQueueWithDB(new Runnable() {

									@Override
									public void run() {
										// The DB queue task runs after callComplete, so the
										// listener never waits on chat-record or DB updates.
										ChatController.getInstance().updatePrivateChatUserInfoSync(account, result.user);
										// Only users the account follows or is friends with are
										// written to the DB. For anyone else, the DB level always
										// misses and the file cache saved below is what serves the
										// next call.
										if (result.user.isAttentionOrFriend()) {
											account.getDBStoreManager().getUserDBStore().saveUserInfoToDB(result);
										}
										EventBusUtil.getInstance().getCommonEventBus().post(new UserInfoUpdateEvent(result.user));
										EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
									}
								});
								// Saved under the key "UserInfo" plus uid, the same key the memory
								// and file lookups above use.
								account.getHttpCacheStoreManager().saveCache(result, "UserInfo", uid);
							} catch (final ClientException e) {
								callError(controller, e);
							} catch (final Exception e) {
								callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
							}
						}
					});
				} catch (final ClientException e) {
					callError(controller, e);
				} catch (final Exception e) {
					callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
				}
			}
		});
		return controller;
	}

	// 获取官方账号用户信息
	public Controller getSysUserInfo(final Account account, final boolean isNeedCache, final long uid,
			final Listener<SysUserInfoBean> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		final AtomicBoolean isCallCache = new AtomicBoolean(false);
		if (isNeedCache) {
			final CacheResult<SysUserInfoBean> cache = account.getHttpCacheStoreManager().getMemoryCache(SysUserInfoBean.class,
					"SysUserInfo", uid);
			if (cache != null && cache.result != null) {
				callCacheComplete(controller, cache.result);
				isCallCache.set(true);
			}
		}
		runToAsyncCommandQueueWithIO(new Runnable() {

			@Override
			public void run() {
				try {
					if (!isCallCache.get() && isNeedCache) {
						final CacheResult<SysUserInfoBean> cache = account.getHttpCacheStoreManager().getFileCache(SysUserInfoBean.class,
								"SysUserInfo", uid);
						if (cache != null && cache.result != null) {
							callCacheComplete(controller, cache.result);
						} else {
							callCacheFail(controller);
						}
					}
					runToAsyncThreadWithHttp(new Runnable() {

						@Override
						public void run() {
							try {
								if (controller.isCancel()) {
									return;
								}
								final SysUserInfoBean result = account.getHttpStoreManager().getStore(HttpUserStore.class)
										.getSysUserInfo(controller.getTag(), uid);
								callNext(controller, result);
								callComplete(controller);
								account.getHttpCacheStoreManager().saveCache(result, "SysUserInfo", uid);
							} catch (final ClientException e) {
								callError(controller, e);
							} catch (final Exception e) {
								callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
							}
						}
					});
				} catch (final ClientException e) {
					callError(controller, e);
				} catch (final Exception e) {
					callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
				}
			}
		});
		return controller;
	}

	/**
	 * Changes the state first: the user is marked as followed and UserAttentionEvent is posted
	 * before the request, so the UI updates at once. If the request fails, attention is cleared
	 * and UnAttentionEvent posted. The UserBean is the caller's object, so other holders see these
	 * changes too.
	 */
	public Controller addFriend(final Account account, final UserBean user, final PetBean pet, Listener<Boolean> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		runToAsyncThreadWithHttp(new Runnable() {

			@Override
			public void run() {
				try {
					user.setAttention(true);
					EventBusUtil.getInstance().getCommonEventBus().post(new UserAttentionEvent(user));
					// Sends 0 when no pet is given, so the server always receives a pet id.
					final long l = pet != null ? pet.id : 0;
					account.getHttpStoreManager().getStore(HttpUserStore.class).addFriend(controller.getTag(), user.uid, l);
					callNext(controller, true);
					callComplete(controller);
					// Runs after callComplete. It updates the chat copy, stores whatever relation
					// setAttention left on the bean, shows a notification, and refreshes user and
					// chat views.
					runToAsyncCommandQueueWithDB(new Runnable() {

						@Override
						public void run() {
							ChatController.getInstance().updatePrivateChatUserIsAttentionSync(account, user.uid, true);
							account.getDBStoreManager().getUserDBStore().updateUserRelationToDB(user.uid, user.relation);
							EventBusUtil.getInstance().getCommonEventBus()
									.post(new ShowNotifycationEvent(PetStringUtil.getString(R.string.pet_text_2379),
											PetStringUtil.getString(R.string.pet_text_2379),
											PetStringUtil.getString(R.string.pet_text_2379)));
							EventBusUtil.getInstance().getCommonEventBus().post(new UserInfoUpdateEvent(user));
							EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
						}
					});
				} catch (final ClientException e) {
					user.setAttention(false);
					EventBusUtil.getInstance().getCommonEventBus().post(new UnAttentionEvent(user));
					callError(controller, e);
				} catch (final Exception e) {
					user.setAttention(false);
					EventBusUtil.getInstance().getCommonEventBus().post(new UnAttentionEvent(user));
					callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2380)));
				}
			}
		});
		return controller;
	}

	/**
	 * Same as the pet version above, but it calls the two-argument store addFriend with no pet id.
	 */
	public Controller addFriend(final Account account, final UserBean user, Listener<Boolean> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		runToAsyncThreadWithHttp(new Runnable() {

			@Override
			public void run() {
				try {
					user.setAttention(true);
					EventBusUtil.getInstance().getCommonEventBus().post(new UserAttentionEvent(user));
					account.getHttpStoreManager().getStore(HttpUserStore.class).addFriend(controller.getTag(), user.uid);
					callNext(controller, true);
					callComplete(controller);
					runToAsyncCommandQueueWithDB(new Runnable() {

						@Override
						public void run() {
							ChatController.getInstance().updatePrivateChatUserIsAttentionSync(account, user.uid, true);
							account.getDBStoreManager().getUserDBStore().updateUserRelationToDB(user.uid, user.relation);
							EventBusUtil.getInstance().getCommonEventBus()
									.post(new ShowNotifycationEvent(PetStringUtil.getString(R.string.pet_text_2379),
											PetStringUtil.getString(R.string.pet_text_2379),
											PetStringUtil.getString(R.string.pet_text_2379)));
							EventBusUtil.getInstance().getCommonEventBus().post(new UserInfoUpdateEvent(user));
							EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
						}
					});
				} catch (final ClientException e) {
					user.setAttention(false);
					EventBusUtil.getInstance().getCommonEventBus().post(new UnAttentionEvent(user));
					callError(controller, e);
				} catch (final Exception e) {
					user.setAttention(false);
					EventBusUtil.getInstance().getCommonEventBus().post(new UnAttentionEvent(user));
					callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2380)));
				}
			}
		});
		return controller;
	}

	public Controller delFriend(final Account account, final UserBean user, Listener<Boolean> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		runToAsyncThreadWithHttp(new Runnable() {

			@Override
			public void run() {
				// Read before try so that both catch blocks know whether to restore the special
				// flag and post SpecialAttentionEvent.
				final boolean isSpecailAttention = user.isSpecial();
				try {
					// Clears attention, and special when it was set, before the request, posting
					// the matching events. A failure restores both flags and posts the reverse
					// events.
					user.setAttention(false);
					EventBusUtil.getInstance().getCommonEventBus().post(new UnAttentionEvent(user));
					if (isSpecailAttention) {
						user.setSpecial(false);
						EventBusUtil.getInstance().getCommonEventBus().post(new AttentionUnSpecialEvent(user));
					}
					account.getHttpStoreManager().getStore(HttpUserStore.class).delFriend(controller.getTag(), user.uid);
					callNext(controller, true);
					callComplete(controller);
					runToAsyncCommandQueueWithDB(new Runnable() {

						@Override
						public void run() {
							ChatController.getInstance().updatePrivateChatUserIsAttentionSync(account, user.uid, false);
							account.getDBStoreManager().getUserDBStore().updateUserRelationToDB(user.uid, user.relation);
							EventBusUtil.getInstance().getCommonEventBus()
									.post(new ShowNotifycationEvent(PetStringUtil.getString(R.string.pet_text_1113),
											PetStringUtil.getString(R.string.pet_text_1113),
											PetStringUtil.getString(R.string.pet_text_1113)));
							EventBusUtil.getInstance().getCommonEventBus().post(new UserInfoUpdateEvent(user));
							EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
						}
					});
				} catch (final ClientException e) {
					user.setAttention(true);
					EventBusUtil.getInstance().getCommonEventBus().post(new UserAttentionEvent(user));
					if (isSpecailAttention) {
						user.setSpecial(true);
						EventBusUtil.getInstance().getCommonEventBus().post(new SpecialAttentionEvent(user));
					}
					callError(controller, e);
				} catch (final Exception e) {
					user.setAttention(true);
					EventBusUtil.getInstance().getCommonEventBus().post(new UserAttentionEvent(user));
					if (isSpecailAttention) {
						user.setSpecial(true);
						EventBusUtil.getInstance().getCommonEventBus().post(new SpecialAttentionEvent(user));
					}
					callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2382)));
				}
			}
		});
		return controller;
	}

	// 获取用户粉丝列表
	public Controller getUserFanses(final Account account, final boolean needCache, final long uid, final long time, final int pageNum,
			final int pageSize, final Listener<GetUserFansesBean> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		final AtomicBoolean isCallCache = new AtomicBoolean(false);
		if (needCache) {
			final CacheResult<GetUserFansesBean> cache = account.getHttpCacheStoreManager().getMemoryCache(GetUserFansesBean.class,
					"UserFanses", uid, time, pageNum, pageSize);
			if (cache != null && cache.result != null) {
				callCacheComplete(controller, cache.result);
				isCallCache.set(true);
			}
		}
		runToAsyncCommandQueueWithIO(new Runnable() {

			@Override
			public void run() {
				try {
					if (!isCallCache.get() && needCache) {
						final CacheResult<GetUserFansesBean> cache = account.getHttpCacheStoreManager().getFileCache(GetUserFansesBean.class,
								"UserFanses", uid, time, pageNum, pageSize);
						if (cache != null && cache.result != null) {
							callCacheComplete(controller, cache.result);
						} else {
							callCacheFail(controller);
						}
					}
					runToAsyncThreadWithHttp(new Runnable() {

						@Override
						public void run() {
							try {
								if (controller.isCancel()) {
									return;
								}
								GetUserFansesBean result = account.getHttpStoreManager().getStore(HttpUserStore.class)
										.getUserFanses(controller.getTag(), uid, time, pageNum, pageSize);
								// A null reply or null fans list becomes empty, so listeners
								// always get a non-null list.
								if (result == null) {
									result = new GetUserFansesBean();
								}
								if (result.fans == null) {
									result.fans = new ArrayList<FansUserBean>();
								} else {
									// Fans are written to the DB only when the list belongs to the
									// logged-in user.
									if (account.getUid() == uid) {
										final List<FansUserBean> fansUserBeans = result.fans;
										// The DB task iterates the same list object that is then
										// handed to the listener, not a copy.
										runToAsyncCommandQueueWithDB(new Runnable() {

											@Override
											public void run() {
												for (final FansUserBean fansUserBean : fansUserBeans) {
													if (fansUserBean != null) {
														account.getDBStoreManager().getUserDBStore().saveUserToDB(fansUserBean.user);
													}
												}
											}
										});
									}
								}
								callNext(controller, result);
								callComplete(controller);
								if (needCache) {
									account.getHttpCacheStoreManager().saveCache(result, "UserFanses", uid, time, pageNum, pageSize);
								}
							} catch (final ClientException e) {
								callError(controller, e);
							} catch (final Exception e) {
								callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
							}
						}
					});
				} catch (final ClientException e) {
					callError(controller, e);
				} catch (final Exception e) {
					callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
				}
			}
		});
		return controller;
	}

	// 获取用户关注列表
	public Controller getUserAttentions(final Account account, final boolean needCache, final boolean needCommonAttentions,
			final boolean filterCommonAttentions, final long uid, final long time, final int pageNum, final int pageSize,
			final Listener<GetUserAttentionsBean> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		runToAsyncCommandQueueWithIO(new Runnable() {

			@Override
			public void run() {
				try {
					if (needCache) {
						GetUserAttentionsBean commonCache = null;
						// Cached common attentions are read only when needCommonAttentions is set;
						// otherwise commonCache stays empty and nothing is removed from the page
						// below.
						if (needCommonAttentions) {
							final CacheResult<GetUserAttentionsBean> cacheResult = account.getHttpCacheStoreManager().getCache(
									GetUserAttentionsBean.class, "CommonAttentions", uid);
							if (cacheResult != null && cacheResult.result != null) {
								commonCache = cacheResult.result;
							}
						}
						GetUserAttentionsBean localCache = null;

						// Always true here, because this block is already inside if (needCache).
						if (needCache) {
							final CacheResult<GetUserAttentionsBean> cacheResult = account.getHttpCacheStoreManager().getCache(
									GetUserAttentionsBean.class, "UserAttentions", uid, time, pageNum, pageSize);
							if (cacheResult != null && cacheResult.result != null) {
								localCache = cacheResult.result;
							}
						}
						if (commonCache == null) {
							commonCache = new GetUserAttentionsBean();
						}
						if (commonCache.attentions == null) {
							commonCache.attentions = new ArrayList<AttentionUserBean>();
						}
						// Marks the cached common entries so the UI can tell them apart after the
						// merge.
						for (final AttentionUserBean commonAttentionsUserBean : commonCache.attentions) {
							commonAttentionsUserBean.isCommon = true;
						}
						if (localCache == null) {
							localCache = new GetUserAttentionsBean();
						}
						if (localCache.attentions == null) {
							localCache.attentions = new ArrayList<AttentionUserBean>();
						}
						// Removes page entries that equal a common entry, then puts the commons
						// first. Example: commons [A,B] and page [B,C,D] give [A,B,C,D] with
						// commonAttentionCount 2.
						final Iterator<AttentionUserBean> localCacheIterator = localCache.attentions.iterator();
						while (localCacheIterator.hasNext()) {
							final AttentionUserBean attentionUserBean = localCacheIterator.next();
							if (commonCache.attentions.contains(attentionUserBean)) {
								localCacheIterator.remove();
							}
						}
						localCache.attentions.addAll(0, commonCache.attentions);
						// An empty merged list counts as a cache miss and triggers callCacheFail.
						if (!localCache.attentions.isEmpty()) {
							localCache.commonAttentionCount = commonCache.attentions.size();
							callCacheComplete(controller, localCache);
						} else {
							callCacheFail(controller);
						}
					}
					runToAsyncThreadWithHttp(new Runnable() {

						@Override
						public void run() {
							try {
								if (controller.isCancel()) {
									return;
								}
								GetUserAttentionsBean commonResult = null;
								// Fresh common attentions come from the server with time 0, page 1
								// and size 10. Without needCommonAttentions they are taken from
								// the cache, and only when filterCommonAttentions is set.
								if (needCommonAttentions) {
									commonResult = account.getHttpStoreManager().getStore(HttpUserStore.class)
											.getCommonAttentions(controller.getTag(), uid, 0, 1, 10);
								} else {
									if (filterCommonAttentions) {
										final CacheResult<GetUserAttentionsBean> cacheResult = account.getHttpCacheStoreManager().getCache(
												GetUserAttentionsBean.class, "CommonAttentions", uid);
										if (cacheResult != null && cacheResult.result != null) {
											commonResult = cacheResult.result;
										}
									}
								}
								GetUserAttentionsBean httpResult = account.getHttpStoreManager().getStore(HttpUserStore.class)
										.getUserAttentions(controller.getTag(), uid, time, pageNum, pageSize);
								if (commonResult == null) {
									commonResult = new GetUserAttentionsBean();
								}
								if (commonResult.attentions == null) {
									commonResult.attentions = new ArrayList<AttentionUserBean>();
								}
								for (final AttentionUserBean commonAttentionsUserBean : commonResult.attentions) {
									commonAttentionsUserBean.isCommon = true;
								}
								if (httpResult == null) {
									httpResult = new GetUserAttentionsBean();
								}
								if (httpResult.attentions == null) {
									httpResult.attentions = new ArrayList<AttentionUserBean>();
								}
								// Both entries are saved before filtering and merging, so the
								// "UserAttentions" entry always holds the unchanged server page.
								// This is why the cache path above must merge again.
								if (needCache) {
									account.getHttpCacheStoreManager().saveCache(commonResult, "CommonAttentions", uid);
									account.getHttpCacheStoreManager().saveCache(httpResult, "UserAttentions", uid, time,
											pageNum, pageSize);
								}
								// Example with filterCommonAttentions only: cached commons [A] and
								// page [A,C] give [C], and commonAttentionCount is still 1 even
								// though no commons are prepended.
								if (filterCommonAttentions) {
									final Iterator<AttentionUserBean> httpCacheIterator = httpResult.attentions.iterator();
									while (httpCacheIterator.hasNext()) {
										final AttentionUserBean attentionUserBean = httpCacheIterator.next();
										if (commonResult.attentions.contains(attentionUserBean)) {
											httpCacheIterator.remove();
										}
									}
								}
								if (needCommonAttentions) {
									httpResult.attentions.addAll(0, commonResult.attentions);
								}
								// For the logged-in user's own list, every entry, including
								// prepended commons, is saved to the DB on the DB queue.
								if (account.getUid() == uid) {
									final List<AttentionUserBean> attentionUserBeans = httpResult.attentions;
									runToAsyncCommandQueueWithDB(new Runnable() {

										@Override
										public void run() {
											for (final AttentionUserBean attentionUserBean : attentionUserBeans) {
												if (attentionUserBean != null) {
													account.getDBStoreManager().getUserDBStore().saveUserToDB(attentionUserBean.user);
												}
											}
										}
									});
								}
								// The count is the number of common entries loaded, at most 10
								// from the server call above. commonAttentionTotalCount carries
								// the server's count field.
								httpResult.commonAttentionCount = commonResult.attentions.size();
								httpResult.commonAttentionTotalCount = commonResult.count;
								callNext(controller, httpResult);
								callComplete(controller);
							} catch (final ClientException e) {
								callError(controller, e);
							} catch (final Exception e) {
								callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
							}
						}
					});
				} catch (final ClientException e) {
					callError(controller, e);
				} catch (final Exception e) {
					callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
				}
			}
		});
		return controller;
	}

	// 获取共同关注列表
	public Controller getUserCommonAttentions(final Account account, final boolean needCache, final long uid, final long time,
			final int pageNum, final int pageSize, final Listener<GetUserAttentionsBean> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		final AtomicBoolean isCallCache = new AtomicBoolean(false);
		if (needCache) {
			final CacheResult<GetUserAttentionsBean> cacheResult = account.getHttpCacheStoreManager().getMemoryCache(
					GetUserAttentionsBean.class, "CommonAttentions", uid);
			if (cacheResult != null) {
				callCacheComplete(controller, cacheResult.result);
				isCallCache.set(true);
			}
		}
		runToAsyncCommandQueueWithIO(new Runnable() {

			@Override
			public void run() {
				try {
					if (needCache && !isCallCache.get()) {
						final CacheResult<GetUserAttentionsBean> cacheResult = account.getHttpCacheStoreManager().getFileCache(
								GetUserAttentionsBean.class, "CommonAttentions", uid);
						if (cacheResult != null && cacheResult.result != null) {
							callCacheComplete(controller, cacheResult.result);
						} else {
							callCacheFail(controller);
						}
					}
					runToAsyncThreadWithHttp(new Runnable() {

						@Override
						public void run() {
							try {
								if (controller.isCancel()) {
									return;
								}
								final GetUserAttentionsBean httpResult = account.getHttpStoreManager().getStore(HttpUserStore.class)
										.getCommonAttentions(controller.getTag(), uid, time, pageNum, pageSize);
								for (final AttentionUserBean commonAttentionsUserBean : httpResult.attentions) {
									commonAttentionsUserBean.isCommon = true;
								}
								callNext(controller, httpResult);
								callComplete(controller);
								if (needCache) {
									account.getHttpCacheStoreManager().saveCache(httpResult, "CommonAttentions", uid);
								}
							} catch (final ClientException e) {
								callError(controller, e);
							} catch (final Exception e) {
								callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
							}
						}
					});
				} catch (final ClientException e) {
					callError(controller, e);
				} catch (final Exception e) {
					callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
				}
			}
		});
		return controller;
	}

	// 获取用户朋友列表
	public Controller getUserFriends(final Account account, final boolean needCache, final long uid, final long time, final int pageNum,
			final int pageSize, final Listener<GetUserFriendsBean> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		final AtomicBoolean isCallCache = new AtomicBoolean(false);
		if (needCache) {
			final CacheResult<GetUserFriendsBean> cache = account.getHttpCacheStoreManager().getMemoryCache(GetUserFriendsBean.class,
					"UserFriends", uid, time, pageNum, pageSize);
			if (cache != null && cache.result != null) {
				callCacheComplete(controller, cache.result);
				isCallCache.set(true);
			}
		}
		runToAsyncCommandQueueWithIO(new Runnable() {

			@Override
			public void run() {
				try {
					if (needCache && !isCallCache.get()) {
						final CacheResult<GetUserFriendsBean> cache = account.getHttpCacheStoreManager().getFileCache(GetUserFriendsBean.class,
								"UserFriends", uid, time, pageNum, pageSize);
						if (cache != null && cache.result != null) {
							callCacheComplete(controller, cache.result);
						} else {
							callCacheFail(controller);
						}
					}
					runToAsyncThreadWithHttp(new Runnable() {

						@Override
						public void run() {
							try {
								if (controller.isCancel()) {
									return;
								}
								GetUserFriendsBean result = account.getHttpStoreManager().getStore(HttpUserStore.class)
										.getFriendUsers(controller.getTag(), uid, time, pageNum, pageSize);
								if (result == null) {
									result = new GetUserFriendsBean();
								}
								if (result.friends == null) {
									result.friends = new ArrayList<AttentionUserBean>();
								} else {
									if (account.getUid() == uid) {
										final List<AttentionUserBean> friendUserBeans = result.friends;
										runToAsyncCommandQueueWithDB(new Runnable() {

											@Override
											public void run() {
												for (final AttentionUserBean friendUserBean : friendUserBeans) {
													if (friendUserBean != null) {
														account.getDBStoreManager().getUserDBStore().saveUserToDB(friendUserBean.user);
													}
												}
											}
										});
									}
								}
								callNext(controller, result);
								callComplete(controller);
								if (needCache) {
									account.getHttpCacheStoreManager().saveCache(result, "UserFriends", uid, time,
											pageNum, pageSize);
								}
							} catch (final ClientException e) {
								callError(controller, e);
							} catch (final Exception e) {
								callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
							}
						}
					});
				} catch (final ClientException e) {
					callError(controller, e);
				} catch (final Exception e) {
					callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
				}
			}
		});
		return controller;
	}

	// 修改用户基本信息
	public Controller updateAccountInfo(final Account account, final String nickName, final String icon, final int gender,
			Listener<Boolean> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		runToAsyncThreadWithHttp(new Runnable() {

			@Override
			public void run() {
				try {
					final UserInfoBean userInfoBean = account.getHttpStoreManager().getStore(HttpUserStore.class)
							.updateAccountInfo(controller.getTag(), nickName, icon, gender);
					if (userInfoBean != null) {
						// The avatar is replaced, and the need-update flag cleared, only when a
						// non-empty icon was sent; nickname and gender are always applied.
						if (!TextUtils.isEmpty(icon)) {
							account.setIsNeedUpdateAccountInfo(false);
							account.setAvatar(icon);
						}
						account.setNickName(nickName);
						account.setGender(gender);
						account.updateToLoginAccount();
						EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
						callNext(controller, true);
						callComplete(controller);
					} else {
						callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2383)));
					}
					callComplete(controller);
				} catch (final ClientException e) {
					callError(controller, e);
				} catch (final Exception e) {
					callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2383)));
				}
			}
		});
		return controller;
	}

	// 修改用户昵称
	public Controller updateNickName(final Account account, final String nickName, Listener<Boolean> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		runToAsyncThreadWithHttp(new Runnable() {

			@Override
			public void run() {
				final String oldNickName = account.getNickName();
				try {
					account.setNickName(nickName);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					account.getHttpStoreManager().getStore(HttpUserStore.class).updateNickName(controller.getTag(), nickName);
					callNext(controller, true);
					callComplete(controller);
				} catch (final ClientException e) {
					account.setNickName(oldNickName);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					callError(controller, e);
				} catch (final Exception e) {
					account.setNickName(oldNickName);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2384)));
				}
			}
		});
		return controller;
	}

	/**
	 * The account parameter is not used. The completeness value from the server reply is written
	 * to AccountManager's login account. A null reply does nothing and posts no event.
	 */
	private void updateLocalAccountInfoCompleteness(final Account account, final UserInfoBean userInfoBean) {
		if (userInfoBean != null) {
			final Account loginAccount = AccountManager.getInstance().getLoginAccount();
			loginAccount.setCompleteness(userInfoBean.completeness);
			loginAccount.updateToLoginAccount();
			EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoCompletenessEvent());
		}
	}

	/**
	 * Waits for the server before changing anything locally, then updates a new instance of the
	 * login account rather than the passed account. Completeness is refreshed only when the
	 * visitor-check flag set by saveLoginSetting is on.
	 */
	public Controller updateAvatar(final Account account, final String iconUrl, Listener<Boolean> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		runToAsyncThreadWithHttp(new Runnable() {

			@Override
			public void run() {
				try {
					final UserInfoBean userInfoBean = account.getHttpStoreManager().getStore(HttpUserStore.class)
							.updateAvatar(controller.getTag(), iconUrl);
					final Account loginAccount = AccountManager.getInstance().getLoginAccountNewInstance();
					loginAccount.setAvatar(iconUrl);
					loginAccount.setIsNeedUpdateAccountInfo(false);
					loginAccount.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					callNext(controller, true);
					callComplete(controller);
					if (loginAccount.isNeedCheckVistor()) {
						updateLocalAccountInfoCompleteness(account, userInfoBean);
					}
				} catch (final ClientException e) {
					callError(controller, e);
				} catch (final Exception e) {
					callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2384)));
				}
			}
		});
		return controller;
	}

	// 修改用户性别
	public Controller updateGender(final Account account, final int gender, Listener<Boolean> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		runToAsyncThreadWithHttp(new Runnable() {

			@Override
			public void run() {
				final int oldGender = account.getGender();
				try {
					account.setGender(gender);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					account.getHttpStoreManager().getStore(HttpUserStore.class).updateGender(controller.getTag(), gender);
					callNext(controller, true);
					callComplete(controller);
				} catch (final ClientException e) {
					account.setGender(oldGender);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					callError(controller, e);
				} catch (final Exception e) {
					account.setGender(oldGender);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2384)));
				}
			}
		});
		return controller;
	}

	// 修改用户生日
	public Controller updateAge(final Account account, final String birthday, final int openAge, Listener<Boolean> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		runToAsyncThreadWithHttp(new Runnable() {

			@Override
			public void run() {
				final long oldBirthday = account.getBirthday();
				final int oldOpenAge = account.getOpenAge();
				try {
					// A new SimpleDateFormat per call, so no formatter is shared across the
					// background threads.
					final long birthdayTime = new SimpleDateFormat("yyyy-MM-dd").parse(birthday).getTime();
					account.setBirthday(birthdayTime);
					account.setOpenAge(openAge);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					final UserInfoBean userInfoBean = account.getHttpStoreManager().getStore(HttpUserStore.class)
							.updateAge(controller.getTag(), birthday, openAge);
					callNext(controller, true);
					callComplete(controller);
					// Completeness is refreshed only when no birthday was set before, i.e. the old
					// value was 0.
					if (oldBirthday == 0) {
						updateLocalAccountInfoCompleteness(account, userInfoBean);
					}
				} catch (final ClientException e) {
					account.setBirthday(oldBirthday);
					account.setOpenAge(oldOpenAge);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					callError(controller, e);
				} catch (final Exception e) {
					account.setBirthday(oldBirthday);
					account.setOpenAge(oldOpenAge);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2384)));
				}
			}
		});
		return controller;
	}

	/**
	 * Follows the updateNickName pattern. Completeness is refreshed only when the old affective
	 * value was 0.
	 */
	public Controller updateAffective(final Account account, final int affective, Listener<Boolean> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		runToAsyncThreadWithHttp(new Runnable() {

			@Override
			public void run() {
				final int oldAffective = account.getAffective();
				try {
					account.setAffective(affective);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					final UserInfoBean userInfoBean = account.getHttpStoreManager().getStore(HttpUserStore.class)
							.updateAffective(controller.getTag(), affective);
					callNext(controller, true);
					callComplete(controller);
					if (oldAffective == 0) {
						updateLocalAccountInfoCompleteness(account, userInfoBean);
					}
				} catch (final ClientException e) {
					account.setAffective(oldAffective);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					callError(controller, e);
				} catch (final Exception e) {
					account.setAffective(oldAffective);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2384)));
				}
			}
		});
		return controller;
	}

	/**
	 * Follows the updateNickName pattern. Completeness is refreshed only when the old horoscope
	 * value was 0.
	 */
	public Controller updateHoroscope(final Account account, final int horoscope, Listener<Boolean> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		runToAsyncThreadWithHttp(new Runnable() {

			@Override
			public void run() {
				final int oldHoroscope = account.getHoroscope();
				try {
					account.setHoroscope(horoscope);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					final UserInfoBean userInfoBean = account.getHttpStoreManager().getStore(HttpUserStore.class)
							.updateHoroscope(controller.getTag(), horoscope);
					callNext(controller, true);
					callComplete(controller);
					if (oldHoroscope == 0) {
						updateLocalAccountInfoCompleteness(account, userInfoBean);
					}
				} catch (final ClientException e) {
					account.setHoroscope(oldHoroscope);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					callError(controller, e);
				} catch (final Exception e) {
					account.setHoroscope(oldHoroscope);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2384)));
				}
			}
		});
		return controller;
	}

	/**
	 * Follows the updateNickName pattern with a long id. Completeness is refreshed only when the
	 * old occupation was 0.
	 */
	public Controller updateOccupation(final Account account, final long occupation, Listener<Boolean> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		runToAsyncThreadWithHttp(new Runnable() {

			@Override
			public void run() {
				final long oldOccupation = account.getOccupation();
				try {
					account.setOccupation(occupation);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					final UserInfoBean userInfoBean = account.getHttpStoreManager().getStore(HttpUserStore.class)
							.updateOccupation(controller.getTag(), occupation);
					callNext(controller, true);
					callComplete(controller);
					if (oldOccupation == 0) {
						updateLocalAccountInfoCompleteness(account, userInfoBean);
					}
				} catch (final ClientException e) {
					account.setOccupation(oldOccupation);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					callError(controller, e);
				} catch (final Exception e) {
					account.setOccupation(oldOccupation);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2384)));
				}
			}
		});
		return controller;
	}

	/**
	 * Saves both the old city name and the old id so a failure can restore both.
	 */
	public Controller updateCity(final Account account, final int cityId, Listener<Boolean> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		runToAsyncThreadWithHttp(new Runnable() {

			@Override
			public void run() {
				final String oldCityName = account.getCityName();
				final int oldCityId = account.getCityId();
				try {
					// The display name is built as the province name, a space, then the city name.
					// When the city lookup returns null, the name stays as it was while the id
					// still changes.
					final ProvinceBean provinceBean = ProvinceController.getInstance().getProvinceByCityIdSync(cityId);
					final CityBean city = ProvinceController.getInstance().getCityByIdSync(cityId);
					if (city != null) {
						account.setCityName(provinceBean.provinceName + " " + city.name);
					}
					account.setCityId(cityId);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					final UserInfoBean userInfoBean = account.getHttpStoreManager().getStore(HttpUserStore.class)
							.updateCity(controller.getTag(), cityId);
					// Completeness is refreshed only when no city name was set before. Unlike the
					// other setters, this happens before callNext.
					if (TextUtils.isEmpty(oldCityName)) {
						updateLocalAccountInfoCompleteness(account, userInfoBean);
					}
					callNext(controller, true);
					callComplete(controller);
				} catch (final ClientException e) {
					account.setCityName(oldCityName);
					account.setCityId(oldCityId);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					callError(controller, e);
				} catch (final Exception e) {
					account.setCityName(oldCityName);
					account.setCityId(oldCityId);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2384)));
				}
			}
		});
		return controller;
	}

	/**
	 * Follows the updateNickName pattern. Completeness is refreshed only when the old sign text
	 * was empty or null.
	 */
	public Controller updateSignText(final Account account, final String signText, Listener<Boolean> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		runToAsyncThreadWithHttp(new Runnable() {

			@Override
			public void run() {
				final String oldSignText = account.getSignText();
				try {
					account.setSignText(signText);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					final UserInfoBean userInfoBean = account.getHttpStoreManager().getStore(HttpUserStore.class)
							.updateSignText(controller.getTag(), signText);
					callNext(controller, true);
					callComplete(controller);
					if (TextUtils.isEmpty(oldSignText)) {
						updateLocalAccountInfoCompleteness(account, userInfoBean);
					}
				} catch (final ClientException e) {
					account.setSignText(oldSignText);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					callError(controller, e);
				} catch (final Exception e) {
					account.setSignText(oldSignText);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2384)));
				}
			}
		});
		return controller;
	}

	/**
	 * Follows the updateNickName pattern. Completeness is refreshed only when the old interest was
	 * empty or null.
	 */
	public Controller updateInterest(final Account account, final String interest, Listener<Boolean> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		runToAsyncThreadWithHttp(new Runnable() {

			@Override
			public void run() {
				final String oldInterest = account.getInterest();
				try {
					account.setInterest(interest);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					final UserInfoBean userInfoBean = account.getHttpStoreManager().getStore(HttpUserStore.class)
							.updateInterest(controller.getTag(), interest);
					callNext(controller, true);
					callComplete(controller);
					if (TextUtils.isEmpty(oldInterest)) {
						updateLocalAccountInfoCompleteness(account, userInfoBean);
					}
				} catch (final ClientException e) {
					account.setInterest(oldInterest);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					callError(controller, e);
				} catch (final Exception e) {
					account.setInterest(oldInterest);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2384)));
				}
			}
		});
		return controller;
	}

	/**
	 * Follows the updateNickName pattern. Completeness is refreshed only when the old haunts value
	 * was empty or null.
	 */
	public Controller updateHaunts(final Account account, final String haunts, Listener<Boolean> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		runToAsyncThreadWithHttp(new Runnable() {

			@Override
			public void run() {
				final String oldHaunts = account.getHaunts();
				try {
					account.setHaunts(haunts);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					final UserInfoBean userInfoBean = account.getHttpStoreManager().getStore(HttpUserStore.class)
							.updateHaunts(controller.getTag(), haunts);
					callNext(controller, true);
					callComplete(controller);
					if (TextUtils.isEmpty(oldHaunts)) {
						updateLocalAccountInfoCompleteness(account, userInfoBean);
					}
				} catch (final ClientException e) {
					account.setHaunts(oldHaunts);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					callError(controller, e);
				} catch (final Exception e) {
					account.setHaunts(oldHaunts);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2384)));
				}
			}
		});
		return controller;
	}

	/**
	 * Stores the full PetBreedBean list locally but sends only their ids. Completeness is
	 * refreshed only when the previous list was null or empty.
	 */
	public Controller updateWantBreeds(final Account account, final List<PetBreedBean> wantBreeds, Listener<Boolean> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		runToAsyncThreadWithHttp(new Runnable() {

			@Override
			public void run() {
				final List<PetBreedBean> oldWantBreeds = account.getWantBreedIds();
				try {
					account.setWantBreeds(wantBreeds);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					final List<Long> ids = new ArrayList<Long>();
					for (final PetBreedBean petBreedBean : wantBreeds) {
						ids.add(petBreedBean.id);
					}
					final UserInfoBean userInfoBean = account.getHttpStoreManager().getStore(HttpUserStore.class)
							.updateWantBreedIds(controller.getTag(), ids);
					callNext(controller, true);
					callComplete(controller);
					if (oldWantBreeds == null || oldWantBreeds.size() == 0) {
						updateLocalAccountInfoCompleteness(account, userInfoBean);
					}
				} catch (final ClientException e) {
					account.setWantBreeds(oldWantBreeds);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					callError(controller, e);
				} catch (final Exception e) {
					account.setWantBreeds(oldWantBreeds);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2384)));
				}
			}
		});
		return controller;
	}

	/**
	 * Follows the updateNickName pattern, but completeness is refreshed after every successful
	 * change, not only the first.
	 */
	public Controller updatePetLife(final Account account, final int petLife, Listener<Boolean> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		runToAsyncThreadWithHttp(new Runnable() {

			@Override
			public void run() {
				final int oldPetLife = account.getPetLife();
				try {
					account.setPetLife(petLife);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					final UserInfoBean userInfoBean = account.getHttpStoreManager().getStore(HttpUserStore.class)
							.updatePetLife(controller.getTag(), petLife);
					callNext(controller, true);
					callComplete(controller);
					updateLocalAccountInfoCompleteness(account, userInfoBean);
				} catch (final ClientException e) {
					account.setPetLife(oldPetLife);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					callError(controller, e);
				} catch (final Exception e) {
					account.setPetLife(oldPetLife);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2384)));
				}
			}
		});
		return controller;
	}

	/**
	 * Makes a single server call with the literal 1 as the third argument, the same literal
	 * userBackgroundList sends and uses in its cache key. No local state changes.
	 */
	public Controller backgroundUpdate(final Account account, final long id, final String image, Listener<Boolean> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		runToAsyncThreadWithHttp(new Runnable() {

			@Override
			public void run() {
				try {
					account.getHttpStoreManager().getStore(HttpUserStore.class)
							.userBackgroundUpdate(controller.getTag(), id, 1, image);
					callNext(controller, true);
					callComplete(controller);
				} catch (final ClientException e) {
					callError(controller, e);
				} catch (final Exception e) {
					callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2384)));
				}
			}
		});
		return controller;
	}

	/**
	 * Only page 1 is read from the cache, and only when needCache is set. After HTTP, page 1 is
	 * saved even when needCache is false. The request includes the screen dpi from ScreenUtils.
	 */
	public Controller userBackgroundList(final Account account, final int pageNo, final int pageSize, final boolean needCache,
			final Listener<GetChatBackGroundListBean> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		final AtomicBoolean isCallCache = new AtomicBoolean(false);
		if (pageNo == 1 && needCache) {
			final CacheResult<GetChatBackGroundListBean> cache = account.getHttpCacheStoreManager().getMemoryCache(
					GetChatBackGroundListBean.class, "UserBackgroundList", pageNo, pageSize, 1);
			if (cache != null && cache.result != null) {
				callCacheComplete(controller, cache.result);
				isCallCache.set(true);
			}
		}
		runToAsyncCommandQueueWithIO(new Runnable() {

			@Override
			public void run() {
				try {
					if (pageNo == 1 && needCache && !isCallCache.get()) {
						final CacheResult<GetChatBackGroundListBean> cache = account.getHttpCacheStoreManager().getFileCache(
								GetChatBackGroundListBean.class, "UserBackgroundList", pageNo, pageSize, 1);
						if (cache != null && cache.result != null) {
							callCacheComplete(controller, cache.result);
						} else {
							callCacheFail(controller);
						}
					}
					runToAsyncThreadWithHttp(new Runnable() {

						@Override
						public void run() {
							try {
								if (controller.isCancel()) {
									return;
								}
								final GetChatBackGroundListBean result = account.getHttpStoreManager().getStore(HttpUserStore.class)
										.userBackgroundList(controller.getTag(), pageNo, 1, pageSize,
												ScreenUtils.getDpi(BaseApplication.app));
								// A null reply becomes a ClientException with no message; a null
								// backgrounds list becomes empty.
								if (result == null) {
									throw new ClientException();
								} else {
									if (result.backgrounds == null) {
										result.backgrounds = new ArrayList<>();
									}
								}
								callNext(controller, result);
								callComplete(controller);
								if (pageNo == 1) {
									account.getHttpCacheStoreManager().saveCache(result, "UserBackgroundList", pageNo, pageSize, 1);
								}
							} catch (final ClientException e) {
								callError(controller, e);
							} catch (final Exception e) {
								callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
							}
						}
					});
				} catch (final ClientException e) {
					callError(controller, e);
				} catch (final Exception e) {
					callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
				}
			}
		});
		return controller;
	}

	// 修改用户消息推送设置
	public Controller updateNoticeSetting(final Account account, final int noticeSetting, Listener<Boolean> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		runToAsyncThreadWithHttp(new Runnable() {

			@Override
			public void run() {
				final int oldNoticeSetting = account.getNoticeSetting();
				try {
					account.setNoticeSetting(noticeSetting);
					account.updateToLoginAccount();
					account.getHttpStoreManager().getStore(HttpUserStore.class).updateNoticeSetting(controller.getTag(), noticeSetting);
					callNext(controller, true);
					callComplete(controller);
				} catch (final ClientException e) {
					account.setNoticeSetting(oldNoticeSetting);
					account.updateToLoginAccount();
					callError(controller, e);
				} catch (final Exception e) {
					account.setNoticeSetting(oldNoticeSetting);
					account.updateToLoginAccount();
					callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2384)));
				}
			}
		});
		return controller;
	}

	// 获取收货地址
	public Controller getDeliveryAddress(final Account account, Listener<DeliveryAddressBean> listener) {
		return runCommandController(account, listener, new ControllerRunnable<DeliveryAddressBean>() {

			@Override
			public DeliveryAddressBean run(final Controller controller) {
				final GetDeliveryAddressBean address = account.getHttpStoreManager().getStore(HttpUserStore.class)
						.getDeliveryAddress(controller.getTag());
				return address.address;
			}
		});
	}

	// 更新收货地址
	public Controller updateDeliveryAddress(final Account account, final long id, final String name, final String mobile, final String area,
			final int cityId, final String address, final String post, Listener<IdBean> listener) {
		return runCommandController(account, listener, new ControllerRunnable<IdBean>() {

			@Override
			public IdBean run(final Controller controller) {
				return account.getHttpStoreManager().getStore(HttpUserStore.class)
						.updateDeliveryAddress(controller.getTag(), id, name, mobile, area, cityId, address, post);
			}
		}, R.string.pet_text_2384);
	}

	/**
	 * Single server call; the resource id is passed to runCommandController along with the
	 * runnable.
	 */
	public Controller deleteDeliveryAddress(final Account account, final long id, Listener<Boolean> listener) {
		return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

			@Override
			public Boolean run(final Controller controller) {
				return account.getHttpStoreManager().getStore(HttpUserStore.class).deleteDeliveryAddress(controller.getTag(), id);
			}
		}, R.string.pet_text_2349);
	}

	// 设置默认收货地址
	public Controller setDefaultDeliveryAddress(final Account account, final long id, Listener<Boolean> listener) {
		return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

			@Override
			public Boolean run(final Controller controller) {
				return account.getHttpStoreManager().getStore(HttpUserStore.class).setDefaultDeliveryAddress(controller.getTag(), id);
			}
		}, R.string.pet_text_2349);
	}

	// 获取收货地址列表
	public Controller getDeliveryAddressList(final Account account, final boolean needCache, Listener<GetDeliveryAddressListBean> listener) {
		return runDataController(new ControllerCacheParams(needCache, needCache, "DeliveryAddressList"), account,
				listener, new ControllerRunnable<GetDeliveryAddressListBean>() {

					@Override
					public GetDeliveryAddressListBean run(final Controller controller) {
						return account.getHttpStoreManager().getStore(HttpUserStore.class)
								.getDeliveryAddressList(controller.getTag());
					}
				});
	}

	/**
	 * Scales degrees by a million and truncates toward zero, e.g. 116.3975 becomes 116397500 and
	 * -0.0000019 becomes -1. The store's return value is ignored, so a request that returns
	 * without throwing reports true.
	 */
	public Controller updateLocation(final Account account, final double lat, final double lng, final String addr, Listener<Boolean> listener) {
		return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

			@Override
			public Boolean run(final Controller controller) {
				account.getHttpStoreManager().getStore(HttpUserStore.class).updateLocation(controller.getTag(), (long) (lat * 1e6),
						(long) (lng * 1e6), addr);
				return true;
			}

		}, R.string.pet_text_2280);
	}

	/**
	 * Posts UnAttentionEvent and AttentionUnSpecialEvent only for flags that are set, then
	 * BlackUserSetEvent, before the request. The user's flags are read but never changed here, so
	 * the catch blocks read the same values and post the reverse events.
	 */
	public Controller setBlack(final Account account, final UserBean user, Listener<Boolean> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		runToAsyncThreadWithHttp(new Runnable() {

			@Override
			public void run() {
				try {
					final boolean isAttention = user.isAttention();
					if (isAttention) {
						EventBusUtil.getInstance().getCommonEventBus().post(new UnAttentionEvent(user));
					}
					final boolean isSpecialAttention = user.isSpecial();
					if (isSpecialAttention) {
						EventBusUtil.getInstance().getCommonEventBus().post(new AttentionUnSpecialEvent(user));
					}
					EventBusUtil.getInstance().getCommonEventBus().post(new BlackUserSetEvent(user));
					account.getHttpStoreManager().getStore(HttpUserStore.class).setBlack(controller.getTag(), user.uid);
					callNext(controller, true);
					callComplete(controller);
					runToAsyncCommandQueueWithDB(new Runnable() {

						@Override
						public void run() {
							ChatController.getInstance().updatePrivateChatUserIsAttentionSync(account, user.uid, false);
							account.getDBStoreManager().getUserDBStore().updateUserRelationToDB(user.uid, user.relation);
							// The notification is shown only when the user had been followed.
							if (isAttention) {
								EventBusUtil.getInstance().getCommonEventBus()
										.post(new ShowNotifycationEvent(PetStringUtil.getString(R.string.pet_text_1113),
												PetStringUtil.getString(R.string.pet_text_1113),
												PetStringUtil.getString(R.string.pet_text_1113)));
							}
							EventBusUtil.getInstance().getCommonEventBus().post(new UserInfoUpdateEvent(user));
							EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
						}
					});
				} catch (final ClientException e) {
					final boolean isAttention = user.isAttention();
					if (isAttention) {
						EventBusUtil.getInstance().getCommonEventBus().post(new UserAttentionEvent(user));
					}
					final boolean isSpecialAttention = user.isSpecial();
					if (isSpecialAttention) {
						EventBusUtil.getInstance().getCommonEventBus().post(new SpecialAttentionEvent(user));
					}
					EventBusUtil.getInstance().getCommonEventBus().post(new BlackUserUnSetEvent(user));
					callError(controller, e);
				} catch (final Exception e) {
					final boolean isAttention = user.isAttention();
					if (isAttention) {
						EventBusUtil.getInstance().getCommonEventBus().post(new UserAttentionEvent(user));
					}
					final boolean isSpecialAttention = user.isSpecial();
					if (isSpecialAttention) {
						EventBusUtil.getInstance().getCommonEventBus().post(new SpecialAttentionEvent(user));
					}
					EventBusUtil.getInstance().getCommonEventBus().post(new BlackUserUnSetEvent(user));
					callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2385)));
				}
			}
		});
		return controller;
	}

	/**
	 * Posts BlackUserUnSetEvent before the request, and BlackUserSetEvent again if it fails.
	 */
	public Controller cancelBlack(final Account account, final UserBean user, Listener<Boolean> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		runToAsyncThreadWithHttp(new Runnable() {

			@Override
			public void run() {
				try {
					EventBusUtil.getInstance().getCommonEventBus().post(new BlackUserUnSetEvent(user));
					account.getHttpStoreManager().getStore(HttpUserStore.class).cancelBlack(controller.getTag(), user.uid);
					callNext(controller, true);
					callComplete(controller);
				} catch (final ClientException e) {
					EventBusUtil.getInstance().getCommonEventBus().post(new BlackUserSetEvent(user));
					callError(controller, e);
				} catch (final Exception e) {
					EventBusUtil.getInstance().getCommonEventBus().post(new BlackUserSetEvent(user));
					callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2386)));
				}
			}
		});
		return controller;
	}

	/**
	 * Cached per page under "BlackList" plus pageNo and pageSize.
	 */
	public Controller getBlackList(final Account account, final boolean needCache, final int pageNo, final int pageSize,
			Listener<GetBlackUserList> listener) {
		return runDataController(new ControllerCacheParams(needCache, needCache, "BlackList", pageNo, pageSize),
				account, listener, new ControllerRunnable<GetBlackUserList>() {

					@Override
					public GetBlackUserList run(final Controller controller) {
						return account.getHttpStoreManager().getStore(HttpUserStore.class).getBlackList(controller.getTag(), pageNo, pageSize);
					}
				});
	}

	/**
	 * Reads the account's two-way contacts from HttpSinaStore.getBilateral, 20 per page, starting
	 * from page 1. New accounts are uploaded after each page. The server's matched users are then
	 * split out of the full list. If the controller is cancelled, the method ends without a next,
	 * complete or error callback.
	 */
	public Controller syncSinaContacts(final Account account, final String sinaAccessToken, final String sinaUid,
			final Listener<InviteFriendsBean> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		runToAsyncThreadWithHttp(new Runnable() {

			@Override
			public void run() {
				try {
					// The saved list of accounts already uploaded; accounts in it are never
					// uploaded again.
					final LinkedList<String> uploadedContact = SystemPreferencesStore.getInstance().getUploadedWeiboContact(
							BaseApplication.app);
					final LinkedList<ContactUserBean> allWeiboContacts = new LinkedList<>();
					final LinkedList<ContactUserBean> weiboContacts = new LinkedList<ContactUserBean>();
					int page = 1;
					while (true) {
						final GetSinaFriendsBean result = account.getHttpStoreManager().getStore(HttpSinaStore.class)
								.getBilateral(controller.getTag(), sinaAccessToken, sinaUid, page, 20);
						// Paging stops on a null reply, a non-zero error_code, or an empty or null
						// users list.
						if (result != null && result.error_code == 0) {
							final List<SinaFriendBean> users = result.users;
							if (users == null || users.isEmpty()) {
								break;
							}
							for (final SinaFriendBean user : users) {
								final ContactUserBean weiboContactBean = new ContactUserBean();
								// A non-empty remark is used as the name instead of the user's
								// name; the numeric id becomes the account string.
								weiboContactBean.name = TextUtils.isEmpty(user.remark) ? user.name : user.remark;
								weiboContactBean.account = String.valueOf(user.id);
								weiboContactBean.icon = user.profile_image_url;
								if (uploadedContact.contains(weiboContactBean.account)) {
									allWeiboContacts.add(weiboContactBean);
								} else {
									weiboContacts.add(weiboContactBean);
								}
							}
							if (!weiboContacts.isEmpty()) {
								final UploadContactsBean weiboContactBeans = new UploadContactsBean();
								weiboContactBeans.list = weiboContacts;
								// Cancellation short-circuits before the upload and, like a failed
								// upload, ends paging.
								if (!controller.isCancel()
										&& account.getHttpStoreManager().getStore(HttpUserStore.class)
												.weiboContactsUserUpload(controller.getTag(), weiboContactBeans)) {
									for (final ContactUserBean weiboContact : weiboContacts) {
										uploadedContact.add(weiboContact.account);
									}
									// Saved after every successful page, so progress from earlier
									// pages survives an error later on.
									SystemPreferencesStore.getInstance().saveUploadedWeiboContact(BaseApplication.app, uploadedContact);
									allWeiboContacts.addAll(weiboContacts);
									weiboContacts.clear();
								} else {
									break;
								}
							}
							page++;
						} else {
							break;
						}
					}
					if (!controller.isCancel()) {
						final GetContactUsersBean contactUsers = account.getHttpStoreManager().getStore(HttpUserStore.class)
								.getUploadWeiboContactsUser(controller.getTag());
						if (contactUsers != null && contactUsers.users != null) {
							weiboContacts.clear();
							for (final ContactUserBean contactUser : contactUsers.users) {
								// Each matched server user is moved out of allWeiboContacts with
								// addFirst, so invited ends up in reverse server order: server
								// [X,Y] gives [Y,X]. Only the first equal account is moved.
								final Iterator<ContactUserBean> weiboContactsIterator = allWeiboContacts.iterator();
								while (weiboContactsIterator.hasNext()) {
									final ContactUserBean weiboContact = weiboContactsIterator.next();
									if (contactUser.account.equals(weiboContact.account)) {
										weiboContactsIterator.remove();
										weiboContacts.addFirst(contactUser);
										break;
									}
								}
							}
							final InviteFriendsBean inviteFriendsBean = new InviteFriendsBean();
							inviteFriendsBean.invited = weiboContacts;
							inviteFriendsBean.unInvite = allWeiboContacts;
							callNext(controller, inviteFriendsBean);
							callComplete(controller);
						} else {
							// A null reply, or a reply without users, is reported as a
							// ClientException with no message.
							callError(controller, new ClientException());
						}
					}
				} catch (final ClientException e) {
					callError(controller, e);
				} catch (final Exception e) {
					callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2387)));
				}
			}
		});
		return controller;
	}

	/**
	 * Reads every contact and then each of its phone rows, normalizing numbers. Numbers not
	 * uploaded before are sent in batches of 100, with a last smaller batch. The server's matched
	 * users are then split out. Both cursors are closed in finally, whatever path is taken.
	 */
	public Controller syncPhoneContacts(final Account account, final Context context, final Listener<InviteFriendsBean> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		runToAsyncThreadWithHttp(new Runnable() {

			@Override
			public void run() {
				final LinkedList<ContactUserBean> allPhoneContacts = new LinkedList<>();
				final LinkedList<ContactUserBean> phoneContacts = new LinkedList<ContactUserBean>();
				Cursor cursor = null;
				Cursor phoneCursor = null;
				try {
					final LinkedList<String> uploadedContact = SystemPreferencesStore.getInstance().getUploadedPhoneContact(BaseApplication.app);
					cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
					boolean isBreak = false;
					while (cursor != null && cursor.moveToNext()) {
						// Closes the previous contact's phone cursor, so at most one phone cursor
						// is open at a time.
						if (phoneCursor != null && !phoneCursor.isClosed()) {
							phoneCursor.close();
							phoneCursor = null;
						}
						final long contactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
						final String contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
						phoneCursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);
						while (phoneCursor != null && phoneCursor.moveToNext()) {
							String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							if (!TextUtils.isEmpty(phoneNumber)) {
								// Removes every space, every hyphen and every "+86" from the
								// number, e.g. "+86 138-0000-0000" becomes "13800000000".
								phoneNumber = phoneNumber.replace(" ", "");
								phoneNumber = phoneNumber.replace("-", "");
								phoneNumber = phoneNumber.replace("+86", "");
								final ContactUserBean contactBean = new ContactUserBean();
								contactBean.name = contactName;
								contactBean.account = phoneNumber;
								if (uploadedContact.contains(phoneNumber)) {
									allPhoneContacts.add(contactBean);
								} else {
									phoneContacts.add(contactBean);
								}
							}
							// Checked after each number, so a batch is sent as soon as it reaches
							// 100. A successful upload clears the list, so == 100 is hit again at
							// the next full batch.
							if (phoneContacts.size() == 100) {
								final UploadContactsBean bean = new UploadContactsBean();
								bean.list = phoneContacts;
								if (!controller.isCancel()
										&& account.getHttpStoreManager().getStore(HttpUserStore.class)
												.contactsUserUpload(controller.getTag(), bean)) {
									for (final ContactUserBean phoneContact : phoneContacts) {
										uploadedContact.add(phoneContact.account);
									}
									SystemPreferencesStore.getInstance().saveUploadedPhoneContact(BaseApplication.app, uploadedContact);
									allPhoneContacts.addAll(phoneContacts);
									phoneContacts.clear();
								} else {
									// A failed or cancelled batch sets isBreak, which leaves both
									// loops. Its entries stay in phoneContacts and are tried once
									// more by the upload below.
									isBreak = true;
									break;
								}
							}
						}
						if (isBreak) {
							break;
						}
					}
					// Uploads the last batch of fewer than 100 numbers. No error is raised here
					// when it fails.
					if (!phoneContacts.isEmpty()) {
						final UploadContactsBean bean = new UploadContactsBean();
						bean.list = phoneContacts;
						if (!controller.isCancel()
								&& account.getHttpStoreManager().getStore(HttpUserStore.class)
										.contactsUserUpload(controller.getTag(), bean)) {
							for (final ContactUserBean phoneContact : phoneContacts) {
								uploadedContact.add(phoneContact.account);
							}
							SystemPreferencesStore.getInstance().saveUploadedPhoneContact(BaseApplication.app, uploadedContact);
							allPhoneContacts.addAll(phoneContacts);
							phoneContacts.clear();
						}
					}
					if (!controller.isCancel()) {
						final GetContactUsersBean contactUsers = account.getHttpStoreManager().getStore(HttpUserStore.class)
								.getUploadContactsUser(controller.getTag());
						if (contactUsers != null && contactUsers.users != null) {
							phoneContacts.clear();
							for (final ContactUserBean contactUser : contactUsers.users) {
								// Uses addLast, so matched users keep the server's order, unlike
								// syncSinaContacts.
								final Iterator<ContactUserBean> phoneContactsIterator = allPhoneContacts.iterator();
								while (phoneContactsIterator.hasNext()) {
									final ContactUserBean phoneContact = phoneContactsIterator.next();
									if (contactUser.account.equals(phoneContact.account)) {
										phoneContactsIterator.remove();
										phoneContacts.addLast(contactUser);
										break;
									}
								}
							}
							final InviteFriendsBean inviteFriendsBean = new InviteFriendsBean();
							inviteFriendsBean.invited = phoneContacts;
							inviteFriendsBean.unInvite = allPhoneContacts;
							callNext(controller, inviteFriendsBean);
							callComplete(controller);
						} else {
							callError(controller, new ClientException());
						}
					}
				} catch (SecurityException e) {
					e.printStackTrace();
					callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2601)));
				} catch (final ClientException e) {
					callError(controller, e);
				} catch (final Exception e) {
					callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2387)));
				} finally {
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
					if (phoneCursor != null && !phoneCursor.isClosed()) {
						phoneCursor.close();
					}
				}
			}
		});
		return controller;
	}

	/**
	 * The derived password uses oauthAccount where login uses userName; a blank password is sent
	 * as an empty string.
	 */
	public Controller accountBind(final Account account, final int type, final String oauthAccount, final String verifyCode,
			final String passWord, final String thirdName, final String token, final long expireTime, final String countryCode,
			Listener<IdBean> listener) {
		return runCommandController(account, listener, new ControllerRunnable<IdBean>() {

			@Override
			public IdBean run(final Controller controller) {
				return account
						.getHttpStoreManager()
						.getStore(HttpUserStore.class)
						.accountBind(controller.getTag(), type, oauthAccount, verifyCode,
								TextUtils.isEmpty(passWord) ? "" : getPassword(passWord.toLowerCase() + oauthAccount), thirdName, token,
								expireTime, countryCode);
			}
		}, R.string.pet_text_272);
	}

	/**
	 * Passes null cache params, so no cache is involved for recommended users.
	 */
	public Controller getRecommendUsers(final Account account, final int pageNo, final int pageSize,
			final Listener<GetRecommendUsersBean> listener) {
		return runDataController(null, account, listener, new ControllerRunnable<GetRecommendUsersBean>() {

			@Override
			public GetRecommendUsersBean run(final Controller controller) {
				return account.getHttpStoreManager().getStore(HttpUserStore.class).getRecommendUsers(controller.getTag(), pageNo, pageSize);
			}
		});
	}

	/**
	 * Sends only the uids. A null or empty list sends an empty id list rather than failing.
	 */
	public Controller attentionUsers(final Account account, final List<UserBean> users, Listener<Boolean> listener) {
		return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

			@Override
			public Boolean run(final Controller controller) {
				final List<Long> userIds = new ArrayList<Long>();
				if (users != null && !users.isEmpty()) {
					for (final UserBean user : users) {
						userIds.add(user.uid);
					}
				}
				return account.getHttpStoreManager().getStore(HttpUserStore.class).attentionUsers(controller.getTag(), userIds);
			}
		}, R.string.pet_text_2349);
	}

	/**
	 * Cached per request under "MyPosts" plus time and pageSize.
	 */
	public Controller getMyPosts(final Account account, final boolean needCache, final long time, final int pageSize,
			Listener<GetMyPostsBean> listener) {
		return runDataController(new ControllerCacheParams(needCache, needCache, "MyPosts", time, pageSize), account,
				listener, new ControllerRunnable<GetMyPostsBean>() {

					@Override
					public GetMyPostsBean run(final Controller controller) {
						return account.getHttpStoreManager().getStore(HttpUserStore.class).getMyPosts(controller.getTag(), time, pageSize);
					}
				});
	}

	/**
	 * Cached per request under "MyCollectList" plus time and pageSize.
	 */
	public Controller getMyCollectList(final Account account, final boolean needCache, final long time, final int pageSize,
			Listener<GetMyCollectsBean> listener) {
		return runDataController(new ControllerCacheParams(needCache, needCache, "MyCollectList", time, pageSize), account,
				listener, new ControllerRunnable<GetMyCollectsBean>() {

					@Override
					public GetMyCollectsBean run(final Controller controller) {
						return account.getHttpStoreManager().getStore(HttpUserStore.class).getMyCollectList(controller.getTag(), time, pageSize);
					}
				});
	}

	public Controller collect(final Account account, final int type, final long targetId, Listener<Boolean> listener) {
		return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

			// CollectAddEvent is posted in onPreRun, before the request; nothing shown here
			// reverses it if the request fails.
			@Override
			public void onPreRun(final Controller controller) {
				super.onPreRun(controller);
				EventBusUtil.getInstance().getCommonEventBus().post(new CollectAddEvent());
			}

			@Override
			public Boolean run(final Controller controller) {
				return account.getHttpStoreManager().getStore(HttpUserStore.class).collect(controller.getTag(), type, targetId);
			}
		}, R.string.pet_text_2349);
	}

	public Controller cancelCollect(final Account account, final int type, final long targetId, Listener<Boolean> listener) {
		return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

			// Posts CollectDeleteEvent with the type and target before the request, so the UI can
			// remove the item at once.
			@Override
			public void onPreRun(final Controller controller) {
				super.onPreRun(controller);
				EventBusUtil.getInstance().getCommonEventBus().post(new CollectDeleteEvent(type, targetId));
			}

			@Override
			public Boolean run(final Controller controller) {
				return account.getHttpStoreManager().getStore(HttpUserStore.class).cancelCollect(controller.getTag(), type, targetId);
			}
		}, R.string.pet_text_2349);
	}

	/**
	 * Sends the CollectBean ids; a null or empty list sends an empty id list.
	 */
	public Controller cancelCollects(final Account account, final List<CollectBean> collects, Listener<Boolean> listener) {
		return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

			@Override
			public Boolean run(final Controller controller) {
				final List<Long> ids = new ArrayList<Long>();
				if (collects != null && !collects.isEmpty()) {
					for (final CollectBean collect : collects) {
						ids.add(collect.id);
					}
				}
				return account.getHttpStoreManager().getStore(HttpUserStore.class).cancelCollects(controller.getTag(), ids);
			}
		}, R.string.pet_text_2349);
	}

	/**
	 * An HTTP failure is swallowed and treated as no results. When the server returns nothing,
	 * matches from the local DB are returned through callCacheComplete rather than callNext,
	 * followed by callComplete. callError is reached only when the code after the request throws.
	 */
	public Controller searchUserByKeyword(final Account account, final String keyword, final int type, final int pageNum, final int pageSize,
			Listener<UserListBean> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		runToAsyncThreadWithHttp(new Runnable() {

			@Override
			public void run() {
				UserListBean searchUserResult = null;
				try {
					searchUserResult = account.getHttpStoreManager().getStore(HttpUserStore.class)
							.getUserByKeyword(controller.getTag(), keyword, type, pageNum, pageSize);
				} catch (final Exception e) {
				}
				try {
					if (searchUserResult == null) {
						searchUserResult = new UserListBean();
					}
					if (searchUserResult.users == null) {
						searchUserResult.users = new ArrayList<UserBean>();
					}
					if (searchUserResult.users.isEmpty()) {
						// 网络搜索无结果时从本地数据库查找
						final UserListBean finalSearchUserResult = searchUserResult;
						runToAsyncCommandQueueWithDB(new Runnable() {

							@Override
							public void run() {
								int relation = 0;
								// Types 2, 3 and 4 are passed through as the relation filter; any
								// other type uses 0, e.g. type 5 searches with relation 0.
								if (type == 2 || type == 3 || type == 4) {
									relation = type;
								}
								final List<UserBean> localUsers = account.getDBStoreManager().getUserDBStore().findUsersToDB(keyword, relation);
								finalSearchUserResult.users.addAll(localUsers);
								// count is set to the number of local matches, since the server
								// reply held none.
								finalSearchUserResult.count = localUsers.size();
								callCacheComplete(controller, finalSearchUserResult);
								callComplete(controller);
							}
						});
						// Returns so that the error call at the bottom runs only when this block
						// throws.
						return;
					} else {
						callNext(controller, searchUserResult);
						callComplete(controller);
						return;
					}
				} catch (final Exception e) {
				}
				callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
			}
		});
		return controller;
	}

	public Controller getAttentionUserByKeyword(final Account account, final String keyword, final List<UserBean> userArray,
			Listener<UserListBean> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		// Runs on the plain command queue because it only filters the caller's list in memory; no
		// server call is made.
		runToAsyncCommandQueue(new Runnable() {

			@Override
			public void run() {
				try {
					if (userArray != null) {
						final String lowerKeyword = keyword.toLowerCase();
						final List<UserBean> users = new ArrayList<UserBean>();
						for (int i = 0; i < userArray.size(); i++) {
							final UserBean bean = userArray.get(i);
							// Nickname matching ignores case. The uid is matched as a substring of
							// its decimal digits, e.g. keyword "12" matches uid 3120.
							if (bean.nickName.toLowerCase().contains(lowerKeyword) || ("" + bean.uid).contains(lowerKeyword)) {
								users.add(bean);
							}
						}
						final UserListBean result = new UserListBean();
						result.users = users;
						callNext(controller, result);
						callComplete(controller);
					} else {
						// A null userArray is reported as a data failure rather than an empty
						// result.
						callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
					}
				} catch (final Exception e) {
					callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
				}
			}
		});
		return controller;
	}

	public Controller updateUserNote(final Account account, final UserBean user, final String note, Listener<NoteBean> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		runToAsyncThreadWithHttp(new Runnable() {

			@Override
			public void run() {
				try {
					final NoteBean noteBean = account.getHttpStoreManager().getStore(HttpUserStore.class)
							.updateUserNote(controller.getTag(), user.uid, note);
					// The server's nickName replaces the bean's, and the note is set on the
					// caller's UserBean before listeners run.
					user.nickName = noteBean.nickName;
					user.note = note;
					callNext(controller, noteBean);
					callComplete(controller);
					runToAsyncCommandQueueWithDB(new Runnable() {

						@Override
						public void run() {
							// Chat records are updated with getDisplayName() after the bean
							// changes, so they show the new note-based name.
							ChatController.getInstance().updatePrivateChatUserNoteSync(account, user.uid, user.getDisplayName());
							account.getDBStoreManager().getUserDBStore().updateUserNoteNameToDB(user.uid, note);
							EventBusUtil.getInstance().getCommonEventBus().post(new UserInfoUpdateEvent(user));
							EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
						}
					});
				} catch (final ClientException e) {
					callError(controller, e);
				} catch (final Exception e) {
					callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2349)));
				}
			}
		});
		return controller;
	}

	public Controller getUserComments(final Account account, final boolean needCache, final int type, final long time, final int pageSize,
			final Listener<GetUserCommentsBean> listener) {
		// Cached under "UserComments" plus type, time and pageSize.
		return runDataController(new ControllerCacheParams(needCache, needCache, "UserComments", type, time, pageSize),
				account, listener, new ControllerRunnable<GetUserCommentsBean>() {

					@Override
					public GetUserCommentsBean run(final Controller controller) {
						return account.getHttpStoreManager().getStore(HttpUserStore.class)
								.getUserComments(controller.getTag(), type, time, pageSize);
					}

					// After the comments load, they are marked read through MessagingController
					// with a null second argument.
					@Override
					public void onPostRun(final Controller controller, final GetUserCommentsBean result) {
						super.onPostRun(controller, result);
						MessagingController.getInstance().setReadedComment(account, null);
					}
				});
	}

	/**
	 * Passes null cache params, so the auth info always comes from the server.
	 */
	public Controller getAuthInfo(final Account account, final Listener<AuthInfoBean> listener) {
		return runDataController(null, account, listener, new ControllerRunnable<AuthInfoBean>() {

			@Override
			public AuthInfoBean run(final Controller controller) {
				return account.getHttpStoreManager().getStore(HttpUserStore.class).getAuthInfo(controller.getTag());
			}
		});
	}

	public Controller updateAuthInfo(final Account account, final String realName, final String phone, final String identityCard,
			final String company, final String occupation, final String authExplain, final String imagePath, final Listener<ContentBean> listener) {
		return runCommandController(account, listener, new ControllerRunnable<ContentBean>() {

			@Override
			public ContentBean run(final Controller controller) {
				// The single imagePath becomes a one-element list, because the store takes a list
				// of images.
				final List<String> images = new ArrayList<String>();
				images.add(imagePath);
				return account.getHttpStoreManager().getStore(HttpUserStore.class)
						.updateAuthInfo(controller.getTag(), realName, phone, identityCard, company, occupation, authExplain, images);
			}
		}, R.string.pet_text_2384);
	}

	/**
	 * Runs MD5.md5 on data and passes that value to NativeLibUtil.sign2. Any exception leaves s at
	 * its initial empty value, so every caller receives a String.
	 */
	private String getPassword(String data) {
		String s = "";
		try {
			Context context = BaseApplication.app.getApplicationContext();
			s = NativeLibUtil.getInstance().sign2(context, false, MD5.md5(data), 1);
		} catch (Exception e) {
		}
		return s;
	}

	// 获取条件列表
	public Controller getCondition(final Account account, final boolean isNeedCache, Listener<ConditionListBean> listener) {
		return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "Condition"), account,
				listener, new ControllerRunnable<ConditionListBean>() {

					@Override
					public ConditionListBean run(final Controller controller) {
						return account.getHttpStoreManager().getStore(HttpUserStore.class)
								.getCondition(controller.getTag());
					}
				});
	}

	// 添加特别关注
	public Controller specialAdd(final Account account, final UserBean user, Listener<Boolean> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		runToAsyncThreadWithHttp(new Runnable() {

			@Override
			public void run() {
				final int oldRelation = user.relation;
				try {
					user.setSpecial(true);
					user.setAttention(true);
					if (oldRelation != 2 && oldRelation != 4) {
						EventBusUtil.getInstance().getCommonEventBus().post(new UserAttentionEvent(user));
					}
					EventBusUtil.getInstance().getCommonEventBus().post(new SpecialAttentionEvent(user));
					account.getHttpStoreManager().getStore(HttpUserStore.class).specialAdd(controller.getTag(), user.uid);
					callNext(controller, true);
					callComplete(controller);
					runToAsyncCommandQueueWithDB(new Runnable() {

						@Override
						public void run() {
							// The notification is posted after every successful call, whatever the
							// old relation was.
							EventBusUtil.getInstance().getCommonEventBus()
									.post(new ShowNotifycationEvent(PetStringUtil.getString(R.string.pet_text_602),
											PetStringUtil.getString(R.string.pet_text_602),
											PetStringUtil.getString(R.string.pet_text_602)));
							if (oldRelation != 2 && oldRelation != 4) {
								ChatController.getInstance().updatePrivateChatUserIsAttentionSync(account, user.uid, true);
								account.getDBStoreManager().getUserDBStore().updateUserRelationToDB(user.uid, user.relation);
								EventBusUtil.getInstance().getCommonEventBus().post(new UserInfoUpdateEvent(user));
								EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
							}
						}
					});
				} catch (final ClientException e) {
					user.setSpecial(false);
					if (oldRelation != 2 && oldRelation != 4) {
						user.setAttention(false);
						EventBusUtil.getInstance().getCommonEventBus().post(new UnAttentionEvent(user));
					}
					EventBusUtil.getInstance().getCommonEventBus().post(new AttentionUnSpecialEvent(user));
					callError(controller, e);
				} catch (final Exception e) {
					user.setSpecial(false);
					if (oldRelation != 2 && oldRelation != 4) {
						user.setAttention(false);
						EventBusUtil.getInstance().getCommonEventBus().post(new UnAttentionEvent(user));
					}
					EventBusUtil.getInstance().getCommonEventBus().post(new AttentionUnSpecialEvent(user));
					callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_695)));
				}
			}
		});
		return controller;
	}

	// 删除特别关注
	public Controller specialDel(final Account account, final UserBean user, Listener<Boolean> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		runToAsyncThreadWithHttp(new Runnable() {

			@Override
			public void run() {
				try {
					user.setSpecial(false);
					EventBusUtil.getInstance().getCommonEventBus().post(new AttentionUnSpecialEvent(user));
					account.getHttpStoreManager().getStore(HttpUserStore.class).specialDel(controller.getTag(), user.uid);
					callNext(controller, true);
					callComplete(controller);
				} catch (final ClientException e) {
					user.setSpecial(true);
					EventBusUtil.getInstance().getCommonEventBus().post(new SpecialAttentionEvent(user));
					callError(controller, e);
				} catch (final Exception e) {
					user.setSpecial(true);
					EventBusUtil.getInstance().getCommonEventBus().post(new SpecialAttentionEvent(user));
					callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_654)));
				}
			}
		});
		return controller;
	}

	/**
	 * Convenience form that always allows the cache.
	 */
	public Controller getWalletInfo(Account account, Listener<UserWalletInfo> listener) {
		return getWalletInfo(account, true, listener);
	}

	/**
	 * Both cache flags come from isNeedCache, under the key "UserWalletInfo".
	 */
	public Controller getWalletInfo(final Account account, final boolean isNeedCache, Listener<UserWalletInfo> listener) {
		return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "UserWalletInfo"), account, listener,
				new ControllerRunnable<UserWalletInfo>() {

					@Override
					public UserWalletInfo run(final Controller controller) {
						return account.getHttpStoreManager().getStore(HttpUserStore.class).walletInfo(controller.getTag());
					}
				});
	}

	// 设置聊天隐私
	public Controller updateChatPrivacy(final Account account, final long uid, final int privacy, Listener<Boolean> listener) {
		return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

			@Override
			public Boolean run(final Controller controller) {
				return account.getHttpStoreManager().getStore(HttpUserStore.class).updateChatPrivacy(controller.getTag(), uid, privacy);
			}
		}, R.string.pet_text_2256);
	}

	// 获取聊天隐私设置
	public Controller getChatPrivacy(final Account account, final long uid, Listener<ChatPrivacyBean> listener) {
		return runDataController(null, account, listener, new ControllerRunnable<ChatPrivacyBean>() {

			@Override
			public ChatPrivacyBean run(final Controller controller) {
				return account.getHttpStoreManager().getStore(HttpUserStore.class).getChatPrivacy(controller.getTag(), uid);
			}
		}, R.string.pet_text_2257);
	}

	// 获取验证码
	public Controller getVerifyCode(final Account account, final String accountName, Listener<VerifyCodeBean> listener) {
		return runDataController(null, account, listener, new ControllerRunnable<VerifyCodeBean>() {

			@Override
			public VerifyCodeBean run(final Controller controller) {
				return account.getHttpStoreManager().getStore(HttpUserStore.class).getVerifyCode(controller.getTag(), accountName);
			}
		});
	}

	// 获取绑定账号列表
	public Controller bindList(final Account account, Listener<GetBindAccountsBean> listener) {
		return runDataController(new ControllerCacheParams(true, true, "bindList"), account, listener,
				new ControllerRunnable<GetBindAccountsBean>() {

					@Override
					public GetBindAccountsBean run(final Controller controller) {
						return account.getHttpStoreManager().getStore(HttpUserStore.class).bindList(controller.getTag());
					}
				});
	}

	// 更换绑定手机号
	public Controller updateBindPhone(final Account account, final String mobile, final String verifyCode, final String password,
			Listener<IdBean> listener) {
		return runCommandController(account, listener, new ControllerRunnable<IdBean>() {

			@Override
			public IdBean run(final Controller controller) {
				return account
						.getHttpStoreManager()
						.getStore(HttpUserStore.class)
						.updateBindPhone(controller.getTag(), mobile, verifyCode,
								TextUtils.isEmpty(password) ? "" : getPassword(password.toLowerCase() + mobile));
			}
		}, R.string.pet_text_272);
	}

	// 解除账号绑定
	public Controller cancelBind(final Account account, final long accountId, Listener<Boolean> listener) {
		return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

			@Override
			public Boolean run(final Controller controller) {
				return account.getHttpStoreManager().getStore(HttpUserStore.class).cancelBind(controller.getTag(), accountId);
			}
		}, R.string.pet_text_2388);
	}
}
