/*
 * Runs a news search screen made of a text field, a button whose label switches between starting a
 * search and clearing or closing, a list of recent keywords and a paged list of matching news.
 * Typing then pressing the button, the keyboard action, or tapping a saved keyword all lead to
 * search(). search() stores the term in mSearchString, moves it to the front of the saved history
 * and asks the page loader for the first page. The loader calls NewsController.getSearchNews with
 * mSearchString for each page, and mGetNewsListListener fills NewsListAdapter, updates its count
 * header and switches paging on or off. The stored history is loaded at creation, and a keyword
 * passed to launch is searched only after that load settles.
 */
package callara.client.android.petstar.ui.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.KeywordsBean;
import callara.client.android.library.bean.NewsBean;
import callara.client.android.library.bean.NewsCateNewsBean;
import callara.client.android.library.controller.NewsController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.adapteritem.TextHeadItem;
import callara.client.android.petstar.ui.news.adapteritem.NewsBigImgItem;
import callara.client.android.petstar.ui.news.adapteritem.NewsGalleryItem;
import callara.client.android.petstar.ui.news.adapteritem.NewsImageTextItem;
import callara.client.android.petstar.ui.news.adapteritem.NewsMagazineArticleItem;
import callara.client.android.petstar.ui.news.adapteritem.NewsMagazineItem;
import callara.client.android.petstar.ui.news.adapteritem.NewsVideoTextItem;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewFullScreenActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.DividerDecoration;
import callara.client.android.uilibrary.decoration.DividerDecoration2;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.StringUtils;

import java.util.List;

/**
 * The history list, the tip view and the result list share the screen: with an empty field either
 * the history or the tip is shown, and the history is hidden while a search loads its results.
 */
public class NewsSearchActivity extends PetstarActivity {

    /**
     * Intent extra key for the keyword that searchLaunchKeyword reads once the history has loaded.
     */
    private static final String KEYWORD = "keyword";

    private EditText mSearchEditView;
    private TextView mSearchOrCancelView;
    private RecyclerView mSearchHistoryListView;
    private View mSearchTipView;

    private RecyclerView mNewsRecycleView;
    private LoadingView mLoadingView;

    /**
     * The term used by every page request and every title highlight. search() sets it before the
     * first page is requested, so the first page of a new search queries the new term.
     */
    private String mSearchString = "";

    private PageDataLoader<NewsCateNewsBean> mNewsListDataLoader;
    /**
     * Holds the request in flight, so the next first-page or next-page request can cancel it
     * before issuing another.
     */
    private Controller mGetNewsListController;
    /**
     * Handles each page reply. It fills or extends the list, shows the total and decides whether
     * more pages remain.
     */
    private Listener<NewsCateNewsBean> mGetNewsListListener = new Listener<NewsCateNewsBean>() {
        @Override
        public void onNext(Controller controller, NewsCateNewsBean result) {
            // Replies that arrive after the activity is gone are dropped here, before any view is
            // touched.
            if (getActivity() == null) {
                return;
            }
            // A reply turns the button back to the pet_text_802 label. Pressing it now clears the
            // field or closes the screen rather than searching again; editing the text switches it
            // back to the search label.
            mSearchOrCancelView.setText(PetStringUtil.getString(R.string.pet_text_802));

            if (result != null) {
                if (result.newsList != null && !result.newsList.isEmpty()) {
                    // The first page replaces the list and later pages append, so a new search's
                    // items take the place of the previous ones.
                    if (mNewsListDataLoader.isLoadFirstData()) {
                        mNewsListAdapter.setData(result.newsList);
                    } else {
                        mNewsListAdapter.addDatas(result.newsList);
                    }
                    mNewsListAdapter.setSearchCount(result.count);
                }
                // More pages remain while the list holds fewer items than result.count. With a
                // count of 45 and 20 items loaded, paging stays on; once 45 are loaded, or a page
                // comes back empty or null, it is switched off.
                if (result.newsList != null && !result.newsList.isEmpty() && mNewsListAdapter.getDataCount() < result.count) {
                    if (!mNewsListDataLoader.isLoadMoreEnabled()) {
                        mNewsListDataLoader.setLoadMoreEnabled(true);
                        // The footer depends on isLoadMoreEnabled, so the header and footer are
                        // refreshed whenever that flag flips.
                        mNewsListAdapter.updateHeaderAndFooter();
                    }
                    // A short first page with more items outstanding triggers the next page at
                    // once. For example, with a page size of 20, a count of 30 and 12 items on the
                    // first page, 12 < 30 and 12 < 20, so page two is fetched right away.
                    if (mNewsListDataLoader.isLoadFirstData() && mNewsListAdapter.getDataCount() < mNewsListDataLoader.getPageSize()) {
                        mNewsListDataLoader.loadNextPageData();
                    }
                } else {
                    if (mNewsListDataLoader.isLoadMoreEnabled()) {
                        mNewsListDataLoader.setLoadMoreEnabled(false);
                        mNewsListAdapter.updateHeaderAndFooter();
                    }
                }
            }
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            if (getActivity() == null) {
                return;
            }
            mSearchOrCancelView.setText(PetStringUtil.getString(R.string.pet_text_802));
            // With nothing listed, the failure detail goes to the loader's fail state. With items
            // already shown, it is only a toast, so the loaded results stay visible.
            if (mNewsListAdapter.isDataEmpty()) {
                mNewsListDataLoader.setUILoadFail(error.getDetail());
            } else {
                ToastUtils.show(getContext(), error.getDetail());
            }
        }

        @Override
        public void onComplete(Controller controller) {
            // When a request finishes and the adapter is still empty, the search found nothing, so
            // the loader shows the searched_no_data text.
            if (mNewsListAdapter.isDataEmpty()) {
                mNewsListDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.searched_no_data));
            }
        }
    };

    private SearchAdapter mRecordsAdapter;
    private NewsListAdapter mNewsListAdapter;

    /**
     * Opens the search with an empty field, showing only the stored history or the tip.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, NewsSearchActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Opens the search and searches the keyword once the history it is saved into has loaded.
     */
    public static void launch(Activity activity, String keyword) {
        Intent intent = new Intent(activity, NewsSearchActivity.class);
        intent.putExtra(KEYWORD, keyword);
        activity.startActivity(intent);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_news_search);
        initView();
        initData();
    }

    private void initView() {
        initTitleBar();
        mSearchTipView = findViewById(R.id.layout_search_tip);
        mSearchEditView = (EditText) findViewById(R.id.search_edit);
        mSearchOrCancelView = (TextView) findViewById(R.id.search_or_cancle_view);
        mSearchHistoryListView = (RecyclerView) findViewById(R.id.records_listview);

        mSearchHistoryListView.setLayoutManager(new LinearLayoutManager(getContext()));
        mSearchHistoryListView.addItemDecoration(new DividerDecoration(getContext(), 0xFFCCCCCC));
        mSearchHistoryListView.setItemAnimator(null);
        // Both adapters start without data. The history is filled by initData and the results by
        // the loader.
        mRecordsAdapter = new SearchAdapter(null);
        mSearchHistoryListView.setAdapter(mRecordsAdapter);

        mLoadingView = (LoadingView) findViewById(R.id.loadingView);

        mNewsListAdapter = new NewsListAdapter(null);
        mNewsRecycleView = (RecyclerView) findViewById(R.id.recycler_view);
        mNewsRecycleView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        DividerDecoration2 listDividerDecoration = new DividerDecoration2(this, 1, ContextCompat.getColor(
                BaseApplication.app, R.color.cccccc));
        listDividerDecoration.setNeedPaintHeadView(false);
        mNewsRecycleView.addItemDecoration(listDividerDecoration);
        mNewsRecycleView.setHasFixedSize(true);
        mNewsRecycleView.setAdapter(mNewsListAdapter);

        setListener();
        initDataLoad(mLoadingView);
    }

    /**
     * Builds the paging loader around mNewsRecycleView. Both the first-page and next-page hooks
     * cancel the request tracked in mGetNewsListController, then issue getSearchNews with the
     * current mSearchString and the page number and size the loader supplies. A pending page
     * request is therefore cancelled before a new search or page is sent.
     */
    private void initDataLoad(LoadingView mLoadingView) {
        mNewsListDataLoader = new PageDataLoader<NewsCateNewsBean>(mNewsRecycleView, true, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<NewsCateNewsBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mGetNewsListController);
                mGetNewsListController = NewsController.getInstance().getSearchNews(getLoginAccount(), mSearchString, pageNum, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<NewsCateNewsBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mGetNewsListController);
                mGetNewsListController = NewsController.getInstance().getSearchNews(getLoginAccount(), mSearchString, pageNum, pageSize, listener);
            }
        };
        // Routes page results through mGetNewsListListener, so the adapter logic above runs for
        // each page.
        mNewsListDataLoader.setDelegateLoadListener(mGetNewsListListener);
        mNewsListDataLoader.setDepositLoadingView(mLoadingView);
        // Paging starts enabled; onNext turns it off once no more items remain.
        mNewsListDataLoader.setLoadMoreEnabled(true);
    }

    /**
     * Hides the history so the result list takes its place, then asks the loader for page one.
     */
    private void searchData() {
        mSearchHistoryListView.setVisibility(View.GONE);
        mNewsListDataLoader.loadFirstPageData(false);
    }

    /**
     * Loads the account's stored keyword history. Only onCacheComplete with at least one keyword
     * shows the list and hides the tip. Every one of these callbacks, including a cache miss or an
     * error, then runs searchLaunchKeyword, so a launch keyword is searched whichever of them
     * fires.
     */
    private void initData() {
        NewsController.getInstance().getNewsSearchHistory(getLoginAccount(), new Listener<KeywordsBean>() {
            @Override
            public void onCacheComplete(Controller controller, KeywordsBean result) {
                if (result == null || result.keywords == null || result.keywords.isEmpty()) {
                    mSearchHistoryListView.setVisibility(View.GONE);
                } else {
                    mSearchHistoryListView.setVisibility(View.VISIBLE);
                    mSearchTipView.setVisibility(View.GONE);
                    mRecordsAdapter.setData(result.keywords);
                }
                searchLaunchKeyword();
            }

            @Override
            public void onCacheFail(Controller controller) {
                mSearchHistoryListView.setVisibility(View.GONE);
                searchLaunchKeyword();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                mSearchHistoryListView.setVisibility(View.GONE);
                searchLaunchKeyword();
            }
        });
    }

    /**
     * Searches the keyword the screen was launched with. It waits for the history, since a search
     * saves the history shown and would otherwise save over the stored one.
     */
    private void searchLaunchKeyword() {
        String keyword = getIntent().getStringExtra(KEYWORD);
        if (!TextUtils.isEmpty(keyword)) {
            search(keyword);
        }
    }

    /**
     * Asks for confirmation. The callback then drops the stored keywords held under the cache key
     * NewsSearchKeywords for KeywordsBean, empties the history list and shows the tip in its
     * place.
     */
    private void showClearSearchHistoryDialog() {
        getDialogModule().showTwoButtonDialog(PetStringUtil.getString(R.string.pet_text_928), PetStringUtil.getString(R.string.pet_text_149),
                PetStringUtil.getString(R.string.pet_text_802), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        getLoginAccount().getHttpCacheStoreManager().clearCache(KeywordsBean.class, "NewsSearchKeywords");
                        mRecordsAdapter.clearDatas();
                        mSearchHistoryListView.setVisibility(View.GONE);
                        mSearchTipView.setVisibility(View.VISIBLE);
                    }
                }, null);
    }

    private void setListener() {
        mSearchEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyword = s.toString().trim();
                if (keyword.isEmpty()) {
                    mSearchOrCancelView.setText(PetStringUtil.getString(R.string.pet_text_802));
                    if (!mRecordsAdapter.isDataEmpty()) {
                        mSearchHistoryListView.setVisibility(View.VISIBLE);
                        mSearchTipView.setVisibility(View.GONE);
                    } else {
                        mSearchHistoryListView.setVisibility(View.GONE);
                        mSearchTipView.setVisibility(View.VISIBLE);
                    }
                    clearSearchResultList();
                } else {
                    mSearchOrCancelView.setText(PetStringUtil.getString(R.string.pet_text_818));
                }
            }
        });
        mSearchEditView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        String keyword = mSearchEditView.getText().toString().trim();
                        if (!TextUtils.isEmpty(keyword)) {
                            search(keyword);
                        }
                        break;
                }
                return false;
            }
        });

        // Acts on the label, not the text. The pet_text_818 label searches the trimmed text.
        // Otherwise an empty field closes the screen, and a filled one is cleared, which through
        // afterTextChanged also clears the results. For example, after a reply the label is
        // pet_text_802, so a press clears the field rather than repeating the search.
        mSearchOrCancelView.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                String keyword = mSearchEditView.getText().toString().trim();
                String buttonTitle = mSearchOrCancelView.getText().toString();
                if (buttonTitle.equals(PetStringUtil.getString(R.string.pet_text_818))) {
                    search(keyword);
                } else {
                    if (StringUtils.isEmpty(keyword)) {
                        finish();
                    } else {
                        mSearchEditView.setText("");
                    }
                }
            }
        });

        // Enter, the search key, or the IME search, go or done actions press the button, but only
        // while it shows the pet_text_818 label, so these keys start a search and never clear or
        // close. In every other case, returning false leaves the event unconsumed.
        mSearchEditView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE
                        || ((event != null) && ((event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) || (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)))) {
                    final String buttonStr = mSearchOrCancelView.getText().toString();
                    if (buttonStr.equals(PetStringUtil.getString(R.string.pet_text_818))) {
                        mSearchOrCancelView.performClick();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Empties the results and hides the no-data and fail states on the loading view, so neither
     * message lingers over the history or a new search.
     */
    private void clearSearchResultList() {
        if (!mNewsListAdapter.isDataEmpty()) {
            mNewsListAdapter.clearDatas();
        }
        mLoadingView.setNoDataVisible(false);
        mLoadingView.setLoadFailVisible(false);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        KeyBoardUtils.hideSoftInput(this.getActivity(), mSearchEditView);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_818));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * The order of steps matters. mSearchString must hold the new term before searchData, because
     * the loader reads it when it sends the request. The history is saved so the term moves to the
     * top. The results are cleared so the first page replaces them. An empty keyword only hides
     * the keyboard.
     */
    private void search(String keyword) {
        KeyBoardUtils.hideSoftInput(this.getActivity(), mSearchEditView);
        if (!TextUtils.isEmpty(keyword)) {
            mSearchString = keyword;
            saveNewsSearchHistory(keyword);
            // Setting the text also runs afterTextChanged, which shows the search label;
            // setSelection puts the cursor after the term.
            mSearchEditView.setText(keyword);
            mSearchEditView.setSelection(keyword.length());
            clearSearchResultList();
            mSearchTipView.setVisibility(View.GONE);
            searchData();
        }
    }

    // Keeps at most four recent keywords, newest first.
    @NonNull
    private void saveNewsSearchHistory(String keyword) {
        // For example, with history [a, b, c, d], searching c gives [c, a, b, d], while searching
        // e drops d and gives [e, a, b, c]. The updated list is shown at once and handed to
        // NewsController to store for the account.
        List<String> data = mRecordsAdapter.getData();
        if (data.contains(keyword)) {
            data.remove(keyword);
            data.add(0, keyword);
        } else if (data.size() >= 4) {
            data.remove(data.size() - 1);
            data.add(0, keyword);
        } else {
            data.add(0, keyword);
        }
        mRecordsAdapter.setData(data);
        NewsController.getInstance().saveNewsSearchHistory(getLoginAccount(), new KeywordsBean(data));
    }

    @Override
    public void onBackPressed() {
        if (!mNewsListAdapter.isDataEmpty()) {
            clearSearchResultList();
            mSearchHistoryListView.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Lists the saved keywords as plain text rows. Tapping one runs it as a new search, which also
     * moves it to the top of the history.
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
                public void onUpdateViews(final String model, final int position) {
                    super.onUpdateViews(model, position);
                    searchItemView.setText(model);
                }

                @Override
                public void onClickItem(final String model, final int position) {
                    // Blank keywords are ignored, so an empty entry never starts a search.
                    if (!TextUtils.isEmpty(model)) {
                        search(model);
                    }
                }

                @Override
                public void onLongClickItem(final String model, final int position) {
                }
            };
        }

        /**
         * The footer is always present, even with no keywords, and holds the control that opens
         * the clear-history dialog.
         */
        @Override
        public boolean hasFootView() {
            return true;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new AdapterFootItem(getContext(), mNewsRecycleView) {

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
                            showClearSearchHistoryDialog();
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
     * Shows matching news with a header giving the total count and a load-more footer, choosing an
     * item layout from each item's news type.
     */
    public class NewsListAdapter extends CommonRcvAdapter<NewsBean> {
        /**
         * Formatted count text for the header; it stays empty until a reply with items arrives.
         */
        private String searchResultCount = "";

        protected NewsListAdapter(List<NewsBean> data) {
            super(data);
        }

        /**
         * Formats the count into pet_text_1064 and refreshes the header, so it shows the new
         * total.
         */
        public void setSearchCount(int count) {
            searchResultCount = String.format(PetStringUtil.getString(R.string.pet_text_1064), count);
            updateHeaderAndFooter();
        }

        @Override
        public boolean hasHeadView() {
            // The header appears only once there are items, so an empty or cleared result shows no
            // count.
            return getDataCount() > 0;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return new TextHeadItem(getContext(), mNewsRecycleView) {
                @Override
                public void onUpdateViews() {
                    super.onUpdateViews();
                    mTextView.setText(searchResultCount);
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The footer exists only while items are listed, paging is on and a load is running.
            return getDataCount() > 0 && mNewsListDataLoader.isLoadMoreEnabled() && mNewsListDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(), mNewsRecycleView) {
                @Override
                public void onUpdateViews() {
                    super.onUpdateViews();
                    // The footer spinner shows only while a later page loads; loading the first
                    // page shows no footer spinner.
                    if (mNewsListDataLoader.isLoadingData() && !mNewsListDataLoader.isLoadFirstData()) {
                        mLoadingMoreView.setVisibility(View.VISIBLE);
                    } else {
                        mLoadingMoreView.setVisibility(View.GONE);
                    }
                }
            };
        }

        @Override
        public int getItemType(int position, NewsBean newsBean) {
            if (newsBean == null) {
                return super.getItemType(position, newsBean);
            }
            return newsBean.getNewsType();
        }

        @Override
        public AdapterItem<NewsBean> onCreateItem(int itemViewType) {
            if (itemViewType == NewsBean.TYPE_HTML_TEXT) {
                return new NewsImageTextItem() {
                    @Override
                    public void onUpdateViews(NewsBean model, int position) {
                        super.onUpdateViews(model, position);
                        SpannableString mSpannableString = StringUtils.getMatchSpannableString(model.title, mSearchString);
                        if (mSpannableString != null) {
                            mTvTitle.setText(mSpannableString);
                        }
                    }

                    @Override
                    public void onClickItem(NewsBean model, int position) {
                        NewsController.addReadedNews(model.newsId);
                        NewsDetailActivity.launch(getActivity(), model.newsId, false);
                    }
                };
            } else if (itemViewType == NewsBean.TYPE_MULTI_IMAGE_TEXT) {
                return new NewsGalleryItem() {
                    @Override
                    public void onUpdateViews(NewsBean model, int position) {
                        super.onUpdateViews(model, position);
                        SpannableString mSpannableString = StringUtils.getMatchSpannableString(model.title, mSearchString);
                        if (mSpannableString != null) {
                            mTvTitle.setText(mSpannableString);
                        }
                    }

                    @Override
                    public void onClickItem(NewsBean model, int position) {
                        NewsController.addReadedNews(model.newsId);
                        NewsImageTextActivity.launch(getActivity(), model.newsId, false);
                    }
                };
            } else if (itemViewType == NewsBean.TYPE_VIDEO_BIG || itemViewType == NewsBean.TYPE_VIDEO) {
                return new NewsVideoTextItem() {
                    @Override
                    public void onUpdateViews(NewsBean model, int position) {
                        super.onUpdateViews(model, position);
                        SpannableString mSpannableString = StringUtils.getMatchSpannableString(model.title, mSearchString);
                        if (mSpannableString != null) {
                            mTvTitle.setText(mSpannableString);
                        }
                    }

                    @Override
                    public void onClickItem(NewsBean model, int position) {
                        NewsController.addReadedNews(model.newsId);
                        NewsVideoDetailActivity.launch(getActivity(), model.newsId, false);
                    }
                };
            } else if (itemViewType == NewsBean.TYPE_MULTI_IMAGE_BIG) {
                return new NewsBigImgItem() {
                    @Override
                    public void onUpdateViews(NewsBean model, int position) {
                        super.onUpdateViews(model, position);
                        SpannableString mSpannableString = StringUtils.getMatchSpannableString(model.title, mSearchString);
                        if (mSpannableString != null) {
                            mTvTitle.setText(mSpannableString);
                        }
                    }

                    // This is the only type that sends a NEWS_DETAIL statistics event before
                    // opening the image text page.
                    @Override
                    public void onClickItem(NewsBean model, int position) {
                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.NEWS_DETAIL));
                        NewsController.addReadedNews(model.newsId);
                        NewsImageTextActivity.launch(getActivity(), model.newsId, false);
                    }
                };
            } else if (itemViewType == NewsBean.TYPE_MAGAZINE) {
                return new NewsMagazineItem() {

                    @Override
                    public void onClickItem(NewsBean model, int position) {
                        NewsController.addReadedNews(model.newsId);
                        // 杂志专辑点击的时候打开全屏的WebView页面
                        PublicWebViewFullScreenActivity.launch(getActivity(), model.redirectUrl, "");
                    }
                };
            } else if (itemViewType == NewsBean.TYPE_MAGAZINE_ARTICAL) {
                return new NewsMagazineArticleItem() {

                    @Override
                    public void onClickItem(NewsBean model, int position) {
                        NewsController.addReadedNews(model.newsId);
                        // 杂志专辑点击的时候打开全屏的WebView页面
                        PublicWebViewFullScreenActivity.launch(getActivity(), model.redirectUrl, "");
                    }

                };
            } else if (itemViewType == NewsBean.TYPE_WEB) {
                // Web news reuses the big image item without title highlighting, and opens the web
                // view with the redirect URL and the news title.
                return new NewsBigImgItem() {

                    @Override
                    public void onClickItem(NewsBean model, int position) {
                        NewsController.addReadedNews(model.newsId);
                        PublicWebViewActivity.launch(getActivity(), model.redirectUrl, model.title);
                    }

                };
            }
            return null;
        }

    }
}
