/*
 * Builds the header at the top of an expert help detail list on top of WithLoadingViewHeadItem.
 * onBindViews looks up the views and creates the related-help adapter, and onSetViews wires clicks
 * and width caps. onUpdateViews then pulls the post and its related posts from abstract getters
 * and fills the header, or hides the whole root layout when the post or its user is null. Images
 * go to a nested RecyclerView whose layout is chosen once, on the first update that has images,
 * and related posts go to a SimpleListView backed by an inner BaseAdapter. Every user action is
 * forwarded to an abstract callback, so a subclass supplies both the data and the behaviour.
 */
package callara.client.android.petstar.ui.services.help.adapteritem;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.adapteritem.WithLoadingViewHeadItem;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.GridSpacesItemDecoration;
import callara.client.android.uilibrary.decoration.ListDividerDecoration;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.uilibrary.widget.RoundLetterView;
import callara.client.android.uilibrary.widget.SimpleListView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses provide the post, its related posts and all click handling; this class only binds
 * views.
 */
public abstract class ExpertHelpDetailItem extends WithLoadingViewHeadItem {

    private View rootLayout;
    private UserAvatarView iconView;
    private View petLayout;
    private TextView nameView;
    private TextView locationView;
    private TextView timeView;
    private TextView contentView;
    private TextView reviewNumView;

    private FrescoImageView petIconView;
    private ImageView petSexView;
    private TextView petNameView;
    private RoundLetterView petTypeView;
    private TextView petAgeView;

    private View petInfoLayout;
    private TextView immunity;
    private TextView inDisinfestation;
    private TextView outDisinfestation;
    private TextView sterilization;
    private RecyclerView postDetailImagesRecyclerView;
    /**
     * Created lazily on the first update that has images and never reset, so later updates do not
     * add the item decoration again or change the layout manager.
     */
    private ImageRecyclerAdapter imageRecyclerAdapter;
    private SimpleListView mSimpleListView;
    /**
     * Created in onBindViews and attached to the list in onSetViews, so onSetViews relies on
     * onBindViews having run first.
     */
    private HelpRelativeAdapter mAdapter;
    private View mRelativeHelpsContent;

    /**
     * Passes the context and the hosting RecyclerView straight to the loading-view base item.
     */
    public ExpertHelpDetailItem(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.expert_help_detail_list_head;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        rootLayout = root.findViewById(R.id.root_layout);
        iconView = (UserAvatarView) root.findViewById(R.id.icon);
        petLayout = root.findViewById(R.id.pet_layout);
        nameView = (TextView) root.findViewById(R.id.name);
        locationView = (TextView) root.findViewById(R.id.location);
        timeView = (TextView) root.findViewById(R.id.time);
        contentView = (TextView) root.findViewById(R.id.content);
        reviewNumView = (TextView) root.findViewById(R.id.reviewNum);

        petIconView = (FrescoImageView) root.findViewById(R.id.pet_icon);
        petSexView = (ImageView) root.findViewById(R.id.pet_sex_icon);
        petNameView = (TextView) root.findViewById(R.id.pet_name);
        petTypeView = (RoundLetterView) root.findViewById(R.id.pet_type);
        petAgeView = (TextView) root.findViewById(R.id.pet_age);

        petInfoLayout = root.findViewById(R.id.pet_info_layout);
        immunity = (TextView) root.findViewById(R.id.immunity);
        inDisinfestation = (TextView) root.findViewById(R.id.inDisinfestation);
        outDisinfestation = (TextView) root.findViewById(R.id.outDisinfestation);
        sterilization = (TextView) root.findViewById(R.id.sterilization);

        postDetailImagesRecyclerView = (RecyclerView) root.findViewById(R.id.imgs_recycler_view);

        mRelativeHelpsContent = root.findViewById(R.id.relative_helps_content);
        mSimpleListView = (SimpleListView) root.findViewById(R.id.simple_list_view);
        mAdapter = new HelpRelativeAdapter();
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        // Taps on the avatar go to the subclass through onClickUser.
        iconView.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                onClickUser();
            }
        });
        // Removes item animations from the nested image list.
        postDetailImagesRecyclerView.setItemAnimator(null);
        // The name may take the screen width less 140 dp and the pet name less 240 dp. At 3 px per
        // dp on a 1080 px screen that is 660 px and 360 px.
        nameView.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 140));
        petNameView.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 240));

        petIconView.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                onClickPet();
            }
        });
        contentView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                onLongClickContent();
                // Returning true marks the long click as consumed by onLongClickContent.
                return true;
            }
        });
        mSimpleListView.setDividerView(R.layout.simple_layout_divider_dash);
        mSimpleListView.setAdapter(mAdapter);
        mSimpleListView.setOnItemClickListener(new SimpleListView.OnItemClickListener() {
            @Override
            public void onItemClick(Object item, View view, int position) {
                // Only ExpertHelpBean rows are passed on; any other item is ignored.
                if(item != null && item instanceof ExpertHelpBean){
                    onSimListItemClick((ExpertHelpBean)item);
                }
            }
        });
    }

    @Override
    public void onUpdateViews() {
        super.onUpdateViews();
        ExpertHelpBean postBean = getExpertHelpBean();
        // The user must be present too, because the avatar, name, location and pet block all read
        // from it. Otherwise the whole header is hidden.
        if (postBean != null && postBean.user != null) {
            rootLayout.setVisibility(View.VISIBLE);

            reviewNumView.setText(String.valueOf(postBean.reviewCount));

            iconView.setImageURI(postBean.user.getBigIconUri(), postBean.user.isAuthFlag(), postBean.user.isAuthFlagSpecial());
            nameView.setText(postBean.user.nickName);
            // The location shows only when the city name is non-empty and cityId is positive. For
            // example, a name with cityId 0 is still hidden.
            if (!TextUtils.isEmpty(postBean.user.cityName) && postBean.user.cityId > 0) {
                locationView.setText(postBean.user.cityName);
                locationView.setVisibility(View.VISIBLE);
            } else {
                locationView.setVisibility(View.GONE);
            }
            timeView.setText(PetTimeUtils.timeFormat(postBean.createTime));
            contentView.setText(postBean.content);

            // A null or empty list hides the section. Since setData ignores null, the rows shown
            // before stay in the adapter but are not visible.
            List<ExpertHelpBean> relativeBean = getRelativeExpertHelpBean();
            if (relativeBean != null && !relativeBean.isEmpty()) {
                mAdapter.setData(relativeBean);
                mRelativeHelpsContent.setVisibility(View.VISIBLE);
            } else {
                mAdapter.setData(null);
                mRelativeHelpsContent.setVisibility(View.GONE);
            }

            if (postBean.imageUrls != null && !postBean.imageUrls.isEmpty()) {
                // The adapter is built only once. On later updates it already exists, so this
                // branch does nothing and the images set the first time remain.
                if (imageRecyclerAdapter == null) {
                    // More than four images use a 3-column grid, so 5 images fill two rows. Four
                    // or fewer use a single horizontal row with an item decoration between images.
                    if (postBean.imageUrls.size() > 4) {
                        postDetailImagesRecyclerView.setLayoutManager(new GridLayoutManager(BaseApplication.app, 3));// girdview
                        postDetailImagesRecyclerView.addItemDecoration(new GridSpacesItemDecoration(
                                        BaseApplication.app.getResources().getDimensionPixelSize(R.dimen.margin_10), 3));// decoration
                    } else {
                        postDetailImagesRecyclerView.setLayoutManager(new LinearLayoutManager(BaseApplication.app, LinearLayoutManager.HORIZONTAL, false));
                        postDetailImagesRecyclerView.addItemDecoration(new ListDividerDecoration(BaseApplication.app, 0,
                                        R.drawable.item_decoration_h_8));
                    }
                    // The adapter starts with no data and gets the image strings from setData
                    // right after it is attached.
                    imageRecyclerAdapter = new ImageRecyclerAdapter(null);
                    postDetailImagesRecyclerView.setAdapter(imageRecyclerAdapter);

                    imageRecyclerAdapter.setData(postBean.imageUrls);
                    postDetailImagesRecyclerView.setVisibility(View.VISIBLE);
                }
            } else {
                postDetailImagesRecyclerView.setVisibility(View.GONE);
            }

            // Only the first pet in the user's list is shown.
            if (postBean.user.pets != null && !postBean.user.pets.isEmpty()) {
                petLayout.setVisibility(View.VISIBLE);
                PetBean petBean = postBean.user.pets.get(0);

                petIconView.setImageURI(petBean.getBigIconUri());
                petNameView.setText(petBean.name);
                // Any pet for which isBoy is false gets the girl icon.
                if (petBean.isBoy()) {
                    petSexView.setBackgroundResource(R.drawable.space_pet_sex_boy);
                } else {
                    petSexView.setBackgroundResource(R.drawable.space_pet_sex_girl);
                }
                // Without a breed the type view keeps whatever it showed before. The breed colour
                // is parsed twice, with transparent passed for the background and black for the
                // title text.
                if (petBean.breed != null) {
                    petTypeView.setTitleText(petBean.breed.name);
                    petTypeView.setBackgroundColor(Helper.parseColor(petBean.breed.color, Color.TRANSPARENT));
                    petTypeView.setTitleColor(Helper.parseColor(petBean.breed.color, Color.BLACK));
                }

                petAgeView.setText(PetTimeUtils.getPetAge(petBean.birthday));

                // Each health field below is shown only when its text is non-empty, so the info
                // block can appear with all four fields hidden.
                petInfoLayout.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(postBean.getImmunity())) {
                    immunity.setVisibility(View.GONE);
                } else {
                    immunity.setVisibility(View.VISIBLE);
                    immunity.setText(postBean.getImmunity());
                }

                if (TextUtils.isEmpty(postBean.getInDisinfestation())) {
                    inDisinfestation.setVisibility(View.GONE);
                } else {
                    inDisinfestation.setVisibility(View.VISIBLE);
                    inDisinfestation.setText(postBean.getInDisinfestation());
                }

                if (TextUtils.isEmpty(postBean.getOutDisinfestation())) {
                    outDisinfestation.setVisibility(View.GONE);
                } else {
                    outDisinfestation.setVisibility(View.VISIBLE);
                    outDisinfestation.setText(postBean.getOutDisinfestation());
                }

                if (TextUtils.isEmpty(postBean.getSterilization())) {
                    sterilization.setVisibility(View.GONE);
                } else {
                    sterilization.setVisibility(View.VISIBLE);
                    sterilization.setText(postBean.getSterilization());
                }
            }
        } else {
            rootLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Read on every onUpdateViews; returning null, or a bean without a user, hides the header.
     */
    public abstract ExpertHelpBean getExpertHelpBean();

    /**
     * Null or an empty list hides the related-helps section.
     */
    public abstract List<ExpertHelpBean> getRelativeExpertHelpBean();

    public abstract void onClickUser();

    public abstract void onClickPet();

    public abstract void onLongClickContent();

    /**
     * Receives the tapped related post from the SimpleListView.
     */
    public abstract void onSimListItemClick(ExpertHelpBean help);

    /**
     * Receives the image string as stored in the bean, not the resized URL, plus its adapter
     * position.
     */
    public abstract void onClickImage(String image, int position);

    /**
     * Redeclared abstract so every subclass must handle a tap on the load-failure view.
     */
    @Override
    public abstract void onClickLoadFailView();

    private class HelpRelativeAdapter extends BaseAdapter{
        /**
         * The adapter keeps its own list and copies the caller's entries into it, so later changes
         * to the caller's list are not seen.
         */
        private List<ExpertHelpBean> helpBeanList = new ArrayList<>();
        private LayoutInflater inflate;

        public HelpRelativeAdapter(){
            inflate = LayoutInflater.from(BaseApplication.app);
        }

        /**
         * Null or empty input is ignored: the old rows remain and no change is notified.
         */
        public void setData(List<ExpertHelpBean> datas){
            if(datas != null && !datas.isEmpty()){
                helpBeanList.clear();
                helpBeanList.addAll(datas);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return helpBeanList.size();
        }

        @Override
        public ExpertHelpBean getItem(int position) {
            return helpBeanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so ids do not distinguish items.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is not reused. The holder is
            // stored as the tag, but nothing here reads it back.
            View view = inflate.inflate(R.layout.item_expert_help_relative_list, mSimpleListView, false);
            ItemViewHolder holder = new ItemViewHolder(view);
            view.setTag(holder);

            ExpertHelpBean model = getItem(position);
            holder.title.setText(model.title);

            return view;
        }
    }

    /**
     * Holds the title view of one related-help row.
     */
    private class ItemViewHolder{
        public TextView title;

        public ItemViewHolder(View view){
            title=(TextView)view.findViewById(R.id.title);
        }
    }

    /**
     * Adapts the post's image strings to 64 dp thumbnails and forwards taps to the outer
     * onClickImage.
     */
    private class ImageRecyclerAdapter extends CommonRcvAdapter<String> {
        protected ImageRecyclerAdapter(List<String> data) {
            super(data);
        }

        @Override
        public AdapterItem<String> onCreateItem(int itemViewType) {
            return new AdapterItem<String>() {
                public FrescoImageView img;

                @Override
                public int getLayoutResId() {
                    return R.layout.expert_help_detail_list_item_image_item;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    img = (FrescoImageView) root.findViewById(R.id.img);
                    // Each thumbnail is forced to 64 × 64 dp, about 192 px square at 3 px per dp.
                    img.setLayoutParams(new RelativeLayout.LayoutParams(ScreenUtils.dp2px(BaseApplication.app, 64), ScreenUtils.dp2px(BaseApplication.app, 64)));
                }

                @Override
                public void onUpdateViews(String model, int position) {
                    super.onUpdateViews(model, position);
                    Uri uri;
                    // Strings starting with "http" are rewritten through
                    // ImageDisplayer.getWebP160PicUrl before parsing; any other string is parsed
                    // as it is.
                    if (model.startsWith("http")) {
                        uri = UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(model.toString()));
                    } else {
                        uri = UriUtils.parseUri(model);
                    }
                    // The decode size passed matches the 64 dp view size.
                    img.setImageURI(uri, ScreenUtils.dp2px(BaseApplication.app, 64), ScreenUtils.dp2px(BaseApplication.app, 64));
                }

                @Override
                public void onClickItem(String model, int position) {
					// Uses the outer instance explicitly because the anonymous item also has click
					// methods of its own.
					ExpertHelpDetailItem.this.onClickImage(model, position);
                }

                @Override
                public void onLongClickItem(String model, int position) {

                }
            };
        }
    }
}
