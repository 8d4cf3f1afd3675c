/*
 * Stand-in for expressionj's org.da.expressionj.expr.parser.EquationParser (expressionj is not
 * served by Maven Central). It parses the arithmetic the expense book's calculator types, such as
 * "-5 + 3" or "12.5 - 0": decimal numbers with signs, added and subtracted from left to right.
 */
package org.da.expressionj.expr.parser;

import org.da.expressionj.model.Expression;

public final class EquationParser {

    private final String mText;
    private int mPos;

    private EquationParser(String text) {
        mText = text;
    }

    /**
     * Only numbers joined by '+' and '-' are read, so '*', '/', parentheses and names, which
     * expressionj's parser takes, stop here with a ParseException at that character.
     */
    public static Expression parse(String text) throws ParseException {
        if (text == null) {
            throw new ParseException("no expression");
        }
        EquationParser parser = new EquationParser(text);
        Expression expression = parser.parseSum();
        parser.skipSpaces();
        if (parser.mPos < text.length()) {
            throw new ParseException("unexpected '" + text.charAt(parser.mPos) + "' at " + parser.mPos + " in \"" + text + "\"");
        }
        return expression;
    }

    // sum := unary (('+' | '-') unary)*
    private Expression parseSum() throws ParseException {
        Expression left = parseUnary();
        while (true) {
            skipSpaces();
            if (peek('+') || peek('-')) {
                char operator = mText.charAt(mPos++);
                left = Expression.binary(operator, left, parseUnary());
            } else {
                return left;
            }
        }
    }

    // unary := ('+' | '-') unary | number
    private Expression parseUnary() throws ParseException {
        skipSpaces();
        if (peek('-')) {
            mPos++;
            return Expression.negate(parseUnary());
        }
        if (peek('+')) {
            mPos++;
            return parseUnary();
        }
        return parseNumber();
    }

    private Expression parseNumber() throws ParseException {
        int start = mPos;
        while (mPos < mText.length() && (Character.isDigit(mText.charAt(mPos)) || mText.charAt(mPos) == '.')) {
            mPos++;
        }
        if (start == mPos) {
            throw new ParseException("number expected at " + start + " in \"" + mText + "\"");
        }
        try {
            return Expression.constant(Double.parseDouble(mText.substring(start, mPos)));
        } catch (NumberFormatException e) {
            throw new ParseException("bad number \"" + mText.substring(start, mPos) + "\" in \"" + mText + "\"");
        }
    }

    private boolean peek(char c) {
        return mPos < mText.length() && mText.charAt(mPos) == c;
    }

    private void skipSpaces() {
        while (mPos < mText.length() && Character.isWhitespace(mText.charAt(mPos))) {
            mPos++;
        }
    }
}
