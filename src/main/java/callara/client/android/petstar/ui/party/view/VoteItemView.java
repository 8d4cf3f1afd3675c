/*
 * Row view for one vote option, inflated from vote_item_layout: the option text plus either a
 * circular VoteProgressBar with a number or a clickable option icon. The caller picks the state.
 * setNoVote shows the icon and hides the result. setProgress shows the result in neutral colours,
 * and setProgressIsVoted shows it in the voted colours. accuracy turns a count and a total into
 * the whole percent those setters take.
 */
package callara.client.android.petstar.ui.party.view;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class VoteItemView extends LinearLayout{

    private TextView mContent,mProgressText,mProgressPercent;
    private View mProgressContent;
    private View mIconLayout;
    private FrescoImageView mIcon;
    private VoteProgressBar mProgressBar;
    public VoteItemView(Context context) {
        super(context);
        initView();
    }

    public VoteItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VoteItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        inflate(getContext(), R.layout.vote_item_layout,this);
        mIconLayout = findViewById(R.id.icon_layout);
        mProgressBar = (VoteProgressBar) findViewById(R.id.progress);
        mProgressContent = findViewById(R.id.percent_content);
        mProgressText = (TextView) findViewById(R.id.progress_text);
        mProgressPercent = (TextView) findViewById(R.id.progress_percent);
        mIcon = (FrescoImageView) findViewById(R.id.icon);
        mContent = (TextView) findViewById(R.id.content);
    }

    /**
     * Shows the result block and hides the icon. The ring is set without animation, because the
     * one-argument VoteProgressBar overload passes anim false; the text shows the number alone.
     */
    public void setProgress( int ratio ){
        mProgressContent.setVisibility(VISIBLE);
        mIcon.setVisibility(GONE);
        mProgressBar.setProgressColor();
        mProgressBar.setProgress(ratio);
        mProgressText.setTextColor(ContextCompat.getColor(BaseApplication.app,R.color.c666666));
        mProgressPercent.setTextColor(ContextCompat.getColor(BaseApplication.app,R.color.c666666));
        mContent.setTextColor(ContextCompat.getColor(BaseApplication.app,R.color.c666666));
        mProgressText.setText(String.valueOf(ratio));
    }

    /**
     * Same as setProgress, except that the ring uses its voted colours and all three texts take
     * the c6786f4 resource colour.
     */
    public void setProgressIsVoted( int ratio ){
        mProgressContent.setVisibility(VISIBLE);
        mIcon.setVisibility(GONE);
        mProgressBar.setVotedProgressColor();
        mProgressBar.setProgress(ratio);
        mProgressText.setTextColor(ContextCompat.getColor(BaseApplication.app,R.color.c6786f4));
        mProgressPercent.setTextColor(ContextCompat.getColor(BaseApplication.app,R.color.c6786f4));
        mContent.setTextColor(ContextCompat.getColor(BaseApplication.app,R.color.c6786f4));
        mProgressText.setText(String.valueOf(ratio));
    }

    /**
     * Hides the result block, shows the icon and loads uri through ImageDisplayer.getWebP160PicUrl
     * without checking its prefix.
     */
    public void setNoVote(String uri){
        mProgressContent.setVisibility(GONE);
        mIcon.setVisibility(VISIBLE);
        mIcon.setImageURI(Uri.parse(ImageDisplayer.getWebP160PicUrl(uri)));
        mContent.setTextColor(ContextCompat.getColor(BaseApplication.app,R.color.c666666));
    }

    /**
     * Caps the text at maxLines with a trailing ellipsis. The one-argument overload below leaves
     * any earlier cap in place.
     */
    public void setContent(String content,int maxLines){
        mContent.setMaxLines(maxLines);
        mContent.setEllipsize(TextUtils.TruncateAt.END);
        mContent.setText(content);
    }

    public void setContent(String content){
        mContent.setText(content);
    }

    public void setIconOnClickListener(OnNotFastClickListener onClickListener){
        mIconLayout.setOnClickListener(onClickListener);
    }

    /**
     * Returns num as a whole percent of total, rounded half up, or 0 when either value is zero or
     * negative. Example: 1 of 3 gives 33.33, formatted as "33"; 1 of 8 gives 12.5, which becomes
     * 13.
     */
    public static int accuracy(double num, double total) {
        if(num<=0 || total<=0){
            return 0;
        }
        int i = 0;
        try{
            // Formats with the default-locale NumberFormat and parses the text back. If the
            // formatted text is not a plain integer, the NumberFormatException is caught and 0 is
            // returned.
            DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
            df.setMaximumFractionDigits(0);
            df.setRoundingMode(RoundingMode.HALF_UP);
            double accuracy_num = num / total * 100;
            return Integer.parseInt(df.format(accuracy_num));
        }catch ( NumberFormatException e ){
            e.printStackTrace();
        }
        return i;
    }
}
