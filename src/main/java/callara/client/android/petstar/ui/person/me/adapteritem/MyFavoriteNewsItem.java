/*
 * Binds one favorited news entry into a list row: the poster's avatar and display name, a
 * thumbnail from the news image and the news title as the body text, plus the formatted createTime
 * of the collect record. In edit mode a checkbox replaces the avatar, seeded from isDelete. Each
 * toggle calls delete or unDelete and then refreshAllCheckedButtonStatus. The subclass keeps the
 * selection set, and this item only reflects it.
 */
package callara.client.android.petstar.ui.person.me.adapteritem;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.CollectBean;
import callara.client.android.library.bean.NewsInfoBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

public abstract class MyFavoriteNewsItem extends AdapterItem<CollectBean> {

    public UserAvatarView icon;

    public CheckBox checkBox;

    public TextView title;

    public TextView content;

    public TextView time;

    public FrescoImageView image;

    @Override
    public int getLayoutResId() {
        return R.layout.my_facorite_list_item_news;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (UserAvatarView) root.findViewById(R.id.icon);
        checkBox = (CheckBox) root.findViewById(R.id.check);
        title = (TextView) root.findViewById(R.id.title);
        content = (TextView) root.findViewById(R.id.content);
        time = (TextView) root.findViewById(R.id.time);
        // Sets the name cap once per inflated view at the screen width minus 130 dp; with a
        // 1080-pixel screen and dp2px returning 390, that is 690 pixels.
        title.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 130));
        image = (FrescoImageView) root.findViewById(R.id.image);
    }

    @Override
    public void onUpdateViews(CollectBean model, int position) {
        super.onUpdateViews(model, position);
        time.setText(PetTimeUtils.timeFormat(model.createTime));
        // Removing the listener first keeps setChecked on a recycled row from calling delete or
        // unDelete.
        checkBox.setOnCheckedChangeListener(null);
        if (isEditMode()) {
            checkBox.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the avatar's space while the checkbox shows in its place.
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
        // The news data comes from getNewsInfoBean; when it is null, only the time and checkbox
        // change.
        NewsInfoBean data = model.getNewsInfoBean();
        if (data != null) {
            // As in the moment rows, model.user may be null, so the avatar and name are set only
            // when a user is present.
            if (model.user != null) {
                icon.setImageURI(model.user.getBigIconUri(), model.user.isAuthFlag(), model.user.isAuthFlagSpecial());
            }
            // Empty or null image clears the recycled view's previous picture.
            if (!TextUtils.isEmpty(data.image)) {
                // The single image field is passed through getWebP160PicUrl and parsed into a Uri.
                image.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(data.image)));
            } else {
                image.setImageURI((Uri) null);
            }
            // The name is written after the thumbnail, under the same null check as the avatar.
            if (model.user != null) {
                title.setText(model.user.getDisplayName());
            }
            // The body view shows the news title, not its content.
            content.setText(data.title);
        }
    }

    @Override
    public void onClickItem(CollectBean model, int position) {

    }

    @Override
    public void onLongClickItem(CollectBean model, int position) {

    }

    /**
     * The listener reads the inherited model field, so it acts on whatever model the item holds
     * when the box is toggled.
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
     * Subclass hooks: the first two are queried on every bind, and delete, unDelete and
     * refreshAllCheckedButtonStatus are invoked from the checkbox listener alone.
     */
    public abstract boolean isEditMode();

    public abstract boolean isDelete(CollectBean collectBean);

    public abstract void delete(CollectBean collectBean);

    public abstract void unDelete(CollectBean collectBean);

    public abstract void refreshAllCheckedButtonStatus();

}
