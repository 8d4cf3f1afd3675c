/*
 * Binds one bowl device row from a BowlInfo: a fixed default bowl icon, the bind_sure string as
 * the action label, and a title. The title is the device name, or the id when the name is empty.
 * Views are looked up once in onBindViews and refilled in onUpdateViews for each model. Clicks and
 * long clicks do nothing here.
 */
package callara.client.android.petstar.ui.hardware.bowl.adapteritem;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.BowlInfo;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.java.UriUtils;

public class BowlDeviceItem extends AdapterItem<BowlInfo> {

    /**
     * Held only to resolve the label string in onUpdateViews.
     */
    Context mContext;
    View line;
    FrescoImageView petIcon;
    TextView petName;
    TextView more;

    public BowlDeviceItem(Context context) {
        mContext = context;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_bowl_device;
    }

    @Override
    public void onBindViews(View itemView) {
        super.onBindViews(itemView);
        more = (TextView) itemView.findViewById(R.id.more);
        petIcon = (FrescoImageView) itemView.findViewById(R.id.pet_icon);
        petName = (TextView) itemView.findViewById(R.id.name);
        line = itemView.findViewById(R.id.line);
    }

    @Override
    public void onUpdateViews(BowlInfo model, int position) {
        super.onUpdateViews(model, position);
        // The icon comes from the bundled drawable, not from the model, so every row and every
        // recycled row shows the same image.
        petIcon.setImageURI(UriUtils.newWithResourceId(R.drawable.ic_default_bowl));
        more.setText(mContext.getString(R.string.bind_sure));
        // If StringUtils.isEmpty judges the name empty, the id is shown instead, so a device with
        // name "" and id "A1" reads "A1".
        petName.setText(StringUtils.isEmpty(model.name) ? model.id : model.name);
    }

    /**
     * Taps are left to whoever hosts the list.
     */
    @Override
    public void onClickItem(BowlInfo model, int position) {
    }

    @Override
    public void onLongClickItem(BowlInfo model, int position) {
    }

}
