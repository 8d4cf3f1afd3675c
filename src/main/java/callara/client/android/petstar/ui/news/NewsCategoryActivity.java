/*
 * Shows the added and the other news categories from a NewsCatesListBean passed in the intent, in
 * a four-column grid handled by NewsCateAdapter. The other categories are the full list minus the
 * added ones. When the user leaves by back or by choosing a category, saveChange writes the
 * adapter's added list to the account's HTTP cache under "NewsCates" on a background queue. It
 * also posts the new bean on the common event bus, and both steps are skipped when the adapter
 * reports no change.
 */
package callara.client.android.petstar.ui.news;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.NewsCatesBean;
import callara.client.android.library.http.bean.NewsCatesListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.event.NewsCatesUpdateEvent;
import callara.client.android.petstar.ui.news.adapter.NewsCateAdapter;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.executor.AsyncQueueExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits the news categories shown as tabs: the added ones (reordered by dragging, removed in
 * edit mode) and the others (added by a tap). Leaving saves a changed order to the categories'
 * cache and posts NewsCatesUpdateEvent; tapping a category returns it with RESULT_CATEGORY.
 */
public class NewsCategoryActivity extends PetstarActivity {

    /**
     * The result code NewsFragment reads the chosen "categoryId" under.
     */
    public static final int RESULT_CATEGORY = 17;

    private NewsCateAdapter mAdapter;
    private NewsCatesListBean mCatesListBean;

    public static void launch(Fragment fragment, long currentCategoryId, NewsCatesListBean catesListBean, int requestCode) {
        // Nothing starts unless the fragment is attached and a category bean is given, because the
        // screen finishes at once without one.
        if (fragment != null && fragment.getActivity() != null && catesListBean != null) {
            fragment.startActivityForResult(new Intent(fragment.getActivity(), NewsCategoryActivity.class)
                    .putExtra("categoryId", currentCategoryId).putExtra("cates", catesListBean), requestCode);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        mCatesListBean = (NewsCatesListBean) getIntent().getSerializableExtra("cates");
        if (mCatesListBean == null) {
            finish();
            return;
        }
        // This is 0 when the extra is absent, and it is handed to the adapter with the grid.
        long currentCategoryId = getIntent().getLongExtra("categoryId", 0);
        setContentView(R.layout.activity_news_category);

        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.news_category_title));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onBackPressed();
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        mAdapter = new NewsCateAdapter(recyclerView, currentCategoryId);
        // saveChange later reads the edited order of these items back through getAddItems.
        mAdapter.setAddItems(mCatesListBean.defaultList);
        mAdapter.setUnAddItems(getUnAddedCates());
        mAdapter.setOnCatesListener(new NewsCateAdapter.OnCatesListener() {
            @Override
            public void onCatesClick(long id) {
                // Saved before finishing, so edits made before the tap are kept along with the
                // chosen id that is returned.
                saveChange();
                setResult(RESULT_CATEGORY, new Intent().putExtra("categoryId", id));
                finish();
            }
        });
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves edit mode.
        if (mAdapter != null && mAdapter.checkAndCancel()) {
            // In edit mode back only ends editing, and nothing is saved until a later back leaves
            // the screen.
            return;
        }
        saveChange();
        super.onBackPressed();
    }

    /**
     * The categories of the full list that are not among the added ones, in the list's order.
     */
    private List<NewsCatesBean> getUnAddedCates() {
        List<NewsCatesBean> unAdded = new ArrayList<>();
        // Without a full list there is nothing to offer, and returning an empty list keeps the
        // adapter from getting null.
        if (mCatesListBean.cateList == null) {
            return unAdded;
        }
        // Matches by categoryId, e.g. a full list of ids 1, 2, 3, 4 with 2 and 4 added gives 1 and
        // 3. The check is a nested scan over both lists.
        for (NewsCatesBean bean : mCatesListBean.cateList) {
            boolean added = false;
            if (mCatesListBean.defaultList != null) {
                for (NewsCatesBean addedBean : mCatesListBean.defaultList) {
                    if (addedBean.categoryId == bean.categoryId) {
                        added = true;
                        break;
                    }
                }
            }
            if (!added) {
                unAdded.add(bean);
            }
        }
        return unAdded;
    }

    private void saveChange() {
        // Nothing happens when creation ended early or the user changed nothing, so an untouched
        // screen writes no cache and posts no event.
        if (mAdapter == null || !mAdapter.hasChange()) {
            return;
        }
        final NewsCatesListBean newBean = new NewsCatesListBean();
        // The added items are copied into a new list, and the full list is carried over unchanged
        // from the intent's bean.
        newBean.defaultList = new ArrayList<>(mAdapter.getAddItems());
        newBean.cateList = mCatesListBean.cateList;
        // The next load of the categories merges the server's list into this saved order.
        final Account account = getLoginAccount();
        // The account is read on the calling thread and captured, so the background write goes to
        // the account that was active on leaving.
        AsyncQueueExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                account.getHttpCacheStoreManager().saveCache(newBean, "NewsCates");
            }
        });
        // The event is posted right away without waiting for the cache write, so listeners get the
        // new bean directly.
        EventBusUtil.getInstance().getCommonEventBus().post(new NewsCatesUpdateEvent(newBean));
    }
}
