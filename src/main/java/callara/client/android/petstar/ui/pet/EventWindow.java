/*
 * Shows a full-screen popup with a five-column grid of pet events and a header for the current
 * choice. Tapping a cell stores its index in mSelectPosition, repaints the old and new cells and
 * updates the header. OK hands the selected event to the listener, while cancel or a tap on the
 * background only closes. Every close resets the selection to -1, so each show starts with nothing
 * chosen. setPetEvents swaps in a copy of the list and resizes the grid to its row count.
 */
package callara.client.android.petstar.ui.pet;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.PetEventBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.List;

public class EventWindow extends PopupWindow {
	
	/**
	 * The adapter and click handlers read this list directly. setPetEvents replaces it instead of
	 * mutating it.
	 */
	public List<PetEventBean> mPetEvents = new ArrayList<PetEventBean>();
	private Context mContext;
	private RecyclerView recyclerView;
	private FrescoImageView mTitleIcon;
	private TextView mTitleText;
	private EventAdapter mAdapter;
	private OnRecordEventChoiceListener mListener;
	/**
	 * -1 means nothing is selected. Otherwise this is an index into mPetEvents.
	 */
	private int mSelectPosition = -1;
	
	public EventWindow(Context context) {
		// The popup is created not focusable; show makes it focusable before displaying it.
		super(LayoutInflater.from(context).inflate(R.layout.event_dialog, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
		mContext = context;
		initView();
		View itemView = getContentView();
		// Clicks that land on the root outside any clickable child close the popup.
		itemView.setOnClickListener(new OnNotFastClickListener() {
			@Override
			public void onSafeClickNotFast(View v) {
				dismiss();
			}
		});
	}
	
	private Context getContext() {
		return mContext;
	}
	
	private View findViewById(int id) {
		return getContentView().findViewById(id);
	}
	
	public void setPetEvents(List<PetEventBean> petEvents){
		// A null list becomes empty. A non-null one is copied, so later changes by the caller do
		// not reach the grid.
		if (petEvents == null) {
			mPetEvents = new ArrayList<PetEventBean>();
		} else {
			mPetEvents = new ArrayList<PetEventBean>(petEvents);
		}
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}
		if(recyclerView != null){
			// The height is 11dp plus 64dp per row of five. For example, 7 events give ceil(7/5)=2
			// rows, so 11+128 = 139dp.
			int height = ScreenUtils.dp2px(getContext(), 11) + ScreenUtils.dp2px(getContext(), 64) * (int)(Math.ceil((double)mPetEvents.size()/5d));
			recyclerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
		}
	}
	
	public void setOnRecordEventChoiceListener(OnRecordEventChoiceListener listener) {
		mListener = listener;
	}
	
	private void initView() {
		mAdapter = new EventAdapter();
		recyclerView = (RecyclerView)findViewById(R.id.list);
		RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getContext(), 5);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(mAdapter);
		final View mCancelView = findViewById(R.id.cancel);
		final View mEnterView = findViewById(R.id.ok);
		mTitleIcon = (FrescoImageView)findViewById(R.id.event_icon);
		mTitleText = (TextView)findViewById(R.id.event_content);
		// This runs from the constructor while mPetEvents is still empty, so zero rows give just
		// 11dp until setPetEvents resizes the grid.
		int height = ScreenUtils.dp2px(getContext(), 68) * (int)(Math.ceil((double)mPetEvents.size()/5d)) + ScreenUtils.dp2px(getContext(), 11);
		recyclerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
		mEnterView.setOnClickListener(new OnNotFastClickListener() {
			
			@Override
			public void onSafeClickNotFast(View v) {
				if (mListener != null) {
					// Without a selection, OK only closes the popup.
					if (mSelectPosition >= 0) {
						mListener.onRecordEventChoice(mPetEvents.get(mSelectPosition));
					}
				}
				dismiss();
			}
		});
		mCancelView.setOnClickListener(new OnNotFastClickListener() {
			@Override
			public void onSafeClickNotFast(View v) {
				dismiss();
			}
		});
	}
	
	/**
	 * 刷新ui
	 */
	public void refreshUI() {
		// A selection shows that event's content and icon in dark text. Otherwise the header shows
		// a placeholder string in grey and hides the icon.
		if (mSelectPosition >= 0) {
			PetEventBean petEventBean = mPetEvents.get(mSelectPosition);
			mTitleText.setText(petEventBean.content);
			mTitleText.setTextColor(0xff464646);
			mTitleIcon.setImageURI(UriUtils.parseUri(petEventBean.icon));
			mTitleIcon.setVisibility(View.VISIBLE);
		}else {
			mTitleText.setText(PetStringUtil.getString(R.string.pet_text_220));
			mTitleText.setTextColor(0xff999999);
			mTitleIcon.setImageURI(Uri.EMPTY);
			mTitleIcon.setVisibility(View.GONE);
		}
	}
	
	public void show(View view) {
		// The header and grid are redrawn first because the last dismiss cleared the selection.
		refreshUI();	
		mAdapter.notifyDataSetChanged();
		// A background drawable together with outside-touchable and focusable lets an outside
		// touch or the back key close the popup.
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		setFocusable(true);
		showAtLocation(view, Gravity.CENTER, 0, 0);
		update();
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		// Reset after closing so the next show begins unselected. All three close paths come
		// through here.
		mSelectPosition = -1;
	}
	
	class EventViewHolder extends RecyclerView.ViewHolder {
		private FrescoImageView icon;
		private TextView name;
		private View iconBg;

		public EventViewHolder(View itemView) {
			super(itemView);
			name = (TextView)itemView.findViewById(R.id.name);
			icon = (FrescoImageView)itemView.findViewById(R.id.icon);
			iconBg = itemView.findViewById(R.id.icon_bg);
		}
		
		public void bindData(final int position) {
			final PetEventBean petEventBean = mPetEvents.get(position);
			name.setText(petEventBean.name);
			boolean isSelected = position == mSelectPosition;
			// Unselected cells get a null background, so a recycled view does not keep an old
			// highlight.
			Drawable drawable = isSelected ? ContextCompat.getDrawable(BaseApplication.app, R.drawable.event_center) : null;
			iconBg.setBackgroundDrawable(drawable);
			if (!TextUtils.isEmpty(petEventBean.icon)) {
				icon.setImageURI(UriUtils.parseUri(petEventBean.icon));
			}
			itemView.setOnClickListener(new OnNotFastClickListener() {
				@Override
				public void onSafeClickNotFast(View v) {
					// Both the previous and the new cell are repainted, so only one cell shows the
					// highlight. The header then follows.
					int oldPosition = mSelectPosition;
					mSelectPosition = position;
					mAdapter.notifyItemChanged(oldPosition);
					mAdapter.notifyItemChanged(position);
					refreshUI();
				}
			});
		}
	}
	
	class EventAdapter extends RecyclerView.Adapter<EventViewHolder> {
		@Override
		public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			final View view = LayoutInflater.from(getContext()).inflate(R.layout.event_item, parent, false);
			// Each cell is a fifth of the screen width minus 44dp. For example, 1080px minus 132px
			// at 3x density gives 948/5 = 189px.
			view.getLayoutParams().width = (ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 44))/5;
	        return new EventViewHolder(view);  
		}

		@Override
		public void onBindViewHolder(EventViewHolder holder, int position) {
			holder.bindData(position);
		}

		@Override
		public int getItemCount() {
			return mPetEvents.size();
		}
	}
	
	/**
	 * Called only from OK, and only when a cell is selected.
	 */
	public interface OnRecordEventChoiceListener {
		void onRecordEventChoice(PetEventBean eventBean);
	}
}
