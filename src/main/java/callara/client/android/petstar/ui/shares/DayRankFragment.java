/*
 * Shows one day's share ranking as a list of tiles, using three row shapes: row 0 is one large
 * tile for the first share, row 1 holds shares 1 and 2, and each later row holds three shares.
 * newInstance stores a time value in the arguments, and onSafeViewCreated reads it back and wires
 * pull-to-refresh. onSafeActivityCreated attaches the adapter and starts the first load. loadData
 * asks ShareController for the list; its callbacks fill RankAdapter and switch LoadingView between
 * loading, no-data and failure states. Tapping a tile opens ShareListDetailActivity with every
 * share id and the tapped index.
 */
package callara.client.android.petstar.ui.shares;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.controller.ShareController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.DayRankListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.List;

public class DayRankFragment extends PetstarFragment {

    /**
     * 列表
     */
    private ListView mRecyclerView;
    /**
     * Created with the fragment so loadData callbacks can call setData and isEmpty on it before it
     * is attached to the list.
     */
    private RankAdapter mRankAdapter = new RankAdapter();
    private LoadingView mLoadingView;
    private PullToRefreshView mPullToRefreshView;
    /**
     * Kept from onSafeCreateView because the adapter inflates its rows with it; getView would fail
     * if rows were built before that call.
     */
    private LayoutInflater mLayoutInflater;
    /**
     * Read once in onSafeViewCreated; the large-tile holder scales every size from it, so it must
     * be set before the first row is built.
     */
    private int mScreenWidth;
    /**
     * Read from the "time" argument and passed unchanged to getDayRankList on every load.
     */
    private long mTime;

    /**
     * Puts the time into the arguments Bundle so that onSafeViewCreated reads the same value back
     * under the same "time" key.
     */
    public static DayRankFragment newInstance(long time) {
        Bundle bundle = new Bundle();
        bundle.putLong("time", time);
        DayRankFragment usersListFragment = new DayRankFragment();
        usersListFragment.setArguments(bundle);
        return usersListFragment;
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayoutInflater = inflater;
        return mLayoutInflater.inflate(R.layout.fragment_square_day_rank_list, null);
    }

    @Override
    public void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        // getArguments() is only non-null when the fragment was built through newInstance.
        mTime = getArguments().getLong("time");
        mRecyclerView = (ListView) view.findViewById(R.id.users_recycler_view);
        mLoadingView = (LoadingView) view.findViewById(R.id.loadingView);
        mScreenWidth = ScreenUtils.getScreenWidth(getActivity());
        mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh);
        // A pull reloads with needCache false, while the first load and the retry use true.
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(false);
            }
        });
    }

    /**
     * Each callback returns early when getActivity() is null, so a result that arrives after the
     * fragment is detached touches no views.
     */
    private void loadData(final boolean needCache) {
        ShareController.getInstance().getDayRankList(getLoginAccount(), needCache, mTime, new Listener<DayRankListBean>() {
            @Override
            public void onCacheComplete(Controller controller, DayRankListBean result) {
                if (getActivity() == null) {
                    return;
                }
                // A null result leaves the adapter as it was, so earlier rows stay on screen.
                if (result != null) {
                    mRankAdapter.setData(result.shares);
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                if (getActivity() == null) {
                    return;
                }
                mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
            }

            @Override
            public void onNext(Controller controller, DayRankListBean result) {
                if (getActivity() == null) {
                    return;
                }
                if (result != null) {
                    mRankAdapter.setData(result.shares);
                }
                if (!mRankAdapter.isEmpty()) {
                    mLoadingView.setLoading(false);
                } else {
                    mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_173));
                }
                // Ends the pull-to-refresh spinner for both the empty and the filled case.
                mPullToRefreshView.setRefreshComplete();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                if (getActivity() == null) {
                    return;
                }
                if (mRankAdapter.isEmpty()) {
                    mLoadingView.setLoadFailVisible(error.getDetail());
                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                        @Override
                        public void onClickFailView() {
                            loadData(true);
                        }
                    });
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
                // Runs in both branches, so a failed pull always ends the refresh state.
                mPullToRefreshView.setRefreshFail();
            }
        });
    }

    @Override
    public void onSafeActivityCreated(Bundle savedInstanceState) {
        super.onSafeActivityCreated(savedInstanceState);
        mRecyclerView.setAdapter(mRankAdapter);
        // Row clicks do nothing here; each tile gets its own listener in setOnClick.
        mRecyclerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        // The first load passes needCache true; a pull passes false.
        loadData(true);
    }

    /**
     * Common base stored as the row tag, so getView can fetch it and cast it by view type.
     */
    private class RankViewHolder {
        public RankViewHolder(View view) {

        }
    }

    /**
     * Holder for row 0, the single large tile, whose sizes are set in code from the screen width.
     */
    private class RankViewHolder1 extends RankViewHolder {
        public FrescoImageView icon;
        public ImageView video_flag;
        public TextView number;

        public RankViewHolder1(View view) {
            super(view);
            icon = (FrescoImageView) view.findViewById(R.id.icon);
            number = (TextView) view.findViewById(R.id.number);
            video_flag = (ImageView) view.findViewById(R.id.video_flag);

            // Worked example for a 720 px screen: 720 * 56 / 100 = 403 px square, with integer
            // division dropping the fraction.
            int width = mScreenWidth * 56 / 100;
            int height = mScreenWidth * 56 / 100;

            // The row height is 574/720 of the screen width, so 574 px on a 720 px screen.
            AbsListView.LayoutParams paramsRootLayout = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mScreenWidth * 574 / 720);

            RelativeLayout root_layout = (RelativeLayout) view.findViewById(R.id.root_layout);
            root_layout.setLayoutParams(paramsRootLayout);

            // The frame around the icon is 56/720 of the width larger than the icon, 403 + 56 =
            // 459 px, and sits 80 px above the bottom at 720 px.
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(width + mScreenWidth * 56 / 720, height + mScreenWidth * 56 / 720);
            params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params1.setMargins(0, 0, 0, mScreenWidth * 80 / 720);
            RelativeLayout icon_root_view = (RelativeLayout) view.findViewById(R.id.icon_root_view);
            icon_root_view.setLayoutParams(params1);

            // The icon itself keeps the 56% square and is centred inside the larger frame.
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(width, height);
            params2.addRule(RelativeLayout.CENTER_IN_PARENT);
            RelativeLayout icon_view = (RelativeLayout) view.findViewById(R.id.icon_view);
            icon_view.setLayoutParams(params2);
        }
    }

    /**
     * Holder for row 1, with two tiles that show shares at index 1 and 2.
     */
    private class RankViewHolder2 extends RankViewHolder {
        public FrescoImageView icon1;
        public FrescoImageView icon2;
        public ImageView video_flag1;
        public ImageView video_flag2;
        public TextView number1;
        public TextView number2;
        public RelativeLayout rl_layout1;
        public RelativeLayout rl_layout2;

        public RankViewHolder2(View view) {
            super(view);
            icon1 = (FrescoImageView) view.findViewById(R.id.icon1);
            icon2 = (FrescoImageView) view.findViewById(R.id.icon2);
            number1 = (TextView) view.findViewById(R.id.number1);
            number2 = (TextView) view.findViewById(R.id.number2);
            video_flag1 = (ImageView) view.findViewById(R.id.video_flag1);
            video_flag2 = (ImageView) view.findViewById(R.id.video_flag2);
            rl_layout1 = (RelativeLayout) view.findViewById(R.id.rl_layout1);
            rl_layout2 = (RelativeLayout) view.findViewById(R.id.rl_layout2);
        }
    }

    /**
     * Holder for rows 2 and later, each with three tiles.
     */
    private class RankViewHolder3 extends RankViewHolder {
        public FrescoImageView icon1;
        public FrescoImageView icon2;
        public FrescoImageView icon3;
        public ImageView video_flag1;
        public ImageView video_flag2;
        public ImageView video_flag3;
        public TextView number1;
        public TextView number2;
        public TextView number3;
        public RelativeLayout rl_layout1;
        public RelativeLayout rl_layout2;
        public RelativeLayout rl_layout3;

        public RankViewHolder3(View view) {
            super(view);
            icon1 = (FrescoImageView) view.findViewById(R.id.icon1);
            icon2 = (FrescoImageView) view.findViewById(R.id.icon2);
            icon3 = (FrescoImageView) view.findViewById(R.id.icon3);
            number1 = (TextView) view.findViewById(R.id.number1);
            number2 = (TextView) view.findViewById(R.id.number2);
            number3 = (TextView) view.findViewById(R.id.number3);
            video_flag1 = (ImageView) view.findViewById(R.id.video_flag1);
            video_flag2 = (ImageView) view.findViewById(R.id.video_flag2);
            video_flag3 = (ImageView) view.findViewById(R.id.video_flag3);
            rl_layout1 = (RelativeLayout) view.findViewById(R.id.rl_layout1);
            rl_layout2 = (RelativeLayout) view.findViewById(R.id.rl_layout2);
            rl_layout3 = (RelativeLayout) view.findViewById(R.id.rl_layout3);
        }
    }

    /**
     * Maps the flat share list onto rows of one, two or three tiles; getCount, getItemViewType and
     * getView have to agree on that grouping.
     */
    private class RankAdapter extends BaseAdapter {
        private List<ShareBean> mDayListBean;

        public RankAdapter() {
        }

        /**
         * Stores a new ArrayList built from the argument, and turns null into an empty list, so
         * isEmpty is true and getCount returns 0.
         */
        public void setData(List<ShareBean> dayListBean) {
            if (dayListBean == null) {
                mDayListBean = new ArrayList<>();
            } else {
                mDayListBean = new ArrayList<>(dayListBean);
            }
            this.notifyDataSetChanged();
        }

        @Override
        public boolean isEmpty() {
            return mDayListBean == null || mDayListBean.isEmpty();
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            } else if (position == 1) {
                return 1;
            } else {
                return 2;
            }
        }

        @Override
        public int getCount() {
            int count = 0;
            if (mDayListBean == null) {
                count = 0;
            } else if (mDayListBean.isEmpty() || mDayListBean.size() == 1) {
                count = mDayListBean.size();
            } else if (mDayListBean.size() <= 3) {
                count = 2;
            } else {
                // Example: 7 shares give (7 - 4) / 3 + 3 = 4 rows, and row 3 starts at index (3 -
                // 1) * 3 = 6; 10 shares give 5 rows, the last holding only index 9.
                count = (mDayListBean.size() - 4) / 3 + 3;
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final int viewType = getItemViewType(position);
            RankViewHolder holder;
            if (convertView == null) {
                if (viewType == 0) {
                    convertView = mLayoutInflater.inflate(R.layout.square_day_rank_list_item_1, null);
                    holder = new RankViewHolder1(convertView);
                } else if (viewType == 1) {
                    convertView = mLayoutInflater.inflate(R.layout.square_day_rank_list_item_2, null);
                    holder = new RankViewHolder2(convertView);
                } else {
                    convertView = mLayoutInflater.inflate(R.layout.square_day_rank_list_item_3, null);
                    holder = new RankViewHolder3(convertView);
                }
                // The holder is stored as the tag so later calls skip the findViewById lookups.
                convertView.setTag(holder);
            } else {
                holder = (RankViewHolder) convertView.getTag();
            }

            if (viewType == 0) {
                // Row 0 only exists when the list has at least one share, so index 0 is present.
                ShareBean bean = mDayListBean.get(0);
                RankViewHolder1 holder1 = (RankViewHolder1) holder;
                loadImage(holder1.icon, holder1.video_flag, bean, true);
                setOnClick(holder1.icon, bean);
                holder1.number.setText("" + bean.likeNum);
            } else if (viewType == 1) {
                RankViewHolder2 holder2 = (RankViewHolder2) holder;
                ShareBean bean1 = null;
                ShareBean bean2 = null;
                // With 2 shares, only index 1 is present, and the second tile is hidden.
                if (mDayListBean.size() > 1) {
                    bean1 = mDayListBean.get(1);
                }
                if (mDayListBean.size() > 2) {
                    bean2 = mDayListBean.get(2);
                }
                if (bean1 != null) {
                    loadImage(holder2.icon1, holder2.video_flag1, bean1, false);
                    holder2.number1.setText("" + bean1.likeNum);
                    setOnClick(holder2.rl_layout1, bean1);
                    // Visibility is set on every bind because a recycled row may have hidden a
                    // tile for an earlier, shorter list.
                    holder2.rl_layout1.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the space, so the remaining tile stays in
                    // its column.
                    holder2.rl_layout1.setVisibility(View.INVISIBLE);
                }

                if (bean2 != null) {
                    loadImage(holder2.icon2, holder2.video_flag2, bean2, false);
                    holder2.number2.setText("" + bean2.likeNum);
                    setOnClick(holder2.rl_layout2, bean2);
                    holder2.rl_layout2.setVisibility(View.VISIBLE);
                } else {
                    holder2.rl_layout2.setVisibility(View.INVISIBLE);
                }
            } else {
                // Row p starts at share index (p - 1) * 3, so row 2 covers indexes 3 to 5 and row
                // 3 covers indexes 6 to 8.
                RankViewHolder3 holder3 = (RankViewHolder3) holder;
                ShareBean bean1 = null;
                ShareBean bean2 = null;
                ShareBean bean3 = null;

                // Each index is checked against the size because the last row may be only partly
                // filled.
                if (mDayListBean.size() > (position - 1) * 3) {
                    bean1 = mDayListBean.get((position - 1) * 3);
                }
                if (mDayListBean.size() > (position - 1) * 3 + 1) {
                    bean2 = mDayListBean.get((position - 1) * 3 + 1);
                }
                if (mDayListBean.size() > (position - 1) * 3 + 2) {
                    bean3 = mDayListBean.get((position - 1) * 3 + 2);
                }
                // Same pattern as the two-tile row: fill and show a tile when its share exists,
                // otherwise hide it while keeping its space.
                if (bean1 != null) {
                    loadImage(holder3.icon1, holder3.video_flag1, bean1, false);
                    holder3.number1.setText("" + bean1.likeNum);
                    setOnClick(holder3.rl_layout1, bean1);
                    holder3.rl_layout1.setVisibility(View.VISIBLE);
                } else {
                    holder3.rl_layout1.setVisibility(View.INVISIBLE);
                }

                if (bean2 != null) {
                    loadImage(holder3.icon2, holder3.video_flag2, bean2, false);
                    holder3.number2.setText("" + bean2.likeNum);
                    setOnClick(holder3.rl_layout2, bean2);
                    holder3.rl_layout2.setVisibility(View.VISIBLE);
                } else {
                    holder3.rl_layout2.setVisibility(View.INVISIBLE);
                }

                if (bean3 != null) {
                    loadImage(holder3.icon3, holder3.video_flag3, bean3, false);
                    holder3.number3.setText("" + bean3.likeNum);
                    setOnClick(holder3.rl_layout3, bean3);
                    holder3.rl_layout3.setVisibility(View.VISIBLE);
                } else {
                    holder3.rl_layout3.setVisibility(View.INVISIBLE);
                }
            }
            return convertView;
        }

        /**
         * Shows the video marker only for video shares; the large tile loads the big image URL and
         * the small tiles load the small one.
         */
        private void loadImage(FrescoImageView icon, View videoFlagView, ShareBean bean, boolean isbig) {
            videoFlagView.setVisibility(bean.isVideo() ? View.VISIBLE : View.GONE);
            if (isbig) {
                setIcon(icon, bean.getBigImageUrl(getContext()));
            } else {
                setIcon(icon, bean.getSmallImageUrl());
            }
        }

        /**
         * Forces a square aspect ratio before setting the image URI.
         */
        private void setIcon(FrescoImageView view, String url) {
            view.setAspectRatio(1.0f);
            view.setImageURI(UriUtils.parseUri(url));
        }

        /**
         * The listener is replaced on each bind, so a recycled tile opens the share it shows now.
         */
        private void setOnClick(View view, final ShareBean bean) {
            view.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    launchToShareListDetailActivity(bean);
                }
            });
        }

        /**
         * Sends the whole ranking so the detail screen can page through it, starting at the tapped
         * share.
         */
        private void launchToShareListDetailActivity(ShareBean bean) {
            if (mDayListBean.isEmpty()) {
                return;
            }
            if (bean == null) {
                return;
            }
            // Stays 0 if no id matches; when ids repeat, the last match wins, so ids [5, 8, 8]
            // with a tapped id of 8 give position 2.
            int position = 0;
            long[] shareIds = new long[mDayListBean.size()];
            for (int i = 0; i < mDayListBean.size(); i++) {
                shareIds[i] = mDayListBean.get(i).id;
                if (shareIds[i] == bean.id) {
                    position = i;
                }
            }
            // The ids array follows the list order, so position indexes into the same order.
            ShareListDetailActivity.launch(getActivity(), shareIds, position);
        }
    }
}
