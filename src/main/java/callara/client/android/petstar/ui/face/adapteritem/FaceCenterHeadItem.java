/*
 * A RecyclerView header item that shows the face center's ad banner and passes ad clicks to the
 * subclass through onClickAd. The host screen calls stopViewpagerScroll, startViewpagerScroll and
 * release to control the banner's paging. Each of these checks that the views have been bound
 * first.
 */
package callara.client.android.petstar.ui.face.adapteritem;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.library.bean.AdBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.publicview.AdsView;

public abstract class FaceCenterHeadItem extends AdapterHeadItem {


    private AdsView mFaceAdsView;

    public FaceCenterHeadItem(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.adview_item;
    }


    @Override
    public void onBindViews(View root) {
        mFaceAdsView = (AdsView) root.findViewById(R.id.ad_view);
    }

    @Override
    public void onSetViews() {
        // The banner loads the face center's ads once, when the views are set; onUpdateViews does
        // nothing.
        mFaceAdsView.loadData(AdBean.ADS_TYPE_FACE_CENTER, new AdsView.OnAdsViewClickListener() {
            @Override
            public void onClick(AdBean adBean) {
                onClickAd(adBean);
            }
        });

    }

    @Override
    public void onUpdateViews() {

    }

    /**
     * Called with the AdBean the user tapped in the banner.
     */
    public abstract void onClickAd(AdBean adBean);

    /**
     * Pauses the banner's automatic paging. It does nothing if onBindViews has not yet run.
     */
    public void stopViewpagerScroll() {
        if (mFaceAdsView != null) {
            mFaceAdsView.stopViewpagerScroll();
        }
    }

    /**
     * Resumes the banner's paging. It is also a no-op before the views are bound.
     */
    public void startViewpagerScroll() {
        if (mFaceAdsView != null) {
            mFaceAdsView.startViewpagerScroll();
        }
    }

    /**
     * Hands the banner's cleanup to AdsView.release, and is skipped when the banner was never
     * bound.
     */
    public void release() {
        if (mFaceAdsView != null) {
            mFaceAdsView.release();
        }
    }

}
