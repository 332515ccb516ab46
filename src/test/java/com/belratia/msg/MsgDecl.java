package com.belratia.msg;

import static org.junit.Assert.assertTrue;

import com.belratia.common.io.XReader;
import com.belratia.common.lang.ExtOperand;
import com.belratia.common.lang.Variable;
import com.belratia.common.lang.XData;
import com.belratia.common.lang.XObject;
import com.belratia.common.util.Properties;

import java.awt.Component;
import java.io.StringReader;
import java.io.StringWriter;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Test helper: makes a message the way a map file's [MSGDECL] section declares it (the steps of
 * MappingProcessor2.parseMessage/createMessage): "name = value" lines, then the inline schema
 * starting at the first line that begins with '&lt;', read with readSchema. Also drives such a
 * message's schema and document through the editors, viewers and import dialogs of the GUI.
 */
public final class MsgDecl {

    private MsgDecl() {
    }

    public static BaseMessage declare(String decl) throws Exception {
        Properties ps = new Properties();
        String[] lines = decl.split("\n");
        StringBuilder schema = new StringBuilder();
        boolean inSchema = false;
        for (String line : lines) {
            if (!inSchema && line.trim().startsWith("<")) {
                inSchema = true;
            }
            if (inSchema) {
                schema.append(line).append('\n');
            } else if (line.trim().length() > 0 && !line.trim().startsWith("#")) {
                int k = line.indexOf('=');
                ps.append(line.substring(0, k).trim(), line.substring(k + 1).trim());
            }
        }
        BaseMessage msg = MessageFactory.getInstance().createMessage(ps.getValue("type"));
        msg.setProperties(ps);
        msg.setPrameters(new Properties());
        msg.setEol();
        if (inSchema) {
            msg.readSchema(XReader.createReader(new StringReader(schema.toString())));
        }
        return msg;
    }

    /** Sets a value into the message through an XPath, as a script assignment does. */
    public static void set(BaseMessage msg, String xpath, XData data) throws Exception {
        Variable orient = new Variable(msg.getMsgName(), new XObject(msg));
        ExtOperand op = msg.parseOperand(orient, null,
                XReader.createReader(new StringReader(xpath)));
        op.setData(data);
    }

    /** Test code run on the event thread. */
    public interface EventCode {
        void run() throws Exception;
    }

    /** A change made in a schema editor. */
    public interface Edit {
        void edit(SchemaEditor se) throws Exception;
    }

    /** An import through dialogs of the owner frame, giving the schema imported. */
    public interface Import {
        Object schema(JFrame owner) throws Exception;
    }

    /** Runs code on the event thread and waits for it; what it throws fails the caller. */
    public static void onEventThread(final EventCode code) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            try {
                code.run();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * Loads the message's schema into the schema editor VisualMessageFactory gives for the type,
     * makes the edit there, checks the editor counts it a change, and returns the schema written back.
     */
    public static String editSchema(final BaseMessage msg, final String type, final Edit edit) throws Exception {
        final StringWriter out = new StringWriter();
        onEventThread(() -> {
            SchemaEditor se = VisualMessageFactory.getInstance().createSchemaEditor(type);
            se.load(new Properties(), msg.getProperties(), msg.getSchema());
            edit.edit(se);
            assertTrue(se.isChanged());
            msg.setSchema(se.getSchema());
            msg.writeSchema(out);
            se.close();
        });
        return out.toString();
    }

    /** The component of the schema viewer VisualMessageFactory gives for the type, showing the message's schema. */
    public static Component schemaViewer(BaseMessage msg, String type) throws Exception {
        SchemaViewer sv = VisualMessageFactory.getInstance().createSchemaViewer(type);
        sv.load(msg.getProperties(), msg.getSchema());
        return sv.getViewer();
    }

    /** The component of the document viewer VisualMessageFactory gives for the type, showing the message's document. */
    public static Component documentViewer(BaseMessage msg, String type) throws Exception {
        DocumentViewer dv = VisualMessageFactory.getInstance().createDocumentViewer(type);
        dv.setDocument(msg.getDocument());
        return dv.getViewer();
    }

    /**
     * Runs the import on the event thread with an owner frame, makes the schema it gives the schema
     * of a new output message of the type (UTF-8), and returns the schema that message writes.
     */
    public static String importSchema(final String type, final Import imp) throws Exception {
        final BaseMessage msg = declare("name = OUT\ntype = " + type + "\nencoding = UTF-8\n");
        final StringWriter out = new StringWriter();
        onEventThread(() -> {
            JFrame owner = new JFrame();
            try {
                msg.setSchema(imp.schema(owner));
                msg.writeSchema(out);
            } finally {
                owner.dispose();
            }
        });
        return out.toString();
    }
}
