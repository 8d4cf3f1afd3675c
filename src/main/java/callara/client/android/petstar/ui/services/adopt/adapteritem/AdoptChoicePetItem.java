/*
 * Binds a PetBean to one row of the adopt pet-choice list. onBindViews looks up the icon, name,
 * age and breed-badge views once, and onUpdateViews fills them from the model each time a row is
 * shown. A subclass supplies checkAdopted, which onUpdateViews calls last for every row, while
 * click and long-click do nothing here.
 */
package callara.client.android.petstar.ui.services.adopt.adapteritem;

import android.support.v4.content.ContextCompat;
import android.view.View;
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

public abstract class AdoptChoicePetItem extends AdapterItem<PetBean> {

    public FrescoImageView icon;
    public TextView name;
    public TextView age;
    public RoundLetterView type;

    @Override
    public int getLayoutResId() {
        return R.layout.adopt_choice_pet_list_item;
    }

    @Override
    public void onBindViews(View itemView) {
        super.onBindViews(itemView);
        icon = (FrescoImageView) itemView.findViewById(R.id.icon);
        name = (TextView) itemView.findViewById(R.id.nickname);
        age = (TextView) itemView.findViewById(R.id.age);
        type = (RoundLetterView) itemView.findViewById(R.id.type);
    }

    @Override
    public void onUpdateViews(PetBean model, int position) {
        super.onUpdateViews(model, position);
        icon.setImageURI(model.getBigIconUri());
        name.setText(model.name);
        // The age text is worked out from the birthday by PetTimeUtils, not read as a ready-made
        // string from the model.
        age.setText(PetTimeUtils.getPetAge(model.birthday));
        // Both sexes set a drawable, so a recycled row always has the previous pet's sex icon
        // replaced.
        ViewUtils.setRightDrawable(name, model.isBoy()? R.drawable.space_pet_sex_boy : R.drawable.space_pet_sex_girl);

        // Without a breed the type badge is hidden, so it does not keep what a recycled row last
        // showed.
        if (model.breed != null) {
            type.setVisibility(View.VISIBLE);
            type.setTitleText(model.breed.name);
            // Background and title both use the same color, parsed from the breed's color string
            // with the vi color resource, read through the application context, passed as the
            // second argument.
            type.setBackgroundColor(Helper.parseColor(model.breed.color, ContextCompat.getColor(BaseApplication.app, R.color.vi)));
            type.setTitleColor(Helper.parseColor(model.breed.color, ContextCompat.getColor(BaseApplication.app, R.color.vi)));
        } else {
            type.setVisibility(View.GONE);
        }
        // Runs after every view has been filled, so whatever the subclass does to the row for this
        // position comes on top of the bound data.
        checkAdopted(model, position);
    }

    public abstract void checkAdopted(PetBean model, int position);

    @Override
    public void onLongClickItem(PetBean model, int position) {
    }

    @Override
    public void onClickItem(PetBean model, int position) {
    }
}
