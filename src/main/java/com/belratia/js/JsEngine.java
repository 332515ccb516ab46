/*
 * Interprets a script that JsParser has turned into a flat array of statements, moving a shared
 * program counter pc through it. Each kind of statement has its own executor. An executor returns
 * null to carry on, "return", "break" or "continue", or a label string that getLabelPosition turns
 * into an index. Block statements run their own index range by calling execute(pc) again, and pass
 * any jump that leaves that range up to their caller. Variables are looked up in the current local
 * table and then in the global one. MyDebuger runs the same loop on a background thread and pauses
 * it with wait/notifyAll.
 */
package com.belratia.js;

import com.belratia.common.io.XReader;
import com.belratia.common.lang.Function;
import com.belratia.common.lang.MessageCatalog;
import com.belratia.common.lang.ObjectManager;
import com.belratia.common.lang.Operand;
import com.belratia.common.lang.Variable;
import com.belratia.common.lang.VariableReference;
import com.belratia.common.lang.XData;
import com.belratia.common.lang.XDataException;
import com.belratia.common.lang.XDataMultipleException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Implements VariableReference itself, so the engine is its own variable scope, and
 * getVariableReference returns this.
 */
public final class JsEngine extends ScriptEngine implements VariableReference {

	public static final String VARIABLE_IGNORECASE = "JSR_IGNORECASE";

	//
	// 	デバッガ関係
	//

	public static final int COMMAND_NON = 0;
	/**
	 * The debugger thread reads these command values through getStatement and waitCommand.
	 * COMMAND_NON means no command is pending.
	 */
	public static final int COMMAND_RUN = 1;
	public static final int COMMAND_DEBUGRUN = 2;
	public static final int COMMAND_CONTINUE = 4;
	public static final int COMMAND_STEP = 8;
	public static final int COMMAND_STEPOVER = 16;
	public static final int COMMAND_STOP = 32;
	public static final int COMMAND_TERMINATE = 64;
	public static final int COMMANDCMD_SETBREKER = 128;
	public static final int COMMAND_RESBREKER = 256;
	public static final int COMMAND_CLR_BREKER = 1024;

	/**
	 * Created lazily by getDebuger. Once it is non-null, execute(int) and FunctionCall fetch every
	 * statement through debuger.getStatement, even in a plain run.
	 */
	private MyDebuger debuger = null;

	/**
	 * Adds a background run loop with pause, step and breakpoint handling. The other methods
	 * delegate to the outer engine.
	 */
	class MyDebuger implements Runnable, Debuger {

		/**
		 * Written by caller threads inside synchronized methods but read by the runner thread in
		 * getStatement and run without the lock, so it is volatile.
		 */
		private volatile int command = COMMAND_NON;
		/**
		 * Set when a debug run or step starts from READY or TERMINATE. run ends its loop as soon
		 * as runner no longer refers to the running thread, and getStatement uses null to mean
		 * that no debug thread has been started.
		 */
		private Thread runner = null;
		private int timer = 0;

		public MyDebuger() {
		}

		public void addDebugStatusListener(
			DebugStatusListener listener) {
			// A listener that is already registered is not added a second time. The Vector's
			// methods are synchronized, so a listener can be added while the runner thread is
			// reporting a status.
			if (!listenerList.contains(listener)) {
				listenerList.add(listener);
			}
		}
		public void removeDebugStatusListener(
			DebugStatusListener listener) {
			listenerList.remove(listener);
		}

		public void setCompileExceptionListener(
			CompileExceptionListener exceptionListner) {
			JsEngine.this.setCompileExceptionListener(exceptionListner);
		}
		public void loadScripts(java.net.URL url)
			throws ScriptException, java.io.IOException {
			loadScripts(XReader.createReader(url, false));
		}
		public void loadScripts(java.io.File file)
			throws ScriptException, java.io.IOException {
			loadScripts(XReader.createReader(file));
		}
		public void loadScripts(InputSource is)
			throws ScriptException, java.io.IOException {
			loadScripts(XReader.createReader(is));
		}
		public void loadScripts(XReader in) throws ScriptException {
			JsEngine.this.loadScripts(in);
		}

		public String getContents() {
			return JsEngine.this.getContents();
		}

		public void reset() {
			JsEngine.this.reset();
		}
		public void init() {
			JsEngine.this.init();
		}

		public int getStatus() {
			return JsEngine.this.getStatus();
		}
		public String getStatusMessage() {
			return JsEngine.this.getStatusMessage();
		}
		public String getPublicId() {
			return JsEngine.this.getPublicId();
		}
		public String getSystemId() {
			return JsEngine.this.getSystemId();
		}

		public int getFirstLine() {
			return JsEngine.this.getFirstLine();
		}
		public int getTotalLines() {
			return JsEngine.this.getTotalLines();
		}

		public VariableReference getVariableReference() {
			return JsEngine.this.getVariableReference();
		}

		public void registerObjectRefrence(String name, Object obj) {
			JsEngine.this.registerObjectRefrence(name, obj);
		}
		public Object getObjectRefrence(String name) {
			return JsEngine.this.getObjectRefrence(name);
		}
		public Object[] getObjectRefrences() {
			return JsEngine.this.getObjectRefrences();
		}

		public void setErrorHandler(ErrorHandler handler) {
			JsEngine.this.setErrorHandler(handler);
		}

		public Exception getLastException() {
			// laseError holds the SAXException that ended the last debug run. continue, step, stop
			// and exit clear it, and so does a script "return".
			return JsEngine.this.laseError;
		}

		/**
		 * Allowed only from READY or TERMINATE. It returns at once, because the script runs on a
		 * daemon thread at minimum priority. From TERMINATE it first calls reset, so variables and
		 * result start empty. In any other state, fatal reports CANT_CMD_ON, which throws unless
		 * an ErrorHandler is set.
		 */
		public synchronized void execute() throws SAXException {
			if (JsEngine.this.status == STATE_READY
				|| JsEngine.this.status == STATE_TERMINATE) {
				if (JsEngine.this.status == STATE_TERMINATE) reset();

				command = COMMAND_DEBUGRUN;
				setStatus(STATE_RUNNING);
				JsEngine.this.pc = JsEngine.this.start;
				runner = new Thread(this);
				runner.setDaemon(true);
				runner.setPriority(Thread.MIN_PRIORITY);
				runner.start();
			} else {
				String statusText = getStatusMessage();
				String commandName = JsEngine.msgCatalog.getMessage("CMD_DEBUGRUN");
				fatal("CANT_CMD_ON", 0, new Object[] {statusText, commandName});
			}
		}
		/**
		 * Allowed only while paused. Setting command before notifyAll matters: waitCommand leaves
		 * its loop only when it sees a command other than NON or STOP.
		 */
		public synchronized void continued() throws SAXException {
			if (JsEngine.this.status == STATE_STOP) {
				command = COMMAND_CONTINUE;
				this.notifyAll();
				setStatus(STATE_RUNNING);
				JsEngine.this.laseError = null;
			} else {
				String statusText = getStatusMessage();
				String commandName = JsEngine.msgCatalog.getMessage("CMD_CONTINUE");
				fatal("CANT_CMD_ON", 0, new Object[] {statusText, commandName});
			}
		}
		/**
		 * From READY or TERMINATE it starts a new run thread with COMMAND_STEP. From STOP it wakes
		 * the paused thread, which then pauses again at the next new source line.
		 */
		public synchronized void step() throws SAXException {
			int tmp = JsEngine.this.status;
			if (tmp == STATE_READY
				|| tmp == STATE_TERMINATE) {
				// reset also sets pc back to start, so the assignment below leaves the same
				// result.
				if (tmp == STATE_TERMINATE) reset();
				command = COMMAND_STEP;
				setStatus(STATE_RUNNING);
				JsEngine.this.pc = JsEngine.this.start;

				runner = new Thread(this);
				runner.setDaemon(true);
				runner.setPriority(Thread.MIN_PRIORITY);
				runner.start();
			} else if (JsEngine.this.status == STATE_STOP) {
				command = COMMAND_STEP;
				this.notifyAll();
				setStatus(STATE_RUNNING);
				JsEngine.this.laseError = null;
			} else {
				String statusText = getStatusMessage();
				String commandName = JsEngine.msgCatalog.getMessage("CMD_STEP");
				fatal("CANT_CMD_ON", 0, new Object[] {statusText, commandName});
			}
		}

		/**
		 * Same entry rules as step. Under COMMAND_STEPOVER, getStatement pauses on breakpoints and
		 * on statements at or after start.
		 */
		public synchronized void stepOver() throws SAXException {
			int tmp = JsEngine.this.status;
			if (tmp == STATE_READY
				|| tmp == STATE_TERMINATE) {
				if (tmp == STATE_TERMINATE) reset();
				command = COMMAND_STEPOVER;
				setStatus(STATE_RUNNING);
				JsEngine.this.pc = JsEngine.this.start;

				runner = new Thread(this);
				runner.setDaemon(true);
				runner.setPriority(Thread.MIN_PRIORITY);
				runner.start();
			} else if (tmp == STATE_STOP) {
				command = COMMAND_STEPOVER;
				this.notifyAll();
				setStatus(STATE_RUNNING);
				JsEngine.this.laseError = null;
			} else {
				String statusText = getStatusMessage();
				String commandName = JsEngine.msgCatalog.getMessage("CMD_STEPOVER");
				fatal("CANT_CMD_ON", 0, new Object[] {statusText, commandName});
			}
		}

		/**
		 * Does not pause immediately. The runner pauses on its next statement fetch, where
		 * waitCommand sets STOP. If the engine is already stopped, the notified waiter treats STOP
		 * like NON and keeps waiting.
		 */
		public synchronized void debugstop() throws SAXException {
			if (JsEngine.this.status == STATE_RUNNING
				|| JsEngine.this.status == STATE_STOP) {
				command = COMMAND_STOP;
				if (JsEngine.this.status == STATE_STOP) this.notifyAll();
				if (JsEngine.this.status != STATE_STOP) setStatus(STATE_RUNNING);
				JsEngine.this.laseError = null;
			} else {
				String statusText = getStatusMessage();
				String commandName = JsEngine.msgCatalog.getMessage("CMD_STOP");
				fatal("CANT_CMD_ON", 0, new Object[] {statusText, commandName});
			}
		}
		/**
		 * Accepted in any status from STATE_READY upward. COMMAND_TERMINATE makes getStatement
		 * hand back an empty ReturnStatement, so the nested executors unwind, run leaves its loop
		 * and the status becomes TERMINATE.
		 */
		public synchronized void debugexit() throws SAXException {
			if (JsEngine.this.status >= STATE_READY) {
				command = COMMAND_TERMINATE;
				if (JsEngine.this.status == STATE_STOP) this.notifyAll();
				if (JsEngine.this.status == STATE_STOP) setStatus(STATE_RUNNING);
				JsEngine.this.laseError = null;
			} else {
				String statusText = getStatusMessage();
				String commandName = JsEngine.msgCatalog.getMessage("CMD_TERMINATE");
				fatal("CANT_CMD_ON", 0, new Object[] {statusText, commandName});
			}
		}

		/**
		 * Marks only the first statement whose source line equals the argument. It returns false
		 * when no statement lies on that line. If an ErrorHandler absorbs the state error, the
		 * search still runs.
		 */
		public boolean addBreaker(int breakPointer) throws SAXException {
			if (JsEngine.this.status < STATE_READY) {
				String statusText = getStatusMessage();
				String commandName = JsEngine.msgCatalog.getMessage("CMD_SET_BREKER");
				fatal("CANT_CMD_ON", 0, new Object[] {statusText, commandName});
			}
			for (int i = 0; i < JsEngine.this.count; i++) {
				BaseStatement st = (BaseStatement)statements[i];
				if (st.line == breakPointer) {
					st.breaker = true;
					return true;
				}
			}
			return false;
		}

		public boolean clearBreaker(int breakPointer) throws SAXException {
			if (JsEngine.this.status < STATE_READY) {
				String statusText = getStatusMessage();
				String commandName = JsEngine.msgCatalog.getMessage("CMD_RES_BREKER");
				fatal("CANT_CMD_ON", 0, new Object[] {statusText, commandName});
			}
			for (int i = 0; i < JsEngine.this.count; i++) {
				BaseStatement st = (BaseStatement)statements[i];
				if (st.line == breakPointer) {
					st.breaker = false;
					return true;
				}
			}
			return false;
		}

		/**
		 * Clears the flag on every loaded statement. Like addBreaker, it needs a status of at
		 * least READY.
		 */
		public void clearAllBreaker() throws SAXException {
			if (JsEngine.this.status < STATE_READY) {
				String statusText = getStatusMessage();
				String commandName = JsEngine.msgCatalog.getMessage("CMD_CLR_BREKER");
				fatal("CANT_CMD_ON", 0, new Object[] {statusText, commandName});
			}
			for (int i = 0; i < JsEngine.this.count; i++) {
				BaseStatement st = (BaseStatement)statements[i];
				st.breaker = false;
			}
		}

		/**
		 * Counts first and fills second, so the array size matches exactly. The entries are
		 * indexes into statements, while addBreaker and isBraker work with source line numbers.
		 * For example, breakpoints on statements 3 and 7 give {3, 7}.
		 */
		public int[] getBreakers() {
			int n = 0;
			for (int i = 0; i < JsEngine.this.count; i++) {
				BaseStatement st = (BaseStatement)statements[i];
				if (st.breaker) n++;
			}
			int[] res = new int[n];
			for (int i = n = 0; i < JsEngine.this.count; i++) {
				BaseStatement st = (BaseStatement)statements[i];
				if (st.breaker) res[n++] = i;
			}
			return res;
		}

		/**
		 * Reports the flag of the first statement on that line, and false when no statement has
		 * that line.
		 */
		public boolean isBraker(int line) {
			for (int i = 0; i < JsEngine.this.count; i++) {
				BaseStatement st = (BaseStatement)statements[i];
				if (line == st.getLine()) return st.breaker;
			}
			return false;
		}

		/**
		 * Returns -1 once pc has moved past the last loaded statement, as it does just before a
		 * run ends.
		 */
		public synchronized int getCurrentLine() {
			if (JsEngine.this.pc < JsEngine.this.count) {
				Statement statement = statements[JsEngine.this.pc];
				return statement.getLine();
			} else {
				return -1;
			}
		}

		/**
		 * Runs on the runner thread. It publishes STOP to the listeners and then blocks until
		 * continued, step, stepOver or debugexit stores a command and calls notifyAll. Exceptions
		 * thrown by wait, including interrupts, are swallowed, and the loop waits again.
		 */
		int waitCommand() {
			synchronized (this) {
				setStatus(STATE_STOP);
				command = COMMAND_NON;
				while (command == COMMAND_NON
					|| command == COMMAND_STOP) {
						try {
							this.wait();
						} catch(Exception e) {
						}
				}
			}
			return command;
		}

		/**
		 * Every statement fetch goes through here so the pause decision happens before the
		 * statement runs. lastExcuteLine stops a second pause on the same source line when one
		 * line holds several statements, unless pc went back to or before lastExcutePc, as on a
		 * loop's next pass.
		 */
		Statement getStatement(int pc) {
			if (runner == null) {	// デバッグモードでは呼び出されない
				JsEngine.this.pc = pc;
				return JsEngine.this.statements[pc];
			} else {
				// cmd stays NON unless the thread paused. After a pause it holds the command that
				// woke it, and only TERMINATE changes what is returned.
				int cmd = COMMAND_NON;
				int line = JsEngine.this.statements[pc].getLine();
				// In a normal debug run, the thread pauses only on breakpoint statements. The
				// line/pc test stops a second pause on a line that has already been entered.
				if (command == COMMAND_DEBUGRUN
					|| command == COMMAND_CONTINUE) {
					Statement st = statements[pc];
					if (st.isBreaker() && (line != lastExcuteLine || pc <= lastExcutePc)) {
						cmd = waitCommand();
					}
				} else if (command == COMMAND_STEP) {
					if (line != lastExcuteLine || pc <= lastExcutePc) {
						cmd = waitCommand();
					}
				} else if (command == COMMAND_STEPOVER) {
					Statement st = statements[pc];
					if (st.isBreaker()) {
						if (line != lastExcuteLine || pc <= lastExcutePc) {
							cmd = waitCommand();
						}
					} else if (pc >= JsEngine.this.start) {
						if (line != lastExcuteLine || pc <= lastExcutePc)
							cmd = waitCommand();
					}
				} else if (command == COMMAND_STOP) {
					cmd = waitCommand();
				} else if (command == COMMAND_TERMINATE) {
					cmd = COMMAND_TERMINATE;
				} else {
					if (pc > JsEngine.this.count) {
						cmd = COMMAND_TERMINATE;
						lastExcuteLine = -1;
						return new ReturnStatement(0, null);
					} else {
						JsEngine.this.pc = pc;
						lastExcuteLine = line;
						lastExcutePc = pc;
						return JsEngine.this.statements[pc];
					}
				}

				// An empty ReturnStatement makes executeReturn yield "return" and leave result
				// unchanged. That string is not numeric, so every block executor passes it upward,
				// and run and FunctionCall stop on it.
				if (cmd == COMMAND_TERMINATE) {
					lastExcuteLine = -1;
					return new ReturnStatement(0, null);
				} else if (pc > JsEngine.this.count) {
					cmd = COMMAND_TERMINATE;
					lastExcuteLine = -1;
					return new ReturnStatement(0, null);
				} else {
					JsEngine.this.pc = pc;
					// Recording the line and index lets later statements on the same line, at
					// higher indexes, run without pausing again.
					lastExcuteLine = line;
					lastExcutePc = pc;
					return JsEngine.this.statements[pc];
				}
			}
		}

		/**
		 * The per-statement loop of a debug run. The statement is fetched through getStatement
		 * before it runs, so a pause happens before any branching.
		 */
		public void run() {
			Thread thisThread = Thread.currentThread();
			laseError = null;
			while (runner == thisThread
				&& JsEngine.this.pc < JsEngine.this.count
				&& command != COMMAND_TERMINATE) {
				String next = null;
				try {
					//
					// 次字句が評価された時に分岐ステートメントなどの場合
					// まだ命令は実行されていない
					// ブレークポイントの判定は分岐処理の前に行わないと
					// 次字句のデバッグ停止時に 1行分のスキップが発生するため
					// ここで、メソッドを間接化している。
					//
					next = JsEngine.this.execute(getStatement(JsEngine.this.pc));
					//
					// デバッグ中ここでＰＣは次字句位置を指しているが、
					// まだ命令は実行されていない。
					//
					if (next == null) {
						// A null result means the executor has already moved pc forward.
						continue;
					} else if (next.equals("return")) {
						//
						// 対象がreturnの時には、エラー状態をクリア
						//
						laseError = null;
						break;
					}
					// Any other string is a jump target. A non-numeric one, such as an unmatched
					// "break", is reported as CANT_GO_LABEL.
					int tmp = getLabelPosition(next);
					if (tmp < 0) {
						Statement st = statements[JsEngine.this.pc];
						int line = st.getLine();
						fatal("CANT_GO_LABEL", line);
					} else {
						JsEngine.this.pc = tmp;
					}
				} catch(SAXException e) {
					// The error ends the run. getLastException exposes it afterwards.
					laseError = e;
					break;
				}
			}
			//
			// Go to STATUS_TERMINATE
			//
			synchronized(this) {
				// Rewinding pc and setting TERMINATE under the debugger's lock keeps this step
				// ordered with the synchronized command methods.
				JsEngine.this.pc = JsEngine.this.start;
				setStatus(STATE_TERMINATE);
			}
		}

	} // end of class MyDebuger

	//
	//	 Debug 機能
	//

	private int lastExcuteLine = -1;
	private int lastExcutePc = -1;

	/**
	 * Shared between MyDebuger's run loop and its command methods. The commands clear it on
	 * resume.
	 */
	Exception laseError;

	//
	//	 国際化対応
	//
	static MessageCatalog msgCatalog;
	static {
		// Chooses the catalog class by language: the user.msg.lang property if it is set,
		// otherwise the default locale's language. For example, "ja" loads
		// com.belratia.js.MessageCatalog_ja. If that fails, MessageCatalog_en is tried. If both
		// fail, the error is printed and the JVM exits with status 1.
		String lang = System.getProperty("user.msg.lang", null);
		if (lang == null) lang = Locale.getDefault().getLanguage();
		String classbase = JsEngine.class.getName();
		int k = classbase.lastIndexOf(".");
		classbase = classbase.substring(0, k+1) + "MessageCatalog_";
		try {
			msgCatalog =
				(MessageCatalog)Class.forName(
						classbase + lang).newInstance();
		} catch(Exception e) {
			try {
				msgCatalog =
					(MessageCatalog)Class.forName(
							classbase + "en").newInstance();
			} catch(Exception e1) {
				System.out.println(e1);
				System.exit(1);
			}
		}
		// Registers the basic data objects, and registers Debug only when it is not already
		// registered, so loading this class a second time does not register it twice.
		ObjectManager.registBasicDataObject();
		if (!ObjectManager.isRegisted(com.belratia.common.io.Debug.class))
			com.belratia.common.io.Debug.registObject();
	}

	//
	//	  スクリプトエンジン状態の外部通知
	//
	private Vector listenerList = new Vector(1);

	/**
	 * Listeners are told only about real changes, and they are called on whichever thread changed
	 * the status. During a debug run, that includes the runner thread.
	 */
	private void setStatus(int newStatus) {
		if (status != newStatus) {
			int oldStatus = status;
			status = newStatus;
			for (int i = 0; i < listenerList.size(); i++) {
				DebugStatusListener listener =
					(DebugStatusListener)listenerList.elementAt(i);
				listener.statusChanged(oldStatus, newStatus);
			}
		}
	}

	//
	//	  VM のインスタンス化
	//
	public static JsEngine getJsRuntime() {
		return new JsEngine();
	}

	//
	//	  スクリプトコード保持機構
	//
	public JsEngine() {
		// A new engine starts UNLOAD with the standard objects registered. A script must be loaded
		// before it can run.
		init();
	}

	/**
	 * Does nothing once initialized is true. Only a failed load clears that flag, and after that
	 * the next call rebuilds the global table, the statement array of capacity 100 and the
	 * function table.
	 */
	public void init() {
		if (!initialized) {
			statements = new Statement[100];
			global = new VariableTable();
			local = null;
			functionTable = new Hashtable(11);
			count = 0; start = 0;
			lastExcuteLine = -1;
			result = null;
			//
			// 標準オブジェクトの登録
			//
			registerObjectRefrence("Date", new com.belratia.common.lang.XDate(null));
			registerObjectRefrence("Math", new com.belratia.common.lang.XMath());
			registerObjectRefrence("Debug", new com.belratia.common.io.Debug());
			initialized = true;
			setStatus(STATE_UNLOAD);
		}
	}

	/**
	 * Keeps the loaded statements and functions but drops the local scope, the global variable
	 * values and the last result. The status goes back to READY only if it is already READY or
	 * later, so UNLOAD and LOADING are left unchanged.
	 */
	public void reset() {
		pc = start; lastExcuteLine = -1;
		local = null;
		global.releaseVariables();
		result = null;
		if (status >= STATE_READY) {
			setStatus(STATE_READY);
		}
	}

	//
	//  実行制御用
	//
	public int getStatus() {
		return status;
	}

	/**
	 * A status value outside the six known states gets the TERMINATE text.
	 */
	public String getStatusMessage() {
		switch (getStatus()) {
		 case STATE_UNLOAD:
				return msgCatalog.getMessage("STATE_UNLOAD");
		 case STATE_LOADING:
				return msgCatalog.getMessage("STATE_LOADING");
		 case STATE_READY:
				return msgCatalog.getMessage("STATE_READY");
		 case STATE_RUNNING:
				return msgCatalog.getMessage("STATE_RUNNING");
		 case STATE_STOP:
				return msgCatalog.getMessage("STATE_STOP");
		 case STATE_TERMINATE:
				return msgCatalog.getMessage("STATE_TERMINATE");
		}
		return msgCatalog.getMessage("STATE_TERMINATE");
	}

	//
	//	  組み込み構文処理用のクラスリファレンスの管理
	//
	private Hashtable refClass = new Hashtable(11);
	/**
	 * Registering a name that already exists replaces the object stored under that name.
	 */
	public void registerObjectRefrence(String name, Object obj) {
		refClass.put(name, obj);
	}
	public Object getObjectRefrence(String name) {
		return refClass.get(name);
	}
	/**
	 * The objects come back in Hashtable enumeration order, not in the order they were registered.
	 */
	public Object[] getObjectRefrences() {
		int n = refClass.size();
		Object[] res = new Object[n];
		Enumeration em = refClass.elements();
		for (int i = 0; em.hasMoreElements(); i++) {
			res[i] = em.nextElement();
		}
		return res;
	}

	//
	//	 実行スクリプトコンテキスト
	//
	private String publicId =  null;
	private String systemId =  null;

	public String getPublicId() {
		return publicId;
	}
	public String getSystemId() {
		return systemId;
	}

	//
	//		スクリプトのコンテキスト位置
	//
	private int firstLine = 0;
	private int totalLines = 0;
	public int getFirstLine() {
		return firstLine;
	}
	public int getTotalLines() {
		return totalLines;
	}

	//
	//		ソースコードリファレンス
	//
	private String contents;
	public String getContents() {
		return contents;
	}

	/**
	 * local is null at top level. FunctionCall swaps in the function's own table for the length of
	 * a call and restores the caller's table afterwards.
	 */
	VariableTable global; //  変数テーブルの設計
	VariableTable local;
	Hashtable functionTable;

	/**
	 * Only the first count entries are valid. Labels and positions are indexes into this array,
	 * and start is where top-level execution begins.
	 */
	Statement[] statements;
	int pc = 0;	// 実行ポインタ　渡しするために
	int count = 0, start = 0;

	// Falseスタートで以降を再度実行しない
	private boolean initialized = false;

	private int status = STATE_UNLOAD;
	/**
	 * Parsing fills statements through appendStatement and functionTable through rigisterFunction.
	 * Both are emptied logically first, by setting count to 0 and clearing the table.
	 * startRemembering makes rememberText return the source text kept for getContents.
	 */
	public void loadScripts(XReader in) throws ScriptException {
		start = 0; count = 0; lastExcuteLine = -1;
		functionTable.clear();
		setStatus(STATE_LOADING);
		publicId = in.getPublicId();
		systemId = in.getSystemId();
		firstLine = in.getLineNumber();
		local = null;
		// setup parser
		JsParser parser = new JsParser(this);
		in.startRemembering();
		try {
			// A parse that returns false puts the engine back to UNLOAD with empty positions. It
			// also clears initialized, so the next init call rebuilds the tables.
			if (!parser.parseScript(in, exceptionListner)) {
				initialized = false;
				start = 0; count = 0; totalLines = 0; firstLine = 0; lastExcuteLine = -1;
				functionTable.clear();
				setStatus(STATE_UNLOAD);
				return;
			}
			// contents is updated only after a successful parse or a thrown error. A parse that
			// returns false leaves the previous text in place.
			contents = in.rememberText();
		} catch(ScriptException e) {
			initialized = false;
			start = 0; count = 0; totalLines = 0; firstLine = 0; lastExcuteLine = -1;
			functionTable.clear();
			setStatus(STATE_UNLOAD);
			contents = in.rememberText();
			throw e;
		}
		// After success, the status is READY, so execute or the debugger can run the script.
		totalLines = in.getLineNumber() - firstLine;
		setStatus(STATE_READY);
	}

	// 文字列から直接評価したい場合のメソッド
	public void parseScripts(String text) throws ScriptException {
		XReader in = XReader.createReader(text.toCharArray(), null);
		// 通常のスクリプトと同じセットアップ処理
		start = 0; count = 0; lastExcuteLine = -1;
		functionTable.clear();
		setStatus(STATE_LOADING);
		publicId = in.getPublicId();
		systemId = in.getSystemId();
		firstLine = in.getLineNumber();
		// setup parser
		JsParser parser = new JsParser(this);
		try {
			if (!parser.parseScript(in, exceptionListner)) {
				initialized = false;
				start = 0; count = 0; totalLines = 0; firstLine = 0; lastExcuteLine = -1;
				functionTable.clear();
				setStatus(STATE_UNLOAD);
				return;
			}
		} catch(ScriptException e) {
			initialized = false;
			start = 0; count = 0; totalLines = 0; firstLine = 0; lastExcuteLine = -1;
			setStatus(STATE_UNLOAD);
			throw e;
		}
		totalLines = in.getLineNumber() - firstLine;
		setStatus(STATE_READY);
	}

	// 文字列からOperandオブジェクトを得たい場合
	public Operand parseExpression(String text)
		throws ScriptException{
		XReader in = XReader.createReader(text.toCharArray(), null);
		JsParser parser = new JsParser(this);
		return parser.parseExpression(in);
	}

	/**
	 * Grows the array by 8 slots, or straight to minCapacity if that is larger: a full array of
	 * 100 becomes 108. Only the count valid entries are copied.
	 */
	private final synchronized void ensureCapacity(int minCapacity) {
		int oldCapacity = statements.length;
		if (minCapacity > oldCapacity) {
			Statement[] oldData = statements;
			int newCapacity = (oldCapacity + 8);
			if (newCapacity < minCapacity) {
				newCapacity = minCapacity;
			}
			statements = new Statement[newCapacity];
			System.arraycopy(oldData, 0, statements, 0, count);
		}
	}

	/**
	 * The statement's index in the array is what numeric labels and block positions refer to.
	 */
	void appendStatement(Statement statement) {
		ensureCapacity(count + 1);
		statements[count++] = statement;
	}

	/**
	 * Labels are decimal statement indexes: "42" gives 42. Any non-numeric string, such as
	 * "break", "continue" or "return", gives -1. Block executors treat -1 as outside their range
	 * and pass the string to their caller.
	 */
	int getLabelPosition(String label) {
		try {
			return Integer.parseInt(label);
		} catch(Exception e) {
		}
		return -1;
	}

	/**
	 * The key combines the name and the number of parameters, for example "add(2)". One name can
	 * therefore have several arities. A duplicate key is refused, and the first definition is
	 * kept.
	 */
	boolean rigisterFunction(FunctionStatement function) {
		String key =
			function.name + '(' +
			String.valueOf(function.getParameterNumber()) + ')';
		if (functionTable.containsKey(key)) return false;
		functionTable.put(key, function);
		return true;
	}

	FunctionStatement getFunction(String name, int num) {
		String key = name + '(' + String.valueOf(num) + ')';
		return (FunctionStatement)functionTable.get(key);
	}

	/**
	 * Returns null when no function matches both the name and the argument count.
	 */
	Function getFunctionCall(String name, Operand parameters[]) {
		String key = name + '(' + String.valueOf(parameters.length) + ')';
		FunctionStatement statement =
			(FunctionStatement)functionTable.get(key);
		if (statement == null) return null;
		return new FunctionCall(statement, parameters);
	}

	/**
	 * A Function operand that binds one parsed function to the argument operands of a call site.
	 * The call runs when getData is called.
	 */
	class FunctionCall extends Function {
		FunctionStatement statement;

		FunctionCall(FunctionStatement statement, Operand[] parameters) {
			super(statement.name); this.statement = statement;
			this.parameters = parameters;
		}

		/**
		 * Evaluates the arguments into the function's own local table, runs statements from
		 * startPosition up to endPosition, then restores the caller's pc and local scope. The
		 * table's values are put back as they were before the call, so a call still running on
		 * the same table (recursion) keeps its own, and result is read and then cleared so it
		 * does not leak into later calls.
		 */
		public XData getData() throws XDataException {
			int savePc = pc;
			VariableTable saveLocal = JsEngine.this.local;
			VariableTable local = statement.localVariables;
			// Only variables with a non-null value are saved, keyed by the Variable object itself,
			// so the values can be written back after the body runs.
			Hashtable saveData = new Hashtable();
			for (Enumeration e = local.keys(); e.hasMoreElements();) {
				Variable v = local.get((String)e.nextElement());
				if (v.getData() != null) saveData.put(v, v.getData());
			}
			// The arguments are evaluated before setLocal, so the argument expressions still see
			// the caller's local scope.
			int n = statement.getParameterNumber();
			for (int i = 0; i < n; i++) {
				Operand op = parameters[i];
				XData data = op.getData();
				statement.repleaceParameter(i, data);
			}
			setLocal(statement.localVariables);
			int startpos = statement.startPosition;
			int endpos = statement.endPosition;
			pc = startpos;
			while (pc < endpos) {
				try {
					String next = null;
					// With a debugger attached, the function body can be paused and stepped like
					// top-level code.
					if (debuger != null) {
						next = execute(debuger.getStatement(pc));
					} else {
						next = execute(pc);
					}
					if (next == null) {
						continue;
					} else if (next.equals("return")
						|| next.equals("exit")) {
						break;
					}
					int pos = getLabelPosition(next);
					if (pos < startpos || pos >= endpos) {
						// A jump to an index outside the function body is reported against the
						// function's declaration line.
						fatal("CANT_GO_LABEL", statement.line);
					} else {
						pc = pos;
					}
				} catch(Exception e) {
					// Any failure, including one raised through fatal, is passed to XData.error.
					XData.error(e, true);
				}
			}
			XData tmp = result;
			result = null;
			// Releasing the values before writing the saved ones back returns the table to its
			// state before the call.
			local.releaseVariables();
			for (Enumeration e = saveData.keys(); e.hasMoreElements();) {
				Variable v = (Variable)e.nextElement();
				v.writeData((XData)saveData.get(v));
			}
			setLocal(saveLocal);
			pc = savePc;
			return tmp;
		}

		public String getEncoding() {
			return null;
		}
	}
	
	/**
	 * Once this has been called, every later run fetches statements through
	 * MyDebuger.getStatement, including a plain execute.
	 */
	public Debuger getDebuger() {
		if (debuger == null) {
			debuger = new MyDebuger();
		}
		return debuger;
	}
	
	/**
	 * A plain run on the calling thread. It needs at least READY and runs every top-level
	 * statement from start until count or a "return".
	 */
	public void execute() throws org.xml.sax.SAXException {
		com.belratia.common.util.BizTranCache.init();
		if (status < STATE_READY) {
			String statusText = getStatusMessage();
			String commandName = msgCatalog.getMessage("CMD_RUN");
			fatal("CANT_CMD_ON", 0, new Object[] {statusText, commandName});
		}
		pc = start;
		setStatus(STATE_RUNNING);
		while (pc < count) {
			String next = execute(pc);
			if (next == null) {
				continue;
			} else if (next.equals("return")) {
				break;
			}
			// Any other returned string must be a numeric label. A non-numeric one, such as a
			// stray "break", is reported as CANT_GO_LABEL.
			int tmp = getLabelPosition(next);
			if (tmp < 0) {
				Statement st = statements[pc];
				int line = st.getLine();
				fatal("CANT_GO_LABEL", line);
			} else {
				pc = tmp;
			}
		}
		// pc is left at start, so the next execute or debug run begins from the top.
		pc = start;		// 最終行を越えている
		setStatus(STATE_TERMINATE);
	}

	/**
	 * Set by executeReturn. FunctionCall reads it and resets it to null after each call, and reset
	 * also clears it.
	 */
	XData result = null;
	public XData getResult() { return result; }

	boolean hasLocal() { return local != null; }

	void setLocal(VariableTable table) { local = table; }

	void releaseLocal() { local = null; }

	//
	//	  VarialbeReference
	//

	public Variable getVariable(String name) {
		// A local variable shadows a global variable of the same name.
		Variable result = ((local != null)? local.get(name) : null);
		return ((result != null)? result : global.get(name));
	}
	public void setVariable(Variable item) {
		// Falls back to the global table when there is no local scope or the local table's set
		// returns false.
		if (local == null || !local.set(item.name, item)) {
			global.set(item.name, item);
		}
	}
	/**
	 * Adds to the innermost scope: the local table inside a call, the global table otherwise.
	 */
	public void putVariable(Variable item) {
		if (local != null) {
			local.put(item.name, item);
		} else {
			global.put(item.name, item);
		}
	}
	/**
	 * Fixed variables always go to the global table, whatever the current scope.
	 */
	public void putFixVariable(Variable item) {
		global.putfix(item.name, item);
	}
	public boolean isFixVariable(Variable item) {
		return global.isfix(item.name);
	}
	public boolean allocateGlobal(Variable item) {
		if (global.containsKey(item.name)) return false;
		global.put(item.name, item);
		return true;
	}
	/**
	 * Duplicates are checked only in the current scope, so a local variable may have the same name
	 * as a global one.
	 */
	public boolean allocateLocal(Variable item) {
		if (local != null) {
			if (local.containsKey(item.name)) return false;
			local.put(item.name, item);
			return true;
		} else {
			if (global.containsKey(item.name)) return false;
			global.put(item.name, item);
			return true;
		}
	}

	public XData getData(String name) {
		Variable v = getVariable(name);
		return ((v == null)? null : v.getData());
	}
	/**
	 * A name that does not exist is ignored here. putData creates the variable instead, in the
	 * innermost scope.
	 */
	public void setData(String name, XData data) {
		Variable v = getVariable(name);
		if (v != null) v.setData(data);
	}
	public void putData(String name, XData data) {
		Variable v = getVariable(name);
		if (v == null) {
			v = new Variable(name, data);
			putVariable(v);
		} else {
			v.setData(data);
		}
	}

	//
	//	  変数空間の内部実装への非公開オプション
	//
	public int localSize() { return ((local == null)? 0 : local.size()); }

	public int globalSize() { return global.size(); }

	//
	//	  変数ブラウズ、デバッグ機能
	//
	public int getLength() {
		// A name that exists both locally and globally is counted twice.
		int n = ((local == null)? 0 : local.size());
		return n + global.size();
	}
	public boolean definedVariable(String name) {
		if (local != null && local.containsKey(name)) return true;
		return global.containsKey(name);
	}

	public String[] localNames() {
		if (local == null) return new String[0];
		int n = local.size();
		String[] result = new String[n];
		int k = 0;
		Enumeration e = local.keys();
		while (e.hasMoreElements()) {
			result[k++] = (String)e.nextElement();
		}
		return result;
	}
	public String[] globalNames() {
		int n = global.size();
		String[] result = new String[n];
		int k = 0;
		Enumeration e = global.keys();
		while (e.hasMoreElements()) {
			result[k++] = (String)e.nextElement();
		}
		return result;
	}
	/**
	 * Local and global names are merged and sorted. A name defined in both scopes appears twice.
	 */
	public String[] names() {
		int n = ((local == null)? 0 : local.size());
		n += global.size();
		String[] result = new String[n];
		int k = 0;
		if (local != null) {
			Enumeration e = local.keys();
			while (e.hasMoreElements()) {
				result[k++] = (String)e.nextElement();
			}
		}
		Enumeration e = global.keys();
		while (e.hasMoreElements()) {
			result[k++] = (String)e.nextElement();
		}
		//sort the return result
		java.util.Arrays.sort(result);
		return result;
	}
	/**
	 * Local variables come first, followed by global ones, each in Hashtable order.
	 */
	public Variable[] getVariables() {
		int n = ((local == null)? 0 : local.size());
		n += global.size();
		Variable[] result = new Variable[n];
		int k = 0;
		if (local != null) {
			Enumeration e = local.keys();
			while (e.hasMoreElements()) {
				String name = (String)e.nextElement();
				result[k++] = local.get(name);
			}
		}
		String name;
		Enumeration e = global.keys();
		while (e.hasMoreElements()) {
	    while (e.hasMoreElements()) {
				name = (String)e.nextElement();
				result[k++] = global.get(name);
	    }
		}
		return result;
	}

	/**
	 * Writes one "name=value" line per variable, each ending in "\n". The value text comes from
	 * XData.dump.
	 */
	public void dumpAllVaribles(java.io.Writer out)
		throws java.io.IOException {
		String eol = "\n";
		Variable[] vs = getVariables();
		for (int i = 0; i < vs.length; i++) {
			Variable v = vs[i];
			out.write(v.name); out.write("="); v.getData().dump(out);
			out.write(eol);
		}
	}

	public VariableReference getVariableReference() {
		return this;
	}

	//
	//	 変数ベース　構文レコード実行手続き
	//
	private String execute(int pc) throws org.xml.sax.SAXException {
		this.pc = pc;
		if (debuger != null) {
			return execute(debuger.getStatement(pc));
		} else {
			return execute(statements[pc]);
		}
	}

	/**
	 * Each executor must move pc forward itself, or jump it. EMPTY, VAR and FUNCTION records are
	 * skipped by a simple increment. An XDataException is turned into a script error through
	 * fatal.
	 */
	private String execute(Statement st) throws org.xml.sax.SAXException {
		int type = st.getType();
		try {
			switch(type) {
			case Statement.EMPTY : {
				pc++; break;
			}
			case Statement.ASSIGN : {
				return executeAssignment((AssignmentStatement)st);
			}
			case Statement.GOTO : {
				return executeGoto((GotoStatement)st);
			}
			case Statement.IFTHEN : {
				return executeIfthen((IfthenStatement)st);
			}
			case Statement.SWITCH : {
				return executeSwitch((SwitchStatement)st);
			}
			case Statement.WHILE : {
				return executeWhile((WhileStatement)st);
			}
			case Statement.FOR : {
				return executeFor((ForStatement)st);
			}
			case Statement.DOWHILE : {
				return executeDoWhile((DoWhileStatement)st);
			}
			case Statement.BREAK : {
				return executeBreak((BreakStatement)st);
			}
			case Statement.CONTINUE : {
				return executeContinue((ContinueStatement)st);
			}
			case Statement.RETURN : {
				return executeReturn((ReturnStatement)st);
			}
			case Statement.VAR : {
				pc++; break;
			}
			case Statement.FUNCTION : {
				pc++; break;
			}
			}
		} catch(XDataException e) {
			fatal(st.getLine(), e);
		} // スクリプト例外はfatalメソッドにより送出されるべき
		return null;
	}

	/**
	 * A ReturnStatement with no expression returns without changing result.
	 */
	private String executeReturn(ReturnStatement st)
		throws org.xml.sax.SAXException {
		if (st.result != null) {
			try {
				result = st.result.getData();
			} catch (XDataException e) {
				fatal(st.getLine(), e);
			}
		}
		return "return"; // END statement
	}

	/**
	 * The finally block moves pc forward even when evaluating or assigning throws. A null target
	 * evaluates the source only for its side effects.
	 */
	private String executeAssignment(AssignmentStatement st)
		throws ScriptException, XDataException {
		try {
			if (st.source != null) {
				XData tmp = st.source.getData();
				if (st.target != null) {
					st.target.setData(tmp);
				}
			}
			return null;
		} finally {
			pc++;
		}
	}

	/**
	 * The statement array is laid out in four parts: the init statements run from initPosition up
	 * to incPosition, the increment from incPosition up to startPosition, the body from
	 * startPosition up to endPosition, and endPosition is the first index after the loop. The
	 * condition is tested before each pass. With i from 0 while i < 3, the body runs three times.
	 */
	private String executeFor(ForStatement st)
		throws org.xml.sax.SAXException {
		// 初期化
		pc = st.initPosition;
		while (pc < st.incPosition) {
			execute(pc);
		}
		try {
			// 1 度目の条件評価
			XData tmpdata = st.condition.getData();
			while (tmpdata.booleanValue()) { // Do loop
				pc = st.startPosition;
				while (pc < st.endPosition) {
					// 中でbreakすることもある
					String next = execute(pc);
					if (next == null) {
						continue;
					}
					int pos = getLabelPosition(next);
					// "break" ends the loop. "continue" leaves the body and goes on to the
					// increment. A label outside the body, "return" included, is handed to the
					// caller.
					if (next.equals("break")) {
						pc = st.endPosition;
						return null;
					} else if (next.equals("continue")) {
						break;
					} else if ((pos < st.startPosition)
						|| (pos >= st.endPosition)) {
						return next;
					} else {
						pc = pos;
					}
				}
				// インクリメント
				for (pc = st.incPosition; pc < st.startPosition;) {
					execute(pc);
				}
				// 変数に変化があったかもしれない
				tmpdata = st.condition.getData();
			}
			return null;
		} finally {
			// Whatever the exit path, pc is left after the loop. A caller that goes on to a
			// returned label sets pc again itself.
			pc = st.endPosition;
		}
	}

	/**
	 * The then part runs from thenPosition up to elsePosition, and the else part from elsePosition
	 * up to endPosition. "break" and "continue" give -1, which is outside both ranges, so they
	 * reach the enclosing loop. If an ErrorHandler absorbs a condition error, the else part runs.
	 */
	private String executeIfthen(IfthenStatement st)
		throws org.xml.sax.SAXException {
		boolean booltmp = false;
		try {
			XData tmpdata = st.condition.getData();
			booltmp = tmpdata.booleanValue();
		} catch (XDataException e) {
			fatal(st.getLine(), e);
		}
		if (booltmp) {
			pc = st.thenPosition;
			while (pc < st.elsePosition) {
				String next = execute(pc);
				if (next == null) {
					continue;
				}
				int tmp = getLabelPosition(next);
				if ((tmp < st.thenPosition)
					|| (tmp >= st.elsePosition)) {
					return next;
				} else {
					pc = tmp;
				}
			}
		} else {
			pc = st.elsePosition;
			while (pc < st.endPosition) {
				String next = execute(pc);
				if (next == null) {
					continue;
				}
				int tmp = getLabelPosition(next);
				if ((tmp < st.elsePosition)
					|| (tmp >= st.endPosition)) {
					return next;
				} else {
					pc = tmp;
				}
			}
		}
		pc = st.endPosition;
		return null;
	}

	/**
	 * The switch value is evaluated once, and the case values are compared in order with equals.
	 * The first match runs from its own start all the way to endPosition, falling through into the
	 * later cases until a "break". For example, with cases at 5 and 8, a match on the first case
	 * runs statement 5 and onward through 8. The default runs only when no case matched.
	 */
	private String executeSwitch(SwitchStatement st)
		throws org.xml.sax.SAXException {
		try {
			XData tmpdata = st.condition.getData();
			int num = st.getCaseNumber();
			for (int i = 0; i < num; i++) {
				Operand match = st.getMatch(i);
				try {
					XData matchdata = match.getData();
					if (matchdata.equals(tmpdata)) {
						// statement execution
						int start = st.getStartPosition(i);
						pc = start;
						while (pc < st.endPosition) {
							String next = execute(pc);
							if (next == null) {
								continue;
							} else if (next.equals("break")) {
								break;
							}
							int tmp = getLabelPosition(next);
							if ((tmp < start)
								|| (tmp >= st.endPosition)) {
								return next;
							} else {
								pc = tmp;
							}
						}
						pc = st.endPosition;
						return null;
					}
				} catch (XDataException e) {
					fatal(st.getLine(), e);
				}
			}
		} catch (XDataException e) {
			fatal(st.getLine(), e);
		}
		if (st.defaultPosition >= 0) {
			// statement execution
			int start = st.defaultPosition;
			pc = start;
			while (pc < st.endPosition) {
				String next = execute(pc);
				if (next == null) {
					continue;
				} else if (next.equals("break")) {
					break;
				}
				int tmp = getLabelPosition(next);
				if ((tmp < start)
					|| (tmp >= st.endPosition)) {
					return next;
				} else {
					pc = tmp;
				}
			}
			pc = st.endPosition;
			return null;
		} else {
			pc = st.endPosition;
			return null;
		}
	}

	/**
	 * The label is only checked here. The loop that receives the returned string moves pc to that
	 * index.
	 */
	private String executeGoto(GotoStatement st)
		throws org.xml.sax.SAXException {
		int tmp = getLabelPosition(st.labelref);
		if (tmp < 0) {
			fatal("CANT_GO_LABEL", st.line);
		}
		return st.labelref;
	}

	/**
	 * The condition is tested before each pass. "break" and "continue" never resolve to a
	 * position, so they always take the out-of-range path, where "break" ends the loop and
	 * "continue" tests the condition again.
	 */
	private String executeWhile(WhileStatement st)
		throws org.xml.sax.SAXException {
		try {
			XData tmpdata = st.condition.getData();
			boolean tmp = tmpdata.booleanValue();
			while (tmp) {
				// statement execution
				pc = st.startPosition;
				while (pc < st.endPosition) {
					// 中でbreakすることもある
					String next = execute(pc);
					if (next == null) {
						continue;
					}
					int pos = getLabelPosition(next);
					if ((pos < st.startPosition)
						|| (pos >= st.endPosition)) {
						if (next.equals("break")) {
							return null;
						} else if (next.equals("continue")) {
							break;
						}
						return next;
					} else {
						pc = pos;
					}
				}
				tmpdata = st.condition.getData();
				tmp = tmpdata.booleanValue();
			}
			return null;
		} finally {
			pc = st.endPosition;
		}
	}

	/**
	 * Like executeWhile, except the body runs once before the condition is first tested.
	 */
	private String executeDoWhile(DoWhileStatement st)
		throws org.xml.sax.SAXException {
		try {
			boolean tmp = true;
			XData tmpdata = null;
			while(tmp) {
				pc = st.startPosition;
				while (pc < st.endPosition) {
					String next = execute(pc);
					if (next == null) {
						continue;
					}
					int pos = getLabelPosition(next);
					if ((pos < st.startPosition)
						|| (pos >= st.endPosition)) {
						if (next.equals("break")) {
							return null;
						} else if (next.equals("continue")) {
							break;
						}
						return next;
					} else {
						pc = pos;
					}
				}
				tmpdata = st.condition.getData();
				tmp = tmpdata.booleanValue();
			}
			return null;
		} finally {
			pc = st.endPosition;
		}
	}

	/**
	 * A labelled break returns its label, so the enclosing executors treat it as a jump. The same
	 * applies to a labelled continue.
	 */
	private String executeBreak(BreakStatement st)
		throws ScriptException {
		if (st.labelref == null) return "break";
		else return st.labelref;
	}

	private String executeContinue(ContinueStatement st)
		throws ScriptException {
		if (st.labelref == null) return "continue";
		else return st.labelref;
	}

	//
	//	   例外イベントハンドリング	オプション
	//
	ErrorHandler handler;
	/**
	 * With a handler set, fatal reports errors instead of throwing them, and execution goes on
	 * after the call that failed.
	 */
	public void setErrorHandler(ErrorHandler handler) {
		this.handler = handler;
	}

	private void fatal(String msgID, int line) throws org.xml.sax.SAXException {
		fatal(msgID, line, new Object[0]);
	}

	private void fatal(String msgID, int line, String s)
		throws org.xml.sax.SAXException {
		fatal(msgID, line, new Object[] {s});
	}

	/**
	 * Builds a ScriptException with the localized message, the script's ids, the given line and
	 * column 0. msgID is kept so callers can tell the kinds of error apart.
	 */
	private void fatal(String msgID, int line, Object[] parameters)
		throws org.xml.sax.SAXException {
		String msg = msgCatalog.getMessage(msgID, parameters);
		ScriptException e =
			new ScriptException(msg, publicId, systemId, line, 0);
		e.msgID = msgID;
		if (handler != null) {
			handler.error(e);
		} else {
			throw e;
		}
	}

	/**
	 * Handles each exception in order. A wrapped ScriptException is rethrown as it is, which skips
	 * the handler and any remaining exceptions. An exception whose isThrowException is false
	 * becomes a warning, or a Debug line when there is no handler. The others go to handler.error
	 * or are thrown, and a throw stops processing of the rest.
	 */
	private void fatal(int line, XDataException e)
		throws org.xml.sax.SAXException {
		XDataException[] exceptions;
		if (e instanceof XDataMultipleException) {
			exceptions = ((XDataMultipleException)e).getExceptions();
		} else {
			exceptions = new XDataException[] {e};
		}
		int n = exceptions.length;
		Exception _e;
		ScriptException _se;
		for (int i = 0; i < n; i++) {
			_e = exceptions[i].getException();
			if (_e instanceof ScriptException) {
				//
				// 構文評価中の例外detail errorが発生
				//
				throw (ScriptException)_e;
			}
			String msg = exceptions[i].getMessage();
			_se = new ScriptException(
				msg, publicId, systemId, line, 0, exceptions[i]);
			boolean throwException = exceptions[i].isThrowException();
			if (!throwException) {
				if (handler != null) {
					handler.warning(_se);
				} else {
					com.belratia.common.io.Debug.println(msg);
				}
			} else if (handler != null) {
				handler.error(_se);
			} else {
				throw _se;
			}
		}
	}

}
