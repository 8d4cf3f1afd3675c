/*
 * Edits the logged-in account's wanted pet breeds in a three-column grid. The account's breeds are
 * copied into mPetBreedBeans, a separate list that all additions and removals go to. The grid
 * shows the breeds followed by an add cell that opens PetBreedChoiceOneActivity; the chosen breed
 * comes back in onSafeActivityResult. A long press on a breed enters edit mode, which shows delete
 * buttons and hides the add cell. Tapping the space view or pressing back leaves edit mode.
 * mHasChange records unsaved edits, so leaving asks for confirmation, while the title bar's right
 * button sends the list to UserController and closes the screen.
 */
package callara.client.android.petstar.ui.person;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pet.PetBreedChoiceOneActivity;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class WantPetBreedActivity extends PetstarActivity {
    public RecyclerView mListView;

    /**
     * Matched in onSafeActivityResult so that only results from the breed picker launched by the
     * add cell are handled.
     */
    private static final int REQUEST_CODE_CHOICE_BREED = 0x3001;

    private List<PetBreedBean> mPetBreedBeans;

    private PetBreedAdapter mAdapter;

    /**
     * Read by every holder while binding, so each change to it is followed by notifyDataSetChanged
     * to redraw the delete buttons and the add cell.
     */
    private boolean isEditMode = false;

    /**
     * Set when a breed is added or removed and never reset, so back and the title-bar back show
     * the discard dialog from then on.
     */
    private boolean mHasChange = false;

    public static void launch(Activity activity)
    {
        Intent intent = new Intent(activity, WantPetBreedActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_want_pet_breed);
        initTitleBar();
        mPetBreedBeans = new ArrayList<>();
        // Copied into a new list so that adding or removing here leaves the account's own list
        // object untouched.
        if(getLoginAccount().getWantBreedIds() != null) {
            for (PetBreedBean data : getLoginAccount().getWantBreedIds()) {
                mPetBreedBeans.add(data);
            }
        }
        mListView = (RecyclerView) findViewById(R.id.list);
        mListView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        mAdapter = new PetBreedAdapter();
        mListView.setAdapter(mAdapter);
        // Tapping outside the grid leaves edit mode.
        getUIModule().setViewInertOnClickListener(R.id.space, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                isEditMode = false;
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_203));
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mHasChange) {
                    showDialog();
                }else{
                    finish();
                }
            }
        });
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1303));
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                save();
            }
        });
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHOICE_BREED && resultCode == RESULT_OK) {
            // A breed whose id is already in the list is dropped without marking a change.
            PetBreedBean breedBean = (PetBreedBean) data.getSerializableExtra("result");
            for(PetBreedBean petBreedBean : mPetBreedBeans) {
                if (petBreedBean.id == breedBean.id) {
                    //已经存有
                    return;
                }
            }
            mPetBreedBeans.add(breedBean);
            mAdapter.notifyDataSetChanged();
            mHasChange = true;
        }
    }

    private void save() {
        // The request is only started here; finish() runs at once without waiting, and a failure
        // appears later only as a toast.
        UserController.getInstance().updateWantBreeds(getLoginAccount(), mPetBreedBeans, new Listener<Boolean>(){
            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                ToastUtils.show(getContext(), error.getDetail());
            }
        });
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves edit mode, then asks about unsaved changes, and only then closes
        // normally.
        if (isEditMode) {
            isEditMode = false;
            mAdapter.notifyDataSetChanged();
        }else if (mHasChange) {
            showDialog();
        }else{
            super.onBackPressed();
        }
    }

    private void showDialog() {
        // Only the first callback closes the screen, discarding the edits; the other button has no
        // callback here.
        getDialogModule().showTwoButtonDialog(PetStringUtil.getString(R.string.pet_text_1201), PetStringUtil.getString(R.string.pet_text_136), PetStringUtil.getString(R.string.pet_text_802), new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                finish();
            }
        }, null);
    }

    class PetBreedAdapter extends RecyclerView.Adapter<PetBreedHolder> {

        @Override
        public PetBreedHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = getLayoutInflater().inflate(R.layout.want_pet_breed_item, parent, false);
            return new PetBreedHolder(v);
        }

        @Override
        public void onBindViewHolder(PetBreedHolder holder, int position) {
            holder.bindData(position);
        }

        @Override
        public int getItemCount() {
            // One extra cell for the add button, capped at six cells. For example, 3 breeds give 4
            // cells (positions 0–2 are breeds and 3 is the add cell). 5 breeds give 6 cells with
            // the add cell last. With 6 or more breeds the count stays 6, so there is no add cell
            // and only the first six breeds show.
            return Math.min(6,mPetBreedBeans.size() + 1);
        }
    }

    class PetBreedHolder extends RecyclerView.ViewHolder {
        private TextView textView;
        private View delete;
        private View backgroundView;

        public PetBreedHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.text);
            delete = itemView.findViewById(R.id.delete);
            backgroundView = itemView.findViewById(R.id.background);
        }

        public void bindData(final int position) {
            // Holders are recycled between breed cells and the add cell, so each branch sets
            // visibility, listeners, drawables and colours again instead of relying on the
            // previous binding.
            if (position < mPetBreedBeans.size()) {
                if (isEditMode) {
                    delete.setVisibility(View.VISIBLE);
                    delete.setOnClickListener(new OnNotFastClickListener() {
                        @Override
                        public void onSafeClickNotFast(View v) {
                            // Uses the position captured when the holder was bound. Calling
                            // notifyDataSetChanged right after the removal rebinds every cell, so
                            // the captured positions are refreshed. For example, removing index 1
                            // from 3 breeds moves the third breed to index 1 and its delete button
                            // then removes index 1.
                            mPetBreedBeans.remove(position);
                            mAdapter.notifyDataSetChanged();
                            mHasChange = true;
                        }
                    });
                }else{
                    delete.setVisibility(View.GONE);
                    delete.setOnClickListener(null);
                }
                textView.setText(mPetBreedBeans.get(position).name);
                // Clears the click listener left over when this holder last showed the add cell,
                // so a tap on a breed does not open the picker.
                backgroundView.setOnClickListener(null);
                backgroundView.setBackgroundDrawable(ContextCompat.getDrawable(BaseApplication.app, R.drawable.corners_cccccc_2_stroke_ffffff));
                textView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c666666));
                backgroundView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        isEditMode = true;
                        mAdapter.notifyDataSetChanged();
                        return true;
                    }
                });
                // Removes the add icon that a recycled add cell leaves on the text view.
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                textView.setVisibility(View.VISIBLE);
                backgroundView.setVisibility(View.VISIBLE);
            }else if (!isEditMode) {
                delete.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                backgroundView.setVisibility(View.VISIBLE);
                textView.setText(PetStringUtil.getString(R.string.pet_text_704));
                backgroundView.setBackgroundDrawable(ContextCompat.getDrawable(BaseApplication.app, R.drawable.corners_507daf_stroke_bg));
                textView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf));
                backgroundView.setOnClickListener(new OnNotFastClickListener() {
                    @Override
                    public void onSafeClickNotFast(View v) {
                        PetBreedChoiceOneActivity.launch(getActivity(), REQUEST_CODE_CHOICE_BREED, false);
                    }
                });
                textView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(BaseApplication.app, R.drawable.add_breed), null, null, null);
            }else{
                // In edit mode the cell after the breeds is hidden, so no add cell can be tapped
                // while deleting.
                delete.setVisibility(View.GONE);
                backgroundView.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
            }
        }
    }
}
