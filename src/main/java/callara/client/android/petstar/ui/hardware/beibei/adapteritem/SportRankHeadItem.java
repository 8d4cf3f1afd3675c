/*
 * Header for a step ranking list that shows one pet's icon, name, rank and step figure, all pulled
 * from abstract getters the subclass supplies. It can be attached to either a RecyclerView or a
 * ListView through its two constructors. Views are looked up in onBindViews and filled on each
 * onUpdateViews call, so the getters are read again every time the header refreshes.
 */
package callara.client.android.petstar.ui.hardware.beibei.adapteritem;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.widget.FrescoImageView;

public abstract class SportRankHeadItem extends AdapterHeadItem {

    FrescoImageView petIcon;
    TextView petName;
    TextView rank;
    TextView score;

    public SportRankHeadItem(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    public SportRankHeadItem(Context context, ListView listView) {
        super(context, listView);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.pet_rank_header_layout;
    }

    @Override
    public void onBindViews(View itemView) {
        super.onBindViews(itemView);
        petIcon = (FrescoImageView)itemView.findViewById(R.id.pet_icon);
        petName = (TextView)itemView.findViewById(R.id.name);
        rank = (TextView)itemView.findViewById(R.id.rank);
        score = (TextView)itemView.findViewById(R.id.score);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
    }

    @Override
    public void onUpdateViews() {
        super.onUpdateViews();
        petIcon.setImageURI(getPetIcon());
        petName.setText(getName());
        // Rank is a long turned into text, so 7 becomes "7"; the step value is already a String
        // and is set as is.
        rank.setText(String.valueOf(getSportRank()));
        score.setText(getSportStep());
    }

    public abstract Uri getPetIcon();
    public abstract String getName();
    public abstract long getSportRank();
    public abstract String getSportStep();

}
