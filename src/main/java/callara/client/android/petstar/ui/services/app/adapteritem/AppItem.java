/*
 * Binds one app row: icon, name, summary and an action button whose label reflects whether the app
 * is installed. Subclasses supply onClickOpen, which the button calls with the row's model; item
 * click and long click do nothing here unless overridden.
 */
package callara.client.android.petstar.ui.services.app.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.AppBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public abstract class AppItem extends AdapterItem<AppBean> {
    public FrescoImageView icon;
    public TextView name;
    public TextView introduce;
    public TextView downloadBtn;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_app_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon  = (FrescoImageView) root.findViewById(R.id.icon);
        name  = (TextView) root.findViewById(R.id.name);
        introduce  = (TextView) root.findViewById(R.id.introduce);
        downloadBtn = (TextView) root.findViewById(R.id.download_btn);
        // The click reads the item's model field when it fires, not a value captured here at bind
        // time.
        downloadBtn.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onClickOpen(model);
            }
        });
    }

    @Override
    public void onUpdateViews(AppBean model, int position) {
        super.onUpdateViews(model, position);
        // The icon url is turned into its WebP 160 variant before being parsed into a Uri for the
        // image view.
        icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(model.icon)));
        name.setText(model.name);
        introduce.setText(model.summary);

        // The label follows isInstall, which AppActivity rechecks in the background before the
        // list is redrawn.
        if(model.isInstall) {
            downloadBtn.setText(PetStringUtil.getString(R.string.pet_text_1219));//打开
        } else {
            downloadBtn.setText(PetStringUtil.getString(R.string.pet_text_494));//下载
        }
    }

    @Override
    public void onClickItem(AppBean model, int position) {

    }

    @Override
    public void onLongClickItem(AppBean model, int position) {

    }

    /**
     * Called by the action button; the implementation decides what opening or downloading means.
     */
    public abstract void onClickOpen(AppBean model);
}
