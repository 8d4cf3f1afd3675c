/*
 * Binds one of the user's own text-only expert-help posts into a list row: its title, review count
 * and formatted createTime. The views are found once in onBindViews and filled on each
 * onUpdateViews when an expert-help bean is present.
 */
package callara.client.android.petstar.ui.person.me.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.PosterBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;

public class MyPosterHelpItem extends AdapterItem<PosterBean> {
    public TextView content;
    public TextView reviewNum;
    public TextView time;
    @Override
    public int getLayoutResId() {
        return R.layout.my_poster_list_item_expert_help;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        content = (TextView) root.findViewById(R.id.content);
        reviewNum = (TextView) root.findViewById(R.id.reviewnum);
        time = (TextView) root.findViewById(R.id.time);
    }

    @Override
    public void onUpdateViews(PosterBean model, int position) {
        super.onUpdateViews(model, position);
        ExpertHelpBean data = model.getExpertHelpBean();
        // Without an expert-help bean, the row keeps its previous text.
        if (data != null) {
            content.setText(data.title);
            // The count is an int converted with String.valueOf, not used as a resource id, so 0
            // shows as "0".
            reviewNum.setText(String.valueOf(data.reviewCount));
            time.setText(PetTimeUtils.timeFormat(data.createTime));
        }
    }

    @Override
    public void onClickItem(PosterBean model, int position) {

    }

    @Override
    public void onLongClickItem(PosterBean model, int position) {

    }
}
