package com.belratia.msg;

import java.util.Enumeration;
import java.util.function.Predicate;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;

/**
 * Test helper: the texts of a tree's nodes, one a line, depth first (as the tree converts them);
 * and the node of a tree whose user object is wanted.
 */
public final class TreeText {

    private TreeText() {
    }

    public static String of(JTree tree) {
        StringBuilder sb = new StringBuilder();
        walk(tree, tree.getModel(), tree.getModel().getRoot(), sb, 0);
        return sb.toString();
    }

    private static void walk(JTree tree, TreeModel m, Object node, StringBuilder sb, int depth) {
        sb.append(tree.convertValueToText(node, false, false, m.isLeaf(node), 0, false)).append('\n');
        if (depth > 8) return;
        for (int i = 0; i < m.getChildCount(node); i++) {
            walk(tree, m, m.getChild(node, i), sb, depth + 1);
        }
    }

    /** The last node, in depth-first order, whose user object passes the test (null if none). */
    public static DefaultMutableTreeNode find(DefaultMutableTreeNode root, Predicate<Object> userObject) {
        DefaultMutableTreeNode found = null;
        for (Enumeration en = root.depthFirstEnumeration(); en.hasMoreElements(); ) {
            DefaultMutableTreeNode n = (DefaultMutableTreeNode)en.nextElement();
            if (userObject.test(n.getUserObject())) {
                found = n;
            }
        }
        return found;
    }
}
