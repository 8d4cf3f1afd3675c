/*
 * Binds an AdoptInfoBean to one row of the adoption listing. The pet's icon, name, sex icon, age
 * and breed badge come from adoptInfo.pet, while the introduction, creation time and status icon
 * come from adoptInfo itself. onBindViews looks up the eight views once and gives the status icon
 * its fixed background. onUpdateViews refills the views on each bind and calls showDistance, which
 * a subclass implements for the distance text. The model must carry non-null adoptInfo and
 * adoptInfo.pet, because both are dereferenced without checks.
 */
package callara.client.android.petstar.ui.services.adopt.adapteritem;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.AdoptInfoBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.PetstarTextView;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.uilibrary.widget.RoundLetterView;
import callara.client.android.utils.Helper;

public abstract class AdoptItem extends AdapterItem<AdoptInfoBean> {

    public FrescoImageView icon;
    public TextView name;
    public TextView age;
    public RoundLetterView type;
    public PetstarTextView description;
    public TextView time;
    public TextView distance;
    public ImageView statusIcon;

    @Override
    public int getLayoutResId() {
        return R.layout.adopt_pet_list_item;
    }

    @Override
    public void onBindViews(View itemView) {
        super.onBindViews(itemView);
        icon = (FrescoImageView) itemView.findViewById(R.id.icon);
        name = (TextView) itemView.findViewById(R.id.nickname);
        age = (TextView) itemView.findViewById(R.id.age);
        type = (RoundLetterView) itemView.findViewById(R.id.type);
        description = (PetstarTextView) itemView.findViewById(R.id.description_tv);
        time = (TextView) itemView.findViewById(R.id.time_tv);
        distance = (TextView) itemView.findViewById(R.id.distance_tv);
        statusIcon = (ImageView) itemView.findViewById(R.id.status_icon);
        // The status icon's image is set here once, so onUpdateViews only has to toggle its
        // visibility.
        statusIcon.setBackgroundResource(R.drawable.adopted_status_icon);
    }

    @Override
    public void onUpdateViews(AdoptInfoBean model, int position) {
        super.onUpdateViews(model, position);
        icon.setImageURI(model.adoptInfo.pet.getBigIconUri());
        name.setText(model.adoptInfo.pet.name);
        age.setText(PetTimeUtils.getPetAge(model.adoptInfo.pet.birthday));
        // isBoy() picks the boy or the girl drawable, so every bind replaces the sex icon left by
        // a recycled row.
        ViewUtils.setRightDrawable(name, model.adoptInfo.pet.isBoy()? R.drawable.space_pet_sex_boy : R.drawable.space_pet_sex_girl);

        // No breed hides the badge, so it does not keep data from a recycled row.
        if (model.adoptInfo.pet.breed != null) {
            type.setVisibility(View.VISIBLE);
            type.setTitleText(model.adoptInfo.pet.breed.name);
            // One color, parsed from the breed's color string with the vi color resource passed as
            // the second argument, is used for both the badge background and its title.
            type.setBackgroundColor(Helper.parseColor(model.adoptInfo.pet.breed.color, ContextCompat.getColor(BaseApplication.app, R.color.vi)));
            type.setTitleColor(Helper.parseColor(model.adoptInfo.pet.breed.color, ContextCompat.getColor(BaseApplication.app, R.color.vi)));
        } else {
            type.setVisibility(View.GONE);
        }

        // A null or empty introduction hides the description view entirely, so no blank gap is
        // left in the row.
        if (!TextUtils.isEmpty(model.adoptInfo.introduce)) {
            description.setVisibility(View.VISIBLE);
            description.setText(model.adoptInfo.introduce);
        } else {
            description.setVisibility(View.GONE);
        }
        // Only a positive createTime is formatted into the time text; zero or a negative value
        // skips the call.
        if (model.adoptInfo.createTime > 0) {
            time.setText(PetTimeUtils.timeFormat(model.adoptInfo.createTime));
        }

        // The subclass fills the distance after the other fields are set and before the status
        // icon is updated.
        showDistance(model,position);
        // The status icon shows only when status is exactly 4, and any other value hides it, so
        // recycled rows are reset either way.
        if(model.adoptInfo.status == 4){
            statusIcon.setVisibility(View.VISIBLE);
        }else{
            statusIcon.setVisibility(View.GONE);
        }
    }

    public abstract void showDistance(AdoptInfoBean model, int position);

    @Override
    public void onLongClickItem(AdoptInfoBean model, int position) {
    }

    @Override
    public void onClickItem(AdoptInfoBean model, int position) {
    }
}
