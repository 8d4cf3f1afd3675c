/*
 * Renders one day of a history ranking: a date heading, a "more" link and up to three share slots,
 * each with a square thumbnail, a video flag and a like count. onUpdateViews takes the first three
 * entries of the model's share list, fills a slot for each entry present and makes the other slots
 * invisible. A throttled listener tells the views apart by reference and calls abstract callbacks.
 * For content taps it passes the slot index, 0 to 2.
 */
package callara.client.android.petstar.ui.shares.adapteritem;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.http.bean.HistoryRankBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

public abstract class HistoryRankItem extends AdapterItem<HistoryRankBean> {
    public FrescoImageView icon1;
    public FrescoImageView icon2;
    public FrescoImageView icon3;
    public TextView number1;
    public TextView number2;
    public TextView number3;
    public ImageView video_flag1;
    public ImageView video_flag2;
    public ImageView video_flag3;
    public TextView time;
    public TextView more;
    public RelativeLayout rl_layout1;
    public RelativeLayout rl_layout2;
    public RelativeLayout rl_layout3;


    @Override
    public int getLayoutResId() {
        return R.layout.square_history_rank_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon1 = (FrescoImageView) root.findViewById(R.id.icon1);
        icon2 = (FrescoImageView) root.findViewById(R.id.icon2);
        icon3 = (FrescoImageView) root.findViewById(R.id.icon3);
        number1 = (TextView) root.findViewById(R.id.number1);
        number2 = (TextView) root.findViewById(R.id.number2);
        number3 = (TextView) root.findViewById(R.id.number3);
        video_flag1 = (ImageView) root.findViewById(R.id.video_flag1);
        video_flag2 = (ImageView) root.findViewById(R.id.video_flag2);
        video_flag3 = (ImageView) root.findViewById(R.id.video_flag3);
        time = (TextView) root.findViewById(R.id.time);
        more = (TextView) root.findViewById(R.id.more);
        rl_layout1 = (RelativeLayout) root.findViewById(R.id.rl_layout1);
        rl_layout2 = (RelativeLayout) root.findViewById(R.id.rl_layout2);
        rl_layout3 = (RelativeLayout) root.findViewById(R.id.rl_layout3);
    }

    @Override
    public void onUpdateViews(HistoryRankBean model, int position) {
        super.onUpdateViews(model, position);

        // model.shares must be non-null because its size is read directly, and entries after the
        // third are ignored. For a list of two, slots one and two are filled and shareBean3 stays
        // null.
        List<ShareBean> shareBeans= model.shares;
        ShareBean shareBean1 = null;
        ShareBean shareBean2 = null;
        ShareBean shareBean3 = null;
        if(shareBeans.size()>0){
            shareBean1 = shareBeans.get(0);
        }
        if(shareBeans.size()>1){
            shareBean2 = shareBeans.get(1);
        }
        if(shareBeans.size()>2){
            shareBean3 = shareBeans.get(2);
        }

        // PetTimeUtils formats the ranking date for the heading.
        time.setText( PetTimeUtils.timeFormatSquareRank(model.date));
        more.setOnClickListener(mOnClickListener);

        // Missing slots are made INVISIBLE rather than GONE, so an empty slot still takes up its
        // space.
        if(null!=shareBean1){
            setVideoFlag(icon1,video_flag1,shareBean1);
            rl_layout1.setOnClickListener(mOnClickListener);
            // Concatenation turns likeNum into plain text, e.g. 25 becomes "25", with none of the
            // formatting SharesUtil applies elsewhere.
            number1.setText(shareBean1.likeNum + "");
            rl_layout1.setVisibility(View.VISIBLE);
        }else{
            rl_layout1.setVisibility(View.INVISIBLE);
        }
        if(null!=shareBean2){
            setVideoFlag(icon2,video_flag2,shareBean2);
            rl_layout2.setOnClickListener(mOnClickListener);
            number2.setText(shareBean2.likeNum + "");
            rl_layout2.setVisibility(View.VISIBLE);
        }else{
            rl_layout2.setVisibility(View.INVISIBLE);
        }
        if(null!=shareBean3){
            setVideoFlag(icon3,video_flag3,shareBean3);
            rl_layout3.setOnClickListener(mOnClickListener);
            number3.setText(shareBean3.likeNum + "");
            rl_layout3.setVisibility(View.VISIBLE);
        }else{
            rl_layout3.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Besides the video flag, this also makes the thumbnail square and loads the share's small
     * image into it. The flag is shown only for video shares.
     */
    private void setVideoFlag(final FrescoImageView icon , final View view, final ShareBean shareBean) {
        view.setVisibility(shareBean.isVideo()?View.VISIBLE:View.GONE);
        icon.setAspectRatio(1.0f);
        icon.setImageURI(UriUtils.parseUri(shareBean.getSmallImageUrl()));
    }


    /**
     * Views are compared by reference, so this relies on the fields bound in onBindViews. The
     * index passed to onClickContent is the slot number, which is also that share's index in
     * model.shares.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            if(v == more){
                onClickMore(model);
            }else if(v == rl_layout1){
                onClickContent(model,0);
            }else if(v == rl_layout2){
                onClickContent(model,1);
            }else if(v == rl_layout3){
                onClickContent(model,2);
            }
        }
    };


    @Override
    public void onClickItem(HistoryRankBean model, int position) {

    }

    @Override
    public void onLongClickItem(HistoryRankBean model, int position) {

    }


    /**
     * Implemented by the screen: one handles the "more" link for this day, the other a tap on the
     * share at the given slot.
     */
    public abstract void onClickMore(HistoryRankBean model);

    public abstract void onClickContent(HistoryRankBean model, int position);

}
