/*
 * Shows one saved expert-help post without an image, in the favourites list. In edit mode, a
 * checkbox takes the place of the poster's avatar. When help details are present, the poster user
 * fills the avatar and title, and the post's title fills the content line. Ticking or unticking
 * calls delete or unDelete for the bound item and then refreshAllCheckedButtonStatus; isDelete
 * restores the tick when the row is rebound.
 */
package callara.client.android.petstar.ui.person.me.adapteritem;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.CollectBean;
import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.utils.ScreenUtils;

public abstract class MyFavoriteHelpItem extends AdapterItem<CollectBean> {

    public UserAvatarView icon;
    public CheckBox checkBox;
    public TextView title;
    public TextView content;
    public TextView time;

    @Override
    public int getLayoutResId() {
        return R.layout.my_facorite_list_item_expert_help;
    }

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        icon = (UserAvatarView) view.findViewById(R.id.icon);
        checkBox = (CheckBox) view.findViewById(R.id.check);
        title = (TextView) view.findViewById(R.id.title);
        content = (TextView) view.findViewById(R.id.content);
        time = (TextView) view.findViewById(R.id.time);
        // The title is capped at the screen width minus 130 dp, which is 690 px on a 1080 px
        // screen where 130 dp is 390 px.
        title.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 130));
    }

    /**
     * Uses the inherited model field, so the tick applies to the row's current item. The refresh
     * call runs after the selection has changed.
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
        // Detached so that setting the checkbox during a rebind does not alter the selection.
        checkBox.setOnCheckedChangeListener(null);

        if (isEditMode()) {
            checkBox.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the avatar's space in the layout, unlike GONE.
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

        // Help details come from getExpertHelpBean. When they are null, the avatar, title and
        // content are left as they were.
        ExpertHelpBean bean = model.getExpertHelpBean();
        if (bean != null) {
            // model.user may be null even with help details present, as in the image variant.
            if (model.user != null) {
                icon.setImageURI(model.user.getBigIconUri(), model.user.isAuthFlag(), model.user.isAuthFlagSpecial());
                title.setText(model.user.getDisplayName());
            }
            // The content line shows the help post's title.
            content.setText(bean.title);
        }
    }

    @Override
    public void onClickItem(CollectBean model, int position) {
    }

    @Override
    public void onLongClickItem(CollectBean model, int position) {
    }

    /**
     * Consulted on each edit-mode bind to restore the checkbox.
     */
    public abstract boolean isDelete(CollectBean model);

    public abstract void delete(CollectBean model);

    public abstract void unDelete(CollectBean model);

    /**
     * Called after every checkbox toggle.
     */
    public abstract void refreshAllCheckedButtonStatus();

    public abstract boolean isEditMode();

}
