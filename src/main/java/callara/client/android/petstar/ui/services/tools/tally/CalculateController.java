/*
 * Drives a two-operand add/subtract calculator: key presses from a CalculatorView arrive as grid
 * positions in onKeyClick, are mapped through mKeys to a label, and edit the operand strings
 * mValueA or mValueB depending on whether an operator is pending. A pending operator switches the
 * last key from save to "=", and pressing another operator first folds the current pair into
 * mValueA through evaluate, so chains like 1 + 2 + 3 work left to right. mHasSign holds a leading
 * minus for mValueA only, refreshWindow redraws the display with two decimals after every edit,
 * and the save key hands the signed mValueA to the listener.
 */
package callara.client.android.petstar.ui.services.tools.tally;

import android.text.TextUtils;
import android.widget.TextView;

import callara.client.android.uilibrary.calculator.CalculatorKeyBoardView;
import callara.client.android.uilibrary.calculator.CalculatorView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.da.expressionj.expr.parser.EquationParser;
import org.da.expressionj.expr.parser.ParseException;

public class CalculateController implements CalculatorView.OnKeyClickListener {
    public OnCalculateListener mOnCalculateListener;

    /**
     * Operands are kept as raw typed text, for example "12." or "0.5", and only padded for
     * display.
     */
    public String mValueA = "";
    public String mValueB = "";
    public String mOperator;
    public boolean mHasSign = false;
    public List<String> mKeys;
    public CalculatorView mCalculatorView;
    public TextView mCalculatorWindow;
    public static final String PATTERN_POINT = "\\.";
    public static final String POINT = ".";
    public static final int MAX_SMALL_LENGTH = 2;
    public static final int MAX_NORMAL_LENGTH = 7;
    public static final String INITIAL_VALUE = "0.00";

    public static final String ADD = "+";
    public static final String MINUS = "-";

    public CalculateController(CalculatorView calculatorView, TextView calculateWindow) {
        mCalculatorView = calculatorView;
        mCalculatorWindow = calculateWindow;
        mCalculatorWindow.setText(INITIAL_VALUE);

        init();
    }

    public void init() {
        setKeys(false);
        mCalculatorView.setOnKeyClickListener(this);
    }

    public void setOnCalculateListener(OnCalculateListener l) {
        mOnCalculateListener = l;
    }

    /**
     * Builds the 16 labels in grid order, so a click position is an index into this list; the last
     * slot is "=" while an operator is pending and the save key otherwise.
     */
    private void setKeys(boolean needEvaluate) {
        mKeys = new ArrayList<String>();
        mKeys.add("7");
        mKeys.add("8");
        mKeys.add("9");
        mKeys.add("BACK");
        mKeys.add("4");
        mKeys.add("5");
        mKeys.add("6");
        mKeys.add("+");
        mKeys.add("1");
        mKeys.add("2");
        mKeys.add("3");
        mKeys.add("-");
        mKeys.add("C");
        mKeys.add("0");
        mKeys.add(".");
        mKeys.add(needEvaluate ? "=" : CalculatorKeyBoardView.KEY_SAVE);
        mCalculatorView.getKeyBoardView().setKeys(mKeys);
    }

    private void onClick(int position) {
        // Positions outside the list are ignored; any label not matched above is a digit, parsed
        // with Integer.valueOf.
        if (position >= 0 && position < mKeys.size()) {
            String key = mKeys.get(position);
            if ("BACK".equals(key)) {
                onKeyBack();
            } else if (ADD.equals(key)) {
                onKeyAdd();
            } else if (MINUS.equals(key)) {
                onKeyMinus();
            } else if ("C".equals(key)) {
                onKeyClear();
            } else if (POINT.equals(key)) {
                onKeyPoint();
            } else if ("=".equals(key)) {
                onKeyEqual();
            } else if (CalculatorKeyBoardView.KEY_SAVE.equals(key)) {
                onKeySave();
            } else {
                int number = Integer.valueOf(key);
                onKeyNumber(number);
            }
        }
    }

    private boolean hasOperator() {
        return !TextUtils.isEmpty(mOperator);
    }

    /**
     * Counts digits before the point, for example "123.4" gives 3; for "." alone split returns an
     * empty array, so the guard yields 0.
     */
    private int getValueNormalLength(String value) {
        int valueLength = 0;
        if (hasPoint(value)) {
            if (value.split(PATTERN_POINT).length > 0) {
                String normal = value.split(PATTERN_POINT)[0];
                valueLength = normal.length();
            }

        } else {
            valueLength = value.length();
        }

        return valueLength;
    }

    /**
     * Counts digits after the point; "12." splits to just ["12"], so it gives 0.
     */
    private int getValueSmallLength(String value) {
        int valueLength = 0;
        if (hasPoint(value)) {
            if (value.split(PATTERN_POINT).length > 1) {
                String small = value.split(PATTERN_POINT)[1];
                valueLength = small.length();
            }
        }

        return valueLength;
    }

    private boolean hasPoint(String value) {
        return value.contains(POINT);
    }

    private void onKeyNumber(int number) {
        if (hasOperator()) {
            mValueB = onNumber(mValueB, number);
        } else {
            mValueA = onNumber(mValueA, number);
        }
        refreshWindow();
    }

    private String onNumber(String value, int number) {
        // A leading zero on an empty operand is dropped, and digits stop at 2 after the point or 7
        // before it.
        if (!(number == 0 && TextUtils.isEmpty(value))) {
            if ((hasPoint(value) && getValueSmallLength(value) < MAX_SMALL_LENGTH) ||
                (!hasPoint(value) && getValueNormalLength(value) < MAX_NORMAL_LENGTH)) {
                if (mOnCalculateListener != null) {
                    mOnCalculateListener.onWindowChanged(value);
                }

                value += number;
            }
        }

        return value;
    }

    private void onKeyBack() {
        if (hasOperator()) {
            mValueB = onNumberBack(mValueB);
        } else {
            mValueA = onNumberBack(mValueA);
        }
        refreshWindow();
    }

    /**
     * Removes one typed character, or for a trailing point removes the point and the digit before
     * it, for example "12." becomes "1" and "0." becomes ""; an empty operand stays empty.
     */
    private String onNumberBack(String value) {
        if (!INITIAL_VALUE.equals(value)) {
            if ((hasPoint(value) && getValueSmallLength(value) > 0) ||
                (!hasPoint(value) && getValueNormalLength(value) > 0)) {
                value = value.substring(0, value.length()-1);

            } else if ((hasPoint(value) && getValueSmallLength(value) == 0)) {
                value = value.substring(0, value.length()-2);
            }
        }
        return value;
    }

    private void onKeyAdd() {
        if (hasOperator()) {
            evaluate();
        } else {
            // A plus on an empty first operand cancels a pending leading minus.
            if (TextUtils.isEmpty(mValueA)) {
                mHasSign = false;
            }
        }
        mOperator = ADD;

        setKeys(true);
    }

    private void onKeyMinus() {
        if (hasOperator()) {
            evaluate();
        } else {
            // Minus on an empty first operand marks it negative and returns without setting an
            // operator, so the next digits start a negative number.
            if (TextUtils.isEmpty(mValueA)) {
                mHasSign = true;
                return;
            }
        }
        mOperator = MINUS;

        setKeys(true);
    }

    public void onKeyClear() {
        mValueA = "";
        mValueB = "";
        mOperator = null;
        mHasSign = false;

        setKeys(false);

        refreshWindow();
    }

    /**
     * Does not redraw the window; 12.0f is stored as "12.0", which refreshWindow shows as "12.00".
     */
    public void setInitialValue(float value) {
        mValueA = String.valueOf(value);
    }

    private void onKeyPoint() {
        if (!hasOperator()) {
            mValueA = onKeyPoint(mValueA);
        } else {
            mValueB = onKeyPoint(mValueB);
        }
    }

    /**
     * A point is added at most once, and on an empty operand it becomes "0.".
     */
    private String onKeyPoint(String value) {
        if (!hasPoint(value)) {
            if (TextUtils.isEmpty(value)) {
                value = "0.";
            } else {
                value += ".";
            }
        }
        return value;
    }

    private void onKeyEqual() {
        evaluate();
        setKeys(false);
    }

    /**
     * Evaluates the pending pair into mValueA and clears mValueB, the operator and the sign, so
     * the result becomes the first operand of the next step; a parse failure leaves mValueA empty.
     */
    private float evaluate() {
        if (ADD.equals(mOperator)) {
            try {
                mValueA = calibration(parse(getCalculateString(mValueA, mValueB, ADD)));
            } catch (ParseException e) {
                mValueA = "";
                e.printStackTrace();
            }
            mValueB = "";
        } else if (MINUS.equals(mOperator)) {
            try {
                mValueA = calibration(parse(getCalculateString(mValueA, mValueB, MINUS)));
            } catch (ParseException e) {
                mValueA = "";
                e.printStackTrace();
            }
            mValueB = "";
        }
        mOperator = null;
        mHasSign = false;

        refreshWindow();
        return 0;
    }

    /**
     * The sign applies only to the first operand and empty operands become 0, for example sign
     * set, "5", "" and MINUS give "-5 - 0".
     */
    public String getCalculateString(String valueA, String valueB, String operator) {
        return (mHasSign ? MINUS : "") + (TextUtils.isEmpty(valueA) ? 0 : valueA) + " " + operator +
                " " + (TextUtils.isEmpty(valueB) ? 0 : valueB);
    }

    /**
     * Writes the result without exponent notation; more than 2 decimals are rounded to 3 through
     * Math.round(value*1000)/1000.0, and a zero fraction is dropped, so 3.0 becomes "3" while 2.5
     * stays "2.5".
     */
    private String calibration(float value) {
        String backValue = new BigDecimal(String.valueOf(value)).toPlainString();
        if (hasPoint(backValue)) {
            if (getValueSmallLength(backValue) > MAX_SMALL_LENGTH) {
                backValue = String.valueOf(Math.round(value*1000)/1000.0);
            } else {
                int small = Integer.valueOf(backValue.split(PATTERN_POINT)[1]);
                if (small == 0) {
                    int normal = Integer.valueOf(backValue.split(PATTERN_POINT)[0]);
                    backValue = String.valueOf(normal);
                }
            }
        }

        return backValue;
    }

    public static float parse(String expression) throws ParseException
    {
        return EquationParser.parse(expression).evalAsFloat();
    }

    private void refreshWindow() {
        String value = "";
        String sign = "";
        if (mCalculatorWindow != null) {

            // While an operator is pending the second operand is shown once typed, otherwise the
            // first stays visible; the sign is shown only when no operator is pending.
            if (hasOperator()) {
                if (TextUtils.isEmpty(mValueB)) {
                    value = mValueA;
                } else {
                    value = mValueB;
                }
            } else {
                sign = (mHasSign && !TextUtils.isEmpty(mValueA))?MINUS:"";
                value = mValueA;
            }

            if (TextUtils.isEmpty(value) || MINUS.equals(value)) {
                value = INITIAL_VALUE;
            } else {
                // Pads to two decimals, so "5" shows "5.00", "5.1" shows "5.10" and "0." shows
                // "0.00".
                if (hasPoint(value)) {
                    int smallLength = getValueSmallLength(value);
                    for (int i = 0; i < 2-smallLength; i++) {
                        value += "0";
                    }
                } else {
                    value += ".00";
                }
            }

            mCalculatorWindow.setText(sign+value);
        }

    }

    /**
     * Reports the first operand with its leading minus, if any, but does not evaluate a pending
     * second operand.
     */
    private void onKeySave() {
        if (mOnCalculateListener != null) {
            mOnCalculateListener.onCalculateDone(((mHasSign && !TextUtils.isEmpty(mValueA))?MINUS:"") + mValueA);
        }
    }

    @Override
    public void onKeyClick(int position) {
        onClick(position);
    }

    /**
     * onCalculateDone receives the saved value; onWindowChanged is called from onNumber with the
     * operand text as it was before the new digit.
     */
    public static interface OnCalculateListener {
        public void onCalculateDone(String value);
        public void onWindowChanged(String value);
    }

}
