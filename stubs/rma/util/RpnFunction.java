// Stand-in for the maker's RpnFunction: a formula in reverse Polish notation, its tokens separated
// by blanks: numbers, the letters A, B, C, ... for the first, second, third, ... value given to
// calc, and the operators + - * / and ^ (power).  "A 0.5 - 6 *" is (A - 0.5) * 6.
package rma.util;

import java.util.StringTokenizer;

public class RpnFunction {

  private String function;

  public RpnFunction(String function) {
    this.function = function;
  }

  public String getFunctionString() {
    return function;
  }

  /**
   * The formula worked out on the values; RMAConst.UNDEFINED_DOUBLE when it cannot be (a token it
   * does not know, a value or an operand missing, operands left over, or no finite result).
   */
  public double calc(double[] values) {
    StringTokenizer st = new StringTokenizer(function == null ? "" : function);
    double[] stack = new double[st.countTokens()];
    int n = 0;
    while (st.hasMoreTokens()) {
      String token = st.nextToken();
      char c = token.charAt(0);
      int op = "+-*/^".indexOf(c);
      if (token.length() == 1 && op >= 0) {
        if (n < 2) {
          return RMAConst.UNDEFINED_DOUBLE;
        }
        double b = stack[--n];
        double a = stack[n - 1];
        stack[n - 1] = op == 0 ? a + b : op == 1 ? a - b : op == 2 ? a * b : op == 3 ? a / b : Math.pow(a, b);
      } else if (token.length() == 1 && c >= 'A' && c <= 'Z') {
        if (values == null || c - 'A' >= values.length) {
          return RMAConst.UNDEFINED_DOUBLE;
        }
        stack[n++] = values[c - 'A'];
      } else {
        try {
          stack[n++] = Double.parseDouble(token);
        } catch (NumberFormatException e) {
          return RMAConst.UNDEFINED_DOUBLE;
        }
      }
    }
    if (n != 1 || Double.isNaN(stack[0]) || Double.isInfinite(stack[0])) {
      return RMAConst.UNDEFINED_DOUBLE;
    }
    return stack[0];
  }
}
