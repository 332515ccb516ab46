package com.belratia.msg;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;

/**
 * Test helper: the texts of a tree's nodes, one a line, depth first (as the tree converts them).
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
}
