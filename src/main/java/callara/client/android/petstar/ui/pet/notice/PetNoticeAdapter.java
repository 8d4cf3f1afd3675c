/*
 * Feeds a list view with pet reminders, showing for each its type icon, its name and its next time
 * as a formatted year, month and day. bindData replaces the held list and refreshes the view.
 * getView reuses rows through a holder stored in each row's tag.
 */
package callara.client.android.petstar.ui.pet.notice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.bean.PetNoticeBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class PetNoticeAdapter  extends BaseAdapter {

    private Context mContext;

    private List<PetNoticeBean> mNoticeBeanList = new ArrayList<>();



    public PetNoticeAdapter(Context context) {
        mContext = context;
    }


    /**
     * A null list is ignored and the current rows are kept; otherwise the contents are copied, so
     * later changes to the caller's list are not seen.
     */
    public void bindData(List<PetNoticeBean> noticeBeanList) {
        if (noticeBeanList != null) {
            mNoticeBeanList.clear();
            mNoticeBeanList.addAll(noticeBeanList);
            notifyDataSetChanged();
        }
    }


    @Override
    public int getCount() {
        return mNoticeBeanList != null ? mNoticeBeanList.size() : 0;
    }

    @Override
    public PetNoticeBean getItem(int position) {
        // Returns null for an empty list; a position outside the range still throws from the list.
        return mNoticeBeanList != null && mNoticeBeanList.size() > 0 ? mNoticeBeanList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PetNoticeViewHolder viewHolder = null;
        // New rows get a holder that tags itself onto the row, which is why recycled rows can read
        // it back with getTag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.pet_notice_item, null);
            viewHolder = new PetNoticeViewHolder(convertView);
        } else {
            viewHolder = (PetNoticeViewHolder) convertView.getTag();
        }
        viewHolder.bindData(position);
        return convertView;
    }


    class PetNoticeViewHolder {

        private ImageView mIcon;

        private TextView mNoticeLabel;

        private TextView mNextNoticeTime;

        PetNoticeViewHolder(View itemView) {
            itemView.setTag(this);
            mIcon = (ImageView) itemView.findViewById(R.id.icon);
            mNoticeLabel = (TextView) itemView.findViewById(R.id.notice_label);
            mNextNoticeTime = (TextView) itemView.findViewById(R.id.next_notice_time);
        }

        /**
         * Reads the item again by position on each bind, so recycled rows always show the current
         * data; a null item leaves the old contents in place.
         */
        public void bindData(int position) {
            PetNoticeBean noticeBean = getItem(position);
            if (noticeBean != null) {
                mIcon.setBackgroundResource(NoticeUtils.getNoticeResourceId(noticeBean.type));
                mNoticeLabel.setText(noticeBean.getName());
                long createTime = noticeBean.getNextTime();
                int year = TimeUtils.getYear(createTime);
                int month = TimeUtils.getMonth(createTime);
                int day = TimeUtils.getDay(createTime);
                mNextNoticeTime.setText(String.format(PetStringUtil.getString(R.string.year_month_day_format), year, month, day));
            }
        }

    }

}
