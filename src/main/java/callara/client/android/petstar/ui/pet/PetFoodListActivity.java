/*
 * Lists the pet foods for one race, sorted by pinyin and grouped under sticky letter headers. A
 * side letter bar jumps to a section, and a text box filters the list by name. Each listener
 * result (cache, then network) is kept in mDatas. Every display update goes through
 * poplulateAsync, which filters on a background queue and calls poplulate. poplulate sorts,
 * records the first position of each letter, and then posts the section map and list to the UI
 * thread. Tapping an item opens PetFoodDetailActivity in plain or choice mode, depending on the
 * "choiceMode" extra. In choice mode the detail's RESULT_OK is forwarded to this screen's caller
 * and this screen finishes.
 */
package callara.client.android.petstar.ui.pet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.PetFoodBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetPetFoodListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.support.PinyinUtils;
import callara.client.android.uilibrary.decoration.DividerDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.slidebar.SlideBarView;
import callara.client.android.uilibrary.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import callara.client.android.uilibrary.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.executor.AsyncQueueExecutor;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PetFoodListActivity extends PetstarActivity {

    private int mPetRaceId;
    private TextView mSearchTextView;
    private RecyclerView mPinnedSectionListView;
    private PinnedSectionListAdapter mPinnedSectionListAdapter;
    private LoadingView mLoadingView;
    private SlideBarView mIndexBarView;
    /**
     * Maps a section letter to the adapter position of its first item. It is built off the UI
     * thread, replaced whole on the UI thread, and read by the letter bar.
     */
    private Map<String, Integer> mListSectionPos;
    private Controller mLastController;
    /**
     * The unfiltered list from the latest callback. Search always filters this list, not the
     * adapter's current contents.
     */
    private List<PetFoodBean> mDatas;
    /**
     * Keeps the empty-result dialog to a single showing, even when both the cache and network
     * callbacks report an empty list.
     */
    private boolean mIsShowDialog;

    public static void launch(Activity activity, int raceId) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, PetFoodListActivity.class)
                    .putExtra("petRaceId", raceId));
        }
    }

    /**
     * In choice mode, the detail screen's result is passed back to the caller under this
     * requestCode.
     */
    public static void launchForChoice(Activity activity, int raceId, int requestCode) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, PetFoodListActivity.class)
                    .putExtra("choiceMode", true)
                    .putExtra("petRaceId", raceId), requestCode);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_pet_foods);

        mPetRaceId = getIntent().getIntExtra("petRaceId", -1);
        initTitleBar();
        EditText searchView = (EditText) findViewById(R.id.search_view);
        mSearchTextView = (TextView) findViewById(R.id.search_text);
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mPinnedSectionListView = (RecyclerView) findViewById(R.id.pinned_section_list_view);
        mPinnedSectionListView.setLayoutManager(new LinearLayoutManager(getContext()));
        mIndexBarView = (SlideBarView) findViewById(R.id.indexbarview);

        searchView.addTextChangedListener(mFilterTextWatcher);
        mIndexBarView.setOnTouchLetterChangeListener(new SlideBarView.OnTouchLetterChangeListener() {
            @Override
            public void onLetterChange(String letter) {
                // "#" scrolls to the top. Other letters are uppercased to match the map keys, and
                // letters with no section are ignored. For example, touching "b" looks up "B"; if
                // the first B item sits at index 7, the list scrolls to position 7.
                if ("#".equals(letter)) {
                    mPinnedSectionListView.scrollToPosition(0);
                } else {
                    String s = letter.toUpperCase(Locale.getDefault());
                    if (mListSectionPos != null && mListSectionPos.containsKey(s)) {
                        int pos = mListSectionPos.get(s);
                        mPinnedSectionListView.scrollToPosition(pos);
                    }
                }
            }
        });
        mPinnedSectionListAdapter = new PinnedSectionListAdapter();
        StickyRecyclerHeadersDecoration decoration = new StickyRecyclerHeadersDecoration(mPinnedSectionListAdapter);
        mPinnedSectionListView.addItemDecoration(decoration);
        // Index 1 places the divider after the sticky-header decoration added just above.
        mPinnedSectionListView.addItemDecoration(new DividerDecoration(getActivity(), ContextCompat.getColor(BaseApplication.app, R.color.cccccc)), 1);
        mPinnedSectionListView.setAdapter(mPinnedSectionListAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        initData();
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        cancelController(mLastController);
    }

    private void initData() {
        cancelController(mLastController);
        mLastController = PetController.getInstance().getPetFoodList(getLoginAccount(), true, mPetRaceId, new Listener<GetPetFoodListBean>() {

            @Override
            public void onCacheComplete(Controller controller, GetPetFoodListBean result) {
                mDatas = result.foods;
                if (result.foods.isEmpty()) {
                    showDialog();
                } else {
                    // Cache results pass isCache=true, so the loading view stays; only the network
                    // result hides it in poplulate.
                    poplulateAsync(result.foods, true, null);
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                // There is no cached copy to show, so the loading state is shown while the network
                // request runs.
                mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
            }

            @Override
            public void onNext(Controller controller, GetPetFoodListBean result) {
                mDatas = result.foods;
                if (result.foods.isEmpty()) {
                    showDialog();
                } else {
                    poplulateAsync(result.foods, false, null);
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // The error view with a retry appears only when nothing is displayed yet.
                // Otherwise the stale list stays and the error is shown as a toast.
                if (mPinnedSectionListAdapter.isDataEmpty()) {
                    mLoadingView.setLoadFailVisible(error.getDetail());
                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {

                        @Override
                        public void onClickFailView() {
                            // Retry re-runs initData, which cancels the previous request before
                            // starting a new one.
                            initData();
                        }
                    });
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        });
    }

    private void showDialog() {
        if (!mIsShowDialog) {
            mIsShowDialog = true;
            getDialogModule().showOneButtonDialog(PetStringUtil.getString(R.string.pet_text_358), PetStringUtil.getString(R.string.pet_text_136), new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    finish();
                }
            });
        }
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_406));
        titleBar.setRightViewIsGone();

        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    private TextWatcher mFilterTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit re-filters the full mDatas; an empty string shows everything.
            // isCache=false is passed, so the loading view is hidden. mSearchTextView is visible
            // only while the box is empty.
            String str = s.toString();
            poplulateAsync(mDatas, false, str);
            if (TextUtils.isEmpty(str)) {
                mSearchTextView.setVisibility(View.VISIBLE);
            } else {
                mSearchTextView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Runs on AsyncQueueExecutor's queue. A null list produces an empty adapter. Matching is a
     * case-sensitive substring test on name through String.contains. poplulate always gets a new
     * list because it sorts in place, which leaves mDatas in its original order.
     */
    private void poplulateAsync(final List<PetFoodBean> petFoodBeans, final boolean isCache, final String keyword) {
        AsyncQueueExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                if (petFoodBeans == null) {
                    poplulate(new ArrayList<PetFoodBean>(), isCache);
                } else {
                    if (!TextUtils.isEmpty(keyword)) {
                        List<PetFoodBean> filterPetFoodBeans = new ArrayList<PetFoodBean>();
                        for (PetFoodBean item : petFoodBeans) {
                            if (item.name.contains(keyword)) {
                                filterPetFoodBeans.add(item);
                            }
                        }
                        poplulate(new ArrayList<>(filterPetFoodBeans), isCache);
                    } else {
                        poplulate(new ArrayList<>(petFoodBeans), isCache);
                    }
                }
            }
        });
    }

    /**
     * Runs off the UI thread. It builds a fresh map and touches the shared fields and the adapter
     * only inside runOnUiThread.
     */
    private void poplulate(List<PetFoodBean> petFoodBeans, final boolean isCache) {
        Map<String, Integer> listSectionPos = new HashMap<>();
        if (petFoodBeans.size() > 0) {

            Collections.sort(petFoodBeans, new PinyinUtils.PinyinSortIgnoreCase());

            // Starting from "" makes the first item always open a section.
            String prev_section = "";
            for (int i = 0; i < petFoodBeans.size(); i++) {
                PetFoodBean current_item = petFoodBeans.get(i);
                String current_section = current_item.getLetter();
                // A key is recorded whenever the letter differs from the previous section. For
                // sorted letters A, A, B the map becomes {A:0, B:2}. After a letter the index bar
                // treats as special, the previous section is set to "#" instead of that letter.
                if (!prev_section.equals(current_section)) {
                    listSectionPos.put(current_section, i);
                    if (!mIndexBarView.isSpecialLetter(current_section)) {
                        prev_section = current_section;
                    } else {
                        prev_section = "#";
                    }
                }
            }
        }
        final Map<String, Integer> finalListSectionPos = listSectionPos;
        final List<PetFoodBean> finalPetFoodBeans = petFoodBeans;
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Cached or in-progress results leave the loading view alone; only a non-cache
                // update ends the loading state.
                if (!isCache) {
                    mLoadingView.setLoading(false);
                }
                // The map and adapter data are swapped together on the UI thread, so letter-bar
                // jumps point into the list that is displayed.
                mListSectionPos = new HashMap<>(finalListSectionPos);
                mPinnedSectionListAdapter.setData(finalPetFoodBeans);
            }
        });
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // A confirmed choice from the detail screen is passed upward unchanged, and this list
        // closes along with it.
        if (requestCode == PetFoodDetailActivity.REQUEST_CODE_CHOICE && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Keeps its own copy of the rows. The header id is the first character of the row's letter, so
     * consecutive rows with the same initial share one sticky header.
     */
    private class PinnedSectionListAdapter extends RecyclerView.Adapter<ItemViewHolder> implements StickyRecyclerHeadersAdapter {

        private List<PetFoodBean> data;

        /**
         * Copies the list, so later changes to the caller's list do not reach the adapter. A null
         * list becomes an empty one.
         */
        public void setData(List<PetFoodBean> data) {
            if (data == null) {
                this.data = new ArrayList<>();
            } else {
                this.data = new ArrayList<>(data);
            }
            notifyDataSetChanged();
        }

        /**
         * Returns a copy, so callers cannot change the adapter's rows without going through
         * setData.
         */
        public List<PetFoodBean> getData() {
            return data == null ? new ArrayList<PetFoodBean>() : new ArrayList<>(data);
        }

        public boolean isDataEmpty() {
            return data == null || data.isEmpty();
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(getContext()).inflate(R.layout.pet_food_list_item, parent, false);
            return new ItemViewHolder(convertView);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            holder.bindData(data.get(position));
        }

        @Override
        public int getItemCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public long getHeaderId(int position) {
            // The character code serves as the id; for example, letter "B" gives 66.
            return data.get(position).getLetter().charAt(0);

        }

        @Override
        public RecyclerView.ViewHolder onStickyCreateHeaderViewHolder(ViewGroup parent) {
            View convertView = LayoutInflater.from(getContext()).inflate(R.layout.pet_food_list_section_item, parent, false);
            // The header reuses ItemViewHolder with the section layout. bindTitleData writes only
            // the name view and leaves icon alone.
            return new ItemViewHolder(convertView);
        }

        @Override
        public void onBindStickyHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ItemViewHolder) {
                ((ItemViewHolder) holder).bindTitleData(data.get(position));
            }
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        public FrescoImageView icon;
        public TextView name;

        public ItemViewHolder(View view) {
            super(view);
            icon = (FrescoImageView) view.findViewById(R.id.icon);
            name = (TextView) view.findViewById(R.id.name);
        }

        public void bindData(final PetFoodBean petFoodBean) {
            name.setText(petFoodBean.name);
            icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getS60PicUrl(petFoodBean.icon)));
            itemView.setOnClickListener(new OnClickListener() {

                @Override
                public void onSafeClick(View v) {
                    // choiceMode is read from this activity's launch intent at click time.
                    boolean choiceMode = getIntent().getBooleanExtra("choiceMode", false);
                    if (!choiceMode) {
                        PetFoodDetailActivity.launch(getActivity(), mPetRaceId, petFoodBean.id);
                    } else {
                        PetFoodDetailActivity.launchToChoice(getActivity(), mPetRaceId, petFoodBean.id);
                    }
                }
            });
        }

        public void bindTitleData(PetFoodBean petFoodBean) {
            name.setText(petFoodBean.getLetter());
            // Clears the click listener, so tapping a header does not open a detail screen.
            itemView.setOnClickListener(null);
        }
    }
}
