/*
 * Compiles script text read from an XReader into a flat array of statement objects appended to a
 * JsEngine, or compiles a single expression into an Operand tree. parseScript resets the per-run
 * state and drives parseStatementBlock, which dispatches each statement by keyword (through
 * STATEMENT_ID) to a statement parser. Control statements record jsEngine.count before and after
 * their bodies, so branches and loops are described as index ranges into the engine's statement
 * array. Expressions are built by parseExpression from an operator stack and an operand stack
 * shared by all nested calls, each call owning only the slots above the sizes it was given. Label
 * definitions store statement indexes, and resolveLabel later rewrites goto, break and continue
 * label names into those indexes; because the reader, stacks, buffer and label table are fields,
 * parse calls on one instance must not overlap.
 */
package com.belratia.js;

import com.belratia.common.io.XReader;
import com.belratia.common.lang.ArithmeticOperate;
import com.belratia.common.lang.BitOperate;
import com.belratia.common.lang.CompareOperate;
import com.belratia.common.lang.Constant;
import com.belratia.common.lang.ExtOperand;
import com.belratia.common.lang.ExtOperandParser;
import com.belratia.common.lang.Function;
import com.belratia.common.lang.IncOrDecOperate;
import com.belratia.common.lang.Index;
import com.belratia.common.lang.Method;
import com.belratia.common.lang.MixOperate;
import com.belratia.common.lang.Operand;
import com.belratia.common.lang.Operate;
import com.belratia.common.lang.Property;
import com.belratia.common.lang.ReverseOperate;
import com.belratia.common.lang.ShiftOperate;
import com.belratia.common.lang.Variable;
import com.belratia.common.lang.XBoolean;
import com.belratia.common.lang.XData;
import com.belratia.common.lang.XDouble;
import com.belratia.common.lang.XFloat;
import com.belratia.common.lang.XInteger;
import com.belratia.common.lang.XLong;
import com.belratia.common.lang.XNull;
import com.belratia.common.lang.XObject;
import com.belratia.common.lang.XString;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A parser used to analyze the javascript.
 * <BR>
 * <BR><B>(Design)</B>
 * <BR>
 * Statements are compiled into statement objects appended to the JsEngine.
 * Assignments and expressions are converted into operand/operate models.
 * In an expression, operator priorities are resolved with an operate stack
 * and an operand stack.
 */
public final class JsParser {

	/** object-orientation token, Used for distinction method and property of object */
	public static final char ObjectOrientation_SPLIT = '.';
	/** keyword of boolean */
	public static final int KEY_boolean    = 1;
	/** keyword of break */
	public static final int KEY_break      = 2;
	/** keyword of byte */
	public static final int KEY_byte       = 3;
	/** keyword of case */
	public static final int KEY_case       = 4;
	/** keyword of cast */
	public static final int KEY_cast       = 5;
	/** keyword of char */
	public static final int KEY_char       = 6;
	/** keyword of class */
	public static final int KEY_class      = 7;
	/** keyword of const */
	public static final int KEY_const      = 8;
	/** keyword of continue */
	public static final int KEY_continue   = 9;
	/** keyword of default */
	public static final int KEY_default    = 10;
	/** keyword of do */
	public static final int KEY_do         = 11;
	/** keyword of double */
	public static final int KEY_double     = 12;
	/** keyword of else */
	public static final int KEY_else       = 13;
	/** keyword of ext */
	public static final int KEY_ext        = 14;
	/** keyword of extends */
	public static final int KEY_extends    = 15;
	/** keyword of false */
	public static final int KEY_false      = 16;
	/** keyword of float */
	public static final int KEY_float      = 17;
	/** keyword of for */
	public static final int KEY_for        = 18;
	/** keyword of function */
	public static final int KEY_function   = 19;
	/** keyword of goto */
	public static final int KEY_goto       = 20;
	/** keyword of if */
	public static final int KEY_if         = 21;
	/** keyword of in */
	public static final int KEY_in         = 22;
	/** keyword of int */
	public static final int KEY_int        = 23;
	/** keyword of long */
	public static final int KEY_long       = 24;
	/** keyword of new */
	public static final int KEY_new        = 25;
	/** keyword of null */
	public static final int KEY_null       = 26;
	/** keyword of return */
	public static final int KEY_return     = 27;
	/** keyword of short */
	public static final int KEY_short      = 28;
	/** keyword of switch */
	public static final int KEY_switch     = 29;
	/** keyword of this */
	public static final int KEY_this       = 30;
	/** keyword of to */
	public static final int KEY_to         = 31;
	/** keyword of true */
	public static final int KEY_true       = 32;
	/** keyword of typeof */
	public static final int KEY_typeof     = 33;
	/** keyword of var */
	public static final int KEY_var        = 34;
	/** keyword of while */
	public static final int KEY_while      = 35;
	/** reserved words */
	private static final String[] RESERVATION = { 
		"boolean","break"
		,"byte","case"
		,"cast","char"
		,"class","const"
		,"continue","default"
		,"do","double"
		,"else","ext"
		,"extends","false"
		,"float","for"
		,"function","goto"
		,"if","in"
		,"int","long"
		,"new","null"
		,"return","short"
		,"switch","this"
		,"to","true"
		,"typeof","var"
		,"while" 
	};
	/** statement id for each keyword id */
	private static final int[] STATEMENT_ID = { 
		  0,0,8,0,0,0,0,0
		, 0,9,0,7,0,0,0,0
		, 0,0,6,12,2,3,0,0
		, 0,0,0,10,0,4,0,0
		, 0,0,11,5
	};
	/** converted keyword table */
	private static final Hashtable KEY_TABLE;
	static {
		// Each reserved word maps to its 1-based position in RESERVATION, which matches the KEY_
		// constants: "boolean" gives 1 (KEY_boolean) and "while" gives 35 (KEY_while), leaving 0
		// free to mean "not a keyword".
		KEY_TABLE = new Hashtable( 44 );
		// The order of RESERVATION must stay in step with the KEY_ constants and with
		// STATEMENT_ID, since all three are indexed by the same id.
		for( int i = 0; i < RESERVATION.length; i ++ )
			KEY_TABLE.put( RESERVATION[i], new Integer(i+1) );
	}
	/**
	 * Check whether a word is registered into a keyword table.
	 *
	 * @param	key		keyword
	 * @return			keywordID
	 */
	public static int getKeyId( String key ) {
		// Hashtable rejects a null key, so callers check the word for null before asking for its
		// id.
		Integer obj = (Integer)KEY_TABLE.get(key);
		// Returns 0 for any ordinary identifier; parseStatement and parseExpression treat 0 as "a
		// name, not a keyword".
		return obj == null ? 0 : obj.intValue();
	}
	/**
	 * Check whether it is to be a keyword.
	 *
	 * @param	key		keyword
	 * @return			true if it is a keyword
	 */
	public static boolean isReservation( String key ) {
		// Used to keep goto from naming a reserved word as its target label.
		return KEY_TABLE.containsKey(key);
	}
	/**
	 * get statement id.
	 *
	 * @param	keyId	keyword id
	 * @return			statementid
	 */
	static int getStatementID( int keyId ) { return STATEMENT_ID[keyId]; }
	
	//-----------------------------------------------------------------------------------------
	/** JsEngine */
	private JsEngine jsEngine;
	/** XReader */
	private XReader in;
	/** the depth of a block */
	private int interLayer = 0;
	/** the depth of a loop,(do,while,for) */
	private int interLoop = 0;
	/** the depth of switch */
	private int interSwitch = 0;
	/** whether it is in the function currently */
	private boolean isFunction = false;
	/** label table with position */
	private Hashtable labelTable;
	/** temporary stack used when analyzing for assignment and the expression */
	private OperateStack operate_stack;
	/** temporary stack used when analyzing for assignment and the expression */
	private OperandStack operand_stack;
	/** temporary area used when analyzing for word and a number */
	private char[] buf = new char[64];
	//-----------------------------------------------------------------------------------------
	/**
	 * constructor.
	 *
	 * @param jsEngine		JsEngine
	 */
	JsParser( JsEngine jsEngine ) {
		// Only the engine is kept here; the reader, stacks and label table are created by each
		// parse call, so the parser can be reused for several scripts in sequence.
		this.jsEngine = jsEngine;
	}
	// script ----------------------------------------------------------------------------
	/**
	 * Analyze a script.
	 *
	 * @param	in			XReader
	 *
	 * @return				false if the parsing stopped
	 *
	 * @throws ScriptException		 	when the grammar error-related is appeared.
	 */	
	boolean parseScript( XReader in ) throws ScriptException { return parseScript( in, null ); }
	//-----------------------------------------------------------------------------------------
	/**
	 * Analyze a script.
	 * <BR>
	 * The operation when an error occurred can be defined by registering a CompileExceptionListener.
	 * The Compile will continue when CompileExceptionListener has been registered.
	 * if not, The compile will be canceled.
	 *
	 * @param	in			XReader
	 * @param	listner		CompileExceptionListener
	 *
	 * @return				false if the parsing stopped
	 *
	 * @throws ScriptException		 	when the syntax is invalid and CompileExceptionListener was not registered
	 * 
	 * @see CompileExceptionListener
	 */	
	boolean parseScript( XReader in, CompileExceptionListener listner ) throws ScriptException 
	{
		this.in = in;
		// Skipping leading whitespace first makes a script consisting only of blanks count as
		// empty at the EOF check below.
		in.peekWhitespace();
		// Fresh stacks and counters are set up on every call, so no state survives from an earlier
		// script.
		this.operate_stack = new OperateStack();
		this.operand_stack = new OperandStack();
		this.labelTable = new Hashtable(11);
		this.interLayer = 0;
		this.interLoop = 0;
		this.interSwitch = 0;
		boolean b = false;
		// An empty script is an error even when a listener is registered, because this check is
		// outside the recovery loop.
		if( in.isEOF() ) fatal("EMPTY_SCRIPT");
		if( listner != null ) {
			// Kept so the main-program table can be restored after an error inside a function
			// body, where parseFunctionStatement had swapped in its own table.
			Hashtable mainLabelTable = labelTable;
			while( !in.isEOF() ) {
				boolean hasErr = false;
				// Each pass compiles statements until one fails; after a failure the loop resumes
				// on the next line, so a single bad line does not stop the rest of the script from
				// compiling.
				try { b = parseStatementBlock(); }
				catch ( ScriptException e ) {
					// Only reached with a listener; the statements appended before the failure
					// stay in the engine.
					hasErr = true;
					listner.exceptionHappened( e );
					// If the error happened inside a function, start is moved past the partial
					// body so the main-program range used for label resolution excludes it and
					// later function definitions are still accepted.
					if( isFunction ) jsEngine.start = jsEngine.count;
					jsEngine.releaseLocal();
					// An exception leaves the nesting counters at whatever depth it was thrown
					// from; they are reset here because no block is open on the next line.
					this.interLayer = 0;
					this.interLoop = 0;
					this.interSwitch = 0;
					this.isFunction = false;
					this.labelTable = mainLabelTable;
					// The failed expression may have left entries on the stacks, which would
					// otherwise be popped by the next expression.
					this.operate_stack = new OperateStack();
					this.operand_stack = new OperandStack();
				}
				// The rest of the failing line is discarded, so parsing restarts at the beginning
				// of the next line.
				if( !in.isEOF() ) {
					in.readToEol();
					in.peekWhitespace();
				}
			}
		}
		else b = parseStatementBlock();
		// Resolves labels for the main program only, from the first statement after the last
		// function to the end. A failure here is thrown even when a listener is registered, since
		// this call is outside the try block.
		this.resolveLabel(jsEngine.start,jsEngine.count);
		// Dropping the reader and stacks lets them be collected once parsing ends.
		this.operate_stack = null;
		this.operand_stack = null;
		this.labelTable = null;
		this.in = null;
		// With a listener, b holds the result of the last block that finished without throwing, or
		// false if none did.
		return b;
	}
	// parseExpression -------------------------------------------------------------------
	/**
	 * Parse an expression.
	 *
	 * @param	in			XReader
	 * @return				compiled Expression
	 *
	 * @throws ScriptException	when the grammar error-related is appeared.
	 */
	Operand parseExpression( XReader in ) throws ScriptException 
	{
		// Uses the reader and fresh stacks but no label table, so this entry point handles
		// expressions only, never statements.
		this.in = in;
		in.peekWhitespace();
		this.operate_stack = new OperateStack();
		this.operand_stack = new OperandStack();
		Operand opd = parseExpression(0,0,0);
		// The expression parser stops at a terminator such as ')' or ';' and leaves it unread; for
		// input "1+2)" the ')' remains, and the whole call fails.
		if( !in.isEOF() ) fatal("INVALID_CHAR",in.lookupWord());
		return opd;
	}
	//----------------------------------------------------------------------------------------
	/**
	 * Analyze some statements.
	 *
	 * @return		error occurred when false
	 *
	 * @see #parseScript(XReader)
	 * @see #parseInternalStatements()
	 * @see #parseFunctionStatement()
	 */
	private boolean parseStatementBlock() throws ScriptException {
		// Shared by the main program, by function bodies and by braced blocks; the caller consumes
		// the closing '}' that stops this loop.
		in.peekWhitespace();
		char c;
		// getc returns '\0' at the end of input, which ends the block normally.
		while( (c=in.getc()) != '\0' ) {
			// A '/' can only start a comment here; a division sign cannot begin a statement.
			if( c == '/' ) {
				if( in.peekc('/') )		in.skipLine();
				else if( in.peekc('*') ) in.skipTo("*/");
				else {
					in.ungetc();
					fatal("INVALID_CHAR",in.lookupWord());
				}
			}
			else if( c == ';' )		{}
			else if( c == '}' ) {	//for function or do or while or if or for close next
				// The brace is pushed back for the caller. At the top level outside a function
				// there is no caller to close, so a stray '}' is an error.
				in.ungetc();
				if( interLayer == 0 && ! isFunction ) fatal("INVALID_CHAR","}");
				else return true;
			}
			else {
				// The first character is put back so peekName sees the whole word.
				if(c > '\0' ) in.ungetc();
				String label = null;
				// str is null when the statement does not start with a name, for example "++i;",
				// and parseStatement then looks for a prefix operator.
				String str = in.peekName();
				if( str != null ) {
					boolean b = in.peekWhitespace();
					// A name followed by optional whitespace and ':' is a label, as in "outer:
					// while(...)"; the real statement name is read after it.
					if( in.peekc(':') ) {
						in.peekWhitespace();
						// A keyword cannot serve as a label.
						if( getKeyId(str)!=0 )fatal("INVALID_LABEL",str);
						label = str;
						str = in.peekName();
					}
					else if( b && c > '\0' ) in.ungetc();
				}
				if( label != null ) {
					// Labels share one table per function body or main program, so the same label
					// cannot be defined twice in that scope.
					if( definedLabel(label) ) fatal("DOUBLE_LABEL",label);
					// The label is stored with jsEngine.count, which is the index the following
					// statement will receive.
					rigisterLabel(label);
				}
				// A false result stops this block and is passed up to the caller.
				if( ! parseStatement(str) ) return false;
			}
			in.peekWhitespace();
		}
		return true;
	}
	/**
	 * Analyze a single statement or a block of statements.
	 *
	 * @see #parseStatementBlock()
	 */
	private void parseInternalStatements() throws ScriptException {
		// Reads the body of if, else, while, for and do: a lone ';' (empty body, no statement
		// appended), a braced block, or a single statement.
		in.peekWhitespace();
		boolean multi = false;
		char c;
		while( ( c=in.getc() ) != '\0' ) {
			// Comments before the body are skipped and the loop tries again.
			if( c == '/' ) {
				if( in.peekc('/') )		in.skipLine();
				else if( in.peekc('*') ) in.skipTo("*/");
				else {
					in.ungetc();
					fatal("INVALID_CHAR",in.lookupWord());
				}
				in.peekWhitespace();
				continue;
			}
			else if( c == ';' ) return ;
			else if( c == '{' ) multi = true;
			else in.ungetc();
			break;
		}
		// Raising interLayer lets the '}' that ends the block return from parseStatementBlock
		// instead of being rejected as a stray brace.
		if( multi ){
			interLayer ++;
			parseStatementBlock();
			interLayer --;
			// The closing brace left unread by parseStatementBlock is consumed here, as in "if (x)
			// { a = 1; }".
			if( !in.peekc('}') ) fatal("MUSTBE_CHAR","}");
		}
		else {
			// A single unbraced statement is dispatched directly; no label is recognised in front
			// of it.
			String str = in.peekName();
			parseStatement(str);
		}
	}
	/**
	 * Analyze the sentence.
	 *
	 * @param	nameKey		key-word or NULL
	 * @return			error occurred when false
	 */
	private boolean parseStatement( String nameKey ) throws ScriptException {
		if( nameKey != null ) {
			// Keyword ids select the statement parser; ordinary names (id 0) and "this" start an
			// assignment or a call.
			int keyid = getKeyId(nameKey);
			if( keyid == 0 || keyid == KEY_this )
							return parseAssignmentStatement(nameKey,';');
			else if( keyid == KEY_new )
							return parseAssignmentStatement(Operate.NEW,';');
			else switch(STATEMENT_ID[keyid]) {
				// Each case returns the statement parser's result; the parsers return true or
				// throw.
				case Statement.IFTHEN		:return parseIfthenStatement();
				case Statement.DOWHILE		:return parseDoWhileStatement();
				case Statement.FUNCTION		:
					// Function definitions are allowed only at the top level, outside any block,
					// loop, switch or other function.
					if( interLayer!=0 || interLoop!=0 || isFunction || interSwitch!=0 )
						fatal("MUST_USE_ON_MAIN","function");
					return parseFunctionStatement();
				case Statement.WHILE		:return parseWhileStatement();
				case Statement.FOR		:return parseForStatement();
				case Statement.VAR		:return parseVarStatement();
				case Statement.BREAK		:
					// break needs an enclosing loop or switch; continue needs an enclosing loop,
					// since a switch alone does not raise interLoop.
					if( interLoop==0 && interSwitch==0 ) fatal("CANT_USE_ON_MAIN","break");
					return parseBreakStatement();
				case Statement.CONTINUE		:
					if( interLoop==0 ) fatal("CANT_USE_ON_MAIN","continue");
					return parseContinueStatement();
				case Statement.SWITCH		:return parseSwithStatement();
				case Statement.GOTO		:return parseGotoStatement();
				case Statement.RETURN		:return parseReturnStatement();
				// Keywords whose STATEMENT_ID entry matches none of these cases cannot start a
				// statement.
				default:
					fatal("INVALID_VARIABLE",nameKey);
					//not come here
					return false;
			}
		}
		else {
			// Without a leading name, only a prefix "++" or "--" can start a statement, for
			// example "++count;".
			String optKey = maybeGetOperateKey();
			if( optKey == null ) {
				fatal("INVALID_CHAR",in.lookupWord());
				//not come here
			}
			else if( optKey.equals("++") )	return parseAssignmentStatement(Operate.INC,';');
			else if( optKey.equals("--") )	return parseAssignmentStatement(Operate.DEC,';');
			else fatal("INVALID_CHAR",optKey);
			//not come here
		}
		return false;
	}
	//for paser func---------------------------------------------------------------------------
	/**
	 * if (condition) statement [else statement]
	 *
	 * @throws ScriptException		 	when the grammar error-related is appeared.
	 */
	private boolean parseIfthenStatement() throws ScriptException {
		// The line number is taken before reading further, so the statement reports the line where
		// "if" appeared.
		int num = in.getLineNumber();
		in.peekWhitespace();
		if( !in.peekc('(') ) fatal("MUSTBE_CHAR_AFTER",new Object[]{"if","("});
		in.peekWhitespace();
		// parseCondition starts fresh stacks, so leftovers from earlier expressions cannot affect
		// the condition.
		Operand condition = parseCondition();
		if( condition == null ) fatal("INVALID_CONDITION");
		in.peekWhitespace();
		if( !in.peekc(')') ) fatal("MUSTBE_CHAR",")");
		// The if statement is appended before its bodies, so its own index is count-1, and the
		// positions below are indexes of later statements.
		IfthenStatement statement = new IfthenStatement(num,condition);
		jsEngine.appendStatement(statement);
		// Example: with the if at index 4, a then body of two statements (5 and 6) and an else
		// body of one (7), the positions are then 5, else 7 and end 8.
		statement.thenPosition = jsEngine.count;
		in.peekWhitespace();
		parseInternalStatements();
		// When there is no else, elsePosition equals endPosition, so the else range is empty.
		statement.elsePosition = jsEngine.count;
		in.peekWhitespace();
		String key = in.peekName();
		// peekName has already consumed the next word; when that word is not "else" it is pushed
		// back so the following statement can read it.
		if( key != null && key.equals("else") ) parseInternalStatements();
		else if( key != null ) in.back(key.length());
		statement.endPosition = jsEngine.count;
		return true;
	}
	//for paser func---------------------------------------------------------------------------
	/**
	 * while（expression)
	 *
	 * @throws ScriptException		 	when the grammar error-related is appeared.
	 */
	private boolean parseWhileStatement() throws ScriptException {
		// Same layout as if: the loop statement is appended first and its body follows, so
		// startPosition is the first body index and endPosition is one past the last.
		int num = in.getLineNumber();
		in.peekWhitespace();
		if( !in.peekc('(') ) fatal("MUSTBE_CHAR_AFTER",new Object[]{"while","("});
		in.peekWhitespace();
		Operand condition = parseCondition();
		if( condition == null ) fatal("INVALID_CONDITION");
		in.peekWhitespace();
		if( !in.peekc(')') ) fatal("MUSTBE_CHAR",")");
		WhileStatement statement = new WhileStatement(num,condition);
		jsEngine.appendStatement(statement);
		in.peekWhitespace();
		statement.startPosition = jsEngine.count;
		// interLoop is raised only while the body is parsed, which is what allows break and
		// continue inside it.
		interLoop ++;
		parseInternalStatements();
		interLoop --;
		statement.endPosition = jsEngine.count;
		return true;
	}
	//for paser func---------------------------------------------------------------------------
	/**
	 * for (init; condition; increment) statement
	 *
	 * @throws ScriptException		 	when the grammar error-related is appeared.
	 */
	private boolean parseForStatement() throws ScriptException {
		// The for statement is appended first, then its init statements, then its increment
		// statements, then its body, each range recorded by position.
		int num = in.getLineNumber();
		in.peekWhitespace();
		if( !in.peekc('(') ) fatal("MUSTBE_CHAR_AFTER",new Object[]{"for","("});
		in.peekWhitespace();
		ForStatement statement = new ForStatement(num);
		jsEngine.appendStatement(statement);
		// Example: with the for at index 10, one init statement takes 11 and one increment
		// statement takes 12; the body then starts at 13, and with two body statements the end
		// position is 15.
		statement.initPosition = jsEngine.count;
		// The init part is compiled as an ordinary assignment statement ending at ';', which that
		// call consumes; an empty init appends an EmptyStatement.
		parseAssignmentStatement(';');
		in.peekWhitespace();
		// The condition may be null, as in "for(;;)", because no null check follows.
		statement.condition = parseCondition();
		in.peekWhitespace();
		if( !in.peekc(';') ) fatal("MUSTBE_CHAR",";");
		in.peekWhitespace();
		statement.incPosition = jsEngine.count;
		// For the ')' end character, the assignment parser only checks that ')' comes next and
		// leaves it unread, so it is consumed on the next line.
		parseAssignmentStatement(')');
		if( !in.peekc(')') ) fatal("MUSTBE_CHAR",")");
		statement.startPosition = jsEngine.count;
		interLoop ++;
		parseInternalStatements();
		interLoop --;
		statement.endPosition = jsEngine.count;
		return true;
	}
	//for paser func---------------------------------------------------------------------------
	/**
	 * return [expression];
	 *
	 * @throws ScriptException		 	when the grammar error-related is appeared.
	 */
	private boolean parseReturnStatement() throws ScriptException {
		// ret stays null for a bare "return;".
		Operand ret = null;
		int line = in.getLineNumber();
		in.peekWhitespace();
		// With no ';' directly after return, one expression must follow and must itself be ended
		// by ';'.
		if( !in.peekc(';') ) {
			ret = parseExpression(0,0,0);
			in.peekWhitespace();
			if( !in.peekc(';') ) fatal("MUSTBE_CHAR_END",";");
		}
		ReturnStatement statement = new ReturnStatement(line,ret);
		jsEngine.appendStatement(statement);
		return true;
	}
	//for paser func------------------------------------------------
	/**
	 * switch (expression) { case value: ... default: ... }
	 *
	 * @throws ScriptException		 	when the grammar error-related is appeared.
	 */
	private boolean parseSwithStatement() throws ScriptException {
		// Unlike parseCondition, the switch expression is parsed on the existing stacks without
		// resetting them.
		int line = in.getLineNumber();
		in.peekWhitespace();
		if( !in.peekc('(') ) fatal("MUSTBE_CHAR_AFTER",new Object[]{"switch","("});
		in.peekWhitespace();
		Operand condition = parseExpression(0,0,0);
		if( condition == null ) fatal("INVALID_CONDITION");
		in.peekWhitespace();
		if( !in.peekc(')') ) fatal("MUSTBE_CHAR",")");
		// The switch statement is appended before any case bodies, so each case and default
		// position below is the index of that case's first statement.
		SwitchStatement statement = new SwitchStatement(line,condition);
		jsEngine.appendStatement(statement);
		in.peekWhitespace();
		if( !in.peekc('{') ) fatal("MUSTBE_CHAR","{");
		while(true) {
			in.peekWhitespace();
			// Each case value is parsed by parseSimpleOperand, so it must be a literal or the name
			// of an existing variable, not a general expression.
			if( in.peek("case") ) {
				in.peekWhitespace();
				Operand match = parseSimpleOperand();
				if( match == null ) fatal("MUST_VALUE_AFTER","case");
				in.peekWhitespace();
				if( !in.peekc(':') ) fatal("MUSTBE_CHAR",":");
				in.peekWhitespace();
				// The case is registered with the current count before its statements are
				// compiled, so it points at its own first statement.
				statement.addCase(match,jsEngine.count);
				parseCaseStatements();
			}
			else if( in.peek("default") ) {
				in.peekWhitespace();
				if( !in.peekc(':') ) fatal("MUSTBE_CHAR",":");
				in.peekWhitespace();
				// The default position is recorded the same way as a case position.
				statement.defaultPosition = jsEngine.count;
				parseCaseStatements();
			}
			else if( in.peekc('}') ) {
				// endPosition is one past the last statement of the last case.
				statement.endPosition = jsEngine.count;
				return true;
			}
			else fatal("NEED_CHAR","}");
		}
	}
	//for paser func------------------------------------------------
	/**
	 * Analyze the statements of one case, up to the next case, default or }.
	 *
	 * @throws ScriptException		 	when the grammar error-related is appeared.
	 */
	private boolean parseCaseStatements() throws ScriptException {
		// interSwitch is raised while a case body is parsed so that break is accepted there; every
		// normal exit below lowers it again.
		interSwitch ++;
		in.peekWhitespace();
		// A case body that starts with '{' is parsed as one block; isChar only tests the
		// character, so the brace is consumed by parseInternalStatements.
		if( in.isChar('{') ) {
			parseInternalStatements();
			interSwitch --;
			return true;
		}
		char c;
		// Without braces, statements are read until '}' or the next case or default label, which
		// are pushed back for the switch loop.
		while( ( c=in.getc() ) != '\0' ) {
			if( c == '/' ) {
				if( in.peekc('/') )		in.skipLine();
				else if( in.peekc('*') ) in.skipTo("*/");
				else {
					in.ungetc();
					fatal("INVALID_CHAR",in.lookupWord());
				}
			}
			else if( c == ';' ) {}
			else if( c == '}' ) {
				in.ungetc();
				break;
			}
			else {
				in.ungetc();
				String label = null;
				String str = in.peekName();
				// peekName consumed the whole word, so back(str.length()) restores "case" or
				// "default" for the switch loop to read.
				if( str != null && ( str.equals("case") || str.equals("default") ) ){
					in.back(str.length());
					break;
				}
				if( str != null ) {
					boolean b = in.peekWhitespace();
					// Labels inside an unbraced case body are handled the same way as in
					// parseStatementBlock.
					if( in.peekc(':') ) {
						in.peekWhitespace();
						if( getKeyId(str)!=0 )fatal("INVALID_LABEL",str);
						label = str;
						str = in.peekName();
					}
					else if( b ) in.ungetc();
				}
				if( label != null ) {
					if( definedLabel(label) ) fatal("DOUBLE_LABEL",label);
					rigisterLabel(label);
				}
				if( ! parseStatement(str) ) {
					// The counter is lowered before the early return, so it stays balanced when a
					// statement reports false.
					interSwitch --;
					return false;
				}
			}
			in.peekWhitespace();
		}
		interSwitch --;
		return true;
	}
	//------------------------------------------------------------
	/**
	 * do statement [while (condition);]
	 *
	 * @throws ScriptException		 	when the grammar error-related is appeared.
	 */
	private boolean parseDoWhileStatement() throws ScriptException {
		// The do statement is appended before its body, so startPosition is the first body index.
		in.peekWhitespace();
		int num = in.getLineNumber();
		DoWhileStatement statement = new DoWhileStatement(num);
		jsEngine.appendStatement(statement);
		statement.startPosition = jsEngine.count;
		interLoop ++;
		parseInternalStatements();
		interLoop --;
		// endPosition is recorded before the while clause, because the condition is stored in the
		// statement itself and is not a separate statement.
		statement.endPosition = jsEngine.count;
		in.peekWhitespace();
		String key = in.peekName();
		if( key != null && key.equals("while") ) {
			in.peekWhitespace();
			if( !in.peekc('(') ) fatal("MUSTBE_CHAR_AFTER",new Object[]{"while","("});
			in.peekWhitespace();
			// The trailing condition must be in parentheses and followed by ';', as in "do { ... }
			// while (i < 3);".
			Operand condition = parseCondition();
			if( condition == null ) fatal("INVALID_CONDITION");
			in.peekWhitespace();
			if( !in.peekc(')') ) fatal("MUSTBE_CHAR",")");
			statement.condition = condition;
			in.peekWhitespace();
			if( !in.peekc(';') ) fatal("MUSTBE_CHAR",";");
		}
		else {
			// When no while clause follows, the word read is pushed back and the condition becomes
			// the constant true.
			if( key != null ) in.back(key.length());
			statement.condition = new Constant(true);
		}
		return true;
	}
	//------------------------------------------------------------
	/**
	 * continue [label];
	 *
	 * @throws ScriptException		 	when the grammar error-related is appeared.
	 */
	private boolean parseContinueStatement() throws ScriptException {
		// The optional label is kept as a name for now; resolveLabel later replaces it with the
		// index of the labelled statement.
		int num = in.getLineNumber();
		String labRef = null;
		in.peekWhitespace();
		if( !in.peekc(';') ) {
			// Only a name may follow continue, so anything else before the ';' is an error.
			labRef = in.peekName();
			if( labRef == null ) fatal("MUSTBE_CHAR_END",";");
			in.peekWhitespace();
			if( !in.peekc(';') ) fatal("MUSTBE_CHAR_END",";");
		}
		ContinueStatement statement = new ContinueStatement(num,labRef);
		jsEngine.appendStatement(statement);
		return true;
	}
	//------------------------------------------------------------
	/**
	 * break [label];
	 *
	 * @throws ScriptException		 	when the grammar error-related is appeared.
	 */
	private boolean parseBreakStatement() throws ScriptException {
		// Parsed the same way as continue; resolveLabel later turns the optional label into a
		// statement index.
		int num = in.getLineNumber();
		String labRef = null;
		in.peekWhitespace();
		if( !in.peekc(';') ) {
			labRef = in.peekName();
			if( labRef == null ) fatal("MUSTBE_CHAR_END",";");
			in.peekWhitespace();
			if( !in.peekc(';') ) fatal("MUSTBE_CHAR_END",";");
		}
		BreakStatement statement = new BreakStatement(num,labRef);
		jsEngine.appendStatement(statement);
		return true;
	}
	//------------------------------------------------------------
	/**
	 * var name [= expression];
	 *
	 * @throws ScriptException		 	when the grammar error-related is appeared.
	 */
	private boolean parseVarStatement() throws ScriptException {
		// Declares one variable per statement; "var a, b;" fails at the comma because a ';' is
		// required after the first name or initializer.
		int num = in.getLineNumber();
		in.peekWhitespace();
		String name = in.peekName();
		if( name == null ) fatal("MUST_VARIABLE_AFTER","var");
		// The variable starts as null data; allocateLocal refuses a name that is already
		// allocated, which gives DOUBLE_VARIABLE.
		Variable target = new Variable( name, new XNull() );
		if( ! jsEngine.allocateLocal( target ) ) 
			fatal("DOUBLE_VARIABLE",name);
		in.peekWhitespace();
		// Without '=' nothing is appended; the declaration only allocates the variable.
		if( in.peekc('=') ) {
			in.peekWhitespace();
			// The initializer is parsed on the current stacks without resetting them, unlike
			// parseCondition.
			Operand source = parseExpression(0,0,0);
			if( source == null ) fatal("NEED_SET_VALUE",name);
			// for reference
			if( target.getType() == Operand.VARIABLE ) {
				// The reference and data type of the source are copied onto the new variable
				// before the assignment statement is created.
				target.setReference( source.getReference() ); 
				target.setDataType( source.getDataType() );
			}
			Statement statement = new AssignmentStatement(num,source,target);
			jsEngine.appendStatement( statement );
		}
		// The ';' is required whether or not an initializer was given.
		if( !in.peekc(';') ) fatal("MUSTBE_CHAR_END",";");
		return true;
	}
	//------------------------------------------------------------
	/**
	 * goto label;
	 *
	 * @throws ScriptException		 	when the grammar error-related is appeared.
	 */
	private boolean parseGotoStatement() throws ScriptException {
		// The target label is not checked here; resolveLabel checks it after the whole range is
		// parsed, so a goto may jump forward to a later label.
		int num = in.getLineNumber();
		in.peekWhitespace();
		String refLabel = in.peekName();
		if( refLabel == null ) fatal("MUST_LABEL","goto");
		// Reserved words are rejected as label targets, matching the rule for label definitions.
		if( isReservation(refLabel)) fatal("INVALID_LABEL");
		in.peekWhitespace();
		if( !in.peekc(';') ) fatal("MUSTBE_CHAR_END",";");
		GotoStatement gotostate = new GotoStatement(num,refLabel);
		jsEngine.appendStatement(gotostate);
		return true;
	}
	//------------------------------------------------------------
	/**
	 * function name(params) { statements }
	 *
	 * @throws ScriptException		 	when the grammar error-related is appeared.
	 */
	private boolean parseFunctionStatement() throws ScriptException {
		// Functions cannot nest; parseStatement already rejects a function keyword inside any
		// block, so this guards the function flag directly.
		if( isFunction ) fatal("CANT_FUNC_IN");
		// start marks the first main-program statement, so any main statement already appended
		// makes count differ from start. For example, in "x = 1; function f() {}" start is 0 and
		// count is 1, so the definition is rejected.
		if( jsEngine.start != jsEngine.count ) fatal("FUNC_MAST_BEFORE");
		int num = in.getLineNumber();
		in.peekWhitespace();
		String name = in.peekName();
		if( name == null ) fatal("MAST_FUNC_NAME");
		FunctionStatement statement = new FunctionStatement(num,name);
		in.peekWhitespace();
		if( !in.peekc('(') ) fatal("MUSTBE_CHAR","(");
		in.peekWhitespace();
		// An immediate ')' means no parameters; otherwise the names are read as a comma-separated
		// list.
		if( !in.peekc(')') )
		while(true) {
			String param = in.peekName();
			if( param == null ) fatal("INVALID_PARAM");
			// Each parameter starts as a variable holding null data; addParameters returns false
			// for a repeated name.
			Variable v = new Variable(param,new XNull());
			if( ! statement.addParameters(v) ) fatal("DOUBLE_VARIABLE",param);
			in.peekWhitespace();
			if( in.peekc(',') ) in.peekWhitespace();
			else if( in.peekc(')') ) break;
			else fatal("MUSTBE_CHAR",")");
		}
		// The function is registered before its body is parsed, and a second function with the
		// same name is rejected.
		if( ! jsEngine.rigisterFunction( statement ) )
			fatal("DOUBLE_FUNC",name);
			
		// The parameter list becomes the local variable scope while the body is parsed, so var
		// statements inside the body allocate into it.
		jsEngine.setLocal( statement.localVariables );
		Hashtable saveLabelTable = labelTable;
		// A separate label table keeps labels local to the function, so jumps never cross between
		// a function body and the main program.
		labelTable = new Hashtable(11);
		statement.startPosition = jsEngine.count;
		in.peekWhitespace();
		if( !in.peekc('{') ) fatal("MUSTBE_CHAR","{");
		in.peekWhitespace();
		// With isFunction set, the '}' that closes the body ends parseStatementBlock instead of
		// being reported as a stray brace.
		isFunction = true;
		parseStatementBlock();
		isFunction = false;
		in.peekWhitespace();
		if( !in.peekc('}') ) fatal("MUSTBE_CHAR","}");
		statement.endPosition = jsEngine.count;
		// Label references inside the body are resolved against the function's own table, over the
		// body's index range only.
		resolveLabel(statement.startPosition,statement.endPosition);
		// Main-program statements start after this body; releaseLocal ends the local scope before
		// the saved label table is restored.
		jsEngine.start = jsEngine.count;
		jsEngine.releaseLocal();
		labelTable = saveLabelTable;
		return true;
	}
	//------------------------------------------------------------
	/**
	 * Analyze an assignment ended by the given character.
	 *
	 * @throws ScriptException		 	when the grammar error-related is appeared.
	 * 
	 */
	private boolean parseAssignmentStatement( char endChar ) throws ScriptException {
		// Used for the init and increment parts of for, where the end character is ';' or ')'.
		AssignmentStatement statement = null;
		in.peekWhitespace();
		// An immediately found end character gives an EmptyStatement, and the character is
		// consumed.
		if( in.peekc(endChar) ) {
			jsEngine.appendStatement( new EmptyStatement( in.getLineNumber() ) );
			return true;
		}
		String nameKey = in.peekName();
		if( nameKey != null ) {
			int keyid = getKeyId(nameKey);
			// Unlike parseStatement, only id 0 is accepted here, so "this" at the start of a for
			// clause is rejected as INVALID_VARIABLE.
			if( keyid == 0 )
				return parseAssignmentStatement(nameKey,endChar);
			else if( keyid == KEY_new )
				return parseAssignmentStatement(Operate.NEW,endChar);
			else {
				fatal("INVALID_VARIABLE",nameKey);
				// not come here
				return true;
			}
		}
		else {
			// A non-name start must be an operator; getOPT turns it into an id, and only ++, --
			// and new produce a statement.
			String optKey = maybeGetOperateKey();
			if( optKey == null ) fatal("INVALID_CHAR",in.lookupWord());
			int optid = Operate.getOPT(optKey);
			boolean b = parseAssignmentStatement(optid,endChar);
			// Any other operator at the start makes the int version return false, which is
			// reported here.
			if( ! b ) fatal("INVALID_OPT",String.valueOf(optKey));
			return b;
		}
	}
	//for paser func------------------------------------------------
	/**
	 * Analyze a statement starting with a prefix ++, -- or new.
	 *
	 * @throws ScriptException		 	when the grammar error-related is appeared.
	 * 
	 */
	private boolean parseAssignmentStatement( int optid, char endChar ) throws ScriptException 
	{
		// Builds a statement for a prefix ++/--, or for "new", when it begins a statement; any
		// other id returns false without appending anything.
		AssignmentStatement statement = null;
		int num = in.getLineNumber();
		if( optid == Operate.INC ) {
			in.peekWhitespace();
			// The target of "++" is parsed as a write target, must already exist if it is a plain
			// variable, and must not be fixed.
			String name = in.peekName();
			if( name == null ) fatal("MUST_ROPRAND","++");
			Operand target = parseExtendVariable(name,0,0,true);
			maybeVariableAndExists(target);
			maybeChangeVariable(target);
			// The prefix form passes the target as the right operand with a null left operand; the
			// postfix form in the name version does the reverse.
			Operate operate = new IncOrDecOperate(Operate.INC, null, target);
			// The statement has no separate target, because the increment operation writes the
			// value itself.
			statement = new AssignmentStatement(num, operate, null);
		}
		else if( optid == Operate.DEC ) {
			in.peekWhitespace();
			String name = in.peekName();
			if( name == null ) fatal("MUST_ROPRAND","--");
			Operand target = parseExtendVariable(name,0,0,true);
			maybeVariableAndExists(target);
			maybeChangeVariable(target);
			Operate operate = new IncOrDecOperate(Operate.DEC, null, target);
			statement = new AssignmentStatement(num, operate, null);
		}
		else if( optid == Operate.NEW ) {
			in.peekWhitespace();
			// A constructor used as a statement is compiled as a call whose result is not stored.
			Operand oprand = parseConstructer();
			statement = new AssignmentStatement(num, oprand, null);
		}
		if( statement != null ){
			in.peekWhitespace();
			// A ';' end is consumed, while other end characters are only checked and left for the
			// caller, as parseForStatement expects with ')'.
			if( endChar == ';' ) {
				if( !in.peekc(endChar) ) fatal("MUSTBE_CHAR",";");
			}
			else if( !in.isChar(endChar ) ) fatal("MUSTBE_CHAR",";");
			jsEngine.appendStatement(statement);
			return true;
		}
		else return false;
	}
	//------------------------------------------------------------
	/**
	 * Analyze a statement starting with a name.
	 * 
	 * @throws ScriptException		 	when the grammar error-related is appeared.
	 */
	private boolean parseAssignmentStatement( String name, char endChar ) throws ScriptException 
	{
		// Handles every statement that begins with a name: a call, x++ or x--, plain assignment,
		// or a compound assignment such as "x += 2".
		AssignmentStatement statement = null;
		int num = in.getLineNumber();
		in.peekWhitespace();
		// The name is parsed as a write target; an unknown plain name comes back as a fresh,
		// unregistered Variable, which only plain assignment can register.
		Operand target = parseExtendVariable(name,0,0,true);
		in.peekWhitespace();
		if( target == null ) {
			fatal("INVALID_OPRAND",name);
			// not come here
			return false;
		}
		else {
			int type = target.getType();
			// Literal and computed operands cannot be assigned to.
			if( type == Operand.CONSTANT ) {
				fatal("UNCH_CONST");
				// not come here
				return false;
			}
			else if( type == Operand.OPERATE ) {
				fatal("INVALID_ASSIGN");
				// not come here
				return false;
			}
			else if( type == Operand.METHOD || type == Operand.FUNCTION ) {
				// A bare call statement keeps the call as its expression with no target, so its
				// result is not stored.
				in.peekSpace();
				if( endChar == ';' ) {
					if( !in.peekc(endChar) ) fatal("MUSTBE_CHAR",";");
				}
				else if( !in.isChar(endChar ) ) fatal("MUSTBE_CHAR",String.valueOf(endChar));
				statement = new AssignmentStatement(num, target, null);
				jsEngine.appendStatement(statement);
				return true;
			}
			else {
				// After the target, the next operator decides the statement kind; anything that is
				// not an operator is an error.
				String s = maybeGetOperateKey();
				if( s == null ) fatal("INVALID_CHAR",in.lookupWord());
				if( s.equals("++") ) {
					maybeVariableAndExists(target);
					maybeChangeVariable(target);
					Operate operate = new IncOrDecOperate(Operate.INC, target, null);
					statement = new AssignmentStatement(num, operate, null);
				}
				else if( s.equals("--") ) {
					maybeVariableAndExists(target);
					maybeChangeVariable(target);
					Operate operate = new IncOrDecOperate(Operate.DEC, target, null);
					statement = new AssignmentStatement(num, operate, null);
				}
				else if( s.endsWith("=") ) {
					// A fixed variable cannot be changed by plain or compound assignment.
					maybeChangeVariable(target);
					// get operate
					String ss = s.substring(0,s.length()-1);
					
					// now get operandRight
					Operand source = parseExpression(0,0,0);
					if( source == null ) fatal("MUST_ROPRAND",s);
					// A plain "=" writes the variable registered under that name. If none exists,
					// this new Variable is registered as a global, so "count = 0;" without var
					// creates a global named count.
					if( ss.equals("") ) {
						// for reference
						if( target.getType() == Operand.VARIABLE ) {
							Variable v1 = jsEngine.getVariable( ((Variable)target).name );
							if( v1 != null ) target = v1;
							else jsEngine.allocateGlobal( (Variable) target );
						}
						// The target takes the source's reference and data type, matching the var
						// statement.
						if( target.getType() == Operand.VARIABLE ) {
							target.setReference( source.getReference() ); 
							target.setDataType( source.getDataType() );
						}
						statement = new AssignmentStatement(num, source, target);
					}
					else {
						// Example: "x <<= 1" gives "<<", which is built as a shift operation of x
						// by 1 and stored back into x. Whether operators ending in '=' such as
						// "<=" or "!=" are accepted depends on Operate.canAssignOperate.
						int optcode = Operate.getOPT(ss);
						if( Operate.canAssignOperate(optcode)) {
							// A compound assignment reads the target, so a plain variable must
							// already exist.
							maybeVariableAndExists(target);
							Operate operate = null;
							if( Operate.isArithmeticOperate(optcode) )
								operate = new ArithmeticOperate( optcode, target, source );
							else if( Operate.isBitOperate(optcode) )
								operate = new BitOperate( optcode, target, source );
							else if( Operate.isShiftOperate(optcode) )
								operate = new ShiftOperate( optcode, target, source );
							else fatal("INVALID_OPT",s);
							statement = new AssignmentStatement(num, operate, target);
						}
						else fatal("INVALID_OPT",s);
					}
				}
				else fatal("INVALID_OPT",s);
				
				// The end character is handled as in the int version: a ';' is consumed, any other
				// is checked and left unread.
				if( statement != null ){
					in.peekSpace();
					if( endChar == ';' ) {
						if( !in.peekc(endChar) ) fatal("MUSTBE_CHAR",";");
					}
					else if( !in.isChar(endChar ) ) 
						fatal("MUSTBE_CHAR",String.valueOf(endChar));
					jsEngine.appendStatement(statement);
					return true;
				}
				else return false;
			}
		}
	}
	
	/**
	 * Only plain variables are checked; properties, indexes, calls and other operands pass
	 * through. This is where an unknown name that parseExtendVariable returned as a fresh Variable
	 * is reported as undefined.
	 */
	private void maybeVariableAndExists( Operand operand ) throws ScriptException {
		if( operand.getType() == Operand.VARIABLE ) {
			Variable varible = (Variable) operand;
			if( jsEngine.getVariable( varible.name ) == null )
				fatal("UNDEF_VARIABLE",varible.name );
		}
	}

	/**
	 * Rejects writes to variables that the engine reports as fixed; operands other than plain
	 * variables are not checked.
	 */
	private void maybeChangeVariable( Operand operand ) throws ScriptException {
		if( operand.getType() == Operand.VARIABLE ) {
			Variable varible = (Variable) operand;
			if( jsEngine.isFixVariable( varible ) )
				fatal("CANT_SET_VALUE",varible.name );
		}
	}
	
	//-------------------------------------------------------------------------
	/**
	 * Analyze a condition with fresh expression stacks.
	 * 
	 * @throws ScriptException		 	when the grammar error-related is appeared.
	 * @return		 Operand
	 */
	private Operand parseCondition() throws ScriptException {
		// New stacks are allocated for every condition, so nothing left by earlier expressions can
		// be popped into it.
		operate_stack = new OperateStack();
		operand_stack = new OperandStack();
		return parseExpression(0,0,0);
	}
	//-------------------------------------------------------------------------
	/**
	 * expression()
	 * <BR>Analyze an expression after clearing the stacks.
	 * 
	 * @throws ScriptException		 	when the grammar error-related is appeared.
	 */
	private Operand parseExpression() throws ScriptException {
		// Clears the stacks by resetting their counts instead of allocating new ones; slots past
		// the count are overwritten by later pushes.
		this.operate_stack.elementCount = 0;
		this.operand_stack.elementCount = 0;
		return parseExpression(0,0,0);
	}
	//-------------------------------------------------------------------------
	/**
	 * expression()
	 * <BR>Analyze an expression using operator priorities.
	 * 
	 * @throws ScriptException		 	when the grammar error-related is appeared.
	 */
	private Operand parseExpression( int operate_num, int operand_num, int priority ) 
		throws ScriptException 
	{
		// operate_num and operand_num are the stack sizes when this call starts; the call only
		// pops entries above them, so nested calls for parentheses, arguments, indexes and ternary
		// branches share the stacks without touching their caller's entries. priority bounds the
		// sub-expression: an operator ranked at or below it ends this call and is left for the
		// caller.
		in.peekWhitespace();
		Operand operand;
		Operate opt;
		Operand left;
		Operand right;
		int optid;
		String nameKey;
		String optKey;
		char c;
		// mark tracks what may come next: 0 at the start, 1 after a binary operator, and 2 after
		// an operand, where only an operator is accepted.
		int mark = 0;
		// mark 0: start, 1: after an operator, 2: after an operand
		while(true) {
			// These characters end the expression and are pushed back at the end, so the caller
			// sees them: ')' closes a group or call, ',' ends an argument, ':' ends a ternary
			// branch or index start, ']' ends an index, and ';' ends the statement.
			if( (c=in.getc()) == '\0' || c == ';' || c == ')' || c == ']' 
				|| c == ':' || c == ',' ) {
				break;
			}
			else if( c == '(' ) {
				// A parenthesised group is parsed by a nested call above the current stack sizes
				// and with priority 0, so everything up to its ')' becomes one operand.
				in.peekWhitespace();
				operand = parseExpression(operate_stack.size(),operand_stack.size(),0);
				if( operand == null ) fatal("INVALID_CHAR","(");
				in.peekWhitespace();
				if( !in.peekc(')') ) fatal("MUSTBE_CHAR",")");
				in.peekWhitespace();
				operand_stack.push( operand );
				mark = 2;
			}
			else {
				in.ungetc();
				nameKey = in.peekName();
				if( nameKey != null ) {
					// constructor
					int keyid = getKeyId(nameKey);
					// A "new Name(...)" expression is pushed as a single operand.
					if( keyid == KEY_new ) {
						operand = parseConstructer();
						operand_stack.push( operand );
						mark = 2;
					}
					else if( keyid == KEY_typeof ) {
						// The typeof operand is parsed as a sub-expression bounded by the priority
						// stored at PRIORITY[29], then wrapped in a mixed operation with no left
						// operand.
						right = parseExpression(operate_stack.size(),operand_stack.size(),
							Operate.PRIORITY[29]);
						if( right == null ) fatal("MUST_ROPRAND",nameKey);
						operand = new MixOperate( Operate.TYPEOF, null, right );
						operand_stack.push( operand );
						mark = 2;
					}
					else if( keyid == KEY_in ) {
						// in and ext are binary and must follow an operand; they are pushed as
						// operator ids and built later by exhaustOperate.
						if( mark != 2 ) fatal("INVALID_OPT",nameKey);
						operate_stack.push(Operate.IN);
						mark = 1;
					}
					else if( keyid == KEY_ext ) {
						if( mark != 2 ) fatal("INVALID_OPT",nameKey);
						operate_stack.push(Operate.EXT);
						mark = 1;
					}
					else if( keyid == KEY_null ) {
						// These words are caught here as keywords before parseConst could see
						// them, and they cannot follow another operand directly.
						if( mark == 2 ) fatal("MUST_LOPT",nameKey);
						operand = new Constant( XData.XNULL );
						operand_stack.push( operand );
						mark = 2;
					}
					else if( keyid == KEY_true || keyid == KEY_false ) {
						if( mark == 2 ) fatal("MUST_LOPT",nameKey);
						operand = new Constant( keyid==KEY_true );
						operand_stack.push( operand );
						mark = 2;
					}
					else if( keyid == 0 || keyid == KEY_this ) {
						// A name cannot follow another operand directly. It is parsed with any
						// property, method, call or index that follows it, and a plain variable
						// must already exist, so reading an undeclared name fails here.
						if( mark == 2 ) fatal("MUST_LOPT",nameKey);
						operand = parseExtendVariable(nameKey,operate_num,operand_num,false);
						maybeVariableAndExists(operand);
						in.peekWhitespace();
						operand_stack.push( operand );
						mark = 2;
					}
					else break;
				}
				// not word
				else {
					// After an operand the text must be an operator, so no literal is tried. At
					// the start or after an operator a literal is tried first, so in "a - -5" the
					// second '-' begins the literal -5, while in "a-5" the '-' is the operator
					// because it follows a.
					if( mark == 2 || ( operand = parseConst()) == null ) {
						optKey = maybeGetOperateKey();
						if( optKey == null ) fatal("INVALID_CHAR",in.lookupWord());
						optid = Operate.getOPT(optKey);
						// Text that getOPT does not map to a positive id ends the expression.
						if( optid > 0 ) {
							// an operator of lower or equal priority ends this sub-expression
							if( Operate.PRIORITY[optid] <= priority ) {
								// Before returning, this call builds its own pending operations of
								// that priority or higher and pushes the operator text back. For
								// example, when && ranks at or below !, the nested call for "!a &&
								// b" returns just a, the caller wraps it in the not operation, and
								// then reads && itself.
								exhaustOperate(operate_num,operand_num,
											   Operate.PRIORITY[optid]);
								in.back(optKey.length());
								return operand_stack.pop(operand_num);
							}
							switch(mark) {
								// At the start, only a unary reverse operator or a prefix ++/-- is
								// allowed, and its operand is parsed by a nested call bounded by
								// that operator's priority.
								case 0 :
									if( Operate.isReverseOperate( optid ) ) {
										right = parseExpression(operate_stack.size(),operand_stack.size(),
											Operate.PRIORITY[optid]);
										if( right == null ) fatal("MUST_ROPRAND",optKey);
										opt = new ReverseOperate( optid, right );
										operand_stack.push( opt );
										mark = 2;
									}
									else if( Operate.isIncOrDecOperate( optid ) ) {
										right = parseExpression(operate_stack.size(),operand_stack.size(),
											Operate.PRIORITY[optid]);
										if( right == null ) fatal("MUST_ROPRAND",optKey);
										opt = new IncOrDecOperate( optid, null, right );
										operand_stack.push( opt );
										mark = 2;
									}
									else fatal("MUST_LOPRAND",optKey);
									break;
								// After a binary operator only a reverse operator may appear, so
								// "a + ++b" is rejected as INVALID_OPT.
								case 1 :
									if( Operate.isReverseOperate( optid ) ) {
										right = parseExpression(operate_stack.size(),operand_stack.size(),
											Operate.PRIORITY[optid]);
										if( right == null ) fatal("MUST_ROPRAND",optKey);
										opt = new ReverseOperate( optid, right );
										operand_stack.push( opt );
										mark = 2;
									}
									else fatal("INVALID_OPT",optKey);
									break;
								// After an operand, the operator is a postfix ++/--, the '?' of a
								// ternary, or a binary operator.
								default :
									if( Operate.isIncOrDecOperate( optid ) ) {
										// A postfix ++/-- wraps the most recent operand, as in
										// "i++".
										left = operand_stack.pop(operand_num);
										if( left == null ) fatal("MUST_LOPRAND",optKey);
										opt = new IncOrDecOperate( optid, left, null );
										operand_stack.push( opt );
										mark = 2;
									}
									else if( optid == Operate.NOT 
										  || optid == Operate.NEG
										  || optid == Operate.TYPEOF ) {
										fatal("INVALID_OPT",optKey);
										mark = 2;
									}
									else if( optid == Operate.IIF ) {
										// The condition is only the most recently pushed operand;
										// operators still pending are applied afterwards. When the
										// ternary's priority is above the caller's, "a + b ? c :
										// d" takes b as the condition and yields a plus the whole
										// ternary.
										Operand condition = operand_stack.pop(operand_num);
										if( condition == null ) fatal("MUST_LOPRAND",optKey);
										Operand operand1 = parseExpression(operate_stack.size(),operand_stack.size(),0);
										if( operand1 == null ) fatal("MUST_ROPRAND",optKey);
										in.peekWhitespace();
										// The first branch stops at ':' and pushes it back, so it
										// is consumed here before the second branch is parsed.
										if( !in.peekc(':') ) fatal("MUSTBE_CHAR",":");
										Operand operand2 = parseExpression(operate_stack.size(),operand_stack.size(),0);
										if( operand2 == null ) fatal("MUST_ROPRAND",":");
										opt = new MixOperate( condition, operand1, operand2 );
										operand_stack.push( opt );
										mark = 2;
									}
									else {
										// Pending operators of equal or higher priority are built
										// first, which makes chains left-associative: in "a - b -
										// c" the first subtraction is built when the second '-'
										// arrives, giving (a - b) - c.
										exhaustOperate(operate_num,operand_num,
												   Operate.PRIORITY[optid]);
										operate_stack.push(optid);
										mark = 1;
									}
							}
						}
						else break;
					}
					else {
						// A literal from parseConst is pushed as an operand.
						operand_stack.push( operand );
						mark = 2;
					}
				}
			}
			in.peekWhitespace();
		}
		// All operators left in this call's range are built, the terminator is pushed back for the
		// caller, and the single remaining operand is returned; nothing above the base gives null,
		// as for "()".
		exhaustOperate(operate_num,operand_num,0);
		if( c != '\0' ) in.ungetc();
		return operand_stack.pop(operand_num);
	}
	//-------------------------------------------------------------------------
	/**
	 * Build the operations on the stack whose priority is not lower than the given one.
	 * 
	 * @throws ScriptException		 	when the grammar error-related is appeared.
	 */
	private void exhaustOperate( int operate_num, int operand_num, int priority )
		throws ScriptException 
	{
		int optid;
		Operand right;
		Operand left;
		Operate operate;

		// Builds pending operators from the top of the stack downward while they rank at or above
		// the given priority; priority 0 builds all of them. Only entries above operate_num are
		// touched.
		while( operate_stack.size() > operate_num ) {
			optid = operate_stack.peek();
			if( Operate.PRIORITY[optid] < priority ) break;
			else {
				operate_stack.pop(operate_num);
				// The right operand is on top, so it is popped before the left one; a missing
				// operand gives MUST_ROPRAND.
				right	= operand_stack.pop(operand_num);
				left	= operand_stack.pop(operand_num);
				if( right == null || left == null )
					fatal("MUST_ROPRAND",Operate.OPT[optid]);

				if( Operate.isArithmeticOperate( optid )) operate 
					=new ArithmeticOperate( optid, left, right );
				else if( Operate.isBitOperate( optid )) operate 
					=new BitOperate( optid, left, right );
				else if( Operate.isShiftOperate( optid )) operate 
					=new ShiftOperate( optid, left, right );
				else if( Operate.isCompareOperate( optid ) ) {
					// Case-insensitive comparison is chosen at compile time from the engine data
					// JSR_IGNORECASE; if the value is missing or cannot be read as a boolean,
					// comparisons are case-sensitive.
					XData tmp = jsEngine.getData("JSR_IGNORECASE");
					boolean b = false;
					if( tmp != null ) try { b = tmp.booleanValue(); }
					catch(Exception e){}
					operate = new CompareOperate(
						optid, left, right, b);
				}
				else operate =new MixOperate( optid, left, right );
				// The built operation goes back on the operand stack, where a lower-priority
				// operator can use it as an operand.
				operand_stack.push( operate );
			}
		}
	}
	
	//------------------------------------------------------------
	/**
	 * Analyze a constant: a string, a number, a boolean, null
	 * or an array { value, value, ... }.
	 * The NULL is returned unless it is a constant.
	 *
	 * @throws ScriptException		 	when the grammar error-related is appeared.
	 */
	private Operand parseConst() throws ScriptException {
		XData data;
		// A braced list such as {1, 2.5} is an array literal; its element type is the highest
		// primitive type among its elements, with strings ranking above numbers.
		if( in.peekc('{') ) {
			Vector parm = new Vector();
			int type = 0;
			// Each element must be a string, number, boolean or null; anything else, including an
			// immediate '}', is an error, so "{}" is rejected.
			while( !in.isEOF() ){
				in.peekWhitespace();
				if( (data = parseString()) != null ){
					parm.addElement(data);
					if( type < XData.XDATA_STRING ) type = XData.XDATA_STRING;
				}
				else if( (data = parseNumber()) != null ){
					parm.addElement(data);
					int tmp = data.getPrimitiveType();
					if( type < tmp ) type = tmp;
				}
				else if( (data = parseBooleanOrNull()) != null ){
					parm.addElement(data);
					if( type < XData.XDATA_STRING ) type = XData.XDATA_BOOLEAN;
				}
				else fatal("MUSTBE_CHAR","}");
				in.peekWhitespace();
				if( in.peekc('}') ) break;
				else if( !in.peekc(',') ) fatal("MUSTBE_CHAR",",");
			}
			// The array is accepted only when it has elements and its type falls between XDATA_INT
			// and XDATA_STRING.
			if( parm.size() > 0 && type >= XData.XDATA_INT && type <= XData.XDATA_STRING )
				return new Constant( parm, type );
			else fatal("INVALID_ARRAY");
		}
		else if( (data = parseString()) != null )	return new Constant( data );
		else if( (data = parseNumber()) != null )	return new Constant( data );
		else if( (data = parseBooleanOrNull()) != null )
							return new Constant( data );
		// Returns null when the text is not a literal; each sub-parser pushes back what it read,
		// so the reader is where it was.
		return null;
	}
	
	// const ---------------------------------------------------------------------------------
	/**
	 * number
	 *
	 * @throws ScriptException		 	when the grammar error-related is appeared.
	 */
	private XData parseNumber() throws ScriptException {
		// num counts the characters consumed before the first digit, so back(num) can undo them;
		// for "-x", two characters are pushed back and null is returned.
		int radix = 10;
		int type = 0;
		char c = in.getc();
		int num = 1;
		int k = 0;
		if( c == '-' ) {
			buf[k++] = c;
			c = in.getc();
			num ++;
			if( c < '0' || c > '9' ) {
				in.back(num);
				return null;
			}
		}
		// A leading '0' is kept in the buffer; a following 'x' or 'X' switches to base 16 and is
		// not stored, so "0x1F" collects "01F" and parses to 31.
		if( c == '0' ) {
			buf[k++] = c;
			c = in.getc();
			if( c=='x' || c == 'X' ) {
				radix=16;
				c = in.getc();
			}
		}
		else if( c < '0' || c > '9' ) {
			// Text that does not start with a digit or '-' digit is not a number.
			in.back(num);
			return null;
		}
		// type 1: long, 2: float, 3: double
		if( radix == 10 ) {
			// Collects decimal digits, '.' and an exponent with an optional sign; '.' or 'e' marks
			// the value as double unless a float suffix is set.
			while( c != '\0' ) {
				if( k >= buf.length ) this.extendsBuf();
				if( c >= '0' && c <= '9' )
						buf[k++] = c;
				else if( c == '.' ) {
					if( type < 2 ) type = 3;
					buf[k++] = c ;
				}
				else if( c == 'e' || c == 'E' ) {
					if( type < 2 ) type = 3;
					buf[k++] = c;
					if( in.peekc('+') ) buf[k++] = '+' ;
					if( in.peekc('-') ) buf[k++] = '-' ;
				}
				else if( c == 'l' || c=='L' ){
					// The suffixes l/L, f/F and d/D choose long, float or double and are consumed;
					// any other character ends the number and is pushed back.
					type = 1;
					break;
				}
				else if( c == 'f' || c=='F' ){
					type = 2;
					break;
				}
				else if( c == 'd' || c=='D'){
					type = 3;
					break;
				}
				else {
					in.ungetc();
					break;
				}
				c = in.getc();
			}
		}
		else {
			// In base 16 only hex digits and an l/L suffix are read.
			while( c != '\0' ) {
				if( k >= buf.length ) this.extendsBuf();
				if( c >= '0' && c <= '9' )
						buf[k++] = c;
				else if( (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F') )
						buf[k++] = c;
				else if( c == 'l' || c == 'L' ){
					type = 1;
					break;
				}
				else {
					in.ungetc();
					break;
				}
				c = in.getc();
			}
		}
		String s = new String(buf,0,k);
		XData result = null;
		try {
			switch( type ) {
				case 1 :
					result = new XLong(Long.parseLong(s,radix));
					break;
				case 2 :
					result = new XFloat(Float.parseFloat(s));
					break;
				case 3 :
					result = new XDouble(Double.parseDouble(s));
					break;
				// Without a suffix, int is tried first and a value outside the int range falls
				// back to long: "42" becomes an integer, "3000000000" a long. Decimal text is
				// parsed in base 10, so "012" is 12.
				default:
					try { result = new XInteger(Integer.parseInt(s,radix)); }
					catch (Exception e ) { result = new XLong(Long.parseLong(s,radix)); }
					break;
			}
		}
		catch (Exception e ) {
			// Malformed text such as "1.2.3" is reported with the collected characters.
			fatal( "INVALID_CONST", s );
		}
		return result;
	}
	//----------------------------------------------------------------------------------------------
	/**
	 * true, false or null.
	 * The NULL is returned unless it is one of them.
	 */
	private XData parseBooleanOrNull() {
		XData result;
		char c;
		// A following letter or '_' means the word only starts with "true", as in "trueValue", so
		// the word and the extra character are pushed back: five characters for "true" and for
		// "null", six for "false".
		if( in.peek("true") ) {
			c = in.getc();
			if( !Character.isLetter(c) && c != '_' ) {
				in.ungetc();
				result = new XBoolean(true);
			}
			else {
				in.back(5);
				result = null;
			}
		}
		else if( in.peek("false") ) {
			c = in.getc();
			if( !Character.isLetter(c) && c != '_' ) {
				in.ungetc();
				result = new XBoolean(false);
			}
			else {
				in.back(6);
				result = null;
			}
		}
		else if( in.peek("null") ) {
			c = in.getc();
			if( !Character.isLetter(c) && c != '_' ) {
				in.ungetc();
				result = new XNull();
			}
			else {
				in.back(5);
				result = null;
			}
		}
		else result = null;
		return result;
	}
	//---------------------------------------------------------------------------------------------
	/**
	 * string
	 *
	 */
	private XData parseString() {
		// Either quote may open a string, and only the same quote closes it; at end of input the
		// string ends without an error.
		char linker = in.getc();
		if( linker == '\'' || linker == '"' ) {
			char c;
			int k = 0;
			int  num;
			while( ( c=in.getc() ) != linker ) {
				// The buffer is grown before each character is stored, so strings longer than 64
				// characters fit.
				if( k >= buf.length ) this.extendsBuf();
				if( c == '\0' ) break;
				else if( c == '\\' ) {
					c = in.getc();
					switch( c ) {
						// A backslash at the end of input adds nothing.
						case '\0':
							break;
						case 'b' :
							buf[k++] = '\b';
							break;
						case 'f' :
							buf[k++] = '\f';
							break;
						case 'r' :
							buf[k++] = '\r';
							break;
						case 'n' :
							buf[k++] = '\n';
							break;
						case 't' :
							buf[k++] = '\t';
							break;
						case '\'':
							buf[k++] = '\'';
							break;
						case '"' :
							buf[k++] = '"';
							break;
						case '\\' :
							buf[k++] = '\\';
							break;
						case 'u' :
							num = 0;
							int i;
							for( i=0; i < 4 ; i ++ ) {
								c = in.getc();
								if( c >= '0' && c <= '9' )
									num = num * 16 + (c-'0');
								else if( c >= 'A' && c <= 'F' )
									num = num * 16 + (c-'A'+10);
								else if( c >= 'a' && c <= 'f' )
									num = num * 16 + (c-'a'+10);
								else {
									in.ungetc();
									break;
								}
							}
							if( i > 0 )
								buf[k++] = (char) num;
							break;
						default :
							// Other escapes are read as up to three octal digits: "\101" gives 'A'
							// (65) and "\0" gives char 0. For an escape such as "\q" neither
							// character is octal, so nothing is stored and "a\qb" becomes "ab".
							num = 0;
							// re-read the first octal digit
							if( c >= '0' && c <= '7' ) in.ungetc();
							for( i=0; i < 3 ; i ++ ) {
								c = in.getc();
								if( c < '0' || c > '7' ) {
									in.ungetc();
									break;
								}
								num = num * 8 + (c-'0');
							}
							if( i > 0 )
								buf[k++] = (char) num;
							break;
					}
				}
				else buf[k++] = c;
			}
			String s = new String(buf,0,k);
			return new XString(s);
		}
		else if( linker != '\0' ) in.ungetc();
		// At end of input getc returned '\0', so nothing is pushed back.
		return null;
	}
	//------------------------------------------------------------
	private Operand parseSimpleOperand() throws ScriptException {
		// Used for case values: a literal, or the name of an existing variable, whose engine
		// operand is returned directly. Keywords, expressions, properties and calls are not
		// accepted.
		Operand tmp;
		if( (tmp = parseConst() ) != null)
			return tmp;
		String nameKey = in.peekName();
		if( nameKey != null ) {
			int keyid = getKeyId(nameKey);
			if( keyid > 0 ) fatal("INVALID_VARIABLE",nameKey);
			Operand refOperand = jsEngine.getVariable( nameKey );
			if( refOperand != null ) return refOperand;
			fatal("UNDEF_VARIABLE",nameKey);
		}
		else fatal("INVALID_CHAR",in.lookupWord());
		return null;
	}
	//------------------------------------------------------------
	private Operand parseOperand(boolean write) throws ScriptException {
		Operand tmp;
		if( (tmp = parseConst() ) == null)
			return tmp;
		String nameKey = in.peekName();
		if( nameKey != null ) {
			int keyid = getKeyId(nameKey);
			if( keyid > 0 ) fatal("INVALID_VARIABLE",nameKey);
			tmp = parseExtendVariable(nameKey,0,0,write);
			maybeVariableAndExists(tmp);
			return tmp;
		}
		else fatal("INVALID_CHAR",in.lookupWord());
		return null;
	}
	//------------------------------------------------------------
	/**
	 * Analyze a variable with what follows its name:
	 * an extended operand, a method or property, a function call or an index.
	 *
	 * @return				operand
	 */
	private Operand parseExtendVariable(String name, int operate_num, int operand_num,
								 boolean write ) 
		throws ScriptException 
	{
		// The character after the name decides the form: an extended-operand split character hands
		// parsing to an extension parser, '.' starts a property or method chain, '(' a function
		// call, and anything else a plain variable, a property of this, or an index.
		char c = in.getc();
		Object refobj = null;
		if( ExtOperand.isExtOperandSplit(c) ) {
			// The extended form requires an existing variable as its root.
			Operand orientOperand = jsEngine.getVariable(name);
			if( orientOperand == null )
				fatal("UNDEF_VARIABLE",name );
			else {
				Operand refOperand;
				// When the variable's reference has the split character after its first position,
				// the variable named by the part before it supplies the parser object; if no such
				// variable exists, the variable itself is used.
				String refStr = orientOperand.getReference();
				int k = refStr.indexOf(String.valueOf(c));
				if( k > 0 ) {
					String rootStr = refStr.substring(0,k);
					refOperand =  jsEngine.getVariable( rootStr);
					if( refOperand == null ) refOperand = orientOperand;
				}
				else refOperand = orientOperand;
				
				refobj = null;
				// A failure to read the object is ignored, which leads to CANT_EXOPRAND below.
				try{ refobj = refOperand.getData().objectValue(); }
				catch (Exception e){}
				if( refobj != null && refobj instanceof ExtOperandParser ) {
					ExtOperandParser parser = (ExtOperandParser) refobj;
					ExtOperand operand = null;
					// The extension parser reads the rest of the operand directly from this
					// reader; any exception it throws is wrapped in a ScriptException with the
					// reader's position.
					try { 
						operand = parser.parseOperand(orientOperand, 
							jsEngine.getVariableReference(), in ); 
						return operand; 
					}
					catch( Exception e) { throw new ScriptException(null,in,e);}
				}
				else fatal("CANT_EXOPRAND",name);
			}
		}
		else if( c == '.' ) {
			// An object registered with the engine under this name is used before a script
			// variable of the same name; it is wrapped in XObject unless it is already XData, and
			// st is true only in that case.
			Object orient = jsEngine.getObjectRefrence( name );
			XData ref;
			boolean st;
			Operand refOperand;
			if( orient != null ) {
				ref = null;
				if( orient instanceof XData) ref = (XData) orient;
				else ref = new XObject( orient );
				refOperand = new Variable( name, ref );
				st = true;
			}
			else {
				refOperand = jsEngine.getVariable( name );
				st = false;
			}
			if( refOperand != null ) {
				// Each further '.' adds one link, so "a.b.c()" becomes a property b of a, then a
				// method c on that property; only the first link gets st.
				Operand operand = parseMethodOrProperty(refOperand,st,write);
				while( in.peekc('.') )
					operand = parseMethodOrProperty(operand,false,write);
				return operand;
			}
			else fatal("UNDEF_VARIABLE",name);
		}
		else if( c == '(' ) {
			// The '(' is pushed back because parseFuncCall expects to read it.
			in.ungetc();
			return parseFuncCall(name);
		}
		else {
			if(c > '\0' ) in.ungetc();
			// When "this" holds an object with a property of this name, that property is returned
			// ahead of any variable with the same name.
			Operand thisref = jsEngine.getVariable("this");
			Object object;
			if( thisref != null ) {
				object = null;
				try{ object = thisref.getData().objectValue(); }
				catch (Exception e){}
				if ( object != null && Property.contain(object, name,false) )
					return new Property(thisref,name);
			}
			Operand refOperand = jsEngine.getVariable(name);
			// An unknown name becomes a new, unregistered variable holding null data; callers
			// decide whether to register it (plain assignment) or reject it (reads, through
			// maybeVariableAndExists).
			if( refOperand == null )
				return new Variable( name, new XNull() );
			else {
				// Only a known variable can be indexed: "a[i]", or "a[i:j]" with an optional
				// second bound, each parsed above the current stack sizes; property links may
				// follow the index.
				if( in.peekc('[') ) {
					in.peekWhitespace();
					Operand operand1 = parseExpression(operate_stack.size(),operand_stack.size(),0);
					if( operand1 == null ) fatal("INVALID_CHAR","[");
					in.peekWhitespace();
					Operand operand2 = null;
					if( in.peekc(':') ) {
						in.peekWhitespace();
						operand2 = parseExpression(operate_stack.size(),operand_stack.size(),0);
						if( operand2 == null ) fatal("INVALID_CHAR",":");
						in.peekWhitespace();
					}
					if( !in.peekc(']') ) fatal("MUSTBE_CHAR","]");
					Operand operand = new Index(refOperand,operand1,operand2);
					while( in.peekc('.') )
						operand = parseMethodOrProperty(operand,false,write);
					return operand;
				}
				else return refOperand;
			}
		}
		return null;
	}
	
	//------------------------------------------------------------
	private Operand parseFuncCall( String name ) throws ScriptException {
		// Returns null unless '(' follows. Each argument is a full expression ended by ',' or ')',
		// and the array grows by one slot per argument.
		if( !in.peekc('(') ) return null;
		in.peekWhitespace();
		Operand parameter;
		Operand[] tmp;
		Operand[] parameters = new Operand[0];
		if( !in.peekc(')') )
        while(true) {
			parameter = parseExpression(operate_stack.elementCount,operand_stack.elementCount,0);
			if( parameter == null ) fatal("INVALID_PARAM",name);
			tmp = parameters;
			parameters = new Operand[ tmp.length + 1 ];
			System.arraycopy( tmp,0, parameters,0, tmp.length );
			parameters[ tmp.length ] = parameter;
			in.peekWhitespace();
			if( in.peekc(',') ) in.peekWhitespace();
			else if( in.peekc(')') ) break;
			else fatal("INVALID_CHAR",")");
		}
		Function func;
		Operand thisref = jsEngine.getVariable("this");
		if( thisref != null ) {
			Object object = null;
			try{ object = thisref.getData().objectValue(); }
			catch (Exception e){}
			// A method of the "this" object with the same name and argument count is used ahead of
			// a script function.
			if( object != null && Method.contain(object, name,parameters.length) )
				return new Method( thisref, name, parameters );
		}
		// Otherwise the engine looks up a function by name and arguments; a failed lookup gives
		// INVALID_FUNCCALL.
		if( (func =jsEngine.getFunctionCall( name, parameters ) ) == null )
			fatal("INVALID_FUNCCALL",name);
		return func;
	}

	//---------------------------------------------------------
	private Operand parseMethodOrProperty( Operand orient, boolean st, boolean write ) 
		throws ScriptException 
	{
		// A name must follow the '.'; '(' makes it a method call with arguments, otherwise it is a
		// property with an optional "[expr]" index.
		String name = in.peekName();
		if( name == null ) fatal("INVALID_CHAR",".");
		Operand parameter;
		Operand index;
		if( in.peekc('(') ) {
			Method method = new Method( orient, name, st );
			in.peekWhitespace();
			// A call with no arguments returns the method as soon as ')' is found.
			if( in.peekc(')') ) return method;
			while(true) {
				parameter = parseExpression(operate_stack.elementCount,
					operand_stack.elementCount,0);
				if( parameter == null ) fatal("INVALID_PARAM",name);
				method.addParameters( parameter );
				in.peekWhitespace();
				if( in.peekc(',') ) in.peekWhitespace();
				else if( in.peekc(')') ) break;
				else fatal("INVALID_CHAR",")");
			}
			return method;
		}
		else {
			index = null;
			if( in.peekc('[') ) {
				in.peekSpace();
				index = parseExpression(operate_stack.elementCount,
					operand_stack.elementCount,0);
				if( index == null ) fatal("INVAILD_PROPERTY_INDEX",name);
				in.peekSpace();
				if( !in.peekc(']') ) fatal("MUSTBE_CHAR","]");
			}
			// The write flag is passed on, so the property knows whether it is an assignment
			// target.
			return new Property(orient,name,index,st,write);
		}
	}
	//------------------------------------------------------------
	private Operand parseConstructer() throws ScriptException {
		// Only objects registered with the engine can be constructed; parentheses are required
		// even with no arguments, as in "new Name()".
		in.peekWhitespace();
		String name = in.peekName();
		if( name == null ) fatal("MUST_VARIABLE_AFTER","new");
		Operand parameter;

		if( !in.peekc('(') ) fatal("INVALID_CHAR","(");
		Object orient = jsEngine.getObjectRefrence( name );
		if( orient == null ) fatal("CANT_NEW_BY",name);
		XData ref;
		if( orient instanceof XData) ref = (XData) orient;
		else ref = new XObject( orient );
		
		// Construction is compiled as a method call on the registered object, with the method name
		// equal to the object's name and st set to true.
		Method method = new Method( new Variable(name,ref), name, true );
		in.peekWhitespace();
		if( in.peekc(')') ) return method;
		while(true) {
			parameter = parseExpression(operate_stack.elementCount,
				operand_stack.elementCount,0);
			if( parameter == null ) fatal("INVALID_PARAM",name);
			method.addParameters( parameter );
			in.peekWhitespace();
			if( in.peekc(',') ) in.peekWhitespace();
			else if( in.peekc(')') ) break;
			else fatal("INVALID_CHAR",")");
		}
		return method;
	}
	//------------------------------------------------------------
	/**
	 * Get its word from XReader.
	 * <BR>The NULL is returned unless it is a word.
	 *
	 * @return				key-word or NULL
	 */
	private String maybeGetName() {
		// Reads an identifier that starts with a letter or '_' and continues with letters, digits
		// or '_'; any other first character is pushed back and gives null.
		char c = in.getc();
		if( !Character.isLetter(c) && c != '_') {
			in.ungetc();
			return null;
		}
		int k = 0;
 		buf[k++] = c;
		while( (c=in.getc()) != '\0' ) {
			if( !Character.isLetterOrDigit(c) && c != '_') {
				in.ungetc();
				break;
			}
			buf[k++] = c;
		}
		return new String(buf,0,k);
	}
	/**
	 * get operate keys.
	 */
	private String maybeGetOperateKey() {
		// Reads the longest operator at the reader: ">>>=", ">>=", "<<=", "&&", "&=", "++" or
		// "+=". Brackets, '?', '~' and ':' are returned as one character. For '|', '&', '-' and
		// '+', '=' is tried before doubling, so "+=" wins over "++".
		char c = in.getc();
		if( c == '(' || c == ')' || c == '['
			|| c == ']' || c == '?' || c == '~' 
			|| c == ':' )
			return String.valueOf(c);
		else if( c == '=' ) {
			// A single '=' or "==" is returned; there is no three-character form.
			return in.peekc('=') ? "==" : "=";
		}
		else if( c == '>' ) {
			buf[0] = c ;
			int i = 1;
			if( in.peekc('>') ){
				buf[i++] = '>' ;
				if( in.peekc('>') )
					buf[i++] = '>' ;
			}
			if( in.peekc('=') )
				buf[i++] = '=' ;
			return new String(buf,0,i);
		}
		else if( c == '<' ) {
			// '<' can be doubled only once, so "<<<" is read as "<<" followed by another operator.
			buf[0] = c ;
			int i = 1;
			if( in.peekc('<') ){
				buf[i++] = '<' ;
			}
			if( in.peekc('=') )
				buf[i++] = '=' ;
			return new String(buf,0,i);
		}
		else if( c == '!' || c == '^' || c == '%' 
				 || c == '*' || c == '/' ) {
			return in.peekc('=') ? String.valueOf(new char[]{c ,'='}) : String.valueOf(c);
		}
		else if( c == '|' || c == '&' || c == '-' || c == '+' ) {
			if( in.peekc('=') )
				return String.valueOf(new char[]{c ,'='}) ;
			return in.peekc(c) ? String.valueOf(new char[]{c ,c}) : String.valueOf(c);
		}
		else {
			// Any other character, such as a digit or letter, is pushed back and null is returned.
			in.ungetc();
			return null;
		}
	}
	
	// labeltable --------------------------------------------------------------------------
	/**
	 * Check whether a label is registered into the table.
	 *
	 * @param	label		LABEL
	 * @return				true if defined
	 */
	boolean definedLabel( String label ) { return labelTable.containsKey(label); }
	/**
	 * To register a label with a position into the table.
	 *
	 * @param	label		LABEL
	 */
	void rigisterLabel(String label) { labelTable.put(label,new Integer(jsEngine.count)); }
	/**
	 * Resolve a label.
	 *<BR>The label is good for a "goto" statement
	 * and a "break" statement and a "Continue" statement.
	 *
	 * @param	first		first statement index
	 * @param	last		end statement index (exclusive)
	 */	
	void resolveLabel(int first, int last) throws ScriptException {
		// For each goto, break and continue in the range that names a label, the name is replaced
		// by the label's statement index as a decimal string. For example, a label registered when
		// count was 7 turns "break outer;" into a reference of "7".
		int type;
		Statement[] statements = jsEngine.statements;
		GotoStatement st;
		Object obj;
		for( int i = first; i < last; i ++ ) {
			type = statements[i].getType();
			if( type == Statement.GOTO ) {
				st = (GotoStatement) statements[i];
				if( st.labelref != null ) {
					obj= labelTable.get(st.labelref);
					// A label missing from the current table is an error, even when the label
					// exists in another function or in the main program.
					if( obj == null ) fatal("UNDEF_LABEL",st.labelref);
					else st.labelref = obj.toString();
				}
			}
			else if( type == Statement.BREAK ) {
				BreakStatement bst = (BreakStatement) statements[i];
				if( bst.labelref != null ) {
					obj= labelTable.get(bst.labelref);
					if( obj == null ) fatal("UNDEF_LABEL",bst.labelref);
					else bst.labelref = obj.toString();
				}
			}
			else if( type == Statement.CONTINUE ) {
				ContinueStatement cst = (ContinueStatement) statements[i];
				if( cst.labelref != null ) {
					obj= labelTable.get(cst.labelref);
					if( obj == null ) fatal("UNDEF_LABEL",cst.labelref);
					else cst.labelref = obj.toString();
				}
			}
		}
	}
	// private ----------------------------------------------------------------------------
	private void extendsBuf() {
		// The buffer grows by 64 characters each time and keeps its contents, so long words and
		// strings can be collected.
		char[] tmp = new char[buf.length + 64];
		System.arraycopy( buf, 0, tmp, 0, buf.length );
		buf = tmp;
	}
	//for parseExpression-------------------------------------------------------------------
	static class OperateStack {
		/**
		 * A growable stack of operator ids; capacity grows by 4, or straight to the needed size if
		 * that is larger.
		 */
		private final synchronized void ensureCapacity(int minCapacity) {
			int oldCapacity = elementData.length;
			if (minCapacity > oldCapacity) {
				int oldData[] = elementData;
				int newCapacity = oldCapacity + 4;
				if (newCapacity < minCapacity) newCapacity = minCapacity;
				elementData = new int[newCapacity];
				System.arraycopy(oldData, 0, elementData, 0, elementCount);
			}
		}
		
		/**
		 * elementCount is the number of live entries; parse methods read it directly as the base
		 * for nested calls.
		 */
		int elementData[] = new int[4];
		int elementCount = 0;

		final boolean isEmpty() {
			return elementCount == 0;
		}
		final int size() { return elementCount; }

		synchronized int push(int item) {
			ensureCapacity(elementCount + 1);
			elementData[elementCount++] = item;
			return item;
		}
		
		synchronized int pop() {
			if( elementCount==0 ) return -1;
			int item = elementData[elementCount-1];
			--elementCount;
			return item;
		}
		
		/**
		 * Pops only above the floor num and otherwise returns -1 without changing the stack: with
		 * five entries and num 3 it pops, with three entries it returns -1.
		 */
		synchronized int pop(int num) {
			if( elementCount <= num ) return -1;
			int item = elementData[elementCount-1];
			--elementCount;
			return item;
		}
		
		/**
		 * Returns -1 when empty; exhaustOperate checks the size before peeking, so it never sees
		 * -1.
		 */
		synchronized int peek() {
			if( elementCount==0 ) return -1;
			return elementData[elementCount-1];
		}
	}
	//for parseExpression-------------------------------------------------------------------
	
	static class OperandStack {
		/**
		 * The same growable stack for operands; an empty pop or peek returns null instead of -1.
		 */
		private final synchronized void ensureCapacity(int minCapacity) {
			int oldCapacity = elementData.length;
			if (minCapacity > oldCapacity) {
				Object oldData[] = elementData;
				int newCapacity = oldCapacity + 4;
				if (newCapacity < minCapacity) newCapacity = minCapacity;
				elementData = new Operand[newCapacity];
				System.arraycopy(oldData, 0, elementData, 0, elementCount);
			}
		}
		
		/**
		 * Slots at or above elementCount may still hold old operands, because clearing only resets
		 * the count.
		 */
		Operand elementData[] = new Operand[4];
		int elementCount = 0;

		final boolean isEmpty() {
			return elementCount == 0;
		}
		final int size() { return elementCount; }

		synchronized Operand push(Operand item) {
			ensureCapacity(elementCount + 1);
			elementData[elementCount++] = item;
			return item;
		}
		
		synchronized Operand pop() {
			if( elementCount==0 ) return null;
			Operand item = elementData[elementCount-1];
			--elementCount;
			return item;
		}
		
		/**
		 * Returns null at or below the floor num; parseExpression relies on this to return null
		 * for an empty expression.
		 */
		synchronized Operand pop(int num) {
			if( elementCount <= num ) return null;
			Operand item = elementData[elementCount-1];
			--elementCount;
			return item;
		}
		
		synchronized Operand peek() {
			if( elementCount==0 ) return null;
			return elementData[elementCount-1];
		}
	}

	// for error --------------------------------------------------------------------------
	/**
	 * Throws a ScriptException wrapping the given exception.
	 * 
	 * @param e The encapsulated exception object, or null.
	 * @throws ScriptException Always
	 */
	protected void fatal( Exception e ) throws ScriptException {
		// Wraps another exception with the reader so the error keeps the current position.
		throw new ScriptException(null,in,e);
	}
	
	/**
	 * Throws a ScriptException with the catalog message of the given id.
	 * 
	 * @param msgID Id of error
	 * @throws ScriptException Always
	 */
	protected void fatal( String msgID ) throws ScriptException {
		// Every fatal overload throws, so the "return" lines after fatal calls in the parser are
		// never reached.
		fatal(msgID,new Object[0]);
	}
	protected void fatal( String msgID, String s ) throws ScriptException {
		fatal(msgID, new Object[] { s });
	}
	protected void fatal( String msgID,  Object[] parameters ) throws ScriptException {
		// The message text comes from the engine's message catalog, with the parameters filled in.
		String msg = JsEngine.msgCatalog.getMessage( msgID,  parameters );
		ScriptException e = new ScriptException(msg,in);
		// The message id is stored on the exception so a CompileExceptionListener can tell errors
		// apart without reading the text.
		e.msgID = msgID;
		throw e;
	}
}
