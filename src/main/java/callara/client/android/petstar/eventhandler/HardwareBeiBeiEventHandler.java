/*
 * Turns hardware events from EventBus (low battery, leaving a GPS fence, Bluetooth disconnect and
 * reconnect) into user alerts. Each alert is a beep or vibration plus either a non-cancelable
 * dialog on the top activity, when the app is in the foreground, or a system notification, when it
 * is in the background. Fence and Bluetooth alerts first fetch the device pet list through
 * HardwareController, and that result, or the cached list on error, picks the text and the screen
 * the notification opens. Three BeepManagerUtils are created on first use and reused, and three
 * dialog fields let later events check what is already on screen. The @Subscribe methods fire only
 * while an instance is registered with an EventBus.
 */
package callara.client.android.petstar.eventhandler;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseActivity;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetListBean;
import callara.client.android.library.controller.HardwareController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.hardware.DeviceBluetoothConnectedEvent;
import callara.client.android.library.events.hardware.DeviceBluetoothDisConnectEvent;
import callara.client.android.library.events.hardware.DeviceOverFenceEvent;
import callara.client.android.library.events.hardware.DevicePowerEvent;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.NotifitionBridgeActivity;
import callara.client.android.petstar.ui.hardware.beibei.HardwareMainActivity;
import callara.client.android.petstar.ui.hardware.beibei.HardwareWalkActivity;
import callara.client.android.petstar.ui.hardware.beibei.manager.HardwareManager;
import callara.client.android.uilibrary.dialog.YourPetDialogBuilder;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.BeepManagerUtils;
import callara.client.android.utils.executor.MainThreadExecutor;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HardwareBeiBeiEventHandler {
	/**
	 * Used as the Context for sounds, the notification service and pending intents, and queried
	 * for whether the app is in the background.
	 */
	private PetstarApplication mPetstarApplication;
	/**
	 * Created on the first fence alert and kept, so stopGPSFenceBeepManager and the dialog buttons
	 * can silence the same player later; null until then.
	 */
	private BeepManagerUtils mGPSFenceBeepManagerUtils;
	/**
	 * Created on the first Bluetooth alert and reused by every later one; null until then, which
	 * the stop methods check.
	 */
	private BeepManagerUtils mBluetoothFenceBeepManagerUtils;
	/**
	 * Created on the first low-battery alert and reused afterwards.
	 */
	private BeepManagerUtils mDeviceLowPowerBeepManagerUtils;
	/**
	 * Last fence dialog built; the Bluetooth dialog path checks isShowing on it so a Bluetooth
	 * alert is not stacked on a visible fence alert.
	 */
	private MaterialDialog mHardwareOverFenceMaterialDialog;
	/**
	 * Last Bluetooth dialog built; it is set back to null when it is dismissed in code, so the
	 * next disconnect builds a fresh one.
	 */
	private MaterialDialog mHardwareOverBlueMaterialDialog;
	/**
	 * Last low-battery dialog; a new low-battery event dismisses it rather than being skipped.
	 */
	private MaterialDialog mHardwarePowerLowMaterialDialog;

	public HardwareBeiBeiEventHandler(PetstarApplication application) {
		mPetstarApplication = application;
	}

	/**
	 * No-op until a Bluetooth alert has created the player.
	 */
	public void stopBluetoothFenceBeepManager() {
		if (mBluetoothFenceBeepManagerUtils != null) {
			mBluetoothFenceBeepManagerUtils.stopAll();
		}
	}

	/**
	 * No-op until a fence alert has created the player.
	 */
	public void stopGPSFenceBeepManager() {
		if (mGPSFenceBeepManagerUtils != null) {
			mGPSFenceBeepManagerUtils.stopAll();
		}
	}

	/**
	 * MAIN thread mode makes EventBus deliver on the UI thread, which the dialog code needs.
	 * Unlike fence and Bluetooth alerts, low battery is not gated on any HardwareManager state.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(DevicePowerEvent event) {
		Account account = AccountManager.getInstance().getLoginAccount();
		if (mPetstarApplication.isBackground()) {
			showHardwarePowerLowNotifycation(account, PetStringUtil.getString(R.string.pet_text_1448), event.content);
		} else {
			showHardwarePowerLowDialog(account, PetStringUtil.getString(R.string.pet_text_1448), event.content);
		}

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(DeviceOverFenceEvent event) {
		// Fence events that arrive while no walk is running are dropped with no sound or message.
		if (HardwareManager.getInstance().isWalkRunning()) {
			Account account = AccountManager.getInstance().getLoginAccount();
			if (mPetstarApplication.isBackground()) {
				showHardwareOverFenceNotifycation(account, PetStringUtil.getString(R.string.pet_text_1448), event.content);
			} else {
				showHardwareOverFenceDialog(account, PetStringUtil.getString(R.string.pet_text_1448), event.content);
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(DeviceBluetoothConnectedEvent event) {
		// A reconnect only has an effect while a Bluetooth scan is running; a notification already
		// posted is left in place.
		if (HardwareManager.getInstance().isBluetoothScanRunning()) {
			if (mHardwareOverBlueMaterialDialog != null && mHardwareOverBlueMaterialDialog.isShowing()) {
				// The Bluetooth sound is stopped only in this branch, that is, when the dialog was
				// still showing at reconnect.
				mHardwareOverBlueMaterialDialog.dismiss();
				mHardwareOverBlueMaterialDialog = null;
				if (mBluetoothFenceBeepManagerUtils != null) {
					mBluetoothFenceBeepManagerUtils.stopAll();
				}
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(DeviceBluetoothDisConnectEvent event) {
		// Events with isNotify false are ignored even while scanning.
		if (HardwareManager.getInstance().isBluetoothScanRunning() && event.isNotify) {
			Account account = AccountManager.getInstance().getLoginAccount();
			if (mPetstarApplication.isBackground()) {
				showHardwareOverBluetoothNotifycation(account, PetStringUtil.getString(R.string.pet_text_1448), event.address, event.isTimeOut);
			} else {
				showHardwareOverBluetoothDialog(account, PetStringUtil.getString(R.string.pet_text_1448), event.address, event.isTimeOut);
			}
		}
	}

	/**
	 * Fetches the device pet list and shows a dialog naming the pet whose device MAC equals the
	 * disconnected address. The showing check is made before the request and again in each
	 * callback, because another dialog may appear while the request is pending.
	 */
	private void showHardwareOverBluetoothDialog(final Account account, final String title, final String bluetoothMac, final boolean isTimeOut) {
		if ((mHardwareOverBlueMaterialDialog == null || (!mHardwareOverBlueMaterialDialog.isShowing()))) {
			if ((mHardwareOverBlueMaterialDialog == null || (!mHardwareOverBlueMaterialDialog.isShowing()))) {
				HardwareController.getInstance().getDevicePetList(account, new Listener<PetListBean>() {
					// Filled by onCacheComplete with the cached list and read only in onError, so
					// an error can still name the pet when a cache was delivered first.
					PetListBean petListBean;

					@Override
					public void onCacheComplete(Controller controller, PetListBean result) {
						super.onCacheComplete(controller, result);
						petListBean = result;
					}

					@Override
					public void onNext(Controller controller, PetListBean result) {
						// onNext also holds back while a fence dialog is showing, so a visible
						// fence alert is never covered by a Bluetooth one.
						if ((mHardwareOverFenceMaterialDialog == null || (!mHardwareOverFenceMaterialDialog.isShowing())) && (mHardwareOverBlueMaterialDialog == null || (!mHardwareOverBlueMaterialDialog.isShowing()))) {
							List<PetBean> pets = new ArrayList<PetBean>();
							PetBean petBean = null;
							if (result != null) {
								List<PetBean> hardPetList = result.pets;
								if (hardPetList != null && hardPetList.size() > 0) {
									for (PetBean bean : hardPetList) {
										if (bean.deviceInfo != null) {
											// Devices whose onlineStatus is 3 are left out of both
											// the list and the MAC match. Example: pets on MAC A
											// (status 1) and MAC B (status 3) with address B give
											// no match.
											if (bean.deviceInfo.onlineStatus != 3) {
												pets.add(bean);
												// TextUtils.equals treats two nulls as equal. The
												// loop does not break, so the last matching pet wins
												// here, while onError stops at the first.
												if (TextUtils.equals(bean.deviceInfo.mac, bluetoothMac)) {
													petBean = bean;
												}
											}
										}
									}
								}
							}
							// When no pet matches, onNext shows nothing, whereas onError falls
							// back to a generic text.
							if (petBean != null) {
								// The cast assumes the top activity is a BaseActivity; a null top
								// activity skips the dialog entirely.
								BaseActivity activity = (BaseActivity) ActivitiesHelper.getInstance().getTopActivity();
								if (activity != null && !activity.isDestroyedActivity()) {
									if (mBluetoothFenceBeepManagerUtils == null) {
										// Built on the application context so the player does not
										// hold the activity that shows the dialog.
										mBluetoothFenceBeepManagerUtils = new BeepManagerUtils(mPetstarApplication.getApplicationContext(), R.raw.bluetooth_over);
									}
									mBluetoothFenceBeepManagerUtils.playBeepSoundAndVibrate(20000, 20000,
											account.isShowHardwareBluetoothDisConnectNotice());
									// cancelable(false) means only the positive button closes the
									// dialog, and that button is also what stops the sound.
									mHardwareOverBlueMaterialDialog = new YourPetDialogBuilder(activity).title(title).content(petBean.name + PetStringUtil.getString(R.string.beibei_text_1017)).positiveText(PetStringUtil.getString(R.string.pet_text_1071)).cancelable(false)
											.onPositive(new MaterialDialog.SingleButtonCallback() {
												@Override
												public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
													if (mBluetoothFenceBeepManagerUtils != null) {
														mBluetoothFenceBeepManagerUtils.stopAll();
													}
												}
											}).show();
								}
							}
						}

					}

					@Override
					public void onError(Controller controller, ClientException error) {
						// Unlike onNext, this check ignores a showing fence dialog.
						if (mHardwareOverBlueMaterialDialog == null || (!mHardwareOverBlueMaterialDialog.isShowing())) {
							BaseActivity activity = (BaseActivity) ActivitiesHelper.getInstance().getTopActivity();
							if (activity != null && !activity.isDestroyedActivity()) {
								PetBean petBean = null;
								if (petListBean != null) {
									List<PetBean> hardPetList = petListBean.pets;
									if (hardPetList != null && hardPetList.size() > 0) {
										for (PetBean bean : hardPetList) {
											if (bean.deviceInfo != null) {
												if (bean.deviceInfo.onlineStatus != 3 && TextUtils.equals(bean.deviceInfo.mac, bluetoothMac)) {
													petBean = bean;
													break;
												}
											}
										}
									}
								}
								// Text choice: matched pet name plus the suffix string; otherwise
								// isTimeOut picks pet_text_224 and false picks pet_text_1550.
								String notice;
								if (petBean != null) {
									notice = petBean.name + PetStringUtil.getString(R.string.beibei_text_1017);
								} else {
									if (isTimeOut) {
										notice = PetStringUtil.getString(R.string.pet_text_224);
									} else {
										notice = PetStringUtil.getString(R.string.pet_text_1550);
									}
								}

								if (mBluetoothFenceBeepManagerUtils == null) {
									mBluetoothFenceBeepManagerUtils = new BeepManagerUtils(mPetstarApplication.getApplicationContext(), R.raw.bluetooth_over);
								}
								mBluetoothFenceBeepManagerUtils.playBeepSoundAndVibrate(20000, 20000,
										account.isShowHardwareBluetoothDisConnectNotice());
								mHardwareOverBlueMaterialDialog = new YourPetDialogBuilder(activity).title(title).content(notice).positiveText(PetStringUtil.getString(R.string.pet_text_1071)).cancelable(false)
										.onPositive(new MaterialDialog.SingleButtonCallback() {
											@Override
											public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
												if (mBluetoothFenceBeepManagerUtils != null) {
													mBluetoothFenceBeepManagerUtils.stopAll();
												}
											}
										}).show();
							}
						}
					}
				});

			}
		}

	}

	/**
	 * Fence dialog. The top activity and the showing state are checked before the request and
	 * again in the callbacks, since both can change while the list loads.
	 */
	private void showHardwareOverFenceDialog(final Account account, final String title, final String content) {
		BaseActivity activity = (BaseActivity) ActivitiesHelper.getInstance().getTopActivity();
		if (activity != null && !activity.isDestroyedActivity()) {
			if ((mHardwareOverFenceMaterialDialog == null || (!mHardwareOverFenceMaterialDialog.isShowing()))) {
				HardwareController.getInstance().getDevicePetList(account, new Listener<PetListBean>() {

					@Override
					public void onNext(Controller controller, PetListBean result) {
						if ((mHardwareOverFenceMaterialDialog == null || (!mHardwareOverFenceMaterialDialog.isShowing()))) {
							// A showing Bluetooth dialog is closed so the fence dialog replaces
							// it; the Bluetooth sound is not stopped here.
							if (mHardwareOverBlueMaterialDialog != null && mHardwareOverBlueMaterialDialog.isShowing()) {
								mHardwareOverBlueMaterialDialog.dismiss();
								mHardwareOverBlueMaterialDialog = null;
							}
							// The filtered list only chooses between two branches below that build
							// the same dialog with the same content.
							List<PetBean> pets = new ArrayList<PetBean>();
							if (result != null) {
								List<PetBean> hardPetList = result.pets;
								if (hardPetList != null && hardPetList.size() > 0) {
									for (PetBean bean : hardPetList) {
										if (bean.deviceInfo != null) {
											if (bean.deviceInfo.onlineStatus != 3) {
												pets.add(bean);
											}
										}
									}
								}
							}
							if (!pets.isEmpty()) {
								BaseActivity activity = (BaseActivity) ActivitiesHelper.getInstance().getTopActivity();
								if (activity != null && !activity.isDestroyedActivity()) {
									if (mGPSFenceBeepManagerUtils == null) {
										// The application itself is passed as the Context here,
										// not getApplicationContext().
										mGPSFenceBeepManagerUtils = new BeepManagerUtils(mPetstarApplication, R.raw.fence_over);
									}
									mGPSFenceBeepManagerUtils.playBeepSoundAndVibrate(20000, 20000,
											account.isShowHardwareOverFenceNotice());
									mHardwareOverFenceMaterialDialog = new YourPetDialogBuilder(activity).title(title).content(content).positiveText(PetStringUtil.getString(R.string.pet_text_1071))
											.cancelable(false).onPositive(new MaterialDialog.SingleButtonCallback() {
												@Override
												public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
													if (mGPSFenceBeepManagerUtils != null) {
														mGPSFenceBeepManagerUtils.stopAll();
													}
												}
											}).show();
								}
							} else {
								BaseActivity activity = (BaseActivity) ActivitiesHelper.getInstance().getTopActivity();
								if (activity != null && !activity.isDestroyedActivity()) {
									if (mGPSFenceBeepManagerUtils == null) {
										mGPSFenceBeepManagerUtils = new BeepManagerUtils(mPetstarApplication, R.raw.fence_over);
									}
									mGPSFenceBeepManagerUtils.playBeepSoundAndVibrate(20000, 20000,
											account.isShowHardwareOverFenceNotice());
									mHardwareOverFenceMaterialDialog = new YourPetDialogBuilder(activity).title(title).content(content).positiveText(PetStringUtil.getString(R.string.pet_text_1071))
											.cancelable(false).onPositive(new MaterialDialog.SingleButtonCallback() {
												@Override
												public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
													if (mGPSFenceBeepManagerUtils != null) {
														mGPSFenceBeepManagerUtils.stopAll();
													}
												}
											}).show();
								}
							}
						}
					}

					@Override
					public void onError(Controller controller, ClientException error) {
						// On error the same fence dialog is shown without consulting any pet list.
						if (mHardwareOverFenceMaterialDialog == null || (!mHardwareOverFenceMaterialDialog.isShowing())) {
							if (mHardwareOverBlueMaterialDialog != null && mHardwareOverBlueMaterialDialog.isShowing()) {
								mHardwareOverBlueMaterialDialog.dismiss();
								mHardwareOverBlueMaterialDialog = null;
							}
							BaseActivity activity = (BaseActivity) ActivitiesHelper.getInstance().getTopActivity();
							if (activity != null && !activity.isDestroyedActivity()) {
								if (mGPSFenceBeepManagerUtils == null) {
									mGPSFenceBeepManagerUtils = new BeepManagerUtils(mPetstarApplication, R.raw.fence_over);
								}
								mGPSFenceBeepManagerUtils.playBeepSoundAndVibrate(20000, 20000, account.isShowHardwareOverFenceNotice());
								mHardwareOverFenceMaterialDialog = new YourPetDialogBuilder(activity).title(title).content(content).positiveText(PetStringUtil.getString(R.string.pet_text_1071)).cancelable(false)
										.onPositive(new MaterialDialog.SingleButtonCallback() {
											@Override
											public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
												if (mGPSFenceBeepManagerUtils != null) {
													mGPSFenceBeepManagerUtils.stopAll();
												}

											}
										}).show();
							}
						}
					}
				});

			}
		}

	}

	/**
	 * No network fetch is made here, and the dialog text is the event's content as given.
	 */
	private void showHardwarePowerLowDialog(final Account account, final String title, final String content) {
		BaseActivity activity = (BaseActivity) ActivitiesHelper.getInstance().getTopActivity();
		if (activity != null && !activity.isDestroyedActivity()) {
			//先关闭之前的弹窗，避免重复提示
			if (mHardwarePowerLowMaterialDialog != null && mHardwarePowerLowMaterialDialog.isShowing()) {
				mHardwarePowerLowMaterialDialog.dismiss();
				mHardwarePowerLowMaterialDialog = null;
			}
			if (mDeviceLowPowerBeepManagerUtils == null) {
				mDeviceLowPowerBeepManagerUtils = new BeepManagerUtils(mPetstarApplication, R.raw.power_low);
			}

			// The arguments 0 and 500 differ from the 20000 values used by the fence and Bluetooth
			// dialogs.
			mDeviceLowPowerBeepManagerUtils.playBeepSoundAndVibrate(0, 500, account.isShowHardwarePowerLowNotice());
			mHardwarePowerLowMaterialDialog = new YourPetDialogBuilder(activity).title(title).content(content).cancelable(false).positiveText(PetStringUtil.getString(R.string.pet_text_1071))
					.onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
							if (mDeviceLowPowerBeepManagerUtils != null) {
								mDeviceLowPowerBeepManagerUtils.stopAll();
							}
						}
					}).show();
		}
	}

	/**
	 * Background Bluetooth alert. A matched pet opens HardwareWalkActivity through
	 * NotifitionBridgeActivity with the filtered pets and mode 34; no match or an error opens
	 * HardwareMainActivity.
	 */
	private void showHardwareOverBluetoothNotifycation(final Account account, final String title, final String bluetoothMac, final boolean isTimeOut) {
		HardwareController.getInstance().getDevicePetList(account, new Listener<PetListBean>() {
			PetListBean petListBean;

			@Override
			public void onCacheComplete(Controller controller, PetListBean result) {
				super.onCacheComplete(controller, result);
				petListBean = result;
			}

			@Override
			public void onNext(Controller controller, PetListBean result) {
				List<PetBean> pets = new ArrayList<PetBean>();
				PetBean petBean = null;
				if (result != null) {
					List<PetBean> hardPetList = result.pets;
					if (hardPetList != null && hardPetList.size() > 0) {
						for (PetBean bean : hardPetList) {
							if (bean.deviceInfo != null) {
								if (bean.deviceInfo.onlineStatus != 3) {
									pets.add(bean);
									if (TextUtils.equals(bean.deviceInfo.mac, bluetoothMac)) {
										petBean = bean;
									}
								}
							}
						}
					}
				}

				// Unlike the dialog path, the no-match case here still plays a sound and posts a
				// notification.
				if (petBean != null) {
					if (mBluetoothFenceBeepManagerUtils == null) {
						mBluetoothFenceBeepManagerUtils = new BeepManagerUtils(mPetstarApplication, R.raw.bluetooth_over);
					}
					mBluetoothFenceBeepManagerUtils.playBeepSoundAndVibrate(3000, 500, account.isShowHardwareBluetoothDisConnectNotice());
					Bundle bundle = new Bundle();
					// The cast is needed because the Bundle API takes a Serializable and pets is
					// declared as a List; the runtime object is an ArrayList.
					bundle.putSerializable("pets", (Serializable) pets);
					bundle.putInt("mode", 34);
					Intent resultIntent = NotifitionBridgeActivity.getLauncherIntent(mPetstarApplication, HardwareWalkActivity.class.getName(), bundle);
					// Id 2336 is shared by fence and Bluetooth notifications, so posting one
					// replaces whichever is shown. It is also the PendingIntent request code, so
					// FLAG_UPDATE_CURRENT swaps in the newer extras.
					showHardwareNotifycation(title, 2336, petBean.name + PetStringUtil.getString(R.string.beibei_text_1017), resultIntent);
				} else {
					if (mBluetoothFenceBeepManagerUtils == null) {
						mBluetoothFenceBeepManagerUtils = new BeepManagerUtils(mPetstarApplication, R.raw.bluetooth_over);
					}
					mBluetoothFenceBeepManagerUtils.playBeepSoundAndVibrate(20000, 500, account.isShowHardwareBluetoothDisConnectNotice());
					Intent resultIntent = NotifitionBridgeActivity.getLauncherIntent(mPetstarApplication, HardwareMainActivity.class.getName());
					String notice;
					// In this branch isTimeOut picks pet_text_1550 and false picks pet_text_224,
					// the reverse of the choice in onError and in the dialog path.
					if (isTimeOut) {
						notice = PetStringUtil.getString(R.string.pet_text_1550);
					} else {
						notice = PetStringUtil.getString(R.string.pet_text_224);
					}
					showHardwareNotifycation(title, 2336, notice, resultIntent);
				}
			}

			@Override
			public void onError(Controller controller, ClientException error) {
				// Falls back to the cached list from onCacheComplete; if no cache arrived,
				// petListBean stays null and the generic text is used.
				PetBean petBean = null;
				if (petListBean != null) {
					List<PetBean> hardPetList = petListBean.pets;
					if (hardPetList != null && hardPetList.size() > 0) {
						for (PetBean bean : hardPetList) {
							if (bean.deviceInfo != null) {
								if (bean.deviceInfo.onlineStatus != 3 && TextUtils.equals(bean.deviceInfo.mac, bluetoothMac)) {
									petBean = bean;
									break;
								}
							}
						}
					}
				}
				String notice;
				if (petBean != null) {
					notice = petBean.name + PetStringUtil.getString(R.string.beibei_text_1017);
				} else {
					if (isTimeOut) {
						notice = PetStringUtil.getString(R.string.pet_text_224);
					} else {
						notice = PetStringUtil.getString(R.string.pet_text_1550);
					}
				}

				if (mBluetoothFenceBeepManagerUtils == null) {
					mBluetoothFenceBeepManagerUtils = new BeepManagerUtils(mPetstarApplication, R.raw.bluetooth_over);
				}
				mBluetoothFenceBeepManagerUtils.playBeepSoundAndVibrate(20000, 500, account.isShowHardwareBluetoothDisConnectNotice());
				Intent resultIntent = NotifitionBridgeActivity.getLauncherIntent(mPetstarApplication, HardwareMainActivity.class.getName());
				showHardwareNotifycation(title, 2336, notice, resultIntent);
			}
		});

	}

	/**
	 * Background fence alert. The notification text is always the event content; the list only
	 * decides the screen it opens.
	 */
	private void showHardwareOverFenceNotifycation(final Account account, final String title, final String content) {
		HardwareController.getInstance().getDevicePetList(account, new Listener<PetListBean>() {
			@Override
			public void onNext(Controller controller, PetListBean result) {
				List<PetBean> pets = new ArrayList<PetBean>();
				if (result != null) {
					List<PetBean> hardPetList = result.pets;
					if (hardPetList != null && hardPetList.size() > 0) {
						for (PetBean bean : hardPetList) {
							if (bean.deviceInfo != null) {
								if (bean.deviceInfo.onlineStatus != 3) {
									pets.add(bean);
								}
							}
						}
					}
				}
				// A non-empty list opens HardwareWalkActivity with the pets, without the mode
				// extra the Bluetooth path adds; an empty list or an error opens
				// HardwareMainActivity.
				if (!pets.isEmpty()) {
					if (mGPSFenceBeepManagerUtils == null) {
						mGPSFenceBeepManagerUtils = new BeepManagerUtils(mPetstarApplication, R.raw.fence_over);
					}
					mGPSFenceBeepManagerUtils.playBeepSoundAndVibrate(20000, 500, account.isShowHardwareOverFenceNotice());
					Bundle bundle = new Bundle();
					bundle.putSerializable("pets", (Serializable) pets);
					Intent resultIntent = NotifitionBridgeActivity.getLauncherIntent(mPetstarApplication, HardwareWalkActivity.class.getName(), bundle);
					showHardwareNotifycation(title, 2336, content, resultIntent);
				} else {
					if (mGPSFenceBeepManagerUtils == null) {
						mGPSFenceBeepManagerUtils = new BeepManagerUtils(mPetstarApplication, R.raw.fence_over);
					}
					mGPSFenceBeepManagerUtils.playBeepSoundAndVibrate(20000, 500, account.isShowHardwareOverFenceNotice());
					Intent resultIntent = NotifitionBridgeActivity.getLauncherIntent(mPetstarApplication, HardwareMainActivity.class.getName());
					showHardwareNotifycation(title, 2336, content, resultIntent);
				}
			}

			@Override
			public void onError(Controller controller, ClientException error) {
				if (mGPSFenceBeepManagerUtils == null) {
					mGPSFenceBeepManagerUtils = new BeepManagerUtils(mPetstarApplication, R.raw.fence_over);
				}
				mGPSFenceBeepManagerUtils.playBeepSoundAndVibrate(20000, 500, account.isShowHardwareOverFenceNotice());
				Intent resultIntent = NotifitionBridgeActivity.getLauncherIntent(mPetstarApplication, HardwareMainActivity.class.getName());
				showHardwareNotifycation(title, 2336, content, resultIntent);
			}
		});
	}

	/**
	 * No pet list is fetched, and a null intent means the notification carries no content intent.
	 */
	private void showHardwarePowerLowNotifycation(final Account account, final String title, final String content) {
		if (mDeviceLowPowerBeepManagerUtils == null) {
			mDeviceLowPowerBeepManagerUtils = new BeepManagerUtils(mPetstarApplication, R.raw.power_low);
		}
		mDeviceLowPowerBeepManagerUtils.playBeepSoundAndVibrate(0, 500, account.isShowHardwarePowerLowNotice());
		// Id 2337 differs from the 2336 used for fence and Bluetooth, so a low-battery
		// notification never replaces those.
		showHardwareNotifycation(title, 2337, content, null);
	}

	/**
	 * Builds and posts the notification 600 ms later on the main thread; the parameters are final
	 * so the Runnable can capture them.
	 */
	private void showHardwareNotifycation(final String title, final int noticeId, final String content, final Intent intent) {
		MainThreadExecutor.getInstance().executeDelayed(new Runnable() {

			@Override
			public void run() {
				NotificationManager nm = (NotificationManager) mPetstarApplication.getSystemService(Context.NOTIFICATION_SERVICE);
				// setAutoCancel(true) removes the notification when its content intent is used.
				NotificationCompat.Builder notifiBuilder = new NotificationCompat.Builder(mPetstarApplication).setContentTitle(title).setSmallIcon(R.drawable.ic_launcher)
						.setColor(ContextCompat.getColor(BaseApplication.app, R.color.vi)).setAutoCancel(true);
				notifiBuilder.setContentText(content);
				// The reflective tweak is applied before the content intent is set and the
				// notification is built.
				fixedNotifucationBuilder(notifiBuilder);

				// With a null intent, no PendingIntent is created or attached.
				if (intent != null) {
					PendingIntent resultPendingIntent = PendingIntent.getActivity(mPetstarApplication, noticeId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					notifiBuilder.setContentIntent(resultPendingIntent);
				}
				// Posting with an id already in use updates that notification instead of adding a
				// second one.
				nm.notify(noticeId, notifiBuilder.build());
			}
		}, 600);
	}

	/**
	 * Looks up the hidden setInternalApp(int) method on the platform Notification.Builder and
	 * invokes it with 1. Any exception, including a missing method or class, is swallowed, so the
	 * notification is still posted either way.
	 */
	private static void fixedNotifucationBuilder(NotificationCompat.Builder notifiBuilder) {
		try {
			Class<?> buildClazz = Class.forName("android.app.Notification$Builder");
			Method setInternal = buildClazz.getDeclaredMethod("setInternalApp", int.class);
			setInternal.invoke(notifiBuilder, 1);
		} catch (Exception e) {
			//ignore
		}
	}
}
