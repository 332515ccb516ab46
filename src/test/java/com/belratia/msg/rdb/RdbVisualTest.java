package com.belratia.msg.rdb;

import static org.junit.Assert.assertTrue;

import com.belratia.common.util.Properties;
import com.belratia.msg.BaseMessage;
import com.belratia.msg.MessageFactory;
import com.belratia.msg.MsgDecl;
import com.belratia.msg.SchemaEditor;
import com.belratia.msg.VisualMessageFactory;

import java.io.StringWriter;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The RDB schema editor that VisualMessageFactory gives (its viewers need a database).
 */
public class RdbVisualTest {

    private BaseMessage declare() throws Exception {
        return MsgDecl.declare("name = IN\ntype = RDB\ndirection = INPUT\n"
            + "connect = jdbc:h2:mem:gui\n"
            + "<!TABLE items (SELECT id, name FROM items)>\n");
    }

    /** The editor loads the schema, a table is added, and the schema written back holds it. */
    @Test
    public void schemaEditorAddsATableAndWritesTheSchemaBack() throws Exception {
        final BaseMessage msg = declare();
        final StringWriter out = new StringWriter();
        SwingUtilities.invokeAndWait(() -> {
            try {
                SchemaEditor se = VisualMessageFactory.getInstance()
                    .createSchemaEditor(MessageFactory.RDB_TYPE);
                RdbSchemaEditor re = (RdbSchemaEditor)se;
                se.load(new Properties(), msg.getProperties(), msg.getSchema());
                re.setSelectedTreeNode(re.getRoot());
                re.addNewTableDeclNode();
                assertTrue(se.isChanged());
                msg.setSchema(se.getSchema());
                msg.writeSchema(out);
                se.close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        String s = out.toString();
        assertTrue(s, s.contains("<!TABLE items (SELECT id, name FROM items)>"));
        assertTrue(s, s.contains("New_Table_1"));
    }
}
