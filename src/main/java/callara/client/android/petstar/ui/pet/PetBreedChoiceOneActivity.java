/*
 * Implements the first step of a breed picker. It lists pet races from PetController, and both the
 * cached and the network results replace the list. Tapping a race opens the second step when
 * showHot is set, which is the default, or the third step otherwise. When either step returns
 * RESULT_OK, this screen passes the child's intent on as its own result and closes, so the caller
 * receives the final choice. Closing also cancels the pending races request.
 */
package callara.client.android.petstar.ui.pet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetRaceBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetPetRacesBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.List;

public class PetBreedChoiceOneActivity extends PetstarActivity {
    /**
     * The two codes tell which child screen returned. Both are handled the same way.
     */
    private final static int REQUEST_CODE_CHOICE_TWO = 0x8001;
    private final static int REQUEST_CODE_CHOICE_THREE = 0x8002;

    private LayoutInflater mLayoutInflater;
    private BreedsRecyclerAdapter mBreedsRecyclerAdapter;

    /**
     * The adapter reads this list in place. It is cleared and refilled on each result and emptied
     * on destroy.
     */
    private final List<PetRaceBean> mPetRaceBeans = new ArrayList<>();

    /**
     * Handle of the races request, kept so finish can cancel it.
     */
    private Controller mLastController;

    /**
     * Defaults showHot to true.
     */
    public static void launch(Activity from, int requestCode) {
        launch(from, requestCode, true);
    }

    public static void launch(Activity from, int requestCode, boolean showHot) {
        // A null caller starts nothing.
        if (from != null) {
            from.startActivityForResult(new Intent(from, PetBreedChoiceOneActivity.class)
                    .putExtra("showHot", showHot), requestCode);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_pet_breed_choice_one);
        initTitleBar();
        mLayoutInflater = LayoutInflater.from(this);
        ListView mRecyclerView = (ListView) findViewById(R.id.breed_recycler_view);
        mRecyclerView.setDividerHeight(0);
        mBreedsRecyclerAdapter = new BreedsRecyclerAdapter();
        mRecyclerView.setAdapter(mBreedsRecyclerAdapter);
        mRecyclerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PetRaceBean petRaceBean = (PetRaceBean) parent.getAdapter().getItem(position);
                // The default of true matches the one-argument launch.
                boolean showHot = getIntent().getBooleanExtra("showHot", true);
                if (showHot) {
                    PetBreedChoiceTwoActivity.launch(getActivity(), REQUEST_CODE_CHOICE_TWO, petRaceBean.id, petRaceBean.name);
                } else {
                    PetBreedChoiceThreeActivity.launch(getActivity(), REQUEST_CODE_CHOICE_THREE, petRaceBean.id, petRaceBean.name, false, true);
                }

            }
        });
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        initData();
    }

    @Override
    public void finish() {
        // Asks the outstanding request to cancel once the screen is closing.
        super.finish();
        if (mLastController != null) {
            mLastController.cancelController();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // Empties the shared list when the activity is destroyed.
        mPetRaceBeans.clear();
    }

    private void initData() {
        cancelController(mLastController);
        mLastController = PetController.getInstance().getPetRaces(getLoginAccount(), true, new Listener<GetPetRacesBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetPetRacesBean result) {
                // The list is cleared before the null check, so a result without races leaves the
                // list empty; the adapter is told either way.
                mPetRaceBeans.clear();
                if (result.races != null) {
                    mPetRaceBeans.addAll(result.races);
                }
                mBreedsRecyclerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNext(Controller controller, GetPetRacesBean result) {
                // The network result replaces whatever the cache filled in. For example, 10 cached
                // races followed by a result with null races leaves the list empty.
                mPetRaceBeans.clear();
                if (result.races != null) {
                    mPetRaceBeans.addAll(result.races);
                }
                mBreedsRecyclerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // An error only shows a toast, so any cached races stay on screen.
                ToastUtils.show(getContext(), error.getDetail());
            }
        });
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_649));
        // This step has no right action.
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent result) {
        super.onSafeActivityResult(requestCode, resultCode, result);
        // Other results, such as a cancelled child, leave this screen open so another race can be
        // chosen.
        if (requestCode == REQUEST_CODE_CHOICE_TWO && resultCode == Activity.RESULT_OK) {
            setResult(RESULT_OK, result);
            finish();
        } else if (requestCode == REQUEST_CODE_CHOICE_THREE && resultCode == Activity.RESULT_OK) {
            setResult(RESULT_OK, result);
            finish();
        }
    }

    /**
     * Caches a row's views in the row's tag so recycled rows skip the lookups.
     */
    private class BreedViewHolder {
        public FrescoImageView icon;
        public TextView name;

        public BreedViewHolder(View view) {
            icon = (FrescoImageView) view.findViewById(R.id.icon);
            name = (TextView) view.findViewById(R.id.name);
        }
    }

    private class BreedsRecyclerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mPetRaceBeans.size();
        }

        @Override
        public PetRaceBean getItem(int position) {
            return mPetRaceBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is always 0. The click handler uses the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BreedViewHolder viewHolder = null;
            if (convertView == null) {
                // Inflated only when no recycled row is offered.
                convertView = mLayoutInflater.inflate(R.layout.pet_breed_choice_one_list_item, null);
                viewHolder = new BreedViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (BreedViewHolder) convertView.getTag();
            }
            PetRaceBean petRaceBean = mPetRaceBeans.get(position);
            // The icon address goes through ImageDisplayer.getWebP160PicUrl before it is parsed
            // into a Uri.
            viewHolder.icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(petRaceBean.icon)));
            viewHolder.name.setText(petRaceBean.name);
            return convertView;
        }
    }
}
