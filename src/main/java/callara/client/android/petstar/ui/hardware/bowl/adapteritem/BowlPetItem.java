/*
 * Row for one pet in the bowl pet list, showing the pet's big icon and name. The state text,
 * action label and overlay are set from the pet's bowlInfo online status. A missing bowlInfo or
 * status 3 gives the overlay case; status 2 shows the bound string; any other status leaves the
 * row blank. Every branch sets the overlay's visibility, and the public view fields stay reachable
 * after binding.
 */
package callara.client.android.petstar.ui.hardware.bowl.adapteritem;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.PetBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.FrescoImageView;

public class BowlPetItem extends AdapterItem<PetBean> {

    Context mContext;
    public FrescoImageView petIcon;
    public TextView more;
    public TextView petName;
    public TextView stateText;
    public View imgOverLayout;

    public BowlPetItem(Context context) {
        mContext = context;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_bowl_pet;
    }

    @Override
    public void onBindViews(View itemView) {
        super.onBindViews(itemView);
        more = (TextView) itemView.findViewById(R.id.more);
        petIcon = (FrescoImageView) itemView.findViewById(R.id.pet_icon);
        petName = (TextView) itemView.findViewById(R.id.name);
        stateText = (TextView) itemView.findViewById(R.id.state_text);
        imgOverLayout = itemView.findViewById(R.id.img_over);
    }

    @Override
    public void onUpdateViews(PetBean model, int position) {
        super.onUpdateViews(model, position);
        // The image is set on every bind, so a recycled row never keeps the previous pet's
        // picture.
        petIcon.setImageURI(model.getBigIconUri());
        petName.setText(model.name);
        // Online status 2 shows the bound state; any other value besides 3 clears the texts and
        // overlay so a recycled row carries nothing over.
        if ((model.bowlInfo != null && model.bowlInfo.onlineStatus != 3)) {
            if (model.bowlInfo.onlineStatus == 2) {
                more.setText("");
                stateText.setText(PetStringUtil.getString(R.string.bound));
                imgOverLayout.setVisibility(View.GONE);
            } else {
                more.setText("");
                stateText.setText("");
                imgOverLayout.setVisibility(View.GONE);
            }
        } else {
            // Reached when bowlInfo is null or onlineStatus is 3, for example a pet with no bowl.
            // It fills both texts with the pet_text_318 and pet_text_1463 strings and shows the
            // overlay.
            stateText.setText(PetStringUtil.getString(R.string.pet_text_318));
            more.setText(PetStringUtil.getString(R.string.pet_text_1463));
            imgOverLayout.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Clicks and long clicks are no-ops in this row.
     */
    @Override
    public void onClickItem(PetBean model, int position) {
    }

    @Override
    public void onLongClickItem(PetBean model, int position) {

    }


}
