/*
 * Common contract for parsed statements: a type code, the source line and an isBreaker flag.
 */
package com.belratia.js;

public interface Statement {

	int SCRIPT		= -1;
	int EMPTY		= 0;
	int ASSIGN		= EMPTY + 1;
	int GOTO		= EMPTY + 2;
	int IFTHEN		= EMPTY + 3;
	int SWITCH		= EMPTY + 4;
	int WHILE		= EMPTY + 5;
	int FOR			= EMPTY + 6;
	int DOWHILE		= EMPTY + 7;
	int BREAK		= EMPTY + 8;
	int CONTINUE	= EMPTY + 9;
	int RETURN		= EMPTY + 10;
	int VAR			= EMPTY + 11;
	int FUNCTION	= EMPTY + 12;

	/**
	 * KEYS is indexed by type code counted from EMPTY, so "goto" sits at GOTO (2) and "function"
	 * at FUNCTION (12). EMPTY and ASSIGN have empty strings, and SCRIPT (-1) has no entry.
	 */
	static final String[] KEYS = {"", "", "goto", "if", "switch", "while", "for",
							 "do", "break", "continue", "return", "var", "function"};

	int getType();

	int getLine();

	boolean isBreaker();
}
