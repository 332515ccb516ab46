/*
 * Validates a DOM document against a parsed DTD by walking the element tree depth-first from the
 * root. Each element name is checked against its declaration, each attribute value against its
 * declared type, and each element's children are fed to a content validator chosen by the
 * element's content type. A problem never stops the walk: its message is built from a catalog and
 * handed to the ErrorHandler as a warning. ID and IDREF values go into one table shared by the
 * whole walk. Whitespace-only text under non-mixed elements is removed from the document as a side
 * effect.
 */
package com.belratia.jxp.dtd;

import com.belratia.common.io.Debug;
import com.belratia.common.lang.XmlNames;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Validation Class
 */
public class XmlValidation {

    DTDDecl dtd;
    Document doc;
    /**
     * One shared instance serves every ANY element, because the base validator accepts all
     * children and text and keeps no state.
     */
    private final ElementValidator ANY = new ElementValidator();
    private final ElementValidator EMPTY = new EmptyValidator();
    /**
     * Caches validators keyed by ElementDecl for ANY, EMPTY and mixed types only; children
     * validators hold per-element counts, so they are never cached.
     */
    private Hashtable validators = new Hashtable();
    ErrorHandler errorHandler = null;

    /**
     * Maps each ID value to TRUE once an ID attribute declares it, or to FALSE while it has only
     * been referenced by IDREF or IDREFS.
     */
    private Hashtable ids;

    public XmlValidation(DTDDecl dtd, Document doc){
        this(dtd, doc, null);
    }

    public XmlValidation(DTDDecl dtd, Document doc, ErrorHandler errorHandler){
        this.dtd = dtd;
        this.doc = doc;
        this.ids = new Hashtable();
        // A null handler falls back to the default one, so error() always has a handler to call.
        if(errorHandler == null){
            this.errorHandler = new DefaultErrorHandler();
        }else{
            this.errorHandler = errorHandler;
        }
    }

    public void setErrorHandler(ErrorHandler errorHandler){
        if(errorHandler != null){
            this.errorHandler = errorHandler;
        }else{
            this.errorHandler = new DefaultErrorHandler();
        }
    }

    // Main parse
    public void parse() throws SAXException {

        Element root = doc.getDocumentElement();
        // An empty document is accepted with no messages.
        if(root == null)
            return;

        String name = root.getNodeName();

        if(dtd.getElementDecl(name) == null){
            error("UNDEF_ELEMENT", new Object[] {name});
            return;
        }

        // The root gets no parent validator because no enclosing content model applies to it.
        parseElement(root, null);
    }

    private void parseElement(Element element,
                              ElementValidator validator) throws SAXException {
        int type;
        String name = element.getNodeName();
        // The parent's validator counts this child before the child's own declaration is looked
        // up, so an undeclared child is still checked against the parent's model.
        if(validator != null)
            validator.consume(name);

        ElementDecl elemdecl = dtd.getElementDecl(name);
        if(elemdecl == null){
            error("UNDEF_ELEMENT", new Object[] {name});
            // The attributes and subtree of an undeclared element are skipped entirely.
            return;
        }

        // Validation in Attributes
        NamedNodeMap nnm = element.getAttributes();
        int n = nnm.getLength();
        for(int i = 0; i < n; i++){
            Node attr = nnm.item(i);
            // Syntax test
            String attrname = attr.getNodeName();
            AttDef attdecl = elemdecl.getAttListDecl(attrname);
            if(attdecl == null){
                error("UNDEF_ATTR", new Object[] {name, attrname});
                continue;
            }
            validateAttributeSyntax(attdecl, attr.getNodeValue());
        }

        // The parameter is reused for this element's own validator, which then receives each of
        // its children.
        validator = newValidator(elemdecl);

        // Validation in Child elements
        Node child = element.getFirstChild();
        while(child != null){
            type = child.getNodeType();
            if(type == Node.ELEMENT_NODE){
                parseElement((Element)child, validator);
            }else if(type == Node.TEXT_NODE){
                //childrenの場合、空白、LF(\n)、タブ(\t)は無視する
                if( (elemdecl.getType() != ElementDecl.MIXED)){
                    String value = child.getNodeValue();
                    // Whitespace-only text in an element that is not mixed is dropped from the
                    // DOM. Non-blank text falls through to validator.text, which reports it for
                    // EMPTY and children content.
                    if(value == null || value.trim().length() == 0){
                        //Remove Node
                        Node ch = child;
                        // The next sibling is fetched before removal, because a removed node no
                        // longer has a sibling to advance to.
                        child = child.getNextSibling();
                        element.removeChild(ch);
                        continue;
                    }
                }
                validator.text(name);
            }else if(type == Node.CDATA_SECTION_NODE){
                // check
                validator.text(name);
            }
            child = child.getNextSibling();
        }
        // For children content this clears the occurrence counts.
        validator.done();
    }

    /**
     * 属性のデータ・タイプをチェック
     */
    void validateAttributeSyntax(AttDef attr,
                                        String value) throws SAXException {
        AttType attType = attr.getAttType();
        String name = attr.getNodeName();
        int type = attType.getDataType();

        //Check for Data Type
        if(AttType.ID == type){
            if(! XmlNames.isName(value))
                error("INVALID_ATTID", new Object[] {attr.getElementName()+"/@"+name, value});
            // A FALSE entry (referenced only) is upgraded without error. Example: IDREF "a" stores
            // FALSE; a later ID "a" stores TRUE; a second ID "a" reports DOUBLE_ATTID. A value
            // that fails the name check is still recorded.
            Boolean b = (Boolean)ids.get(value);
            if(b != null && !b.equals(Boolean.FALSE)){
                error("DOUBLE_ATTID", new Object[] {attr.getElementName()+"/@"+name, value});
            }else{
                ids.put(value, Boolean.TRUE);
            }
        }else if(AttType.IDREF == type){
            if(! XmlNames.isName(value))
                error("INVALID_ATTIDREF", new Object[] {attr.getElementName()+"/@"+name, value});
            Boolean b = (Boolean)ids.get(value);
            // Stores FALSE only when the value is unseen, so an ID already declared is never
            // downgraded.
            if(b == null){
                ids.put(value, Boolean.FALSE);
            }
        }else if(AttType.IDREFS == type){
            boolean sawValue = false;
            // The default StringTokenizer delimiters split on space, tab, newline, carriage return
            // and form feed.
            StringTokenizer tokenizer = new StringTokenizer(value);
            while (tokenizer.hasMoreTokens()) {
                value = tokenizer.nextToken();
                if(! XmlNames.isName(value))
                    error("INVALID_ATTIDREF", new Object[] {attr.getElementName()+"/@"+name, value});
                Boolean b = (Boolean)ids.get(value);
                if(b == null){
                    ids.put(value, Boolean.FALSE);
                }
                sawValue = true;
            }
            // An empty or all-whitespace value yields no tokens and is reported with the original
            // value.
            if(!sawValue){
                error("INVALID_ATTIDREF", new Object[] {attr.getElementName()+"/@"+name, value});
            }
        }else if(AttType.NMTOKEN == type){
            if(! XmlNames.isNmtoken(value))
                error("INVALID_ATTRBUTE", new Object[] {attr.getElementName()+"/@"+name, value});
        }else if(AttType.NMTOKENS == type){
            StringTokenizer tokenizer = new StringTokenizer(value);
            boolean sawValue = false;
            while (tokenizer.hasMoreTokens()) {
                value = tokenizer.nextToken();
                if(! XmlNames.isNmtoken(value))
                    error("INVALID_ATTRBUTE", new Object[] {attr.getElementName()+"/@"+name, value});
                sawValue = true;
            }
            if(!sawValue){
                error("INVALID_ATTRBUTE", new Object[] {attr.getElementName()+"/@"+name, value});
            }
        }else if(AttType.ENUMERATION == type){
            Vector v = attType.getNames();
            // Vector.contains uses equals, so the value must match a declared name exactly, case
            // included.
            if(!v.contains(value))
                error("INVALID_ATTRBUTE", new Object[] {attr.getElementName()+"/@"+name, value});
        }else if(AttType.NOTATION == type){
            Vector v = attType.getNames();
            if(!v.contains(value))
                error("INVALID_ATTRBUTE", new Object[] {attr.getElementName()+"/@"+name, value});
        }else if(AttType.ENTITY == type){
            // The value must name an entity declared in the DTD.
            if(dtd.getEntityDecl(value) == null)
                error("INVALID_ATTRBUTE", new Object[] {attr.getElementName()+"/@"+name, value});
        }else if(AttType.ENTITIES == type){
            StringTokenizer tokenizer = new StringTokenizer(value);
            boolean sawValue = false;
            while (tokenizer.hasMoreTokens()) {
                value = tokenizer.nextToken();
                if(dtd.getEntityDecl(value) == null)
                    error("INVALID_ATTRBUTE", new Object[] {attr.getElementName()+"/@"+name, value});
                sawValue = true;
            }
            if(!sawValue){
                error("INVALID_ATTRBUTE", new Object[] {attr.getElementName()+"/@"+name, value});
            }
        }else if(AttType.CDATA == type){
        }else{
            // Any data type not matched above is reported.
            error("INVALID_ATTRBUTE", new Object[] {attr.getElementName()+"/@"+name, value});
        }
    }

    private ElementValidator newValidator(ElementDecl element){

        ElementValidator validator = (ElementValidator)validators.get(element);
        if(validator != null)
            return validator;

        int type = element.getType();
        // A children validator is built fresh for each element, so counts from one element never
        // leak into another.
        if(type == ElementDecl.CHILDREN){
            return new ChildrenValidator(element);
        }

        if(type == ElementDecl.ANY){
            validator = ANY;
            validators.put(element, validator);
        }else if(type == ElementDecl.EMPTY){
            validator = EMPTY;
            validators.put(element, validator);
        }else{
            validator = new MixedValidator(element);
            validators.put(element, validator);
        }
        return validator;
    }

    public void error(String messageId, Object[] parameters) throws SAXException {
        String s = DTDDocument.msgCatalog.getMessage(messageId, parameters);
        SAXParseException x = new SAXParseException(s, null);
        // Every problem is sent through warning(), and the exception has no locator, so it carries
        // no line or column.
        errorHandler.warning(x);
    }

    /**
     * Logs the message for all three severities and never throws, so validation runs through the
     * whole document.
     */
    static class DefaultErrorHandler implements ErrorHandler {

        public void warning(SAXParseException exception) throws SAXException{
            Debug.println(exception.getMessage());
        }

        public void error(SAXParseException exception) throws SAXException{
            Debug.println(exception.getMessage());
        }

        public void fatalError(SAXParseException exception) throws SAXException{
            Debug.println(exception.getMessage());
        }
    }

    class ElementValidator {

        public void consume(String tag) throws SAXException {}
        public void text(String tag) throws SAXException {}
        public void done() throws SAXException {}
    }

    /**
     * Reports any child element under the child's own name and any text under the name of the
     * EMPTY element.
     */
    class EmptyValidator extends ElementValidator {

        public void consume(String tag) throws SAXException {
            error("UNDEF_ELEMENT", new Object[] {tag});
        }

        public void text(String tag) throws SAXException {
            error("UNDEF_TEXT", new Object[] {tag});
        }
    }

    class MixedValidator extends ElementValidator {

        private ElementDecl element;

        MixedValidator(ElementDecl element){
            this.element = element;
        }

        public void consume(String tag) throws SAXException {
            // A "#PCDATA" entry is accepted. Any other child must be in the declared name list,
            // and a null list rejects every child.
            if(tag.equals("#PCDATA"))
                return;
            Vector v = element.getChildNames();
            if(v == null || !v.contains(tag)){
                error("UNDEF_ELEMENT", new Object[] {tag});
            }
        }
    }

    /**
     * Counts per child tag how many times it has been consumed inside one element and compares
     * that count with the maximum the content model allows.
     */
    class ChildrenValidator extends ElementValidator {

        private ElementDecl element;
        private Hashtable savtags = new Hashtable(5);

        ChildrenValidator(ElementDecl element){
            this.element = element;
        }

        public void consume(String tag) throws SAXException {
            Children chdecl = element.getChildren();

            if(!chdecl.containsTag(tag)){
                error("UNDEF_SBELEMENT", new Object[] {
                                        element.getNodeName(),
                                        tag
                                                    });
                return;
            }

            // Example for model (a, b): the maximum for a is 1. The first a finds count 0, passes
            // and stores 1. A second a finds 1 equal to the maximum and is reported.
            int num = getOccurrence(chdecl, tag);

            int num1 = 0;
            Integer Inum = (Integer)savtags.get(tag);
            if(Inum != null)
                num1 = Inum.intValue();

            if(num1 == num){
                error("UNDEF_SBELEMENT", new Object[] {
                                        element.getNodeName(),
                                        tag
                                                    });
            }
            num1++;
            savtags.put(tag, new Integer(num1));
        }

        public void text(String tag) throws SAXException {
            // Text inside children content is reported under the parent element's name.
            error("UNDEF_TEXT", new Object[] {element.getNodeName()});
        }

        public void done() throws SAXException {
            savtags.clear();
        }
    }

//--------------------------------------------------
//  Maximum occurrences of tagname in the content model,
//  searching nested groups (0 if absent, 100000 if unbounded)
//--------------------------------------------------
    int getOccurrence(Children c, String tagname){

        // Occurrence indicators are compared as character codes. A leaf matching the tag returns
        // unbounded if it or its group carries '+' or '*'; any other indicator returns 1. A
        // matching nested group becomes unbounded when this group repeats. Example: for ((a|b)*,
        // c), "b" recurses into the starred group and gets 100000, and "c" gets 1.
        int occurrence = c.getOccurrence();
        Vector s1 = c.getCPList();
        for(int i = 0; i < s1.size(); i++){
            ContentParticle cp = (ContentParticle)s1.elementAt(i);
            Children c1 = cp.getChildren();
            if (c1 == null) {
                if(tagname.equals(cp.getName())){
                    int tagoccurrence = cp.getOccurrence();
                    if (tagoccurrence == '+' || occurrence == '+') {
                        return 100000; // unbounded
                    }
                    if (tagoccurrence == '*' || occurrence == '*') {
                        return 100000; // unbounded
                    }
                    return 1;
                }
            }
            else {
                int childOccurrence = getOccurrence(c1, tagname);
                if (childOccurrence != 0) {
                    if (occurrence == '*' || occurrence == '+') {
                        return 100000; // unbounded
                    }
                    return childOccurrence;
                }
            }
        }
        return 0;
    }
}
