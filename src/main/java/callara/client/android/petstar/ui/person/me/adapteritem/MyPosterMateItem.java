/*
 * Renders one row of the user's own poster list for a mate posting. onBindViews looks up the row's
 * child views once and stores them in fields, and onUpdateViews later copies the PosterBean's
 * MateDetailBean into them, so binding must happen before any update. The row shows the pet's
 * avatar, name with a sex icon, age, breed badge, first image, text, creation time and a
 * review-state marker. When the model has no MateDetailBean nothing is written, and the views keep
 * what they last showed.
 */
package callara.client.android.petstar.ui.person.me.adapteritem;

import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.MateDetailBean;
import callara.client.android.library.bean.PosterBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.uilibrary.widget.RoundLetterView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

public class MyPosterMateItem extends AdapterItem<PosterBean> {

    private FrescoImageView mIcon;
    private FrescoImageView mImage;
    private TextView mName;
    private TextView mAge;
    private RoundLetterView mType;
    private TextView mContent;
    private TextView mTime;
    private ImageView mStatusIcon;
    private TextView mVerify;

    @Override
    public int getLayoutResId() {
        // Layout whose ids (icon, image, nickname, age, type, content, time, status_icon, verify)
        // onBindViews looks up.
        return R.layout.my_poster_list_item_mate;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mIcon = (FrescoImageView) root.findViewById(R.id.icon);
        mImage = (FrescoImageView) root.findViewById(R.id.image);
        mName = (TextView) root.findViewById(R.id.nickname);
        // Caps the name at the screen width minus 180dp as converted by dp2px. If that conversion
        // gives 540 on a 1080-pixel screen, the name can be at most 540 pixels wide. The content
        // text below gets the same cap.
        mName.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 180.0F));
        mAge = (TextView) root.findViewById(R.id.age);
        mType = (RoundLetterView) root.findViewById(R.id.type);
        mContent = (TextView) root.findViewById(R.id.content);
        mContent.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 180.0F));
        mTime = (TextView) root.findViewById(R.id.time);
        mStatusIcon = (ImageView) root.findViewById(R.id.status_icon);
        mVerify = (TextView) root.findViewById(R.id.verify);
    }

    @Override
    public void onUpdateViews(PosterBean model, int position) {
        super.onUpdateViews(model, position);
        MateDetailBean data = model.getMateDetailBean();
        if (data != null) {
            mIcon.setImageURI(data.pet.getBigIconUri());
            mName.setText(data.pet.name);
            mAge.setText(PetTimeUtils.getPetAge(data.pet.birthday));
            // Puts the boy icon to the right of the name when isBoy is true, and the girl icon in
            // every other case.
            ViewUtils.setRightDrawable(mName, (data.pet.isBoy() ? R.drawable.space_pet_sex_boy : R.drawable.space_pet_sex_girl));
            // With no breed the type badge is hidden.
            if (data.pet.breed != null) {
                mType.setVisibility(View.VISIBLE);
                mType.setTitleText(data.pet.breed.name);
                // The badge fill and its title text both take the breed's color string, with
                // R.color.vi passed as the fallback to Helper.parseColor.
                mType.setBackgroundColor(Helper.parseColor(data.pet.breed.color,
                        ContextCompat.getColor(BaseApplication.app, R.color.vi)));
                mType.setTitleColor(Helper.parseColor(data.pet.breed.color,
                        ContextCompat.getColor(BaseApplication.app, R.color.vi)));
            } else {
                mType.setVisibility(View.GONE);
            }
            mTime.setText(PetTimeUtils.timeFormat(data.createTime));
            // Only the first image is shown, at the 160 WebP size; with no images mImage is
            // cleared.
            if (data.imageUrls != null && data.imageUrls.size() > 0) {
                mImage.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(data.imageUrls.get(0))));
            } else {
                mImage.setImageURI((Uri) null);
            }
            mContent.setText(data.content);

            // status 1: under review, status 3: review failed
            if (data.status == 1) {
                mVerify.setVisibility(View.VISIBLE);
                mStatusIcon.setVisibility(View.GONE);
            } else if (data.status == 3) {
                mVerify.setVisibility(View.GONE);
                mStatusIcon.setBackgroundResource(R.drawable.adopt_in_review_fail);
                mStatusIcon.setVisibility(View.VISIBLE);
            } else {
                mVerify.setVisibility(View.GONE);
                mStatusIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Empty, so a tap or long press on this row does nothing here.
     */
    @Override
    public void onClickItem(PosterBean model, int position) {

    }

    @Override
    public void onLongClickItem(PosterBean model, int position) {

    }
}
