/*
 * Shows a weekly party detail page as a web view with native sections beneath it: a horizontal row
 * of users, a link to past weeklies and a banner for a related activity. The caller passes a
 * PartyWeekDetailBean to bindData, which stores it and runs the inherited bind. onBindDataKey and
 * onBindImageKey then answer lookups of the body text and images by key from that bean. The native
 * sections stay hidden until the web content reports that loading finished, which sets
 * isShowOther. After that, onUpdateViews shows each section whose data is present, and taps go to
 * abstract methods that subclasses implement.
 */
package callara.client.android.petstar.ui.party.adapteritem;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.PartyWeekDetailOtherBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.bean.WebImageBean;
import callara.client.android.library.http.bean.PartyWeekDetailBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.adapteritem.WebInfoHeadItem;
import callara.client.android.petstar.ui.webview.WebDetailLoadingListener;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.ListDividerDecoration;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

public abstract class PartyWeekDetailWebViewItem extends WebInfoHeadItem {
    private TextView mOtherWeeklyView;
    private RecyclerView mUsersRecyclerView;
    private UsersRecyclerAdapter mUsersRecyclerAdapter;
    private View mUsersLayout;
    /**
     * Stays false until the internal load listener fires. While it is false, onUpdateViews hides
     * the users row, the past-weeklies link and the banner, whatever the bean holds.
     */
    private boolean isShowOther = false;
    private View mBannerLayout;
    private FrescoImageView mIcon;
    private TextView mTitleView;
    private TextView mContentView;
    private TextView mGoWeeklyView;

    public PartyWeekDetailWebViewItem(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.party_week_detail_web_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mUsersLayout = root.findViewById(R.id.users_layout);
        mOtherWeeklyView = (TextView) root.findViewById(R.id.other_weekly);
        mUsersRecyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);

        mBannerLayout = root.findViewById(R.id.banner_layout);
        mIcon = (FrescoImageView) root.findViewById(R.id.img);
        mTitleView = (TextView) root.findViewById(R.id.title);
        mContentView = (TextView) root.findViewById(R.id.content);
        mGoWeeklyView = (TextView) root.findViewById(R.id.go_weekly);

        // Starts with no data; the user list is handed over later by setData in onUpdateViews,
        // once users are present.
        mUsersRecyclerAdapter = new UsersRecyclerAdapter(null);

        // Reveal the extra sections once the web content is loaded, then forward to the outer listener
        super.setLoadListener(new WebDetailLoadingListener() {
            @Override
            public void onDataLoadComplete() {
                isShowOther = true;
                // mListener is only set through the overridden setLoadListener, so it stays null
                // until a caller registers one.
                if (mListener != null) {
                    mListener.onDataLoadComplete();
                }
            }
        });
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        getLoadingView().setLoadingViewBackgroundColor(ContextCompat.getColor(BaseApplication.app, R.color.page_grey_bg));
        // A horizontal layout manager and a matching horizontal divider decoration lay the users
        // out in one scrolling row, with item animations turned off.
        mUsersRecyclerView.setLayoutManager(new LinearLayoutManager(BaseApplication.app, LinearLayoutManager.HORIZONTAL, false));
        mUsersRecyclerView.addItemDecoration(new ListDividerDecoration(BaseApplication.app, LinearLayoutManager.HORIZONTAL, R.drawable.item_decoration_h_8));
        mUsersRecyclerView.setItemAnimator(null);
        mUsersRecyclerView.setAdapter(mUsersRecyclerAdapter);
        mIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The bean may not be bound yet when the banner image is tapped, so a null bean
                // makes the tap do nothing.
                if(mPartyWeekDetailBean != null){
                    onClickRelativeParty(mPartyWeekDetailBean.relativeActivity);
                }
            }
        });

        mOtherWeeklyView.setOnClickListener(new OnNotFastCommonClickListener() {
            @Override
            public void onClickNotFast(View v) {
                onClickPastWeekly();
            }
        });
    }

    @Override
    public void onUpdateViews() {
        super.onUpdateViews();
        // Each section is decided on its own. The users row needs isShowOther plus a non-empty
        // user list, so loaded content with zero users still hides it.
        if(!isShowOther || mPartyWeekDetailBean == null
                || mPartyWeekDetailBean.users == null || mPartyWeekDetailBean.users.isEmpty()){
            mUsersLayout.setVisibility(View.GONE);
        }else{
            mUsersLayout.setVisibility(View.VISIBLE);
            mUsersRecyclerAdapter.setData(mPartyWeekDetailBean.users);
        }

        // The past-weeklies link depends only on isShowOther, so it appears after loading even
        // when no bean is bound.
        if(!isShowOther){
            mOtherWeeklyView.setVisibility(View.GONE);
        }else{
            mOtherWeeklyView.setVisibility(View.VISIBLE);
        }

        // The banner needs a related activity with a non-empty banner path. Title, content and
        // button text are only set when it is shown, so a hidden banner keeps whatever text it
        // had.
        if(!isShowOther || mPartyWeekDetailBean == null || mPartyWeekDetailBean.relativeActivity == null
                || TextUtils.isEmpty(mPartyWeekDetailBean.relativeActivity.banner)){
            mBannerLayout.setVisibility(View.GONE);
        }else{
            mBannerLayout.setVisibility(View.VISIBLE);
            mIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(mPartyWeekDetailBean.relativeActivity.banner)));
            mTitleView.setText(mPartyWeekDetailBean.relativeActivity.title);
            mContentView.setText(mPartyWeekDetailBean.relativeActivity.content);
            // The button label gets a " >>" suffix, so a btnName of "More" shows as "More >>".
            mGoWeeklyView.setText(mPartyWeekDetailBean.relativeActivity.btnName + " >>");
        }
    }

    /**
     * Backs the horizontal users row. Each item shows an avatar and a display name, and sends
     * avatar taps to onClickWeekUser.
     */
    private class UsersRecyclerAdapter extends CommonRcvAdapter<UserBean> {

        protected UsersRecyclerAdapter(List<UserBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<UserBean> onCreateItem(int itemViewType) {
            return new AdapterItem<UserBean>() {
                private UserAvatarView mUserAvatarView;
                private TextView mName;
                private LinearLayout mRootView;

                @Override
                public int getLayoutResId() {
                    return R.layout.party_week_detail_users_list_item;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    mUserAvatarView = (UserAvatarView) root.findViewById(R.id.icon);
                    mName = (TextView) root.findViewById(R.id.name);
                    mRootView = (LinearLayout) root.findViewById(R.id.root_view);
                }

                @Override
                public void onUpdateViews(final UserBean model, int position) {
                    super.onUpdateViews(model, position);

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRootView.getLayoutParams();
                    // Only the first item gets a 10dp left margin, which gives the row its leading
                    // inset. The else branch resets it to 0 because a recycled view may have held
                    // the first position before.
                    if(position == 0) {
                        layoutParams.leftMargin = ScreenUtils.dp2px(BaseApplication.app, 10.0F);
                    } else {
                        layoutParams.leftMargin = 0;
                    }
                    mRootView.setLayoutParams(layoutParams);

                    // The avatar gets the large icon URI plus both auth flags, so the view can
                    // mark authenticated users.
                    mUserAvatarView.setImageURI(model.getBigIconUri() ,model.isAuthFlag(),model.isAuthFlagSpecial());
                    mName.setText(model.getDisplayName());

                    // Taps are handled on the avatar itself, which is why onClickItem below is
                    // left empty.
                    mUserAvatarView.setOnClickListener(new OnClickListener(){
                        @Override
                        public void onSafeClick(View v) {
                            onClickWeekUser(model);
                        }
                    });
                }

                @Override
                public void onClickItem(UserBean model, int position) {

                }

                @Override
                public void onLongClickItem(UserBean model, int position) {

                }
            };
        }
    }

    @Override
    protected String getAssetsPath() {
        return "party/";
    }

    /**
     * Holds the caller's listener; the internal listener installed in onBindViews forwards
     * onDataLoadComplete to it.
     */
    private WebDetailLoadingListener mListener;

    /**
     * Overridden to store the listener rather than pass it to the superclass, whose slot holds the
     * internal listener that sets isShowOther. For that reason onBindViews calls
     * super.setLoadListener directly.
     */
    @Override
    public void setLoadListener(WebDetailLoadingListener loadListener) {
        this.mListener = loadListener;
    }

    @Override
    public int getWebViewId() {
        return R.id.web_view;
    }

    public abstract void onClickWeekUser(UserBean model);

    public abstract void onClickRelativeParty(PartyWeekDetailOtherBean model);

    public abstract void onClickPastWeekly();

    /**
     * Set only by bindData with a non-null model, so a null model leaves the previously bound bean
     * in place.
     */
    private PartyWeekDetailBean mPartyWeekDetailBean;

    /**
     * Stores the bean and then runs the inherited bindData(), so the key lookups below read from
     * the new bean.
     */
    public void bindData(PartyWeekDetailBean model) {
        if (model != null) {
            mPartyWeekDetailBean = model;
            bindData();
        }
    }

    /**
     * Only the key "body" maps to content, namely the bean's body field; any other key yields an
     * empty string. Expects a bean to have been bound first.
     */
    @Override
    protected String onBindDataKey(String key) {
        if("body".equals(key)){
            return mPartyWeekDetailBean.body;
        }
        return "";
    }

    /**
     * Scans the images in order and returns the first one whose ref equals the key. With no images
     * list or no match, the result is null.
     */
    @Override
    protected WebImageBean onBindImageKey(String key) {
        if(mPartyWeekDetailBean.images != null){
            for(int i=0;i<mPartyWeekDetailBean.images.size();i++){
                WebImageBean webImageBean = mPartyWeekDetailBean.images.get(i);
                String ref = webImageBean.ref;
                if(key.equals(ref)){
                    return webImageBean;
                }
            }
        }
        return null;
    }

    /**
     * The content width is the screen width in pixels passed through ScreenUtils.px2dp, so the
     * page is laid out for the full screen width.
     */
    @Override
    public int getWebContentWidth(Context context) {
        return ScreenUtils.px2dp(context, ScreenUtils.getScreenWidth(context));
    }
}
