/*
 * Binds one mate listing row showing a pet's icon, its name with a sex icon, its age, a breed
 * badge, post text, post time and a distance line. onBindViews finds the views once, and each
 * onUpdateViews refills them. Every optional part is shown or hidden explicitly on each update
 * because rows are reused. The subclass fills in the distance through showDistance, which runs
 * during each update with the same model and position. Clicks and long clicks do nothing here.
 */
package callara.client.android.petstar.ui.services.mate.adapteritem;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.MateInfoBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.PetstarTextView;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.uilibrary.widget.RoundLetterView;
import callara.client.android.utils.Helper;

public abstract class MateItem extends AdapterItem<MateInfoBean> {
    public FrescoImageView icon;
    public TextView name;
    public TextView age;
    public RoundLetterView type;
    public PetstarTextView description;
    public ImageView statusIcon;
    public TextView time;
    public TextView distance;

    @Override
    public int getLayoutResId() {
        return R.layout.adopt_pet_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (FrescoImageView) root.findViewById(R.id.icon);
        name = (TextView) root.findViewById(R.id.nickname);
        age = (TextView) root.findViewById(R.id.age);
        type = (RoundLetterView) root.findViewById(R.id.type);
        description = (PetstarTextView) root.findViewById(R.id.description_tv);
        time = (TextView) root.findViewById(R.id.time_tv);
        distance = (TextView) root.findViewById(R.id.distance_tv);
        statusIcon = (ImageView) root.findViewById(R.id.status_icon);
        // The status icon gets its background when the views are bound, but onUpdateViews hides it
        // for every row.
        statusIcon.setBackgroundResource(R.drawable.adopted_status_icon);
    }

    @Override
    public void onUpdateViews(MateInfoBean model, int position) {
        super.onUpdateViews(model, position);
        // model.mateInfo.pet is read without a null check, so every bound model must carry a pet.
        icon.setImageURI(model.mateInfo.pet.getBigIconUri());
        name.setText(model.mateInfo.pet.name);
        age.setText(PetTimeUtils.getPetAge(model.mateInfo.pet.birthday));
        // When isBoy() is true the boy drawable goes to the right of the name; any other result
        // gets the girl drawable.
        ViewUtils.setRightDrawable(name, model.mateInfo.pet.isBoy() ? R.drawable.space_pet_sex_boy : R.drawable.space_pet_sex_girl);
        // Without a breed the badge is hidden, since rows are reused and it would otherwise keep
        // the last text and colour set on it.
        if (model.mateInfo.pet.breed != null) {
            type.setVisibility(View.VISIBLE);
            type.setTitleText(model.mateInfo.pet.breed.name);
            // The breed's colour string is parsed with R.color.vi passed as the fallback, and the
            // same colour is used for both the badge background and its title.
            type.setBackgroundColor(Helper.parseColor(model.mateInfo.pet.breed.color, ContextCompat.getColor(BaseApplication.app, R.color.vi)));
            type.setTitleColor(Helper.parseColor(model.mateInfo.pet.breed.color, ContextCompat.getColor(BaseApplication.app, R.color.vi)));
        } else {
            type.setVisibility(View.GONE);
        }
        // Null or empty content hides the description rather than leaving text from a previously
        // bound row.
        if (!TextUtils.isEmpty(model.mateInfo.content)) {
            description.setVisibility(View.VISIBLE);
            description.setText(model.mateInfo.content);
        } else {
            description.setVisibility(View.GONE);
        }

        // The time text is set only for a positive createTime; zero or less leaves the text view
        // untouched.
        if (model.mateInfo.createTime > 0) {
            time.setText(PetTimeUtils.timeFormat(model.mateInfo.createTime));
        }
        // Subclasses fill the distance view here, after the other fields are set.
        showDistance(model, position);
        statusIcon.setVisibility(View.GONE);
    }

    public abstract void showDistance(MateInfoBean model, int position);

    @Override
    public void onClickItem(MateInfoBean model, int position) {
    }

    @Override
    public void onLongClickItem(MateInfoBean model, int position) {
    }
}
