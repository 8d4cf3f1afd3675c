/*
 * Wraps the ShareSDK library so screens can log in with, read account data from, and share content
 * to Sina Weibo, QQ, QZone, WeChat and WeChat Moments, and send an SMS. Callers get the singleton
 * through getInstance, which calls ShareSDK.initSDK once; the other methods then look up a
 * Platform by name for each call. The asynchronous methods attach a PlatformActionListener before
 * starting an action, and that listener turns ShareSDK's result into the caller's listener
 * callbacks, mostly posted with runOnUiThread. Share methods build their ShareParams inside a task
 * given to AsyncExecutor, and report back through PlatformShareListener.
 */
package callara.client.android.sharelib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import callara.client.android.uilibrary.utils.LimitStringUtil;
import callara.client.android.utils.executor.AsyncExecutor;

import java.util.HashMap;

public class ShareUtils {
	
	/**
	 * Holds the single shared instance; it is null until the first getInstance call.
	 */
	public static ShareUtils INSTANCE;
	
	/**
	 * ShareSDK is initialised here, so it runs once, with the context from the first getInstance
	 * call.
	 */
	private ShareUtils(Context context){
		ShareSDK.initSDK(context);
	}
	
	/**
	 * Synchronized so that two threads calling at the same time cannot both see null and call
	 * initSDK twice. Later calls ignore their context argument and return the existing instance.
	 */
	public static synchronized ShareUtils getInstance(Context context){
		if(INSTANCE == null){
			INSTANCE = new ShareUtils(context);
		}
		return INSTANCE;
	}
	
	/**
	 * Asks ShareSDK whether the platform's client app is usable on this device; the QQ, WeChat and
	 * QZone versions below do the same for their platforms.
	 */
	public boolean checkWeiboClientValid(Activity activity){
		Platform weibo = ShareSDK.getPlatform(activity, SinaWeibo.NAME);
		return weibo.isClientValid();
	}
	
	public boolean checkQQClientValid(Activity activity){
		Platform qq = ShareSDK.getPlatform(activity, QQ.NAME);
		return qq.isClientValid();
	}
	
	public boolean checkWechatClientValid(Activity activity){
		Platform wechat = ShareSDK.getPlatform(activity, Wechat.NAME);
		return wechat.isClientValid();
	}
	
	public boolean checkQzoneClientValid(Activity activity){
		Platform qzone = ShareSDK.getPlatform(activity, QZone.NAME);
		return qzone.isClientValid();
	}
	
	/**
	 * Reports whether ShareSDK holds valid stored authorisation for the platform; the three
	 * methods after it check QZone, QQ and WeChat the same way.
	 */
	public boolean checkWeiboToken(Activity activity){
		Platform weibo = ShareSDK.getPlatform(activity, SinaWeibo.NAME);
		return weibo.isAuthValid();
	}
	
	public boolean checkQZoneToken(Activity activity){
		Platform qzone = ShareSDK.getPlatform(activity, QZone.NAME);
		return qzone.isAuthValid();
	}
	
	public boolean checkQQToken(Activity activity){
		Platform qq = ShareSDK.getPlatform(activity, QQ.NAME);
		return qq.isAuthValid();
	}
	
	public boolean checkWechatToken(Activity activity){
		Platform wechat = ShareSDK.getPlatform(activity, Wechat.NAME);
		return wechat.isAuthValid();
	}
	
	/**
	 * Answers through the listener, not a return value: with valid authorisation it reads user id,
	 * token and expiry time from the platform's local store (getDb) and passes them to onComplete,
	 * otherwise it calls onFail. Both results are posted with runOnUiThread. The QQ and WeChat
	 * versions below follow the same steps.
	 */
	public void checkSinaTokenExpired(final Activity activity, final OnCheckTokenListener listener){
		Platform weibo = ShareSDK.getPlatform(activity, SinaWeibo.NAME);
		if(weibo.isAuthValid()){
			// The values are read into final locals before posting, so the Runnable uses the
			// values read at check time.
			final String uid = weibo.getDb().getUserId();
		    final String token = weibo.getDb().getToken();
		    final long expireTime = weibo.getDb().getExpiresTime();
		    activity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					if(listener != null){
						listener.onComplete(uid, token, expireTime);
					}
				}
		    });
		}else{
			activity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					if(listener != null){
						listener.onFail();
					}
				}
		    });
		}
	}
	
	public void checkQQTokenExpired(final Activity activity, final OnCheckTokenListener listener){
		Platform qq = ShareSDK.getPlatform(activity, QQ.NAME);
		if(qq.isAuthValid()){
			final String uid = qq.getDb().getUserId();
		    final String token = qq.getDb().getToken();
		    final long expireTime = qq.getDb().getExpiresTime();
		    activity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					if(listener != null){
						listener.onComplete(uid, token, expireTime);
					}
				}
		    });
		}else{
			activity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					if(listener != null){
						listener.onFail();
					}
				}
		    });
		}
	}
	
	public void checkWechatTokenExpired(final Activity activity, final OnCheckTokenListener listener){
		Platform wechat = ShareSDK.getPlatform(activity, Wechat.NAME);
		if(wechat.isAuthValid()){
			final String uid = wechat.getDb().getUserId();
		    final String token = wechat.getDb().getToken();
		    final long expireTime = wechat.getDb().getExpiresTime();
		    activity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					if(listener != null){
						listener.onComplete(uid, token, expireTime);
					}
				}
		    });
		}else{
			activity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					if(listener != null){
						listener.onFail();
					}
				}
		    });
		}
	}
	
	/**
	 * Starts a Weibo login; the listener is set first because ShareSDK reports the authorize
	 * result only through it. On success the user id, token and expiry come from the platform's
	 * store, which the login has just filled.
	 */
	public void sinaAuth(final Activity activity, final OnAuthListener listener){
		Platform weibo = ShareSDK.getPlatform(activity, SinaWeibo.NAME);
		weibo.setPlatformActionListener(new PlatformActionListener(){
			@Override
			public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
				final String uid = plat.getDb().getUserId();
			    final String token = plat.getDb().getToken();
			    final long expireTime = plat.getDb().getExpiresTime();
			    activity.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						if(listener != null){
							listener.onComplete(uid, token, expireTime);
						}
					}
			    });
			}

			@Override
			public void onError(Platform plat, int action, final Throwable t) {
				activity.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						if(listener != null){
							listener.onFail(t);
						}
					}
			    });
			}

			@Override
			public void onCancel(Platform plat, int action) {
				// Unlike onComplete and onError, this calls the listener directly on the thread
				// ShareSDK uses for the callback.
				if(listener != null){
					listener.onCancel();
				}
			}});
		// The login asks for the single permission named in this array.
		weibo.authorize(new String[]{
	    	"follow_app_official_microblog"
	    });
	}
	
	/**
	 * Same login flow as sinaAuth for QQ, but with every callback, cancel included, posted to the
	 * UI thread and no permission list given to authorize.
	 */
	public void qqAuth(final Activity activity, final OnAuthListener listener){
		Platform qq = ShareSDK.getPlatform(activity, QQ.NAME);
		qq.setPlatformActionListener(new PlatformActionListener(){

			@Override
			public void onCancel(Platform plat, int action) {
				activity.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						if(listener != null){
							listener.onCancel();
						}
					}
			    });
			}

			@Override
			public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
				final String uid = plat.getDb().getUserId();
			    final String token = plat.getDb().getToken();
			    final long expireTime = plat.getDb().getExpiresTime();
			    activity.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						if(listener != null){
							listener.onComplete(uid, token, expireTime);
						}
					}
			    });
			}

			@Override
			public void onError(Platform plat, int action, final Throwable t) {
				activity.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						if(listener != null){
							listener.onFail(t);
						}
					}
			    });
			}});
		qq.authorize();
	}
	
	/**
	 * Same flow as qqAuth, for the QZone platform.
	 */
	public void qZoneAuth(final Activity activity, final OnAuthListener listener){
		Platform qzone = ShareSDK.getPlatform(activity, QZone.NAME);
		qzone.setPlatformActionListener(new PlatformActionListener(){

			@Override
			public void onCancel(Platform plat, int action) {
				activity.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						if(listener != null){
							listener.onCancel();
						}
					}
			    });
			}

			@Override
			public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
				final String uid = plat.getDb().getUserId();
			    final String token = plat.getDb().getToken();
			    final long expireTime = plat.getDb().getExpiresTime();
			    activity.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						if(listener != null){
							listener.onComplete(uid, token, expireTime);
						}
					}
			    });
			}

			@Override
			public void onError(Platform plat, int action, final Throwable t) {
				activity.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						if(listener != null){
							listener.onFail(t);
						}
					}
			    });
			}});
		qzone.authorize();
	}
	
	/**
	 * Same flow as qqAuth, for WeChat.
	 */
	public void wechatAuth(final Activity activity, final OnAuthListener listener){
		Platform wechat = ShareSDK.getPlatform(activity, Wechat.NAME);
		wechat.setPlatformActionListener(new PlatformActionListener(){
			@Override
			public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
				final String uid = plat.getDb().getUserId();
			    final String token = plat.getDb().getToken();
			    final long expireTime = plat.getDb().getExpiresTime();
			    activity.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						if(listener != null){
							listener.onComplete(uid, token, expireTime);
						}
					}
			    });
			}

			@Override
			public void onError(Platform plat, int action, final Throwable t) {
				activity.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						if(listener != null){
							listener.onFail(t);
						}
					}
			    });
			}

			@Override
			public void onCancel(Platform plat, int action) {
				activity.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						if(listener != null){
							listener.onCancel();
						}
					}
			    });
			}});
		wechat.authorize();
	}
	
	/**
	 * Fetches the current user's profile with showUser(null) and passes id, token, expiry,
	 * nickname, gender code, icon and location to the listener. The listener is attached before
	 * showUser because the profile arrives only in its onComplete.
	 */
	public void getSinaPlatformInfo(final Activity activity, final OnGetPlatformAccountInfoListener listener){
		Platform weibo = ShareSDK.getPlatform(activity, SinaWeibo.NAME);
		weibo.setPlatformActionListener(new PlatformActionListener(){
			@Override
			public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
				final String uid = plat.getDb().getUserId();
			    final String token = plat.getDb().getToken();
			    final long expireTime = plat.getDb().getExpiresTime();
			    final String nickName = plat.getDb().getUserName();
			    final String icon = plat.getDb().getUserIcon();
			    // Gender is coded as an int: "m" gives 1; anything else, such as "f", an empty
			    // string or null, gives 2.
			    int i = "m".equals(plat.getDb().getUserGender()) ? 1 : 2;
			    final int gender = i;
			    // Weibo's result map is read under "location"; the QQ and WeChat versions read
			    // "city" instead. A missing key gives null.
			    final String location = (String) res.get("location");
			    // This success callback calls the listener directly on the thread ShareSDK uses,
			    // while error and cancel are posted with runOnUiThread.
			    if(listener != null){
					listener.onComplete(uid, token, expireTime, nickName, gender, icon, location);
				}
			}

			@Override
			public void onError(Platform plat, int action, final Throwable t) {
				activity.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						if(listener != null){
							listener.onFail(t);
						}
					}
				});
			}

			@Override
			public void onCancel(Platform plat, int action) {
				activity.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						if(listener != null){
							listener.onCancel();
						}
					}
				});
			}});
		weibo.showUser(null);
	}
	
	/**
	 * Same profile fetch as getSinaPlatformInfo for QQ; location comes from the "city" entry of
	 * the result map.
	 */
	public void getQQPlatformInfo(final Activity activity, final OnGetPlatformAccountInfoListener listener){
		Platform qq = ShareSDK.getPlatform(activity, QQ.NAME);
		qq.setPlatformActionListener(new PlatformActionListener(){
			@Override
			public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
				final String uid = plat.getDb().getUserId();
			    final String token = plat.getDb().getToken();
			    final long expireTime = plat.getDb().getExpiresTime();
			    final String nickName = plat.getDb().getUserName();
			    int i = "m".equals(plat.getDb().getUserGender()) ? 1 : 2;
			    final int gender = i;
			    final String icon = plat.getDb().getUserIcon();
			    final String location = (String) res.get("city");
			    if(listener != null){
					listener.onComplete(uid, token, expireTime, nickName, gender, icon, location);
				}
			}

			@Override
			public void onError(Platform plat, int action, final Throwable t) {
				activity.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						if(listener != null){
							listener.onFail(t);
						}
					}
				});
			}

			@Override
			public void onCancel(Platform plat, int action) {
				activity.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						if(listener != null){
							listener.onCancel();
						}
					}
				});
			}});
		qq.showUser(null);
	}
	
	/**
	 * Same profile fetch for WeChat; location comes from "city", and onCancel calls the listener
	 * directly rather than posting it.
	 */
	public void getWeChatPlatformInfo(final Activity activity, final OnGetPlatformAccountInfoListener listener){
		Platform wechat = ShareSDK.getPlatform(activity, Wechat.NAME);
		wechat.setPlatformActionListener(new PlatformActionListener(){
			@Override
			public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
				final String uid = plat.getDb().getUserId();
			    final String token = plat.getDb().getToken();
			    final long expireTime = plat.getDb().getExpiresTime();
			    final String nickName = plat.getDb().getUserName();
			    int i = "m".equals(plat.getDb().getUserGender()) ? 1 : 2;
			    final int gender = i;
			    final String icon = plat.getDb().getUserIcon();
			    final String location = (String) res.get("city");
			    if(listener != null){
					listener.onComplete(uid, token, expireTime, nickName, gender, icon, location);
				}
			}

			@Override
			public void onError(Platform plat, int action, final Throwable t) {
				activity.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						if(listener != null){
							listener.onFail(t);
						}
					}
				});
			}

			@Override
			public void onCancel(Platform plat, int action) {
				if(listener != null){
					listener.onCancel();
				}
			}});
		wechat.showUser(null);
	}
	
	/**
	 * Builds the Weibo share parameters and calls share inside a task run through AsyncExecutor;
	 * results come back to the listener on the UI thread, labelled with the platform name.
	 */
	public void shareToWeibo(final Activity activity, final String content, final String imagePath, final PlatformShareListener listener){
		AsyncExecutor.getInstance().execute(new Runnable(){
			@Override
			public void run() {
				Platform.ShareParams sp = new Platform.ShareParams();
			    if(!TextUtils.isEmpty(imagePath)){
			    	sp.setImagePath(imagePath);
			    	// with an image attached the text is sent URL-encoded
			    	sp.setText(Uri.encode(content));
			    }else{
			    	// Without an image path (null or empty) the plain text is passed through
			    	// LimitStringUtil.limitString with the bound 280 and is not URL-encoded.
			    	sp.setText(LimitStringUtil.limitString(content, 280));
			    }
			    // getPlatform is called without a context here, so it depends on ShareSDK having
			    // been initialised through getInstance.
			    Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
				// The listener is set before share(sp), since the share result is delivered only
				// through it.
				weibo.setPlatformActionListener(new PlatformActionListener() {
				    @Override
					public void onCancel(final Platform plat, int action) {
				       activity.runOnUiThread(new Runnable(){
							@Override
							public void run() {
								if(listener != null){
									listener.onCancel(plat.getName());
								}
							}
				       });
				    }

					@Override
					public void onComplete(final Platform plat, int action, HashMap<String, Object> res) {
						activity.runOnUiThread(new Runnable(){
							@Override
							public void run() {
								if(listener != null){
									listener.onComplete(plat.getName());
								}
							}
						});
					}

					@Override
					public void onError(final Platform plat, int action, final Throwable t) {
						activity.runOnUiThread(new Runnable(){
							@Override
							public void run() {
								if(listener != null){
									listener.onError(plat.getName(), t);
								}
								t.printStackTrace();
							}
						});
					}
			    });
			    weibo.share(sp);
			}});
	}
	
	/**
	 * Shares title, text and one image to QQ inside an AsyncExecutor task. isImageLocal decides
	 * how image is read: true treats it as a file path, false as a web address. A non-empty url
	 * becomes the title link; for null or empty url no link is set.
	 */
	public void shareToQQ(final Activity activity, final String title, final String content, final String image, final String url, final boolean isImageLocal, final PlatformShareListener listener){
		AsyncExecutor.getInstance().execute(new Runnable(){
			@Override
			public void run() {
				Platform.ShareParams sp = new Platform.ShareParams();
				sp.setTitle(title);
				if(!TextUtils.isEmpty(url)){
					sp.setTitleUrl(url);
				}
				sp.setText(content);
				if(isImageLocal){
			    	sp.setImagePath(image);
			    }else{
			    	sp.setImageUrl(image);
			    }
				// Like the Weibo path, this context-free lookup depends on the earlier initSDK
				// call.
				Platform qq = ShareSDK.getPlatform(QQ.NAME);
				qq.setPlatformActionListener(new PlatformActionListener() {
				    @Override
					public void onCancel(Platform plat, int action) {
				       
				    }

					@Override
					public void onComplete(final Platform plat, int action, HashMap<String, Object> res) {
						activity.runOnUiThread(new Runnable(){
							@Override
							public void run() {
								if(listener != null){
									listener.onComplete(plat.getName());
								}
							}
						});
					}

					@Override
					public void onError(final Platform plat, int action, final Throwable t) {
						activity.runOnUiThread(new Runnable(){
							@Override
							public void run() {
								if(listener != null){
									listener.onError(plat.getName(), t);
								}
							}
						});
					}
			    });
				qq.share(sp);
			}});
	}
	
	/**
	 * Same parameters as shareToQZone's QQ counterpart, plus a fixed site name and, when url is
	 * non-empty, the same url as site link. With url "" neither title link nor site link is set.
	 */
	public void shareToQZone(final Activity activity, final String title, final String content, final String image, final String url, final boolean isImageLocal, final PlatformShareListener listener){
		AsyncExecutor.getInstance().execute(new Runnable(){
			@Override
			public void run() {
				Platform.ShareParams sp = new Platform.ShareParams();
				sp.setTitle(title);
				if(!TextUtils.isEmpty(url)){
					sp.setTitleUrl(url);
				}
				sp.setText(content);
				if(isImageLocal){
			    	sp.setImagePath(image);
			    }else{
			    	sp.setImageUrl(image);
			    }
				sp.setSite("\u6709\u5ba0");
				if(!TextUtils.isEmpty(url)){
					sp.setSiteUrl(url);
				}
				Platform qzone = ShareSDK.getPlatform(QZone.NAME);
				qzone.setPlatformActionListener(new PlatformActionListener() {
				    @Override
					public void onCancel(Platform plat, int action) {
				       
				    }

					@Override
					public void onComplete(final Platform plat, int action, HashMap<String, Object> res) {
						activity.runOnUiThread(new Runnable(){
							@Override
							public void run() {
								if(listener != null){
									listener.onComplete(plat.getName());
								}
							}
						});
					}

					@Override
					public void onError(final Platform plat, int action, final Throwable t) {
						activity.runOnUiThread(new Runnable(){
							@Override
							public void run() {
								if(listener != null){
									listener.onError(plat.getName(), t);
								}
								t.printStackTrace();
							}
						});
					}
			    });
				qzone.share(sp);
			}});
	}
	
	/**
	 * Shares to a WeChat chat inside an AsyncExecutor task. The image is always given as a local
	 * path and shareType is passed to ShareSDK unchanged.
	 */
	public void shareToWechat(final Activity activity, final String title, final String content, final String imagePath, final String url, final int shareType, final PlatformShareListener listener){
		AsyncExecutor.getInstance().execute(new Runnable(){
			@Override
			public void run() {
				Platform.ShareParams sp = new Platform.ShareParams();
				sp.setTitle(title);
				sp.setText(content);
				sp.setImagePath(imagePath);
				sp.setShareType(shareType);
				// The link is attached only when both conditions hold: shareType 4 with url set
				// sends the link, shareType 4 with url "" sends none, and any type other than 4 or
				// 6 never sends it.
				if((shareType == 4 || shareType == 6) && !TextUtils.isEmpty(url)){
					sp.setUrl(url);
				}
				Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
				wechat.setPlatformActionListener(new PlatformActionListener() {
				    @Override
					public void onCancel(Platform plat, int action) {
				       
				    }

					@Override
					public void onComplete(final Platform plat, int action, HashMap<String, Object> res) {
						activity.runOnUiThread(new Runnable(){
							@Override
							public void run() {
								if(listener != null){
									listener.onComplete(plat.getName());
								}
							}
						});
					}

					@Override
					public void onError(final Platform plat, int action, final Throwable t) {
						activity.runOnUiThread(new Runnable(){
							@Override
							public void run() {
								if(listener != null){
									listener.onError(plat.getName(), t);
								}
								t.printStackTrace();
							}
						});
					}
			    });
				wechat.share(sp);
			}});
	}
	
	/**
	 * Builds the same parameters as shareToWechat, including the 4-or-6 rule for the url, but
	 * shares to WeChat Moments; only the platform name differs.
	 */
	public void shareToWechatMoments(final Activity activity, final String title, final String content, final String imagePath, final String url, final int shareType, final PlatformShareListener listener){
		AsyncExecutor.getInstance().execute(new Runnable(){
			@Override
			public void run() {
				Platform.ShareParams sp = new Platform.ShareParams();
				sp.setTitle(title);
				sp.setText(content);
				sp.setImagePath(imagePath);
				sp.setShareType(shareType);
				if((shareType == 4 || shareType == 6) && !TextUtils.isEmpty(url)){
					sp.setUrl(url);
				}
				Platform wechat = ShareSDK.getPlatform(WechatMoments.NAME);
				wechat.setPlatformActionListener(new PlatformActionListener() {
				    @Override
					public void onCancel(Platform plat, int action) {
				       
				    }

					@Override
					public void onComplete(final Platform plat, int action, HashMap<String, Object> res) {
						activity.runOnUiThread(new Runnable(){
							@Override
							public void run() {
								if(listener != null){
									listener.onComplete(plat.getName());
								}
							}
						});
					}

					@Override
					public void onError(final Platform plat, int action, final Throwable t) {
						activity.runOnUiThread(new Runnable(){
							@Override
							public void run() {
								if(listener != null){
									listener.onError(plat.getName(), t);
								}
								t.printStackTrace();
							}
						});
					}
			    });
				wechat.share(sp);
			}});
	}
	
	/**
	 * Opens the device's messaging app with an ACTION_SENDTO intent to the smsto: address of
	 * mobile, with content prefilled under the "sms_body" extra.
	 */
	public void shareToShortMessage(Activity activity, String mobile, String content){
		try{
			Uri smsToUri = Uri.parse("smsto:"+mobile);
			Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
			mIntent.putExtra("sms_body", content);
			activity.startActivity(mIntent);
		}catch(Exception e){
			
		}
		
	}
	
	/**
	 * Clears stored QQ login data for both QZone and QQ, each only when its authorisation is
	 * currently valid.
	 */
	public void clearQQAuth(Activity activity){
		Platform qqZone = ShareSDK.getPlatform(activity, QZone.NAME);
		if(qqZone.isAuthValid()){
			qqZone.removeAccount(true);
		}
		Platform qq = ShareSDK.getPlatform(activity, QQ.NAME);
		if(qq.isAuthValid()){
			qq.removeAccount(true);
		}
	}
	
	/**
	 * Removes the stored Weibo account when its authorisation is valid; with no valid
	 * authorisation nothing is changed.
	 */
	public void clearWeiBoAuth(Activity activity){
		Platform weibo = ShareSDK.getPlatform(activity, SinaWeibo.NAME);
		if(weibo.isAuthValid()){
			weibo.removeAccount(true);
		}
	}
	
	/**
	 * Removes the stored WeChat account when its authorisation is valid; otherwise it does
	 * nothing.
	 */
	public void clearWechatAuth(Activity activity){
		Platform wechat = ShareSDK.getPlatform(activity, Wechat.NAME);
		if(wechat.isAuthValid()){
			wechat.removeAccount(true);
		}
	}
	
	/**
	 * Callbacks for the share methods; name is the ShareSDK platform name from the callback's
	 * Platform, so one listener can tell which platform answered.
	 */
	public interface PlatformShareListener{
		void onComplete(String name);
		
		void onError(String name, Throwable throwable);
		
		void onCancel(String name);
	}
}
