/*
 * Shows one saved city-service shop in the favourites list, with the same edit-mode checkbox that
 * takes the place of the avatar. Unlike the other favourite rows, this one does not read the
 * poster user. The avatar is a fixed bundled icon and the title is a fixed string, while the shop
 * details supply the image and the name. Selection changes go through the abstract delete,
 * unDelete and refreshAllCheckedButtonStatus methods, and isDelete restores the checkbox on each
 * edit-mode bind.
 */
package callara.client.android.petstar.ui.person.me.adapteritem;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.CollectBean;
import callara.client.android.library.http.bean.BusinessInfoBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.support.FrescoUtils;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

public abstract class MyFavoriteCityShopItem extends AdapterItem<CollectBean> {

    public UserAvatarView icon;
    public CheckBox checkBox;
    public TextView title;
    public TextView content;
    public TextView time;
    public FrescoImageView image;

    @Override
    public int getLayoutResId() {
        return R.layout.my_facorite_list_item_shop;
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
        image = (FrescoImageView) view.findViewById(R.id.image);
    }

    /**
     * A tick marks the currently bound item and an untick unmarks it. Either way,
     * refreshAllCheckedButtonStatus follows, so it sees the new selection.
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
        // Detached first so that restoring the checkbox state below does not call delete or
        // unDelete.
        checkBox.setOnCheckedChangeListener(null);

        if (isEditMode()) {
            checkBox.setVisibility(View.VISIBLE);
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

        // Shop details come from getBusinessInfoBean. When they are null, the avatar, image, title
        // and content are not touched in this bind.
        BusinessInfoBean bean = model.getBusinessInfoBean();
        if (bean != null) {
            // The avatar shows a bundled drawable converted to a URI, with both auth flags false.
            icon.setImageURI(FrescoUtils.getUriFromRes(R.drawable.card_city_service),false,false);
            // An empty or null shop icon falls back to a local placeholder drawable instead of a
            // network URL.
            if (!TextUtils.isEmpty(bean.icon)) {
                image.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(bean.icon)));
            } else {
                image.setImageResource(R.drawable.ic_shop_fail_default);
            }
            // The title is the same string resource for every shop; the shop's name goes into
            // content.
            title.setText(PetStringUtil.getString(R.string.pet_text_1193));
            content.setText(bean.name);
        }
    }

    @Override
    public void onClickItem(CollectBean model, int position) {
    }

    @Override
    public void onLongClickItem(CollectBean model, int position) {
    }

    /**
     * Consulted on each edit-mode bind to restore whether this item is ticked.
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
