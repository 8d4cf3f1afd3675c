/*
 * Shows the pets from a passed-in PetListBean as a vertical list and, on a tap, opens either a
 * bowl bind or a bowl unbind screen for that pet. The list arrives as a serializable intent extra
 * set by either launch method. The screen closes at once if that list is missing or empty. While
 * alive, the activity listens on the common event bus and closes on any bowl bind status change
 * event.
 */
package callara.client.android.petstar.ui.hardware.bowl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetListBean;
import callara.client.android.library.events.hardware.bowl.BowlBindStatusChangeEvent;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.hardware.bowl.adapteritem.BowlPetItem;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BowlChoosePetListActivity extends PetstarActivity {

	private PetListBean mPetListBean;

	/**
	 * Starts the picker for a result under requestCode; a null activity makes the call do nothing.
	 */
	public static void launch(Activity activity, PetListBean petListBean, int requestCode) {
		if (activity != null) {
			Intent intent = new Intent(activity, BowlChoosePetListActivity.class);
			intent.putExtra("petListBean", petListBean);
			activity.startActivityForResult(intent, requestCode);
		}
	}

	public static void launch(Activity activity, PetListBean petListBean) {
		if (activity != null) {
			Intent intent = new Intent(activity, BowlChoosePetListActivity.class);
			intent.putExtra("petListBean", petListBean);
			activity.startActivity(intent);
		}
	}

	@Override
	protected void onSafeCreate(Bundle savedInstanceState) {
		super.onSafeCreate(savedInstanceState);
		setContentView(R.layout.activity_bowl_choose_pet_list);
		mPetListBean = (PetListBean) getIntent().getSerializableExtra("petListBean");
		// A null bean, a null list or zero pets leaves nothing to pick, so the activity finishes
		// without building any views.
		if (mPetListBean == null || mPetListBean.pets == null || mPetListBean.pets.isEmpty()) {
			finish();
		} else {
			initTitleBar();
			RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
			mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false));
			PetListAdapter mAdapter = new PetListAdapter(mPetListBean.pets);
			mRecyclerView.setAdapter(mAdapter);
		}
	}

	private void initTitleBar(){
		TitleBar mTitleBar = (TitleBar)findViewById(R.id.titleBar);
		mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_746));
		mTitleBar.setRightViewIsGone();
		mTitleBar.setLeftViewIsBack();
		mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
			@Override
			public void onSafeClickNotFast(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onSafePostCreate() {
		super.onSafePostCreate();
		// Registered after creation and unregistered on release, so the subscriber below only
		// receives events while the screen exists.
		EventBusUtil.getInstance().getCommonEventBus().register(this);
	}

	@Override
	protected void onSafeRelease() {
		super.onSafeRelease();
		EventBusUtil.getInstance().getCommonEventBus().unregister(this);
	}


	/**
	 * Any bind status change, for any bowl, closes the picker; the event is delivered on the main
	 * thread.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(BowlBindStatusChangeEvent event) {
		finish();
	}

	private class PetListAdapter extends CommonRcvAdapter<PetBean> {

		public PetListAdapter(List<PetBean> data){
			super(data);
		}

		@Override
		public AdapterItem<PetBean> onCreateItem(int itemViewType) {
			return new BowlPetItem(BowlChoosePetListActivity.this.getContext()){
				@Override
				public void onUpdateViews(PetBean data, int position) {
					super.onUpdateViews(data, position);
				}

				@Override
				public void onClickItem(PetBean model, int position) {
					super.onClickItem(model, position);
					// Falls back to the adapter's data at the tapped position when the item passes
					// no model.
					if (model == null) {
						model = PetListAdapter.this.getData().get(position);
					}
					// A pet with no bowl info, or whose bowl reports onlineStatus 3, goes to the
					// bind flow along with the full pet list; any other status opens unbind for
					// that pet alone.
					if (model.bowlInfo == null || model.bowlInfo.onlineStatus==3) {
						BindBowlActivity.launch(BowlChoosePetListActivity.this, model, mPetListBean);
					} else {
						UnBindBowlActivity.launch(BowlChoosePetListActivity.this, model);
					}
				}
			};
		}
	}
}
