/*
 * Shows the fields of a CSV schema as a flat list of child nodes under an empty-named root in a
 * Swing tree, and takes part in drag and drop through the SchemaViewer methods. setSchema rebuilds
 * the children from the schema's field declarations, and each node holds only the field name
 * string. canDragAndDrop, getAbsolutePathOfSelect and the inner renderer all look that string back
 * up in the schema, so only nodes that resolve to a FieldDecl can be dragged, give drag text or
 * get the field icon. load stores the message name before setting the schema, and that name
 * becomes the first segment of the drag text.
 */
package com.belratia.msg.csv;

import com.belratia.common.gui.GuiUtils;
import com.belratia.common.gui.ImageLoader;
import com.belratia.common.io.XReader;
import com.belratia.common.util.Properties;
import com.belratia.msg.MessageException;
import com.belratia.msg.SchemaViewer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.xml.sax.SAXException;

/**
 * CSV スキーマをツリーノード表示します。<br>
 *
 */
public class CsvSchemaViewer extends JTree implements SchemaViewer {

  /**
   * Public and static, so every viewer's renderer shares it; it is read from the look and feel
   * once, when the class loads.
   */
  public static Color SelectedBackgroundColor		//! 選択時の背景色
          = UIManager.getColor("Tree.selectionBackground");

  /**
   * Stays null if creating the font throws, and the renderer then passes null to setFont.
   */
  private Font defaultFont;
  /**
   * While null, no node can be dragged, getSelectedText returns null and every node gets the
   * folder icon.
   */
  private CsvSchema schema = null;
  private DefaultTreeModel treeModel = null;
  /**
   * Set only by load; used as the first segment of the drag text.
   */
  private String msgname;

  /**
   * CSV スキーマビューア クラスの新しいインスタンスを初期化します。<br>
   *
   * @param sc CSVスキーマ
   */
  public CsvSchemaViewer(CsvSchema sc) {
    // Chaining to the no-argument constructor first builds the model and root that setSchema
    // fills.
    this();
    setSchema(sc);
  }

  /**
   * CSV スキーマビューア クラスの新しいインスタンスを初期化します。<br>
   *
   */
  public CsvSchemaViewer() {
    try {
      defaultFont = new Font("Dialog", 0, 12);
    }
    catch(Exception e) {
    }
    // Create tree
    DefaultMutableTreeNode root = new DefaultMutableTreeNode("");
    // Kept in a field so setSchema can fire nodeStructureChanged on it.
    treeModel = new DefaultTreeModel(root);
    setModel(treeModel);
    setCellRenderer(new MyTreeCellRenderer());
    // Single selection guarantees getSelectionPath names the one node the drag text is built from.
    getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    GuiUtils.setLookAndFeel(GuiUtils.lookAndFeelClassName, this);
  }


  /**
   * サブクラスが元となるテキスト情報をドラッグアンドドロップしたい場合、
   * このメソッドを実装し、drag&drop 操作を行いたいコンポーネント(source)を返します。
   * ドラッグアンドドロップに失敗した場合(相手関数がサービスを実装していない場合など)
   * に、このコンポーネントにドラッグしたときのドラッグアンドドロップ自動処理を行います。
   * ドラッグアンドドロップ処理が重複しないようにしてください。<br>
   * 
   * @return ドロップ先の Component
   */
  public Component getDragComponent() {
    return this;
  }

  /**
   * サブクラスが元となるテキスト情報をドラッグアンドドロップしたい場合、
   * このメソッドを実装し、drag&drop 操作を行う為の元となるテキスト情報を返します。
   * ドラッグアンドドロップに失敗した場合(相手関数がサービスを実装していない場合など)
   * に、このテキスト情報を自動処理でテキストフィールドにドラッグしたときの
   * ドラッグアンドドロップ処理でドロップデータとして使用されます。
   * ドラッグアンドドロップ処理が重複しないようにしてください。<br>
   *
   * @return ドロップデータ (ドロップしない場合は null or ""を返すこと)。
   */
  public String getSelectedText() {
    return getAbsolutePathOfSelect();
  }

  /**
   * ドラッグ開始処理。
   * ドラッグモーションを確定するかどうかの真偽値を返します。
   * デフォルトの処理として、ドロップ元の適用可否を判断にのみ使用します。
   *
   * @param source ドラッグ元のコンポーネント
   * @param x クリック座標(ドラッグコンポーネント相対X座標)
   * @param y クリック座標(ドラッグコンポーネント相対Y座標)
   * @return true:ドラッグ可能, false:ドラッグ不可(クリック)
   */
  public boolean dragStart(Component source, int x, int y) {
    // The nearest row is chosen even when the point lies below the last row; null means there is
    // no row to pick.
    TreePath closestPath = getClosestPathForLocation(x, y);
    if(closestPath == null) {
      return false;
    }
    // Selecting the row first makes a later getSelectedText call read this node.
    setSelectionPath(closestPath);
    return canDragAndDrop(closestPath);
  }

  /**
   * ドロップ先コンポーネント上でのドラッグ。
   * デフォルトの処理として、ドロップ先コンポーネント上でドラッグノード選択を行います。
   * また、このコンポーネント自身へのドラッグを判別して非ドロップコンポーネントとします。
   *
   * @param source ドラッグ元のコンポーネント
   * @param x ドラッグ座標(ドロップコンポーネント相対X座標)
   * @param y ドラッグ座標(ドロップコンポーネント相対Y座標)
   * @param dragText ドラッグデータ
   * @return true:ドロップ可能, false:ドロップ不可
   */
  public boolean dragOver(Component source, int x, int y, String dragText) {
    // 自身へのドロップは受け付けない
    if(source == (Component)this) return false;
    // Moving over a row selects it as visual feedback, even when the result is false.
    TreePath closestPath = getClosestPathForLocation(x, y);
    if(closestPath == null) {
      return false;
    }
    setSelectionPath(closestPath);
    return canDragAndDrop(closestPath);
  }

  /**
   * ドロップ処理。
   * デフォルトの処理として、ドロップ先コンポーネント上でドラッグノード選択を行います。
   * また、このコンポーネント自身へのドラッグを判別して非ドロップコンポーネントとします。
   *
   * @param source ドラッグ元のコンポーネント
   * @param x ドラッグ座標(ドロップコンポーネント相対X座標)
   * @param y ドラッグ座標(ドロップコンポーネント相対Y座標)
   * @param dragText ドラッグデータ
   * @return true:ドロップ可能, false:ドロップ不可
   */
  public boolean drop(Component source, int x, int y, String dragText) {
    // 自身へのドロップは受け付けない
    if(source == (Component)this) return false;
    // The result only says whether the node under the point is a field; dragText is not stored
    // anywhere.
    TreePath closestPath = getClosestPathForLocation(x, y);
    if(closestPath == null) {
      return false;
    }
    setSelectionPath(closestPath);
    return canDragAndDrop(closestPath);
  }

  // ドラッグ可能か判定
  private boolean canDragAndDrop(TreePath treePath) {
    // The user object is the field name string added in setSchema, so toString gives back the key
    // for getFieldDecl.
    DefaultMutableTreeNode currentNode =
                (DefaultMutableTreeNode)treePath.getLastPathComponent();
    if(schema == null) {
      return false;
    }
    else {
      FieldDecl fieldat = schema.getFieldDecl(currentNode.getUserObject().toString());
      if(fieldat == null) {
        return false;
      }
    }
    return true;
  }

  // ドロップ情報の保持
  private String getAbsolutePathOfSelect() {
    // Returns null when there is no schema, no selection or the selected node is not a field.
    if(schema == null) return null;
    TreePath sel = getSelectionPath();
    if(sel == null) return null;
    DefaultMutableTreeNode selectedNode =
                        (DefaultMutableTreeNode)sel.getLastPathComponent();
    FieldDecl fieldat = schema.getFieldDecl(selectedNode.getUserObject().toString());
    if(fieldat == null) {
      return null;
    }
    // Example: msgname "order" and a selected node "数量" give "order/数量[*]".
    return msgname + "/"
            + selectedNode.getUserObject() +"[*]";
  }

  /**
   * スキーマ名を返す。<br>
   *
   * @return スキーマ名
   */
  public String getMsgName() {
    return msgname;
  }
  
  /**
   * スキーマ型を返す。<br>
   *
   * @return スキーマ型
   */
  public String getMsgType() {
    return "CSV";
  }
  
  /**
   * スキーマのビュアコンポーネントを返す。<br>
   * 
   * @return スキーマのビューコンポーネント
   */
  public Component getViewer() {
    return (Component)this;
  }

  /**
   * スキーマ情報を読み込みツリー表示する。<br>
   *
   * @param prop SCL プロパティ情報
   * @param massageschema CSVスキーマオブジェクト
   *
   * @exception SAXException
   */
  public void load(Properties prop, Object massageschema) throws SAXException {
    // The name is read before setSchema; a non-CsvSchema object makes the cast throw
    // ClassCastException.
    msgname = prop.getValue("name");
    setSchema((CsvSchema)massageschema);
  }

  // スキーマ情報のツリー表示
  public void setSchema(CsvSchema sc) {
    schema = sc;
    // Reuses the constructor's root and clears its children, so repeated calls replace the list
    // instead of appending to it.
    DefaultMutableTreeNode root = (DefaultMutableTreeNode)getModel().getRoot();
    String rootName = null;
    root.removeAllChildren();
    if(sc != null) {
      // One child per field, in the schema's order.
      FieldDecl[] field = schema.getFieldDecls();
      int fieldNum = field.length;
      for(int i=0; i<fieldNum; i++) {
        DefaultMutableTreeNode fieldNode = new DefaultMutableTreeNode(field[i].getNodeName());
        root.add(fieldNode);
      }
      // Children were changed directly on the node, which fires no model events, so the tree must
      // be told to reload the root's structure.
      treeModel.nodeStructureChanged(root);
    }
    else {
      treeModel.nodeStructureChanged(root);
      // With no schema only the root remains, and row 0 selects it.
      setSelectionRow(0);
    }
  }

  // テスト用メソット
  public static void main(String args[]) {
    // Builds a sample schema with seven FIELD declarations and four DATA type lines, parses it and
    // shows it in a 400 by 400 frame.
    String contents
        = "<!FIELD 発注担当>\r\n"
        + "<!FIELD 発注番号>\r\n"
        + "<!FIELD 商品コード>\r\n"
        + "<!FIELD 商品名>\r\n"
        + "<!FIELD 単価>\r\n"
        + "<!FIELD 数量>\r\n"
        + "<!FIELD 日付>\r\n"
        + "\r\n"
        + "<DATA field=\"商品コード\" type=\"int\">0</DATA>\r\n"
        + "<DATA field=\"数量\" type=\"int\">0</DATA>\r\n"
        + "<DATA field=\"単価\" type=\"int\">0</DATA>\r\n"
        + "<DATA field=\"日付\" type=\"Date\" format=\"yyyy/MM/dd HH:mm:ss\"></DATA>\r\n";
    XReader xreader = XReader.createReader(new String(contents).toCharArray(), null);
    CsvSchema testSchema = new CsvSchema();
    try {
      testSchema.parseSchemaDecl(xreader);
      CsvSchemaViewer csvViewer = new CsvSchemaViewer(testSchema);
      JFrame testFrame = new JFrame();
      testFrame.setSize(new Dimension(400, 400));
      testFrame.getContentPane().setLayout(new BorderLayout());
      JScrollPane scPane = new JScrollPane();
      scPane.getViewport().add(csvViewer);
      testFrame.getContentPane().add("Center", scPane);
      testFrame.setVisible(true);
      // Closing the frame ends the whole JVM.
      testFrame.addWindowListener(
        new WindowAdapter() {
          public void windowClosing(WindowEvent e) {
            System.exit(0);
          }
        }
      );

    }
    catch(MessageException e) {
      // A parse error is printed and no window is shown.
      System.out.println(e);
    }
    
  }

  /**
   * A single label is reused for every cell, so each call must reset its text, tooltip, icon, font
   * and selected flag.
   */
  class MyTreeCellRenderer extends JLabel implements TreeCellRenderer {
    protected boolean selected;

    public Component getTreeCellRendererComponent(JTree tree, Object value,
                      boolean sel, boolean expanded, boolean leaf, int row,
                      boolean hasFocus) {
      String stringValue = tree.convertValueToText(value, sel, expanded, leaf, row, hasFocus);
      setText(stringValue);
      // ToolTip に Node 名を表示
      setToolTipText(stringValue);
      // Uses the same schema lookup as canDragAndDrop, so the field icon marks exactly the
      // draggable nodes.
      if(schema!=null && schema.getFieldDecl(stringValue)!=null) {
        setIcon(ImageLoader.load("field.gif", ""));
      }
      else {
        // フィールド以外のノード
        setIcon(ImageLoader.load("folder.gif", ""));
      }

      setFont(defaultFont);

      // Kept for paint, because JLabel itself holds no selection state.
      selected = sel;
      return this;
    }

    /**
     * Fills the background by hand because a JLabel is not opaque by default.
     */
    public void paint(Graphics g) {
      Color bColor;
      Icon currentI = getIcon();

      if(selected) bColor = SelectedBackgroundColor;
      else if(getParent() != null) bColor = getParent().getBackground();
      else bColor = getBackground();

      g.setColor(bColor);
      if(currentI != null && getText() != null) {
        // Example: a 16-pixel icon with a gap of 4 starts the fill at x=20, so only the text area
        // is highlighted.
        int offset = (currentI.getIconWidth() + getIconTextGap());
        g.fillRect(offset, 0, getWidth() - 1 - offset, getHeight() - 1);
      }
      else {
        g.fillRect(0, 0, getWidth() - 1, getHeight() - 1);
      }
      // Painted after the fill so the icon and text are drawn over the background.
      super.paint(g);
    }
  }

}
