/*
 * A modal dialog that lets the user pick a source for a DTD and then builds a DTDDocument from it.
 * The source can be a DTD, XML or CSV file chosen in a file chooser or typed as a URL, or a set of
 * columns picked from relational database tables. Switching tabs calls selectType, which moves the
 * shared urlPanel, chooser and rdbPanel into the current tab and records import_type. Approving
 * sets is_OK and hides the dialog. The caller then calls getDTD, which uses getURL and getEncoding
 * to load a DTD, derive one from XML, or build declarations from a CSV header or the chosen
 * columns. Hiding the dialog closes any open database connection.
 */
package com.belratia.msg.xml;

import com.belratia.common.gui.CheckBoxList;
import com.belratia.common.gui.ComboTextFieldEx;
import com.belratia.common.gui.FileFilterEx;
import com.belratia.common.gui.FileOrUrlOpenDialog;
import com.belratia.common.gui.ImageLoader;
import com.belratia.common.io.Debug;
import com.belratia.common.io.MIME2Java;
import com.belratia.common.io.XReader;
import com.belratia.common.lang.XData;
import com.belratia.jxp.dtd.DTDDocument;
import com.belratia.jxp.dtd.DTDException;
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
import java.io.InputStream;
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

/**
 * This class is a dilog box to select a importing type.
 */
public class ImportDTDDialog
	extends JDialog implements ActionListener, PropertyChangeListener {

	/** Import type */
	public static final String [] TYPES = 
	{ "DTD", "XML", "CSV", "RDB" };  // $NON-NLS-1$

	/** Message for unspecifyed */
	public static String DLG_FREESEL = FileOrUrlOpenDialog.DLG_FREESEL;

	/** The number of lines to preview */
	protected static final int LINES = 20; 

	/** The number of columns to preview */
	protected static final int COLUMNS = 40; 
		
	/** Fields table */
	protected Hashtable fieldTable = new Hashtable(31);
	
	/**
	 * Index into TYPES of the tab last passed to selectType; getDTD branches on it rather than on
	 * the tab currently shown.
	 */
	private int import_type = 0;
	
	/**
	 * Set true only by an approve in the chooser or by the RDB OK button; getDTD and getURL return
	 * null while it is false.
	 */
	protected boolean is_OK = false;

	/**
	 * Opened lazily by getRdbConnector and reset to null by closeRdbConnection, so a null value
	 * means the next call will try to connect again.
	 */
	protected RdbConnector connect = null;

	// UI Components
	protected JTabbedPane tabPanel;
	/**
	 * Switches urlPanel between its first card "DEFAULT" (URL checkbox and field) and its last
	 * card "RDB" (connection fields and button).
	 */
	private CardLayout cardLayout;
	/**
	 * One chooser instance serves the first three tabs; selectType re-parents it into whichever of
	 * them is selected.
	 */
	protected JFileChooser chooser;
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
	 * Holds the chosen columns as "table/column" strings in a DefaultListModel, which
	 * rdbFieldToDTD and rdbButtonAction cast to.
	 */
	protected JList fdsList;
	protected JButton addButton, delButton;
	protected JButton rdbOkButton, rdbCancelButton;

	/**
	 * One {schema, table} pair per tabField entry, in the same order, so a combo index maps
	 * directly to its table.
	 */
	private Vector tables;    

	/**
	 * Last file reported by the chooser, through either the property change or the action event;
	 * the file branch of preview reads it.
	 */
	private File selectedFile = null;
	/**
	 * Encoding given by setEncoding; selectType reselects it on every file tab in place of that
	 * tab's default.
	 */
	private String defencoding = null;
	
	/**
	 * Constructs an ImportDTDDialog with the specified parent <CODE>Frame</CODE> object and title.
	 */
	public ImportDTDDialog(Frame parent, String title) {
		// A null directory leaves the chooser at its default starting directory.
		this(parent, title, (File)null);
	}

	/**
	 * Constructs an ImportDTDDialog means as above.
	 */
	public ImportDTDDialog(Frame parent, String title, String dir) {
		// The chooser exists only after the delegated constructor returns, so the directory is
		// applied afterwards.
		this(parent, title, (File)null);
		if (dir != null) {
			chooser.setCurrentDirectory(new File(dir));
		}
	}

	/**
	 * Constructs an ImportDTDDialog means as above.
	 */
	public ImportDTDDialog(Frame parent, String title, File dirFile) {
		super(parent, title, true /*modal*/);
		
		JPanel panel;
		GridBagConstraints c;
		urlField = new JTextField("");
		urlEnabled = new JCheckBox("URL:");
		urlEnabled.setRequestFocusEnabled(false);
		
		urlPanel = new JPanel();
		urlPanel.setBorder(BorderFactory.createTitledBorder(""));
		cardLayout = new CardLayout();
		urlPanel.setLayout(cardLayout);

		panel = new JPanel(new GridBagLayout());
		c = new GridBagConstraints();
		c.gridy = 0;
		c.gridx = 0;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.insets = new Insets(1,1,1,1);
		c.fill = GridBagConstraints.HORIZONTAL; 
		panel.add(urlEnabled, c);
		c.gridx++;
		c.weightx = 1.0;
		panel.add(urlField, c);
		// Added first, so cardLayout.first shows this card; the "RDB" card added below is the one
		// cardLayout.last shows.
		urlPanel.add(panel, "DEFAULT");

		panel = new JPanel(new GridBagLayout());
		c = new GridBagConstraints();
		c.gridy = 0;
		c.gridx = 0;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.insets = new Insets(1,1,1,1);
		c.fill = GridBagConstraints.HORIZONTAL; 
		panel.add(new JLabel("RDB:"), c);
		c.gridx++;
		c.weightx = 1.0;
		panel.add(rdbField = new JTextField(""), c);
		c.gridx++;
		c.weightx = 0.0;
		panel.add(new JLabel("UID:"), c);
		c.gridx++;
		c.weightx = 1.0;
		panel.add(uidField = new JTextField(""), c);
		c.gridx++;
		c.weightx = 0.0;
		panel.add(new JLabel("PWD:"), c);
		c.gridx++;
		c.weightx = 1.0;
 		panel.add(pwdField = new JPasswordField(""), c);
		c.gridx++;
		c.weightx = 0.0;
		panel.add(connectButton=new JButton(MappingException.getMessage("CMD_CONNECT")), c);
		connectButton.addActionListener(this);
		urlPanel.add(panel, "RDB");
		
		// The chooser is the active source at start; the URL field is enabled only once the
		// checkbox is ticked.
		urlField.setEnabled(false);
		
		chooser = new JFileChooser(dirFile);
		chooser.setMultiSelectionEnabled(false);

		// Attach a text area as the preview viewer.
		textArea = new JTextArea();
		textArea.setEditable(false);
		textArea.setFont(new Font("Dialog", Font.PLAIN, 12));
		JPanel textPanel = new JPanel();
		textPanel.setLayout(new BorderLayout());
		// The combo lists DLG_FREESEL at index 0 followed by every standard encoding, so index 0
		// means no explicit encoding and getEncoding returns null for it.
		String[] rs = MIME2Java.getAllStandardEncoding();
		String[] rs1 = new String[rs.length+1];
		rs1[0] = DLG_FREESEL;
		System.arraycopy(rs, 0, rs1, 1, rs.length);
		encodingField = new JComboBox(rs1);
		encodingField.addActionListener(this);
		textPanel.add(encodingField, BorderLayout.NORTH);
		textPanel.add(new JScrollPane(textArea), BorderLayout.CENTER);
		textPanel.setBorder(
			BorderFactory.createCompoundBorder());
		textPanel.setPreferredSize(new Dimension(300, 80));
		// The encoding combo and preview text area sit inside the chooser as its accessory, above
		// and below each other.
		chooser.setAccessory(textPanel);

		tabPanel = new JTabbedPane();
		// Each tab starts as an empty BorderLayout panel; selectType fills the selected one with
		// the shared components.
		for (int i = 0; i < TYPES.length; i++) {
			JPanel tp;
			tabPanel.addTab(TYPES[i], tp = new JPanel(new BorderLayout()));
			tp.setBorder(BorderFactory.createTitledBorder(""));
		}			
		// Needs chooser, encodingField and urlPanel built above; rdbPanel is created after it
		// because tab 0 never places it.
		selectType(0);
		getContentPane().add(tabPanel, BorderLayout.CENTER);
		
		rdbPanel = createRdbPanel();
		
		pack();
		
		// Closing the window only hides it through the overridden setVisible; is_OK is left as it
		// was.
		addWindowListener(
			new WindowAdapter() {
				public void windowClosing(WindowEvent evt) {
					setVisible(false);
				}
			});
		
		chooser.addActionListener(this);
		urlEnabled.addActionListener(this);
		urlField.addActionListener(this);
		uidField.addActionListener(this);
		pwdField.addActionListener(this);
		chooser.addPropertyChangeListener(this);
		// Every tab change reruns selectType, which moves the shared components into the newly
		// selected tab.
		tabPanel.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				selectType(tabPanel.getSelectedIndex());
			}
		});
	}


	// 各タイプを選択された時の処理
	// Process where any type is chosen
	void selectType(int type) {
		
		// Each file tab swaps in a single-extension filter; DTD and XML default to the
		// free-selection entry unless defencoding is set.
		if (type == 0) {
			chooser.resetChoosableFileFilters();
			chooser.setFileFilter(
				new FileFilterEx(
					new String[] { "dtd" },  // $NON-NLS-1$
					"DTD Files" ));  // $NON-NLS-1$
			if (defencoding == null) {
				encodingField.setSelectedIndex(0);
			} else {
				encodingField.setSelectedItem(defencoding);
			}
		}
		else if (type == 1) {
			chooser.resetChoosableFileFilters();
			chooser.setFileFilter(
				new FileFilterEx(
					new String[] { "xml" },  // $NON-NLS-1$
					"XML Files" ));  // $NON-NLS-1$
			if (defencoding == null) {
				encodingField.setSelectedIndex(0);
			} else {
				encodingField.setSelectedItem(defencoding);
			}
		}
		else if (type == 2) {
			chooser.resetChoosableFileFilters();
			chooser.setFileFilter(
				new FileFilterEx(
					new String[] { "csv" },  // $NON-NLS-1$
					"CSV Files" ));  // $NON-NLS-1$
			// CSV instead defaults to MIME2Java's default standard encoding when no encoding has
			// been set.
			if (defencoding == null) {
				encodingField.setSelectedItem(MIME2Java.getDefaultStandardEncoding());
			} else {
				encodingField.setSelectedItem(defencoding);
			}
		}
		
		// A Swing component has only one parent, so adding urlPanel and the chooser here removes
		// them from the tab that held them before.
		JPanel tp = (JPanel)tabPanel.getComponentAt(type);
		tp.add(urlPanel, BorderLayout.NORTH);
		
		// True for the three file tabs (0 to 2), false for the RDB tab (3).
		boolean b = (type < 3);
		if (b) {
			tp.add(chooser, BorderLayout.CENTER);
		} else {
			tp.add(rdbPanel, BorderLayout.CENTER);
		}
		// The URL text is cleared on every switch; on the RDB tab the checkbox is forced ticked
		// and disabled and the chooser is disabled.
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
		// Relayout and repaint so the card change and the moved components show at once.
		urlPanel.invalidate();
		urlPanel.repaint();
		import_type = type;
	}
	

	/**
	 * Returns the import type.
	 */
	public String getImportType() {
		// Reads the tab currently shown, not import_type, and returns null when no tab is selected
		// (index -1).
		int sel = tabPanel.getSelectedIndex();
		return  sel>=0 ? TYPES[sel] : null;
	}

	/**
	 * Returns the encoding.
	 * @return Encoding of <CODE>String</CODE>.
	 */
	public String getEncoding() {
		// Maps the free-selection entry to null so callers can tell "no explicit encoding" from a
		// named one.
		String encoding = (String)encodingField.getSelectedItem();
		if (DLG_FREESEL.equals(encoding))
			return null;
		return encoding;
	}

	/**
	 * Sets the encoding.
	 * @param encoding Encoding of <CODE>String</CODE>.
	 */
	public void setEncoding(String encoding) {
		// Only records the value; it takes effect the next time selectType runs, which after
		// construction means the next tab change.
		defencoding = encoding;
	}

	/**
	 * Returns the DTDDocument object specified by this dialog.
	 * @return DTDDocument.
	 */
	public DTDDocument getDTD() 
		throws DTDException, IOException
	{
		// Reads DTDDocument
		if (!is_OK) {
			// A cancelled or closed dialog yields no document.
			return null;
		}

		String encoding = getEncoding();
		DTDDocument dtd = new DTDDocument();
		
		if (import_type == 0) {
			String url = getURL();
			if (encoding != null) {
				// The chosen encoding is put into the document's properties under "encoding"
				// before loading so the loader can use it.
				dtd.getProperties().repleace("encoding", encoding);  // $NON-NLS-1$
			}
			// The DTD tab returns null without a URL, while the XML tab below returns an empty
			// DTDDocument in that case.
			if (url == null) {
				return null;
			}
			dtd.load(url);
		}
		else if (import_type == 1) {
			String url = getURL();
			if (encoding != null) {
				dtd.getProperties().repleace("encoding", encoding);  // $NON-NLS-1$
			}
			if (url != null) {
				// The XML tab builds the DTD from an XML document instead of a DTD file.
				dtd.loadByXML(url);
			}
		}
		else if (import_type == 2) {
			
			String urlString = getURL();
			if (urlString != null) {
				URL url = new URL(urlString);
				if (url == null) {
					return null;
				}
				XReader in;
				// With no encoding chosen, the CSV stream is first read as "JISAutoDetect"; if
				// that charset is unsupported it falls back to a reader with the platform default
				// encoding.
				if (encoding == null) {
					InputStream uis = url.openStream();
					try {
						in = XReader.createReader(uis,"JISAutoDetect");
					}
					catch (UnsupportedEncodingException ex) {
						in = XReader.createReader(new InputStreamReader(uis));
					}
				}
				else {
					in = XReader.createReader(url.openStream(), encoding);
				}
				
				try {
					// The header line is turned into declaration text and parsed from an in-memory
					// reader.
					String contents = csvHeadToDTD(in);
					dtd.parseDTDDecl(XReader.createReader(contents.toCharArray(), null));
				}
				finally {
					// The stream is closed even when parsing throws; close errors are ignored.
					try { in.close(); } catch (Exception ex) {}
				}
			}
		}
		else if (import_type == 3) {
			// Declarations come from the columns listed in fdsList, not from a file.
			String contents = rdbFieldToDTD();
			dtd.parseDTDDecl(XReader.createReader(contents.toCharArray(), null));
		}
		return dtd;
	}


	/**
	 * CSV file's head to DTD
	 */
	private String csvHeadToDTD(XReader in) {
		// Only the first line is read. For a header "id",name the loop collects [id, name] and the
		// method returns "<!ELEMENT DOC (ROW*)>", "<!ELEMENT ROW (id,name)>", "<!ELEMENT id
		// (#PCDATA)>" and "<!ELEMENT name (#PCDATA)>", each followed by a newline.
		Vector fds = new Vector();
		char c;
		in.peekWhitespace();
		// Runs until getc returns 0 or below or a line break is met; any other character, such as
		// a comma, is consumed and ignored.
		while ((c = in.getc()) > 0) {
			if (c == '"' || c == '"') {
				String s = in.peekName();
				if (s != null) fds.addElement(s);
				// peekc is given the same quote character that opened the field.
				in.peekc(c);
			}
			else if (c == '\n' || c == '\r') {
				break;
			}
			else if (Character.isLetter(c)) {
				// The first letter is pushed back so peekName reads the whole name.
				in.ungetc();
				String s = in.peekName();
				if (s != null) fds.addElement(s);
			}	
			in.peekSpace();
		}
		StringBuffer sb = new StringBuffer();
		sb.append("<!ELEMENT DOC (ROW*)>\n");	// $NON-NLS-1$
		int n = fds.size();
		sb.append("<!ELEMENT ROW (");	// $NON-NLS-1$
		for (int i = 0; i < n; i++) {
			sb.append((String)fds.elementAt(i));
			if (i < n - 1) {
				sb.append(',');
			}
		}
		sb.append(")>\n");	// $NON-NLS-1$
		for (int i = 0; i < n; i++) {
			sb.append("<!ELEMENT ");	// $NON-NLS-1$
			sb.append((String)fds.elementAt(i));
			sb.append(" (#PCDATA)>\n");	// $NON-NLS-1$
		}
		return sb.toString();
	}

	// RDB fields to DTD
	private String rdbFieldToDTD() {
		// Each entry is "table/column" as built by rdbButtonAction.
		DefaultListModel dlm = (DefaultListModel)fdsList.getModel();
		int n = dlm.getSize();

		Vector v = new Vector();
		for (int i = 0; i < n; i++) {
			String s = (String)dlm.elementAt(i);
			// Only a slash after the first character splits off a table name; an entry without one
			// is kept whole as its own name.
			int k = s.indexOf("/");  // $NON-NLS-1$
			if (k > 0) {
				s = s.substring(0, k);
			}
			// v collects the distinct table names in first-seen order.
			if (!v.contains(s)) {
				v.addElement(s);
			}
		}
		int nv = v.size();
		if (nv == 0) {
			// No chosen columns gives an empty declaration string.
			return "";  // $NON-NLS-1$
		}
		else {
			StringBuffer sb = new StringBuffer();
			// One table gives a flat layout: [EMP/ID, EMP/NAME] yields "<!ELEMENT DOC (ROW*)>" and
			// "<!ELEMENT ROW (ID,NAME)>".
			if (nv == 1) {
				sb.append("<!ELEMENT DOC (ROW*)>\n");  // $NON-NLS-1$
				sb.append("<!ELEMENT ROW (");  // $NON-NLS-1$
	
				// The flag puts a comma before every column except the first.
				boolean has = false;
				for (int j = 0; j < n; j++) {
					String s = (String)dlm.elementAt(j);
					int k = s.indexOf("/");  // $NON-NLS-1$
					if (k > 0) {
						String s1 = s.substring(0, k);
						if (s1.equals((String)v.elementAt(0))) {
							if (has) {
								sb.append(",");  // $NON-NLS-1$
							} else {
								has = true;
							}
							sb.append(s.substring(k+1));
						}
					}
				}
				sb.append(")>\n");  // $NON-NLS-1$
			}
			else {
				// Several tables nest one level deeper: [EMP/ID, DEPT/NO] yields DOC (EMP,DEPT),
				// EMP (EMP_ROW*), EMP_ROW (ID), DEPT (DEPT_ROW*) and DEPT_ROW (NO).
				sb.append("<!ELEMENT DOC (");  // $NON-NLS-1$
				for (int i = 0; i < nv; i++) {
					sb.append((String)v.elementAt(i));
					if (i < nv - 1) {
						sb.append(',');
					}
				}
				sb.append(")>\n");  // $NON-NLS-1$
				for (int i = 0; i < nv; i++) {
					String tbnm = (String)v.elementAt(i);
					sb.append("<!ELEMENT ");  // $NON-NLS-1$
					sb.append(tbnm);
					String rowname = tbnm + "_ROW";  // $NON-NLS-1$
					sb.append(" (");  // $NON-NLS-1$
					sb.append(rowname);
					sb.append("*)>\n");  // $NON-NLS-1$
					sb.append("<!ELEMENT ");  // $NON-NLS-1$
					sb.append(rowname);
					sb.append(" (");  // $NON-NLS-1$
				
					boolean has = false;
					for (int j = 0; j < n; j++) {
						String s = (String)dlm.elementAt(j);
						int k = s.indexOf("/");  // $NON-NLS-1$
						if (k > 0) {
							String s1 = s.substring(0, k);
							if (s1.equals(tbnm)) {
								if (has) {
									sb.append(",");  // $NON-NLS-1$
								} else {
									has = true;
								}
								sb.append(s.substring(k+1));
							}
						}
					}
					sb.append(")>\n");  // $NON-NLS-1$
				}
			}
			// tmpTab keys by column name, so a column name shared by two tables gets one #PCDATA
			// element; entries with no metadata in fieldTable get none.
			Hashtable tmpTab = new Hashtable(31);
			for (int i = 0; i < n; i++) {
				String s = (String)dlm.elementAt(i);
				FieldMataData fm = (FieldMataData)fieldTable.get(s);
				if ((fm != null) && !tmpTab.containsKey(fm.name)) {
					tmpTab.put(fm.name, fm);
					sb.append("<!ELEMENT ");  // $NON-NLS-1$
					sb.append(fm.name);
					sb.append(" (#PCDATA)>\n");  // $NON-NLS-1$
				} 
			}
			// Every non-string field also gets the text its getXML returns for element="name",
			// closed with ">"; Hashtable enumeration order is unspecified, so these come in no
			// fixed order.
			for (Enumeration em = tmpTab.elements(); em.hasMoreElements(); ) {
				FieldMataData fm = (FieldMataData)em.nextElement();
				if (fm.type != XData.XDATA_STRING) {
					sb.append(fm.getXML("element=\"" + fm.name + "\""));  // $NON-NLS-1$ // $NON-NLS-2$
					sb.append(">\n");  // $NON-NLS-1$
				}
			}
			return sb.toString();
		}
	}

	/**
	 * Returns something only after approval on a file tab: the URL field text as typed when the
	 * checkbox is ticked, otherwise the chosen file as a file URL; null when there is no file or
	 * conversion fails.
	 */
	public String getURL() {
		if (is_OK && tabPanel.getSelectedIndex()<3) {
			if (urlEnabled.isSelected()) {
				return urlField.getText();
			}
			else {
				File f = chooser.getSelectedFile();
				if (f != null) {
					try {
						return f.toURL().toString();
					}
					catch (MalformedURLException ex) {
					}
				}
			}
		}
		return null;
	}

	/**
	 * Closes any connection and empties fieldTable, both lists and tables, then reconnects from
	 * the current fields and fills tabField with one label per table.
	 */
	private void refrashDataBase() {

		ResultSet res = null;
		try {
			closeRdbConnection();
			fieldTable.clear();
			tabField.setEnabled(false);
			// Combo events stay off while it is rebuilt and are switched back on in both the
			// success and failure paths, after the selection is cleared.
			tabField.setEnabledEvent(false);
			tabField.removeAllItems();
			fieldsList.removeAllItems();
			tables = new Vector();				

			RdbConnector con = getRdbConnector();
			if (con == null) {
				// A blank RDB field or a failed connection leaves the combo disabled and empty.
				return;
			}
			tabField.setEnabled(true);

			try {
				res = con.getDatabaseTables(new String[] { "TABLE", "VIEW" });  // $NON-NLS-1$ // $NON-NLS-2$
			}
			catch (Exception ex) {
				// If asking for tables and views together throws, tables alone are requested.
				res = con.getDatabaseTables(new String[] { "TABLE" });  // $NON-NLS-1$
 			}
			res.getMetaData().getColumnCount();
			while (res.next()) {
				// Columns 2 to 4 are read as schema, table and type; schema HR, table EMP, type
				// TABLE gives the label "HR.EMP (TABLE)", and an empty schema gives "EMP (TABLE)".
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
				String [] ss = new String[2];
				ss[0] = schema;
				ss[1] = table;
				tables.addElement(ss);
			}            
			// No table is preselected, so the column list stays empty until the user picks one.
			tabField.setSelectedIndex(-1);
			tabField.setEnabledEvent(true);
		}
		catch (Exception e) {
			tabField.setSelectedIndex(-1);
			tabField.setEnabledEvent(true);
			Debug.println(e);
		}
		// The result set is closed after either path, with errors ignored.
		try {
			if (res != null) {
				res.close();
			}
		}
		catch (Exception ex) {
		}

	}

	public void actionPerformed(ActionEvent evt) {
		Object obj = evt.getSource();
		// The checkbox toggles the source between the URL field and the chooser.
		if (obj == urlEnabled) {
			boolean b = urlEnabled.isSelected();
			urlField.setEnabled(b);
			chooser.setEnabled(!b);
			if (b) {
				urlField.requestFocus();
			}
		}
		else if (obj == urlField) {
			// Enter in the URL field previews on the file tabs only; a blank field does nothing.
			int sel = tabPanel.getSelectedIndex();
			if (sel < 0) {
				return;
			}
			String us = urlField.getText().trim();
			if (us.length() == 0) {
				return;
			}
			try {
				if (sel < 3) {
					preview();
				}
			}
			catch (Exception ex) {
				Debug.println(ex);
			}
		}
		else if (obj == encodingField) {
			// A new encoding re-reads the preview with it.
			preview();
		}
		else if (obj == connectButton || obj == uidField || obj == pwdField) {
			// The connect button, or Enter in UID or PWD, reconnects and reloads the table list.
			refrashDataBase();
		}
		else {
			// Any other source is the chooser; "ApproveSelection" needs a non-blank URL in URL
			// mode or a selected file, and any other command clears is_OK and hides the dialog.
			selectedFile = chooser.getSelectedFile();
			String cmd = evt.getActionCommand();
			if ("ApproveSelection".equals(cmd)) {  // $NON-NLS-1$
				if (urlEnabled.isSelected()) {
					if (urlField.getText().trim().length() == 0) {
						return;
					}
					is_OK = true;
					setVisible(false);
				}
				else {
					if (selectedFile == null) {
						return;
					}
					is_OK = true;
					setVisible(false);
				}
			}
			else {
				is_OK = false;
				setVisible(false);
			}
		}
	}

	/**
	 * A readable file selection is previewed at once on the file tabs; anything else clears the
	 * preview, and preview errors are ignored.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals(
			JFileChooser.SELECTED_FILE_CHANGED_PROPERTY)) {
			selectedFile = (File)evt.getNewValue();
			if ((selectedFile == null) || !selectedFile.isFile() || !selectedFile.canRead()) {
				textArea.setText("");
			}
			else {
				int sel = tabPanel.getSelectedIndex();
				if (sel < 0) {
					return;
				}
				try {
					if (sel < 3) {
						preview();
					}
				}
				catch (Exception ex) {
				}
			}
		}
	}
	
	protected void preview()
	{
		// Same null mapping as getEncoding, read directly from the combo.
		String encoding = (String)encodingField.getSelectedItem();
		if (DLG_FREESEL.equals(encoding)) {
			encoding = null;
		}
		if (urlEnabled.isSelected()) {
			String us = urlField.getText().trim();
			if (us.length() == 0) {
				return;
			}
			try {
				URL url = new URL(us);
				XReader in;
				if (encoding == null) {
					// Without an encoding, the CSV tab tries "JISAutoDetect" and falls back to the
					// platform default, while DTD and XML use XReader's own URL reader.
					if (tabPanel.getSelectedIndex() == 2) {
						InputStream uis = url.openStream();
						try {
							in = XReader.createReader(uis,"JISAutoDetect");
						}
						catch (UnsupportedEncodingException ex) {
							in = XReader.createReader(new InputStreamReader(uis));
						}
					}
					else {
						in = XReader.createReader(url, false);
					}
				}
				else {
					in = XReader.createReader(url.openStream(), encoding);
				}
				preview(in);
				try { in.close(); } catch (Exception ex) {}
			}
			catch (IOException ex) {
				textArea.setText("");
				String s = MappingException.getMessage("INVALID_URL", us) + "\n" + ex.getMessage();
				JOptionPane.showMessageDialog(this, s);
			}
			catch (Exception ex) {
				textArea.setText("");
				JOptionPane.showMessageDialog(this, ex.toString());
			}
		}
		else {
			// An unset, non-regular or unreadable file just clears the preview.
			if ((selectedFile == null) || !selectedFile.isFile() || !selectedFile.canRead()) {
				textArea.setText("");
			}
			else {
				try {
					XReader in;
					if (encoding == null) {
						if (tabPanel.getSelectedIndex() == 2) {
							FileInputStream fis = new FileInputStream(selectedFile);
							try {
								in = XReader.createReader(fis,"JISAutoDetect");
							}
							catch (UnsupportedEncodingException ex) {
								// The byte stream is closed before the file is reopened with a
								// FileReader.
								try { fis.close(); } catch (IOException ex2) {}
								in = XReader.createReader(new FileReader(selectedFile));
							}
						}
						else {
							in = XReader.createReader(selectedFile);
						}
					}
					else {
						in = XReader.createReader(new FileInputStream(selectedFile), encoding);
					}
					preview(in);
					try { in.close(); } catch (Exception ex) {}
				}
				catch (Exception ex) {
					textArea.setText("");
					JOptionPane.showMessageDialog(this, ex.getMessage());
				}
			}
		}
	}
	
	protected void preview(XReader in)
	{
		// At most LINES (20) lines are shown, stopping early at end of input or a null line; any
		// Throwable clears the area.
		textArea.setText("");
		try {
			for (int i = 0; i < LINES && ! in.isEOF(); i++) {
				String s = in.readLine();
				if (s == null) {
					break;
				}
				textArea.append(s);
				textArea.append("\n");
			}
		}
		catch (Throwable t) {
			textArea.setText("");
		}
		try {
			// Clears any selection at the start of the text.
			textArea.setSelectionStart(0);
			textArea.setSelectionEnd(0);
		}
		catch (Exception ex) {
			// Do nothing
		}
	}

	/**
	 * Shows or hides the dialog; hiding it closes the RDB connection.
	 */
	public void setVisible(boolean b) {
		if (!b) {
			closeRdbConnection();
		}
		super.setVisible(b);
	}

	/**
	 * Returns the cached connection if there is one. Otherwise it connects with the trimmed RDB,
	 * UID and PWD fields, passing a blank UID or PWD as null and returning null for a blank RDB
	 * field; on any failure the error is logged and null is returned.
	 */
	RdbConnector getRdbConnector() {
		if (connect == null) {
			try {
				String us = rdbField.getText().trim();
				if (us.length() == 0) {
					return null;
				}
				String uid = uidField.getText().trim();
				if (uid.length() == 0) {
					uid = null;
				}
				String pwd = pwdField.getText().trim();
				if (pwd.length() == 0) {
					pwd = null;
				}
				connect = new RdbConnector(us, uid, pwd);
				if (connect != null) {
					 Debug.println(MessageException.getMessage("CONN_RDB_OK", us));
				}
			}
			catch (MessageException ex) {
				closeRdbConnection();
				Debug.println(ex.getMessage());
			}
			catch (Exception ex) {
				closeRdbConnection();
				Debug.println(ex);
			}
		}
		return connect;
	}

	/**
	 * Close errors are swallowed and the field is always reset, so the next getRdbConnector call
	 * connects anew.
	 */
	private void closeRdbConnection() {
		if (connect != null) {
			try {
				connect.close();
			}
			catch (Exception ex) {
			}
			connect = null;
		}
	}

	/**
	 * Builds rows top to bottom: table label and combo, column label and checkbox list, add and
	 * delete buttons, then the chosen-columns list taking the remaining space, with OK and Cancel
	 * underneath.
	 */
	private JPanel createRdbPanel() {

		JPanel tp = new JPanel();
		tp.setLayout(new GridBagLayout());
		tp.setOpaque(true);
		tp.setBorder(BorderFactory.createTitledBorder(""));  // $NON-NLS-1$

		GridBagConstraints c = new GridBagConstraints();
 		c.gridy = 0;
 		c.gridx = 0;
 		c.gridheight = 1;
 		c.gridwidth = 2;
 		c.weightx = 1.0;
  		c.insets = new Insets(1,1,1,1);
  		c.fill = GridBagConstraints.BOTH;

		JLabel label = new JLabel(MessageException.getMessage("LAB_SEL_TAB"));
 		tp.add(label, c);
		c.gridy++;
		// Each value chosen in the combo reloads the column list through tableChanged.
		tp.add(tabField = new ComboTextFieldEx(false) {
			public boolean valueChanged(Object source, String value) {
				tableChanged(value);
				return true;
			}
		}, c);
 		tabField.setEnabled(false);
		c.gridx = 0;
		c.gridy++;
  		c.gridwidth = 2;
		label = new JLabel(MessageException.getMessage("LAB_SEL_FLD"));
 		tp.add(label, c);
		c.gridx = 0;
		c.gridy++;
		fieldsList = new CheckBoxList();
		JScrollPane sp = new JScrollPane(fieldsList);
		sp.setPreferredSize(new Dimension(60, 70));
		sp.setBorder(BorderFactory.createEtchedBorder());
 		tp.add(sp, c);

		c.fill = GridBagConstraints.NONE;
		c.gridx = 0;
		c.gridy++;
  		c.gridwidth = 1;
    	tp.add((addButton = new JButton(ImageLoader.load("todown.gif", "ADD"))), c);
		addButton.setMargin(new Insets(0,0,0,0));
		addButton.setBorder(null);
		c.gridx++;
     	tp.add((delButton = new JButton(ImageLoader.load("toup.gif", "DEL"))), c);
 		delButton.setMargin(new Insets(0,0,0,0));
		delButton.setBorder(null);
		// One listener routes add, delete, OK and Cancel to rdbButtonAction, which tells them
		// apart by source.
		ActionListener al = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				rdbButtonAction(e.getSource());
			}
		};
		addButton.addActionListener(al);
		delButton.addActionListener(al);

 		c.gridx = 0;
		c.gridy++;
  		c.gridwidth = 2;
  		c.fill = GridBagConstraints.BOTH;
  		c.gridwidth = GridBagConstraints.REMAINDER;
 		c.gridheight = GridBagConstraints.REMAINDER;
		c.weightx = 1.0;
		c.weighty = 1.0;
		fdsList = new JList(new DefaultListModel ());
		sp = new JScrollPane(fdsList);
		sp.setPreferredSize(new Dimension(60, 60));
		sp.setBorder(BorderFactory.createEtchedBorder());
		tp.add(sp, c);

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

	void tableChanged(String value)
	{
		fieldsList.removeAllItems();

		RdbConnector con = getRdbConnector();
		if (con == null) {
			return;
		}

		ResultSet res = null;
		try {
			// The combo index, not the value text, picks the {schema, table} pair from tables.
			int index = tabField.getSelectedIndex();
			if ((index < 0) || tables == null || index >= tables.size()) {
				return;    
			}
			String table;
			String [] ss = (String [])tables.elementAt(index);                    
			table = ss[1];

			res = con.getDatabaseTableColumns(ss[0], ss[1]);                    
			if (res == null) {
				return;
			}
			// "*" is always entry 0 and stands for all columns; rdbButtonAction skips index 0 when
			// expanding it.
			fieldsList.addItem("*");
			int n = res.getMetaData().getColumnCount();		
			while (res.next()) {
				boolean nullAble;
				String fdValue = null;
				// Columns 4, 5, 7, 11 and 13 are read as name, SQL type, size, nullable flag (1
				// means nullable) and default value; 13 is read only when the result has at least
				// 13 columns.
				String fdName = res.getString(4);
				int fdType = res.getInt(5);
				int fdSize = res.getInt(7);
				nullAble = (res.getInt(11) == 1) ? true : false;
				if (n >= 13) {
					fdValue = res.getString(13);
				}    
				int type = FieldMataData.SqlType2XDataType(fdType);
				if (XData.isNumber(type)) {
					// Numeric types get size 0.
					fdSize = 0; // for Unlimited
				}
				// The key "table/column" matches fdsList entries; the schema is left out of it.
				String fn = table + "/" + fdName;
				fieldsList.addItem(fdName);
				fieldTable.put(fn, 
					new FieldMataData(fdName, type, fdType,
						fdSize, nullAble, fdValue));
			}            
		}
		catch (Exception ex) {
			Debug.println(ex);
		}
		if (res != null) {
			try {
				res.close();
			}
			catch (Exception ex) {
			}
		}
	}

	void rdbButtonAction(Object source)
	{
		// OK and Cancel set is_OK and hide the dialog, just as the chooser's approve and cancel
		// do.
		if (source == rdbOkButton) {
			is_OK = true;
			setVisible(false);
			return;
		}
		if (source == rdbCancelButton) {
			is_OK = false;
			setVisible(false);
			return;
		}

		DefaultListModel dlm = (DefaultListModel)fdsList.getModel();
		if (source == addButton) {
			int index = tabField.getSelectedIndex();
			if ((index < 0) || tables == null || index >= tables.size()) {
				return;    
			}
			String table;
			String [] ss = (String [])tables.elementAt(index);                    
			table = ss[1];

			Object [] selects = fieldsList.getSelectedValues();
			for (int i = 0; i < selects.length; i++) {
				String fn;
				// "*" adds every column from index 1 on; for table EMP, picking ID adds "EMP/ID",
				// and entries already listed are skipped.
				if ("*".equals(selects[i])) {
					ListModel model = fieldsList.getModel();
					for (int j = 1; j < model.getSize(); j++) {
						fn = table + "/" + model.getElementAt(j);
						if (! dlm.contains(fn))
							dlm.addElement(fn);
					}
				}
				else {
					fn = table + "/" + selects[i];
					if (! dlm.contains(fn))
						dlm.addElement(fn);
				}
			}
		}
		else if (source == delButton) {
			// Removes the selected "table/column" entries; their fieldTable metadata is kept.
			Object [] selects = fdsList.getSelectedValues();
			for (int i = 0; i < selects.length; i++) {
				dlm.removeElement(selects[i]);
			}
		}
	}

	public static void main(String[] args)
	{
		// Runs the dialog by itself; an optional first argument sets the chooser's starting
		// directory.
		String dir = null;
		if (args.length > 0) {
			dir = args[0];
		}
		Debug.enDebug = true;
		final String DEFAULT_JDBC_DRIVER = "sun.jdbc.odbc.JdbcOdbcDriver";  // $NON-NLS-1$
		try {
			// Tries to load the named JDBC driver class and ignores any failure, leaving the RDB
			// tab usable only if another driver is available.
			Class.forName(DEFAULT_JDBC_DRIVER).newInstance();
		} catch (Exception ex) {
		}
		JFrame f = new JFrame();
		ImportDTDDialog d = new ImportDTDDialog(f, "File Preview", dir);
		// show blocks because the dialog is modal; once it is hidden, the dialog is disposed and
		// the process exits.
		d.show();
		d.dispose();
		System.exit(0);
	}

}
