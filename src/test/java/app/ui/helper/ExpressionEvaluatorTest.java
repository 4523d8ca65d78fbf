/*
 * Plain JUnit tests of ExpressionEvaluator.evaluate. They cover precedence, left-to-right grouping
 * of equal operators, brackets and unary minus, and NaN as the result for a malformed expression
 * or a division by zero.
 */
package app.ui.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExpressionEvaluatorTest {
    @Test
    public void multiplicationBindsTighterThanAddition() {
        assertEquals(14.0, ExpressionEvaluator.evaluate("2+3*4"), 0);
        // Equal operators group left to right: 10-4-3 is (10-4)-3 = 3, not 9, and 10/2/2 is 2.5,
        // not 10.
        assertEquals(3.0, ExpressionEvaluator.evaluate("10-4-3"), 0);
        assertEquals(2.5, ExpressionEvaluator.evaluate("10/2/2"), 0);
    }

    @Test
    public void bracketsAndNegativeNumbers() {
        assertEquals(20.0, ExpressionEvaluator.evaluate("(2+3)*4"), 0);
        assertEquals(20.0, ExpressionEvaluator.evaluate("((2+3))*4"), 0);
        // A minus right after an operator or at the start is a sign, so 2*-3 is 2*(-3).
        assertEquals(-6.0, ExpressionEvaluator.evaluate("2*-3"), 0);
        assertEquals(-5.0, ExpressionEvaluator.evaluate("-(2+3)"), 0);
        assertEquals(7.0, ExpressionEvaluator.evaluate("7"), 0);
    }

    @Test
    public void malformedExpressionGivesNaN() {
        assertTrue(Double.isNaN(ExpressionEvaluator.evaluate("2+)")));
        // Division by zero gives NaN, the same as a syntax error, not Infinity.
        assertTrue(Double.isNaN(ExpressionEvaluator.evaluate("3/0")));
    }
}
