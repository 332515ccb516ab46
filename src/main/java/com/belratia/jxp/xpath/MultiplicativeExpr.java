package com.belratia.jxp.xpath;

import com.belratia.common.lang.XData;
import com.belratia.common.lang.XDouble;
import com.belratia.common.lang.XNull;

import org.xml.sax.SAXException;

/***
 *  <CODE>Expr</CODE> for Multiplicative arithmetic expression.
 * <p>
 * <CODE>MultiplicativeExpr</CODE> is a concrete class extend <CODE>Expr</CODE>.
 * </p>
 * <blockquote><pre>
 *    Grammar:
 *    MultiplicativeExpr ::= 	UnaryExpr
 * 	                       | 	MultiplicativeExpr '*' UnaryExpr
 * 	                       | 	MultiplicativeExpr 'div' UnaryExpr
 *                             | 	MultiplicativeExpr 'mod' UnaryExpr
 *                             | 	MultiplicativeExpr 'quo' UnaryExpr
 *
 *    Examples
 *        1 * 2;
 *        @priceEuro div 1.17;
 *        @quantity mod 10;
 *        @quantity quo 10;
 *        @weightGram div 1000.0;
 *
 * </pre></blockquote>
 */
public class MultiplicativeExpr implements Expr {
   Expr   l_expr;
   Expr   r_expr;
   int op;		// 12 '*', 13 div, 14 mod, 15 quo
   MultiplicativeExpr(int op, Expr l_expr, Expr r_expr){
      this.op = op;
      this.l_expr = l_expr;
      this.r_expr = r_expr;
   }

   /**
   * Multiplicative arithmetic expression.
   */
   public int getType() {
      return op;
   }

   /**
   * evaluates the multiplicative expression.
   * @param context current context <CODE>XData</CODE>
   * @param surpport current evaluation environment
   * @return evaluation value <CODE>XData</CODE>
   * @exception SAXException
   */
   public XData eval(XData context, XPathSurpport surpport)
      throws SAXException{
      XData obj1 = l_expr.eval(context, surpport);
      XData obj2 = r_expr.eval(context, surpport);
      // Both sides are evaluated and converted to double before the op is checked, so all four ops
      // follow floating-point rules.
      double num1 = obj1.doubleValue();
      double num2 = obj2.doubleValue();
      switch (op) {
         case OP_MULT:
            return new XDouble(num1 * num2);
         case OP_DIV:
            // Division by zero does not throw: 1 div 0 gives Infinity and 0 div 0 gives NaN.
            return new XDouble(num1 / num2);
         case OP_MOD:
            // The result keeps the sign of the left operand: -7 mod 3 gives -1.
            return new XDouble(num1 % num2);
         case OP_QUO:
            // quo truncates toward zero through an int cast: 7 quo 2 gives 3, -7 quo 2 gives -3.
            // NaN gives 0, and results beyond the int range clamp to its limits.
            return new XDouble((int)(num1 / num2));
      }
      // An op outside 12 to 15 yields XNull instead of throwing.
      return new XNull();
   }

  /**
   * MultiplicativeExpr to String
   */
  public String toString() {
     switch (op) {
        case OP_MULT:
           return l_expr.toString() + " * " + r_expr.toString();
        case OP_DIV:
           return l_expr.toString() + " div " + r_expr.toString();
        case OP_MOD:
           return l_expr.toString() + " mod " + r_expr.toString();
        case OP_QUO:
           return l_expr.toString() + " quo " + r_expr.toString();
     }
     return "";
  }
}
