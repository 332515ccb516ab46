package com.belratia.msg.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belratia.common.lang.XData;
import com.belratia.common.lang.XString;
import com.belratia.msg.BaseMessage;
import com.belratia.msg.MsgDecl;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XmlMsgTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static final String DTD =
            "<!ELEMENT orders (order+)>\n"
            + "<!ELEMENT order (item, qty)>\n"
            + "<!ATTLIST order id CDATA #REQUIRED>\n"
            + "<!ELEMENT item (#PCDATA)>\n"
            + "<!ELEMENT qty (#PCDATA)>\n";

    /**
     * An XML file with a repeated element and attributes is read by a message declared with an
     * inline DTD; values come back by XPath and write gives the same data back.
     */
    @Test
    public void readsElementsAndAttributesAndWritesThemBack() throws Exception {
        File in = tmp.newFile("orders.xml");
        Files.write(in.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<orders><order id=\"A1\"><item>pen</item><qty>2</qty></order>"
                + "<order id=\"B2\"><item>ink</item><qty>5</qty></order></orders>\n")
                .getBytes("UTF-8"));
        BaseMessage msg = MsgDecl.declare(
                "name = IN\ntype = XML\ndirection = INPUT\nencoding = UTF-8\n"
                + "url = " + in.toURI().toURL() + "\n" + DTD);
        msg.init();

        // Indexes in these paths count from 0, and [] selects every occurrence.
        assertEquals("ink", msg.getDocumentData("orders/order[1]/item", null).stringValue());
        assertEquals("A1", msg.getDocumentData("orders/order[0]/@id", null).stringValue());
        XData qty = msg.getDocumentData("orders/order[]/qty", null);
        assertEquals(2, qty.size());
        assertEquals("5", qty.stringValue(1));

        StringWriter out = new StringWriter();
        msg.write(out);
        String s = out.toString().replaceAll(">\\s+<", "><");
        assertTrue(s, s.contains("<order id=\"A1\"><item>pen</item><qty>2</qty></order>"
                + "<order id=\"B2\"><item>ink</item><qty>5</qty></order>"));
    }

    /** A second write gives the same text: the DTD's processing instruction is not added again. */
    @Test
    public void writingTwiceGivesTheSameText() throws Exception {
        BaseMessage msg = MsgDecl.declare("name = OUT\ntype = XML\ndirection = OUTPUT\n"
                + "<?app mode=\"test\"?>\n" + DTD);
        msg.init();
        MsgDecl.set(msg, "orders/order[0]/item", new XString("pen"));
        StringWriter first = new StringWriter();
        msg.write(first);
        StringWriter second = new StringWriter();
        msg.write(second);
        assertTrue(first.toString(), first.toString().contains("<?app mode=\"test\"?>"));
        assertEquals(first.toString(), second.toString());
    }
}
