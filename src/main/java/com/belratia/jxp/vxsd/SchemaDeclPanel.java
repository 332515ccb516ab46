/*
 * Edits the attributes of one schema element held as a SchemaDeclNodeData in a tree node: the
 * element and attribute form defaults, final and block defaults, version, target namespace, and a
 * list of prefix to namespace URI bindings. init builds every widget and must run before
 * setTreeNode, which loads the node's values into the widgets. Each widget handler writes its
 * value back into the node's user object, calls nodeChanged, and then calls viewResult. viewResult
 * rebuilds the schema declaration from the node and shows its text in the result panel. The
 * namespace list holds strings such as "[prefix]uri", or a bare "uri" when there is no prefix, and
 * setXmlnsList parses them back into the node's Hashtable.
 */
package com.belratia.jxp.vxsd;

import com.belratia.common.gui.ComboTextFieldEx;
import com.belratia.common.gui.ImageLoader;
import com.belratia.common.gui.TextFieldEx;
import com.belratia.common.util.Properties;
import com.belratia.jxp.xsd.SchemaDecl;
import com.belratia.jxp.xsd.XSDDocument;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

/** 
 * XML Schemaのschema要素の編集パネルクラス
 * 
 */
class SchemaDeclPanel extends XsdContentsEditPanel
{
	/**
	 * Titled section holding the two form-default radio rows, the final and block combos and the
	 * version field.
	 */
	private JPanel schemaPanel;
	private JLabel nameLabel, eleLabel;
	/**
	 * The index order is relied on by efdChanged and setTreeNode: 0 is "qualified", 1 is
	 * "unqualified", 2 means no value (null in the data).
	 */
	private JRadioButton[] efdOption =  new JRadioButton[3];
	private JRadioButton[] afdOption =  new JRadioButton[3];
	private ComboTextFieldEx finalField, blockField;
	private TextFieldEx  versionField;
	private JPanel valuePanel;
	/**
	 * Index 0 means a target namespace is set and enables tnsField; index 1 means none and
	 * disables it.
	 */
	private JRadioButton[] tnsOption =  new JRadioButton[2];
	private TextFieldEx tnsField;
	private JPanel typePanel, typeDefPanel;
	private JList typeList;         // 名前空間定義のリスト
	private JScrollPane typeListScroll;
	private JLabel typeInputLabel1, typeInputLabel2, typeInputLabel3;
    private TextFieldEx typeField;  // 名前空間の接頭辞
    private TextFieldEx namespaceField;  // 名前空間のURI
    private JButton addButton, delButton;  // 名前空間 リストの追加・削除ボタン
	/**
	 * Shows the generated schema source; viewResult refreshes it after every change.
	 */
	private XSDResultPanel result;

/**
 * 画面の初期化
 * @param _parentPanel 親パネル
 */

	public void init( XSDEditorPanel _parentPanel ) {

		// Stored first because XSDResultPanel is built from it at the end of init and the dialogs
		// use it as their parent.
		parentPanel = _parentPanel;
		// gc stacks the four sections down this panel's single column, while c places widgets
		// inside each section and is reused, with its fields reset row by row.
		GridBagConstraints gc = new GridBagConstraints();

		gc.gridy = 0;
		gc.gridx = 0;

		gc.fill = GridBagConstraints.BOTH;
		gc.weightx = 1.0;
		gc.insets = new Insets(2, 2, 2, 2);

		//	レイアウトマネージャの設定
		this.setLayout(new GridBagLayout() );     //  基本はGridBagLayout

		GridBagConstraints c = new GridBagConstraints();   //  ＧｒｉｄＢａｇＬａｙｏｕｔ作成

		c.gridy = 0;
		c.gridx = 0;
		c.gridheight = 1;
		c.gridwidth  = 1;
		c.insets = new Insets(2, 2, 2, 2);
		c.fill = GridBagConstraints.BOTH;

		// Applied to the radio buttons below.
		Font defaultFont = getDefaultFont();


		//------------------------------------------------------------
		// 本線
		//------------------------------------------------------------

		//	属性 の設定

		schemaPanel = new JPanel();
		schemaPanel.setLayout(new GridBagLayout() );
		schemaPanel.setOpaque(true);

		schemaPanel.setBorder( BorderFactory.createTitledBorder( getMessage("TL_SCHEMA") ) );

		//	形式選択 の設定
  
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0.0;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0.0;
		c.gridwidth = 1;

		// Row 0 is a label followed by three radio buttons in columns 1 to 3.
		schemaPanel.add( new JLabel(getMessage("LAB_ELEMENT_FORM_DEF")), c );
		c.gridx++;
		c.weightx = 1.0;

		ButtonGroup efdGroup = new ButtonGroup();
		efdOption[0] = new JRadioButton( "qualified" );
		schemaPanel.add( efdOption[0], c );
		c.gridx++;
		c.weightx = 1.0;
		efdOption[1] = new JRadioButton( "unqualified" );
		schemaPanel.add( efdOption[1], c );
		c.gridx++;
		c.weightx = 1.0;
		efdOption[2] = new JRadioButton( "指定なし" );
		schemaPanel.add( efdOption[2], c );

		// One listener serves all three buttons; efdChanged tells them apart by comparing the
		// source with the array entries by identity.
		ActionListener efdListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				efdChanged( (JRadioButton)e.getSource() );
			}
		};
		// The ButtonGroup makes the three choices mutually exclusive.
		for( int i=0; i < efdOption.length; i++ ) {
			efdOption[i].addActionListener( efdListener );
			efdGroup.add( efdOption[i] );
			efdOption[i].setFont(defaultFont);
		}    

		//	形式選択 の設定
  
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		c.gridwidth = 1;

		schemaPanel.add( new JLabel(getMessage("LAB_ATTRIBUTE_FORM_DEF")), c );
		c.gridx++;
		c.weightx = 1.0;

		ButtonGroup afdGroup = new ButtonGroup();
		afdOption[0] = new JRadioButton( "qualified" );
		schemaPanel.add( afdOption[0], c );
		c.gridx++;
		c.weightx = 1.0;
		afdOption[1] = new JRadioButton( "unqualified" );
		schemaPanel.add( afdOption[1], c );
		c.gridx++;
		c.weightx = 1.0;
		afdOption[2] = new JRadioButton( "指定なし" );
		schemaPanel.add( afdOption[2], c );

		ActionListener afdListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				afdChanged( (JRadioButton)e.getSource() );
			}
		};
		for( int i=0; i < afdOption.length; i++ ) {
			afdOption[i].addActionListener( afdListener );
			afdGroup.add( afdOption[i] );
			afdOption[i].setFont(defaultFont);
		}

		//	final選択 の設定

		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		c.gridwidth = 1;
		schemaPanel.add( new JLabel(getMessage("LAB_FINAL_DEF")), c );
		c.gridx++;
		// REMAINDER lets the combo span the rest of the row.
		c.gridwidth = GridBagConstraints.REMAINDER;

		// Index 3 is the no-value entry: setTreeNode selects it by default, and finalChanged turns
		// any text other than the first three into null.
		String[] finals = {
			"#all", "extension", "restriction", "指定なし"
		};
		// The override passes the trimmed text of every change to finalChanged.
		finalField = new ComboTextFieldEx( false ) {
				public boolean valueChanged( Object source, String value)
	{
		finalChanged(value.trim());
		return true;
	}
	};
	// Events are switched off around setList so that filling the choices is not passed to
	// finalChanged before setTreeNode has set node.
	finalField.setEnabledEvent( false );
		finalField.setList( finals );
		finalField.setEnabledEvent( true );

		schemaPanel.add( finalField, c );

		//	block選択 の設定

		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		c.gridwidth = 1;
		schemaPanel.add( new JLabel(getMessage("LAB_BLOCK_DEF")), c );
		c.gridx++;
		c.gridwidth = GridBagConstraints.REMAINDER;

		// Index 4 is the no-value entry, which setTreeNode selects when no block default matches.
		String[] blocks = {
			"#all", "extension", "restriction", "substitution", "指定なし"
		};
		blockField = new ComboTextFieldEx( false ) {
				public boolean valueChanged( Object source, String value)
	{
		blockChanged(value.trim());
		return true;
	}
	};
	blockField.setEnabledEvent( false );
		blockField.setList( blocks );
		blockField.setEnabledEvent( true );

		schemaPanel.add( blockField, c );

		//	version入力 の設定
  
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;

		c.gridwidth = 1;
		schemaPanel.add( new JLabel(getMessage("LAB_VERSION")), c );
		c.gridx++;
		c.gridwidth = GridBagConstraints.REMAINDER;
		// Each text change is passed, trimmed, to versionChanged.
		versionField = new TextFieldEx() {
			public boolean valueChanged( Object Source, String value)
				{
					versionChanged(value.trim());
				return true;
			}
			};
		schemaPanel.add( versionField, c );

		//------------------------------------------------------------
		// Panelを貼り付け
		//------------------------------------------------------------


		//	属性パネルの貼り付け
		this.add(  schemaPanel, gc );


		//------------------------------------------------------------
		// 対象名前空間 の設定
		//------------------------------------------------------------

		gc.gridy++;
		this.add(  schemaPanel, gc );
		gc.gridy++;


		// Section with the yes/no target namespace choice and its text field.
		valuePanel = new JPanel();
		valuePanel.setLayout(new GridBagLayout() );
		valuePanel.setBorder( BorderFactory.createTitledBorder( getMessage("TL_TARGETNAMESPACE") ) );

		// c.gridy keeps counting from the previous section; unused grid rows in a GridBagLayout
		// take no space, so the rows still start at the top.
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		c.gridwidth = 1;
		valuePanel.add( new JLabel(getMessage("LAB_TARGETNAMESPACE")), c );
		c.gridx++;
		c.weightx = 1.0;

		ButtonGroup tnsGroup = new ButtonGroup();
		tnsOption[0] = new JRadioButton( getMessage("LAB_YES") );
		valuePanel.add( tnsOption[0], c );
		c.gridx++;
		c.weightx = 1.0;
		tnsOption[1] = new JRadioButton( getMessage("LAB_NO") );
		valuePanel.add( tnsOption[1], c );

		ActionListener tnsListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tnsoptChanged( (JRadioButton)e.getSource() );
			}
		};
		for( int i=0; i < tnsOption.length; i++ ) {
			tnsOption[i].addActionListener( tnsListener );
			tnsGroup.add( tnsOption[i] );
			tnsOption[i].setFont(defaultFont);
		}


		//	対象名前空間入力 の設定
  
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;

		c.gridwidth = 1;
		valuePanel.add( new JLabel(getMessage("LAB_INPUT_VALUE2")), c );
		c.gridx++;
		c.gridwidth = GridBagConstraints.REMAINDER;
		// Each text change is passed, trimmed, to tnsChanged.
		tnsField = new TextFieldEx() {
			public boolean valueChanged( Object Source, String value)
				{
					tnsChanged(value.trim());
				return true;
			}
			};
		valuePanel.add( tnsField, c );

		//------------------------------------------------------------
		// パネルを貼り付け
		//------------------------------------------------------------

		//	属性パネルの貼り付け
		this.add(  valuePanel, gc );


		//------------------------------------------------------------------------------
		// 名前空間の定義  namespace URIリストの編集
		//------------------------------------------------------------------------------

		gc.gridy++;

		// Section with the prefix and URI entry fields, the add/delete buttons and the namespace
		// list beneath them.
		typePanel = new JPanel();
		typePanel.setLayout(new GridBagLayout());
		typePanel.setOpaque( true );

		// 名前空間 の設定
		typePanel.setBorder( BorderFactory.createTitledBorder( getMessage("TL_NAMESPACE")) );

		// 名前空間の接頭辞 puls namespace URI
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0;
		c.gridwidth = 1;

		JPanel typePrefixPanel =  new JPanel();
		// GridLayout ignores the constraints object passed with add, so c has no effect inside
		// this panel or typeNamespacePanel.
		typePrefixPanel.setLayout( new GridLayout( 1, 2 ) );

		typePrefixPanel.add(new JLabel( getMessage("LAB_PREFIX") ), c);
		typeField = new TextFieldEx ();
		typePrefixPanel.add( typeField, c );

		typePanel.add( typePrefixPanel, c);
		c.gridx++;
		c.weightx = 1.0;
		typePanel.add(new JLabel( getMessage("LAB_NAMESPACE") ), c);
		c.gridx++;
		// A weight of 10 against 1 gives the URI field most of the extra width.
		c.weightx = 10.0;
		c.gridwidth = GridBagConstraints.REMAINDER;

		JPanel typeNamespacePanel =  new JPanel();
		typeNamespacePanel.setLayout( new GridLayout( 1, 3 ) );

		namespaceField = new TextFieldEx();
		typeNamespacePanel.add( namespaceField, c );

		typePanel.add( typeNamespacePanel, c);

		//	namespaceフィールドの追加ボタン・削除ボタン
		c.gridx = 0;
		c.gridy++;

		// The add button carries the down icon, pointing to the list below the fields; the delete
		// button carries the up icon.
		ImageIcon downIcon = ImageLoader.load( "todown.gif","Down");
		ImageIcon upIcon   = ImageLoader.load( "toup.gif","Up" );

		typeDefPanel = new JPanel();
		typeDefPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 20,0));

		typeDefPanel.add( addButton = new JButton(downIcon) );
		addButton.setMargin( new Insets(0,0,0,0) );

		typeDefPanel.add(delButton = new JButton( upIcon ) );
		delButton.setMargin( new Insets(0,0,0,0) );

		addButton.setBorder(null);
		delButton.setBorder(null);
		// Zero vertical insets keep the button row tight; the normal insets are restored right
		// after it is added.
		c.insets = new Insets(0, 2, 0, 2);

		typePanel.add( typeDefPanel, c);

		c.gridy++;
		c.insets = new Insets(2, 2, 2, 2);

		// 名前空間(接頭辞)の追加ボタン
		addButton.addActionListener
			( new ActionListener() {
			public void actionPerformed( ActionEvent e )
				{
					nsNameAdd();
			}
			} 
			);

		// 名前空間の削除ボタン
		delButton.addActionListener
			( new ActionListener() {
			public void actionPerformed( ActionEvent e )
				{
					nsNameDel();
			}
			}
			);


		//	 名前空間のリスト
		c.gridx = 0;
		c.weightx = 0.0;

		c.gridx = 0;
		c.weightx = 1.0;
		c.gridheight = 2;
		typeList = new JList( new DefaultListModel() );
		typeList.setFont( new Font( typeList.getFont().getName(), Font.PLAIN, 11 ) );
		typeList.setBackground( Color.white );
		// Selecting an entry copies its prefix and URI back into the fields through nsListChanged.
		typeList.addListSelectionListener( new ListSelectionListener() {
			public void valueChanged( ListSelectionEvent e )
				{
					nsListChanged();
				
			}
			} );
		typeListScroll = new JScrollPane( typeList);
		typeListScroll.setPreferredSize( new Dimension( 100, 60 ) );

		typePanel.add( typeListScroll, c );

		//	属性パネルの貼り付け
		this.add(  typePanel, gc );

		// ----
		// 結果の表示 パネル
		// ----

		gc.gridy++;
		// A value of 0 equals GridBagConstraints.REMAINDER for both width and height, and weighty
		// 1.0 makes the result panel take all the remaining vertical space.
		gc.gridwidth = 0;
		gc.gridheight = 0;
		gc.weighty = 1.0;
		gc.weightx = 1.0;

		result = new XSDResultPanel( parentPanel );
		this.add( result, gc );

	}
	//-----------------------

	void reviewNamePanel( boolean mustdo ) {

		// showAttr ends up true in either branch, so valuePanel is always made visible.
		boolean showAttr;
		if (mustdo) {
			showAttr = true;
		} else {
			showAttr = true;
		}
		schemaPanel.revalidate();
		valuePanel.setVisible( showAttr );
		revalidate();

		Vector vec = new Vector();
	}

	/**
	 * Maps the clicked button to a value and skips everything when the node has no user object.
	 */
	void efdChanged( JRadioButton efdOpt ) {

		// The cast relies on setTreeNode having stored a node whose user object is a
		// SchemaDeclNodeData.
		SchemaDeclNodeData data = (SchemaDeclNodeData)node.getUserObject();
		if ( data != null) {
			if ( efdOpt == efdOption[0] ) {
				data.setElementFormDefault( "qualified" );
			} else if ( efdOpt == efdOption[1] ) {
				data.setElementFormDefault( "unqualified" );
			} else {
				// Null removes elementFormDefault from the generated schema output.
				data.setElementFormDefault( null );
			}
			nodeChanged(  );
			viewResult();
		}
	}

	void afdChanged( JRadioButton afdOpt ) {

		SchemaDeclNodeData data = (SchemaDeclNodeData)node.getUserObject();
		if ( data != null) {
			if ( afdOpt == afdOption[0] ) {
				data.setAttributeFormDefault( "qualified" );
			} else if ( afdOpt == afdOption[1] ) {
				data.setAttributeFormDefault( "unqualified" );
			} else {
				data.setAttributeFormDefault( null );
			}
			nodeChanged(  );
			viewResult();
		}
	}

	/**
	 * Only the three legal values are stored. Example: choosing "restriction" stores it, while
	 * "指定なし" or any typed text stores null.
	 */
	void finalChanged( String value ) {

		SchemaDeclNodeData data = (SchemaDeclNodeData)node.getUserObject();
		if ( data != null) {
			if (  value.equals("#all") || 
				 value.equals("extension") || 
				 value.equals("restriction") ) {
				data.setFinalDefault( value );
			} else {
				data.setFinalDefault( null );
			}
			nodeChanged( );
			viewResult();
		}
	}

	/**
	 * Like finalChanged, but "substitution" is also accepted as a legal value.
	 */
	void blockChanged( String value ) {

		SchemaDeclNodeData data = (SchemaDeclNodeData)node.getUserObject();
		if ( data != null) {
			if (  value.equals("#all") || 
				 value.equals("extension") || 
				 value.equals("restriction") || 
				 value.equals("substitution") ) {
				data.setBlockDefault( value );
			} else {
				data.setBlockDefault( null );
			}
			nodeChanged( );
			viewResult();
		}
	}


	/**
	 * Empty text stores null, so no version attribute is emitted instead of an empty one.
	 */
	void versionChanged( String value ) {

		SchemaDeclNodeData data = (SchemaDeclNodeData)node.getUserObject();
		if ( data != null) {
			if (  value.equals("") ) {
				data.setVersion( null );
			} else {
				data.setVersion( value );
			}
			nodeChanged( );
			viewResult();
		}
	}


	/**
	 * Choosing yes only enables the field, and the data changes once text is typed. Choosing no
	 * clears and disables the field and nulls the stored namespace.
	 */
	void tnsoptChanged( JRadioButton tnsOpt ) {

		SchemaDeclNodeData data = (SchemaDeclNodeData)node.getUserObject();

		if ( tnsOpt == tnsOption[0] ) {  // Yes(対象名前空間あり)
			tnsField.setEnabled( true );
		} else {  // No(対象名前空間なし)
			tnsField.setText( "" );
			tnsField.setEnabled( false );
			data.setTargetNamespace( null );
		}
		nodeChanged( );
		viewResult();

	}

	/**
	 * Empty or null text clears the target namespace. Unlike the other handlers, this one also
	 * calls updateXsd before refreshing the result.
	 */
	void tnsChanged( String value ) {

		SchemaDeclNodeData data = (SchemaDeclNodeData)node.getUserObject();

		if ( data != null) {
			if (  value == null || value.equals("") ) {
				data.setTargetNamespace( null );
			} else {
				data.setTargetNamespace( value );
			}
			nodeChanged( );
			updateXsd();
			viewResult();
		}
	}

	/** 接頭辞のnamespaceURIを登録 */
	void nsNameAdd() {
		String prefixName = typeField.getText().trim();
		String namespaceName = namespaceField.getText().trim();
		// A URI is required; the code shows a message and adds nothing.
		if ( namespaceName.equals("") ) {
            JOptionPane.showMessageDialog( parentPanel,
										   getMessage( "REQUIRED_DECL",
													   getMessage("TL_NAMESPACE")) );
			namespaceField.setFocusable( true );
			return;
		}
		// 入力値チェック
		if ( !prefixName.equals("") && prefixName.startsWith("%") && prefixName.endsWith(";") ) {
			String s = prefixName.substring( 1, prefixName.length() - 1 );
			if ( !isName(s) ) {
				// 名前として認められない
				JOptionPane.showMessageDialog( parentPanel,
											   getMessage("INVALID_NAME", s ) );
				return;
			}
		}
		
        // プレフィックス付きネームスペースURIリストを編集
        DefaultListModel model = (DefaultListModel)typeList.getModel();
        String prefixAndNamespace;
        if ( !prefixName.equals("") ) {
            prefixAndNamespace = "[" + prefixName + "]" + namespaceName;
        } else {
            prefixAndNamespace = namespaceName;
        }

		boolean replace = false;
		Vector replaceIndexes = new Vector();
		// If the exact entry already exists, nothing changes and the fields keep their text.
		if (! model.contains( prefixAndNamespace )) {
			// 名前空間の接頭辞( string )の検索
			String _prefix;
			String _namespace;
			for( int i = 0; i < model.size(); i++ ) {
				String list_name =  (String) model.getElementAt( i );
				// ネームスペースを分割する
				int col = list_name.indexOf("]");
				if ( col > 0 ) {
					_prefix = list_name.substring(1, col);
                    _namespace = list_name.substring( col + 1 );
				} else {
					_prefix = "";
					_namespace = list_name;
				}
				// The prefix test runs before the URI test for each entry. A prefix clash anywhere
				// aborts safely, because the recorded replacements are only applied after the
				// loop.
				if ( _prefix.equals( prefixName ) ) {
					JOptionPane.showMessageDialog( parentPanel,
												   getMessage("ALREADY_USE") );
					return;
				} else if ( _namespace.equals( namespaceName ) ) {
					// 同じ名前空間URIがあれば置き換える
					replaceIndexes.addElement( new Integer( i ) );
					replace = true;
				}
			}
			// 同じ名前空間URIがなかった
			if ( !replace ) {
				// 新規追加
				model.addElement( prefixAndNamespace );
			} else {
				for ( int j = 0; j < replaceIndexes.size(); j++ ) {
					model.setElementAt( prefixAndNamespace, ((Integer)replaceIndexes.elementAt( j )).intValue() );
				}
			}
			// The list is written through to the node data before the fields are cleared.
			setXmlnsList( model );
            typeField.setText( "" );
            namespaceField.setText( "" );
			nodeChanged(  );
			viewResult();
		}
	}

	void setXmlnsList( DefaultListModel model ) {

		SchemaDeclNodeData data = (SchemaDeclNodeData)node.getUserObject();
		Hashtable xmlnsList = data.getXmlnsList();
		// The table from the node is cleared and refilled in place, then set back.
		xmlnsList.clear();

		// xmlnsListに名前空間を登録
        for ( int i = 0; i < model.size(); i++ ) {
			String allNamespace = (String) model.getElementAt( i );
			String prefix, ns;

			// プレフィックスが記述されているかチェック
			int n = allNamespace.indexOf("]");

			if ( n > 0 ) {
				prefix = allNamespace.substring(1, n);
                ns = allNamespace.substring( n + 1 );
			} else {
				prefix = "none";
                ns = allNamespace;
			}
			xmlnsList.put( prefix, ns );
			if ( ns.equals( "http://www.w3.org/2001/XMLSchema" ) ) {
				// Inside the document, an unprefixed schema namespace is an empty prefix.
				if ( prefix.equals("none") ) {
					prefix = "";
				}
				String curPrefix = ((XSDDocument)parentPanel.xsd).getSchemaPrefix( false );
				if ( !prefix.equals(curPrefix) ) {
					Properties ps =  ((XSDDocument)parentPanel.xsd).getProperties();
					ps.repleace("schemaPrefix", prefix );
				}
			}
		}
		data.setXmlnsList( xmlnsList );

        // XSドキュメントの名前空間リストを更新
        updateXsd();
	}

	/** 選択された名前空間をリストから削除 */
	void nsNameDel() {
		// getSelectedIndex returns -1 when nothing is selected, and the method then does nothing.
		int index = typeList.getSelectedIndex();
		if ( index < 0 ) return;

		DefaultListModel model = (DefaultListModel)typeList.getModel();
		String typeName = (String) model.getElementAt(index);

		model.remove( index );

		// Resyncs the node's table so the removed binding disappears from the data and the output.
		setXmlnsList( model );
		nodeChanged(  );
		viewResult();
	}

	/**
	 * Also fires when the selection is cleared, where getSelectedValue is null and the method
	 * returns at once.
	 */
	void nsListChanged() {
		String sel = (String)typeList.getSelectedValue();

		if ( sel == null ) return;
		// ネームスペースを分割する
		int i = sel.indexOf("]");
		String prefix, ns;
		if ( i > 0 ) {
			prefix = sel.substring(1, i);
            ns = sel.substring( i + 1 );
		} else {
			prefix = "";
			ns = sel;
		}
		// Filling the fields lets the user edit an entry; re-adding it with the same URI replaces
		// it in nsNameAdd.
		typeField.setText( prefix );
        namespaceField.setText( ns );

		// Re-enabled first so the button state depends only on the current selection; the XML
		// Schema namespace entry keeps it disabled.
		delButton.setEnabled( true );
        if ( ns.equals( "http://www.w3.org/2001/XMLSchema" ) ) {
			// XML Schemaの名前空間は削除できない
			delButton.setEnabled( false );
		}
	}



	/**
	 * The declaration is rebuilt from the node each time; a null result shows empty text.
	 */
	void viewResult() {
		// ソース出力する
		SchemaDecl scDecl = XSDEditorPanel.createSchemaDecl(null,node);
		String rs = (scDecl == null) ? "" : scDecl.toString();
		result.viewResult( rs );
	}



//---------------------------------------------------

	/**
	 * データをセット
	 * @param _node  Node(SchemaDeclNode).
	 */
	public void setTreeNode( DefaultMutableTreeNode _node ) {
		// The node is stored whatever its type, but the widgets are only loaded when the user
		// object is a SchemaDeclNodeData.
		this.node = _node;
		Object data = node.getUserObject();  // SchemaDeclNodeDataデータ
		if ( data instanceof SchemaDeclNodeData ) {
			// The combo events stay off while loading, so setSelectedIndex does not send values
			// back through finalChanged or blockChanged.
			finalField.setEnabledEvent( false );
			blockField.setEnabledEvent( false );
			SchemaDeclNodeData sc = (SchemaDeclNodeData)data;
			String sFinal = sc.getFinalDefault();
			// Starts at the no-value entry, so a missing or unrecognised value is shown as no
			// value.
			finalField.setSelectedIndex( 3 );
			if ( sFinal != null ) {
				if ( sFinal.equals( "#all" ) ) {
					finalField.setSelectedIndex( 0 );
				} else if ( sFinal.equals( "extension" ) ) {
					finalField.setSelectedIndex( 1 );
				} else if ( sFinal.equals( "restriction" ) ) {
					finalField.setSelectedIndex( 2 );
				}
			}
			String block = sc.getBlockDefault();
			blockField.setSelectedIndex( 4 );
			if ( block != null ) {
				if ( block.equals( "#all" ) ) {
					blockField.setSelectedIndex( 0 );
				} else if ( block.equals( "extension" ) ) {
					blockField.setSelectedIndex( 1 );
				} else if ( block.equals( "restriction" ) ) {
					blockField.setSelectedIndex( 2 );
				} else if ( block.equals( "substitution" ) ) {
					blockField.setSelectedIndex( 3 );
				}
			}
		
			// JRadioButton.setSelected fires no ActionEvent, so loading does not run efdChanged;
			// an unknown value falls to option 2.
			String sEle = sc.getElementFormDefault();
			if ( sEle == null ) {
				efdOption[2].setSelected( true );
			} else 	if ( sEle.equals("qualified" ) ) {
				efdOption[0].setSelected( true );
			} else 	if ( sEle.equals("unqualified" ) ) {
				efdOption[1].setSelected( true );
			} else {
				efdOption[2].setSelected( true );
			}

			String sAtt = sc.getAttributeFormDefault();
			if ( sAtt == null ) {
				afdOption[2].setSelected( true );
			} else 	if ( sAtt.equals("qualified" ) ) {
				afdOption[0].setSelected( true );
			} else 	if ( sAtt.equals("unqualified" ) ) {
				afdOption[1].setSelected( true );
			} else {
				afdOption[2].setSelected( true);
			}

			String ver = sc.getVersion();
			// When the node has no version, versionField is left as it is.
			if ( ver != null ) {
				versionField.setText( ver );
			}

			String targetNameSpace = sc.getTargetNamespace();
			// Null and empty text are both shown as no target namespace.
			if ( targetNameSpace == null ) {
				tnsOption[1].setSelected( true );
				tnsField.setEnabled( false );
			} else if ( targetNameSpace.equals("")) {
				tnsOption[1].setSelected( true );
				tnsField.setEnabled( false );
			} else {
				tnsOption[0].setSelected( true );
				tnsField.setEnabled( true );
				tnsField.setText( targetNameSpace );
			}

			// namespace名の取得

			Hashtable xmlnsList = sc.getXmlnsList();
			DefaultListModel listmodel = (DefaultListModel)typeList.getModel();
			listmodel.clear();
			if ( xmlnsList != null ) {
				// The list order follows the Hashtable's key enumeration, not the order in which
				// bindings were added.
				Enumeration enumKey = xmlnsList.keys();
				String key = null;
				String ns = null;
                String nsStr = null;
				while( enumKey.hasMoreElements() ) {
					key = (String) enumKey.nextElement();
					ns = (String) xmlnsList.get( key );
					// Reverses setXmlnsList: the key "none" becomes an entry with no brackets.
					if ( key.equals( "none" ) ) {
						key = "";
					} else {
						key = "[" + key + "]";
					}
					nsStr = key + ns;

					listmodel.addElement( nsStr );
				}
			}

			reviewNamePanel( true );

			if ( parentPanel.checkAlreadyUseDecl( node ) ) {
            
			}

			// Events are restored only after every widget holds the node's values, and then the
			// result is shown.
			finalField.setEnabledEvent( true );
			blockField.setEnabledEvent( true );
			viewResult();
		}
		return;
	}

	
	/**
	 * Requires a letter first, then letters, digits or '_'. Character.isLetter accepts any Unicode
	 * letter. Examples: "ns_1" passes, while "_a", "a-b" and "" fail.
	 */
	boolean isName( String s ) {
		if ( s == null ) return false;
		int n = s.length();
		if ( n < 1 ) return false;
		char c = s.charAt( 0 );
		if ( !Character.isLetter(c) ) return false;
		for ( int i = 1; i < n; i++ ) {
			c = s.charAt( i );
			if ( !Character.isLetterOrDigit(c) && c != '_' ) return false;
		}
		// OK
		return true;
	}

}
