/*
 * Row in the step ranking list that shows a pet's icon, name and step count. It marks ranks 1 to 3
 * with medal drawables and highlights the row belonging to the logged-in account. Child views are
 * looked up from root in onSetViews rather than onBindViews, and onUpdateViews fills them for each
 * StepRankBean. Every bind resets the rank text, the drawable and the icon border, so a reused row
 * does not keep the previous entry's look.
 */
package callara.client.android.petstar.ui.hardware.beibei.adapteritem;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.StepRankBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.FrescoImageView;

public class SportRankItem extends AdapterItem<StepRankBean> {

    FrescoImageView petIcon;
    TextView petName;
    TextView rankIcon;
    TextView score;
    StepRankBean mStepRankBean;
    @Override
    public int getLayoutResId() {
        return R.layout.pet_rank_item_layout;
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        petIcon = (FrescoImageView)root.findViewById(R.id.pet_icon);
        rankIcon = (TextView)root.findViewById(R.id.rank_icon_tv);
        petName = (TextView)root.findViewById(R.id.name);
        score = (TextView)root.findViewById(R.id.score);
    }

    @Override
    public void onUpdateViews(StepRankBean stepRankBean, int position) {
        super.onUpdateViews(stepRankBean, position);
        petIcon.setImageURI(stepRankBean.pet.getBigIconUri());
        petName.setText(stepRankBean.pet.name);
        score.setText(String.valueOf(stepRankBean.step));
        // Cleared first because medal ranks show only a drawable; the else branch writes the
        // number back.
        rankIcon.setText("");
        if(stepRankBean.rank == 1){
            rankIcon.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(BaseApplication.app, R.drawable.medals_first), null, null, null);
        }else if(stepRankBean.rank == 2){
            rankIcon.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(BaseApplication.app, R.drawable.medals_second), null, null, null);
        }else if(stepRankBean.rank == 3){
            rankIcon.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(BaseApplication.app, R.drawable.medals_third), null, null, null);
        }else{
            // Removes any medal left from an earlier bind before the numeric rank is shown. The
            // number is drawn in #f2473d when the pet's uid matches the logged-in account's uid,
            // and in #999999 otherwise, so rank 5 of another user's pet gets #999999.
            rankIcon.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            rankIcon.setText(String.valueOf(stepRankBean.rank));
            rankIcon.setTextColor(AccountManager.getInstance().getLoginAccount().getUid() == stepRankBean.pet.uid ? Color.parseColor("#f2473d"):Color.parseColor("#999999"));
        }

        // The rounding params are read, changed and set back on the hierarchy. The user's own pet,
        // matched by uid as above, gets a border of width 3 in #f2473d; other pets get a
        // zero-width border. Both cases stay circular.
        RoundingParams roundingParams = petIcon.getHierarchy().getRoundingParams();
        if(AccountManager.getInstance().getLoginAccount().getUid() == stepRankBean.pet.uid){
            roundingParams.setBorder(Color.parseColor("#f2473d"), 3);
        }else{
            roundingParams.setBorder(R.color.white, 0);
        }
        roundingParams.setRoundAsCircle(true);
        petIcon.getHierarchy().setRoundingParams(roundingParams);
    }

    @Override
    public void onClickItem(StepRankBean stepRankBean, int position) {

    }

    @Override
    public void onLongClickItem(StepRankBean stepRankBean, int position) {

    }
}
