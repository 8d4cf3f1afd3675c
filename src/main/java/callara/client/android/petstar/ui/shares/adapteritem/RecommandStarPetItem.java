/*
 * Binds one recommendation row that shows up to three pets from a MomentsRecomdBean's starPets
 * list, each as a square image with a title, under the tag name and beside a "more" entry.
 * onBindViews caches the three slots and wires one shared click listener. onUpdateViews refreshes
 * text, skin colours, images and slot visibility from the current model on each bind. Taps on an
 * image or on the more area reach the abstract onClickIcon and onClickMore that subclasses
 * implement; whole-row clicks are ignored.
 */
package callara.client.android.petstar.ui.shares.adapteritem;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.bean.RecommondStarUserBean;
import callara.client.android.library.http.bean.MomentsRecomdBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.face.emoji.EmojiconTextView;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

public abstract class RecommandStarPetItem extends AdapterItem<MomentsRecomdBean> {
    private TextView tvTag;
    private View more;
    private TextView tvMore;
    private FrescoImageView[] icons = new FrescoImageView[3];
    private EmojiconTextView[] tvTitles = new EmojiconTextView[3];
    /**
     * Slot i across icons, tvTitles and rlLayouts refers to the same pet; titles are tied to slots
     * by their view ids, not by the array order alone.
     */
    private LinearLayout[] rlLayouts = new LinearLayout[3];

    @Override
    public int getLayoutResId() {
        return R.layout.item_moment_recommend_star_pet;
    }

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        tvTag = (TextView) view.findViewById(R.id.tv_tag);
        more = view.findViewById(R.id.more);
        tvMore = (TextView) view.findViewById(R.id.tv_more);
        View layoutMore = view.findViewById(R.id.layout_more);
        icons[0] = (FrescoImageView) view.findViewById(R.id.icon1);
        icons[1] = (FrescoImageView) view.findViewById(R.id.icon2);
        icons[2] = (FrescoImageView) view.findViewById(R.id.icon3);
        tvTitles[0] = (EmojiconTextView) view.findViewById(R.id.tv_title);
        tvTitles[1] = (EmojiconTextView) view.findViewById(R.id.tv_title2);
        tvTitles[2] = (EmojiconTextView) view.findViewById(R.id.tv_title3);
        rlLayouts[0] = (LinearLayout) view.findViewById(R.id.rl_layout1);
        rlLayouts[1] = (LinearLayout) view.findViewById(R.id.rl_layout2);
        rlLayouts[2] = (LinearLayout) view.findViewById(R.id.rl_layout3);
        icons[0].setOnClickListener(mOnClickListener);
        icons[1].setOnClickListener(mOnClickListener);
        icons[2].setOnClickListener(mOnClickListener);
        // The titles get no listener, so only the images and the more area react to taps.
        layoutMore.setOnClickListener(mOnClickListener);
    }

    @Override
    public void onUpdateViews(MomentsRecomdBean model, int position) {
        super.onUpdateViews(model, position);
        tvTag.setText(model.tagName);
        tvMore.setTextColor(SkinManager.getInstance().getColor("skin_bg_recommend_more_txt", R.color.skin_bg_recommend_more_txt));
        List<RecommondStarUserBean> shares = model.starPets;
        // A null or empty list hides every tile and "more" before returning, so a recycled row
        // does not show the previous bind's tiles.
        if (shares == null || shares.isEmpty()) {
            for (int i = 0; i < 3; i++) {
                rlLayouts[i].setVisibility(View.INVISIBLE);
            }
            more.setVisibility(View.GONE);
            return;
        }
        // Only the first three pets are shown. For example, with two pets slots 0 and 1 are filled
        // and slot 2 is hidden, while five pets fill all three slots.
        for (int i = 0; i < 3; i++) {
            if (i < shares.size()) {
                RecommondStarUserBean shareBean = shares.get(i);
                rlLayouts[i].setVisibility(View.VISIBLE);
                icons[i].setAspectRatio(1.0f);
                // The pet's url is passed through ImageDisplayer.getWebPPicUrl before being parsed
                // into a Uri for the image view.
                icons[i].setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(shareBean.url)));
                tvTitles[i].setText(shareBean.title);
                // Each bind re-reads the title colour from SkinManager for every filled slot,
                // falling back to the bundled colour resource.
                tvTitles[i].setTextColor(SkinManager.getInstance().getColor("skin_recommend_star_pet_title", R.color.skin_recommend_star_pet_title));
            } else {
                // INVISIBLE keeps the unused slot's width, so the remaining pets do not stretch or
                // move over.
                rlLayouts[i].setVisibility(View.INVISIBLE);
            }
        }
        // Exactly three pets show both all tiles and "more", while one or two pets hide it.
        if (shares.size() < 3) {
            more.setVisibility(View.GONE);
        } else {

            more.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Created when the item is constructed, before onBindViews attaches it. It checks model at tap
     * time, so it acts on whichever bean was last bound.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            if (v.getId() == R.id.layout_more) {
                // Mirrors the three-pet threshold of the visibility rule, so a tap on layout_more
                // while "more" is hidden does nothing.
                if (model.starPets != null && model.starPets.size() >= 3) {
                    onClickMore();
                }
            } else if (v == icons[0]) {
                onClickIcon(model, 0);
            } else if (v == icons[1]) {
                onClickIcon(model, 1);
            } else if (v == icons[2]) {
                onClickIcon(model, 2);
            }
        }
    };

    public abstract void onClickMore();

    public abstract void onClickIcon(MomentsRecomdBean bean, int position);

    @Override
    public void onClickItem(MomentsRecomdBean model, int position) {

    }

    @Override
    public void onLongClickItem(MomentsRecomdBean model, int position) {

    }
}
