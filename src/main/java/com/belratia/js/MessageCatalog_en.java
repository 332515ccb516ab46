/*
 * Holds the English message texts of the script engine and parser and looks them up by id. Lookup
 * is a linear scan over the flat pair table, comparing only the id slots. Message texts keep their
 * numbered placeholders such as {1} and {2} unchanged; getMessage returns them as written.
 */
package com.belratia.js;

import com.belratia.common.lang.MessageCatalog;

/**
 * English messages of the script engine and parser. JsEngine falls back to this catalog when
 * none exists for the user's language.
 */
public final class MessageCatalog_en extends MessageCatalog {

	/**
	 * Flat table of id and message pairs: ids sit at even indexes and each message follows its id.
	 */
	private static String[] msg = {
		"CMD_RUN",			"run",
		"CMD_DEBUGRUN",		"debug run",
		"CMD_CONTINUE",		"continue",
		"CMD_STEP",			"step",
		"CMD_STEPOVER",		"step over",
		"CMD_STOP",			"pause",
		"CMD_TERMINATE",	"terminate",
		"CMD_SET_BREKER",	"set breakpoint",
		"CMD_RES_BREKER",	"clear breakpoint",
		"CMD_CLR_BREKER",	"clear all breakpoints",
		"STATE_UNLOAD",		"no script loaded",
		"STATE_LOADING",	"loading script",
		"STATE_READY",		"ready",
		"STATE_RUNNING",	"running",
		"STATE_STOP",		"paused",
		"STATE_TERMINATE",	"finished",
		"INVALID_CHAR",		"invalid character {1}",
		"INVALID_LABEL",	"invalid label {1}: a reserved word cannot be a label",
		"UNDEF_LABEL",		"label {1} is not defined or is used in the wrong place",
		"CANT_GO_LABEL",	"cannot jump to the given label",
		"MUST_LABEL",		"a label reference is needed after {1}",
		"DOUBLE_LABEL",		"label {1} is defined twice",
		"EMPTY_SCRIPT",		"the script is empty",
		"NON_MAIN",			"at least one main script statement is needed",
		"MUSTBE_CHAR",		"character {1} expected",
		"MUSTBE_CHAR_AFTER","character {2} expected after {1}",
		"MUSTBE_CHAR_END",	"{1} expected at the end of the statement",
		"CANT_USE_ON_MAIN",	"{1} cannot be used in the main program",
		"MUST_USE_ON_MAIN",	"{1} can be used only in the main program",
		"INVALID_CONDITION","invalid condition",
		"MUST_VALUE_AFTER",	"a value is needed after {1}",
		"MUST_VARIABLE_AFTER","a variable is needed after {1}",
		"INVALID_VARIABLE",	"invalid variable name {1}: a reserved word cannot be a variable name",
		"DOUBLE_VARIABLE",	"variable {1} is defined twice",
		"UNDEF_VARIABLE",	"variable {1} is not defined",
		"CANT_SET_VALUE",	"variable {1} cannot be changed",
		"NEED_SET_VALUE",	"variable {1} must be given a value",
		"INVALID_PARAM",	"invalid argument",
		"CANT_FUNC_IN",		"a function cannot be defined inside a function",
		"FUNC_MAST_BEFORE",	"functions must be defined before the main program",
		"MAST_FUNC_NAME",	"a function name is needed",
		"DOUBLE_FUNC",		"function {1} is defined twice",
		"INVALID_FUNCCALL",	"invalid function call {1}, or wrong arguments",
		"INVALID_OPT",		"invalid operator {1}, or wrong use",
		"INVALID_OPRAND",	"invalid operand {1}",
		"INVAILD_PROPERTY_INDEX",	"invalid property index {1}",
		"MUST_LOPT",		"an operator is needed left of {1}",
		"MUST_LOPRAND",		"operator {1} needs a left operand",
		"MUST_ROPRAND",		"operator {1} needs a right operand",
		"CANT_EXOPRAND",	"cannot make an extended operand from variable {1}",
		"UNCH_CONST",		"a constant cannot be changed",
		"INVALID_ASSIGN",	"invalid assignment",
		"INVALID_ARRAY",	"invalid array",
		"INVALID_CONST",	"invalid constant {1}",
		"CANT_NEW_BY",		"cannot create an object of {1}",
		"EXEC_ERROR",		"execution error: {1}",
		"CANT_CMD_ON",		"{2} cannot be done while {1}",
	};

	/**
	 * Finds the first pair whose id matches exactly (case-sensitive), so if an id appeared twice
	 * only its first message would ever be returned; the cost grows with the table size.
	 */
	public String getMessage(String id) {
		// Stepping by two visits only the id slots at even indexes, so message text is never
		// matched as an id.
		for (int i = 0, n = msg.length; i < n; i += 2) {
			// Calling equals on the argument means a null id throws NullPointerException rather
			// than returning null. For example, "STATE_READY" matches at index 24.
			if (id.equals(msg[i])) {
				// The table has an even length, so i + 1 stays in bounds; for index 24 this
				// returns "ready" from index 25.
				return msg[i + 1];
			}
		}
		// An id not in the table yields null, which callers must handle themselves.
		return null;
	}
}
