/*
 * Compound view that inflates debate_bar_layout and wraps a DebateBar between a support choice and
 * an un_support choice, each an icon with a label. Taps on either choice layout go through one
 * shared OnNotFastClickListener, which reports the side to the registered OnSupportListener.
 * setLeftProgress forwards the split to the bar. When the user has picked a side, it switches that
 * side's label and icon to chosen resources and the other side's to unchosen ones. noProgress
 * resets the bar and both sides.
 */
package callara.client.android.petstar.ui.party.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

public class DebateItemView extends LinearLayout {


    private OnSupportListener mListener;
    private DebateBar mDebatebarView;
    private ImageView mUnSupportIconView ,mSupportIconView;
    private TextView mUnSupportTextView ,mSupportTextView;
    public DebateItemView(Context context) {
        super(context);
        initView();
    }

    public DebateItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DebateItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        LayoutInflater.from(getContext()).inflate(R.layout.debate_bar_layout,this);
        mDebatebarView  = (DebateBar) findViewById(R.id.debateBar);
        mSupportIconView = (ImageView) findViewById(R.id.support_icon);
        mUnSupportIconView = (ImageView) findViewById(R.id.un_support_icon);
        mSupportTextView = (TextView) findViewById(R.id.support_text);
        mUnSupportTextView = (TextView) findViewById(R.id.un_support_text);
        View mSupportLayout = findViewById(R.id.support_layout);
        View mUnSupportLayout = findViewById(R.id.un_support_layout);
        // One listener serves both layouts and branches on the clicked view's id: support_layout
        // reports true and un_support_layout reports false. With no listener set, taps do nothing.
        OnNotFastClickListener clickListener = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                switch (v.getId()){
                    case R.id.un_support_layout:
                        if(mListener!=null){
                            mListener.onSupport(false);
                        }
                        break;
                    case R.id.support_layout:
                        if(mListener!=null){
                            mListener.onSupport(true);
                        }
                        break;
                }
            }
        };
        mSupportLayout.setOnClickListener(clickListener);
        mUnSupportLayout.setOnClickListener(clickListener);
    }


    /**
     * Uses the one-argument DebateBar overload, so the bar animates only on its first progress
     * after the neutral state. When isSupported is false, the labels and icons keep whatever
     * colours and backgrounds they had before.
     */
    public void setLeftProgress(float leftProgress,boolean isSupported,boolean isSupportedLeft){
        mDebatebarView.setLeftProgress(leftProgress);
        if(isSupported){
            // true marks the support side as chosen; false marks the un_support side.
            if(isSupportedLeft){
                mUnSupportTextView.setTextColor(ContextCompat.getColor(BaseApplication.app,R.color.c999999));
                mSupportTextView.setTextColor(ContextCompat.getColor(BaseApplication.app,R.color.f993ff));
                mSupportIconView.setBackgroundResource(R.drawable.party_debate_icon_blue);
                mUnSupportIconView.setBackgroundResource(R.drawable.party_debate_icon_unsupport_grey);
            }else{
                mUnSupportTextView.setTextColor(ContextCompat.getColor(BaseApplication.app,R.color.f6708a));
                mSupportTextView.setTextColor(ContextCompat.getColor(BaseApplication.app,R.color.c999999));
                mSupportIconView.setBackgroundResource(R.drawable.party_debate_icon_support_grey);
                mUnSupportIconView.setBackgroundResource(R.drawable.party_debate_icon_red);
            }
        }
    }

    /**
     * Passes through to DebateBar.setDrawable: true selects the ko_icon resource and false the
     * vs_icon resource.
     */
    public void setDarwable(boolean isPartyEnd){
        mDebatebarView.setDrawable(isPartyEnd);
    }



    /**
     * Sets both labels to black and gives each icon the resource that setLeftProgress uses for
     * that side when it is chosen.
     */
    public void noProgress(){
        mDebatebarView.noProgress();
        mUnSupportTextView.setTextColor(ContextCompat.getColor(BaseApplication.app,R.color.black));
        mSupportTextView.setTextColor(ContextCompat.getColor(BaseApplication.app,R.color.black));
        mSupportIconView.setBackgroundResource(R.drawable.party_debate_icon_blue);
        mUnSupportIconView.setBackgroundResource(R.drawable.party_debate_icon_red);
    }

    public void setOnSupportListener(OnSupportListener supportListener){
        mListener = supportListener;
    }



    /**
     * Callback for a tap on one of the two choices; isSupport is true for the support side.
     */
    public interface  OnSupportListener{
        void onSupport(boolean isSupport);
    }



}
