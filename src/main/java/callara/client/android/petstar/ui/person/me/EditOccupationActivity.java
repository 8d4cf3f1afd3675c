/*
 * Lets the user pick an occupation from two linked lists: the left list shows occupation groups
 * and the right list shows the occupations of whichever group is highlighted. ininDate loads the
 * groups and the starting selection asynchronously, fills both backing lists and refreshes both
 * adapters. The two adapters share three index fields: the highlighted group, the group holding
 * the saved choice, and the chosen row within that group. Tapping a right-hand row sends the new
 * occupation id to UserController and closes the screen.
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
import callara.client.android.library.bean.OccupationBean;
import callara.client.android.library.bean.OccupationInfoBean;
import callara.client.android.library.bean.OccupationListResultBean;
import callara.client.android.library.controller.OccupationController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.LanguageUtil;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.LinkedList;

public class EditOccupationActivity extends PetstarActivity {

    /**
     * Set in onSafeCreate before either adapter is attached; both adapters inflate every new row
     * with it.
     */
    private LayoutInflater mLayoutInflater;

    /**
     * The first adapter renders mOccupationInfoList (groups) and the second renders
     * mOccupationList (occupations of the highlighted group).
     */
    private OccupationAdapter1 mAdappter1 = new OccupationAdapter1();
    private OccupationAdapter2 mAdappter2 = new OccupationAdapter2();

    private LinkedList<OccupationInfoBean> mOccupationInfoList = new LinkedList<>();
    /**
     * Holds only the highlighted group's occupations and is cleared and refilled whenever the
     * highlight moves, so the right list never mixes groups.
     */
    private LinkedList<OccupationBean> mOccupationList = new LinkedList<>();

    /**
     * Index of the group highlighted in the left list. It can differ from mInitPosition1_2 while
     * the user browses a group without choosing from it.
     */
    private int mInitPosition1;
    // group index that holds the currently selected occupation
    private int mInitPosition1_2;
    /**
     * Row index of the chosen occupation inside group mInitPosition1_2. It starts at -1 so no row
     * shows a check mark before data arrives.
     */
    private int mInitPosition2 = -1;


    /**
     * A null activity is ignored and nothing is started.
     */
    public static void launch(Activity activity){
        if(activity != null) {
            activity.startActivity(new Intent(activity, EditOccupationActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_occupation);
        mLayoutInflater = LayoutInflater.from(this);
        initTitleBar();
        ListView mListView1 = (ListView)findViewById(R.id.recycler_view_1);
        mListView1.setAdapter(mAdappter1);
        ListView mListView2 = (ListView)findViewById(R.id.recycler_view_2);
        mListView2.setAdapter(mAdappter2);

        // Called after both adapters are attached, so the notifyDataSetChanged calls in the
        // callback redraw lists that are already on screen.
        ininDate();
    }

    private void ininDate(){
        OccupationController.getInstance().getOccupationList(getLoginAccount(), false, new Listener<OccupationListResultBean>() {
            @Override
            public void onNext(Controller controller, OccupationListResultBean bean) {
                // On success the group list is replaced, and the highlighted group and the saved
                // group both start at the server-provided group index.
                mOccupationInfoList.clear();
                mOccupationInfoList.addAll(bean.occyoationBeans);
                mInitPosition1_2 = bean.initPosition1;
                mInitPosition1 = bean.initPosition1;
                mInitPosition2 = bean.initPosition2;

                mOccupationList.clear();
                // Requires bean.initPosition1 to be a valid index into the returned groups; get
                // throws otherwise.
                OccupationInfoBean occupationInfoBean = mOccupationInfoList.get(mInitPosition1);
                // A group whose occupations field is null leaves the right list empty rather than
                // failing.
                if (occupationInfoBean.occupations != null) {
                    mOccupationList.addAll(occupationInfoBean.occupations);
                }
                mAdappter1.notifyDataSetChanged();
                mAdappter2.notifyDataSetChanged();
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                super.onError(controller, e);
                ToastUtils.show(getContext(), e.getDetail());
            }
        });
    }

    private void initTitleBar(){
        TitleBar mTitleBar = (TitleBar)findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1334));
        // The back arrow closes the screen without sending any occupation change.
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                EditOccupationActivity.this.finish();
            }
        });
    }

    /**
     * Both adapters use this holder with the same row layout. It is stored as the row's tag so
     * findViewById runs only when a row is first inflated.
     */
    private class ViewHolder{
        public RelativeLayout layout;
        public TextView name;
        public ImageView chooseIcon;
        public ViewHolder(View view){
            layout = (RelativeLayout) view.findViewById(R.id.rl_layout);
            name = (TextView)view.findViewById(R.id.name);
            chooseIcon = (ImageView)view.findViewById(R.id.choose_icon);
        }
    }

    private class OccupationAdapter1 extends BaseAdapter{
        @Override
        public int getCount() {
            return mOccupationInfoList.size();
        }

        @Override
        public OccupationInfoBean getItem(int position) {
            return mOccupationInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView == null){
                convertView = mLayoutInflater.inflate(R.layout.activity_occupation_list_item,null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }

            final OccupationInfoBean infoBean = getItem(position);
            holder.name.setText(LanguageUtil.setGroupNameByLanguage(getLoginAccount(), infoBean));
            // Recycled rows keep their old background, so it is reset on every bind to either the
            // highlighted or the plain drawable.
            if (mInitPosition1 == position) {
                holder.layout.setBackgroundResource(R.drawable.occupation_item_choose_bg);
            } else {
                holder.layout.setBackgroundResource(R.drawable.occupation_item_bg);
            }
            holder.layout.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    // Only the highlight moves; the saved selection is untouched. Example: the
                    // saved choice is group 2, row 3, and the user taps group 0. mInitPosition1
                    // becomes 0, the right list is refilled from group 0, and no check mark
                    // appears because 0 != 2.
                    mInitPosition1 = position;
                    notifyDataSetChanged();
                    mOccupationList.clear();
                    if (infoBean.occupations != null) {
                        mOccupationList.addAll(infoBean.occupations);
                    }
                    mAdappter2.notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }

    private class OccupationAdapter2 extends BaseAdapter{
        @Override
        public int getCount() {
            return mOccupationList.size();
        }

        @Override
        public OccupationBean getItem(int position) {
            return mOccupationList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView == null){
                convertView = mLayoutInflater.inflate(R.layout.activity_occupation_list_item,null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }

            final OccupationBean bean = getItem(position);
            holder.name.setText(LanguageUtil.setNameByLanguage(getLoginAccount(), bean));
            // Reset on every bind so a recycled row does not keep a background from earlier use.
            holder.layout.setBackgroundResource(R.color.f4f4f4);
            // Both conditions are needed because row indexes repeat across groups. With the saved
            // choice at group 2, row 3, row 3 of group 0 must stay unchecked.
            if (mInitPosition2 == position && mInitPosition1 == mInitPosition1_2) {
                holder.chooseIcon.setVisibility(View.VISIBLE);
            } else {
                holder.chooseIcon.setVisibility(View.GONE);
            }

            holder.layout.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    // The group and row are stored before notifyDataSetChanged so the redrawn list
                    // immediately shows the check on the tapped row.
                    mInitPosition1_2 = mInitPosition1;
                    mInitPosition2 = position;
                    notifyDataSetChanged();
                    // Only failure is handled, with a toast of the error detail. The screen does
                    // not wait for the result, because finish is called right after the request is
                    // sent.
                    UserController.getInstance().updateOccupation(getLoginAccount(), bean.id, new Listener<Boolean>() {
                        @Override
                        public void onError(Controller controller, ClientException e) {
                            super.onError(controller, e);
                            ToastUtils.show(getContext(), e.getDetail());
                        }
                    });
                    EditOccupationActivity.this.finish();
                }
            });
            return convertView;
        }
    }

}
