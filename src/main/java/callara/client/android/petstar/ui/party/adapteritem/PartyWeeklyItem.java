/*
 * Renders one card from a PartyListBean as two side-by-side activity tiles, taking the first two
 * entries of its activities list and ignoring any further entries. onUpdateViews hands the list to
 * bindData. bindData fills the left tile, then either fills the right tile or clears and hides it.
 * Each tile shows its target object's icon at a 1.8 aspect ratio and passes a tap to the abstract
 * onClickItem with that tile's activity.
 */
package callara.client.android.petstar.ui.party.adapteritem;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import callara.client.android.library.bean.PartyCardCommonBean;
import callara.client.android.library.bean.PartyListBean;
import callara.client.android.library.bean.PartyMainDetailBean;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

public abstract class PartyWeeklyItem extends AdapterItem<PartyListBean> {
    private FrescoImageView mLeftIcon;
    private FrescoImageView mRightIcon;
    private LinearLayout leftLayout;
    private LinearLayout rightLayout;

    /**
     * Hold the activities currently shown on each side. The click listeners read these fields at
     * tap time, so a tap reaches the activity from the latest bind.
     */
    private PartyMainDetailBean leftData = null;
    private PartyMainDetailBean rightData = null;

    @Override
    public void onClickItem(PartyListBean model, int position) {

    }

    @Override
    public void onLongClickItem(PartyListBean model, int position) {

    }

    @Override
    public int getLayoutResId() {
        return R.layout.party_weekly_card_layout;
    }

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        leftLayout = (LinearLayout) view.findViewById(R.id.left_layout);
        rightLayout = (LinearLayout) view.findViewById(R.id.right_layout);
        mLeftIcon = (FrescoImageView) view.findViewById(R.id.left_icon);
        mRightIcon = (FrescoImageView) view.findViewById(R.id.right_icon);
    }

    @Override
    public void onUpdateViews(PartyListBean model, int position) {
        super.onUpdateViews(model, position);
        bindData(model.activities);
    }

    public void bindData(List<PartyMainDetailBean> itemDatas) {
        // A null or empty list returns before touching any view, so the card keeps whatever the
        // previous bind showed.
        if (itemDatas == null || itemDatas.isEmpty()) {
            return;
        }

        leftData = itemDatas.get(0);
        if (leftData != null) {
            setLeftView();
        }

        // With a single activity the right side is cleared and hidden, so nothing from a
        // previous bind stays on it.
        if (itemDatas.size() > 1) {
            rightLayout.setVisibility(View.VISIBLE);
            rightData = itemDatas.get(1);
            if (rightData != null) {
                setRightView();
            }
        } else {
            rightData = null;
            rightLayout.setOnClickListener(null);
            rightLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void setLeftView(){
        PartyCardCommonBean targetData = leftData.targetObject;
        // Without a target object the method returns before setting the image or the click
        // listener.
        if(targetData == null){
            return;
        }

        String imgUrl = targetData.icon;
        // Only URLs that start with "http" are rewritten to the 640-wide WebP variant. Any other
        // value, such as an empty one, is parsed as it is.
        if (!TextUtils.isEmpty(imgUrl) && imgUrl.indexOf("http") == 0) {
            imgUrl = ImageDisplayer.getWebPWh640PicUrl(imgUrl);
        }
        mLeftIcon.setAspectRatio(1.8f);
        mLeftIcon.setImageURI(UriUtils.parseUri(imgUrl));

        leftLayout.setOnClickListener(new OnNotFastCommonClickListener() {
            @Override
            public void onClickNotFast(View view) {
                onClickItem(leftData);
            }
        });
    }

    private void setRightView(){
        PartyCardCommonBean targetData = rightData.targetObject;
        if(targetData == null){
            return;
        }

        String imgUrl = targetData.icon;
        // Unlike the left tile, the right tile uses the plain WebP URL rather than the 640-wide
        // variant.
        if (!TextUtils.isEmpty(imgUrl) && imgUrl.indexOf("http") == 0) {
            imgUrl = ImageDisplayer.getWebPPicUrl(imgUrl);
        }
        mRightIcon.setAspectRatio(1.8f);
        mRightIcon.setImageURI(UriUtils.parseUri(imgUrl));

        rightLayout.setOnClickListener(new OnNotFastCommonClickListener() {
            @Override
            public void onClickNotFast(View view) {
                onClickItem(rightData);
            }
        });
    }

    /**
     * Receives the activity of the tapped tile, so subclasses can act on it.
     */
    public abstract void onClickItem(PartyMainDetailBean itemData);
}
