/*
 * Binds one of the user's own expert-help posts that has pictures into a list row: a thumbnail,
 * the post title and its formatted createTime. onBindViews looks up the three views once, and
 * onUpdateViews fills them only when the post carries an expert-help bean.
 */
package callara.client.android.petstar.ui.person.me.adapteritem;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.PosterBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public class MyPosterHelpImageItem extends AdapterItem<PosterBean> {

    private FrescoImageView mImage;
    private TextView mContent;
    private TextView mTime;

    @Override
    public int getLayoutResId() {
        return R.layout.my_poster_list_item_expert_help_image;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mImage = (FrescoImageView) root.findViewById(R.id.image);
        mContent = (TextView) root.findViewById(R.id.content);
        mTime = (TextView) root.findViewById(R.id.time);
    }

    @Override
    public void onUpdateViews(PosterBean model, int position) {
        super.onUpdateViews(model, position);
        ExpertHelpBean data = model.getExpertHelpBean();
        if (data != null) {
            // When hasImage is true, the first URL in imageUrls is converted with
            // getWebP160PicUrl.
            if (data.hasImage()) {
                mImage.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(data.imageUrls.get(0))));
            } else {
                // Without pictures, Uri.EMPTY is set, so a recycled row drops its earlier
                // thumbnail.
                mImage.setImageURI(Uri.EMPTY);
            }
            // The body view shows the help post's title.
            mContent.setText(data.title);
            mTime.setText(PetTimeUtils.timeFormat(data.createTime));
        }
    }

    @Override
    public void onClickItem(PosterBean model, int position) {

    }

    @Override
    public void onLongClickItem(PosterBean model, int position) {

    }
}
