/*
 * Stand-in for expressionj's expression model (expressionj is not served by Maven Central): a
 * parsed arithmetic expression that can be evaluated.
 */
package org.da.expressionj.model;

public abstract class Expression {

    public abstract double eval();

    public float evalAsFloat() {
        return (float) eval();
    }

    /**
     * A number as written.
     */
    public static Expression constant(final double value) {
        return new Expression() {
            @Override
            public double eval() {
                return value;
            }
        };
    }

    /**
     * The operand with its sign changed.
     */
    public static Expression negate(final Expression operand) {
        return new Expression() {
            @Override
            public double eval() {
                return -operand.eval();
            }
        };
    }

    /**
     * The sum ('+') or difference ('-') of two operands.
     */
    public static Expression binary(final char operator, final Expression left, final Expression right) {
        return new Expression() {
            @Override
            public double eval() {
                double a = left.eval();
                double b = right.eval();
                return operator == '-' ? a - b : a + b;
            }
        };
    }
}
