/*
 * Runs a keyword search over expert help entries of one type, with a saved keyword history, a
 * suggestion list and a paged result list sharing one screen. Typing switches the action label
 * between the pet_text_818 and pet_text_802 strings, and a search started from the keyboard, the
 * action label or a tapped history or suggestion row goes through search(). search() moves the
 * keyword to the head of the saved history and asks PageDataLoader for the first page. Each page
 * request cancels the previous controller, and the listener from getSearchDataListener fills
 * SearchResultAdapter and turns load-more on or off. Clearing, cancelling or backing out resets
 * isSearch, which the result callbacks check so that late responses are dropped.
 */
package callara.client.android.petstar.ui.services.help;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.HelpCategoryBean;
import callara.client.android.library.bean.KeywordsBean;
import callara.client.android.library.controller.ExpertHelpController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.CategoryListBean;
import callara.client.android.library.http.bean.GetExpertHelpListBean;
import callara.client.android.library.http.bean.GetExpertHelpSearchSuggestListBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.services.help.adapteritem.SearchExpertHelpItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.DividerDecoration;
import callara.client.android.uilibrary.dialog.YourPetDialogBuilder;
import callara.client.android.uilibrary.publicview.ClearEditText;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import callara.client.android.library.exception.HttpExceptionFilter;

/**
 * Hosts the three lists and the loading view in one layout and switches their visibility by hand,
 * so each handler below sets the visibility of all of them it needs.
 */
public class SearchExpertHelpActivity extends PetstarActivity {

    /**
     * Intent extra key for the help type passed to every keyword, suggestion and result request.
     */
    public static final String SEARCH_TYPE = "search_type";

    private RecyclerView mRecordsListView;
    private RecyclerView mSearchListView;
    private RecyclerView mSearchResultListView;
    private ClearEditText mSearchEditView;
    private TextView mSearchOrCancleView;
    private LoadingView mLoadingView;
    private SearchResultAdapter mSearchResultAdapter;
    private SearchAdapter mRecordsAdapter;
    private SearchAdapter mSearchAdapter;
    private KeywordsBean mKeywordsBean;
    /**
     * Latest search request, kept so the next page or first page request can cancel it before
     * starting.
     */
    private Controller mLastContrller;
    private PageDataLoader<GetExpertHelpListBean> mHelpersPageDataLoader;
    /**
     * Last keyword actually searched; result rows read it through getKeyword, and the cancel path
     * uses it to decide between suggestions and history.
     */
    private String mKeyword = "";
    /**
     * Keyword sent with each page request; search() sets it together with mKeyword.
     */
    private String mSearchString = "";
    /**
     * True only between a search() call and a clear, cancel or back reset; the result callbacks
     * return early when it is false.
     */
    private boolean isSearch;
    /**
     * Help type from the intent, ExpertHelpBean.TYPE_All when the extra is missing.
     */
    private int mType;

    /**
     * Starts this screen for the given help type; the type is read back in onSafeCreate.
     */
    public static void launch(Activity activity, int type) {
        Intent intent = new Intent(activity, SearchExpertHelpActivity.class);
        intent.putExtra(SEARCH_TYPE, type);
        activity.startActivity(intent);
    }

    /**
     * Wires views and listeners first, then builds the loader and adapters, and only then starts
     * the keyword and category loads, because their callbacks write into mRecordsAdapter and
     * mSearchResultAdapter.
     */
    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_expert_help_search);
        mType = getIntent().getIntExtra(SEARCH_TYPE, ExpertHelpBean.TYPE_All);
        initTitleBar();
        mSearchEditView = (ClearEditText) findViewById(R.id.search_edit);
        mSearchOrCancleView = (TextView) findViewById(R.id.search_or_cancle_view);
        mRecordsListView = (RecyclerView) findViewById(R.id.records_listview);
        mRecordsListView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecordsListView.addItemDecoration(new DividerDecoration(getContext(), Color.LTGRAY));
        // Item animators are turned off on all three lists, so setData swaps rows without
        // animation.
        mRecordsListView.setItemAnimator(null);

        mSearchListView = (RecyclerView) findViewById(R.id.search_listview);
        mSearchListView.setLayoutManager(new LinearLayoutManager(getContext()));
        mSearchListView.addItemDecoration(new DividerDecoration(getContext(), Color.LTGRAY));
        mSearchListView.setItemAnimator(null);

        mSearchResultListView = (RecyclerView) findViewById(R.id.search_result_listview);
        mSearchResultListView.setLayoutManager(new LinearLayoutManager(getContext()));
        mSearchResultListView.addItemDecoration(new DividerDecoration(getContext(), Color.LTGRAY));
        mSearchResultListView.setItemAnimator(null);

        mLoadingView = (LoadingView) findViewById(R.id.loginLoadingView);
        // Hidden at start; the loader's onStart shows it again when a search begins with no rows.
        mLoadingView.setVisibility(View.GONE);

        setListener();

        // The last argument depends on the connection: 5 on Wi-Fi, 2 otherwise.
        mHelpersPageDataLoader = new PageDataLoader<GetExpertHelpListBean>(mSearchResultListView,
                true, 20,
                NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<GetExpertHelpListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {

                // Cancelling first keeps only one search request alive, so a reply to an older
                // keyword or page cannot arrive after the new one.
                cancelController(mLastContrller);
                mLastContrller = ExpertHelpController.getInstance().getHelpSearch(getLoginAccount(),
                        mType, mSearchString, pageNum, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetExpertHelpListBean> listener, long pageNextNo, int pageNum, int pageSize) {

                // Same request as the first page; the loader supplies the later pageNum, and
                // mSearchString still holds the keyword of the current search.
                cancelController(mLastContrller);
                mLastContrller = ExpertHelpController.getInstance().getHelpSearch(getLoginAccount(),
                        mType, mSearchString, pageNum, pageSize, listener);
            }
        };

        // The loader drives this shared loading view for its no-data and failure states.
        mHelpersPageDataLoader.setDepositLoadingView(mLoadingView);
        mHelpersPageDataLoader.setDelegateLoadListener(getSearchDataListener());
        mRecordsAdapter = new SearchAdapter(null);
        mRecordsListView.setAdapter(mRecordsAdapter);

        mSearchResultAdapter = new SearchResultAdapter(null);
        mSearchResultListView.setAdapter(mSearchResultAdapter);

        mSearchAdapter = new SearchAdapter(null);
        mSearchListView.setAdapter(mSearchAdapter);
        // History and categories load in parallel; the history callback also fixes mKeywordsBean,
        // which search() needs.
        initData();
        loadCategoryData(true);
        StatisticsController.getInstance().onStatisticsEvent(
                CommonStatistics.newCommonStatistics(CommonStatistics.HELP_SEARCH));
    }

    /**
     * Builds the callbacks the loader forwards every page result to; they decide what the result
     * list, load-more footer and loading view show.
     */
    private Listener<GetExpertHelpListBean> getSearchDataListener() {
        return new Listener<GetExpertHelpListBean>() {
            @Override
            public void onStart(Controller controller) {
                // A search hides the keyboard and both keyword lists so only the result area
                // shows.
                KeyBoardUtils.hideSoftInput(getActivity(), mSearchEditView);
                mRecordsListView.setVisibility(View.GONE);
                mSearchListView.setVisibility(View.GONE);
                // The loading indicator covers the area only for a first load with nothing listed;
                // a next-page load keeps the rows visible and relies on the footer instead.
                if (mSearchResultAdapter.isDataEmpty()) {
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
                }
            }

            @Override
            public void onNext(Controller controller, GetExpertHelpListBean result) {

                // A reply that lands after the user cleared or cancelled is ignored so it does not
                // refill the list.
                if (!isSearch) {
                    return;
                }

                if (result != null) {
                    if (null != result.helps && !result.helps.isEmpty()) {
                        // The first page replaces the rows and later pages append, so an old
                        // keyword's rows are never kept.
                        if (mHelpersPageDataLoader.isLoadFirstData()) {
                            mSearchResultAdapter.setData(result.helps);
                        } else {
                            mSearchResultAdapter.addDatas(result.helps);
                        }
                    }

                    // Load-more stops when a page is empty or the row count reaches result.count;
                    // for example with count 25 and 20 rows shown it stays on, and once 25 are
                    // shown it turns off.
                    if (null == result.helps || result.helps.isEmpty() || mSearchResultAdapter.getDataCount() >= result.count) {
                        if (mHelpersPageDataLoader.isLoadMoreEnabled()) {
                            mHelpersPageDataLoader.setLoadMoreEnabled(false);
                            // The footer is refreshed only when the enabled state flips, since
                            // hasFootView reads isLoadMoreEnabled.
                            mSearchResultAdapter.updateHeaderAndFooter();
                        }
                    } else {
                        if (!mHelpersPageDataLoader.isLoadMoreEnabled()) {
                            mHelpersPageDataLoader.setLoadMoreEnabled(true);
                            mSearchResultAdapter.updateHeaderAndFooter();
                        }
                        // A first page shorter than the page size with more rows still available
                        // fetches the next page at once; with a page size of 20, 8 rows out of
                        // count 30 start that load.
                        if (mHelpersPageDataLoader.isLoadFirstData() && mSearchResultAdapter.getDataCount() < mHelpersPageDataLoader.getPageSize()) {
                            mHelpersPageDataLoader.loadNextPageData();
                        }
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // An empty search that finished without error shows the pet_text_869 no-data text.
                if (isSearch && mSearchResultAdapter.isDataEmpty()) {
                    mHelpersPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_869));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {

                if (!isSearch) {
                    return;
                }

                // PARAMS_EXCEPTION is shown like an empty result when nothing is listed yet; any other
                // error shows the failure view. If rows are already shown, both show only a toast
                // so the list stays.
                if (error.getCode() == HttpExceptionFilter.PARAMS_EXCEPTION) {
                    if (mSearchResultAdapter.isDataEmpty()) {
                        mHelpersPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_869));
                    } else {
                        ToastUtils.show(getContext(), error.getDetail());
                    }
                } else {
                    if (mSearchResultAdapter.isDataEmpty()) {
                        mLoadingView.setLoadFailVisible(error.getDetail());
                    } else {
                        ToastUtils.show(getContext(), error.getDetail());
                    }
                }
            }
        };
    }

    /**
     * Reads the saved keyword history; the cache hit, cache miss and error paths all end in
     * initSearchListView, so mKeywordsBean is set whichever way the request goes.
     */
    private void initData() {
        ExpertHelpController.getInstance().getExpertHelpKeywords(getLoginAccount(), new Listener<KeywordsBean>() {
            @Override
            public void onCacheComplete(Controller controller, KeywordsBean result) {
                initSearchListView(result);
            }

            @Override
            public void onCacheFail(Controller controller) {
                initSearchListView(null);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                initSearchListView(null);
            }
        });
    }

    /**
     * Keeps the loaded history as mKeywordsBean, or an empty list when nothing was loaded, so
     * search() can always add to mKeywordsBean.keywords after this runs.
     */
    private void initSearchListView(KeywordsBean result) {
        mKeywordsBean = result;
        if (null == mKeywordsBean) {
            mKeywordsBean = new KeywordsBean();
            mKeywordsBean.keywords = new ArrayList<String>();
            // With no history there is nothing to list, so both the history list and the loading
            // view are hidden.
            mRecordsListView.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.GONE);
        }
        mRecordsAdapter.setData(mKeywordsBean.keywords);
    }

    /**
     * 设置监听
     */
    private void setListener() {

        /**
         * 清空EditText监听事件
         */
        mSearchEditView.setOnClearListener(new ClearEditText.OnClearListener() {
            @Override
            public void onClear() {
                // Clearing the field through its clear button drops any search still in flight.
                isSearch = false;
            }
        });

        mSearchEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Empty text brings back the history and sets the pet_text_802 label; any text sets
            // the pet_text_818 label, which the action label and keyboard handler treat as a
            // pending search.
            @Override
            public void afterTextChanged(Editable s) {
                String keyword = s.toString().trim();
                if (keyword.isEmpty()) {
                    mSearchOrCancleView.setText(PetStringUtil.getString(R.string.pet_text_802));
                    mSearchListView.setVisibility(View.GONE);
                    mRecordsListView.setVisibility(View.VISIBLE);
                    mLoadingView.setVisibility(View.GONE);
                } else {
                    mSearchOrCancleView.setText(PetStringUtil.getString(R.string.pet_text_818));
                }
            }
        });

        /**
         * 键盘点击事件
         */
        mSearchEditView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    // Blank or space-only input is ignored; only trimmed text is searched.
                    case EditorInfo.IME_ACTION_SEARCH:
                        //按下键盘上的搜索键
                        String keyword = mSearchEditView.getText().toString().trim();
                        if (!TextUtils.isEmpty(keyword)) {
                            search(keyword);
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        // The label text decides the action: pet_text_818 runs a search of the trimmed text,
        // otherwise the click either leaves the screen or resets it.
        mSearchOrCancleView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mSearchOrCancleView.getText().toString().equals(PetStringUtil.getString(R.string.pet_text_818))) {
                    String keyword = mSearchEditView.getText().toString().trim();
                    search(keyword);
                } else {
                    // An empty field means there is nothing to reset, so the click closes the
                    // screen.
                    if (mSearchEditView.getText().toString().trim().isEmpty()) {
                        finish();
                    } else {
                        // Resetting isSearch before clearing the text makes late results be
                        // dropped; setText("") fires afterTextChanged, and the lines after it then
                        // pick the list to show.
                        isSearch = false;
                        mSearchEditView.setText("");
                        mLoadingView.setVisibility(View.GONE);
                        mLoadingView.setNoDataVisible(false);
                        // Without an earlier keyword the history is shown; after one, the
                        // suggestion list is shown if it has rows, falling back to the history.
                        if (TextUtils.isEmpty(mKeyword)) {
                            mSearchListView.setVisibility(View.GONE);
                            mRecordsListView.setVisibility(View.VISIBLE);
                        } else {
                            if (!mSearchAdapter.isDataEmpty()) {
                                mSearchListView.setVisibility(View.VISIBLE);
                                mRecordsListView.setVisibility(View.GONE);
                            } else {
                                mSearchListView.setVisibility(View.GONE);
                                mRecordsListView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        });

        mSearchEditView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts search, go and done actions and the hardware search and enter keys, but
                // only while the label reads pet_text_818, that is while the text has not been
                // searched yet.
                if (((actionId == EditorInfo.IME_ACTION_SEARCH) ||
                        (actionId == EditorInfo.IME_ACTION_GO) ||
                        (actionId == EditorInfo.IME_ACTION_DONE) ||
                        ((event != null) && ((event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) ||
                                (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)))) &&
                        mSearchOrCancleView.getText().toString().equals(PetStringUtil.getString(R.string.pet_text_818))) {
                    // Goes through the action label's click handler so keyboard and tap searches
                    // take the same path.
                    mSearchOrCancleView.performClick();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Hides the soft keyboard as the screen is released.
        KeyBoardUtils.hideSoftInput(getActivity(), mSearchEditView);
    }

    /**
     * Asks for suggestions for a partial keyword and shows them in place of the history.
     */
    private void searchSuggest(String keyword) {
        ExpertHelpController.getInstance().getHelpSearchSuggest(getLoginAccount(), mType, keyword, new Listener<GetExpertHelpSearchSuggestListBean>() {
            @Override
            public void onNext(Controller controller, GetExpertHelpSearchSuggestListBean result) {

                // Each reply replaces the whole suggestion list and hides the history and loading
                // views.
                mSearchAdapter.setData(result.suggests);
                mSearchListView.setVisibility(View.VISIBLE);
                mRecordsListView.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.GONE);
            }
        });
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_818));
        titleBar.setRightViewIsGone();
        // The title bar back arrow goes through onBackPressed, so it gets the same reset as the
        // system back key.
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Empty input does nothing; otherwise marks a search as active and sends the keyword to the
     * loader.
     */
    private void search(String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            isSearch = true;
            mSearchString = keyword;

//            保存搜索
            List<String> keywords = mKeywordsBean.keywords;
            // Removes every earlier copy of the keyword so it is stored once; i-- rechecks the
            // index an element shifts into after a removal, so [a, b, a] searched for "a" ends as
            // [b] before the insert below.
            for (int i = 0; i < keywords.size(); i++) {
                String keywordOld = keywords.get(i);
                if (keywordOld.equals(keyword)) {
                    keywords.remove(i);
                    i--;
                }
            }
            // The newest keyword goes first; continuing the example gives [a, b], which is then
            // saved through the controller.
            keywords.add(0, keyword);
            mKeywordsBean.keywords = keywords;
            ExpertHelpController.getInstance().saveExpertHelpKeywords(getLoginAccount(), mKeywordsBean);

            mKeyword = keyword;
            // setText fires afterTextChanged, which sets the label to pet_text_818; the label is
            // set to pet_text_802 further down, after that, so it is the one that stays.
            mSearchEditView.setText(keyword);
            mSearchEditView.setSelection(keyword.length());
            //首次进入加载传入关键字
            mSearchResultAdapter.clearDatas();
            // The history list shows the reordered keywords straight away.
            mRecordsAdapter.setData(keywords);
            mSearchOrCancleView.setText(PetStringUtil.getString(R.string.pet_text_802));
            mHelpersPageDataLoader.loadFirstPageData(false);
        }
    }

    /**
     * Adapter for result rows; each row reads the searched keyword and the type-to-icon map from
     * here.
     */
    public class SearchResultAdapter extends CommonRcvAdapter<ExpertHelpBean> {
        /**
         * Maps a category type to its small icon; a repeated type keeps the last icon put.
         */
        private Map<Integer, String> mCategoryMap = new TreeMap<>();

        protected SearchResultAdapter(List<ExpertHelpBean> data) {
            super(data);
        }

        /**
         * Adds each category's type and small icon to the map and redraws rows so icons can appear
         * on rows already listed.
         */
        public void setCategoryMap(List<HelpCategoryBean> mCategoryList) {
            for (HelpCategoryBean bean : mCategoryList) {
                mCategoryMap.put(bean.type, bean.smallIcon);
                notifyDataSetChanged();
            }
        }

        @Override
        public AdapterItem<ExpertHelpBean> onCreateItem(int itemViewType) {
            return new SearchExpertHelpItem() {
                @Override
                public String getKeyword() {
                    return SearchExpertHelpActivity.this.mKeyword;
                }

                @Override
                public Map<Integer, String> getCategoryMap() {
                    return SearchResultAdapter.this.mCategoryMap;
                }

                @Override
                public void onClickItem(ExpertHelpBean model, int position) {
                    super.onClickItem(model, position);
                    // A tapped result opens its detail screen for a result, using the help list
                    // request code.
                    ExpertHelpDetailActivity.launchForResult(SearchExpertHelpActivity.this, model, ExpertHelpDetailActivity.REQUEST_CODE_FROM_HELP_LIST);
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The load-more footer shows only while load-more is on, rows exist and a page is
            // loading.
            return mHelpersPageDataLoader.isLoadMoreEnabled()
                    && getDataCount() > 0 && mHelpersPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(SearchExpertHelpActivity.this.getContext(), mSearchResultListView);
        }
    }

    /**
     * Shared by the history list and the suggestion list; tapping any row searches its text.
     */
    public class SearchAdapter extends CommonRcvAdapter<String> {
        protected SearchAdapter(List<String> data) {
            super(data);
        }

        @Override
        public AdapterItem<String> onCreateItem(int itemViewType) {
            return new AdapterItem<String>() {

                public TextView searchItemView;

                @Override
                public int getLayoutResId() {
                    return R.layout.item_expert_help_search_list;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    searchItemView = (TextView) root.findViewById(R.id.search_item_view);
                }

                @Override
                public void onUpdateViews(String model, int position) {
                    super.onUpdateViews(model, position);
                    searchItemView.setText(model);
                }

                @Override
                public void onClickItem(String model, int position) {
                    if (!TextUtils.isEmpty(model)) {
                        search(model);
                    }
                }

                @Override
                public void onLongClickItem(String model, int position) {

                }
            };
        }

        @Override
        public boolean hasFootView() {
            // Any non-empty list gets the footer with the clear-history control.
            return !isDataEmpty();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new AdapterFootItem(SearchExpertHelpActivity.this.getContext(), mRecordsListView) {
                @Override
                public int getLayoutResId() {
                    return R.layout.item_expert_help_search_list_foot;
                }

                @Override
                public void onBindViews(View root) {

                }

                @Override
                public void onSetViews() {
                    root.findViewById(R.id.emtpy_search_records).setOnClickListener(new OnNotFastClickListener() {
                        @Override
                        public void onSafeClickNotFast(View v) {
                            // Asks for confirmation before clearing the history.
                            new YourPetDialogBuilder(SearchExpertHelpActivity.this.getActivity())
                                    .title(PetStringUtil.getString(R.string.pet_text_928))
                                    .positiveText(PetStringUtil.getString(R.string.pet_text_149))
                                    .negativeText(PetStringUtil.getString(R.string.pet_text_802))
                                    .callback(new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            super.onPositive(dialog);
                                            // Clears the stored history under the
                                            // "ExpertHelpSearchKeywords" cache key, then empties
                                            // the list in memory and hides the history views.
                                            SearchExpertHelpActivity.this.getLoginAccount().getHttpCacheStoreManager().clearCache(KeywordsBean.class, "ExpertHelpSearchKeywords");
                                            mKeywordsBean.keywords.clear();
                                            mRecordsAdapter.setData(mKeywordsBean.keywords);
                                            mRecordsListView.setVisibility(View.GONE);
                                            mLoadingView.setVisibility(View.GONE);
                                        }
                                    }).show();
                        }
                    });
                }

                @Override
                public void onUpdateViews() {

                }
            };
        }
    }

    /**
     * Loads help categories; the cache result and the network result both fill the icon map, and
     * an empty or missing category list leaves the current map as it is.
     */
    private void loadCategoryData(boolean needCache) {
        ExpertHelpController.getInstance().getCategoryList(getLoginAccount(), needCache, new Listener<CategoryListBean>() {
            @Override
            public void onCacheComplete(Controller controller, CategoryListBean result) {
                if (null != result.categorys && !result.categorys.isEmpty()) {
                    mSearchResultAdapter.setCategoryMap(result.categorys);
                }
            }

            @Override
            public void onNext(Controller controller, CategoryListBean result) {
                if (null != result.categorys && !result.categorys.isEmpty()) {
                    mSearchResultAdapter.setCategoryMap(result.categorys);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A hidden loading view means no search state is showing, so back leaves the screen.
        if (mLoadingView.getVisibility() == View.GONE) {
            super.onBackPressed();
        } else {
            // Otherwise back leaves the search state: hides the loading view, shows the history,
            // clears the text and sets isSearch to false so late replies are dropped.
            mLoadingView.setVisibility(View.GONE);
            mRecordsListView.setVisibility(View.VISIBLE);
            mSearchOrCancleView.setText(PetStringUtil.getString(R.string.pet_text_818));
            mSearchEditView.setText("");
            isSearch = false;
        }
    }
}
