/*
 * Abstract row showing one day's eating bar. The model is a millisecond timestamp for that day.
 * Each bind takes the value and percent from the subclass's getChartBean, starts the chart, sets
 * the day label and flags whether the day is today. A GestureDetector on the chart turns a single
 * tap into a hit test, and onSingleTabUp fires only when the tap lands inside the drawn bar band.
 */
package callara.client.android.petstar.ui.hardware.bowl.adapteritem;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.hardware.bowl.BowlEatingChart;
import callara.client.android.petstar.ui.hardware.bowl.view.BowlEatingItemView;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.DateUtils;

public abstract class BowlEatingItem extends AdapterItem<Long> {

    BowlEatingItemView bowlEatingItemView;
    TextView dayTextView;

    @Override
    public int getLayoutResId() {
        return R.layout.eating_item_layout;
    }

    @Override
    public void onClickItem(Long model, int position) {

    }

    @Override
    public void onLongClickItem(Long model, int position) {

    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);

        dayTextView = (TextView) root.findViewById(R.id.day);

        bowlEatingItemView = (BowlEatingItemView) root.findViewById(R.id.chart);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        // One detector is built per bound view, at setup time, so it does not keep gesture state
        // from one bind to the next.
        final GestureDetector mGesture = new GestureDetector(root.getContext(), new GestureListener());
        bowlEatingItemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The chart consumes a touch only when the detector reports it handled.
                return mGesture.onTouchEvent(event);
            }
        });
    }

    @Override
    public void onUpdateViews(Long model, int position) {
        super.onUpdateViews(model, position);

        // A null bean draws an empty bar, with value "0" and percent 0.
        BowlEatingChart.SimpleChartBean bean = getChartBean();

        if (bean != null) {
            bowlEatingItemView.setValue(bean.value, bean.percent);
        } else {
            bowlEatingItemView.setValue("0", 0);
        }
        // start runs after setValue on each bind, so the chart replays with the new values.
        bowlEatingItemView.start();

        dayTextView.setText(String.valueOf(TimeUtils.getDay(model)));

        // Today is judged against the clock at bind time, so a row keeps its flag until it is
        // bound again.
        bowlEatingItemView.setIsToday(DateUtils.isSameDay(System.currentTimeMillis(), model));

    }


    /**
     * Measures the tap's distance up from the chart bottom (height minus y). A hit needs that
     * distance below resHeight plus height times percent, and y above 0. With height 200,
     * resHeight 20 and percent 0.5, y=150 gives 50 < 120, a hit; y=50 gives 150, a miss. A null
     * bean is always a miss.
     */
    public boolean checkEvent(MotionEvent event) {

        BowlEatingChart.SimpleChartBean bean = getChartBean();
        if (bean != null) {
            if (bowlEatingItemView.getHeight() - event.getY() < bowlEatingItemView.getResHeight() + bowlEatingItemView.getHeight() * getChartBean().percent && event.getY() > 0) {
                return true;
            }
        }

        return false;
    }

    public abstract void onSingleTabUp();

    public abstract BowlEatingChart.SimpleChartBean getChartBean();

    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true claims the down event, and the detector needs it to go on and
            // recognise the single tap.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap outside the band returns false without calling onSingleTabUp.
            boolean toDay = checkEvent(e);
            if (toDay) {
                onSingleTabUp();
            }

            return toDay;
        }
    }


}
