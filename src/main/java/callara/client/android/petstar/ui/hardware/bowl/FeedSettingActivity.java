/*
 * Edits a pet's two feed-setting values, shown as an upper and a lower float field. onSafeCreate
 * binds the views and, inside initView, reads mIsPram, which picks the unit labels, the keyboard
 * type and whether decimal filtering is installed. onSafePostCreate then loads the stored setting
 * and fills both fields through refreshFeedSettingUI and getValueByUnit. A tap on a field's row
 * goes through a GestureDetector that focuses the field and opens the keyboard. The title bar's
 * right button parses both fields, turns them back into integers and sends them with
 * setFeedSetting.
 */
package callara.client.android.petstar.ui.hardware.bowl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.BowlFeedSettingBean;
import callara.client.android.library.controller.BowlController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedSettingActivity extends PetstarActivity {

    private EditText mUpFloatText;
    private EditText mDownFloatText;
    private long mPetId;
    /**
     * Set once in initView and read by getValueByUnit and the save handler. When it is false,
     * values pass through the BowlUtils conversions and the fields accept decimals; when it is
     * true, they are shown and sent as plain integers.
     */
    boolean mIsPram;

    /**
     * The extra key must match the one read in onSafeCreate; no request is made here, and the id
     * is only forwarded.
     */
    public static void launch(Activity context, long pedId) {
        Intent intent = new Intent(context, FeedSettingActivity.class);
        intent.putExtra("petId", pedId);
        context.startActivity(intent);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_setting);
        // A missing extra yields 0, which is still passed unchanged to both getFeedSetting and
        // setFeedSetting.
        mPetId = getIntent().getLongExtra("petId", 0);
        // initView must run before any call to refreshFeedSettingUI, since that method writes to
        // the fields initView binds and reads mIsPram through getValueByUnit.
        initTitleBar();
        initView();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();

        // The same refresh runs for the cached bean and for the fresh one, so whichever arrives
        // later overwrites the fields; an error only shows a toast and leaves the last displayed
        // values in place.
        BowlController.getInstance().getFeedSetting(getLoginAccount(), mPetId, new Listener<BowlFeedSettingBean>() {
            @Override
            public void onCacheComplete(Controller controller, BowlFeedSettingBean bean) {
                super.onCacheComplete(controller, bean);
                refreshFeedSettingUI(bean);
            }

            @Override
            public void onNext(Controller controller, BowlFeedSettingBean bean) {
                super.onNext(controller, bean);
                refreshFeedSettingUI(bean);
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                super.onError(controller, e);
                ToastUtils.show(getContext(), e.getDetail());
            }
        });
    }

    /**
     * Both fields are overwritten, which discards anything the user has typed, and each cursor is
     * moved to the end of its text so that further typing appends.
     */
    private void refreshFeedSettingUI(BowlFeedSettingBean bean) {
        String upText = String.valueOf(getValueByUnit(bean.up));
        String downText = String.valueOf(getValueByUnit(bean.down));
        mUpFloatText.setText(upText);
        mDownFloatText.setText(downText);
        mUpFloatText.setSelection(TextUtils.isEmpty(upText) ? 0 : upText.length());
        mDownFloatText.setSelection(TextUtils.isEmpty(downText) ? 0 : downText.length());
    }

    private TextView mUpUnitText;
    private TextView mDownUnitText;

    private void initView() {
        mUpFloatText = (EditText) findViewById(R.id.up_float_value);
        mDownFloatText = (EditText) findViewById(R.id.down_float_value);
        mUpUnitText = (TextView) findViewById(R.id.up_float_unit);
        mDownUnitText = (TextView) findViewById(R.id.down_float_unit);
        // Read before the labels, input types and filters are set, since all three depend on it.
        mIsPram = BowlController.getInstance().isPram(getLoginAccount());
        mUpUnitText.setText(mIsPram ? R.string.pet_text_1560 :  R.string.pet_text_2011);
        mDownUnitText.setText(!mIsPram ? R.string.pet_text_2011 :  R.string.pet_text_1560);
        // When mIsPram is true the keyboard is integer-only; otherwise decimals are allowed and
        // are further limited by the filters below.
        mUpFloatText.setInputType(mIsPram ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_NUMBER |
            InputType.TYPE_NUMBER_FLAG_DECIMAL );
        mDownFloatText.setInputType(!mIsPram ? InputType.TYPE_CLASS_NUMBER |
                InputType.TYPE_NUMBER_FLAG_DECIMAL : InputType.TYPE_CLASS_NUMBER );
        if (!mIsPram) {
            // Accepts one or more digits, optionally followed by a dot and up to two decimals: 12,
            // 12. and 12.34 match, but 12.345 and .5 do not.
            final Pattern pattern = Pattern.compile("[0-9]+(\\.[0-9]{0,2})?");
            mUpFloatText.setFilters(new InputFilter[]{new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    // The candidate text is the current field content with the new characters
                    // appended, and returning an empty string drops the insertion. So typing 5
                    // after 1.23 is refused, because 1.235 fails the pattern.
                    Matcher matcher = pattern.matcher(dest.toString() + source);
                    if (!matcher.matches()) {
                        return "";
                    }
                    return source;
                }
            }});
            mDownFloatText.setFilters(new InputFilter[]{new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                    Matcher matcher = pattern.matcher(dest.toString() + source);
                    if (!matcher.matches()) {
                        return "";
                    }
                    return source;
                }
            }});
        }

        // Touches on the whole row, not just on the EditText, go to a detector, so a tap inside
        // the checked horizontal bounds can focus the field.
        final View upFloatLayout = findViewById(R.id.up_float_layout);
        final View downFloatLayout = findViewById(R.id.down_float_layout);

        final GestureDetector upDetector = new GestureDetector(getContext(), new GestureListener(findViewById(R.id.up_line), mUpFloatText));
        final GestureDetector downDetector = new GestureDetector(getContext(), new GestureListener(findViewById(R.id.up_line), mDownFloatText));

        // Returning the detector's result consumes the touch stream, because
        // GestureListener.onDown returns true.
        upFloatLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return upDetector.onTouchEvent(event);
            }
        });

        downFloatLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return downDetector.onTouchEvent(event);
            }
        });
    }

    /**
     * Turns a stored integer into display text: it is left unchanged when mIsPram is true and
     * otherwise goes through BowlUtils.g2lb. The save handler applies BowlUtils.lb2g for the
     * reverse direction.
     */
    public String getValueByUnit(int value){
        return mIsPram?String.valueOf(value): BowlUtils.g2lb(value);
    }

    /**
     * Focuses clickedView and raises the soft keyboard when a single tap lands horizontally inside
     * touchedView.
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        View touchedView;
        View clickedView;

        GestureListener(View view, View clickedView) {
            this.touchedView = view;
            this.clickedView = clickedView;
        }

        /**
         * Claiming the down event is required for GestureDetector to keep delivering the rest of
         * the gesture, including onSingleTapUp.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (isClick(e)) {
                clickedView.requestFocus();
                InputMethodManager imm = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_IMPLICIT makes a non-forced request, so the system may decline to show the
                // keyboard.
                imm.showSoftInput(clickedView, InputMethodManager.SHOW_IMPLICIT);
            }

            return super.onSingleTapUp(e);
        }

        /**
         * Only the x coordinate is checked, against touchedView's left and right edges with both
         * bounds exclusive; the vertical position is ignored.
         */
        private boolean isClick(MotionEvent event) {
            float x = event.getX();
            return x>touchedView.getLeft()&&x<touchedView.getRight();
        }
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                onBackPressed();
            }
        });
        mTitleBar.setTitleView(getString(R.string.pet_text_2003));
        mTitleBar.setRightView(getString(R.string.pet_text_1303));
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                float upFloat=0;
                float downFloat=0;
                // Float.valueOf throws on an empty or non-numeric field, so a blank field shows
                // the toast and aborts before any request is sent.
                try {
                    upFloat = Float.valueOf(mUpFloatText.getText().toString());
                    downFloat = Float.valueOf(mDownFloatText.getText().toString());
                }catch (NumberFormatException e){
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_2117));
                    return;
                }
                int up, down;
                // When mIsPram is false, the typed values go back through BowlUtils.lb2g.
                // Otherwise the cast truncates toward zero, so 12.9 would be sent as 12.
                if(!mIsPram){
                    up = BowlUtils.lb2g(upFloat);
                    down = BowlUtils.lb2g(downFloat);
                }else{
                    up = (int)upFloat;
                    down = (int)downFloat;
                }
                // The screen closes at once without waiting for the result; a failure is still
                // shown as a toast.
                BowlController.getInstance().setFeedSetting(getLoginAccount(),
                        mPetId, up, down, new Listener<Boolean>() {
                            @Override
                            public void onError(Controller controller, ClientException e) {
                                super.onError(controller, e);
                                ToastUtils.show(getContext(), e.getDetail());
                            }
                        });
                finish();
            }
        });
    }
}
