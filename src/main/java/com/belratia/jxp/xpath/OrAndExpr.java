package com.belratia.jxp.xpath;

import com.belratia.common.lang.XBoolean;
import com.belratia.common.lang.XData;

import org.xml.sax.SAXException;

/***
 *  <CODE>Expr</CODE> for Locigal Or/And  arithmetic expression.
 * <p>
 * <CODE>OrAndExpr</CODE> is a concrete class extend <CODE>Expr</CODE>.
 * </p>
 * <blockquote><pre>
 *    Grammar:
 *    OrAndExpr ::= 	RelationalExpr
 *                  | 	OrAndExpr 'or' RelationalExpr
 *                  | 	OrAndExpr 'and' RelationalExpr
 *
 *    Examples
 *        // booleanPara==true && booleanPara2==true
 *        @booleanPara and @booleanPara2;
 *        @booleanPara or @booleanPara2;
 *
 * </pre></blockquote>
 */
public class OrAndExpr implements Expr {
   Expr   l_expr;
   Expr   r_expr;
   int op;		// 2 or, otherwise and
   OrAndExpr(int op, Expr l_expr, Expr r_expr){
      this.op = op;
      this.l_expr = l_expr;
      this.r_expr = r_expr;
   }

   /**
   * evaluates the or/and expression.
   * @param context current context <CODE>XData</CODE>
   * @param surpport current evaluation environment
   * @return evaluation value <CODE>XData</CODE>
   * @exception SAXException
   */
   public XData eval(XData context, XPathSurpport surpport)
      throws SAXException{
      // Both sides are always evaluated before combining, with no short-circuit. The right side
      // runs, and may throw, even when the left side already decides the result.
      XData obj1 = l_expr.eval(context, surpport);
      XData obj2 = r_expr.eval(context, surpport);
      boolean b;
      // Only op 2 means or. Every other value, not just the one for and, is treated as and.
      if (op == OP_OR) {
         b = obj1.booleanValue() || obj2.booleanValue();
      } else {
         b = obj1.booleanValue() && obj2.booleanValue();
      }
      return new XBoolean(b);
   }

  /**
   * OrAndExpr to String
   */
  public String toString() {
     // Same rule as eval: any op other than 2 prints as and.
     if (op == OP_OR) {
        return l_expr.toString() + " or " + r_expr.toString();
     }
     return l_expr.toString() + " and " + r_expr.toString();
  }

   /**
    * get Expr type
    */
   public int getType() {
      return op;
   }
}
