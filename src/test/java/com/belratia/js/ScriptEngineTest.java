/*
 * Runs the script engine end to end. The caller puts variables into the engine's
 * VariableReference, loads script text through an XReader, executes it, and reads the results back
 * from the same reference. Tests cover control flow, functions chosen by name and parameter count,
 * recursion, expression evaluation, syntax errors reported with their line and message ID, parser
 * refusals, reset, and exact results of built-in methods. Each test takes a new engine from
 * getScriptEngine.
 */
package com.belratia.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belratia.common.io.XReader;
import com.belratia.common.lang.Variable;
import com.belratia.common.lang.VariableReference;
import com.belratia.common.lang.XInteger;
import com.belratia.common.lang.XIntegerSet;
import com.belratia.common.lang.XString;
import com.belratia.common.lang.XStringSet;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ScriptEngineTest {

	/**
	 * The second argument to createReader is null in every test here.
	 */
	private static XReader reader(String text) {
		return XReader.createReader(text.toCharArray(), null);
	}

	/**
	 * name and counter are read by the script but never declared there, so the test supplies them
	 * before loading.
	 */
	private static final String SCRIPT =
		"function add(a, b) {\n"
		+ "\treturn a + b;\n"
		+ "}\n"
		+ "function fact(n) {\n"
		+ "\tvar r = 1;\n"
		+ "\tvar m;\n"
		+ "\tfor (m = 2; m <= n; m++) r = r * m;\n"
		+ "\treturn r;\n"
		+ "}\n"
		+ "// strings and arithmetic\n"
		+ "var greeting = \"Hello, \" + name + '!';\n"
		+ "var same = greeting == \"Hello, World!\";\n"
		+ "var arith = (7 * 6 - 2) / 4 % 7;\n"
		+ "counter = counter * 2;\n"
		+ "var sum = 0;\n"
		+ "var i;\n"
		+ "for (i = 0; i < 10; i++) {\n"
		+ "\tif (i == 3) continue;\n"
		+ "\tif (i == 6) break;\n"
		+ "\tsum += i;\n"
		+ "}\n"
		+ "var w = 0;\n"
		+ "while (true) {\n"
		+ "\tw = w + 2;\n"
		+ "\tif (w >= 8) break;\n"
		+ "}\n"
		+ "var d = 1;\n"
		+ "do {\n"
		+ "\td = d * 3;\n"
		+ "} while (d < 50);\n"
		+ "var sel = 2;\n"
		+ "var sw = \"\";\n"
		+ "switch (sel) {\n"
		+ "\tcase 1: sw = \"one\"; break;\n"
		+ "\tcase 2: sw = \"two\"; break;\n"
		+ "\tdefault: sw = \"other\";\n"
		+ "}\n"
		+ "var sw2 = \"\";\n"
		+ "switch (sel + 5) {\n"
		+ "\tcase 1: sw2 = \"one\"; break;\n"
		+ "\tdefault: sw2 = \"other\";\n"
		+ "}\n"
		+ "var big;\n"
		+ "if (sum > 100) big = \"yes\"; else big = \"no\";\n"
		+ "var n = 0;\n"
		+ "var j;\n"
		+ "for (i = 0; i < 3; i++) {\n"
		+ "\tj = 0;\n"
		+ "\tagain: while (j < 4) {\n"
		+ "\t\tj++;\n"
		+ "\t\tif (j == 2) continue again;\n"
		+ "\t\tn++;\n"
		+ "\t}\n"
		+ "}\n"
		+ "var total = add(fact(4), 10);\n"
		+ "var g = 1;\n"
		+ "goto skip;\n"
		+ "g = 99;\n"
		+ "skip: g = g + 1;\n";

	@Test
	public void scriptRunsOnVariablesPutByCaller() throws Exception {
		ScriptEngine engine = ScriptEngine.getScriptEngine();
		VariableReference vars = engine.getVariableReference();
		vars.putData("name", new XString("World"));
		vars.putData("counter", new XInteger(21));
		engine.loadScripts(reader(SCRIPT));
		assertEquals(ScriptEngine.STATE_READY, engine.getStatus());
		engine.execute();
		assertEquals(ScriptEngine.STATE_TERMINATE, engine.getStatus());

		assertEquals("Hello, World!", vars.getData("greeting").stringValue());
		assertTrue(vars.getData("same").booleanValue());
		// (7 * 6 - 2) / 4 % 7 = 40 / 4 % 7 = 10 % 7 = 3.
		assertEquals(3, vars.getData("arith").intValue());
		// counter = 21 * 2 = 42.
		assertEquals(42, vars.getData("counter").intValue());
		// i = 3 is skipped by continue and break leaves at i = 6, so sum = 12.
		assertEquals(0 + 1 + 2 + 4 + 5, vars.getData("sum").intValue());
		// w rises 2, 4, 6, 8, and the loop breaks at 8.
		assertEquals(8, vars.getData("w").intValue());
		// The do body runs before each test: 3, 9, 27, 81, and it stops once d reaches 81, which
		// is not below 50.
		assertEquals(81, vars.getData("d").intValue());
		assertEquals("two", vars.getData("sw").stringValue());
		// sel + 5 = 7 matches no case, so default sets other.
		assertEquals("other", vars.getData("sw2").stringValue());
		// sum is 12, not over 100.
		assertEquals("no", vars.getData("big").stringValue());
		// continue again re-enters the inner loop, so one of its four passes counts nothing
		assertEquals(9, vars.getData("n").intValue());
		// fact(4) = 24, and add(24, 10) = 34.
		assertEquals(34, vars.getData("total").intValue());
		// goto skips g = 99, so g = 1 + 1.
		assertEquals(2, vars.getData("g").intValue());
		// parameters and function locals stay out of the global variables
		assertFalse(vars.definedVariable("r"));
		assertFalse(vars.definedVariable("a"));
	}

	@Test
	public void evalExpressionReadsVariables() throws Exception {
		ScriptEngine engine = ScriptEngine.getScriptEngine();
		VariableReference vars = engine.getVariableReference();
		vars.putData("x", new XInteger(6));
		vars.putData("s", new XString("ab"));
		// evalExpression needs no loaded script and reads the same variables: 6 * 7 + 3 = 45.
		assertEquals(45, engine.evalExpression("x * 7 + 3").intValue());
		// Adding to a string joins left to right: ab, then 6, then !.
		assertEquals("ab6!", engine.evalExpression("s + x + \"!\"").stringValue());
		assertTrue(engine.evalExpression("x > 5 && s == 'ab'").booleanValue());
		try {
			engine.evalExpression("x + nothing");
			fail("an undefined variable must be refused");
		} catch (ScriptException e) {
			// An unknown name in an expression is refused with UNDEF_VARIABLE.
			assertEquals("UNDEF_VARIABLE", e.getMessageID());
		}
	}

	@Test
	public void syntaxErrorStopsLoadingWithItsLine() throws Exception {
		String text = "var x = 1;\nvar y = 2;\nx = ;\ny = y + 1;\ny = * 2;\n";
		ScriptEngine engine = ScriptEngine.getScriptEngine();
		try {
			engine.loadScripts(reader(text));
			fail("the syntax error must stop loading");
		} catch (ScriptException e) {
			assertEquals(3, e.getLineNumber());
			assertEquals("MUST_ROPRAND", e.getMessageID());
		}
		assertEquals(ScriptEngine.STATE_UNLOAD, engine.getStatus());

		// With a listener every error is reported and loading goes on at the next line.
		final List<ScriptException> heard = new ArrayList<ScriptException>();
		engine = ScriptEngine.getScriptEngine();
		engine.setCompileExceptionListener(new CompileExceptionListener() {
			public void exceptionHappened(ScriptException e) {
				heard.add(e);
			}
		});
		engine.loadScripts(reader(text));
		assertEquals(2, heard.size());
		assertEquals(3, heard.get(0).getLineNumber());
		assertEquals(5, heard.get(1).getLineNumber());
	}

	@Test
	public void parserRulesOnLabelsParametersAndFixedVariables() throws Exception {
		// goto names a label that is never defined.
		assertLoadRefused("var a = 1;\ngoto nowhere;\n", "UNDEF_LABEL");
		// Two parameters share one name.
		assertLoadRefused("function f(p, p) {\n\treturn p;\n}\nvar a = f(1, 2);\n", "DOUBLE_VARIABLE");
		// A function follows main code, which the parser refuses.
		assertLoadRefused("var a = 1;\nfunction f() {\n\treturn 1;\n}\n", "FUNC_MAST_BEFORE");
		// break used in main code outside any loop or switch.
		assertLoadRefused("var a = 1;\nbreak;\n", "CANT_USE_ON_MAIN");
		// a fixed variable (a map parameter or message) cannot be assigned by the script
		ScriptEngine engine = ScriptEngine.getScriptEngine();
		engine.getVariableReference().putFixVariable(new Variable("param", new XString("p")));
		try {
			engine.loadScripts(reader("param = \"q\";\n"));
			fail("assigning a fixed variable must be refused");
		} catch (ScriptException e) {
			// The refusal comes from loadScripts itself, before anything executes.
			assertEquals("CANT_SET_VALUE", e.getMessageID());
		}
	}

	@Test
	public void functionsAreTakenByNameAndParameterCount() throws Exception {
		ScriptEngine engine = ScriptEngine.getScriptEngine();
		engine.loadScripts(reader(
			"function f(a) {\n\treturn a + 1;\n}\n"
			+ "function f(a, b) {\n\treturn a * b;\n}\n"
			+ "function count() {\n\tvar c;\n\tif (c == null) c = 0;\n\tc = c + 1;\n\treturn c;\n}\n"
			+ "var one = f(4);\nvar two = f(4, 5);\n"
			+ "var first = count();\nvar second = count();\n"));
		engine.execute();
		VariableReference vars = engine.getVariableReference();
		// f(4) picks the one-parameter f, giving 4 + 1; f(4, 5) picks the two-parameter one,
		// giving 4 * 5.
		assertEquals(5, vars.getData("one").intValue());
		assertEquals(20, vars.getData("two").intValue());
		// a local starts empty on every call
		assertEquals(1, vars.getData("first").intValue());
		assertEquals(1, vars.getData("second").intValue());
	}

	@Test
	public void recursiveCallKeepsTheCallersValues() throws Exception {
		ScriptEngine engine = ScriptEngine.getScriptEngine();
		engine.loadScripts(reader(
			"function fib(n) {\n\tif (n < 2) return n;\n\treturn fib(n - 1) + fib(n - 2);\n}\n"
			+ "var v = fib(6);\n"));
		engine.execute();
		// fib(6) = 8 only if each call's n survives its nested calls: 0, 1, 1, 2, 3, 5, 8.
		assertEquals(8, engine.getVariableReference().getData("v").intValue());
	}

	@Test
	public void nameBeginningWithElseIsNoElseBranch() throws Exception {
		ScriptEngine engine = ScriptEngine.getScriptEngine();
		// elsewhere begins with the letters else, but it must be read as a new statement, not as
		// an else branch of the if.
		engine.loadScripts(reader(
			"var x = 0;\nvar elsewhere = 0;\nif (x == 0) x = 1;\nelsewhere = 2;\n"));
		engine.execute();
		// The assignment ran, so elsewhere was not swallowed as an else keyword.
		assertEquals(2, engine.getVariableReference().getData("elsewhere").intValue());
		assertEquals(1, engine.getVariableReference().getData("x").intValue());
	}

	@Test
	public void resetClearsScriptValuesButKeepsFixedVariables() throws Exception {
		ScriptEngine engine = ScriptEngine.getScriptEngine();
		VariableReference vars = engine.getVariableReference();
		vars.putFixVariable(new Variable("base", new XInteger(5)));
		engine.loadScripts(reader("var v = base * 3;\n"));
		engine.execute();
		assertEquals(15, vars.getData("v").intValue());
		// reset returns to READY without reloading the script.
		engine.reset();
		assertEquals(ScriptEngine.STATE_READY, engine.getStatus());
		// A script variable stays defined after reset but holds null, while the fixed base keeps
		// 5.
		assertTrue(vars.definedVariable("v"));
		assertTrue(vars.getData("v").isNull());
		assertEquals(5, vars.getData("base").intValue());
		engine.execute();
		// A second execute on the reset engine gives 5 * 3 = 15 again.
		assertEquals(15, vars.getData("v").intValue());
	}

	/**
	 * The test fails if it runs longer than 10 seconds.
	 */
	@Test(timeout = 10000)
	public void builtInMethodsGiveExactResults() throws Exception {
		ScriptEngine engine = ScriptEngine.getScriptEngine();
		engine.loadScripts(reader("var s = \"it's\";\nvar q = s.replace(\"'\", \"''\");\n"
			+ "var a = {1, 2};\nvar avg = a.average();\n"
			+ "var big = Math.round(3000000000);\n"
			+ "var n = \"12\";\nvar scaled = n.deleteDecimalPoint(0);\n"
			+ "var same = {true, false} == {true, true};\n"
			+ "var letters = {\"a\", \"b\"};\n"));
		engine.execute();
		VariableReference vars = engine.getVariableReference();
		// replace turns the single quote into two quotes.
		assertEquals("it''s", vars.getData("q").stringValue());
		// The average of 1 and 2 is 1.5, not a truncated 1.
		assertEquals(1.5, vars.getData("avg").doubleValue(), 0);
		// 3000000000 is beyond int range, and round keeps it as a long.
		assertEquals(3000000000L, vars.getData("big").longValue());
		// deleteDecimalPoint(0) leaves 12 unchanged.
		assertEquals("12", vars.getData("scaled").stringValue());
		// These two boolean sets compare unequal, even though both hold true.
		assertFalse(vars.getData("same").booleanValue());
		// an array literal gives its variable the class of its set type
		assertEquals(XStringSet.class, vars.getVariable("letters").getDataType());
		assertEquals(XIntegerSet.class, vars.getVariable("a").getDataType());
	}

	/**
	 * Takes a fresh engine and expects loadScripts to throw a ScriptException with the given
	 * message ID.
	 */
	private static void assertLoadRefused(String text, String msgID) {
		ScriptEngine engine = ScriptEngine.getScriptEngine();
		try {
			engine.loadScripts(reader(text));
			fail(msgID + " expected");
		} catch (ScriptException e) {
			assertEquals(msgID, e.getMessageID());
		}
	}
}
