/*
 * Binds one user row in a list: an avatar with its verification flags, the nickname with a gender
 * icon, an optional city, and a horizontal strip of pets. onBindViews looks up the child views
 * from the inflated root, onSetViews caps the nickname width, and onUpdateViews fills the views
 * from a UserBean each time a model is bound. Each bind gives the pet strip a new UserPetsAdapter,
 * which copies at most four pets from the bound model. Taps on a pet go through
 * onItemClickListener to the abstract onClickPet, which subclasses implement.
 */
package callara.client.android.petstar.ui.users.adapteritem;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.publicview.UserPetListView;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.uilibrary.widget.SimpleListView;
import callara.client.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class UserItem extends AdapterItem<UserBean>  {

	public UserAvatarView icon;
	public TextView name;
	public TextView location;
	public UserPetListView horizontalPetListLayout;

	private LayoutInflater layoutInflater;

	public UserItem() {
		// The inflater is built from the application context and is reused by UserPetsAdapter for
		// every pet icon.
		layoutInflater = LayoutInflater.from(BaseApplication.app);
	}

	@Override
	public int getLayoutResId() {
		return R.layout.user_list_item;
	}

	@Override
	public void onBindViews(View root) {
		super.onBindViews(root);
		icon = (UserAvatarView) root.findViewById(R.id.icon);
		name = (TextView) root.findViewById(R.id.nickname);
		location = (TextView) root.findViewById(R.id.location);
		horizontalPetListLayout = (UserPetListView) root.findViewById(R.id.horizontal_pet_list);
	}

	@Override
	public void onSetViews() {
		super.onSetViews();
		// Caps the nickname at the screen width less dp2px(140), so a long name cannot widen the
		// text view past that bound.
		name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 140));
	}

	@Override
	public void onUpdateViews(final UserBean model, final int position) {
		super.onUpdateViews(model, position);

		icon.setImageURI(model.getBigIconUri(), model.isAuthFlag(), model.isAuthFlagSpecial());
		name.setText(model.nickName);
		ViewUtils.setRightDrawable(name, model.isBoy() ? R.drawable.icon_space_boy : R.drawable.icon_space_girl);

		// The city shows only when it has both a non-empty name and a positive id. Both branches
		// set visibility, so the result depends on the current model alone and not on an earlier
		// bind.
		if (!TextUtils.isEmpty(model.cityName) && model.cityId > 0) {
			location.setText(model.cityName);
			location.setVisibility(View.VISIBLE);
		} else {
			location.setVisibility(View.GONE);
		}

		// A null or empty pet list hides the whole strip.
		if (model.pets == null || model.pets.isEmpty()) {
			horizontalPetListLayout.setVisibility(View.GONE);
		} else {
			horizontalPetListLayout.setMaxCount(4);
			horizontalPetListLayout.setVisibility(View.VISIBLE);
			// A fresh adapter per bind snapshots the pets of the model that is bound at that
			// moment.
			horizontalPetListLayout.setAdapter(new UserPetsAdapter());
			horizontalPetListLayout.setOnItemClickListener(onItemClickListener);
		}
	}

	/**
	 * Reads the inherited model field at tap time, so the callback gets whichever user is bound
	 * when the pet is tapped. The item is cast to PetBean, which is the type UserPetsAdapter
	 * holds.
	 */
	private SimpleListView.OnItemClickListener onItemClickListener = new SimpleListView.OnItemClickListener() {
		@Override
		public void onItemClick(Object item, View view, int position) {
			if (model != null) {
				onClickPet(model, (PetBean)item, position);
			}
		}
	};

	@Override
	public void onClickItem(UserBean model, int position) {
	}

	@Override
	public void onLongClickItem(UserBean model, int position) {
	}

	/**
	 * Subclasses decide what a pet tap does; they receive the bound user, the tapped pet and its
	 * position in the strip.
	 */
	public abstract void onClickPet(UserBean userBean, PetBean petBean, int position);

	/**
	 * Copies pets into its own list and stops once four are added. For example, a user with six
	 * pets gives getCount 4, and a user with two pets gives 2.
	 */
	private class UserPetsAdapter extends BaseAdapter {
		private List<PetBean> pets;

		public UserPetsAdapter() {
			if (pets != null) {
				pets.clear();
			} else {
				pets = new ArrayList<>();
			}
			// Reads the outer item's model as it stands when the adapter is constructed.
			if (model.pets == null || model.pets.isEmpty()) {
				// do nothing.
			} else {
				// 宠物超出的部分不显示。
				for (PetBean pet : model.pets) {
					pets.add(pet);
					if (pets.size() == 4) {
						break;
					}
				}
			}
		}
		
		@Override
		public int getCount() {
			return pets.size();
		}

		@Override
		public PetBean getItem(int position) {
			return pets.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// Positions 0 to 2 show pet avatars, and position 3 shows the more icon in place of
			// the fourth pet. So with four or more pets the strip shows three avatars plus the
			// more icon.
			if (position < 3) {
				// A new view is inflated on every call and convertView is not reused. With a null
				// parent, inflate attaches no layout params, so the null branch below normally
				// builds fresh ones.
				view = layoutInflater.inflate(R.layout.space_pet_list_item, null);
				FrescoImageView petIcon = (FrescoImageView) view;

				LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) petIcon.getLayoutParams();
				if (param == null) {
					param = new LinearLayout.LayoutParams (
							BaseApplication.app.getResources().getDimensionPixelSize(R.dimen.img_size_26),
							BaseApplication.app.getResources().getDimensionPixelSize(R.dimen.img_size_26));
				} else {
					param.width = BaseApplication.app.getResources().getDimensionPixelSize(R.dimen.img_size_26);
					param.height = BaseApplication.app.getResources().getDimensionPixelSize(R.dimen.img_size_26);
				}
				// Only pet avatars get a right margin; the trailing more icon has none.
				param.rightMargin = BaseApplication.app.getResources().getDimensionPixelSize(R.dimen.margin_4);
				petIcon.setLayoutParams(param);

				petIcon.setImageURI(pets.get(position).getBigIconUri());
			} else {
				// 第4个位置显示“更多”图标
				view = layoutInflater.inflate(R.layout.space_pet_list_item_more, null);
				ImageView petIcon = (ImageView) view;
				LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) petIcon.getLayoutParams();
				if (param == null) {
					param = new LinearLayout.LayoutParams (
							BaseApplication.app.getResources().getDimensionPixelSize(R.dimen.img_size_26),
							BaseApplication.app.getResources().getDimensionPixelSize(R.dimen.img_size_26));
				} else {
					param.width = BaseApplication.app.getResources().getDimensionPixelSize(R.dimen.img_size_26);
					param.height = BaseApplication.app.getResources().getDimensionPixelSize(R.dimen.img_size_26);
				}
				petIcon.setLayoutParams(param);

				petIcon.setImageResource(R.drawable.icon_more);
			}
			return view;
		}
	}
}
