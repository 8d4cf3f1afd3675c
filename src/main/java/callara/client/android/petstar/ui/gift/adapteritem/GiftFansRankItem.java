/*
 * Row of a fans ranking list that shows one GiftFansRankBean as rank number, avatar, display name
 * and charm value. View references are captured once in onBindViews and reused by onUpdateViews on
 * every bind. The first three positions get their own background, rank icon and text colour. Every
 * later row falls back to plain styling with no images and regular-weight text.
 */
package callara.client.android.petstar.ui.gift.adapteritem;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.GiftFansRankBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.PetstarTextView;
import callara.client.android.uilibrary.publicview.UserAvatarView;

public abstract class GiftFansRankItem extends AdapterItem<GiftFansRankBean> {

    /**
     * Looked up once in onBindViews; onUpdateViews assumes every one of these ids exists in the
     * row layout.
     */
    PetstarTextView nameView;
    ImageView rankIconView;
    UserAvatarView userIconView;
    RelativeLayout rankLayout;
    TextView rankView;
    TextView valueView;
    ImageView rankBackgroundView;

    public GiftFansRankItem() {
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_gift_fans_rank_layout;
    }

    @Override
    public void onBindViews(View itemView) {
        super.onBindViews(itemView);
        nameView = (PetstarTextView) itemView.findViewById(R.id.name);
        rankIconView = (ImageView) itemView.findViewById(R.id.rank_icon);
        userIconView = (UserAvatarView) itemView.findViewById(R.id.user_icon);
        rankLayout = (RelativeLayout) itemView.findViewById(R.id.rank_layout);
        rankView = (TextView) itemView.findViewById(R.id.rank);
        valueView = (TextView) itemView.findViewById(R.id.value);
        rankBackgroundView = (ImageView) itemView.findViewById(R.id.rank_background);
    }

    @Override
    public void onUpdateViews(GiftFansRankBean model, int position) {
        super.onUpdateViews(model, position);
        // Bold text and the darker value colour are set again on every bind because rows are
        // reused, and the final branch turns them off for rows past the top three.
        nameView.getPaint().setFakeBoldText(true);
        valueView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c666666));
        valueView.getPaint().setFakeBoldText(true);
        // Position is zero-based, so positions 0, 1 and 2 are ranks one to three, each with its
        // own fixed ARGB text colour and images.
        if (position == 0) {
            rankBackgroundView.setImageResource(R.drawable.gift_fans_first_icon);
            rankView.setTextColor(0xFFDB8928);
            rankIconView.setImageResource(R.drawable.gift_rank_first_icon);
        } else if (position == 1) {
            rankBackgroundView.setImageResource(R.drawable.gift_fans_second_icon);
            rankView.setTextColor(0xFF999999);
            rankIconView.setImageResource(R.drawable.gift_rank_second_icon);
        } else if (position == 2) {
            rankBackgroundView.setImageResource(R.drawable.gift_fans_third_icon);
            rankView.setTextColor(0xFFA96049);
            rankIconView.setImageResource(R.drawable.gift_rank_third_icon);
        } else {
            rankView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c464646));
            nameView.getPaint().setFakeBoldText(false);
            rankBackgroundView.setImageDrawable(null);
            valueView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
            valueView.getPaint().setFakeBoldText(false);
        	rankIconView.setImageBitmap(null);
        }
        // Shown rank is one-based: position 0 displays "1", position 9 displays "10".
        rankView.setText(String.valueOf(position+1));
        // model.user is read without a null check, so each bean must carry a user.
        userIconView.setImageURI(model.user.getBigIconUri(), model.user.isAuthFlag(), model.user.isAuthFlagSpecial());
        nameView.setText(model.user.getDisplayName());
        valueView.setText(String.valueOf(model.charmValue));
    }

    /**
     * Long clicks on a ranking row do nothing.
     */
    @Override
    public void onLongClickItem(GiftFansRankBean model, int position) {

    }

}
