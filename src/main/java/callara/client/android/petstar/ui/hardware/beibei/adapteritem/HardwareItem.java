/*
 * Row for one pet in the hardware list. It binds the pet's icon and name and derives a status
 * line, a battery icon and an overlay badge from the pet's device info. onBindViews caches the
 * child views, and onUpdateViews fills them for each bound PetBean. The subclass decides through
 * isLineVisible whether the divider shows. Because rows are reused, each branch of onUpdateViews
 * sets the visibility of the views it depends on again rather than relying on earlier state.
 */
package callara.client.android.petstar.ui.hardware.beibei.adapteritem;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.bean.PetBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.FrescoImageView;

public abstract class HardwareItem extends AdapterItem<PetBean>{

    TextView more;
    FrescoImageView petIcon;
    TextView petName;
    TextView stateText;
    ImageView powerState;
    View line;
    View offlineView;

    public HardwareItem() {
    }

    @Override
    public void onBindViews(View itemView) {
        super.onBindViews(itemView);
        offlineView = itemView.findViewById(R.id.offline_view);
        more = (TextView)itemView.findViewById(R.id.more);
        petIcon = (FrescoImageView) itemView.findViewById(R.id.pet_icon);
        petName = (TextView) itemView.findViewById(R.id.name);
        stateText = (TextView) itemView.findViewById(R.id.state_text);
        powerState = (ImageView) itemView.findViewById(R.id.power_state);
        line = itemView.findViewById(R.id.line);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.hardware_list_item;
    }

    @Override
    public void onClickItem(PetBean petBean, int position) {

    }

    @Override
    public void onLongClickItem(PetBean petBean, int position) {

    }

    @Override
    public void onUpdateViews(PetBean petBean, int position) {
        super.onUpdateViews(petBean, position);

        petIcon.setImageURI(petBean.getBigIconUri());
        petName.setText(petBean.name);
        // A missing deviceInfo and an onlineStatus of 3 both fall into the final branch, which
        // shows the hardware_unbound_icon badge and the pet_text_1463 link text. Any other status
        // is split into 1 versus the rest.
        if(petBean.deviceInfo != null && petBean.deviceInfo.onlineStatus != 3){
           // Status 1 is the only case that hides the overlay and shows the battery level. Every
           // other status here shows the hardware_offline_icon badge and hides the battery icon.
           if(petBean.deviceInfo.onlineStatus == 1){
               more.setText("");
               offlineView.setVisibility(View.GONE);
               stateText.setText(PetStringUtil.getString(R.string.pet_text_104));
               setPowerIcon(petBean.deviceInfo.electricity);
               more.setOnClickListener(null);
            }else{
               more.setText("");
               stateText.setText(PetStringUtil.getString(R.string.pet_text_1028));
               powerState.setVisibility(View.GONE);
               offlineView.setBackgroundResource(R.drawable.hardware_offline_icon);
               offlineView.setVisibility(View.VISIBLE);
               more.setOnClickListener(null);
           }
        }else{
            stateText.setText(PetStringUtil.getString(R.string.pet_text_318));
            powerState.setVisibility(View.GONE);
            more.setText(PetStringUtil.getString(R.string.pet_text_1463));
            offlineView.setBackgroundResource(R.drawable.hardware_unbound_icon);
            offlineView.setVisibility(View.VISIBLE);
        }
        // Set on every bind so a reused row does not keep the previous pet's divider state.
        line.setVisibility(isLineVisible()? View.VISIBLE:View.GONE);
    }

    /**
     * 设置电量图标
     */
    private void setPowerIcon(int electricity){
        powerState.setVisibility(View.VISIBLE);
        // Picks one of five icons in steps of 20: up to 20 gives icon1, 21 to 40 gives icon2, and
        // so on up to 100 for icon5, so 55 shows icon3. Values at or below 20, including
        // negatives, get icon1. A value above 100 matches no branch, so the view keeps whatever
        // image it had while still being made visible.
        if(electricity <= 20) {
            powerState.setImageResource(R.drawable.location_power_icon1);
        } else if(electricity <= 40) {
            powerState.setImageResource(R.drawable.location_power_icon2);
        } else if(electricity <= 60) {
            powerState.setImageResource(R.drawable.location_power_icon3);
        } else if(electricity <= 80) {
            powerState.setImageResource(R.drawable.location_power_icon4);
        } else if(electricity <= 100) {
            powerState.setImageResource(R.drawable.location_power_icon5);
        }
    }

    /**
     * 分割线是否显示
     */
    public abstract boolean isLineVisible();
}
