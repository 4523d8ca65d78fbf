package app.ui.helper;

import java.math.BigDecimal;

/**
 * Each operation parses both strings as exact decimals, so "0.1" plus "0.2" gives 0.3 before the
 * result becomes a double.
 */
public class DecimalOps {
    public static double add(String s, String s1) {
        return new BigDecimal(s).add(new BigDecimal(s1)).doubleValue();
    }

    public static double divide(String s, String s1) {
        // Keeps 16 decimal places, rounding half up. A zero divisor throws ArithmeticException.
        return new BigDecimal(s).divide(new BigDecimal(s1), 16, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static double multiply(String s, String s1) {
        return new BigDecimal(s).multiply(new BigDecimal(s1)).doubleValue();
    }

    public static double subtract(String s, String s1) {
        return new BigDecimal(s).subtract(new BigDecimal(s1)).doubleValue();
    }
}
