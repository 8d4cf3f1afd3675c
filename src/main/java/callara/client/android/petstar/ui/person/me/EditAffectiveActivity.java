/*
 * Lets the user choose one affective status from a fixed list of seven strings and saves it when
 * the screen pauses. mAffcetive holds the choice as a 1-based index into sAffectiveStr and is read
 * from the login account on create. Tapping a row stores the new value, refreshes the tick and
 * closes the screen. onSafePause then compares it with the account's value and calls
 * updateAffective only when the two differ, showing a toast if the update fails.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

public class EditAffectiveActivity extends PetstarActivity {
    /**
     * 1-based: value 1 is the first entry in sAffectiveStr. A value of 0 or above 7 matches no
     * row, so no tick is shown.
     */
    private int mAffcetive;
    private LayoutInflater mLayoutInflater;
    private AffectiveAdapter mAdappter = new AffectiveAdapter();
    /**
     * The order of this array defines the stored values, so reordering it changes what existing
     * values mean.
     */
    public static final int[] sAffectiveStr = {R.string.pet_text_1099, R.string.pet_text_573, R.string.pet_text_408,
            R.string.pet_text_450, R.string.pet_text_523, R.string.pet_text_840, R.string.pet_text_1392};


    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, EditAffectiveActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_affective);
        mLayoutInflater = LayoutInflater.from(this);
        initTitleBar();
        // Taken from the account at creation; onSafePause compares against the account again to
        // decide whether to save.
        mAffcetive = getLoginAccount().getAffective();
        ListView mListView = (ListView) findViewById(R.id.recycler_view);
        mListView.setAdapter(mAdappter);
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil
                .getString(R.string.pet_text_697));
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onSafePause() {
        super.onSafePause();
        // Only a changed value triggers a request. The listener overrides onError only, so the
        // user hears only of failures.
        if (mAffcetive != getLoginAccount().getAffective()) {
            UserController.getInstance().updateAffective(
                    getLoginAccount(),
                    mAffcetive, new Listener<Boolean>() {
                        @Override
                        public void onError(Controller controller,final ClientException exception) {
                            super.onError(controller, exception);
                            ToastUtils.show(getContext(),exception.getDetail());
                        }
                    });
        }
    }

    private class AffectiveAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return sAffectiveStr.length;
        }

        @Override
        public String getItem(int position) {
            return PetStringUtil.getString(sAffectiveStr[position]);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.activity_affective_list_item, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            String name = getItem(position);
            viewHolder.name.setText(name);
            // Position 0 corresponds to value 1. For example, the third row is ticked when
            // mAffcetive is 3.
            if (mAffcetive == position + 1) {
                viewHolder.chooseIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.chooseIcon.setVisibility(View.GONE);
            }
            // The listener is set again on every bind because rows are recycled and each click
            // must capture the current position.
            viewHolder.chooseLayout.setOnClickListener(new OnNotFastClickListener() {

                @Override
                public void onSafeClickNotFast(View view) {
                    mAffcetive = position + 1;
                    notifyDataSetChanged();
                    // Finishing leads to onSafePause, which sends the update, so selecting a row
                    // both saves and closes.
                    finish();
                }

            });
            return convertView;
        }
    }

    private class ViewHolder {
        public TextView name;
        public ImageView chooseIcon;
        public RelativeLayout chooseLayout;

        public ViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.name);
            chooseIcon = (ImageView) view.findViewById(R.id.choose_icon);
            chooseLayout = (RelativeLayout) view.findViewById(R.id.choose_layout);
        }
    }

}
