/*
 * Provides a Swing debugging workspace for a mapping script. It is a horizontal split with input
 * messages on the left and output messages on the right, and it drives a script debug engine
 * against the script editor passed in. review compiles the map document's script into a debug
 * engine and registers the map parameters and each declared message as fixed variables; reload
 * rebuilds the message objects when the declarations change. Run, step, stop and breakpoint
 * commands are Actions tagged with bit flags, and engine status changes are replayed on the event
 * thread to enable the matching flags. Loading, saving and submitting a message document run on a
 * worker thread, and while one runs documentStatus blocks the other commands and disables the
 * toolbar and menu.
 */
package com.belratia.map;

import com.belratia.common.gui.ComboTextFieldEx;
import com.belratia.common.gui.FileOrUrlOpenDialog;
import com.belratia.common.gui.GuiUtils;
import com.belratia.common.gui.ImageLoader;
import com.belratia.common.gui.StatusChangedListener;
import com.belratia.common.gui.TextEditorPanel;
import com.belratia.common.io.Debug;
import com.belratia.common.io.FileEx;
import com.belratia.common.io.XReader;
import com.belratia.common.lang.Variable;
import com.belratia.common.lang.VariableReference;
import com.belratia.common.lang.XData;
import com.belratia.common.lang.XObject;
import com.belratia.common.lang.XString;
import com.belratia.common.util.BizTranCache;
import com.belratia.common.util.Properties;
import com.belratia.js.CompileExceptionListener;
import com.belratia.js.DebugStatusListener;
import com.belratia.js.Debuger;
import com.belratia.js.ScriptEngine;
import com.belratia.js.ScriptErrorHandler;
import com.belratia.js.ScriptException;
import com.belratia.msg.BaseMessage;
import com.belratia.msg.DocumentViewer;
import com.belratia.msg.MessageErrorHandler;
import com.belratia.msg.MessageException;
import com.belratia.msg.MessageFactory;
import com.belratia.msg.VisualMessageFactory;
import com.belratia.msg.xml.XmlMsg;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedWriter;
import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.EditorKit;
import javax.swing.text.PlainDocument;
import javax.swing.text.Segment;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Implements the listener interfaces itself, so one instance is registered on the editor, the
 * viewers and the popup menu. The map document callbacks only flag structure changes, and the next
 * review acts on them.
 */
public class ScriptDebugerPanel extends JSplitPane 
		implements	PopupMenuListener,
					MouseListener,
					FocusListener,
					MapDocument.MapDocListener,
					WorkSpace,
					CompileExceptionListener {

	/**
	 * Command names are the keys into actions and also the names given to toolbar buttons and menu
	 * items. setToobarStatus and setMenuStatus find each component's action by that name, so all
	 * three must stay equal.
	 */
	public static final String	CMD_RUN				= "run";
	public static final String	CMD_STOP			= "stop";
	public static final String	CMD_TERMINATE		= "terminate";
	public static final String	CMD_STEP			= "step";
	public static final String	CMD_STEPOVER		= "stepover";
	public static final String	CMD_BREAK			= "break";
	public static final String	CMD_EVAL			= "eval";
	public static final String	CMD_LOADDOC			= "loaddoc";
	public static final String	CMD_SAVEDOC			= "savedoc";
	public static final String	CMD_SUBMITDOC		= "submitdoc";
	public static final String	CMD_EXITDEBUG		= "exit";

	/**
	 * Each action carries one of these single-bit flags under the LongDescription key.
	 * setActionEnable(int) enables an action only when its bit is set in the given mask; for
	 * example, the step action (8) is enabled only by a mask with bit 8 set.
	 */
	public static final int 	STATE_RUN			= 1;
	public static final int 	STATE_STOP			= 2;
	public static final int 	STATE_TERMINATE		= 4;
	public static final int 	STATE_STEP			= 8;
	public static final int 	STATE_STEPOVER		= 16;
	public static final int 	STATE_BREAK			= 32;
	public static final int 	STATE_EVAL			= 64;
	public static final int 	STATE_LOADDOC		= 128;
	public static final int 	STATE_SAVEDOC		= 256;
	public static final int 	STATE_SUBMITDOC		= 512;
	public static final int 	STATE_EXITDEBUG		= 1024;
	public static final int 	STATE_FIND			= 2048;
	public static final int 	STATE_FINDNEXT		= 4096;

	/**
	 * Enable masks that debugStatusChanged picks for each engine state, tested bitwise against the
	 * STATE_ flags. DOCREADING is also the idle value of documentStatus, which otherwise holds a
	 * DocumentProcessingThread type from 1 to 3.
	 */
	public static final int		UNLOAD				= 0x1CA0;
	public static final int		DOCREADING			= 0;
	public static final int		RUNNING				= 0x406;
	public static final int		STOPPING			= 0x1FFD;
	public static final int		READY				= 0x1FB9;
	public static final int		TERMINATE			= 0x1FF9;

	/**
	 * Toolbar layout in order; "-" adds a separator, and a name without a registered action is
	 * skipped.
	 */
	static String[] toolBarNames = {
		CMD_RUN,
		CMD_STOP,
		CMD_TERMINATE,
		 "-",
		CMD_STEP,
		CMD_STEPOVER,
		 "-",
		CMD_BREAK,
		CMD_EVAL,
		 "-",
		"FINDTEXT",
		CMD_EXITDEBUG
	};

	/**
	 * Menu rows hold the command, its mnemonic letter, the check-box initial state ("Y" selects,
	 * null gives a plain item) and the accelerator as a key code or as "modifiers:keycode".
	 * "2:"+VK_F parses to modifiers 2, which is InputEvent.CTRL_MASK, so FINDTEXT gets Ctrl+F.
	 */
	static String[][] debugMenus = {
		{ CMD_RUN,			"R", null, String.valueOf(KeyEvent.VK_F5)	},
		{ CMD_STOP,			"S", null, null								},
		{ CMD_TERMINATE,	"T", null, null								},
		{ "-",				null, null, null							},
		{ CMD_STEP,			"I", null, String.valueOf(KeyEvent.VK_F10)	},
		{ CMD_STEPOVER,		"O", null, String.valueOf(KeyEvent.VK_F11)	},
		{ "-",				null, null, null							},
		{ CMD_BREAK,		"B", null, String.valueOf(KeyEvent.VK_F9)	},
		{ CMD_EVAL,			"V", null, String.valueOf(KeyEvent.VK_F6)	},
		{ "-",				null, null, null							},
		{ "FINDTEXT",		"F", null, "2:"+KeyEvent.VK_F				},
		{ "REFINDTEXT",		"A", null, String.valueOf(KeyEvent.VK_F3)	},
		{ "-",				null, null, null							},
		{ CMD_LOADDOC,		"L", null, null								},
		{ CMD_SAVEDOC,		"A", null, null								},
		{ CMD_SUBMITDOC,	"M", null, null								},
		{ "-",				null, null, null							},
		{ CMD_EXITDEBUG,	"X", null, null 							}
	};

	private JToolBar		toolBar							= null;
	private JMenu			menu							= null;
	/**
	 * Soft reference to the last file-or-URL dialog, so cmd_load can reuse it until the garbage
	 * collector clears it.
	 */
	Reference				ref								= null;

	private MessagePanel	inputMsgPanel					= null;
	private MessagePanel	outputMsgPanel					= null;
	private TextEditorPanel	scriptEditor					= null;
	/**
	 * Set once the divider has been centred at a real size, so later reviews leave a divider the
	 * user moved alone.
	 */
	private boolean			resized							= false;
	private DropTargetListener	mapFileDropListener			= null;

	/**
	 * Receives the editor status events that editorStatusChanged forwards.
	 */
	private Vector			myStatusChangedListener			= new Vector(1);

	private ToolTipWindow	tipwindow						= null;

	MapDocument				mapDocument						= null;
	Debuger					debugEngine						= null;
	ScriptErrorHandler		scriptErrorHandler				= null;
	/**
	 * Maps message name to BaseMessage. reload reuses these entries, so a loaded document survives
	 * a declaration change; renamed and removed keep the keys in step with the map document.
	 */
	Hashtable				msgTable						= new Hashtable(3); 
	DebugStatusListener		debugStatusListener				= null;
	/**
	 * Non-zero while a DocumentProcessingThread job runs; the commands and the enablement code
	 * compare it with DOCREADING.
	 */
	int						documentStatus					= DOCREADING;

	private Hashtable		actions							= new Hashtable(11);
	/**
	 * Records which pane has focus: 0 none yet, 1 input, 2 output, 3 script editor. With 0, the
	 * toolbar and menu enablement is left untouched.
	 */
	private int				focusPanel						= 0;

	/**
	 * Time of the last reload or successful compile; review compares the declaration segment times
	 * with it.
	 */
	private long			lastModifie						= 0;
	/**
	 * Set by the map document callbacks, so the next review reloads even if no segment time moved.
	 */
	private boolean			msgStructChanged				= false;
	private File			recentFile						= null;
	/**
	 * Holds the most recent compile error reported while loadScripts runs; review throws it
	 * afterwards.
	 */
	private ScriptException	lastCompileException			= null;

	/**
	 * コンストラクタ
	 */
	public ScriptDebugerPanel(	TextEditorPanel scriptEditor,
								DropTargetListener mapFileDropListener ) {
		// The false argument turns off continuous layout while the divider is dragged.
		super(JSplitPane.HORIZONTAL_SPLIT,false);
		setDividerSize(2);
		setBorder(MappingEditor.defaultBorder);
		this.mapFileDropListener = mapFileDropListener;

		inputMsgPanel = new MessagePanel();
		setLeftComponent(inputMsgPanel);
		outputMsgPanel = new MessagePanel();
		setRightComponent(outputMsgPanel);
		// A file dropped on either pane goes to the shared drop listener; viewers created later
		// get their own drop targets in MessagePanel.
		if( mapFileDropListener != null ) {
			new DropTarget(inputMsgPanel, mapFileDropListener);
			new DropTarget(outputMsgPanel, mapFileDropListener);
		}

		this.scriptEditor = scriptEditor;
		// registActions reads the FINDTEXT and REFINDTEXT actions from the editor, so scriptEditor
		// must be assigned first.
		registActions();

		// A single listener serves the panel's whole life; review adds it to each new engine and
		// closeDebugEngine removes it.
		debugStatusListener = new DebugStatusListener() {
			public void statusChanged(int oldStatus, int newStatus) {
				debugStatusChanged(oldStatus,newStatus);
			}
		};
	}

	/**
	 * スクリプトエディタの配置
	 */
	void pleaceScriptEditor() {
		// Hooks the shared editor into this workspace. Editor status events are forwarded to this
		// panel's listeners, clicks and focus on its drag component reach mousePressed and
		// focusGained, and the editor is made read-only while debugging.
		scriptEditor.requestDefaultFocus();
		scriptEditor.addStatusChangedListener(new StatusChangedListener() {
			public void statusChanged(int id, EventObject e) {
				editorStatusChanged(id,e);
			}
		});
		Component c = scriptEditor.getDragComponent();
		c.addMouseListener(this);
		c.addFocusListener(this);
		scriptEditor.setEditable(false);
	}

	/**
	 * スクリプトエディタのリムーブ
	 */
	void removeScriptEditor() {
		scriptEditor.clearStatusChangedListener();
		Component c = scriptEditor.getDragComponent();
		c.removeMouseListener(this);
		c.removeFocusListener(this);
	}

	// ツールバーメッセージペインとスクリプトエディタ間フォーカスの移動。
	public void focusGained(FocusEvent e) {
		// Focus on any descendant is resolved to one of the three panes by setFocusTo.
		Component c = e.getComponent();
		setFocusTo(c);
	}

	private void setFocusTo(Component c) {
		// Walks up the parent chain until it meets a pane; that pane gets selectBorder and the
		// others defaultBorder. An early return when focus stays in the same pane also skips the
		// toolbar and menu refresh, while a component outside all panes walks to null and still
		// refreshes.
		for(;c != null;) {
			if( c == scriptEditor ) {
				if( focusPanel == 3 ) return;
				focusPanel = 3;
				inputMsgPanel.setBorder(MappingEditor.defaultBorder);
				outputMsgPanel.setBorder(MappingEditor.defaultBorder);
				scriptEditor.setBorder(MappingEditor.selectBorder);
				break;
			} else if( c == inputMsgPanel ) {
				if( focusPanel == 1 ) return;
				focusPanel = 1;
				inputMsgPanel.setBorder(MappingEditor.selectBorder);
				outputMsgPanel.setBorder(MappingEditor.defaultBorder);
				scriptEditor.setBorder(MappingEditor.defaultBorder);
				break;
			} else if( c == outputMsgPanel ) {
				if( focusPanel == 2 ) return;
				focusPanel = 2;
				inputMsgPanel.setBorder(MappingEditor.defaultBorder);
				outputMsgPanel.setBorder(MappingEditor.selectBorder);
				scriptEditor.setBorder(MappingEditor.defaultBorder);
				break;
			} else {
				c = c.getParent();
			}
		}

		if( toolBar != null ) {
			setToobarStatus();
		}
		if( menu != null ) {
			setMenuStatus();
		}
	}
	public void focusLost(FocusEvent e) {}

	/**
	 * 2つのペインの比率を等しくする。
	 */
	public void resetDivider() {
		// A ratio of 0.5 gives equal widths only once the pane has a size, which is why review
		// calls this only after width and height pass 20.
		setDividerLocation(0.5);
		validate();
	}

	/**
	 * アクションのエネーブルをセット
	 */
	void setActionEnable(String cmd, boolean b) {
		// Unknown commands are ignored. Buttons and menu items only add the Action as a listener,
		// so its enabled state has to be copied to them by the refresh calls below.
		Action act = (Action)actions.get(cmd);
		if( act == null ) return;
		act.setEnabled(b);
		if( toolBar != null ) {
			setToobarStatus();
		}
		if( menu != null ) {
			setMenuStatus();
		}
	}
	/**
	 * アクションのエネーブルをセット
	 */
	void setActionEnable(int status) {
		// Actions without an Integer flag keep their state. For example, with a mask whose bit 1
		// is clear, the run action is disabled.
		Enumeration em = actions.elements();
		for(;em.hasMoreElements();) {
			Action action = (Action)em.nextElement();
			Integer intv = (Integer)action.getValue("LongDescription");
			if( intv != null ) {
				action.setEnabled( (intv.intValue() & status)!= 0 );
			}
		}
		if( toolBar != null ) {
			setToobarStatus();
		}
		if( menu != null ) {
			setMenuStatus();
		}
	}
	/**
	 * デバッグエンジンの状態変更に合わせてアクションのエネーブルをセット
	 */
	void debugStatusChanged(int oldStatus, int newStatus) {
		// May be called off the event thread. The status and the message are captured now and the
		// UI work is posted with invokeLater. STOP marks the paused line and refreshes the output
		// view. TERMINATE rethrows the engine's last exception into the catch clauses, so a
		// SAXParseException selects its line, while other errors print their toString.
		final int status = newStatus;
		final String statusMessage = debugEngine.getStatusMessage();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				setStatusText(statusMessage);
				// デバッグエンジンの状態: 2=コンパイル済み, 3=実行中, 4=停止, 5=ブレーク中
				if( status == ScriptEngine.STATE_LOADING
					|| status == ScriptEngine.STATE_UNLOAD ) {
					// A loading engine and an unloaded engine share the UNLOAD mask.
					setActionEnable(UNLOAD);
				} else if( status == ScriptEngine.STATE_READY ) {
					setActionEnable(READY);
				} else if( status == ScriptEngine.STATE_RUNNING ) {
					setActionEnable(RUNNING);
				} else if( status == ScriptEngine.STATE_STOP ) {
					setActionEnable(STOPPING);
					markCurrentLine();
					outputMsgPanel.viewResult();
				} else if( status == ScriptEngine.STATE_TERMINATE ) {
					setActionEnable(TERMINATE);
					String msg = null;
					try {
						Exception e = debugEngine.getLastException();
						if( e != null ) {
							throw e;
						} else {
							msg = debugEngine.getStatusMessage();
						}
					} catch(SAXParseException e) {
						scriptEditor.selectLine(e.getLineNumber());
						msg = "<"+e.getLineNumber()+","+e.getColumnNumber()+"> "+e.getMessage();
					} catch(Exception e) {
						msg = e.toString();
					}
					printMessage(msg);
					markCurrentLine();
					outputMsgPanel.viewResult();
				}
			}
		});
		// The error handler reset runs at once on the calling thread, not inside the posted task.
		if( status == ScriptEngine.STATE_TERMINATE ) {
			if( scriptErrorHandler != null ) {
				scriptErrorHandler.reset();
			}
		}
	}
	void setStatusText(String text) {
	}
	/**
	 * ドキュメント処理中か否かを返す。
	 */
	public boolean isDocumentProcessing() {
		// True while a load, save or submit job runs, that is, while documentStatus holds a type
		// from 1 to 3.
		if( documentStatus > 0 ) return true;
		return false;
	}

	/**
	 * アクションのエネーブルをメニューにセット
	 */
	void setMenuStatus() {
		// A menu item is enabled only if its action is enabled and no document job runs, then
		// narrowed by focus. The input pane turns off break, save, submit and find. The output
		// pane turns off break, load and find, and allows submit only when the selected output
		// message has a "connect" property. The editor turns off the three document commands. With
		// focusPanel 0 nothing changes.
		int n = menu.getMenuComponentCount();
		if( focusPanel == 1 ) {
			for(int i=0; i<n; i++) {
				Component c = menu.getMenuComponent(i);
				String name = c.getName();
				if( name == null ) {
					continue;
				} else if( CMD_LOADDOC.equals(name) ) {
					Action action = (Action)actions.get(name);
					c.setEnabled(action!=null && action.isEnabled() && documentStatus==DOCREADING);
				} else if( CMD_BREAK.equals(name) 
					|| CMD_SAVEDOC.equals(name)
					|| CMD_SUBMITDOC.equals(name)
					|| "FINDTEXT".equals(name) ) {
					c.setEnabled(false);
				} else {
					Action action = (Action)actions.get(name);
					c.setEnabled(action!=null && action.isEnabled() && documentStatus==DOCREADING);
				}
			}
		} else if( focusPanel == 2 ) {
			for(int i=0; i<n; i++) {
				Component c = menu.getMenuComponent(i);
				String name = c.getName();
				if( name == null ) {
					continue;
				} else if( CMD_SAVEDOC.equals(name) ) {
					Action action = (Action)actions.get(name);
					c.setEnabled(action!=null && action.isEnabled() && documentStatus==DOCREADING);
				} else if( CMD_SUBMITDOC.equals(name) ) {
					boolean submit = false;
					BaseMessage msg = outputMsgPanel.getSelectedMessage();
					if( msg != null ) {
						String connect = msg.getProperties().getValue("connect"); 
						submit = (connect != null);
					}
					Action action = (Action)actions.get(name);
					c.setEnabled(action!=null && action.isEnabled() && submit && documentStatus==DOCREADING);
				} else if( CMD_BREAK.equals(name) 
					|| CMD_LOADDOC.equals(name)
					|| "FINDTEXT".equals(name) ) {
					c.setEnabled(false);
				} else {
					Action action = (Action)actions.get(name);
					c.setEnabled(action!=null && action.isEnabled() && documentStatus==DOCREADING);
				}
			}
		} else if( focusPanel == 3 ) {
			for(int i=0; i<n; i++) {
				Component c = menu.getMenuComponent(i);
				String name = c.getName();
				if( name == null ) continue;
				if( CMD_LOADDOC.equals(name)
					|| CMD_SAVEDOC.equals(name)
					|| CMD_SUBMITDOC.equals(name)  ) {
					c.setEnabled(false);
				} else {
					Action action = (Action)actions.get(c.getName());
					c.setEnabled(action!=null && action.isEnabled() && documentStatus==DOCREADING);
				}
			}
		}
	}
	/**
	 * アクションのエネーブルをツールボタンにセット
	 */
	void setToobarStatus() {
		// Same rule as setMenuStatus for the toolbar. With a message pane focused, break and find
		// are always off; with the editor focused, each button follows its action. Separators have
		// no name and are skipped.
		int n = toolBar.getComponentCount();
		if( focusPanel == 1 || focusPanel == 2 ) {
			for(int i=0; i<n; i++) {
				Component c = toolBar.getComponent(i);
				String name = c.getName();
				if( name == null ) {
					continue;
				} else if( CMD_BREAK.equals(name) || "FINDTEXT".equals(name) ) {
					c.setEnabled(false);
				} else {
					Action action = (Action)actions.get(name);
					c.setEnabled(action!=null && action.isEnabled() && documentStatus==DOCREADING);
				}
			}
		} else if( focusPanel == 3 ) {
			for(int i=0; i<n; i++) {
				Component c = toolBar.getComponent(i);
				String name = c.getName();
				if( name != null ) {
					Action action = (Action)actions.get(name);
					c.setEnabled(action!=null && action.isEnabled() && documentStatus==DOCREADING);
				}
			}
		}
	}

	/**
	 * 外部エディタからの転送メッセージ.
	 */
	private void editorStatusChanged(int id, EventObject e) {
		// Relays editor events to the listeners registered on this panel, in registration order.
		if( myStatusChangedListener != null ) {
			int n = myStatusChangedListener.size();
			for(int i=0; i<n; i++) {
				StatusChangedListener l = (StatusChangedListener)myStatusChangedListener.elementAt(i);
				l.statusChanged(id,e);
			}
		}
	}
	public void addStatusChangedListener(StatusChangedListener l) {
		myStatusChangedListener.addElement(l);
	}
	public void removeStatusChangedListener(StatusChangedListener l) {
		myStatusChangedListener.removeElement(l);
	}

	/**
	 * コントロールが変更された時TRUEを返す。
	 */
	public boolean isChanged() {
		return scriptEditor.isChanged();
	}
	public void clearChanged() {
		scriptEditor.clearChanged();
	}
	public String getWorkSpaceName() {
		return MappingEditor.WKS_DEBUGER;
	}

	/**
	 * 各エディトに、マップドキュメントをロードする。
	 */
	public void load(MapDocument mapDoc) throws SAXException {
		// Moves the listener from the previous map document to the new one, so an old document's
		// callbacks stop. The messages are built later, by review.
		if( mapDocument != null ) {
			mapDocument.removeMapDocumentListener(this);
		}
		mapDocument = mapDoc;
		mapDocument.addMapDocumentListener(this);
	}
	void closeDebugEngine() {
		// Exits a stopped or running session before dropping the engine. Exceptions are swallowed,
		// so debugEngine always ends up null.
		try {
			if( debugEngine != null ) {
				int status = debugEngine.getStatus();
				if( status == ScriptEngine.STATE_STOP
					|| status == ScriptEngine.STATE_RUNNING ) {
					debugEngine.debugexit();
				}
				if( debugStatusListener != null ) {
					debugEngine.removeDebugStatusListener(debugStatusListener);
				}
			}
		} catch(Exception e) {}
		debugEngine = null;
	}
	void close() {
		// Stops listening, ends the engine, closes each message under its monitor (the same lock
		// DocumentProcessingThread takes), then detaches the editor and the tooltip window's owner
		// listener. A failed close is printed and the loop goes on.
		if( mapDocument != null ) {
			mapDocument.removeMapDocumentListener(this);
		}
		closeDebugEngine();

		Enumeration en = msgTable.elements();
		for(;en.hasMoreElements();) {
			BaseMessage msg = (BaseMessage)en.nextElement();
			try {
				synchronized(msg) {
					msg.close();
				}
			} catch(Exception e) {
				System.err.println(e);
			}
		}
		msgTable.clear();
		removeScriptEditor();

		if( tipwindow != null ) {
			tipwindow.getOwner().removeWindowListener(tipwindow);
			tipwindow.dispose();
			tipwindow = null;
		}
	}


	/**
	 * ドキュメントの再構成（マップドキュメントが変更された時）
	 */
	public void reload() throws SAXException {
		// Rebuilds the message objects from the map's declaration segments. An existing message of
		// the same name is reused, while a new one is created by type with the map parameters;
		// each then gets the declaration's properties, schema and init() again. INPUT messages go
		// to the left panel and any other direction to the right.
		MessageFactory f = MessageFactory.getInstance();
		MapDocument.DeclSegment[] msgdecls = mapDocument.getDeclSegments();
		int n = msgdecls.length;
		Vector inputMsgs  = new Vector();
		Vector outputMsgs = new Vector();
		for(int i=0; i<n; i++) {
			String dir = msgdecls[i].getDirection();
			String msgname = msgdecls[i].getMsgName();
			String msgtype = msgdecls[i].getMsgType();
			try {
				// メッセージドキュメントの作成
				BaseMessage msgmod = (BaseMessage)msgTable.get(msgname);
				if( msgmod == null ) {
					msgmod = f.createMessage(msgtype);
					msgmod.setPrameters(mapDocument.getParameters());
					msgTable.put(msgname,msgmod);
				}
				msgmod.setProperties(msgdecls[i].getProperties());
				msgmod.setEol();
				msgmod.setSchema(msgdecls[i].getSchemaModel());
				msgmod.init();
				if( dir.equals("INPUT") ) {
					inputMsgs.addElement(msgmod);
				} else {
					outputMsgs.addElement(msgmod);
				}
			} catch(SAXParseException e) {
				throw new MessageException(e.getMessage(),
					e.getPublicId(),
					msgname,
					e.getLineNumber(),
					e.getColumnNumber(),
					e.getException());
			} catch(SAXException e) {
				throw new MessageException(e.getMessage(),
					"",
					msgname,
					0,0,e.getException());
			} catch(Exception e) {
				throw new MessageException(e.getMessage(),
					"",
					msgname,
					0,0,e);
			}
		}
		inputMsgPanel.load(inputMsgs);
		outputMsgPanel.load(outputMsgs);

		// Recorded so that review sees no change until a segment is modified again.
		lastModifie = mapDocument.getLastModifie();
		msgStructChanged = false;
	}

	/**
	 * デバッグのブレークポインタの登録
	 */
	public void addAllBreakers() {
		// Engine breakpoints are rebuilt from the editor marks; a line the engine rejects is
		// logged and skipped.
		try {
			debugEngine.clearAllBreaker();
		} catch(Exception e) {
			Debug.println(e.getMessage());
		}
		int[] bks = scriptEditor.getMarks();
		for(int i=0; i<bks.length; i++) {
			try {
				debugEngine.addBreaker(bks[i]);
			} catch(Exception e) {
				Debug.println(e.getMessage());
			}
		}
	}
	/**
	 * ドキュメントが変更された時の移行処理
	 */
	public void saveBack() throws SAXException {
		// Ends a running session when the document is taken back.
		if( debugEngine != null ) {
			cmd_terminate();
		}
	}

	public void exceptionHappened(ScriptException e) {
		if( lastCompileException != null ) {
			String s = "<"+lastCompileException.getLineNumber()
					+","+lastCompileException.getColumnNumber()
					+"> "+lastCompileException.getMessage();
			printMessage(s);
		}
		lastCompileException = e;
	}
	/**
	 * ドキュメントの変更のレビュー
	 */
	public void review() throws SAXException {
		// Prepares a debug session in order: reload if the structure changed, get an engine when
		// needed, publish the variables, compile, restore breakpoints and reset.
		clearMessage();

		boolean scriptchanged = 
			(lastModifie < mapDocument.getScriptSegment().getLastModifie() );
		// The structure counts as changed if a callback flagged it or any declaration segment is
		// newer than lastModifie.
		boolean changed = msgStructChanged;
		if( !changed ) {
			MapDocument.DeclSegment[] msglist = mapDocument.getDeclSegments();
			for(int i=0; i<msglist.length; i++) {
				if( msglist[i].getLastModifie() > lastModifie ) {
					changed = true;
					break;
				}
			}
		}

		if( !resized && getHeight() > 20 && getWidth() > 20 ) {
			resized = true;
			resetDivider();
		}
		if( changed ) {
			reload();
		}
		// A new engine is fetched only on a change or on first use; otherwise the existing engine
		// keeps its listener and error handler.
		if( changed || debugEngine==null ) {
			debugEngine = ScriptEngine.getDebugEngine();
			debugEngine.setCompileExceptionListener(this);
			debugEngine.addDebugStatusListener(debugStatusListener);
			scriptErrorHandler = new ScriptErrorHandler();
			debugEngine.setErrorHandler(scriptErrorHandler);
		}
		VariableReference vars = debugEngine.getVariableReference();

		// パラメータの登録
		Properties params = mapDocument.getParameters();
		// Each map parameter becomes a fixed string variable under its own name, and the loop
		// below adds each cached message as an object variable under its message name.
		int n = params.getSize();
		for(int i=0; i<n; i++) {
			String pn = params.getName(i);
			String pv = params.getValue(i);
			vars.putFixVariable(new Variable(pn,new XString(pv)));
		}
		// Register message
		Enumeration em = msgTable.elements();
		for(;em.hasMoreElements();) {
			BaseMessage msg = (BaseMessage)em.nextElement();
			vars.putFixVariable(new Variable(msg.getMsgName(),new XObject(msg)));
		}

		// スクリプトロード(debug_compile)
		MapDocument.ScriptSegment doc = mapDocument.getScriptSegment();
		Segment se = doc.getDocumentSegment();
		XReader in = XReader.createReader(se.array,se.offset,se.count,null);
		// Cleared before loading, so only an error from this compile is thrown.
		lastCompileException = null;
		debugEngine.loadScripts(in);
		if( lastCompileException != null ) {
			ScriptException tmp = lastCompileException;
			lastCompileException = null;
			throw tmp;
		}
		printMessage(MappingException.getMessage("CP_SUCCESS"));
		// 更新日時のセット
		lastModifie = mapDocument.getScriptSegment().getLastModifie();
		
		// lastModifie is updated above only after a successful compile, because a thrown error
		// skips it. Breakpoints are added after the script is loaded and before the engine is
		// reset.
		addAllBreakers();
		
		debugEngine.reset();
		scriptEditor.requestFocus();
	}

	private Frame getFrame() {
		// Returns the nearest Frame ancestor or null; it owns the tooltip window.
		Container parent = this;
		while(parent!=null) {
			if( parent instanceof Frame ) break;
			parent = parent.getParent();
		}
		if( parent != null ) {
			return (Frame)parent;
		} else {
			return null;
		}
	}


	/**
	 *  マウスが押された時、左ボタン以外であればメニューを表示する。
	 *  Ctrl+左ボタンであれば選択語の変数値をツールチップで表示する。
	 */
	public void mousePressed(MouseEvent e) {
		// A non-left button opens the debug menu's own popup at the mouse, and the popup listener
		// gives the popup back to the menu afterwards. Ctrl with the left button on the editor
		// dumps the selected word's variable into the tooltip window. An unknown variable, null
		// data or a failed dump leaves any tooltip as it is, and no selection hides it.
		setFocusTo(e.getComponent());
		if( (e.getModifiers() & MouseEvent.BUTTON1_MASK) == 0 ) {
			if( e.getSource() == scriptEditor.getDragComponent() ) {
				scriptEditor.requestFocus();
				JPopupMenu popmenu = getMenu().getPopupMenu();
				popmenu.addPopupMenuListener(this);
				setMenuStatus();
				popmenu.show(e.getComponent(),e.getX(),e.getY());
			} else {
				JPopupMenu popmenu = getMenu().getPopupMenu();
				popmenu.addPopupMenuListener(this);
				setMenuStatus();
				popmenu.show(e.getComponent(),e.getX(),e.getY());
			}
		} else if( debugEngine != null
				&& e.getSource() == scriptEditor.getDragComponent()
				&& e.isControlDown()
		) {
			String s = scriptEditor.getSelectWord();
			if( s == null ) {
				hideToolTipWindow();
			} else {
				Variable variable = debugEngine.getVariableReference().getVariable(s);
				if( variable == null ) return;
				XData data = variable.getData();
				if( data == null || data.isNull() ) return;
				StringWriter sw = new StringWriter();
				try {
					data.dump(sw);
				} catch(Exception e1) {
					return;
				}
				showToolTipWindow(e.getComponent(), e.getX(), e.getY(), sw.toString());
			}
		}
	}
	public void mouseClicked(MouseEvent e) {}
	/**
	 * Releasing any button hides the tooltip, so it shows only while the button is held.
	 */
	public void mouseReleased(MouseEvent e) {
		hideToolTipWindow();
	}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}

	/**
	 *  Popup メニューが閉じられた時、インボーカをメニューに戻す。
	 */
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {}
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		// The JMenu's popup was shown with another invoker, and restoring it keeps the menu
		// usable. Removing the listener stops copies piling up, since mousePressed adds it on
		// every press.
		JPopupMenu popmenu = (JPopupMenu)e.getSource();
		popmenu.setInvoker(menu);
		popmenu.removePopupMenuListener(this);
	}
	public void popupMenuCanceled(PopupMenuEvent e) {}
	 
	/**
	 *  アプリケーションバー、メニューバーカスタマイズ用関数
	 *  アプリケーションバーの取得
	 */
	public JToolBar getToolBar() {
		// Built once on first request; while toolBar stays null, the status refreshes skip it.
		if( toolBar == null ) {
			toolBar = createToolbar(toolBarNames);
		}
		return toolBar;
	}
	/**
	 *  メニューバーの取得
	 */
	public JMenu getMenu() {
		if( menu == null ) {
			menu = creatMenu(debugMenus);
		}
		return menu;
	}

	/**
	 *  メッセージ選択項目イベント
	 *  id		: ドキュメントID
	 *  line	: 行番号、0以下の場合は行を選択しない
	 */
	public void messageItemSelected(String id, int line){
		// A line of zero or less leaves the editor selection alone.
		if(line>0){
			scriptEditor.selectLine(line);
		}
	}

	/**
	 * クリア。
	 */
	void clearMessage() {
	}
	void printMessage(String msg) {
	}

	/**
	 * アプリケーションバーの作成
	 */
	private JToolBar createToolbar(String[] names) {
        // A button with an icon shows no text, and the ShortDescription becomes its label only
        // when the icon is missing. Each button keeps the command as its name so setToobarStatus
        // can find its action. setRequestFocusEnabled(false) keeps a click from taking focus away
        // from the pane the command acts on.
        JToolBar toolbar = new JToolBar();
		toolbar.setMargin(MappingEditor.toolBarInsets);
		toolbar.setFloatable(false);
		int n = names.length;
		for(int i=0; i<n; i++) {
			if( names[i].equals("-") ) {
				toolbar.addSeparator();
			} else {
				Action act = (Action)actions.get(names[i]);
				if( act == null ) continue;
				ImageIcon icon = (ImageIcon)act.getValue("SmallIcon");
				String lab = null;
				if( icon == null ) {
					lab = (String)act.getValue("ShortDescription");
				}
				JButton bt = new JButton(lab,icon) {
					// Centres the button vertically within the toolbar's layout.
					public float getAlignmentY() { return (float)0.5; }
				};
				bt.setRequestFocusEnabled(false);
				bt.setMargin( (icon == null)? 
						MappingEditor.toolBarTextButtonInsets :
						MappingEditor.toolBarImgButtonInsets );
				bt.setName(names[i]);
				bt.setToolTipText((String)act.getValue("ShortDescription"));
				bt.addActionListener(act);
				toolbar.add(bt);
				bt.setName(names[i]);
			}
		}
		return toolbar;
	}

	/**
	 * メニューの作成
	 */
	private JMenu creatMenu(String[][] items) {
		// Makes sure the title shows the mnemonic letter by appending "(D)" when the text has no
		// D.
		String s = MappingException.getMessage("MENU_DEBUG");
		if( s.indexOf("D") < 0 ) {
			s += "(D)";
		}
        JMenu menu = new JMenu(s);
		menu.setMnemonic('D');
		Font font1 = menu.getFont();
		Font font = new Font(font1.getName(),Font.PLAIN,12);
		menu.setFont(font);
		for(int i=0; i<items.length; i++) {
			String itemname = items[i][0];
			if( itemname.equals("-") ) {
				menu.addSeparator();
			} else {
				Action act = (Action)actions.get(itemname);
				String dec = (String)act.getValue("ShortDescription");
				// The mnemonic letter is appended in parentheses unless the description already
				// contains it; a description without R becomes "…(R)".
				if( items[i][1] != null && dec.indexOf(items[i][1])<0 ) {
					dec += ("(" + items[i][1] + ")");
				}
				JMenuItem menuItem = 
					( items[i][2] == null )
					? new JMenuItem(dec)
					: new JCheckBoxMenuItem(dec);
				menuItem.setName(itemname);
				menu.add(menuItem);
				ImageIcon icon = (ImageIcon)act.getValue("SmallIcon");
				// When the action has no icon, ImageLoader's empty.gif fills the icon slot.
				if( icon == null ) {
					icon = ImageLoader.load("empty.gif","");
				}
				menuItem.setIcon(icon);
				menuItem.setHorizontalTextPosition(SwingConstants.RIGHT);
				menuItem.addActionListener(act);
				if( items[i][1] != null ) {
					menuItem.setMnemonic(items[i][1].charAt(0));
				}
				if( items[i][2] != null ) {
					menuItem.setSelected(items[i][2].equals("Y"));
				}
				if( items[i][3] != null ) {
					// Accelerator text that cannot be parsed is ignored, and the item keeps no
					// accelerator.
					try {
						s = items[i][3];
						int k = s.indexOf(":");
						if( k >= 0 ) {
							int mask = Integer.parseInt(s.substring(0,k));
							int keyid = Integer.parseInt(s.substring(k+1));
							menuItem.setAccelerator(KeyStroke.getKeyStroke(keyid,mask));
						} else {
							int keyid = Integer.parseInt(s);
							menuItem.setAccelerator(KeyStroke.getKeyStroke(keyid,0));
						}
					} catch(Exception e) {
					}
				}
				menuItem.setFont(font);
			}
		}
		return menu;
	}

	/**
	 * run
	 */
	void cmd_run() {
		// From STOP, run continues. From READY or TERMINATE it starts a fresh execution only if
		// every input message is loaded, after resetting the cache, the messages and the output
		// documents. Other states do nothing, as do a missing engine or a running document job.
		try {
			if( debugEngine == null || documentStatus>0 ) {
				return;
			}
			int status = debugEngine.getStatus();
			if( status == ScriptEngine.STATE_STOP ) {
				debugEngine.continued();
				return;
			} else if( status == ScriptEngine.STATE_READY ) {
				if( !inputMsgPanel.checkReady() ) return;
				BizTranCache.init();
				clearMessage();
				outputMsgPanel.resetDocument();
				debugEngine.execute();
				return;
			} else if( status == ScriptEngine.STATE_TERMINATE ) {
				if( inputMsgPanel.checkReady() ) {
					BizTranCache.init();
					clearMessage();
					outputMsgPanel.resetDocument();
					debugEngine.execute();
				} else {
					return;
				}
			}
		} catch(SAXParseException e) {
			// A parse error selects its line in the editor; every error is only logged.
			scriptEditor.selectLine(e.getLineNumber());
			Debug.println("<"+e.getLineNumber()+","+e.getColumnNumber()+"> "+e.getMessage());
		} catch(Exception e) {
			Debug.println(e.toString());
		}
	}

	void markCurrentLine() {
		int s = debugEngine.getStatus();
		if( s != ScriptEngine.STATE_STOP && s != ScriptEngine.STATE_READY ) {
			scriptEditor.moveLineMark(0);
		} else {
			scriptEditor.moveLineMark(debugEngine.getCurrentLine());
		}
	}
	void clearMarkLine() {
		scriptEditor.moveLineMark(0);
	}

	/**
	 * stop
	 */
	void cmd_stop() {
		try {
			// Only a running script can be stopped.
			int status = debugEngine.getStatus();
			if( status == ScriptEngine.STATE_RUNNING ) {
				debugEngine.debugstop();
			}
		} catch(SAXParseException e) {
			scriptEditor.selectLine(e.getLineNumber());
			Debug.println("<"+e.getLineNumber()+",0> "+e.getMessage());
		} catch(Exception e) {
			Debug.println(e.getMessage());
		}
	}
	/**
	 * terminate
	 */
	void cmd_terminate() {
		if( debugEngine == null ) return;
		try {
			// Exits only a stopped or running session; a READY or TERMINATE engine is left alone.
			int status = debugEngine.getStatus();
			if( status == ScriptEngine.STATE_STOP
				|| status == ScriptEngine.STATE_RUNNING ) {
				debugEngine.debugexit();
			}
		} catch(SAXParseException e) {
			scriptEditor.selectLine(e.getLineNumber());
			Debug.println("<"+e.getLineNumber()+",0> "+e.getMessage());
		} catch(Exception e) {
			Debug.println(e.getMessage());
		}
	}
	/**
	 * step
	 */
	void cmd_step() {
		// Same state rules as cmd_run, except that STOP advances one step and a fresh start begins
		// in single-step.
		try {
			if( debugEngine == null || documentStatus>0 ) {
				return;
			}
			int status = debugEngine.getStatus();
			if( status == ScriptEngine.STATE_STOP ) {
				debugEngine.step();
				return;
			} else if( status == ScriptEngine.STATE_READY ) {
				if( !inputMsgPanel.checkReady() ) return;
				BizTranCache.init();
				clearMessage();
				outputMsgPanel.resetDocument();
				debugEngine.step();
				return;
			} else if( status == ScriptEngine.STATE_TERMINATE ) {
				if( inputMsgPanel.checkReady() ) {
					BizTranCache.init();
					clearMessage();
					outputMsgPanel.resetDocument();
					debugEngine.step();
				} else {
					return;
				}
			}
		} catch(SAXParseException e) {
			scriptEditor.selectLine(e.getLineNumber());
			Debug.println("<"+e.getLineNumber()+",0> "+e.getMessage());
		} catch(Exception e) {
			Debug.println(e.toString());
		}
	}
	/**
	 * stepover
	 */
	void cmd_stepover() {
		// Same as cmd_step, using stepOver.
		try {
			if( debugEngine == null || documentStatus>0 ) {
				return;
			}
			int status = debugEngine.getStatus();
			if( status == ScriptEngine.STATE_STOP ) {
				debugEngine.stepOver();
				return;
			} else if( status == ScriptEngine.STATE_READY ) {
				if( !inputMsgPanel.checkReady() ) return;
				BizTranCache.init();
				clearMessage();
				outputMsgPanel.resetDocument();
				debugEngine.stepOver();
				return;
			} else if( status == ScriptEngine.STATE_TERMINATE ) {
				if( inputMsgPanel.checkReady() ) {
					BizTranCache.init();
					clearMessage();
					outputMsgPanel.resetDocument();
					debugEngine.stepOver();
				} else {
					return;
				}
			}
		} catch(SAXParseException e) {
			scriptEditor.selectLine(e.getLineNumber());
			Debug.println("<"+e.getLineNumber()+",0> "+e.getMessage());
		} catch(Exception e) {
			Debug.println(e.toString());
		}
	}
	/**
	 * eval
	 */
	void cmd_eval() {
		// Opens the evaluation viewer for the selected word, owned by the enclosing Frame or
		// Dialog, or by a new JFrame when there is none. It is centred over that window: an
		// 800x600 window and a 400x300 viewer give an offset of (200,150) from the window's
		// corner.
		String s = scriptEditor.getSelectWord();
		VariableReference ref = debugEngine.getVariableReference();
		EvalViewer viewer = null;
		Window window = SwingUtilities.windowForComponent(this);
		if( window instanceof Frame ) {
			viewer = new EvalViewer((Frame)window,ref,s);
		} else if( window instanceof Dialog ) {
			viewer = new EvalViewer((Dialog)window,ref,s);
		} else {
			window = new JFrame();
			viewer = new EvalViewer((Frame)window,ref,s);
		}
		Point p = window.getLocation();
		p.translate((window.getWidth()-viewer.getWidth())/2,
					(window.getHeight()-viewer.getHeight())/2); 
		viewer.setLocation(p);
		viewer.setVisible(true);
	}
	/**
	 * break
	 */
	void cmd_break() {
		// Runs after the editor's MARKLINE action toggled the mark on the selected line. No tag
		// means the mark is gone, so the breakpoint is cleared. A tag means a mark was added, and
		// it is kept only if the engine accepts the line; otherwise, or on an exception, the mark
		// is removed so the marks match the engine's breakpoints.
		if( debugEngine == null ) return;

		int line = scriptEditor.getSelectLine();
		Object tag = scriptEditor.getMarkTag(line);
		if( tag == null ) {
			try {
				debugEngine.clearBreaker(line);
			} catch(Exception e) {
				Debug.println(e.getMessage());
			}
		} else {
			try {
				if( debugEngine.addBreaker(line) ) {
					// マークを取り除かない!!!
					tag = null;
				} else {
					Debug.println(MappingException.getMessage("ST_CANT_BREAK",String.valueOf(line)));
				}
			} catch(Exception e) {
				Debug.println(e.getMessage());
			}
		}
		if( tag != null ) {
			scriptEditor.removeMark(tag);
		}
	}
	/**
	 * exit
	 */
	void cmd_exit() {
		// Exit only terminates the session.
		cmd_terminate();
	}

	/**
	 * Load Document
	 */
	void cmd_load() {
		// Takes the selected message of the focused pane. With the editor or nothing focused there
		// is no message, and the command returns.
		if( documentStatus>0 ) return;
		BaseMessage msg = null;
		if( focusPanel == 1 ) {
			msg = inputMsgPanel.getSelectedMessage();
		} else if( focusPanel == 2 ) {
			msg = outputMsgPanel.getSelectedMessage();
		}
		if( msg == null ) return;
		String msgnm = msg.getMsgName();

		FileFilter filter = msg.getDocumentFileFilter();
		FileOrUrlOpenDialog dlg = null;
		// Reuses the cached dialog while the soft reference still holds it; otherwise builds one
		// owned by the enclosing window.
		if( ref != null ) {
			dlg = (FileOrUrlOpenDialog)ref.get();
		}
		if( dlg == null ) {
			Window window = SwingUtilities.windowForComponent(this);
			if( window instanceof Frame ) {
				dlg = new FileOrUrlOpenDialog((Frame)window);
			} else if( window instanceof Dialog ) {
				dlg = new FileOrUrlOpenDialog((Dialog)window);
			} else {
				dlg = new FileOrUrlOpenDialog(new Frame());
			}
		}
		dlg.setFileFilter(filter);
		File file = null;
		// The default file is the message's current document when it maps to a local file,
		// otherwise the map document's file.
		URL url = msg.getDocumentURL();
		if( url != null ) {
			String fileName = FileEx.urlToFile(url);
			if( fileName != null ) {
				file = new File(fileName);
				dlg.setDefaultFile(file);
			}
		}
		if( file == null ) {
			String fn = mapDocument.getFileName();
			if( fn != null && fn.trim().length() > 0 ) {
				try {
					file = new FileEx(fn);
					fn = file.getParent();
					dlg.setDefaultFile(file);
				} catch(Exception e){}
			}
		}
		if( msg instanceof XmlMsg ) {
			dlg.setXml(true);
		} else {
			dlg.setXml(false);
		}
		dlg.setTitle(MappingEditor.getMessage("CMD_LOADDOC"));
		dlg.setEncoding(msg.getMsgEncoding());
		// The URL is read as soon as setVisible returns; null ends the command with nothing
		// loaded.
		dlg.setVisible(true);
		ref = new SoftReference(dlg);

		String encoding = dlg.getEncoding();
		String urlString = dlg.getURL();
		if( urlString == null ) return;

		InputStream in = null;
		clearMessage();
		try {
			if( encoding != null ) {
				// A different encoding chosen in the dialog is stored on the message and copied
				// into its declaration segment's properties. Errors are logged and loading goes
				// on.
				if( !encoding.equalsIgnoreCase(msg.getMsgEncoding()) ) {
					msg.setMsgEncoding(encoding);
					MapDocument.DeclSegment decl = mapDocument.getDeclSegment(msgnm);
					decl.setProperties(msg.getProperties());
				}
			}
		} catch(SAXException e) {
			Debug.println(e.getMessage());
		} catch(Exception e) {
			Debug.println(e.toString());
		}
		// The thread's constructor sets documentStatus on this thread, so the commands are blocked
		// before start.
		Thread th = new DocumentProcessingThread(DocumentProcessingThread.DOCUMENT_LOADING,msg,urlString);
		th.start();
	}

	/**
	 * document save
	 */
	void cmd_save() {
		// Saves the selected output message's document through a save dialog and a worker thread.
		if( documentStatus>0 ) return;
		BaseMessage msg = outputMsgPanel.getSelectedMessage();
		if( msg == null ) return;

		FileFilter filter = msg.getDocumentFileFilter();
		File file = null;
		URL url = msg.getDocumentURL();
		if( url != null ) {
			String fileName = FileEx.urlToFile(url);
			if( fileName != null ) {
				file = new File(fileName);
			}
		}
		// The start location falls back in turn from the document's own file to the map file's
		// directory (unless the map is unnamed), then to the last chosen file, then to the samples
		// directory.
		if( file == null ) {
			String fileName = mapDocument.getFileName();
			if( fileName != null && !MappingEditor.NO_NAMING_FILE.equals(fileName) ) {
				try {
					file = new FileEx(fileName).getParentFile();
				} catch(Exception e) {}
			}
		}
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setMultiSelectionEnabled(false);
		fileChooser.setDialogTitle(MappingException.getMessage("DLG_SAVE"));
		fileChooser.addChoosableFileFilter(filter);
		fileChooser.setFileFilter(filter);
		fileChooser.setPreferredSize(new Dimension(500,260));
		if( file == null ) {
			if( recentFile != null ) {
				file = recentFile;
			} else {
				file = new File(MappingEditor.SAMPLES_DIR);
			}
		}
		// A directory opens the chooser there; a file is preselected.
		try {
			if( file.isDirectory() ) {
				fileChooser.setCurrentDirectory(file);
			} else {
				fileChooser.setSelectedFile(file);
			}
		} catch(Exception e) {}
		Window window = SwingUtilities.windowForComponent(this);
		int result = JFileChooser.APPROVE_OPTION;
		if( window!=null ) {
			result = fileChooser.showSaveDialog(window);
		} else {
			result = fileChooser.showSaveDialog(new JFrame());
		}
		if( result != JFileChooser.APPROVE_OPTION ) return;
		file = fileChooser.getSelectedFile();
		// Remembered as the fallback start location for the next save.
		recentFile = file;
		if( file == null ) return;

		clearMessage();
		String urlString = null;
		try {
			// The worker parses this string back into a URL.
			urlString = file.toURL().toString();
		} catch(MalformedURLException e) {
			Debug.println(e.toString());
			return;
		}
		Thread th = new DocumentProcessingThread(DocumentProcessingThread.DOCUMENT_SAVING,msg,urlString);
		th.start();
	}
	/**
	 * document submit
	 */
	void cmd_submit() {
		// Submits the selected output message; its "connect" property is what setMenuStatus
		// requires before enabling this command.
		if( documentStatus>0 ) return;
		BaseMessage msg = outputMsgPanel.getSelectedMessage();
		if( msg == null ) return;

		String urlString = msg.getProperties().getValue("connect"); 
		clearMessage();
		Thread th = new DocumentProcessingThread(DocumentProcessingThread.DOCUMENT_SUBMITTING,msg,urlString);
		th.start();
	}

	/**
	 * マップドキュメントのリネームを通知する。
	 */
	public void renamed(String oldName, String newName) {
		// Re-keys the cached message so reload reuses it under the new name; the flag forces a
		// reload at the next review.
		Object old = msgTable.remove(oldName);
		if( old != null ) {
			msgTable.put(newName, old);
		}
		msgStructChanged = true;
	}
	/**
	 *  マップドキュメントの構成の変更を通知する。
	 */
	public void inserted(String newName,int index) {
		msgStructChanged = true;
	}
	/**
	 *  マップドキュメントの構成のアイテム削除を通知する。
	 */
	public void removed(String msgName) {
		// The cached message is dropped, so a later declaration with this name gets a new one.
		msgTable.remove(msgName);
		msgStructChanged = true;
	}

	private void showToolTipWindow(Component comp, int x, int y, String text) {
		// Blank text shows nothing. Without a Frame ancestor there is no owner for the window, so
		// nothing is shown.
		if( text == null || text.trim().length() == 0 ) return;
		if( tipwindow == null ) {
			Frame f = getFrame();
			if( f == null ) return;
			tipwindow = new ToolTipWindow(f);
		}
		// The mouse point is converted to screen coordinates and shifted 20 right and 20 up. A
		// press at (100,50) in a component at screen (300,200) puts the tip at (420,230).
		Point po = comp.getLocationOnScreen();
		x += 20;
		y -= 20;
		tipwindow.setLocation(x+po.x,y+po.y);
		tipwindow.showToolTip(text);
	}
	private void hideToolTipWindow() {
		if( tipwindow != null ) {
			tipwindow.setVisible(false);
		}
	}	
	private static Point refLacation(Component comp, Component ref, Point point) {
		// Converts point from ref's coordinates to comp's, changing and returning the same Point.
		// With ref at screen (100,50), comp at (40,10) and point (5,5), the result is (65,45); the
		// same component returns it unchanged.
		if( comp != ref ) {
			Point point1 = ref.getLocationOnScreen();
			point.translate(point1.x,point1.y);
			Point point2 = comp.getLocationOnScreen();
			point.translate(-point2.x,-point2.y);
		}
		return point;
	}

	/**
	 * Commands
	 */
	private void registActions() {
		// Each command becomes a MyAction whose actionPerformed calls its cmd_ method, tagged with
		// its STATE_ flag under LongDescription for setActionEnable(int). The setEnabled calls
		// give the state before the first engine status arrives: stop, eval and the three document
		// commands start disabled.
		Action action;
		action = new MyAction(CMD_RUN,
				MappingEditor.getMessage("CMD_RUN"),
				ImageLoader.load("run.gif","run")) {
			public void actionPerformed(ActionEvent e){
				cmd_run();
			}
		};
		action.putValue("LongDescription",new Integer(STATE_RUN));
		action.setEnabled(true);
		// The Hashtable key must equal the name used in toolBarNames and debugMenus, since
		// creatMenu reads an action for every row that is not a separator.
		actions.put(CMD_RUN, action);

		action = new MyAction(CMD_STOP,
				MappingEditor.getMessage("CMD_STOP"),
				ImageLoader.load("stop.gif","stop")) {
			public void actionPerformed(ActionEvent e){
				cmd_stop();
			}
		};
		action.setEnabled(false);
		action.putValue("LongDescription",new Integer(STATE_STOP));
		actions.put(CMD_STOP, action);

		action = new MyAction(CMD_TERMINATE,
				MappingEditor.getMessage("CMD_TERMINATE"),
				ImageLoader.load("terminate.gif","terminate")) {
			public void actionPerformed(ActionEvent e){
				cmd_terminate();
			}
		};
		action.setEnabled(true);
		action.putValue("LongDescription",new Integer(STATE_TERMINATE));
		actions.put(CMD_TERMINATE, action);

		action = new MyAction(CMD_STEP,
				MappingEditor.getMessage("CMD_STEP"),
				ImageLoader.load("step.gif","step")) {
			public void actionPerformed(ActionEvent e){
				cmd_step();
			}
		};
		action.setEnabled(true);
		action.putValue("LongDescription",new Integer(STATE_STEP));
		actions.put(CMD_STEP, action);

		action = new MyAction(CMD_STEPOVER,
				MappingEditor.getMessage("CMD_STEPOVER"),
				ImageLoader.load("stepover.gif","stepover")) {
			public void actionPerformed(ActionEvent e){
				cmd_stepover();
			}
		};
		action.setEnabled(true);
		action.putValue("LongDescription",new Integer(STATE_STEPOVER));
		actions.put(CMD_STEPOVER, action);

		action = new MyAction(CMD_BREAK,
				MappingEditor.getMessage("CMD_BREAK"),
				ImageLoader.load("break.gif","break")) {
			public void actionPerformed(ActionEvent e){
				// スクリプトエディタのアクションを実行する。
				Action markAction = scriptEditor.getAction("MARKLINE");
				// The mark is toggled first, so cmd_break can read the line's new mark state.
				markAction.actionPerformed(e);
				cmd_break();
			}
		};
		action.setEnabled(true);
		action.putValue("LongDescription",new Integer(STATE_BREAK));
		actions.put(CMD_BREAK, action);

		action = new MyAction(CMD_EVAL,
				MappingEditor.getMessage("CMD_EVAL"),
				ImageLoader.load("eval.gif","eval")) {
			public void actionPerformed(ActionEvent e){
				cmd_eval();
			}
		};
		action.setEnabled(false);
		action.putValue("LongDescription",new Integer(STATE_EVAL));
		actions.put(CMD_EVAL, action);

		action = new MyAction(CMD_LOADDOC,
				MappingEditor.getMessage("CMD_LOADDOC"),
				ImageLoader.load("open.gif","load")) {
			public void actionPerformed(ActionEvent e){
				cmd_load();
			}
		};
		action.setEnabled(false);
		action.putValue("LongDescription",new Integer(STATE_LOADDOC));
		actions.put(CMD_LOADDOC, action);

		action = new MyAction(CMD_SAVEDOC,
				MappingEditor.getMessage("CMD_SAVEDOC"),
				ImageLoader.load("save.gif","save")) {
			public void actionPerformed(ActionEvent e){
				cmd_save();
			}
		};
		action.setEnabled(false);
		action.putValue("LongDescription",new Integer(STATE_SAVEDOC));
		actions.put(CMD_SAVEDOC, action);

		action = new MyAction(CMD_SUBMITDOC,
				MappingEditor.getMessage("CMD_SUBMITDOC"),
				null) {
			public void actionPerformed(ActionEvent e){
				cmd_submit();
			}
		};
		action.setEnabled(false);
		action.putValue("LongDescription",new Integer(STATE_SUBMITDOC));
		actions.put(CMD_SUBMITDOC, action);

		action = new MyAction(CMD_EXITDEBUG,
				MappingEditor.getMessage("CMD_EXITDEBUG"),
				ImageLoader.load("close.gif","close")) {
			public void actionPerformed(ActionEvent e){
				cmd_exit();
			}
		};
		action.setEnabled(true);
		action.putValue("LongDescription",new Integer(STATE_EXITDEBUG));
		actions.put(CMD_EXITDEBUG, action);

		// スクリプトエディタの中のアクションを取り入れる。
		action = scriptEditor.getAction("FINDTEXT");
		// The editor's own find actions are shared and flagged too, so the engine masks also
		// switch them.
		action.putValue("LongDescription",new Integer(STATE_FIND));
		actions.put("FINDTEXT", action);
		action = scriptEditor.getAction("REFINDTEXT");
		action.putValue("LongDescription",new Integer(STATE_FINDNEXT));
		actions.put("REFINDTEXT", action);
	}

	/**
	 * アクションキャッシュ
	 */
	static class MyAction extends AbstractAction {
		/**
		 * Each constructor leaves the action disabled; registActions then sets its real initial
		 * state.
		 */
		MyAction(String name,String description) {
			super(name);
			putValue("ShortDescription", description);
			setEnabled(false);
		}
		MyAction(String name,String description, Icon icon) {
			super(name, icon );
			putValue("ShortDescription", description);
			setEnabled(false);
		}
		MyAction(String name,String shortdes,Object longdes, Icon icon) {
			super(name, icon );
			putValue("ShortDescription", shortdes);
			putValue("LongDescription", longdes);
			setEnabled(false);
		}
		public void actionPerformed(ActionEvent e) {}
	}
	/**
	 * Yellow undecorated window showing a variable dump. It listens to its owner frame and hides
	 * when the frame is deactivated or deiconified. The label takes focus on show, so losing focus
	 * hides it too, and close() removes the frame listener before dispose.
	 */
	static class ToolTipWindow extends Window implements WindowListener {
		JLabel label = new JLabel();
		ToolTipWindow(Frame frame) {
			super(frame);
			frame.addWindowListener(this);
			label.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
					setVisible(false);
				}
			});
			label.setBorder(BorderFactory.createEtchedBorder());
			label.setBackground(Color.yellow);
			setBackground(Color.yellow);
			setLayout(new BorderLayout());
			add(label,"Center");
		}
		void showToolTip(String text) {
			label.setText(text);
			// pack sizes the window to the text before it is shown.
			pack();
			toFront();
			setVisible(true);
			label.requestFocus();
		}

		public void windowOpened(WindowEvent e) {}
		public void windowClosing(WindowEvent e) {}
		public void windowClosed(WindowEvent e) {}
		public void windowIconified(WindowEvent e) {}
		public void windowDeiconified(WindowEvent e) {
			setVisible(false);
		}
		public void windowActivated(WindowEvent e) {}
		public void windowDeactivated(WindowEvent e) {
			setVisible(false);
		}
	}

	/**
	 *  Document Message Query panel
	 */
	class MessagePanel extends JPanel {
		/**
		 * The combo sits at North and the current view at Center, so getComponent(1) is that view.
		 * msgs keeps the messages in combo order, so a combo index is also a msgs index.
		 */
		ComboTextFieldEx	msgList;
		Vector				msgs;		// BaseMessage の配列
		Hashtable			viewTable;	// BaseMessage <--> DocumentViewer or TextEditorPanel

		/**
		 * コンストラクタ
		 */
		public MessagePanel() {
			setLayout(new BorderLayout());
			setBorder(MappingEditor.defaultBorder);
			// Choosing an entry builds a new view for that message.
			msgList = new ComboTextFieldEx(false) {
				public boolean valueChanged( Object source, String value ) {
					return selectMessage(getSelectedIndex());
				}
			};
			msgList.setRequestFocusEnabled(false);
			add(msgList,"North");
			msgs			= new Vector();
			viewTable		= new Hashtable();
		}
		/**
		 * メッセージのセット
		 * @param msgs	BaseMessage の配列
		 */
		public void load(Vector msgs) {
			// Events are off while the combo is refilled, so addItem does not rebuild a view per
			// entry. The first entry is then shown, and an empty list removes the old view and its
			// listeners. Each entry reads name[type -- direction], such as A[T -- INPUT].
			msgList.setEnabledEvent(false);
			msgList.removeAllItems();
			int n = msgs.size();
			for(int i=0; i<n; i++) {
				BaseMessage msg = (BaseMessage)msgs.elementAt(i);
				String msgname = msg.getMsgName();
				String msgtype = msg.getMsgType();
				String dir = msg.getDirection();
				String s = msgname + "[" + msgtype + " -- " + dir + "]";
				msgList.addItem(s);
			}
			this.msgs = msgs;
			if( msgList.getItemCount() > 0 ) {
				selectMessage(0);
			} else {
				if( getComponentCount() > 1 ) {
					Component c = getComponent(1);
					c.removeMouseListener(ScriptDebugerPanel.this);
					c.removeFocusListener(ScriptDebugerPanel.this);
					remove(1);
				}
			}
			msgList.setEnabledEvent(true);
		}
		/**
		 *	選択された BaseMessage の取得
		 */
		public BaseMessage getSelectedMessage() {
			// No selection (-1) or an index past msgs gives null.
			int index = msgList.getSelectedIndex();
			if( index >= 0 && index <	msgs.size() ) {
				return (BaseMessage)msgs.elementAt(index);
			} else {
				return null;
			}
		}

		/**
		 * 全 BaseMessage の取得
		 */
		public Vector getAllMessages() {
			// The panel's own Vector is returned, so changes to it show up in the panel.
			return msgs;
		}

		/**
		 * 表示更新
		 */
		public void viewResult() {
			// Pushes the selected message's current document into the view built for it. A
			// DocumentViewer gets the document object, while a text panel gets the message
			// serialized again; a failed write leaves whatever text was produced.
			BaseMessage msg = getSelectedMessage();
			if( msg == null ) return;
			String msgnm = msg.getMsgName();
			Object doc = msg.getDocument();
			Object obj = viewTable.get(msg);
			if( obj instanceof DocumentViewer ) {
				DocumentViewer viewer = (DocumentViewer)obj;
				try {
					viewer.setDocument(doc);
					invalidate();
					repaint();
				} catch(Exception e) {
					Debug.println(e.getMessage());
				}
			} else if( obj instanceof TextEditorPanel ) {
				TextEditorPanel te = (TextEditorPanel)obj;
				StringWriter sw = new StringWriter();
				try {
					msg.write(sw);
				} catch(Exception e) {}
				te.setText(sw.toString());
			}
		}

		/**
		 * メッセージの有効性チェック
		 */
		public boolean checkReady() {
			// Stops at the first message that is not ready, selects it in the combo so it is
			// shown, warns with its name and returns false. A panel with no messages counts as
			// ready.
			int n = msgs.size();
			for(int i=0; i<n; i++) {
				BaseMessage msg = (BaseMessage)msgs.elementAt(i);
				String msgName = msg.getMsgName();
				if( !msg.isReady() ) {
					msgList.setSelectedIndex(i);
					Window window = SwingUtilities.windowForComponent(ScriptDebugerPanel.this);
					if( window != null ) {
						JOptionPane.showMessageDialog(window, MappingEditor.getMessage("NOLOAD_DOC",msgName));
					} else {
						JOptionPane.showMessageDialog(new JFrame(), MappingEditor.getMessage("NOLOAD_DOC",msgName));
					}
					return false;
				}
			}
			return true;
		}
		public void resetDocument() {
			// Clears each message's document, ignoring failures, then redraws the selected one, so
			// a run starts from empty outputs.
			int n = msgs.size();
			for(int i=0; i<n; i++) {
				BaseMessage msg = (BaseMessage)msgs.elementAt(i);
				try {
					msg.clearDocument();
				} catch(Exception e) {}
			}
			viewResult();
		}

		////////////////////////////////////////
		//  Private
		////////////////////////////////////////
		private boolean selectMessage(int index) {
			// Builds a fresh view on each selection. It uses a DocumentViewer for the message type
			// when one can be made and accepts the document, otherwise a read-only text panel;
			// viewTable then maps the message to it for viewResult. An index out of range returns
			// false.
			if( msgs == null
				|| index < 0 || index >= msgs.size() ) return false;
			BaseMessage msgmod = (BaseMessage)msgs.elementAt(index);

			Component comp = null;
			DocumentViewer view = createDocumentViewer(msgmod);
			if( view != null ) {
				viewTable.put(msgmod, view);
				comp = createViewerComponent(view);
			} else {
				comp = createTextComponent(msgmod);
				viewTable.put(msgmod, comp);
			}
			selectedMessage(comp);
			return true;
		}

		private DocumentViewer createDocumentViewer(BaseMessage msg) {
			// Returns null when the factory fails or the viewer rejects the current document,
			// logging the position of parse errors. A null makes selectMessage fall back to the
			// text view.
			DocumentViewer view = null;
			try {
				VisualMessageFactory f = VisualMessageFactory.getInstance();
				view = f.createDocumentViewer(msg.getMsgType());
			} catch(Exception e) {
				view = null;
				System.err.println(e);
			}
			if( view != null ) {
				try {
					Object doc = msg.getDocument();
					view.setDocument(doc);
				} catch(SAXParseException e0) {
					Debug.println( 
						"<"+e0.getLineNumber()
						+","+e0.getColumnNumber()
						+">"+e0.getMessage());
					view = null;
				} catch(Exception e) {
					Debug.println(e.toString());
					view = null;
				}
			}
			return view;
		}

		private Component createViewerComponent(DocumentViewer view) {
			// Routes mouse and focus events to the outer panel. When a drop listener was given,
			// drop targets go on the scroll viewport, its view and each tab's content, so a drop
			// on any of these surfaces reaches the listener.
			Component viewer = view.getViewer();
			viewer.addMouseListener(ScriptDebugerPanel.this);
			viewer.addFocusListener(ScriptDebugerPanel.this);

			if( mapFileDropListener != null ) {
				if( viewer instanceof JScrollPane ) {
					JViewport viewport = ((JScrollPane)viewer).getViewport();
					new DropTarget(viewport,mapFileDropListener);
					Component viewcomp = viewport.getView();
					if( viewcomp != null ) {
						new DropTarget(viewcomp, mapFileDropListener);
					}
				} else {
					new DropTarget(viewer, mapFileDropListener);
				}
				if( viewer instanceof JTabbedPane ) {
					JTabbedPane tabbedPane = (JTabbedPane)viewer;
					int count = tabbedPane.getComponentCount();
					for(int i=0; i<count; i++) {
						Component comp = tabbedPane.getComponentAt(i);
						if( comp instanceof JScrollPane ) {
							JViewport viewport = ((JScrollPane)comp).getViewport();
							new DropTarget(viewport,mapFileDropListener);
							Component viewcomp = viewport.getView();
							if( viewcomp != null ) {
								new DropTarget(viewcomp, mapFileDropListener);
							}
						} else {
							new DropTarget(comp,mapFileDropListener);
						}
					}
				}
			}

			Component comp = null;
			// Scroll panes, tabbed panes and panels are used as they are. Any other viewer is
			// wrapped in a white scroll pane that gets the same listeners and drop target.
			if( viewer instanceof JScrollPane 
				|| viewer instanceof JTabbedPane
				|| viewer instanceof JPanel ) {
				viewer.invalidate();
				viewer.repaint();
				comp = viewer;
			} else {
				JScrollPane sp =  new JScrollPane();
				if( mapFileDropListener != null ) {
					new DropTarget(sp.getViewport(),mapFileDropListener);
				}
				sp.setBackground(Color.white);
				sp.getViewport().add(viewer);
				sp.addMouseListener(ScriptDebugerPanel.this);
				sp.addFocusListener(ScriptDebugerPanel.this);
				viewer.repaint();
				sp.invalidate();
				sp.repaint();
				comp = sp;
			}
			return comp;
		}

		private Component createTextComponent(BaseMessage msg) {
			// Builds a read-only text view of the message's serialized form, copied through a
			// CharArrayWriter into a PlainDocument. A write or read failure leaves the document
			// with whatever was read, possibly nothing.
			TextEditorPanel te = new TextEditorPanel();
			te.setEditable(false);
			Component c = te.getDragComponent();
			c.addMouseListener(ScriptDebugerPanel.this);
			c.addFocusListener(ScriptDebugerPanel.this);

			if( mapFileDropListener != null ) {
				new DropTarget(c, mapFileDropListener);
			}

			PlainDocument doc = new PlainDocument();
			try {
				CharArrayWriter writer = new CharArrayWriter();
				msg.write(writer);
				EditorKit kit = new DefaultEditorKit();
				kit.read(new CharArrayReader(writer.toCharArray()),doc,0);
			} catch(Exception e) {}
			te.setDocument(doc);
			te.addMouseListener(ScriptDebugerPanel.this);
			return te;
		}

		private void selectedMessage(Component comp) {
			// Index 0 is the combo, so index 1 is the previous view; its listeners are removed
			// before it is replaced.
			if( getComponentCount() > 1 ) {
				Component c = getComponent(1);
				c.removeMouseListener(ScriptDebugerPanel.this);
				c.removeFocusListener(ScriptDebugerPanel.this);
				remove(1);
			}
			add(comp,"Center");
			setBackground(Color.white);
			revalidate();
			repaint();
		}
	}

	/**
	 * メッセージのリード／ライトのサブスレッドクラス
	 */
	class DocumentProcessingThread extends Thread {
		/**
		 * Job types; documentStatus holds the type while the job runs, which is why the working
		 * types start at 1.
		 */
		public static final int DOCUMENT_NONE		= 0;
		public static final int DOCUMENT_LOADING	= 1;
		public static final int DOCUMENT_SAVING		= 2;
		public static final int DOCUMENT_SUBMITTING	= 3;

		int					type;
		BaseMessage			msg;
		String				urlString;
		PrintWriter			pw;
		/**
		 * The first Throwable from the job, read by the posted UI task to choose the status text
		 * and the error dialog.
		 */
		Throwable			lastException			= null;
		MessageErrorHandler handler					= new MessageErrorHandler();

		/**
		 * The constructor runs documentProcessStart on the creating thread, so the status, the
		 * wait cursor and the disabled commands take effect before start().
		 */
		public DocumentProcessingThread(int type, BaseMessage msg, String urlString) {
			this.type = type;
			this.msg = msg;
			this.urlString = urlString;
			documentProcessStart();
		}
		/**
		 * スレッドの実行
		 */
		public void run() {
			// An unknown type runs no job but still runs the end step.
			switch(type) {
				case DOCUMENT_LOADING:
					load();
					break;
				case DOCUMENT_SAVING:
					save();
					break;
				case DOCUMENT_SUBMITTING:
					submit();
					break;
			}
			docuemntProcessEnd();
		}

		private void load() {
			try {
				URL url = null;
				// A bad URL is reported through MappingException.error. The read runs under the
				// message's monitor, the same lock close() takes, and any Throwable is kept in
				// lastException instead of propagating.
				try {
					url = new URL(urlString);
				} catch(Exception e) {
					MappingException.error("INVALID_URL",
						new String[]{urlString},
						e,null);
				}
				synchronized(msg) {
					msg.read(url);
				}
			} catch(Throwable e) {
				lastException = e;
			}
		}
		private void save() {
			try {
				URL url = null;
				try {
					url = new URL(urlString);
				} catch(Exception e) {
					MappingException.error("INVALID_URL",
						new String[]{urlString},
						e,null);
				}
				synchronized(msg) {
					msg.write(url,false);
				}
			} catch(Throwable e) {
				lastException = e;
			}
		}
		private void submit() {
			try {
				// The submit holds the message's monitor like load and save, and its failure is
				// kept the same way.
				synchronized(msg) {
					msg.submit();
				}
			} catch(Throwable e) {
				lastException = e;
			}
		}
		private void documentProcessStart() {
			// documentStatus is set first, so the refreshes below disable every command. The Debug
			// writer is then replaced by a buffered, non-flushing wrapper of the old one until
			// docuemntProcessEnd flushes and restores it.
			documentStatus = type;
			// デバッグモニターのフラッシュタイムを無限にする。
			pw = Debug.getPrintWriter();
			if( pw != null ) {
				Debug.setPrintWriter(new PrintWriter(new BufferedWriter(pw),false));
			}
			if( toolBar != null ) {
				setToobarStatus();
			}
			if( menu != null ) {
				setMenuStatus();
			}
			Cursor waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
			GuiUtils.setCursorToComponent(ScriptDebugerPanel.this, waitCursor);
			GuiUtils.setCursorToComponent(scriptEditor, waitCursor);

			String statusMsg = "";
			switch(type) {
				case DOCUMENT_LOADING:
					statusMsg = MappingException.getMessage("ST_DOC_LOADING",msg.getMsgName());
					break;
				case DOCUMENT_SAVING:
					statusMsg = MappingException.getMessage("ST_DOC_SAVING",msg.getMsgName());
					break;
				case DOCUMENT_SUBMITTING:
					statusMsg = MappingException.getMessage("ST_DOC_SUBMITTING",msg.getMsgName());
					break;
			}
			setStatusText(statusMsg);

			msg.setErrorHandler(handler);
		}
		private void docuemntProcessEnd() {
			// Runs on the worker: the status reset and the Debug writer restore happen here, while
			// the toolbar, the menu, the result text, the error dialog, the refreshed view and the
			// cursor are updated later on the event thread. The handler is reset and detached from
			// the message before the posted task may run.
			documentStatus = DOCREADING;
			Debug.flush();
			if( pw != null ) {
				Debug.setPrintWriter(pw);
			}
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if( toolBar != null ) {
						setToobarStatus();
					}
					if( menu != null ) {
						setMenuStatus();
					}

					Throwable e = lastException;
					String statusMsg = "";
					switch(type) {
						case DOCUMENT_LOADING:
							if( e == null ) {
								statusMsg = MappingException.getMessage("ST_DOC_LOADED");
							} else {
								statusMsg = MappingException.getMessage("ST_DOC_LOADFAILED");
							}
							printMessage(statusMsg);
							if( e != null ) {
								Window window = SwingUtilities.windowForComponent(ScriptDebugerPanel.this);
								String title = MappingException.getMessage("DLG_ERR");
								String errMsg = getErrorMessage(e);
								if( window != null ) {
									JOptionPane.showMessageDialog(window, errMsg, title, JOptionPane.ERROR_MESSAGE);
								} else {
									JOptionPane.showMessageDialog(new JFrame(), errMsg, title, JOptionPane.ERROR_MESSAGE);
								}
							}
							// After a load, the input pane's selected view is refreshed whether or
							// not the load failed.
							inputMsgPanel.viewResult();
							break;
						case DOCUMENT_SAVING:
							if( e == null ) {
								statusMsg = MappingException.getMessage("ST_DOC_SAVED");
							} else {
								statusMsg = MappingException.getMessage("ST_DOC_SAVEFAILED");
							}
							printMessage(statusMsg);
							if( e != null ) {
								Window window = SwingUtilities.windowForComponent(ScriptDebugerPanel.this);
								String title = MappingException.getMessage("DLG_ERR");
								String errMsg = getErrorMessage(e);
								if( window != null ) {
									JOptionPane.showMessageDialog(window, errMsg, title, JOptionPane.ERROR_MESSAGE);
								} else {
									JOptionPane.showMessageDialog(new JFrame(), errMsg, title, JOptionPane.ERROR_MESSAGE);
								}
							}
							break;
						case DOCUMENT_SUBMITTING:
							if( e == null ) {
								statusMsg = MappingException.getMessage("ST_DOC_SUBMITTED");
							} else {
								statusMsg = MappingException.getMessage("ST_DOC_SUBMITFAILED");
								Window window = SwingUtilities.windowForComponent(ScriptDebugerPanel.this);
								String title = MappingException.getMessage("DLG_ERR");
								// Submit errors show the SAX message or the exception's toString
								// directly, without getErrorMessage.
								if( e instanceof SAXException ) {
									JOptionPane.showMessageDialog(window, e.getMessage(), title, JOptionPane.ERROR_MESSAGE);
								} else {
									JOptionPane.showMessageDialog(window, e.toString(), title, JOptionPane.ERROR_MESSAGE);
								}
							}
							break;
					}
					setStatusText(statusMsg);

					Cursor defaultCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
					GuiUtils.setCursorToComponent(ScriptDebugerPanel.this, defaultCursor);
					GuiUtils.setCursorToComponent(scriptEditor, defaultCursor);
				}
			});
			handler.reset();
			msg.setErrorHandler(null);
		}
	}
	private String getErrorMessage(Throwable e) {
		String errMsg = "";
		if( e instanceof SAXException ) {
			int row = 0; int col = 0;
			if( e instanceof SAXParseException ) {
				row = ((SAXParseException)e).getLineNumber();
				col = ((SAXParseException)e).getColumnNumber();
			}
			Exception e1 = ((SAXException)e).getException();
			if( e1 == null ) {
				errMsg = e.getMessage();
			} else if( e1 instanceof java.io.IOException ) {
				errMsg = MappingException.getMessage("IO_ERR",new String[]{e1.getMessage()});
			} else {
				errMsg = e1.toString();
			}
			if( row > 0 || col > 0 ) {
				errMsg = "<"+row+","+col+">"+errMsg;
			}
		} else if( e instanceof IOException ) {
			errMsg = MappingException.getMessage("IO_ERR",new String[]{e.getMessage()});
		} else {
			errMsg = e.toString();
		}
		return errMsg;
	}
}
