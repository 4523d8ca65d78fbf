/*
 * Decimal arithmetic on numeric strings through BigDecimal, returning double, so add("0.1", "0.2")
 * gives 0.3 rather than the binary sum 0.30000000000000004. Malformed strings throw
 * NumberFormatException.
 */
package app.ui.helper;

import java.math.BigDecimal;

public class DecimalOps {
    public static double add(String left, String right) {
        return new BigDecimal(left).add(new BigDecimal(right)).doubleValue();
    }

    public static double divide(String left, String right) {
        // Rounds the quotient half-up to 16 decimal places; a zero divisor throws
        // ArithmeticException.
        return new BigDecimal(left).divide(new BigDecimal(right), 16, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static double multiply(String left, String right) {
        return new BigDecimal(left).multiply(new BigDecimal(right)).doubleValue();
    }

    public static double subtract(String left, String right) {
        return new BigDecimal(left).subtract(new BigDecimal(right)).doubleValue();
    }
}
