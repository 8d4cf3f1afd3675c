/*
 * Lets the user pick one breed within a race. It reads the race id and name from the launching
 * intent, loads that race's popular breeds through PetController into a three-column grid, and
 * returns the tapped breed to the caller as the "result" extra with RESULT_OK. A link below the
 * grid opens the full breed list in PetBreedChoiceThreeActivity, and an OK result from there is
 * passed straight back, so the caller reads a breed the same way from either screen. The breed
 * list is shared between the load callbacks and the grid adapter. The running request is kept so
 * it can be cancelled before a reload and on release.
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
import android.widget.GridView;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetHotPetBreedsBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.List;

public class PetBreedChoiceTwoActivity extends PetstarActivity {

    /**
     * Request code that lets onSafeActivityResult recognise the answer from the all-breeds screen.
     */
    private static final int REQUEST_CODE_CHOICE_THREE = 0x8002;
    /**
     * The request started by initData, kept so that a retry or a release cancels it before it can
     * deliver into this screen.
     */
    private Controller mLastController;
    private LayoutInflater mLayoutInflater;
    private LoadingView mLoadingView;

    private BreedsRecyclerAdapter mBreedsRecyclerAdapter;
    /**
     * Backing list read by the adapter. Each load callback replaces its whole contents, and it is
     * cleared on destroy.
     */
    private final List<PetBreedBean> mPetBreedBeans = new ArrayList<PetBreedBean>();
    private int mRaceId;
    private String mRaceName;

    /**
     * Starts this screen for a result and does nothing when the activity is null. The caller later
     * reads the chosen PetBreedBean from the "result" extra.
     */
    public static void launch(Activity activity, int reqeustCode, int raceId, String raceName) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, PetBreedChoiceTwoActivity.class)
                    .putExtra("raceId", raceId)
                    .putExtra("raceName", raceName), reqeustCode);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        mRaceName = getIntent().getStringExtra("raceName");
        // -1 is the default when the extra is absent, so a missing or negative race id closes the
        // screen before any layout is set or any request is made.
        mRaceId = getIntent().getIntExtra("raceId", -1);
        if (mRaceId < 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_pet_breed_choice_two);

        initTitleBar();
        mLayoutInflater = LayoutInflater.from(this);

        TextView otherBreedView = (TextView) findViewById(R.id.other_breed);
        // Puts the race name into the format string, so the link names the race whose full breed
        // list it opens.
        otherBreedView.setText(String.format(PetStringUtil.getString(R.string.all_bread_format), mRaceName));
        otherBreedView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                // Opens the full breed list for the same race. Its answer comes back under
                // REQUEST_CODE_CHOICE_THREE.
                PetBreedChoiceThreeActivity.launch(getActivity(), REQUEST_CODE_CHOICE_THREE, mRaceId, mRaceName, false, true);
            }
        });

        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        GridView recyclerView = (GridView) findViewById(R.id.breed_recycler_view);
        recyclerView.setNumColumns(3);
        mBreedsRecyclerAdapter = new BreedsRecyclerAdapter();
        recyclerView.setAdapter(mBreedsRecyclerAdapter);
        recyclerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is taken from the adapter by position. Only a non-null breed finishes
                // the screen, so a tap that yields null leaves the screen open.
                PetBreedBean petBreedBean = (PetBreedBean) parent.getAdapter().getItem(position);
                if (petBreedBean != null) {
                    Intent intent = new Intent();
                    intent.putExtra("result", petBreedBean);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Loading starts after creation, because the callbacks use the adapter and loading view
        // that onSafeCreate sets up.
        initData();
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cancels the pending request so that its callbacks do not update the views of a released
        // screen.
        cancelController(mLastController);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        mPetBreedBeans.clear();
    }

    /**
     * Requests the race's hot breeds, and the controller may answer from cache before the network.
     * A cache hit fills the grid quietly, and a cache miss shows the loading text. A network
     * result replaces the list and then either hides the loader or shows the no-data message. An
     * error shows a retry view only when nothing is on screen yet; otherwise a toast appears and
     * the cached grid stays.
     */
    private void initData() {
        cancelController(mLastController);
        mLastController = PetController.getInstance().getHotPetRaces(getLoginAccount(), true, mRaceId, new Listener<GetHotPetBreedsBean>() {
            @Override
            public void onStart(Controller controller) {

            }

            @Override
            public void onCacheComplete(Controller controller, GetHotPetBreedsBean result) {
                mPetBreedBeans.clear();
                // Invalidates first, so the grid drops its old cells even when the result has no
                // breeds and the change notice below is skipped.
                mBreedsRecyclerAdapter.notifyDataSetInvalidated();
                if (result.breeds != null) {
                    mPetBreedBeans.addAll(result.breeds);
                    mBreedsRecyclerAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
            }

            @Override
            public void onNext(Controller controller, GetHotPetBreedsBean result) {
                mPetBreedBeans.clear();
                mBreedsRecyclerAdapter.notifyDataSetInvalidated();
                if (result.breeds != null) {
                    mPetBreedBeans.addAll(result.breeds);
                    mBreedsRecyclerAdapter.notifyDataSetChanged();
                }
                // Checked on the freshly refilled list, so a null or empty breeds array from the
                // network ends in the no-data message, even if cached breeds were shown before.
                if (!mPetBreedBeans.isEmpty()) {
                    mLoadingView.setLoading(false);
                } else {
                    mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_1390));
                }
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                if (mPetBreedBeans.isEmpty()) {
                    mLoadingView.setLoadFailVisible(exception.getDetail());
                    // A retry calls initData again, which first cancels any request still held.
                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                        @Override
                        public void onClickFailView() {
                            initData();
                        }
                    });
                } else {
                    ToastUtils.show(getContext(), exception.getDetail());
                }
            }
        });
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_90));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHOICE_THREE) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    /**
     * Grid adapter over mPetBreedBeans. Cells are recycled, and each one's BreedViewHolder is kept
     * in the view's tag.
     */
    private class BreedsRecyclerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mPetBreedBeans.size();
        }

        @Override
        public PetBreedBean getItem(int position) {
            return mPetBreedBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BreedViewHolder holder;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.pet_breed_choice_two_list_item, null);
                holder = new BreedViewHolder(convertView);
                // An aspect ratio of 1 keeps each breed icon square. It is set only when the cell
                // is created, because recycled cells keep it.
                holder.icon.setAspectRatio(1);
                convertView.setTag(holder);
            } else {
                holder = (BreedViewHolder) convertView.getTag();
            }
            PetBreedBean petBreedBean = mPetBreedBeans.get(position);
            // The icon URL is turned into its 320 WebP variant and then parsed into a Uri for the
            // image view.
            holder.icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP320PicUrl(petBreedBean.icon)));
            holder.name.setText(petBreedBean.name);

            return convertView;
        }
    }

    /**
     * Holds the icon and name views of one grid cell, so getView skips repeated findViewById calls
     * on recycled cells.
     */
    private class BreedViewHolder {
        public FrescoImageView icon;
        public TextView name;

        public BreedViewHolder(View view) {
            icon = (FrescoImageView) view.findViewById(R.id.icon);
            name = (TextView) view.findViewById(R.id.name);
        }
    }
}
