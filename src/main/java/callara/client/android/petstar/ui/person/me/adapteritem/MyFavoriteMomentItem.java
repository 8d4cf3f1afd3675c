/*
 * Binds one favorited text moment into a list row: the author's avatar and display name, the post
 * text and the formatted createTime of the collect record, with no thumbnail. In edit mode a
 * checkbox takes the avatar's place, seeded from isDelete. Toggling it calls delete or unDelete,
 * then refreshAllCheckedButtonStatus, leaving all selection state to the subclass. Views found in
 * onBindViews are reused by every later onUpdateViews call.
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
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.utils.ScreenUtils;

public abstract class MyFavoriteMomentItem extends AdapterItem<CollectBean> {

    public UserAvatarView icon;

    public CheckBox checkBox;

    public TextView title;

    public TextView content;

    public TextView time;

    @Override
    public int getLayoutResId() {
        return R.layout.my_facorite_list_item_moment_post;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (UserAvatarView) root.findViewById(R.id.icon);
        checkBox = (CheckBox) root.findViewById(R.id.check);
        title = (TextView) root.findViewById(R.id.title);
        content = (TextView) root.findViewById(R.id.content);
        time = (TextView) root.findViewById(R.id.time);
        // The name is capped at the screen width minus 130 dp, so a 1080-pixel screen where dp2px
        // gives 390 allows 690 pixels.
        title.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 130));
    }

    @Override
    public void onUpdateViews(CollectBean model, int position) {
        super.onUpdateViews(model, position);
        time.setText(PetTimeUtils.timeFormat(model.createTime));
        // Detached before setChecked so that restoring a recycled row's state does not reach
        // delete or unDelete.
        checkBox.setOnCheckedChangeListener(null);
        if (isEditMode()) {
            checkBox.setVisibility(View.VISIBLE);
            // Both views keep their space because INVISIBLE, unlike GONE, still takes part in
            // layout.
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
        // A missing moment bean leaves the avatar, name and text as they were last bound.
        if (data != null) {
            if (model.user != null) {
                icon.setImageURI(model.user.getBigIconUri(), model.user.isAuthFlag(), model.user.isAuthFlagSpecial());
                title.setText(model.user.getDisplayName());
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
     * model here is the inherited field, read when the check changes rather than captured at bind
     * time.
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
     * isEditMode and isDelete drive each bind, and the other three hooks run only from the
     * checkbox listener, delete or unDelete first and the refresh after.
     */
    public abstract boolean isEditMode();

    public abstract boolean isDelete(CollectBean collectBean);

    public abstract void delete(CollectBean collectBean);

    public abstract void unDelete(CollectBean collectBean);

    public abstract void refreshAllCheckedButtonStatus();
}
