/*
 * Declares the login, user profile, friend, account binding, blacklist, wallet, authentication,
 * delivery address, collection and background endpoints. All of them are POST calls whose body is
 * a FYPB.FY_CLIENT message and whose reply is another FY_CLIENT. Because every call uses that same
 * message type, the path string alone selects the operation. The fields each path expects are
 * carried inside the message, not in these signatures. Most methods also take a String marked @Tag
 * next to the body.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Tag;

public interface UserHttpProtocol {

    /**
     * 登录
     */
    @POST("/login/login")
    FYPB.FY_CLIENT login(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * 更新用户位置信息
     */
    @POST("/user/updateLocation")
    FYPB.FY_CLIENT updateLocation(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * 获取验证码
     */
    @POST("/login/getVerifyCode")
    FYPB.FY_CLIENT getVerifyCode(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * 注册
     */
    @POST("/login/reg")
    FYPB.FY_CLIENT register(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * 重置登录密码
     */
    @POST("/login/resetPassword")
    FYPB.FY_CLIENT resetPassword(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * 获取用户信息
     */
    @POST("/user/info")
    FYPB.FY_CLIENT getUserInfo(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * 根据关键字搜索用户
     */
    @POST("/search/getUserByKeyword")
    FYPB.FY_CLIENT getUserByKeyword(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * 修改密码
     */
    @POST("/user/updatePassword")
    FYPB.FY_CLIENT updatePassword(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * 修改用户信息
     */
    @POST("/user/update")
    FYPB.FY_CLIENT update(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * 退出登录
     */
    @POST("/login/logout")
    FYPB.FY_CLIENT logout(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * 通讯录用户上传
     */
    @POST("/user/contactsUserUpload")
    FYPB.FY_CLIENT contactsUserUpload(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * 新浪微博用户通讯录上传
     */
    @POST("/user/weiboContactsUserUpload")
    FYPB.FY_CLIENT weiboContactsUserUpload(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * 获取用户发布的内容
     */
    @POST("/user/getMyPosts")
    FYPB.FY_CLIENT getMyPosts(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * 添加
     */
    @POST("/friend/add")
    FYPB.FY_CLIENT addFriend(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * 删除
     */
    @POST("/friend/del")
    FYPB.FY_CLIENT delFriend(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * 获取好友列表
     */
    @POST("/friend/list")
    FYPB.FY_CLIENT getFriendUsers(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * 获取推荐用户列表
     */
    @POST("/friend/recommend")
    FYPB.FY_CLIENT getRecommendUsers(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * 一键加关注
     */
    @POST("/friend/addList")
    FYPB.FY_CLIENT attentionUsers(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * 获取通讯录中通过通讯录上传的用户
     */
    @POST("/user/getUploadContactsUser")
    FYPB.FY_CLIENT getUploadContactsUser(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * 获取微博中通过通讯录上传的用户
     */
    @POST("/user/getUploadWeiboContactsUser")
    FYPB.FY_CLIENT getUploadWeiboContactsUser(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * 获取用户关注列表
     */
    @POST("/friend/attentionList")
    FYPB.FY_CLIENT getUserAttentions(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * 获取用户粉丝列表
     */
    @POST("/friend/fansList")
    FYPB.FY_CLIENT getUserFanses(@Tag String tag, @Body FYPB.FY_CLIENT request);
    /**
     * 特别关注用户
     */
    @POST("/friend/specialAdd")
    FYPB.FY_CLIENT specialAdd(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * 取消特别关注
     */
    @POST("/friend/specialDel")
    FYPB.FY_CLIENT specialDel(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * 获取相互关注用户列表
     */
    @POST("/friend/commonAttention")
    FYPB.FY_CLIENT getCommonAttentions(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * 绑定账号
     */
    @POST("/user/accountBind")
    FYPB.FY_CLIENT accountBind(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * 获取已绑定的账号
     */
    @POST("/account/bindList")
    FYPB.FY_CLIENT bindList(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * 取消绑定账号
     */
    @POST("/account/cancelBind")
    FYPB.FY_CLIENT cancelBind(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * 更新绑定手机号
     */
    @POST("/account/updateBindPhone")
    FYPB.FY_CLIENT updateBindPhone(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * 拉黑用户
     */
    @POST("/user/addBlack")
    FYPB.FY_CLIENT setBlack(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * 取消拉黑
     */
    @POST("/user/cancelBlack")
    FYPB.FY_CLIENT cancelBlack(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * 黑名单列表
     */
    @POST("/user/blackList")
    FYPB.FY_CLIENT getBlackList(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * 添加好友备注
     */
    @POST("/user/updateNote")
    FYPB.FY_CLIENT updateUserNote(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * 获取职业列表
     */
    @POST("/system/occupationList")
    FYPB.FY_CLIENT getOccupationList(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * 获取系统用户信息
     */
    @POST("/user/sysUserInfo")
    FYPB.FY_CLIENT getSysUserInfo(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * 获取个人钱包信息
     */
    @POST("/user/userWalletInfo")
    FYPB.FY_CLIENT walletInfo(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * 获取用户认证信息
     */
    @POST("/user/getAuthInfo")
    FYPB.FY_CLIENT getAuthInfo(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * 获取用户认证条件
     */
    @POST("/user/auth/getCondition")
    FYPB.FY_CLIENT getCondition(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * 添加，修改认证信息
     */
    @POST("/user/updateAuthInfo")
    FYPB.FY_CLIENT updateAuthInfo(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * 获取收货地址列表
     */
    @POST("/user/deliveryAddressList")
    FYPB.FY_CLIENT getDeliveryAddressList(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * 添加，修改收货地址
     */
    @POST("/user/updateDeliveryAddress")
    FYPB.FY_CLIENT updateDeliveryAddress(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * 删除收货地址
     */
    @POST("/user/deleteDeliveryAddress")
    FYPB.FY_CLIENT deleteDeliveryAddress(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * 设置默认地址
     */
    @POST("/user/defaultDeliveryAddress")
    FYPB.FY_CLIENT setDefaultDeliveryAddress(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * 获取收货地址
     */
    @POST("/user/getDeliveryAddress")
    FYPB.FY_CLIENT getDeliveryAddress(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * 获取用户的评论列表
     */
    @POST("/user/getMyReviewList")
    FYPB.FY_CLIENT getUserComments(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * 获取用户的收藏列表
     */
    @POST("/user/getMyCollectList")
    FYPB.FY_CLIENT getMyCollectList(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * 取消收藏
     */
    @POST("/user/cancelCollect")
    FYPB.FY_CLIENT cancelCollects(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * 用户收藏
     */
    @POST("/user/collect")
    FYPB.FY_CLIENT collect(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * 更新推送token
     */
    @POST("/user/updateToken")
    FYPB.FY_CLIENT updatePushToken(@Body FYPB.FY_CLIENT request);

    /**
     * 更新私信设置
     */
    @POST("/user/updateChatPrivacy")
    FYPB.FY_CLIENT updateChatPrivacy(@Body FYPB.FY_CLIENT request);

    /**
     * 获取私信设置
     */
    @POST("/user/getChatPrivacy")
    FYPB.FY_CLIENT getChatPrivacy(@Body FYPB.FY_CLIENT request);

    /**
     * 按目标取消收藏
     */
    @POST("/user/cancelCollectByTarget")
    FYPB.FY_CLIENT cancelCollect(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * 封面背景列表
     */
    @POST("/user/background/list")
    FYPB.FY_CLIENT userBackgroundList(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * 更新用户背景
     */
    @POST("/user/background/update")
    FYPB.FY_CLIENT userBackgroundUpdate(@Tag String tag, @Body FYPB.FY_CLIENT request);

}
