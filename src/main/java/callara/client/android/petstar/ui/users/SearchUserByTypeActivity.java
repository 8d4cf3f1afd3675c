/*
 * Runs a paged user search restricted to the type passed in by the launcher, and shows the results
 * in a RecyclerView. Typing only switches the right-hand button's label. Pressing the button while
 * it shows the pet_text_818 label stores the keyword and asks the PageDataLoader for page one. The
 * loader's callbacks call UserController.searchUserByKeyword with mKeyWord and mType, and results
 * come back through mGetUserByUserNameBeanListener into UsersRecyclerAdapter. The adapter's footer
 * is either a load-more row or a link that opens SearchUserActivity with the same keyword.
 * Event-bus handlers, registered in onSafePostCreate and unregistered in onSafeRelease, patch rows
 * whose user changed elsewhere.
 */
package callara.client.android.petstar.ui.users;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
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

public class SearchUserByTypeActivity extends PetstarActivity {

    /**
     * Intent extra key for what a row tap opens; its value is one of the two constants below.
     */
    private static final String CLICK_ITEM_ACTION = "click_action";
    /**
     * Any value other than these two makes a row tap do nothing beyond the item's own handling.
     */
    public static final int CLICK_ITEM_ACTION_CHAT = 1;
    public static final int CLICK_ITEM_ACTION_SPACE = 2;

    /**
     * Intent extra key for the search type forwarded to the server; it is read as 0 when absent.
     */
    private static final String SEARCH_TYPE = "type";

    private LoadingView mLoadingView;

    private EditText mSearchEditView;
    private TextView mSearchOrCancleView;
    private RecyclerView mRecyclerView;

    /**
     * Starts empty so the footer span and the items can read it before any search. It changes only
     * in search(), so it holds the last submitted keyword, not the live text.
     */
    private String mKeyWord = "";

    private PageDataLoader<UserListBean> mSearchUsersPageDataLoader;
    private UsersRecyclerAdapter mUsersRecyclerAdapter;

    private int mType;
    private int mClickItemAction;

    /**
     * The request in flight. It is cancelled before each new page request, so an older search
     * cannot keep running next to a newer one.
     */
    private Controller mLastController;

    /**
     * Does nothing for a null activity. Both arguments travel as extras and are read back in
     * onSafeCreate.
     */
    public static void launch(Activity activity, int type, int clickItemAction) {
        if (activity != null) {
            Intent intent = new Intent(activity, SearchUserByTypeActivity.class).putExtra(SEARCH_TYPE, type);
            intent.putExtra(CLICK_ITEM_ACTION, clickItemAction);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_user_search);
        mType = getIntent().getIntExtra(SEARCH_TYPE, 0);
        // With no extra, a row tap opens the user's space.
        mClickItemAction = getIntent().getIntExtra(CLICK_ITEM_ACTION, CLICK_ITEM_ACTION_SPACE);
        initTitleBar();
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mSearchEditView = (EditText) findViewById(R.id.search_edit);
        mSearchOrCancleView = (TextView) findViewById(R.id.search_or_cancle_view);
        mRecyclerView = (RecyclerView) findViewById(R.id.search_result_listview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), Color.LTGRAY));
        // With no item animator, updateItem(i) from the event handlers redraws a row without a
        // change animation.
        mRecyclerView.setItemAnimator(null);
        mSearchEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so text made only of spaces counts as empty and shows the pet_text_802
                // label.
                String keyword = s.toString().trim();
                if (keyword.isEmpty()) {
                    mSearchOrCancleView.setText(PetStringUtil.getString(R.string.pet_text_802));
                    // The adapter is created further down in onSafeCreate, so this callback must
                    // not fire before setup ends.
                    mUsersRecyclerAdapter.clearDatas();
                } else {
                    mSearchOrCancleView.setText(PetStringUtil.getString(R.string.pet_text_818));
                }

            }
        });
        mSearchOrCancleView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The button's current label is its state. afterTextChanged sets it to
                // pet_text_818 only while the trimmed text is non-empty, so search() never gets a
                // blank keyword.
                if (mSearchOrCancleView.getText().toString().equals(PetStringUtil.getString(R.string.pet_text_818))) {
                    String keyword = mSearchEditView.getText().toString().trim();
                    search(keyword);
                    KeyBoardUtils.hideSoftInput(getActivity(), mSearchEditView);
                } else {
                    // For any other label, an empty field closes the screen. Otherwise the field
                    // is cleared, which fires afterTextChanged to reset the label and drop the
                    // results.
                    String keyword = mSearchEditView.getText().toString().trim();
                    if (TextUtils.isEmpty(keyword)) {
                        finish();
                    }
                    mSearchEditView.setText("");
                }
            }
        });
        // The last argument is fixed once at creation: 5 on Wi-Fi, 2 otherwise. getPageSize() is
        // compared against row counts in onNext.
        mSearchUsersPageDataLoader = new PageDataLoader<UserListBean>(mRecyclerView, true, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<UserListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // The first-page and next-page paths make the same call and differ only in
                // pageNum. pageNextNo is ignored.
                cancelController(mLastController);
                mLastController = UserController.getInstance().searchUserByKeyword(getLoginAccount(), mKeyWord, mType,
                        pageNum, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<UserListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = UserController.getInstance().searchUserByKeyword(getLoginAccount(), mKeyWord, mType,
                        pageNum, pageSize, listener);
            }
        };
        // Every page result, start, finish and error from the loader is handed to this listener.
        mSearchUsersPageDataLoader.setDelegateLoadListener(mGetUserByUserNameBeanListener);
        mUsersRecyclerAdapter = new UsersRecyclerAdapter(null);
        mRecyclerView.setAdapter(mUsersRecyclerAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registered after creation, once the adapter the handlers read already exists.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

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
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * The keyword must be stored first, because the loader callbacks, the items and the footer all
     * read mKeyWord. Passing false means the first page is not taken from cache.
     */
    private void search(String keyword) {
        mKeyWord = keyword;
        mUsersRecyclerAdapter.updateHeaderAndFooter();
        mSearchUsersPageDataLoader.loadFirstPageData(false);
    }

    @Override
    public void onBackPressed() {
        // A first back press with results on screen only clears the list, the label and the field;
        // a second press leaves. The title bar's back arrow goes through here too.
        if (mUsersRecyclerAdapter.isDataEmpty()) {
            super.onBackPressed();
        } else {
            mUsersRecyclerAdapter.clearDatas();
            mSearchOrCancleView.setText(PetStringUtil.getString(R.string.pet_text_802));
            mSearchEditView.setText("");
        }
    }

    private Listener<UserListBean> mGetUserByUserNameBeanListener = new Listener<UserListBean>() {
        @Override
        public void onStart(Controller controller) {
            super.onStart(controller);
            // The full loading view appears only when no rows are shown, so paging does not cover
            // an existing list.
            if (mUsersRecyclerAdapter.isDataEmpty()) {
                mLoadingView.setLoading(true);
            }
        }

        @Override
        public void onCacheComplete(Controller controller, UserListBean event) {
            if (null != event) {
                if (event.users != null) {
                    mUsersRecyclerAdapter.setData(event.users);
                }
                // A cached page always ends with load-more turned off, and the footer is rebuilt
                // to match.
                if (mSearchUsersPageDataLoader.isLoadMoreEnabled()) {
                    mSearchUsersPageDataLoader.setLoadMoreEnabled(false);
                    mUsersRecyclerAdapter.updateHeaderAndFooter();
                }
            }
        }

        @Override
        public void onNext(Controller controller, UserListBean event) {
            if (event != null) {
                if (event.users != null) {
                    // The first page replaces the rows; any later page is appended.
                    if (mSearchUsersPageDataLoader.isLoadFirstData()) {
                        mUsersRecyclerAdapter.setData(event.users);
                    } else {
                        mUsersRecyclerAdapter.addDatas(event.users);
                    }
                }

                // More rows exist when this page was non-empty and fewer rows are shown than the
                // server's count. Example: with count 45 and 20-row pages, 20 and then 40 rows
                // keep load-more on; at 45 the else branch turns it off.
                if (event.users != null && !event.users.isEmpty() &&
                        mUsersRecyclerAdapter.getDataCount() < event.count) {
                    if (!mSearchUsersPageDataLoader.isLoadMoreEnabled()) {
                        mSearchUsersPageDataLoader.setLoadMoreEnabled(true);
                        mUsersRecyclerAdapter.updateHeaderAndFooter();
                    }
                    // If the first page already reached the end of the adapter's rows but is
                    // shorter than a page, the next page is fetched at once. Example: page size
                    // 20, first page 12 rows of a 30-row total, so page two loads immediately.
                    if (mSearchUsersPageDataLoader.isLoadFirstData()
                            && mUsersRecyclerAdapter.getDataCount() < mSearchUsersPageDataLoader.getPageSize()) {
                        mSearchUsersPageDataLoader.loadNextPageData();
                    }
                } else if (mSearchUsersPageDataLoader.isLoadMoreEnabled()) {
                    mSearchUsersPageDataLoader.setLoadMoreEnabled(false);
                    mUsersRecyclerAdapter.updateHeaderAndFooter();
                }
            }
        }

        @Override
        public void onComplete(Controller controller) {
            // The activity may already be gone when the request finishes, so the view is touched
            // only if it still exists.
            if (getActivity() != null) {
                mLoadingView.setLoading(false);
            }
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            // With an empty list the error is shown in place by the loader; otherwise a toast
            // keeps the rows visible.
            if (mUsersRecyclerAdapter.isDataEmpty()) {
                mSearchUsersPageDataLoader.setUILoadFail(error.getDetail());
            } else {
                ToastUtils.show(getContext(), error.getDetail());
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        List<UserBean> list = mUsersRecyclerAdapter.getData();
        int count = list.size();
        // Only the first row with a matching uid is updated, and only that row is redrawn.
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
                // Only the displayed name and note are copied from the event; the other fields of
                // the row stay as loaded.
                userBean.nickName = event.user.nickName;
                userBean.note = event.user.note;
                mUsersRecyclerAdapter.updateItem(i);
                break;
            }
        }
    }

    /**
     * Rows are SearchUserItem views. The footer is chosen from the loader's load-more flag and the
     * row count.
     */
    private class UsersRecyclerAdapter extends CommonRcvAdapter<UserBean> {

        protected UsersRecyclerAdapter(List<UserBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<UserBean> onCreateItem(int itemViewType) {
            return new SearchUserItem() {

                @Override
                public void onClickItem(UserBean model, int position) {
                    super.onClickItem(model, position);
                    if (mClickItemAction == CLICK_ITEM_ACTION_SPACE) {
                        UserSpaceActivity.launch(getActivity(), model.uid, model);
                    } else if (mClickItemAction == CLICK_ITEM_ACTION_CHAT) {
                        UserMessageActivity.launch(getActivity(), model);
                    }
                }

                @Override
                public String getKeyword() {
                    // Returns the last submitted keyword rather than the text being typed.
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
            // The footer exists whenever the field holds non-blank text, even before a search has
            // run.
            return !TextUtils.isEmpty(mSearchEditView.getText().toString().trim());
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            // A load-more row is used only while load-more is on and rows exist; otherwise a link
            // row is used. Each change of load-more in the listener is followed by
            // updateHeaderAndFooter.
            return (mSearchUsersPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0)
                    ? new LoadMoreFootItem(getContext(), mRecyclerView) : new AdapterFootItem(getContext(), mRecyclerView) {

                private TextView footTextView;

                @Override
                public int getLayoutResId() {
                    return R.layout.search_user_list_item_foot;
                }

                @Override
                public void onBindViews(View root) {
                    footTextView = (TextView) root.findViewById(R.id.search_in_yourpet);
                }

                @Override
                public void onSetViews() {
                    root.setOnClickListener(new OnNotFastClickListener() {
                        @Override
                        public void onSafeClickNotFast(View v) {
                            // Passes on the same keyword and click action, so a tap in the next
                            // screen behaves the same way.
                            SearchUserActivity.launch(getActivity(), mKeyWord, mClickItemAction);
                        }
                    });
                }

                @Override
                public void onUpdateViews() {
                    String footText = PetStringUtil.getString(R.string.pet_text_343);
                    SpannableString span = new SpannableString(footText + mKeyWord);
                    // Only the keyword part is coloured. Example: a 6-character prefix and keyword
                    // "cat" colour characters 6 to 9. An empty keyword gives a zero-length span.
                    span.setSpan(new ForegroundColorSpan(Color.parseColor("#507daf")), footText.length(), footText.length() + mKeyWord.length(),
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    footTextView.setText(span);
                }
            };
        }
    }
}
