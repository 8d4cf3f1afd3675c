/*
 * List row for one score task that shows its icon, its name with progress and its coin reward.
 * onBindViews caches the views, and onUpdateViews fills them for each position. A completion mark
 * appears when the finish count reaches the limit, and clicks do nothing.
 */
package callara.client.android.petstar.ui.coin.adapteritem;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.bean.ScoreTaskBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public class ScoreTaskItem extends AdapterItem<ScoreTaskBean> {

    public FrescoImageView icon;
    public ImageView taskComplete;
    public TextView name;
    public TextView score;

    @Override
    public int getLayoutResId() {
        return R.layout.score_task_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (FrescoImageView) root.findViewById(R.id.icon);
        taskComplete = (ImageView) root.findViewById(R.id.shop_task_complete);
        name = (TextView) root.findViewById(R.id.name);
        score = (TextView) root.findViewById(R.id.score);
    }

    @Override
    public void onUpdateViews(ScoreTaskBean model, int position) {
        super.onUpdateViews(model, position);
        // The icon string is parsed as-is, unlike the order row, which passes its icon through
        // ImageDisplayer first.
        icon.setImageURI(UriUtils.parseUri(model.icon));
        // The progress is appended to the name, so a task done 2 of 5 times reads "name (2/5)".
        name.setText(model.taskName + " (" + model.finishCount + "/" + model.limit + ")");
        score.setText(String.valueOf(model.coinCount));
        // The check is strict equality, so the mark shows only when finishCount equals limit
        // exactly; a count above the limit hides it.
        if (model.finishCount == model.limit) {
            taskComplete.setVisibility(View.VISIBLE);
        } else {
            taskComplete.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClickItem(ScoreTaskBean model, int position) {

    }

    @Override
    public void onLongClickItem(ScoreTaskBean model, int position) {

    }
}
