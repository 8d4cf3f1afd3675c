/*
 * Shows a list row holding a nested, dash-divided list of related help titles, and hands taps on
 * those titles to a subclass. The constructor fills a private adapter from the list bean's
 * `helps`. `onBindViews` later attaches that adapter to the row's `SimpleListView`. The titles
 * therefore come only from the constructor argument, not from the review model passed to
 * `onUpdateViews`. A tap whose data is an `ExpertHelpBean` is forwarded to the abstract
 * `onSimListItemClick`.
 */
package callara.client.android.petstar.ui.services.help.adapteritem;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.ExpertHelpReviewBean;
import callara.client.android.library.http.bean.GetExpertHelpListBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.SimpleListView;

import java.util.ArrayList;
import java.util.List;

public abstract class ExpertHelpRelativeItem extends AdapterItem<ExpertHelpReviewBean> {
    /**
     * Assigned in `onBindViews`; the adapter's `getView` also uses it as the inflation parent.
     */
    private SimpleListView mSimpleListView;

    private HelpRelativeAdapter mAdapter;

    /**
     * The adapter is filled once, here; if `relative.helps` is null or empty, `setData` returns
     * early and the nested list stays empty.
     */
    public ExpertHelpRelativeItem(GetExpertHelpListBean relative) {
        mAdapter = new HelpRelativeAdapter();
        mAdapter.setData(relative.helps);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_expert_help_relative_layout;
    }

    @Override
    public void onBindViews(View convertView) {
        super.onBindViews(convertView);

        mSimpleListView = (SimpleListView) convertView.findViewById(R.id.simple_list_view);
        mSimpleListView.setDividerView(R.layout.simple_layout_divider_dash);
        mSimpleListView.setAdapter(mAdapter);
        // Taps whose data is not an `ExpertHelpBean` are ignored, so subclasses only ever get help
        // beans.
        mSimpleListView.setOnItemClickListener(new SimpleListView.OnItemClickListener() {
            @Override
            public void onItemClick(Object data, View view, int position) {
                if (data instanceof ExpertHelpBean) {
                    onSimListItemClick((ExpertHelpBean) data);
                }
            }
        });
    }

    @Override
    public void onUpdateViews(ExpertHelpReviewBean model, int position) {
        super.onUpdateViews(model, position);
    }

    @Override
    public void onLongClickItem(ExpertHelpReviewBean model, int position) {

    }

    /**
     * Holds the title view of one nested row; it is stored as the row's tag.
     */
    private class ItemViewHolder {
        public TextView title;

        public ItemViewHolder(View convertView) {
            title = (TextView) convertView.findViewById(R.id.title);
        }
    }

    /**
     * Backs the nested list with a private copy of the help beans; each row shows only the bean's
     * title.
     */
    private class HelpRelativeAdapter extends BaseAdapter {

        private List<ExpertHelpBean> helpBeanList = new ArrayList<>();

        private LayoutInflater inflate = LayoutInflater.from(BaseApplication.app);

        /**
         * Null or empty input returns before clearing, so the current list and any shown rows stay
         * as they were; otherwise the list is replaced in full and a refresh is signalled.
         */
        public void setData(List<ExpertHelpBean> data) {
            if (data == null || data.isEmpty()) {
                return;
            }

            helpBeanList.clear();
            helpBeanList.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return helpBeanList.size();
        }

        @Override
        public ExpertHelpBean getItem(int position) {
            return helpBeanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Passing the list as parent with attachToRoot false lets the row get layout params
            // from that parent without being added to it here.
            convertView = inflate.inflate(R.layout.item_expert_help_relative_list, mSimpleListView, false);
            ItemViewHolder itemViewHolder = new ItemViewHolder(convertView);
            convertView.setTag(itemViewHolder);

            ExpertHelpBean helpBean = getItem(position);
            itemViewHolder.title.setText(helpBean.title);

            return convertView;
        }
    }

    /**
     * Called with the bean behind a tapped title in the nested list.
     */
    public abstract void onSimListItemClick(ExpertHelpBean data);

}
