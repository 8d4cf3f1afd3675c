/*
 * Pages sideways through a list of share ids, one ViewPager page per id, each page loading its
 * share's detail and reviews on its own. mShareIds feeds the pager; pushMore appends ids, and a
 * delete event removes one and rebuilds the pages. mPages maps live positions to their SharePage,
 * so the EventBus handlers can update a shown share in place and pause or release can reach every
 * video. Event handlers run only between registration in onSafePostCreate and unregistration in
 * onSafeRelease, which also cancels every page's request.
 */
package callara.client.android.petstar.ui.shares;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PartyBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.ShareReviewBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.ShareController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.share.ShareDeleteEvent;
import callara.client.android.library.events.share.ShareLikeEvent;
import callara.client.android.library.events.share.ShareReviewEvent;
import callara.client.android.library.events.share.ShareUnLikeEvent;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.party.SharePartyDetailAcivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.shares.adapteritem.ShareDetailItem;
import callara.client.android.petstar.ui.shares.adapteritem.ShareReviewItem;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ActivitiesHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Pages through the shares of a grid (a user's, a pet's, the latest...), one share a page with
 * its latest reviews. Moving on asks the list it came from to load more (IShareLoadMore), which
 * hands the new ids back through pushMore. Commenting goes to ShareDetailActivity.
 */
public class ShareListDetailActivity extends PetstarActivity implements ISharePushMore {

    /**
     * Its size is the page count, and each index is the position of that share's page; it grows
     * through pushMore and shrinks on delete.
     */
    private final List<Long> mShareIds = new ArrayList<>();
    private TitleBar mTitleBar;
    private ViewPager mViewPager;
    private SharePagerAdapter mPagerAdapter;
    /**
     * The pages alive now, by position, so events reach the shares shown.
     */
    private final SparseArray<SharePage> mPages = new SparseArray<>();

    public static void launch(Activity activity, long[] shareIds, int position) {
        if (activity != null && shareIds != null && shareIds.length > 0) {
            activity.startActivity(new Intent(activity, ShareListDetailActivity.class)
                    .putExtra("shareIds", shareIds).putExtra("position", position));
            activity.overridePendingTransition(R.anim.slide_activityin, R.anim.none_activity);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        long[] shareIds = getIntent().getLongArrayExtra("shareIds");
        if (shareIds == null || shareIds.length == 0) {
            finish();
            return;
        }
        for (long id : shareIds) {
            mShareIds.add(id);
        }
        // Clamps the requested position into the list: with 5 ids, 9 becomes min(9, 4) = 4 and -1
        // becomes 0.
        int position = Math.max(0, Math.min(getIntent().getIntExtra("position", 0), mShareIds.size() - 1));
        setContentView(R.layout.activity_share_list_detail);

        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mPagerAdapter = new SharePagerAdapter();
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onShowPage(position);
            }
        });
        mViewPager.setCurrentItem(position, false);
        // Called directly so the first page gets its title and load-more request even when
        // setCurrentItem reports no change, as for position 0.
        onShowPage(position);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafePause() {
        super.onSafePause();
        // Pausing stops the video of every live page, not only the one shown.
        for (int i = 0; i < mPages.size(); i++) {
            mPages.valueAt(i).headItem.mShareView.stopPlayVideo();
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        // Each page cancels its detail request and releases its share view; clearing the map
        // afterwards stops findPage from returning released pages.
        for (int i = 0; i < mPages.size(); i++) {
            mPages.valueAt(i).release();
        }
        mPages.clear();
    }

    @Override
    public void finish() {
        super.finish();
        // Pairs with the transition used in launch, so the activity slides out the way it came in.
        overridePendingTransition(R.anim.none_activity, R.anim.slide_activityout);
    }

    @Override
    public void pushMore(List<Long> shareIds) {
        // Ignored when no ids arrive or the activity is destroyed.
        if (shareIds == null || shareIds.isEmpty() || isDestroyedActivity()) {
            return;
        }
        mShareIds.addAll(shareIds);
        // Because getItemPosition always answers POSITION_NONE, this notify makes the pager
        // destroy and recreate its live pages, and each new page loads its share again.
        mPagerAdapter.notifyDataSetChanged();
        updateTitle(mViewPager.getCurrentItem());
    }

    private void onShowPage(int position) {
        // The title shows the position against the current total: position 2 of 7 ids reads "3/7".
        updateTitle(position);
        // Other pages stop their videos; the list below pages ahead.
        for (int i = 0; i < mPages.size(); i++) {
            // Only the page at the new position keeps playing; every other live page stops its
            // video.
            if (mPages.keyAt(i) != position) {
                mPages.valueAt(i).headItem.mShareView.stopPlayVideo();
            }
        }
        Activity listActivity = ActivitiesHelper.getInstance().getSecondActivity();
        // The loader is asked only when the activity returned as second implements IShareLoadMore
        // and this activity is on top, so a screen opened above this one triggers no loading.
        if (listActivity instanceof IShareLoadMore && ActivitiesHelper.getInstance().getTopActivity() == this) {
            ((IShareLoadMore) listActivity).loadMore(position);
        }
    }

    private void updateTitle(int position) {
        mTitleBar.setTitleView((position + 1) + "/" + mShareIds.size());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareLikeEvent event) {
        SharePage page = findPage(event.share.id);
        // A share already marked liked is skipped, so a repeated event adds neither to likeNum nor
        // to the list. The current user's bean goes to the front of likes, and the head item
        // redraws from the changed bean.
        if (page != null && page.share != null && !page.share.isLike()) {
            page.share.isLike = 1;
            page.share.likeNum += 1;
            if (page.share.likes == null) {
                page.share.likes = new LinkedList<>();
            }
            page.share.likes.addFirst(getLoginAccount().makeUserBean());
            page.headItem.onUpdateViews();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareUnLikeEvent event) {
        SharePage page = findPage(event.share.id);
        if (page != null && page.share != null) {
            page.share.isLike = 0;
            // The count never drops below zero. The loop runs backwards so removing an entry does
            // not skip the one after it, and every entry with the current user's uid is removed.
            page.share.likeNum = Math.max(0, page.share.likeNum - 1);
            if (page.share.likes != null) {
                for (int i = page.share.likes.size() - 1; i >= 0; i--) {
                    if (page.share.likes.get(i).uid == getLoginAccount().getUid()) {
                        page.share.likes.remove(i);
                    }
                }
            }
            page.headItem.onUpdateViews();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareReviewEvent event) {
        SharePage page = findPage(event.share.id);
        if (page != null && page.share != null) {
            // The new review goes in at data index 0, just below the head item, and the head item
            // redraws with the higher reviewNum.
            page.share.reviewNum += 1;
            page.headItem.onUpdateViews();
            page.reviewsAdapter.insertData(0, event.review);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareDeleteEvent event) {
        // The id is looked up in mShareIds, so a share that is not in this pager, or an event
        // after destruction, changes nothing.
        int index = mShareIds.indexOf(event.share.id);
        if (index < 0 || isDestroyedActivity()) {
            return;
        }
        mShareIds.remove(index);
        // Removing the last id leaves nothing to show, so the activity closes.
        if (mShareIds.isEmpty()) {
            finish();
            return;
        }
        // Every live page is released and forgotten before the notify, because removing an id
        // shifts the positions of all later shares. The pager then builds new pages for the new
        // positions.
        for (int i = 0; i < mPages.size(); i++) {
            mPages.valueAt(i).release();
        }
        mPages.clear();
        mPagerAdapter.notifyDataSetChanged();
        updateTitle(mViewPager.getCurrentItem());
    }

    /**
     * Scans only the live pages, so events for shares whose page is not built change nothing;
     * after destruction it always returns null.
     */
    private SharePage findPage(long shareId) {
        if (isDestroyedActivity()) {
            return null;
        }
        for (int i = 0; i < mPages.size(); i++) {
            if (mPages.valueAt(i).shareId == shareId) {
                return mPages.valueAt(i);
            }
        }
        return null;
    }

    private class SharePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mShareIds.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page object is a SharePage, matched to its view through root.
            return object instanceof SharePage && ((SharePage) object).root == view;
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are rebuilt after the ids change, as a deleted share shifts them.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new page is built on every call and registered under its position before its load
            // starts, so events can reach it while loading.
            SharePage page = new SharePage(container, mShareIds.get(position));
            container.addView(page.root);
            mPages.put(position, page);
            page.load();
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            SharePage page = (SharePage) object;
            container.removeView(page.root);
            page.release();
            // The entry is removed only if the position still maps to this page, so a different
            // page held under that key is never dropped.
            if (mPages.get(position) == page) {
                mPages.remove(position);
            }
        }
    }

    /**
     * One page: the share's head item and the reviews that come with the share.
     */
    private class SharePage {
        final long shareId;
        final View root;
        final RecyclerView recyclerView;
        final ShareDetailItem headItem;
        final ReviewsAdapter reviewsAdapter;
        ShareBean share;
        Controller controller;

        SharePage(ViewGroup container, long shareId) {
            this.shareId = shareId;
            root = LayoutInflater.from(getContext()).inflate(R.layout.share_list_detail_page, container, false);
            recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setItemAnimator(null);
            headItem = new PageHeadItem(this);
            reviewsAdapter = new ReviewsAdapter(this);
            recyclerView.setAdapter(reviewsAdapter);
        }

        /**
         * The previous request is cancelled first. Cache is allowed, and both the cached and the
         * network result go through show, so the network result replaces a cached one.
         */
        void load() {
            cancelController(controller);
            controller = ShareController.getInstance().getShareDetail(getLoginAccount(), true, shareId, new Listener<ShareBean>() {
                @Override
                public void onStart(Controller controller) {
                    // The loading state appears only while no share is shown, so a retry after
                    // content is shown keeps that content on screen.
                    if (share == null) {
                        headItem.setLoading(true);
                    }
                }

                @Override
                public void onCacheComplete(Controller controller, ShareBean result) {
                    show(result);
                }

                @Override
                public void onNext(Controller controller, ShareBean result) {
                    show(result);
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    if (share == null) {
                        headItem.setLoadedFailed(error.getDetail());
                    } else {
                        ToastUtils.show(getContext(), error.getDetail());
                    }
                }
            });
        }

        void show(ShareBean result) {
            share = result;
            headItem.setLoading(false);
            headItem.onUpdateViews();
            // The adapter gets a new ArrayList rather than result.reviews itself, so reviews
            // inserted later by the review event do not go into the bean's list. No reviews gives
            // the adapter null.
            reviewsAdapter.setData(result.reviews == null ? null : new ArrayList<>(result.reviews));
        }

        void release() {
            cancelController(controller);
            headItem.mShareView.release();
        }
    }

    /**
     * Gives ShareDetailItem its share from the page, so it sees null until the first load and the
     * latest result afterwards.
     */
    private class PageHeadItem extends ShareDetailItem {
        private final SharePage mPage;

        PageHeadItem(SharePage page) {
            super(ShareListDetailActivity.this.getContext(), page.recyclerView);
            mPage = page;
        }

        @Override
        public ShareBean getShareBean() {
            return mPage.share;
        }

        @Override
        public Activity getActivity() {
            return ShareListDetailActivity.this.getActivity();
        }

        @Override
        public void onClickContent(ShareBean shareBean) {
            if (shareBean.isVideo()) {
                VideoSharePreviewActivity.launch(getActivity(), shareBean);
            } else {
                ShowImagesActivity.launch(getActivity(), shareBean.getBigImageUrl(getActivity()));
            }
        }

        @Override
        public void onClickPlay(ShareBean shareBean) {
            VideoSharePreviewActivity.launch(getActivity(), shareBean);
        }

        @Override
        public void onHideMoreBar() {
        }

        @Override
        public void onShowMoreBar() {
        }

        @Override
        public void onClickUnLike(ShareBean shareBean) {
            // No listener is passed; in this code isLike, likeNum and likes change only in the
            // like and unlike event handlers.
            ShareController.getInstance().unlikeShare(getLoginAccount(), shareBean, null);
        }

        @Override
        public void onClickLike(ShareBean shareBean) {
            ShareController.getInstance().likeShare(getLoginAccount(), shareBean, null);
        }

        @Override
        public void onClickComment(ShareBean shareBean) {
            // Opens commenting only when InterceptUtils.interceptAvatar returns false; following
            // below has the same gate.
            if (!InterceptUtils.interceptAvatar()) {
                ShareDetailActivity.launchToComment(getActivity(), shareBean.id, shareBean, true);
            }
        }

        @Override
        public void onClickThirdShare(ShareBean shareBean) {
            ShareDetailActivity.launch(getActivity(), shareBean.id, shareBean);
        }

        @Override
        public void onClickShareParty(PartyBean activity) {
            SharePartyDetailAcivity.launch(getActivity(), activity.id, activity);
        }

        @Override
        public void onClickShareTitleBar(ShareBean shareBean) {
            UserSpaceActivity.launch(getActivity(), shareBean.user.uid, shareBean.user);
        }

        @Override
        public void onClickShareTitleBarSpecialAttention(ShareBean shareBean) {
            UserController.getInstance().specialAdd(getLoginAccount(), shareBean.user, null);
        }

        @Override
        public void onClickShareTitleBarAttention(ShareBean shareBean) {
            // Works as a toggle: a share whose author is followed, or specially followed,
            // unfollows them; otherwise the author is followed along with the share's pet.
            if (shareBean.isAttention() || shareBean.isSpecialAttention()) {
                UserController.getInstance().delFriend(getLoginAccount(), shareBean.user, null);
            } else if (!InterceptUtils.interceptAvatar()) {
                UserController.getInstance().addFriend(getLoginAccount(), shareBean.user, shareBean.pet, null);
            }
        }

        @Override
        public void onClickShareTitleBarPet(ShareBean shareBean) {
            if (shareBean.pet != null) {
                PetSpaceActivity.launch(getActivity(), shareBean.pet.id, shareBean.user.uid, shareBean.user);
            }
        }

        @Override
        public void onClickLoadFailView() {
            // Retrying after a failure repeats the same page's load, which cancels any request
            // still running.
            mPage.load();
        }

        @Override
        public int getLoadingViewHeight() {
            return 300;
        }
    }

    private class ReviewsAdapter extends CommonRcvAdapter<ShareReviewBean> {
        private final SharePage mPage;

        ReviewsAdapter(SharePage page) {
            super(null);
            mPage = page;
        }

        /**
         * Every page has a head row, and it is the page's own headItem, so the events above update
         * the header that is on screen.
         */
        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mPage.headItem;
        }

        @Override
        public AdapterItem<ShareReviewBean> onCreateItem(int type) {
            return new ShareReviewItem() {
                @Override
                public void onClickAtUser(ShareReviewBean model, int position, UserBean atUser) {
                    UserSpaceActivity.launch(getActivity(), atUser.uid, atUser);
                }

                @Override
                public void onClickUser(ShareReviewBean model, int position, UserBean user) {
                    if (user != null) {
                        UserSpaceActivity.launch(getActivity(), user.uid, user);
                    }
                }

                @Override
                public void onClickReview(ShareReviewBean model, int position, UserBean user) {
                    // Replying to a review passes the page's share id, the review's author and the
                    // review id.
                    ShareDetailActivity.launchToCommentUser(getActivity(), mPage.shareId, user, model.id);
                }
            };
        }
    }
}
