package com.belratia.map;

import com.belratia.common.io.XReader;
import com.belratia.common.util.Properties;
import com.belratia.msg.BaseMessage;
import com.belratia.msg.MessageException;
import com.belratia.msg.MessageFactory;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Vector;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;
import javax.swing.text.Segment;

import org.xml.sax.SAXException;

/**
 * The map file being edited: its message declarations ([MSGDECL] sections, one DeclSegment
 * each), its script ([SCRIPT], the ScriptSegment), and the map's description and parameters.
 * <p>
 * Each section keeps its text as written (comments included) in Swing documents that the editor
 * panels edit directly, so saving writes back what was read. A declaration's properties and
 * schema are parsed from its texts when asked for. The description and the parameters, which
 * the mapping processor does not read, are kept in comment lines before the first section:
 * "#@description " plus one line of the description, and "#@parameter name=value".
 * <p>
 * Listeners (MapDocListener) are told when a message is renamed, inserted or removed.
 */
public final class MapDocument {

    /**
     * Told of changes to the list of message declarations.
     */
    public interface MapDocListener {
        /** A message declaration changed its name. */
        void renamed(String oldName, String newName);
        /** A message declaration was inserted at index of the declaration list. */
        void inserted(String newName, int index);
        /** A message declaration was removed. */
        void removed(String msgName);
    }

    static final String DESCRIPTION_MARK = "#@description";
    static final String PARAMETER_MARK = "#@parameter";
    /** Public id of errors in a property text. */
    static final String PROPERTY_ID = "[Property]";
    /** Public id of errors in a schema text, which SchemaEditorPanel looks for. */
    static final String SCHEMA_ID = "[Schema]";

    private static long lastStamp = 0;

    /** The message declarations, in file order. */
    DeclSegment[] decls = new DeclSegment[0];
    private ScriptSegment scriptSegment;
    private Properties parameters = new Properties();
    private String description = "";
    /** Comment and blank lines before the first section, other than description and parameters. */
    private String header = "";
    private String fileName = null;
    private boolean dirty = false;
    private long lastModifie;
    private Vector<MapDocListener> listeners = new Vector<MapDocListener>();

    private MapDocument() {
        lastModifie = stamp();
    }

    /**
     * A modification stamp: the current time, but always later than the previous stamp, so two
     * changes within one millisecond still compare in order.
     */
    static synchronized long stamp() {
        long t = System.currentTimeMillis();
        if (t <= lastStamp) t = lastStamp + 1;
        lastStamp = t;
        return t;
    }

    /**
     * @return an empty map: no message and an empty script
     */
    public static MapDocument createDocument() {
        MapDocument doc = new MapDocument();
        doc.scriptSegment = new ScriptSegment(doc, "");
        return doc;
    }

    /**
     * Reads a map file. The rules are those of the mapping processor: lines starting with '#'
     * are comments; the [MSGDECL] sections come before the [SCRIPT], which runs to the end;
     * a declaration holds
     * "name = value" lines, then from the first line starting with '<' its schema; each needs
     * the properties "name" and "type", and names are unique. The script runs to the end.
     *
     * @param in the map file
     * @return the document, not dirty
     * @exception SAXException (a MessageException) at the first fault, with its line
     */
    public static MapDocument openDocument(XReader in) throws SAXException {
        String systemId = in.getSystemId();
        String[] lines = splitLines(readAll(in));
        MapDocument doc = new MapDocument();
        StringBuffer header = new StringBuffer();
        StringBuffer desc = null;
        Vector<DeclSegment> list = new Vector<DeclSegment>();
        int i = 0;
        int n = lines.length;
        // before the first section: comments, the description and the parameters
        for (; i < n; i++) {
            String line = lines[i];
            String t = line.trim();
            if (t.startsWith("[")) break;
            if (t.length() == 0) {
                header.append(line);
            } else if (t.startsWith(DESCRIPTION_MARK)) {
                String s = stripEol(line.substring(line.indexOf(DESCRIPTION_MARK)
                                                   + DESCRIPTION_MARK.length()));
                if (s.startsWith(" ")) s = s.substring(1);
                if (desc == null) desc = new StringBuffer(s);
                else desc.append('\n').append(s);
            } else if (t.startsWith(PARAMETER_MARK)) {
                String s = stripEol(line.substring(line.indexOf(PARAMETER_MARK)
                                                   + PARAMETER_MARK.length())).replaceFirst("^\\s+", "");
                int k = s.indexOf('=');
                if (k > 0) {
                    doc.parameters.append(s.substring(0, k),
                                          Properties.parseSpecialChar(s.substring(k + 1)));
                }
            } else if (t.startsWith("#")) {
                header.append(line);
            } else {
                MessageException.error("INVAILD_CHAR", String.valueOf(t.charAt(0)),
                                       locator(systemId, i + 1));
            }
        }
        doc.header = header.toString();
        if (desc != null) doc.description = desc.toString();

        while (i < n) {
            int headLine = i + 1;
            String section = sectionName(lines[i]);
            if (section == null) {
                MessageException.error("NEED_CHAR", "]", locator(systemId, headLine));
            }
            i++;
            if (section.equals("MSGDECL")) {
                StringBuffer props = new StringBuffer();
                StringBuffer schema = new StringBuffer();
                int firstLine = i + 1;
                i = splitDecl(lines, i, props, schema);
                DeclSegment decl = new DeclSegment(props.toString(), schema.toString());
                decl.readProperties(systemId, firstLine);
                for (int j = 0; j < list.size(); j++) {
                    if (list.elementAt(j).msgName.equals(decl.msgName)) {
                        MessageException.error("DOUBLE_MSGNAME", decl.msgName,
                                               locator(systemId, firstLine));
                    }
                }
                decl.owner = doc;
                list.addElement(decl);
            } else if (section.equals("SCRIPT")) {
                // the script runs to the end, as the processor's script engine reads it
                StringBuffer sb = new StringBuffer();
                for (; i < n; i++) sb.append(lines[i]);
                doc.scriptSegment = new ScriptSegment(doc, sb.toString());
            } else {
                MessageException.error("INVAILD_PARA", "[" + section + "]",
                                       locator(systemId, headLine));
            }
        }
        if (doc.scriptSegment == null) doc.scriptSegment = new ScriptSegment(doc, "");
        doc.decls = new DeclSegment[list.size()];
        list.copyInto(doc.decls);
        doc.dirty = false;
        return doc;
    }

    /**
     * Reads one message declaration as DeclSegment.writeTo writes it (for the message library):
     * an optional [MSGDECL] line, the properties, then the schema.
     *
     * @param in the declaration text
     * @return the declaration, not yet in any document
     */
    public static DeclSegment readMsgDecl(XReader in) throws MessageException {
        String systemId = in.getSystemId();
        String[] lines = splitLines(readAll(in));
        int i = 0;
        while (i < lines.length && lines[i].trim().length() == 0) i++;
        if (i < lines.length && "MSGDECL".equals(sectionName(lines[i]))) i++;
        int firstLine = i + 1;
        StringBuffer props = new StringBuffer();
        StringBuffer schema = new StringBuffer();
        splitDecl(lines, i, props, schema);
        DeclSegment decl = new DeclSegment(props.toString(), schema.toString());
        decl.readProperties(systemId, firstLine);
        return decl;
    }

    /**
     * Splits the lines of one declaration, from index i to the next section, into its property
     * text and its schema text, which starts at the first line beginning with '<'.
     *
     * @return the index of the first line after the declaration
     */
    private static int splitDecl(String[] lines, int i, StringBuffer props, StringBuffer schema) {
        for (; i < lines.length; i++) {
            String t = lines[i].trim();
            if (t.startsWith("[")) break;
            if (schema.length() > 0 || t.startsWith("<")) {
                schema.append(lines[i]);
            } else {
                props.append(lines[i]);
            }
        }
        return i;
    }

    /**
     * Writes the map file: description and parameters, the leading comments, each declaration
     * and the script. The document is no longer dirty afterwards.
     */
    public void save(Writer out) throws IOException {
        if (description != null && description.length() > 0) {
            String[] ds = description.split("\r\n|\r|\n", -1);
            for (int i = 0; i < ds.length; i++) {
                out.write(DESCRIPTION_MARK + " " + ds[i] + "\n");
            }
        }
        int n = parameters.getSize();
        for (int i = 0; i < n; i++) {
            String value = parameters.getValue(i);
            out.write(PARAMETER_MARK + " " + parameters.getName(i) + "="
                      + (value == null ? "" : Properties.makeSpecialChar(value)) + "\n");
        }
        out.write(header);
        for (int i = 0; i < decls.length; i++) {
            decls[i].writeTo(out);
        }
        out.write("[SCRIPT]\n");
        out.write(scriptSegment.getText());
        out.flush();
        dirty = false;
    }

    // ---------------------------------------------------------------- declarations

    public DeclSegment[] getDeclSegments() {
        return decls;
    }

    /**
     * @return the declaration of this name, or null
     */
    public DeclSegment getDeclSegment(String name) {
        if (name == null) return null;
        for (int i = 0; i < decls.length; i++) {
            if (name.equals(decls[i].msgName)) return decls[i];
        }
        return null;
    }

    /**
     * Inserts a new message of a type, with the type's default properties.
     *
     * @param msgType message type, e.g. "CSV"
     * @param msgName its name, or null for a new name made from the type's default name
     * @param after the declaration after which it goes; at the end when no such declaration
     * @return the new declaration
     */
    public DeclSegment insertDeclSegment(String msgType, String msgName, String after)
        throws MessageException {
        BaseMessage msg = MessageFactory.getInstance().createMessage(msgType);
        Properties ps = msg.getDefaultProperties();
        if (msgName == null) msgName = getNewMsgName(ps.getValue(BaseMessage.PROPERTY_NAME));
        ps.repleace(BaseMessage.PROPERTY_NAME, msgName);
        DeclSegment decl = new DeclSegment(propertyText(ps, ""), "");
        decl.msgName = msgName;
        decl.msgType = msgType;
        insertDeclSegment(decl, after);
        return decl;
    }

    /**
     * Inserts a declaration after the one named after, or at the end when there is none.
     * Its name must be a name and not yet used.
     */
    public void insertDeclSegment(DeclSegment decl, String after) throws MessageException {
        String name = decl.getMsgName();
        if (!isName(name)) MessageException.error("INVALID_MSGNAME", name, null);
        if (getDeclSegment(name) != null) MessageException.error("DOUBLE_MSGNAME", name, null);
        int index = decls.length;
        for (int i = 0; i < decls.length; i++) {
            if (decls[i].msgName.equals(after)) {
                index = i + 1;
                break;
            }
        }
        DeclSegment[] tmp = new DeclSegment[decls.length + 1];
        System.arraycopy(decls, 0, tmp, 0, index);
        System.arraycopy(decls, index, tmp, index + 1, decls.length - index);
        tmp[index] = decl;
        decls = tmp;
        decl.owner = this;
        decl.lastModifie = stamp();
        changed();
        for (int i = 0; i < listeners.size(); i++) {
            listeners.elementAt(i).inserted(name, index);
        }
    }

    /**
     * Removes the declaration of this name.
     *
     * @return false when there is none
     */
    public boolean removeDeclSegment(String name) {
        DeclSegment decl = getDeclSegment(name);
        if (decl == null) return false;
        Vector<DeclSegment> v = new Vector<DeclSegment>();
        for (int i = 0; i < decls.length; i++) {
            if (decls[i] != decl) v.addElement(decls[i]);
        }
        DeclSegment[] tmp = new DeclSegment[v.size()];
        v.copyInto(tmp);
        decls = tmp;
        decl.owner = null;
        changed();
        for (int i = 0; i < listeners.size(); i++) {
            listeners.elementAt(i).removed(name);
        }
        return true;
    }

    /**
     * Renames a declaration, in its property text too.
     *
     * @return true when renamed (or the names are equal)
     * @exception MessageException the new name is not a name or is used already
     */
    public boolean reName(String oldName, String newName) throws MessageException {
        DeclSegment decl = getDeclSegment(oldName);
        if (decl == null) return false;
        if (oldName.equals(newName)) return true;
        if (!isName(newName)) MessageException.error("INVALID_MSGNAME", newName, null);
        if (getDeclSegment(newName) != null) MessageException.error("DOUBLE_MSGNAME", newName, null);
        decl.msgName = newName;
        decl.replaceName(newName);
        changed();
        for (int i = 0; i < listeners.size(); i++) {
            listeners.elementAt(i).renamed(oldName, newName);
        }
        return true;
    }

    /**
     * @return name when no declaration has it, else the first of name1, name2, ... that is free
     */
    public String getNewMsgName(String name) {
        if (getDeclSegment(name) == null) return name;
        for (int i = 1; ; i++) {
            if (getDeclSegment(name + i) == null) return name + i;
        }
    }

    /**
     * @return whether s may name a message or a parameter: a letter or '_' first, as
     *         BaseMessage.isName; an empty text is no name
     */
    public static boolean isName(String s) {
        return s != null && s.length() > 0 && BaseMessage.isName(s);
    }

    // ---------------------------------------------------------------- script

    public ScriptSegment getScriptSegment() {
        return scriptSegment;
    }

    public Document getScriptDocument() {
        return scriptSegment.getDocument();
    }

    // ---------------------------------------------------------------- map settings

    /**
     * @return the map's parameters, never null
     */
    public Properties getParameters() {
        return parameters;
    }

    public void setParameters(Properties params) {
        parameters = params == null ? new Properties() : params;
        changed();
    }

    /**
     * Sets a parameter, replacing a value the name has already.
     */
    public void addParameter(String name, String value) {
        parameters.repleace(name, value);
        changed();
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description == null ? "" : description;
        changed();
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * @return whether anything changed since the document was read or saved
     */
    public boolean isDirty() {
        return dirty;
    }

    /**
     * @return the stamp of the latest change of the declaration list, the settings, any
     *         declaration or the script
     */
    public long getLastModifie() {
        long t = lastModifie;
        for (int i = 0; i < decls.length; i++) {
            t = Math.max(t, decls[i].lastModifie);
        }
        return Math.max(t, scriptSegment.lastModifie);
    }

    private void changed() {
        lastModifie = stamp();
        dirty = true;
    }

    // ---------------------------------------------------------------- listeners

    public void addMapDocumentListener(MapDocListener l) {
        if (!listeners.contains(l)) listeners.addElement(l);
    }

    public void removeMapDocumentListener(MapDocListener l) {
        listeners.removeElement(l);
    }

    public void removeAllMapDocumentListener() {
        listeners.removeAllElements();
    }

    // ---------------------------------------------------------------- text helpers

    private static String readAll(XReader in) {
        StringBuffer sb = new StringBuffer();
        char[] buf = new char[4096];
        int k;
        while ((k = in.read(buf, 0, buf.length)) > 0) sb.append(buf, 0, k);
        return sb.toString();
    }

    /**
     * Lines with their ends turned into '\n' (kept, so that joining gives the text back).
     */
    static String[] splitLines(String text) {
        text = text.replace("\r\n", "\n").replace('\r', '\n');
        Vector<String> v = new Vector<String>();
        int k = 0;
        int n = text.length();
        while (k < n) {
            int e = text.indexOf('\n', k);
            e = e < 0 ? n : e + 1;
            v.addElement(text.substring(k, e));
            k = e;
        }
        String[] res = new String[v.size()];
        v.copyInto(res);
        return res;
    }

    private static String stripEol(String s) {
        return s.endsWith("\n") ? s.substring(0, s.length() - 1) : s;
    }

    /**
     * @return the name of a "[NAME]" line, or null when it has no ']'
     */
    private static String sectionName(String line) {
        String t = line.trim();
        int k = t.indexOf(']');
        if (!t.startsWith("[") || k < 0) return null;
        return t.substring(1, k).trim();
    }

    private static org.xml.sax.Locator locator(String systemId, int line) {
        org.xml.sax.helpers.LocatorImpl loc = new org.xml.sax.helpers.LocatorImpl();
        loc.setSystemId(systemId);
        loc.setPublicId("");
        loc.setLineNumber(line);
        loc.setColumnNumber(1);
        return loc;
    }

    /**
     * Property lines "name=value" for ps, after the given comment lines. The map file's own
     * readers of these lines (BizTranUtil.getMapIOMessageType, the RDB check of
     * MappingProcessor) take them in this form only.
     */
    static String propertyText(Properties ps, String comments) {
        StringBuffer sb = new StringBuffer(comments);
        int n = ps.getSize();
        for (int i = 0; i < n; i++) {
            String value = ps.getValue(i);
            sb.append(ps.getName(i)).append('=');
            sb.append(value == null ? "null" : Properties.makeSpecialChar(value));
            sb.append('\n');
        }
        return sb.toString();
    }

    private static String textOf(Document doc) {
        try {
            return doc.getText(0, doc.getLength());
        } catch (BadLocationException e) {
            return "";
        }
    }

    private static void setText(Document doc, String text) {
        try {
            doc.remove(0, doc.getLength());
            doc.insertString(0, text, null);
        } catch (BadLocationException e) {
        }
    }

    private static PlainDocument newDocument(String text) {
        PlainDocument doc = new PlainDocument();
        try {
            doc.insertString(0, text, null);
        } catch (BadLocationException e) {
        }
        return doc;
    }

    // ================================================================ segments

    /**
     * One [MSGDECL] section: its property text and its schema text, each a Swing document.
     * The name and type are those of the property text, read again when it was edited.
     */
    public static final class DeclSegment implements DocumentListener {
        MapDocument owner;
        String msgName;
        String msgType;
        long lastModifie;
        private final PlainDocument propertyDocument;
        private final PlainDocument schemaDocument;

        DeclSegment(String propertyText, String schemaText) {
            propertyDocument = newDocument(propertyText);
            schemaDocument = newDocument(schemaText);
            propertyDocument.addDocumentListener(this);
            schemaDocument.addDocumentListener(this);
            lastModifie = stamp();
        }

        /**
         * Takes name and type from the property text; each must be there.
         */
        void readProperties(String systemId, int firstLine) throws MessageException {
            Properties ps = parseProperties(textOf(propertyDocument), systemId, firstLine);
            msgType = ps.getValue(BaseMessage.PROPERTY_TYPE, null);
            if (msgType == null) {
                MessageException.error("NEED_MSGTYPE", new Object[] {}, locator(systemId, firstLine));
            }
            msgName = ps.getValue(BaseMessage.PROPERTY_NAME, null);
            if (msgName == null) {
                MessageException.error("NEED_MSGNAME", new Object[] {}, locator(systemId, firstLine));
            }
        }

        /**
         * Parses "name = value" lines as the mapping processor does: '#' lines and blank lines
         * are skipped, values are trimmed and their "&amp;#NN;" references decoded, "null" is a
         * null value and a name given twice is an error.
         */
        static Properties parseProperties(String text, String systemId, int firstLine)
            throws MessageException {
            Properties ps = new Properties();
            String[] lines = splitLines(text);
            for (int i = 0; i < lines.length; i++) {
                String t = stripEol(lines[i]).trim();
                if (t.length() == 0 || t.startsWith("#")) continue;
                org.xml.sax.helpers.LocatorImpl loc =
                    (org.xml.sax.helpers.LocatorImpl)locator(systemId, firstLine + i);
                loc.setPublicId(PROPERTY_ID);
                int k = 0;
                while (k < t.length() && isNameChar(t.charAt(k))) k++;
                if (k == 0) MessageException.error("INVAILD_CHAR", String.valueOf(t.charAt(0)), loc);
                String name = t.substring(0, k);
                String rest = t.substring(k).trim();
                if (!rest.startsWith("=")) MessageException.error("NEED_CHAR", "=", loc);
                String value = Properties.parseSpecialChar(rest.substring(1).trim());
                if (value.equals("null")) value = null;
                if (ps.contain(name)) MessageException.error("DOUBLE_PARAM", name, loc);
                ps.append(name, value);
            }
            return ps;
        }

        private static boolean isNameChar(char c) {
            return Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' || c == ':';
        }

        /**
         * @return the properties of the property text
         * @exception MessageException a fault in it, public id "[Property]" and its line
         */
        public Properties getProperties() throws MessageException {
            Properties ps = parseProperties(textOf(propertyDocument),
                                            owner == null ? null : owner.fileName, 1);
            refresh(ps);
            return ps;
        }

        /**
         * Writes the properties as the property text, keeping its comment lines. A new name
         * renames the declaration in its document.
         */
        public void setProperties(Properties ps) throws MessageException {
            String name = ps.getValue(BaseMessage.PROPERTY_NAME, null);
            if (name == null) MessageException.error("NEED_MSGNAME", new Object[] {}, null);
            if (owner != null && !name.equals(msgName)) {
                owner.reName(msgName, name);
            }
            msgName = name;
            String type = ps.getValue(BaseMessage.PROPERTY_TYPE, null);
            if (type != null) msgType = type;
            StringBuffer comments = new StringBuffer();
            String[] lines = splitLines(textOf(propertyDocument));
            for (int i = 0; i < lines.length; i++) {
                if (lines[i].trim().startsWith("#")) comments.append(lines[i]);
            }
            setText(propertyDocument, propertyText(ps, comments.toString()));
        }

        /**
         * Takes up a name or type changed in the property text; a name that is no name or is
         * used already is not taken.
         */
        private void refresh(Properties ps) {
            String type = ps.getValue(BaseMessage.PROPERTY_TYPE, null);
            if (type != null) msgType = type;
            String name = ps.getValue(BaseMessage.PROPERTY_NAME, null);
            if (name == null || name.equals(msgName)) return;
            if (owner == null) {
                msgName = name;
                return;
            }
            try {
                owner.reName(msgName, name);
            } catch (MessageException e) {
                // keeps the old name
            }
        }

        /**
         * Puts the name into the property text (as its first line when it has none).
         */
        void replaceName(String name) {
            String[] lines = splitLines(textOf(propertyDocument));
            StringBuffer sb = new StringBuffer();
            boolean done = false;
            for (int i = 0; i < lines.length; i++) {
                String t = lines[i].trim();
                if (!done && t.startsWith(BaseMessage.PROPERTY_NAME)
                    && t.substring(BaseMessage.PROPERTY_NAME.length()).trim().startsWith("=")) {
                    int k = lines[i].indexOf('=');
                    if (Properties.parseSpecialChar(lines[i].substring(k + 1).trim()).equals(name)) {
                        return;
                    }
                    sb.append(BaseMessage.PROPERTY_NAME).append('=')
                      .append(Properties.makeSpecialChar(name)).append('\n');
                    done = true;
                } else {
                    sb.append(lines[i]);
                }
            }
            if (!done) {
                sb.insert(0, BaseMessage.PROPERTY_NAME + "=" + Properties.makeSpecialChar(name) + "\n");
            }
            setText(propertyDocument, sb.toString());
        }

        public String getMsgName() {
            try {
                getProperties();
            } catch (MessageException e) {
                // a faulty text keeps the last name
            }
            return msgName;
        }

        /**
         * Names the declaration (before it goes into a document, e.g. from the library);
         * in a document the same as its reName.
         */
        public void setMsgName(String name) throws MessageException {
            if (owner != null) {
                owner.reName(msgName, name);
            } else {
                msgName = name;
                replaceName(name);
            }
        }

        public String getMsgType() {
            return msgType;
        }

        /**
         * @return the direction property in capitals, "INPUT" when it is not given
         */
        public String getDirection() {
            try {
                String s = getProperties().getValue(BaseMessage.PROPERTY_DIRECTION, null);
                if (s != null) return s.toUpperCase();
            } catch (MessageException e) {
            }
            return BaseMessage.INPUT;
        }

        public Document getPropertyDocument() {
            return propertyDocument;
        }

        public Document getSchemaDocument() {
            return schemaDocument;
        }

        /**
         * Parses the schema text with the message type's own reader.
         *
         * @return the schema object of the type; an empty one when the text holds no schema,
         * as the visual schema editors load no null schema
         * @exception MessageException a fault in it, public id "[Schema]" and its line
         */
        public Object getSchemaModel() throws MessageException {
            String text = textOf(schemaDocument);
            BaseMessage msg = MessageFactory.getInstance().createMessage(msgType);
            msg.setProperties(getProperties());
            XReader in = XReader.createReader(text.toCharArray(),
                                              owner == null ? null : owner.fileName);
            in.setPublicId(SCHEMA_ID);
            try {
                msg.readSchema(in);
            } catch (MessageException e) {
                throw new MessageException(e.getMessage(), SCHEMA_ID, e.getSystemId(),
                                           e.getLineNumber(), e.getColumnNumber(), e);
            }
            return msg.getSchema();
        }

        /**
         * Writes a schema object of the type as the schema text (none for null).
         */
        public void setSchemaModel(Object schema) throws MessageException {
            String text = "";
            if (schema != null) {
                BaseMessage msg = MessageFactory.getInstance().createMessage(msgType);
                msg.setSchema(schema);
                StringWriter w = new StringWriter();
                msg.writeSchema(w);
                text = w.toString().replace("\r\n", "\n");
                if (text.length() > 0 && !text.endsWith("\n")) text = text + "\n";
            }
            if (!text.equals(textOf(schemaDocument))) setText(schemaDocument, text);
        }

        /**
         * @return the stamp of the last change of its texts
         */
        public long getLastModifie() {
            return lastModifie;
        }

        /**
         * Writes the section: "[MSGDECL]", the property text and the schema text.
         */
        public void writeTo(Writer out) throws IOException {
            out.write("[MSGDECL]\n");
            String s = textOf(propertyDocument);
            out.write(s);
            if (s.length() > 0 && !s.endsWith("\n")) out.write('\n');
            s = textOf(schemaDocument);
            out.write(s);
            if (s.length() > 0 && !s.endsWith("\n")) out.write('\n');
            out.flush();
        }

        private void textChanged() {
            lastModifie = stamp();
            if (owner != null) owner.dirty = true;
        }

        public void insertUpdate(DocumentEvent e) { textChanged(); }
        public void removeUpdate(DocumentEvent e) { textChanged(); }
        public void changedUpdate(DocumentEvent e) { }
    }

    /**
     * The [SCRIPT] section: the script text as a Swing document.
     */
    public static final class ScriptSegment implements DocumentListener {
        private final MapDocument owner;
        private final PlainDocument document;
        long lastModifie;

        ScriptSegment(MapDocument owner, String text) {
            this.owner = owner;
            document = newDocument(text);
            document.addDocumentListener(this);
            lastModifie = stamp();
        }

        public Document getDocument() {
            return document;
        }

        String getText() {
            return textOf(document);
        }

        /**
         * @return the whole script text
         */
        public Segment getDocumentSegment() {
            Segment seg = new Segment();
            try {
                document.getText(0, document.getLength(), seg);
            } catch (BadLocationException e) {
            }
            return seg;
        }

        public long getLastModifie() {
            return lastModifie;
        }

        public void insertUpdate(DocumentEvent e) { changed(); }
        public void removeUpdate(DocumentEvent e) { changed(); }
        public void changedUpdate(DocumentEvent e) { }

        private void changed() {
            lastModifie = stamp();
            owner.dirty = true;
        }
    }
}
