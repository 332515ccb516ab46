/*
 * Chains two steps: eval passes the left step's result as the context of the right step, so a
 * longer path can nest PathExprs on either side. toString prints the full path with predicates,
 * while the shortPath methods walk the same tree depth-first, left before right, appending each
 * StepExpr's short form, optionally through an XPathSurpport. RootExpr reuses this class with a
 * null left step.
 */
package com.belratia.jxp.xpath;

import com.belratia.common.lang.XData;
import com.belratia.common.lang.XNull;

import org.xml.sax.SAXException;

/***
 *  <CODE>Expr</CODE> for PathExpr.
 * <p>
 * <CODE>PathExpr</CODE> is a concrete class extend <CODE>Expr</CODE>.
 * <p>
 * <blockquote><pre>
 *   LocationExpr  := StepExpr ( ( '//' | '/' ) StepExpr )*
 * </pre></blockquote>
 */
public class PathExpr implements Expr {
   Expr   l_step;
   Expr   r_step;
   PathExpr(Expr lstep, Expr rstep){
      l_step = lstep;
      r_step = rstep;
   }

   /**
   * get the Expr type
   */
   public int getType() {
      return OP_XPATH;
   }

   /**
   * evaluation path Expression
   */
   public XData eval(XData context, XPathSurpport surpport)
      throws SAXException{

      XData result = l_step.eval(context, surpport);
      // A null or XNull left result ends evaluation here, so the right step never runs against an
      // empty context.
      if (result == null) return new XNull();
      if (result instanceof XNull) return result;
      return r_step.eval(result, surpport);
   }

   /**
   * PathExpr to String
   */
  public String toString() {
     // Both steps must be non-null here; RootExpr overrides this because its left step is null.
     return l_step.toString() + "/" + r_step.toString();
  }

  /**
   * PathExpr to String (short path, without predicate)
   */
  public String getShortPath() {
     StringBuffer sb = new StringBuffer();
     shortPath(sb);
     return sb.toString();
  }

  /**
   * PathExpr to String (short path sub)
   */
  public void shortPath(StringBuffer sb) {
     // Only PathExpr and StepExpr children are printed; any other Expr type adds nothing, though
     // the slash separator is still written.
     if (l_step != null) {
        if (l_step instanceof PathExpr) {
           ((PathExpr)l_step).shortPath(sb);
        }
        else if (l_step instanceof StepExpr) {
           sb.append(((StepExpr)l_step).getShortPath());
        }
     }
     // The slash is written even when a side is null, so a null left step, as in RootExpr, yields
     // a leading "/".
     sb.append("/");
     if (r_step != null) {
        if (r_step instanceof PathExpr) {
           ((PathExpr)r_step).shortPath(sb);
        }
        else if (r_step instanceof StepExpr) {
           sb.append(((StepExpr)r_step).getShortPath());
        }
     }
  }

  /**
   * PathExpr to String (short path, without predicate)
   */
  public String getShortPath(XPathSurpport xpathSurpport) {
     StringBuffer sb = new StringBuffer();
     shortPath(sb, xpathSurpport);
     return sb.toString();
  }

  /**
   * PathExpr to String (short path sub)
   */
  public void shortPath(StringBuffer sb, XPathSurpport xpathSurpport) {
     // Same walk as shortPath(StringBuffer) but hands xpathSurpport down to every nested PathExpr
     // and StepExpr.
     if (l_step != null) {
        if (l_step instanceof PathExpr) {
           ((PathExpr)l_step).shortPath(sb, xpathSurpport);
        }
        else if (l_step instanceof StepExpr) {
           sb.append(((StepExpr)l_step).getShortPath(xpathSurpport));
        }
     }
     sb.append("/");
     if (r_step != null) {
        if (r_step instanceof PathExpr) {
           ((PathExpr)r_step).shortPath(sb, xpathSurpport);
        }
        else if (r_step instanceof StepExpr) {
           sb.append(((StepExpr)r_step).getShortPath(xpathSurpport));
        }
     }
  }

   public Expr getL_step() {
      return l_step;
   }
   public Expr getR_step() {
      return r_step;
   }

}
