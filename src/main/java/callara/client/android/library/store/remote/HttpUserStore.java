/*
 * Declares the user-account remote calls as an annotated interface: each method takes a
 * @ProtocolTag string first, and each @ProtocolParam name gives its value a key that can differ
 * from the Java parameter name. Every method is marked with UserHttpProtocol through
 * @ProtocolClazz and throws ClientException. Five calls (getVerifyCode, logout, register, login,
 * resetPassword) also carry @ProtocolHost(Login). Register and login add a @ProtocolType and a
 * request object of their own. The profile edits share @ProtocolMethod("update") and differ only
 * in which keys they supply.
 */
package callara.client.android.library.store.remote;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.ConditionListBean;
import callara.client.android.library.bean.ContentBean;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.NoteBean;
import callara.client.android.library.bean.OccupationListBean;
import callara.client.android.library.bean.UserWalletInfo;
import callara.client.android.library.http.HttpProtocolFactory;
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
import callara.client.android.library.http.protocol.UserHttpProtocol;
import callara.client.android.library.store.remote.core.LoginReq;
import callara.client.android.library.store.remote.core.ProtocolBodyParam;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolHost;
import callara.client.android.library.store.remote.core.ProtocolLoginReqParam;
import callara.client.android.library.store.remote.core.ProtocolMethod;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolRegisterReqParam;
import callara.client.android.library.store.remote.core.ProtocolTag;
import callara.client.android.library.store.remote.core.ProtocolType;
import callara.client.android.library.store.remote.core.RegisterReq;

import java.util.List;

import org.json.JSONObject;

public interface HttpUserStore {

    //获取验证码
    @ProtocolClazz(UserHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Login)
    VerifyCodeBean getVerifyCode(@ProtocolTag String tag, @ProtocolParam(name = "account") String account) throws ClientException;

    //退出登录
    @ProtocolClazz(UserHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Login)
    boolean logout(@ProtocolTag String tag) throws ClientException;

    //注册
    @ProtocolClazz(UserHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Login)
    @ProtocolType(HttpProtocolFactory.FYPBType.Register)
    LoginBean register(@ProtocolTag String tag, 
            @ProtocolRegisterReqParam RegisterReq registerReq,
            @ProtocolParam(name = "thirdName") String thirdName,
            @ProtocolParam(name = "nickName") String nickName,
            @ProtocolParam(name = "icon") String icon,
            @ProtocolParam(name = "gender") int gender,
            @ProtocolParam(name = "city") int city,
            @ProtocolParam(name = "sysVer") String sysVer,
            @ProtocolParam(name = "sysMac") String sysMac,
            @ProtocolParam(name = "sysModel") String sysModel,
            @ProtocolParam(name = "deviceMac") String deviceMac,
            @ProtocolParam(name = "deviceInfo") JSONObject deviceInfo,
            @ProtocolParam(name = "lat") long lat, 
            @ProtocolParam(name = "lng") long lng,
            @ProtocolParam(name = "address") String address) throws ClientException;

    @ProtocolClazz(UserHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Login)
    @ProtocolType(HttpProtocolFactory.FYPBType.Login)
    LoginBean login(@ProtocolTag String tag, @ProtocolLoginReqParam LoginReq loginReq,
                    @ProtocolParam(name = "loginType") int loginType,
                    @ProtocolParam(name = "sysVer") String sysVer,
                    @ProtocolParam(name = "sysMac") String sysMac,
                    @ProtocolParam(name = "sysModel") String sysModel,
                    @ProtocolParam(name = "deviceMac") String deviceMac,
                    @ProtocolParam(name = "deviceInfo") JSONObject deviceInfo,
                    @ProtocolParam(name = "verifyCode") String verifyCode) throws ClientException;

    //获取用户信息
    @ProtocolClazz(UserHttpProtocol.class)
    UserInfoBean getUserInfo(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid) throws ClientException;

    //获取系统用户信息
    @ProtocolClazz(UserHttpProtocol.class)
    SysUserInfoBean getSysUserInfo(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid) throws ClientException;

    //更新用户出生年月日
    @ProtocolClazz(UserHttpProtocol.class)
    @ProtocolMethod("update")
    UserInfoBean updateAge(@ProtocolTag String tag, @ProtocolParam(name = "birthday") String birthday, @ProtocolParam(name = "openAge") int openAge) throws ClientException;

    //更新用户爱情状态
    @ProtocolClazz(UserHttpProtocol.class)
    @ProtocolMethod("update")
    UserInfoBean updateAffective(@ProtocolTag String tag, @ProtocolParam(name = "affective") int affective) throws ClientException;

    //更新城市
    @ProtocolClazz(UserHttpProtocol.class)
    @ProtocolMethod("update")
    UserInfoBean updateCity(@ProtocolTag String tag, @ProtocolParam(name = "city") int city) throws ClientException;

    //更新生活城市
    @ProtocolClazz(UserHttpProtocol.class)
    @ProtocolMethod("update")
    UserInfoBean updateHaunts(@ProtocolTag String tag, @ProtocolParam(name = "haunts") String city) throws ClientException;

    //更新用户星座
    @ProtocolClazz(UserHttpProtocol.class)
    @ProtocolMethod("update")
    UserInfoBean updateHoroscope(@ProtocolTag String tag, @ProtocolParam(name = "horoscope") int horoscope) throws ClientException;

    //更新兴趣标签
    @ProtocolClazz(UserHttpProtocol.class)
    @ProtocolMethod("update")
    UserInfoBean updateInterest(@ProtocolTag String tag, @ProtocolParam(name = "interest") String interest) throws ClientException;

    //更新职业
    @ProtocolClazz(UserHttpProtocol.class)
    @ProtocolMethod("update")
    UserInfoBean updateOccupation(@ProtocolTag String tag, @ProtocolParam(name = "occupation") long occupation) throws ClientException;

    //更新常用位置
    @ProtocolClazz(UserHttpProtocol.class)
    UserInfoBean updateLocation(@ProtocolTag String tag, @ProtocolParam(name = "lat") long lat,
                                    @ProtocolParam(name = "lng") long lng,
                                    @ProtocolParam(name = "address") String address) throws ClientException;

    @ProtocolClazz(UserHttpProtocol.class)
    AuthInfoBean getAuthInfo(@ProtocolTag String tag) throws ClientException;

    /**
     * Seven named keys are declared, and the last, images, is a List<String> rather than a single
     * value. Here occupation is a String, while updateOccupation sends occupation as a long, so
     * the same key carries a different type depending on the call.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    ContentBean updateAuthInfo(@ProtocolTag String tag, @ProtocolParam(name = "realName") String realName,
                            @ProtocolParam(name = "phone") String phone,
                            @ProtocolParam(name = "identityCard") String identityCard,
                            @ProtocolParam(name = "company") String company,
                            @ProtocolParam(name = "occupation") String occupation,
                            @ProtocolParam(name = "authExplain") String authExplain,
                            @ProtocolParam(name = "images") List<String> images) throws ClientException;

    /**
     * The Java parameter phone carries the key account, the same key getVerifyCode uses. The key
     * comes from the annotation's name, not the Java name. The phone, verifyCode and password
     * fields share one declaration with thirdName, token, expireTime and the int type, so every
     * call supplies all nine values.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    IdBean accountBind(@ProtocolTag String tag,
                       @ProtocolParam(name = "type") int type,
                       @ProtocolParam(name = "account") String phone,
                       @ProtocolParam(name = "verifyCode") String verifyCode,
                       @ProtocolParam(name = "password") String password,
                       @ProtocolParam(name = "thirdName") String thirdName,
                       @ProtocolParam(name = "token") String token,
                       @ProtocolParam(name = "expireTime") long expireTime,
                       @ProtocolParam(name = "countryCode") String countryCode) throws ClientException;

    /**
     * This tag-only read returns a GetBindAccountsBean. cancelBind below takes a long accountId.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    GetBindAccountsBean bindList(@ProtocolTag String tag) throws ClientException;

    /**
     * The phone number goes under the key mobile here. accountBind uses account for it and
     * updatePassword uses phone, so keep each key as declared when editing, because the calls
     * differ. Like accountBind, this call returns an IdBean.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    IdBean updateBindPhone(@ProtocolTag String tag,
                       @ProtocolParam(name = "mobile") String phone,
                       @ProtocolParam(name = "verifyCode") String verifyCode,
                       @ProtocolParam(name = "password") String password) throws ClientException;

    @ProtocolClazz(UserHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Login)
    boolean resetPassword(@ProtocolTag String tag,
                       @ProtocolParam(name = "mobile") String phone,
                       @ProtocolParam(name = "password") String password,
                       @ProtocolParam(name = "verifyCode") String verifyCode,
                          @ProtocolParam(name = "countryCode") String countryCode) throws ClientException;

    /**
     * Only a boolean comes back, with no bean. The key is accountId, not id.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    boolean cancelBind(@ProtocolTag String tag, @ProtocolParam(name = "accountId") long accountId) throws ClientException;

    /**
     * countryCode comes first, before the phone and both the old and new passwords. The phone key
     * here is phone, whereas resetPassword uses mobile, although both calls send countryCode.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    boolean updatePassword(@ProtocolTag String tag, @ProtocolParam(name = "countryCode") String countryCode,
                           @ProtocolParam(name = "phone") String phone,
                           @ProtocolParam(name = "oldPassword") String oldPassword,
                           @ProtocolParam(name = "newPassword") String newPassword) throws ClientException;

    //获取黑名单用户列表
    @ProtocolClazz(UserHttpProtocol.class)
    GetBlackUserList getBlackList(@ProtocolTag String tag, @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    //获取聊天权限信息
    @ProtocolClazz(UserHttpProtocol.class)
    ChatPrivacyBean getChatPrivacy(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid) throws ClientException;

    @ProtocolClazz(UserHttpProtocol.class)
    boolean updateChatPrivacy(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid,
                              @ProtocolParam(name = "privacy") int privacy) throws ClientException;

    /**
     * This call sets a note string for the user given by uid. It returns a NoteBean rather than
     * the UserInfoBean that the profile update calls return.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    NoteBean updateUserNote(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid,
                              @ProtocolParam(name = "note") String note) throws ClientException;

    //获取用户粉丝列表
    @ProtocolClazz(UserHttpProtocol.class)
    GetUserFansesBean getUserFanses(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid,
                                    @ProtocolParam(name = "time") long time,
                                    @ProtocolParam(name = "pageNum") int pageNum,
                                    @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    //获取用户好友列表
    @ProtocolClazz(UserHttpProtocol.class)
    GetUserFriendsBean getFriendUsers(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid,
                                      @ProtocolParam(name = "time") long time,
                                      @ProtocolParam(name = "pageNum") int pageNum,
                                      @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    //获取用户关注列表
    @ProtocolClazz(UserHttpProtocol.class)
    GetUserAttentionsBean getUserAttentions(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid,
                                            @ProtocolParam(name = "time") long time,
                                            @ProtocolParam(name = "pageNum") int pageNum,
                                            @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    /**
     * The fans, friends and attention lists take uid, time, pageNum and pageSize. This call has no
     * uid and no pageNum: it takes type, time and pageSize, the same paging shape as getMyPosts
     * and getMyCollectList.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    GetUserCommentsBean getUserComments(@ProtocolTag String tag,
                                        @ProtocolParam(name = "type") int type,
                                        @ProtocolParam(name = "time") long time,
                                        @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    //获取用户共同关注列表
    @ProtocolClazz(UserHttpProtocol.class)
    GetUserAttentionsBean getCommonAttentions(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid,
                                        @ProtocolParam(name = "time") long time,
                                        @ProtocolParam(name = "pageNum") int pageNum,
                                        @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;


    //关注列表关注用户
    @ProtocolClazz(UserHttpProtocol.class)
    boolean attentionUsers(@ProtocolTag String tag, @ProtocolParam(name = "friendIds") List<Long> ids) throws ClientException;

    //添加好友
    @ProtocolClazz(UserHttpProtocol.class)
    boolean addFriend(@ProtocolTag String tag, @ProtocolParam(name = "friendId") long friendId) throws ClientException;

    //添加好友
    @ProtocolClazz(UserHttpProtocol.class)
    boolean addFriend(@ProtocolTag String tag, @ProtocolParam(name = "friendId") long friendId,@ProtocolParam(autoFilter = true, name = "petId") long petId) throws ClientException;

    //删除好友
    @ProtocolClazz(UserHttpProtocol.class)
    boolean delFriend(@ProtocolTag String tag, @ProtocolParam(name = "friendId") long friendId) throws ClientException;

    //特别关心添加
    @ProtocolClazz(UserHttpProtocol.class)
    boolean specialAdd(@ProtocolTag String tag, @ProtocolParam(name = "friendId") long friendId) throws ClientException;

    //特别关心删除
    @ProtocolClazz(UserHttpProtocol.class)
    boolean specialDel(@ProtocolTag String tag, @ProtocolParam(name = "friendId") long friendId) throws ClientException;

    //设置黑名单
    @ProtocolClazz(UserHttpProtocol.class)
    boolean setBlack(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid) throws ClientException;

    //取消黑名单
    @ProtocolClazz(UserHttpProtocol.class)
    boolean cancelBlack(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid) throws ClientException;

    //收藏
    @ProtocolClazz(UserHttpProtocol.class)
    boolean cancelCollect(@ProtocolTag String tag, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "targetId") long postId) throws ClientException;

    /**
     * This is the batch form of cancelCollect. It sends a List<Long> under the key ids and no
     * type, whereas the single form sends type and targetId.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    boolean cancelCollects(@ProtocolTag String tag, @ProtocolParam(name = "ids") List<Long> ids) throws ClientException;

    /**
     * The parameters and keys match cancelCollect above: the Java name postId carries the key
     * targetId, and type goes with it.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    boolean collect(@ProtocolTag String tag, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "targetId") long postId) throws ClientException;

    /**
     * Paging uses time and pageSize only. The Java parameter size carries the key pageSize.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    GetMyCollectsBean getMyCollectList(@ProtocolTag String tag, @ProtocolParam(name = "time") long time, @ProtocolParam(name = "pageSize") int size) throws ClientException;

    /**
     * This is one of several tag-only reads, along with getDeliveryAddress,
     * getDeliveryAddressList, getOccupationList and walletInfo. It takes no filter keys.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    ConditionListBean getCondition(@ProtocolTag String tag) throws ClientException;

    /**
     * This call returns a single GetDeliveryAddressBean, separate from the list form below.
     * Neither of the two takes an id.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    GetDeliveryAddressBean getDeliveryAddress(@ProtocolTag String tag) throws ClientException;

    /**
     * All addresses come back in one bean, with no pageNum or pageSize, unlike the paged user
     * lists.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    GetDeliveryAddressListBean getDeliveryAddressList(@ProtocolTag String tag) throws ClientException;

    /**
     * Every field is declared, including id, so each call supplies all eight values. The IdBean
     * result carries an id back. cityId is an int, while area, address and post are strings.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    IdBean updateDeliveryAddress(@ProtocolTag String tag,
                                 @ProtocolParam(name = "id") long id,
                                 @ProtocolParam(name = "name") String name,
                                 @ProtocolParam(name = "mobile") String mobile,
                                 @ProtocolParam(name = "area") String area,
                                 @ProtocolParam(name = "cityId") int cityId,
                                 @ProtocolParam(name = "address") String address,
                                 @ProtocolParam(name = "post") String post) throws ClientException;

    /**
     * The time-plus-pageSize shape matches getMyCollectList, and size again carries the key
     * pageSize.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    GetMyPostsBean getMyPosts(@ProtocolTag String tag, @ProtocolParam(name = "time") long time, @ProtocolParam(name = "pageSize") int size) throws ClientException;


    /**
     * Paging uses pageNum and pageSize only, with no time and no uid.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    GetRecommendUsersBean getRecommendUsers(@ProtocolTag String tag, @ProtocolParam(name = "pageNum") int pageNum,
                                                  @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;


    /**
     * This call and setDefaultDeliveryAddress below both take only the id key and return a
     * boolean.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    boolean deleteDeliveryAddress(@ProtocolTag String tag,@ProtocolParam(name = "id") long id) throws ClientException;

    /**
     * The same id key is used by updateDeliveryAddress and deleteDeliveryAddress.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    boolean setDefaultDeliveryAddress(@ProtocolTag String tag,@ProtocolParam(name = "id") long id) throws ClientException;

    @ProtocolClazz(UserHttpProtocol.class)
    boolean contactsUserUpload(@ProtocolTag String tag, @ProtocolBodyParam UploadContactsBean uploadContactsBean) throws ClientException;

    /**
     * The naming pairs this call with getUploadWeiboContactsUser, just as contactsUserUpload pairs
     * with getUploadContactsUser. Each of those readers takes only the tag.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    boolean weiboContactsUserUpload(@ProtocolTag String tag, @ProtocolBodyParam UploadContactsBean uploadContactsBean) throws ClientException;

    /**
     * In this call only type is marked autoFilter = true; keyword, pageNum and pageSize carry no
     * such flag. The same flag marks petId in the two-argument addFriend overload and icon in
     * updateAccountInfo.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    UserListBean getUserByKeyword(@ProtocolTag String tag,
                                       @ProtocolParam(name = "keyword") String keyword,
                                       @ProtocolParam(autoFilter = true, name = "type") int type,
                                       @ProtocolParam(name = "pageNum") int pageNum,
                                       @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    /**
     * This call returns GetContactUsersBean, the same type that getUploadContactsUser below
     * returns.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    GetContactUsersBean getUploadWeiboContactsUser(@ProtocolTag String tag) throws ClientException;

    /**
     * This tag-only read returns an OccupationListBean. updateOccupation above takes occupation as
     * a long.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    OccupationListBean getOccupationList(@ProtocolTag String tag) throws ClientException;

    @ProtocolClazz(UserHttpProtocol.class)
    @ProtocolMethod("update")
    UserInfoBean updateNickName(@ProtocolTag String tag,@ProtocolParam(name = "nickName") String nickName) throws ClientException;

    /**
     * gender is an int here, under the same key register and updateAccountInfo use.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    @ProtocolMethod("update")
    UserInfoBean updateGender(@ProtocolTag String tag,@ProtocolParam(name = "gender") int gender) throws ClientException;

    /**
     * The icon key matches register's. updateAccountInfo sends the same key but marks it
     * autoFilter = true, which this call does not.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    @ProtocolMethod("update")
    UserInfoBean updateAvatar(@ProtocolTag String tag, @ProtocolParam(name = "icon") String icon) throws ClientException;

    /**
     * This call combines nickName, icon and gender into one update. Only icon has autoFilter =
     * true, so it is the one field flagged differently from the other two.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    @ProtocolMethod("update")
    UserInfoBean updateAccountInfo(@ProtocolTag String tag, @ProtocolParam(name = "nickName") String nickName,
                                   @ProtocolParam(autoFilter = true, name = "icon") String icon,
                                   @ProtocolParam(name = "gender") int gender) throws ClientException;

    /**
     * This tag-only read returns UserWalletInfo. That type is imported from the library.bean
     * package alongside IdBean and NoteBean, not from http.bean.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    UserWalletInfo walletInfo(@ProtocolTag String tag) throws ClientException;

    /**
     * This call is tag-only and returns the same GetContactUsersBean type as
     * getUploadWeiboContactsUser.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    GetContactUsersBean getUploadContactsUser(@ProtocolTag String tag) throws ClientException;

    /**
     * Despite the method name, the only key is privacy. The result is a UserInfoBean, like the
     * other update calls.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    @ProtocolMethod("update")
    UserInfoBean updateNoticeSetting(@ProtocolTag String tag, @ProtocolParam(name = "privacy") int privacy) throws ClientException;

    /**
     * This is the only update call whose value is a list: a List<Long> under wantBreedIds. Every
     * other update key carries a single int, long or String.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    @ProtocolMethod("update")
    UserInfoBean updateWantBreedIds(@ProtocolTag String tag, @ProtocolParam(name = "wantBreedIds") List<Long> wantBreedIds) throws ClientException;

    /**
     * This update call sends one int under the key petLife and returns a UserInfoBean.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    @ProtocolMethod("update")
    UserInfoBean updatePetLife(@ProtocolTag String tag, @ProtocolParam(name = "petLife") int petLife) throws ClientException;

    /**
     * This update call sends one String under the key signText.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    @ProtocolMethod("update")
    UserInfoBean updateSignText(@ProtocolTag String tag, @ProtocolParam(name = "signText") String signText) throws ClientException;

    @ProtocolClazz(UserHttpProtocol.class)
    boolean updatePushToken(@ProtocolTag String tag,
                            @ProtocolParam(name = "token") String token,@ProtocolParam(name = "type") int type) throws ClientException;

    /**
     * The parameter order is pageNum, type, pageSize, dpi, so type sits between the two paging
     * values. Callers passing arguments by position must match this order rather than the usual
     * pageNum-then-pageSize pairing. dpi is a String.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    GetChatBackGroundListBean userBackgroundList(@ProtocolTag String tag, @ProtocolParam(name = "pageNum") int pageNum,
                                                 @ProtocolParam(name = "type")int type,@ProtocolParam(name = "pageSize") int pageSize,@ProtocolParam(name = "dpi") String dpi) throws ClientException;

    /**
     * This call takes id, type and an image string, and returns a boolean. Its type key has the
     * same name as the one in the list call above.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    boolean userBackgroundUpdate(@ProtocolTag String tag, @ProtocolParam(name = "id") long id, @ProtocolParam(name = "type") int type,@ProtocolParam(name = "image") String image) throws ClientException;
}
