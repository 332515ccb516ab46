/*
 * Shows a modal dialog that lists message library entries from a MessageLibraryManager, with one
 * tab for each folder. A single JTable inside one scroll pane is shared by all tabs. Selecting a
 * tab runs stateChanged and then selectFolder, which gives the table a fresh MyTableModel for that
 * folder and moves the scroll pane into that tab's panel. Selecting a row copies the entry's name
 * and comment into text fields. After the dialog is hidden, the caller reads isOk, getFolder,
 * getName and getComment. The opt bits choose the layout: OPT_REMOVE replaces the OK button with a
 * delete button that removes the selected entry through the manager, and OPT_INSERT shows the
 * library information panel.
 */
package com.belratia.map;

import java.awt.BorderLayout;
import java.awt.Color;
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
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * メッセージライブラリ選択ダイアログです。<br>
 */
public class MessageLibraryDialog 
                        extends JDialog
                        implements 	ActionListener, ChangeListener, ListSelectionListener {

	/**
	 * 拡張パネルを付加するオプション
	 */
	public final static short OPT_INSERT = 1;	
	/**
	 * 削除ボタンを付加するオプション
	 */
	public final static short OPT_REMOVE = 2;
	/**
	 * OKがクリックされたときに true となります。クローズ時にはfalseに初期化されます。
	 */
	boolean is_OK = false;
	/**
	 * 列のタイトル
	 */
	static String[] tabNames = {
	   	MappingException.getMessage("WD_NAME"), 
	   	MappingException.getMessage("WD_TYPE"), 
	   	MappingException.getMessage("WD_DATE"), 
	   	MappingException.getMessage("WD_COMMENT")
	};
	/**
	 * The manager supplies the folder order and each folder's entries, and performs deletions.
	 */
	MessageLibraryManager 	messageLibraryManager;	
	JTabbedPane 	folderTab;
	/**
	 * There is only one scroll pane. Adding it to another tab's panel removes it from its previous
	 * parent, so it is shown in just the selected tab.
	 */
	JScrollPane 	library_sp;
	JTable 			libraryViewer;
	/**
	 * Only one of okButton and delButton is created, and the other stays null. actionPerformed
	 * compares event sources by identity, so the null one never matches.
	 */
	JButton 		okButton, delButton, cancelButton;
	JTextField 		folderField, nameField;
	JTextField		commentField;	
	JPanel			extendPanel;
	
	/**
	 *  コストラクター
	 */
	MessageLibraryDialog(Frame frame, String title, MessageLibraryManager messageLibraryManager, int opt) {
		// The dialog is modal, so showing it blocks the caller until one of the buttons or the
		// window close hides it again.
		super( frame, title, true );
		this.messageLibraryManager = messageLibraryManager;
		
		libraryViewer = new JTable(); 

		libraryViewer.getSelectionModel().addListSelectionListener(this);
		libraryViewer.setBorder(null);
		libraryViewer.setCellSelectionEnabled(false);
		libraryViewer.setRowSelectionAllowed(true);
		libraryViewer.setColumnSelectionAllowed(false);
		libraryViewer.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		libraryViewer.getTableHeader().setReorderingAllowed(false);		// カラム順固定
		libraryViewer.setShowGrid(false);
		library_sp = new JScrollPane(libraryViewer);
		library_sp.setBorder(BorderFactory.createEtchedBorder());
		library_sp.getViewport().setBackground(Color.white);
		
		JPanel tp = new JPanel(new BorderLayout());
		setContentPane(tp);
		tp.add(createContentPanel(opt), BorderLayout.CENTER);
		
		JPanel tp2 = new JPanel();
		// opt is a bit set: opt = 3, for example, gives a delete button plus the info panel and no
		// OK button, while opt = 1 gives OK plus the info panel.
		if ((opt & OPT_REMOVE) != 0) {
			tp2.add(delButton = new JButton(MappingException.getMessage("CMD_DELETE")));
			delButton.setEnabled(false);
			delButton.addActionListener(this);
		} else {
			tp2.setLayout(new FlowLayout(FlowLayout.CENTER));
			tp2.add(okButton = new JButton(MappingException.getMessage("BUTTON_OK")));
			okButton.addActionListener(this);
		}
		tp2.add(cancelButton = new JButton(MappingException.getMessage("BUTTON_CANCEL")));
		cancelButton.addActionListener(this);
		tp.add(tp2, BorderLayout.SOUTH);
	
		addWindowListener(new WindowAdapter() {
		   public void windowClosing(WindowEvent evt) {
		   	is_OK = false;
		   	setVisible(false);
		   }
		} );
		
		setSize(480, 440);
		
		// The change listener is attached only after all tabs are added, so no stateChanged
		// arrives during construction. If the first tab is already selected, selectFolder is
		// called directly; otherwise setSelectedIndex triggers it through stateChanged.
		if (folderTab.getTabCount() > 0) {
			if (folderTab.getSelectedIndex() != 0) 
						folderTab.setSelectedIndex(0);
			else		selectFolder(0);		
		}
	}

	/**
	 * 行選択後の処理
	 */
	public void valueChanged(ListSelectionEvent e) {
		
		int sel = libraryViewer.getSelectedRow();
		
		// A negative row means nothing is selected. In that case the delete button is disabled and
		// the text fields keep their previous values.
		if (sel < 0) {
			if (delButton != null) delButton.setEnabled(false);	// 選択されてない？
			return;
		}

		MyTableModel mode = (MyTableModel)libraryViewer.getModel();
		// The selected row index is used directly as the index into the model's entry vector,
		// relying on rows keeping the vector's order.
		MessageLibraryManager.MsgEntry et = (MessageLibraryManager.MsgEntry) mode.entries.elementAt(sel);
		nameField.setText(et.name);						// ライブラリ名を設定
        libraryViewer.setToolTipText(et.comment);		// ToolTipにコメントを表示
        commentField.setText(et.comment);				// 一覧表参照フィールドにコメントを表示

        if (delButton != null) {
        	// 書き込み不可のライブラリの場合は削除ボタンを disabled にする
        	delButton.setEnabled(et.isWritable());
        }
	}
	   	
	/**
	 * フォルダー選択イベント
	 */
	public void stateChanged(ChangeEvent e) {
		selectFolder(folderTab.getSelectedIndex());
	}
	
	/**
	 * フォルダー選択時の処理
	 * @param k 選択されたタブの位置
	 */
	void selectFolder(int k) {
		// getSelectedIndex returns -1 when no tab is selected, for example after the
		// actionPerformed path runs with no tabs.
		if (k < 0) return;
		
		String folder = folderTab.getTitleAt(k);
		folderField.setText(folder);		// フォルダー名
		// A new model is built on every call, so the table re-reads the manager's entries. This is
		// how the list refreshes after a delete.
		libraryViewer.setModel(new MyTableModel(folder)); 
		JPanel jp = (JPanel)folderTab.getComponentAt(k);
		jp.add(library_sp, BorderLayout.CENTER);
		jp.revalidate();
		jp.repaint();
	}
	   		
	/**
	 * コンテントパネルを作成します。
	 * 
	 * @param opt 表示オプション
	 * @return 作成したコントパネル。
	 */
	private JPanel createContentPanel(int opt) {
		JPanel tp = new JPanel();
		Font font = getFont();
	    // Keeps the dialog's font family but forces a plain 12-point style for the panels and
	    // labels.
	    Font deffont = new Font(font.getName(), Font.PLAIN,12);
	    tp.setFont(deffont);								// デフォルトのフォントにする
		tp.setBorder(BorderFactory.createEtchedBorder());	// 外観をEtchedにする
		
		folderTab = new JTabbedPane();
		
		// Tabs follow the order of this vector. Each tab title is a folder name and is read back
		// with getTitleAt as the folder key.
		Vector fds = messageLibraryManager.getFoldersByOrder();
		JPanel jp;
		for (int n = fds.size(), i = 0; i < n; i++ ) {
			jp = new JPanel(new BorderLayout());
			jp.setBorder(BorderFactory.createTitledBorder(""));
			folderTab.addTab((String)fds.elementAt(i), jp);
		}
		
		folderTab.addChangeListener(this);
		
		//  拡張部を作成
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(1, 1, 1, 1);
	    c.fill = GridBagConstraints.BOTH;	
		tp.setLayout(new GridBagLayout() );
		
	    c.gridy = 0;
	    c.gridx = 0;
	    c.weightx = 1.0;
	    c.weighty = 1.0;
	    c.gridwidth = 1;
	    c.gridheight = 1;
	    // The tabbed pane takes all the vertical weight, so the info panel below keeps only its
	    // preferred height.
	    tp.add( folderTab, c);
		c.gridy++;
		    
	    c.weightx = 1.0;
	    c.weighty = 0.0;
		extendPanel = new JPanel();
		// extendPanel and its fields are always built, even when not added. This keeps getFolder,
		// getName and valueChanged working without OPT_INSERT.
		if ((opt & OPT_INSERT) != 0) {
		    tp.add( extendPanel, c );
		}
		extendPanel.setFont(deffont);

		String s = MappingException.getMessage("LB_LIB_INFO");
		extendPanel.setBorder(BorderFactory.createTitledBorder(s));// 外観をTitled:ライブラリ情報にする
	    extendPanel.setLayout(new GridBagLayout() );
		//
		// フォルダ
		//
	    c.gridx = 0;
	    c.gridy = 0;
	    c.gridwidth = 1;
		c.weightx = 0.0;
	    c.weighty = 0.0;
		s = MappingException.getMessage("WD_FOLDER");
		JLabel lab;
		extendPanel.add(lab = new JLabel(s + " : "), c);
		lab.setFont(deffont);
		c.gridx++;
	    c.weightx = 1.0;	    
		folderField = new JTextField("");
	    extendPanel.add( folderField, c );
	    //
		//	ライブラリ名	
		//
	    c.gridx = 0;
	    c.gridy++;
	    c.weightx = 0.0;
	    c.weighty = 0.0;
	    extendPanel.add(lab = new JLabel(tabNames[0] + " : "), c);
		lab.setFont(deffont);
	    c.gridx++;
	    c.weightx = 1.0;
	    nameField = new JTextField("");
	    extendPanel.add( nameField, c );
	    //
		//	コメント
		//
		c.gridx = 0;
	    c.gridy++;
	    c.weightx = 0.0;
	    c.weighty = 0.0;
	    extendPanel.add(lab = new JLabel(tabNames[3] + " : "), c);
		lab.setFont(deffont);
	    c.gridx++;
	    c.weightx = 1.0;
	    commentField = new JTextField("");
	    extendPanel.add( commentField, c );

		return tp;
	}
	   
	/**
	 * OKボタンが押され選択したときは true が返ります。
	 * @return OKで閉じられたときは true
	 */
	public boolean isOk() {
		return is_OK;
	}
	/**
	 * フォルダー名を返します。
	 * @return フォルダー名
	 */
	public String getFolder() {
		return folderField.getText();
	}
	/**
	 * ライブラリ名を返します。
	 * @return ライブラリ名
	 */
	public String getName() {
		return nameField.getText();
	}

	/**
	 * コメントを返します。
	 * @return コメント
	 */
	public String getComment() {
		return commentField.getText();
	}
	   	   
	/**
	 * ボタン押下処理
	 */
	public void actionPerformed(ActionEvent evt) {
		Object obj = evt.getSource();
		if (obj == okButton) {
			// is_OK is set before hiding, so the caller blocked on the modal dialog sees the
			// result as soon as setVisible returns.
			is_OK = true;
			setVisible(false);
		} else if (obj == cancelButton) {
			is_OK = false;
			setVisible(false);			
		} else if (obj == delButton) {
			// 削除
			int k =  folderTab.getSelectedIndex();
			if (k < 0) return;
			String folder = folderTab.getTitleAt(k);
		// k is reused for the selected row, and column 0 of the model gives that entry's name.
		k = libraryViewer.getSelectedRow();
		if (k < 0) return;
		String name = (String)libraryViewer.getModel().getValueAt(k, 0);
			messageLibraryManager.remove(folder, name);
			// Reloading the current folder rebuilds the model, so the removed entry disappears
			// from the table.
			selectFolder(folderTab.getSelectedIndex());				
		}
	}
	
	/**
	 * テーブルモデルの表示設定を行います。
	 */
	class MyTableModel extends AbstractTableModel {
		/**
		 * Row i of the table is element i of this vector, as returned by the manager for one
		 * folder.
		 */
		Vector entries;
		
		public MyTableModel(String folder) {
			super();
			entries = messageLibraryManager.getMsgEntriesByOrder(folder);
		}
		/**
		 * カラム数を返します。
		 */
		public int getColumnCount() {
			return tabNames.length;
		}

		/**
		 * 行数を返します。
		 */
		public int getRowCount() {
			return entries.size();
		}

		/**
		 * テーブルモデルの指定された位置に現在格納されているオブジェクトを返します。
		 */		
		public Object getValueAt(int row, int col) {
			MessageLibraryManager.MsgEntry et = (MessageLibraryManager.MsgEntry) entries.elementAt(row);
			switch (col) {
				case 0: return et.name;
				case 1: return et.type;
				case 2: {
					// time is treated as milliseconds since the epoch and formatted in the default
					// locale's date-time style.
					Date date = new Date(et.time);
					return DateFormat.getDateTimeInstance().format(date);
				}
				case 3: return et.comment;
				default:   return "";
			}
		}

		/**
		 * テーブルモデルの指定された列のデフォルトの名前 (column) を返します。
		 */
		public String getColumnName(int column) {
			return tabNames[column];
		}

		/**
		 * 指定されたセルを編集可能にする場合はtrueを返します。
		 */	
		public boolean isCellEditable(int row,int col) {
			// Every cell is read-only, so names and comments can be changed only through the text
			// fields below the table.
			return false;
		}

	} // End of MyTableModel

}
