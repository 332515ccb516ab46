/*
 * Shows a modal Swing dialog where the user picks a schema source and turns it into an
 * XSDDocument. One JFileChooser, one URL/RDB card panel and one encoding combo are shared, and
 * selectType moves them into whichever tab is selected. selectType and getXSD handle four import
 * types: an XSD file, an XML file, a CSV header line, or fields chosen from database tables. The
 * chooser's approve or cancel command, or the RDB OK and Cancel buttons, set is_OK and hide the
 * dialog. getXSD and getURL return null unless is_OK was set. The database connection is opened
 * lazily by getRdbConnector and closed every time the dialog is hidden.
 */
package com.belratia.msg.xsd;

import com.belratia.common.gui.CheckBoxList;
import com.belratia.common.gui.ComboTextFieldEx;
import com.belratia.common.gui.FileFilterEx;
import com.belratia.common.gui.FileOrUrlOpenDialog;
import com.belratia.common.gui.ImageLoader;
import com.belratia.common.io.Debug;
import com.belratia.common.io.MIME2Java;
import com.belratia.common.io.XReader;
import com.belratia.common.lang.XData;
import com.belratia.common.util.Properties;
import com.belratia.jxp.xsd.XSDDocument;
import com.belratia.jxp.xsd.XSDException;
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
import java.sql.ResultSet;
import java.util.Enumeration;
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

public class ImportXSDDialog  extends JDialog
	implements ActionListener, PropertyChangeListener
{
	/**
	 * Tab titles; a tab's index is the import type passed to selectType. With one entry, only tab
	 * 0 is built.
	 */
	public static final String[] TYPES = {"XSD"};
    /**
     * First entry of the encoding combo, meaning no explicit encoding; getEncoding and preview
     * turn it into null.
     */
    public static String DLG_FREESEL    = FileOrUrlOpenDialog.DLG_FREESEL;

    //--- Constant
    protected static final int LINES   = 20;
	protected static final int COLUMNS = 40;

	//--- Instance variables
	protected Hashtable fieldTable = new Hashtable(31);
	/**
	 * Type last set up by selectType; getXSD branches on this value, not on the selected tab.
	 */
	private int import_type = 0;
    /**
     * Set true only by the chooser's approve command with a usable source or by the RDB OK button;
     * everything else resets it to false.
     */
    protected boolean is_OK = false;
	/**
	 * Created lazily by getRdbConnector and reset to null by closeRdbConnection, so null means not
	 * connected.
	 */
	protected RdbConnector connect = null;

	//--- Component
	protected JTabbedPane tabPanel;
	private CardLayout cardLayout;
	protected JFileChooser  chooser;
	protected JTextArea textArea;
    protected JTextField urlField;
	protected JCheckBox urlEnabled;
	protected JPanel urlPanel;
	protected JComboBox encodingField;
	protected JTextField rdbField;
	protected JButton connectButton;
	protected JTextField uidField;
	protected JTextField pwdField;
	protected JPanel rdbPanel;
	protected ComboTextFieldEx tabField;
	protected CheckBoxList fieldsList;
	/**
	 * Holds the user's chosen fields as "table/field" strings, the same keys tableChanged stores
	 * in fieldTable.
	 */
	protected JList fdsList;
	protected JButton addButton, delButton, rdbOkButton, rdbCancelButton;
	/**
	 * Parallel to the items of tabField: entry i is the {schema, table} pair for combo item i. It
	 * is rebuilt on each refresh.
	 */
	private Vector tables;

	/**
	 * Updated by chooser property changes and on every chooser action; preview reads it.
	 */
	private File selectedFile = null;
	/**
	 * Encoding from setEncoding; selectType preselects it in the combo instead of the type's
	 * default.
	 */
	private String defencoding = null;

	public ImportXSDDialog(Frame frame, String title){
		this(frame, title, (File)null);
	}

	public ImportXSDDialog(Frame frame, String title, String dir){
		this(frame, title, (File)null);
		if (dir != null)  chooser.setCurrentDirectory(new File(dir));
	}

	/**
	 * Builds the shared components before selectType places them in a tab. The URL panel gets two
	 * cards, "DEFAULT" (URL checkbox and field) and "RDB" (connection fields). The chooser's
	 * accessory holds the encoding combo above the preview area. Listeners that depend on the
	 * finished layout are added after pack.
	 */
	public ImportXSDDialog(Frame frame, String title, File dirFile) {
		super(frame, title, true);

		urlField = new JTextField("");
		urlEnabled = new JCheckBox("URL:");
		urlEnabled.setRequestFocusEnabled(false);

		urlPanel = new JPanel();
		urlPanel.setBorder(BorderFactory.createTitledBorder(""));
		cardLayout = new CardLayout();
		urlPanel.setLayout(cardLayout);

		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		c.gridy = 0; c.gridx = 0;
		c.gridheight = 1;
		c.gridwidth  = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.insets = new Insets(1,1,1,1);
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add(urlEnabled, c);
		c.gridx ++ ;
		c.weightx = 1.0;
		panel.add(urlField, c);
		// Cards are added DEFAULT first and RDB last, because selectType switches with
		// cardLayout.first and last rather than by name.
		urlPanel.add(panel, "DEFAULT");

		panel = new JPanel(new GridBagLayout());
		c = new GridBagConstraints();
		c.gridy = 0; c.gridx = 0;
		c.gridheight = 1;
		c.gridwidth  = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.insets = new Insets(1,1,1,1);
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add(new JLabel("RDB:"), c);
		c.gridx ++ ;
		c.weightx = 1.0;
		panel.add(rdbField = new JTextField(""), c);
		c.gridx ++ ;
		c.weightx = 0.0;
		panel.add(new JLabel("UID:"), c);
		c.gridx ++ ;
		c.weightx = 1.0;
		panel.add(uidField = new JTextField(""), c);
		c.gridx ++ ;
		c.weightx = 0.0;
		panel.add(new JLabel("PWD:"), c);
		c.gridx ++ ;
		c.weightx = 1.0;
		panel.add(pwdField = new JPasswordField(""), c);
		c.gridx ++ ;
		c.weightx = 0.0;
		panel.add(connectButton = new JButton(MappingException.getMessage("CMD_CONNECT")), c);
		connectButton.addActionListener(this);
		urlPanel.add(panel, "RDB");

		// The URL field stays disabled until the URL checkbox is ticked.
		urlField.setEnabled(false);

    	chooser = new JFileChooser(dirFile);
		chooser.setMultiSelectionEnabled(false);
		textArea = new JTextArea();
		textArea.setEditable(false); 
		textArea.setFont(new Font("Dialog", Font.PLAIN, 12));

		JPanel textPanel = new JPanel();
		textPanel.setLayout(new BorderLayout());

		// Prepends DLG_FREESEL so it sits at index 0; for example, 5 standard encodings give a
		// 6-entry combo, and setSelectedIndex(0) means no explicit encoding.
		String[] rs  = MIME2Java.getAllStandardEncoding();
		String [] rs1 = new String[rs.length+1];
		rs1[0] = DLG_FREESEL;
		System.arraycopy(rs , 0, rs1, 1, rs.length);
		encodingField = new JComboBox(rs1);
		encodingField.addActionListener(this);

		textPanel.add(encodingField, BorderLayout.NORTH);
		textPanel.add(new JScrollPane(textArea), BorderLayout.CENTER);
		textPanel.setBorder(BorderFactory.createCompoundBorder());
		textPanel.setPreferredSize(new Dimension(300, 80));
		chooser.setAccessory(textPanel);

        tabPanel = new JTabbedPane();
 
        for (int i=0; i<TYPES.length; i++) {
            JPanel tp;
            tabPanel.addTab(
                TYPES[i],
                  tp = new JPanel(new BorderLayout())); 
            tp.setBorder(BorderFactory.createTitledBorder(""));
        }
		// Runs before pack so the chooser and URL panel already sit inside tab 0 when the dialog
		// is sized. It also runs before the tab change listener exists.
		selectType(0);

		getContentPane().add(tabPanel, BorderLayout.CENTER);
		// Only a tab with type 3 or higher places this panel; file-based types use the chooser
		// instead.
		rdbPanel = createRdbPanel();

		pack();

		// Closing the window only hides it, which goes through the setVisible override and closes
		// any database connection; is_OK keeps its current value.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) { setVisible(false); }
		});

    	// Approve and cancel commands from the chooser reach the last branch of actionPerformed.
    	chooser.addActionListener(this);
		urlEnabled.addActionListener(this);
		urlField.addActionListener(this);
		uidField.addActionListener(this);
		pwdField.addActionListener(this);
    	chooser.addPropertyChangeListener(this);
        // Switching tabs re-runs selectType, moving the shared components into the new tab.
        tabPanel.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                selectType(tabPanel.getSelectedIndex());
            } 
        });
    }

    /**
     * Sets the file filter and encoding preset for the type, then adds the shared urlPanel and the
     * chooser or rdbPanel to that tab's panel. Swing gives a component only one parent, so adding
     * them takes them out of the previous tab. The type must be a valid tab index for
     * getComponentAt.
     */
    void selectType(int type) {
        if (type == 0) {
            chooser.resetChoosableFileFilters();
            chooser.setFileFilter(
                new FileFilterEx(new String[] {"xsd"}, "XSD Files"));
            if (defencoding == null) {
                encodingField.setSelectedIndex(0);
            } else {
                encodingField.setSelectedItem(defencoding); 
            }
        } else if (type == 1) {
            chooser.resetChoosableFileFilters();
            chooser.setFileFilter(
                new FileFilterEx(new String[] {"xml"}, "XML Files"));
            if (defencoding == null) {
                encodingField.setSelectedIndex(0);
            } else {
                encodingField.setSelectedItem(defencoding); 
            }
		} else if (type == 2) {
            chooser.resetChoosableFileFilters();
            chooser.setFileFilter(
                new FileFilterEx(new String[] {"csv"}, "CSV Files"));
            // CSV without a preset encoding starts on MIME2Java's default standard encoding, not
            // on free selection.
            if (defencoding == null) {
                encodingField.setSelectedItem(
					MIME2Java.getDefaultStandardEncoding());
            } else {
                encodingField.setSelectedItem(defencoding); 
            }
		}

        JPanel tp = (JPanel)tabPanel.getComponentAt(type);
		tp.add(urlPanel, BorderLayout.NORTH);

		// Types 0 to 2 are file or URL based; higher types use the RDB panel.
		boolean b = (type < 3);
		if (b) {
			tp.add(chooser, BorderLayout.CENTER);
		} else {
			tp.add(rdbPanel, BorderLayout.CENTER);
		}

		// Each switch clears the URL. For file types the checkbox starts unticked, so the chooser
		// is the source until the user ticks it.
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
		
		urlPanel.invalidate();
		urlPanel.repaint();

		import_type = type;
    }

	/**
	 * Returns the title of the selected tab, or null when no tab is selected (index -1).
	 */
	public String getImportType()
	{
		int sel = tabPanel.getSelectedIndex();
		return (sel >= 0) ? TYPES[sel] : null;
	}

    /**
     * A null result means the user left the combo on free selection.
     */
    public String getEncoding() {
		String encoding = (String)encodingField.getSelectedItem();
		if (DLG_FREESEL.equals(encoding)) {
			return null;
		}
        return encoding;
    }

    /**
     * Only stores the value; it is applied when selectType next runs, which after construction
     * happens on a tab change.
     */
    public void setEncoding(String encoding) {
		defencoding = encoding;
    }

	/**
	 * Returns null when the dialog was not approved. Type 0 loads the schema from the URL with the
	 * URL's parent directory as base; for example, file:/data/a.xsd gives "/data". Type 1 loads
	 * via loadByXML. Types 2 and 3 build declaration text and parse it with parseXSDDecl. new URL
	 * can throw MalformedURLException, which is an IOException.
	 */
	public XSDDocument getXSD() throws XSDException, IOException
	{
		if (is_OK == false) return null;

		String encoding = getEncoding();
		XSDDocument xsd = new XSDDocument();

		if (import_type == 0) {
			String url = getURL();
			// The encoding goes into the document properties before loading and is left unset on
			// free selection.
			if (encoding != null) xsd.getProperties().repleace("encoding", encoding);
			if (url == null) return null;

			xsd.load(url, (new File(new URL(url).getFile())).getParent());
			xsd.setDefaultDataTypeDecl();
		}
		else if (import_type == 1) {		// xml
			String url = getURL();
			if (encoding != null) xsd.getProperties().repleace("encoding", encoding);
			if (url != null) xsd.loadByXML(url);
		}
		else if (import_type == 2) {		// csv
			String urlString = getURL();
			if (urlString !=  null) {
				URL url = new URL(urlString);
				if (url == null) return null;

				XReader in;
				// With no encoding chosen, the JISAutoDetect charset is tried first; if it is
				// unsupported, the same stream is read with the platform default charset.
				if (encoding == null) {
					java.io.InputStream uis = url.openStream();
					try {
						in = XReader.createReader(
							uis, "JISAutoDetect");
					} catch (UnsupportedEncodingException e) {
						in = XReader.createReader(
							new InputStreamReader(uis));
					}
				} else {
					in = XReader.createReader(url.openStream(), encoding);
				}

				String contents = csvHeadToXSD(in);

				Properties properties = xsd.getProperties();
				// Cleared before parsing the generated text, whose element names carry no prefix.
				properties.repleace("schemaPrefix", "");

				xsd.parseXSDDecl(
					XReader.createReader(contents.toCharArray(), null),
					false, null);

				// The source reader is closed only after parsing, and close failures are ignored.
				try { in.close(); } catch (Exception e) { }
			}
		}
		else if (import_type == 3) {		// rdb
			// When no field was chosen this is an empty string, which is still passed to the
			// parser.
			String contents = rdbFieldToXSD();

			xsd.parseXSDDecl(
				XReader.createReader(contents.toCharArray(), null),
				false, null);
		}

		return xsd;
	}

	/**
	 * Reads only the first line. It stops at the first CR or LF, or when getc returns 0. At a
	 * quote it reads a name with peekName and passes the same quote to peekc. At a letter it
	 * pushes the letter back so peekName sees the whole name. Other characters are skipped by
	 * peekSpace. Each collected name becomes a string element in a sequence under a DOC element,
	 * in header order.
	 */
	private String csvHeadToXSD(XReader in)
	{
		Vector 	fds = new Vector();
		char	c;

		//--- CSV/TSV
		in.peekWhitespace();
		while ((c = in.getc()) > 0) {
			if (c == '"' || c == '"') {
				String s = in.peekName();
				if (s != null) fds.addElement(s);
				in.peekc(c);
			}
			else if (c == '\n' || c == '\r') {
				break;
			} else if (Character.isLetter(c)) {
				in.ungetc();
				String s = in.peekName();
				if (s != null) fds.addElement(s);
			}
			in.peekSpace();
		}

		StringBuffer sb = new StringBuffer();
		sb.append("<schema xmlns=\"http://www.w3.org/2001/XMLSchema\">\n");
		sb.append(	"<element name=\"DOC\">\n");
		sb.append(		"<complexType>\n");
		sb.append(			"<sequence>\n");
		for (int i = 0, n = fds.size(); i < n; i++) {
            sb.append("<element name=\"");
            sb.append((String)fds.elementAt(i));
            sb.append("\" type=\"string\"/>\n");
		}
		sb.append(			"</sequence>\n");
		sb.append(		"</complexType>\n");
		sb.append(	"</element>\n");
		sb.append("</schema>\n");

		return sb.toString();
	}

	/**
	 * Builds DTD-style element declarations from the fdsList entries, not XSD syntax. First it
	 * collects the distinct table names in list order. For example, EMP/ID, EMP/NAME and DEPT/ID
	 * give DOC (EMP,DEPT), EMP (EMP_ROW*), EMP_ROW (ID,NAME), DEPT (DEPT_ROW*), DEPT_ROW (ID).
	 * Then ID and NAME are each declared once as #PCDATA. A single table uses the fixed names DOC
	 * and ROW instead.
	 */
	private String rdbFieldToXSD()
	{
		DefaultListModel dlm = (DefaultListModel)fdsList.getModel();

		//--- TABLE
		int n = dlm.getSize();
		Vector v = new Vector();
		for (int i = 0; i < n; i++) {
			String s = (String)dlm.elementAt(i);
			int k = s.indexOf("/");
			// Only a slash after the first character splits the entry; otherwise the whole string
			// counts as the table name, and the row loops then find no fields for it.
			if (k > 0) s = s.substring(0, k);
			if (!v.contains(s)) v.addElement(s);
		}

		int nv = v.size();
		// Nothing chosen gives an empty string, which getXSD still parses.
		if (nv == 0) return "";

		//--- XML
		StringBuffer sb = new StringBuffer();

		if (nv == 1) {
			sb.append("<!ELEMENT DOC (ROW*)>\n");
			sb.append("<!ELEMENT ROW (");
			boolean has = false;
			for (int j = 0; j < n; j++) {
				String s = (String)dlm.elementAt(j);
				int k = s.indexOf("/");
				if (k > 0) {
					String s1 = s.substring(0, k);
					if (s1.equals(v.elementAt(0))) {
						// The has flag puts a comma between fields but not before the first.
						if( has ){
							sb.append(",");
						}else{
							has = true;
						}						
						sb.append(s.substring(k + 1));
					}
				}
			}
			sb.append(")>\n");
		} else {
			//--- DOC
			sb.append("<!ELEMENT DOC (");
			for (int i = 0; i < nv; i++) {
				sb.append(v.elementAt(i));
				if (i < (nv-1)) sb.append(',');
			}
			sb.append(")>\n");

			for (int i = 0; i < nv; i++) {
				String tbnm = (String)v.elementAt(i);
				sb.append("<!ELEMENT ");
				sb.append(tbnm);

				String rowname = tbnm + "_" + "ROW";
				sb.append(" (");
				sb.append(rowname);
				sb.append("*)>\n");

				//--- ROWS
				sb.append("<!ELEMENT ");
				sb.append(rowname);
				sb.append(" (");

				boolean has = false;
				for (int j = 0; j < n; j++) {
					String s = (String)dlm.elementAt(j);
					int k = s.indexOf("/");
					if (k > 0) {
						String s1 = s.substring(0, k);
						if (s1.equals(tbnm)) {
							if( has ){
								sb.append(",");
							}else{
								has = true;
							}
							sb.append(s.substring(k + 1));
						}
					}
				}
				sb.append(")>\n");
			}
		}

 		// Keyed by field name, so a column name shared by several tables is declared only once.
 		// The first table in list order supplies its metadata.
 		Hashtable tmpTab = new Hashtable(31);

		for (int i = 0; i < n; i++) {
			String s = (String)dlm.elementAt(i);
			// Entries added before a reconnect have no metadata, because refrashDataBase clears
			// fieldTable but not fdsList; they are skipped here.
			FieldMataData fm = (FieldMataData)fieldTable.get(s);
			if (fm != null && !tmpTab.containsKey(fm.name)) {
				tmpTab.put(fm.name, fm);
				sb.append("<!ELEMENT ");
				sb.append(fm.name);
				sb.append(" (#PCDATA)>\n");
			}
		}

		// Hashtable enumeration order is unspecified, so these extra declarations may come out in
		// any order. String-typed fields get none.
		Enumeration em = tmpTab.elements();
		while (em.hasMoreElements()) {
			FieldMataData fm = (FieldMataData)em.nextElement();
			if (fm.type != XData.XDATA_STRING) {
				sb.append(fm.getXML("element=\"" + fm.name + "\""));
				sb.append(">\n");
			}
		}

		return sb.toString();
	}

	/**
	 * Returns null unless the dialog was approved on a file-based tab. With the checkbox ticked,
	 * the typed text is returned untrimmed; otherwise the chooser's file is returned as a URL
	 * string, or null if no file is selected or the URL conversion fails.
	 */
	public String getURL() {
        if (is_OK && tabPanel.getSelectedIndex() < 3){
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
	 * Runs on the connect button or Enter in UID/PWD. It drops the current connection and clears
	 * cached metadata and both table and field lists, then reconnects and fills the combo.
	 * setEnabledEvent(true) is restored on both the success and failure paths.
	 */
	private void refrashDataBase()
	{
		ResultSet res = null;

		try {
			closeRdbConnection();
			
			fieldTable.clear();
			tabField.setEnabled(false);
			tabField.setEnabledEvent(false);
			tabField.removeAllItems();
			fieldsList.removeAllItems();
			tables = new Vector();

			RdbConnector con = getRdbConnector();
			if (con == null) return;

			tabField.setEnabled(true);

			// Only if asking for tables and views throws does it retry with tables alone; a second
			// failure goes to the outer catch.
			try {
				res = con.getDatabaseTables(new String[] {"TABLE", "VIEW"});
			} catch (Exception e) {
				res = con.getDatabaseTables(new String[] {"TABLE"});
			}

			res.getMetaData().getColumnCount();

			while (res.next()) {
				String schema = res.getString( 2 );
				String table  = res.getString( 3 );
				String type  = res.getString( 4 );

				StringBuffer sb = new StringBuffer();	// table name for view
				// For example, schema "HR", table "EMP" and type "TABLE" display as "HR.EMP
				// (TABLE)" and store {"HR","EMP"}. A null or empty schema gives "EMP (TABLE)".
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

			// No table is preselected, so the field list stays empty until the user picks one.
			tabField.setSelectedIndex(-1);
			tabField.setEnabledEvent(true);
		} catch (Exception e) {
			tabField.setSelectedIndex(-1);
			tabField.setEnabledEvent(true);
			Debug.println(e);
		}

		// The result set is closed on both paths; an early return when no connector is available
		// skips this.
		try { if (res != null) res.close(); } catch (Exception et) { }
	}

	/**
	 * Dispatches by event source. Anything not matched falls to the last branch, which treats the
	 * event as a chooser command.
	 */
	public void actionPerformed(ActionEvent evt) {

		Object obj = evt.getSource();

        if (obj == urlEnabled) {
			boolean b = urlEnabled.isSelected();
			urlField.setEnabled(b);
			chooser.setEnabled(!b);
			if (b) urlField.requestFocus();
		} else if (obj == urlField) {
			// Enter in the URL field previews the typed address on file-based tabs; failures are
			// only logged.
			int sel = tabPanel.getSelectedIndex();
            if (sel < 0) return;

            String us = urlField.getText().trim();
			if (us.length() == 0) return;

			try {
				if (sel < 3) preview();
			} catch (Exception e) {
				Debug.println(e);
			}
		} else if (obj == encodingField) {
			// A new encoding re-reads the current source so the preview matches it.
			preview();
		} else if (obj == connectButton || obj == uidField || obj == pwdField) {
			refrashDataBase();
		} else {
			// The approve command is ignored while the chosen source is empty, and the dialog
			// stays open. Any other command counts as cancel.
			selectedFile = chooser.getSelectedFile();
            String cmd = evt.getActionCommand();

			if (JFileChooser.APPROVE_SELECTION.equals(cmd)) {
				if (urlEnabled.isSelected()) {
					if (urlField.getText().trim().length() == 0) return;
				} else {
					if (selectedFile == null) return;
				}
				is_OK = true;
				setVisible(false);
			} else {
				is_OK = false;
	            setVisible(false);
			}
        }
    }

	/**
	 * A readable regular file is previewed as soon as it is selected in the chooser, and preview
	 * errors are ignored. Any other selection clears the preview.
	 */
	public void	propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals(
			JFileChooser.SELECTED_FILE_CHANGED_PROPERTY)) {

			selectedFile = (File)evt.getNewValue();

			if (selectedFile != null && selectedFile.isFile() &&
			    selectedFile.canRead()) {
				int sel = tabPanel.getSelectedIndex();
				if (sel < 0) return ;

				try {
					if (sel < 3) preview();
				} catch (Exception e) {
				}
			} else {
				textArea.setText("");
			}
		}
	}

	/**
	 * Uses the URL when the checkbox is ticked, otherwise the selected file. On the CSV tab with
	 * no encoding, JISAutoDetect is tried and the platform default charset is used as fallback.
	 * Other tabs with no encoding let XReader build the reader from the URL or file. URL I/O
	 * errors show an INVALID_URL message.
	 */
	protected void preview() {

		String encoding = (String)encodingField.getSelectedItem();
		if (DLG_FREESEL.equals(encoding)) encoding = null;

		if (urlEnabled.isSelected()) {
			String us = urlField.getText().trim();
			if (us.length() == 0) return;

			try {
				URL url = new URL(us);
				XReader in;
				if (encoding == null) {
					if (tabPanel.getSelectedIndex() == 2) {
						java.io.InputStream uis = url.openStream();
						try {
							in = XReader.createReader(uis,
															"JISAutoDetect");
						} catch (java.io.UnsupportedEncodingException e) {
							in = XReader.createReader(
													new InputStreamReader(
															uis));
						}
					} else {
						in = XReader.createReader(url, false);
					}
				} else {
					in = XReader.createReader(url.openStream(), encoding);
				}

				preview(in);
				try { in.close(); } catch (Exception e) { }
			} catch (IOException e) {
				textArea.setText("");
				String s = MappingException.getMessage("INVALID_URL", us) + 
							"\n" + e.getMessage();
                JOptionPane.showMessageDialog(this, s);
			} catch (Exception e) {
				textArea.setText("");
                JOptionPane.showMessageDialog(this, e.toString());
			}
		} else if (selectedFile != null && selectedFile.isFile() &&
					selectedFile.canRead()) {
			try {
				XReader in;
				if (encoding == null) {
					if (tabPanel.getSelectedIndex() == 2) {
						FileInputStream fis = new FileInputStream(selectedFile);
						try {
							in = XReader.createReader(
                                        fis,
                                        "JISAutoDetect");
						} catch (java.io.UnsupportedEncodingException e) {
							// The first stream is closed before the file is reopened through a
							// FileReader with the default charset.
							fis.close();
							in = XReader.createReader(new FileReader(
                                                            selectedFile));
						}
					} else {
						in = XReader.createReader(selectedFile);
					}
				} else {
					in = XReader.createReader(new FileInputStream(selectedFile),
											encoding);
				}

				preview(in);
				try { in.close(); } catch (Exception e) { }
			} catch (Exception e) {
				textArea.setText("");
				JOptionPane.showMessageDialog(this, e.getMessage());
			}
		} else {
			textArea.setText("");
		}
	}

	/**
	 * Shows at most LINES (20) lines, stopping early at end of input. Any Throwable while reading
	 * clears the area. The caret is then moved back to position 0.
	 */
	protected void preview(XReader in) {
		textArea.setText("");

		try {
			int i = 0;
			while (i < LINES && !in.isEOF()) {
				String s = in.readLine();
				if (s == null) break;
				textArea.append(s);
				textArea.append("\n");
				i++;
			}
		} catch (Throwable t) {
			textArea.setText("");
		}

		try {
			textArea.setSelectionStart(0);
			textArea.setSelectionEnd(0);
		} catch (Exception e) {
		}
	}

	/**
	 * Every hide closes the database connection, so the next connect, table or field action opens
	 * a new one. Chosen fields in fdsList are kept.
	 */
	public void setVisible(boolean b) {

		if (!b) closeRdbConnection();

		super.setVisible(b);
	}

	/**
	 * Returns the cached connection, or connects using the RDB, UID and PWD fields. A blank RDB
	 * field returns null without connecting, and blank UID or PWD values are passed as null. A
	 * failed connect is logged and leaves connect null.
	 */
	RdbConnector getRdbConnector()
	{
		if (connect == null) {
	        try {
    			String us = rdbField.getText().trim();
				if (us.length() == 0) return null;

    			String uid = uidField.getText().trim();
				if (uid.length() == 0) uid = null;

    			String pwd = pwdField.getText().trim();
				if (pwd.length() == 0) pwd = null;

				connect = new RdbConnector(us, uid, pwd);
				if (connect != null)
					Debug.println(MessageException.getMessage(
													"CONN_RDB_OK", us));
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

	private void closeRdbConnection()
	{
		if (connect != null) {
			try { connect.close(); } catch (Exception e) { }
			connect = null;
		}
	}

	//--- RDBパネルの生成
	private JPanel createRdbPanel()
	{
		// Stacks, top to bottom: the table combo, the column checklist, the add and remove arrow
		// buttons, and the chosen-field list. OK and Cancel buttons sit below them in an outer
		// panel.
		JPanel tp = new JPanel();
		tp.setLayout(new GridBagLayout());
		tp.setOpaque(true);
		tp.setBorder(BorderFactory.createTitledBorder(""));
		GridBagConstraints c = new GridBagConstraints();

		c.gridy = 0; c.gridx = 0;
		c.gridheight = 1;
		c.gridwidth  = 2;
		c.weightx = 1.0;
		c.insets = new Insets(1,1,1,1);
		c.fill = GridBagConstraints.BOTH;
		JLabel label = new JLabel(MessageException.getMessage(
															"LAB_SEL_TAB"));
		tp.add(label, c);

		c. gridy ++;
        // Selecting a table reloads its columns; the value argument is not used by tableChanged.
        tabField = new ComboTextFieldEx(false) {
				public boolean valueChanged(Object source, String value) {
                    tableChanged(value);
					return true;
				}
			};
		tabField.setEnabled(false);
		tp.add(tabField, c);

		c. gridx = 0; c. gridy ++;
		c. gridwidth  = 2;
		label = new JLabel(MessageException.getMessage("LAB_SEL_FLD"));
		tp.add(label, c);

		c. gridx = 0; c. gridy ++;
		fieldsList = new CheckBoxList();
		JScrollPane sp = new JScrollPane(fieldsList);
		sp.setPreferredSize(new Dimension(60, 70));
		sp.setBorder(BorderFactory.createEtchedBorder());
		tp.add(sp, c);

		c.fill = GridBagConstraints.NONE;

		c. gridx = 0; c. gridy ++;
		c. gridwidth = 1;
		addButton = new JButton(ImageLoader.load("todown.gif", "ADD"));
		addButton.setMargin(new Insets(0,0,0,0));
		addButton.setBorder(null);
		tp.add(addButton, c);
		c. gridx ++;
		delButton = new JButton(ImageLoader.load("toup.gif", "DEL"));
		delButton.setMargin(new Insets(0,0,0,0));
		delButton.setBorder(null);
		tp.add(delButton, c);

		// One listener serves the arrows and the OK and Cancel buttons; rdbButtonAction tells them
		// apart by source.
		ActionListener al = new ActionListener() {
				public void actionPerformed(ActionEvent e)
				{ rdbButtonAction(e.getSource()); }
			};
		addButton.addActionListener(al);
		delButton.addActionListener(al);

		c. gridx = 0; c. gridy ++;

		c. gridwidth = 2;
		c. fill = GridBagConstraints.BOTH;
		// REMAINDER replaces the width of 2 set just above, so the list takes the rest of the row
		// and column.
		c. gridwidth = GridBagConstraints.REMAINDER;
		c. gridheight = GridBagConstraints.REMAINDER;
		c. weightx = 1.0;
		c. weighty = 1.0;
        fdsList = new JList(new DefaultListModel());
        sp = new JScrollPane(fdsList);
        sp.setPreferredSize(new Dimension(60, 60));
        sp.setBorder(BorderFactory.createEtchedBorder());
		tp.add(sp, c);

		JPanel tp1 = new JPanel();
		tp1.setLayout(new BorderLayout());
		tp1.add(tp, BorderLayout.CENTER);

		JPanel tp2 = new JPanel();
		tp2.setLayout(new FlowLayout(FlowLayout.CENTER));
		tp2.add(rdbOkButton = new JButton(MessageException.getMessage(
                                                                "BUTTON_OK")));
		tp2.add(rdbCancelButton = new JButton(MessageException.getMessage(
				                                                "BUTTON_CANCEL")));
		rdbOkButton.addActionListener(al);
		rdbCancelButton.addActionListener(al);
		tp1.add(tp2, BorderLayout.SOUTH);

		return tp1;
    }

	/**
	 * Finds the table through the combo index into tables, not through value. It lists "*" at
	 * index 0 and then each column name. For each column it stores a FieldMataData under
	 * "table/column", built from result columns 4, 5, 7, 11 and, when present, 13.
	 */
	void tableChanged(String value)
	{
		fieldsList.removeAllItems();

		RdbConnector con = getRdbConnector();
		if (con == null) return;

		ResultSet res = null;

        try {
			int index = tabField.getSelectedIndex();
            if (index < 0 || tables == null || index >= tables.size()) return;

            String[] ss = (String[])tables.elementAt(index);
			String schema = ss[0];
			String table  = ss[1];

			res = con.getDatabaseTableColumns(schema, table);
			if (res == null) return;

			fieldsList.addItem("*");

			int n = res.getMetaData().getColumnCount();

			while (res.next()) {
				String fdName = res.getString( 4 );
				int    fdType = res.getInt   ( 5 );
				int    fdSize = res.getInt   ( 7 );
				boolean nullAble = (res.getInt(11) == 1);
				String  fdValue = null;

				// Column 13 is read only when the result set has at least 13 columns; otherwise
				// the value stays null.
				if (n >= 13) fdValue = res.getString( 13 );

				int type = FieldMataData.SqlType2XDataType(fdType);
				// Numeric types keep no size, so fdSize is stored as 0 for them.
				if (XData.isNumber(type)) fdSize = 0;

				String fn = table + "/" + fdName;	// table/field

				fieldsList.addItem(fdName);
				fieldTable.put(fn, new FieldMataData(
													fdName, type, fdType,
													fdSize, nullAble, fdValue));
			}
        } catch (Exception e) {
			Debug.println(e);
        }

		try { if (res != null) res.close(); } catch (Exception et) { }
	}

	/**
	 * OK and Cancel set is_OK and hide the dialog. The add arrow appends "table/field" for each
	 * checked item without duplicates; "*" expands to every listed column from index 1, skipping
	 * itself. For example, "*" on EMP with columns ID and NAME adds EMP/ID and EMP/NAME. The
	 * remove arrow deletes the selected entries.
	 */
	void rdbButtonAction(Object source)
	{
		if (source == rdbOkButton) {
			is_OK = true;
			setVisible(false);
			return;
		} else if (source == rdbCancelButton) {
			is_OK = false;
			setVisible(false);
			return;
	    }

		DefaultListModel dlm = (DefaultListModel)fdsList.getModel();

		if (source == addButton) {
            int index = tabField.getSelectedIndex();
            if (index < 0 || tables == null || index >= tables.size()) return;

			String[] ss = (String[])tables.elementAt(index);
			String table  = ss[1];

			Object[] selects = fieldsList.getSelectedValues();
			for (int i = 0; i < selects.length; i++) {
				if ("*".equals(selects[i])) {
					ListModel model = fieldsList.getModel();
					for (int j = 1; j < model.getSize(); j++) {
						String fn = table + "/" + model.getElementAt(j);
						if (!dlm.contains(fn)) dlm.addElement(fn);
					}
				} else {
					String fn = table + "/" + selects[i];
					if (!dlm.contains(fn)) dlm.addElement(fn);
				}
			}
        } else if (source == delButton) {
			Object[] selects = fdsList.getSelectedValues();
			for (int i = 0; i < selects.length; i++) {
				dlm.removeElement(selects[i]);
		    }
        }
    }

	/**
	 * Opens the dialog standalone for testing, with an optional starting directory from the first
	 * argument. Debug output is switched on, and a failure to load the JDBC-ODBC driver is
	 * ignored.
	 */
	public static void main(String[] args) {
		String dir = null;

		if( args.length > 0 ) dir = args[0];

		Debug.enDebug = true;

		String DEFAULT_JDBC_DRIVER = "sun.jdbc.odbc.JdbcOdbcDriver";
		try {
			Class.forName(DEFAULT_JDBC_DRIVER).newInstance();
		} catch (Exception e) {
		}

		JFrame f = new JFrame();
		ImportXSDDialog d = new ImportXSDDialog(f, "File Preview", dir);
		// show() on a modal dialog blocks until it is hidden; the dialog is then disposed and the
		// process exits.
		d.show();
		d.dispose();

		System.exit(0);
	}
}
