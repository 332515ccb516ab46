package com.belratia.msg;

import com.belratia.common.io.XReader;
import com.belratia.common.lang.ExtOperand;
import com.belratia.common.lang.Variable;
import com.belratia.common.lang.XData;
import com.belratia.common.lang.XObject;
import com.belratia.common.util.Properties;

import java.io.StringReader;

/**
 * Test helper: makes a message the way a map file's [MSGDECL] section declares it (the steps of
 * MappingProcessor2.parseMessage/createMessage): "name = value" lines, then the inline schema
 * starting at the first line that begins with '&lt;', read with readSchema.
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
}
