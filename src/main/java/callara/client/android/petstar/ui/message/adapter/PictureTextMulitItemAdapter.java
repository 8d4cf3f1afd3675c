/*
 * Feeds a list widget with picture-and-text rows. Each PictureTextInfoBean becomes one inflated
 * row with an optional icon and an HTML-rendered title. The icon is loaded from the URL that
 * ImageDisplayer.getWebP160PicUrl builds from the bean's icon field. Rows are recycled through
 * convertView, and an ItemViewHolder cached in the view tag means the two child lookups run once
 * per inflated row.
 */
package callara.client.android.petstar.ui.message.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import callara.client.android.library.bean.PictureTextInfoBean;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

public class PictureTextMulitItemAdapter extends BaseAdapter {

    /**
     * Held by reference as passed in. A null list is treated as empty: getCount returns 0, so
     * getView is never asked for a row.
     */
    private List<PictureTextInfoBean> mPictureTextInfoBean;
    private LayoutInflater mLayoutInflater;

    public PictureTextMulitItemAdapter (List<PictureTextInfoBean> pictureTextInfoBean, LayoutInflater layoutInflater) {
        mPictureTextInfoBean = pictureTextInfoBean;
        mLayoutInflater = layoutInflater;
    }

    @Override
    public int getCount() {
        return mPictureTextInfoBean == null ? 0 : mPictureTextInfoBean.size();
    }

    @Override
    public PictureTextInfoBean getItem(int position) {
        return mPictureTextInfoBean == null ? null : mPictureTextInfoBean.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        if (convertView == null) {
            // Passing null as the root means layout params declared on the row layout's root are
            // not applied. The holder is built only here and is read back from the tag when the
            // view is recycled.
            convertView = mLayoutInflater.inflate(R.layout.chat_picture_text_list_item_multiterm_layout, null);
            holder = new ItemViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        PictureTextInfoBean pictureTextInfoBean = getItem(position);
        // TextUtils.isEmpty is true for both null and "", so either one hides the icon. The else
        // branch must set VISIBLE again because a recycled row may have been hidden for an earlier
        // item.
        if (TextUtils.isEmpty(pictureTextInfoBean.icon)) {
            holder.icon.setVisibility(View.GONE);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(pictureTextInfoBean.icon)));
        }
        // The title goes through Helper.fromHtml rather than being set as plain text.
        holder.title.setText(Helper.fromHtml(pictureTextInfoBean.title));
        return convertView;
    }

    private class ItemViewHolder {
        public FrescoImageView icon;
        public TextView title;

        public ItemViewHolder(View root) {
            icon = (FrescoImageView) root.findViewById(R.id.layout_icon);
            title = (TextView) root.findViewById(R.id.layout_title);
        }
    }
}
