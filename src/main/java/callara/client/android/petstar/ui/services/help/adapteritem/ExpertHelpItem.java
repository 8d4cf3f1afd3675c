/*
 * Binds one row of an expert help list from an ExpertHelpBean. The views are looked up once and
 * width-capped in onBindViews, then refilled on each onUpdateViews, with every badge reset in both
 * branches. A category icon comes from a map the subclass supplies, keyed by the bean's type. The
 * time column always shows the creation time. Click and long click do nothing here.
 */
package callara.client.android.petstar.ui.services.help.adapteritem;

import android.text.TextUtils;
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
import callara.client.android.utils.java.UriUtils;

import java.util.Map;

public abstract class ExpertHelpItem extends AdapterItem<ExpertHelpBean> {

    /**
     * View references filled by onBindViews and null until then.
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
        return R.layout.expert_help_list_item_post;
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
		
		// The title may take the screen width less 90 dp and the name less 180 dp. At 3 px per dp
		// on a 1080 px screen that is 810 px and 540 px.
		title.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 90));
		name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 180));
    }

    @Override
    public void onUpdateViews(ExpertHelpBean model, int position) {
        super.onUpdateViews(model, position);
        // Both branches are set so a recycled row drops badges left over from its previous bean.
        // GONE removes the badge's space.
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
        
        // Asked for on every update. A null map, a type with no entry, or an empty URL each hide
        // the icon. For example, a bean whose type maps to a non-empty URL shows that image.
        Map<Integer, String> mCategoryMap = getCategoryMap();
        if(mCategoryMap != null){
            String smallUrl = mCategoryMap.get(model.type);
            if(!TextUtils.isEmpty(smallUrl)){
            	classify.setVisibility(View.VISIBLE);
            	classify.setImageURI(UriUtils.parseUri(smallUrl));
            }else{
            	classify.setVisibility(View.GONE);
            }
        }else{
        	classify.setVisibility(View.GONE);
        }
        
        title.setText(model.title);
        reviewNum.setText(String.valueOf(model.reviewCount));
        // Unlike the classify row, there is no category switch here: it always shows the creation
        // time.
        time.setText(PetTimeUtils.timeFormat(model.createTime));
        // With a null user, the name is cleared and the avatar hidden so a recycled row shows no stale author.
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
     * Keys are matched against each bean's type, and the values are image URLs that are parsed
     * with UriUtils.
     */
    public abstract Map<Integer, String> getCategoryMap();
}
