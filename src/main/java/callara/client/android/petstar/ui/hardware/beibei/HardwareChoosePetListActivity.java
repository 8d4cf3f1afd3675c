/*
 * Shows the pets handed in by the caller as a list, with each row marked by its device status, and
 * passes a successful result from a screen opened here back to that caller. The caller starts it
 * through launch with a request code and the pet list as an extra. onSafeCreate reads that list
 * into mPetListBean, closes if it is missing, and attaches the adapter. The adapter then reads
 * mPetListBean for every row. onSafeActivityResult closes this screen when a returned result
 * should go to the caller.
 */
package callara.client.android.petstar.ui.hardware.beibei;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;

public class HardwareChoosePetListActivity extends PetstarActivity{

    /**
     * Uses startActivityForResult, so the caller gets this screen's result back under requestCode;
     * a null activity starts nothing.
     */
    public static void launch(Activity activity, PetListBean petList, int requestCode){
        if(activity != null){
            Intent intent = new Intent(activity, HardwareChoosePetListActivity.class);
            // The extra key must match the one read back in onSafeCreate.
            intent.putExtra("petListBean", petList);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    private PetListBean mPetListBean;
    private LayoutInflater mLayoutInflater;
    /**
     * Built when the field is set, but it reads mPetListBean only when rows are drawn, and it is
     * attached only after the null check below.
     */
    private final PetListAdapter mAdapter = new PetListAdapter();

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        setContentView(R.layout.activity_hardware_choose_pet_list);

        mPetListBean = (PetListBean) getIntent().getSerializableExtra("petListBean");
        // With no list there is nothing to show, and the return keeps the adapter from being
        // attached to a null mPetListBean.
        if(mPetListBean == null){
            finish();
            return;
        }

        // Must be set before the ListView asks the adapter for its first row, because getView
        // inflates with it.
        mLayoutInflater = LayoutInflater.from(this);

        initTitleBar();

        ListView mRecyclerView = (ListView) findViewById(R.id.recycler_view);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_746));
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewIsBack();
        // Closing from the back button sets no result, so the caller gets Android's default
        // RESULT_CANCELED.
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with data is forwarded, unchanged, to this screen's caller; any other
        // result leaves the list open.
        if(resultCode == Activity.RESULT_OK && data != null){
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    private class PetListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null pets list gives zero rows rather than an exception.
            return (mPetListBean.pets == null ? 0 : mPetListBean.pets.size());
        }

        @Override
        public PetBean getItem(int position) {
            // No bounds check; it relies on position staying below getCount.
            return mPetListBean.pets.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new view gets a holder stored as its tag, and a reused view
            // returns that holder.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.hardware_choose_pet_list_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final PetBean petBean = getItem(position);
            holder.petIcon.setImageURI(petBean.getBigIconUri());
            holder.petName.setText(petBean.name);

            // No device info or status 3: the pet has no bound device, tapping opens the bind guide
            if(petBean.deviceInfo == null || petBean.deviceInfo.onlineStatus == 3){
                holder.more.setText(PetStringUtil.getString(R.string.pet_text_1463));
                holder.offlineView.setBackgroundResource(R.drawable.hardware_unbound_icon);
                holder.offlineView.setVisibility(View.VISIBLE);
                convertView.setOnClickListener(new OnNotFastClickListener() {
                    @Override
                    public void onSafeClickNotFast(View v) {
                        HardwareBindIllustrationActivity.launch(getActivity(), petBean.id);
                    }
                });
            }else if(petBean.deviceInfo.onlineStatus == 1){
                holder.more.setText("");
                convertView.setOnClickListener(null);
                holder.more.setOnClickListener(null);
                holder.offlineView.setVisibility(View.GONE);
            }else{
                holder.more.setText("");
                holder.more.setOnClickListener(null);
                convertView.setOnClickListener(null);
                holder.offlineView.setBackgroundResource(R.drawable.hardware_offline_icon);
                holder.offlineView.setVisibility(View.VISIBLE);
            }

            // Hides the divider on the last row only, e.g. with 4 pets only position 3. Other rows
            // set it back to VISIBLE, since a recycled view may have been the last row before.
            if(position == getCount()-1){
                holder.line.setVisibility(View.GONE);
            }else{
                holder.line.setVisibility(View.VISIBLE);
            }

            return convertView;
        }
    }

    /**
     * Caches the row's child views so that getView does not look them up again on each bind.
     */
    private class ViewHolder {
        View offlineView;
        TextView more;
        FrescoImageView petIcon;
        TextView petName;
        View line;

        public ViewHolder(View view) {
            offlineView = view.findViewById(R.id.offline_view);
            more = (TextView) view.findViewById(R.id.more);
            petIcon = (FrescoImageView) view.findViewById(R.id.pet_icon);
            petName = (TextView) view.findViewById(R.id.name);
            line = view.findViewById(R.id.line);
        }
    }
}
