/*
 * Combines an inner UserItem, which draws the user part and reports pet taps, with a distance
 * label. Every lifecycle step is forwarded to the inner item on the same root, and the row's
 * current NearUserBean is what the inner item draws. Pet taps are split into a single pet or the
 * all-pets slot before reaching the subclass.
 */
package callara.client.android.petstar.ui.users.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.NearUserBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.utils.LocationUtils;

/**
 * Row of a nearby user: the user drawn as a UserItem row (avatar, name, city, pets) and how far
 * away the user is. The fourth pet slot stands for all the user's pets.
 */
public abstract class NearUserItem extends AdapterItem<NearUserBean> {

    private TextView distance;

    private final UserItem mUserItem = new UserItem() {
        @Override
        public void onClickPet(UserBean userBean, PetBean petBean, int position) {
            // Slot 3, the fourth, opens all the user's pets; slots 0 to 2 report the tapped pet
            // together with this row's bean.
            if (position == 3) {
                onClickMorePet(NearUserItem.this.model);
            } else {
                NearUserItem.this.onClickPet(NearUserItem.this.model, petBean);
            }
        }
    };

    @Override
    public int getLayoutResId() {
        return R.layout.near_user_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mUserItem.onBindViews(root);
        distance = (TextView) root.findViewById(R.id.distance);
    }

    @Override
    public void onSetViews() {
        // The user row's own listeners first, so this row's click replaces its root click.
        mUserItem.onSetViews();
        super.onSetViews();
    }

    @Override
    public void onUpdateViews(NearUserBean model, int position) {
        super.onUpdateViews(model, position);
        mUserItem.onUpdateViews(model, position);
        // The distance text is set on every bind, so a recycled row never keeps another user's
        // distance.
        distance.setText(LocationUtils.covertSelfDistance(model.distance));
    }

    @Override
    public void onLongClickItem(NearUserBean model, int position) {
    }

    public abstract void onClickPet(NearUserBean model, PetBean petBean);

    public abstract void onClickMorePet(NearUserBean model);
}
