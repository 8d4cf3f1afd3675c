/*
 * Feeds a RecyclerView that shows one pet's page. After the base class's row at position 0,
 * position 1 holds a tab bar, and the rows below it depend on mTabType: the record timeline (0), a
 * grid of shares (1) or a single detail card (2). Callers push lists through the set, add and
 * delete methods. Each of these builds a fresh list and redraws, and record changes also recompute
 * which records start a new day and so carry a date label. Load state is kept per tab and drawn by
 * a full-width LoadingView row whenever the current tab has nothing to show. Clicks, retries and
 * long presses go to an OnPetAdapterListener, and notice changes edit the detail bean and a shared
 * PetNoticeAdapter.
 */
package callara.client.android.petstar.ui.pet;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.PetNoticeBean;
import callara.client.android.library.bean.PetRecordBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.events.PetNoticeChangeEvent;
import callara.client.android.library.http.bean.GetPetDetailBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pet.notice.DisplayNoticeActivity;
import callara.client.android.petstar.ui.pet.notice.PetNoticeAdapter;
import callara.client.android.petstar.ui.pet.notice.PetNoticeListActivity;
import callara.client.android.petstar.ui.shares.ShareListDetailActivity;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.drawable.SelectDrawable;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltozoomview.RecyclerViewHeaderAdapter;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.uilibrary.widget.SimpleListView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.DateUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PetInfoAdapter extends RecyclerViewHeaderAdapter<RecyclerView.ViewHolder> {
    public static final int TYPE_HEAD = 2;
    public static final int TYPE_SHARE_GRID = 3;
    public static final int TYPE_INFO = 4;
    public static final int TYPE_EMPTY = 5;
    public static final int TYPE_SHARE_LIST = 6;
    public static final int TYPE_SHARE_LIST_SHARE = 7; // 分享
    public static final int TYPE_SHARE_LIST_TEXT = 8; // 文字
    public static final int TYPE_SHARE_LIST_EVENT = 9; // 事件
    public static final int TYPE_SHARE_LIST_SYSTEM = 10; // 系统备注
    private LayoutInflater mLayoutInflater;
    /**
     * Selects which rows follow the tab bar: 0 shows record rows from mPetRecordBeans, 1 shows
     * grid cells from mShareBeans and 2 shows the detail card. getCount, getItemViewType, the
     * load-state lookups and PinnedHolder all branch on it, and it starts at 0.
     */
    private int mTabType = 0;
    private List<ShareBean> mShareBeans;
    /**
     * Receives the clicks, retries and long presses from the rows; every call site checks it for
     * null, so it may stay unset.
     */
    public OnPetAdapterListener mOnPetAdapterListener;
    /**
     * Detail of the pet being shown. The detail card, the loading row and the notice handlers read
     * it at bind or click time, and setPetNoticeChange and deletePetNotice edit its notices list.
     */
    private GetPetDetailBean mPetDetailBean;

    /**
     * Load state per tab, keyed by the same 0, 1 and 2 as mTabType. LoadingViewHolder reads 0 as
     * loading, 1 as no data and 2 as failed, and a tab with no entry leaves the loading row as it
     * was.
     */
    private HashMap<Integer, Integer> mLoadStateMap = new HashMap<>(); //加载不同tab的状态
    /**
     * createTime of the last record given a date label by collectDateIds. It is kept between calls
     * so that an appended page keeps comparing against the day of the previous page's last label.
     */
    private long mLastShowedDate;
    /**
     * recordIds of the records that begin a new day and therefore show a date label; rows whose id
     * is absent get an empty label.
     */
    private ArrayList<Long> mNeedShowDateIds = new ArrayList<>();
    private List<PetRecordBean> mPetRecordBeans;
    /**
     * Set by the caller; it decides whether the detail card offers the food click and the notice
     * section. The loading row makes its own owner check against the logged-in account instead.
     */
    private boolean mIsMe;
    /**
     * One notice adapter is shared by the detail card's list and by setPetNoticeChange and
     * deletePetNotice. Edits made through those methods therefore reach the card's list without
     * rebinding the card.
     */
    public PetNoticeAdapter mPetNoticeAdapter = new PetNoticeAdapter(getContext());

    public PetInfoAdapter(Context context) {
        super(context);
        mLayoutInflater = LayoutInflater.from(context);
    }

    public void setPetAdapterListener(OnPetAdapterListener onPetAdapterListener) {
        this.mOnPetAdapterListener = onPetAdapterListener;
    }

    private void setLoadStatus(int tabType, int loadState) {
        mLoadStateMap.put(tabType, loadState);
    }

    public void setIsMe(boolean isMe) {
        this.mIsMe = isMe;
    }

    //通知加载详情的状态变化
    public void notifyLoadingStateChangeOnInfo(int loadState) {
        // The detail load state is stored under tab 2 and redraws only while that tab shows. A
        // state for a hidden tab waits in the map until that tab is selected.
        setLoadStatus(2, loadState);
        if (mTabType == 2) {
            notifyDataSetChanged();
        }
    }

    //通知加载记录的状态变化
    public void notifyLoadingStateChangeOnRecord(int loadState) {
        // Record loading is stored under tab 0, with the same redraw rule.
        setLoadStatus(0, loadState);
        if (mTabType == 0) {
            notifyDataSetChanged();
        }
    }

    //通知加载分享的状态变化
    public void notifyLoadingStateChangeOnShare(int loadState) {
        // Share loading is stored under tab 1; other tabs are not redrawn.
        setLoadStatus(1, loadState);
        if (mTabType == 1) {
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the current list itself, or null before any record list is set. Every change swaps
     * in a new list, so a reference held by the caller stops following later changes.
     */
    public List<PetRecordBean> getUserRecords() {
        return mPetRecordBeans;
    }

    /**
     * Replaces the records with a copy, turning null into an empty list, and rebuilds every date
     * label from scratch.
     */
    public void setRecordBeans(List<PetRecordBean> petRecordBeans) {
        if (petRecordBeans == null) {
            this.mPetRecordBeans = new ArrayList<>();
        } else {
            this.mPetRecordBeans = new ArrayList<>(petRecordBeans);
        }
        collectDateIds(this.mPetRecordBeans, true);
        notifyDataSetChanged();
    }

    /**
     * Appends a page of records after the current ones, in the order given.
     */
    public void addRecordBeans(List<PetRecordBean> petRecordBeans) {
        List<PetRecordBean> newPetRecordBeans;
        if (mPetRecordBeans == null) {
            newPetRecordBeans = new ArrayList<>();
        } else {
            newPetRecordBeans = new ArrayList<>(mPetRecordBeans);
        }
        if (petRecordBeans != null && !petRecordBeans.isEmpty()) {
            newPetRecordBeans.addAll(petRecordBeans);
        }
        this.mPetRecordBeans = newPetRecordBeans;
        // Only the new page is scanned, without clearing, so labels already collected for earlier
        // pages are kept. A null petRecordBeans adds no labels.
        if (petRecordBeans != null) {
            collectDateIds(petRecordBeans, false);
        }
        notifyDataSetChanged();
    }

    /**
     * Puts one record at the top of the timeline. Labels are rebuilt from scratch because the new
     * first record can take over its day's label. For example, if the old first record held the
     * label for day D and the new record is also on day D, the new record gets the label and the
     * old one loses it.
     */
    public void addRecord(PetRecordBean petRecordBean) {
        List<PetRecordBean> newPetRecordBeans = new ArrayList<>();
        newPetRecordBeans.add(petRecordBean);
        if (mPetRecordBeans != null && !mPetRecordBeans.isEmpty()) {
            newPetRecordBeans.addAll(mPetRecordBeans);
        }
        this.mPetRecordBeans = newPetRecordBeans;
        collectDateIds(this.mPetRecordBeans, true);
        notifyDataSetChanged();
    }

    /**
     * Removes the first record of the same type whose recordId matches, or whose targetId matches
     * when the given targetId is nonzero; a zero targetId never matches by target. Labels are
     * rebuilt because deleting the first record of a day moves that day's label to the next record
     * of the same day.
     */
    public void deleteRecord(PetRecordBean petRecordBean) {
        List<PetRecordBean> newPetRecordBeans;
        if (mPetRecordBeans == null) {
            newPetRecordBeans = new ArrayList<>();
        } else {
            newPetRecordBeans = new ArrayList<>(mPetRecordBeans);
        }
        Iterator<PetRecordBean> newPetRecordIterator = newPetRecordBeans.iterator();
        while (newPetRecordIterator.hasNext()) {
            PetRecordBean item = newPetRecordIterator.next();
            if (item.type == petRecordBean.type) {
                if (petRecordBean.recordId == item.recordId ||
                        (petRecordBean.targetId != 0 && petRecordBean.targetId == item.targetId)) {
                    newPetRecordIterator.remove();
                    break;
                }
            }
        }
        this.mPetRecordBeans = newPetRecordBeans;
        collectDateIds(this.mPetRecordBeans, true);
        notifyDataSetChanged();
    }

    public boolean isPetRecordEmpty() {
        return mPetRecordBeans == null || mPetRecordBeans.isEmpty();
    }

    public boolean isPetShareEmpty() {
        return mShareBeans == null || mShareBeans.isEmpty();
    }

    /**
     * Like getUserRecords, this returns the live list or null, and later changes swap in new
     * lists.
     */
    public List<ShareBean> getShareBeans() {
        return mShareBeans;
    }

    /**
     * Replaces the shares with a copy; null gives an empty list, which makes the share tab show
     * its empty row.
     */
    public void setData(List<ShareBean> shareBeans) {
        if (shareBeans == null) {
            this.mShareBeans = new ArrayList<ShareBean>();
        } else {
            this.mShareBeans = new ArrayList<>(shareBeans);
        }
        notifyDataSetChanged();
    }

    /**
     * Places one share ahead of the existing ones.
     */
    public void addData(ShareBean shareBean) {
        List<ShareBean> newShareBeans = new ArrayList<>();
        newShareBeans.add(shareBean);
        if (mShareBeans != null && !mShareBeans.isEmpty()) {
            newShareBeans.addAll(mShareBeans);
        }
        this.mShareBeans = newShareBeans;
        notifyDataSetChanged();
    }

    /**
     * Removes the first share with the same id. When none matches, the list keeps its contents,
     * but a fresh copy is still set and the view redrawn.
     */
    public void deleteData(ShareBean shareBean) {
        List<ShareBean> newShareBeans;
        if (mShareBeans == null) {
            newShareBeans = new ArrayList<>();
        } else {
            newShareBeans = new ArrayList<>(mShareBeans);
        }
        Iterator<ShareBean> newShareBeanIterator = newShareBeans.iterator();
        while (newShareBeanIterator.hasNext()) {
            ShareBean item = newShareBeanIterator.next();
            if (item.id == shareBean.id) {
                newShareBeanIterator.remove();
                break;
            }
        }
        this.mShareBeans = newShareBeans;
        notifyDataSetChanged();
    }

    /**
     * Appends a page of shares; a null or empty page adds nothing but still redraws.
     */
    public void addData(List<ShareBean> shareBeans) {
        List<ShareBean> newShareBeans;
        if (mShareBeans == null) {
            newShareBeans = new ArrayList<>();
        } else {
            newShareBeans = new ArrayList<>(mShareBeans);
        }
        if (shareBeans != null && !shareBeans.isEmpty()) {
            newShareBeans.addAll(shareBeans);
        }
        this.mShareBeans = newShareBeans;
        notifyDataSetChanged();
    }

    /**
     * Walks the records in list order and labels each one whose createTime falls on a different
     * day from the last labelled record, so only the first of each run of same-day records is
     * labelled. For example, records at day A 10:00, day A 08:00 and day B label the first and the
     * third. With clear, the id list and the last day start over; without it, the scan carries on
     * from the previous call.
     */
    private void collectDateIds(List<PetRecordBean> petRecordBeans, boolean clear) {
        if (clear) {
            mLastShowedDate = 0;
            mNeedShowDateIds.clear();
        }
        for (int i = 0; i < petRecordBeans.size(); i++) {
            PetRecordBean petRecordBean = petRecordBeans.get(i);
            if (!DateUtils.isSameDay(petRecordBean.createTime, mLastShowedDate)) {
                mLastShowedDate = petRecordBean.createTime;
                mNeedShowDateIds.add(petRecordBean.recordId);
            }
        }
    }

    private void setTabType(int tabType) {
        this.mTabType = tabType;
    }

    /**
     * Selects tab 0, whose rows come from the record list; the full redraw is needed because the
     * row count and view types change.
     */
    public void switchToShareList() {
        setTabType(0);
        notifyDataSetChanged();
    }

    /**
     * Selects tab 1, the share grid.
     */
    public void switchToShareGrid() {
        setTabType(1);
        notifyDataSetChanged();
    }

    /**
     * Selects tab 2, the detail card.
     */
    public void switchToInfo() {
        setTabType(2);
        notifyDataSetChanged();
    }

    /**
     * Maps an adapter position to a share by subtracting one. It returns null only when no share
     * list is set, and an index outside the list makes the ArrayList throw.
     */
    public ShareBean getShareItem(int position) {
        return mShareBeans == null ? null : mShareBeans.get(position - 1);
    }

    /**
     * Only stores the bean; no redraw is triggered here.
     */
    public void setPetDetail(GetPetDetailBean petDetail) {
        mPetDetailBean = petDetail;
    }

    /**
     * Empties the notice list in place, so mPetDetailBean.notices becomes empty too, and rebinds
     * the shared adapter. A missing bean or list does nothing.
     */
    public void deletePetNotice() {
        if (mPetDetailBean != null) {
            List<PetNoticeBean> noticeBeanList = mPetDetailBean.notices;
            if (noticeBeanList != null) {
                noticeBeanList.clear();
                mPetNoticeAdapter.bindData(noticeBeanList);
            }
        }
    }

    /**
     * Open or finish updates the next time of the notice with the same type, or adds a new notice
     * when none matches. Close removes the matching notice. Events for another pet are ignored.
     */
    public void setPetNoticeChange(PetNoticeChangeEvent event) {
        if (mPetDetailBean != null && mPetDetailBean.pet.id == event.petId) {
            List<PetNoticeBean> noticeBeanList = mPetDetailBean.notices;
            if (event.mode == PetNoticeChangeEvent.MODE_OPEN || event.mode == PetNoticeChangeEvent.MODE_FINISH) {
                // A fresh list made here is stored back into mPetDetailBean.notices and passed on
                // to the notice adapter.
                if (noticeBeanList == null) {
                    noticeBeanList = new ArrayList<>();
                    mPetDetailBean.notices = noticeBeanList;
                }
                // Returning right after the first match means at most one notice per type is
                // touched. On close it also ends the for-each loop straight after the remove,
                // before the iterator advances over the changed list.
                for (PetNoticeBean petNoticeBean : noticeBeanList) {
                    if (petNoticeBean.type == event.noticeType) {
                        petNoticeBean.setNextTime(event.nextTime);
                        mPetNoticeAdapter.bindData(noticeBeanList);
                        return;
                    }
                }
                // No notice of this type exists yet, so a new one with the event's pet, type and
                // next time is appended.
                PetNoticeBean bean = new PetNoticeBean();
                bean.setNextTime(event.nextTime);
                bean.petId = event.petId;
                bean.type = event.noticeType;
                noticeBeanList.add(bean);
                mPetNoticeAdapter.bindData(noticeBeanList);
            } else if (event.mode == PetNoticeChangeEvent.MODE_CLOOSE && noticeBeanList != null) {
                for (PetNoticeBean petNoticeBean : noticeBeanList) {
                    if (petNoticeBean.type == event.noticeType) {
                        noticeBeanList.remove(petNoticeBean);
                        mPetNoticeAdapter.bindData(noticeBeanList);
                        return;
                    }
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is left to the base class.
        if (position == 0) {
            return super.getItemViewType(position);
        }
        if (position == 1) {
            // Position 1 is always the tab bar.
            return TYPE_HEAD;
        } else if ((mPetRecordBeans == null || mPetRecordBeans.size() == 0) && mTabType == 0
                || (mShareBeans == null || mShareBeans.size() == 0) && mTabType == 1
                || mPetDetailBean == null && mTabType == 2) {
            // Each tab shows one empty row when its source is missing: tabs 0 and 1 when the
            // records or shares are null or empty, and tab 2 when there is no detail bean.
            // getCount keeps room for that row.
            return TYPE_EMPTY;
        } else if (mTabType == 1) {
            // In tab 1, every position past the tab bar is a grid cell.
            return TYPE_SHARE_GRID;
        } else if (mTabType == 0) {
            // Image and video records are shares, and video also shows the play icon in
            // ShareItemViewHolder. Any other value falls through to the system
            // row.
            PetRecordBean petRecordBean = mPetRecordBeans.get(position - 2);
            if (petRecordBean.type == PetRecordBean.TYPE_TEXT) {
                return TYPE_SHARE_LIST_TEXT;
            } else if (petRecordBean.type == PetRecordBean.TYPE_IMAGE || petRecordBean.type == PetRecordBean.TYPE_VIDEO) {
                return TYPE_SHARE_LIST_SHARE;
            } else if (petRecordBean.type == PetRecordBean.TYPE_EVENT) {
                return TYPE_SHARE_LIST_EVENT;
            }
            return TYPE_SHARE_LIST_SYSTEM; // 系统记忆提示
        } else {
            // With a detail bean present, tab 2's single row is the card.
            return TYPE_INFO;
        }
    }

    @Override
    public int getCount() {
        // Counts the current tab's items, with tab 2 counting none, keeps at least one row for the
        // card or the empty row, and adds one for the tab bar. For example, 3 records give 4,
        // while an empty list or the detail tab gives 2.
        int size = 0;
        if (mTabType == 1) {
            if (mShareBeans != null) {
                size = mShareBeans.size();
            }
        } else if (mTabType == 0) {
            if (mPetRecordBeans != null) {
                size = mPetRecordBeans.size();
            }
        }
        return Math.max(1, size) + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentView(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_HEAD) {
            View convertView = mLayoutInflater.inflate(R.layout.pet_list_stiky_item, parent, false);
            holder = new PinnedHolder(convertView);
        } else if (viewType == TYPE_SHARE_GRID) {
            // Each grid thumbnail is a square a quarter of the screen width wide, so a
            // 1080-pixel-wide screen gives 270 by 270.
            View convertView = mLayoutInflater.inflate(R.layout.other_share_grid_item, parent, false);
            holder = new ShareViewHolder(convertView);
            ((ShareViewHolder) holder).icon1.setLayoutParams(new RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth(getContext()) / 4,
                    ScreenUtils.getScreenWidth(getContext()) / 4));
        } else if (viewType == TYPE_SHARE_LIST_TEXT) {
            View convertView = mLayoutInflater.inflate(R.layout.pet_record_text_list_item, parent, false);
            holder = new RecordTextItemHolder(convertView);
        } else if (viewType == TYPE_SHARE_LIST_SHARE) {
            View convertView = mLayoutInflater.inflate(R.layout.pet_share_list_item, parent, false);
            holder = new ShareItemViewHolder(convertView);
        } else if (viewType == TYPE_SHARE_LIST_EVENT) {
            View convertView = mLayoutInflater.inflate(R.layout.pet_record_text_event_item, parent, false);
            holder = new RecordEventItemHolder(convertView);
        } else if (viewType == TYPE_SHARE_LIST_SYSTEM) {

            // System rows reuse the event layout and holder, so both types bind the same way.
            View convertView = mLayoutInflater.inflate(R.layout.pet_record_text_event_item, parent, false);
            holder = new RecordEventItemHolder(convertView);
        } else if (viewType == TYPE_INFO) {
            View convertView = mLayoutInflater.inflate(R.layout.pet_info_item, parent, false);
            holder = new PetInfoViewHolder(convertView);
        } else {
            // TYPE_EMPTY, and any type not matched above, becomes a LoadingView as tall as the
            // screen less 306 dp. On a 1920-pixel screen where 306 dp comes to 918 pixels, that is
            // 1002 pixels. LoadingViewHolder then swaps in staggered-grid params of the same
            // height.
            LoadingView loadingView = new LoadingView(getContext());
            loadingView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ScreenUtils.getScreenHeight(getContext()) - ScreenUtils.dp2px(getContext(), 306.0F)));
            holder = new LoadingViewHolder(loadingView);
        }
        return holder;
    }

    @Override
    public void onBindView(RecyclerView.ViewHolder holder, int position) {
        // Dispatches by holder class rather than by view type. The tab bar and loading row read
        // adapter state instead of the position.
        if (holder instanceof PinnedHolder) {
            ((PinnedHolder) holder).refreshState();
        } else if (holder instanceof ShareViewHolder) {
            ((ShareViewHolder) holder).bindData(position);
        } else if (holder instanceof ShareItemViewHolder) {
            ((ShareItemViewHolder) holder).bindData(position);
        } else if (holder instanceof PetInfoViewHolder) {
            ((PetInfoViewHolder) holder).bindData(mPetDetailBean);
        } else if (holder instanceof RecordTextItemHolder) {
            ((RecordTextItemHolder) holder).bindData(position);
        } else if (holder instanceof RecordEventItemHolder) {
            ((RecordEventItemHolder) holder).bindData(position);
        } else if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).refreshStateUI();
        }
    }

    /**
     * Grid cell for one share: a thumbnail, plus a play badge when the share is a video.
     */
    public class ShareViewHolder extends RecyclerView.ViewHolder {
        public FrescoImageView icon1;
        public ImageView play1;

        public ShareViewHolder(View view) {
            super(view);
            icon1 = (FrescoImageView) view.findViewById(R.id.icon1);
            play1 = (ImageView) view.findViewById(R.id.play1);
        }

        public void bindData(final int position) {
            ShareBean shareBean = getShareItem(position);
            icon1.setImageURI(UriUtils.parseUri(shareBean.getSmallImageUrl()));
            play1.setVisibility(shareBean.isVideo() ? View.VISIBLE : View.GONE);
            // The click opens the share detail screen with every share id in list order and this
            // cell's index in that array, position less one, which matches how getShareItem picked
            // the share.
            itemView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    ShareListDetailActivity.launch(((Activity) getContext()), getShareIds(),
                            position - 1);
                }
            });
        }
    }

    /**
     * Copies the share ids in list order; it needs mShareBeans to be set, which holds whenever
     * grid cells exist.
     */
    private long[] getShareIds() {
        long[] shareIds = new long[mShareBeans.size()];
        for (int i = 0; i < shareIds.length; i++) {
            shareIds[i] = mShareBeans.get(i).id;
        }
        return shareIds;
    }


    private class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(View itemView) {
            super(itemView);
            // Full span lets the row cross every column of a staggered grid; the height repeats
            // the screen-height-less-306-dp value from onCreateContentView.
            StaggeredGridLayoutManager.LayoutParams lp = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ScreenUtils.getScreenHeight(getContext()) - ScreenUtils.dp2px(getContext(), 306.0F));
            lp.setFullSpan(true);
            itemView.setLayoutParams(lp);
        }

        /**
         * Reads the stored state for the current tab; with none stored the view stays as it was.
         */
        public void refreshStateUI() {
            Integer loadState = mLoadStateMap.get(mTabType);

            if (loadState != null) {
                LoadingView loadingView = (LoadingView) itemView;
                // The owner test here compares the pet's uid with the logged-in account and does
                // not use mIsMe.
                boolean isMe = false;
                if (mPetDetailBean != null && mPetDetailBean.pet.uid == AccountManager
                        .getInstance().getLoginAccount().getUid()) {
                    isMe = true;
                }
                if (loadState == 0) {
                    loadingView.setLoading(PetStringUtil.getString(R.string.loading));
                } else if (loadState == 1) {
                    // Tab 2 has no no-data text of its own, so it passes an empty string.
                    String noDataText = "";
                    if (mTabType == 0) { //记录
                        noDataText = isMe ? PetStringUtil.getString(R.string.you_had_never_publish_any_record) : PetStringUtil.getString(R.string.he_had_never_publish_any_record);
                    } else if (mTabType == 1) { //分享
                        noDataText = isMe ? PetStringUtil.getString(R.string.pet_text_77) : PetStringUtil.getString(R.string.he_had_never_publish_any_share);
                    }
                    loadingView.setNoDataVisible(noDataText);
                } else if (loadState == 2) {
                    loadingView.setLoadFailVisible(PetStringUtil.getString(R.string.load_fail));
                    // The retry listener reads mTabType when clicked, so it retries whichever tab
                    // is shown at that moment: 0 for records, 1 for shares and anything else for
                    // the detail.
                    loadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                        @Override
                        public void onClickFailView() {
                            if (mOnPetAdapterListener != null) {
                                if (mTabType == 0) {
                                    mOnPetAdapterListener.OnClickLoadRecord();
                                } else if (1 == mTabType) {
                                    mOnPetAdapterListener.onClickLoadShare();
                                } else {
                                    mOnPetAdapterListener.onClickLoadInfo();
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    private class PetInfoViewHolder extends RecyclerView.ViewHolder {
        public View ageLayout;
        public View arriveLayout;
        public View weightLayout;
        public View genderLayout;
        public View breedLayout;
        public View foodLayout;
        public View noticeLayout;
        public View noticeBottomLayout;
        public TextView age;
        public TextView arrive;
        public TextView weight;
        public TextView gender;
        public TextView breed;
        public TextView food;
        public TextView noticeBottom;
        public FrescoImageView petFoodIcon;
        public SimpleListView mNoticeListView;

        public PetInfoViewHolder(View itemView) {
            super(itemView);
            ageLayout = itemView.findViewById(R.id.age_layout);
            arriveLayout = itemView.findViewById(R.id.arrive_layout);
            weightLayout = itemView.findViewById(R.id.weight_layout);
            genderLayout = itemView.findViewById(R.id.gender_layout);
            breedLayout = itemView.findViewById(R.id.breed_layout);
            foodLayout = itemView.findViewById(R.id.food_layout);
            noticeLayout = itemView.findViewById(R.id.notice_layout);
            noticeBottomLayout = itemView.findViewById(R.id.notice_bottom);
            age = (TextView) itemView.findViewById(R.id.age);
            arrive = (TextView) itemView.findViewById(R.id.arrive);
            weight = (TextView) itemView.findViewById(R.id.weight);
            gender = (TextView) itemView.findViewById(R.id.gender);
            breed = (TextView) itemView.findViewById(R.id.breed);
            food = (TextView) itemView.findViewById(R.id.food);
            noticeBottom = (TextView) itemView.findViewById(R.id.text);
            petFoodIcon = (FrescoImageView) itemView.findViewById(R.id.pet_food_icon);
            mNoticeListView = (SimpleListView) itemView.findViewById(R.id.alarm_list);
            // Opening a notice reads mPetDetailBean at click time and passes the notice's type and
            // next time with the pet's id.
            mNoticeListView.setOnItemClickListener(new SimpleListView.OnItemClickListener() {
                @Override
                public void onItemClick(Object item, View view, int position) {
                    if (item != null && item instanceof PetNoticeBean) {
                        PetNoticeBean bean = (PetNoticeBean) item;
                        DisplayNoticeActivity.launch(getContext(), bean.type, mPetDetailBean.pet.id, bean.nextTime);
                    }
                }
            });
            // Full span makes the card cross every column of the staggered grid.
            StaggeredGridLayoutManager.LayoutParams lp = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setFullSpan(true);
            itemView.setLayoutParams(lp);
        }

        /**
         * Fills the card from the bean given and does nothing when the bean or its pet is missing.
         * An optional row is hidden when its value is unset: age when birthday is 0, arrival when
         * goHomeTime is 0, and weight when it is 0 or below.
         */
        public void bindData(GetPetDetailBean getPetDetailBean) {
            if (getPetDetailBean != null && getPetDetailBean.pet != null) {
                if (getPetDetailBean.pet.birthday != 0) {
                    ageLayout.setVisibility(View.VISIBLE);
                    age.setText(PetTimeUtils.getPetAge(getPetDetailBean.pet.birthday));
                } else {
                    ageLayout.setVisibility(View.GONE);
                }
                long goHomeTime = getPetDetailBean.pet.goHomeTime;
                if (goHomeTime != 0) {
                    arriveLayout.setVisibility(View.VISIBLE);
                    int mCurrentYear = TimeUtils.getYear(goHomeTime);
                    int mCurrentMonth = TimeUtils.getMonth(goHomeTime);
                    int mCurrentDay = TimeUtils.getDay(goHomeTime);
                    // Year, month and day from TimeUtils are joined with hyphens, and no zero
                    // padding is added here.
                    arrive.setText(mCurrentYear + "-" + mCurrentMonth + "-" + mCurrentDay);
                } else {
                    arriveLayout.setVisibility(View.GONE);
                }
                gender.setText(getPetDetailBean.pet.isBoy() ? "GG" : "MM");
                if (getPetDetailBean.pet.breed != null && getPetDetailBean.pet.breed.hasSterilization()) { //宠物是否 存在绝育选项  2 就是绝育
                    if (getPetDetailBean.pet.sterilization == 2) {
                        ViewUtils.setLeftDrawable(gender, R.drawable.sterilization_icon);
                    }
                }
                if (getPetDetailBean.pet.breed != null) {
                    breed.setText(getPetDetailBean.pet.breed.name);
                }
                if (getPetDetailBean.weight <= 0) {
                    weightLayout.setVisibility(View.GONE);
                } else {
                    weightLayout.setVisibility(View.VISIBLE);
                    weight.setText(getPetDetailBean.weight + "kg");
                }
                // Food shows its name and icon when set. An owner with no food gets a prompt text
                // instead, while another viewer with no food has the whole row hidden below.
                if (getPetDetailBean.food != null) {
                    food.setText(getPetDetailBean.food.name);
                    petFoodIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getS60PicUrl(getPetDetailBean.food.icon)));
                } else if (mIsMe) {
                    food.setText(PetStringUtil.getString(R.string.pet_text_1416));
                }
                // Only the owner gets a food click, which is reported to the listener. For other
                // viewers the compound drawables on the food text are cleared.
                if (mIsMe) {
                    foodLayout.setOnClickListener(new OnNotFastClickListener() {
                        @Override
                        public void onSafeClickNotFast(View v) {
                            if (mOnPetAdapterListener != null) {
                                mOnPetAdapterListener.onClickPetFood();
                            }
                        }
                    });
                } else {
                    if (getPetDetailBean.food == null) {
                        foodLayout.setVisibility(View.GONE);
                    }
                    food.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                // The notice section is shown for the owner only. When the breed supports notices,
                // the shared adapter is attached and the bottom link opens the notice list for
                // this pet; otherwise the bottom text changes and its click is removed. These
                // lines read mPetDetailBean, which onBindView also passes in as the parameter.
                if (mIsMe) {
                    noticeLayout.setVisibility(View.VISIBLE);
                    boolean hasNotice = mPetDetailBean.pet.breed != null && mPetDetailBean.pet.breed.hasNotice();
                    if (hasNotice) {
                        mNoticeListView.setAdapter(mPetNoticeAdapter);
                        // An empty or missing list is not bound, so the adapter keeps whatever it
                        // last held.
                        if (mPetDetailBean.notices != null && mPetDetailBean.notices.size() > 0) {
                            mPetNoticeAdapter.bindData(mPetDetailBean.notices);
                        }
                        noticeBottom.setText(PetStringUtil.getString(R.string.pet_text_1050));
                        noticeBottomLayout.setOnClickListener(new OnNotFastClickListener() {
                            @Override
                            public void onSafeClickNotFast(View v) {
                                PetNoticeListActivity.launch(getContext(), mPetDetailBean);
                            }
                        });
                    } else {
                        noticeBottom.setText(PetStringUtil.getString(R.string.pet_text_209));
                        noticeBottomLayout.setOnClickListener(null);
                    }
                }
            }
        }
    }

    /**
     * Linear search that returns the first index holding the id, or 0 when the id is absent, so
     * the detail screen opens on the first share. For example, ids {5, 9, 12} and id 9 give 1.
     */
    public int getPositionFromShareList(long[] shareIds, long mId) {
        for (int i = 0; i < shareIds.length; i++) {
            if (mId == shareIds[i]) {
                return i;
            }
        }
        return 0;
    }


    /**
     * Collects the targetId of each record that isShareRecord accepts, in timeline order, so the
     * detail screen can page through every share seen in the records.
     */
    private long[] getShareIdsFromRecordList() {
        List<Long> idsList = new ArrayList<Long>();
        for (PetRecordBean recordBean : mPetRecordBeans) {
            if (recordBean.isShareRecord()) {
                idsList.add(recordBean.targetId);
            }
        }
        long[] shareIds = new long[idsList.size()];
        for (int i = 0; i < shareIds.length; i++) {
            shareIds[i] = idsList.get(i);
        }
        return shareIds;
    }

    /**
     * Tab bar with a shares tab, which stands for tabs 0 and 1, and an info tab for tab 2. Clicks
     * only notify the listener, and the highlight changes only after a switch method redraws.
     */
    public class PinnedHolder extends RecyclerView.ViewHolder {
        private View tabSharesView;
        private View tabInfoView;

        public PinnedHolder(View view) {
            super(view);
            tabSharesView = view.findViewById(R.id.tab_shares_layout);
            tabInfoView = view.findViewById(R.id.tab_info_layout);
            tabSharesView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    if (mOnPetAdapterListener != null) {
                        mOnPetAdapterListener.onClickShare();
                    }
                }
            });
            tabInfoView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    if (mOnPetAdapterListener != null) {
                        mOnPetAdapterListener.onClickInfo();
                    }
                }
            });

            // Full span keeps the tab bar across every column.
            StaggeredGridLayoutManager.LayoutParams lp = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setFullSpan(true);
            itemView.setLayoutParams(lp);
        }

        /**
         * findViewById on a view whose own id matches returns that view, so each tab's own view is
         * the one selected.
         */
        public void refreshState() {
            SelectDrawable.selectView(tabSharesView.findViewById(R.id.tab_shares_layout), mTabType == 0 ||
                    mTabType == 1);
            SelectDrawable.selectView(tabInfoView.findViewById(R.id.tab_info_layout), mTabType == 2);
        }
    }

    /**
     * Timeline row for a text record: a dot, the text and a date label that is shown only on the
     * first record of a day.
     */
    public class RecordTextItemHolder extends RecyclerView.ViewHolder {
        private View date;
        private TextView shareText;
        private TextView dateText;

        public RecordTextItemHolder(View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.date_icon);
            shareText = (TextView) itemView.findViewById(R.id.share_text);
            dateText = (TextView) itemView.findViewById(R.id.date_text);
            StaggeredGridLayoutManager.LayoutParams lp = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setFullSpan(true);
            itemView.setLayoutParams(lp);
        }

        public void bindData(int position) {
            final PetRecordBean petRecordBean = mPetRecordBeans.get(position - 1);
            shareText.setText(petRecordBean.content);
            // The grey dot is reset on every bind so that a recycled row does not keep a coloured
            // dot from a labelled record.
            date.setBackgroundDrawable(ContextCompat.getDrawable(BaseApplication.app, R.drawable.corners_point_gray));
            if (mNeedShowDateIds.contains(petRecordBean.recordId)) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(petRecordBean.createTime);
                // The label is chosen in this order. Records flagged by isDisplayYear show year
                // over month-day in red with their own dot. Records from today show a text and dot
                // in blue, records from yesterday show a text in grey, and any other day shows
                // month-day in grey. Calendar months count from 0, hence the +1, so 7 March gives
                // 3-7.
                if (petRecordBean.isDisplayYear()) {
                    dateText.setText(calendar.get(Calendar.YEAR) + "\n" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DATE));
                    dateText.setTextColor(0xFFF2473D);
                    date.setBackgroundDrawable(ContextCompat.getDrawable(BaseApplication.app, R.drawable.corners_point_vi));
                } else if (DateUtils.isSameDay(DateUtils.now().getTime(), petRecordBean.createTime)) {
                    dateText.setText(PetStringUtil.getString(R.string.pet_text_624));
                    dateText.setTextColor(0xFF507DAF);
                    date.setBackgroundDrawable(ContextCompat.getDrawable(BaseApplication.app, R.drawable.corners_point_gray_blue));
                } else if (DateUtils.isYesToday(petRecordBean.createTime)) {
                    dateText.setText(PetStringUtil.getString(R.string.yesterday));
                    dateText.setTextColor(0xFF999999);
                } else {
                    dateText.setText((calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DATE));
                    dateText.setTextColor(0xFF999999);
                }
            } else {
                // Clearing the text keeps a recycled row from showing another record's date.
                dateText.setText("");
            }
            // A long press reports the record for deletion; returning false leaves the event
            // unconsumed.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mOnPetAdapterListener != null) {
                        mOnPetAdapterListener.onClickDelete(petRecordBean);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Timeline row for event and system records, which adds an icon to the text row's dot, text
     * and date label.
     */
    public class RecordEventItemHolder extends RecyclerView.ViewHolder {
        private View date;
        private TextView shareText;
        private TextView dateText;
        private FrescoImageView iconView;

        public RecordEventItemHolder(View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.date_icon);
            shareText = (TextView) itemView.findViewById(R.id.share_text);
            dateText = (TextView) itemView.findViewById(R.id.date_text);
            iconView = (FrescoImageView) itemView.findViewById(R.id.icon);
            StaggeredGridLayoutManager.LayoutParams lp = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setFullSpan(true);
            itemView.setLayoutParams(lp);
        }

        public void bindData(int position) {
            final PetRecordBean petRecordBean = mPetRecordBeans.get(position - 1);
            shareText.setText(petRecordBean.content);
            date.setBackgroundDrawable(ContextCompat.getDrawable(BaseApplication.app, R.drawable.corners_point_gray));

            // An empty icon value leaves the image view untouched.
            if (!TextUtils.isEmpty(petRecordBean.icon)) {
                iconView.setImageURI(UriUtils.parseUri(ImageDisplayer.getS100PicUrl(petRecordBean.icon)));
            }

            // Date labelling follows the same rules as in RecordTextItemHolder.
            if (mNeedShowDateIds.contains(petRecordBean.recordId)) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(petRecordBean.createTime);
                if (petRecordBean.isDisplayYear()) {
                    dateText.setText(calendar.get(Calendar.YEAR) + "\n" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DATE));
                    dateText.setTextColor(0xFFF2473D);
                    date.setBackgroundDrawable(ContextCompat.getDrawable(BaseApplication.app, R.drawable.corners_point_vi));
                } else if (DateUtils.isSameDay(DateUtils.now().getTime(), petRecordBean.createTime)) {
                    dateText.setText(PetStringUtil.getString(R.string.pet_text_624));
                    dateText.setTextColor(0xFF507DAF);
                    date.setBackgroundDrawable(ContextCompat.getDrawable(BaseApplication.app, R.drawable.corners_point_gray_blue));
                } else if (DateUtils.isYesToday(petRecordBean.createTime)) {
                    dateText.setText(PetStringUtil.getString(R.string.yesterday));
                    dateText.setTextColor(0xFF999999);
                } else {
                    dateText.setText((calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DATE));
                    dateText.setTextColor(0xFF999999);
                }
            } else {
                dateText.setText("");
            }
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mOnPetAdapterListener != null) {
                        mOnPetAdapterListener.onClickDelete(petRecordBean);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Timeline row for an image or video record with a thumbnail and the same date label rules.
     */
    public class ShareItemViewHolder extends RecyclerView.ViewHolder {
        private View date;
        private FrescoImageView icon;
        private ImageView play;
        private TextView shareText;
        private TextView dateText;
        private View content;

        public ShareItemViewHolder(View view) {
            super(view);
            date = view.findViewById(R.id.date_icon);
            icon = (FrescoImageView) view.findViewById(R.id.icon1);
            play = (ImageView) view.findViewById(R.id.play1);
            shareText = (TextView) itemView.findViewById(R.id.share_text);
            dateText = (TextView) itemView.findViewById(R.id.date_text);
            content = itemView.findViewById(R.id.content);
            StaggeredGridLayoutManager.LayoutParams lp = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setFullSpan(true);
            itemView.setLayoutParams(lp);
        }

        public void bindData(final int position) {
            final PetRecordBean petRecordBean = mPetRecordBeans.get(position - 1);
            int recordType = petRecordBean.type;
            // Video records are shown with a play icon; image records are not.
            play.setVisibility(recordType == PetRecordBean.TYPE_VIDEO ? View.VISIBLE : View.GONE);
            icon.setImageURI(UriUtils.parseUri(petRecordBean.getSmallImage()));
            shareText.setText(petRecordBean.content);
            date.setBackgroundDrawable(ContextCompat.getDrawable(BaseApplication.app, R.drawable.corners_point_gray));
            if (mNeedShowDateIds.contains(petRecordBean.recordId)) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(petRecordBean.createTime);
                if (petRecordBean.isDisplayYear()) {
                    dateText.setText(calendar.get(Calendar.YEAR) + "\n" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DATE));
                    dateText.setTextColor(0xFFF2473D);
                    date.setBackgroundDrawable(ContextCompat.getDrawable(BaseApplication.app, R.drawable.corners_point_vi));
                } else if (DateUtils.isSameDay(DateUtils.now().getTime(), petRecordBean.createTime)) {
                    dateText.setText(PetStringUtil.getString(R.string.pet_text_624));
                    dateText.setTextColor(0xFF507DAF);
                    date.setBackgroundDrawable(ContextCompat.getDrawable(BaseApplication.app, R.drawable.corners_point_gray_blue));
                } else if (DateUtils.isYesToday(petRecordBean.createTime)) {
                    dateText.setText(PetStringUtil.getString(R.string.yesterday));
                    dateText.setTextColor(0xFF999999);
                } else {
                    dateText.setText((calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DATE));
                    dateText.setTextColor(0xFF999999);
                }
            } else {
                dateText.setText("");
            }
            // The click collects the ids of all share records in the timeline and opens the detail
            // screen at this record's targetId. If that id is not among them, the screen opens at
            // index 0.
            itemView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    long[] shareIds = getShareIdsFromRecordList();
                    ShareListDetailActivity.launch(((Activity) getContext()), shareIds, getPositionFromShareList(shareIds, petRecordBean.targetId));
                }
            });
        }
    }

    /**
     * Callbacks from the rows: tab clicks from PinnedHolder, the food click from the owner's card,
     * retries by tab from the loading row and deletion requests from long presses.
     */
    public interface OnPetAdapterListener {
        public void onClickShare(); //op_click_pet_share

        public void onClickInfo(); //op_click_pet_info

        public void onClickPetFood(); //宠物食物
        //加载记录
        public void OnClickLoadRecord();

        /**
         * 加载详情
         */
        public void onClickLoadInfo();

        /**
         * 加载分享
         */
        public void onClickLoadShare();

        /**
         * Sent by a long press on text, event or system record rows; image and video rows do not
         * send it.
         */
        public void onClickDelete(PetRecordBean petRecordBean);
    }

}
