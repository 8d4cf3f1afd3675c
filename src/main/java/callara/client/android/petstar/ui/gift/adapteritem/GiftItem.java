/*
 * Binds a GiftBean into one cell of a four-column gift grid. onBindViews caches the child views,
 * and onSetViews and onUpdateViews use them, so binding must come first. onSetViews sizes the cell
 * to a quarter of the screen width, shrinks the icon on narrow screens, and pads the cell by its
 * column index. onUpdateViews fills in the icon, name, count and charm total. If the subclass's
 * getSelectGiftBean reports this gift as selected, it swaps the info panel for the charm panel.
 */
package callara.client.android.petstar.ui.gift.adapteritem;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.GiftBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

public abstract class GiftItem extends AdapterItem<GiftBean> {

    FrescoImageView giftIconView;
    TextView giftNameView;
    TextView giftNumView;
    TextView giftCharmValueView;
    View giftInfoView;
    View giftCharmView;

    /**
     * Column index passed in by the constructor: 0 and 3 are the outer columns and 1 and 2 the
     * inner ones; any other value leaves the padding as the layout set it.
     */
    int viewType;

    public GiftItem(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_gift_layout;
    }

    @Override
    public void onBindViews(View itemView) {
        super.onBindViews(itemView);
        giftInfoView = itemView.findViewById(R.id.gift_info_layout);
        giftCharmView = itemView.findViewById(R.id.gift_charm_layout);
        giftIconView = (FrescoImageView) itemView.findViewById(R.id.gift_icon);
        giftNameView = (TextView) itemView.findViewById(R.id.gift_name);
        giftNumView = (TextView) itemView.findViewById(R.id.gift_num);
        giftCharmValueView = (TextView) itemView.findViewById(R.id.gift_charm_value);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        reSizeItem();
    }

    private void reSizeItem() {
        // The cast requires the item to sit in a RecyclerView laid out by
        // StaggeredGridLayoutManager; with no layout params yet, the width step is skipped.
        StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) root.getLayoutParams();
        if (lp != null) {
            lp.width = ScreenUtils.getScreenWidth(BaseApplication.app) / 4;
            // Clearing full span keeps the cell in a single column, so four cells fit one row.
            lp.setFullSpan(false);
            root.setLayoutParams(lp);
        }

        // Horizontal space not available to icons: two 12dp outer margins plus three 8dp gaps
        // between four icons; at density 2 that is 48 + 48 = 96px.
        int space = ScreenUtils.dp2px(BaseApplication.app, 12) * 2 + ScreenUtils.dp2px(BaseApplication.app, 8) * 3;
        // Resize only when four 78dp icons plus that space exceed the screen. At density 2 on a
        // 640px screen, 4*156 + 96 = 720 > 640, so each icon becomes (640 - 96) / 4 = 136px
        // square.
        boolean needResize = ScreenUtils.dp2px(BaseApplication.app, 78) * 4 + space > ScreenUtils.getScreenWidth(BaseApplication.app);
        if (needResize) {
            int width = (ScreenUtils.getScreenWidth(BaseApplication.app) - space) / 4;
            ViewGroup.LayoutParams params = giftIconView.getLayoutParams();
            // Width and height get the same value so the icon stays square.
            params.width = width;
            params.height = width;
            giftIconView.setLayoutParams(params);
        }

        // The 12dp side margin goes on the outer edge of columns 0 and 3; the 4dp value pads the
        // inner sides.
        int sideMargin = ScreenUtils.dp2px(BaseApplication.app, 12);
        int mideMargin = ScreenUtils.dp2px(BaseApplication.app, 4);
        // column position within the row of four decides which side gets the outer margin
        switch (viewType) {
            case 0:
                root.setPadding(sideMargin, 0, mideMargin, 0);
                break;
            case 3:
                root.setPadding(mideMargin, 0, sideMargin, 0);
                break;
            case 1:
                root.setPadding(mideMargin, 0, mideMargin, 0);
                break;
            case 2:
                root.setPadding(mideMargin, 0, mideMargin, 0);
                break;
        }
    }

    @Override
    public void onLongClickItem(GiftBean model, int position) {

    }

    @Override
    public void onUpdateViews(GiftBean model, int position) {
        super.onUpdateViews(model, position);
        // The selected gift is fetched on every bind, so a changed selection shows once the
        // adapter rebinds the cells.
        GiftBean selectGiftBean = getSelectGiftBean();

        giftIconView.setImageURI(UriUtils.parseUri(model.icon));
        giftNameView.setText(model.giftName);
        giftNumView.setText(String.format(PetStringUtil.getString(R.string.pet_text_2082), model.giftCount));
        // The charm shown is the total for the bundle, giftCount times charmValue; for example 3
        // gifts worth 20 each show "+60".
        giftCharmValueView.setText("+" + String.valueOf(model.giftCount * model.charmValue));

        // Matching is by giftId, not by reference. Both branches set both visibilities, so a
        // recycled cell never keeps the panel state of a gift bound earlier.
        if (selectGiftBean != null && model.giftId == selectGiftBean.giftId) {
            giftInfoView.setVisibility(View.GONE);
            giftCharmView.setVisibility(View.VISIBLE);
        } else {
            giftInfoView.setVisibility(View.VISIBLE);
            giftCharmView.setVisibility(View.GONE);
        }
    }


    /**
     * Returning null means nothing is selected, so every cell shows its info panel.
     */
    public abstract GiftBean getSelectGiftBean();
}
