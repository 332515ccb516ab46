/*
 * Restricts XPath parsing for CSV tables to a single step: a field name followed by any
 * predicates, which becomes a StepExprForTable; both path-level parse methods reduce to parseStep.
 */
package com.belratia.msg.csv;

import com.belratia.jxp.xpath.Expr;
import com.belratia.jxp.xpath.StepExpr;
import com.belratia.jxp.xpath.XPathException;
import com.belratia.jxp.xpath.XPathParser;

public class XPathForCsvParser extends XPathParser {

	@Override
	protected Expr parseLocationPath() throws XPathException {

		return parseRelativeLocationPath();
	}

	@Override
	protected Expr parseRelativeLocationPath() throws XPathException {

		return parseStep();
	}

	@Override
	protected StepExpr parseStep() throws XPathException {

		String field;
		Expr predicate;

		field = in.peekName();
		// No name at the cursor: the offending character is read with getc and reported as
		// INVALID_CHAR.
		if (field == null) {
			XPathException.fatal("INVALID_CHAR", String.valueOf(in.getc()),in);
		}

		StepExpr step = new StepExprForTable(field);

		while ((predicate = parsePredicate()) != null)
			step.appendPredicate(predicate);

		return step;
	}

}
