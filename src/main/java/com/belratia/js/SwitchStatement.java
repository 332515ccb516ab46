/*
 * Holds a switch's condition and its cases in the order they were added, each case pairing a match
 * operand with a start position. getCaseNumber, getMatch and getStartPosition read the cases by
 * index, and defaultPosition starts at -1.
 */
package com.belratia.js;

import com.belratia.common.lang.Operand;

public class SwitchStatement extends BaseStatement {

	Operand	condition;
	Case[] cases	= null;
	int defaultPosition	= -1;
	int endPosition;


	SwitchStatement(int line, Operand condition) {
		super(line);
		this.condition = condition;
	}

	/**
	 * Each call copies into an array one larger, so adding n cases copies O(n²) entries. cases
	 * stays null until the first call, so the index readers need at least one addCase first.
	 */
	void addCase(Operand match, int startPos) {

		int pos;
		if (cases == null) {
			cases = new Case[1];
			pos = 0;
		} else {
			pos = cases.length;
			Case[] tmp = new Case[pos + 1];
			System.arraycopy(cases, 0, tmp, 0, pos);
			cases = tmp;
		}
		cases[pos] = new Case(match, startPos);
	}

	int getCaseNumber() {
		return cases.length;
	}

	Operand getMatch(int index) {
		return cases[index].match;
	}

	int getStartPosition(int index) {
		return cases[index].startpos;
	}

	public int getType() {
		return SWITCH;
	}

	class Case {

		Operand match;
		int startpos;

		Case(Operand match, int startpos) {
			this.match = match;
			this.startpos = startpos;
		}
	}
}
