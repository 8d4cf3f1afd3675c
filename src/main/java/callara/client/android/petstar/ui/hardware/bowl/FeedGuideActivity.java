/*
 * Shows the feeding guide (normal range and average consumption) for one pet chosen from the list
 * passed in, and lets the user switch pets through a grid that slides in from the title icon.
 * onSafeCreate reads the extras, closes the screen when the list is empty, picks the pet and
 * builds the views. onSafePostCreate then loads the guide through BowlController and, when the pet
 * has a bowl, starts a SyncDataRunnable that reports its progress in BowlDataSyncView. When every
 * sync finishes, the records are uploaded and the guide is reloaded. Choosing another pet reruns
 * both loads, and onSafeRelease stops the sync.
 */
package callara.client.android.petstar.ui.hardware.bowl;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.BowlFeedGuideBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.controller.BowlController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.store.local.sharepre.BowlPreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.hardware.bowl.view.BowlDataSyncView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.BluetoothUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;

import java.io.Serializable;
import java.util.List;

public class FeedGuideActivity extends PetstarActivity {

    private TextView mRangeText;
    private TextView mAverageText;
    private BowlDataSyncView mSyncView;
    private LayoutInflater mLayoutInflater;

    private View mBackGroundView;
    private FrescoImageView mSelectPetIcon;
    private boolean isPetsShow;
    private PetsRecyclerAdapter mPetsRecyclerAdapter;
    /**
     * Puts only "petList", so on this path the "pet" extra read in onSafeCreate is null and
     * initSelectPet chooses the pet. The cast throws ClassCastException unless the list is
     * Serializable.
     */
    public static void launch(Activity activity, List<PetBean> listBean) {
        Intent intent = new Intent(activity, FeedGuideActivity.class);
        intent.putExtra("petList", (Serializable) listBean);
        activity.startActivity(intent);
    }
    private PetBean mSelectPet;
    private List<PetBean> mPetList;
    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        mPetList = (List<PetBean>) getIntent().getSerializableExtra("petList");
        mSelectPet = (PetBean) getIntent().getSerializableExtra("pet");
        // Finishing before setContentView and the init calls matters, because initSelectPet and
        // initView read the list and call get(0) on it, which needs at least one pet.
        if(mPetList == null || mPetList.isEmpty()){
            finish();
            return;
        }
        setContentView(R.layout.activity_feed_guide);
        // When mIsPram is true, values are shown as received and the unit labels use
        // R.string.pet_text_1560. Otherwise values go through BowlUtils.g2lb and the labels use
        // R.string.pet_text_2011.
        mIsPram = BowlController.getInstance().isPram(getLoginAccount());
        // mSelectPet must be set before initView, which draws the title icon and the grid
        // selection from it.
        initSelectPet();
        initTitleBar();
        initView();
    }

    PullToRefreshView mRefreshView;

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Runs after onSafeCreate has found the views, since the load callbacks write to
        // mRangeText, mRefreshView and mSyncView.
        loadData();
        loadBowlData();
    }

    TextView mLogTextView;

    private boolean mIsPram;
    private SyncDataRunnable mDataRunable;
    private BluetoothAdapter mBluetoothAdapter;

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Stops the sync so its callbacks no longer reach this activity's views after release.
        if (mDataRunable != null) {
            mDataRunable.stopAndRelease();
            mDataRunable = null;
        }
    }


    /**
     * Replaces any running sync: the old runnable is stopped and the sync view reset before a new
     * runnable is built for the current pet.
     */
    private void loadBowlData() {
        if (mDataRunable != null) {
            mDataRunable.stopAndRelease();
            mSyncView.release();
            mDataRunable = null;
        }
        // A pet without a bowl gets no new sync, though any earlier sync was already stopped
        // above.
        if (mSelectPet.bowlInfo == null) {
            return;
        }
        // The adapter is fetched once and reused across pet switches.
        if (mBluetoothAdapter == null)
            mBluetoothAdapter = BluetoothUtils.getBluetoothAdapter(getContext());
        // hardware and syncPet are captured for this run. Each UI callback checks
        // bowlHardware.equals(hardware), so reports for other hardware are ignored. Power uploads
        // keep the bowl id this run started with, even if the pet changes later.
        final BowlHardware hardware = new BowlHardware(mSelectPet.bowlInfo.id);
        final PetBean syncPet = mSelectPet;
        mDataRunable = new SyncDataRunnable(getContext(), mBluetoothAdapter, hardware);
        mDataRunable.setLogTextView(mLogTextView);
        mDataRunable.setSyncDataListener(new SyncDataRunnable.SyncDataListener() {
            @Override
            public void onStartAll() {
            }

            @Override
            public void onStart(final BowlHardware bowlHardware) {
                // Posted with runOnUiThread because views may only be touched on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bowlHardware.equals(hardware)) {
                            mSyncView.show(getString(R.string.pet_text_2016));
                        }
                    }
                });

            }

            @Override
            public void onGetPower(BowlHardware bowlHardware, int power) {
                // This runs on the callback's thread and uploads the reading, under the bowl of
                // the pet this sync was started for, with no result listener.
                BowlController.getInstance().uploadElectricity(getLoginAccount(), syncPet.bowlInfo.id, power, null);
            }

            @Override
            public void onProgress(final BowlHardware bowlHardware, final int progress, final int total) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bowlHardware.equals(hardware)) {
                            // Float division, truncated to a whole percent: progress 3 of total 8
                            // gives 0.375 and shows 37.
                            float percent = progress * 1.0f / total;
                            int result = ((int) (percent * 100));
                            mSyncView.setProgress(result);
                        }
                    }
                });

            }

            @Override
            public void onSuccess(final BowlHardware bowlHardware, final int total) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bowlHardware.equals(hardware)) {
                            // A total of 0 selects R.string.pet_text_2019 and any other count
                            // selects R.string.pet_text_2017; the message is hidden 2000 ms later.
                            mSyncView.setMessage(getString(total == 0 ? R.string.pet_text_2019 : R.string.pet_text_2017));
                            mSyncView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mSyncView.hide();
                                }
                            }, 2000);
                        }
                    }
                });
            }

            @Override
            public void onFail(final BowlHardware bowlHardware, final boolean isConnectFail) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bowlHardware.equals(hardware)) {
                            // Connection failures show R.string.pet_text_3001 and other failures
                            // R.string.pet_text_2018; either is hidden again after 2000 ms.
                            mSyncView.setMessage(isConnectFail ? PetStringUtil.getString(R.string.pet_text_3001) : PetStringUtil.getString(R.string.pet_text_2018));
                            mSyncView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mSyncView.hide();
                                }
                            }, 2000);
                        }
                    }
                });
            }

            @Override
            public void onCompleteAll(int hardwareCount) {
                // Uploads the synced records for the account, then reloads the guide from
                // onComplete without checking the upload result.
                BowlController.getInstance().bowlUploadRecords(getLoginAccount(), new Listener<Boolean>() {
                    @Override
                    public void onComplete(Controller controller) {
                        loadData();
                    }
                });
            }

            @Override
            public void onBluetoothException(ClientException e) {
                ToastUtils.show(getContext(), e.getDetail());
            }
        });
        mDataRunable.start();
    }

    public void loadData() {
        // Requests the guide for mSelectPet. A cached result is shown first through
        // onCacheComplete and the fresh one through onNext, both via refreshValues. onComplete and
        // onError end the pull-to-refresh state. Called after create, on pull-to-refresh, on pet
        // selection and after a finished sync.
        BowlController.getInstance().getFeedGuide(getLoginAccount(), mSelectPet.id, new Listener<BowlFeedGuideBean>() {
            @Override
            public void onCacheComplete(Controller controller, BowlFeedGuideBean result) {
                super.onCacheComplete(controller, result);
                refreshValues(result);
            }

            @Override
            public void onNext(Controller controller, BowlFeedGuideBean result) {
                super.onNext(controller, result);
                refreshValues(result);
            }

            @Override
            public void onComplete(Controller controller) {
                super.onComplete(controller);
                mRefreshView.setRefreshComplete();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                ToastUtils.show(getContext(), error.getDetail());
                mRefreshView.setRefreshFail();
            }
        });
    }

    public void refreshValues(BowlFeedGuideBean feedGuideBean) {
        // An empty normalRange leaves the range text as it was, while the average is always
        // rewritten.
        if (!TextUtils.isEmpty(feedGuideBean.normalRange)) {
            mRangeText.setText(getNormalRangeString(feedGuideBean));
        }
        mAverageText.setText(String.valueOf(getValueByUnit(feedGuideBean.averageConsumption)));
    }

    /**
     * Expects normalRange as two integers joined by "-". For example, with mIsPram false,
     * "120-180" becomes BowlUtils.g2lb(120) + "-" + BowlUtils.g2lb(180). Any other number of
     * parts, such as "120" or "1-2-3", and an empty range give "0-0". A part that is not an
     * integer, such as "1.5", makes Integer.valueOf throw NumberFormatException.
     */
    public String getNormalRangeString(BowlFeedGuideBean feedGuideBean) {
        if (!TextUtils.isEmpty(feedGuideBean.normalRange)) {
            if (mIsPram) {
                return feedGuideBean.normalRange;
            } else {
                String[] normalString = feedGuideBean.normalRange.split("-");
                if (normalString.length == 2) {
                    int left = Integer.valueOf(normalString[0]);
                    int right = Integer.valueOf(normalString[1]);
                    return BowlUtils.g2lb(left) + "-" + BowlUtils.g2lb(right);
                }
            }
        }
        return "0-0";
    }

    /**
     * Converts a single value the same way as the range: returned as is when mIsPram is true,
     * passed through BowlUtils.g2lb otherwise.
     */
    public String getValueByUnit(int value) {
        return mIsPram ? String.valueOf(value) : BowlUtils.g2lb(value);
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setRightView(R.drawable.selector_ic_setting);
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                onBackPressed();
            }
        });
        mTitleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Opens settings for the pet selected at the moment of the click.
                FeedSettingActivity.launch(FeedGuideActivity.this,mSelectPet.id);
            }
        });
    }

    /**
     * Keeps a pet passed in the intent. Otherwise it restores the last pet saved for this account,
     * where -1 means none was saved. If nothing is saved, or the saved id is no longer in the
     * list, the first pet is used; for example, saved id 7 with pets 3 and 5 picks pet 3.
     */
    private void initSelectPet() {
        if (mSelectPet == null) {
            long petId = BowlPreferencesStore.getLastFeedGuidePet(getLoginAccount());
            if (petId != -1) {
                for (PetBean petBean : mPetList) {
                    if (petBean.id == petId) {
                        mSelectPet = petBean;
                        break;
                    }
                }
                if (mSelectPet == null) {
                    mSelectPet = mPetList.get(0);
                }
            } else {
                mSelectPet = mPetList.get(0);
            }
        }
    }

    private void initView() {
        TextView mFeedRangeText = (TextView)findViewById(R.id.feed_range_unit);
        TextView mFeedAverageText = (TextView)findViewById(R.id.feed_average_unit);
        mLogTextView = (TextView) findViewById(R.id.log);

        mFeedRangeText.setText(mIsPram ? R.string.pet_text_1560 : R.string.pet_text_2011);
        mFeedAverageText.setText(mIsPram ? R.string.pet_text_1560 : R.string.pet_text_2011);

        mRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        // Pull-to-refresh reloads only the guide, not the bowl sync.
        mRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });

        mRangeText = (TextView) findViewById(R.id.feed_range_value);
        mAverageText = (TextView) findViewById(R.id.feed_average_value);

        mSyncView = (BowlDataSyncView) findViewById(R.id.sync_view);
        mBackGroundView = findViewById(R.id.background);
        // The backdrop shown behind the open grid closes it when tapped.
        mBackGroundView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                hidePets();
            }
        });
        GridView mPetGridView = (GridView) findViewById(R.id.pets_recycler_view);
        mPetsRecyclerAdapter = new PetsRecyclerAdapter();
        mPetGridView.setAdapter(mPetsRecyclerAdapter);

        mLayoutInflater = getLayoutInflater();
        mSelectPetIcon = (FrescoImageView) findViewById(R.id.select_pet_icon);
        // With a single pet the indicator is hidden and the icon gets no click listener, so the
        // grid can never be opened.
        if (mPetList.size() == 1) {
            findViewById(R.id.choice_pet_point).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.choice_pet_point).setVisibility(View.VISIBLE);
            mSelectPetIcon.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    if (!isPetsShow) showPets();
                    else hidePets();
                }
            });
        }
        refreshTitleIcon();
        // Grid width is 72 dp per pet, capped at the screen width and split into at most four
        // columns. For example, 3 pets give 216 dp in pixels and 3 columns of 72 dp. 6 pets on a
        // screen narrower than 432 dp give the screen width and 4 columns, so the pets wrap to a
        // second row.
        int width = Math.min(ScreenUtils.dp2px(getContext(), mPetList.size() * 72), ScreenUtils.getScreenWidth(getContext()));
        ViewGroup.LayoutParams params = mPetGridView.getLayoutParams();
        params.width = width;
        mPetGridView.setLayoutParams(params);
        int columnCount = mPetList.size() <= 4 ? mPetList.size() : 4;
        // columnCount is never zero here because the list is non-empty; the guard only prevents
        // division by zero.
        int columnWidth = columnCount > 0 ? width/columnCount : 0;
        mPetGridView.setColumnWidth(columnWidth);
        mPetGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                PetBean bean = (PetBean) adapterView.getAdapter().getItem(position);
                if (bean != null) {
                    // The selection is set first because the saved preference, both reloads and
                    // the icon all read mSelectPet.
                    mSelectPet = bean;
                    hidePets();
                    // Saved so initSelectPet restores this pet the next time the screen opens
                    // without a pet extra.
                    BowlPreferencesStore.saveLastFeedGuidePet(getLoginAccount(), mSelectPet.id);
                    loadData();
                    loadBowlData();
                    refreshTitleIcon();
                }
            }
        });

        View mFeedRangeMoreView = findViewById(R.id.feed_range_more_info);
        View mFeedAverageMoreView = findViewById(R.id.feed_average_more_info);

        mFeedRangeMoreView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                getDialogModule().showOneButtonDialog(getString(R.string.pet_text_2012), getString(R.string.pet_text_2013), null);
            }
        });

        mFeedAverageMoreView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                getDialogModule().showOneButtonDialog(getString(R.string.pet_text_2014), getString(R.string.pet_text_2013), null);
            }
        });

    }

    private void refreshTitleIcon() {
        if (mSelectPet != null) {
            mSelectPetIcon.setImageURI(mSelectPet.getSmallIconUri());
        }
    }

    private void showPets() {
        isPetsShow = true;
        // Slides the grid layout to 421 dp when Helper.isFullScreen is true and to 396 dp
        // otherwise. It also refreshes the adapter so the selection marks match mSelectPet.
        ObjectAnimator.ofFloat(findViewById(R.id.pets_recycler_view_layout), "translationY", ScreenUtils.dp2px(getContext(), Helper.isFullScreen() ? 421.0F : 396.0F)).start();
        mBackGroundView.setVisibility(View.VISIBLE);
        mPetsRecyclerAdapter.notifyDataSetChanged();
    }

    private void hidePets() {
        isPetsShow = false;
        // Moves the layout to -421 dp in both the full-screen and the other case.
        ObjectAnimator.ofFloat(findViewById(R.id.pets_recycler_view_layout), "translationY", -ScreenUtils.dp2px(getContext(), 421.0F)).start();
        mBackGroundView.setVisibility(View.GONE);
    }
    /**
     * Cached in the row's tag so recycled rows skip the findViewById lookups.
     */
    private class PetViewHolder {
        public FrescoImageView icon;
        public TextView name;
        public ImageView selectView;

        public PetViewHolder(View view) {
            icon = (FrescoImageView) view.findViewById(R.id.icon);
            name = (TextView) view.findViewById(R.id.name);
            selectView = (ImageView) view.findViewById(R.id.pet_select);
        }
    }

    private class PetsRecyclerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mPetList.size();
        }

        @Override
        public PetBean getItem(int position) {
            return mPetList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so items are not identified by pet id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PetViewHolder holder;
            // Inflates a new row only when the grid offers none to recycle.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.activity_public_share_pet_list_item, parent, false);
                holder = new PetViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (PetViewHolder) convertView.getTag();
            }

            final PetBean bean = getItem(position);
            holder.icon.setImageURI(bean.getBigIconUri());
            // The selected pet is matched by id, not by object. It gets R.drawable.cc507daf in its
            // hierarchy and a visible select view, while other pets get 0 and a hidden select
            // view.
            if (mSelectPet != null && mSelectPet.id == bean.id) {
                holder.icon.setDraweeHierarchy(R.drawable.cc507daf, RoundingParams.asCircle());
                holder.selectView.setVisibility(View.VISIBLE);
            } else {
                holder.icon.setDraweeHierarchy(0, RoundingParams.asCircle());
                holder.selectView.setVisibility(View.GONE);
            }
            holder.name.setText(bean.name);
            return convertView;
        }
    }
}
