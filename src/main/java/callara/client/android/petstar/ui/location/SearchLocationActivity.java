/*
 * Lets the user search for places by text, shows the paged point-of-interest results in a list,
 * and returns the tapped POIBean to the calling activity as the "data" extra with RESULT_OK. The
 * text in mSearchOrCancleView decides what a tap on it does: when it reads pet_text_818 a tap
 * submits a search, and otherwise a tap clears the field or closes the screen. The PageDataLoader
 * issues first-page and next-page requests through ChatController.searchPOI and passes every
 * callback to the delegate listener from getSearchDataListener. The isSearch flag is shared by all
 * of these: search sets it, while clearing, cancelling or going back resets it, and each delegate
 * callback returns early while it is false.
 */
package callara.client.android.petstar.ui.location;

import android.app.Activity;
import android.content.Intent;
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

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.POIBean;
import callara.client.android.library.controller.ChatController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetPOIListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.location.adapteritem.SearchLocationItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.DividerDecoration;
import callara.client.android.uilibrary.publicview.ClearEditText;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.List;

public class SearchLocationActivity extends PetstarActivity {

    /**
     * The query last submitted through search; both page requests and each result item's keyword
     * read this, so typing in the field changes nothing until search runs again.
     */
    private String mSearchString = "";
    private ClearEditText mSearchEditView;
    private TextView mSearchOrCancleView;
    private LoadingView mLoadingView;
    private RecyclerView mRecyclerView;
    private SearchResultAdapter mSearchResultAdapter;
    private PageDataLoader<GetPOIListBean> mLocationsPageDataLoader;
    private Controller mSearchController;
    /**
     * True from a submitted search until clear, cancel or back; while false, results and errors
     * that still arrive are ignored.
     */
    private boolean isSearch;

    /**
     * Does nothing for a null activity; otherwise the caller gets the picked place back in
     * onActivityResult under this requestCode.
     */
    public static void launchForResult(Activity activity, int requestCode) {
        if (activity != null) {
            Intent intent = new Intent(activity, SearchLocationActivity.class);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_location_search);
        initTitleBar();

        mSearchEditView = (ClearEditText) findViewById(R.id.search_edit);
        mSearchOrCancleView = (TextView) findViewById(R.id.search_or_cancle_view);
        mRecyclerView = (RecyclerView) findViewById(R.id.search_result_listview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), 0xffcccccc));
        mRecyclerView.setItemAnimator(null);

        mLoadingView = (LoadingView) findViewById(R.id.loginLoadingView);
        // Stays hidden until a first-page search starts, and onBackPressed uses its visibility to
        // tell whether a search is running.
        mLoadingView.setVisibility(View.GONE);

        setListener();

        // The last argument is fixed once, at creation, from the Wi-Fi state: 5 when Wi-Fi is
        // connected, otherwise 2.
        mLocationsPageDataLoader = new PageDataLoader<GetPOIListBean>(mRecyclerView, true, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetPOIListBean> listener, boolean isNewRequest, long nextPage, int pageSize, int offset) {
                // Cancelling first keeps at most one search request alive and keeps
                // mSearchController pointing at the newest one, which onBackPressed cancels.
                cancelController(mSearchController);
                mSearchController = ChatController.getInstance().searchPOI(
                        getLoginAccount(),
                        mSearchString,
                        pageSize,
                        offset,
                        listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetPOIListBean> listener, long nextPage, int pageSize, int offset) {
                cancelController(mSearchController);
                mSearchController = ChatController.getInstance().searchPOI(
                        getLoginAccount(),
                        mSearchString,
                        pageSize,
                        offset,
                        listener);
            }
        };
        mLocationsPageDataLoader.setDepositLoadingView(mLoadingView);
        // The loader reports its load state in mLoadingView and forwards each callback to the
        // delegate listener, where results reach the adapter.
        mLocationsPageDataLoader.setDelegateLoadListener(getSearchDataListener());

        // Starts with no data; onNext fills it once the first page arrives.
        mSearchResultAdapter = new SearchResultAdapter(null);
        mRecyclerView.setAdapter(mSearchResultAdapter);
    }

    private Listener<GetPOIListBean> getSearchDataListener() {
        return new Listener<GetPOIListBean>() {
            @Override
            public void onStart(Controller controller) {
                if (!isSearch) {
                    return;
                }
                KeyBoardUtils.hideSoftInput(getActivity(), mSearchEditView);
                // The full-screen loading view appears only for the first page; later pages show
                // the adapter's footer item instead.
                if (mLocationsPageDataLoader.isLoadFirstData()) {
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
                }
            }

            @Override
            public void onNext(Controller controller, GetPOIListBean result) {
                if (!isSearch) {
                    return;
                }
                if (result == null) {
                    return;
                }
                // A null or empty placeList leaves the adapter as it was; a first page replaces
                // the list, and later pages append to it.
                if (result.placeList != null && !result.placeList.isEmpty()) {
                    if (mLocationsPageDataLoader.isLoadFirstData()) {
                        mSearchResultAdapter.setData(result.placeList);
                    } else {
                        mSearchResultAdapter.addDatas(result.placeList);
                    }
                }
                // More pages exist while the adapter holds fewer items than result.count; for
                // example, with count 45 and pages of 20, the flag stays enabled at 20 and 40
                // items and is turned off at 45. An empty page also turns it off.
                // updateHeaderAndFooter is needed because hasFootView reads this flag.
                if (result.placeList != null && !result.placeList.isEmpty() && mSearchResultAdapter.getDataCount() < result.count) {
                    if (!mLocationsPageDataLoader.isLoadMoreEnabled()) {
                        mLocationsPageDataLoader.setLoadMoreEnabled(true);
                        mSearchResultAdapter.updateHeaderAndFooter();
                    }
                    if (mLocationsPageDataLoader.isLoadFirstData()) {
                        // If the first page came back shorter than the page size but count still
                        // promises more, the next page is requested at once; for example, 12 items
                        // with a page size of 20 and a count of 30 triggers loadNextPageData.
                        if (mSearchResultAdapter.getDataCount() < mLocationsPageDataLoader.getPageSize()) {
                            mLocationsPageDataLoader.loadNextPageData();
                        }
                    }
                } else {
                    if (mLocationsPageDataLoader.isLoadMoreEnabled()) {
                        mLocationsPageDataLoader.setLoadMoreEnabled(false);
                        mSearchResultAdapter.updateHeaderAndFooter();
                    }
                }

            }

            @Override
            public void onComplete(Controller controller) {
                if (!isSearch) {
                    return;
                }
                // The no-data message is shown only when nothing at all was added by the time the
                // request completes.
                if(mSearchResultAdapter.isDataEmpty()) {
                    mLocationsPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_40));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                if (!isSearch) {
                    return;
                }
                // With nothing on screen, the failure is shown in the list area; if results are
                // already listed, they stay and the error appears only as a toast.
                if(mSearchResultAdapter.isDataEmpty()) {
                    mLocationsPageDataLoader.setUILoadFail(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    private void setListener() {
        mSearchEditView.setOnClearListener(new ClearEditText.OnClearListener() {
            @Override
            public void onClear() {
                // Dropping isSearch here makes callbacks from a request still in flight be
                // discarded after the field is cleared.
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

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including the setText calls in search and onBackPressed, so
                // whatever label those set before editing the field is replaced here.
                String search = s.toString().trim();
                if(search.isEmpty()) {
                    mSearchOrCancleView.setText(PetStringUtil.getString(R.string.pet_text_802));
                    mLoadingView.setVisibility(View.GONE);
                } else {
                    mSearchOrCancleView.setText(PetStringUtil.getString(R.string.pet_text_818));
                }
            }
        });

        mSearchEditView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH
                        || event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    if (mSearchOrCancleView.getText().toString().equals(
                            PetStringUtil.getString(R.string.pet_text_818))) {
                        mSearchOrCancleView.performClick();
                        return true;
                    }
                }
                return false;
            }
        });

        mSearchOrCancleView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Behaviour depends on the label: with pet_text_818 it submits the trimmed text;
                // otherwise an empty field closes the screen, and a non-empty field is cleared and
                // the loading and no-data views are hidden.
                if (mSearchOrCancleView.getText().toString().equals(
                        PetStringUtil.getString(R.string.pet_text_818))) {
                    String str = mSearchEditView.getText().toString().trim();
                    search(str);
                } else {
                    if (mSearchEditView.getText().toString().trim().isEmpty()) {
                        finish();
                    } else {
                        isSearch = false;
                        // Emptying the field fires afterTextChanged, which sets the label to
                        // pet_text_802.
                        mSearchEditView.setText("");
                        mLoadingView.setVisibility(View.GONE);
                        mLoadingView.setNoDataVisible(false);
                    }
                }
            }
        });

        mSearchEditView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME search, go or done actions and hardware search or enter keys act like a tap
                // on the label, but only while it shows pet_text_818; otherwise false lets the
                // editor handle the key normally.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH
                        || event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    if (mSearchOrCancleView.getText().toString().equals(
                            PetStringUtil.getString(R.string.pet_text_818))) {
                        mSearchOrCancleView.performClick();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onSafeRelease() {
        super.onSafeRelease();
        // Hides the soft keyboard as the screen is released.
        KeyBoardUtils.hideSoftInput(getActivity(), mSearchEditView);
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

    private void search(String value) {
        // Null or empty values are ignored, so a blank query never resets the list or sends a
        // request.
        if(!TextUtils.isEmpty(value)) {
            isSearch = true;
            mSearchString = value;
            // The trimmed value is written back into the field, which fires afterTextChanged and
            // sets the label to pet_text_818; the label is set again on the following lines
            // afterwards, so pet_text_802 is the label that remains.
            mSearchEditView.setText(value);
            mSearchEditView.setSelection(value.length());
            // Clearing before the request keeps old results off screen and makes isDataEmpty
            // describe only the new query.
            mSearchResultAdapter.clearDatas();
            mSearchOrCancleView.setText(PetStringUtil.getString(R.string.pet_text_802));
            mLocationsPageDataLoader.loadFirstPageData(false);
        }
    }

    @Override
    public void onBackPressed() {
        // A hidden loading view means no first-page search is shown, so back leaves as usual;
        // otherwise it cancels the request, drops late callbacks, and empties the field, whose
        // text watcher then sets the label to pet_text_802.
        if(mLoadingView.getVisibility() == View.GONE) {
            super.onBackPressed();
        } else {
            isSearch = false;
            cancelController(mSearchController);
            mLoadingView.setVisibility(View.GONE);
            mSearchOrCancleView.setText(PetStringUtil.getString(R.string.pet_text_818));
            mSearchEditView.setText("");
        }
    }

    public class SearchResultAdapter extends CommonRcvAdapter<POIBean> {

        protected SearchResultAdapter(List<POIBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<POIBean> onCreateItem(int viewType) {
            return new SearchLocationItem() {

                @Override
                public String getKeyword() {
                    // Returns the submitted query rather than the current field text, so items
                    // match the search that produced them.
                    return mSearchString;
                }

                @Override
                public void onClickItem(POIBean model, int position) {
                    super.onClickItem(model, position);
                    Intent intent = new Intent();
                    // The chosen POIBean goes back to the caller under the "data" key, which the
                    // caller must read with the same key.
                    intent.putExtra("data", model);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The footer appears only while more pages are allowed, at least one item is listed,
            // and a page request is running.
            return mLocationsPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mLocationsPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(SearchLocationActivity.this.getContext(), mRecyclerView);
        }
    }
}
