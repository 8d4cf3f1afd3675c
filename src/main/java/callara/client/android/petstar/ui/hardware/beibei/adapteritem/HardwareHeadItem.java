/*
 * List header with four entry views whose clicks all go through one shared listener. That listener
 * hands the clicked view's id to the subclass's onChildClick. onBindViews must run before
 * onSetViews, which attaches the listener. showTitle reveals the pet-list title and does nothing
 * if the views are not bound yet.
 */
package callara.client.android.petstar.ui.hardware.beibei.adapteritem;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.utils.OnClickListener;

public abstract class HardwareHeadItem extends AdapterHeadItem {

    private View mLocationView;
    private View mPetRunView;
    private View mTrackView;
    private View mHealthView;
    private TextView mPetListTitle;

    public HardwareHeadItem(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.hardware_header_layout;
    }

    @Override
    public void onBindViews(View itemView) {
        mPetRunView = itemView.findViewById(R.id.pet_run_button);
        mHealthView = itemView.findViewById(R.id.health_layout);
        mLocationView = itemView.findViewById(R.id.location_layout);
        mTrackView = itemView.findViewById(R.id.track_layout);
        mPetListTitle = (TextView)itemView.findViewById(R.id.pet_list_title);
    }

    @Override
    public void onSetViews() {
        mPetRunView.setOnClickListener(mOnClickListener);
        mHealthView.setOnClickListener(mOnClickListener);
        mLocationView.setOnClickListener(mOnClickListener);
        mTrackView.setOnClickListener(mOnClickListener);
    }

    @Override
    public void onUpdateViews() {

    }

    /**
     * One instance serves all four views. The subclass tells them apart by comparing the id with
     * R.id.pet_run_button, health_layout, location_layout or track_layout.
     */
    private View.OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onSafeClick(View v) {
            onChildClick(v.getId());
        }
    };

    /**
     * clickId is the resource id of the tapped view, not a position.
     */
    public abstract void onChildClick(int clickId);

    public void showTitle() {
        if (mPetListTitle != null) {
            mPetListTitle.setVisibility(View.VISIBLE);
        }
    }
}
