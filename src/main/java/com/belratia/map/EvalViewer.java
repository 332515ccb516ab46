/*
 * Shows one variable from a VariableReference as a read-only tree-table in a modal dialog. Picking
 * a name in the combo box makes nameListChanged look up the variable, and createTreeModel turns
 * its data into tree nodes. A MyTree is laid over column 0 of a JTable whose model takes its row
 * count, types and values from the tree's visible rows, so tree row i and table row i describe the
 * same node. The adjust methods keep the tree sized to that column, and selection is copied
 * between tree and table under the disnableSelected guard.
 */
package com.belratia.map;

import com.belratia.common.gui.ComboTextFieldEx;
import com.belratia.common.gui.GuiUtils;
import com.belratia.common.lang.Variable;
import com.belratia.common.lang.VariableReference;
import com.belratia.common.lang.XData;
import com.belratia.common.lang.XDataException;
import com.belratia.common.lang.XDataViewer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * JTree を使って変数を表示するビューアーウィンドウです。
 * 
 * 
 */
public class EvalViewer extends JDialog {
    /**
     * Appended to every node label in toString, so each rendered label carries a long run of
     * trailing spaces after its text.
     */
    static String SPLIT = "                                                                                                            ";
    /**
     * Text shown as the value whenever a variable or one of its children cannot be evaluated.
     */
    String ST_CANT_EVAL = MappingException.getMessage("ST_CANT_EVAL");
    /**
     * Supplies the name column on top of the table, while the table model reads types and values
     * from the tree's rows.
     */
    MyTree tree;
    JTable table;
    ComboTextFieldEx nameList;
    /**
     * Variable currently shown; null makes createTreeModel return a single blank root.
     */
    Variable variable = null;
    VariableReference varref = null;
    JScrollPane sp;
    JPanel viewer;
    /**
     * Last width and height passed to tree.setSize; -1 means none yet, so the first positive size
     * is always applied.
     */
    int treeWidth = -1;
    int treeHeight = -1;
    /**
     * Reentrancy guard: it is set while one selection handler copies the selection to the other
     * component, so the listener fired by that copy returns at once instead of copying back.
     */
    private boolean disnableSelected = false;

    /**
     * ビューアーを生成します。 
     * 
     * @param frame 接続フレーム
     * @param varref 変数定義
     * @param name 変数名
     */
    public EvalViewer(Frame frame, VariableReference varref, String name) {
        // Modal to the owner, so setVisible(true) blocks the caller until OK or the close box
        // hides the dialog.
        super(frame, true);
        init(varref, name);
    }

    /**
     * ビューアーを生成します。 
     * 
     * @param dialog 接続ダイアログ
     * @param varref 変数定義
     * @param name 変数名
     */
    public EvalViewer(Dialog dialog, VariableReference varref, String name) {
        super(dialog, true);
        init(varref, name);
    }

    /**
     * ビューアーのUIの初期化処理
     * 
     * @param varref 変数定義
     * @param name 変数名
     */
    private void init(VariableReference varref, String name) {
        setTitle(MappingException.getMessage("CMD_EVAL"));
        // Kept for nameListChanged, which looks each selected name up in it.
        this.varref = varref;
        // create combo box panel
        JPanel tpList = new JPanel();
        tpList.setLayout(new BorderLayout());
        tpList.setBorder(BorderFactory
                .createTitledBorder(MappingException.getMessage("DLG_VAR_TABLE")));
        nameList = new ComboTextFieldEx(varref.names());
        tpList.add(nameList, "Center");

        // create content pane
        JPanel contentPane = new JPanel(new BorderLayout());
        contentPane.setBorder(MappingEditor.defaultBorder);
        setContentPane(contentPane);
        setBackground(Color.white);

        // create tree table combination
        viewer = new JPanel();
        viewer.setLayout(new BorderLayout());
        viewer.setBackground(Color.white);
        viewer.setOpaque(true);

        tree = new MyTree();
        GuiUtils.setLookAndFeel(GuiUtils.lookAndFeelClassName,tree);
        // With variable still null this gives one blank root; the real model is set at the end of
        // init through nameListChanged.
        try {
            TreeModel treeModel = createTreeModel();
            tree.setModel(treeModel);
        } catch (Exception e) {
        }

        // The cast holds because MyTree installs a DefaultTreeCellRenderer in its constructor;
        // removing the icons leaves only the label text in each row.
        DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer) tree
                .getCellRenderer();
        renderer.setOpenIcon(null);
        renderer.setClosedIcon(null);
        renderer.setLeafIcon(null);

        // Each time the table is laid out, its columns are refitted and the overlaid tree is
        // resized to column 0 and the current row count.
        table = new JTable(new MyTableModel()) {
            public void setBounds(int x, int y, int width, int height) {
                super.setBounds(x, y, width, height);
                super.sizeColumnsToFit(-1);
                adjustContentsPanelSize();
            }
        };

        // Single-row selection on both sides turns the mirroring in treeNodeSelected and
        // tabelRowSelected into a one-index copy.
        table.setCellSelectionEnabled(false);
        table.setRowSelectionAllowed(true);
        table.setColumnSelectionAllowed(false);
        table.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);
        // The tree highlight uses the table's selection color, so a selected row looks the same
        // across all three columns.
        tree.setBackgroundSelectionColor(table.getSelectionBackground());
        tree.getSelectionModel().setSelectionMode(
                TreeSelectionModel.SINGLE_TREE_SELECTION);
        // Outside the JDK 1.3 case, tree rows are one pixel taller than table rows, matching the
        // height formula rows * (table row height + 1) used by the adjust methods; with a table
        // row height of 16, tree rows are 17 and five rows make the tree 85 high.
        if (MappingEditor.isJDK_1_3) {
            tree.setRowHeight(table.getRowHeight());
        } else {
            tree.setRowHeight(table.getRowHeight() + 1);
        }
        tree.setBorder(BorderFactory.createLineBorder(Color.black, 1));

        sp = new JScrollPane(table);
        sp.getViewport().setBackground(Color.white);

        // Expanding or collapsing changes the tree's visible row count, which is also the table's
        // row count, so the table has to be laid out and painted again.
        tree.addTreeExpansionListener(new TreeExpansionListener() {
            public void treeExpanded(TreeExpansionEvent event) {
                treeChanged();
            }

            public void treeCollapsed(TreeExpansionEvent event) {
                treeChanged();
            }
        });
        // the tree is laid over the first table column
        table.add(tree);
        // y = -1 lifts the tree one pixel above the table's top edge.
        tree.setLocation(0, -1);
        tree.setBorder(null);

        viewer.add(sp, "Center");
        viewer.setPreferredSize(new Dimension(400, 360));
        contentPane.add(viewer, "Center");
        contentPane.add(tpList, "North");

        // create button panel
        JPanel tp = new JPanel();
        tp.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
        JButton okButton = new JButton(MappingException
                .getMessage("BUTTON_OK"));
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });

        tp.add(okButton);
        contentPane.add(tp, "South");

        pack();

        // Dragging a column edge in the header changes column 0's width without changing the row
        // count, so the tree width is resynced during the drag and again on release.
        JTableHeader header = table.getTableHeader();
        header.addMouseMotionListener(new MouseMotionListener() {
            public void mouseDragged(MouseEvent e) {
                adjustTreeWidth();
            }

            public void mouseMoved(MouseEvent e) {
            }
        });
        header.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                adjustTreeWidth();
            }
        });

        // The close box, like OK, only hides the dialog.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                setVisible(false);
            }
        });

        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                treeNodeSelected();
            }
        });

        table.getSelectionModel().addListSelectionListener(
                new ListSelectionListener() {
                    public void valueChanged(ListSelectionEvent e) {
                        tabelRowSelected();
                    }
                });

        nameList.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                nameListChanged();
            }
        });

        // update combo list
        if (name != null && name.equals(nameList.getSelectedItem())) {
            // The name is already the selected item, so nameListChanged is called directly to
            // build the model.
            nameListChanged();
        } else {
            // Otherwise the name is selected in nameList, and running nameListChanged is left to
            // the action listener registered just above, which therefore has to be in place before
            // this step.
            nameList.setSelectedItem(name);
        }

    }

    /**
     * 変数名コンボボックスでのアイテム選択の変更時処理
     */
    public void nameListChanged() {
        String name = (String) nameList.getSelectedItem();
        // No selection clears the variable, which createTreeModel turns into a blank root.
        if (name == null) {
            variable = null;
        } else {
            variable = varref.getVariable(name);
        }
        // Any exception while building the model, including data that is not an XDataViewer,
        // replaces the tree with a single root that shows ST_CANT_EVAL under the selected name.
        try {
            TreeModel treeModel = createTreeModel();
            tree.setModel(treeModel);
            tree.invalidate();
            tree.repaint();
        } catch (Exception e) {
            tree.setModel(new DefaultTreeModel(new EvalValueNode(name, "", ST_CANT_EVAL)));
            tree.invalidate();
            tree.repaint();
        }
    }

    /**
     * JTreeでのノード選択時処理
     */
    public void treeNodeSelected() {
        if (disnableSelected)
            return;
        disnableSelected = true;
        try {
            // The last selected tree row index is copied to the table; table row i shows the node
            // at tree row i, so the same index marks the same node. Exceptions such as an
            // out-of-range index are swallowed so that the guard below is still reset.
            int [] sels = tree.getSelectionRows();
            if ( sels.length > 0 ) {
                int r = sels[sels.length-1];
                table.clearSelection();
                table.setRowSelectionInterval(r, r);
            }
        } catch (Exception e) {
        }
        disnableSelected = false;
    }

    /**
     * JTTableでのテーブル選択時処理
     */
    public void tabelRowSelected() {
        if (disnableSelected)
            return;
        disnableSelected = true;
        try {
            // Mirror of treeNodeSelected: the table's last selected row becomes the single tree
            // selection.
            int [] sels = table.getSelectedRows();
            if ( sels.length > 0 ) {
                int r = sels[sels.length-1];
                tree.clearSelection();
                tree.setSelectionInterval(r, r);
            }
        } catch (Exception e) {
        }
        disnableSelected = false;
    }

    /**
     * ツリーの幅をテーブルのカラム幅にあわせるための処理
     */
    public void adjustTreeWidth() {
        if (table == null || tree == null)
            return;
        // Width comes from column 0, less one pixel under the JDK 1.3 flag, and height is rows *
        // (row height + 1); for example, a 150-wide column and 5 rows of 16 give a 150 x 85 tree,
        // or 149 x 85 under the flag.
        int w = table.getColumnModel().getColumn(0).getWidth();
        if (MappingEditor.isJDK_1_3)
            w--;
        int h = table.getRowCount() * (table.getRowHeight() + 1);
        // Here only a width change resizes the tree, and only treeWidth is cached; a zero width or
        // no rows skips the call and leaves the cache unchanged, so the next positive size is
        // still applied.
        if (treeWidth != w && w > 0 && h > 0) {
            treeWidth = w;
            try {
                tree.setSize(w, h);
            } catch (Exception e) {
            }
        }
    }

    /**
     * ツリーの高さをテーブルにあわせるための処理
     */
    public void adjustTreeHeight() {
        if (table == null || tree == null)
            return;
        // Same formula as adjustTreeWidth, but only a change in height resizes the tree, and only
        // treeHeight is cached.
        int h = table.getRowCount() * (table.getRowHeight() + 1);
        int w = table.getColumnModel().getColumn(0).getWidth();
        if (MappingEditor.isJDK_1_3)
            w--;
        if (treeHeight != h && w > 0 && h > 0) {
            treeHeight = h;
            try {
                tree.setSize(w, h);
            } catch (Exception e) {
            }
        }
    }

    /**
     * ツリーの大きさをテーブルの大きさに合わせるための処理
     */
    public void adjustContentsPanelSize() {
        if (table == null || tree == null)
            return;
        // Called from the table's setBounds; unlike the other two methods, a change in either
        // dimension resizes the tree and both caches are updated.
        int w = table.getColumnModel().getColumn(0).getWidth();
        int h = table.getRowCount() * (table.getRowHeight() + 1);
        if (MappingEditor.isJDK_1_3)
            w--;
        // Before layout, or with no rows, w or h is zero and nothing is changed.
        if (w > 0 && h > 0) {
            if (treeHeight != h || treeWidth != w) {
                treeWidth = w;
                treeHeight = h;
                try {
                    tree.setSize(w, h);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * JTreeの表示内部が変更時処理
     */
    private void treeChanged() {
        // The table reads its row count and cells from the tree on demand, so invalidating and
        // repainting it shows the new set of visible rows.
        table.invalidate();
        table.repaint();
    }

    /**
     * JTree用のモデルを作成します。
     * 
     * @return ツリー用のデータモデル
     * @throws XDataException 変数処理でエラー発生した場合
     */
    TreeModel createTreeModel() throws XDataException {
        // With no variable, the root has an empty name, type and value.
        if (variable == null) {
            return new DefaultTreeModel(new EvalValueNode("", "", ""));
        }
        XData data = variable.getData();
        // Data with a null eval type is not viewed; other data is cast to XDataViewer, and a
        // failing cast reaches the caller, where nameListChanged shows ST_CANT_EVAL.
        XDataViewer viewer = (data.getEvalType() == null ? null
                : (XDataViewer) data);
        DefaultMutableTreeNode root = null;
        if (viewer == null) {
            root = new EvalValueNode(variable.name, "", ST_CANT_EVAL);
        } else {
            // A viewer without child viewers becomes a fixed row whose value is String.valueOf its
            // eval value, so a null value shows as the text "null"; a viewer with children becomes
            // a lazily loaded DynamicTreeNode.
            if (!viewer.hasChildenDataViewer())
                root = new EvalValueNode(variable.name,viewer.getEvalType(),String.valueOf(viewer
                        .getEvalValue()));
            else
                root = new DynamicTreeNode(variable.name, viewer);
        }
        return new DefaultTreeModel(root);
    }

    /**
     * 一つのデータを持つJTreeノードを表すクラスです。
     * 
     * 
     */
    class EvalValueNode extends DefaultMutableTreeNode {
        /**
         * Row node whose type and value strings are fixed at creation; the name is the user
         * object.
         */
        String type;
        String value;

        /**
         * データノードを生成します。
         * 
         * @param name ノード名称
         * @param type 変数型
         * @param value 変数値
         */
        EvalValueNode(String name, String type, String value) {
            super(name);
            this.type = type;
            this.value = value;
        }

        /**
         * ノード名称をテーブルへの表示用に編集して返します。
         * 
         * @see javax.swing.tree.TreeNode#toString()
         */
        public String toString() {
            return String.valueOf(getUserObject()) + SPLIT;
        }

        /**
         * 変数値を返します。
         * 
         * @return 変数値
         */
        public String getEvalValue() {
            // A null type or a null value shows ST_CANT_EVAL in place of the value.
            return (type == null || value == null) ? ST_CANT_EVAL : value;
        }

        /**
         * 変数型を返します。
         * 
         * @return 変数型
         */
        public String getEvalType() {
            // Both a null type and the literal text "null" show as an empty type cell.
            return (type == null || "null".equals(type)) ? "" : type;
        }
    }

    /**
     * データと複数の子ノードを持つJTreeノードを表すクラスです。
     * 
     * 
     */
    class DynamicTreeNode extends DefaultMutableTreeNode {
        /**
         * The user object is an XDataViewer, and type, value and (when no name is given) the label
         * are read from it on every call; hasLoaded records whether loadChildren has already run.
         */
        protected boolean hasLoaded;
        /**
         * Fixed label such as "[2]" for array elements; when it is null, toString falls back to
         * the viewer's eval name.
         */
        private String name = null;

        /**
         * 名称を指定しないノードを生成します。
         * 
         * @param obj ノード情報
         */
        public DynamicTreeNode(Object obj) {
            this(null, obj);
        }

        /**
         * 指定名称・値をもつノードを生成します。
         * 
         * @param name ノード名称
         * @param obj ノード情報
         */
        public DynamicTreeNode(String name, Object obj) {
            super(obj);
            this.name = name;
        }

        /**
         * ノード名称をテーブルへの表示用に編集して返します。
         * 
         * @see javax.swing.tree.TreeNode#toString()
         */
        public String toString() {
            XDataViewer viewer = (XDataViewer) userObject;
            String name = this.name != null ? this.name : viewer.getEvalName();
            return String.valueOf(name) + SPLIT;
        }

        /**
         * 変数値を返します。
         * 
         * @return 変数値
         */
        public String getEvalValue() {
            XDataViewer viewer = (XDataViewer) userObject;
            Object value = viewer.getEvalValue();
            // A null type or a null value shows ST_CANT_EVAL.
            return (viewer.getEvalType() == null || value == null) ? ST_CANT_EVAL
                    : String.valueOf(value);
        }

        /**
         * 変数型を返します。
         * 
         * @return 変数型
         */
        public String getEvalType() {
            XDataViewer viewer = (XDataViewer) userObject;
            String type = viewer.getEvalType();
            return (type == null || "null".equals(type)) ? "" : type;
        }

        /**
         * 子ノードの有無を返します。
         * 
         * @see javax.swing.tree.TreeNode#isLeaf()
         */
        public boolean isLeaf() {
            // Always false, so the tree draws an expand handle before any children are loaded, and
            // even when there turn out to be none.
            return false;
        }

        /**
         * 子ノード数を返します。
         * 
         * @see javax.swing.tree.TreeNode#getChildCount()
         */
        public int getChildCount() {
            // The tree asks for the child count when it lays out or expands this node, and that
            // first call fetches the children from the viewer; later calls use the loaded list.
            if (!hasLoaded) {
                loadChildren();
            }
            return super.getChildCount();
        }

        /**
         * 自ノード以下で参照される子ノードを設定します。
         */
        protected void loadChildren() {
            // The flag is set before adding children because DefaultMutableTreeNode.add calls
            // getChildCount, which would otherwise start loadChildren again.
            hasLoaded = true;
            XDataViewer viewer = (XDataViewer) userObject;
            String typeString = viewer.getEvalType();
            // Array types label their children by index, as "[0]", "[1]" and so on; elements with
            // their own child viewers stay expandable, and the others become fixed rows.
            if (typeString.endsWith("[]")) {
                XDataViewer[] views = viewer.getChildren();
                for (int i = 0; i < views.length; i++) {
                    if (views[i].hasChildenDataViewer())
                        add(new DynamicTreeNode("[" + i + "]", views[i]));
                    else {
                        Object va = views[i].getEvalValue();
                        add(new EvalValueNode("[" + i + "]", views[i]
                                .getEvalType(), String.valueOf(va)));
                    }
                }
            } else {
                // Other types label their children by eval name; a child with child viewers gets a
                // DynamicTreeNode with no fixed label.
                XDataViewer[] views = viewer.getChildren();
                for (int i = 0; i < views.length; i++) {
                    if (views[i].hasChildenDataViewer())
                        add(new DynamicTreeNode(views[i]));
                    else {
                        Object va = views[i].getEvalValue();
                        // A leaf value of null shows an empty value, a String shows as it is, an
                        // XDataViewer gets its own sub-row, and a value of any other class adds no
                        // row.
                        if (va == null) {
                            add(new EvalValueNode(views[i].getEvalName(),
                                    views[i].getEvalType(), ""));
                        } else if (va instanceof String) {
                            add(new EvalValueNode(views[i].getEvalName(),
                                    views[i].getEvalType(), (String) va));
                        } else if (va instanceof XDataViewer) {
                            // the value itself is a viewer: show it as a child node
                            EvalValueNode node = new EvalValueNode(views[i]
                                    .getEvalName(), views[i].getEvalType(), "");
                            add(node);
                            XDataViewer vv = (XDataViewer) va;
                            node.add(new DynamicTreeNode(vv.getEvalName(), vv));
                        }
                    }
                }
            }
        }
    }

    /**
     * テーブルとツリーの組み合わせを扱うクラスです。
     * 
     * 
     */
    static class MyTree extends JTree {
        int w1 = -1;
        int w2 = -1;

        /**
         * ツリーオブジェクトを生成します。
         */
        public MyTree() {
            // Set explicitly because EvalViewer and setBackgroundSelectionColor cast the renderer
            // to DefaultTreeCellRenderer.
            setCellRenderer(new DefaultTreeCellRenderer());
        }

        /**
         * ツリー用のカレントの色を設定します。
         * 
         * @param color 設定色
         */
        public void setBackgroundSelectionColor(Color color) {
            DefaultTreeCellRenderer render = (DefaultTreeCellRenderer) getCellRenderer();
            render.setBackgroundSelectionColor(color);
        }

        /**
         * ツリーの各行の区切り線を描きます。
         * 
         * @see javax.swing.JTree#paint(java.awt.Graphics)
         */
        public void paint(Graphics g) {
            // Over the painted rows, a black line is drawn at each row boundary; for example, with
            // row height 17 and height 85 the loop draws at 17, 34, 51 and 68, stops when k
            // reaches 85, and the line after the loop is drawn at 85.
            super.paint(g);
            int w,h;
            if ((w = getWidth()) > 0 && (h = getHeight()) > 0) {
                // The previous color is restored at the end so the black does not carry over into
                // later painting on the same Graphics.
                Color bakColor = g.getColor();
                g.setColor(Color.black);
                int n = getRowCount();
                int rh = getRowHeight();
                int k = rh;
                for (int i = 0; i < n && k < h; i++, k += rh) {
                    g.drawLine(0, k, w, k);
                }
                g.drawLine(0, k, w, k);
                g.setColor(bakColor);
            }
        }
    }

    /**
     * Holder of type, name and value; toString gives "name -- value", or just the name when value
     * is null.
     */
    static class MyUserData {
        String value;
        int type;
        String name;

        MyUserData(int type, String name, String value) {
            this.type = type;
            this.name = name;
            this.value = value;
        }

        public String toString() {
            return value == null ? name : name + " -- " + value;
        }
    }

    /**
     * JTable用のデータモデルを表すクラスです。
     * 
     */
    class MyTableModel extends AbstractTableModel {
        /**
         * Header texts for the name, type and value columns, indexed by getColumnName.
         */
        String[] names = { MappingException.getMessage("DLG_VAR_NAME"),
                MappingException.getMessage("DLG_VAR_TYPE"),
                MappingException.getMessage("DLG_VAR_VALUE") };
        int rows = 0;

        /**
         * データモデルを生成します。
         */
        public MyTableModel() {
        }

        /**
         * テーブルカラム数を返します。
         */
        public int getColumnCount() {
            return 3;
        }

        /**
         * テーブルの行数を返します。
         */
        public int getRowCount() {
            // The row count follows the tree's visible rows but keeps the last positive count when
            // the tree reports zero; after 4 rows, a report of 0 still gives 4, and before any
            // rows it is 0.
            int tmp = tree.getRowCount();
            if (tmp > 0 && tmp != rows) {
                rows = tmp;
            }
            return rows;
        }

        /**
         * 各セルの内容を返します。
         */
        public Object getValueAt(int row, int col) {
            // Column 0 always returns the empty string because the overlaid tree paints the names
            // there; columns 1 and 2 read type and value from the node at the same tree row.
            if (col == 1) {
                TreePath path = tree.getPathForRow(row);
                // A row past the tree's visible rows has no path and shows empty.
                if (path == null)
                    return "";
                Object node = path.getLastPathComponent();
                if (node instanceof DynamicTreeNode)
                    return ((DynamicTreeNode)node).getEvalType();
                else if (node instanceof EvalValueNode)
                    return ((EvalValueNode)node).getEvalType();
            } else if (col == 2) {
                TreePath path = tree.getPathForRow(row);
                if (path == null)
                    return "";
                Object node = path.getLastPathComponent();
                if (node instanceof DynamicTreeNode)
                    return ((DynamicTreeNode)node).getEvalValue();
                else if (node instanceof EvalValueNode)
                    return ((EvalValueNode)node).getEvalValue();
            }
            return "";
        }

        /**
         * テーブルカラム名を返します。
         */
        public String getColumnName(int column) {
            return names[column];
        }

        /**
         * セルの編集可否を返します。
         */
        public boolean isCellEditable(int row, int col) {
            // All cells are read-only; the dialog only displays values.
            return false;
        }
    }

    /**
     * 垂直パネル用のオブジェクトを生成します。
     * 
     * @param threeD 立体表示
     * @return 生成したパネルオブジェクトを返します。
     */
    public static JPanel createVerticalPanel(boolean threeD) {
        // Stacks its children top to bottom; threeD adds a lowered soft bevel border.
        JPanel p = new JPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
        if (threeD)
            p.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
        return p;
    }
}
