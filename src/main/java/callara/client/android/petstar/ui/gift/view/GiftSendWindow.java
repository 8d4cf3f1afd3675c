/*
 * Shows a full-screen popup where the user picks how many of one gift to send. It keeps the price,
 * discount and charm totals in step with that count, and passes the gift and the count to a
 * caller-supplied listener. The constructor inflates the layout and finds the views once. show
 * fills the views for one gift and rebinds the watcher and all click listeners, so one window can
 * be reused across gifts. The text in numView is the shared state: the plus and minus buttons only
 * rewrite it, and the text watcher clamps it to getOnceSendCount and recomputes the totals and
 * button icons.
 */
package callara.client.android.petstar.ui.gift.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.GiftBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public class GiftSendWindow extends PopupWindow{

    Context mContext;
    TextView giftCharmText;
    TextView textView;
    FrescoImageView giftIcon;
    TextView giftConsumeView;
    TextView giftDiscountView;
    ImageView minusView;
    ImageView addView;
    EditText numView;
    TextView sendBtn;
    TextView giftNameText;
    /**
     * Holds the watcher added by the latest show, so the next show can detach it before binding a
     * new gift.
     */
    TextWatcher numWatcher;
    /**
     * Called after the window has dismissed itself, with the gift and the count parsed from the
     * field.
     */
    public interface OnSendGiftListener {
        void onSendGift(GiftBean giftBean, int count);
    }

    public GiftSendWindow(Context context) {
        // The content fills the parent in both directions, which makes the root view cover the
        // screen. The window starts unfocusable, and show turns focus on later so the EditText can
        // take typed input.
        super(LayoutInflater.from(context).inflate(R.layout.pop_gift_send_layout, null), ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, false);
        mContext = context;
        View itemView = getContentView();
        // A click on the full-screen root view dismisses the window.
        itemView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                dismiss();
            }
        });

        giftNameText = (TextView) itemView.findViewById(R.id.gift_name);
        giftCharmText = (TextView) itemView.findViewById(R.id.charm_value);
        textView = (TextView) itemView.findViewById(R.id.send_tip);
        giftIcon = (FrescoImageView) itemView.findViewById(R.id.gift_icon);
        giftConsumeView = (TextView) itemView.findViewById(R.id.gift_consume);
        giftDiscountView = (TextView) itemView.findViewById(R.id.gift_consume_discount);
        minusView = (ImageView) itemView.findViewById(R.id.minus);
        addView = (ImageView) itemView.findViewById(R.id.add);
        numView = (EditText) itemView.findViewById(R.id.gift_num);
        sendBtn = (TextView) itemView.findViewById(R.id.send_gift);
    }

    /**
     * Each call replaces the TextWatcher that the previous call added to numView and resets the
     * count to one, so a reused window acts only on the current gift.
     */
    public void show(View parent, final GiftBean selectGiftBean, final OnSendGiftListener listener) {
        giftNameText.setText(selectGiftBean.giftName);
        // Shows the charm for a single gift; the watcher later rewrites this text with charmValue
        // multiplied by the count.
        giftCharmText.setText(String.format(PetStringUtil.getString(R.string.pet_text_2122), selectGiftBean.charmValue));
        // The tip with getSendCount appears only for gifts that are not unlimited.
        if (selectGiftBean.isUnLimitSend()) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            int sendNum = selectGiftBean.getSendCount();
            textView.setText(String.format(PetStringUtil.getString(R.string.pet_text_2043), sendNum, selectGiftBean.giftName));
        }

        giftIcon.setImageURI(UriUtils.parseUri(selectGiftBean.icon));
        // Only types 2 and 3 swap in gold or diamond icons. Type 1 and any other value keep
        // whatever left drawables the two views already have, which may come from an earlier show.
        if (selectGiftBean.consumeType != 1) {
            if (selectGiftBean.consumeType == 2) {
                ViewUtils.setLeftDrawable(giftConsumeView, ContextCompat.getDrawable(BaseApplication.app, R.drawable.gift_prince_gold_icon));
                ViewUtils.setLeftDrawable(giftDiscountView, ContextCompat.getDrawable(BaseApplication.app, R.drawable.gift_gold_discount));
            } else if (selectGiftBean.consumeType == 3) {
                ViewUtils.setLeftDrawable(giftConsumeView, ContextCompat.getDrawable(BaseApplication.app, R.drawable.gift_prince_diamond_icon));
                ViewUtils.setLeftDrawable(giftDiscountView, ContextCompat.getDrawable(BaseApplication.app, R.drawable.gift_diamond_discount));
            }
        }
        // Both views start with single-gift values; the discount view is shown only for discount
        // gifts.
        giftDiscountView.setVisibility(selectGiftBean.isDisCountGift() ? View.VISIBLE : View.GONE);
        giftConsumeView.setText(String.valueOf(selectGiftBean.getDisplayCount()));
        giftDiscountView.setText(String.valueOf(selectGiftBean.getRealCount()));
        // The reset to 1 runs while no watcher is attached, so it does not trigger the clamp, the
        // totals or the icon updates. The totals set above already match a count of one.
        if (numWatcher != null) {
            numView.removeTextChangedListener(numWatcher);
        }
        numView.setText("1");
        numView.addTextChangedListener(numWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty or whitespace-only text counts as 0. It passes the cap check and zeroes
                // the totals without rewriting the field.
                String numText = s.toString();
                int num;
                if (TextUtils.isEmpty(numText.trim())) {
                    num = 0;
                } else {
                    // Input that cannot be parsed, such as an overlong number, is treated as above
                    // the cap.
                    try {
                        num = Integer.valueOf(s.toString());
                    } catch (NumberFormatException e) {
                        num = Integer.MAX_VALUE;
                    }
                }

                int max = selectGiftBean.getOnceSendCount();

                // When the count is over the cap, the field is rewritten to the cap, which runs
                // this method again with num equal to max and takes the else branch. For example,
                // with a cap of 99, typing 150 leaves "99", shows the toast, and the re-entry
                // computes totals for 99.
                if (max < num) {
                    String text = String.valueOf(max);
                    numView.setText(text);
                    numView.setSelection(text.length());
                    ToastUtils.show(BaseApplication.app, String.format(PetStringUtil.getString(R.string.gift_max_send_count), max));
                } else {
                    // The minus icon is dimmed at a count of 1 or less, and the add icon is dimmed
                    // at the cap.
                    if (num <= 1) {
                        minusView.setImageResource(R.drawable.gift_un_minus);
                    } else {
                        minusView.setImageResource(R.drawable.gift_minus);
                    }

                    if (num >= selectGiftBean.getOnceSendCount()) {
                        addView.setImageResource(R.drawable.gift_un_add);
                    } else {
                        addView.setImageResource(R.drawable.gift_add);
                    }

                    // Each total is the per-gift value times the count. For example, a display
                    // count of 10 with a count of 3 shows 30.
                    giftConsumeView.setText(String.valueOf(selectGiftBean.getDisplayCount() * num));
                    giftDiscountView.setText(String.valueOf(selectGiftBean.getRealCount() * num));
                    giftCharmText.setText(String.format(PetStringUtil.getString(R.string.pet_text_2122), selectGiftBean.charmValue * num));
                }
            }
        });

        addView.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View view) {
                // Text that cannot be parsed counts as 0, so plus on an empty field writes "1".
                // Plus does nothing at the cap.
                String numText = numView.getText().toString();
                int num = 0;
                try {
                    num = Integer.valueOf(numText);
                } catch (NumberFormatException e) {

                }
                if (num < selectGiftBean.getOnceSendCount()) {
                    String text = String.valueOf(num + 1);
                    numView.setText(text);
                    numView.setSelection(text.length());
                }
            }
        });

        minusView.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View view) {
                // Minus never takes the count below 1; an empty or unparsable field is left as it
                // is.
                String numText = numView.getText().toString();
                int num = 0;
                try {
                    num = Integer.valueOf(numText);
                } catch (NumberFormatException e) {

                }
                if (num > 1) {
                    String text = String.valueOf(num - 1);
                    numView.setText(text);
                    numView.setSelection(text.length());
                }
            }
        });

        sendBtn.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The send button rejects empty text and "0" with a toast. Otherwise it dismisses
                // first, then parses the text and notifies the listener.
                String numText = numView.getText().toString();
                if ((!TextUtils.isEmpty(numText)) && (!"0".equals(numText.trim()))) {

                    dismiss();
                    int num = Integer.valueOf(numText);
                    listener.onSendGift(selectGiftBean, num);
                } else {
                    ToastUtils.show(mContext, PetStringUtil.getString(R.string.pet_text_2096));
                }
            }
        });
        // A background drawable lets the popup react to outside touches and the back key on older
        // Android versions.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setFocusable(true);
        // The popup is centred in the parent's window; update applies the flags set after
        // construction.
        showAtLocation(parent, Gravity.CENTER, 0, 0);
        update();
    }
}
