/*
 * Shows one saved mate post in the favourites list, with a checkbox that takes the place of the
 * poster's avatar in edit mode. onUpdateViews fills the time and, when mate details exist, the
 * avatar, title, first-image thumbnail and text. Checkbox ticks go to delete or unDelete for the
 * bound item, followed by refreshAllCheckedButtonStatus. isDelete restores the tick on each
 * edit-mode bind, so the selection is held by the hosting screen.
 */
package callara.client.android.petstar.ui.person.me.adapteritem;

import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.CollectBean;
import callara.client.android.library.bean.MateDetailBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

public abstract class MyFavoriteMateItem extends AdapterItem<CollectBean> {

    public UserAvatarView icon;
    public CheckBox checkBox;
    public TextView title;
    public TextView content;
    public TextView time;
    public FrescoImageView image;

    @Override
    public int getLayoutResId() {
        return R.layout.my_facorite_list_item_mate;
    }

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        icon = (UserAvatarView) view.findViewById(R.id.icon);
        checkBox = (CheckBox) view.findViewById(R.id.check);
        title = (TextView) view.findViewById(R.id.title);
        content = (TextView) view.findViewById(R.id.content);
        time = (TextView) view.findViewById(R.id.time);
        // The title is capped at the screen width minus 130 dp; for example, 1080 px minus 390 px
        // leaves 690 px.
        title.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 130));
        image = (FrescoImageView) view.findViewById(R.id.image);
    }

    /**
     * Acts on the inherited model field, so a tick applies to the item the row currently shows.
     * The refresh call follows the selection change.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                delete(model);
            } else {
                unDelete(model);
            }
            refreshAllCheckedButtonStatus();
        }
    };

    @Override
    public void onUpdateViews(CollectBean model, int position) {
        super.onUpdateViews(model, position);
        time.setText(PetTimeUtils.timeFormat(model.createTime));
        // Detached before setChecked so that restoring the state does not add or remove the item
        // from the selection.
        checkBox.setOnCheckedChangeListener(null);

        if (isEditMode()) {
            checkBox.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the avatar's space in the layout.
            icon.setVisibility(View.INVISIBLE);
            if(isDelete(model)){
                checkBox.setChecked(true);
            }else{
                checkBox.setChecked(false);
            }
            checkBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
        } else {
            checkBox.setVisibility(View.INVISIBLE);
            icon.setVisibility(View.VISIBLE);
        }

        // Mate details come from getMateDetailBean. When they are null, the avatar, title, image
        // and content are not touched in this bind.
        MateDetailBean bean = model.getMateDetailBean();
        if (bean != null) {
            // Avatar and title are set only when the poster user is present.
            if (model.user != null) {
                icon.setImageURI(model.user.getBigIconUri(), model.user.isAuthFlag(), model.user.isAuthFlagSpecial());
                title.setText(model.user.getDisplayName());
            }
            // Shows the first image as a 160 WebP thumbnail. When the list is empty the image view
            // is cleared.
            if (bean.imageUrls != null && bean.imageUrls.size() > 0) {
                image.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(bean.imageUrls.get(0))));
            } else {
                image.setImageURI((Uri) null);
            }
            // The content line shows the mate post's own text.
            content.setText(bean.content);
        }
    }

    @Override
    public void onClickItem(CollectBean model, int position) {
    }

    @Override
    public void onLongClickItem(CollectBean model, int position) {
    }

    /**
     * Asked on each edit-mode bind whether this item is already selected.
     */
    public abstract boolean isDelete(CollectBean model);

    public abstract void delete(CollectBean model);

    public abstract void unDelete(CollectBean model);

    /**
     * Called after every checkbox toggle, once delete or unDelete has run.
     */
    public abstract void refreshAllCheckedButtonStatus();

    /**
     * Read once per bind to choose between showing the checkbox and showing the avatar.
     */
    public abstract boolean isEditMode();

}
