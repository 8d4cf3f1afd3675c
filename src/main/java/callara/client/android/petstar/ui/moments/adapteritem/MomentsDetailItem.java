/*
 * Builds the header block of a circle's detail list: circle icon, name and description, an ad
 * banner, a short list of top posts, member and post counts, and a join button. A subclass
 * supplies the data through getMomentsDetailBean and getTopMomentsPost and receives every tap
 * through the onClick hooks. The base class calls onBindViews, then onSetViews, then
 * onUpdateViews. Views are looked up first, listeners are attached once, and each update redraws
 * from whatever the two getters return at that moment.
 */
package callara.client.android.petstar.ui.moments.adapteritem;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.MomentsDetailBean;
import callara.client.android.library.bean.MomentsPostBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.adapteritem.WithLoadingViewHeadItem;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.CommonAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.AdsView;
import callara.client.android.uilibrary.publicview.CornersTextView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.uilibrary.widget.SimpleListView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

public abstract class MomentsDetailItem extends WithLoadingViewHeadItem {

    private View topLayout;
    private FrescoImageView icon;
    private TextView name;
    private TextView content;
    private CornersTextView joinBtn;

    private AdsView mAdsView;
    private View bannerLineview;

    /**
     * Top-post rows and the divider line under them are always shown or hidden together, according
     * to whether the adapter holds any posts.
     */
    private SimpleListView headSimpleListView;
    private View topLineview;

    private TextView memberNum;
    private TextView postNum;

    /**
     * This single adapter lives for the life of the item; each update swaps its data instead of
     * building a new adapter.
     */
    private TopHelpsListViewAdapter topPostsListViewAdapter;

    public MomentsDetailItem(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.moments_detail_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        topLayout = root.findViewById(R.id.top_layout);
        icon = (FrescoImageView) root.findViewById(R.id.icon);
        name = (TextView) root.findViewById(R.id.name);
        content = (TextView) root.findViewById(R.id.content);
        joinBtn = (CornersTextView) root.findViewById(R.id.join_btn);

        mAdsView = (AdsView) root.findViewById(R.id.ad_view);
        bannerLineview = root.findViewById(R.id.banner_lineview);

        headSimpleListView = (SimpleListView) root.findViewById(R.id.simple_list_view);
        topLineview = root.findViewById(R.id.top_lineview);

        memberNum = (TextView) root.findViewById(R.id.member_num);
        postNum = (TextView) root.findViewById(R.id.post_num);

        // The adapter starts with no data, and onSetViews attaches it to the list view.
        // onBindViews must therefore run before onSetViews, or setAdapter would receive null.
        topPostsListViewAdapter = new TopHelpsListViewAdapter(null);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        // Taps on the top area, the top-post rows and the join button are only forwarded to the
        // abstract hooks; this class takes no action of its own on them.
        topLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onClickTopLayout();
            }
        });
        headSimpleListView.setDividerView(R.layout.simple_layout_divider_line);
        headSimpleListView.setAdapter(topPostsListViewAdapter);
        headSimpleListView.setOnItemClickListener(new SimpleListView.OnItemClickListener() {
            @Override
            public void onItemClick(Object item, View view, int position) {
                // instanceof is already false for null, so only a MomentsPostBean reaches
                // onClickTopPost and any other row object is ignored.
                if (item != null && item instanceof MomentsPostBean) {
                    onClickTopPost((MomentsPostBean) item);
                }
            }
        });
        joinBtn.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onClickJoinButton();
            }
        });
    }

    @Override
    public void onUpdateViews() {
        super.onUpdateViews();

        // If the getter returns null, nothing below runs and every view keeps whatever the
        // previous update left in it.
        MomentsDetailBean momentsDetailBean = getMomentsDetailBean();
        if (momentsDetailBean != null) {
            // Without a circle, the icon, name and description are not cleared, so they can still
            // show an earlier circle.
            if (momentsDetailBean.circle != null) {
                icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(momentsDetailBean.circle.icon)));
                name.setText(momentsDetailBean.circle.circleName);
                content.setText(momentsDetailBean.circle.content);
            }

            // The line under the banner appears only when there is at least one banner; null and
            // an empty list both hide it.
            if (momentsDetailBean.banners != null && !momentsDetailBean.banners.isEmpty()) {
                bannerLineview.setVisibility(View.VISIBLE);
            } else {
                bannerLineview.setVisibility(View.GONE);
            }
            // bindData is called even when banners is null or empty, so the ad view always
            // receives the current list; ad taps go to onClickAdView.
            mAdsView.bindData(momentsDetailBean.banners, new AdsView.OnAdsViewClickListener() {
                @Override
                public void onClick(AdBean adBean) {
                    onClickAdView(adBean);
                }
            });

            // The top posts are fetched again on every update, so a change in the subclass's list
            // appears on the next redraw.
            List<MomentsPostBean> topPostList = getTopMomentsPost();
            topPostsListViewAdapter.setData(topPostList);

            if (!topPostsListViewAdapter.isDataEmpty()) {
                headSimpleListView.setVisibility(View.VISIBLE);
                topLineview.setVisibility(View.VISIBLE);
            } else {
                headSimpleListView.setVisibility(View.GONE);
                topLineview.setVisibility(View.GONE);
            }

            // A joined circle gets grey "joined" text. Otherwise the button shows the add icon
            // with the "join" text.
            if (momentsDetailBean.isJoin()) {
                joinBtn.setTextGrey(PetStringUtil.getString(R.string.moment_joined));
            } else {
                joinBtn.setTextVi(R.drawable.share_addfriend_avatar, (PetStringUtil.getString(R.string.moment_joins)));
            }

            // The counts are inserted into localized format strings, so each resource must hold a
            // placeholder that fits the type of memberCount and postCount.
            memberNum.setText(String.format(PetStringUtil.getString(R.string.moments_detail_item_membernum), momentsDetailBean.memberCount));
            postNum.setText(String.format(PetStringUtil.getString(R.string.moments_detail_item_postnum), momentsDetailBean.postCount));
        }
    }

    public abstract MomentsDetailBean getMomentsDetailBean();
    public abstract List<MomentsPostBean> getTopMomentsPost();

    public abstract void onClickTopLayout();
    public abstract void onClickJoinButton();
    public abstract void onClickAdView(AdBean adBean);
    public abstract void onClickTopPost(MomentsPostBean momentsPostBean);

    /**
     * Builds one row per top post, each showing only the post's content as its title. Taps are
     * handled by the list view's item listener, not by the rows.
     */
    private class TopHelpsListViewAdapter extends CommonAdapter<MomentsPostBean> {
        protected TopHelpsListViewAdapter(List<MomentsPostBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<MomentsPostBean> onCreateItem(int itemViewType) {
            return new AdapterItem<MomentsPostBean>() {

                public TextView title;

                @Override
                public int getLayoutResId() {
                    return R.layout.moments_detail_head_top_list_item;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    title = (TextView) root.findViewById(R.id.title);
                    // The title is capped at the screen width minus 60dp. On a 1080-pixel screen
                    // where 60dp is 180 pixels, the cap is 900 pixels.
                    title.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 60.0f));
                }

                @Override
                public void onUpdateViews(MomentsPostBean model, int position) {
                    super.onUpdateViews(model, position);
                    // The content goes through Helper.fromHtml here, whereas MomentsHotPostItem
                    // sets its title as plain text.
                    title.setText(Helper.fromHtml(model.content));
                }

                // Intentionally empty; the SimpleListView item listener set in onSetViews reports
                // row taps instead.
                @Override
                public void onClickItem(MomentsPostBean model, int position) {

                }

                @Override
                public void onLongClickItem(MomentsPostBean model, int position) {

                }
            };
        }

    }
}
