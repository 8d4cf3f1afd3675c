/*
 * Binds one of the user's own adoption posts into a list row. It shows the pet's avatar, name with
 * a sex icon, age, an optional breed tag, the post time, a thumbnail of the first picture and the
 * post text. A status view is chosen from data.status. All work happens in onUpdateViews, using
 * the views looked up once in onBindViews. Without an adoption bean, the row keeps whatever was
 * bound before.
 */
package callara.client.android.petstar.ui.person.me.adapteritem;

import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.AdoptDetailBean;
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

public class MyPosterAdoptItem extends AdapterItem<PosterBean> {
    private FrescoImageView mIcon;
    private FrescoImageView mImage;
    private TextView mName;
    private TextView mAge;
    private RoundLetterView mType;
    private TextView mTime;
    private TextView mContent;
    private TextView mVerify;
    private ImageView mStatusIcon;

    @Override
    public int getLayoutResId() {
        return R.layout.my_poster_list_item_adopt;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mIcon = (FrescoImageView) root.findViewById(R.id.icon);
        mImage = (FrescoImageView) root.findViewById(R.id.image);
        mName = (TextView) root.findViewById(R.id.nickname);
        // The name and content views are each capped at the screen width minus 180 dp; with a
        // 1080-pixel screen and dp2px returning 540, both allow 540 pixels.
        mName.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 180));
        mAge = (TextView) root.findViewById(R.id.age);
        mType = (RoundLetterView) root.findViewById(R.id.type);
        mContent = (TextView) root.findViewById(R.id.content);
        mContent.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 180));
        mTime = (TextView) root.findViewById(R.id.time);
        mStatusIcon = (ImageView) root.findViewById(R.id.status_icon);
        mVerify = (TextView) root.findViewById(R.id.verify);
    }

    @Override
    public void onUpdateViews(PosterBean model, int position) {
        super.onUpdateViews(model, position);
        AdoptDetailBean data = model.getAdoptDetailBean();
        if (data != null) {
            // Every pet field below is read through data.pet with no null check of its own.
            mIcon.setImageURI(data.pet.getBigIconUri());
            mName.setText(data.pet.name);
            // The age text is derived from the pet's birthday by PetTimeUtils.
            mAge.setText(PetTimeUtils.getPetAge(data.pet.birthday));
            // isBoy picks the boy drawable, and any other value picks the girl drawable, placed to
            // the right of the name.
            ViewUtils.setRightDrawable(mName, data.pet.isBoy() ? R.drawable.space_pet_sex_boy : R.drawable.space_pet_sex_girl);
            // With no breed, the tag is hidden.
            if (data.pet.breed != null) {
                mType.setVisibility(View.VISIBLE);
                mType.setTitleText(data.pet.breed.name);
                // The background and title use the same parsed breed color, with R.color.vi passed
                // as the second argument.
                mType.setBackgroundColor(Helper.parseColor(data.pet.breed.color, ContextCompat.getColor(BaseApplication.app, R.color.vi)));
                mType.setTitleColor(Helper.parseColor(data.pet.breed.color, ContextCompat.getColor(BaseApplication.app, R.color.vi)));
            } else {
                mType.setVisibility(View.GONE);
            }
            mTime.setText(PetTimeUtils.timeFormat(data.createTime));
            // Null or empty list clears the recycled image.
            if (data.imageUrls != null && data.imageUrls.size() > 0) {
                // Only the first URL is shown, after conversion by getWebP160PicUrl.
                mImage.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(data.imageUrls.get(0))));
            } else {
                mImage.setImageURI((Uri) null);
            }
            mContent.setText(data.content);
            // Status 1 shows the verify text and hides the icon, and the two views are never
            // visible together.
            if(data.status == 1){
                mVerify.setVisibility(View.VISIBLE);
                mStatusIcon.setVisibility(View.GONE);
            }else if (data.status == 3) {
                mVerify.setVisibility(View.GONE);
                mStatusIcon.setBackgroundResource(R.drawable.adopt_in_review_fail);
                mStatusIcon.setVisibility(View.VISIBLE);
            }else if (data.status == 4) {
                mVerify.setVisibility(View.GONE);
                mStatusIcon.setBackgroundResource(R.drawable.adopted_status_icon);
                mStatusIcon.setVisibility(View.VISIBLE);

            }else {
                mVerify.setVisibility(View.GONE);
                mStatusIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClickItem(PosterBean model, int position) {

    }

    @Override
    public void onLongClickItem(PosterBean model, int position) {

    }
}
