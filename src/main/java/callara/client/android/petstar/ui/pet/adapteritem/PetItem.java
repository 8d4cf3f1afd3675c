/*
 * Binds one PetBean to a list row. onBindViews looks up the row's views once, and onUpdateViews
 * fills them for each model, so the lookups must run before any update. Subclasses decide the
 * right-hand marker through isChooseMode and getChoosePetId, and they can override the empty click
 * hooks.
 */
package callara.client.android.petstar.ui.pet.adapteritem;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.uilibrary.widget.RoundLetterView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;

public abstract class PetItem extends AdapterItem<PetBean> {
    public FrescoImageView icon;
    public TextView name;
    public TextView age;
    public RoundLetterView type;
    public ImageView rightIcon;

    @Override
    public int getLayoutResId() {
        return R.layout.pet_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (FrescoImageView) root.findViewById(R.id.icon);
        name = (TextView) root.findViewById(R.id.nickname);
        age = (TextView) root.findViewById(R.id.age);
        type = (RoundLetterView) root.findViewById(R.id.type);
        rightIcon = (ImageView) root.findViewById(R.id.right_point_icon);
        // Caps the name width at the screen width minus 140dp for the rest of the row; for
        // example, on a 1080px screen at 3x density the cap is 1080 - 420 = 660px.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 140.0F));
    }

    @Override
    public void onUpdateViews(PetBean model, int position) {
        super.onUpdateViews(model, position);
        icon.setImageURI(model.getBigIconUri());
        name.setText(model.name);
        // isBoy picks the sex drawable, and any pet for which it is false shows the girl drawable.
        ViewUtils.setRightDrawable(name, model.isBoy() ? R.drawable.space_pet_sex_boy : R.drawable.space_pet_sex_girl);
        age.setText(PetTimeUtils.getPetAge(model.birthday));
        // With no breed, the type view is cleared so it does not show the last pet bound to this
        // recycled row.
        if (model.breed != null) {
            type.setTitleText(model.breed.name);
            type.setBackgroundColor(Helper.parseColor(model.breed.color, 0));
            type.setTitleColor(Helper.parseColor(model.breed.color, 0));
        } else {
            type.setTitleText("");
            type.setBackgroundColor(0);
            type.setTitleColor(0);
        }
        // In choose mode only the row whose id equals getChoosePetId shows the check mark, and the
        // other rows hide the marker; outside choose mode every row shows the point icon.
        if (isChooseMode()) {
            if (getChoosePetId() == model.id) {
                rightIcon.setVisibility(View.VISIBLE);
                rightIcon.setBackgroundResource(R.drawable.space_gender_check_light);
            } else {
                rightIcon.setVisibility(View.GONE);
            }
        } else {
            rightIcon.setVisibility(View.VISIBLE);
            rightIcon.setBackgroundResource(R.drawable.icon_point_newpaget);
        }
    }

    @Override
    public void onClickItem(PetBean model, int position) {

    }

    @Override
    public void onLongClickItem(PetBean model, int position) {

    }

    public abstract boolean isChooseMode();

    public abstract long getChoosePetId();
}
