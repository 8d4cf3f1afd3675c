/*
 * Wraps a screen's content in a two-child switcher: child 0 is an internal status panel
 * (InnerView) with loading, no-data and load-failed layouts, and child 1 is the caller's content.
 * init adds the panel first, so content declared in XML or added later becomes the second child,
 * and adding it flips the switcher to show the content. Each public setter first configures the
 * panel's state through InnerView, then calls showNext only when the current child does not match
 * the requested state. Clicks on the failed text and the no-data button go through one shared
 * listener that forwards to the registered callbacks.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ImageDecodeOptionsBuilder;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.support.FrescoUtils;
import callara.client.android.uilibrary.materialishprogress.ProgressWheel;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.Helper;

import yourpet.client.android.R;

public class LoadingView extends ViewSwitcher {
    public interface OnLoadingViewClickFailListener {
        public void onClickFailView();
    }

    public interface OnLoadingViewClickNoDataListener {
        public void onClickNoData();
    }

    private OnLoadingViewClickFailListener mOnLoadingViewListener;
    private OnLoadingViewClickNoDataListener mOnNoDataViewListener;

    /**
     * Null in the layout editor, because init skips creating it there.
     */
    private InnerView loadingView;

    public LoadingView(Context context) {
        super(context);
        init(null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Field initializers such as mOnClickListener have already run at this point, so the
        // listener passed below is non-null.
        if (!isInEditMode()) {
            loadingView = new InnerView(getContext());
            loadingView.setLoadFailViewOnClickListener(mOnClickListener);
            loadingView.setNoDataViewOnClickListener(mOnClickListener);
            addView(loadingView);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Fires only when the content child arrives as the second child; setLoading(false) clears
        // the panel and, since the panel is current, switches to the content.
        if (getChildCount() == 2) {
            setLoading(false);
        }
    }

    public boolean isLoading() {
        // The panel's layouts keep their visibility after switching to content, so each state
        // check also requires the panel to be the current child.
        return getCurrentView() == loadingView && loadingView.isLoading();
    }

    public boolean isLoadFail() {
        return getCurrentView() == loadingView && loadingView.isLoadFail();
    }

    public boolean isNoData() {
        return getCurrentView() == loadingView && loadingView.isNoData();
    }

    public boolean isShowContent() {
        return getCurrentView() == loadingView;
    }

    /** progress loading和gif loading样式 */
    public void setProgressLoadingStyle(boolean isProgressLoadingStyle) {
        loadingView.setProgressLoadingStyle(isProgressLoadingStyle);
    }

    public void setLoading(boolean state) {
        // true resets the panel to its loading layout; false clears the loading text and hides the
        // indicator before switching away.
        if (state) {
            loadingView.setLoadingViewVisible();
        } else {
            loadingView.setLoading("");
        }
        // Acts as an exclusive-or on two children: showing content with state true switches to the
        // panel, showing the panel with state false switches back, and a matching state stays put.
        if (getCurrentView() == loadingView && !state || getCurrentView() != loadingView && state) {
            showNext();
        }
    }

    public void setLoading(String loadingText) {
        // Text is set before setLoading(true), because setLoadingViewVisible then makes the
        // indicator and text visible again, even when the text was empty.
        loadingView.setLoading(loadingText);
        setLoading(true);
    }

    public void setNoDataVisible(boolean state) {
        if (state) {
            loadingView.setNoDataViewVisible();
        } else {
            // Hiding clears the no-data text but leaves the no-data layout visible inside the
            // panel; only the switch to content hides it.
            loadingView.setNoDataViewVisible("");
        }
        if (getCurrentView() == loadingView && !state || getCurrentView() != loadingView && state) {
            showNext();
        }
    }

    public void setNoDataVisible(String loadingText) {
        loadingView.setNoDataViewVisible(loadingText);
        setNoDataVisible(true);
    }

    public void setNoDataDrawable(int imageResId) {
        // Configure-then-show setters: each updates a no-data detail and then switches to the
        // no-data state.
        loadingView.setNoDataViewDrawable(imageResId);
        setNoDataVisible(true);
    }

    public void setNoDataButtonVisible(String loadingText) {
        loadingView.setNoDataButtonVisible(loadingText);
        setNoDataVisible(true);
    }

    public void setNoDataButtonVisible(String loadingText, int textColor, int drawableId) {
        loadingView.setNoDataButtonVisible(loadingText, textColor, drawableId);
        setNoDataVisible(true);
    }

    public void setOnNoDataViewListener(OnLoadingViewClickNoDataListener listener) {
        mOnNoDataViewListener = listener;
    }

    public void setLoadFailVisible(boolean state) {
        if (state) {
            loadingView.setLoadFailViewVisible();
        } else {
            // Empty text only hides the failed text; its old content stays set until new text is
            // given.
            loadingView.setLoadFailViewVisible("");
        }
        if (getCurrentView() == loadingView && !state || getCurrentView() != loadingView && state) {
            showNext();
        }
    }

    public void setLoadFailVisible(String loadingText) {
        loadingView.setLoadFailViewVisible(loadingText);
        setLoadFailVisible(true);
    }

    public void setOnLoadFailListener(OnLoadingViewClickFailListener listener) {
        mOnLoadingViewListener = listener;
    }

    public void setLoadingViewBackgroundColor(int color) {
        loadingView.setBackgroundColor(color);
    }

    /**
     * One listener serves both clickable children, telling them apart by view id; a click before a
     * callback is registered is ignored.
     */
    private OnClickListener mOnClickListener = new callara.client.android.uilibrary.utils.OnClickListener() {

        @Override
        public void onSafeClick(View v) {
            if (v.getId() == R.id.load_fail_text) {
                if (mOnLoadingViewListener != null) {
                    mOnLoadingViewListener.onClickFailView();
                }
            } else if (v.getId() == R.id.no_data_btn) {
                if (mOnNoDataViewListener != null) {
                    mOnNoDataViewListener.onClickNoData();
                }
            }
        }
    };

    public static class InnerView extends LinearLayout {
        private final LinearLayout loadingView;
        private final LinearLayout noDataView;
        private final LinearLayout loadFailView;

        private final FrescoImageView loadingGif;//加载动画
        private final ProgressWheel loadingProgress;//加载进度条
        private final TextView loadingTextView;
        private final TextView noDataTextView;
        private final Button noDataButton;
        private final TextView loadFailTextView;

        /**
         * Defaults to false, so the gif indicator is used until setProgressLoadingStyle(true) is
         * called.
         */
        private boolean isProgressLoadingStyle;//false:gif loading样式,true:progress loading样式

        public InnerView(Context context) {
            super(context);
            setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            setOrientation(LinearLayout.HORIZONTAL);
            // Inflates with this view as root and attaches it, so the three state layouts become
            // children of the InnerView itself.
            LayoutInflater.from(context).inflate(R.layout.loadingview_layout, this, true);
            loadingView = (LinearLayout) findViewById(R.id.loading_layout);
            noDataView = (LinearLayout) findViewById(R.id.no_data_layout);
            loadFailView = (LinearLayout) findViewById(R.id.load_fail_layout);

            loadingGif = (FrescoImageView) findViewById(R.id.loading_gif);
            loadingProgress = (ProgressWheel) findViewById(R.id.loading_progress);
            loadingTextView = (TextView) findViewById(R.id.loadingView_text);
            noDataTextView = (TextView) findViewById(R.id.no_data_text);
            noDataButton = (Button) findViewById(R.id.no_data_btn);
            loadFailTextView = (TextView) findViewById(R.id.load_fail_text);
            ImageDecodeOptionsBuilder imageDecodeOptionsBuilder = ImageDecodeOptions.newBuilder();
            imageDecodeOptionsBuilder.setDecodePreviewFrame(true);
            // The gif starts hidden and is only shown by a state setter or the style setter.
            loadingGif.setVisibility(View.GONE);
            // Fixed aspect ratio so the gif view's height follows its width.
            loadingGif.setAspectRatio(0.846f);
            Uri uri = FrescoUtils.getUriFromAsset(getContext(), "loading.gif");
            loadingGif.setGifImageURI(uri);

            Typeface typeFace = Helper.getCustomTypeface(getContext());
            loadingTextView.setTypeface(typeFace);
            noDataTextView.setTypeface(typeFace);
            loadFailTextView.setTypeface(typeFace);
        }

        public void setLoadingViewVisible() {
            loadingView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
            loadFailView.setVisibility(View.GONE);

            // Shows only the indicator of the current style; the other indicator keeps whatever
            // visibility it had.
            setLoadingVisible(true);
            loadingTextView.setVisibility(View.VISIBLE);
        }

        /** progress loading和gif loading样式 */
        public void setProgressLoadingStyle(boolean isProgressLoadingStyle) {
            this.isProgressLoadingStyle = isProgressLoadingStyle;
            // Shows one indicator and hides the other at once, even when the loading layout is not
            // the one on display.
            if (isProgressLoadingStyle) {
                loadingGif.setVisibility(View.GONE);
                loadingProgress.setVisibility(View.VISIBLE);
            } else {
                loadingGif.setVisibility(View.VISIBLE);
                loadingProgress.setVisibility(View.GONE);
            }
        }

        private void setLoadingVisible(boolean visible) {
            if (isProgressLoadingStyle) {
                loadingProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
            } else {
                loadingGif.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }

        public void setLoading(int stringResourceId) {
            // A resource id of zero or below means no text: the text is cleared and the indicator
            // hidden as well.
            if (stringResourceId <= 0) {
                loadingTextView.setText("");
                loadingTextView.setVisibility(View.GONE);
                setLoadingVisible(false);
                loadingTextView.setVisibility(View.GONE);
            } else {
                loadingTextView.setText(stringResourceId);
                loadingTextView.setVisibility(View.VISIBLE);
            }
        }

        public void setLoading(String loadingText) {
            // Empty or null text hides both the text and the indicator, which is how LoadingView
            // clears the loading state.
            if (TextUtils.isEmpty(loadingText)) {
                loadingTextView.setText("");
                loadingTextView.setVisibility(View.GONE);
                setLoadingVisible(false);
                loadingTextView.setVisibility(View.GONE);
            } else {
                loadingTextView.setText(loadingText);
                loadingTextView.setVisibility(View.VISIBLE);
            }
        }

        public void setNoDataViewVisible() {
            noDataView.setVisibility(View.VISIBLE);
            loadFailView.setVisibility(View.GONE);

            loadingView.setVisibility(View.GONE);
            setLoadingVisible(false);
            loadingTextView.setVisibility(View.GONE);
        }

        public void setNoDataViewVisible(String text) {
            // 没有的文字
            if (TextUtils.isEmpty(text)) {
                noDataTextView.setText("");
                noDataTextView.setVisibility(View.GONE);
                setLoadingVisible(false);
            } else {
                noDataTextView.setText(text);
                noDataTextView.setVisibility(View.VISIBLE);
            }
        }

        public void setNoDataViewDrawable(int imageResId) {
            // Places the image above the no-data text rather than in a separate image view.
            ViewUtils.setTopDrawable(noDataTextView, imageResId);
        }

        public void setNoDataButtonVisible(String text) {
            //button
            if (TextUtils.isEmpty(text)) {
                noDataButton.setText("");
                noDataButton.setVisibility(View.GONE);
            } else {
                noDataButton.setText(text);
                noDataButton.setVisibility(View.VISIBLE);
            }
        }

        public void setNoDataButtonVisible(String text, int textColor, int resId) {
            //button
            if (TextUtils.isEmpty(text)) {
                noDataButton.setText("");
                noDataButton.setVisibility(View.GONE);
            } else {
                noDataButton.setText(text);
                noDataButton.setVisibility(View.VISIBLE);
                // Colour and background are applied only when text is given; empty text just hides
                // the button.
                noDataButton.setTextColor(textColor);
                noDataButton.setBackgroundResource(resId);
            }
        }

        public void setNoDataViewOnClickListener(OnClickListener listener) {
            noDataButton.setOnClickListener(listener);
        }

        public void setLoadFailViewVisible() {
            loadFailView.setVisibility(View.VISIBLE);

            loadingView.setVisibility(View.GONE);
            noDataView.setVisibility(View.GONE);
            setLoadingVisible(false);
            loadingTextView.setVisibility(View.GONE);

        }

        public void setLoadFailViewVisible(String text) {
            //失败的文字
            if (TextUtils.isEmpty(text)) {
                loadFailTextView.setVisibility(View.GONE);
                setLoadingVisible(false);
                loadingTextView.setVisibility(View.GONE);
            } else {
                // Adds the fixed load-failed string on a new line, so "Network error" becomes
                // "Network error", a line break, then the load_failed text.
                loadFailTextView.setText(text + "\n" + PetStringUtil.getString(R.string.load_failed));
                loadFailTextView.setVisibility(View.VISIBLE);
            }
        }

        public void setLoadFailViewOnClickListener(OnClickListener listener) {
            loadFailTextView.setOnClickListener(listener);
        }

        public boolean isLoading() {
            // Reports the loading layout's own visibility only; LoadingView adds the current-child
            // check.
            return loadingView.getVisibility() == View.VISIBLE;
        }

        public boolean isNoData() {
            return noDataView.getVisibility() == View.VISIBLE;
        }

        public boolean isLoadFail() {
            return loadFailView.getVisibility() == View.VISIBLE;
        }
    }
}
