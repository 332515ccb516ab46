package com.belratia.jxp.xpath;

import com.belratia.common.lang.XBoolean;
import com.belratia.common.lang.XData;
import com.belratia.common.lang.XNull;

import org.xml.sax.SAXException;

/***
 *  <CODE>Expr</CODE> for Relational arithmetic expression.
 * <p>
 * <CODE>RelationalExpr</CODE> is a concrete class extend <CODE>Expr</CODE>.
 * </p>
 * <blockquote><pre>
 *    Grammar:
 *    RelationalExpr ::= 	RelationalExpr '<=' RelationalExpr
 * 					        | 	RelationalExpr '>=' RelationalExpr
 *                          | 	RelationalExpr '<' RelationalExpr
 *                          | 	RelationalExpr '>' RelationalExpr
 *                          | 	RelationalExpr '=' RelationalExpr
 *                          | 	RelationalExpr '!=' RelationalExpr
 *
 *    Examples
 *        <= le
 *        >= ge
 *        < lt
 *        > gt
 *        // using XData <CODE>doubleValue</CODE>, <CODE>charValue</CODE>, <CODE>booleanValue</CODE>
 *          prediction judges.
 *        = eq
 *        != ne
 *
 *        @weiht >= 65.0
 *
 * </pre></blockquote>
 */
public class RelationalExpr implements Expr {
   Expr   l_expr;
   Expr   r_expr;
   int op;		// 4 !=, 5 ==, 6 <=, 7 <, 8 >=, 9 >
   RelationalExpr(int op, Expr l_expr, Expr r_expr){
      this.op = op;
      this.l_expr = l_expr;
      this.r_expr = r_expr;
   }

   /**
   * Relational arithmetic expression.
   */
  public int getType() {
     return op;
  }

   /**
   * evaluates the relational expression.
   * @param context current context <CODE>XData</CODE>
   * @param surpport current evaluation environment
   * @return evaluation value <CODE>XData</CODE>
   * @exception SAXException
   */
   public XData eval(XData context, XPathSurpport surpport)
      throws SAXException{
      // Both sides are evaluated once each, before the op is checked. The comparison rules
      // themselves belong to XData.
      XData obj1 = l_expr.eval(context, surpport);
      XData obj2 = r_expr.eval(context, surpport);
      switch (op) {
         case OP_NOTEQUALS:
            // != calls notEquals rather than negating equals, so its result follows XData's own
            // rule for inequality.
            return new XBoolean(obj1.notEquals(obj2));
         case OP_EQUALS:
            return new XBoolean(obj1.equals(obj2));
         case OP_LTE:
            return new XBoolean(obj1.lessThanOrEqual(obj2));
         case OP_LT:
            return new XBoolean(obj1.lessThan(obj2));
         case OP_GTE:
            return new XBoolean(obj1.greaterThanOrEqual(obj2));
         case OP_GT:
            return new XBoolean(obj1.greaterThan(obj2));
      }
      // An op outside 4 to 9 yields XNull, not false.
      return new XNull();
   }

  /**
   * RelationalExpr to String
   */
  public String toString() {
     // Prints the symbol forms such as == and <=, not the eq or le words.
     switch (op) {
        case OP_NOTEQUALS:
           return l_expr.toString() + "!=" + r_expr.toString();
        case OP_EQUALS:
           return l_expr.toString() + "==" + r_expr.toString();
        case OP_LTE:
           return l_expr.toString() + "<=" + r_expr.toString();
        case OP_LT:
           return l_expr.toString() + "<" + r_expr.toString();
        case OP_GTE:
           return l_expr.toString() + ">=" + r_expr.toString();
        case OP_GT:
           return l_expr.toString() + ">" + r_expr.toString();
     }
     // An unknown op prints as an empty string.
     return "";
  }
}
