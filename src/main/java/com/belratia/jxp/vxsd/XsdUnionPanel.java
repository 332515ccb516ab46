/*
 * Edits the member types of an XSD union node in a Swing panel. init must run first because it
 * builds every component the other methods use. setTreeNode then binds a tree node, copies its
 * member type vector into the JList and fills the type combo based on the node's parent. Adding
 * and deleting change the list model and the node's vector at the same index, so position i in
 * both describes the same member. After each edit the node is marked changed and the union is
 * rebuilt through XSDEditorPanel.createUnion and shown in the result panel.
 */
package com.belratia.jxp.vxsd;

import com.belratia.common.gui.ComboTextFieldEx;
import com.belratia.common.gui.ImageLoader;
import com.belratia.jxp.xsd.ContentModel;
import com.belratia.jxp.xsd.XSDDecl;
import com.belratia.jxp.xsd.XSDDocument;
import com.belratia.jxp.xsd.XsdTypeRef;
import com.belratia.jxp.xsd.XsdUnion;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

class XsdUnionPanel extends XsdContentsEditPanel {

    private JPanel typePanel;

    /**
     * Holds display strings only. The matching XsdTypeRef objects live in the node data's member
     * type vector, in the same order.
     */
    private JList memberList;

    private ComboTextFieldEx dataTypeCombo;

    private JButton delButton;

    private XSDResultPanel result;

    /**
     * 初期化
     *
     * @param parentPanel XSD編集パネル
     */
    public void init(XSDEditorPanel parentPanel) {
        this.parentPanel = parentPanel;
        // gc places the two sections of this panel, and c places the controls inside typePanel.
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridy = 0;
        gc.gridx = 0;
        gc.fill = GridBagConstraints.BOTH;
        gc.weightx = 1.0;
        gc.insets = new Insets(2, 2, 2, 2);
        setLayout(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0;
        c.gridx = 0;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.insets = new Insets(2, 2, 2, 2);
        c.fill = GridBagConstraints.BOTH;
        getDefaultFont();

        typePanel = new JPanel();
        typePanel.setLayout(new GridBagLayout());
        typePanel.setBorder(BorderFactory.createTitledBorder(getMessage("TL_UNION")));
        c.weightx = 1.0;
        typePanel.add(new JLabel(getMessage("TL_DATATYPE")), c);

        c.gridx++;
        // The combo gets ten times the label's horizontal weight, so it takes most of the extra
        // width. REMAINDER ends the first row after it.
        c.weightx = 10.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        dataTypeCombo = new ComboTextFieldEx(false);
        typePanel.add(dataTypeCombo, c);
        c.gridx = 0;
        c.gridy++;
        c.insets = new Insets(0, 2, 0, 2);
        typePanel.add(getAddDelBtnPanel(), c);

        c.gridx = 0;
        c.gridy++;
        c.weightx = 1.0;
        c.gridheight = 2;
        c.insets = new Insets(2, 2, 2, 2);
        memberList = new JList(new DefaultListModel());
        memberList.setFont(new Font(memberList.getFont().getName(), 0, 11));
        memberList.setBackground(Color.white);
        // Any selection change rechecks the delete button, which depends only on whether the list
        // has entries.
        memberList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                memberListChanged();
            }
        });
        JScrollPane memberListScroll = new JScrollPane(memberList);
        memberListScroll.setPreferredSize(new Dimension(100, 120));
        typePanel.add(memberListScroll, c);

        add(typePanel, gc);

        // 結果表示領域
        gc.gridy++;
        gc.gridwidth = GridBagConstraints.REMAINDER;
        gc.gridheight = GridBagConstraints.REMAINDER;
        // Only the result panel has vertical weight, so it absorbs extra height while typePanel
        // keeps its preferred height.
        gc.weighty = 1.0;
        gc.weightx = 1.0;

        result = new XSDResultPanel(parentPanel);
        add(result, gc);
    }

    /**
     * 追加・削除ボタンのパネルを生成する
     */
    private JPanel getAddDelBtnPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.CENTER, 20, 0));
        JButton addButton = new JButton(ImageLoader.load("todown.gif", "Down"));
        addButton.setMargin(new Insets(0, 0, 0, 0));
        addButton.setBorder(null);
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addMember();
            }
        });
        panel.add(addButton);
        delButton = new JButton(ImageLoader.load("toup.gif", "Up"));
        delButton.setMargin(new Insets(0, 0, 0, 0));
        delButton.setBorder(null);
        delButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                delMember();
            }
        });
        panel.add(delButton);
        return panel;
    }

    /**
     * データ型を追加
     */
    void addMember() {
        String addValue = dataTypeCombo.getText();
        DefaultListModel model = (DefaultListModel) memberList.getModel();
        // The string is appended to the model and the resolved reference to the vector, so both
        // land at the last index and stay aligned.
        model.addElement(addValue);
        // Refreshes the delete button now that the list has at least one entry.
        memberListChanged();

        XsdUnionNodeData data = (XsdUnionNodeData) node.getUserObject();
        XSDDocument xsd = (XSDDocument) parentPanel.xsd;
        // The combo text is resolved to a type reference using the derivation and base kinds given
        // here, and the node data stores that reference rather than the string.
        XsdTypeRef type = xsd.findTypeReference(addValue, XDeclNodeData.XSD_DERIVATION_DECL, XSDDecl.XSD_BASE, true);
        Vector v = data.getMemberTypeVector();
        v.addElement(type);
        // Marks the node as edited, then redraws the union text from the updated vector.
        nodeChanged();
        viewResult();
    }

    /**
     * データ型を削除
     */
    void delMember() {
        // Without a selection there is nothing to remove, so the method returns before touching
        // either the list or the vector.
        int index = memberList.getSelectedIndex();
        if (index < 0) {
            return;
        }
        DefaultListModel model = (DefaultListModel) memberList.getModel();
        String typeName = (String) model.getElementAt(index);
        model.remove(index);

        XsdUnionNodeData data = (XsdUnionNodeData) node.getUserObject();
        Vector v = data.getMemberTypeVector();
        // Removing the same index from the vector relies on the list and vector sharing one order.
        // Removing from only one of them would put every later member out of step.
        v.remove(index);
        nodeChanged();
        viewResult();
    }

    /**
     * 参照データ型リストの内容が変更された
     */
    void memberListChanged() {
        // The button is enabled whenever the list has entries, even with no selection. delMember
        // handles the unselected case itself.
        if (memberList.getModel().getSize() > 0) {
            delButton.setEnabled(true);
        } else {
            delButton.setEnabled(false);
        }
    }

    /**
     * 結果の表示
     */
    void viewResult() {
        // createUnion receives null as its first argument and builds from the bound node. A null
        // union is shown as empty text.
        XsdUnion scDecl = XSDEditorPanel.createUnion(null, node);
        String rs = (scDecl == null) ? "" : scDecl.toString();
        result.viewResult(rs);
    }

    /**
     * ツリーノードを受け取る
     *
     * @param node 編集ノード
     */
    public void setTreeNode(DefaultMutableTreeNode node) {
        this.node = node;
        // Only union node data is loaded. For any other user object the node is still bound, but
        // the list, combo and result keep their previous content.
        Object o = node.getUserObject();
        if (o instanceof XsdUnionNodeData) {
            XsdUnionNodeData data = (XsdUnionNodeData) o;
            DefaultListModel model = (DefaultListModel) memberList.getModel();
            model.clear();
            // A missing vector is replaced by an empty one, so later add and delete calls always
            // find a vector to edit.
            if (data.getMemberTypeVector() == null) {
                data.setMemberTypeVector(new Vector());
            } else {
                Iterator i = data.getMemberTypeVector().iterator();
                while (i.hasNext()) {
                    XsdTypeRef typeref = (XsdTypeRef) i.next();
                    // Non-null references that are type nodes are listed with their prefix. Every
                    // other entry is listed by its raw name, so the list keeps the vector's order.
                    if (typeref != null && typeref.isTypeNode()) {
                        String name = ((XSDDocument) parentPanel.xsd)
                            .getTyperefNameAdditionPrefix(typeref.getXsdDecl().getNameSpace(), typeref.getNodeString());
                        model.addElement(name);
                    } else {
                        model.addElement(typeref == null ? "" : String.valueOf(typeref.getNodeString()));
                    }
                }
            }
            // The combo depends on the node's parent, so it is filled after the node is bound.
            // viewResult then shows the loaded union.
            initDataTypeCombo();
            viewResult();
        }
    }

    /**
     * データ型のコンボボックスの初期化
     */
    void initDataTypeCombo() {
        revalidate();
        Vector vet = new Vector();
        DefaultMutableTreeNode parentNode = null;
        try {
            // If node is null, the exception is caught, parentNode stays null and the combo ends
            // up with an empty list.
            parentNode = (DefaultMutableTreeNode) node.getParent();
        } catch (Exception e) { }
        if (parentNode != null) {
            Object parentData = parentNode.getUserObject();
            if (parentData instanceof ContentModelNodeData) {
                ContentModelNodeData cmdata =  
                    (ContentModelNodeData) parentData;
                // Complex content offers global complex types. Simple content and a simple type
                // parent offer built-in data types followed by global simple types, collected into
                // vet in call order. Any other parent leaves the list empty.
                if (cmdata.getType() == ContentModel.COMPLEX_CONTENT) {
                    ((XSDDocument) parentPanel.xsd)
                                              .getExternalGlobalComplexType(vet);
                } else if (cmdata.getType() == ContentModel.SIMPLE_CONTENT) {
                    ((XSDDocument) parentPanel.xsd)
                                               .getExternalBuiltinDataType(vet);
                    ((XSDDocument) parentPanel.xsd)
                                               .getExternalGlobalSimpleType(vet);
                }
            } else if (parentData instanceof SimpleTypeNodeData) {
                ((XSDDocument) parentPanel.xsd)
                                               .getExternalBuiltinDataType(vet);
                ((XSDDocument) parentPanel.xsd)
                                               .getExternalGlobalSimpleType(vet);
            }
        }
        dataTypeCombo.setList(vet);
    }
}
