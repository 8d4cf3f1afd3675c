/*
 * Shows a breed's disease list grouped under sticky letter headers, with a side letter bar for
 * jumping and a text box that filters by name. The race id and name come from the launching
 * intent, and a missing or negative id closes the screen. initData, run from onSafePostCreate,
 * asks ServicesController for the diseases. Both cached and network results are kept in mDatas and
 * handed to poplulateAsync, which filters on a background queue and sorts with PinyinUtils. It
 * also builds a letter-to-first-row map, then swaps mListSectionPos and the adapter data on the UI
 * thread. Each edit to the search text reruns poplulateAsync over mDatas with the typed keyword.
 */
package callara.client.android.petstar.ui.services.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.DiseaseBean;
import callara.client.android.library.controller.ServicesController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetDiseasesBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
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
import callara.client.android.utils.executor.AsyncQueueExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DiseaseWikiActivity extends PetstarActivity {

    private String mRaceName;

    private int mRaceId;

    private PinnedSectionListAdapter mPinnedSectionListAdapter;

    private RecyclerView mPinnedSectionListView;

    private LoadingView mLoadingView;

    /**
     * Last full, unfiltered list from cache or network; every search filters this list, not the
     * rows on screen.
     */
    private List<DiseaseBean> mDatas;

    private SlideBarView mIndexBarView;

    /**
     * Maps a section letter to the index of its first row in the sorted list; it is replaced only
     * on the UI thread after each populate.
     */
    private Map<String, Integer> mListSectionPos;

    /**
     * Hint icon shown only while the search box is empty.
     */
    private TextView mSearchIcon;

    public static void launch(Activity activity, String raceName, int raceId) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, DiseaseWikiActivity.class)
                    .putExtra("raceName", raceName)
                    .putExtra("raceId", raceId));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        mRaceName = getIntent().getStringExtra("raceName");
        mRaceId = getIntent().getIntExtra("raceId", -1);
        // The -1 default catches a missing raceId; returning here skips the layout and view setup.
        if (mRaceId < 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_disease_wiki);
        initTitleBar();
        EditText searchView = (EditText) findViewById(R.id.search_view);
        mSearchIcon = (TextView) findViewById(R.id.search_icon);

        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mPinnedSectionListView = (RecyclerView) findViewById(R.id.pinned_section_list_view);
        mPinnedSectionListView.setLayoutManager(new LinearLayoutManager(getContext()));
        mIndexBarView = (SlideBarView) findViewById(R.id.indexbarview);

        searchView.addTextChangedListener(mFilterTextWatcher);
        mIndexBarView.setOnTouchLetterChangeListener(new SlideBarView.OnTouchLetterChangeListener() {
            @Override
            public void onLetterChange(String s) {
                // "#" always jumps to the top rather than looking up a section.
                if ("#".equals(s)) {
                    mPinnedSectionListView.scrollToPosition(0);
                } else {
                    // Upper-cased with the default locale before lookup; a letter with no entry in
                    // the map leaves the list where it is.
                    s = s.toUpperCase(Locale.getDefault());
                    if (mListSectionPos != null && mListSectionPos.containsKey(s)) {
                        Integer position = mListSectionPos.get(s);
                        mPinnedSectionListView.scrollToPosition(position);
                    }
                }
            }
        });

        mPinnedSectionListAdapter = new PinnedSectionListAdapter();
        // Headers are drawn from the adapter's getHeaderId, so rows with the same first letter
        // share one sticky header.
        StickyRecyclerHeadersDecoration decoration = new StickyRecyclerHeadersDecoration(mPinnedSectionListAdapter);
        mPinnedSectionListView.addItemDecoration(decoration);
        // Inserted at index 1, after the header decoration, so dividers sit in that order in the
        // decoration list.
        mPinnedSectionListView.addItemDecoration(new DividerDecoration(getActivity(), ContextCompat.getColor(BaseApplication.app, R.color.cccccc)), 1);
        mPinnedSectionListView.setAdapter(mPinnedSectionListAdapter);
    }

    protected void onSafePostCreate() {
        super.onSafePostCreate();
        initData();
    }

    protected void onSafeRelease() {
        super.onSafeRelease();
        cancelController(mLastController);
    }

    private Controller mLastController;

    private void initData() {
        cancelController(mLastController);
        // The request is scoped to mRaceId; the listener's four callbacks mirror the
        // cache-then-network pattern.
        mLastController = ServicesController.getInstance().getDiseaseList(getLoginAccount(), true, mRaceId, new Listener<GetDiseasesBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetDiseasesBean result) {
                mDatas = result.diseases;
                // Cache results pass isCache true, so poplulate updates the rows but leaves the
                // loading view alone.
                poplulateAsync(result.diseases, true, null);
            }

            @Override
            public void onCacheFail(Controller controller) {
                mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
            }

            @Override
            public void onNext(Controller controller, GetDiseasesBean result) {
                mDatas = result.diseases;
                // The network result is populated with isCache false and no keyword, so it hides
                // the loading view or shows the no-data text.
                poplulateAsync(result.diseases, false, null);
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                // With no rows yet, the failure view offers a retry through initData; with cached
                // rows shown, the error is only toasted.
                if (mPinnedSectionListAdapter.isDataEmpty()) {
                    mLoadingView.setLoadFailVisible(e.getDetail());
                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                        @Override
                        public void onClickFailView() {
                            initData();
                        }
                    });
                } else {
                    ToastUtils.show(getContext(), e.getDetail());
                }
            }
        });
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(mRaceName + PetStringUtil.getString(R.string.pet_text_1443));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Runs on AsyncQueueExecutor's queue. A null list becomes empty, and a non-empty keyword keeps
     * only names containing it. Each branch passes a new list, so the sort in poplulate never
     * reorders mDatas.
     */
    private void poplulateAsync(final List<DiseaseBean> diseaseBeans, final boolean isCache, final String keyword) {
        AsyncQueueExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (diseaseBeans == null) {
                    poplulate(new ArrayList<DiseaseBean>(), isCache);
                } else if (!TextUtils.isEmpty(keyword)) {
                    List<DiseaseBean> filterDiseaseBeans = new ArrayList<DiseaseBean>();
                    for (DiseaseBean item : diseaseBeans) {
                        // String.contains is case-sensitive: keyword "cold" matches "cold" but not
                        // "Cold".
                        if (item.name.contains(keyword)) {
                            filterDiseaseBeans.add(item);
                        }
                    }
                    poplulate(new ArrayList<>(filterDiseaseBeans), isCache);
                } else {
                    poplulate(new ArrayList<>(diseaseBeans), isCache);
                }
            }
        });
    }

    /**
     * Runs on the executor thread, so sorting and building the section map stay off the UI thread;
     * only the final hand-over is posted.
     */
    private void poplulate(final List<DiseaseBean> diseaseBeans, final boolean isCache) {
        final Map<String, Integer> listSectionPos = new HashMap<>();
        if (diseaseBeans.size() > 0) {
            Collections.sort(diseaseBeans, new PinyinUtils.PinyinSortIgnoreCase());
            // 排序(实现了中英字母混排)
            String prev_section = "";
            // A section starts wherever an item's letter differs from prev_section. For sorted
            // letters A, A, B the map becomes A→0, B→2.
            for (int i = 0; i < diseaseBeans.size(); i++) {
                DiseaseBean current_item = diseaseBeans.get(i);
                String current_section = current_item.getLetter();
                // 添加section
                if (!prev_section.equals(current_section)) {
                    listSectionPos.put(current_section, i);
                    // After a letter that the index bar treats as special, prev_section is set to
                    // "#".
                    if (!mIndexBarView.isSpecialLetter(current_section)) {
                        prev_section = current_section;
                    } else {
                        prev_section = "#";
                    }
                }
            }
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only network and search results (isCache false) touch the loading view, so a
                // search matching nothing shows the no-data text.
                if (!isCache) {
                    if (!diseaseBeans.isEmpty()) {
                        mLoadingView.setLoading(false);
                    } else {
                        mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_813));
                    }
                }
                // The map is swapped in before setData, so the letter bar and the new rows match
                // once the list redraws.
                mListSectionPos = new HashMap<>(listSectionPos);
                mPinnedSectionListAdapter.setData(diseaseBeans);
            }
        });
    }

    /**
     * Keeps its own copy of the rows, which backs both item rows and sticky headers.
     */
    private class PinnedSectionListAdapter extends RecyclerView.Adapter<ItemViewHolder> implements StickyRecyclerHeadersAdapter {

        private List<DiseaseBean> data;

        /**
         * Copies the list so later changes to the caller's list don't reach the adapter; null
         * becomes empty.
         */
        public void setData(List<DiseaseBean> data) {
            if (data == null) {
                this.data = new ArrayList<>();
            } else {
                this.data = new ArrayList<>(data);
            }
            notifyDataSetChanged();
        }

        public List<DiseaseBean> getData() {
            return data == null ? new ArrayList<DiseaseBean>() : new ArrayList<>(data);
        }

        public boolean isDataEmpty() {
            return data == null || data.isEmpty();
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(getContext()).inflate(R.layout.pet_disease_list_item, parent, false);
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
            // The header id is the char code of the row's first letter character, e.g. 'A' gives
            // 65, so consecutive rows with equal ids share a header.
            return data.get(position).getLetter().charAt(0);
        }

        @Override
        public RecyclerView.ViewHolder onStickyCreateHeaderViewHolder(ViewGroup parent) {
            View convertView = LayoutInflater.from(getContext()).inflate(R.layout.pet_disease_list_section_item, parent, false);
            // Headers reuse ItemViewHolder with the section layout, which must also hold a view
            // with id name.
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

        public TextView name;

        public ItemViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
        }

        /**
         * Clicking the name opens the disease's introduceUrl in a web view titled with its name.
         */
        public void bindData(final DiseaseBean diseaseBean) {
            name.setText(diseaseBean.name);
            name.setOnClickListener(new OnClickListener() {
                @Override
                public void onSafeClick(View v) {
                    PublicWebViewActivity.launchDiseaseWiki(getActivity(), diseaseBean.introduceUrl, diseaseBean.name);
                }
            });
        }

        public void bindTitleData(final DiseaseBean diseaseBean) {
            name.setText(diseaseBean.getLetter());
            // Holders are recycled between rows and headers, so the header clears any row click
            // listener.
            name.setOnClickListener(null);
        }
    }

    /**
     * Each edit refilters the full mDatas list; an empty text shows all diseases again.
     */
    private TextWatcher mFilterTextWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            String s_string = s.toString();
            poplulateAsync(mDatas, false, s_string);
            if (TextUtils.isEmpty(s_string)) {
                mSearchIcon.setVisibility(View.VISIBLE);
            } else {
                mSearchIcon.setVisibility(View.GONE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

    };
}
