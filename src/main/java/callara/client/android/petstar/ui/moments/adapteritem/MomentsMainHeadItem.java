/*
 * Builds and fills the header of a moments list: up to four ad banners, a "my circles" list that
 * can collapse to three rows, a recommended circles list, and an entry to all events. Subclasses
 * supply the data and the expand state through the abstract hooks (ads, circles bean, current
 * activity, expand flag, arrow click, join). onBindViews looks up the views and creates both
 * adapters, onSetViews attaches adapters and click listeners, and onUpdateViews pulls fresh data
 * from the hooks to refresh the banners and both lists. Most refreshes compare list hash codes
 * with the adapter's current data so that unchanged contents are not reset. Each click logs a
 * statistics event before it navigates.
 */
package callara.client.android.petstar.ui.moments.adapteritem;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.MomentsBean;
import callara.client.android.library.bean.MomentsMineBean;
import callara.client.android.library.bean.MomentsRecommendBean;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.http.bean.MomentsMainCirclesBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.YourPetCommandHandlers;
import callara.client.android.petstar.ui.adapteritem.WithLoadingViewHeadItem;
import callara.client.android.petstar.ui.moments.MomentsDetailActivity;
import callara.client.android.petstar.ui.moments.MomentsListActivity;
import callara.client.android.petstar.ui.party.PartyMainActivity;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.CommonAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.uilibrary.widget.SimpleListView;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class MomentsMainHeadItem extends WithLoadingViewHeadItem {
    /**
     * Row limit for the collapsed "my circles" list. bindMineCircleData copies exactly three items
     * by index, so changing this value also means changing that copy.
     */
    private static final int mMineMaxLine = 3;
    private RecommondCirclesAdapter mRecommondCirclesAdapter;
    private MineCirclesAdapter mMineCirclesAdapter;
    /**
     * Four banner slots, filled from img1 to img4 in onBindViews. bindBannerData loops over a
     * fixed count of four, so the array length, the layout and that loop must agree.
     */
    private FrescoImageView mBannerImgs[];
    private TextView mMoreRecommendCircles;
    private View mRecommondCirclesLayout;
    private LinearLayout mMineCirclesLayout;
    private SimpleListView mRecommendCirclesListView;
    private SimpleListView mMineCirclesListView;

    private TextView mAllPartys;
    private LinearLayout mAllPartysLy;
    private View mExpandView;
    private ImageView mExpandMoreIcon;

    public MomentsMainHeadItem(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.fragment_moments_head_view;
    }

    @Override
    public void onBindViews(View rootView) {
        super.onBindViews(rootView);
        mBannerImgs = new FrescoImageView[4];
        mBannerImgs[0] = (FrescoImageView) rootView.findViewById(R.id.img1);
        mBannerImgs[1] = (FrescoImageView) rootView.findViewById(R.id.img2);
        mBannerImgs[2] = (FrescoImageView) rootView.findViewById(R.id.img3);
        mBannerImgs[3] = (FrescoImageView) rootView.findViewById(R.id.img4);

        mAllPartys = (TextView) rootView.findViewById(R.id.more_party);
        mAllPartysLy = (LinearLayout) rootView.findViewById(R.id.more_party_ly);
        mExpandMoreIcon = (ImageView) rootView.findViewById(R.id.card_more_icon);
        mExpandView = rootView.findViewById(R.id.expand_view);

        mMineCirclesLayout = (LinearLayout) rootView.findViewById(R.id.mine_layout);
        mMineCirclesListView = (SimpleListView) rootView.findViewById(R.id.mine_list_view);
        mRecommondCirclesLayout = rootView.findViewById(R.id.recommend_layout);
        mRecommendCirclesListView = (SimpleListView) rootView.findViewById(R.id.recommend_list);
        mMoreRecommendCircles = (TextView) rootView.findViewById(R.id.find_more);

        // Both adapters start with null data and exist from here on. The null checks in the
        // getters and in isRecommondCirclesEmpty only matter if they are called before
        // onBindViews.
        mMineCirclesAdapter = new MineCirclesAdapter(null);
        mRecommondCirclesAdapter = new RecommondCirclesAdapter(null);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        // The label is the localized "all events" string with " >>" appended.
        String allPartyStr = PetStringUtil.getString(R.string.moment_all_events) + " >>";
        mAllPartys.setText(allPartyStr);
        // The skin may not provide this drawable. In that case the null check leaves the text
        // without a left icon.
        Drawable drawableLeft = SkinManager.getInstance().getDrawableByName("skin_moment_banner_flag_icon");
        if (drawableLeft != null && mAllPartys != null) {
            mAllPartys.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
        }

        mAllPartysLy.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                // The event is logged before the party screen opens, so it is recorded even if
                // getCurrentActivity returns null.
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.MOMENTS_ALL_PARTY));
                PartyMainActivity.launch(getCurrentActivity());
            }
        });

        mMineCirclesListView.setAdapter(mMineCirclesAdapter);
        mMineCirclesListView.setOnItemClickListener(new SimpleListView.OnItemClickListener() {
            @Override
            public void onItemClick(Object data, View view, int position) {
                // Rows of this list hold MomentsMineBean. The circle id goes into the statistics
                // params under "type", and the detail screen gets the circle together with its
                // post count. A row whose circle is null does nothing.
                if (data != null) {
                    MomentsBean mineCircle = ((MomentsMineBean) data).circle;
                    if (mineCircle != null) {
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("type", mineCircle.id);
                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(
                                CommonStatistics.MY_MOMENTS_DETAIL, params));
                        MomentsDetailActivity.launch(getCurrentActivity(), ((MomentsMineBean) data).circle, ((MomentsMineBean) data).postCount);
                    }
                }
            }
        });
        // Only the recommended list gets a divider layout from the list view. Rows of the "my
        // circles" list draw their own divider and hide it on the last row.
        mRecommendCirclesListView.setDividerView(R.layout.simple_layout_divider_line);
        mRecommendCirclesListView.setAdapter(mRecommondCirclesAdapter);
        mMoreRecommendCircles.setTextColor(SkinManager.getInstance().getColor(
                "skin_moments_content", R.color.skin_moments_content));
        mRecommendCirclesListView.setOnItemClickListener(new SimpleListView.OnItemClickListener() {
            @Override
            public void onItemClick(Object data, View view, int position) {
                // Rows here hold MomentsRecommendBean. Unlike the "my circles" click, this event
                // is logged without params.
                if (data != null) {
                    if (((MomentsRecommendBean) data).circle != null) {
                        StatisticsController.getInstance().onStatisticsEvent(
                                CommonStatistics.newCommonStatistics(CommonStatistics.RECOMMEND_MOMENTS_DETAIL));
                        MomentsDetailActivity.launch(getCurrentActivity(), ((MomentsRecommendBean) data).circle, ((MomentsRecommendBean) data).postCount);
                    }
                }
            }
        });
        mMoreRecommendCircles.setOnClickListener(new OnNotFastCommonClickListener() {
            @Override
            public void onClickNotFast(View v) {
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(
                        CommonStatistics.RECOMMEND_MOMENTS_MORE));
                MomentsListActivity.launch(getCurrentActivity());
            }
        });
    }

    /**
     * Also returns true before onBindViews has created the adapter. It reflects the adapter's
     * data, not the bean from getMomentsMainHeadBean.
     */
    public boolean isRecommondCirclesEmpty() {
        return (mRecommondCirclesAdapter == null)
                || mRecommondCirclesAdapter.isDataEmpty();
    }

    public boolean isMineCirclesisEmpty() {
        return (mMineCirclesAdapter == null) || mMineCirclesAdapter.isDataEmpty();
    }

    @Override
    public void onUpdateViews() {
        super.onUpdateViews();
        // Banners are bound first. bindBannerData also decides whether the all-events entry is
        // visible, and it reads the circles bean and ads straight from the hooks, not from the
        // adapters.
        bindBannerData(getAdsData());
        updateMyCircles();
        updateRecommendCircles();
    }

    public void updateMyCircles() {
        // A null bean changes nothing, so the section keeps its previous visibility and rows. An
        // empty or null myCircles list hides the layout but leaves the adapter data as it was.
        MomentsMainCirclesBean bean = getMomentsMainHeadBean();
        if (bean != null) {
            if (bean.myCircles == null || bean.myCircles.isEmpty()) {
                mMineCirclesLayout.setVisibility(View.GONE);
            } else {
                bindMineCircleData(bean.myCircles);
            }
        }
    }

    public void updateRecommendCircles() {
        MomentsMainCirclesBean bean = getMomentsMainHeadBean();
        if (bean != null) {
            if (bean.recommendCircles != null && !bean.recommendCircles.isEmpty()) {
                mRecommondCirclesLayout.setVisibility(View.VISIBLE);
                // List.hashCode depends on the elements, so a new list with equal contents skips
                // setData and the rows are not rebuilt.
                if (bean.recommendCircles.hashCode() != mRecommondCirclesAdapter.getData().hashCode()) {
                    mRecommondCirclesAdapter.setData(bean.recommendCircles);
                }
            } else {
                mRecommondCirclesLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Three cases. With a non-empty list, slots 0 to size-1 are shown and the remaining slots
     * become INVISIBLE, which keeps their space. With a null or empty list, all four slots become
     * GONE. For example, two ads show img1 and img2 and leave img3 and img4 invisible. With six
     * ads, only the first four are used.
     */
    public void bindBannerData(List<AdBean> adsBeans) {
        setAllPartyEnterVisible();
        if (adsBeans != null && !adsBeans.isEmpty()) {
            for (int i = 0; i < 4; i++) {
                if (adsBeans != null && i < adsBeans.size()) {
                    final AdBean adBean = adsBeans.get(i);
                    mBannerImgs[i].setVisibility(View.VISIBLE);
                    // Each banner keeps a width-to-height ratio of 1.80. Its URL is passed through
                    // the WebP 640 helper before it is parsed into a URI.
                    mBannerImgs[i].setAspectRatio(1.80f);
                    mBannerImgs[i].setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPWh640PicUrl(adBean.imageUrl)));
                    // Each slot gets a new listener on every bind. The listener captures its own
                    // final adBean, so a click opens the ad currently shown in that slot.
                    mBannerImgs[i].setOnClickListener(new OnNotFastCommonClickListener() {
                        @Override
                        public void onClickNotFast(View v) {
                            Map<String, Object> params = new HashMap<String, Object>();
                            params.put("bannerId", String.valueOf(adBean.id));
                            params.put("openType", String.valueOf(adBean.openType));
                            StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(
                                    CommonStatistics.MOMENTS_BANNER, params));
                            // openType 1 opens redirectUrl in the in-app web view, 2 runs
                            // redirectUrl as a command through YourPetCommandHandlers, and 3 opens
                            // it as an external link. Any other value only logs the statistics
                            // event.
                            if (adBean.openType == 1) {
                                PublicWebViewActivity.launch(getCurrentActivity(), adBean.redirectUrl, adBean.content);
                            } else if (adBean.openType == 2) {
                                if (getCurrentActivity() != null) {
                                    new YourPetCommandHandlers(getCurrentActivity())
                                            .executeCommand(adBean.redirectUrl);
                                }
                            } else if (adBean.openType == 3) {
                                if (getCurrentActivity() != null) {
                                    Intent intent = IntentUtils.openLink(adBean.redirectUrl);
                                    // When no installed app can handle the link intent, a toast is
                                    // shown instead of starting the activity.
                                    if (IntentUtils.isIntentAvailable(getCurrentActivity(), intent)) {
                                        getCurrentActivity().startActivity(intent);
                                    } else {
                                        ToastUtils.show(getCurrentActivity(), PetStringUtil.getString(R.string.pet_text_714));
                                    }
                                }
                            }
                        }
                    });
                } else {
                    mBannerImgs[i].setVisibility(View.INVISIBLE);
                }
            }
        } else {
            for (int i = 0; i < 4; i++) {
                mBannerImgs[i].setVisibility(View.GONE);
            }
        }
    }

    private void setAllPartyEnterVisible() {
        // The entry is visible if the bean has any non-empty circles list or the ads list is
        // non-empty. For example, a null bean with one ad still shows it, and when everything is
        // empty or null it is hidden.
        MomentsMainCirclesBean bean = getMomentsMainHeadBean();
        if ((bean != null && ((bean.myCircles != null && !bean.myCircles.isEmpty())
                || (bean.recommendCircles != null && !bean.recommendCircles.isEmpty()))
                || (getAdsData() != null && !getAdsData().isEmpty()))) {
            mAllPartysLy.setVisibility(View.VISIBLE);
        } else {
            mAllPartysLy.setVisibility(View.GONE);
        }
    }

    /**
     * The subclass owns the expand state of the "my circles" list. This class only reads it to
     * choose the rows and the arrow icon.
     */
    public abstract boolean isShowAllCircles();

    /**
     * Called after an expand-view click has been logged. Nothing in this class rebinds the list
     * afterwards; the rows change only on the next bindMineCircleData.
     */
    public abstract void onClickArrow();

    public abstract List<AdBean> getAdsData();

    public abstract Activity getCurrentActivity();

    /**
     * Called from a recommended row's join action, and only for circles that are not joined yet.
     */
    public abstract void onJoinMoment(MomentsRecommendBean bean);

    public abstract MomentsMainCirclesBean getMomentsMainHeadBean();

    /**
     * petList must be non-null, because size is read directly. updateMyCircles passes only
     * non-empty lists. With five circles, collapsed mode shows the first three with the down arrow
     * and expanded mode shows all five with the up arrow. With three or fewer, the expand view is
     * hidden and the list is set as it is.
     */
    public void bindMineCircleData(List<MomentsMineBean> petList) {
        mMineCirclesLayout.setVisibility(View.VISIBLE);
        if (petList.size() > mMineMaxLine) {
            mExpandView.setVisibility(View.VISIBLE);
            // collapsed state shows only the first three circles
            List<MomentsMineBean> list = new ArrayList<MomentsMineBean>();
            list.add(petList.get(0));
            list.add(petList.get(1));
            list.add(petList.get(2));
            if (isShowAllCircles()) {
                // The hash comparison skips setData when the adapter already holds equal contents.
                // This avoids rebuilding rows on repeated updates.
                if (petList.hashCode() != mMineCirclesAdapter.getData().hashCode()) {
                    mMineCirclesAdapter.setData(petList);
                }
                Drawable expandDrawable = SkinManager.getInstance().getDrawableByName("skin_more_up_blue");
                if (expandDrawable != null) {
                    mExpandMoreIcon.setBackgroundDrawable(expandDrawable);
                }
            } else {
                if (list.hashCode() != mMineCirclesAdapter.getData().hashCode()) {
                    mMineCirclesAdapter.setData(list);
                }
                Drawable expandDrawable = SkinManager.getInstance().getDrawableByName("skin_more_down_blue");
                if (expandDrawable != null) {
                    mExpandMoreIcon.setBackgroundDrawable(expandDrawable);
                }
            }
            // "type" records the state at the moment of the click: "1" when the list was expanded
            // and "2" when it was collapsed. onClickArrow runs only after the event is logged.
            mExpandView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    if (isShowAllCircles()) {
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("type", "1");
                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(
                                CommonStatistics.MY_MOMENTS_EXPAND, params));
                    } else {
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("type", "2");
                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(
                                CommonStatistics.MY_MOMENTS_EXPAND, params));
                    }
                    onClickArrow();
                }
            });
        } else {
            mExpandView.setVisibility(View.GONE);
            // This branch sets the data without the hash comparison used elsewhere, so the adapter
            // is reset on every update.
            mMineCirclesAdapter.setData(petList);
        }
    }

    public List<MomentsRecommendBean> getRecommondCirclesData() {
        // Returns whatever the adapter's getData gives. Only when the adapter is missing does it
        // return a fresh empty list.
        return (mRecommondCirclesAdapter == null) ?
                new ArrayList<MomentsRecommendBean>() : mRecommondCirclesAdapter.getData();
    }

    public List<MomentsMineBean> getMineCirclesData() {
        return (mMineCirclesAdapter == null) ? new ArrayList<MomentsMineBean>() : mMineCirclesAdapter.getData();
    }

    /**
     * The position indexes the adapter's current rows. For "my circles" this may be the three-item
     * collapsed list rather than the full list.
     */
    public void updateRecommondCirclesAdapterItem(int position) {
        if (mRecommondCirclesAdapter != null) {
            mRecommondCirclesAdapter.updateItem(position);
        }
    }

    public void updateMineCirclesAdapterItem(int position) {
        if (mMineCirclesAdapter != null) {
            mMineCirclesAdapter.updateItem(position);
        }
    }

    /**
     * Reapplies the drawables that depend on the skin: the arrow that matches the expand state and
     * the all-events icon. It then asks both adapters to redraw. The adapters are used without
     * null checks, so this must run after onBindViews.
     */
    public void onSkinChange() {
        Drawable expandDrawable;
        if (!isShowAllCircles()) {
            expandDrawable = SkinManager.getInstance().getDrawableByName("skin_more_down_blue");
        } else {
            expandDrawable = SkinManager.getInstance().getDrawableByName("skin_more_up_blue");
        }
        if (expandDrawable != null && null != mExpandMoreIcon) {
            mExpandMoreIcon.setBackgroundDrawable(expandDrawable);
        }

        Drawable drawableLeft = SkinManager.getInstance().getDrawableByName("skin_moment_banner_flag_icon");
        if (drawableLeft != null && mAllPartys != null) {
            mAllPartys.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
        }

        mMineCirclesAdapter.notifyDataSetChanged();
        mRecommondCirclesAdapter.notifyDataSetChanged();
    }

    /**
     * Adapter for "my circles" rows. Its onClickItem and onLongClickItem are empty because clicks
     * are handled by the list view listener set in onSetViews.
     */
    private class MineCirclesAdapter extends CommonAdapter<MomentsMineBean> {
        protected MineCirclesAdapter(List<MomentsMineBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<MomentsMineBean> onCreateItem(int type) {
            return new AdapterItem<MomentsMineBean>() {
                private View divider;
                private FrescoImageView icon;
                private TextView title;
                private TextView content;
                private TextView postCount;

                @Override
                public int getLayoutResId() {
                    return R.layout.moment_mine_item_view;
                }

                @Override
                public void onBindViews(View rootView) {
                    super.onBindViews(rootView);
                    divider = rootView.findViewById(R.id.divider);
                    icon = (FrescoImageView) rootView.findViewById(R.id.icon);
                    title = (TextView) rootView.findViewById(R.id.title);
                    content = (TextView) rootView.findViewById(R.id.content);
                    postCount = (TextView) rootView.findViewById(R.id.post_count);
                    // Skin colors are applied once, when a row's views are bound, not on each
                    // update.
                    title.setTextColor(SkinManager.getInstance().getColor("skin_moments_main_txt",
                            R.color.skin_moments_main_txt));
                    content.setTextColor(SkinManager.getInstance().getColor("skin_moments_content",
                            R.color.skin_moments_content));
                }

                @Override
                public void onUpdateViews(MomentsMineBean bean, int pos) {
                    super.onUpdateViews(bean, pos);
                    // bean.circle is used without a null check here. Icon URLs that begin with
                    // "http" are rewritten through the WebP 160 helper, and any other value is
                    // parsed unchanged.
                    String url = bean.circle.icon;
                    if (!TextUtils.isEmpty(url) && url.indexOf("http") == 0) {
                        url = ImageDisplayer.getWebP160PicUrl(url);
                    }
                    icon.setImageURI(UriUtils.parseUri(url));
                    title.setText(bean.circle.circleName);
                    content.setText(bean.circle.content);
                    // The localized format string receives the post count as its single argument.
                    postCount.setText(String.format(PetStringUtil.getString(R.string.moment_post_count), bean.postCount));
                    // The last row hides its divider. For example, with three rows, position 2
                    // hides it and positions 0 and 1 show it.
                    if ((mMineCirclesAdapter.getCount() - 1) == pos) {
                        divider.setVisibility(View.GONE);
                    } else {
                        divider.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onClickItem(MomentsMineBean data, int position) {

                }

                @Override
                public void onLongClickItem(MomentsMineBean data, int position) {

                }
            };
        }
    }

    /**
     * Adapter for recommended rows. The rows reuse MomentsItem and only supply the join action.
     */
    private class RecommondCirclesAdapter extends CommonAdapter<MomentsRecommendBean> {

        protected RecommondCirclesAdapter(List<MomentsRecommendBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<MomentsRecommendBean> onCreateItem(int type) {
            return new MomentsItem() {

                @Override
                public void onClickJoin(MomentsRecommendBean bean) {
                    // A null bean or an already joined circle is ignored, so repeated taps on a
                    // joined circle never reach onJoinMoment.
                    if (bean != null) {
                        if (!bean.isJoin()) {
                            onJoinMoment(bean);
                        }
                    }
                }
            };
        }
    }
}
