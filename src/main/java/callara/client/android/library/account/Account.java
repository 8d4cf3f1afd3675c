/*
 * Holds one user's profile, counters, notification bit flags and session data, and gives that user
 * lazily built store managers for HTTP, caching, preferences, database, images and files. Fields
 * marked @Expose are the ones Gson handles when it is set to require the annotation; the managers
 * and the constants are not marked. Pet lookups all treat a null list as empty, and the count
 * getters floor negative values at zero. makeUserBean and makeUserInfoBean copy the fields into
 * transfer beans. Saving and reading the session key both go through AccountManager's login
 * account.
 */
package callara.client.android.library.account;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;

import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.store.local.cache.manager.HttpCacheStoreManager;
import callara.client.android.library.store.local.cache.manager.ImageCacheStoreManager;
import callara.client.android.library.store.local.db.manager.DBStoreManager;
import callara.client.android.library.store.local.file.FaceMapStoreManager;
import callara.client.android.library.store.local.file.FileStoreManager;
import callara.client.android.library.store.local.file.GameStoreManager;
import callara.client.android.library.store.local.file.ThemeStoreManager;
import callara.client.android.library.store.local.sharepre.manager.PreferencesStoreManager;
import callara.client.android.library.store.remote.manager.HttpStoreManager;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.utils.Helper;
import callara.client.android.utils.java.BitUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class Account {
    /**
     * Upper bound for visitor ids: isVistor treats any uid less than or equal to this, including
     * negative ids, as a visitor.
     */
    public final static long VISTOR = 0;
    public final static int LOGIN_TYPE_MOBILE = 1;
    public final static int LOGIN_TYPE_WEIBO = 2;
    public final static int LOGIN_TYPE_QQ = 3;
    public final static int LOGIN_TYPE_WECHAT = 4;

    public final static int DISABLE_ID_HARDWARE_BEIBEI = 1;
    public final static int DISABLE_ID_COMMONWEAL = 2;

    // 通知设置
    @Expose
    private boolean mShowNoticeHasSound = false;
    /**
     * Vibration defaults to on and sound defaults to off, so a fresh or deserialized account
     * without these keys vibrates silently.
     */
    @Expose
    private boolean mShowNoticeHasVibrate = true;
    //语音、视频消息播放设置
    @Expose
    private int mVoicePlaySetting = -1;
    /**
     * Both play settings start at -1 until a setter stores a value; getVideoSharePlaySetting and
     * its setter use mVoicePlaySetting, not this field.
     */
    @Expose
    private int mVideoMessagePlaySetting = -1;

    /////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////

    @Expose
    private String mUuid;

    /**
     * Defaults to 0, which isVistor counts as a visitor; the public constructor does not set it,
     * so setUid must be called for a real user.
     */
    @Expose
    private long mUid;

    @Expose
    private String mUserName;

    @Expose
    private String mPassword;

    /**
     * 第三方认证登录类型
     */
    @Expose
    private int mLoginType;

    /**
     * 第三方认证的token
     */
    @Expose
    private String mThirdToken;

    /**
     * 第三方认证的token得过期时间
     */
    @Expose
    private long mThirdExpireTime;

    @Expose
    private String mCountryCode;

    @Expose
    private String mNickName;

    @Expose
    private String mAvatar;

    /**
     * 宠主级别
     */
    @Expose
    private int mLevel;

    /**
     * 宠主等级
     */
    @Expose
    private int mVip;

    /**
     * 出生日期
     */
    @Expose
    private long mBirthday;

    /**
     * 年龄状态
     */
    @Expose
    private int mOpenAge;

    @Expose
    private String mAddress;

    /**
     * 性别
     */
    @Expose
    private int mGender;

    /**
     * 是否认证过
     */
    @Expose
    private int mAuthFlag;
    /**
     * 是否为领军人物
     */
    @Expose
    private int mExpert;

    /**
     * 喜欢数量
     */
    @Expose
    private int mLikeNum;

    /**
     * 粉丝数
     */
    @Expose
    private int mFansNum;

    /**
     * 关注数
     */
    @Expose
    private int mAttNum;

    /**
     * 叭文数量
     */
    @Expose
    private int mShareCount;

    @Expose
    private String mSignText;

    @Expose
    private int mCityId;

    @Expose
    private String mCityName;

    /**
     * May be null; getPets, getPet, delPet, hasPet and the first/last accessors all treat null as
     * an empty list.
     */
    @Expose
    private List<PetBean> mPets;

    /**
     * 0-5
     */
    @Expose
    private int isFriend;

    /**
     * 常出没的地方
     */
    @Expose
    public String mHaunts;

    /**
     * 个人信息完整度
     */
    @Expose
    public int mCompleteness;

    /**
     * 完成个人信息完整度得到的铲屎币
     */
    @Expose
    public int mCompletenessCoin;

    /**
     * 个人相关家宠组
     */
    @Expose
    public String mInterest;

    /**
     * 养宠时间
     */
    @Expose
    public int mPetLife;

    /**
     * 背景墙
     */
    @Expose
    public String mCover;

    /**
     * 首页宠主背景墙url
     */
    @Expose
    public String mIndexCover;

    /**
     * 想养的宠物种类
     */
    @Expose
    public List<PetBreedBean> mWantBreeds;

    /**
     * Packed bit flags read by isShowNotice (byte index 3) and isShowNoticeDetail (byte index 2)
     * of the array from Helper.int2Bytes.
     */
    @Expose
    private int mNoticeSetting;

    /**
     * Packed flags for the hardware notices: bits 0, 1 and 2 of byte index 3 from Helper.int2Bytes
     * control fence, bluetooth and power-low notices.
     */
    @Expose
    private int mHardwareNoticeSetting;

    @Expose
    private String mInviteCode;

    @Expose
    private int mCoin;

    @Expose
    private int mDiamond;

    /**
     * 活跃天数
     */
    @Expose
    private int mActiveDay;

    /**
     * 铲屎官号码
     */
    @Expose
    private String mCode;

    /**
     * 今日活跃值
     */
    @Expose
    private int mTodayActive;

    /**
     * 个人简介文本
     */
    @Expose
    private String mAuthExplain;

    /**
     * 星座
     */
    @Expose
    private int mHoroscope;

    /**
     * 职业
     */
    @Expose
    private long mOccupation;

    /**
     * 感情观
     */
    @Expose
    private int mAffective;

    /**
     * 小黑屋
     */
    @Expose
    public String mDisabled;

    /**
     * 活脱值
     */
    @Expose
    public int mCharmValue;

    /////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////

    /**
     * 数据接口
     */
    private HttpStoreManager mHttpStoreManager;

    /**
     * http接口数据缓存接口
     */
    private HttpCacheStoreManager mHttpCacheStoreManager;
    /**
     * 偏好接口
     */
    private PreferencesStoreManager mPreferencesStoreManager;
    /**
     * 数据库接口
     */
    private DBStoreManager mDBStoreManager;
    /**
     * ImageCache缓存接口
     */
    private ImageCacheStoreManager mImageCacheStoreManager;
    /**
     * 文件接口
     */
    private FileStoreManager mFileStoreManager;
    /**
     * 主题文件接口
     */
    private ThemeStoreManager mThemeStoreManager;
    /**
     * 聊天表情映射表
     */
    private FaceMapStoreManager mFaceMapStoreManager;
    /**
     * 游戏相关接口
     */
    private GameStoreManager mGameStoreManager;
    /**
     *  判断是否需要更新用户信息
     */
    @Expose
    public boolean isNeedUpdateAccountInfo;
    /**
     *  判断是否需要检查游客
     */
    @Expose
    public boolean isNeedCheckVister;
    /////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////

    private Account() {
    }

    /**
     * Static factory that simply delegates to the public constructor, so the result has mUuid
     * derived from uid but mUid still 0.
     */
    public static Account newAccount(long uid) {
        return new Account(uid);
    }

    /**
     * Derives mUuid as a name-based UUID from the decimal text of uid, so the same uid always
     * yields the same mUuid across runs; mUid itself is left unset here.
     */
    public Account(long uid) {
        mUuid = UUID.nameUUIDFromBytes(String.valueOf(uid).getBytes()).toString();
    }

    /**
     * Each manager getter builds its manager on first call, passing this account, and returns the
     * cached instance after that, so one Account holds at most one of each.
     */
    public HttpCacheStoreManager getHttpCacheStoreManager() {
        if (mHttpCacheStoreManager == null) {
            mHttpCacheStoreManager = new HttpCacheStoreManager(this);
        }
        return mHttpCacheStoreManager;
    }

    /**
     * Same lazy pattern: the manager is bound to this account instance; a different Account object
     * for the same uid gets its own manager.
     */
    public HttpStoreManager getHttpStoreManager() {
        if (mHttpStoreManager == null) {
            mHttpStoreManager = new HttpStoreManager(this);
        }
        return mHttpStoreManager;
    }

    /**
     * Lazy, per-account preferences manager, created with this account on first request.
     */
    public PreferencesStoreManager getPreferencesStoreManager() {
        if (mPreferencesStoreManager == null) {
            mPreferencesStoreManager = new PreferencesStoreManager(this);
        }
        return mPreferencesStoreManager;
    }

    /**
     * Lazy, per-account database manager, created with this account on first request.
     */
    public DBStoreManager getDBStoreManager() {
        if (mDBStoreManager == null) {
            mDBStoreManager = new DBStoreManager(this);
        }
        return mDBStoreManager;
    }

    /**
     * The getter name differs from the field type, but it follows the same create-once-then-reuse
     * rule.
     */
    public ImageCacheStoreManager getImageCacheManager() {
        if (mImageCacheStoreManager == null) {
            mImageCacheStoreManager = new ImageCacheStoreManager(this);
        }
        return mImageCacheStoreManager;
    }

    /**
     * Lazy, per-account face map manager, created with this account on first request.
     */
    public FaceMapStoreManager getFaceMapStoreManager() {
        if (mFaceMapStoreManager == null) {
            mFaceMapStoreManager = new FaceMapStoreManager(this);
        }
        return mFaceMapStoreManager;
    }

    /**
     * Lazy, per-account game store manager, created with this account on first request.
     */
    public GameStoreManager getGameStoreManager() {
        if (mGameStoreManager == null) {
            mGameStoreManager = new GameStoreManager(this);
        }
        return mGameStoreManager;
    }

    /**
     * Lazy, per-account file store manager, created with this account on first request.
     */
    public FileStoreManager getFileStoreManager() {
        if (mFileStoreManager == null) {
            mFileStoreManager = new FileStoreManager(this);
        }
        return mFileStoreManager;
    }

    /**
     * Lazy, per-account theme store manager, created with this account on first request.
     */
    public ThemeStoreManager getThemeStoreManager() {
        if (mThemeStoreManager == null) {
            mThemeStoreManager = new ThemeStoreManager(this);
        }
        return mThemeStoreManager;
    }

    public long getUid() {
        return mUid;
    }

    public void setUid(long uid) {
        mUid = uid;
    }

    /**
     * Fixed at construction from the uid given then; setUid later does not recompute it.
     */
    public String getUuid() {
        return mUuid;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    /**
     * 第三方认证登录类型
     */
    public int getLoginType() {
        return mLoginType;
    }

    /**
     * 第三方认证登录类型
     */
    public void setLoginType(int loginType) {
        mLoginType = loginType;
    }

    /**
     * 第三方认证的token
     */
    public String getThirdToken() {
        return mThirdToken;
    }

    /**
     * 第三方认证的token
     */
    public void setThirdToken(String thirdToken) {
        mThirdToken = thirdToken;
    }

    /**
     * 第三方认证的token得过期时间
     */
    public long getThirdExpireTime() {
        return mThirdExpireTime;
    }

    /**
     * 第三方认证的token得过期时间
     */
    public void setThirdExpireTime(long thirdExpireTime) {
        mThirdExpireTime = thirdExpireTime;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public void setCountryCode(String countryCode) {
        mCountryCode = countryCode;
    }

    public void setNickName(String nickName) {
        mNickName = nickName;
    }

    public String getNickName() {
        return mNickName;
    }

    /**
     * Falls back to the user name when the nick name is null or empty; for example nick "" and
     * user name "abc" gives "abc". The result can still be null if both are unset.
     */
    public String getDisplayName() {
        return TextUtils.isEmpty(getNickName()) ? getUserName() : getNickName();
    }

    public String getAvatar() {
        return mAvatar;
    }

    /**
     * True only for a non-null, non-empty avatar string.
     */
    public boolean hasAvatar() {
        return !TextUtils.isEmpty(mAvatar);
    }

    public void setAvatar(String avatar) {
        mAvatar = avatar;
    }

    /**
     * The three icon getters pass mAvatar through an ImageDisplayer size helper, then parse it; a
     * null parse result becomes Uri.EMPTY, so callers never receive null.
     */
    public Uri getSmallIconUri() {
        Uri uri = UriUtils.parseUri(ImageDisplayer.getS60PicUrl(mAvatar));
        return uri == null ? Uri.EMPTY : uri;
    }

    /**
     * Same as getSmallIconUri but with the WebP 160 URL helper; null parses map to Uri.EMPTY.
     */
    public Uri getBigIconUri() {
        Uri uri = UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(mAvatar));
        return uri == null ? Uri.EMPTY : uri;
    }

    /**
     * Same pattern with the S150 URL helper; null parses map to Uri.EMPTY.
     */
    public Uri getWebIconUri() {
        Uri uri = UriUtils.parseUri(ImageDisplayer.getS150PicUrl(mAvatar));
        return uri == null ? Uri.EMPTY : uri;
    }

    public List<PetBean> getPets() {
        // Returns a new list each call, so callers can add or remove without touching mPets, but
        // the PetBean elements are shared with this account.
        return mPets == null ? new ArrayList<PetBean>() : new ArrayList<>(mPets);
    }

    /**
     * Returns the first pet with a matching id, skipping null entries, and returns null when none
     * matches or the list is null; unlike getPets the returned object is the stored one.
     */
    public PetBean getPet(long petId) {
        if (mPets != null) {
            for (PetBean pet : mPets) {
                if (pet != null && pet.id == petId) {
                    return pet;
                }
            }
        }
        return null;
    }

    /**
     * Removes every pet whose id matches, not just the first, and uses the iterator's remove so
     * the list can change during the loop; null entries are left in place.
     */
    public void delPet(long petId) {
        if (mPets != null) {
            Iterator<PetBean> iterator = mPets.iterator();
            while (iterator.hasNext()) {
                PetBean pet = iterator.next();
                if (pet != null && pet.id == petId) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Stores the caller's list itself, so later delPet calls modify that same list object.
     */
    public void setPets(List<PetBean> pets) {
        mPets = pets;
    }

    /**
     * Works on a copy from getPets, so it returns false for a null list and ignores null entries.
     */
    public boolean isMyPet(long petId) {
        List<PetBean> pets = getPets();
        for (PetBean pet : pets) {
            if (pet != null && pet.id == petId) {
                return true;
            }
        }
        return false;
    }

    public void setLevel(int level) {
        mLevel = level;
    }

    /**
     * 宠主等级
     */
    public int getLevel() {
        return mLevel;
    }

    public void setVip(int vip) {
        mVip = vip;
    }

    public int getVip() {
        return mVip;
    }

    /**
     * 获取生日
     */
    public long getBirthday() {
        return mBirthday;
    }

    /**
     * 生日
     */
    public void setBirthday(long birthday) {
        mBirthday = birthday;
    }

    /**
     * 年龄状态
     */
    public int getOpenAge() {
        return mOpenAge;
    }

    /**
     * 年龄状态
     */
    public void setOpenAge(int openAge) {
        mOpenAge = openAge;
    }

    public String getAddress() {
        return mAddress;
    }

    /**
     * 家庭地址
     */
    public void setAddress(String address) {
        mAddress = address;
    }

    public int getGender() {
        return mGender;
    }

    public void setGender(int gender) {
        mGender = gender;
    }

    /**
     * Only gender value 1 counts; 0, 2 or any other value returns false.
     */
    public boolean isBoy() {
        return mGender == 1;
    }

    /**
     * 身份认证
     */
    public void setAuthFlag(int authFlag) {
        mAuthFlag = authFlag;
    }

    /**
     * True only when the flag equals exactly 1.
     */
    public boolean isAuthFlag() {
        return mAuthFlag == 1;
    }

    /**
     * 领军人物
     */
    public void setExpert(int expert) {
        mExpert = expert;
    }

    /**
     * 特殊身份用户认证（领军人物和小蓓蓓子）
     */
    public boolean isAuthFlagSpecial() {
        // If UserController reports a special user and the uid is not 10005, this returns true at
        // once; in every other case, including uid 10005, the result is isExpert().
        return UserController.getInstance().isSpecialUser(this.mUid) && this.mUid != 10005 ? true : this.isExpert();
    }

    /**
     * 领军人物
     */
    public boolean isExpert() {
        // True only when mExpert equals exactly 1.
        return mExpert == 1;
    }


    /**
     * 喜欢数量
     * @hide
     */
    public int getLikeNum() {
        // Like, fan and follow counts are clamped at zero both when set and when read; for example
        // setLikeNum(-3) stores 0.
        return Math.max(0, mLikeNum);
    }

    /**
     * 喜欢数量
     * @hide
     */
    public void setLikeNum(int likeNum) {
        // Clamps on write so a negative value is never stored.
        this.mLikeNum = Math.max(0, likeNum);
    }

    /**
     * 粉丝数量
     * @hide
     */
    public int getFansNum() {
        // Clamped on read as well, covering values set by deserialization rather than the setter.
        return Math.max(0, mFansNum);
    }

    /**
     * 粉丝数量
     * @hide
     */
    public void setFansNum(int fansNum) {
        // Clamps on write so a negative value is never stored.
        this.mFansNum = Math.max(0, fansNum);
    }

    /**
     * 关注数量
     * @hide
     */
    public int getAttNum() {
        // Clamped on read as well, covering values set by deserialization.
        return Math.max(0, mAttNum);
    }

    /**
     * 关注数量
     * @hide
     */
    public void setAttNum(int attNum) {
        // Clamps on write so a negative value is never stored.
        this.mAttNum = Math.max(0, attNum);
    }

    /**
     *  叭文数量
     */
    public int getShareCount() {
        // Clamped only on read: setShareCount(-2) stores -2, and this returns 0.
        return Math.max(0, mShareCount);
    }

    /**
     *  叭文数量
     */
    public void setShareCount(int shareCount) {
        // Stores the value as given, without clamping.
        this.mShareCount = shareCount;
    }

    public String getSignText() {
        return mSignText;
    }

    public void setSignText(String signText) {
        mSignText = signText;
    }

    /**
     * 当前城市id
     */
    public int getCityId() {
        return mCityId;
    }

    /**
     * 当前城市id
     */
    public void setCityId(int cityId) {
        mCityId = cityId;
    }

    /**
     * 当城市名
     */
    public String getCityName() {
        return mCityName;
    }

    /**
     * 当城市名
     */
    public void setCityName(String cityName) {
        mCityName = cityName;
    }

    /**
     * isFriend 0-5
     */
    public int getIsFriend() {
        return isFriend;
    }

    /**
     * isFriend 0-5
     */
    public void setIsFriend(int isFriend) {
        this.isFriend = isFriend;
    }

    /**
     * 个人信息完整度
     */
    public void setCompleteness(int completeness) {
        mCompleteness = completeness;
    }

    /**
     * 个人信息完整度
     */
    public int getcompleteness() {
        // Lower-case name as used by makeUserInfoBean; returns mCompleteness unchanged.
        return mCompleteness;
    }

    /**
     * 完成个人信息完整度得到的铲屎币
     */
    public void setCompletenessCoin(int completenessCoin) {
        mCompletenessCoin = completenessCoin;
    }

    /**
     * 完成个人信息完整度得到的铲屎币
     */
    public int getCompletenessCoin() {
        return mCompletenessCoin;
    }

    /**
     * 常出没的地方
     */
    public void setHaunts(String haunts) {
        mHaunts = haunts;
    }

    /**
     * 常出没的地方
     */
    public String getHaunts() {
        return mHaunts;
    }

    /**
     * 个人相关家宠组
     */
    public void setInterest(String interest) {
        mInterest = interest;
    }

    /**
     * 个人相关家宠组
     */
    public String getInterest() {
        return mInterest;
    }

    /**
     * 养宠时间
     */
    public void setPetLife(int petLife) {
        mPetLife = petLife;
    }

    /**
     * 养宠时间
     */
    public int getPetLife() {
        return mPetLife;
    }

    /**
     * 背景墙
     */
    public String getCover() {
        return mCover;
    }

    /**
     * 背景墙
     */
    public void setCover(String cover) {
        mCover = cover;
    }

    /**
     * 首页宠主背景墙url
     */
    public String getIndexCover() {
        return mIndexCover;
    }

    /**
     * 首页宠主的背景墙url
     */
    public void setIndexCover(String cover) {
        this.mIndexCover = cover;
    }

    /**
     * 想养的宠物品种
     */
    public void setWantBreeds(List<PetBreedBean> wantBreeds) {
        mWantBreeds = wantBreeds;
    }

    /**
     * 想养的宠物品种
     */
    public List<PetBreedBean> getWantBreedIds() {
        // Returns the stored list reference (possibly null), not a copy as getPets does, so
        // changes by callers affect this account.
        return mWantBreeds;
    }

    /**
     * 通知设置
     */
    public void setNoticeSetting(int setting) {
        mNoticeSetting = setting;
    }

    /**
     * 通知设置
     */
    public int getNoticeSetting() {
        return mNoticeSetting;
    }

    /**
     * 是否展示通知
     */
    public boolean isShowNotice() {
        // Cases: bit 5 of byte index 3 clear gives false regardless of bit 0; bit 5 set with bit 0
        // clear gives true; both set gives true only outside PetTimeUtils.isHarassTime.
        byte[] bytes = Helper.int2Bytes(mNoticeSetting);
        byte setting = bytes[3];
        boolean isAllNotify = BitUtils.checkBitValue(setting, 5);
        if (isAllNotify) {
            boolean high = BitUtils.checkBitValue(setting, 0);
            if (high) {
                return !PetTimeUtils.isHarassTime();
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否显示详细内容
     */
    public boolean isShowNoticeDetail() {
        // A set bit 0 in byte index 2 means hide, so the result is its negation; with
        // mNoticeSetting 0 every bit is clear and detail is shown.
        byte[] bytes = Helper.int2Bytes(mNoticeSetting);
        byte setting = bytes[2];
        boolean hide = BitUtils.checkBitValue(setting, 0);
        return !hide;
    }

    /**
     * 是否有声音
     */
    public boolean isShowNoticeHasSound() {
        return mShowNoticeHasSound;
    }

    /**
     * 设置是否有声音
     */
    public void setShowNoticeHasSound(boolean hasSound) {
        mShowNoticeHasSound = hasSound;
    }

    /**
     * 是否有震动
     */
    public boolean isShowNoticeHasVibrate() {
        return mShowNoticeHasVibrate;
    }

    /**
     * 设置是否有震动
     */
    public void setShowNoticeHasVibrate(boolean hasVibrate) {
        mShowNoticeHasVibrate = hasVibrate;
    }

    /**
     * 硬件通知设置
     */
    public void setHardwareNoticeSetting(int setting) {
        mHardwareNoticeSetting = setting;
    }

    /**
     * 硬件通知设置
     */
    public int getHardwareNoticeSetting() {
        return mHardwareNoticeSetting;
    }

    /**
     * 是否展示硬件超出栅栏通知
     */
    public boolean isShowHardwareOverFenceNotice() {
        // Reads bit 0 of byte index 3; with the default value 0 this notice is off.
        byte[] bytes = Helper.int2Bytes(mHardwareNoticeSetting);
        byte setting = bytes[3];
        return BitUtils.checkBitValue(setting, 0);
    }

    /**
     * 是否展示硬件蓝牙断开连接通知
     */
    public boolean isShowHardwareBluetoothDisConnectNotice() {
        // Reads bit 1 of the same byte, so it is independent of the fence and power flags.
        byte[] bytes = Helper.int2Bytes(mHardwareNoticeSetting);
        byte setting = bytes[3];
        return BitUtils.checkBitValue(setting, 1);
    }

    /**
     * 是否展示硬件电量过低通知
     */
    public boolean isShowHardwarePowerLowNotice() {
        // Reads bit 2 of the same byte; the three hardware flags share one byte.
        byte[] bytes = Helper.int2Bytes(mHardwareNoticeSetting);
        byte setting = bytes[3];
        return BitUtils.checkBitValue(setting, 2);
    }

    /**
     * 邀请码
     */
    public void setInviteCode(String inviteCode) {
        mInviteCode = inviteCode;
    }

    /**
     * 邀请码
     */
    public String getInviteCode() {
        return mInviteCode;
    }

    /**
     * 铲屎币
     */
    public void setCoin(int coin) {
        mCoin = coin;
    }

    /**
     * 铲屎币
     */
    public int getCoin() {
        return mCoin;
    }

    /**
     * 钻石
     */
    public void setDiamond(int diamond) {
        mDiamond = diamond;
    }

    /**
     * 钻石
     */
    public int getDiamond() {
        return mDiamond;
    }

    /**
     * 活跃天数
     */
    public int getActiveDay() {
        return mActiveDay;
    }

    /**
     * 活跃天数
     */
    public void setActiveDay(int activeDay) {
        mActiveDay = activeDay;
    }

    /**
     * 铲屎官号码
     */
    public String getCode() {
        return mCode;
    }

    /**
     * 铲屎官号码
     */
    public void setCode(String code) {
        mCode = code;
    }

    /**
     * 今日活跃值
     */
    public long getTodayActive() {
        // Returns the int field widened to long; makeUserInfoBean casts it back to int.
        return mTodayActive;
    }

    /**
     * 今日活跃值
     */
    public void setTodayActive(int todayActive) {
        this.mTodayActive = todayActive;
    }

    /**
     * 个人简介文本
     */
    public void setAuthExplain(String authExplain) { mAuthExplain = authExplain; }

    /**
     * 个人简介文本
     */
    public String getAuthExplain() { return mAuthExplain; }

    /**
     * 星座
     */
    public int getHoroscope() {
        return mHoroscope;
    }

    /**
     * 星座
     */
    public void setHoroscope(int horoscope) {
        mHoroscope = horoscope;
    }

    /**
     * 职业
     */
    public long getOccupation() {
        return mOccupation;
    }

    /**
     * 职业
     */
    public void setOccupation(long occupation) {
        mOccupation = occupation;
    }

    /**
     * 感情观
     */
    public int getAffective() {
        return mAffective;
    }

    /**
     * 感情观
     */
    public void setAffective(int affective) {
        mAffective = affective;
    }

    /**
     * 小黑屋
     */
    public void setDisable(String disable) { mDisabled = disable; }

    /**
     * 小黑屋
     */
    public String getDisable() { return mDisabled; }

    /**
     * 活脱值
     */
    public void setCharmValue(int charmValue) { this.mCharmValue = charmValue; }

    /**
     * 活脱值
     */
    public int getCharmValue() { return mCharmValue; }

    /**
     * 视频分享播放设置
     */
    public int getVideoSharePlaySetting(){ return mVoicePlaySetting; }

    /**
     * 视频分享播放设置
     */
    public void setVideoSharePlaySetting(int setting) { mVoicePlaySetting = setting; }

    /**
     * 视频消息播放设置
     */
    public int getVideoMessagePlaySetting(){ return mVideoMessagePlaySetting; }

    /**
     * 视频消息播放设置
     */
    public void setVideoMessagePlaySetting(int setting) { mVideoMessagePlaySetting = setting; }

    ////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////

    public UserBean makeUserBean() {
        // Builds a fresh UserBean from the current fields; the pet list is copied so the bean can
        // change its list without affecting mPets.
        UserBean user = new UserBean();
        user.setIcon(mAvatar);
        user.nickName = mNickName;
        user.pets = mPets == null ? new ArrayList<PetBean>() : new ArrayList<>(mPets);
        user.uid = mUid;
        user.vip = mVip;
        user.authFlag = mAuthFlag;
        user.level = mLevel;
        user.birthday = mBirthday;
        user.cityId = mCityId;
        user.cityName = mCityName;
        user.address = mAddress;
        user.gender = mGender;
        // Sign text and auth explanation go through their getters, which return the fields
        // unchanged.
        user.signText = getSignText();
        user.authExplain = getAuthExplain();
        return user;
    }

    public UserInfoBean makeUserInfoBean() {
        // Calls makeUserBean and then getPets again, so user.pets and userInfoBean.pets are two
        // separate list copies holding the same pet objects.
        UserBean user = makeUserBean();
        UserInfoBean userInfoBean = new UserInfoBean();
        userInfoBean.user = user;
        userInfoBean.pets = getPets();
        userInfoBean.openAge = getOpenAge();
        // Counts come from the getters, so negative stored values reach the bean as 0.
        userInfoBean.likeNum = getLikeNum();
        userInfoBean.fansNum = getFansNum();
        userInfoBean.attNum = getAttNum();
        userInfoBean.shareCount = getShareCount();
        userInfoBean.code = getCode();
        userInfoBean.activeDay = getActiveDay();
        userInfoBean.todayActive = (int) getTodayActive();
        userInfoBean.authExplain = getAuthExplain();
        // Narrowing cast: a long beyond int range keeps only its low 32 bits, for example
        // 4294967297L becomes 1.
        userInfoBean.occupation = (int) getOccupation();
        userInfoBean.horoscope = getHoroscope();
        userInfoBean.affective = getAffective();
        userInfoBean.completeness = getcompleteness();
        userInfoBean.completenessCoin = getCompletenessCoin();
        userInfoBean.haunts = getHaunts();
        userInfoBean.coin = getCoin();
        userInfoBean.petLife = getPetLife();
        userInfoBean.interest = getInterest();
        // Passes the stored breed list reference, so the bean and this account share it.
        userInfoBean.wantBreeds = getWantBreedIds();
        userInfoBean.cover = getCover();
        userInfoBean.charmValue = getCharmValue();
        return userInfoBean;
    }

    /**
     * 是否是游客
     */
    public boolean isVistor() {
        // Uses <= rather than ==, so a negative uid is also treated as a visitor.
        return mUid <= VISTOR;
    }

    /**
     * 是否有宠物相关内容
     */
    public boolean hasPet() {
        // False for both a null and an empty list.
        return (mPets != null) && (!mPets.isEmpty());
    }

    /**
     * 是否只有一个宠物
     */
    public boolean hasSinglePet() {
        // True only for exactly one entry; that entry may itself be null.
        return mPets != null && mPets.size() == 1;
    }

    /**
     * 获取第一个宠物
     */
    public PetBean getFirstPet() {
        // Guarded by hasPet, so it returns null instead of throwing on a null or empty list; a
        // null first element is returned as is.
        if (hasPet()) {
            return mPets.get(0);
        }
        return null;
    }

    /**
     * 获得最后一个宠物
     */
    public PetBean getLastPet() {
        // Same guard as getFirstPet; the index is size minus one, so with three pets it reads
        // index 2.
        if (hasPet()) {
            return mPets.get(mPets.size() - 1);
        }
        return null;
    }

    public void updateToLoginAccount() {
        // Hands this instance to AccountManager to store as the logged-in account, so setters
        // called before this are what gets saved.
        AccountManager.getInstance().saveLoginAccount(this);
    }

    private String getSessionKey() {
        return mSessionKey;
    }

    public String getAccountSessionKey() {
        // Ignores this instance's own key and reads it from the fresh login account AccountManager
        // returns, so a key set here only shows up after it is saved as the login account.
        return AccountManager.getInstance().getLoginAccountNewInstance().getSessionKey();
    }

    public void setSessionKey(String sessionKey) {
        this.mSessionKey = sessionKey;
    }

    @Expose
    private String mSessionKey;

    /**
     * Both flags are public fields as well as having accessors, so they can be changed without
     * going through these methods.
     */
    public boolean isNeedUpdateAccountInfo() {
        return isNeedUpdateAccountInfo;
    }

    public void setIsNeedUpdateAccountInfo(boolean isNeedUpdateAccountInfo) {
        this.isNeedUpdateAccountInfo = isNeedUpdateAccountInfo;
    }

    public boolean isNeedCheckVistor() {
        return isNeedCheckVister;
    }

    public void setIsNeedCheckVister(boolean isNeedCheckVister) {
        this.isNeedCheckVister = isNeedCheckVister;
    }
}
