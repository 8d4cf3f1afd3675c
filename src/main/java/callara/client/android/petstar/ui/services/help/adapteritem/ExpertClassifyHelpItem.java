/*
 * Binds one row of an expert help list from an ExpertHelpBean. onBindViews looks up the row's
 * views once and caps the title and name widths from the screen width. onUpdateViews then refills
 * every view each time the row is shown, resetting each badge in both branches. The time column
 * depends on getCategoryType, which each subclass must supply. Click and long click do nothing
 * here.
 */
package callara.client.android.petstar.ui.services.help.adapteritem;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;

public abstract class ExpertClassifyHelpItem extends AdapterItem<ExpertHelpBean> {

    /**
     * View references filled by onBindViews; they stay null until the row's layout has been bound.
     */
    public TextView title;
    public ImageView isTop;
    public ImageView isNew;
    public ImageView isHot;
    public ImageView isEssence;
    public ImageView hasImg;
    public FrescoImageView classify;
    public UserAvatarView icon;
    public TextView name;
    public TextView reviewNum;
    public TextView time;
    @Override
    public int getLayoutResId() {
        return R.layout.expert_classify_help_list_item_post;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root); 
        title=(TextView)root.findViewById(R.id.title);
        isTop=(ImageView)root.findViewById(R.id.isTop);
        isNew=(ImageView)root.findViewById(R.id.isNew);
        isHot=(ImageView)root.findViewById(R.id.isHot);
        isEssence=(ImageView)root.findViewById(R.id.isEssence);
        hasImg=(ImageView)root.findViewById(R.id.hasImg);
        classify=(FrescoImageView)root.findViewById(R.id.classify);
        icon=(UserAvatarView)root.findViewById(R.id.icon);
        name=(TextView)root.findViewById(R.id.name);
        reviewNum=(TextView)root.findViewById(R.id.reviewNum);
        time=(TextView)root.findViewById(R.id.time);
        
        // The title may take the screen width less 90 dp and the name less 180 dp, converted to
        // pixels. At 3 px per dp on a 1080 px screen that is 1080 - 270 = 810 px for the title and
        // 1080 - 540 = 540 px for the name.
        title.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 90));
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 180));
    }

    @Override
    public void onUpdateViews(ExpertHelpBean model, int position) {
        super.onUpdateViews(model, position);
        // Each badge is set in both branches so a recycled row never keeps a flag from its
        // previous bean. GONE frees the badge's space, so the remaining badges close up.
        if(model.isHot()){
            isHot.setVisibility(View.VISIBLE);
        }else{
            isHot.setVisibility(View.GONE);
        }
        
        if(model.isNew()){
            isNew.setVisibility(View.VISIBLE);
        }else{
            isNew.setVisibility(View.GONE);
        }
        
        if(model.isEssence()){
            isEssence.setVisibility(View.VISIBLE);
        }else{
            isEssence.setVisibility(View.GONE);
        }
        if(model.isTop()){
            isTop.setVisibility(View.VISIBLE);
        }else{
            isTop.setVisibility(View.GONE);
        }
        if(model.hasImage()){
            hasImg.setVisibility(View.VISIBLE);
        }else{
            hasImg.setVisibility(View.GONE);
        }
        // This row type never shows a category image, whatever the bean holds.
        classify.setVisibility(View.GONE);
        
        title.setText(model.title);
        // The count is turned into a string before it is set as text.
        reviewNum.setText(String.valueOf(model.reviewCount));
        
        // A category type of 2 shows when the post was created; every other value shows the time
        // of the latest reply.
        if(getCategoryType() == 2){
            time.setText(PetTimeUtils.timeFormat(model.createTime));
        }else{
            time.setText(PetTimeUtils.timeFormat(model.newReplyTime));
        }
        // With a null user the name is cleared and the avatar hidden, so a recycled row shows no
        // previous user.
        if(model.user != null){
            name.setText(model.user.nickName);
            icon.setVisibility(View.VISIBLE);
            icon.setImageURI(model.user.getBigIconUri(), model.user.isAuthFlag(), model.user.isAuthFlagSpecial());
        }else{
            name.setText("");
            icon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClickItem(ExpertHelpBean model, int position) {
    }

    @Override
    public void onLongClickItem(ExpertHelpBean model, int position) {
    }
    
    /**
     * Read on every update; only the value 2 changes behaviour, selecting creation time over
     * latest reply time.
     */
    public abstract int getCategoryType();
}
