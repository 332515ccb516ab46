/*
 * Drives the debug engine over a nine-line script: breakpoints, step, step over, continue and
 * exit, plus commands refused in the wrong status. After each command the test polls until the
 * expected status comes up, and only then reads the current line and the variables. A listener
 * records every status change, and at the end that history is checked against the full expected
 * sequence.
 */
package com.belratia.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belratia.common.io.XReader;
import com.belratia.common.lang.VariableReference;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

public class DebugerTest {

	private static final String SCRIPT =
		"function twice(x) {\n"		// 1
		+ "\treturn x * 2;\n"		// 2
		+ "}\n"						// 3
		+ "var a = 1;\n"			// 4
		+ "var b = 0;\n"			// 5
		+ "b = twice(a);\n"			// 6
		+ "a = a + 10;\n"			// 7
		+ "b = b + 100;\n"			// 8
		+ "a = a + 1000;\n";		// 9

	/**
	 * Polls every 5 ms for up to five seconds and fails with the last status seen, so no line or
	 * variable is read before the engine has halted or ended.
	 */
	private static void awaitStatus(Debuger debuger, int status) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (debuger.getStatus() != status) {
			if (System.currentTimeMillis() > end) {
				fail("status " + status + " expected, still " + debuger.getStatus());
			}
			Thread.sleep(5);
		}
	}

	@Test
	public void breakpointStepStepOverContinueAndExit() throws Exception {
		Debuger debuger = ScriptEngine.getDebugEngine();
		// A synchronized list, since the listener may be called from a thread other than the
		// test's.
		final List<Integer> changes = new Vector<Integer>();
		debuger.addDebugStatusListener(new DebugStatusListener() {
			public void statusChanged(int oldStatus, int newStatus) {
				changes.add(newStatus);
			}
		});
		debuger.loadScripts(XReader.createReader(SCRIPT.toCharArray(), null));
		assertEquals(ScriptEngine.STATE_READY, debuger.getStatus());
		assertTrue(debuger.addBreaker(5));
		assertTrue(debuger.addBreaker(9));
		assertFalse(debuger.addBreaker(3));
		VariableReference vars = debuger.getVariableReference();

		debuger.execute();
		awaitStatus(debuger, ScriptEngine.STATE_STOP);
		assertEquals(5, debuger.getCurrentLine());
		assertEquals(1, vars.getData("a").intValue());

		debuger.step();
		awaitStatus(debuger, ScriptEngine.STATE_STOP);
		assertEquals(6, debuger.getCurrentLine());

		// step goes into the function
		debuger.step();
		awaitStatus(debuger, ScriptEngine.STATE_STOP);
		assertEquals(2, debuger.getCurrentLine());

		// step over leaves it and halts at the next main line
		debuger.stepOver();
		awaitStatus(debuger, ScriptEngine.STATE_STOP);
		assertEquals(7, debuger.getCurrentLine());
		assertEquals(2, vars.getData("b").intValue());

		debuger.continued();
		awaitStatus(debuger, ScriptEngine.STATE_STOP);
		assertEquals(9, debuger.getCurrentLine());
		assertEquals(11, vars.getData("a").intValue());
		assertEquals(102, vars.getData("b").intValue());

		debuger.debugexit();
		awaitStatus(debuger, ScriptEngine.STATE_TERMINATE);
		// debugexit ends the run without recording an exception.
		assertNull(debuger.getLastException());
		// line 9 never ran
		assertEquals(11, vars.getData("a").intValue());

		// Loading passes through LOADING to READY, and every command passes through RUNNING before
		// its next STOP or TERMINATE.
		Integer[] expected = {
			ScriptEngine.STATE_LOADING, ScriptEngine.STATE_READY,
			ScriptEngine.STATE_RUNNING, ScriptEngine.STATE_STOP,		// breakpoint
			ScriptEngine.STATE_RUNNING, ScriptEngine.STATE_STOP,		// step
			ScriptEngine.STATE_RUNNING, ScriptEngine.STATE_STOP,		// step
			ScriptEngine.STATE_RUNNING, ScriptEngine.STATE_STOP,		// stepOver
			ScriptEngine.STATE_RUNNING, ScriptEngine.STATE_STOP,		// continued
			ScriptEngine.STATE_RUNNING, ScriptEngine.STATE_TERMINATE	// debugexit
		};
		assertEquals(Arrays.asList(expected), changes);
	}

	@Test
	public void commandsRefusedInTheWrongStatus() throws Exception {
		Debuger debuger = ScriptEngine.getDebugEngine();
		try {
			// Before loadScripts no command is accepted; the refusal carries message ID
			// CANT_CMD_ON.
			debuger.step();
			fail("step before loading must be refused");
		} catch (ScriptException e) {
			assertEquals("CANT_CMD_ON", e.getMessageID());
		}
		debuger.loadScripts(XReader.createReader(SCRIPT.toCharArray(), null));
		try {
			// continued needs a halted script, but after loading the status is READY.
			debuger.continued();
			fail("continue while not halted must be refused");
		} catch (ScriptException e) {
			assertEquals("CANT_CMD_ON", e.getMessageID());
		}
		// a run without breakpoints goes to the end, and a cleared breakpoint no longer halts
		assertTrue(debuger.addBreaker(7));
		assertTrue(debuger.clearBreaker(7));
		debuger.execute();
		awaitStatus(debuger, ScriptEngine.STATE_TERMINATE);
		assertEquals(1011, debuger.getVariableReference().getData("a").intValue());
	}
}
