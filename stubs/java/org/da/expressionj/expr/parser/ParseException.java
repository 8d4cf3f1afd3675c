/*
 * Stand-in for expressionj's org.da.expressionj.expr.parser.ParseException (expressionj is not
 * served by Maven Central): the text is not a well-formed arithmetic expression.
 */
package org.da.expressionj.expr.parser;

public class ParseException extends Exception {

    public ParseException(String message) {
        super(message);
    }
}
