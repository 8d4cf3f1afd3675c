/*
 * Shows one pet's daily health dashboard, with a date strip, activity rank and steps, a sleep
 * breakdown and energy use, for a pet chosen from the list passed in the launching Intent. On
 * creation the screen picks the pet and builds a fixed four-row RecyclerView whose rows are
 * pre-made holders. loadHealthListData then fetches a HealthManageBean for the selected pet and
 * day, and refreshChart pushes it into the three data holders, starting the shared
 * HealthAnimController only when a holder reports changed data. Picking another pet from the
 * slide-down grid or another day in the strip or calendar reloads through loadHealthListData, as
 * do the food and weight results, while a rank result only rebinds the activity row. mSelectPet
 * and mSelectTime are the shared state that requests and clicks read, and a notice request may
 * show a two-button prompt on at most three visits per account.
 */
package callara.client.android.petstar.ui.hardware.beibei;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.generic.RoundingParams;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetFoodBean;
import callara.client.android.library.bean.SettingNoticeBean;
import callara.client.android.library.controller.HardwareController;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AccountPetWeightChangeEvent;
import callara.client.android.library.http.bean.HealthManageBean;
import callara.client.android.library.statistics.HardwareStatistics;
import callara.client.android.library.store.local.sharepre.HardwarePreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.hardware.beibei.view.DateSwitchViewPager;
import callara.client.android.petstar.ui.hardware.beibei.view.PetActiveView;
import callara.client.android.petstar.ui.hardware.beibei.view.PetConsumeView;
import callara.client.android.petstar.ui.hardware.beibei.view.PetSleepView;
import callara.client.android.petstar.ui.pet.PetFoodListActivity;
import callara.client.android.petstar.ui.pet.me.EditPetInfoActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.BitUtils;

import java.io.Serializable;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 功能：宠物健康界面
 */

public class PetHealthActivity extends PetstarActivity {
    /**
     * Request codes given to the launched screens and matched in onSafeActivityResult; each must
     * stay distinct from the others.
     */
    public static final int REQUEST_CALENDAR = 1;
    public static final int REQUEST_PETFOOD = 2;
    public static final int REQUEST_PET_WEIGHT = 3;
    public static final int REQUEST_PET_RANK = 4;

    /**
     * Denominators that turn normalCost and sportsCost into the fractions given to PetConsumeView.
     * For example, normalCost 1250 gives 0.5 and sportsCost 600 gives 1.2, since nothing in this
     * class clamps the result.
     */
    public static final int MAX_BASE_CONSUME = 2500;
    public static final int MAX_SPORT_CONSUME = 500;

    private RecyclerView mListView;
    private ActiveHolder mActiveHolder;
    private ConsumeHolder mConsumeHolder;
    private SleepHolder mSleepHolder;
    private SimpleCalendarHolder mSimpleCalendarHolder;

    private View mBackGroundView;
    private GridView mPetGridView;
    private FrescoImageView mSelectPetIcon;
    private LayoutInflater mLayoutInflater;

    private List<PetBean> mPetList;
    private PetBean mSelectPet;
    private PetsRecyclerAdapter mPetsRecyclerAdapter;
    /**
     * The in-flight health request, kept so that the next load can cancel it before starting
     * another.
     */
    private Controller mController;
    /**
     * Selected day, sent with every health request and passed to the calendar and rank screens. It
     * is normalised with TimeUtils.getDayMills, except after a tap in the date strip, which stores
     * the strip's value directly.
     */
    private long mSelectTime;
    /**
     * Latest bean from loadHealthListData. The food and rank results dereference it, so it must be
     * non-null before those screens return.
     */
    private HealthManageBean mHealthBean;
    /**
     * Whether the pet grid is slid into view; showPets sets it and hidePets clears it.
     */
    private boolean mIsPetsShow = false;
    /**
     * Weight of the selected pet as last read by ConsumeHolder.bindData. It stays 0 until the
     * first bind and is read by the weight-change event handler.
     */
    private int mCurrentPetWeight = 0;
    /**
     * Shared by the sleep and consume views, so a single startAnim call drives both of them.
     */
    private HealthAnimController mAnimController;
    /**
     * True while the two-button notice dialog is open. While it is set, the loading callbacks
     * neither show nor dismiss the progress dialog through the shared dialog module.
     */
    private boolean isShowPowerDialog=false;

    /**
     * The list travels through the Intent as Serializable, so the given List must be a
     * serializable implementation or the cast throws ClassCastException. With no pet extra,
     * initSelectPet falls back to the saved pet or the first pet.
     */
    public static void launch(Activity activity, List<PetBean> listBean) {
        Intent intent = new Intent(activity, PetHealthActivity.class);
        intent.putExtra("petList", (Serializable) listBean);
        activity.startActivity(intent);
    }

    /**
     * Same as the overload above, but it preselects petBean, which initSelectPet keeps as is even
     * when it is not an element of listBean.
     */
    public static void launch(Activity activity, List<PetBean> listBean, PetBean petBean) {
        Intent intent = new Intent(activity, PetHealthActivity.class);
        intent.putExtra("petList", (Serializable) listBean);
        intent.putExtra("pet", petBean);
        activity.startActivity(intent);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_pet_health);
        mSelectPet = (PetBean) getIntent().getSerializableExtra("pet");
        mPetList = (List<PetBean>) getIntent().getSerializableExtra("petList");
        if (mPetList == null || mPetList.isEmpty()) {
            finish();
        } else {
            initSelectPet();
            initView();
            initViewHolders();
            initTitleBar();
        }
    }


    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        mSelectTime = TimeUtils.getDayMills(System.currentTimeMillis());
        loadPowerData();
        loadHealthListData();
    }

    private TitleBar mTitleBar;

    /**
     * The left button closes the screen. The right one opens the calendar for the selected pet and
     * day, and the calendar's answer comes back under REQUEST_CALENDAR.
     */
    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_377));
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                finish();
            }
        });
        mTitleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                PetCalendarActivity.launchForHealth(PetHealthActivity.this, mSelectPet.id, mSelectTime, REQUEST_CALENDAR);
                HardwareStatistics.addStatisticEvent(HardwareStatistics.HARDWARE_HEALTH_DATE);
            }
        });
    }

    private void initView() {
        mListView = (RecyclerView) findViewById(R.id.list);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        mListView.setLayoutManager(layoutManager);
        mBackGroundView = findViewById(R.id.background);
        // This background is the dimmed layer shown behind the pet grid; tapping it slides the
        // grid away.
        mBackGroundView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                hidePets();
            }
        });

        mPetGridView = (GridView) findViewById(R.id.pets_recycler_view);
        mPetsRecyclerAdapter = new PetsRecyclerAdapter();
        mPetGridView.setAdapter(mPetsRecyclerAdapter);
        mLayoutInflater = getLayoutInflater();

        HealthDataAdapter adapter = new HealthDataAdapter();
        mSelectPetIcon = (FrescoImageView) findViewById(R.id.select_pet_icon);
        // With a single pet there is nothing to choose, so the picker marker is hidden and the
        // icon gets no click handler.
        if (mPetList.size() == 1) {
            findViewById(R.id.choice_pet_point).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.choice_pet_point).setVisibility(View.VISIBLE);
            mSelectPetIcon.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    if (!mIsPetsShow) {
                        showPets();
                    } else {
                        hidePets();
                    }
                }
            });
        }
        refreshTitleIcon();
        mListView.setAdapter(adapter);
        // The grid is 72dp per pet but never wider than the screen. For example, 3 pets give
        // 216dp, while 6 pets would need 432dp and are clamped to the screen width.
        int gridWidth = Math.min(ScreenUtils.dp2px(getContext(), mPetList.size() * 72), ScreenUtils.getScreenWidth(getContext()));
        ViewGroup.LayoutParams params = mPetGridView.getLayoutParams();
        params.width = gridWidth;
        mPetGridView.setLayoutParams(params);

        // Columns are capped at four, so the width is split among at most four columns; a 1080px
        // grid holding 6 pets gets 270px columns. petNum is positive here because an empty list
        // finishes in onSafeCreate, and the guard still avoids dividing by zero.
        int petNum = mPetList.size() > 4 ? 4 : mPetList.size();
        int columnWidth = 0;
        if (petNum > 0)
            columnWidth = gridWidth / petNum;
        mPetGridView.setColumnWidth(columnWidth);
        mPetGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PetBean petBean = (PetBean) (parent.getAdapter().getItem(position));
                // Switching pets resets the day to today, stores the choice per account for the
                // next visit, reloads the data and refreshes both pet icons. reInit rebuilds the
                // date pages so that their status marks are fetched again for the new pet.
                if (petBean != null) {
                    mSelectPet = petBean;
                    mSelectTime=TimeUtils.getDayMills(System.currentTimeMillis());
                    mSimpleCalendarHolder.refreshSelect(mSelectTime);
                    hidePets();
                    HardwarePreferencesStore.saveLastChoiceHealthPet(getLoginAccount(), mSelectPet.id);
                    loadHealthListData();
                    refreshTitleIcon();
                    refreshActiveIcon();
                    mSimpleCalendarHolder.dateSwitchViewPager.reInit();
                }
            }
        });
    }

    /**
     * Priority goes to the pet passed in the Intent, then to the pet last chosen on this screen if
     * it is still in the list, and otherwise to the first pet. A value of -1L from the store means
     * no choice was saved.
     */
    private void initSelectPet() {
        if (mSelectPet == null) {
            long choicePetId = HardwarePreferencesStore.getLastChoiceHealthPet(getLoginAccount());
            if (choicePetId != -1L) {
                for (PetBean petBean : mPetList) {
                    if (petBean.id == choicePetId) {
                        mSelectPet = petBean;
                        break;
                    }
                }
                if (mSelectPet == null)
                    mSelectPet = mPetList.get(0);
            } else {
                mSelectPet = mPetList.get(0);
            }
        }
    }

    /**
     * Builds the four row holders once, up front, because HealthDataAdapter hands out these same
     * instances instead of creating views. The sleep and consume views receive the shared
     * animation controller before any data is bound to them.
     */
    private void initViewHolders() {
        mAnimController =new HealthAnimController();
        mSimpleCalendarHolder = new SimpleCalendarHolder(getLayoutInflater().inflate(R.layout.health_calendar_item, mListView, false));
        mActiveHolder = new ActiveHolder(getLayoutInflater().inflate(R.layout.health_active_item, mListView, false));
        mSleepHolder = new SleepHolder(getLayoutInflater().inflate(R.layout.health_sleep_item, mListView, false));
        mSleepHolder.mPetSleepView.setAnimController(mAnimController);
        mConsumeHolder = new ConsumeHolder(getLayoutInflater().inflate(R.layout.health_consume_item, mListView, false));
        mConsumeHolder.mPetConsumeView.setAnimController(mAnimController);
       refreshActiveIcon();
    }

    private void refreshTitleIcon() {
        if (mSelectPet != null) {
            // Called after each pet change so that the title icon follows mSelectPet.
            mSelectPetIcon.setImageURI(mSelectPet.getSmallIconUri());
        }
    }

    private void refreshActiveIcon() {
        // The holder check covers calls made before initViewHolders has created mActiveHolder.
        if (mSelectPet != null&&mActiveHolder!=null) {
            mActiveHolder.mPetIcon.setImageURI(mSelectPet.getSmallIconUri());
        }
    }

    /**
     * The counter is stored before the request is sent, so the notice is fetched on at most three
     * visits per account, whether or not the prompt ends up shown. Counts 0, 1 and 2 fetch; count
     * 3 and above skip.
     */
    private void loadPowerData() {
        int times = HardwarePreferencesStore.getShowPowersaveDialogCount(getLoginAccount());
        if (times < 3) {
            LogUtils.e("PetHealth", "弹出的次数－count：" + times);
            HardwarePreferencesStore.setShowPowersaveDialogCount(getLoginAccount(), ++times);
            HardwareController.getInstance().getNotice(getLoginAccount(), new Listener<SettingNoticeBean>() {
                @Override
                public void onComplete(Controller controller) {
                    // Once the request completes, the setting is read from the account and split
                    // with Helper.int2Bytes. The prompt shows only when bit 3 of byte index 3 is
                    // clear.
                    int setting = getLoginAccount().getHardwareNoticeSetting();
                    byte[] mSetting = Helper.int2Bytes(setting);
                    boolean showPowerSaveDialog = !BitUtils.checkBitValue(mSetting[3], 3);
                    if (showPowerSaveDialog) {
                        LogUtils.e("PetHealth", "弹出省电模式提示框");
                        showPowersaveDialog();
                    }
                }
            });
        }
    }

    private void showPowersaveDialog() {
        // The flag is set before the dialog shows, so loads that start meanwhile skip the progress
        // dialog. Both buttons clear it, and the positive one also opens HardwareSettingActivity.
        isShowPowerDialog=true;
        getDialogModule().showTwoButtonDialog(null, PetStringUtil.getString(R.string.pet_text_1522), PetStringUtil.getString(R.string.pet_text_1524), PetStringUtil.getString(R.string.pet_text_1523)
                , false, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        HardwareSettingActivity.launch(getActivity());
                        isShowPowerDialog=false;
                    }
                }, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        isShowPowerDialog=false;
                    }
                });
    }

    private void loadHealthListData() {
        // Cancelling first keeps a slower reply for an earlier pet or day from overwriting the one
        // requested now.
        cancelController(mController);
        mController = HardwareController.getInstance().getHealthManage(getLoginAccount(), mSelectPet.id, mSelectTime, new Listener<HealthManageBean>() {
            @Override
            public void onCacheFail(Controller controller) {
                if(!isShowPowerDialog)
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_1207), true);
            }

            @Override
            public void onCacheComplete(Controller controller, HealthManageBean result) {
                mHealthBean = result;
                refreshChart();
            }

            @Override
            public void onNext(Controller controller, HealthManageBean result) {
                if(!isShowPowerDialog)
                getDialogModule().dismissDialog();
                mHealthBean = result;
                refreshChart();
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                if(!isShowPowerDialog)
                getDialogModule().dismissDialog();
                ToastUtils.show(getContext(), e.getDetail());
            }
        });
    }

    private void refreshChart() {
        // bindData returns true when the data is unchanged; animate only if something changed
        boolean active = mActiveHolder.bindData(mHealthBean);
        // All three calls run before the test, so every row is rebound even when an earlier row
        // already reports a change.
        boolean sleep = mSleepHolder.bindData(mHealthBean);
        boolean consume = mConsumeHolder.bindData(mHealthBean);
        if(!active||!sleep||!consume) {
            mAnimController.startAnim();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountPetWeightChangeEvent event) {
        if (mCurrentPetWeight <= 0) {
            for (PetBean bean : getLoginAccount().getPets()) {
                if (bean.id == mSelectPet.id) {
                    loadHealthListData();
                    break;
                }
            }
        }
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CALENDAR) {
            if (resultCode == 1) {
                // 0L is used when the time extra is absent.
                long dateMills = data.getLongExtra("time", 0L);
                mSelectTime = TimeUtils.getDayMills(dateMills);
                mSimpleCalendarHolder.refreshSelect(mSelectTime);
                loadHealthListData();
            }
        } else if (requestCode == REQUEST_PETFOOD) {
            if (resultCode == RESULT_OK) {
                PetFoodBean bean = (PetFoodBean) data.getSerializableExtra("result");
                // Both the current food and the newly chosen one are passed, and the reload runs
                // from onComplete.
                PetController.getInstance().updatePetFood(getLoginAccount(), mSelectPet.id, mHealthBean.food, bean, new Listener<Boolean>() {
                    @Override
                    public void onComplete(Controller controller) {
                        super.onComplete(controller);
                        loadHealthListData();
                    }
                });
            }
        } else if (requestCode == REQUEST_PET_WEIGHT) {
            if (resultCode == RESULT_OK) {
                loadHealthListData();
            }
        }else if (requestCode == REQUEST_PET_RANK) {
            if (resultCode == RESULT_OK) {
                int rank=data.getIntExtra("sportsRanks",-1);
                // A value of -1 means the sportsRanks extra was absent, and then nothing changes.
                if(rank!=-1){
                    mHealthBean.rank=rank;
                    // updateTime is unchanged, so this call reports unchanged data and its return
                    // value is not used.
                    mActiveHolder.bindData(mHealthBean);
                }
            }
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        if (mAnimController != null) {
            mAnimController.removeAllListener();
        }
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    /**
     * Top row, a paged date strip. Picking a date sets mSelectTime and reloads the data, and each
     * page that gets instantiated requests the per-day status list for its own range.
     */
    class SimpleCalendarHolder extends RecyclerView.ViewHolder {

        DateSwitchViewPager dateSwitchViewPager;
        Controller mLastController;

        public SimpleCalendarHolder(View itemView) {
            super(itemView);
            dateSwitchViewPager = (DateSwitchViewPager) itemView.findViewById(R.id.date_switch);
            // Initially highlights today, matching the mSelectTime that onSafePostCreate sets.
            dateSwitchViewPager.refreshSelect(TimeUtils.getDayMills(System.currentTimeMillis()));
            dateSwitchViewPager.setOnDateSelectListener(new DateSwitchViewPager.DateListener() {
                @Override
                public void onDateSelect(long date) {
                    mSelectTime = date;
                    loadHealthListData();
                }

                @Override
                public void onViewInstantiate(DateSwitchViewPager.SimpleCalendarPageHolder holder, long startTime, long endTime) {
                    loadDateHealthData(holder, startTime, endTime);
                }
            });
        }

        /**
         * The range goes to the server as the string "start,end". Only one page request is kept,
         * so instantiating a page cancels the request made for the page before it.
         */
        public void loadDateHealthData(final DateSwitchViewPager.SimpleCalendarPageHolder holder, long startTime, long endTime) {
            cancelController(mLastController);
            mLastController = HardwareController.getInstance().getPetHealthStatus(getLoginAccount(), mSelectPet.id, startTime + "," + endTime, new Listener<List<Long>>() {
                @Override
                public void onStart(Controller controller) {
                }


                @Override
                public void onCacheComplete(Controller controller, List<Long> result) {
                    // The cached status list is bound first, and onNext later binds the fresh list
                    // to the same page holder.
                    holder.bindData(result);
                }

                @Override
                public void onCacheFail(Controller controller) {
                    if(!isShowPowerDialog)
                    getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_1207), true);
                }

                @Override
                public void onNext(Controller controller, List<Long> result) {
                    if(!isShowPowerDialog)
                    getDialogModule().dismissDialog();
                    holder.bindData(result);
                }

                @Override
                public void onError(Controller controller, ClientException e) {
                    if(!isShowPowerDialog)
                    getDialogModule().dismissDialog();
                    ToastUtils.show(getContext(), e.getDetail());
                }
            });
        }

        /**
         * Used after a pet switch or a calendar pick to move the strip's highlight to the given
         * day.
         */
        public void refreshSelect(long time) {
            dateSwitchViewPager.refreshSelect(time);
        }
    }

    /**
     * Converts milliseconds to {hours, minutes}. Integer division drops partial seconds before the
     * float division, then ceil rounds any partial minute up. For example, 5,430,000 ms becomes
     * 5430 s, then 90.5 min, rounded to 91, giving {1, 31}; 999 ms gives {0, 0}.
     */
    private int[] getUnitTimeFromMills(long mills) {
        int min = (int) Math.ceil(mills / 1000 / 60f);
        int hour = min / 60;
        int minutes = min - hour * 60;
        return new int[]{hour, minutes};
    }

    /**
     * Four fixed rows whose view type equals their position: 0 calendar, 1 active, 2 sleep, 3
     * consume. Each row is served by the holder built in initViewHolders, and data is bound
     * through refreshChart rather than onBindViewHolder, which is why that method is empty.
     */
    class HealthDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            switch (viewType) {
                case 0:
                    viewHolder = mSimpleCalendarHolder;
                    break;
                case 1:
                    viewHolder = mActiveHolder;
                    break;
                case 2:
                    viewHolder = mSleepHolder;
                    break;
                case 3:
                    viewHolder = mConsumeHolder;
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return 4;
        }
    }

    /**
     * Sleep row: current, shallow and deep sleep as hours and minutes, plus the deep share passed
     * to PetSleepView.
     */
    class SleepHolder extends RecyclerView.ViewHolder {
        PetSleepView mPetSleepView;
        TextView mCurrentHour, mCurrentMinutes;
        TextView mShallowHour, mShallowMinutes;
        TextView mDeepHour, mDeepMinutes;
        HealthManageBean mHealthManageBean;
        LinearLayout mCurrentSleepLy;
        TextView mNoDataTv;

        public SleepHolder(View itemView) {
            super(itemView);
            mPetSleepView = (PetSleepView) itemView.findViewById(R.id.sleep_view);
            mCurrentHour = (TextView) itemView.findViewById(R.id.current_sleep_hour);
            mCurrentMinutes = (TextView) itemView.findViewById(R.id.current_sleep_minutes);
            mShallowHour = (TextView) itemView.findViewById(R.id.shallow_sleep_hour);
            mShallowMinutes = (TextView) itemView.findViewById(R.id.shallow_sleep_minutes);
            mDeepHour = (TextView) itemView.findViewById(R.id.deep_sleep_hour);
            mDeepMinutes = (TextView) itemView.findViewById(R.id.deep_sleep_minutes);
            mCurrentSleepLy = (LinearLayout) itemView.findViewById(R.id.current_sleep_layout);
            mNoDataTv = (TextView) itemView.findViewById(R.id.no_data_text);
        }

        /**
         * Reports unchanged only when both currSleep and updateTime match the previously bound
         * bean. A null input is replaced by a new HealthManageBean and always counts as changed.
         */
        public boolean  bindData(HealthManageBean healthManageBean) {
            boolean isEquals=false;
            if (healthManageBean == null) {
                healthManageBean = new HealthManageBean();
            }else if(mHealthManageBean!=null&&healthManageBean.currSleep==mHealthManageBean.currSleep
                    &&healthManageBean.updateTime==mHealthManageBean.updateTime){
                isEquals=true;
            }
            mHealthManageBean = healthManageBean;

            int[] current = getUnitTimeFromMills(healthManageBean.currSleep);
            int[] shallow = getUnitTimeFromMills(healthManageBean.shallowSleep);
            int[] deep = getUnitTimeFromMills(healthManageBean.deepSleep);
            // When currSleep is zero or less, the current-sleep block is hidden behind the no-data
            // text; the shallow and deep figures are still written.
            if (healthManageBean.currSleep <= 0) {
                mNoDataTv.setVisibility(View.VISIBLE);
                mCurrentSleepLy.setVisibility(View.GONE);
            } else {
                mNoDataTv.setVisibility(View.GONE);
                mCurrentSleepLy.setVisibility(View.VISIBLE);
            }
            mCurrentHour.setText(String.valueOf(current[0]));
            mCurrentMinutes.setText(String.valueOf(current[1]));
            mShallowHour.setText(String.valueOf(shallow[0]));
            mShallowMinutes.setText(String.valueOf(shallow[1]));
            mDeepHour.setText(String.valueOf(deep[0]));
            mDeepMinutes.setText(String.valueOf(deep[1]));

            // The ratio uses the rounded minutes, not the raw milliseconds. For example, 90 deep
            // and 30 shallow minutes give 0.75, which is the value setLightSleepPercent receives.
            // With no minutes at all the view is reset through setNoProgress, which also avoids
            // dividing by zero.
            float deepResult = deep[0] * 60 + deep[1];
            float shallowResult = shallow[0] * 60 + shallow[1];
            float result = deepResult + shallowResult;
            if(result<=0.0f){
                mPetSleepView.setNoProgress();
            }else {
                float percent = deepResult / result;
                mPetSleepView.setLightSleepPercent(percent);
            }
           return isEquals;
        }
    }

    /**
     * Activity row: the sports rank, the step count and a tap-through to the rank screen.
     */
    class ActiveHolder extends RecyclerView.ViewHolder {

        FrescoImageView mPetIcon;
        TextView mSportsRankTv;
        TextView mNoDataTv;
        LinearLayout mPetInfoLy, mRankLy;
        HealthManageBean mHealthManageBean;
        PetActiveView mPetActiveView;

        public ActiveHolder(View itemView) {
            super(itemView);
            mPetIcon = (FrescoImageView) itemView.findViewById(R.id.pet_icon);
            mSportsRankTv = (TextView) itemView.findViewById(R.id.tv_rank);
            mNoDataTv = (TextView) itemView.findViewById(R.id.no_data_text);
            mPetInfoLy = (LinearLayout) itemView.findViewById(R.id.pet_info_layout);
            mRankLy = (LinearLayout) itemView.findViewById(R.id.rank_layout);
            mPetActiveView = (PetActiveView) itemView.findViewById(R.id.active_view);
        }

        /**
         * Unchanged means the same updateTime as the last bound bean; rank and step are not
         * compared. A null input becomes a new bean and counts as changed.
         */
        public boolean bindData(HealthManageBean healthManageBean) {
            boolean isEquals=false;
            if (healthManageBean == null) {
                healthManageBean = new HealthManageBean();
            }else{
                if(mHealthManageBean==null||healthManageBean.updateTime!=mHealthManageBean.updateTime){

                }else{
                    isEquals=true;
                }
            }
            mHealthManageBean = healthManageBean;
            // A rank of zero or less is replaced by the no-data text, and the steps are set in
            // either case.
            if (healthManageBean.rank <= 0) {
                mNoDataTv.setVisibility(View.VISIBLE);
                mRankLy.setVisibility(View.GONE);
            } else {
                mNoDataTv.setVisibility(View.GONE);
                mRankLy.setVisibility(View.VISIBLE);
                mSportsRankTv.setText(String.valueOf(healthManageBean.rank));
            }
            mPetActiveView.setStepCount(healthManageBean.step);
            // rank and step are captured at bind time for the click, while mSelectPet and
            // mSelectTime are read when the click happens. Each bind replaces the listener.
            final int rank=healthManageBean.rank;
            final int step=healthManageBean.step;
            mPetInfoLy.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    PetHealthRankActivity.launch(PetHealthActivity.this,mSelectPet,rank,step,mSelectTime,REQUEST_PET_RANK);
                    HardwareStatistics.addStatisticEvent(HardwareStatistics.HARDWARE_HEALTH_ENTER_RANK);
                }
            });
            return isEquals;
        }
    }

    /**
     * Energy row: base and sports cost and their sum, with food information, or a prompt to add
     * weight or food when data is missing.
     */
    class ConsumeHolder extends RecyclerView.ViewHolder {

        TextView mCurrentConsumeTv;
        TextView mNormalConsumeTv, mSportConsumeTv;
        LinearLayout mAddFoodLy, mCurrentConsumeLy;
        PetConsumeView mPetConsumeView;
        TextView mIngestionCostTv;
        RelativeLayout mFoodInfoLayout;
        HealthManageBean mHealthManageBean;
        LinearLayout mAddWeightLy;
        LinearLayout mAddWeightBtn;
        TextView mNoDataTv;
        View mDivider;

        public ConsumeHolder(View itemView) {
            super(itemView);
            mCurrentConsumeLy = (LinearLayout) itemView.findViewById(R.id.current_consume_layout);
            mCurrentConsumeTv = (TextView) itemView.findViewById(R.id.current_consume);
            mNormalConsumeTv = (TextView) itemView.findViewById(R.id.normal_consume);
            mSportConsumeTv = (TextView) itemView.findViewById(R.id.sport_consume);
            mPetConsumeView = (PetConsumeView) itemView.findViewById(R.id.pet_consume);
            mFoodInfoLayout = (RelativeLayout) itemView.findViewById(R.id.food_info);
            mIngestionCostTv = (TextView) itemView.findViewById(R.id.ingestionCost);
            mAddFoodLy = (LinearLayout) itemView.findViewById(R.id.food_add);
            mAddWeightLy = (LinearLayout) itemView.findViewById(R.id.add_weight_layout);
            mAddWeightBtn = (LinearLayout) itemView.findViewById(R.id.add_weight_button);
            mNoDataTv = (TextView) itemView.findViewById(R.id.no_data_text);
            mDivider = itemView.findViewById(R.id.divider);

            // The food and weight taps share one listener that is keyed by view id. The food
            // picker opens only once mHealthBean exists, because its result handler reads
            // mHealthBean.food.
            OnClickListener onClickListener = new OnClickListener() {
                @Override
                public void onSafeClick(View v) {
                    switch (v.getId()) {
                        case R.id.food_add:
                        case R.id.food_info:
                            if (mHealthBean != null) {
                                HardwareStatistics.addStatisticEvent(HardwareStatistics.HARDWARE_HEALTH_ADD_GRAIN);
                                PetFoodListActivity.launchForChoice(PetHealthActivity.this, mSelectPet.breed.raceId, REQUEST_PETFOOD);
                            }
                            break;
                        case R.id.add_weight_button:
                            HardwareStatistics.addStatisticEvent(HardwareStatistics.HARDWARE_HEALTH_ADD_WEIGHT);
                            EditPetInfoActivity.launchForSetWeight(PetHealthActivity.this, mSelectPet.id);
                            break;
                    }
                }
            };
            mAddWeightBtn.setOnClickListener(onClickListener);
            mAddFoodLy.setOnClickListener(onClickListener);
            mFoodInfoLayout.setOnClickListener(onClickListener);
        }

        public boolean  bindData(HealthManageBean healthManageBean) {
            boolean isEquals=false;
            if (healthManageBean == null) {
                healthManageBean = new HealthManageBean();
            }else{
                // Unchanged needs both the total cost and updateTime to match the last bound bean.
                if(mHealthManageBean==null||getTargetConsume(healthManageBean)!=getTargetConsume(mHealthManageBean)
                        ||healthManageBean.updateTime!=mHealthManageBean.updateTime){

                }else {
                    isEquals=true;
                }
            }
            mHealthManageBean = healthManageBean;
            // Takes the selected pet's weight from the account's pet list. There is no break, so
            // the last match wins; if the pet is absent, the previous value stays.
            for (PetBean petBean : getLoginAccount().getPets()) {
                if (petBean.id == mSelectPet.id) {
                    mCurrentPetWeight = petBean.weight;
                }
            }
            // With no base cost, the add-weight prompt shows when the weight is zero or less, and
            // the no-data text shows otherwise; either way the food and total views hide. With a
            // base cost, the totals show together with an add-food entry when no food is set, or
            // the food info when one is.
            if (healthManageBean.normalCost <= 0) {
                if (mCurrentPetWeight <= 0) {
                    mNoDataTv.setVisibility(View.GONE);
                    mAddWeightLy.setVisibility(View.VISIBLE);
                } else {
                    mAddWeightLy.setVisibility(View.GONE);
                    mNoDataTv.setVisibility(View.VISIBLE);
                }
                mDivider.setVisibility(View.GONE);
                mAddFoodLy.setVisibility(View.GONE);
                mFoodInfoLayout.setVisibility(View.GONE);
                mCurrentConsumeLy.setVisibility(View.GONE);
            } else {
                mNoDataTv.setVisibility(View.GONE);
                mAddWeightLy.setVisibility(View.GONE);
                mDivider.setVisibility(View.VISIBLE);
                mCurrentConsumeLy.setVisibility(View.VISIBLE);
                if (healthManageBean.food == null) {
                    mAddFoodLy.setVisibility(View.VISIBLE);
                    mFoodInfoLayout.setVisibility(View.GONE);
                } else {
                    mAddFoodLy.setVisibility(View.GONE);
                    mFoodInfoLayout.setVisibility(View.VISIBLE);
                }
            }
            // The total is normalCost plus sportsCost, so 300 and 80 display as 380.
            int currentTotalConsume = getTargetConsume(healthManageBean);
            mNormalConsumeTv.setText(String.valueOf(healthManageBean.normalCost));
            mSportConsumeTv.setText(String.valueOf(healthManageBean.sportsCost));
            mCurrentConsumeTv.setText(String.valueOf(currentTotalConsume));
            // setCost reads mHealthManageBean, so it has to run after the assignment above.
            setCost(currentTotalConsume);
            // Multiplying by 1.0f forces float division; integer division would turn every value
            // below the maximum into 0.
            float basePercent = 1.0f * healthManageBean.normalCost / MAX_BASE_CONSUME;
            float sportPercent = 1.0f * healthManageBean.sportsCost / MAX_SPORT_CONSUME;
            mPetConsumeView.setBasePercent(basePercent);
            mPetConsumeView.setSportPercent(sportPercent);
            return isEquals;
        }

        /**
         * Writes a formatted cost line followed by a separately styled "=<foodWeight>g<food name>"
         * span. When no food is set, the text view keeps whatever it showed before.
         */
        private void setCost(int cost) {
            if (mHealthManageBean.food != null) {
                SimplifySpanBuild replySpanBuild = new SimplifySpanBuild(getActivity(), mIngestionCostTv);
                replySpanBuild.appendNormalText(String.format(PetStringUtil.getString(R.string.pet_text_1034), cost))
                        .appendSpecialUnit(new SpecialTextUnit("=" + mHealthManageBean.foodWeight + "g" + mHealthManageBean.food.name, 0xff999999));
                mIngestionCostTv.setText(replySpanBuild.build());
            }
        }

        private int getTargetConsume(HealthManageBean healthManageBean) {
            return healthManageBean.normalCost + healthManageBean.sportsCost;
        }
    }


    /**
     * Adapter for the pet grid that reuses item views through a PetViewHolder stored as the view's
     * tag.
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
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.activity_public_share_pet_list_item, parent, false);
                holder = new PetViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (PetViewHolder) convertView.getTag();
            }
            PetBean bean = getItem(position);
            holder.icon.setImageURI(bean.getBigIconUri());
            // The selected pet gets the overlay drawable and a visible marker. Other pets get 0 as
            // overlay and a hidden marker, so a recycled view loses any earlier highlight.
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
     * Caches the three child views of one grid item so that getView skips repeated lookups.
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


    /**
     * Slides the grid layout down by 421dp in full screen or 396dp otherwise, and shows the
     * tap-to-close background. It also rebinds the items so that the highlight follows the current
     * mSelectPet.
     */
    private void showPets() {
        mIsPetsShow = true;
        boolean isFullScreen = Helper.isFullScreen();
        ObjectAnimator.ofFloat(findViewById(R.id.pets_recycler_view_layout), "translationY", ScreenUtils.dp2px(getContext(), isFullScreen ? 421.0f : 396.0f)).start();
        mBackGroundView.setVisibility(View.VISIBLE);
        mPetsRecyclerAdapter.notifyDataSetChanged();
    }


    /**
     * Moves the layout to -421dp in both screen modes and hides the background.
     */
    private void hidePets() {
        mIsPetsShow = false;
        ObjectAnimator.ofFloat(findViewById(R.id.pets_recycler_view_layout), "translationY", -ScreenUtils.dp2px(getContext(), 421.0f)).start();
        mBackGroundView.setVisibility(View.GONE);
    }

}
