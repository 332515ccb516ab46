package com.belratia.jxp.xpath;

import com.belratia.common.lang.XData;
import com.belratia.common.lang.XNode;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/***
 *  <CODE>Expr</CODE> for RootExpr.
 * <p>
 * <CODE>RootExpr</CODE> is a concrete class extend <CODE>Expr</CODE>.
 * <p>
 * <blockquote><pre>
 *   RootExpr  := '/' LocationExpr
 * </pre></blockquote>
 */
public class RootExpr extends PathExpr {
   public RootExpr(Expr expr){
      super(null, expr);
   }

   /**
   * evaluation Root Expression
   */
   public XData eval(XData context, XPathSurpport surpport)
      throws SAXException{
      // The context must hold a node. Any node other than a document is replaced by its owner
      // document, so evaluation always starts at the document root.
      Node node = context.nodeValue();
      if (node.getNodeType() == Node.DOCUMENT_NODE) {
         return r_step.eval(context, surpport);
      }
      // A Document has no owner document, which is why that case returns above.
      Document doc = node.getOwnerDocument();
      return r_step.eval(new XNode(doc), surpport);
   }

   /**
   * RootExpr to String
   */
   public String toString() {
      // Only toString handles a null r_step; eval needs it non-null.
      if (r_step == null) return "/";
      return "/" + r_step.toString();
   }

   /**
   * get the Expr type
   */
   public int getType() {
      return OP_PATHROOT;
   }
}
