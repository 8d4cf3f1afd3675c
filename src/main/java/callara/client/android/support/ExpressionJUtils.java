/*
 * Parses an expression string with ExpressionJ's EquationParser and evaluates it as a float;
 * malformed input throws ParseException.
 */
package callara.client.android.support;

import org.da.expressionj.expr.parser.EquationParser;
import org.da.expressionj.expr.parser.ParseException;

public class ExpressionJUtils {

    private ExpressionJUtils() {
    }

    public static float parse(String expression) throws ParseException {
        return EquationParser.parse(expression).evalAsFloat();
    }
}
