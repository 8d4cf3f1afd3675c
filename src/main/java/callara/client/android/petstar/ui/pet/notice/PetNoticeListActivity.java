/*
 * Shows a pet's reminder list, one row per reminder type for the pet's kind, and keeps those rows
 * in step with reminder changes that arrive on the common event bus. The list is built in two
 * steps. onSafeCreate loads the text arrays and sets up the empty adapter. onSafePostCreate then
 * runs initData, which reads the pet detail bean from the launching intent and merges its saved
 * notices with a type list from resources. Tapping a row opens either the display screen for an
 * active reminder or a web page for setting one up. The first visit may also show a one-time tip
 * dialog whose text depends on the device brand.
 */
package callara.client.android.petstar.ui.pet.notice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.bean.PetNoticeBean;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.events.PetNoticeChangeEvent;
import callara.client.android.library.http.bean.GetPetDetailBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.webview.PetNoticeWebViewActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.DividerDecoration;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.CustomBottomView;
import callara.client.android.utils.ClientUtils;
import callara.client.android.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PetNoticeListActivity extends PetstarActivity{
    /**
     * Extra key that launch writes the pet detail bean under and that initData reads back with
     * getSerializableExtra.
     */
    public static final String PET_DETAIL_BEAN = "petDetailBean";

    private RecyclerView mRecyclerView;
    private RemindListAdapter mAdapter;
    private TitleBar mTitleBar;
    private GetPetDetailBean mPetDetailBean;

    /**
     * Title and description strings are indexed directly by a row's notice type, so the type
     * numbers in the notice type resources act as positions in these arrays.
     */
    private String[] mRemindArray = null;
    private String[] mRemindContentArray = null;

    /**
     * Does nothing when the context is null, so no screen opens. The bean is the only input this
     * screen reads from the intent.
     */
    public static void launch(Context mContext, GetPetDetailBean petDetailBean) {
        if (mContext != null) {
            Intent intent = new Intent(mContext, PetNoticeListActivity.class);
            intent.putExtra(PET_DETAIL_BEAN, petDetailBean);
            mContext.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_list);

        initTitleBar();

        // Loaded before any data reaches the adapter, because binding a row reads both arrays at
        // once.
        mRemindArray = getResources().getStringArray(R.array.remind_list_dog);
        mRemindContentArray = getResources().getStringArray(R.array.remind_intro_list);

        mRecyclerView = (RecyclerView) findViewById(R.id.list_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), 0xFFCCCCCC));
        mRecyclerView.setItemAnimator(null);
        // The adapter starts without data. initData fills it with setData once the intent has been
        // read.
        mAdapter = new RemindListAdapter(null);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        initData();
        initTipView();

        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    public void onSafeRelease() {
        super.onSafeRelease();
        // Matches the register call in onSafePostCreate, so events stop reaching this instance
        // once it is released.
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        if (mAdapter != null) {
            mAdapter.release();
        }
    }

    /**
     * Builds exactly one row per entry of the type array, in that array's order. For example, with
     * a type array of 2, 3, 5 and saved notices holding a single type-3 bean, the rows are a new
     * closed bean of type 2, the saved type-3 bean marked open, and a new closed bean of type 5.
     * Saved notices whose type is not in the array get no row.
     */
    private void initData() {
        mPetDetailBean = (GetPetDetailBean) getIntent().getSerializableExtra(PET_DETAIL_BEAN);

        // Stays 1 when the bean, pet or breed is missing, so such a pet takes the title and type
        // list of the breedId == 1 branch.
        long breedId = 1;
        if(mPetDetailBean != null && mPetDetailBean.pet != null && mPetDetailBean.pet.breed != null) {
            breedId = mPetDetailBean.pet.breed.raceId;
        }

        List<PetNoticeBean> mGetNoticeList = new ArrayList<>();// 可能空列表
        if(mPetDetailBean != null && mPetDetailBean.notices != null) {
            mGetNoticeList = mPetDetailBean.notices;
        }

        int[] typeArrays;

        // 1是指狗，其余按猫处理
        if (breedId == 1) {// 是狗
            mTitleBar.setTitleView(getText(R.string.dog_remind_items).toString());
            typeArrays = getResources().getIntArray(R.array.dog_notice_type);
        } else {
            mTitleBar.setTitleView(getText(R.string.cat_remind_items).toString());
            typeArrays = getResources().getIntArray(R.array.cat_notice_type);
        }

        List<PetNoticeBean> noticeBeanList = new ArrayList<>();
        // Saved beans are changed in place (isOpen set true) and reused as rows. The break keeps
        // only the first saved bean of each type, so duplicate notices of one type still give a
        // single row.
        for (int i = 0; i < typeArrays.length; i++) {
            int noticeType = typeArrays[i];
            boolean hasNotice = false;
            for (PetNoticeBean bean : mGetNoticeList) {
                if (bean.type == noticeType) {
                    bean.isOpen = true;
                    noticeBeanList.add(bean);
                    hasNotice = true;
                    break;
                }
            }

            if (!hasNotice) {
                PetNoticeBean petNoticeBean = new PetNoticeBean();
                petNoticeBean.type = noticeType;
                petNoticeBean.isOpen = false;
                noticeBeanList.add(petNoticeBean);
            }
        }

        mAdapter.setData(noticeBeanList);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PetNoticeChangeEvent event) {
        // Only events for the pet shown here are applied. Events are ignored when there is no pet.
        if (mPetDetailBean != null && mPetDetailBean.pet != null && mPetDetailBean.pet.id == event.petId) {
            // The rows are the adapter's own list entries. Changing a bean here and then calling
            // updateItem with the same index redraws that entry without rebuilding the list.
            List<PetNoticeBean> petNoticeBeanList = mAdapter.getData();
            int count = petNoticeBeanList.size();
            for(int i = 0; i < count; i++) {
                PetNoticeBean bean = petNoticeBeanList.get(i);
                if(bean.type == event.noticeType) {
                    // Open opens the row and close closes it; both also copy nextTime. Any
                    // other mode leaves the row unchanged. The method returns after the first row
                    // with a matching type, since initData builds at most one row per type.
                    if(event.mode == PetNoticeChangeEvent.MODE_OPEN) {
                        bean.isOpen = true;
                        bean.nextTime = event.nextTime;
                        mAdapter.updateItem(i);
                        return;
                    } else if(event.mode == PetNoticeChangeEvent.MODE_CLOOSE) {
                        bean.isOpen = false;
                        bean.nextTime = event.nextTime;
                        mAdapter.updateItem(i);
                        return;
                    }
                    return;
                }
            }
        }
    }

    /**
     * A list with one header, inflated from head_remind_list, followed by one row per notice bean.
     * The header's bind and update hooks are empty, so its layout is shown as inflated.
     */
    private class RemindListAdapter extends CommonRcvAdapter<PetNoticeBean> {

        protected RemindListAdapter(List<PetNoticeBean> data) {
            super(data);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return new AdapterHeadItem(getContext(), mRecyclerView) {
                @Override
                public int getLayoutResId() {
                    return R.layout.head_remind_list;
                }

                @Override
                public void onBindViews(View root) {
                }

                @Override
                public void onSetViews() {

                }

                @Override
                public void onUpdateViews() {

                }
            };
        }

        @Override
        public AdapterItem<PetNoticeBean> onCreateItem(int itemViewType) {
            // Each row shows a title, a description and an icon, all picked by the bean's type,
            // plus an indicator that only open reminders show.
            return new AdapterItem<PetNoticeBean>() {
                public TextView tvTitle;
                public TextView tvContent;
                public TextView tvAdd;
                public View viewLine;
                public ImageView imgIcon;

                @Override
                public int getLayoutResId() {
                    return R.layout.item_remind_list;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);

                    tvTitle = (TextView) root.findViewById(R.id.tv_title);
                    tvContent = (TextView) root.findViewById(R.id.tv_content);
                    tvAdd = (TextView) root.findViewById(R.id.tv_add);
                    viewLine = root.findViewById(R.id.view_line);
                    imgIcon = (ImageView) root.findViewById(R.id.img_notice_ic);
                }

                @Override
                public void onUpdateViews(PetNoticeBean model, int position) {
                    super.onUpdateViews(model, position);

                    int noticeType = model.type;

                    // GONE rather than INVISIBLE, so closed rows do not keep space for the
                    // indicator.
                    int visibility = model.isOpen ? View.VISIBLE : View.GONE;
                    tvAdd.setVisibility(visibility);

                    tvTitle.setText(mRemindArray[noticeType]);
                    tvContent.setText(mRemindContentArray[noticeType]);

                    // The icon resource comes from NoticeUtils, using the same type value that
                    // indexes the text arrays.
                    imgIcon.setImageResource(NoticeUtils.getNoticeResourceId(noticeType));
                }

                // The statistics event is sent before the pet check, so a tap is counted even when
                // no pet is loaded and nothing opens. Open rows go to DisplayNoticeActivity with
                // the pet id and the row's nextTime. Closed rows go to the web view.
                @Override
                public void onClickItem(PetNoticeBean model, int position) {
                    Map<String, Object> statisticsParamsMap = new HashMap<>();
                    statisticsParamsMap.put("type", model.type);
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(
                            CommonStatistics.MY_PET_ADD_NOTICE, statisticsParamsMap));
                    if (mPetDetailBean == null || mPetDetailBean.pet == null) {
                        return;
                    }
                    if (model.isOpen) {
                        DisplayNoticeActivity.launch(getActivity(), model.type, mPetDetailBean.pet.id,
                                model.nextTime);
                    } else {
                        // 类型1和类型4需要一起传给网页
                        if (model.type == PetNoticeBean.NOTICE_TYPE_IMMUNE) {
                            // The partner row is searched for in the current list. If no row of
                            // the partner type exists, the loop ends and no page opens for this
                            // tap.
                            for (PetNoticeBean noticeBean : mAdapter.getData()) {
                                if (noticeBean.type == PetNoticeBean.NOTICE_TYPE_BATH) {
                                    PetNoticeWebViewActivity.launch(PetNoticeListActivity.this, mPetDetailBean
                                            .pet, model, noticeBean);
                                    break;
                                }
                            }
                        } else if (model.type == PetNoticeBean.NOTICE_TYPE_BATH) {
                            for (PetNoticeBean noticeBean : mAdapter.getData()) {
                                if (noticeBean.type == PetNoticeBean.NOTICE_TYPE_IMMUNE) {
                                    PetNoticeWebViewActivity.launch(getActivity(), mPetDetailBean
                                            .pet, model, noticeBean);
                                    break;
                                }
                            }
                        } else {
                            // Every other closed type sends only its own bean together with the
                            // pet.
                            PetNoticeWebViewActivity.launch(PetNoticeListActivity.this, mPetDetailBean
                                    .pet, model);
                        }
                    }
                }

                @Override
                public void onLongClickItem(PetNoticeBean model, int position) {

                }
            };
        }
    }

    /**
     * Shows the tip at most once. The first-open flag is cleared only when the device check says a
     * notice is needed. On a device where it is not needed, the flag stays set, so the check runs
     * again on every later visit.
     */
    private void initTipView() {
        if (ClientUtils.isFirstOpenApp(getContext(), "open_application_white_list_notice_tip")){
            if (DeviceUtils.isNeedNotice(getContext())) {
                ClientUtils.setFirstOpenApp(getContext(), "open_application_white_list_notice_tip", false);
                showOpenNoticeDialog();
            }
        }
    }

    public void showOpenNoticeDialog() {
        // The dialog is built inside the posted runnable, after data setup and event registration
        // in onSafePostCreate. Touching outside the dialog does not dismiss it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The tip strings are parsed as HTML, so markup in the resources is rendered in
                // the dialog rather than shown as text.
                CharSequence charSequence = Html.fromHtml(getNoticeString());
                CustomBottomView.createBuilder(getContext(),getSupportFragmentManager())
                        .setContent(charSequence)
                        .setCancelableOnTouchOutside(false)
                        .show();
            }
        }, 200);
    }

    /**
     * Returns the tip text for the first brand check that matches, tested in the fixed order
     * below. When no check matches, the initial value is returned unchanged, and that becomes the
     * dialog content.
     */
    private String getNoticeString() {
        String contentStr = "";
        if (DeviceUtils.isXiaomiBrand()) {
            contentStr = getResources().getString(R.string.open_application_white_list_notice_tip_xiaomi_brand);
        } else if (DeviceUtils.isHuaweiBrand()) {
            contentStr = getResources().getString(R.string.open_application_white_list_notice_tip_huawei_brand);
        } else if (DeviceUtils.isLenovoBrand()) {
            contentStr = getResources().getString(R.string.open_application_white_list_notice_tip_lenovo_brand);
        } else if (DeviceUtils.isVivoBrand()) {
            contentStr = getResources().getString(R.string.open_application_white_list_notice_tip_vivo_brand);
        } else if (DeviceUtils.isCoolpadBrand()) {
            contentStr = getResources().getString(R.string.open_application_white_list_notice_tip_coolpad_brand);
        } else if (DeviceUtils.isSamsungBrand()) {
            contentStr = getResources().getString(R.string.open_application_white_list_notice_tip_samsung_brand);
        } else if (DeviceUtils.isSmartisanBrand(getContext())) {
            contentStr = getResources().getString(R.string.open_application_white_list_notice_tip_smartisan_brand);
        } else if (DeviceUtils.isMeizuBrand()) {
            contentStr = getResources().getString(R.string.open_application_white_list_notice_tip_meizu_brand);
        } else if (DeviceUtils.isOppoBrand()) {
            contentStr = getResources().getString(R.string.open_application_white_list_notice_tip_oppo_brand);
        }
        return contentStr;
    }
}
