/*
 * Binds one delivery address to a list row and routes taps on its delete, edit and default-address
 * views to abstract callbacks that the owning screen implements. onBindViews looks up the views,
 * onSetViews attaches one shared click listener to the three tappable views, and onUpdateViews
 * refills the row for each address. A positive getChoiceAddressId() switches the row into a
 * picking mode that marks the chosen address. A value of zero or below gives a management mode,
 * where the default label acts as a set-as-default toggle.
 */
package callara.client.android.petstar.ui.person.me.adapteritem;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.DeliveryAddressBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.ScreenUtils;

public abstract class MyAddressListItem extends AdapterItem<DeliveryAddressBean> {

    public TextView name;
    public TextView phone;
    public TextView address;
    public TextView defaltAddress;
    public TextView deldte;
    public TextView edit;
    private View choiceDefaulIcon;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_my_address_list_item;
    }

    @Override
    public void onBindViews(final View root) {
        super.onBindViews(root);
        name = (TextView) root.findViewById(R.id.name);
        phone = (TextView) root.findViewById(R.id.phone);
        address = (TextView) root.findViewById(R.id.address);
        defaltAddress = (TextView) root.findViewById(R.id.default_address);
        deldte = (TextView) root.findViewById(R.id.delete);
        edit = (TextView) root.findViewById(R.id.edit);
        choiceDefaulIcon = root.findViewById(R.id.choice_defaul_icon);

        // Caps the name width at the screen width minus 200 dp. For example, on a 1080 px screen
        // where 200 dp converts to 600 px, the name gets at most 480 px.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 200));
    }

    /**
     * A single listener instance serves all three views and every rebind. It reads the inherited
     * model and position fields at click time, so a tap acts on whatever address the row last
     * showed.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            // When interceptAvatar() returns true, the tap is dropped before any callback runs.
            if (InterceptUtils.interceptAvatar()) {
                return;
            }
            switch (v.getId()) {
                case R.id.edit:
                    onClickEdit(model, position);
                    break;
                case R.id.default_address:
                    onClickSetDefalt(model, position);
                    break;
                case R.id.delete:
                    onClickDelete(model, position);
                    break;
                // Ids other than the three wired views fall through with no action.
                default:
                    break;
            }
        }
    };

    @Override
    public void onSetViews() {
        super.onSetViews();
        // The listener does not depend on the bound address, so it is attached here rather than in
        // onUpdateViews.
        deldte.setOnClickListener(mOnClickListener);
        defaltAddress.setOnClickListener(mOnClickListener);
        edit.setOnClickListener(mOnClickListener);
    }

    @Override
    public void onUpdateViews(DeliveryAddressBean model, final int position) {
        super.onUpdateViews(model, position);
        name.setText(model.name);
        phone.setText(model.mobile);
        address.setText(model.area + model.address);
        // The chosen-address id picks the mode. An id of 0 gives management mode, while an id of
        // 42 shows the check icon only on the row whose address id is 42.
        if (getChoiceAddressId() > 0l) {
            choiceDefaulIcon.setVisibility(model.id == getChoiceAddressId() ? View.VISIBLE : View.GONE);
            // In picking mode the default label is shown only on the default address, as fixed
            // text in the R.color.f2473d colour rather than as an action.
            defaltAddress.setVisibility(model.isDefaultAddress() ? View.VISIBLE : View.GONE);
            defaltAddress.setText(PetStringUtil.getString(R.string.me_my_address_default));
            defaltAddress.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.f2473d));
        } else {
            choiceDefaulIcon.setVisibility(View.GONE);
            // In management mode the label reads either as the default marker or as the
            // set-default action. A matching yes or no drawable is placed on its left.
            defaltAddress.setText(model.isDefaultAddress() ? PetStringUtil.getString(R.string.me_my_address_default)
                    : PetStringUtil.getString(R.string.me_my_address_set_default));
            if (model.isDefaultAddress()) {
                Drawable drawable = ContextCompat.getDrawable(BaseApplication.app, R.drawable.my_address_defaul_yes);
                defaltAddress.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            } else {
                Drawable drawable = ContextCompat.getDrawable(BaseApplication.app, R.drawable.my_address_defaul_no);
                defaltAddress.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
        }
    }

    /**
     * The three click callbacks are called only from the shared listener, after the intercept
     * check, with the row's current model and position.
     */
    public abstract void onClickEdit(DeliveryAddressBean model, int position);

    public abstract void onClickSetDefalt(DeliveryAddressBean model, int position);

    public abstract void onClickDelete(DeliveryAddressBean model, int position);

    /**
     * Taps and long presses on the row as a whole do nothing; only the delete, edit and default
     * views react.
     */
    @Override
    public void onLongClickItem(DeliveryAddressBean model, int position) {
    }

    @Override
    public void onClickItem(DeliveryAddressBean model, int position) {
    }

    /**
     * Read twice per bind. Any value above 0 turns on picking mode and is compared with each
     * address id.
     */
    public abstract long getChoiceAddressId();

}
