/*
 * Binds one GiftReceiveBean into a row of the received-gifts list. It shows the gift's icon, name,
 * charm value and count, along with the sender's display name and the send time. onBindViews
 * caches the views and attaches the user-name listener once. onUpdateViews fills the views from
 * the model on each bind. Tapping the user name calls the subclass's onClickUserName; taps on the
 * rest of the row do nothing.
 */
package callara.client.android.petstar.ui.gift.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.GiftReceiveBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public abstract class GiftReceiveItem extends AdapterItem<GiftReceiveBean> {

    FrescoImageView iconView;
    TextView nameView;
    TextView timeView;
    TextView userNameView;
    TextView charmView;
    TextView giftNumView;

    @Override
    public int getLayoutResId() {
        return R.layout.item_gift_receive_layout;
    }

    @Override
    public void onBindViews(View itemView) {
        super.onBindViews(itemView);
        iconView = (FrescoImageView) itemView.findViewById(R.id.icon);
        nameView = (TextView) itemView.findViewById(R.id.name);
        timeView = (TextView) itemView.findViewById(R.id.time);
        charmView = (TextView) itemView.findViewById(R.id.charm);
        userNameView = (TextView) itemView.findViewById(R.id.user_name);
        giftNumView = (TextView) itemView.findViewById(R.id.gift_num);

        // The listener is attached once per view holder, not per bind. Because onClickUserName
        // gets no model or position, the subclass must work out which row was tapped on its own.
        userNameView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onClickUserName();
            }
        });
    }

    @Override
    public void onUpdateViews(GiftReceiveBean model, int position) {
        super.onUpdateViews(model, position);
        // model.gift and model.user are both dereferenced, so each record must carry a gift and a
        // sender.
        iconView.setImageURI(UriUtils.parseUri(model.gift.icon));
        nameView.setText(model.gift.giftName);
        // The charm shown is the per-gift charmValue put into a resource format string, not
        // multiplied by the count as in the gift grid.
        charmView.setText(String.format(PetStringUtil.getString(R.string.pet_text_2121), model.gift.charmValue));
        userNameView.setText(model.user.getDisplayName());
        // sendTime is turned into display text by PetTimeUtils.timeFormat.
        timeView.setText(PetTimeUtils.timeFormat(model.sendTime));
        giftNumView.setText(String.format(PetStringUtil.getString(R.string.pet_text_2098), model.gift.giftCount));
    }

    @Override
    public void onLongClickItem(GiftReceiveBean model, int position) {

    }

    /**
     * Left empty, so tapping the row body has no effect; only the user name responds.
     */
    @Override
    public void onClickItem(GiftReceiveBean model, int position) {


    }

    public abstract void onClickUserName();
}
