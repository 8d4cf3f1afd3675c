/*
 * Displays a list of help categories supplied by the caller and opens the expert help screen for
 * the tapped category. launch puts the list into the intent as a Serializable extra. onSafeCreate
 * reads the list back and, only when it is present, sets up the title bar and attaches the
 * adapter. The inner adapter draws each row from that list through a ViewHolder reused across
 * recycled views.
 */
package callara.client.android.petstar.ui.services.help;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import callara.client.android.library.bean.HelpCategoryBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

import java.io.Serializable;
import java.util.List;

public class CategoryListActivity extends PetstarActivity {
    /**
     * Set only from the launching intent. The adapter reads it directly, so it must be non-null
     * whenever the adapter is attached to a list.
     */
    private List<HelpCategoryBean> mHelpCategoryBeanList;
    private final CategoryAdapter mAdapter = new CategoryAdapter();

    private LayoutInflater mLayoutInflater;

    private static final String CATEGORYLIST = "category_list";

    /**
     * Does nothing for a null activity. The cast throws ClassCastException if the passed List
     * implementation is not Serializable.
     */
    public static void launch(Activity activity, List<HelpCategoryBean> item) {
        if(activity != null) {
            Intent intent = new Intent(activity, CategoryListActivity.class);
            intent.putExtra(CATEGORYLIST, (Serializable) item);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        Intent intent = getIntent();
        mHelpCategoryBeanList = (List<HelpCategoryBean>) intent.getSerializableExtra(CATEGORYLIST);
        // With no list in the intent the screen keeps only its layout, with no title bar setup and
        // no adapter, so getCount never runs against a null list.
        if (mHelpCategoryBeanList != null) {
            mLayoutInflater = LayoutInflater.from(this);
            initTitleBar();

            ListView mRecyclerView = (ListView) findViewById(R.id.recycler_view);
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped row's bean is fetched from the adapter by position, and its type
                    // field is what gets passed to ExpertHelpClassifyActivity.launch.
                    HelpCategoryBean item = (HelpCategoryBean) parent.getAdapter().getItem(position);
                    if (item != null) {
                        ExpertHelpClassifyActivity.launch(getActivity(), item.type);
                    }
                }
            });
        }
    }

    private void initTitleBar() {
        TitleBar mTitleBar = ((TitleBar) findViewById(R.id.titleBar));
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_99));
        // Tapping the back view closes this screen.
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }


    private class CategoryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mHelpCategoryBeanList.size();
        }

        @Override
        public HelpCategoryBean getItem(int position) {
            return mHelpCategoryBeanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so rows are told apart only by position, as the click
            // handler does.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when the ListView offers no view to recycle. The holder is
            // stored as the view's tag so later binds skip the findViewById lookups.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.activity_category_list_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            HelpCategoryBean data = getItem(position);
            // All three fields are rebound on every call because a recycled view still shows the
            // previous row's data. The icon passes through the WebP 320 URL helper before being
            // parsed into a Uri.
            holder.icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP320PicUrl(data.icon)));

            holder.name.setText(data.name);

            holder.content.setText(data.content);
            return convertView;
        }
    }

    /**
     * Caches the three child views of a category row, looked up once when the row is inflated.
     */
    private class ViewHolder {
        public FrescoImageView icon;
        public TextView name;
        public TextView content;

        public ViewHolder(View rootView) {
            icon = (FrescoImageView) rootView.findViewById(R.id.icon);
            name = (TextView) rootView.findViewById(R.id.name);
            content = (TextView) rootView.findViewById(R.id.content);
        }
    }
}
