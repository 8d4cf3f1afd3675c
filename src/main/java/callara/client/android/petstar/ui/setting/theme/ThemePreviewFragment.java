/*
 * Shows one theme as a full-screen dialog with a preview image, its name and an action button
 * whose label depends on the theme's state. newInstance packs the ThemeBean into the arguments,
 * onCreate reads it back and onViewCreated fills the views from it. Tapping the background closes
 * the dialog. Tapping the action area for a theme that is not the current one logs a statistic,
 * closes the dialog and passes the bean to the host activity, which is captured as the listener in
 * onAttach. Each time the view is built for a bean, a click statistic carrying the theme id is
 * logged.
 */
package callara.client.android.petstar.ui.setting.theme;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.ThemeBean;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.HashMap;
import java.util.Map;

public class ThemePreviewFragment extends DialogFragment {

    /**
     * Null when the fragment was created without arguments; onViewCreated then leaves the layout
     * unfilled.
     */
    private ThemeBean mThemeBean;

    private FrescoImageView previewImage;

    /**
     * Set only if the attached context implements the interface and cleared in onDetach, so it may
     * be null whenever a click arrives.
     */
    private ThemePreviewFragment.OnFragmentInteractionListener mListener;

    public ThemePreviewFragment() {
        // Required empty public constructor
    }

    /**
     * Creates a new preview dialog for the given theme.
     *
     * @param mThemeBean the theme to preview
     * @return A new instance of fragment ThemePreviewFragment.
     */
    public static ThemePreviewFragment newInstance(ThemeBean mThemeBean) {
        ThemePreviewFragment fragment = new ThemePreviewFragment();
        Bundle args = new Bundle();
        // The key must match the one read in onCreate. Arguments are kept with the fragment's
        // saved state, so the bean is available again after the system recreates the fragment
        // through the empty constructor.
        args.putSerializable("themeBean", mThemeBean);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null arguments means the fragment was built directly rather than through newInstance.
        if (getArguments() != null) {
            mThemeBean = (ThemeBean) getArguments().getSerializable("themeBean");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        //去掉背景
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        //设置宽高
        getDialog().getWindow().setLayout(dm.widthPixels, dm.heightPixels);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //去掉标题栏
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        return inflater.inflate(R.layout.fragment_theme_preview, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no bean, no click listeners are attached and no statistic is logged.
        if (mThemeBean == null) {
            return;
        }
        View root = view.findViewById(R.id.root_layout);
        root.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                dismiss();
            }
        });

        previewImage = (FrescoImageView) view.findViewById(R.id.img_preview);
        // Only the first URL is shown; a null or empty list leaves the image unset.
        if (mThemeBean.imageUrls != null && !mThemeBean.imageUrls.isEmpty()) {
            setImageUri(UriUtils.parseUri(mThemeBean.imageUrls.get(0)));
        }
        TextView tvThemeName = (TextView) view.findViewById(R.id.tv_theme_name);
        tvThemeName.setText(mThemeBean.themeName);

        TextView tvBtn = (TextView) view.findViewById(R.id.btn_download);
        LinearLayout rightLayout = (LinearLayout) view.findViewById(R.id.layout_right_btn);
        // The branches are tried in order and the first match wins. A default theme that is
        // already current shows the "using" label, not "use". A theme with status 1 that is not
        // yet fully downloaded falls through to the third branch.
        if (SkinManager.getInstance().isCurrTheme(mThemeBean)) {
            tvBtn.setText(getString(R.string.using));
            tvBtn.setTextColor(Color.parseColor("#cccccc"));
        } else if (mThemeBean.isDefault == 1 || (mThemeBean.downloadStatus == ThemeBean.DOWNLOAD_STATUS_COMPLETE && mThemeBean.status == 1)) {
            tvBtn.setText(getString(R.string.use));
        } else if (mThemeBean.status == 1) {
            tvBtn.setText(getString(R.string.pet_text_494));
        } else if (mThemeBean.consumeType == 1) {
            tvBtn.setText(getString(R.string.pet_text_1006));
        } else if (mThemeBean.activityType == 2) {
            tvBtn.setText(getString(R.string.free_exchange));//免费兑换
        } else {
            // Fallback for paid themes: the amount from getDisplayCount is formatted into the
            // label and an icon is placed to the left of the text.
            tvBtn.setText(String.format(getString(R.string.exchange_with_coin), String.valueOf(mThemeBean.getDisplayCount())));
            tvBtn.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(BaseApplication.app,
                    R.drawable.icon_god), null, null, null); //神豆兑换
        }

        rightLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Repeats the label check, so tapping the button for the current theme does
                // nothing.
                if (!SkinManager.getInstance().isCurrTheme(mThemeBean)) {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("type", "1");
                    StatisticsController.getInstance().onStatisticsEvent(
                        CommonStatistics.newCommonStatistics(CommonStatistics.MY_THEME_CHOICE_THEME, params));
                    // The dialog is dismissed before the listener is called. With no listener
                    // attached, the click only closes the dialog.
                    dismiss();
                    if (mListener != null) {
                        mListener.onDownLoadTheme(mThemeBean);
                    }
                }
            }
        });

        Map<String, Object> params = new HashMap<String, Object>();
        // The theme id is logged under the same "type" key that the button click fills with "1".
        params.put("type", mThemeBean.themeId);
        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.MY_THEME_CLICK_THEME, params));
    }

    private void setImageUri(Uri uri) {
        // The two dp sizes are converted to pixels for the current screen density and passed with
        // the URI as the image's target size.
        previewImage.setImageURI(uri,
                ScreenUtils.dp2px(getContext(), 253f),
                ScreenUtils.dp2px(getContext(), 449.75f));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps the detached fragment from holding the activity.
        mListener = null;
    }

    /**
     * Callbacks to a host activity that implements this interface.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the bean whose action button was tapped, after the dialog has been dismissed.
         */
        void onDownLoadTheme(ThemeBean mThemeBean);

        void onBack();
    }

}
