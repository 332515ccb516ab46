/*
 * Builds and runs the main Swing window of an editor for mapping-definition files. A static block
 * first works out the working directories, the settings file path and a language-specific message
 * catalog; main or getInstance then checks the Java version and the licence before start()
 * assembles the menus, toolbars, a workspace combo, a card-switched content area and a message
 * pane. Files are parsed from XML into a MapDocument, checked against the licence limits, and
 * edited through a schema workspace, a script editor and a script debugger, with an empty
 * placeholder when nothing is open. Every workspace switch and every save first writes the current
 * workspace's edits back into the document. Window bounds, recent files and JDBC driver settings
 * are read from and written to a properties file under the user's home directory.
 */
package com.belratia.map;

import com.belratia.common.gui.ComboTextFieldEx;
import com.belratia.common.gui.FileFilterEx;
import com.belratia.common.gui.ImageLoader;
import com.belratia.common.gui.StatusChangedListener;
import com.belratia.common.gui.TextEditorPanel;
import com.belratia.common.io.Debug;
import com.belratia.common.io.DocumentWriter;
import com.belratia.common.io.FileEx;
import com.belratia.common.io.XReader;
import com.belratia.common.lang.MessageCatalog;
import com.belratia.common.log.AppMessage;
import com.belratia.common.security.LicenceKeys;
import com.belratia.common.util.PassFileUtil;
import com.belratia.js.ScriptException;
import com.belratia.jxp.parser.XmlParser;
import com.belratia.msg.MessageException;
import com.belratia.msg.MessageFactory;
import com.belratia.msg.rdb.RdbConnector;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.Document;

import jp.co.argo21.nts.commons.passfile.PassFile;
import jp.co.argo21.nts.commons.passfile.PassFileArgumentException;
import jp.co.argo21.nts.commons.passfile.PassFileIOException;
import jp.co.argo21.nts.commons.passfile.PassFileIllegalException;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/** 定義スキーマをXMLファイルに出力することができます。<br>
 * XMLファイルのカスタマイズが可能なエディターです。
 *
*/
public final class MappingEditor extends JFrame implements MenuListener,MapDocument.MapDocListener {

    //****************************** 雑多なメンバ

    /** ウィンドウの横幅*/
    public static int WIDTH = 800 ;
    /** ウィンドウの縦幅*/
    public static int HEIGHT = 560 ;
    /** ウィンドウのタイトル*/
    public static String TITLE_STRING = "Biz Tran" ;
    
    /** JDBCドライブの既定の名称*/
    public static String DEFAULT_JDBC_DRIVER = "sun.jdbc.odbc.JdbcOdbcDriver" ;

    /** デバッガーエリアのIDのデフォルト値*/
    public static String WKS_DEBUGER = "[DEBUGER]" ;
    /** スクリプト編集エリアのIDのデフォルト値*/
    public static String WKS_SCRIPT = "[SCRIPT]" ;
    /** 空ワークスペースのIDのデフォルト値*/
    public static String WKS_EMPTY = "[EMPTY]" ;
    /** メッセージ定義エリアのIDのデフォルト値*/
    public static String WKS_MSGDECL = "[MSGDECL]" ;


    // ****************************** メニュー、ツールバー定義

    /** ファイルメニューの、新規作成のアクションのコマンド値*/
    public final static String CMD_NEW_FILE = "NEW" ;
    /** ファイルメニューの、開くのアクションのコマンド値*/
    public final static String CMD_OPEN_FILE = "OPEN" ;
    /** ファイルメニューの、保存のアクションのコマンド値*/
    public final static String CMD_SAVE_FILE = "SAVE" ;
    /** ファイルメニューの、別名保存のアクションのコマンド値*/
    public final static String CMD_SAVEAS_FILE = "SAVEAS" ;
    /** ファイルメニューの、終了のアクションのコマンド値*/
    public final static String CMD_EXIT = "EXIT" ;
    /** メッセージメニューの、削除のアクションのコマンド値*/
    public final static String CMD_MSG_DEL = "CMD_MSG_DEL" ;
    /** 表示メニューの、メッセージウィンドウのアクションのコマンド値*/
    public final static String CMD_VIEW_MSG = "MSGWINDOW" ;
    /** 表示メニューの、ツールバーのアクションのコマンド値*/
    public final static String CMD_VIEW_TOOLBAR = "TOOLBAL" ;
    /** 表示メニューの、ステータスバーのアクションのコマンド値*/
    public final static String CMD_VIEW_STATUSBAR = "STATUSBAR" ;
    /** 表示メニューの、一覧表設定のアクションのコマンド値*/
    public final static String CMD_VIEW_CONFIG = "CONFIG" ;
    /** その他メニュー、情報/ヘルプのアクションのコマンド値*/
    public final static String CMD_VIEW_INFORMATION = "INFORMATION" ;

    /** メッセージメニューの、ライブラリに保存のアクションのコマンド値*/
    public final static String CMD_SAVE_TO_LIB = "CMD_SAVE_TO_LIB" ;
    /** メッセージメニューの、ライブラリから追加のアクションのコマンド値*/
    public final static String CMD_GET_FROM_LIB = "CMD_GET_FROM_LIB" ;
    /** メッセージメニューの、ライブラリから削除のアクションのコマンド値*/
    public final static String CMD_DEL_FROM_LIB = "CMD_DEL_FROM_LIB" ;


    /** 未選択のツールバーアイテムのボーダー * */
    static Border defaultBorder = BorderFactory.createEtchedBorder() ;
    /** 選択されたツールバーアイテムのボーダー * */
    static Border selectBorder = BorderFactory.createEtchedBorder(java.awt.Color.blue, java.awt.Color.blue) ;

    /** リスト項目のボーダー*/
    static EmptyBorder emptyBorder0 = new EmptyBorder(0, 0, 0, 0) ;
    /** リスト項目のボーダー*/
    static EmptyBorder emptyBorder16 = new EmptyBorder(0, 16, 0, 0) ;


    /** ツールバーの表示位置の既定値
    * */
    static Insets toolBarInsets = new Insets(0 , 0 , 0 , 0) ;
    /** ツールバーのイメージボタンの表示位置の既定値
    * */
    static Insets toolBarImgButtonInsets = new Insets(1 , 1 , 1 , 1) ;
    /** ツールバーのテキストボタンの表示位置の既定値
    * */
    static Insets toolBarTextButtonInsets = new Insets(4 , 1 , 4 , 1) ;


    /**
     * Set by main and getInstance from a string comparison of java.version against "1.3". start()
     * reads it to choose how the plain F10 binding is removed from the menu bar.
     */
    static boolean isJDK_1_3 = false ;


//  ****************************** ライセンス

    /** 評価用の最長利用日のデフォルト
     *
     */
    private static int VALIDPERIOD	= -1 ;

    /** ライセンスのユーザーキーの名称
     *
     */
    private static String USER_KEY = null ;
    /** ライセンスの会社の名称
     *
     */
    private static String COMPANY = null ;
    /** ライセンスのユーザーの名称
     *
     */
    private static String USERNAME = null ;
    /** ライセンスの発行日の名称
     *
     */
    private static Date LASTMODIFY = null ;

    /** メッセージタイプ利用許可のステータスコード。<br>
     * 0 : メッセージ数を制限します（既定）<br>
     * 1 : メッセージ数を制限しません<br>
     */
    static int MESSAGE  = 0 ;

//  ****************************** カレントディレクトリ

    /** ユーザーのワークディレクトリ*/
    static String USER_DIR ;
    /** サンプル・ファイル格納のディレクトリ*/
    static String SAMPLES_DIR ;
    /** ライブラリ格納のディレクトリ*/
    static String LIB_DIR ;
    /** Biz Tranの設定ファイル
    */
    static String MapEditorINI ;
    /** ユーザーのホームディレクトリ*/
    static final String HOME_DIR ;


    // ****************************** クラス構築ブロック

    static {

        // Looks up this class's own .class resource through the system class loader. The URL
        // protocol tells whether the code runs from a class directory ("file") or from a jar
        // ("jar"), and each case derives USER_DIR differently.
        URL url = ClassLoader.getSystemResource(
                    MappingEditor.class.getName().replace('.','/') + ".class") ;
        if (url != null) {
            // Resolving "../../../" against the class-file URL climbs out of the three package
            // directories, so a class under /proj/out/<three package dirs>/ gives /proj/out. Any
            // exception leaves USER_DIR null, which sends control to the user.dir fallback below.
            if ("file".equals(url.getProtocol())){
                // クラスファイルが直接にある場合
                try{
                	// クラス特定の場所からに応じて、相対によるワークディレクトリを設定する
                    USER_DIR = com.belratia.common.io.FileEx.urlToFile(
                                        new URL(url, "../../../")) ;
                } catch( Exception e ){
                }
                if (USER_DIR != null){
                    File f = new File(USER_DIR) ;
                    File p = f.getParentFile() ;
                    String n = f.getName() ;
                    // A class directory named "out" is replaced by its parent, so /proj/out
                    // becomes /proj; a root directory has no parent and is kept.
                    if ("out".equals(n)) {
                        if (p!= null) USER_DIR = p.getAbsolutePath() ;
                    }
                }

            }

            else if ("jar".equals(url.getProtocol())){
                // ライブラリファイルに含まれてある場合
                JarURLConnection con = null ;
                // For a jar, LIB_DIR becomes the folder holding the jar and USER_DIR its parent:
                // /app/lib/editor.jar gives LIB_DIR /app/lib and USER_DIR /app. Exceptions are
                // swallowed, leaving both null.
                try{
                    con = (JarURLConnection)url.openConnection() ;
                    LIB_DIR = com.belratia.common.io.FileEx.urlToFile(
                     new URL(con.getJarFileURL(), "./")) ;
                } catch( Exception e ){
                }
                if (LIB_DIR != null){
                    USER_DIR = new File(LIB_DIR).getParent() ;
                }
            }
        }
        // Fallback when nothing was derived or the result is not a directory: the user.dir
        // property is used, one level up when the process was started in a folder whose name
        // starts with "bin" or equals "src", so /proj/bin and /proj/src both give /proj.
        if (USER_DIR== null  || ! (new File(USER_DIR)).isDirectory()){
        	// 環境変数の設定値によるワークディレクトリ

            File u = new File(System.getProperty("user.dir", ".")) ;
            File p = u.getParentFile() ;
            String n = u.getName() ;
            if ((n.startsWith("bin") || "src".equals(n)) &&
                p != null){
                USER_DIR = p.getAbsolutePath() ;
            } else {
                USER_DIR = u.getAbsolutePath() ;
            }
        }
        // SAMPLES_DIR is USER_DIR/samples/map. It only serves as the starting folder of the open
        // and save dialogs, so it need not exist.
        if (USER_DIR != null){
            File f = new File(USER_DIR, "samples") ;
            SAMPLES_DIR = new File(f, "map").getPath() ;
        }
        // Per-user settings live in a ".esooner" folder under user.home, created on first run. A
        // failed mkdirs is only printed; the settings path is still set, and the later load and
        // store swallow their own IO errors.
        HOME_DIR = System.getProperty("user.home", ".");
        File f = new File(HOME_DIR, ".esooner") ;
        if (! f.exists()){
            try {
                f.mkdirs() ;
            } catch (Exception e) {
                System.err.println(e) ;
            }
        }
        File ini = new File(f, "MappingEditor.ini") ;
        MapEditorINI = ini.getPath() ;

        // The language code comes from the user.msg.lang property, else from the default locale.
        // The catalog class is this package plus "MessageCatalog_" plus that code, so "ja" loads
        // MessageCatalog_ja; when that fails the "en" class is tried, and if that fails too the
        // process exits with status 1.
        String lang = System.getProperty("user.msg.lang",null) ;
        if (lang == null) lang = java.util.Locale.getDefault().getLanguage() ;

        String classbase = MappingEditor.class.getName() ;
        int k = classbase.lastIndexOf(".") ;
        classbase = classbase.substring(0, k + 1) + "MessageCatalog_";
        try {
            msgCatalog = (MessageCatalog)Class.forName(classbase + lang).newInstance() ;
        } catch (Exception ex) {
            try {
                msgCatalog = (MessageCatalog)Class.forName(classbase + "en").newInstance() ;
            } catch (Exception e) {
                System.err.println(e) ;
                System.exit(1) ;
            }
        }

        // Must come after the catalog is loaded. NO_NAMING_FILE is the name given to new
        // documents; saveFile and both file dialogs compare against it to treat a document as
        // unnamed.
        NO_NAMING_FILE = MappingEditor.msgCatalog.getMessage("NO_NAMING_FILE") ;
    }

    // ****************************** コンストラクタ等

    private MappingEditor(boolean isInteralEditor){
        // Private, so frames come only from main (standalone, false) or getInstance (embedded,
        // true); the flag then stays fixed and decides the file menu, the toolbar, recent-file
        // handling and what closing does.
        this.isInteralEditor = isInteralEditor ;
        // This listener exits the process, but it only runs when processWindowEvent passes
        // WINDOW_CLOSING on to super, which happens after closedWindow has agreed.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e){
                System.exit(0);
            }
        });
    }

    /** MappingEditorの終了をモニタするための、リスナーをセットします。<br>
     * @param listener MappingEditorの終了をモニタするリスナー
     */
    public void setMappingEditorListener(MappingEditorListener listener){
        // The listener is notified of started, fileCreated, fileOpen, fileSaved, fileClosed and
        // windowClosing by the methods below; with null nobody is notified.
        mappingEditorListener = listener ;
    }

    /** 編集者が起動します。<br>
    */
    void start(){

        // The UI is built once. setVisible calls start lazily while main and getInstance call it
        // directly, so the guard keeps a second call from building everything again.
        if (hasStarted) return ;

        // statusBar is still null at this point, so only the wait cursor is set.
        viewWaitCursor(null) ;

        // **** タイトルのイメージアイコン

        ImageIcon img = ImageLoader.load("mapIcon.gif", "mapIcon");
        if (img != null) {
            setIconImage(img.getImage());
        }

        // **** ボタンと操作モードを初期化します。

        toolButtons = new Hashtable(41) ;
        menuItems = new Hashtable(61) ;
        actions = new Hashtable(61) ;
        // The action table must be filled before createMenuBar and createToolbar run, because both
        // read each command's description and icon from it; createMenu dereferences the looked-up
        // action without a null check.
        registActions() ;

        // **** ワークスペース領域

        JPanel cp = new JPanel() ;
        cp.setBorder(defaultBorder) ;
        cp.setLayout(new BorderLayout());
        setContentPane(cp);

        // **** メニューバーとメニューを作成します。

        setJMenuBar(menuBar = createMenuBar()) ;

        // **** MenuBarのキーボード操作(F10)を使用禁止にします。

        if (isJDK_1_3) {
            // On 1.3 or later runtimes the menu bar's whole focused-window input map is cleared;
            // on older ones each registered keystroke is scanned and only plain F10, with no
            // modifiers, is unregistered.
            menuBar.setInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW, null) ;
        } else {
            KeyStroke[] ks =  menuBar.getRegisteredKeyStrokes() ;
            for(int i=0; i<ks.length; i++){
                KeyStroke ky = ks[i] ;
                if (ky.getKeyCode() == KeyEvent.VK_F10 &&
                    ky.getModifiers() == 0){
                    menuBar.unregisterKeyboardAction(ky) ;
                }
            }
        }

        // **** ワークスペース・ツールバー

        toolBar = new JPanel(new FlowLayout(FlowLayout.LEFT)) ;
        toolBar.add(new JLabel(getMessage("LB_WORKSPACE"))) ;
        // Picking a combo entry calls selectWorkSpace with the entry text; returning true accepts
        // the value. Message entries read "name  -- type" and are cut at the first space later on.
        paraList = new ComboTextFieldEx(false){
            public boolean valueChanged(Object source,String value){
                String msgName = value.toString() ;
                selectWorkSpace(msgName) ;
                return true ;
            }
        } ;
        // The renderer indents message entries under the bracketed workspace entries; see
        // ListEntryRenderer.
        paraList.setRenderer(new ListEntryRenderer()) ;
        toolBar.add(paraList) ;
        // The embedded editor gets only the save button (fileToolBarNames1); the standalone window
        // also gets new and open buttons.
        toolBar.add(fileToolBar = createToolbar(
             isInteralEditor ? fileToolBarNames1 : fileToolBarNames)) ;
        // An empty placeholder toolbar; changeWorkSpaceToolBar later swaps in the toolbar of
        // whichever workspace is current.
        workSpaceToolBar = createToolbar(new String[0]) ;
        toolBar.add(workSpaceToolBar) ;
        cp.add(toolBar, BorderLayout.NORTH) ;

        // **** メッセージウィンドウ

        messageWindow = new MessageWindow(this) ;
        // From here on Debug output is appended to the message window's document, so every catch
        // block below that calls Debug.println reports into the bottom pane rather than the
        // console.
        Document doc = messageWindow.getDocument() ;
        Debug.setPrintWriter(
            new PrintWriter(new BufferedWriter(new DocumentWriter(doc)), true)) ;
        // The settings load that follows needs fileMenu from createMenuBar, because recent files
        // become menu entries, and it sets the window bounds and installs JDBC drivers before the
        // content layout is built.
        Debug.enDebug = true ;

        // **** 初期化のパラメータをパラファイルアイルから読み込みます。

        loadInitParamenter() ;

        // **** TextAreaエリアと状態行から構成されています。

        // **** TextAreaエリアと状態行の2つのランドは、SplitPaneにレイアウトされています。

        contentsFondation = new JSplitPane(JSplitPane.VERTICAL_SPLIT,false){
            // The divider is placed once, at 90% of the height, on the first setBounds where both
            // sides exceed 100 pixels, because a proportional location only works once the pane
            // has a real size; later moves by the user are kept.
            private boolean dividerInitialed = false ;
            public void setBounds(int x, int y, int w, int h){
                super.setBounds(x, y, w, h) ;
                if (! dividerInitialed && w > 100 && h > 100){
                    dividerInitialed = true ;
                    setDividerLocation(0.9) ;
                }
            }
        } ;
        contentsFondation.setDividerSize(2) ;

        // **** 文書編集エリアは、中央パネルにレイアウトされています。

        contentsPanel = new JPanel() ;
        // contentsPanel is a CardLayout whose cards are keyed WKS_EMPTY, WKS_MSGDECL and
        // WKS_SCRIPT; switchWorkSpace shows the card matching the chosen workspace object.
        contentsPanel.setLayout(new CardLayout());

        emptyPanel = new EmptyPanel() ;
        contentsPanel.add(emptyPanel,WKS_EMPTY) ;

        // Until a document is loaded the empty placeholder is the current workspace, which gives
        // later calls such as saveBack, getMenu and getWorkSpaceName a target.
        workSpaceContents = (WorkSpace)emptyPanel ;

        contentsFondation.setTopComponent(contentsPanel) ;

        // **** メッセージ表示エリアを、サウススレーブにレイアウトされています。

        messageWindow.setVisible(true) ;
        contentsFondation.setBottomComponent(messageWindow) ;

        cp.add(contentsFondation, BorderLayout.CENTER) ;

        // **** 状態行を作成します。

        statusBar = new StatusBar();
        statusBar.setMinimumSize(new Dimension(100,20));
        cp.add(statusBar, BorderLayout.SOUTH);

        // With no document open yet, this disables the save toolbar button.
        statusChanged() ;

        // One text editor component holds the script document; selectWorkSpace moves it between
        // the script editor and debugger panels with pleaceScriptEditor and removeScriptEditor.
        scriptEditor = new TextEditorPanel() ;

        // **** windowのタイトルの設定

        setTitle() ;

        viewDefaultCursor(getMessage("ST_READY")) ;

        hasStarted = true ;

        // hasStarted is already true when the listener hears started, so a setVisible call made
        // from the callback does not enter start again.
        if (mappingEditorListener != null) mappingEditorListener.started() ;

        // **** ドロップ操作をサポートします。

        mapFileDropListener = new MapFileDropListener() ;
        // Dropping a file on the empty area or on the script editor opens it; the schema, script
        // and debugger panels receive the same listener when loadMapDocument builds them.
        new DropTarget(emptyPanel, mapFileDropListener) ;
        new DropTarget(scriptEditor.getDragComponent(),
                          mapFileDropListener) ;
    }

    /** このウィンドウをビジブルします。<br>
     * 当クラスの処理は、完了していない場合、自動開始します。
     *
     * @param b	表示するか否
     */
    public void setVisible(boolean b){
        // Showing the frame builds the UI first when needed; hiding it never does.
        if (b && !hasStarted){
            start() ;
        }
        super.setVisible(b) ;
    }

    /** ワークスペースの土台となるコンテントペインを返します。<br>
    * @return コンテントペイン
    */
    JComponent getWorkSpaceFondation(){ return (JComponent)getContentPane() ;} ;



    /** 定義スキーマを編集するメッセージに、パラメータを追加します。<br>
     * @param para パラメータの名称
     * @param value 値の内容
     */
    public void addParameter(String para, String value){
        // Ignored while no document is open.
        if (mapDocument == null) return ;
        mapDocument.addParameter(para,value) ;
    }

    /** 新しいメッセージを追加します。<br>
    * @param command メッセージタイプ
    */
    void addNewMessage(String command) {
        // The command arrives as a menu item name such as "MENU_ADD_FIX"; cutting the first nine
        // characters leaves the message type, here "FIX".
        if (mapDocument == null) return ;
        if (command.startsWith("MENU_ADD_")) {
            command = command.substring(9) ;
        }
        // The new message is placed relative to the selected combo entry, cut at its first space:
        // "orders  -- FIX" gives "orders", while "[SCRIPT]" contains no space and is passed whole.
        String s = paraList.getSelectedItem().toString() ;
        int k = s.indexOf(" ") ;
        if (k>0) s = s.substring(0,k) ;
        // With MESSAGE 0 the limit is two messages, so a third add calls MessageException.error
        // before insertDeclSegment; any exception from the limit check or the insert is printed to
        // the message pane.
        try {
            if (MappingEditor.MESSAGE == 0 &&
                mapDocument.decls.length == 2){
                MessageException.error("CANT_CONVERT_MSG",new String[0],null) ;
            }
            mapDocument.insertDeclSegment(command, (String)null, s) ;
        } catch (Exception e){
            Debug.println(e.getMessage()) ;
        }
    }

    /** 保存されたメッセージを、ライブラリから削除します。<br>
    */
    void removeMessageFromLibrary(){
        // The library manager is created on first use and then shared by the save, load and remove
        // library commands.
        if (messageLibraryManager == null) {
            messageLibraryManager = new MessageLibraryManager() ;
        }
        MessageLibraryDialog dlg = new MessageLibraryDialog(this,
                    "Remove the message from library",
                        messageLibraryManager, MessageLibraryDialog.OPT_REMOVE) ;
        // Centers the dialog on the frame: an 800x560 frame at (100,100) with a 400x300 dialog
        // puts the dialog at (300,230).
        Point p = this.getLocation() ;
        p.translate((this.getWidth() - dlg.getWidth()) / 2,
                    (this.getHeight() - dlg.getHeight()) / 2) ;
        dlg.setLocation(p) ;
        // Nothing is read back from the dialog after it closes; the frame does no further work for
        // removal.
        dlg.setVisible(true) ;
    }


    /** ライブラリに保存されたメッセージを、追加します。<br>
    */
    void addMessageFromLibrary(){
        if (mapDocument == null) return ;
        if (messageLibraryManager == null) {
            messageLibraryManager = new MessageLibraryManager() ;
        }
        MessageLibraryDialog dlg = new MessageLibraryDialog(this,
                    "Load the message from library",
                        messageLibraryManager, 0) ;
        Point p = this.getLocation() ;
        p.translate((this.getWidth() - dlg.getWidth()) / 2,
                    (this.getHeight() - dlg.getHeight()) / 2) ;
        dlg.setLocation(p) ;
        dlg.setVisible(true) ;
        // Nothing is inserted unless the dialog was confirmed.
        if (! dlg.isOk()) return ;
        String folder = dlg.getFolder() ;
        String name = dlg.getName() ;
        try {
            MapDocument.DeclSegment msg =
                messageLibraryManager.getMsgFromLibrary(folder, name) ;
            // The stored message takes the name getNewMsgName derives from the library name before
            // the limit and type checks run, so a message that fails them is simply not inserted.
            String msgname = mapDocument.getNewMsgName(name) ;
            msg.setMsgName(msgname) ;
            String s = paraList.getSelectedItem().toString() ;
            int k = s.indexOf(" ") ;
            if (k>0) s = s.substring(0,k) ;
            if (MappingEditor.MESSAGE == 0 &&
                mapDocument.decls.length == 2){
                MessageException.error("CANT_CONVERT_MSG",new String[0],null) ;
            }

            // A message type that is null or not enabled in the MessageFactory, whose enabled set
            // certificate configures, is refused with INVALID_MSGTYPE; every failure in this block
            // ends in the catch and is printed.
            MessageFactory mf = MessageFactory.getInstance() ;
            String msgtype = msg.getMsgType() ;
            if (msgtype == null){
                MessageException.error("INVALID_MSGTYPE",
                        new String[]{"null"},null) ;
            }
            if (! mf.isEnabled(msgtype)){
                MessageException.error("INVALID_MSGTYPE",
                        new String[]{msgtype},null) ;
            }
            mapDocument.insertDeclSegment(msg, s) ;
        } catch (Exception e){
            Debug.println(e.getMessage()) ;
        }
    }

    /** メッセージを、ライブラリに保存します。<br>
    */
    void saveMessageToLibrary(){
        if (mapDocument == null) return ;
        // Pending edits in the current workspace are written back first so the stored copy matches
        // what is on screen; if the user declines after a save-back error, nothing is stored.
        if (! saveWorkSpaceBack()) return ;
        String msgnm = paraList.getSelectedItem().toString() ;
        int k = msgnm.indexOf(" ") ;
        if (k>0) msgnm = msgnm.substring(0,k) ;
        // If the selected entry names no message, "no message!" is printed; menuSelected enables
        // this command only while the schema workspace is current.
        MapDocument.DeclSegment decl = mapDocument.getDeclSegment(msgnm) ;
        if (decl == null) {
            Debug.println("no message!") ;
            return ;
        }
        if (messageLibraryManager == null) {
            messageLibraryManager = new MessageLibraryManager() ;
        }
        MessageLibraryDialog dlg = new MessageLibraryDialog(this,
                    "Save the message to library",
                    messageLibraryManager, MessageLibraryDialog.OPT_INSERT) ;
        Point p = this.getLocation() ;
        p.translate((this.getWidth() - dlg.getWidth()) / 2,
                    (this.getHeight() - dlg.getHeight()) / 2) ;
        dlg.setLocation(p) ;
        dlg.setVisible(true) ;
        if (! dlg.isOk()) return ;
        String folder = dlg.getFolder() ;
        String name = dlg.getName() ;
        MessageLibraryManager.MsgEntry et =
            messageLibraryManager.getMsgEntry(folder, name) ;
        // An existing library entry is replaced only when it is writable and the user confirms
        // with OK; a read-only entry just produces a warning dialog.
        if (et != null){
            if (! et.isWritable()){
                JOptionPane.showMessageDialog(this, getMessage("WAR_SLIB_SAVEOVER",
                            folder + "/" + name)) ;
                return ;
            }
            String s = getMessage("QST_LIB_SAVEOVER",folder + "/" + name) ;
            int rs = JOptionPane.showConfirmDialog(this,s,
                            getMessage("DLG_CONFIRM"),JOptionPane.OK_CANCEL_OPTION) ;
            if (rs != JOptionPane.OK_OPTION) return ;
        }
        try {
            // IO errors while writing the library entry are printed to the message pane.
            messageLibraryManager.setMsgToLibrary(decl, folder, name, dlg.getComment()) ;
        } catch (IOException e){
            Debug.println(e.getMessage()) ;
        }
    }


    /** 現在編集しているメッセージを、削除します。<br>
    */
    void removeCurrentMessage(){
        // Acts on the message named by the selected combo entry, cut at the first space; entries
        // that name no message return without a prompt.
        String s = paraList.getSelectedItem().toString() ;
        int k = s.indexOf(" ") ;
        if (k>0) s = s.substring(0,k) ;
        if (mapDocument.getDeclSegment(s) == null) {
            return ;
        }
        int rs = JOptionPane.showConfirmDialog(this,
                    getMessage("QST_DEL_MSG",s),
                    getMessage("DLG_CONFIRM"),JOptionPane.YES_NO_OPTION) ;
        if (rs != JOptionPane.YES_OPTION) return ;
        // After the document drops the message, its combo entry is removed while events are
        // switched off.
        mapDocument.removeDeclSegment(s) ;
        paraList.setEnabledEvent(false) ;
        int index = getSelectWorkSpace(s) ;
        if (index >= 0) paraList.removeItemAt(index) ;
        // The schema panel is rebuilt and registered again under WKS_MSGDECL, since the old panel
        // may still show the deleted message; load errors are ignored and the view moves to the
        // script workspace.
        if (schemaEditorPanel != null){
            contentsPanel.remove(schemaEditorPanel) ;
        }
        schemaEditorPanel = new SchemaEditorPanel(mapFileDropListener){
            void clearMessage() {
                messageWindow.clear() ;
            }
            void printMessage(String s) {
                messageWindow.println(s) ;
            }
        } ;
        schemaEditorPanel.addStatusChangedListener(new StatusChangedListener() {
            public void statusChanged(int id,java.util.EventObject e) {
                workSpaceStateChanged() ;
            }
        }) ;
        try {
            schemaEditorPanel.load(mapDocument) ;
        } catch (Exception e3) {
        }
        contentsPanel.add(schemaEditorPanel,WKS_MSGDECL) ;
        selectWorkSpace(WKS_SCRIPT) ;
    }


    // ****************************** メニューバーとツールバーの生成

    /** メニューバーを生成して返します。<br>
    *
    * @return メニューバー
    */
    JMenuBar createMenuBar(){
        JMenuBar menuBar = new JMenuBar() ;

        // ****TODO:リソースからフォント設定
        java.awt.Font font1 = menuBar.getFont() ;
        // Menus use the menu bar's font family at plain 12 point; createMenu and addRecentFile
        // build the same font.
        java.awt.Font font = new java.awt.Font(font1.getName(),
                            java.awt.Font.PLAIN, 12) ;
        menuBar.setAlignmentX(Component.LEFT_ALIGNMENT);
        menuBar.setAlignmentY(Component.TOP_ALIGNMENT);

        // ****ファイルメニュー

        String s = getMessage("MENU_FILE") ;
        // A mnemonic letter is appended only when the localized label lacks it, so "File" is kept
        // while a label without "F" becomes "label(F)".
        if (s.indexOf("F") < 0) {
            s = s + "(F)" ;
        }
        if (isInteralEditor) {
            fileMenu = createMenu(s,fileMenus1) ;
        } else {
            fileMenu = createMenu(s,fileMenus) ;
        }
        fileMenu.setMnemonic('F');
        fileMenu.setRequestFocusEnabled(false);
        menuBar.add(fileMenu);

        // Recent-file entries are inserted at this index, two rows above the end. With the
        // standalone menu's eight rows it is 6, between the two separators before Exit; with the
        // embedded menu's three rows it is 1.
        recentFilepos = fileMenu.getItemCount() -2 ;
        // menuSelected updates item enablement each time the file, message or view menu opens.
        fileMenu.addMenuListener(this) ;

        // ****編集メニュー

        s = getMessage("MENU_EDIT") ;
        if (s.indexOf("E") < 0) {
            s = s + "(E)" ;
        }
        // Only a placeholder; it is never added to the menu bar here, and changeWorkSpaceMenu puts
        // the current workspace's own menu at index 1.
        workSpaceMenu = new JMenu(s) ;
        workSpaceMenu.setMnemonic('E');
        workSpaceMenu.setFont(font);

        // ****メッセージメニュー

        s = getMessage("MENU_MESSAGE") ;
        if (s.indexOf("M") < 0) {
            s = s + "(M)" ;
        }
        messageMenu = new JMenu(s);
        messageMenu.setMnemonic('M');
        messageMenu.setFont(font);
        menuBar.add(messageMenu) ;
        MessageFactory f = MessageFactory.getInstance() ;

        // One "add" item per enabled message type, sorted by name; each item name carries the
        // "MENU_ADD_" text that addNewMessage cuts off.
        String[] ss = f.getEnabledMessageTypes() ;
        java.util.Arrays.sort(ss) ;
        ActionListener addListener = new ActionListener(){
            public void actionPerformed(ActionEvent e2) {
                Component c = (Component)e2.getSource() ;
                addNewMessage(c.getName()) ;
            }
        } ;
        for (int i = 0; i < ss.length; i++) {
            String name = "MENU_ADD_" + ss[i] ;
            String des = getMessage(name) ;
            // Identity comparison: when the catalog hands back the key object itself, the label
            // becomes the type name followed by the generic MENU_ADD text.
            if (des == name){
                des = ss[i] + getMessage("MENU_ADD") ;
            }
            JMenuItem menuItem = new JMenuItem(des);
            messageMenu.add(menuItem);
            menuItem.setFont(font);
            menuItem.setName(name) ;
            menuItem.addActionListener(addListener) ;
        }
        messageMenu.addSeparator() ;
        String name = CMD_MSG_DEL ;
        s = getMessage(name);
        if (s.indexOf("D") < 0) {
            s = s + "(D)" ;
        }
        // Named CMD_MSG_DEL so menuSelected can enable it only while the schema workspace is
        // current; the icon is set only when delete.gif loads.
        JMenuItem menuItem = new JMenuItem(s);
        menuItem.setMnemonic('D');
        messageMenu.add(menuItem);
        menuItem.setFont(font);
        menuItem.setName(name);
        ImageIcon icon = ImageLoader.load("delete.gif", "delete");
        if (icon != null) {
            menuItem.setIcon(icon);
            menuItem.setHorizontalTextPosition(
                SwingConstants.RIGHT);
        }
        menuItem.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e2) {
                removeCurrentMessage() ;
            }
        }) ;
        // The library commands reuse the registered actions for label and handler; their item
        // names let menuSelected enable save-to-library with the schema workspace and the other
        // two whenever a document is open.
        String[] libCmds = {CMD_SAVE_TO_LIB, CMD_GET_FROM_LIB, CMD_DEL_FROM_LIB} ;
        for (int i = 0; i < libCmds.length; i++) {
            Action act = (Action)actions.get(libCmds[i]) ;
            menuItem = new JMenuItem((String)act.getValue(Action.SHORT_DESCRIPTION));
            messageMenu.add(menuItem);
            menuItem.setFont(font);
            menuItem.setName(libCmds[i]);
            menuItem.addActionListener(act) ;
        }
        messageMenu.addMenuListener(this) ;


        // ****表示メニュー

        s = getMessage("MENU_VIEW") ;
        if (s.indexOf("V") < 0) {
            s = s + "(V)" ;
        }
        // The checkbox rows in viewMenus start checked ("Y"), matching the message pane, toolbar
        // and status bar all being shown at startup.
        viewMenu = createMenu(s,viewMenus) ;
        viewMenu.setMnemonic('V');
        menuBar.add(viewMenu);

        viewMenu.addMenuListener(this) ;

        // ****その他メニュー

        s = getMessage("MENU_OTHER") ;
        if (s.indexOf("O") < 0) {
            s = s + "(O)" ;
        }
        otherMenu = createMenu(s ,otherMenus) ;
        otherMenu.setMnemonic('O');
        menuBar.add(otherMenu);

        menuBar.setRequestFocusEnabled(false);

        return menuBar;
    }

    /** メニューが選択されたイベントを処理します。<br>
     * @param e
     */
    public void menuSelected(MenuEvent e) {
        Object obj = e.getSource() ;
        // hasContents is true whenever a document is loaded.
        boolean b = hasContents() ;
        // **** 保存と別名保存のメニュー項目の許可状態の設定
        if (obj == fileMenu) {
            setMenuItemEnabled(CMD_SAVE_FILE, b) ;
            setMenuItemEnabled(CMD_SAVEAS_FILE, b) ;
        } else if (obj == messageMenu) {
            // メッセージメニューにある、メッセージ関連の、メニュー項目の許可状態の設定
            int n = messageMenu.getMenuComponentCount() ;
            for(int i=0; i<n; i++){
                Component c = messageMenu.getMenuComponent(i) ;
                String name = c.getName() ;
                if (CMD_MSG_DEL.equals(name) ||
                    CMD_SAVE_TO_LIB.equals(name)) {
                    c.setEnabled(workSpaceContents == schemaEditorPanel) ;
                } else {
                    c.setEnabled(b) ;
                }
            }
        }
    }
    /** メニューが選択されが取り消されたイベントを処理します。<br>
     * このアプリケーションでは、処理しません。<br>
     * @param e
     */
    public void menuDeselected(MenuEvent e) {
    }
    /** メニューがキャンセルされたイベントを処理します。<br>
     * このアプリケーションでは、処理しません。<br>
     * @param e
     */
    public void menuCanceled(MenuEvent e) {
    }

    /** アプリケーションの状態変化を処理します。<br>
    */
    void statusChanged() {
        // Only the save toolbar button follows document presence here; menu items are updated when
        // their menu opens.
        boolean b = this.hasContents() ;
        setToolButtonEnabled(CMD_SAVE_FILE,b);
    }

    // ****************************** このステータスバーにテキストを設定します。

    void setStatusText(String text) {
        // statusBar is built in start(), so this must not be called earlier.
        statusBar.setStatusText(text) ;
    }

    //****************************** メニューとツールバーの変更処理

    /** ワークスペースを始動した時、メニュー・バーのワーク・スペースのメニューを、<br>
    * 現在のEditor Componentに応じて変更します。<br>
    * ワークスペースごとにメニューを始動します。
    */
    void changeWorkSpaceMenu(){
        // The edit menu is replaced only when the workspace offers a non-null menu different from
        // the one shown; it goes in at index 1, after the file menu. EmptyPanel builds a new
        // hidden menu on each call, so switching to it always installs an invisible menu.
        JMenu menu = workSpaceContents.getMenu() ;
        if (menu != null &&  workSpaceMenu != menu) {
            if (workSpaceMenu != null)
                menuBar.remove(workSpaceMenu) ;
            workSpaceMenu = menu ;
            menuBar.add(workSpaceMenu,1) ;
            menuBar.invalidate() ;
            menuBar.repaint() ;
        }
    }
    /** ワークスペースを始動した時、ワーク・ツール・バーのワーク・スペースのメニューを、<br>
     * 現在のEditor Componentに応じて変更します。<br>
     * ワークスペースごとにツールバーを始動します。
     */
    void changeWorkSpaceToolBar(){
        // Same rule for the toolbar, which is appended after the combo and the file buttons; the
        // old one is hidden and removed first so the panel never holds two workspace toolbars.
        JToolBar tb = workSpaceContents.getToolBar() ;
        if (tb != null && workSpaceToolBar != tb) {
            if (workSpaceToolBar != null)  {
                workSpaceToolBar.setVisible(false) ;
                toolBar.remove(workSpaceToolBar) ;
            }
            workSpaceToolBar = null ;
            workSpaceToolBar = tb ;
            workSpaceToolBar.setVisible(true) ;
            toolBar.add(workSpaceToolBar) ;
            toolBar.invalidate() ;
            toolBar.repaint() ;
        }
    }

    /** ツールバーのアクションを渡すためです。
    * @param name ツールバーボタンの名称
    * @param b ツールバーボタンのアクションを無効ため
    */
    private void setToolButtonEnabled(String name, boolean b){
        // Names with no registered button, such as new and open in the embedded editor, are
        // ignored; setEnabled is skipped when the button already has the requested state.
        JButton bt = (JButton)toolButtons.get(name) ;
        if (bt != null && bt.isEnabled() != b) {
            bt.setEnabled(b) ;
        }
    }

    /** メニュー項目の許可状態を設定します。
    * @param name メニュー項目の名称
    * @param b メニュー項目を有効にするか否か
    */
    private void setMenuItemEnabled(String name, boolean b){
        // Only entries built by createMenu are registered, so names like CMD_MSG_DEL are not
        // affected here.
        JMenuItem item = (JMenuItem)menuItems.get(name) ;
        if (item != null && item.isEnabled() != b) {
        item.setEnabled(b) ;
        }
    }

    /** ワークスペースを切り替えます。<br>
     * ワークスペースの状態を変化する時、連携の処理も行います。<br>
     * @param ws 切り替える先
     */
    private void switchWorkSpace(WorkSpace ws){
        // Cards flip only on a real change. The script card is shared by editor and debugger, and
        // scriptPanel's inner CardLayout then shows WKS_SCRIPT or WKS_DEBUGER.
        if (workSpaceContents != ws) {
            workSpaceContents = ws ;
            LayoutManager layout = contentsPanel.getLayout() ;
            if (layout instanceof CardLayout){
                CardLayout cardLayout = (CardLayout)layout ;
                if (ws == (WorkSpace)emptyPanel) {
                    cardLayout.show(contentsPanel,WKS_EMPTY) ;
                } else if (ws == (WorkSpace)schemaEditorPanel) {
                    cardLayout.show(contentsPanel,WKS_MSGDECL) ;
                } else if (ws == (WorkSpace)scriptEditorPanel ||
                           ws == (WorkSpace)scriptDebugerPanel) {
                    cardLayout.show(contentsPanel,WKS_SCRIPT) ;
                    if (scriptPanel != null){
                        LayoutManager scriptLayout = scriptPanel.getLayout() ;
                        if (scriptLayout instanceof CardLayout){
                            CardLayout scriptCardLayout = (CardLayout)scriptLayout ;
                            if (ws == (WorkSpace)scriptEditorPanel) {
                                scriptCardLayout.show(scriptPanel,WKS_SCRIPT) ;
                            } else if (ws == (WorkSpace)scriptDebugerPanel) {
                                scriptCardLayout.show(scriptPanel,WKS_DEBUGER) ;
                            }
                        }
                    }
                }
            }

        }
        // Runs even when ws was already current, so a call here also picks up a menu or toolbar
        // the workspace has just changed.
        workSpaceStateChanged() ; // 連携の処理
        repaint() ;
        show() ;
    }

    /** ワークスペースの状態を変化する時、連携の処理も行います。<br>
     */
    private void workSpaceStateChanged(){
        changeWorkSpaceMenu() ;
        changeWorkSpaceToolBar() ;
    }



//    ****************************** 定義マップ・ファイルを操作するメソッド


    /** 新しい定義スキーマファイルに新規作成します。<br>
    */
    public void newFile(){
        // Unsaved changes are settled first; a cancel leaves the current document open and nothing
        // is created.
        if (! closeFile()) return ;
        closedFile() ;
        // The blank document is named NO_NAMING_FILE, which sends its first plain save through
        // saveFileAs.
        MapDocument map = MapDocument.createDocument() ;
        map.setFileName(NO_NAMING_FILE) ;
        try {
            loadMapDocument(map) ;
            loadMapFileSucceed(null) ;
        } catch (SAXException e){
            switchWorkSpace((WorkSpace)emptyPanel) ;
            viewDefaultCursor(e.getMessage()) ;
        }
        if (mappingEditorListener != null) mappingEditorListener.fileCreated() ;
    }


    /** 定義スキーマファイルを開きます。<br>
    */
    void openFile(){
        if (! closeFile()) return ;
        FileFilterEx filter = new FileFilterEx(new String[] {"map"}, "Mapping Files"); ;
        String filename = null ;
        // The dialog starts from the open document's file, or from SAMPLES_DIR when there is none.
        if (mapDocument != null) filename = mapDocument.getFileName() ;
        File file = getOpenFileNameJ(filter, filename);
        if (file != null){
            // Directories and missing paths are refused with a dialog and the current document
            // stays open.
            if (!file.isFile() || !file.exists()){
                JOptionPane.showMessageDialog(this, getMessage("INVALID_FILE")) ;
                return ;
            }
            try {
                // Panels are closed and fileClosed sent only after a valid file was chosen;
                // exceptions are swallowed here because loadMapFile reports its own failures.
                closedFile() ;
                URL url = file.toURL() ;
                loadMapFile(url) ;
            } catch (Exception e){
            }
        }
    }


    /** 定義スキーマファイルを保存します。<br>
    * @param file XMLファイルの保存時のファイルオブジェクト
    * @return 保存成功、または失敗
    */
    public boolean saveFile(File file) {
        // Written through FileWriter, so the platform default charset is used. On success the
        // document's name becomes the file's URL string, which is what the title, the recent list
        // and later plain saves use.
        FileWriter wr = null ;
        try {
            wr = new FileWriter(file) ;
            mapDocument.save(wr) ;
            wr.close() ;
            mapDocument.setFileName(file.toURL().toString());
            setTitle() ;
            if (mappingEditorListener != null)
                mappingEditorListener.fileSaved(file.getAbsolutePath()) ;
            return true;
        } catch (IOException e) {
            // On an IO error the writer is closed, the document keeps its old name, and false is
            // returned without any dialog.
            if (wr != null){
                try { wr.close() ; } catch (Exception e2) { }
            }
            return false ;
        }
    }

    /** 編集中のワークスペースの変更をドキュメントに反映し、<br>
    * 不正の場合ダイアログを表示してユーザの判断を求めます。<br>
    * @return 保存成功、または失敗
    */
    boolean saveWorkSpaceBack(){
        // saveBack pushes the current workspace's edits into the MapDocument. On a parse error the
        // user sees where it failed and is asked whether to go on without those edits.
        WorkSpace ws = workSpaceContents ;
        try {
            ws.saveBack() ;
        } catch (SAXParseException e){
            // Builds text such as "file:/x.map<12,5> message", followed by the QST_NOSAVE question
            // on a new line.
            String s = e.getSystemId() + "<" + e.getLineNumber() + "," +
                 e.getColumnNumber() + "> " + e.getMessage() + "\n" +
                 getMessage("QST_NOSAVE") ;
            int rs = JOptionPane.showConfirmDialog(this,s,
                getMessage("DLG_CONFIRM"),JOptionPane.YES_NO_CANCEL_OPTION) ;
            // Only YES continues, after clearChanged resets the workspace's changed flag; NO,
            // CANCEL or closing the dialog makes the caller stop.
            if (rs != JOptionPane.YES_OPTION) return false ;
            ws.clearChanged() ;
        } catch (SAXException e){
            // Other SAX errors carry no position, so only their message is shown.
            String s = e.getMessage() + "\n" + getMessage("QST_NOSAVE") ;
            int rs = JOptionPane.showConfirmDialog(this,s,
                getMessage("DLG_CONFIRM"),JOptionPane.YES_NO_CANCEL_OPTION) ;
            if (rs != JOptionPane.YES_OPTION) return false ;
            ws.clearChanged() ;
        }
        return true ;
    }

    /** まず、別名保存でなく、既存のファイルを更新、直上します。<br>
     * 存在しない場合は、saveFileAs()にて処理します。<br>
     * @return 保存成功、または失敗
     */
    boolean saveFile(){
        // Without a document nothing is saved. An unnamed document, or a name that no longer
        // resolves to an existing file, is handled by saveFileAs.
        if (mapDocument == null) return false ;
        String filename = mapDocument.getFileName();
        File file = null;
        if (filename.equals(NO_NAMING_FILE)) {
            return saveFileAs();
        } else {
            try {
                // FileEx is built from the stored name, which is a URL string after any load or
                // save; an exception leaves file null and triggers saveFileAs.
                file = new FileEx(filename);
            } catch (Exception fe) {}
            if (file == null || !file.isFile()) {
                return saveFileAs();
            }
        }

        // Save-back happens only once the target is known, since saveFileAs does its own
        // save-back.
        if (!saveWorkSpaceBack())  return false;

        return saveFile(file) ;
    }

    /** XMLファイルを別名保存します。<br>
    *@return 保存成功、または失敗
    */
    boolean saveFileAs(){
        if (mapDocument == null) return false ;
        if (! saveWorkSpaceBack()) return false ;
        File file = null ;
        FileFilterEx filter = new FileFilterEx(new String[] {"map"}, "Mapping Files");
        file = getSaveFileNameJ(filter,mapDocument.getFileName()) ;
        if (file == null) return false ;
        String s = file.getPath() ;
        // A name without a dot gets ".map": "orders" becomes "orders.map", while "orders.v2" is
        // saved as typed.
        if (file.getName().indexOf(".") < 0){
            file = new File(s + ".map") ;
        }
        // A directory chosen as target is refused with INVALID_FILE.
        if (file.isDirectory()) {
            JOptionPane.showMessageDialog(this, getMessage("INVALID_FILE",
                file.getPath())) ;
            return false ;
        }
        // An existing file is overwritten only after YES.
        if (file.exists()) {
            s = getMessage("QST_SAVEOVER",file.getPath()) ;
            int rs = JOptionPane.showConfirmDialog(this,s,
                getMessage("DLG_CONFIRM"),JOptionPane.YES_NO_OPTION) ;
            if (rs != JOptionPane.YES_OPTION) return false ;
        }
        if (saveFile(file)){
            String filename = mapDocument.getFileName();
            // Only the standalone editor keeps a recent-file list; the name added is the URL
            // string set by saveFile(File).
            if (! isInteralEditor) addRecentFile(filename, true) ;
            viewDefaultCursor(getMessage("ST_EDITING",filename)) ;
            return true ;
        } else {
            return false ;
        }
    }


    /** ドキュメントが保存されていないと、警告処理を行います。<br>
    * @return 閉めたか、または、キャンセルされたか
    */
    boolean closeFile(){
        // Returns true when the caller may drop the current document, including when none is open.
        if (mapDocument == null) return true ;
        if (! saveWorkSpaceBack()) return false ;
        // A dirty document prompts: CANCEL keeps it open; YES, which has the same value as
        // OK_OPTION, saves and stops if that save fails; any other answer discards the changes.
        if (mapDocument.isDirty()){
            int rs = JOptionPane.showConfirmDialog(this,
               getMessage("QST_SAVE",mapDocument.getFileName()),
                    getMessage("DLG_CONFIRM"),JOptionPane.YES_NO_CANCEL_OPTION) ;
            if (rs == JOptionPane.CANCEL_OPTION) return false ;
            if (rs == JOptionPane.OK_OPTION){
                if (! saveFile()) return false ;
            }
        }
        return true ;
    }

    /** ドキュメントのにある、ワークスペースやウィンドウを、<br>
    * 閉めます。<br>
    */
    private void closedFile(){
        // Shuts down both script panels and tells the listener which file is closing; mapDocument
        // itself is replaced later, in loadMapDocument or loadMapFileFailed.
        if (scriptDebugerPanel != null) {
            scriptDebugerPanel.close() ;
        }
        if (scriptEditorPanel != null) {
            scriptEditorPanel.close() ;
        }
        if (mappingEditorListener != null && mapDocument != null){
            String filename = mapDocument.getFileName();
            mappingEditorListener.fileClosed(filename) ;
        }
    }

//  ****************************** 定義マップ・ファイルを読み込みます。


    /** 定義マップ・ドキュメントを読み込みファイルを読み込主す。<br>
    * トップレベルからのメッセージ一覧が解析され、各部分の構造を表示します。<br>
    *<br>
    * @param address XMLファイルアドレス
    */
    public void loadMapFile(String address){
        URL url = null ;
        try {
            // The address is tried as a URL first, then as the path of an existing file; if both
            // fail url stays null and loadMapFile(URL) runs its failure path.
            url = new URL(address);
        } catch ( MalformedURLException e ) {
            File file = new File(address) ;
            if (file.exists()) {
                try {
                    url = file.toURL() ;
                } catch (Exception ee) {}
            }
        }
        loadMapFile(url) ;
    }

    /** 定義マップ・ドキュメントを読み込みファイルを読み込主す。<br>
    * トップレベルからのメッセージ一覧が解析され、各部分の構造を表示します。<br>
    *<br>
    * @param url XMLファイルアドレス
    */
    public void loadMapFile(URL url){
        // Messages from the previous document are cleared before the load starts.
        messageWindow.clear() ;
        XReader reader = null ;
        String dialogMsg = null ;
        if (url != null) {
            try {
                // The stream is decoded with Java's JISAutoDetect charset, which picks among
                // Japanese encodings; the URL becomes the reader's system id so parse errors can
                // name it.
                InputStream is = url.openStream() ;
                reader = XReader.createReader(
                    new InputStreamReader(is,"JISAutoDetect")) ;
				reader.setSystemId(url.toString());
            } catch (IOException e) {
                reader = null ;
                dialogMsg = getMessage("INVALID_URL",url.toString()) ;
                String errMsg = e.getMessage() ;
                if (errMsg != null) {
                    dialogMsg = dialogMsg + "\n" + errMsg ;
                }
            }
        }
        // A null url or an IO error ends here. A null url has no dialog text, so the user only
        // hears a beep and the status reads ST_CANT_LODE with "null".
        if (reader == null){
            mapDocument = null ;
            String dialogMsg1 = dialogMsg ;
            loadMapFileFailed(url,dialogMsg1,null) ;
	    	return ;
        }
        reader.setEnableAbandon(false) ;
        SAXException exception = null ;
        // **** TODO: Resources化の必要があります。
        try {
            // Steps run in order: parse, name the document after its URL, check it against the
            // licence limits, build the panels, then fill the combo. A SAXException at any step
            // skips the rest and reaches loadMapFileFailed, and the reader is closed in every
            // case.
            MapDocument map = MapDocument.openDocument(reader) ;
            map.setFileName(url.toString());
			certificateMapDocument(map) ;
            loadMapDocument(map) ;
            loadMapFileSucceed(url) ;
            if (mappingEditorListener != null)
                mappingEditorListener.fileOpen(url.toString()) ;
            return ;
        } catch (SAXException e){
            exception = e ;
        } finally {
            try {
                if (reader != null) reader.close() ;
            } catch (Exception e2) { }
        }
        loadMapFileFailed(url,null,exception) ;
    }

    /** メッセージ一覧をXMLファイルで開くことを失敗しました。<br>
     *<br>
     * @param url 読み込むXMLファイルアドレス
     * @param dialogMsg ダイアログメッセージ対話
     * @param e XMLファイルを解析する時発し得る把握未定の例外
     */
    private void loadMapFileFailed(URL url, String dialogMsg, SAXException e){
        // Leaves the editor with no document: the combo is emptied with events off, the empty
        // workspace is shown and the title loses its file name.
        getToolkit().beep() ;
        mapDocument = null ;
        paraList.setEnabledEvent(false) ;
        paraList.removeAllItems() ;
        paraList.setEnabledEvent(true) ;

        if (dialogMsg != null)
            JOptionPane.showMessageDialog(this,
                dialogMsg , getMessage("DLG_ERR"),
                    JOptionPane.ERROR_MESSAGE) ;
        switchWorkSpace((WorkSpace)emptyPanel) ;
        setTitle() ;
        show() ;

        // Writes e.g. "file:/x.map <12,5>message" to the message pane; the position is added only
        // when the line or column is positive.
        if (e != null) {
            int lineNum = 0 ;
            int colNum = 0 ;
            if (e instanceof SAXParseException) {
                SAXParseException spe = (SAXParseException) e;
                lineNum = spe.getLineNumber() ;
                colNum = spe.getColumnNumber() ;
            }
            StringBuffer sb = new StringBuffer() ;
            sb.append(url.toString()); sb.append(' ');
            if (lineNum > 0 || colNum > 0) {
            	sb.append('<');
            	sb.append(lineNum);
            	sb.append(',');
            	sb.append(colNum);
            	sb.append('>');
            }
            sb.append(e.getMessage());
            messageWindow.println(sb.toString()) ;
        }
        viewDefaultCursor(getMessage("ST_CANT_LODE",String.valueOf(url))) ;
        // statusChanged then disables the save button since no document is open.
        statusChanged() ;
    }

    /** メッセージ一覧をXMLファイルで開くこと、成功しました。<br>
    */
    private void loadMapFileSucceed(URL url){
        // Rebuilds the combo as [MSGDECL], one "name  -- type" entry per message, then [SCRIPT]
        // and [DEBUGER]. With two messages that is five entries, and index 3 is [SCRIPT].
        MapDocument.DeclSegment decls[] = mapDocument.getDeclSegments() ;
        Document scriptDocument = mapDocument.getScriptDocument() ;
        paraList.setEnabledEvent(false) ;
        paraList.removeAllItems() ;
        paraList.addItem(WKS_MSGDECL) ;
        for(int i=0; i<decls.length; i++) {
            MapDocument.DeclSegment msg = decls[i] ;
            String msgName = msg.getMsgName() + "  -- " +
                msg.getMsgType() ;
            paraList.addItem(msgName) ;
        }
        // Old marks are cleared before the new script document is attached to the shared text
        // editor.
        scriptEditor.clearAllMark() ;
        scriptEditor.setDocument(scriptDocument);
        // Cards are rebuilt from scratch: empty, schema, and a fresh split that puts scriptPanel
        // above the shared text editor.
        contentsPanel.removeAll() ;
        contentsPanel.add(emptyPanel,WKS_EMPTY) ;
        contentsPanel.add(schemaEditorPanel,WKS_MSGDECL) ;

        // Same one-time divider placement as contentsFondation, here at half height.
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT,false){
            private boolean dividerInitialed = false ;
            public void setBounds(int x, int y, int w, int h){
                super.setBounds(x, y, w, h) ;
                if (! dividerInitialed && w > 100 && h > 100){
                    dividerInitialed = true ;
                    setDividerLocation(0.5) ;
                }
            }
        } ;
        split.setDividerSize(2) ;

        scriptPanel = new JPanel() ;
        scriptPanel.setLayout(new CardLayout()) ;
        scriptPanel.add(scriptEditorPanel,WKS_SCRIPT);
        scriptPanel.add(scriptDebugerPanel,WKS_DEBUGER);

        split.setTopComponent(scriptPanel) ;
        split.setBottomComponent(scriptEditor);


        contentsPanel.add(split,WKS_SCRIPT) ;
        scriptEditor.requestFocus() ;
        paraList.addItem(WKS_SCRIPT) ;
        paraList.addItem(WKS_DEBUGER) ;
        paraList.setEnabledEvent(true) ;
        // count−2 is the [SCRIPT] entry. If it is already selected, setSelectedIndex would fire no
        // change, so selectWorkSpace is called directly.
        int num = paraList.getItemCount() - 2 ;
        if (num == paraList.getSelectedIndex()) {
            selectWorkSpace((String)paraList.getSelectedItem()) ;
        } else {
            paraList.setSelectedIndex(num) ;
        }
        setTitle() ;
        // New documents have no URL, so the status text is left blank.
        if (url != null) {
            viewDefaultCursor(getMessage("ST_EDITING",url.toString())) ;
        } else {
        	viewDefaultCursor("");
        }
        statusChanged() ;
        // addRecentFile ignores a null URL, so new documents add no entry.
        if (! isInteralEditor) {
            addRecentFile(url, true) ;
        }
    }

 	/** XMLドキュメントメサージを読み込みます。<br>
 	* 編集領域を初期に設置します。<br>
 	* @param mapDocument XMLドキュメントメサージ
 	*/
	synchronized void loadMapDocument(MapDocument mapDocument) throws SAXException{
		// Listeners are removed from the previous document so its rename and insert events stop
		// reaching this frame, and the frame then listens to the new one.
		if (this.mapDocument != null) {
            this.mapDocument.removeAllMapDocumentListener() ;
        }
		this.mapDocument = mapDocument ;
        mapDocument.addMapDocumentListener(this) ;

        // The old script panels are closed before the three panels are replaced.
        if (scriptDebugerPanel != null)
            scriptDebugerPanel.close() ;
        if (scriptEditorPanel != null)
            scriptEditorPanel.close() ;

        // Schema panel output goes to the message pane, and its status events refresh the edit
        // menu and workspace toolbar.
        schemaEditorPanel = new SchemaEditorPanel(mapFileDropListener){
            void clearMessage() { messageWindow.clear() ; }
            void printMessage(String s) { messageWindow.println(s) ; }
        } ;
        schemaEditorPanel.addStatusChangedListener(new StatusChangedListener() {
            public void statusChanged(int id,java.util.EventObject e) {
                workSpaceStateChanged() ;
            }
        }) ;
        schemaEditorPanel.load(mapDocument) ;

        scriptEditorPanel = new ScriptEditorPanel(scriptEditor,mapFileDropListener){

            // Compiling closes the debugger's engine, runs the debugger panel's check of the
            // script, and closes the engine again. scriptDebugerPanel is read at call time, when
            // it holds the panel built below. Errors are printed with line and column, followed by
            // CP_FAULT.
            void cmd_compile() {
                try {
                    scriptDebugerPanel.closeDebugEngine() ;
                    scriptDebugerPanel.review() ;
                } catch (ScriptException e) {
                    getToolkit().beep() ;
                    messageWindow.println("<" + e.getLineNumber() + "," +
                        e.getColumnNumber() + ">" + e.getMessage()) ;
                    messageWindow.println(MappingException.getMessage("CP_FAULT")) ;
                } catch (SAXParseException e) {
                    getToolkit().beep() ;
                    messageWindow.println(e.getPublicId() + "<" + e.getLineNumber() + "," +
                        e.getColumnNumber() + ">" + e.getMessage()) ;
                    messageWindow.println(MappingException.getMessage("CP_FAULT")) ;
                } catch (SAXException e2) {
                    getToolkit().beep() ;
                    messageWindow.println(e2.getMessage()) ;
                }
                scriptDebugerPanel.closeDebugEngine() ;
            }

            // Running first switches to the debugger workspace and starts the run only if that
            // switch succeeded.
            void cmd_run() {
                if (selectWorkSpace(WKS_DEBUGER)) scriptDebugerPanel.cmd_run() ;
            }
        } ;
        scriptEditorPanel.load(mapDocument) ;
        // The editor panel's divider is sized from the empty panel's current size.
        scriptEditorPanel.resetDivider(emptyPanel.getSize()) ;

        scriptDebugerPanel = new ScriptDebugerPanel(scriptEditor,
                 mapFileDropListener){

            // Leaving the debugger returns to the script workspace.
            void cmd_exit() {
                super.cmd_exit() ;
                selectWorkSpace(WKS_SCRIPT) ;
            }
            void setStatusText(String s) {
                MappingEditor.this.setStatusText(s) ;
            }
            void clearMessage() { messageWindow.clear() ; }
            void printMessage(String s) { messageWindow.println(s) ; }
        } ;
        // Every panel is loaded with the same MapDocument, so edits saved back by any of them land
        // in one document.
        scriptDebugerPanel.load(mapDocument) ;
    }

    /** ワークスペースを検索し、または始動します。<br>
    * @param wsname 選択されたワークスペースID(表示ラベル)
    */
    int setSelectWorkSpace(String wsname){
        // Finds the entry whose text up to the first space equals wsname and selects it with
        // events off, so the combo follows a switch without running selectWorkSpace again; returns
        // the index, or −1 when absent.
        int n = paraList.getItemCount() ;
        for(int i=0; i<n; i++){
            String s = paraList.getItemAt(i).toString() ;
            int k = s.indexOf(" ") ;
            if (k>0) s = s.substring(0,k) ;
            if (s.equals(wsname)){
                if (paraList.getSelectedIndex() != i){
                    paraList.setEnabledEvent(false) ;
                    paraList.setSelectedIndex(i) ;
                    paraList.setEnabledEvent(true) ;
                }
                return i ;
            }
        }
        return -1 ;
    }

    /** ワークスペースを検索します。<br>
    * @param wsname 選択されたワークスペースID(表示ラベル)
    */
    int getSelectWorkSpace(String wsname){
        // Same match as setSelectWorkSpace but without touching the selection; "orders  -- FIX"
        // matches "orders".
        int n = paraList.getItemCount() ;
        for(int i=0; i<n; i++){
            String s = paraList.getItemAt(i).toString() ;
            int k = s.indexOf(" ") ;
            if (k>0) s = s.substring(0,k) ;
            if (s.equals(wsname)){
                return i ;
            }
        }
        return -1 ;
    }


    

    /** 現在のワークスペースを返します。<br>
    */
    WorkSpace getWorkSpace(){ return workSpaceContents ; }

    /** ワークスペースを選択し、切り替えます。<br>
    * @param wsname 選択されたワークスペースID(表示ラベル)
    */
    boolean selectWorkSpace(String wsname){
        // Returns true only when the switch happened. [MSGDECL] is just a header: choosing it
        // reselects the previous workspace's entry and returns false.
        WorkSpace oldws = workSpaceContents ;
        String oldname = oldws.getWorkSpaceName() ;
        if (wsname.equals(WKS_MSGDECL)){
            setSelectWorkSpace(oldname) ;
            return false ;
        }
        // The old workspace must save back before anything changes. On a script error the combo
        // moves to [SCRIPT] and the failing line is selected; a MessageException's system id names
        // the workspace holding the error, with index 0 used when that name is not found; other
        // SAX errors restore the old entry.
        try {
            oldws.saveBack() ;
        } catch (ScriptException e) {
             getToolkit().beep() ;
            Debug.println(e.getMessage()) ;
            int k = getSelectWorkSpace(WKS_SCRIPT) ;
            paraList.setSelectedIndex(k) ;
            scriptEditor.requestFocus() ;
            scriptEditor.selectLine(e.getLineNumber()) ;
            return false ;
        } catch (MessageException e1) {
            getToolkit().beep() ;
            wsname = e1.getSystemId() ;
            Debug.println(e1.getPublicId() + "<" + e1.getLineNumber() + "," +
                e1.getColumnNumber() + ">" + e1.getMessage()) ;
            int k = getSelectWorkSpace(wsname) ;
            if (k < 0) k = 0 ;
            paraList.setSelectedIndex(k) ;
            return false ;
        } catch (SAXException e) {
             getToolkit().beep() ;
            Debug.println(e.getMessage()) ;
            setSelectWorkSpace(oldname) ;
            return false ;
        }
        // For the script workspace the shared editor is taken from the debugger panel and placed
        // in the editor panel before the switch, with tabs of 4; a MessageException from the
        // panel's next call sends the combo to the message it names.
        if (wsname.equals(WKS_SCRIPT)) {
            if (scriptDebugerPanel != null)
                scriptDebugerPanel.removeScriptEditor() ;
            scriptEditorPanel.pleaceScriptEditor() ;
            switchWorkSpace((WorkSpace)scriptEditorPanel) ;
            scriptEditor.setTabSize(4) ;
            try {
                scriptEditorPanel.review() ;
            } catch (MessageException e) {
                wsname = e.getSystemId() ;
                Debug.println("<" + e.getLineNumber() + "," +
                    e.getColumnNumber() + ">" + e.getMessage()) ;
                int k = getSelectWorkSpace(wsname) ;
                if (k < 0) k = 0 ;
                paraList.setSelectedIndex(k) ;
                return false ;
            }
        } else if (wsname.equals(WKS_DEBUGER)) {
            if (scriptEditorPanel != null)
                scriptEditorPanel.removeScriptEditor() ;
            scriptDebugerPanel.pleaceScriptEditor() ;
            switchWorkSpace((WorkSpace)scriptDebugerPanel) ;
            try {
                scriptDebugerPanel.review() ;
            } catch (ScriptException e) {
                getToolkit().beep() ;
                Debug.println("<" + e.getLineNumber() + "," +
                    e.getColumnNumber() + ">" + e.getMessage()) ;
                int k = getSelectWorkSpace(WKS_SCRIPT) ;
                if (k != paraList.getSelectedIndex()){
                    paraList.setSelectedIndex(k) ;
                } else {
                    selectWorkSpace(WKS_SCRIPT) ;
                }
                messageWindow.println(MappingException.getMessage("CP_FAULT")) ;
                return false ;
            } catch (MessageException e1) {
                getToolkit().beep() ;
                wsname = e1.getSystemId() ;
                Debug.println(e1.getPublicId() + "<" + e1.getLineNumber() + "," +
                    e1.getColumnNumber() + ">" + e1.getMessage()) ;
                if (mapDocument.getDeclSegment(wsname) != null) {
                    int k = getSelectWorkSpace(wsname) ;
                    if (k < 0) k = 0 ;
                    if (k != paraList.getSelectedIndex()){
                        paraList.setSelectedIndex(k) ;
                    } else {
                        selectWorkSpace(wsname) ;
                    }
                } else {
                    int k = getSelectWorkSpace(WKS_SCRIPT) ;
                    if (k < 0) k = 0 ;
                    if (k != paraList.getSelectedIndex()){
                        paraList.setSelectedIndex(k) ;
                    } else {
                        selectWorkSpace(WKS_SCRIPT) ;
                    }
                }
                return false ;
            } catch (SAXException e2) {
                getToolkit().beep() ;
                Debug.println(e2.getMessage()) ;
                int k = getSelectWorkSpace(WKS_SCRIPT) ;
                paraList.setSelectedIndex(k) ;
                return false ;
            }
        } else {
            // Any other name is a message; names not found in the document return false. Choosing
            // the message already shown only flips back to the schema card.
            int k = wsname.indexOf(" ") ;
            if (k >0) wsname = wsname.substring(0,k) ;
            if (mapDocument.getDeclSegment(wsname) == null) return false ;
            if (wsname.equals(schemaEditorPanel.getMsgName())){
                switchWorkSpace((WorkSpace)schemaEditorPanel) ;
                return true ;
            }
            // The schema panel is pointed at the new message by assigning msgName, then its next
            // call rebuilds the view; errors from that call are printed but the switch still
            // happens.
            schemaEditorPanel.msgName = wsname ;
            messageWindow.clear() ;
            try {
                schemaEditorPanel.review() ;
            }  catch (MessageException e1) {
                getToolkit().beep() ;
                Debug.println(e1.getPublicId() + "<" + e1.getLineNumber() + "," +
                    e1.getColumnNumber() + ">" + e1.getMessage()) ;
            }
            switchWorkSpace((WorkSpace)schemaEditorPanel) ;
        }
        // Keeps the combo in step with the new workspace without firing another selection.
        setSelectWorkSpace(wsname) ;
        return true ;
    }

    // ****************************** 操作を処理するメソッド

    /** メッセージ・ウィンドウを表示/非表示するか否を切り替えします。<br>
    */
    private void viewMessageWindow() {
        // The checkbox item is already toggled when this runs. Hiding stores the divider position;
        // showing restores it with a minimum of 20 pixels, so a value of 0 from before any hide
        // becomes 20.
        JMenuItem viewMessageWindow = (JMenuItem)menuItems.get(CMD_VIEW_MSG) ;
        if (viewMessageWindow.isSelected()) {
            messageWindow.setVisible(true) ;
            contentsFondation.setBottomComponent(messageWindow) ;
            if (messageWindowDivider < 20) messageWindowDivider = 20 ;
            contentsFondation.setDividerLocation(messageWindowDivider) ;
        } else {
            messageWindow.setVisible(false) ;
            messageWindowDivider = contentsFondation.getDividerLocation() ;
            contentsFondation.remove(messageWindow) ;
        }
        statusChanged() ;
    }
    /** ツールバーを表示/非表示するか否を切り替えします。<br>
    */
    private void viewToolBar() {
        // Adding or removing the toolbar changes the BorderLayout north area; invalidate and
        // repaint make the layout change visible.
        JMenuItem viewToolBarItem = (JMenuItem)menuItems.get(CMD_VIEW_TOOLBAR) ;
        if (viewToolBarItem.isSelected() ) {
            getContentPane().add(toolBar, BorderLayout.NORTH) ;
        } else {
            getContentPane().remove(toolBar) ;
        }
        getContentPane().invalidate() ;
        getContentPane().repaint() ;
        statusChanged() ;
        show() ;
    }
    /** ステータス・バーを表示/非表示するか否を切り替えします。<br>
    */
    private void viewStatusBar() {
        // Same handling for the status bar in the south area; setStatusText still updates the
        // removed bar.
        JMenuItem viewStatusBarItem = (JMenuItem)menuItems.get(CMD_VIEW_STATUSBAR) ;
        if (viewStatusBarItem.isSelected() ) {
            getContentPane().add(statusBar, BorderLayout.SOUTH) ;
        } else {
            getContentPane().remove(statusBar) ;
        }
        getContentPane().invalidate() ;
        getContentPane().repaint() ;
        statusChanged() ;
        show() ;
    }

    /** 一覧表に関する設定画面を表示/非表示するかを切り替えします。<br>
    * JDBCドライバの/登録処理を含まれています。<br>
    */
    private void viewSetDailog(){
        // Description and parameters are editable only while a document is open.
        ConfigDialog win = new ConfigDialog(this) ;
        win.setJdbcDriver (jdbc_driver) ;
        if (mapDocument != null) {
            win.setDescription(mapDocument.getDescription()) ;
            win.setParameters(mapDocument.getParameters()) ;
        } else {
            win.setDescriptionEditable(false) ;
            win.setParametersEditable(false) ;
        }
        win.setVisible(true) ;
        // Changes apply only after OK. Drivers are installed again only when the driver text
        // changed, and installation problems stay silent.
        if (win.isOK) {
            String s = win.getJdbcDriver() ;
            if (! jdbc_driver.equals(s)){
                jdbc_driver = s ;
                installJdbcDriver() ;
            }
            if (mapDocument != null) {
                mapDocument.setDescription(win.getDescription()) ;
                mapDocument.setParameters(win.getParameters()) ;
            }
        }
    }

    /** 情報/ヘルプのための、ダイアログをビジブルします。<br>
    */
    private VersionDialog infoDlg = null ;
    /**
     * The dialog is built once and reused. It is centered on contentsPanel's on-screen position,
     * which needs the panel to be showing, or on the frame bounds when the panel is absent.
     */
    void viewInformation(){
        if (infoDlg == null) {
            infoDlg = new VersionDialog(this,true) ;
        }
        int x ;int y ; Dimension dlgsize = infoDlg.getSize() ;
        if (contentsPanel != null){
            Point p = contentsPanel.getLocationOnScreen() ;
            x = p.x + (contentsPanel.getWidth() - dlgsize.width) / 2 ;
            y = p.y + (contentsPanel.getHeight() - dlgsize.height) / 2 ;
        } else {
            Rectangle rect = getBounds() ;
            x = rect.x + (rect.width - dlgsize.width) / 2 ;
            y = rect.y + (rect.height - dlgsize.height) / 2 ;
        }
        infoDlg.setLocation(x, y);
        infoDlg.setVisible(true) ;
    }
    /**
     * Driver class names separated by ";"; loadInitParamenter gives it DEFAULT_JDBC_DRIVER when no
     * "jdbc.driver" setting exists.
     */
    String jdbc_driver = null ;
    /**
     * Jar paths separated by ";" for the driver class loader, from "jdbc.path"; null makes
     * installJdbcDriver scan the lib folder.
     */
    String jdbc_path = null ;

    /** 最近使用するファイルを開くコマンドに応対します。<br>
    * @param e メニュー項目のイベント
    */
    private void openRecentFile(ActionEvent e){
        // The item text is the URL or path of the file; choosing the file already open does
        // nothing, compared ignoring case.
        JMenuItem item = (JMenuItem) e.getSource();
        String text = item.getText() ;
        if (text == null) return ;
        if ( mapDocument != null &&
             text.equalsIgnoreCase(mapDocument.getFileName())) return ;
        URL url = null ;
        try {
            url = new URL(text) ;
        } catch (MalformedURLException  e2) {
            try {
                File file = new File(text) ;
                url = file.toURL() ;
            } catch (Exception e3) {
            }
        }
        // The current file is settled first; an exception while loading shows INVALID_URL and
        // removes the entry from the menu.
        if (! closeFile()) return ;
        try {
            closedFile() ;
            loadMapFile(url) ;
        } catch (Exception e2) {
            String message = e2.getMessage() ;
            if (message != null) {
                JOptionPane.showMessageDialog(this,
                    getMessage("INVALID_URL",text) + "\n" + message) ;
            } else {
                JOptionPane.showMessageDialog(this,
                    getMessage("INVALID_URL",text)) ;
            }
            fileMenu.remove(item) ;
        }
    }

    /** ファイル・ダイアログを表示して、ファイルの名称を返します。<br>
    * Javaが提供する、JFileChooserクラスを利用しています。<br>
    *<br>
    * @param  filter   このファイルダイアログのファイルフィルター
    * @param  filename 既定のファイルの名称
    * @return          選択され、開くファイルの名称
    */
    File getOpenFileNameJ(FileFilter filter,String filename){
        JFileChooser fileChooser = new JFileChooser() ;
        fileChooser.setMultiSelectionEnabled(false) ;
        fileChooser.setDialogTitle(getMessage("DLG_OPEN"));
        fileChooser.addChoosableFileFilter(filter) ;
        fileChooser.setFileFilter(filter) ;
        fileChooser.setPreferredSize(new Dimension(500,260)) ;
        // The chooser opens at the current document's file, which is preselected when it is a
        // file, or at SAMPLES_DIR; any error keeps the chooser's default folder.
        if (filename != null && ! NO_NAMING_FILE.equals(filename)) {
            try {
                File file = new FileEx(filename) ;
                fileChooser.setCurrentDirectory(file) ;
                if (file.isFile()) fileChooser.setSelectedFile(file) ;
            } catch (Exception e) {
            }
        } else {
            // **** TODO: プリファレンスとの問題
            try {
                File file = new File(SAMPLES_DIR) ;
                fileChooser.setCurrentDirectory(file) ;
            } catch (Exception e) {
            }
        }
        // Cancel, or a typed name that does not exist, gives null.
        int result = fileChooser.showOpenDialog(this) ;
        if (result != JFileChooser.APPROVE_OPTION)
            return null ;
        File file = fileChooser.getSelectedFile() ;
        if (!file.exists())  return null;
        return file ;
    }

	/** ファイル・ダイアログを表示して、ファイルの名称を返します。<br>
	* Javaが提供する、JFileChooserクラスを利用しています。<br>
	*<br>
	* @param  filter   このファイルダイアログのファイルフィルター
	* @param  filename 既定のファイルの名称
	* @return          選択され、保存されるファイルの名称
	*/
    File getSaveFileNameJ(FileFilter filter,String filename){
        JFileChooser fileChooser = new JFileChooser() ;
        fileChooser.setMultiSelectionEnabled(false) ;
        fileChooser.setDialogTitle(getMessage("DLG_SAVE"));
        fileChooser.addChoosableFileFilter(filter) ;
        fileChooser.setFileFilter(filter) ;
        fileChooser.setPreferredSize(new Dimension(500,260)) ;
        // A named document preselects its own file in the save dialog.
        if (filename != null && ! NO_NAMING_FILE.equals(filename)) {
            try {
                File file = new FileEx(filename) ;
                fileChooser.setCurrentDirectory(file) ;
                fileChooser.setSelectedFile(file) ;
            } catch (Exception e) {
            }
        } else if (NO_NAMING_FILE.equals(filename) &&
                   recentFile != null){
            // For an unnamed document the file chosen in the last save dialog is preselected.
            fileChooser.setSelectedFile(recentFile) ;
        } else {
            // **** TODO: プリファレンスとの問題
            try {
                File file = new File(SAMPLES_DIR) ;
                fileChooser.setCurrentDirectory(file) ;
            } catch (Exception e) {
            }
        }
        int result = fileChooser.showSaveDialog(this) ;
        if (result != JFileChooser.APPROVE_OPTION) return null ;
        File file = fileChooser.getSelectedFile() ;
        // The choice is remembered even if the following save fails or is declined.
        if (file != null) recentFile = file ;
        return file ;
    }



	/** 最近実行するファイルメニューの管理
	*@param name 最近作成された定義マップの名称
	*/
    private int recentFilepos = 0 ;
    /**
     * Converts stored text to a URL the same way loadMapFile(String) does, but without checking
     * that the file exists; loadInitParamenter calls it with removeSame false.
     */
    void addRecentFile(String name, boolean removeSame) {
        URL url = null ;
        try {
            url = new URL(name) ;
        } catch (MalformedURLException e2) {
            try {
                File file = new File(name) ;
                url = file.toURL() ;
            } catch (Exception e3) {
            }
        }
        addRecentFile(url, removeSame) ;
    }
    /** 最近作成された定義マップのメニューを追加します。<br>
    *
    * @param url 最近作成された定義マップのURL
    * @param removeSame 同じようなアイテムを削除する
    */
    void addRecentFile(URL url, boolean removeSame) {
        // Each entry is inserted at recentFilepos, so the newest sits at the top; with removeSame
        // true an earlier entry for the same file is removed first.
        if (url == null) return ;
        if (removeSame) removeRecentFile(url);
        JMenuItem item = new JMenuItem(url.toString());
        fileMenu.insert(item, recentFilepos);
        java.awt.Font font = new java.awt.Font(fileMenu.getFont().getName(),
                            java.awt.Font.PLAIN, 12) ;
        item.setFont(font);
        item.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                openRecentFile(e) ;
            }
        }) ;
    }

    /** 既にあるファイルメニューと同じなら、削除します。<br>
    * @param url 比較を行うファイルのURL
    */
    private void removeRecentFile(URL url) {
        // When the URL maps to a local file, entries are compared as File objects built from their
        // text; otherwise by exact string. Only the first match is removed, and separator rows are
        // skipped because they are not JMenuItems.
        File urlFile = null ;
        String fileName = com.belratia.common.io.FileEx.urlToFile(url) ;
        if (fileName != null) urlFile = new File(fileName) ;
        int n = fileMenu.getMenuComponentCount() ;
        for(int i=recentFilepos; i<n; i++){
            Component c = fileMenu.getMenuComponent(i) ;
            if (c instanceof JMenuItem){
                String s = ((JMenuItem)c).getText() ;
                if (s != null) {
                    if (urlFile != null) {
                        File entryFile = null ;
                        try {
                            entryFile = new FileEx(s) ;
                        } catch (Exception e1) {
                        }
                        if (urlFile.equals(entryFile)){
                            fileMenu.remove(c) ;
                            return ;
                        }
                    } else if (s.equals((url.toString()))){
                        fileMenu.remove(c) ;
                        return ;
                    }
                }
            }
        }
    }

    /** 状態が変更される時、タイトルバーを変更するメッセージを表示します。<br>
     */
    private void setTitle() {
        // The title shows the file name, a URL string once loaded or saved, or just the base title
        // when no document is open.
        if (mapDocument == null){
            setTitle( TITLE_STRING);
        } else {
            setTitle( TITLE_STRING + " -- " + mapDocument.getFileName()) ;
        }
    }

    /** 編集者状態フラグをクリーチします。<br>
     */
    private void clearChanged() {
        workSpaceContents.clearChanged() ;
    }

    /**
     * Each row is {command, mnemonic, checkbox state, accelerator}. A "-" command adds a
     * separator; a non-null third cell makes a JCheckBoxMenuItem, checked when it is "Y"; the
     * fourth cell holds integers as "mask:key" or "key" for KeyStroke.getKeyStroke, and unparsable
     * text is ignored.
     */
    JMenu createMenu(String menuName,String [][] items ){
        JMenu menu = new JMenu(menuName) ;

        // ****TODO:リソースからフォント設定

        java.awt.Font font1 = menu.getFont() ;
        java.awt.Font font = new java.awt.Font(font1.getName(),
            java.awt.Font.PLAIN, 12) ;

        menu.setFont(font) ;

        for (int i=0;i<items.length; i++) {
            String itemname = items[i][0] ;
            if (itemname.equals("-")) {
                menu.addSeparator() ;
            } else {
                Action act = (Action)actions.get(itemname) ;
                String dec = (String)act.getValue(act.SHORT_DESCRIPTION) ;

                // The mnemonic letter is appended in parentheses only when the action's
                // description lacks it.
                if (items[i][1] != null && dec.indexOf(items[i][1]) < 0) {
                    dec = dec + "(" + items[i][1] + ")" ;
                }

                JMenuItem menuItem = items[i][2] == null ?
                    new JMenuItem(dec):
                    (JMenuItem)new JCheckBoxMenuItem(dec) ;

                menu.add(menuItem) ;
                menu.setName(itemname) ;
                ImageIcon icon = (ImageIcon)act.getValue(Action.SMALL_ICON);
                if (icon != null) {
                    menuItem.setIcon(icon);
                    menuItem.setHorizontalTextPosition(
                        SwingConstants.RIGHT);
                }
                // The action is added as a plain listener, not through setAction, so the disabled
                // state MyAction gives it does not gray out the item; enablement goes through
                // setMenuItemEnabled.
                menuItem.addActionListener(act) ;
                if (items[i][1] != null) {
                    menuItem.setMnemonic(items[i][1].charAt(0)) ;
                }
                if (items[i][2] != null) {
                    menuItem.setSelected(items[i][2].equals("Y")) ;
                }
                if (items[i][3] != null) {
                    try {
                        String s = items[i][3] ;
                        int k = s.indexOf(":") ;
                        if (k >= 0) {
                            int mask = Integer.parseInt(s.substring(0,k)) ;
                            int keyid = Integer.parseInt(s.substring(k+1)) ;
                            menuItem.setAccelerator(KeyStroke.getKeyStroke(keyid, mask)) ;
                        } else {
                            int keyid = Integer.parseInt(s) ;
                            menuItem.setAccelerator(KeyStroke.getKeyStroke(keyid,0)) ;
                        }
                    } catch (Exception e) { }
                }
                menuItem.setFont(font) ;
                // Items are registered by command so setMenuItemEnabled and the view toggles can
                // find them.
                menuItems.put(itemname,menuItem) ;
            }
        }
        return menu ;
    }

    /** ファイルのツールバーを生成して返します。<br>
    * @return ファイルのツールバー
    */
    private JToolBar createToolbar(String [] names ){
        // A fixed, non-floating toolbar of icon buttons; "-" adds a separator and names without a
        // registered action are skipped.
        JToolBar toolbar = new JToolBar() ;
        toolbar.setMargin(toolBarInsets) ;
        toolbar.setFloatable(false) ;
        int n = names.length ;
        for(int i=0; i<n; i++){
            if (names[i].equals("-")) {
                toolbar.addSeparator() ;
            } else {
                Action act = (Action)actions.get(names[i]) ;
                if (act == null) continue ;
                ImageIcon icon = (ImageIcon)act.getValue(Action.SMALL_ICON);

                // The fixed vertical alignment of 0.5 keeps the icon buttons centered in the
                // toolbar row.
                JButton bt = new JButton(icon){
                    public float getAlignmentY() { return 0.5f; }
                };
                bt.setRequestFocusEnabled(false) ;
                bt.setMargin(toolBarImgButtonInsets) ;
                bt.setName(names[i]) ;
                bt.setToolTipText((String)act.getValue(act.SHORT_DESCRIPTION)) ;
                bt.addActionListener(act) ;

                toolbar.add(bt) ;
                // Buttons are stored by command so setToolButtonEnabled can reach them.
                toolButtons.put(names[i],bt) ;
            }
        }
        return toolbar ;
    }

    /** 最後に終了した時のウインドウの状態と、<br>
    * 最近使ったファイルなどの情報を、パラファイルからロードします。<br>
    */
    private void loadInitParamenter() {
        // A missing or unreadable settings file leaves the properties empty, so every default
        // below applies.
        java.util.Properties properties = new java.util.Properties() ;

        try (FileInputStream in = new FileInputStream(MapEditorINI)) {
            properties.load(in) ;
        } catch (IOException e){
        }
        int x = getIntegerParameter(properties, "window.left", 0) ;
        int y = getIntegerParameter(properties, "window.top", 0) ;
        int w = getIntegerParameter(properties, "window.width", 0) ;
        int h = getIntegerParameter(properties, "window.height", 0) ;
        // Saved bounds are used only with positive width and height; otherwise an 800x560 window
        // is centered, e.g. at (560,260) on a 1920x1080 screen. Because getIntegerParameter
        // refuses values ≤ 0, a saved left or top of 0 or less comes back as 0.
        if (w > 0  && h > 0){
            setBounds(x,y,w,h);
        } else {
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize() ;
            setBounds(screenSize.width/2 - WIDTH/2,
                      screenSize.height/2 - HEIGHT/2,
                      WIDTH,HEIGHT) ;
        }

        // Reads recent.9 down to recent.0, each inserted at the top, so recent.0 ends first; the
        // embedded editor keeps no list.
        if (! isInteralEditor){
            for(int i=9; i>=0; i--){
                String s = properties.getProperty("recent."+String.valueOf(i),
                                             null) ;
                if (s != null) addRecentFile(s,false) ;
            }
        }
        jdbc_path = properties.getProperty("jdbc.path");
        jdbc_driver = properties.getProperty("jdbc.driver",DEFAULT_JDBC_DRIVER);
        installJdbcDriver() ;
    }

    /** JDBCドライバをインストールします。<br>
    * パラファイルに記録されたJDBCパスやドライバークラスの情報を利用します。
	* <br>
    * JDBCパスは、";"提供された"jarファイル"を利用します。<br>
    * 無い場合、lib 里で既定値を利用します。
    */
	private void installJdbcDriver() {
        // Builds a class loader from the jdbc_path entries, or from the lib folder plus every
        // plain file in it, then registers each ";"-separated driver class with RdbConnector. Bad
        // paths and failing drivers are skipped without a message.
        if (jdbc_driver != null) {
            ClassLoader loader = null ;
            if (jdbc_path != null) {
                StringTokenizer st = new StringTokenizer(jdbc_path,";") ;
                int count = st.countTokens() ;
                if (count > 0) {
                    URL[] urls = new URL[count] ;
                    int k = 0 ;
                    for(int i=0; i<count; i++){
                        try {
                            File file = new File(st.nextToken()) ;
                            urls[k++] = file.toURL() ;
                        } catch (Exception e) {
                        }
                    }
                    // When some paths failed to convert, the array is cut to the k filled slots;
                    // three tokens with one failure leave two URLs.
                    if (k < count) {
                        URL[] newUrls = new URL[k] ;
                        System.arraycopy(urls,0,newUrls,0,k);
                        urls = newUrls ;
                    }
                    loader = new URLClassLoader(urls) ;
                }
            } else {
                File file = null ;
                // The folder is LIB_DIR when running from a jar, otherwise USER_DIR/lib.
                if (LIB_DIR != null){
                    file = new File(LIB_DIR) ;
                } else {
                    file = new File(USER_DIR, "lib") ;
                }
                File[] fileList = file.listFiles() ;
                if (fileList != null) {
                    int count = fileList.length ;
                    // One slot for the folder plus one per entry: a folder with a.jar, b.jar and a
                    // subfolder has four slots, three filled (folder, a.jar, b.jar), cut to three.
                    URL[] urls = new URL[count + 1] ;
                    int k = 0 ;
                    try {
                        urls[k++] = file.toURL() ;
                    } catch (Exception e) {
                    }
                    for(int i=0; i<count; i++){
                        try {
                            if (fileList[i].isFile()) {
                                urls[k++] = fileList[i].toURL() ;
                            }
                        } catch (Exception e) {
                        }
                    }
                    if (k < count+1) {
                        URL[] newUrls = new URL[k] ;
                        System.arraycopy(urls,0,newUrls,0,k);
                        urls = newUrls ;
                    }
                    loader = new URLClassLoader(urls) ;
                }
            }
            StringTokenizer st = new StringTokenizer(jdbc_driver,";") ;
            while (st.hasMoreTokens()){
                String driver = (String)st.nextElement() ;
                driver = driver.trim() ;
                if (driver.length() == 0) continue ;
                try {
                    // Without a loader, when jdbc_path had no tokens or the folder could not be
                    // listed, the class is loaded through Class.forName.
                    if (loader != null) {
                        RdbConnector.registerDriver(
                            (Driver)loader.loadClass(driver).newInstance()) ;
                    } else {
                        RdbConnector.registerDriver(
                            (Driver)Class.forName(driver).newInstance()) ;
                    }
                } catch ( ClassNotFoundException |
                          InstantiationException |
                          IllegalAccessException |
                          SQLException e) {
                }
            }
        }
    }

    /** 環境にウィンドウの状態と、最近使ったファイルなどの情報を、<br>
    * パラファイルから保存します。
    */
    private void saveInitParamenter(){
        java.util.Properties properties = new java.util.Properties() ;
        Rectangle rect = getBounds() ;
        properties.put("window.left",String.valueOf(rect.x)) ;
        properties.put("window.top",String.valueOf(rect.y)) ;
        properties.put("window.width",String.valueOf(rect.width)) ;
        properties.put("window.height",String.valueOf(rect.height)) ;
        // Recent entries run from recentFilepos up to the separator above Exit, at most ten. With
        // three entries in the standalone menu the count is 11, n becomes 9, and rows 6–8 are
        // written as recent.0–recent.2.
        int n = fileMenu.getItemCount() - 2;
        if (recentFilepos + 10 < n) n = recentFilepos + 10 ;
        int k = 0 ;
        for(int i=recentFilepos; i<n; i++){
            String s = fileMenu.getItem(i).getText() ;
            properties.put("recent."+String.valueOf(k),s) ;
            k++ ;
        }
        if (jdbc_path != null)
            properties.put("jdbc.path", jdbc_path) ;
        if (jdbc_driver != null)
            properties.put("jdbc.driver", jdbc_driver) ;

        // Errors while writing the settings file are swallowed.
        try (FileOutputStream out = new FileOutputStream(MapEditorINI)) {
            properties.store(out,"MappingEditor initialize file") ;
        } catch (Exception e){}
    }


    /** プロパティから正の整数値を取得します。<br>
    * @param p	プロパティ
    * @param v キー
    * @param d デフォルト値
    * @return 属性の値
    */
    private static int getIntegerParameter(java.util.Properties p,
      String v,int d){
        // Returns d for a missing key, a non-number, or a value ≤ 0: "300" gives 300, while "0",
        // "-5" and "abc" all give d.
        String s = p.getProperty(v,null) ;
        if (s == null) return d ;
        int i = 0 ;
        try {
            i =  Integer.parseInt(s) ;
            if (i<=0) return d ;
        } catch (Exception e){
            return d ;
        }
        return i ;
    }

    /** この内部窓口が閉まるする時、ワークスペースの状態を検査します。<br>
    * 必要があれば、ユーザーに対話いたします。<br>
    */
    protected void processWindowEvent(WindowEvent e) {
        // Returning early vetoes the close: window listeners, including the constructor's
        // System.exit one, and JFrame's own close handling all run inside
        // super.processWindowEvent, so nothing happens unless closedWindow agreed.
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            if (! closedWindow()) return ;
            closedFile() ;
        }
        super.processWindowEvent(e);
    }
    /** ドキュメントの有無をチェックします。<br>
     * @return ドキュメントの有無
     */
    public boolean hasContents(){ return mapDocument != null ; }


    /** この内部窓口が閉まったを確認するします。<br>
    * 必要があれば、ユーザーに対話いたします。<br>
    */
    boolean closedWindow() {
        // Closing is refused with a beep while the debugger is processing a document.
        if (scriptDebugerPanel != null &&
            scriptDebugerPanel.isDocumentProcessing()) {
            getToolkit().beep() ;
            return false ;
        }
        // Standalone: settings are saved, then the close goes ahead only if closeFile agrees.
        // Embedded: always false so the frame stays, and the listener hears windowClosing after a
        // successful closeFile and decides what to do.
        if (! isInteralEditor){
            saveInitParamenter() ;
            return closeFile() ;
        } else {
            if (closeFile()) {
                if (mappingEditorListener != null)
                    mappingEditorListener.windowClosing() ;
            }
            return false ;
        }
    }

    /** 砂時計で待機カーソルを設置します。<br>
    * 滞在時間を表現します。<br>
    */
    void viewWaitCursor(String msg) {
        // An empty or null message becomes three spaces so the status label keeps its height.
        com.belratia.common.gui.GuiUtils.setCursorToComponent(this,
            Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)) ;
        if (statusBar != null){
            if (msg != null && msg.length() > 0) {
                statusBar.setStatusText(msg) ;
            } else {
                statusBar.setStatusText("   ") ;
            }
            statusBar.repaint() ;
        }
    }

    /** デフォルトカーソルで待機です。<br>
    * 滞在時間を表現します。<br>
    */
    void viewDefaultCursor(String msg) {
        // Same as viewWaitCursor but restores the default cursor.
        com.belratia.common.gui.GuiUtils.setCursorToComponent(this,
            Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR)) ;
        if (statusBar != null){
            if (msg != null && msg.length() > 0) {
                statusBar.setStatusText(msg) ;
            } else {
                statusBar.setStatusText("   ") ;
            }
            statusBar.repaint() ;
        }
    }

    /** MapDocListenerのメッセージ名称を更新、または処理します。<br>
    */
    public void renamed(String oldName,String newName) {
        // Replaces the combo entry for oldName with "newName -- type" at the same index and points
        // the schema panel at the new name if it showed the old one; events are off during the
        // change.
        paraList.setEnabledEvent(false) ;
        int index = getSelectWorkSpace(oldName) ;
        if (index < 0) return ;
        MapDocument.DeclSegment msg = mapDocument.getDeclSegment(newName) ;
        String s = newName + " -- " + msg.getMsgType() ;
        if (schemaEditorPanel != null &&
            oldName.equals(schemaEditorPanel.getMsgName())){
            schemaEditorPanel.msgName = newName ;
        }
        paraList.removeItemAt(index) ;
        paraList.insertItemAt(s,index) ;
        paraList.setSelectedItem(s) ;
        paraList.setEnabledEvent(true) ;
    }
    /** MapDocListenerの、新たなメッセージの追加を処理します。<br>
    */
	public void inserted(String newName,int index) {
        // 先頭の[MSGDECL]項目の分だけずらします。
        int MSGOFFSET = 1 ;
        // The document index is shifted by one for the [MSGDECL] entry: a message inserted at
        // document index 0 appears at combo index 1. The selection is set after events are
        // switched back on, unlike the insert itself.
        paraList.setEnabledEvent(false) ;
        MapDocument.DeclSegment msg = mapDocument.getDeclSegment(newName) ;
        paraList.insertItemAt(newName + " -- " + msg.getMsgType(),
            index + MSGOFFSET) ;
        paraList.setEnabledEvent(true) ;
        paraList.setSelectedIndex(index + MSGOFFSET) ;
    }
    /** MapDocListenerの、既存メッセージの削除を処理します。<br>
    * このアプリケーションでは、処理しません。<br>
    */
    public void removed(String msgName) {
    }

	/** ユーザーがファイルを開く時、ライセンス・ファイルに基づくの認可を確認します。<br>
	* @param map ドキュメントオブジェクト
	*/
    private void certificateMapDocument(MapDocument map)
    	throws MessageException {
		// With MESSAGE 0 a document may have at most two messages, and two only when their
		// directions differ ignoring case, so directions "A" and "a" are refused. In every case
		// each message type must be enabled in the MessageFactory.
		MapDocument.DeclSegment[] decls = map.getDeclSegments();
		int len = decls.length ;
        if (MappingEditor.MESSAGE == 0){
	        if (len > 2){
                MessageException.error("CANT_CONVERT_MSG",new String[0],null) ;
	    	}
	        if (len == 2){
	        	String dir1 = decls[0].getDirection() ;
	        	String dir2 = decls[1].getDirection() ;
	        	if (dir1.equalsIgnoreCase(dir2)){
	                MessageException.error("CANT_CONVERT_MSG",new String[0],null) ;
	        	}
	        }

        }
        MessageFactory mf = MessageFactory.getInstance() ;
        for(int i=0; i<len; i++){
        	if (! mf.isEnabled(decls[i].getMsgType())) {
	            MessageException.error("INVALID_MSGTYPE",
                        new String[]{decls[i].getMsgType()},null) ;
        	}
       	}
    }



    // ****************************** 照明/認証

    /** ユーザーのライセンス・ファイル(license.key)を読み込み、認証します。<br>
     * ファイルは以下の順に検索します。<br>
     * USER_DIR<br>
     * LIB_DIR（無い場合はUSER_DIR/lib）<br>
     * カレントディレクトリの親ディレクトリ<br>
     * カレントディレクトリ<br>
     */
    private boolean certificate(){
        // A key set already held in LicenceKeys.ps is used as is; otherwise the search takes the
        // first existing license.key in USER_DIR, then LIB_DIR or USER_DIR/lib, then the parent of
        // user.dir, then user.dir itself.
        Properties ps = LicenceKeys.ps ;
        if (ps == null){
          String fileName = "license.key" ;
          File file = new File(USER_DIR, fileName) ;
          if (! file.isFile()){
            if (LIB_DIR != null) {
              file = new File(LIB_DIR, fileName) ;
            } else {
              file = new File(new File(USER_DIR, "lib"), fileName) ;
            }
            if (! file.isFile()) {
              File userdir = new File(System.getProperty("user.dir", ".")) ;
              File parent = userdir.getParentFile() ;
              if (parent != null){
                file = new File(parent, fileName) ;
                if (! file.isFile()){
                  file = new File(userdir, fileName) ;
                }
              } else {
                file = new File(userdir, fileName) ;
              }
            }
          }
          ps = com.belratia.common.security.LicenceKeys.loadKeys(file) ;
        }
        // With no key set, MESSAGE becomes 1 and the "FIX" message type is enabled.
        if (ps == null) {
        	// ライセンス・ファイルが得られない場合、評価版で動作します。
            MappingEditor.MESSAGE = 1 ;
			MessageFactory mf = MessageFactory.getInstance() ;
			mf.setEnabled(this, "FIX", true) ;
           	return true ;
        }
        MappingEditor.USER_KEY = ps.getProperty("USER_KEY") ;
        MappingEditor.COMPANY = ps.getProperty("COMPANY") ;
        MappingEditor.USERNAME = ps.getProperty("USERNAME") ;
        // LASTMODIFY is parsed as yyyy/MM/dd with a ParsePosition, so unparsable text yields null
        // rather than an exception.
        String s = ps.getProperty("LASTMODIFY") ;
        if (s != null) {
            try {
                java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy/MM/dd");
                MappingEditor.LASTMODIFY = format.parse(s,new java.text.ParsePosition(0)) ;
            } catch (Exception e) {
                MappingEditor.LASTMODIFY = null ;
            }
        }
        // MAPPINGEDITOR holds the validity period in days; missing or non-numeric text gives −1.
        s = ps.getProperty("MAPPINGEDITOR") ;
        if (s == null) {
            VALIDPERIOD = -1 ;
        } else {
            try {
                VALIDPERIOD = Integer.parseInt(s) ;
            } catch (Exception e) {
                VALIDPERIOD = -1 ;
            }
        }
        // Any missing field or a negative period leads to the same settings as having no key set.
        if (USER_KEY == null || COMPANY == null ||
            COMPANY == null || USERNAME == null ||
            LASTMODIFY == null || VALIDPERIOD < 0){
            MappingEditor.MESSAGE = 1 ;
			MessageFactory mf = MessageFactory.getInstance() ;
			mf.setEnabled(this, "FIX", true) ;
        	return true ;
        }
        // The first character of MAPPINGOPTIONS decides the limit: "N" or "n" gives MESSAGE 1,
        // anything else 0; without the property MESSAGE keeps its current value.
        s = ps.getProperty("MAPPINGOPTIONS") ;
        if (s != null){
            String s1 = s.substring(0,1) ;
            if (s1 == null) {
                MESSAGE = 0 ;
            } else if (s1.equalsIgnoreCase("N")) {
                MESSAGE = 1 ;
            } else {
                MESSAGE = 0 ;
            }
        }

		MessageFactory mf = MessageFactory.getInstance() ;
        // MSGTYPES lists ";"-separated message types to enable in the MessageFactory.
        s = ps.getProperty("MSGTYPES") ;
        if (s != null){
            StringTokenizer tokenizer = new StringTokenizer(s,";") ;
            while (tokenizer.hasMoreElements()){
				mf.setEnabled(this, (String)tokenizer.nextElement(), true) ;
            }
        }
        return true ;
    }

    // ****************************** 変数とデータ

    private EmptyPanel emptyPanel = null ;

    /**
     * The three panels are rebuilt by loadMapDocument for each document and stay null until the
     * first load.
     */
    SchemaEditorPanel schemaEditorPanel = null ;
    ScriptEditorPanel scriptEditorPanel = null ;
    ScriptDebugerPanel scriptDebugerPanel = null ;
    /**
     * Created in start() and shared by the script editor and debugger panels.
     */
    TextEditorPanel scriptEditor = null ;

    /** 現在のワークスペース */
    private WorkSpace workSpaceContents ;
    /** 状態メッセージを印刷する */
    private StatusBar statusBar ;

    // ****************************** メニューバーとツールバー

    /** ファイル・ツールバー */
    private JToolBar fileToolBar ;
    /** 編集(ワークスペース)ツールバー */
    private JToolBar workSpaceToolBar ;

    /** ファイル・メニュー */
    private JMenu fileMenu ;
    /** 編集(ワークスペース)メニュー */
    private JMenu workSpaceMenu ;
    /** メッセージ・メニュー */
    private JMenu messageMenu ;
    /** 表示メニュー */
    private JMenu viewMenu ;
    /** 他のメニュー */
    private JMenu otherMenu ;

    private JMenuBar menuBar ;
    /**
     * Holds the workspace label, the combo, the file toolbar and the current workspace toolbar in
     * a left-aligned row.
     */
    private JPanel toolBar ;
    /**
     * Workspace selector; its entries are the bracketed workspace names plus one "name  -- type"
     * entry per message.
     */
    ComboTextFieldEx paraList ;

    /**
     * Keyed by command name: toolbar buttons, menu items from createMenu, and the actions built in
     * registActions.
     */
    private Hashtable toolButtons ;
    private Hashtable menuItems ;
    private Hashtable actions ;


    /** 操作者の入力モード*/
    private boolean hasStarted = false ;
    /**
     * True for frames made by getInstance; fixed by the constructor.
     */
    private boolean isInteralEditor = false ;
    private MapDocument mapDocument = null;

    // ****************************** ワークスペースの分割子(SplitPanes)

    /** ワークスペースID
     */
    private JSplitPane contentsFondation ;

    /** 内容のパネル
     */
    private JPanel contentsPanel ;
    /**
     * CardLayout with the editor and debugger cards, rebuilt in loadMapFileSucceed.
     */
    private JPanel scriptPanel ;
    /** メッセージのパネル
     */
    private MessageWindow messageWindow ;
    /** メッセージのパネル
     */
    private int messageWindowDivider = 0 ;

 	/** MapEditorに対して異なった方面の制御のある場合、このリスナーを利用して、自らの処理が出来ます。<br>
 	* デフォルトでは、全てnullです。
 	* <br>
 	*/
    private MappingEditorListener mappingEditorListener = null ;

 	/** 最近に操作されたファイル
 	* <br>
 	*/
    private File recentFile = null;

 	/** DnDサポートリスナー
 	* <br>
 	*/
    private DropTargetListener mapFileDropListener = null ;


    /** メッセージ・ライブラリ・マネージャ
    */
    MessageLibraryManager messageLibraryManager = null ;


    // ****************************** ヒューマン・インターフェース構成定数

    /** ツールバーの、FileMenuの定義*/
    static String [] fileToolBarNames = {
           CMD_NEW_FILE,
           CMD_OPEN_FILE,
           CMD_SAVE_FILE
        } ;

    /** ツールバーの、配備FileMenuの定義*/
    static String [] fileToolBarNames1 = {
           CMD_SAVE_FILE
        } ;

    /** メニューバーの、FileMenuの定義*/
    static String [][] fileMenus = {
           {CMD_NEW_FILE,"N",null,"2:78"},
           {CMD_OPEN_FILE,"O",null,"2:79"},
           {"-",null,null,null},
           {CMD_SAVE_FILE,"S",null,"2:83"},
           {CMD_SAVEAS_FILE,"A",null,null},
           {"-",null,null,null},
           {"-",null,null,null},
           {CMD_EXIT,"X",null,null}
        } ;

    /** メニューバーの、配備FileMenuの定義*/
    static String [][] fileMenus1 = {
           {CMD_SAVE_FILE,"S",null,"2:83"},
           {"-",null,null,null},
           {CMD_EXIT,"X",null,null}
        } ;

    /** メニューバーの、ViewMenuの定義*/
    static String [][] viewMenus = {
           {CMD_VIEW_MSG,"M","Y",null},
           {CMD_VIEW_TOOLBAR,"T","Y",null},
           {CMD_VIEW_STATUSBAR,"U","Y",null},
           {"-",null,null,null},
           {CMD_VIEW_CONFIG,"S",null,null}
        } ;

    /** メニューバーの、其のメニューの定義*/
    static String [][] otherMenus = {
           {CMD_VIEW_INFORMATION,"V",null,null}
       } ;


    /** 言語別のメッセージダイアログ*/
    public static MessageCatalog msgCatalog ;

    /** 地域別のメッセージダイアログ*/
    static String NO_NAMING_FILE ;

    /** 名称に対応するgifイメージを読み込みます。<br>
    * @param name イメージの名称
    * @return イメージアイコン
    */
    static ImageIcon loadImage(String name) {
        return ImageLoader.load(name + ".gif", name) ;
    }

    /** メッセージIDに対応するメッセージを返します。<br>
    * @param msgId メッセージID
    * @return メッセージ
    */
    public static String getMessage(String msgId) {
        return msgCatalog.getMessage(msgId) ;
    }

    /** メッセージIDに対応するメッセージを、パラメータを埋め込んで返します。<br>
    * @param msgId メッセージID
    * @param param パラメータ
    * @return メッセージ
    */
    public static String getMessage(String msgId, String param) {
        return msgCatalog.getMessage(msgId, new Object[]{param}) ;
    }

    //****************************** 内部クラスと定義

    /** 空のワークスペースです。<br>
    *
    */
    static class EmptyPanel extends JPanel
    	implements WorkSpace {
        /**
         * Gray, lowered placeholder shown when no document is open; every workspace operation is a
         * no-op.
         */
        EmptyPanel(){
            setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
            setBackground(java.awt.Color.gray);
        }

        public void load(MapDocument mapDoc)
            throws MessageException {}
		public void saveBack() throws MessageException {}
        public void review() throws MessageException {}

        /**
         * Returns a new hidden menu on each call, so changeWorkSpaceMenu always treats it as a
         * different menu.
         */
        public JMenu getMenu(){
            JMenu m = new JMenu("") ;
            m.setVisible(false) ;
            return m ;
        }
        /**
         * Likewise a new empty toolbar on each call.
         */
        public JToolBar getToolBar(){ return new JToolBar() ;}
        public String getWorkSpaceName() { return WKS_EMPTY ; }

        public void addStatusChangedListener(StatusChangedListener l){}
        public void removeStatusChangedListener(StatusChangedListener l){}
        public void clearChanged(){}
        public boolean isChanged() { return false ;}
        public void messageItemSelected(String msgName, int index) {}
	};

    /** 成果/エラーを印刷する */
    static class StatusBar extends JPanel {
        public StatusBar() {
          setLayout(new BorderLayout());
          add("Center", text = new JLabel());
          text.setBorder(new BevelBorder(BevelBorder.LOWERED));
        }
        protected JLabel text;
        /**
         * Also echoes the text to standard output; an empty or null text becomes a single space to
         * keep the label's height.
         */
        public void setStatusText(String s) {
          System.out.println(s) ;
          if (s != null && s.length() > 0)  {
            text.setText(s);
          } else {
            text.setText(" ");
          }
        }
        public String getStatusText() {
          return text.getText();
        }
    };

    /** 内部アクションの元ケース*/
    static class MyAction extends AbstractAction {
        /**
         * Every constructor disables the action and the base actionPerformed does nothing;
         * registActions overrides it for each command.
         */
        MyAction(String name, String description){
            super(name) ;
            putValue(Action.SHORT_DESCRIPTION, description) ;
            setEnabled(false) ;
        }
        MyAction(String name, String description, Icon icon){
            super(name, icon) ;
            putValue(Action.SHORT_DESCRIPTION, description) ;
            setEnabled(false) ;
        }
        MyAction(String name, String shortdes, String longdes, Icon icon){
            super(name, icon) ;
            putValue(Action.SHORT_DESCRIPTION, shortdes) ;
            putValue(Action.LONG_DESCRIPTION, longdes) ;
            setEnabled(false) ;
        }
        public void actionPerformed(ActionEvent e){
        };
    };


    /** バージョン情報のウィンドウ*/
    static class VersionDialog extends JWindow {
        JLabel label ;
        boolean modal ;
        VersionDialog(Frame owner,boolean modal) {
            this(owner,modal,null) ;
        }
        /**
         * The image decides the window size, and w and h position every label placed on it.
         */
        VersionDialog(Frame owner,boolean modal, ImageIcon img) {
            super(owner);

            this.modal = modal ;
            setBackground(Color.white) ;
            getContentPane().setLayout(new BorderLayout()) ;
            if (img == null) img = loadImage("BizTran");
            int w = img.getIconWidth() ;
            int h = img.getIconHeight() ;
            label = new JLabel(img) ;
            label.setOpaque(false);
            label.setBorder(BorderFactory.createEtchedBorder());
            getContentPane().add(label, BorderLayout.CENTER) ;
            pack();
            label.getSize() ;
            java.awt.Font defaultFont = getFont();
            int charH = 16 ;
            int sp = 6 ;
            try {
                defaultFont = new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12);
            } catch (Exception e) { }
            label.setLayout(null);

            // With a validity period, labels at y 5, 21 and 37 show user, limit and days left;
            // otherwise user, COMPANY and USER_KEY. Each spans the right half: with a 400-pixel
            // image, x 194 and width 200.
            if (MappingEditor.VALIDPERIOD > 0) {
                int k = 5 ;
                String s ;
                if (MappingEditor.USERNAME!=null &&
                    MappingEditor.USERNAME.length() !=0) {
                    s = MappingEditor.USERNAME ;
                } else {
                    s = System.getProperty("user.name", "None") ;
                }
                JLabel label1 = new JLabel(
                    getMessage("WAR_USER") + " : " + s,JLabel.RIGHT) ;
                label1.setForeground(Color.black);
                label1.setFont(defaultFont);
                label.add(label1) ;
                label1.setBounds(w / 2 - sp, k, w / 2, charH) ;
                label1.setBackground(Color.white);
                label1.setOpaque(true) ;

                k += charH ;
                label1 = new JLabel(
                    getMessage("WAR_LIMIT"),
                        JLabel.RIGHT) ;
                label1.setForeground(Color.black);
                label1.setFont(defaultFont);
                label.add(label1) ;
                label1.setBounds(w / 2 - sp, k, w / 2, charH) ;
                label1.setBackground(Color.white);
                label1.setOpaque(true) ;

                k += charH ;
                // Days left = VALIDPERIOD minus whole days since LASTMODIFY: a 30-day period after
                // 10.5 days shows 20; a LASTMODIFY in the future counts as 0 days.
                long l = System.currentTimeMillis() -
                        MappingEditor.LASTMODIFY.getTime() ;
                if ( l < 0) {
                    l = 0 ;
                } else {
                    l = l / (1000 * 60 * 60 * 24) ;
                }
                s = getMessage("WAR_CAN_USE",
                                String.valueOf(
                                  MappingEditor.VALIDPERIOD - l));
                label1 = new JLabel(s, JLabel.RIGHT) ;
                label1.setForeground(Color.black);
                label1.setFont(defaultFont);
                label.add(label1) ;
                label1.setBounds(w / 2 - sp, k, w / 2, charH) ;
                label1.setBackground(Color.white);
                label1.setOpaque(true) ;

                k += charH ;
            } else {
                int k = 5 ;
                String s ;
                if (MappingEditor.USERNAME!=null &&
                    MappingEditor.USERNAME.length() !=0) {
                    s = MappingEditor.USERNAME ;
                } else {
                    s = System.getProperty("user.name", "None") ;
                }
                JLabel label1 = new JLabel(
                    getMessage("WAR_USER") + " : " + s,JLabel.RIGHT) ;
                label1.setForeground(Color.black);
                label1.setFont(defaultFont);
                label.add(label1) ;
                label1.setBounds(w / 2 - sp, k, w / 2, charH) ;
                label1.setBackground(Color.white);
                label1.setOpaque(true) ;

                k += charH ;
                label1 = new JLabel(MappingEditor.COMPANY,
                             JLabel.RIGHT) ;
                label1.setForeground(Color.black);
                label1.setFont(defaultFont);
                label.add(label1) ;
                label1.setBounds(w / 2 - sp, k, w / 2, charH) ;
                label1.setBackground(Color.white);
                label1.setOpaque(true) ;

                k += charH ;
                label1 = new JLabel(MappingEditor.USER_KEY,
                             JLabel.RIGHT) ;
                label1.setForeground(Color.black);
                label1.setFont(defaultFont);
                label.add(label1) ;
                label1.setBounds(w / 2 - sp, k, w / 2, charH) ;
                label1.setBackground(Color.white);
                label1.setOpaque(true) ;
            }


            // A click closes the window only when modal is true; main sets it before hiding the
            // startup window.
            label.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e){
                    if (modal) endDialog() ;
                }
            }) ;

            // パスファイルからバージョンとシリアル番号を読み込みます。
            PassFile passFile = null ;
            String version = null ;
            String serialNo = null ;
            // Version and serial number are read from the pass file; a failure prints to standard
            // error and leaves them null, shown as "null".
            try {
                passFile = PassFile.getInstance() ;
                version = passFile.getValueByString(
                        PassFileUtil.VERSION_NO.getBeginIndex(),
                        PassFileUtil.VERSION_NO.getEndIndex()) ;
                serialNo = passFile.getSerialNo(PassFileUtil.DECODE_KEY) ;
            } catch (PassFileIOException e1) {
                System.err.println(AppMessage.PASSFILE_NOT_FOUND.getMessage() + e1.getLocalizedMessage()) ;
            } catch (PassFileIllegalException e1) {
                System.err.println(AppMessage.PASSFILE_CONTENT_ILLEGAL.getMessage() + e1.getLocalizedMessage()) ;
            } catch (PassFileArgumentException e1) {
                System.err.println(e1.getLocalizedMessage()) ;
            }
            JLabel label3 = null;
            label3 = new JLabel("Version     " + version);
            label3.setForeground(Color.black);
            label3.setFont(defaultFont);
            label.add(label3) ;
            label3.setSize(w / 2, charH) ;
            // The version and serial labels sit at the bottom left, 55 and 40 pixels above the
            // image's lower edge.
            label3.setLocation(sp+2, h-55) ;
            label3.setBackground(Color.white);
            label3.setOpaque(true) ;
            label.add(label3);

            JLabel label4 = null;
            label4 = new JLabel("Serial No  " + serialNo);
            label4.setForeground(Color.black);
            label4.setFont(defaultFont);
            label.add(label4) ;
            label4.setSize(w / 2, charH) ;
            label4.setLocation(sp+2, h-40) ;
            label4.setBackground(Color.white);
            label4.setOpaque(true) ;
            label.add(label4);
        }
        public void setVisible(boolean b){
            super.setVisible(b) ;
            if (!b) return ;
            toFront();
            requestFocus() ;
        }
        /**
         * Hides through super, bypassing the toFront and focus handling in setVisible.
         */
        void endDialog(){
            super.setVisible(false) ;
        }
    };

    /**
     * Binds each command to a MyAction carrying its localized description and, for new, open and
     * save, an icon; createMenu and createToolbar read these values.
     */
    private void registActions(){
        // **** [新規作成]アクション
        Action a = new MyAction(CMD_NEW_FILE,
                   getMessage("CMD_NEW_FILE"),
                   loadImage("new")) {
            public void actionPerformed(ActionEvent e) { newFile() ; }
        };
        actions.put(CMD_NEW_FILE,a) ;

        // **** [開く] アクション
        a = new MyAction(CMD_OPEN_FILE,
              getMessage("CMD_OPEN_FILE"),
              loadImage("open")) {
            public void actionPerformed(ActionEvent e) {openFile() ; }
        };
        actions.put(CMD_OPEN_FILE,a) ;

        // **** [保存] アクション
        a = new MyAction(CMD_SAVE_FILE,
            getMessage("CMD_SAVE_FILE"),
                  loadImage("save")) {
            public void actionPerformed(ActionEvent e) { saveFile(); }
        };
        actions.put(CMD_SAVE_FILE, a) ;

        //**** [別名で保存]アクション
        a = new MyAction(CMD_SAVEAS_FILE,
            getMessage("CMD_SAVEAS_FILE")) {
            public void actionPerformed(ActionEvent e) { saveFileAs() ; }
        };
        actions.put(CMD_SAVEAS_FILE,a) ;

        //**** [終了]アクション
        a = new MyAction(CMD_EXIT,
            getMessage("CMD_EXIT")) {
            // Exit goes through closedWindow so it applies the same checks as closing the window;
            // the embedded editor's closedWindow returns false, so exit never happens there.
            public void actionPerformed(ActionEvent e){
                if (closedWindow()) System.exit(0);
            }
        };
        actions.put(CMD_EXIT,a) ;

        //**** [メッセージ・ウィンドウ]アクション
        a = new MyAction(CMD_VIEW_MSG,
            getMessage("CMD_VIEW_MSG")) {
            public void actionPerformed(ActionEvent e) {viewMessageWindow(); }
        };
        actions.put(CMD_VIEW_MSG,a) ;

        //**** [ツールバー]アクション
        a = new MyAction(CMD_VIEW_TOOLBAR,
            getMessage("CMD_VIEW_TOOLBAR")) {
            public void actionPerformed(ActionEvent e) {viewToolBar() ;}
        };
        actions.put(CMD_VIEW_TOOLBAR,a) ;

        //**** [ステータス・バー]アクション
        a = new MyAction(CMD_VIEW_STATUSBAR,
            getMessage("CMD_VIEW_STATUSBAR")) {
            public void actionPerformed(ActionEvent e) {viewStatusBar() ;}
        };
        actions.put(CMD_VIEW_STATUSBAR,a) ;

        //**** 一覧表設定]アクション
        a = new MyAction(CMD_VIEW_CONFIG,
            getMessage("CMD_VIEW_CONFIG")) {
            public void actionPerformed(ActionEvent e) { viewSetDailog() ;}
        };
        actions.put(CMD_VIEW_CONFIG,a) ;

        //**** 情報/ヘルプ]アクション
        a = new MyAction(CMD_VIEW_INFORMATION,
            getMessage("CMD_VIEW_INFORMATION")) {
            public void actionPerformed(ActionEvent e) { viewInformation() ;}
        };
        actions.put(CMD_VIEW_INFORMATION,a) ;

        //**** [モジュールにセーブ]アクション
        a = new MyAction(CMD_SAVE_TO_LIB,
            getMessage("CMD_SAVE_TO_LIB")) {
            public void actionPerformed(ActionEvent e) {
                saveMessageToLibrary();
            }
        };
        actions.put(CMD_SAVE_TO_LIB,a) ;

        //**** [モジュールから追加]アクション
        a = new MyAction(CMD_GET_FROM_LIB,
            getMessage("CMD_GET_FROM_LIB")) {
            public void actionPerformed(ActionEvent e) {
                addMessageFromLibrary();
            }
        };
        actions.put(CMD_GET_FROM_LIB,a) ;

        //**** [モジュールから削除]アクション
        a = new MyAction(CMD_DEL_FROM_LIB,
            getMessage("CMD_DEL_FROM_LIB")) {
            public void actionPerformed(ActionEvent e) {
                removeMessageFromLibrary();
            }
        };
        actions.put(CMD_DEL_FROM_LIB,a) ;
    }

    static class ListEntryRenderer extends JLabel
        implements ListCellRenderer {

        public ListEntryRenderer() {
            setOpaque(true);
        }

        /**
         * index −1 is the combo's own display area; other indexes are rows of the drop-down list.
         */
        public Component getListCellRendererComponent(
         JList listbox, Object value, int index,
         boolean isSelected, boolean cellHasFocus) {
            if (value != null) {
                String s = value.toString() ;
                setText(s);
                Border border ;
                // Entries not starting with "[" are indented 16 pixels in the list, nesting
                // messages under the bracketed workspace entries.
                if (index != -1 && ! s.startsWith("[")) {
                    border = emptyBorder16 ;
                } else {
                    border = emptyBorder0 ;
                }
                // Under the CDE/Motif look and feel the display area is left transparent.
                if (UIManager.getLookAndFeel().getName().equals(
                    "CDE/Motif")) {
                    if (index == -1) {
                        setOpaque(false) ;
                    } else {
                        setOpaque(true) ;
                    }
                } else {
                    setOpaque(true) ;
                }
                setBorder(border) ;
                if (isSelected) {
                    setBackground(
                        UIManager.getColor("ComboBox.selectionBackground"));
                    setForeground(
                        UIManager.getColor("ComboBox.selectionForeground"));
                } else {
                    setBackground(Color.white);
                    setForeground(
                        UIManager.getColor("ComboBox.foreground"));
                }
            } else {
                setText("");
            }
            return this;
        }
    };


    class MapFileDropListener implements java.awt.dnd.DropTargetListener {
        public void drop(java.awt.dnd.DropTargetDropEvent dtde) {

            // The drop is accepted before the data is read. For each file-list flavor the first
            // file is opened; a declined close ends the drop as failed.
            dtde.acceptDrop(dtde.getDropAction());
            try {
                java.awt.datatransfer.Transferable trans = dtde.getTransferable();
                DataFlavor[] flavors = trans.getTransferDataFlavors();
                for(int i=0; i<flavors.length; i++){
                    if (flavors[i].isFlavorJavaFileListType()) {
                        java.util.List list = (java.util.List)trans.getTransferData(flavors[i]);
                        if (list.size() > 0) {
                            if (! closeFile()) { dtde.dropComplete(false) ; return ; }
                            closedFile() ;
                            File file  = (File)list.get(0);
                            URL url = file.toURL();
                            loadMapFile(url);
                        }
                    }
                }
            } catch (IOException e){
            } catch (java.awt.datatransfer.UnsupportedFlavorException f){
            }
            // IO and flavor errors are swallowed, and the drop is still reported complete.
            dtde.dropComplete(true);
        }

        public void dragEnter(java.awt.dnd.DropTargetDragEvent dtde) {}
        public void dragOver(java.awt.dnd.DropTargetDragEvent dtde) {}
        public void dropActionChanged(java.awt.dnd.DropTargetDragEvent dtde) {}
        public void dragExit(java.awt.dnd.DropTargetEvent dte) {}
    } ;


    /** 内部エディターとして、このMappingEditorのインスタンスを生成して返します。<br>
    * JDKのバージョンが古い場合は、nullを返します。<br>
    */
    public static MappingEditor getInstance() {

    	// JDKのバージョンを確認します。

        String vers = System.getProperty("java.version");
        // Version strings are compared as text; below "1.2.2" the method prints WAR_NEED_JDK and
        // returns null.
        if (vers.compareTo("1.2.2") < 0) {
        	System.out.println(getMessage("WAR_NEED_JDK")) ;
        	return null ;
        }
       	isJDK_1_3 = vers.compareTo("1.3") >= 0 ;
    	// An embedded frame is started but not shown; the caller decides when to make it visible.
    	MappingEditor frame = new MappingEditor(true);
       	if (! frame.certificate()) return null ;

		frame.start() ;
		return frame ;
    }

    /** メイン・ウィンドウです。<br>
    * @param args コマンドラインのパラメータ
    */
    public static void main(String[] args) {

    	// JDKのバージョンを確認します。

        String vers = System.getProperty("java.version");
        // Standalone startup stops with an error dialog on an old runtime, a failed licence, a
        // missing XML parser or a failing pass-file check, in that order.
        if (vers.compareTo("1.2.2") < 0) {
        	JOptionPane.showMessageDialog(new Frame(),getMessage("WAR_NEED_JDK"),
        		getMessage("DLG_ERR"),JOptionPane.ERROR_MESSAGE) ;
        	System.exit(0) ;
        }
       	isJDK_1_3 = vers.compareTo("1.3") >= 0 ;

    	MappingEditor frame = new MappingEditor(false);

   		// ライセンス・ファイルの認証を行います。

       	if (! frame.certificate()) {
        	JOptionPane.showMessageDialog(frame,getMessage("WAR_NEED_KEY"),
        		getMessage("DLG_ERR"),JOptionPane.ERROR_MESSAGE) ;
        	System.exit(0) ;
       	}
    	if (XmlParser.getXmlParser() == null) {
        	JOptionPane.showMessageDialog(frame,getMessage("WAR_NEED_JAR"),
        		getMessage("DLG_ERR"),JOptionPane.ERROR_MESSAGE) ;
        	System.exit(0) ;
    	}

		// A non-null message from readCheck ends the process with that message's own code.
		AppMessage appMsg = PassFileUtil.readCheck();
		if( appMsg != null ){
			System.err.println(appMsg.getMessage());
			System.exit(appMsg.getCode());
		}

        // The version window doubles as a splash screen while the frame is built; created
        // non-modal, so clicks do not close it yet.
        ImageIcon img = loadImage("BizTran");
        final VersionDialog dlg = new VersionDialog(frame,false,img);
        dlg.pack() ;
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize() ;
        Dimension dlgsize = dlg.getSize() ;
        dlg.setLocation(screenSize.width/2 - dlgsize.width/2,
                        screenSize.height/2 - dlgsize.height/2) ;
        dlg.show() ;

        // With a validity period, startup stops once more days than allowed have passed since
        // LASTMODIFY. The long factors avoid int overflow: 30 days is 2,592,000,000 ms, above the
        // int maximum.
        if (MappingEditor.VALIDPERIOD > 0) {
            long l = System.currentTimeMillis() -
                        MappingEditor.LASTMODIFY.getTime() ;
            if (l > MappingEditor.VALIDPERIOD * 24L * 3600000L) {
       			JOptionPane.showMessageDialog(frame,getMessage("WAR_OVER_TEST"),
        			getMessage("DLG_ERR"),JOptionPane.ERROR_MESSAGE) ;
            	dlg.dispose() ;
            	System.exit(0) ;
            }
        }
		// The frame is built and shown first; the splash is then marked modal and hidden.
		frame.start() ;
		frame.setVisible(true) ;
		dlg.modal = true ;
        dlg.endDialog();

        // The first argument is tried as a URL, then as a file path taken relative to USER_DIR
        // when not absolute; a missing file opens nothing.
        if (args.length > 0){
            String arg = args[0] ;
            URL url = null ;
            try {
                url = new URL(arg) ;
            } catch (MalformedURLException e2) {
                File file = new File(arg) ;
                if (! file.isAbsolute()){
                    file = new File(USER_DIR, arg) ;
                }
                if (file.isFile() && file.exists()) {
                    try {
                        url = file.toURL() ;
                    } catch (MalformedURLException e) {
                    }
                }
            }
            if (url == null) return ;
            frame.setCursor(Cursor.getPredefinedCursor(
                Cursor.WAIT_CURSOR));
            frame.loadMapFile(url) ;
            frame.setCursor(Cursor.getPredefinedCursor(
                Cursor.DEFAULT_CURSOR));
        }
    }


}
