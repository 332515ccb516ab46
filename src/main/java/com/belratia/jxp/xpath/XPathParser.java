/*
 * Recursive-descent parser that turns an XPath string or character stream into an XPath object
 * wrapping an Expr tree. Each parse entry installs an XReader in the in field, calls
 * parseLocationPath, then clears the field, so the reader is only valid during a call. Expression
 * methods descend by precedence: or, and, equality, relational, additive, multiplicative, unary,
 * union, path and filter, down to primary expressions. Most of them return null when nothing
 * matches at the current position, so the caller can try another alternative. Syntax errors go
 * through XPathException.fatal, with the reader as locator.
 */
package com.belratia.jxp.xpath;

import com.belratia.common.io.XReader;
import com.belratia.common.lang.MessageCatalog;

import java.io.Reader;

import org.w3c.dom.Node;

/**
 *  XPath文字列のParserクラス
 */

public class XPathParser {

	/**
	 * Same catalog instance as XPathException; reading it here forces that class's static
	 * initialization before the parser is used.
	 */
	static MessageCatalog msgCatalog = XPathException.msgCatalog;

	public static final String PSEUDONAME_ANY = "*";		// ノード自身を表す名前
	/**
	 * Also used as the step separator token: one successful peek means '/', and a second one in a
	 * row means '//'.
	 */
	public static final String PSEUDONAME_ROOT = "/";		// ルートノードを表す名前
	public static final String PSEUDONAME_TEXT = "#text";		// テキストノードを表す名前
	public static final String PSEUDONAME_COMMENT = "#comment";	// コメントノードを表す名前
	public static final String PSEUDONAME_PI = "#pi";		// PIノードを表す名前
	public static final String PSEUDONAME_OTHER = "*";		// 上記以外のノードを表す名前

	public static final String SELF_ABBREVIATED_STRING = ".";

	/**
	 * The four node-type names below count as node tests in parseStep only when followed by
	 * parentheses, and parseFunctionCall refuses them as function names so that they reach the
	 * step parser.
	 */
	public static final String NODETYPE_COMMENT = "comment";
	public static final String NODETYPE_TEXT = "text";
	public static final String NODETYPE_PI = "processing-instruction";
	public static final String NODETYPE_NODE = "node";
	public static final String NODETYPE_ANYELEMENT = "*";

	public static final String FROM_ATTRIBUTE_STRING = "@";
	public static final String FROM_DOC_STRING = "document";
	public static final String FROM_DOCREF_STRING = "document";
	public static final String FROM_ID_STRING = "id";
	public static final String FROM_IDREF_STRING = "idref";


	/*
	 *   内部変数
	 */
	protected XReader in;                           // 入力ストリーム
	/**
	 * Set only by parse(Reader, String), and parse(Reader) sets it to null.
	 */
	protected String refrance;                      // リファレンス名

	/**
	 * Scratch space where parseNumber collects the characters of a numeric literal before
	 * converting them, with a fixed capacity of 64 chars.
	 */
	private char[] buf = new char[64];     // バッファ

	/**
	 * 指定されたXPath文字列をパースしてXPathクラスのインスタンスを返します。
	 * @param contents  XPath表現の文字列 
	 * @return  XPath
	 */
	public XPath parse(String contents) throws XPathException {

		in = XReader.createReader(contents.toCharArray(), null);
		// Empty ids are set so that locators from errors in string input carry empty strings.
		in.setPublicId("");
		in.setSystemId("");
		// The top level is parsed as a location path only; full expressions with operators,
		// literals or function calls are reached through predicates.
		Expr xpath = parseLocationPath();
		in = null;
		return new XPath(xpath);
	}

	/**
	 * 指定されたReaderをパースしてXPathクラスのインスタンスを返します。
	 * @param in  XPath表現の入力Reader
	 * @return  XPath
	 */
	public XPath parse(Reader in) throws XPathException {
		return parse(in, null);
	}

	/**
	 * 指定されたReaderをパースしてXPathクラスのインスタンスを返します。
	 * @param in  XPath表現の入力Reader
	 * @param refrance リファレンス名
	 * @return  XPath
	 */
	public XPath parse(Reader in, String refrance) throws XPathException {

		this.refrance = refrance;
		// An XReader passed in is used as is, with its own position and ids; any other Reader is
		// wrapped and given empty ids.
		if( in instanceof XReader ) {
			this.in = (XReader)in;
		} else {
			this.in = XReader.createReader(in);
			this.in.setPublicId("");
			this.in.setSystemId("");
		}
		Expr xpath = parseLocationPath();
		this.in = null;
		return new XPath(xpath);
	}




/*
LocationPath ::= AbsoluteLocationPath | RelativeLocationPath

AbsoluteLocationPath ::= '/' RelativeLocationPath? | AbbreviatedAbsoluteLocationPath
AbbreviatedAbsoluteLocationPath ::= '//' RelativeLocationPath

RelativeLocationPath ::= Step | RelativeLocationPath '/' Step | AbbreviatedRelativeLocationPath
AbbreviatedRelativeLocationPath ::= RelativeLocationPath '//' Step

Step ::= AxisSpecifier NodeTest Predicate
  | AbbreviatedStep

AxisSpecifier ::= AxisName '::'
  | AbbreviatedAxisSpecifier

NodeTest ::= NameTest | NodeType '(' ')' | 'processing-instruction' '(' Literal ')'

Predicate ::= '[' PredicateExpr ']'
PredicateExpr ::= Expr
AbbreviatedStep ::= '.' | '..'

AbbreviatedAxisSpecifier ::= '@'?

AxisName ::= 'ancestor'
  | 'ancestor-or-self'
  | 'attribute'
  | 'child'
  | 'descendant'
  | 'descendant-or-self'
  | 'following'
  | 'following-sibling'
  | 'namespace'
  | 'parent'
  | 'preceding'
  | 'preceding-sibling'
  | 'self'

Expr ::= OrExpr
OrExpr ::= AndExpr | OrExpr 'or' AndExpr
AndExpr ::= EqualityExpr | AndExpr 'and' EqualityExpr
EqualityExpr ::= RelationalExpr | EqualityExpr '=' RelationalExpr | EqualityExpr '!=' RelationalExpr
RelationalExpr ::= AdditiveExpr
  | RelationalExpr '<' AdditiveExpr
  | RelationalExpr '>' AdditiveExpr
  | RelationalExpr '<=' AdditiveExpr
  | RelationalExpr '>=' AdditiveExpr


AdditiveExpr ::= MultiplicativeExpr | AdditiveExpr '+' MultiplicativeExpr | AdditiveExpr '-' MultiplicativeExpr

MultiplicativeExpr ::= UnaryExpr
  | MultiplicativeExpr MultiplyOperator UnaryExpr
  | MultiplicativeExpr 'div' UnaryExpr
  | MultiplicativeExpr 'mod' UnaryExpr
  | MultiplicativeExpr 'quo' UnaryExpr

MultiplyOperator ::= '*'

UnaryExpr ::= UnionExpr | '-' UnaryExpr

UnionExpr ::= PathExpr | UnionExpr '|' PathExpr

PathExpr ::= LocationPath
  | FilterExpr
  | FilterExpr '/' RelativeLocationPath
  | FilterExpr '//' RelativeLocationPath

FilterExpr ::= PrimaryExpr | FilterExpr Predicate

PrimaryExpr ::= VariableReference
  | '(' Expr ')'
  | Literal
  | Number
  | FunctionCall


*/



	// LocationPath ::= AbsoluteLocationPath | RelativeLocationPath
	// AbsoluteLocationPath ::= '/' RelativeLocationPath? | AbbreviatedAbsoluteLocationPath
	// AbbreviatedAbsoluteLocationPath ::= '//' RelativeLocationPath

	/**
	 *  二つの式をパス式として合成する
	 */
	protected Expr compose(Expr l_expr, Expr r_expr) throws XPathException {

		// Both sides must be non-null; a null side is reported as an invalid left or right operand
		// of '/', and since fatal always throws, the final return is never reached.
		if( l_expr != null && r_expr != null ) {
			return new PathExpr(l_expr, r_expr);
		} else if( l_expr == null ) {
			XPathException.fatal("INVALID_LOP", "/", in);
		} else {
			XPathException.fatal("INVALID_ROP", "/", in);
		}
		return null;	// Dummy
	}


	/**
	 *  ロケーションパス式のパースを行う
	 */
	protected Expr parseLocationPath() throws XPathException {

		Expr	expr1;

		// A leading '/' makes the path absolute. A second '/' right after it means '//', which is
		// expanded by placing the abbreviated '//' step before the relative path. For example,
		// '/a/b' gives RootExpr(PathExpr(a, b)) and '//a' gives RootExpr(PathExpr(//, a)).
		if( in.peek(PSEUDONAME_ROOT) ) {		// "/"ならば
			if( !in.peek(PSEUDONAME_ROOT) ) {	// "/"のみならば
				expr1 = parseRelativeLocationPath();	// Descendantは展開しない
				return new RootExpr(expr1);
			} else {
				expr1 = parseRelativeLocationPath();
				expr1 = compose(StepExpr.getAbbreviatedStepExpr("//"), expr1);
				return new RootExpr(expr1);
			}
		} else {
			return parseRelativeLocationPath();
		}
	}



	// RelativeLocationPath ::= Step | RelativeLocationPath '/' Step
	// AbbreviatedRelativeLocationPath ::= RelativeLocationPath '//' Step

	/**
	 *  相対ロケーションパス式のパースを行う
	 */
	protected Expr parseRelativeLocationPath() throws XPathException {

		Expr		expr1;

		if( (expr1 = parseStep()) == null ) {
			return null;
		}

		// Right recursion: 'a/b/c' becomes PathExpr(a, PathExpr(b, c)). For 'a//b', the '//' step
		// is composed after a first, giving PathExpr(PathExpr(a, //), b).
		if( in.peek(PSEUDONAME_ROOT) ) {			// "/"ならば
			if( in.peek(PSEUDONAME_ROOT) ) {		// さらに"/"ならば
				expr1 = compose(expr1, StepExpr.getAbbreviatedStepExpr("//"));
			}
			return compose(expr1, parseRelativeLocationPath());
		}
		return expr1;
	}


	// Step ::= AxisSpecifier NodeTest Predicate | AbbreviatedStep
	// AbbreviatedStep ::= '.' | '..'

	// NodeTest ::= NameTest | NodeType '(' ')' | 'processing-instruction' '(' Literal ')'

	/**
	 *  ステップ式のパースを行う
	 */
	protected StepExpr parseStep() throws XPathException {

		String		ncname = null;
		String		testname = null;
		NodeTest	nodetest = null;
		int		axis;
		boolean		bNodeTest = false;
		StepExpr	stepExpr;
		Expr		expr1;

		// 1. AbbreviatedStep
		if( in.peekc('.') ) {
			// A second '.' is looked for only after the first, so '..' gives the parent step and a
			// single '.' the self step; no predicates are parsed after either.
			if( in.peekc('.') )
				return StepExpr.getAbbreviatedStepExpr("..");
			else
				return StepExpr.getAbbreviatedStepExpr(".");
		}


		// 2. AxisSpecifier NodeTest

		// AxisSpeciferを分解する
		if( in.peekc('@') ) {					// 属性
			axis = StepExpr.AXISOP_ATTRIBUTES;							// 属性軸
		} else if( (ncname = in.peekNCName()) != null && in.peek("::") ) {	// 通常のAxisSpecifee
			axis = StepExpr.getAxisOp(ncname);
			if (axis <= 0) {
				axis = StepExpr.AXISOP_CHILDREN;							// 子軸
				String s = in.peekNCName();
				if (s != null) {
					testname = ncname + "::" +s;
				} else {
					testname = ncname + "::";
				}
			}
		} else {										// AbbreviatedAxisSpecifier
			// ncname holds a name already read with no '::' after it, so that name becomes the
			// name test; it is null when no NCName was read, and the test is then read below.
			testname = ncname;
			axis = StepExpr.AXISOP_CHILDREN;							// 子軸
		}


		// NameTestを分解する
		if( testname == null ) {
			testname = in.peekNCName();
		}
		// With no name, only '*' is accepted: it gives an any-attribute test on the attribute axis
		// and an all-children test on any other axis.
		if( testname == null ) {	// "*"ならば
			if( !in.peekc('*') ) {
				XPathException.fatal("NEED_CHAR", "*", in);
				return null;
			}
			if( axis == StepExpr.AXISOP_ATTRIBUTES ) {
				nodetest = (NodeTest)new AttributeTest(PSEUDONAME_ANY);
			} else {
				nodetest = (NodeTest)new AllChildTest();
			}
		} else if( in.peekc(':') ) {
			// ":"が見つかった場合は、ネームスペースに関するStepである
			if( in.peekc('*') ) {
				// 'prefix:*' yields a namespace-wide test built from the prefix alone; testname is
				// cleared because the node test is already complete.
				if( axis == StepExpr.AXISOP_ATTRIBUTES ) {
					nodetest = (NodeTest)new NameSpaceAttributeTest(testname);
				} else {
					nodetest = (NodeTest)new NameSpaceElementTest(testname);
				}
				testname = null;
			} else {
				// 'prefix:local' is kept as one qualified name string, e.g. 'x:item'; a prefix
				// with no local part keeps its trailing colon.
				String s = in.peekNCName();
				if (s != null) {
					testname = testname + ":" +s;
				} else {
					testname = testname + ":";
				}
			}
		}
		if( nodetest == null ) {

			// New XPath Extension
			int	nodeType = 0;

			// The node-type names count only when followed by '()', with whitespace allowed
			// inside. Without the parentheses they fall through to an ordinary test by that name,
			// so 'text' alone becomes an element test named text.
			if( testname.equals(NODETYPE_COMMENT) ) {	// ノードタイプが"comment"の場合
				if( mustbeParentheses() ) {
					nodetest = NodeTypeTest.getCommentNodeTypeTest();
					bNodeTest = true;
				}
			} else if( testname.equals(NODETYPE_TEXT) ) {	// ノードタイプが"text"の場合
				if( mustbeParentheses() ) {
					nodetest = NodeTypeTest.getTextNodeTypeTest();
					bNodeTest = true;
				}
			} else if( testname.equals(NODETYPE_NODE) ) {	// ノードタイプが"node"の場合
				if( mustbeParentheses() ) {
					nodetest = NodeTypeTest.getAllNodeTypeTest();
					bNodeTest = true;
				}
			} else if( testname.equals(NODETYPE_PI) ) {	// ノードタイプが"processing-instruction"の場合
				// processing-instruction may take one quoted target, which gives a test for that
				// target, or none, which gives the generic PI node-type test; a missing ')' is
				// fatal.
				if( in.peekc('(') ) {
					nodeType = Node.PROCESSING_INSTRUCTION_NODE;

					in.peekWhitespace();
					String param = in.peekQuotedString();
					in.peekWhitespace();

					if( !in.peekc(')') ) {
						XPathException.fatal("NEED_CHAR", ")", in);
					}

					if( param != null ) {
						nodetest = new ProcessingInstrictionTest(param);
					} else {
						nodetest = NodeTypeTest.getPINodeTypeTest();
					}
					bNodeTest = true;
				}
			}

			if( !bNodeTest ) {
				if( axis == StepExpr.AXISOP_ATTRIBUTES ) {
					nodetest = (NodeTest)new AttributeTest(testname);
				} else {
					nodetest = (NodeTest)new ElementTest(testname);
				}
			}
		}

		stepExpr = new StepExpr(axis, nodetest);


		// 3. PredicateExpr

		while( (expr1 = parsePredicate()) != null ) {
			// Predicates are appended in source order; parsePredicate returns null when no '['
			// follows, which ends the loop.
			stepExpr.appendPredicate(expr1);
		}

		return stepExpr;
	}


	/**
	 *  '<code>(</code>'と'<code>)</code>'があるかどうか
	 */
	boolean mustbeParentheses() throws XPathException {

		// Accepts '(' then optional whitespace then ')'; whitespace before '(' is not skipped.
		if( !in.peekc('(') )
			return false;

		in.peekWhitespace();

		if( !in.peekc(')') )
			return false;

		return true;
	}


	/*
	 *  条件式外に記述されたExprの評価が数値を含む場合のみIndexExpr
	 * あつかう
	 */
	boolean canReturnNumber(int type) {
		// Lists the operator types whose result is numeric: number literals and the arithmetic and
		// negation nodes built by the additive, multiplicative and unary parsers. Comparisons,
		// logic, strings and paths are excluded.
		if( type == Expr.OP_NUMBER || type == Expr.OP_PLUS
			|| type == Expr.OP_MINUS || type == Expr.OP_MULT
			|| type == Expr.OP_DIV || type == Expr.OP_MOD
			|| type == Expr.OP_QUO || type == Expr.OP_NEG )
			return true;

		return false;
	}


	// Predicate ::= '[' PredicateExpr ']'

	/**
	 *  述語式のパースを行う
	 */
	protected Expr parsePredicate() throws XPathException {

		Expr		expr = null;

		// Besides ordinary boolean predicates, this grammar accepts index forms: marker runs such
		// as '[**]', empty brackets '[]', and numeric ranges.
		if( !in.peekc('[') ) {
			return null;
		}

		in.peekWhitespace();
		if( in.peekc('*') || in.peekc('+') ) {	// "*"ならば
			// Each '*' or '+' inside the brackets counts once, so '[**]' and '[*+]' both give
			// IndexExpr(2).
			int	k = 1;
			while( in.peekc('*') || in.peekc('+') ) k++;
			expr = new IndexExpr(k);
		} else if( in.peekc('?') ) {	// "?"ならば
			// Dummy
		} else if( in.isChar(']') ) {
			// The empty predicate '[]' yields an IndexExpr with no bounds.
			expr = new IndexExpr();
		} else {			// それ以外ならば
			// ここはPredicateExpr: 現在Exprのみ対応
			expr = parseOrExpr();
			if( expr == null ) {
				XPathException.fatal("INVALID_PREDICATE", in);
			}
			int type = expr.getType();

			// 1. Integer

			if( canReturnNumber(type) || type == Expr.OP_VARIABLE ) {
				// A numeric or variable predicate becomes a list of index ranges: '[2 to 5, 8]'
				// appends (2, 5) and then (8, null). Upper bounds and bounds after a comma are
				// parsed as additive expressions, so they cannot contain comparisons or logic, and
				// each must be numeric or a variable.
				Expr	expr1 = expr;
				expr = new IndexExpr();
				do {
					Expr	expr2 = null;
					in.peekWhitespace();
					// The upper bound is read only when peekWhitespace reports success right after
					// 'to'.
					if( in.peek("to") && in.peekWhitespace() ) {
						expr2 = parseAdditiveExpr();
						if( expr2 == null ) {
							XPathException.fatal("INVALID_MAX", in);
						}
						type = expr2.getType();
						if( !canReturnNumber(type) && type != Expr.OP_VARIABLE ) {
							XPathException.fatal("INVALID_MAX", in);
						}
						in.peekWhitespace();
					}
					((IndexExpr)expr).append(expr1, expr2);
					if( !in.peekc(',') ) {
						break;
					}
					in.peekWhitespace();
					expr1 = parseAdditiveExpr();
					if( expr1 == null ) {
						XPathException.fatal("INVALID_MIN", in);
					}
					type = expr1.getType();
					if( !canReturnNumber(type) && type != Expr.OP_VARIABLE ) {
						XPathException.fatal("INVALID_MIN", in);
					}
				} while( true );
			}
		}
		// Any other predicate is kept as the parsed expression itself; every form must close with
		// ']'.
		in.peekWhitespace();
		if( !in.peekc(']') ) {
			XPathException.fatal("NEED_CHAR", "]", in);
		}

		return expr;
	}


	// OrExpr ::= AndExpr | OrExpr 'or' AndExpr

	/**
	 *  論理or式のパースを行う
	 */
	Expr parseOrExpr() throws XPathException {

		// Left-associative: 'a or b or c' builds OrAndExpr(OR, OrAndExpr(OR, a, b), c). A missing
		// right operand after 'or' is fatal.
		Expr l_expr = parseAndExpr();
		if( l_expr == null ) return null;
		while( true ) {
			in.peekWhitespace();
			if( !in.peek("or") ) return l_expr;
			in.peekWhitespace();
			Expr r_expr = parseAndExpr();
			if( r_expr == null ) {
				XPathException.fatal("INVALID_ROP", "or", in);
			}
			l_expr = new OrAndExpr(Expr.OP_OR, l_expr, r_expr);
		}
	}


	// AndExpr ::= EqualityExpr | AndExpr 'and' EqualityExpr

	/**
	 *  論理and式のパースを行う
	 */
	Expr parseAndExpr() throws XPathException {

		// Because each operand comes from parseEqualityExpr, 'and' binds tighter than 'or', so 'a
		// or b and c' groups as a or (b and c).
		Expr l_expr = parseEqualityExpr();
		if( l_expr == null ) return null;
		while( true ) {
			in.peekWhitespace();
			if( !in.peek("and") ) return l_expr;
			in.peekWhitespace();
			Expr r_expr = parseEqualityExpr();
			if( r_expr == null ) {
				XPathException.fatal("INVALID_ROP", "and", in);
			}
			l_expr = new OrAndExpr(Expr.OP_AND, l_expr, r_expr);
		}
	}


	// EqualityExpr ::= RelationalExpr | EqualityExpr '=' RelationalExpr | EqualityExpr '!=' RelationalExpr

	/**
	 *  評価式のパースを行う
	 */
	Expr parseEqualityExpr() throws XPathException {

		Expr l_expr = parseRelationalExpr();
		if( l_expr == null ) return null;
		while( true ) {
			int	op;
			String	sop;
			in.peekWhitespace();
			// '==' is accepted as a synonym of '=' and builds the same OP_EQUALS node; sop only
			// records the spelling for the error message.
			if( in.peekc('=') ) {		// 'single equals sign is identical with double equals sign.'
				sop = "=";
				if( in.peekc('=') ) sop += "=";
				op = Expr.OP_EQUALS;
			} else if( in.peek("!=") ) {
				op = Expr.OP_NOTEQUALS;
				sop = "!=";
			} else {
				return l_expr;
			}
			in.peekWhitespace();
			Expr r_expr = parseRelationalExpr();
			if( r_expr == null ) {
				XPathException.fatal("INVALID_ROP", sop, in);
			}
			l_expr = new RelationalExpr(op, l_expr, r_expr);
		}
	}


	// RelationalExpr ::= AdditiveExpr
	//  | RelationalExpr '<' AdditiveExpr
	//  | RelationalExpr '>' AdditiveExpr
	//  | RelationalExpr '<=' AdditiveExpr
	//  | RelationalExpr '>=' AdditiveExpr

	/**
	 *  比較式のパースを行う
	 */
	Expr parseRelationalExpr() throws XPathException {

		Expr l_expr = parseAdditiveExpr();
		if( l_expr == null ) return null;
		while( true ) {
			int	op;
			String	sop;
			in.peekWhitespace();
			// The two-character operators are tried before '>' and '<' so that '<=' is not split
			// into '<' followed by '='.
			if( in.peek(">=") ) {
				op = Expr.OP_GTE;
				sop = ">=";
			} else if( in.peek("<=") ) {
				op = Expr.OP_LTE;
				sop = "<=";
			} else if( in.peekc('>') ) {
				op = Expr.OP_GT;
				sop = ">";
			} else if( in.peekc('<') ) {
				op = Expr.OP_LT;
				sop = "<";
			} else {
				return l_expr;
			}
			in.peekWhitespace();
			Expr r_expr = parseAdditiveExpr();
			if( r_expr == null ) {
				XPathException.fatal("INVALID_ROP", sop, in);
			}
			l_expr = new RelationalExpr(op, l_expr, r_expr);
		}
	}


	// AdditiveExpr ::= MultiplicativeExpr | AdditiveExpr '+' MultiplicativeExpr | AdditiveExpr '-' MultiplicativeExpr

	/**
	 *  加法式のパースを行う
	 */
	Expr parseAdditiveExpr() throws XPathException {

		Expr l_expr = parseMultiplicativeExpr();
		if( l_expr == null ) return null;
		while( true ) {
			int	op;
			String	sop;
			in.peekWhitespace();
			// Operators chain left to right: '1 - 2 + 3' builds AdditiveExpr(PLUS,
			// AdditiveExpr(MINUS, 1, 2), 3).
			if( in.peekc('+') ) {
				op = Expr.OP_PLUS;
				sop = "+";
			} else if( in.peekc('-') ) {
				op = Expr.OP_MINUS;
				sop = "-";
			} else {
				return l_expr;
			}
			in.peekWhitespace();
			Expr r_expr = parseMultiplicativeExpr();
			if( r_expr == null ) {
				XPathException.fatal("INVALID_ROP", sop, in);
			}
			l_expr = new AdditiveExpr(op, l_expr, r_expr);
		}
	}


	// MultiplicativeExpr ::= UnaryExpr
	//  | MultiplicativeExpr MultiplyOperator UnaryExpr
	//  | MultiplicativeExpr 'div' UnaryExpr
	//  | MultiplicativeExpr 'mod' UnaryExpr
	//  | MultiplicativeExpr 'quo' UnaryExpr

	//MultiplyOperator ::= '*'

	/**
	 *  積算式のパースを行う
	 */
	Expr parseMultiplicativeExpr() throws XPathException {

		Expr l_expr = parseUnaryExpr();
		if( l_expr == null ) return null;
		while( true ) {
			int	op;
			String	sop;
			in.peekWhitespace();
			// '*' and the word 'mul' both build OP_MULT, and 'quo' is accepted as an extra
			// operator. Because '*' is tested right after an operand, it is read here as
			// multiplication and not as a name wildcard.
			if( in.peekc('*') ) {
				op = Expr.OP_MULT;
				sop = "*";
			} else if( in.peek("mul") ) {
				op = Expr.OP_MULT;
				sop = "mul";
			} else if( in.peek("div") ) {
				op = Expr.OP_DIV;
				sop = "div";
			} else if( in.peek("mod") ) {
				op = Expr.OP_MOD;
				sop = "mod";
			} else if( in.peek("quo") ) {
				op = Expr.OP_QUO;
				sop = "quo";
			} else {
				return l_expr;
			}
			in.peekWhitespace();
			Expr r_expr = parseUnaryExpr();
			if( r_expr == null ) {
				XPathException.fatal("INVALID_ROP", sop, in);
			}
			l_expr = new MultiplicativeExpr(op, l_expr, r_expr);
		}
	}


	// UnaryExpr ::= UnionExpr | '-' UnaryExpr

	/**
	 *  単項式のパースを行う
	 */
	Expr parseUnaryExpr() throws XPathException {
		Expr expr;

		// Negation wraps a union expression in an AdditiveExpr with OP_NEG and a null right
		// operand.
		if( in.peekc('-') ) {
			in.peekWhitespace();
			expr = parseUnionExpr();
			if( expr == null ) {
				XPathException.fatal("INVALID_ROP", "-", in);
			}
			return new AdditiveExpr(Expr.OP_NEG, expr, null);	// 単項マイナス
		}
		return parseUnionExpr();
	}



	// UnionExpr ::= PathExpr | UnionExpr '|' PathExpr

	/**
	 * 指定されたReaderをパースしてExprクラスのインスタンスを返します。
	 * (<code>パス式・フィルタ式・結合式</code>のパースを行う)
	 * @return 式
	 */
	protected Expr parseUnionExpr() throws XPathException {

		Expr l_expr = parsePathExpr();
		if( l_expr == null ) return null;
		while( true ) {

			int	op;
			in.peekWhitespace();
			// 'a | b | c' nests leftwards as UnionExpr(UnionExpr(a, b), c).
			if( in.peekc('|') ) {
				op = Expr.OP_UNION;
			} else {
				return l_expr;
			}
			in.peekWhitespace();
			Expr r_expr = parsePathExpr();
			if( r_expr == null ) {
				XPathException.fatal("INVALID_ROP", "|", in);
			}
			l_expr = new UnionExpr(l_expr, r_expr);
		}
	}


	// PathExpr ::= LocationPath
	//  | FilterExpr
	//  | FilterExpr '/' RelativeLocationPath
	//  | FilterExpr '//' RelativeLocationPath

	/**
	 * 指定されたReaderをパースしてExprクラスのインスタンスを返します。
	 * (<code>ロケーションパス・パス式</code>のパースを行う)
	 * @return 式
	 */
	protected Expr parsePathExpr() throws XPathException {

		// A primary or filter expression may be followed by '/' or '//' and a relative path. With
		// '//', an explicit descendant-or-self step goes between them, so '$v//a' becomes
		// PathExpr($v, PathExpr(descendant-or-self, a)). When no primary expression matches, the
		// text is parsed as a location path, which is how steps such as 'a' or '@b' reach
		// expressions.
		Expr filter = parseFilterExpr();
		if( filter != null ) {
			if( in.peek(PSEUDONAME_ROOT) ) {
				if( in.peek(PSEUDONAME_ROOT) ) {
					Expr expr1 = parseRelativeLocationPath();
					if( expr1 == null ) {
						XPathException.fatal("INVALID_ROP", "//", in);
					}
					expr1 = compose(new StepExpr(StepExpr.AXISOP_DESCENDANTS_OR_SELF), expr1);	// 子孫軸
					return compose(filter, expr1);
				} else {
					Expr expr1 = parseRelativeLocationPath();
					if( expr1 == null ) {
						XPathException.fatal("INVALID_ROP", PSEUDONAME_ROOT, in);
					}
					return compose(filter, expr1);
				}
			}
			return filter;
		}
		return parseLocationPath();
	}



	// FilterExpr ::= PrimaryExpr | FilterExpr Predicate

	/**
	 *  評価式のパースを行う
	 */
	Expr parseFilterExpr() throws XPathException {

		Expr expr1 = parsePrimaryExpr();
		if( expr1 == null ) return null;

		// A FilterExpr is created only when at least one predicate follows, so a bare primary
		// expression is returned unwrapped.
		FilterExpr	filter = null;
		Expr	pred;
		while( (pred = parsePredicate()) != null ) {
			if( filter == null ) {
				filter = new FilterExpr(expr1);
			}
			filter.appendPredicate(pred);
		}
		return (filter != null) ? filter : expr1;
	}



	// PrimaryExpr ::= VariableReference
	//  | '(' Expr ')'
	//  | Literal
	//  | Number
	//  | FunctionCall

	/**
	 * 指定されたReaderをパースしてExprクラスのインスタンスを返します。
	 * (<code>リテラル式・数値式・関数式</code>のパースを行う)
	 * @return 式
	 */
	protected Expr parsePrimaryExpr() throws XPathException {

		Object	obj = null;

		// VariableReference
		if( in.peekc('$') ) {
			String varibaleName = in.peekSName();
			if( varibaleName == null ) {
				XPathException.fatal("INVALID_VAR", in);
			}
			return new VariableReferenceExpr(varibaleName);
		}
		// '(' Expr ')'
		if( in.peekc('(') ) {
			in.peekWhitespace();
			Expr expr = parseOrExpr();
			if( expr == null ) {
				XPathException.fatal("INVALID_CHAR", "(", in);
			}
			in.peekWhitespace();
			if( !in.peekc(')') ) {
				XPathException.fatal("NEED_CHAR", ")", in);
			}
			return expr;
		}
		// Literal
		if( (obj = in.peekQuotedString()) != null ) {
			return new StringExpr((String)obj);
		}
		// Number
		if( (obj = in.peekNumber()) != null ) {
			return new NumberExpr(((Number)obj).doubleValue());
		}
		// FunctionCall
		Expr expr1;
		// Function calls are tried last; a name that is not a known function returns null, so
		// parsePathExpr can treat it as a step.
		if( (expr1 = parseFunctionCall()) != null ) {
			return expr1;
		}
		return null;
	}



	// FunctionCall ::= FunctionName '(' ( Argument ( ',' Argument )* )? ')'

	/**
	 * 指定されたReaderをパースしてExprクラスのインスタンスを返します。
	 * (<code>関数式</code>のパースを行う)
	 * @return 式
	 */
	protected Expr parseFunctionCall() throws XPathException {

		FunctionExpr	funcExpr;
		String 		functionName;

		if( (functionName = in.peekNCName()) == null ) {
			return null;
		}

		// New XPath Extension
		if( functionName.equals(XPathParser.NODETYPE_COMMENT)
		 || functionName.equals(XPathParser.NODETYPE_TEXT)
		 || functionName.equals(XPathParser.NODETYPE_NODE)
		 || functionName.equals(XPathParser.NODETYPE_PI) ) {
			// Reserved node-type names are pushed back so that parseStep reads them as node tests:
			// 'text()' becomes a text node test and not a call.
			in.back(functionName.length());
			return null;
		}

		// The '(' must follow the name directly; otherwise the name is pushed back and the text is
		// parsed as a step.
		if( !in.peekc('(') ) {		// ローカル名の直後は必ず'('が来る！
			in.back(functionName.length()); 
			return null;
		}

		if( (funcExpr = FunctionExpr.getFunctionExpr(functionName)) == null ) {
			// An unknown name is pushed back together with its '(' (hence length + 1), so the step
			// parser reads it again from the start.
			in.back(functionName.length() + 1);
			return null;
		}

		int	argc = 0;
		Expr			expr1;

		in.peekWhitespace();
		if( in.peekc(')') ) {      // パラメータが無い場合
		} else {    // パラメータが有る場合
			while( true ) {

				expr1 = parseOrExpr();
				// argc counts from 1 before the null check, so the error names the 1-based
				// position of the failing argument.
				argc++;
				if( expr1 == null ) {
					XPathException.fatal("INVALID_PARAM", String.valueOf(argc), in);
				}
				funcExpr.addParameter(expr1);

				in.peekWhitespace();
				if( in.peekc(',') ) {
					in.peekWhitespace();
					continue;
				}
				if( in.peekc(')') ) {
					break;
				}
				// Anything other than ',' or ')' after an argument is fatal.
				XPathException.fatal("NEED_CHAR", ")", in);
			} 
		} 

		// 実行時にエラーが起きないように各関数毎の事前チェック
		// もし、エラーがある場合には、ここで例外が発生する
		try {
			// A failure from check is rebuilt at the reader's current position and ids, keeping
			// only the message text; its msgID and cause are not carried over.
			funcExpr.check();
		} catch(XPathException e) {
			XPathException e1 = new XPathException( e.getMessage()
				, in.getPublicId(), in.getSystemId(), in.getLineNumber(), in.getColumnNumber(), null );
			throw e1;
		}
		return funcExpr;
	}


	/**
	 * Reads an optionally negative decimal literal, or one starting with 0 and x, into buf and
	 * converts it to a Double. The digit loops stop at '\0', which the code treats as end of
	 * input.
	 */
	private Double parseNumber() throws XPathException {

		int		radix = 10;
		char	c;
		int		type = 0;

		c = in.getc();
		int	num = 1;
		int k = 0;
		if( c == '-' ) {
			buf[k++] = c;
			c = in.getc();
			num++;
			if( c < '0' || c > '9' ) {
				// num counts the characters read so far, so back(num) restores all of them when no
				// digit starts the literal; '-x' pushes back both '-' and 'x'.
				in.back(num);
				return null;
			}
		}
		if( c == '0' ) {
			buf[k++] = c;
			if( (c = in.getc()) == 'x' || c == 'X' ) {
				radix = 16;
				c = in.getc();
			}
		} else if( c < '0' || c > '9' ) {
			in.back(num);
			return null;
		}

		if( radix == 10 ) {
			while( c != '\0' ) {
				if( c >= '0' && c <= '9' ) {
					buf[k++] = c;
				} else if( c == '.' ) {
					if( type < 2 ) type = 3;
					buf[k++] = c;
				} else if( c == 'e' || c == 'E' ) {
					if( type < 2 ) type = 3;
					buf[k++] = c;
					// A sign right after the exponent letter is copied too, so '1.5e-3' collects
					// all six characters.
					if( in.peekc('+') ) {
						buf[k++] = '+';
					}
					if( in.peekc('-') ) {
						buf[k++] = '-';
					}
				} else {
					// The first character outside the literal is returned with ungetc so that the
					// caller reads it next.
					in.ungetc();
					break;
				}
				c = in.getc();
			}
		} else {
			while( c != '\0' ) {
				if( c >= '0' && c <= '9' ) {
				} else if( (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F') ) {
				} else {
					in.ungetc();
					break;
				}
				buf[k++] = c;
				c = in.getc();
			}
		}

		// A malformed collection such as '1.2.3' makes the Double constructor throw, and that
		// error is reported through fatal with the cause attached.
		try {
			return new Double(new String(buf, 0, k));
		} catch(Exception e) {
			XPathException.fatal(e, in);
			return null;                // for dummy
		}
	}
}
