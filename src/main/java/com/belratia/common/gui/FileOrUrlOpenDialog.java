/*
 * Modal dialog that lets the user pick either a local file, through an embedded JFileChooser, or a
 * typed URL, with an optional encoding choice and a pane previewing the first lines of the source.
 * Chooser selection and directory changes, Enter in the URL field and encoding changes all lead to
 * preview(), which opens an XReader on the source and hands it to preview(XReader) to fill the
 * text area. Approve and cancel from the chooser set is_OK and hide the dialog; getURL and getFile
 * then return a choice only when is_OK is true. A file returned through getURL becomes the static
 * start location for later dialogs.
 */
package com.belratia.common.gui;

import com.belratia.common.io.MIME2Java;
import com.belratia.common.io.XReader;
import com.belratia.common.lang.MessageCatalog;
import com.belratia.map.MappingException;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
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
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;
import javax.swing.plaf.FileChooserUI;
import javax.swing.plaf.metal.MetalFileChooserUI;

/**
 * File open dialog box.
 * <P>
 */
public class FileOrUrlOpenDialog extends JDialog 
	implements ActionListener, PropertyChangeListener {

	/**
	 * Set only by an approve action with non-empty URL text or a selected file; getURL and getFile
	 * return null while it is false.
	 */
	protected boolean is_OK = false;
	
	protected JFileChooser chooser;
	protected JTextArea textArea;
	
	protected JTextField urlField;
	protected JCheckBox  urlEnabled;
	protected JPanel urlPanel;
	
	/**
	 * Last file reported by the chooser; preview() reads it in file mode.
	 */
	private File selectedFile = null;
	protected JComboBox encodingField;
	
	public static MessageCatalog msgCatalog;
	public static String DLG_FREESEL;
	
	/**
	 * Shared by all dialogs: getURL stores the chosen file here, and init uses it when defaultPath
	 * is empty or does not exist.
	 */
	private static File defaultFile = null;
	private static String defaultUrl = null;
	
	private boolean enabledInputUrl;
	private boolean enabledSelectEncoding;
	private boolean enabledViewer;
	/**
	 * Maximum number of preview lines; the short constructors use 30.
	 */
	private int viewLines;
	
	/**
	 * Decides how preview opens a source when no encoding is picked; changed with setXml.
	 */
	private boolean isXml = true;
		
	static { // initializer
		// Message Catalog
		String lang =System.getProperty("user.msg.lang",null);
		// The user.msg.lang system property wins over the default locale. For language "ja" the
		// class loaded is com.belratia.common.gui.MessageCatalog_ja.
		if(lang == null) lang = Locale.getDefault().getLanguage();
		
		String classbase = FileOrUrlOpenDialog.class.getName();
		int k = classbase.lastIndexOf(".");
		if( k > 0 ) {
			classbase = classbase.substring(0,k+1);
		}
		classbase += "MessageCatalog_";
		try {
			msgCatalog = (MessageCatalog)
				Class.forName(classbase+lang).newInstance();
		} catch( Exception e ) {
            // Falls back to the English catalog; if that also fails the program exits, since
            // DLG_FREESEL below needs a catalog.
            try {
                msgCatalog = (MessageCatalog)
                    Class.forName(classbase+"en").newInstance();
            } catch(Exception e1) {
	            System.out.println(e1);
	            System.exit(1);
            }
		}
		// Label of the first encoding entry, meaning no encoding chosen; getEncoding and preview
		// turn it into null.
		DLG_FREESEL = msgCatalog.getMessage("DLG_FREESEL");
		
	}

	public static File getDefaultFile() {
		return defaultFile;
	}
	
	public FileOrUrlOpenDialog( Frame parent ) {
		super( parent, null, true );
		init( null, null, true, true, true, 30 );
	}
	
	public FileOrUrlOpenDialog( Frame parent, FileFilter filter, String defaultPath ) {
		super( parent, null, true );
		init( filter, defaultPath, true, true, true, 30 );
	}
		
	public FileOrUrlOpenDialog( Frame parent, FileFilter filter, String defaultPath, 
		boolean enabledInputUrl, boolean enabledSelectEncoding, boolean enabledViewer,
		int viewLines ) {
		super( parent, null, true );
		init( filter, defaultPath, enabledInputUrl, enabledSelectEncoding, enabledViewer, viewLines );
	}
	
	public FileOrUrlOpenDialog( Dialog parent ) {
		super( parent, null, true );
		init( null, null, true, true, true, 30 );
	}
	
	public FileOrUrlOpenDialog( Dialog parent, FileFilter filter, String defaultPath ) {
		super( parent, null, true );
		init( filter, defaultPath, true, true, true, 30 );
	}
	
	public FileOrUrlOpenDialog( Dialog parent, FileFilter filter, String defaultPath,
		boolean enabledInputUrl, boolean enabledSelectEncoding, boolean enabledViewer,
		int viewLines ) {
		super( parent, null, true );
		init( filter, defaultPath, enabledInputUrl, enabledSelectEncoding, enabledViewer, viewLines );
	}
	
	private void init( FileFilter filter, String defaultPath, boolean enabledInputUrl, 
		boolean enabledSelectEncoding, boolean enabledViewer, int viewLines 
		 ) {
		this.enabledInputUrl = enabledInputUrl;
		this.enabledSelectEncoding = enabledSelectEncoding;
		this.enabledViewer = enabledViewer;
		this.viewLines = viewLines;
		
		urlField = new JTextField("");
		// Kept as a local so the anonymous chooser below can read it.
		JCheckBox urlEnabled = new JCheckBox("URL:");
		this.urlEnabled = urlEnabled;
		
		urlPanel = new JPanel();
		urlPanel.setBorder(BorderFactory.createTitledBorder(""));
		urlPanel.setLayout( new BorderLayout());
		urlPanel.add( urlEnabled, BorderLayout.WEST );
		urlPanel.add( urlField, BorderLayout.CENTER );
		
		urlField.setEnabled(false);
		
		// JFileChooser
		chooser = new JFileChooser() {
			// updateUI can run from the JFileChooser constructor before this initializer, so urlE1
			// may still be null then; the action reads it only when invoked and checks for null.
			private JCheckBox urlE1 = urlEnabled;
		
			// Installs a fresh Metal UI each time the UI is updated, so the overridden approve
			// action survives a look-and-feel change.
			public void updateUI() {
				FileChooserUI ui = new MetalFileChooserUI(this) {
					
					private Action approveSelectionAction = new AbstractAction() {
						public void actionPerformed(ActionEvent e) {
							if( urlE1 != null && urlE1.isSelected() ) {
								String url = urlE1.getText();
								if( url != null ) url = url.trim();
								if( url != null && url.length() > 0 ) {
									getFileChooser().approveSelection();
								}
								return;
							}
							String filename = getFileName();
							FileSystemView fs = getFileChooser().getFileSystemView();
							File dir = getFileChooser().getCurrentDirectory();
							if ( filename != null ) filename = filename.trim();

							if ( filename == null || filename.equals("") ) {
								return;
							}
							
							// A relative name is resolved against the current directory; "a.xml"
							// typed while in /data becomes /data/a.xml.
							File selectedFile = fs.createFileObject(filename);
							if (!selectedFile.isAbsolute()) {
								selectedFile = fs.createFileObject(dir, filename);
							}
							
							// A directory that cannot be selected is entered instead of approved;
							// a file, or a directory when directory selection is on, is approved.
							// Any other case does nothing.
							if( selectedFile.isDirectory()
								&& getFileChooser().isTraversable(selectedFile)
								&& !getFileChooser().isDirectorySelectionEnabled()
							) {
								getFileChooser().setCurrentDirectory(selectedFile);
							} else if ( ( !selectedFile.isDirectory()
									&& getFileChooser().isFileSelectionEnabled() 
								) 
								|| ( selectedFile.isDirectory()
									&& getFileChooser().isDirectorySelectionEnabled()
								)
							) {
								getFileChooser().setSelectedFile(selectedFile);
								getFileChooser().approveSelection();
							}
						}
					};
					public Action getApproveSelectionAction() {
						return approveSelectionAction;
					}
				};
				setUI(ui);
				setFileView(getUI().getFileView(this));
				
				// keep the accept-all filter, moved to the end of the list
				boolean useAcceptAllFileFilter = removeChoosableFileFilter( getAcceptAllFileFilter() );
				if( useAcceptAllFileFilter ) addChoosableFileFilter(getAcceptAllFileFilter());
			}
			
		};

		chooser.setMultiSelectionEnabled(false);

		if( filter != null ) {
			chooser.setFileFilter( filter );
		}
		// A file start location is selected inside its parent directory; a directory just becomes
		// current.
		File f = null;
		if( defaultPath != null && defaultPath.length() > 0 ) {
			f = new File(defaultPath);
			if( !f.exists() ) {
				f = defaultFile;
			}
		} else {
			f = defaultFile;
		}
		if( f != null ) {
			if( f.isFile() ) {
				chooser.setCurrentDirectory( f.getParentFile() );
				chooser.setSelectedFile( f );
			} else {
				chooser.setCurrentDirectory( f );
			}
		}

		// Taken before the listeners are attached, so the first preview on showing can already use
		// the default file.
		selectedFile = chooser.getSelectedFile();
		
		// JTextArea
		textArea = new JTextArea();
		textArea.setEditable( false );
		try {
			Font font = new Font( "Monospaced",Font.PLAIN, 12 );
			textArea.setFont(font);
		} catch(Exception ex) {
		}

		JPanel textPanel = new JPanel();
		textPanel.setLayout( new BorderLayout() );
		// Index 0 is always the DLG_FREESEL entry followed by the standard encodings, which
		// setEncoding(null) relies on.
		String[] rs = MIME2Java.getAllStandardEncoding();
		String[] rs1 = new String[rs.length+1 ];
		rs1[0] = DLG_FREESEL;
		System.arraycopy( rs, 0, rs1, 1, rs.length );
		encodingField = new JComboBox(rs1);
		
		encodingField.addActionListener( this );
		if( enabledSelectEncoding ) {
			textPanel.add( encodingField, BorderLayout.NORTH );
		}
		textPanel.add( new JScrollPane( textArea ), BorderLayout.CENTER );

		Border raisedbevel = BorderFactory.createCompoundBorder();
		textPanel.setBorder( raisedbevel );
		textPanel.setPreferredSize( new Dimension( 300,80) );
		// Without the viewer the text area still exists and preview still fills it, but it is not
		// shown.
		if( this.enabledViewer ) {
			chooser.setAccessory( textPanel );
		}
		
		getContentPane().setLayout( new BorderLayout() );
		if( this.enabledInputUrl ) {
			getContentPane().add( urlPanel, BorderLayout.NORTH );
		}
		getContentPane().add( chooser, BorderLayout.CENTER );
		
		pack();
		
		// Closing the window only hides it and leaves is_OK unchanged.
		addWindowListener(new WindowAdapter() {
			public void windowClosing( WindowEvent evt ) {
				setVisible(false);
			}	
		});
		
		// Listeners are added after setup, so the earlier chooser changes trigger no preview
		// during construction.
		chooser.addActionListener( this );
		urlEnabled.addActionListener( this );
		urlField.addActionListener( this );
		chooser.addPropertyChangeListener( this );

		// Centres on the parent: a parent at x=0, 600 wide, and a dialog 500 wide give x = 0 +
		// (600-500)/2 = 50.
		Rectangle rect = getParent().getBounds();
		setLocation( 	rect.x+(rect.width-getWidth())/2, 
						rect.y+(rect.height-getHeight())/2 );
	}
		
	public void setXml(boolean b) {
		isXml = b;
	}
	
	/**
	 * Resets the filter list to the chooser's defaults before installing the new filter.
	 */
	public void setFileFilter( FileFilter filter ) {
		if( chooser != null ) {
			chooser.resetChoosableFileFilters();
			chooser.setFileFilter( filter );
		}
	}
	
	/**
	 * file must not be null; a file is selected inside its parent, a directory becomes current.
	 */
	public void setDefaultFile( File file ) {
		if( chooser != null ) {
			if( file.isFile() ) {
				chooser.setCurrentDirectory( file.getParentFile() );
				chooser.setSelectedFile( file );
			} else {
				chooser.setCurrentDirectory( file );
			}
		}
	}
	
	public void setVisible( boolean b ) {
		// Refreshes the preview before each showing so it matches the current selection, URL and
		// encoding.
		if( b ) {
			preview();
			repaint();
		}
		super.setVisible( b );
	}

	/**
	 * ファイル選択モードの設定。
	 * @see JFileChooser#setFileSelectionMode
	 */
	public void setFileSelectionMode(int mode) {
		chooser.setFileSelectionMode( mode );
	}
	
	/**
	 * 選択ボタンのキャプション設定。
	 * @see JFileChooser#setApproveButtonText
	 */
	public void setApproveButtonText(java.lang.String approveButtonText) {
		chooser.setApproveButtonText( approveButtonText );
	}

	/**
	 * 選択ボタンのツールチップ設定。
	 * @see JFileChooser#setApproveButtonToolTipText
	 */
	public void setApproveButtonToolTipText(java.lang.String toolTipText) {
		chooser.setApproveButtonToolTipText( toolTipText );
	}
	
	/**
	 * 選択されたURLの文字列を返す。
	 */
	public String getURL() {
		if( is_OK ) {
			// In URL mode the field text is returned untrimmed; in file mode the file is also
			// stored as the shared default and returned as a file URL string.
			if( urlEnabled.isSelected() ) {
				return urlField.getText();
			} else {
				File f = chooser.getSelectedFile();
				defaultFile = f;
				if( f != null ) {
					try {
						URL url = f.toURL();
						return url.toString();
					} catch(MalformedURLException e) {}
				}
			}
		}
		return null;
	}

	/**
	 * 選択されたFileオブジェクトを返す（ファイル選択の場合のみ）
	 */
	public File getFile() {
		if( is_OK && !urlEnabled.isSelected() ) {
			return chooser.getSelectedFile();
		}
		return null;
	}
	
	public String getEncoding() {
		String encoding = (String)encodingField.getSelectedItem();
		// Unlike getURL, this does not depend on is_OK.
		if( DLG_FREESEL.equals(encoding) ) encoding = null;
		return encoding;
	}
		
	public void setEncoding(String encoding) {
		if( encoding == null ) {
			encodingField.setSelectedIndex(0);
		} else {
			encodingField.setSelectedItem(encoding);
		}
	}
	
	public void actionPerformed( ActionEvent evt ) {
		Object obj = evt.getSource();
		
		// Routes by event source; anything that is not the checkbox, URL field or encoding box is
		// treated as a chooser action.
		if( obj == urlEnabled ) {
			urlField.setEnabled( urlEnabled.isSelected() );
			// The two inputs are exclusive: enabling URL entry disables the chooser and the
			// reverse.
			chooser.setEnabled( !urlEnabled.isSelected() );
		} else if( obj == urlField ) {
			if( urlEnabled.isSelected() ) {
				preview();
			}
		} else if( obj == encodingField ) {
			preview();
		} else {
			selectedFile = chooser.getSelectedFile();
			String cmd = evt.getActionCommand();
			
			if( "ApproveSelection".equals(cmd) ) {
				if( urlEnabled.isSelected() ) {
					// Approval with nothing chosen is ignored and the dialog stays open.
					if( urlField.getText().trim().length()==0 ) return;
					is_OK = true;
					setVisible(false);
				} else {
					if( selectedFile == null ) return;
					is_OK = true;
					setVisible(false);
				}
			} else {
				// Any other chooser command, such as cancel, closes with is_OK false.
				is_OK = false;
				setVisible(false);
			}
		}
	}
	
	public void propertyChange(PropertyChangeEvent evt) {
		String propertyName = evt.getPropertyName();
		// Directory changes arrive here too; the new value is then a directory, so preview clears
		// the pane because it is not a file.
		if(propertyName.equals(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY) ||
			propertyName.equals(JFileChooser.DIRECTORY_CHANGED_PROPERTY) ) {
			if( !urlEnabled.isSelected() ) {
				selectedFile = (File)evt.getNewValue();
				preview();
			}
		}
	}
	
	/**
	 * Picks a reader for the current source, using the chosen encoding or, with none, the XML or
	 * text rule, then fills the pane from it and closes it.
	 */
	protected void preview() {
		String encoding = (String)encodingField.getSelectedItem();
		if( DLG_FREESEL.equals(encoding) ) encoding = null;
		
		if( urlEnabled.isSelected() ) {
			
			String us = urlField.getText().trim();
			if( us.length()==0 ) {
				textArea.setText("");
				return;
			}
			try {
				URL url = new URL( us );
				
				XReader in;
				// With no encoding, XML goes through XReader's URL factory; other text tries the
				// JISAutoDetect charset and falls back to the platform default charset if that one
				// is unsupported.
				if( encoding == null ) {
					if( isXml ) {
						in = XReader.createReader( url, false );
					} else {
						InputStream is = url.openStream();
						try {
							in = XReader.createReader( is, "JISAutoDetect");
						} catch(UnsupportedEncodingException e) {
							in = XReader.createReader( 
								new InputStreamReader(is) );
						}
					}
				} else {
					in = XReader.createReader( url.openStream(), encoding );
				}
				preview( in );
				try {
					in.close();
				} catch(Exception e) {}
			} catch(IOException e) {
				textArea.setText("");
				
				String s = MappingException.getMessage( "INVALID_URL", us )
					+ "\n" + e.getMessage();
				// Errors show a message only while visible, so the preview run from
				// setVisible(true) before showing stays silent.
				if(isVisible()) {
					JOptionPane.showMessageDialog(this, s);
				}
			} catch(Exception e) {
				textArea.setText("");
				if(isVisible()) {
					JOptionPane.showMessageDialog(this, e.toString());
				}
			}
			
		} else if( selectedFile != null 
			&& selectedFile.isFile() && selectedFile.canRead() 
		) {
			try {
				XReader in;
				
				if( encoding==null ) {
					// When the encoding box is hidden, files are read with the platform default
					// charset through FileReader.
					if( enabledSelectEncoding ) {
						if( isXml ) {
							in = XReader.createReader( selectedFile );
						} else {
							FileInputStream fis = new FileInputStream( selectedFile );
							try {
								in = XReader.createReader( 
									fis, 
									"JISAutoDetect");
							} catch(UnsupportedEncodingException e) {
								// The stream that could not be wrapped is closed before the file
								// is reopened.
								fis.close();
								in = XReader.createReader( new FileReader( selectedFile ) );
							}
						}
					} else {
						in = XReader.createReader( new FileReader( selectedFile ) );
					}
				} else {
					in = XReader.createReader( new FileInputStream( selectedFile ), encoding );
				}
				preview( in );
				try {
					in.close();
				} catch(Exception e) {}
			} catch(Exception e) {
				textArea.setText("");
				JOptionPane.showMessageDialog(this, e.getMessage());
			}
		} else {
			textArea.setText("");
		}	
	}
		
	/**
	 * Reads up to viewLines lines of at most 500 characters each. LF or CRLF ends a line, a lone
	 * CR stays in the text, and a '\0' from getc ends the line early. With viewLines 30 a 40-line
	 * file shows 30 lines, and a 600-character line shows 500 characters with the other 100 as the
	 * next line.
	 */
	protected void preview( XReader in ) {
		textArea.setText("");
		try {
			for( int i = 0; i < viewLines && !in.isEOF(); i++ ) {
				StringBuffer strTmp = new StringBuffer();
				for( int j = 0; j < 500; j++ ) {
					char c = in.getc();
					if(c == '\0') break;
					if( c=='\r' ) {
						if( in.isChar('\n') ) {
							in.getc();
							break;
						}
					} else if( c=='\n' ) {
						break;
					}
					strTmp.append( c );
				}
				String s = strTmp.toString();
				textArea.append( s );
				textArea.append( "\n" );
			}
		} catch(Exception e) {
			// A read error leaves the pane empty rather than partly filled.
			textArea.setText("");
		}
		try {
			// Puts the caret back at the start so the pane shows the first lines rather than the
			// end reached by the appends.
			textArea.setSelectionStart( 0 );
			textArea.setSelectionEnd( 0 );
		} catch(Exception e) {}
	}
	
	//
	// For Test Code
	//
	static public void main (String argv[]) {
		// Manual check: shows the dialog over an empty 600x480 frame.
		JFrame f = new JFrame();
		f.setSize( 600, 480 );
		f.setVisible(true);
		FileOrUrlOpenDialog dlg = new FileOrUrlOpenDialog(f);
		dlg.setVisible(true);
	}
	
}
