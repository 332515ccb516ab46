/*
 * Parses XPath location paths over table-based documents, turning each slash-separated name into a
 * step that either names a table within a table set or addresses content within a table.
 * parseLocationPath handles a leading slash, and parseRelativeLocationPath recurses over the
 * steps, composing each with the path parsed after it. parseStep picks each step's kind from the
 * inherited refrance field or from the input character after the name. StepExprForTableSet
 * evaluates a table step by looking its name up in a TableSetDocument context.
 */
package com.belratia.msg.rdb;

import com.belratia.common.lang.XData;
import com.belratia.common.lang.XNode;
import com.belratia.jxp.xpath.Expr;
import com.belratia.jxp.xpath.RootExpr;
import com.belratia.jxp.xpath.StepExpr;
import com.belratia.jxp.xpath.XPathException;
import com.belratia.jxp.xpath.XPathParser;
import com.belratia.jxp.xpath.XPathSurpport;
import com.belratia.msg.TableDocument;
import com.belratia.msg.csv.StepExprForTable;

import org.xml.sax.SAXException;

/**
 * XPath parser expression for TblDocument based documents.<br>
 */
public class XPathForRdbParser extends XPathParser
{
	// LocationPath
	// 1. RelativeLocationPath
	// 2. / RelativeLocationPath
	// 3. // RelativeLocationPath
	//
	protected Expr parseLocationPath() throws XPathException
	{
		// A leading slash makes the path absolute: the parsed relative path is prefixed with the
		// "//" abbreviated step and wrapped in a RootExpr.
		if (in.peek("/"))
		{
			Expr expr = parseRelativeLocationPath();
			expr = compose(StepExpr.getAbbreviatedStepExpr("//"), expr);
			return new RootExpr(expr);
		}
		return parseRelativeLocationPath();
	}

	// RelativeLocationPath
	// 1. Step
	// 2. RelativeLocationPath / Step
	//	=>
	// Step ( / Step )*
	protected Expr parseRelativeLocationPath() throws XPathException
	{
		Expr step;
		if ((step = parseStep()) == null)
		{
			return null;
		}
		// Recursion stops at the first step not followed by a slash, so a/b/c yields compose(a,
		// compose(b, c)).
		if (in.peek("/"))
		{
			return compose(step, parseRelativeLocationPath());
		}
		return step;
	}

	// Step
	// 1. axis::nodetest[Predicate]...
	// 2. nodetest[Predicate]...
	// 3. @nodetest[Predicate]...
	//	=>
	// 1. axis::nodetest
	// 2. @nodetest
	// 3. nodetest
	protected StepExpr parseStep() throws XPathException
	{
		String name = in.peekName();
		if(name == null) {
			XPathException.fatal("INVALID_CHAR", String.valueOf(in.getc()), in);
		}
		
		boolean isTable = false;
		if( refrance != null )
		{
			// With a reference set, only the first step after it is a table step: for refrance
			// "doc", step T sees no slash, refrance becomes "doc/T", and later steps are not
			// tables.
			isTable = (refrance.indexOf("/") < 0);
			refrance += "/" + name;
		} else 
		{
			// Without a reference, a step is a table step when the current input character is a
			// slash.
			isTable = in.isChar('/');
		}

		// AbbreviatedStep=>Step
		StepExpr step;
		if (!isTable)
		{
			step = new StepExprForTable(name);
			Expr predicate;
			// Bracketed predicates after the name are attached to the step, while table-set steps
			// take none here.
			while ((predicate = parsePredicate()) != null)
			{
				step.appendPredicate(predicate);
			}
			return step;
		} else
		{
			step = new StepExprForTableSet(name);
		}

		return step;
	}

	// StepExprForTableSet
	public static class StepExprForTableSet extends StepExpr
	{
		String tableName;

		StepExprForTableSet(String tableName)
		{
			super((short) AXISOP_NULL, null);
			this.tableName = tableName;
		}

		public int getType()
		{
			return OP_PATHSTEP;
		}

		public XData eval(XData context, XPathSurpport surpport)
			throws SAXException
		{
			Object contextObj = context.objectValue();
			// A result comes only from a TableSetDocument context that holds a table of this name.
			if (contextObj instanceof TableSetDocument)
			{
				resultName = tableName;
				TableSetDocument tbs = (TableSetDocument) contextObj;
				TableDocument tb = tbs.getTable(tableName);
				if (tb != null)
				{
					return new XNode(tb);
				}
			}
			// Any other context, or a table name the set does not hold, is reported as
			// INVALID_NODE.
			XPathException.fatal("INVALID_NODE", tableName, null);
			return null;
		}

		public String getShortPath()
		{
			return tableName;
		}

		public String toString()
		{
			StringBuffer sb = new StringBuffer();
			// Printed with a table axis prefix, for example table::T, followed by any predicates
			// in brackets.
			sb.append("table");
			sb.append("::");
			sb.append(tableName);
			if (predicaties != null)
			{
				for (int i = 0; i < predicaties.length; i++)
				{
					sb.append('[');
					sb.append(predicaties[i].toString());
					sb.append(']');
				}
			}
			return sb.toString();
		}
	}
}
