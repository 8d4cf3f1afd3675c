/*
 * Binds one favorited moment that carries pictures into a list row: the author's avatar and
 * display name, the post text, a thumbnail of its first picture and the formatted createTime of
 * the collect record. In edit mode a checkbox replaces the avatar. The checkbox starts from
 * isDelete, and each toggle calls delete or unDelete and then refreshAllCheckedButtonStatus, so
 * the subclass holds all selection state. onBindViews must run before onUpdateViews, because the
 * latter writes into the views the former looks up.
 */
package callara.client.android.petstar.ui.person.me.adapteritem;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.CollectBean;
import callara.client.android.library.bean.MomentsPostBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

public abstract class MyFavoriteMomentImageItem extends AdapterItem<CollectBean> {

    public UserAvatarView icon;

    public CheckBox checkBox;

    public TextView title;

    public TextView content;

    public TextView time;

    public FrescoImageView image;

    @Override
    public int getLayoutResId() {
        return R.layout.my_facorite_list_item_moment_image_post;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (UserAvatarView) root.findViewById(R.id.icon);
        checkBox = (CheckBox) root.findViewById(R.id.check);
        title = (TextView) root.findViewById(R.id.title);
        content = (TextView) root.findViewById(R.id.content);
        time = (TextView) root.findViewById(R.id.time);
        // Limits the name width to the screen width minus 130 dp, once per inflated view; on a
        // 1080-pixel screen where dp2px returns 390, the limit is 690 pixels.
        title.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 130));
        image = (FrescoImageView) root.findViewById(R.id.image);
    }

    @Override
    public void onUpdateViews(CollectBean model, int position) {
        super.onUpdateViews(model, position);

        time.setText(PetTimeUtils.timeFormat(model.createTime));
        // setChecked fires an attached listener when the state changes, so the listener is removed
        // first; otherwise rebinding a recycled row would call delete or unDelete for a model the
        // user never touched.
        checkBox.setOnCheckedChangeListener(null);
        if (isEditMode()) {
            checkBox.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the layout space of both views as they swap.
            icon.setVisibility(View.INVISIBLE);
            if(isDelete(model)) {
                checkBox.setChecked(true);
            }else {
                checkBox.setChecked(false);
            }
            checkBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
        } else {
            checkBox.setVisibility(View.INVISIBLE);
            icon.setVisibility(View.VISIBLE);
        }
        MomentsPostBean data = model.getMomentPostBean();
        // Without a moment bean, only the time and checkbox are refreshed.
        if (data != null) {
            if (model.user != null) {
                icon.setImageURI(model.user.getBigIconUri(), model.user.isAuthFlag(), model.user.isAuthFlagSpecial());
                title.setText(model.user.getDisplayName());
            }
            if (data.hasImage()) {
                // Only the first entry of imageUrls is shown, passed through getWebP160PicUrl
                // before parsing.
                image.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(data.imageUrls.get(0).image)));
            }
            content.setText(data.content);
        }
    }

    @Override
    public void onClickItem(CollectBean model, int position) {

    }

    @Override
    public void onLongClickItem(CollectBean model, int position) {

    }

    /**
     * Inside the listener, model is the item's inherited field, read at the moment the box
     * changes.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(isChecked) {
                delete(model);
            }else {
                unDelete(model);
            }
            refreshAllCheckedButtonStatus();
        }
    };

    /**
     * Subclass hooks: isEditMode and isDelete are read on every bind, while delete, unDelete and
     * refreshAllCheckedButtonStatus are called only from the checkbox listener.
     */
    public abstract boolean isEditMode();

    public abstract boolean isDelete(CollectBean collectBean);

    public abstract void delete(CollectBean collectBean);

    public abstract void unDelete(CollectBean collectBean);

    public abstract void refreshAllCheckedButtonStatus();

}
