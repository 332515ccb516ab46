/*
 * Shows a modal dialog where the user picks a CSV, DTD or XML source (a local file or a typed URL)
 * or selects columns from relational database tables, and turns that choice into a CsvSchema. The
 * tab index sets import_type, and selectType moves the shared URL panel into the selected tab,
 * along with either the shared file chooser or the RDB panel. Confirming (chooser approve or RDB
 * OK) sets is_OK and hides the dialog; only after that do getCsvSchema and getURL return anything
 * other than null. CSV headers and chosen database columns become "<!FIELD name>" text for
 * CsvSchema.parseSchemaDecl, while DTD and XML sources go through DTDDocument. A preview area
 * shows the first lines of the selected source in the chosen encoding.
 */
package com.belratia.msg.csv;

import com.belratia.common.gui.CheckBoxList;
import com.belratia.common.gui.ComboTextFieldEx;
import com.belratia.common.gui.FileFilterEx;
import com.belratia.common.gui.FileOrUrlOpenDialog;
import com.belratia.common.gui.ImageLoader;
import com.belratia.common.io.Debug;
import com.belratia.common.io.MIME2Java;
import com.belratia.common.io.XReader;
import com.belratia.common.lang.XData;
import com.belratia.jxp.dtd.AttDef;
import com.belratia.jxp.dtd.CommentDecl;
import com.belratia.jxp.dtd.CommentDeclNode;
import com.belratia.jxp.dtd.DTDDocument;
import com.belratia.jxp.dtd.DTDException;
import com.belratia.jxp.dtd.DeclNode;
import com.belratia.jxp.dtd.DeclNodeList;
import com.belratia.jxp.dtd.ElementDecl;
import com.belratia.map.MappingException;
import com.belratia.msg.FieldMataData;
import com.belratia.msg.MessageException;
import com.belratia.msg.rdb.RdbConnector;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Acts as its own listener: actionPerformed handles the chooser, the URL checkbox and field, the
 * encoding combo, the connect button and the UID/PWD fields, and propertyChange reacts to chooser
 * selection changes so the preview can be refreshed.
 */
public class ImportCSVDialog extends JDialog 
implements ActionListener, PropertyChangeListener  {

    /**
     * The array index doubles as the tab index and the import_type value: CSV 0, DTD 1, XML 2, RDB
     * 3. Checks such as "< 3" throughout the class mean "a file or URL based type".
     */
    public final static String[] TYPES = { "CSV", "DTD", "XML", "RDB"};

    /**
     * This value is inserted as the first encoding combo item; while it is selected, getEncoding,
     * getCsvSchema and preview treat the encoding as unspecified (null).
     */
    public static String DLG_FREESEL = FileOrUrlOpenDialog.DLG_FREESEL;

    /**
     * Maximum number of lines that preview(XReader) copies into the text area.
     */
    protected static final int LINES = 20;
    protected static final int COLUMNS = 40;

    // FieldMataDatad Map
    protected Hashtable fieldTable = new Hashtable(31);

    // インポートタイプ
    private int import_type = 0;

    // 確定されたか判断する
    protected boolean is_OK = false;

    // RDB へ接続するオブジェクト
    protected RdbConnector connect = null;

    // ----- コンポーネント -----
    protected JTabbedPane tabPanel;
    /**
     * urlPanel holds two cards: "DEFAULT" (URL checkbox and field) is added first and "RDB"
     * (connection fields) is added last. selectType switches between them with first/last, so that
     * add order must be kept.
     */
    private CardLayout cardLayout;
    /**
     * A single chooser is shared by the CSV, DTD and XML tabs; selectType re-adds it to whichever
     * tab is current. Its accessory carries the encoding combo and the preview text area.
     */
    protected JFileChooser chooser;
    protected JTextArea textArea;
    protected JTextField urlField;
    /**
     * When selected, getURL, preview and the approve check use urlField's text instead of the
     * chooser's selected file.
     */
    protected JCheckBox urlEnabled;
    /**
     * Shared by all four tabs. A Swing component has only one parent, so adding it to a new tab in
     * selectType removes it from the previous one.
     */
    protected JPanel urlPanel;
    /**
     * Its items are DLG_FREESEL followed by MIME2Java.getAllStandardEncoding(), so index 0 means
     * "no explicit encoding".
     */
    protected JComboBox encodingField;

    // ----- RDB 関連 -----
    protected JTextField rdbField;
    protected JButton connectButton;
    protected JTextField uidField;
    /**
     * Holds a JPasswordField (see the constructor); its text is read with getText in
     * getRdbConnector.
     */
    protected JTextField pwdField;
    protected JPanel rdbPanel;
    /**
     * Table picker; item i describes the same table as tables.elementAt(i), and tableChanged and
     * rdbButtonAction rely on that alignment.
     */
    protected ComboTextFieldEx tabField;
    /**
     * Shows "*" at index 0 followed by the column names of the current table; "*" stands for all
     * columns in rdbButtonAction.
     */
    protected CheckBoxList fieldsList;
    /**
     * Its DefaultListModel holds the chosen "table/column" strings, which are also the keys of
     * fieldTable used by rdbFieldToSchema.
     */
    protected JList fdsList;
    protected JButton addButton;
    protected JButton delButton;
    protected JButton rdbOkButton;
    protected JButton rdbCancelButton;

    /**
     * One String[2] {schema, table} per tabField item, in the same order; rebuilt by each
     * refrashDataBase.
     */
    private Vector tables;

    // 選択されたファイル
    private File selectedFile = null;

    // 初期エンコーディング
    private String defencoding = null;

    /**
     * @return String
     */
    public static String getDefaultStandardEncoding() {
        // Reads the JVM's file.encoding and passes it through MIME2Java.reverse. selectType hands
        // the result to setSelectedItem on the non-editable combo, which leaves the selection
        // unchanged if the name matches no item.
        String s = System.getProperty("file.encoding");
        return MIME2Java.reverse(s);
    }

    /**
     * Creates a new instance of this class.
     */
    public ImportCSVDialog(Frame frame, String title) {
        // A null directory makes JFileChooser start in the user's default directory.
        this(frame, title, (File)null);
    }

    /**
     * Creates a new instance of this class.
     */
    public ImportCSVDialog(Frame frame, String title, String dir) {
        // Delegates first so the chooser exists, then changes its directory only when a path was
        // given.
        this(frame, title, (File)null);
        if (dir!=null) {
            chooser.setCurrentDirectory(new File(dir));
        }
    }

    /**
     * Creates a new instance of this class.
     */
    public ImportCSVDialog(Frame frame, String title, File dirFile) {
        // Modal, so show/setVisible(true) blocks the caller until the dialog is hidden; main
        // relies on this.
        super(frame, title, true);
        urlField = new JTextField("");
        urlEnabled = new JCheckBox("URL:");
        urlEnabled.setRequestFocusEnabled(false);
        urlPanel = new JPanel();
        urlPanel.setBorder(BorderFactory.createTitledBorder(""));
        cardLayout = new CardLayout();
        urlPanel.setLayout(cardLayout);

        // URL パネル
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0;
        c.gridx = 0;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.weightx = 0;
        c.weighty = 0;
        c.insets = new Insets(1,1,1,1);
        c.fill = GridBagConstraints.HORIZONTAL;
        
        // Checkbox in column 0 with weight 0; the URL field after it gets weightx 1 and takes all
        // extra width.
        panel.add(urlEnabled, c);
        c.gridx++;
        c.weightx = 1;
        panel.add(urlField, c);
        // Added first, so cardLayout.first(urlPanel) shows this card for the file types.
        urlPanel.add(panel, "DEFAULT");

        // ----- RDB パネル -----
        panel = new JPanel(new GridBagLayout());
        c = new GridBagConstraints();
        c.gridy = 0;
        c.gridx = 0;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.weightx = 0;
        c.weighty = 0;
        c.insets = new Insets(1,1,1,1);
        c.fill = GridBagConstraints.HORIZONTAL;
        
        // Labels keep weight 0 while the three text fields get weightx 1, so the fields share the
        // extra width equally.
        panel.add(new JLabel("RDB:"), c);
        c.gridx++;
        c.weightx = 1;
        panel.add( rdbField = new JTextField(""), c);
        c.gridx++;
        c.weightx = 0;
        panel.add( new JLabel("UID:"), c);
        c.gridx++;
        c.weightx = 1;
        panel.add( uidField = new JTextField(""), c);
        c.gridx++;
        c.weightx = 0;
        panel.add( new JLabel("PWD:"), c);
        c.gridx++;
        c.weightx = 1;
        panel.add( pwdField = new JPasswordField(""), c);
        c.gridx++;
        c.weightx = 0;
        panel.add(connectButton = new JButton(MappingException.getMessage("CMD_CONNECT")), c);
        // Clicking connect reaches actionPerformed, which calls refrashDataBase to reconnect and
        // reload the table list.
        connectButton.addActionListener(this);
       
        // Added last, so cardLayout.last(urlPanel) shows this card for the RDB tab.
        urlPanel.add(panel, "RDB");

        // ファイル選択コンポネントを作成
        chooser = new JFileChooser(dirFile);
        chooser.setMultiSelectionEnabled(false);

        // 右側にテキストエリアを作成
        textArea = new JTextArea();
        textArea.setEditable(false);
        textArea.setFont(new Font("Dialog", Font.PLAIN, 12));
        JPanel textPanel = new JPanel();
        textPanel.setLayout(new BorderLayout());

        // Builds the combo items with DLG_FREESEL prepended: if n standard encodings are returned,
        // the combo has n+1 items and encoding k sits at index k+1.
        String[] rs = MIME2Java.getAllStandardEncoding();
        String[] rs1 = new String[rs.length + 1];
        rs1[0] = DLG_FREESEL;
        System.arraycopy(rs, 0, rs1, 1, rs.length);
        encodingField = new JComboBox(rs1);
        // The listener is attached before selectType(0) runs, so the encoding selections made
        // there can already reach actionPerformed and preview(); with no file chosen and no URL
        // checked, preview only clears the text area.
        encodingField.addActionListener(this);
        textPanel.add(encodingField, BorderLayout.NORTH);
        textPanel.add(new JScrollPane(textArea), BorderLayout.CENTER);
        textPanel.setBorder(BorderFactory.createCompoundBorder());
        textPanel.setPreferredSize(new Dimension(300,80));
        // Placing the combo and preview inside the chooser's accessory keeps them beside the file
        // list on every file tab.
        chooser.setAccessory(textPanel);

        // タブパネルを作成
        tabPanel = new JTabbedPane();
        // Each tab starts as an empty BorderLayout panel; selectType fills the current one with
        // urlPanel (NORTH) and either the chooser or rdbPanel (CENTER).
        for (int i=0; i<TYPES.length; i++) {
            JPanel tp;
            tabPanel.addTab(TYPES[i], tp=new JPanel(new BorderLayout()));
            tp.setBorder(BorderFactory.createTitledBorder(""));
        }

        // タイプを設定
        selectType(0);

        getContentPane().add(tabPanel, BorderLayout.CENTER);

        // selectType adds rdbPanel only for type 3, so it can be built after the initial
        // selectType(0); it must exist before the tab listener can select the RDB tab.
        rdbPanel = createRdbPanel();

        // pack runs after selectType(0) has placed the chooser in the first tab, so the initial
        // size takes the chooser into account.
        pack();

        // Closing through the window frame only hides the dialog; is_OK is not changed here. The
        // overridden setVisible also closes any open database connection.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                setVisible(false);
            }
        });

        // リスナーを追加
        chooser.addActionListener(this);
        urlEnabled.addActionListener(this);
        urlField.addActionListener(this);
        uidField.addActionListener(this);
        pwdField.addActionListener(this);
        // Selection changes in the chooser reach propertyChange, which previews readable regular
        // files.
        chooser.addPropertyChangeListener(this);

        // Keeps import_type and the tab contents in step with the selected tab.
        tabPanel.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                selectType(tabPanel.getSelectedIndex());
            }
        });
    }

    /**
     *  タイプを設定
     */
    void selectType(int type) {
        // For each file type this resets the filters to a single extension and chooses the
        // encoding. CSV defaults to the platform encoding, while DTD and XML default to index 0
        // (DLG_FREESEL); a value given to setEncoding overrides both. Type 3 changes neither.
        if(type == 0){
            // CSV 
    	    chooser.resetChoosableFileFilters();
    	    chooser.setFileFilter(new FileFilterEx(new String[] {"csv"}, "CSV Files"));
            // エンコーディング
            if (defencoding == null) {
                encodingField.setSelectedItem(getDefaultStandardEncoding());
            } else {
                encodingField.setSelectedItem(defencoding);
            }
        }else if(type == 1){
            // DTD
    	    chooser.resetChoosableFileFilters();
    	    chooser.setFileFilter(new FileFilterEx(new String[] {"dtd"}, "DTD Files"));
            // エンコーディング
            if (defencoding == null) {
                encodingField.setSelectedIndex(0);
            } else {
                encodingField.setSelectedItem(defencoding);
            }
        }else if(type == 2){
            // XML
    	    chooser.resetChoosableFileFilters();
    	    chooser.setFileFilter(new FileFilterEx(new String[] {"xml"}, "XML Files"));
            // エンコーディング
            if (defencoding == null) {
                encodingField.setSelectedIndex(0);
            } else {
                encodingField.setSelectedItem(defencoding);
            }
        }

        // Adding the shared urlPanel and chooser here takes them out of the previously selected
        // tab.
        JPanel tp = (JPanel)tabPanel.getComponentAt(type);
        tp.add(urlPanel, BorderLayout.NORTH);

        // RDB 以外
        boolean b = type<3;
        if (b) {
            tp.add(chooser, BorderLayout.CENTER);
        } else {
            tp.add(rdbPanel, BorderLayout.CENTER);
        }

        // URL TEXT フィールド
        urlField.setText("");
        urlField.setEnabled(!b);
        urlEnabled.setSelected(!b);
        chooser.setEnabled(b);
        urlEnabled.setEnabled(b);
        if (b) {
            cardLayout.first(urlPanel);
        } else {
            cardLayout.last(urlPanel);
        }

        // Needed because components were moved between tabs while the dialog may already be
        // showing.
        urlPanel.invalidate();
        urlPanel.repaint();
        // getCsvSchema and preview branch on this value.
        import_type = type;
    }

    /**
     * インポートタイプを返します。
     */
    public String getImportType() {
        // Uses the live tab index rather than import_type; -1 (no tab) gives null.
        int sel = tabPanel.getSelectedIndex();
        return sel>=0? TYPES[sel] : null;
    }

    /**
     * エンコーディングタイプを返します。
     */
    public String getEncoding() {
        // Translates the DLG_FREESEL placeholder into null, the same rule that getCsvSchema and
        // preview apply.
        String encoding = (String)encodingField.getSelectedItem();
        if (DLG_FREESEL.equals(encoding)) {
           encoding = null;
        }
        return encoding;
    }

    /**
     * エンコーディングタイプを設定します
     */
    public void setEncoding(String encoding) {
        // Only stored. The constructor has already run selectType(0), so the value is applied on
        // the next tab switch, not immediately.
        defencoding = encoding;
    }

    /**
     *  CSV スキーマを返す
     */
    public CsvSchema getCsvSchema() 
        throws MessageException, DTDException, IOException {
        // Cancel, window close, or a dialog never confirmed all give null here.
        if (!is_OK) {
            return null;
        }

        String encoding = (String)encodingField.getSelectedItem();
        if (DLG_FREESEL.equals(encoding)) {
           encoding = null;
        }
        
        // CSV: only the header line of the source is read and turned into field declarations. A
        // null URL skips this block and reaches the final return null.
        if(import_type == 0){
            String urlString = getURL();
            if (urlString != null) {
                URL url = new URL(urlString);
                if (url == null) {
                    return null;
                }

                XReader in;
                // エンコーディング自動判断
                if (encoding == null) {
                    // Automatic detection is used only when no encoding was chosen. If the JDK
                    // does not know JISAutoDetect, the same stream is read with the platform
                    // default charset.
                    java.io.InputStream uis = url.openStream();
                    try{
                        in = XReader.createReader(uis, "JISAutoDetect");
                    }catch(java.io.UnsupportedEncodingException e){
                        //JDK 文字コードが JISAutoDetect を知らない
                        in = XReader.createReader(new InputStreamReader(uis));
                    }
                // 所定のエンコーディング
                } else {
                    in = XReader.createReader(url.openStream(), encoding);
                }
                String contents;
                // The finally block closes the reader whether or not header parsing throws; close
                // errors are ignored so they cannot hide a parsing exception.
                try {
                    contents = csvHeadToSchema(in);
                } finally {
                    try { in.close(); } catch (Exception e2) {}
                }
                // 戻る
                if (contents == null || contents.length()==0)
                    return null;

                // スキーマを構築する
                CsvSchema shema = new CsvSchema();
                // The generated "<!FIELD ...>" text is parsed as the schema; the null second
                // argument is passed as is to XReader.createReader.
                shema.parseSchemaDecl(XReader.createReader(contents.toCharArray(), null));
                return shema;
            }
        }
        else if(import_type == 1){
            // DTD: an explicit encoding is stored in the document properties under "encoding"
            // before loading; with no URL the result is null.
            DTDDocument dtd = new DTDDocument();
            if (encoding != null) {
                dtd.getProperties().repleace("encoding", encoding);
            }
            String url = getURL();
            if (url != null) {
                dtd.load(url);
                // スキーマを構築する
                return dtdToCsvSchema(dtd);
            }
            return null;
        }
        else if(import_type == 2){
            // XML: the declarations come from loadByXML. When getURL returns null, nothing is
            // loaded and the empty DTDDocument is still converted.
            DTDDocument dtd = new DTDDocument();
            if (encoding != null) {
                dtd.getProperties().repleace("encoding", encoding);
            }
            String url = getURL();
            if (url != null) {
                dtd.loadByXML(url);
            }

            // スキーマを構築する
            return dtdToCsvSchema(dtd);
        }
        else if(import_type == 3){
            // RDB: the schema text comes from the columns listed in fdsList; an empty list gives
            // null.
            String contents = rdbFieldToSchema();
    
            // 戻る
            if (contents == null || contents.length()==0)
                return null;

            // スキーマを構築する
            CsvSchema shema = new CsvSchema();
            shema.parseSchemaDecl(XReader.createReader(contents.toCharArray(), null));
            return shema;
        }
        // Any other import_type value yields no schema.
        return null;
    }

    /**
     *  DTDからCSVスキーマを生成
     */
    private CsvSchema dtdToCsvSchema(DTDDocument dtd) {
        // Walks the declarations in document order. A MIXED element becomes a field named after
        // the element, an attribute becomes "element_attribute" (attribute id on element item
        // gives "item_id"), and comments are carried over; other element types and node kinds add
        // nothing. A null document returns null.
        if (dtd != null) {
            CsvSchema shema = new CsvSchema();
            DeclNodeList nl = dtd.getAllDeclNode();
            int n = nl.getLength();
            for(int i=0; i<n; i++) {
                DeclNode decl = nl.elementAt(i);
                int type = decl.getNodeType();
                if(type == DeclNode.ELEMENT_DECL) {
                    // 要素タイプ
                    if (((ElementDecl)decl).getType() == ElementDecl.MIXED) {
                        shema.appendChild(new FieldDecl(shema, decl.getNodeName()));
                    }
                } else if (type == DeclNode.ATTDEF_DECL) {
                    // 属性
                    String s = ((AttDef)decl).getElementName()+"_"+decl.getNodeName();
                    shema.appendChild(new FieldDecl(shema, s));
                } else if (type == DeclNode.COMMENT) {
                    // コメント
                    shema.appendChild(new CommentDeclNode(shema, ((CommentDecl)decl).getComment()));
                }

            }
            return shema;
        }
        return null;
    }

    /**
     * CSVヘッダーからスキーマタイプを返します。
     *
     * @param in 読み込みインターフェース
     * @return スキーマ
     */
    private String csvHeadToSchema(XReader in) throws DTDException
    {
        // Collects the field names of the header line and emits one declaration per name, in
        // header order, keeping duplicates. If the header yields name and age, the result is
        // "<!FIELD name>\n<!FIELD age>\n"; no names give "", which getCsvSchema turns into null.
        Vector fds = new Vector();
        char c;
        String s;

        // The loop stops at the first '\n' or '\r', so only the first line counts, or when getc
        // returns a value not greater than zero. An unquoted token counts only when its first
        // character is a letter; ungetc puts that letter back so peekName sees the whole token.
        // Other characters such as commas are passed over.
        in.peekWhitespace();
        while( (c=in.getc()) > 0) {
            if(c=='\"' || c=='\"') {
                if ( (s=in.peekName()) != null ) {
                    fds.addElement(s);
                }
                in.peekc(c); // ダブルクォット
            }
            // 行末で終了
            else if (c=='\n' || c=='\r') {
                break;
            }
            else if ( Character.isLetter(c) ) {
                // 文字であれば
                in.ungetc();
                // Name を読み込む
                if ( (s=in.peekName()) != null ) {
                    fds.addElement(s);
                }
            }
            // そのあとスペースを取る
            in.peekSpace();
        }

        // スキーマを生成
        StringBuffer sb = new StringBuffer();
        int n = fds.size();
        for(int i=0; i<n; i++) {
            sb.append("<!FIELD ");
            sb.append((String)fds.elementAt(i));
            sb.append(">\n");
        }

        return sb.toString();
    }

    /**
     * RDB フィールドからスキーマタイプを返します。
     *
     * @return スキーマ
     */
    private String rdbFieldToSchema()
    {
        // Keys look like "table/column". The first loop sets muti when the entries span more than
        // one table prefix; the output then uses prefixed names, otherwise the bare column name
        // fm.name. Example: ["EMP/ID","EMP/NAME"] gives ID and NAME, while ["EMP/ID","DEPT/ID"]
        // gives EMP_ID and DEPT_ID.
        DefaultListModel dlm = (DefaultListModel)fdsList.getModel();
        int n = dlm.getSize();
        // 同一のテーブル?
        boolean muti = false;
        // 戻る
        if (n == 0) { return null; }

        // 同一
        String tbname = (String)dlm.elementAt(0);
        // An entry without "/" keeps its whole text as the table name here, but later entries
        // without "/" compare as "".
        int k = tbname.indexOf("/");
        if (k > 0) {
            tbname = tbname.substring(0, k);
        }
        for(int i=1; i<n; i++) {
            String s = (String)dlm.elementAt(i);
            k = s.indexOf("/");
            if (k > 0) {
                s = s.substring(0, k);
            } else
                s = "";
            if (!s.equals(tbname)) {
                muti = true;
                break;
            }
        }

        // スキーマを生成
        StringBuffer sb = new StringBuffer();
        // フィールド 
        for(int i=0; i<n; i++) {
            String s = (String)dlm.elementAt(i);
            // Entries whose key is missing from fieldTable produce no output. refrashDataBase
            // clears fieldTable, and tableChanged refills it only for the table it reads.
            FieldMataData fm = (FieldMataData)fieldTable.get(s);
            if (fm != null) {
                sb.append("<!FIELD ");
                if (!muti) {
                    sb.append(fm.name);
                }
                // テーブル名が異なる場合
                else {
                    // In prefixed mode everything up to the first '.' is dropped and '/' becomes
                    // '_': "A.B/C" becomes "B_C", "EMP/ID" becomes "EMP_ID".
                    k = s.indexOf('.');
                    if (k!=-1) {
                        s = s.substring(k+1);
                    }
                    sb.append(s.replace('/','_'));
                }
                sb.append(">\n");
            }
        }
        // The second pass appends fm.getXML output for every non-string field, passing
        // field="name" with the same name the first pass declared, so both parts refer to the same
        // field.
        for(int i=0; i<n; i++) {
            String s = (String)dlm.elementAt(i);
            FieldMataData fm = (FieldMataData)fieldTable.get(s);
            if (fm != null) {
                // 型 6 のフィールドはスキップ
                if (fm.type == XData.XDATA_STRING) {
                    continue;
                }
                if (!muti) {
                    s = "field=\"" + fm.name + "\""; 
                }
                else {
                    k = s.indexOf('.');
                    if (k!=-1) {
                        s = s.substring(k+1);
                    }
                    s = "field=\"" + s.replace('/','_') + "\"";
                }
                sb.append(fm.getXML(s));
                sb.append("\n");
            }
        }
        return sb.toString();
    }

    /**
     * 選択された URL を返す
     * @return 選択された URL
     */
    public String getURL() {
        // Returns something only after confirmation on a file tab. In URL mode the raw field text
        // is returned untrimmed; otherwise the chosen file is converted with File.toURL, and a
        // conversion failure or no file gives null.
        if (is_OK && tabPanel.getSelectedIndex()<3) {
            if (urlEnabled.isSelected()) {
                return urlField.getText();
            } else {
                File f = chooser.getSelectedFile();
                if (f != null) {
                    try {
                        return f.toURL().toString();
                    } catch (MalformedURLException e) {
                    }
                }
            }
        }
        return null;
    }

    /**
     * リフレッシュ RDB
     */
    private void refrashDataBase() 
    {
        // Order matters: the old connection is closed so that new RDB/UID/PWD text takes effect,
        // cached columns are cleared, and combo events are suppressed while the list is rebuilt so
        // that removeAllItems/addItem do not call tableChanged. An empty RDB field makes
        // getRdbConnector return null and leaves the combo disabled.
        ResultSet res = null;
        try {
            // 閉じる
            closeRdbConnection();
            fieldTable.clear();
            fieldsList.removeAllItems();
            tabField.setEnabled(false);
            // イベントを発生させない
            tabField.setEnabledEvent(false);
            tabField.removeAllItems();
            RdbConnector con = getRdbConnector();
            if (con == null)
                return;
            tabField.setEnabled(true);

            try {
                // Asks for tables and views first; if that request throws, it retries with tables
                // only.
                res = con.getDatabaseTables(new String[] {"TABLE", "VIEW"});
            }
            // VIEWが就けない場合
            catch(Exception e) {
                res = con.getDatabaseTables(new String[] {"TABLE"});
            }
            tables = new Vector();
            res.getMetaData().getColumnCount();
            // 全部テーブルを読む
            while (res.next()) {
                // Result columns 2, 3 and 4 are read as schema, table and type. Example: "HR",
                // "EMP", "TABLE" shows "HR.EMP (TABLE)" and stores {"HR","EMP"} in tables at the
                // same index.
                String schema = res.getString(2);
                String table = res.getString(3);
                String type = res.getString(4);
                StringBuffer sb = new StringBuffer();
                if (schema != null && schema.length() > 0) {
                    sb.append(schema);
                    sb.append('.');
                }
                sb.append(table);
                if (type != null && type.length() > 0) {
                    sb.append(' ');
                    sb.append('(');
                    sb.append(type);
                    sb.append(')');
                }
                tabField.addItem(sb.toString());
                String[] ss = new String[2];
                ss[0] = schema;
                ss[1] = table;
                tables.addElement(ss);
            }
            // No table starts selected, so the user has to pick one; until then the selected index
            // is -1 and tableChanged returns early.
            tabField.setSelectedIndex(-1);
            // イベント許可
            tabField.setEnabledEvent(true);

        } catch (Exception e) {
            // Failures are only logged, and combo events are turned back on so later table picks
            // still reach tableChanged.
            Debug.println(e);
            // イベント許可
            tabField.setEnabledEvent(true);
        }
        // Runs after both the normal and the failing path so the result set is always released.
        try { if ( res != null ) res.close(); } catch (Exception e1) {}
    }

    //---------- Evevt 関連 --------
    public void actionPerformed(ActionEvent evt) {
        Object obj = evt.getSource();
        // チェックボックス
        if (obj == urlEnabled) {
            boolean b = urlEnabled.isSelected();
            urlField.setEnabled(b);
            chooser.setEnabled(!b);
            if (b) urlField.requestFocus();
        }
        // URL テキストフィールド
        else if (obj == urlField) {
            // Pressing Enter in the URL field previews a non-blank URL on a file tab; failures are
            // only logged.
            int sel = tabPanel.getSelectedIndex();
            if (sel < 0)
                return;
            String us = urlField.getText().trim();
            if (us.length() == 0) 
                return;
            try {
                if ( sel < 3 ) {
                    preview();
                }
            } catch (Exception e) {
                Debug.println(e);
            }
        }
        // エンコーディングを変更
        else if (obj == encodingField) {
            // Re-reads the current source with the newly chosen encoding.
            preview();
        } 
        // RDB 接続ボタン
        else if (obj == connectButton || obj == uidField || obj == pwdField) {
            // Enter in the UID or PWD field reconnects just as the button does.
            refrashDataBase();
        } 
        else {
            // ファイル選択コンポネントのコマンド
            selectedFile = chooser.getSelectedFile();
            String cmd = evt.getActionCommand();
            if ((JFileChooser.APPROVE_SELECTION).equals(cmd)) {
                // URL にチェックが付いた場合
                if (urlEnabled.isSelected()) {
                    if (urlField.getText().trim().length() == 0) {
                        return;
                    }
                    is_OK = true;
                    setVisible(false);
                }
                // ファイル検索
                else {
                    if (selectedFile == null)
                        return;
                    is_OK = true;
                    setVisible(false);
                }
            }
            // キャンセル
            else {
                is_OK = false;
                setVisible(false);
            }
        }
    }

    /**
     * JFileChooser のコントロールで現ファイルが変った場合
     */
    public void propertyChange(PropertyChangeEvent evt) {
        // 選択された
        if ( evt.getPropertyName().equals(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY) ) {
            // Only a readable regular file on a file tab is previewed; anything else, including a
            // null value or a directory, clears the preview. Exceptions are ignored here.
            selectedFile = (File)evt.getNewValue();
            if (selectedFile != null && selectedFile.isFile() && selectedFile.canRead()) {
                int sel = tabPanel.getSelectedIndex();
                if (sel < 0)
                    return;
                try {
                    if ( sel < 3 ) {
                        preview();
                    }
                } catch (Exception e) {
                }
            }
            else {
                textArea.setText("");
            }
        }
    }

    /**
     * コントロール選択に伴ってファイル名を
     * 右側のプレビューのテキストエリアに表示する。
     */
    protected void preview() {
        // With no explicit encoding, CSV tries JISAutoDetect and falls back to the platform
        // charset, while DTD and XML use the XReader factories that take only the URL or file. An
        // explicit encoding is always passed through. URL read errors show an "INVALID_URL"
        // message.
        String encoding = (String)encodingField.getSelectedItem();
        if (DLG_FREESEL.equals(encoding)) {
           encoding = null;
        }
        if (urlEnabled.isSelected()) {
            String us = urlField.getText().trim();
            if (us.length() == 0) 
                return;
            try {
                URL url = new URL(us);
                XReader in;
                if (encoding == null) {
                    if (import_type == 0) {            
                        // CSV エンーディングが自動認識する
                        java.io.InputStream uis = url.openStream();
                        try {
                            in = XReader.createReader(uis, "JISAutoDetect");
                        } catch (java.io.UnsupportedEncodingException e) {
                            //JDK 文字コードが JISAutoDetect を知らない
                            in = XReader.createReader(new InputStreamReader(uis));
                        }
                    }
                    else {
                        in = XReader.createReader(url, false);
                    }
                } else {
                    // エンコーディング指定あり
                    in = XReader.createReader(url.openStream(), encoding);
                }
                preview(in);
                try { in.close(); } catch (Exception e1) {}
            } catch (IOException e) {
                textArea.setText("");
                String s = MappingException.getMessage("INVALID_URL", us) + "\n" + e.getMessage();
                JOptionPane.showMessageDialog(this, s);
            } catch (Exception e) {
                textArea.setText("");
                JOptionPane.showMessageDialog(this, e.toString()); 
            }
        }
        else if (selectedFile != null && selectedFile.isFile() && selectedFile.canRead()) {
            try {
                XReader in;
                if (encoding == null) {
                    if (import_type == 0) {
                        // 文字コード判断を処理する
                        FileInputStream fis = new FileInputStream(selectedFile);
                        try {
                            in = XReader.createReader(fis, "JISAutoDetect");
                        }catch(UnsupportedEncodingException e){
                            //JDK 文字コードが JISAutoDetect を知らない
                            fis.close();
                            in = XReader.createReader(new FileReader(selectedFile));
                        }
                    } 
                    else {
                        in = XReader.createReader(selectedFile);
                    }
                } else {
                    in = XReader.createReader(new FileInputStream(selectedFile), encoding);
                }
                preview(in);
                try { in.close(); } catch (Exception e1) {}
            } catch (Exception e) {
                textArea.setText("");
                JOptionPane.showMessageDialog(this, e.getMessage());
            }
        } else {
            textArea.setText("");
        }
    }

    /**
     * Copies at most LINES (20) lines, stopping early at end of input or a null line. Any
     * Throwable clears the partial text.
     */
    protected void preview(XReader in) {
        textArea.setText("");
        int i=0;
        try {
        while(i<LINES && !in.isEOF()) {
            String s = in.readLine();
            if (s==null)
                break;
            textArea.append(s);
            textArea.append("\n");
            i++;
        }
        } catch (Throwable t) {
            textArea.setText("");
        }
        try {
        // Collapsing the selection to offset 0 puts the caret at the start, so the scroll pane
        // shows the first preview line rather than the last one appended.
        textArea.setSelectionStart(0);
        textArea.setSelectionEnd(0);
        } catch (Exception e) {}
    }

    /**
     * Hiding always drops the database connection, so the next getRdbConnector call opens a fresh
     * one; the chosen field list and fieldTable are kept.
     */
    public void setVisible(boolean b) {
        if (b == false && connect != null) {
            try { connect.close(); } catch (Exception e) {}
            connect = null;
        }
        super.setVisible(b);
    }

    /** リレーショナルデータベースへ接続するオブジェクトを返します。
     @return RdbConnector オブジェクト
     */
    RdbConnector getRdbConnector() {
        // Creates the connection lazily from the RDB field and caches it in connect; later calls
        // return the cached one even if the fields changed. A blank RDB field returns null without
        // connecting, blank UID or PWD are passed as null, and a failed attempt is logged and
        // leaves connect null.
        if (connect == null) {
            try {
                String us = rdbField.getText().trim();
                if (us.length() == 0) 
                    return null;
                String uid = uidField.getText().trim();
                if (uid.length() == 0) uid = null;
                String pwd = pwdField.getText().trim();
                if (pwd.length() == 0) pwd = null;
                connect = new RdbConnector(us, uid, pwd);
                if (connect != null) {
                    Debug.println(MessageException.getMessage("CONN_RDB_OK", us));
                }
            } catch (MessageException e) {
                closeRdbConnection();
                Debug.println(e.getMessage());
            } catch (Exception e) {
                closeRdbConnection();
                Debug.println(e);
            }
        }
        return connect;
    }

    /**
     * RDBコネクションを閉じます
     */
    private void closeRdbConnection() 
    {
        // Close errors are ignored, and the field is reset to null so getRdbConnector will
        // reconnect.
        if (connect != null) {
            try { connect.close(); } catch (Exception e1) {}
            connect = null;
        }
    }

    /**
     * RDB 選択用パネルを作成します
     */
    private JPanel createRdbPanel() 
    {
        // Rows from top to bottom: a label, the table combo, a label, the column checkbox list,
        // the add/delete buttons side by side, and the chosen-field list. OK/Cancel sit below in a
        // separate panel, and all four buttons share one listener that calls rdbButtonAction.
        JPanel tp = new JPanel();
        tp.setLayout(new GridBagLayout());
        tp.setOpaque(true);
        tp.setBorder(BorderFactory.createTitledBorder(""));
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0;
        c.gridx = 0;
        c.gridheight = 1;
        c.gridwidth = 2;
        c.weightx = 1;
        c.insets = new Insets(1,1,1,1);
        c.fill = GridBagConstraints.BOTH;
        JLabel label = new JLabel(MessageException.getMessage("LAB_SEL_TAB"));
        tp.add(label, c);
        // テーブル選択
        c.gridy++;
        // The new value is ignored; tableChanged works from the selected index. refrashDataBase
        // turns these events off while it repopulates the combo.
        tabField = new ComboTextFieldEx(false) {
            public boolean valueChanged(Object source, String value) {
                tableChanged(value);
                return true;
            }
        };
        tabField.setEnabled(false);
        tp.add(tabField, c);
        // チェックボックスを追加
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 2;
        label = new JLabel(MessageException.getMessage("LAB_SEL_FLD"));
        tp.add(label, c);
        c.gridx = 0;
        c.gridy++;
        fieldsList = new CheckBoxList();
        JScrollPane sp = new JScrollPane(fieldsList);
        sp.setPreferredSize(new Dimension(60, 80));
        sp.setBorder(BorderFactory.createEtchedBorder());
        tp.add(sp, c);
        // プッシュボタンを追加
        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 1;
        addButton = new JButton(ImageLoader.load("todown.gif", "ADD"));
        addButton.setMargin(new Insets(0,0,0,0));
        addButton.setBorder(null);
        tp.add(addButton, c);
        c.gridx++;
        delButton = new JButton(ImageLoader.load("toup.gif", "DEL"));
        delButton.setMargin(new Insets(0,0,0,0));
        delButton.setBorder(null);
        tp.add(delButton, c);
        ActionListener al = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                rdbButtonAction(e.getSource());
            }
        };
        addButton.addActionListener(al);
        delButton.addActionListener(al);
        // フィールドリストを追加
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.BOTH;
        // REMAINDER overrides the gridwidth 2 set just above, and weighty 1 lets the chosen-field
        // list take the extra height.
        c.gridwidth = c.gridheight = GridBagConstraints.REMAINDER;
        c.weightx = 1;
        c.weighty = 1;
        fdsList = new JList(new DefaultListModel());
        sp = new JScrollPane(fdsList);
        sp.setPreferredSize(new Dimension(60, 60));
        sp.setBorder(BorderFactory.createEtchedBorder());
        tp.add(sp, c);
        // ----- ボタン
        JPanel tp1 = new JPanel();
        tp1.setLayout(new BorderLayout());
        tp1.add(tp, BorderLayout.CENTER);
        JPanel tp2 = new JPanel();
        tp2.setLayout(new FlowLayout(FlowLayout.CENTER));
        tp2.add(rdbOkButton = new JButton(MessageException.getMessage("BUTTON_OK")));
        tp2.add(rdbCancelButton = new JButton(MessageException.getMessage("BUTTON_CANCEL")));
        rdbOkButton.addActionListener(al);
        rdbCancelButton.addActionListener(al);
        tp1.add(tp2, BorderLayout.SOUTH);
        return tp1;
    }

    /**
     * RDB テーブルが変化した場合
     */
    void tableChanged(String value) {
        // Opens the connection if needed, finds {schema, table} by combo index, and reads result
        // columns 4 (name), 5 (SQL type), 7 (size), 11 (nullability) and, when there are at least
        // 13 columns, 13 (default). The size becomes 0 for numeric types. Each column is cached
        // under "table/column", for example "EMP/ID", the same format rdbButtonAction adds to
        // fdsList.
        RdbConnector con = getRdbConnector();
        if (con == null)
            return;
        fieldsList.removeAllItems();

        ResultSet res = null;
        try {
            int index;
            index = tabField.getSelectedIndex();
            if (index<0 ||
                tables == null || index >= tables.size())
                return;
            String[] ss = (String[])tables.elementAt(index);
            String schema = ss[0];
            String table = ss[1];
            res = con.getDatabaseTableColumns(schema, table);
            if (res==null)
                return;
            // "*" always sits at index 0, so the select-all loop in rdbButtonAction starts at 1.
            fieldsList.addItem("*");
            int n = res.getMetaData().getColumnCount();
            while(res.next()) {
                String fdName = res.getString(4);
                int fdType = res.getInt(5);
                int fdSize = res.getInt(7);
                boolean nullAble = res.getInt(11)==DatabaseMetaData.columnNullable;
                String fdValue = null;
                if (n >= 13) {
                    fdValue = res.getString(13);
                }
                int type = FieldMataData.SqlType2XDataType(fdType);
                if (XData.isNumber(type)) {
                    fdSize = 0;
                }
                String fn = table + "/" + fdName;
                // フィールド表示
                fieldsList.addItem(fdName);
                // フィールドマップに追加
                fieldTable.put(fn, 
                    new FieldMataData(fdName, type, fdType, fdSize, nullAble, fdValue));
            }
        } catch (Exception e) {
            Debug.println(e);
        }
        try { if ( res != null ) res.close(); } catch (Exception e1) {}
    }

    /**
     * RDBボタンアクション.
     */
    void rdbButtonAction(Object source) 
    {
        // 確定ボタンを押下
        if (source == rdbOkButton) {
            is_OK = true;
            setVisible(false);
            return;
        } 
        // キャンセル
        else if (source == rdbCancelButton) {
            is_OK = false;
            setVisible(false);
            return;
        }

        // RDB テーブルモデル
        DefaultListModel dlm = (DefaultListModel)fdsList.getModel();

        // 追加ボタンを押下
        if (source == addButton) {
            // Adds "table/column" entries for the selected checkboxes, skipping any already
            // listed. Choosing "*" for table EMP with columns ID and NAME adds "EMP/ID" and
            // "EMP/NAME". Only the table name, not the schema, goes into the entry.
            int index;
            index = tabField.getSelectedIndex();
            if (index<0 ||
                tables == null || index >= tables.size()) {
                return;
            }
            String[] ss = (String[])tables.elementAt(index);
            String table = ss[1];
            Object[] selects = fieldsList.getSelectedValues();
            for(int i=0; i<selects.length; i++) {
                // 全部選択した場合
                if ("*".equals(selects[i])) {
                    ListModel model = fieldsList.getModel();
                    for(int j=1; j<model.getSize(); j++) {
                        String fn = table + "/" +model.getElementAt(j);
                        if (!dlm.contains(fn)) {
                            dlm.addElement(fn);
                        }
                    }
                } else {
                    String fn = table + "/" + selects[i];
                    if (!dlm.contains(fn)) {
                        dlm.addElement(fn);
                    }
                }
            }
        } 
        // 削除ボタンを押下
        else if (source == delButton) {
            // Removes each selected entry; the matching fieldTable entries stay cached.
            Object[] selects = fdsList.getSelectedValues();
            for(int i=0; i<selects.length; i++) {
                dlm.removeElement(selects[i]);
            }
        }
    }

    // テスト用ラッパー
    public static void main(String[] args) 
    {
        // An optional first argument gives the starting directory. Debug output is turned on and
        // loading the JDBC-ODBC bridge driver is attempted, with failure ignored; the modal show()
        // blocks until the dialog is hidden, after which it is disposed and the JVM exits.
        String dir = null;
        // フォルダを入力。
        if(args.length > 0)
            dir = args[0];
        com.belratia.common.io.Debug.enDebug = true;
        // ODBCドライバを登録。
        String DEFAULT_JDBC_DRIVER = "sun.jdbc.odbc.JdbcOdbcDriver";
        try {
            Class.forName(DEFAULT_JDBC_DRIVER).newInstance();
        } catch (Exception e) {
        }

        JFrame f = new JFrame();
        ImportCSVDialog d = new ImportCSVDialog(f, "File Preview", dir);
        d.show();
        d.dispose();
        System.exit(0);
    }
}
