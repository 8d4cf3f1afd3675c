/*
 * Lists twelve string resources as single-choice rows and keeps the choice as a 1-based row index
 * in mHoroscope, seeded from the account. Tapping a row sets the index, redraws the check mark and
 * finishes the screen. The new value reaches the server in onSafePause, which compares it with the
 * account's value and calls UserController.updateHoroscope only when they differ. The title-bar
 * back button finishes without changing the index, so the pause that follows sends nothing.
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

public class EditHoroscopeActivity extends PetstarActivity {
    private LayoutInflater mLayoutInflater;
    /**
     * Created with the activity and attached in onSafeCreate; its getView uses mLayoutInflater,
     * which is set before the list gets the adapter.
     */
    private HoroscopeAdapter mAdappter = new HoroscopeAdapter();
    /**
     * Row order defines the stored code: position i maps to value i + 1, so the codes run from 1
     * to 12.
     */
    public static final int[] sHoroscopeStr = new int[]{
            R.string.pet_text_1107,
            R.string.pet_text_555,
            R.string.pet_text_384,
            R.string.pet_text_535,
            R.string.pet_text_1364,
            R.string.pet_text_118,
            R.string.pet_text_999,
            R.string.pet_text_474,
            R.string.pet_text_985,
            R.string.pet_text_964,
            R.string.pet_text_260,
            R.string.pet_text_431,
    };
    /**
     * A 1-based choice; 0 or any value outside 1 to 12 leaves every row unchecked.
     */
    private int mHoroscope;

    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, EditHoroscopeActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_horosdcope);
        mLayoutInflater = LayoutInflater.from(this);
        initTitleBar();
        // Read before the adapter is attached, so the first rows drawn already show the current
        // check mark.
        mHoroscope = getLoginAccount().getHoroscope();
        ListView mListView = (ListView) findViewById(R.id.recycler_view);
        mListView.setAdapter(mAdappter);
    }


    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_790));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });


    }

    @Override
    protected void onSafePause() {
        super.onSafePause();
        // Pausing also follows finish, so a row tap's finish leads here and sends the change; an
        // unchanged value makes no request.
        if (mHoroscope == getLoginAccount().getHoroscope()) {
            //不调用接口保存
        } else {
            // Only errors are handled, shown as a toast with the error detail.
            UserController.getInstance().updateHoroscope(getLoginAccount(), mHoroscope, new Listener<Boolean>() {
                @Override
                public void onError(Controller controller, ClientException error) {
                    super.onError(controller, error);
                    ToastUtils.show(getContext(), error.getDetail());
                }
            });
        }
    }

    private class HoroscopeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return sHoroscopeStr.length;

        }

        @Override
        public String getItem(int position) {
            return PetStringUtil.getString(sHoroscopeStr[position]);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Row recycling: a new row is inflated and its ViewHolder stored as the tag, and a
            // recycled row reuses the holder from its tag.
            if (convertView == null) {
                // Inflated with a null parent, so the row root gets no layout params from the
                // list.
                convertView = mLayoutInflater.inflate(R.layout.activity_horoscope_list_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String belong = getItem(position);
            holder.name.setText(belong);
            // Example: when mHoroscope is 3, only the row at position 2 shows the icon.
            if (mHoroscope == position + 1) {
                holder.chooseIcon.setVisibility(View.VISIBLE);
            } else {
                holder.chooseIcon.setVisibility(View.GONE);
            }
            // The listener is replaced on every bind because a recycled row may now stand for a
            // different position.
            holder.chooseLayout.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    mHoroscope = position + 1;
                    notifyDataSetChanged();
                    // Finishing right after the tap leads to onSafePause, which sends the new
                    // value.
                    finish();
                }
            });
            return convertView;
        }
    }

    /**
     * Caches the three child views of a row so that binding does not search the view tree again.
     */
    private class ViewHolder {
        public TextView name;
        public ImageView chooseIcon;
        public RelativeLayout chooseLayout;

        public ViewHolder(View view) {
            this.name = (TextView) view.findViewById(R.id.name);
            this.chooseIcon = (ImageView) view.findViewById(R.id.choose_icon);
            this.chooseLayout = (RelativeLayout) view.findViewById(R.id.choose_layout);
        }
    }
}
