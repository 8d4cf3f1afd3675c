/*
 * Shows a chosen pet's daily bowl-feeding statistics in a scrollable chart and lets the user
 * switch pets from a grid that slides down from the title. The pet list comes from the launch
 * intent, and the chosen pet is the "pet" extra if present, else the last saved choice, else the
 * first pet. After creation, loadData fills the chart from cache and then from the network. If the
 * pet has a bowl, loadBowlData also runs a Bluetooth sync whose progress shows in an overlay, and
 * its completion uploads records and reloads the statistics. A pet change, a pull-to-refresh or a
 * feed-deletion event on the common event bus also reloads; onSafeRelease unregisters from the bus
 * and stops any running sync.
 */
package callara.client.android.petstar.ui.hardware.bowl;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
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
import callara.client.android.library.bean.BowlDailyStatisticListBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.controller.BowlController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.store.local.sharepre.BowlPreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.module.DialogModule;
import callara.client.android.petstar.ui.event.FeedInfoDeleteEvent;
import callara.client.android.petstar.ui.hardware.bowl.view.BowlDataSyncView;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.BluetoothUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.TimeUtils;

import java.io.Serializable;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BowlFeedActivity extends PetstarActivity {

    /**
     * Pets passed in by the caller; setup only continues when this is non-null and non-empty, so
     * later code may index it directly.
     */
    private List<PetBean> mPetList;
    /**
     * The pet whose statistics and bowl are shown; every reload reads it at call time.
     */
    private PetBean mSelectPet;

    /**
     * The sync job for the selected pet's bowl, or null when none runs; loadBowlData always stops
     * the old one before making a new one.
     */
    private SyncDataRunnable mDataRunable;
    private BowlDataSyncView mSyncView;

    private PullToRefreshView mPullToRefreshView;

    private BluetoothAdapter mBluetoothAdapter;

    private View mBackGroundView;
    private FrescoImageView mSelectPetIcon;
    private PetsRecyclerAdapter mPetsRecyclerAdapter;
    private LayoutInflater mLayoutInflater;

    /**
     * True while the pet grid is slid into view; the selected-pet icon uses it to choose between
     * showing and hiding the grid.
     */
    private boolean isPetsShow;

    private BowlEatingChart mChart;

    /**
     * The list is cast to Serializable, so the caller must pass a serializable List implementation
     * or the cast throws ClassCastException.
     */
    public static void launch(Activity activity, List<PetBean> mPetList) {
        Intent intent = new Intent(activity, BowlFeedActivity.class);
        intent.putExtra("petList", (Serializable) mPetList);
        activity.startActivity(intent);
    }

    @Override
    public DialogModule getDialogModule() {
       return super.getDialogModule();
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_dialy_feed);
        // Unchecked cast of the extra written by launch; a missing extra gives null, which the
        // check below handles.
        mPetList = (List<PetBean>) getIntent().getSerializableExtra("petList");
        mSelectPet = (PetBean) getIntent().getSerializableExtra("pet");
        // finish() only schedules the close, so setup stops here to keep initSelectPet and
        // initView from running with a null or empty list.
        if (mPetList == null || mPetList.isEmpty()) {
            finish();
            return;
        }

        initSelectPet();
        initTitleBar();
        initView();
        RecyclerView mListView = (RecyclerView) findViewById(R.id.list);
        final TextView date = (TextView) findViewById(R.id.date);
        // The chart owns the RecyclerView; a day click opens the detail screen for whichever pet
        // is selected at click time, not at chart creation.
        mChart = new BowlEatingChart(mListView) {
            @Override
            public void onDayClick(long date) {
                BowlFeedDetailActivity.launch(BowlFeedActivity.this.getActivity(), BowlFeedActivity.this.mSelectPet,
                        date);
            }
        };

        // On every scroll the month header is rebuilt from the chart's first visible date, so it
        // follows the scroll position.
        mListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                long mills = mChart.getFirstDate();
                String dateText = String.format(PetStringUtil.getString(R.string.year_month_format),
                        TimeUtils.getYear(mills), TimeUtils.getMonth(mills));
                date.setText(dateText);
            }
        });
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // The chart scrolls to today before data arrives, and the cached or network result then
        // fills it in place.
        mChart.scrollToToday();
        loadData();
        loadBowlData();
        // Registered after the first loads; deletion events then trigger onEventMainThread on the
        // main thread until onSafeRelease unregisters.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        // Stops the sync and releases its overlay so neither outlives the activity; the field is
        // cleared so nothing reuses it.
        if (mDataRunable != null) {
            mDataRunable.stopAndRelease();
            mSyncView.release();
            mDataRunable = null;
        }
    }

    /**
     * Requests daily statistics for the selected pet. A cached result is drawn first, then the
     * network result replaces it and ends the pull-to-refresh spinner. An error shows its detail
     * as a toast and marks the refresh as failed.
     */
    private void loadData() {
        BowlController.getInstance().getDailyStatistics(getLoginAccount(), mSelectPet.id,
                new Listener<BowlDailyStatisticListBean>() {
                    @Override
                    public void onCacheComplete(Controller controller, BowlDailyStatisticListBean result) {
                        super.onCacheComplete(controller, result);
                        mChart.notifyUpdate(result);
                    }

                    @Override
                    public void onNext(Controller controller, BowlDailyStatisticListBean result) {
                        super.onNext(controller, result);
                        mChart.notifyUpdate(result);
                        mPullToRefreshView.setRefreshComplete();
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        super.onError(controller, error);
                        ToastUtils.show(BowlFeedActivity.this.getContext(), error.getDetail());
                        mPullToRefreshView.setRefreshFail();
                    }
                });
    }

    /**
     * Any earlier sync is stopped first, so at most one sync job runs at a time, even when the
     * user switches pets during a sync.
     */
    private void loadBowlData() {
        if (mDataRunable != null) {
            mDataRunable.stopAndRelease();
            mSyncView.release();
            mDataRunable = null;
        }
        // Pets without bowl info get no sync, and the overlay stays unused.
        if (mSelectPet.bowlInfo != null) {
            // The adapter is fetched once and reused by every later sync.
            if (mBluetoothAdapter == null) {
                mBluetoothAdapter = BluetoothUtils.getBluetoothAdapter(getContext());
            }
            // The hardware and the pet are captured here, so the callbacks below compare against
            // this sync's bowl and upload to this pet even after the selection changes.
            final BowlHardware hardware = new BowlHardware(mSelectPet.bowlInfo.id);
            final PetBean syncPet = mSelectPet;
            mDataRunable = new SyncDataRunnable(getContext(), mBluetoothAdapter, hardware);
            mDataRunable.setSyncDataListener(new SyncDataRunnable.SyncDataListener() {
                @Override
                public void onStartAll() {

                }

                @Override
                public void onStart(final BowlHardware bowlHardware) {
                    // View updates from sync callbacks are posted to the UI thread before touching
                    // the overlay.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Events for any bowl other than this sync's are ignored, so a stale
                            // job cannot drive the overlay.
                            if (bowlHardware.equals(hardware)) {
                                mSyncView.show(getString(R.string.pet_text_2016));
                            }
                        }
                    });
                }

                @Override
                public void onGetPower(BowlHardware hardware, int power) {
                    // The battery level is sent under the bowl of the pet this sync was started
                    // for, and no listener waits for the upload result.
                    BowlController.getInstance().uploadElectricity(getLoginAccount(),syncPet.bowlInfo.id, power,
                            null);
                }

                // Converts the counts to a percentage, e.g. current 3 of total 12 gives 0.25 * 100
                // = 25.
                @Override
                public void onProgress(final BowlHardware bowlHardware, final int current, final int total) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (bowlHardware.equals(hardware)) {
                                mSyncView.setProgress((int) ((1.0f * current / total) * 100f));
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
                                // One message is shown when the sync read no records (total 0) and
                                // another when it read some; either way the overlay hides 2000 ms
                                // later.
                                mSyncView.setMessage(getString(total == 0 ?
                                        R.string.pet_text_2019 : R.string.pet_text_2017));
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
                public void onFail(final BowlHardware bowlHardware,final boolean isConnectFail) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (bowlHardware.equals(hardware)) {
                                String message;
                                // A connection failure gets its own message; any other failure
                                // shares a general one, and the overlay again hides after 2000 ms.
                                if (isConnectFail) {
                                    message = PetStringUtil.getString(R.string.pet_text_3001);
                                } else {
                                    message = PetStringUtil.getString(R.string.pet_text_2018);
                                }
                                mSyncView.setMessage(message);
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

                // The record count is not used; the records are uploaded, and when that listener
                // completes the statistics are reloaded so newly synced records appear in the
                // chart.
                @Override
                public void onCompleteAll(int count) {
                    BowlController.getInstance().bowlUploadRecords(getLoginAccount(), new Listener<Boolean>() {
                        @Override
                        public void onComplete(Controller controller) {
                            loadData();
                        }
                    });
                }

                @Override
                public void onBluetoothException(ClientException e) {
                    // Bluetooth problems only show a toast; the overlay is not changed here.
                    ToastUtils.show(getContext(), e.getDetail());
                }
            });
            mDataRunable.start();
        }
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Picks the pet only when no "pet" extra was given. A saved id of -1 means nothing was saved,
     * so the first pet is used. A saved id that no longer matches any pet in the list, e.g. 7 when
     * the list holds ids 3 and 5, also falls back to the first pet.
     */
    private void initSelectPet() {
        if (mSelectPet == null) {
            long petId = BowlPreferencesStore.getLastDailyFeedPet(getLoginAccount());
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

    /**
     * Binds the views, fills the pet grid and sets its size, and wires refresh and pet selection;
     * it must run after initSelectPet so refreshTitleIcon has a pet to show.
     */
    private void initView() {
        TextView mPramText = (TextView) findViewById(R.id.feed_pram);
        // The account setting decides which unit label the header shows.
        boolean isPram = BowlController.getInstance().isPram(getLoginAccount());
        mPramText.setText(getString(isPram ? R.string.daily_feed_g : R.string.daily_feed_p));
        mSyncView = (BowlDataSyncView) findViewById(R.id.sync_view);
        mBackGroundView = findViewById(R.id.background);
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
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);

        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });

        // With one pet the selector indicator is hidden and the icon gets no click listener, so
        // the grid can never open.
        if (mPetList.size() == 1) {
            findViewById(R.id.choice_pet_point).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.choice_pet_point).setVisibility(View.VISIBLE);
            mSelectPetIcon.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    if (!isPetsShow) {
                        showPets();
                    } else {
                        hidePets();
                    }
                }
            });
        }
        refreshTitleIcon();

        // The grid gets 72 dp per pet, capped at screen width, e.g. three pets give dp2px(216)
        // unless the screen is narrower.
        int width = Math.min(ScreenUtils.dp2px(getContext(), mPetList.size() * 72),
                ScreenUtils.getScreenWidth(getContext()));
        ViewGroup.LayoutParams params = mPetGridView.getLayoutParams();
        params.width = width;
        mPetGridView.setLayoutParams(params);
        // at most four columns
        int columnNum = mPetList.size() > 4 ? 4 : mPetList.size();
        int columnWidth = 0;
        // This guards the division; an empty list already finished the activity before this point.
        if (columnNum > 0) {
            columnWidth = width / columnNum;
        }
        mPetGridView.setColumnWidth(columnWidth);
        // Choosing a pet closes the grid, saves the choice for next launch, then reloads both the
        // statistics and the bowl sync for the new pet.
        mPetGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PetBean bean = (PetBean) parent.getAdapter().getItem(position);
                if (bean != null){
                    mSelectPet =bean;
                    hidePets();
                    BowlPreferencesStore.saveLastDailyFeedPet(getLoginAccount(), mSelectPet.id);
                    refreshTitleIcon();
                    loadData();
                    loadBowlData();
                }
            }
        });
    }

    private void refreshTitleIcon() {
        if (mSelectPet != null){
            mSelectPetIcon.setImageURI(mSelectPet.getSmallIconUri());
        }
    }

    /**
     * Slides the grid layout down by 421 dp when Helper.isFullScreen() is true and 396 dp
     * otherwise. It also shows the background catcher, whose tap hides the grid, and refreshes the
     * adapter so the selection mark follows the current pet.
     */
    private void showPets() {
        isPetsShow = true;
        ObjectAnimator.ofFloat(findViewById(R.id.pets_recycler_view_layout),
                "translationY", ScreenUtils.dp2px(getContext(), Helper.isFullScreen() ? 421.0F : 396.0F)).start();
        mBackGroundView.setVisibility(View.VISIBLE);
        mPetsRecyclerAdapter.notifyDataSetChanged();

    }

    /**
     * Slides the grid layout up by a fixed 421 dp whatever the full-screen state, and removes the
     * background catcher.
     */
    private void hidePets() {
        isPetsShow = false;
        ObjectAnimator.ofFloat(findViewById(R.id.pets_recycler_view_layout),
                "translationY", -ScreenUtils.dp2px(getContext(), 421.0F)).start();
        mBackGroundView.setVisibility(View.GONE);
    }

    /**
     * A deleted feed record changes the totals, so the statistics are fetched again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FeedInfoDeleteEvent event) {
        loadData();
    }

    /**
     * Reads mPetList directly, so the grid reflects the list as it is on each refresh; an item's
     * id is simply its position.
     */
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PetViewHolder holder;
            // Recycled item views keep their holder in the view tag, so the view lookups run only
            // once per inflated view.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.activity_public_share_pet_list_item, parent, false);
                holder = new PetViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (PetViewHolder) convertView.getTag();
            }
            PetBean bean = getItem(position);
            holder.icon.setImageURI(bean.getBigIconUri());
            // The selected pet, matched by id, gets a highlight drawable and a visible check view.
            // Other pets pass 0 as the resource and hide the check; all icons use circular
            // rounding.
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

    /**
     * Caches one grid item's child views so getView can rebind them without looking them up again.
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
}
