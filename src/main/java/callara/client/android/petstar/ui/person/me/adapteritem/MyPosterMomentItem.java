/*
 * Renders a text-only row of the user's poster list for a moment post. onBindViews stores the
 * content, review-count and time views in public fields, and onUpdateViews fills them from the
 * PosterBean's MomentsPostBean, skipping all three when it is null.
 */
package callara.client.android.petstar.ui.person.me.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.MomentsPostBean;
import callara.client.android.library.bean.PosterBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;

public class MyPosterMomentItem extends AdapterItem<PosterBean> {

    public TextView content;
    public TextView reviewNum;
    public TextView time;

    @Override
    public int getLayoutResId() {
        return R.layout.my_poster_list_item_moment;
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
        MomentsPostBean data = model.getMomentsPostBean();
        if (data != null) {
            content.setText(data.content);
            // The count goes through String.valueOf because TextView.setText with an int treats it
            // as a string resource id; 12 reviews shows as "12".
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
