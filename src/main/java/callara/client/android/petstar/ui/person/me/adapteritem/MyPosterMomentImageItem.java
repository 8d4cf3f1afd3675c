/*
 * Renders a row of the user's poster list for a moment post with pictures. onBindViews caches the
 * image, text and time views, and onUpdateViews fills them from the PosterBean's MomentsPostBean.
 * With no MomentsPostBean the row is left as it was.
 */
package callara.client.android.petstar.ui.person.me.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.MomentsPostBean;
import callara.client.android.library.bean.PosterBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public class MyPosterMomentImageItem extends AdapterItem<PosterBean> {

    private FrescoImageView mImage;
    private TextView mContent;
    private TextView mTime;

    @Override
    public int getLayoutResId() {
        return R.layout.my_poster_list_item_moment_image;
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
        MomentsPostBean data = model.getMomentsPostBean();
        if (data != null) {
            // Only the first entry's image URL is loaded, at the 160 WebP size. When hasImage is
            // false the image view is not touched and keeps whatever it last showed.
            if (data.hasImage()) {
                mImage.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(data.imageUrls.get(0).image)));
            }
            mContent.setText(data.content);
            // createTime is turned into display text by PetTimeUtils.timeFormat.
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
