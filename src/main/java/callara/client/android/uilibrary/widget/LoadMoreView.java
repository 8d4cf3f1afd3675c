/*
 * A footer for paging lists that inflates load_more_layout into itself and switches between two
 * states. In the loading state, a label and a progress wheel are shown. In the hidden state, the
 * whole view is GONE. Both constructors run init, which finds the two children and starts in the
 * loading state.
 */
package callara.client.android.uilibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import callara.client.android.uilibrary.materialishprogress.ProgressWheel;
import callara.client.android.utils.ScreenUtils;

import yourpet.client.android.R;

/**
 * 加载更多
 */
public class LoadMoreView extends FrameLayout {
    private TextView mLoadMoreTitle;
    private ProgressWheel mProgressWheel;

    public LoadMoreView(Context context) {
        super(context);
        init();
    }

    public LoadMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.load_more_layout, this);
        mLoadMoreTitle = (TextView) findViewById(R.id.load_more_title);
        mProgressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
        // The bar width is 2dp converted to pixels for the screen density.
        mProgressWheel.setBarWidth(ScreenUtils.dp2px(getContext(), 2));
        // The background is fully transparent, and the footer is made non-clickable so it does not
        // act as a clickable view.
        setBackgroundColor(0x00000000);
        setClickable(false);
        loadMoreText();
    }

    public void loadMoreText() {
        mLoadMoreTitle.setText("正在加载更多...");
        mLoadMoreTitle.setVisibility(View.VISIBLE);
        mProgressWheel.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
    }

    public void noMoreText() {
        mLoadMoreTitle.setText("");
        mLoadMoreTitle.setVisibility(View.GONE);
        mProgressWheel.setVisibility(View.GONE);
        // GONE on the footer itself removes it from layout, so it takes no space until
        // loadMoreText runs again.
        setVisibility(View.GONE);
    }
}
