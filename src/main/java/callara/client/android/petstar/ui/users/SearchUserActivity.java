/*
 * Searches users by keyword and shows the paged results in a RecyclerView, then acts on a tapped
 * row according to a mode passed in the launch intent: open the user's space, open a chat, or
 * return the user to the caller. search() stores the keyword and asks the PageDataLoader for a
 * first page. The loader's overrides query UserController with that stored keyword. Each result
 * goes to mGetUserByUserNameBeanListener, which fills UsersRecyclerAdapter and switches load-more
 * on or off. EventBus is registered in onSafePostCreate and unregistered in onSafeRelease, and
 * while registered it keeps the follow flag, nickname and note of listed users in step with events
 * from other screens.
 */
package callara.client.android.petstar.ui.users;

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
import android.widget.EditText;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.events.person.UserNoteEvent;
import callara.client.android.library.http.bean.UserListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.users.adapteritem.SearchUserItem;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.DividerDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchUserActivity extends PetstarActivity {
    /**
     * Intent extra keys read in onSafeCreate; the keyword extra is written only by the
     * three-argument launch.
     */
    private static final String KEYWORD = "keyword";
    private static final String CLICK_ITEM_ACTION = "click_action";

    /**
     * Modes for a row tap, compared in onClickItem; any other value makes a row tap do nothing.
     */
    public static final int CLICK_ITEM_ACTION_CHAT = 1;
    public static final int CLICK_ITEM_ACTION_SPACE = 2;
    public static final int CLICK_ITEM_ACTION_CHOICE = 3;

    private TextView mSearchOrCancleView;
    private EditText mSearchEditView;
    private LoadingView mLoadingView;
    private RecyclerView mRecyclerView;
    private PageDataLoader<UserListBean> mSearchUsersPageDataLoader;
    private UsersRecyclerAdapter mUsersRecyclerAdapter;

    /**
     * Replaced in onSafeCreate by getStringExtra, which gives null when the extra is absent, so
     * this stays null until the first search() when launched without a keyword.
     */
    private String mKeyWord = "";
    private int mClickItemAction;

    /**
     * Passing a non-empty keyword makes onSafePostCreate run the search at once, with no typing
     * needed.
     */
    public static void launch(Activity activity, String keyword, int clickItemAction) {
        if (activity != null) {
            Intent intent = new Intent(activity, SearchUserActivity.class);
            intent.putExtra(KEYWORD, keyword);
            intent.putExtra(CLICK_ITEM_ACTION, clickItemAction);
            activity.startActivity(intent);
        }
    }

    public static void launch(Activity activity, int clickItemAction) {
        if (activity != null) {
            Intent intent = new Intent(activity, SearchUserActivity.class);
            intent.putExtra(CLICK_ITEM_ACTION, clickItemAction);
            activity.startActivity(intent);
        }
    }

    /**
     * Forces choice mode, so a row tap ends the activity with RESULT_OK and the picked UserBean
     * under the "user" extra.
     */
    public static void launchForResult(Activity activity, int requestCode) {
        if (activity != null) {
            Intent intent = new Intent(activity, SearchUserActivity.class);
            intent.putExtra(CLICK_ITEM_ACTION, CLICK_ITEM_ACTION_CHOICE);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_user_search);

        mKeyWord = getIntent().getStringExtra(KEYWORD);
        // Without the extra the activity falls back to opening the tapped user's space.
        mClickItemAction = getIntent().getIntExtra(CLICK_ITEM_ACTION, CLICK_ITEM_ACTION_SPACE);

        initTitleBar();
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mRecyclerView = (RecyclerView) findViewById(R.id.search_result_listview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), Color.LTGRAY));
        mRecyclerView.setItemAnimator(null);
        mSearchEditView = (EditText) findViewById(R.id.search_edit);
        mSearchOrCancleView = (TextView) findViewById(R.id.search_or_cancle_view);
        // Search, Done and Go IME actions and the hardware Search or Enter keys all route through
        // the button's click, so both paths share one code path. This happens only while the
        // button shows the pet_text_818 label, which means there is text still to search.
        mSearchEditView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_GO
                        || ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)))) {
                    if(mSearchOrCancleView.getText().toString().equals(PetStringUtil.getString(R.string.pet_text_818))){
                        mSearchOrCancleView.performClick();
                        handled = true;
                    }
                }
                return handled;
            }
        });
        // The button label works as the screen's state flag. Trimmed text that is empty shows
        // pet_text_802 and clears the results; any other text shows pet_text_818.
        mSearchEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyWord = s.toString().trim();
                if (keyWord.isEmpty()) {
                    mSearchOrCancleView.setText(PetStringUtil.getString(R.string.pet_text_802));
                    mUsersRecyclerAdapter.clearDatas();
                } else  {
                    mSearchOrCancleView.setText(PetStringUtil.getString(R.string.pet_text_818));
                }
            }
        });
        // In the pet_text_818 state it hides the keyboard and searches the trimmed text. In the
        // other state, an empty field closes the activity and a non-empty one is cleared, which
        // makes the watcher empty the list.
        mSearchOrCancleView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if(mSearchOrCancleView.getText().toString().equals(PetStringUtil.getString(R.string.pet_text_818))){
                    KeyBoardUtils.hideSoftInput(getActivity(), mSearchEditView);
                    String keyWord = mSearchEditView.getText().toString().trim();
                    search(keyWord);
                }else{
                    String keyWord = mSearchEditView.getText().toString().trim();
                    if (TextUtils.isEmpty(keyWord)) {
                        finish();
                    }
                    mSearchEditView.setText("");
                }
            }
        });
        // The last constructor argument depends on Wi-Fi and is checked only once, here; a later
        // network change does not alter it.
        mSearchUsersPageDataLoader = new PageDataLoader<UserListBean>(
                mRecyclerView,true,20,
                NetworkUtils.isWifiConnected(getContext()) ? 5 : 2
        ) {
            // Both overrides send the same query built from mKeyWord and ignore lastSeqId.
            // Cancelling mLastController first means a new search or page does not race an older
            // request still in flight.
            @Override
            protected void onLoadFirstPageData(Listener<UserListBean> listener, boolean needCache,
                                               long lastSeqId, int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = UserController.getInstance().searchUserByKeyword(
                        getLoginAccount(),
                        mKeyWord,
                        0,
                        pageNum,
                        pageSize,
                        listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<UserListBean> listener,
                                              long lastSeqId, int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = UserController.getInstance().searchUserByKeyword(
                        getLoginAccount(),
                        mKeyWord,
                        0,
                        pageNum,
                        pageSize,
                        listener);
            }
        };
        // Loader callbacks are forwarded to mGetUserByUserNameBeanListener, so all result handling
        // lives in that listener.
        mSearchUsersPageDataLoader.setDepositLoadingView(mLoadingView);
        mSearchUsersPageDataLoader.setDelegateLoadListener(mGetUserByUserNameBeanListener);

        // Starts empty; the first page replaces the data through setData.
        mUsersRecyclerAdapter = new UsersRecyclerAdapter(null);
        mRecyclerView.setAdapter(mUsersRecyclerAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registration comes after every view and the adapter exist, because event handlers read
        // the adapter's data.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        if (!TextUtils.isEmpty(mKeyWord)) {
            search(mKeyWord);
        }
    }

    /**
     * Unregisters so events stop reaching a released screen, and hides any keyboard still open for
     * the search field.
     */
    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        KeyBoardUtils.hideSoftInput(getActivity(), mSearchEditView);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        if (mUsersRecyclerAdapter != null) {
            mUsersRecyclerAdapter.release();
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_818));
        titleBar.setRightViewIsGone();
        // The back arrow goes through onBackPressed, so it also clears results before leaving.
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * setText fires the watcher, which sets pet_text_818 for non-empty text. The pet_text_802
     * label is therefore set after it, leaving the button in cancel state once a search starts.
     * For example, search("cat") ends showing pet_text_802 until the user edits the field.
     */
    private void search(String keyWord) {
        mKeyWord = keyWord;
        mSearchEditView.setText(keyWord);
        mSearchEditView.setSelection(keyWord.length());
        mSearchOrCancleView.setText(PetStringUtil.getString(R.string.pet_text_802));
        mSearchUsersPageDataLoader.loadFirstPageData(false);
    }

    /**
     * Back takes two presses when results are shown: the first clears the list, label and field,
     * and the second, with an empty list, leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (mUsersRecyclerAdapter.isDataEmpty()) {
            super.onBackPressed();
        } else {
            mUsersRecyclerAdapter.clearDatas();
            mSearchOrCancleView.setText(PetStringUtil.getString(R.string.pet_text_802));
            mSearchEditView.setText("");
        }
    }

    /**
     * The request most recently started by the loader, cancelled before the next one is issued.
     */
    private Controller mLastController;

    private Listener<UserListBean> mGetUserByUserNameBeanListener = new Listener<UserListBean>() {
        @Override
        public void onStart(Controller controller) {
            super.onStart(controller);
            // The loading view is shown only when nothing is listed, so fetching later pages does
            // not cover rows already on screen.
            if (mUsersRecyclerAdapter.isDataEmpty()) {
                mLoadingView.setLoading(true);
            }
        }

        // Cached data replaces the list and turns load-more off. The footer is refreshed only when
        // that flag really changes.
        @Override
        public void onCacheComplete(Controller controller, UserListBean result) {
            if (result != null) {
                if (result.users != null) {
                    mUsersRecyclerAdapter.setData(result.users);
                }
                if (mSearchUsersPageDataLoader.isLoadMoreEnabled()) {
                    mSearchUsersPageDataLoader.setLoadMoreEnabled(false);
                    mUsersRecyclerAdapter.updateHeaderAndFooter();
                }
            }
        }

        // A first page replaces the list and later pages append to it. Load-more is then kept in
        // line with result.count, the total the server reports.
        @Override
        public void onNext(Controller controller, UserListBean result) {
            if (result != null) {
                if (result.users != null) {
                    if (mSearchUsersPageDataLoader.isLoadFirstData()) {
                        mUsersRecyclerAdapter.setData(result.users);
                    } else {
                        mUsersRecyclerAdapter.addDatas(result.users);
                    }
                }
                // Stops paging when a page is null or empty, or when the rows held reach the
                // total. For example, with a total of 45 and pages of 20, 20 and 5, the count
                // reaches 45 after the third page and paging stops.
                if (result.users == null || (result.users != null && result.users.isEmpty()) || mUsersRecyclerAdapter.getDataCount() >= result.count) {
                    if (mSearchUsersPageDataLoader.isLoadMoreEnabled()) {
                        mSearchUsersPageDataLoader.setLoadMoreEnabled(false);
                        mUsersRecyclerAdapter.updateHeaderAndFooter();
                    }
                } else if (mUsersRecyclerAdapter.getDataCount() < result.count) {
                    if (!mSearchUsersPageDataLoader.isLoadMoreEnabled()) {
                        mSearchUsersPageDataLoader.setLoadMoreEnabled(true);
                        mUsersRecyclerAdapter.updateHeaderAndFooter();
                    }
                    // If the first page came back shorter than the page size but the total is
                    // larger, the next page is requested at once. For example, with page size 20,
                    // a first page of 12 and a total of 30, the next page loads at once because
                    // the list cannot yet fill the screen and trigger scrolling.
                    if (mSearchUsersPageDataLoader.isLoadFirstData() && mUsersRecyclerAdapter.getDataCount() < mSearchUsersPageDataLoader.getPageSize()) {
                        mSearchUsersPageDataLoader.loadNextPageData();
                    }
                }
            }
        }

        @Override
        public void onComplete(Controller controller) {
            // A guard for a callback that may arrive after the activity is gone.
            if (getActivity() == null) {
                return;
            }
            if (mUsersRecyclerAdapter.isDataEmpty()) {
                mSearchUsersPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_1251));
            }
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            // With no rows the whole area shows the failure detail; with rows already shown only a
            // toast appears, so loaded results stay visible.
            if (mUsersRecyclerAdapter.isDataEmpty()) {
                mSearchUsersPageDataLoader.setUILoadFail(error.getDetail());
            } else {
                ToastUtils.show(getContext(), error.getDetail());
            }
        }
    };

    private class UsersRecyclerAdapter extends CommonRcvAdapter<UserBean> {

        protected UsersRecyclerAdapter(List<UserBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<UserBean> onCreateItem(int itemViewType) {
            // The tap action follows mClickItemAction and is read on each tap. The avatar always
            // opens the user's space, whatever the mode.
            return new SearchUserItem() {
                @Override
                public void onClickItem(UserBean model, int position) {
                    super.onClickItem(model, position);
                    if (mClickItemAction == CLICK_ITEM_ACTION_SPACE) {
                        UserSpaceActivity.launch(getActivity(), model.uid, model);
                    } else if (mClickItemAction == CLICK_ITEM_ACTION_CHAT) {
                        UserMessageActivity.launch(getActivity(), model);
                    } else if (mClickItemAction == CLICK_ITEM_ACTION_CHOICE) {
                        Intent result = new Intent();
                        result.putExtra("user", model);
                        setResult(RESULT_OK, result);
                        finish();
                    }
                }

                @Override
                public String getKeyword() {
                    // Gives the row the current keyword; this can be null when launched without
                    // one and before any search.
                    return mKeyWord;
                }

                @Override
                public void onClickIcon(UserBean model) {
                    UserSpaceActivity.launch(getActivity(), model.uid, model);
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The load-more footer appears only while more pages exist, at least one row is shown
            // and the loader is fetching, so an empty list never shows a lone footer.
            return mSearchUsersPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mSearchUsersPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(), mRecyclerView);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        List<UserBean> list = mUsersRecyclerAdapter.getData();
        int count = list.size();
        for (int i = 0; i < count; i++) {
            UserBean userBean = list.get(i);
            if (userBean.uid == event.user.uid) {
                userBean.setAttention(true);
                mUsersRecyclerAdapter.updateItem(i);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
        List<UserBean> list = mUsersRecyclerAdapter.getData();
        int count = list.size();
        for (int i = 0; i < count; i++) {
            UserBean userBean = list.get(i);
            if (userBean.uid == event.user.uid) {
                userBean.setAttention(false);
                mUsersRecyclerAdapter.updateItem(i);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserNoteEvent event) {
        List<UserBean> list = mUsersRecyclerAdapter.getData();
        int count = list.size();
        for (int i = 0; i < count; i++) {
            UserBean userBean = list.get(i);
            if (userBean.uid == event.user.uid) {
                userBean.nickName = event.user.nickName;
                userBean.note = event.user.note;
                mUsersRecyclerAdapter.updateItem(i);
                break;
            }
        }
    }

}
