package com.belratia.jxp.xpath;

import com.belratia.common.lang.XData;

import org.xml.sax.SAXException;

/***
 *  <CODE>Expr</CODE> for index expression.
 * <p>
 * <CODE>IndexExpr</CODE> is a concrete class extend <CODE>Expr</CODE>.
 * It implements an index expression.
 * </p>
 * <blockquote><pre>
 *   PredicateExpr := '[' ( EqualityExpr | IndexExpr ) ']'
 *
 *   IndexExpr   := 'index' '(' IndexList ')'
 *                  |
 *                  '*'
 *   IndexList   := IndexListItem ( ',' IndexListItem )*
 *   IndexListItem := PrimaryExpr
 *                  |
 *                  PrimaryExpr 'to' PrimaryExpr
 *
 *   Example) 
 *   SelectionList := SelectionListItem ( ',' SelectionListItem )*
 *   SelectionListItem := ValueExpr
 *                  |
 *                  ValueExpr 'to' ValueExpr
 *
 *   Example)
 *     //Patient/Diagnosis/comment()[ index(1,3) ]
 *     //Patient/Diagnosis/comment()[ index(1 to 5) ]
 *     //Diagnosis[ symptom eq '腹痛' ]/comment()[ index(1,3) ]
 *     //Diagnosis[ symptom eq '腹痛' ]/comment()[ index(1 to 5) ]
 *     //Diagnosis[ symptom eq '腹痛' ]/precreption/([ index(1 to *) ]
 *
 * </pre></blockquote>
 */
public class IndexExpr implements Expr {
   /**
    * Each row is one index item. Column 0 holds the first or only value. Column 1 holds the upper
    * bound of a "to" range, or null for a single index. Rows at or beyond count are unused.
    */
   protected Expr indexArray[][];
   protected int count;
   private int max;
   protected boolean isSingleIndex;

   private final int BASESIZE = 4;

   private int replayLayer = 0;

   /**
   * get the Expr type
   */
   public int getType() {
	  return OP_INDEX;
   }

    /**
     * Ensures capacity min.
     * @param min min capacity
     */
    private final synchronized void ensureCapacity(int min) {
		// The first call sizes the array to exactly min. Later growth adds BASESIZE rows, or jumps
		// straight to min if that is larger; e.g. max 1 and min 2 gives 5.
		if (max == 0) {
			max = min;
			indexArray = new Expr[max][2];
		} else if (min > max) {
			Expr oldData[][] = indexArray;
			max += BASESIZE;
			if (max < min) {
				max = min;
			}
			indexArray = new Expr[max][2];
			// Only the first count rows are copied; new rows start null.
			System.arraycopy(oldData, 0, indexArray, 0, count);
		}
    }

   /**
    * IndexExpr Constructor
    */
   public IndexExpr() {
      max = 0;
      count = 0;
      replayLayer = 0;
   }

   /**
    * IndexExpr Constructor
    */
   public IndexExpr(int replay) {
      max = 0;
      count = 0;
      replayLayer = replay;
   }

   /**
    * get the replay layer
    */
   public int getReplayLayer() {
      return replayLayer;
   }

   /**
    * append a new InexExpr
    */
   protected void append(Expr first, Expr last) {
      ensureCapacity(count+1);
      indexArray[count][0] = first;
      indexArray[count][1] = last;
      count++;
      // True only while the list holds exactly one plain index. A second item, or a range, clears
      // it.
      isSingleIndex = (count == 1 && last == null);
   }

   /**
    * append a new InexExpr
    */
   protected void append(Expr first) {
      append(first, null);
   }

   /**
    * get Expr list size
    */
   public int getSize() {
      return count;
   }

   /**
    * evaluation. (not implemented)
    */
   public XData eval(XData context, XPathSurpport surpport)
   throws SAXException {
	  return null;
   }

   /**
    * evaluation index as a integer value
    */
   public int getFirst(int i, XData context, XPathSurpport surpport)
   throws SAXException {
      // i must be below getSize(). A null row fails inside the try and is wrapped like any other
      // error.
      Expr tmp = indexArray[i][0];
      try {
    	  XData o = tmp.eval(context, surpport);
    	  return o.intValue();
      }
      catch (SAXException e) {
    	  // A SAXException passes through unchanged. Any other failure, such as a value with no
    	  // int form, becomes an XPathException.
    	  throw e;
      }
      catch (Exception e) {
    	  throw new XPathException(null, "", "", 0, 0, e);
      }
   }

   /**
    * evaluation index as a integer value, if sub is null then -1
    */
   public int getLast(int i, XData context, XPathSurpport surpport)
   throws SAXException {
      Expr tmp = indexArray[i][1];
      if (tmp == null) {
    	  // -1 means no upper bound, so a single index can be told apart without calling isRange.
    	  return -1;
      }
      else {
    	  try {
    		  XData o = tmp.eval(context, surpport);
    		  return o.intValue();
    	  }
    	  catch (SAXException e) {
    		  throw e;
    	  }
    	  catch (Exception e) {
    		  throw new XPathException(null, "", "", 0, 0, e);
    	  }
      }
   }

   /**
    * if sub is null then false
    */
   public boolean isRange(int i) {
      return (indexArray[i][1] != null);
   }

   /**
   * ALL selection
   */
   public boolean isANY() {
      // An empty list stands for '*', matching every position.
      return count == 0;
   }

  /**
  * get Maximum index
  */
  public int getMaxIndex(XData context, XPathSurpport surpport)
  throws SAXException {
     if (count == 0) {
        // For '*' a large fixed ceiling serves as the bound.
        return XPathSurpport.MAX_CHILDREN;
     }
     // This local max is the largest first or last value, e.g. index(1,3) with index(2 to 5) gives
     // 5. A -1 from getLast never raises it above 0.
     int max = 0;
     int tmp;
     for (int i = 0; i < count; i++) {
        tmp = getFirst(i, context, surpport);
        if (tmp > max) max = tmp;
		tmp = getLast(i, context, surpport);
		if (tmp > max) max = tmp;
	 }
     return max;
  }

  /**
   * IndexExpr to String
   */
  public String toString() {
     // Items are joined by " , ", and a range prints as "a to b".
     if (isANY()) return "*";
     int n = getSize();
     StringBuffer sb = new StringBuffer();
     for (int i = 0; i < n; i++) {
        Expr first = indexArray[i][0];
        sb.append(first.toString());
        Expr last = indexArray[i][1];
        if (last != null) {
           sb.append(" to ");
           sb.append(last.toString());
        }
        if (i < n-1){
           sb.append(" , ");
        }
     }
     return sb.toString();
  }
}
