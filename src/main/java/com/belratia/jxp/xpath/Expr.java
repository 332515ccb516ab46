/*
 * Declares the contract for every parsed expression node: eval computes an XData result from a
 * context value and passes the support object down to sub-expressions, while getType reports which
 * OP_ code the node carries. FilterExpr, for one, returns OP_FLITER.
 */
package com.belratia.jxp.xpath;

import com.belratia.common.lang.XData;

import org.xml.sax.SAXException;

/**
 * Expression
 */
public interface Expr {
	// -------------------------------------------------------
	//	 Types of expressions
	// -------------------------------------------------------
	public static final int OP_XPATH			= 1;
	/**
	 * Each code is a distinct int from 1 to 27, so a caller can switch on the value from getType
	 * to tell expression kinds apart without instanceof checks.
	 */
	public static final int OP_OR				= 2;
	public static final int OP_AND				= 3;
	public static final int OP_NOTEQUALS		= 4;
	public static final int OP_EQUALS			= 5;
	public static final int OP_LTE				= 6;
	public static final int OP_LT				= 7;
	public static final int OP_GTE				= 8;
	public static final int OP_GT				= 9;
	public static final int OP_PLUS				= 10;
	public static final int OP_MINUS			= 11;
	public static final int OP_MULT				= 12;
	public static final int OP_DIV				= 13;
	public static final int OP_MOD				= 14;
	public static final int OP_QUO				= 15;
	public static final int OP_NEG				= 16;
	public static final int OP_STRING			= 17;
	public static final int OP_BOOL				= 18;
	public static final int OP_NUMBER			= 19;
	public static final int OP_UNION			= 20;
	public static final int OP_LITERAL			= 21;
	public static final int OP_VARIABLE			= 22;
	/**
	 * Returned by FilterExpr, which narrows a primary expression's node set with bracketed
	 * predicates.
	 */
	public static final int OP_FLITER			= 23;
	public static final int OP_INDEX			= 24;
	public static final int OP_FUNCTION			= 25;
	public static final int OP_PATHROOT			= 26;
	public static final int OP_PATHSTEP			= 27;


	// -------------------------------------------------------
	//	 Interface methods
	// -------------------------------------------------------

	/**
	 * Eval an expression object
	 *
	 * @param context context node
	 * @param surpport operation support (defaults or additional)
	 */
	public XData eval(XData context, XPathSurpport surpport) throws SAXException;

	/**
	 * Getting a type of operation
	 * @return the operation type
	 */
	public int getType();
}
