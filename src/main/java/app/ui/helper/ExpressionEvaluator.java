/*
 * Evaluates an infix arithmetic string with + - * / and parentheses, returning NaN on any failure.
 * evaluate first rewrites unary minus signs to '~' with normalizeNegatives; evaluatePostfix then
 * calls toPostfix, a shunting-yard pass that fills the output and operators stacks, and reduces
 * the postfix tokens with DecimalOps. The stacks are not cleared between runs, so evaluate creates
 * a fresh instance for each call.
 */
package app.ui.helper;

import java.util.Collections;
import java.util.Stack;

public class ExpressionEvaluator {
    public Stack<String> output = new Stack<>();
    public Stack<Character> operators = new Stack<>();
    /**
     * Indexed by char minus '(': '*' and '/' get 2, '+' and '-' get 1, '(' gets 0 and the ','
     * bottom marker gets -1.
     */
    public int[] precedence = new int[]{0, 3, 2, 1, -1, 1, 0, 2};

    public static double evaluate(String str) {
        ExpressionEvaluator expressionEvaluator = new ExpressionEvaluator();
        try {
            return expressionEvaluator.evaluatePostfix(normalizeNegatives(str));
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    public double evaluatePostfix(String str) {
        char operator;
        String right;
        String left;
        Stack<String> stack = new Stack<>();
        toPostfix(str);
        // toPostfix pushes tokens in order, so after the reverse, pop returns them first to last;
        // "1+2" comes out as 1, 2, +.
        Collections.reverse(output);
        while (!output.isEmpty()) {
            String token = output.pop();
            if (isOperator(token.charAt(0))) {
                operator = token.charAt(0);
                // The right operand pops first. '~' is turned back into '-' so BigDecimal can
                // parse negatives such as ~3.
                right = stack.pop().replace("~", "-");
                left = stack.pop().replace("~", "-");
                stack.push(applyOperator(left, right, operator));
            } else {
                stack.push(token.replace("~", "-"));
            }
        }
        // A well-formed expression leaves one value; "2*(3+4)" becomes 2 3 4 + * and yields 14.0.
        return Double.valueOf(stack.pop());
    }

    public final String applyOperator(String left, String right, char c) {
        if (c == '*') {
            return String.valueOf(DecimalOps.multiply(left, right));
        }
        if (c == '+') {
            return String.valueOf(DecimalOps.add(left, right));
        }
        if (c == '-') {
            return String.valueOf(DecimalOps.subtract(left, right));
        }
        // Any other operator yields an empty string, which a later parse rejects, so evaluate
        // returns NaN.
        if (c != '/') {
            return "";
        }
        return String.valueOf(DecimalOps.divide(left, right));
    }

    public static String normalizeNegatives(String str) {
        char[] charArray = str.toCharArray();
        int length = charArray.length;
        for (int i = 0; i < length; i++) {
            // A '-' at the start, or after an operator, '(' or an exponent 'E' or 'e', is unary.
            // It becomes '~' so it stays in the number token: "3*-2" becomes "3*~2" and "1e-5"
            // keeps its exponent.
            if (charArray[i] == '-' && ((i == 0 || charArray[i - 1] == '+' || charArray[i - 1] == '-' || charArray[i - 1] == '*' || charArray[i - 1] == '/' || charArray[i - 1] == '(' || charArray[i - 1] == 'E') || charArray[i - 1] == 'e')) {
                charArray[i] = '~';
            }
        }
        // A leading negated group such as "-(2+3)" becomes "0-(2+3)", because a '~' before '(' has
        // no number to attach to. An empty string throws here, which evaluate turns into NaN.
        if (charArray[0] != '~' || charArray[1] != '(') {
            return new String(charArray);
        }
        charArray[0] = '-';
        return "0" + new String(charArray);
    }

    public final void toPostfix(String str) {
        // ',' marks the bottom of the stack; the loops below stop popping at it.
        operators.push(',');
        char[] charArray = str.toCharArray();
        int start = 0;
        int count = 0;
        for (int i = 0; i < charArray.length; i++) {
            char c = charArray[i];
            if (isOperator(c)) {
                if (count > 0) {
                    output.push(new String(charArray, start, count));
                }
                char top = operators.peek().charValue();
                if (c == ')') {
                    while (operators.peek().charValue() != '(') {
                        output.push(String.valueOf(operators.pop()));
                    }
                    operators.pop();
                } else {
                    // Pops while the stacked operator binds at least as tightly, which gives left
                    // associativity: in "8-3-2" the first '-' is output before the second is
                    // pushed, so the result is (8-3)-2.
                    while (c != '(' && top != ',' && hasHigherPrecedence(c, top)) {
                        output.push(String.valueOf(operators.pop()));
                        top = operators.peek().charValue();
                    }
                    operators.push(c);
                }
                start = i + 1;
                count = 0;
            } else {
                count++;
            }
        }
        // Flushes the number that ends the string, since no operator follows it.
        if (count > 1 || (count == 1 && !isOperator(charArray[start]))) {
            output.push(new String(charArray, start, count));
        }
        while (operators.peek().charValue() != ',') {
            output.push(String.valueOf(operators.pop()));
        }
    }

    public boolean hasHigherPrecedence(char incoming, char top) {
        return precedence[top - '('] >= precedence[incoming - '('];
    }

    public final boolean isOperator(char c) {
        return c == '+' || c == '-' || c == '*' || c == '/' || c == '(' || c == ')';
    }
}
