/*
 * Builds a tree of class names from a list of class-path entries, each becoming a child of a fixed
 * root. Directory entries are listed with subfolder nodes that load their contents on demand.
 * Archives ending in .zip or .jar are read at once and split into package nodes. Directory listing
 * goes through listAllDirPackage, which DynamicTreeNode calls again the first time a folder node
 * is asked for its children. Archive listing sorts the entries, then getPackageNode creates each
 * package node once, using a Hashtable keyed by slash-separated path. getSelectedObject turns a
 * selected leaf into a dotted class name, which showDialog returns.
 */
package com.belratia.common.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * クラスツリーを表す
 *
 */
public class JavaClassViewer extends JPanel implements ViewerContent {

	public static final String fileSeparator
		= System.getProperty("file.separator", "/");

	JTree tree;
	DefaultMutableTreeNode root;
	DefaultTreeModel treeModel;
	private Font defaultFont = null;
	/**
	 * Class-path entries as given by the caller; one top-level node per entry, in the same order.
	 */
	String[] paths;

	/**
	 * 指定されたクラス・ツリーリソースからクラス・ツリーを表示する
	 * @param paths
	 */
	public JavaClassViewer(String[] paths) {

		super(new BorderLayout());

		this.paths = paths;

		try {
			defaultFont = new Font("Dialog", Font.PLAIN, 12);
		}
		catch (Exception e) {
		}

		// The root is a fixed label at index 0 of every path and entry nodes sit at index 1, which
		// is why getSelectedObject joins components from index 2.
		root = new DefaultMutableTreeNode("class viewer");

		treeModel = new DefaultTreeModel(root);
		tree = new JTree(treeModel);
		GuiUtils.setLookAndFeel(GuiUtils.lookAndFeelClassName,tree);

		add(new JScrollPane(tree), BorderLayout.CENTER);

		listAllPackage();

		tree.expandRow(0);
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
		// Any node with children, such as a package or folder, is rejected; for a DynamicTreeNode
		// this count call loads its folder first.
		if (node.getChildCount()>0) {
			return null;
		}

		// A path shorter than 2 means the root itself is selected.
		int n = path.getPathCount();
		if (n<2) {
			return null;
		}

		StringBuffer sb = new StringBuffer();
		// Components from index 2 on are joined with dots, e.g. root > lib.jar > com > foo > Bar
		// gives "com.foo.Bar"; folder nodes use MyFile, whose label is just the folder name, so
		// directories give the same form. A childless entry node (two components) yields the empty
		// string.
		for (int i=2; i<n; i++) {
			sb.append(path.getPathComponent(i).toString());
			if (i<n-1) {
				sb.append(".");
			}
		}
		return sb.toString();
	}

	/**
	 *  選択用ダイアログを取得する
	 */
	public String showDialog(Component parent) {
		return showDialog(parent, null);
	}

	/**
	 *  選択用ダイアログを取得する
	 */
	public String showDialog(Component parent, String title) {

		Frame frame = GuiUtils.getFrame(parent);
		ViewerDialog dlg = new ViewerDialog(frame, this, true);

		Rectangle rect = frame.getBounds();
		dlg.setSize(frame.getWidth() - 100, frame.getHeight() - 100);
		dlg.setLocation(	rect.x + (rect.width  - dlg.getWidth()) / 2, 
				rect.y + (rect.height - dlg.getHeight()) / 2);
		if (title!=null) {
			dlg.setTitle(title);
		}

		dlg.setVisible(true);

		// The cast matches this viewer's getSelectedObject, which produces a String or null.
		return (String)dlg.getSelectedObject();
	}

	/////////[privateメソッド]///////////////////////////////////////////

	/**
	 * 指定されたクラス・ツリーリソースからパッケージをリスト表示する
	 */
	void listAllPackage() {

		for (int i=0; i<paths.length; i++) {

			File file = new File(paths[i]);

			DefaultMutableTreeNode node = new DefaultMutableTreeNode(file);
			// insertNodeInto notifies the tree model so the new entry node is displayed; index i
			// keeps entries in the caller's order.
			treeModel.insertNodeInto(node, root, i);

			// Paths that are neither directories nor end in .zip or .jar (checked
			// case-insensitively) stay as childless entry nodes.
			if (file.isDirectory()) {	//directory is selected
				listAllDirPackage(node, file);

			}
			else {	//archive(.zip or .jar) is selected
				String s = paths[i].toLowerCase();
				if (	s.endsWith(".zip")
						|| s.endsWith(".jar")		) {
					listAllZipPackage(node, file);
				}
			}
			// Expands each entry so its packages or first-level folders are visible at once.
			tree.expandPath(new TreePath(node.getPath()));
		}
	}

	/**
	 * *.classファイル／ディレクトリをリストアップする
	 *
	 * @param file ディレクトリ
	 */
	private void listAllDirPackage(DefaultMutableTreeNode parent, File file) {

		String dir = file.getPath();
		// list returns null when the path cannot be listed as a directory, leaving the node empty.
		String[] files = file.list();
		if (files==null) {
			return;
		}
		// Sorting before both passes puts folders first, then classes, each in case-insensitive
		// alphabetical order.
		sortFiles(files);
		int i;

		for (i=0; i<files.length; i++) {
			// MyFile makes the node label only the last name segment rather than the full path.
			File file1 = new MyFile(file, files[i]);
			if (file1.isDirectory()) {
				parent.add(new DynamicTreeNode(file1));
				// Nulling marks the name as handled so the second pass never treats a folder, even
				// one named x.class, as a class.
				files[i] = null;
			}
		}
		for (i=0; i<files.length; i++) {
			String s = files[i];
			if (s!=null && s.endsWith(".class")) {
				// Strips the 6-character ".class" suffix, e.g. "Foo.class" becomes "Foo"; names
				// containing "$" are kept as they are.
				s = s.substring(0, s.length()-6);
				addClassNameToTreeNode(parent, s);
			}
		}
	}

	/**
	 * Sorts in place by compareToIgnoreCase using pairwise swaps, O(n²) comparisons.
	 */
	private void sortFiles(String[] files) {
		int n = files.length;
		for (int i=0; i<n-1; i++) {
			for (int j=i+1; j<n; j++) {
				if (files[i].compareToIgnoreCase(files[j])>0) {
					String s = files[i];
					files[i] = files[j];
					files[j] = s;
				}
			}
		}
	}

	private void addClassNameToTreeNode(	DefaultMutableTreeNode treenode,
			String classname	){
		treenode.add(new DefaultMutableTreeNode(classname));
	}

	/**
	 * アーカイブファイルから対応したクラス名をリストアップする
	 *
	 * @param parent
	 * @param file
	 */
	private void listAllZipPackage(DefaultMutableTreeNode parent, File file) {

		ZipFile zipfile;

		try {
			// An archive that cannot be opened leaves its entry node without children.
			zipfile = new ZipFile(file);
		}
		catch (IOException e) {
			return;
		}

		Enumeration enu = zipfile.entries();
		Vector v = new Vector();
		// Insertion sort: each entry goes before the first stored entry whose name is greater
		// ignoring case, otherwise at the end; s is nulled to flag that it was placed.
		while (enu.hasMoreElements()) {
			ZipEntry entry = (ZipEntry)enu.nextElement();
			String s = entry.getName();
			int n = v.size();
			for (int i=0; i<n; i++) {
				ZipEntry entry1 = (ZipEntry)v.elementAt(i);
				if (s.compareToIgnoreCase(entry1.getName())<0) {
					v.insertElementAt(entry, i);
					s = null;
					break;
				}
			}
			if (s!=null) {
				v.addElement(entry);
			}
		}
		try {
			// Only the ZipEntry objects and their names are used afterwards, so the archive can be
			// closed before nodes are built.
			zipfile.close();
		}
		catch (IOException e) {
		}

		// Maps slash-separated package paths such as "com/foo" to their node, so each package node
		// is created once per archive.
		Hashtable store = new Hashtable();
		int n = v.size();
		for (int i=0; i<n; i++) {

			ZipEntry entry = (ZipEntry)v.elementAt(i);
			if (entry.isDirectory()) {
				continue;
			}

			String s = entry.getName();
			if (s.endsWith(".class")) {
				s = s.substring(0, s.length()-6);
				int pos = s.lastIndexOf("/");
				// pos<=0 covers classes at the archive root ("Foo" gives -1) and a name starting
				// with a slash (pos 0); both go directly under the entry node.
				if (pos<=0) {
					addClassNameToTreeNode(parent, s);
				}
				else {
					// E.g. "com/foo/Bar" gives nodename "Bar" and parentpath "com/foo".
					String nodename = s.substring(pos+1);
					String parentpath = s.substring(0, pos);

					DefaultMutableTreeNode pn = getPackageNode(parent, store, parentpath);
					if (pn!=null) {
						addClassNameToTreeNode(pn, nodename);
					}
				}
			}
		}
	}

	/**
	 * Finds or creates the node for a package path recursively: a cached node is returned, a
	 * single segment becomes a child of the archive node, otherwise the parent path is resolved
	 * first, e.g. "com/foo" resolves "com" and then adds "foo" under it, caching both.
	 */
	DefaultMutableTreeNode getPackageNode(	DefaultMutableTreeNode jarNode,
			Hashtable store,
			String path	) {

		DefaultMutableTreeNode treenode
		= (DefaultMutableTreeNode)store.get(path);
		if (treenode!=null) {
			return treenode;
		}

		int pos = path.lastIndexOf("/");
		if (pos<0) {
			treenode = new DefaultMutableTreeNode(path);
			store.put(path, treenode);
			jarNode.add(treenode);
			return treenode;
		}

		String nodename = path.substring(pos+1);
		String parentpath = path.substring(0, pos);
		DefaultMutableTreeNode parent = getPackageNode(jarNode, store, parentpath);
		if (parent!=null) {
			treenode = new DefaultMutableTreeNode(nodename);
			store.put(path, treenode);
			parent.add(treenode);
			return treenode;
		}
		return null;
	}

	////////////////////////////////////////////////////////////

	///　ディレクトリの子ノードを遅延読込するノード
	class DynamicTreeNode extends DefaultMutableTreeNode {

		/**
		 * False until the first getChildCount call triggers loading.
		 */
		protected boolean hasLoaded;

		public DynamicTreeNode(Object obj) {
			super(obj);
		}

		/**
		 * Always false so folders show an expand handle before their contents are read, even when
		 * they turn out empty.
		 */
		public boolean isLeaf() {
			return false;
		}

		/**
		 * Children are read from disk the first time their count is requested.
		 */
		public int getChildCount() {
			if (!hasLoaded) {
				loadChildren();
			}
			return super.getChildCount();
		}

		protected void loadChildren() {

			// Must be set before listing: DefaultMutableTreeNode.add calls getChildCount, so each
			// add inside listAllDirPackage would otherwise start loading again.
			hasLoaded = true;

			Object obj = getUserObject();
			if (obj instanceof File) {
				listAllDirPackage(this, (File)obj);
			}
		}
	}

	/**
	 * テスト用
	 * 
	 * @param args
	 */
	public static void main(String[] args) {

		// Test harness that opens the viewer on one archive in a plain frame.
		JFrame fream = new JFrame();
		JavaClassViewer v = new JavaClassViewer(new String[] { "e:\\eSooner3\\lib\\eSooner.jar" } );

		fream.setContentPane(v);
		fream.setBounds(100, 100, 1000, 800);
		fream.setVisible(true);
	}
	/**
	 * File subclass whose toString is the text after the last "/" or "\\", so folder nodes show
	 * only their name.
	 */
	static class MyFile extends File {
		public MyFile(String parent, String child) {
			super(parent, child);
		}
		public MyFile(File parent, String child) {
			super(parent, child);
		}
		public String toString() {
			String s = getPath();
			int k = s.lastIndexOf("/");
			// k>0 means a separator at index 0, as in "/" alone, falls through and the whole path
			// is returned.
			if (k>0) {
				return s.substring(k+1);
			}
			k = s.lastIndexOf("\\");
			if (k>0) {
				return s.substring(k+1);
			}
			return s;
		}
	}
}
