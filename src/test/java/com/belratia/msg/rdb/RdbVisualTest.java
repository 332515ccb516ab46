/*
 * Runs the RDB schema editor and viewers through MsgDecl helpers. editSchema hands a schema editor
 * to a callback and returns the schema text written back. schemaViewer and documentViewer build
 * Swing components for an initialized message, and these are queried on the event thread. The
 * viewer test makes its own table in a named in-memory H2 database and reads it through an input
 * message. The shown helper turns a tree into the text its renderer displays.
 */
package com.belratia.msg.rdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belratia.msg.BaseMessage;
import com.belratia.msg.MessageFactory;
import com.belratia.msg.MsgDecl;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.TreeModel;

import org.junit.Test;

/**
 * The RDB schema editor, schema viewer and document viewer that VisualMessageFactory gives
 * (the viewers read an embedded in-memory H2 database).
 */
public class RdbVisualTest {

    /**
     * Declares the message without calling init; nothing in this file creates the items table.
     */
    private BaseMessage declare() throws Exception {
        return MsgDecl.declare("name = IN\ntype = RDB\ndirection = INPUT\n"
            + "connect = jdbc:h2:mem:gui\n"
            + "<!TABLE items (SELECT id, name FROM items)>\n");
    }

    /** The editor loads the schema, a table is added, and the schema written back holds it. */
    @Test
    public void schemaEditorAddsATableAndWritesTheSchemaBack() throws Exception {
        // The root is selected first so that the new table is added under it; the table keeps its
        // given name New_Table_1.
        String s = MsgDecl.editSchema(declare(), MessageFactory.RDB_TYPE, se -> {
            RdbSchemaEditor re = (RdbSchemaEditor)se;
            re.setSelectedTreeNode(re.getRoot());
            re.addNewTableDeclNode();
        });
        assertTrue(s, s.contains("<!TABLE items (SELECT id, name FROM items)>"));
        assertTrue(s, s.contains("New_Table_1"));
    }

    /** The schema viewer shows the table and its columns; the document viewer shows the rows read. */
    @Test
    public void viewersShowSchemaAndDocumentReadFromTheDatabase() throws Exception {
        // DB_CLOSE_DELAY=-1 keeps this database after connections close, which is why its objects
        // are dropped at the end.
        String url = "jdbc:h2:mem:rdbvisual;DB_CLOSE_DELAY=-1";
        try (Connection con = DriverManager.getConnection(url); Statement st = con.createStatement()) {
            st.execute("CREATE TABLE ITEMS (ID INT, NAME VARCHAR(20))");
            st.execute("INSERT INTO ITEMS VALUES (1, 'pen'), (2, 'ink')");
            final BaseMessage msg = MsgDecl.declare("name = IN\ntype = RDB\ndirection = INPUT\n"
                + "connect = " + url + "\n"
                + "<!TABLE T1 (SELECT ID, NAME FROM ITEMS ORDER BY ID)>\n");
            msg.init();
            // The Swing components are built and read on the event thread.
            MsgDecl.onEventThread(() -> {
                JTree tree = (JTree)MsgDecl.schemaViewer(msg, MessageFactory.RDB_TYPE);
                // The first line is empty because the root's label is empty; then come T1 and its
                // columns in order.
                assertEquals("\nT1\nID\nNAME\n", shown(tree, tree.getModel().getRoot()));
                // A viewer built straight from the message's schema must show the same tree as the
                // one the factory gives.
                RdbSchemaViewer bySchema = new RdbSchemaViewer((RdbSchema)msg.getSchema());
                assertEquals("\nT1\nID\nNAME\n", shown(bySchema, bySchema.getModel().getRoot()));

                // The document viewer has one tab per table, each a JTable inside a scroll pane.
                JTabbedPane tabs = (JTabbedPane)MsgDecl.documentViewer(msg, MessageFactory.RDB_TYPE);
                assertEquals(1, tabs.getTabCount());
                assertEquals("T1", tabs.getTitleAt(0));
                JTable table = (JTable)((JScrollPane)tabs.getComponentAt(0)).getViewport().getView();
                assertEquals(2, table.getRowCount());
                assertEquals("NAME", table.getColumnName(1));
                // Row 1 is ink because the SELECT orders by ID.
                assertEquals("ink", String.valueOf(table.getValueAt(1, 1)));
            });
            msg.close();
            // Clears the database, which would otherwise outlive the connection.
            st.execute("DROP ALL OBJECTS");
        }
    }

    /** The texts the tree's cell renderer shows for a node and those under it, one a line. */
    private static String shown(JTree tree, Object node) {
        // Each node is rendered as not selected, expanded, with the leaf flag from the model, row
        // 0 and no focus; the cast holds only for a renderer that returns a JLabel.
        TreeModel m = tree.getModel();
        JLabel label = (JLabel)tree.getCellRenderer().getTreeCellRendererComponent(
            tree, node, false, true, m.isLeaf(node), 0, false);
        StringBuilder sb = new StringBuilder(label.getText()).append('\n');
        // Children are visited in model order after their parent, so the text is a depth-first
        // walk with one label per line.
        for (int i = 0; i < m.getChildCount(node); i++) {
            sb.append(shown(tree, m.getChild(node, i)));
        }
        return sb.toString();
    }
}
