/*
 * Shows one city-service shop's detail page: it opens from a shop id and an optional preview bean,
 * fills the header from the bean at once, then loads the full business info through
 * CityServiceController and binds it to the views. The loaded info in mBusinessInfoBean is the
 * shared state that every click handler (collect, map, phone, image gallery, share) checks first;
 * while it is null those actions show a toast or do nothing. The share panel and its builder are
 * created lazily on the first share and released when the activity releases.
 */
package callara.client.android.petstar.ui.services.cityshop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.BusinessBean;
import callara.client.android.library.controller.CityServiceController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.BusinessInfoBean;
import callara.client.android.library.http.bean.CityBusinessInfoBean;
import callara.client.android.library.statistics.ServicesStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.dialog.YourPetDialogBuilder;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.LimitStringUtil;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.DrawableUtil;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.java.UriUtils;

public class ShopDetailActivity extends PetstarActivity {

    //商店id
    private static final String BUSINESSID = "businessId";
    /**
     * Intent extra key for the serializable preview bean that launch attaches next to the shop id.
     */
    private static final String BUSINESSBEAN = "businessBean";

    /**
     * Shop id read from the intent; -1 when the extra is absent, and it is the id passed to the
     * detail request.
     */
    private long mShopId;

    private FrescoImageView mIcon;
    private TextView mNameView;
    private TextView mCollectView;
    private TextView mAddressView;
    private TextView mIntroduceView;
    private TextView mTelView;
    private TextView mTimeView;
    private TextView mImgNumView;

    /**
     * Full shop info from the server or cache; null until a load succeeds, which is why each click
     * handler guards on it.
     */
    private BusinessInfoBean mBusinessInfoBean;

    /**
     * Created on the first share and kept, so later shares reuse the same builder.
     */
    private ThirdSharePannel.Builder mThirdShareBuilder;
    private ThirdSharePannel mThirdSharePannel;

    /**
     * A null activity is ignored and nothing starts. The bean may be null; the page then waits for
     * the fetched data before showing a name.
     */
    public static void launch(Activity activity, long shopId, BusinessBean businessBean) {
        if (activity != null) {
            Intent intent = new Intent(activity, ShopDetailActivity.class)
                    .putExtra(BUSINESSID, shopId)
                    .putExtra(BUSINESSBEAN, businessBean);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // A missing id extra yields -1, which the check below treats the same as any id of 0 or
        // less.
        mShopId = getIntent().getLongExtra(BUSINESSID, -1);
        BusinessBean businessBean = (BusinessBean) getIntent().getSerializableExtra(BUSINESSBEAN);

        // The page opens if it has either a positive id or a preview bean; with neither there is
        // nothing to show, so it closes before any layout is set.
        if (mShopId <= 0 && businessBean == null) {
            finish();
            return;
        }

        registerModule(ThirdShareModule.class);
        setContentView(R.layout.activity_shop_detail);

        initTitleBar();

        initView();

        // The preview bean fills the icon (160px WebP) and name right away, so the header isn't
        // blank while the full info loads; bindView later overwrites both with the 300px icon and
        // the server name.
        if (businessBean != null) {
            mIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(businessBean.icon)));
            mNameView.setText(businessBean.name);
        }

    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_889));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    private void initView() {
        mIcon = (FrescoImageView) findViewById(R.id.icon);
        mNameView = (TextView) findViewById(R.id.name);
        mCollectView = (TextView) findViewById(R.id.collect);
        TextView shareView = (TextView) findViewById(R.id.share);
        RelativeLayout addressLayout = (RelativeLayout) findViewById(R.id.address_layout);
        mAddressView = (TextView) findViewById(R.id.address);
        RelativeLayout telLayout = (RelativeLayout) findViewById(R.id.tel_layout);
        mTelView = (TextView) findViewById(R.id.tel);
        mTimeView = (TextView) findViewById(R.id.time);
        mImgNumView = (TextView) findViewById(R.id.img_num);
        mIntroduceView = (TextView) findViewById(R.id.introduce);

        // The toggle is applied locally and shown at once, before the server answers; the request
        // sent afterwards follows the new state, so a collected shop sends collect and an
        // uncollected one sends cancelCollect.
        mCollectView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mBusinessInfoBean == null) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1207));
                } else {
                    mBusinessInfoBean.toggleCollect();
                    mCollectView.setText(mBusinessInfoBean.isCollect()
                            ? PetStringUtil.getString(R.string.pet_text_262)
                            : PetStringUtil.getString(R.string.pet_text_1350));
                    mCollectView.setCompoundDrawables(
                            mBusinessInfoBean.isCollect()
                                    ? DrawableUtil.getDrawable(getContext(), R.drawable.shop_detail_collected)
                                    : DrawableUtil.getDrawable(getContext(), R.drawable.shop_detail_collect), null, null, null);

                    // Only success is handled by these listeners; they override just onNext, so a
                    // failed call shows no toast and the on-screen state stays as toggled.
                    if (mBusinessInfoBean.isCollect()) {
                        UserController.getInstance()
                                .collect(getLoginAccount(), 5, mBusinessInfoBean.id, new Listener<Boolean>() {
                                    @Override
                                    public void onNext(Controller controller, Boolean data) {
                                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1422));
                                        ServicesStatistics.addStatisticEvent(ServicesStatistics.CITY_SERVICE_SHOP_DETAIL_COLLECT);
                                    }
                                });
                    } else {
                        UserController.getInstance()
                                .cancelCollect(getLoginAccount(), 5, mBusinessInfoBean.id, new Listener<Boolean>() {
                                    @Override
                                    public void onNext(Controller controller, Boolean data) {
                                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1088));
                                    }
                                });
                    }
                }
            }
        });

        // With no loaded info the tap is silently ignored, unlike the collect and phone rows,
        // which show a toast.
        addressLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mBusinessInfoBean != null) {
                    ShopDetailLocationActivity.launch(getActivity(), mBusinessInfoBean);
                    ServicesStatistics.addStatisticEvent(ServicesStatistics.CITY_SERVICE_SHOP_DETAIL_ENTER_MAP);
                }
            }
        });

        telLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mBusinessInfoBean == null) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1207));
                } else if (!TextUtils.isEmpty(mBusinessInfoBean.tel) && !TextUtils.isEmpty(mBusinessInfoBean.tel.trim())) {
                    // Spaces are removed and the string is split on commas. For example "0571 111,
                    // 0571 222" becomes "0571111,0571222", giving two entries and a chooser
                    // dialog; "0571 111" becomes one entry and is dialed directly.
                    String tel = mBusinessInfoBean.tel.replaceAll(" ", "");
                    String[] tels = tel.split(",");
                    if (tels.length == 1) {
                        Intent intent = IntentUtils.dialPhone(tel);
                        // Dialing starts, and the statistic is recorded, only if some app can
                        // handle the dial intent; otherwise the tap has no visible effect.
                        if (IntentUtils.isIntentAvailable(getContext(), intent)) {
                            startActivity(intent);
                            ServicesStatistics.addStatisticEvent(ServicesStatistics.CITY_SERVICE_SHOP_DETAIL_TEL);
                        }
                    } else {
                        // With several numbers the user picks one from a list; the picked item's
                        // text is what gets dialed.
                        YourPetDialogBuilder builder = new YourPetDialogBuilder(getActivity());
                        builder.items(tels)
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                        Intent intent = IntentUtils.dialPhone(text.toString());
                                        if (IntentUtils.isIntentAvailable(getContext(), intent)) {
                                            startActivity(intent);
                                            ServicesStatistics.addStatisticEvent(ServicesStatistics.CITY_SERVICE_SHOP_DETAIL_TEL);
                                        }
                                    }
                                })
                                .show();
                    }
                }
            }
        });

        mIcon.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The gallery opens at the first image, and only when there is at least one image.
                if (mBusinessInfoBean != null && mBusinessInfoBean.images != null && !mBusinessInfoBean.images.isEmpty()) {
                    ShowImagesActivity.launchToPosition(getActivity(), getImages(), 0);
                }
            }
        });

        shareView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                share();
            }
        });

    }

    /**
     * Returns an empty array when no info or no image list is loaded; otherwise each stored image
     * is mapped to its WebP URL in the same order, so 3 images give 3 URLs.
     */
    private String[] getImages() {
        String[] imgs = new String[0];

        if (mBusinessInfoBean != null && mBusinessInfoBean.images != null) {
            imgs = new String[mBusinessInfoBean.images.size()];
            for (int i = 0; i < imgs.length; i++) {
                imgs[i] = ImageDisplayer.getWebPPicUrl(mBusinessInfoBean.images.get(i));
            }
        }
        return imgs;
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // A fetch starts only while no info is held, so once data has loaded, later calls don't
        // request it again.
        if (mBusinessInfoBean == null) {
            initData();
        }
    }

    private void initData() {
        // The cached copy, if any, is bound first. If there is no cache, a progress dialog covers
        // the wait; the network result then dismisses it and rebinds, replacing the cached data.
        CityServiceController.getInstance()
                .getBusinessInfo(getLoginAccount(), true, mShopId, new Listener<CityBusinessInfoBean>() {
                    @Override
                    public void onCacheComplete(Controller controller, CityBusinessInfoBean data) {
                        mBusinessInfoBean = data.businessInfo;
                        bindView();
                    }

                    @Override
                    public void onCacheFail(Controller controller) {
                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_480), true);
                    }

                    @Override
                    public void onNext(Controller controller, CityBusinessInfoBean data) {
                        getDialogModule().dismissDialog();
                        mBusinessInfoBean = data.businessInfo;
                        bindView();
                    }

                    @Override
                    public void onError(Controller controller, ClientException caughtException) {
                        // A failed load leaves mBusinessInfoBean as it was (null if nothing was
                        // cached), so the actions keep showing their not-loaded toast.
                        getDialogModule().dismissDialog();
                        ToastUtils.show(getContext(), caughtException.getDetail());
                    }
                });
    }

    private void bindView() {
        // With no info nothing is touched, so the header keeps whatever the preview bean set.
        if (mBusinessInfoBean != null) {
            mIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getSS300PicUrl(mBusinessInfoBean.icon)));
            mNameView.setText(mBusinessInfoBean.name);
            // The image count badge appears only for two or more images; 3 images show "3", while
            // 1 image or none hides it, since a single image needs no count.
            if (mBusinessInfoBean.images != null && mBusinessInfoBean.images.size() >= 2) {
                mImgNumView.setVisibility(View.VISIBLE);
                mImgNumView.setText(mBusinessInfoBean.images.size() + "");
            } else {
                mImgNumView.setVisibility(View.GONE);
            }
            // The label and icon here follow the same isCollect rule as the collect click handler,
            // so the first render and later toggles look alike.
            mCollectView.setText(mBusinessInfoBean.isCollect()
                    ? PetStringUtil.getString(R.string.pet_text_262)
                    : PetStringUtil.getString(R.string.pet_text_1350));
            mCollectView.setCompoundDrawables(
                    mBusinessInfoBean.isCollect()
                            ? DrawableUtil.getDrawable(getContext(), R.drawable.shop_detail_collected)
                            : DrawableUtil.getDrawable(getContext(), R.drawable.shop_detail_collect), null, null, null);
            // An address or phone made only of whitespace counts as missing and shows the fallback
            // text instead of a blank line.
            if (TextUtils.isEmpty(mBusinessInfoBean.address) || TextUtils.isEmpty(mBusinessInfoBean.address.trim())) {
                mAddressView.setText(PetStringUtil.getString(R.string.pet_text_140));
            } else {
                mAddressView.setText(mBusinessInfoBean.address);
            }
            if (TextUtils.isEmpty(mBusinessInfoBean.tel) || TextUtils.isEmpty(mBusinessInfoBean.tel.trim())) {
                mTelView.setText(PetStringUtil.getString(R.string.pet_text_305));
            } else {
                mTelView.setText(mBusinessInfoBean.tel);
            }
            // Opening time and introduction are set as they are, with no blank check.
            mTimeView.setText(mBusinessInfoBean.openTime);
            mIntroduceView.setText(mBusinessInfoBean.introduce);
        }
    }


    private void share() {
        if (mBusinessInfoBean == null) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1207));
        } else {
            String title = PetStringUtil.getString(R.string.pet_text_660);
            String imageUrl = mBusinessInfoBean.icon;
            // The shop name is passed through LimitStringUtil with a limit of 30 for the QQ, Qzone
            // and WeChat texts; Weibo gets the full name.
            String introduceContent = LimitStringUtil.limitString(mBusinessInfoBean.name, 30);

            if (mThirdShareBuilder == null) {
                mThirdShareBuilder = new ThirdSharePannel.Builder(this);
            }

            // Each platform gets a link built from the shop id plus that platform's share-source
            // constant, so the shared web page can tell where a visit came from. Title and name
            // are arranged differently for each platform.
            mThirdShareBuilder.setWeiboParams(title + "  “" + mBusinessInfoBean.name + "”  ",
                    WebUrlConfig.getCityShopWebUrl(mBusinessInfoBean.id, WebUrlConfig.SHARE_FROM_WEIBO), imageUrl);
            mThirdShareBuilder.setQQParams(title, introduceContent, imageUrl,
                    WebUrlConfig.getCityShopWebUrl(mBusinessInfoBean.id, WebUrlConfig.SHARE_FROM_QQ));
            mThirdShareBuilder.setQzoneParams(" ", title + "“" + introduceContent + "”",
                    imageUrl, WebUrlConfig.getCityShopWebUrl(mBusinessInfoBean.id, WebUrlConfig.SHARE_FROM_QZONE));
            mThirdShareBuilder.setWechatParams(title, introduceContent, imageUrl,
                    WebUrlConfig.getCityShopWebUrl(mBusinessInfoBean.id, WebUrlConfig.SHARE_FROM_WECHAT), 4);
            mThirdShareBuilder.setWechatMomentsParams(title + "“" + introduceContent + "”", " ", imageUrl,
                    WebUrlConfig.getCityShopWebUrl(mBusinessInfoBean.id, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);

            // The panel is built only once, from the first builder call. Later shares set the
            // parameters again on the same builder and show the existing panel.
            if (mThirdSharePannel == null) {
                mThirdSharePannel = mThirdShareBuilder.build();
            }
            mThirdSharePannel.show();
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // The panel exists only if the user shared at least once, so it is released only in that
        // case.
        if (mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }
    }
}
