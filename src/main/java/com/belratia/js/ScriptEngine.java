/*
 * Defines the abstract contract of a script engine together with a factory that chooses the
 * concrete engine. getScriptEngine builds the class named by the script.engine system property, or
 * a JsEngine when none is set, and getDebugEngine asks that engine for its Debuger. Scripts come
 * from a URL, a file or a SAX input source, each turned into an XReader and handed to the abstract
 * loadScripts, and are then run with execute. test1 and test2 show the order the code expects: set
 * variables, load, optionally add a breakpoint, execute, then read results or poll the state
 * codes.
 */
package com.belratia.js;

import com.belratia.common.io.Debug;
import com.belratia.common.io.XReader;
import com.belratia.common.lang.Operand;
import com.belratia.common.lang.VariableReference;
import com.belratia.common.lang.XData;
import com.belratia.common.lang.XDataException;
import com.belratia.common.lang.XString;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;

import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public abstract class ScriptEngine {

	/**
	 * Codes are consecutive from STATE_UNLOAD, so STATE_UNLOAD is 0 and STATE_STOP is 5, which
	 * places STATE_STOP after STATE_TERMINATE in value.
	 */
	public static final int STATE_UNLOAD	= 0;
	public static final int STATE_LOADING	= STATE_UNLOAD + 1;
	public static final int STATE_READY		= STATE_UNLOAD + 2;
	public static final int STATE_RUNNING	= STATE_UNLOAD + 3;
	public static final int STATE_TERMINATE	= STATE_UNLOAD + 4;
	public static final int STATE_STOP		= STATE_UNLOAD + 5;


	/**
	 * スクリプトエンジンファクトリ(script.engine 設定があれば、そのクラスのエンジンを生成し、
	 * なければJSエンジンを返す)
	 */
	public static final ScriptEngine getScriptEngine() {
		String engineClass = System.getProperty("script.engine", null);
		try {
			if (engineClass != null) {
    			// The named class needs an accessible no-argument constructor and must be a
    			// ScriptEngine; a missing class, failed construction or wrong type all land in the
    			// catch block.
    			return (ScriptEngine) Class.forName(engineClass).newInstance();
    		} else {
    			return (ScriptEngine) new JsEngine();
    		}
		} catch (Exception exc) {
			// Any failure prints the exception and ends the JVM with status 1; the return null
			// below is there only because Java requires a return after the try.
			System.out.println(exc);
			System.exit(1);
		}
		return null;
	}

	/**
	 * デバッグスクリプトエンジンファクトリ
	 */
	public static final Debuger getDebugEngine() {
		ScriptEngine engine = getScriptEngine();
		return engine.getDebuger();
	}

	/**
	 * Package-private so subclasses in this package can read it; null until
	 * setCompileExceptionListener is called.
	 */
	CompileExceptionListener exceptionListner = null;

	public void setCompileExceptionListener(CompileExceptionListener exceptionListner) {
		this.exceptionListner = exceptionListner;
	}

	/**
	 * スクリプトをロード
	 */
    public void loadScripts(URL url) throws ScriptException, IOException {
    	loadScripts(XReader.createReader(url, false));
	}

    public void loadScripts(File file) throws ScriptException, IOException {
    	loadScripts(XReader.createReader(file));
	}

	public void loadScripts(InputSource is) throws ScriptException, IOException {
		loadScripts(XReader.createReader(is));
	}

	/**
	 * The three overloads above only convert their source to an XReader, so IOException comes from
	 * opening the source and ScriptException from this loader.
	 */
	public abstract void loadScripts(XReader reader) throws ScriptException;

	public abstract void parseScripts(String scripts) throws ScriptException;

	public abstract Operand parseExpression(String script) throws ScriptException;

	/**
	 * オブジェクトを登録
	 */
	public abstract void registerObjectRefrence(String key, Object obj);

	public abstract Object getObjectRefrence(String key);

	public abstract Object[] getObjectRefrences();

	/**
	 * 式を評価
	 */
	public XData evalExpression(String script) throws XDataException, ScriptException {
		Operand opd = parseExpression(script);
		// A null operand yields XData.XNULL instead of a NullPointerException; otherwise the value
		// comes from Operand.getData, which may throw XDataException.
		return (opd == null)? XData.XNULL: opd.getData();
	}

	public abstract String getContents();

	public abstract void reset();

	public abstract void init();

	public abstract int getStatus();

	public abstract String getStatusMessage();

	public abstract void execute() throws SAXException;

    public abstract String getPublicId();

    public abstract String getSystemId();

    public abstract int getFirstLine();

    public abstract int getTotalLines();

    public abstract VariableReference getVariableReference();

	public abstract void setErrorHandler(ErrorHandler errorHandler);

	protected abstract Debuger getDebuger();

	/**
	 * テスト実行
	 */
	static void main(String[] args) {
		test1();
	}

	static void test1() {
		Debug.enDebug = true;
		ScriptEngine jr = ScriptEngine.getScriptEngine();
		System.out.print(jr.getStatus());
		VariableReference vref = jr.getVariableReference();
		// Variable abc is defined before loading so the script can read it.
		vref.putData("abc", new XString("12345"));
		try {
			jr.loadScripts(new File("Example1.jsp"));
			jr.execute();
			// The writer wraps System.out and buffers output, so the flush is needed for the dump
			// to appear.
			Writer out = new OutputStreamWriter(System.out);
			vref.dumpAllVaribles(out);
			out.flush();
			int i = 0;

		} catch (Exception e) {
			System.out.println(e);
		}
	}

	static void test2() {
		Debug.enDebug = true;
		System.getProperties();
		Debuger jr = ScriptEngine.getDebugEngine();
		System.out.print(jr.getStatus());
		VariableReference vref = jr.getVariableReference();
		vref.putData("abc", new XString("12345"));
		try {
			jr.loadScripts(new File("Example1.jsp"));
			jr.addBreaker(11);
			jr.execute();
			int st;
			while (true) {
				if ((st = jr.getStatus()) == STATE_STOP) {
					break;
				}
				Thread.sleep(100);
			}
			System.out.println(st);
			jr.debugexit();
			while (true) {
				if ((st = jr.getStatus()) == STATE_TERMINATE) {
					break;
				}
				Thread.sleep(100);
			}
			System.out.println(st);


			Writer out = new OutputStreamWriter(System.out);
			vref.dumpAllVaribles(out);
			out.flush();
			int i = 0;

		} catch (Exception e) {
			System.out.println(e);
		}
	}
}
