/*
 * Shows the public fields of a given Class, its public constructors and methods, or both, as flat
 * children of a single-root JTree. The FIELD and METHOD bit flags passed to the constructor choose
 * which groups appear. Each child node carries the reflection object itself, so getSelectedObject
 * hands back a Field, Constructor or Method, or the class-name string when the root is selected.
 * showDialog wraps this panel in a ViewerDialog and keeps only a Member result, while
 * addTreeSelectionListener lets an owning component react to each selection.
 */
package com.belratia.common.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * クラスのフィールド・メソッドをツリー表示するクラス
 *
 */
public class JavaClassMemberViewer extends JPanel implements ViewerContent {

	// 表示種別
	public static final short FIELD  = 0x01;
	/**
	 * Flags are single bits so they can be combined; FIELD|METHOD (0x03) lists both groups, fields
	 * first.
	 */
	public static final short METHOD = 0x02;

	JTree tree;
	DefaultMutableTreeNode root;
	DefaultTreeModel treeModel;
	private Font defaultFont = null;
	Class clazz;
	/**
	 * Holds the combined FIELD/METHOD bits; a value of 0 leaves only the root node.
	 */
	private short viewerType = 0;

	public JavaClassMemberViewer(Class clazz, short type) {

		super(new BorderLayout());

		this.clazz = clazz;
		this.viewerType = type;

		try {
			defaultFont = new Font("Dialog", Font.PLAIN, 12);
		}
		catch (Exception e) {
		}

		// The root label is the fully qualified class name, so selecting the root makes
		// getSelectedObject return this String rather than a Member.
		root = new DefaultMutableTreeNode(clazz.getName());

		treeModel = new DefaultTreeModel(root);
		tree = new JTree(treeModel);
		GuiUtils.setLookAndFeel(GuiUtils.lookAndFeelClassName,tree);

		add(new JScrollPane(tree), BorderLayout.CENTER);

		// Fields are added before constructors and methods, so with both flags set the root's
		// children appear in that order.
		if ((viewerType&FIELD)!=0) {
			listAllField();
		}
		if ((viewerType&METHOD)!=0) {
			listAllMethod();
		}

		// Row 0 is the root; expanding it shows the members without a click.
		tree.expandRow(0);
	}

	/**
	 * ツリー選択リスナーの追加
	 *
	 * @param l
	 */
	public void addTreeSelectionListener(TreeSelectionListener l) {
		tree.addTreeSelectionListener(l);
	}

	/**
	 * クラスをツリー表示するコンポーネントを取得する
	 */
	public Component getViewer() {
		return this;
	}

	/**
	 * 選択アイテムを取得する
	 */
	public Object getSelectedObject() {
		TreePath path = tree.getSelectionPath();
		if (path==null) {
			return null;
		}
		DefaultMutableTreeNode node
			= (DefaultMutableTreeNode)path.getLastPathComponent();
		// The user object is either the class-name String at the root or a reflection object, so
		// callers must check its type.
		return node.getUserObject();
	}

	/**
	 *  選択用ダイアログを取得する
	 */
	public Member showDialog(Component parent) {
		return showDialog(parent, null);
	}

	/**
	 *  選択用ダイアログを取得する
	 */
	public Member showDialog(Component parent, String title) {

		Frame frame = GuiUtils.getFrame(parent);
		ViewerDialog dlg = new ViewerDialog(frame, this, true);

		Rectangle rect = frame.getBounds();
		// The dialog is 100 pixels smaller than the owner frame each way, e.g. an 800x600 frame
		// gives a 700x500 dialog centred at offset 50,50.
		dlg.setSize(frame.getWidth() - 100, frame.getHeight() - 100);
		dlg.setLocation(	rect.x + (rect.width  - dlg.getWidth()) / 2, 
				rect.y + (rect.height - dlg.getHeight()) / 2);
		if (title!=null) {
			dlg.setTitle(title);
		}

		dlg.setVisible(true);

		Object obj = dlg.getSelectedObject();

		// Only Field, Constructor or Method values pass; the root's String or an empty selection
		// gives null.
		if (obj instanceof Member) {
			return (Member)obj;
		}
		return null;
	}

	/////////[private methods]///////////////////////////////////////////

	/**
	 * このクラスの全ての公開フィールドを収集しツリーに追加する
	 */
	private void listAllField() {
		// getFields returns public fields including inherited ones, in no guaranteed order.
		Field[] fds = clazz.getFields();
		for (int i=0; i<fds.length; i++) {
			root.add(new DefaultMutableTreeNode(fds[i]));
		}
	}

	/**
	 * このクラスの全ての公開コンストラクタとメソッドを収集しツリーに追加する
	 */
	private void listAllMethod() {

		// Constructors come before methods; getConstructors covers only this class's public
		// constructors, while getMethods also includes inherited public methods such as those of
		// Object.
		Constructor[] cons = clazz.getConstructors();
		for (int i=0; i<cons.length; i++) {
			root.add(new DefaultMutableTreeNode(cons[i]));
		}

		Method[] mds = clazz.getMethods();
		for (int i=0; i<mds.length; i++) {
			root.add(new DefaultMutableTreeNode(mds[i]));
		}
	}
}
