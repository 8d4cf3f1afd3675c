/*
 * Lists the supported language codes and lets the user switch between them. Each row asks
 * LanguageUtil for the current language to decide whether it is selected. Tapping a different
 * language sends the new code to the server, applies and saves the locale locally, closes every
 * open activity and relaunches the main screen. Tapping the current language does nothing beyond
 * the item's default click handling.
 */
package callara.client.android.petstar.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.LanguageUtil;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.setting.adapteritem.LanguageItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ActivitiesHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SettingLanguageActivity extends PetstarActivity {
    RecyclerView mListView;

    /**
     * The array order is the display order of the list. Each entry is compared with equals against
     * LanguageUtil.getCurrentLanguage, so these codes must match the format that method returns.
     */
    public static final String[] SUPPORT_LOCALE = {"zh", "zh-tw", "en"};

    /**
     * Unlike the other settings launchers there is no null check, so activity must be non-null.
     */
    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, SettingLanguageActivity.class));
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_language);

        initTitleBar();

        mListView = (RecyclerView) findViewById(R.id.list);
        mListView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The codes are copied into a new ArrayList, so the adapter gets its own list instead of
        // the shared static array.
        List<String> tempLocale = new ArrayList<>();
        Collections.addAll(tempLocale, SUPPORT_LOCALE);
        mListView.setAdapter(new LanguageAdapter(tempLocale));
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.language));
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                finish();
            }
        });
    }

    class LanguageAdapter extends CommonRcvAdapter<String> {

        protected LanguageAdapter(List<String> data) {
            super(data);
        }

        @Override
        public AdapterItem<String> onCreateItem(int itemViewType) {
            return new LanguageItem() {
                @Override
                public boolean isSelect(String model) {
                    // Runs for each bound row, so the current language is read again every time.
                    // The notifyDataSetChanged after a switch makes every row evaluate it again.
                    String lan = LanguageUtil.getCurrentLanguage(getLoginAccount());
                    return model.equals(lan);
                }

                @Override
                public void onClickItem(String model, int position) {
                    super.onClickItem(model, position);
                    String lan = LanguageUtil.getCurrentLanguage(getLoginAccount());
                    // Picking the language already in use sends no request and restarts nothing.
                    if (!model.equals(lan)) {
                        swapLanguage(model);
                        notifyDataSetChanged();
                    }
                }
            };
        }

        public void swapLanguage(String lan) {
            // Only errors from the server update are handled, with a toast. The local switch below
            // runs at once without waiting, so the app changes language even if the server call
            // fails.
            BusinessControllers.getInstance().languageUpdate(getLoginAccount(), LanguageUtil.getLanguageCode(lan), new Listener<Boolean>() {
                @Override
                public void onError(Controller error, ClientException result) {
                    super.onError(error, result);
                    ToastUtils.show(getContext(), result.getDetail());
                }
            });
            LanguageUtil.swapLanguage(BaseApplication.app, lan);
            LanguageUtil.saveCurrentLanguage(getLoginAccount(), lan);
            // All open activities are closed before MainActivity is launched, so the app starts
            // again from the main screen after the locale change.
            ActivitiesHelper.getInstance().closeAll();
            MainActivity.launch(getActivity());
            getDialogModule().dismissDialog();
        }
    }

}
