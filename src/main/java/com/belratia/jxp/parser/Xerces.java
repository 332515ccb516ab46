package com.belratia.jxp.parser;

import java.io.IOException;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.apache.xerces.dom.DocumentTypeImpl;
import org.apache.xml.serialize.OutputFormat;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 *
 * Uses the Apache Xerces implementation.
 * {@link javax.xml.parsers.DocumentBuilderFactory}
 *
 */
public class Xerces extends DefaultParser {

    /**
     * This field is shared by all instances, and null keeps the serializer's default line
     * separator.
     */
    private static String lineSep = null;
    private DocumentBuilderFactory dbf;

    /**
     *
     * Sets the line separator.
     *
     * @param eol end-of-line string
     */
    public static void setEol(String eol) {
        // Affects every later write from every Xerces instance, including ones already created.
        Xerces.lineSep = eol;
    }

    /**
     *
     * Default constructor
     *
     */
    public Xerces() {
        dbf = DocumentBuilderFactory.newInstance();
    }

    /**
     *
     * The constructor with DocumentBuilderFactory
     *
     * @param dbf Parser's DocumentBuilderFactory
     * {@link javax.xml.parsers.DocumentBuilderFactory}
     */
    public Xerces(DocumentBuilderFactory dbf) {
        this.dbf = dbf;
    }

    /**
     *
     * Returns the DOM level of this parser.
     *
     * @return The DOM level of this parser.
     */
    protected int getDomLevel() {
        return 2;
    }

    /**
     *
     * Creates a new org.w3c.dom.Document instance.<br>
     *
     * @param  in An input source
     * {@link org.xml.sax.InputSource}
     * @param  doValidate Sets to validate with specified DTD
     * @param handler The handler of error
     * {@link org.xml.sax.ErrorHandler}
     * @throws java.io.IOException
     * @throws org.xml.sax.SAXException
     * @throws javax.xml.parsers.ParserConfigurationException
     * @return A new org.w3c.dom.Document instance.
     * {@link org.w3c.dom.Document}
     */
    public Document createXmlDocument(InputSource in, boolean doValidate
                                    , ErrorHandler handler)
    throws IOException, SAXException, ParserConfigurationException {
        // Factory settings go first, because a builder takes its configuration when created. The
        // shared factory is reconfigured on every call.
        dbf.setNamespaceAware(true);
        dbf.setValidating(doValidate);
        dbf.setIgnoringElementContentWhitespace(true);
        // Coalescing turns CDATA sections into text merged with adjacent text, so documents from
        // this parser hold no CDATA nodes.
        dbf.setCoalescing(true);
        // Unlike JAXP1_1, a factory that rejects these features makes this method throw
        // ParserConfigurationException to the caller, and no parse takes place.
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        DocumentBuilder db = dbf.newDocumentBuilder();
        // The input's system id goes to the resolver and may be null.
        db.setEntityResolver(createEntityResolver(in.getSystemId()));
        if (handler != null) {
            db.setErrorHandler(handler);
        }
        return (db == null)? null: db.parse(in);
    }

    /**
     *
     * Sets the DOCTYPE to the document.
     *
     * @param  document (org.w3c.dom.Document) The document instance.
     * {@link org.w3c.dom.Document}
     * @param  dtdPublicId The public identifier of the DTD.
     * @param  dtdSystemId The system identifier of the DTD.
     * @param  internalSubset The string of an internal subset.
     * @return org.w3c.dom.DocumentType A doctype of the document or null if
     *     the document is not a CoreDocumentImpl instance.
     *     {@link org.w3c.dom.DocumentType}
     */
    public DocumentType setDoctype(Document document, String dtdPublicId
                               , String dtdSystemId, String internalSubset) {
        // Documents of other DOM implementations are left unchanged and null is returned.
        if (document instanceof CoreDocumentImpl) {
            // The DOCTYPE name is taken from the root element, so the document must already have
            // one. Without it, getDocumentElement returns null and the name lookup throws
            // NullPointerException.
            CoreDocumentImpl ownerDocument = (CoreDocumentImpl)document;
            // Creates a doctype
            String name = ownerDocument.getDocumentElement().getNodeName();
            DocumentTypeImpl doctype = new DocumentTypeImpl(ownerDocument
                                                        , name
                                                        , dtdPublicId, dtdSystemId);
            // Sets an internal subset
            doctype.setInternalSubset(internalSubset);
            // Sets the doctype to the document
            DocumentType oldDocType = ownerDocument.getDoctype();
            // Replacing keeps the existing DOCTYPE's position. Otherwise the new one goes before
            // the first child, ahead of the root and any leading comments, and with no children
            // insertBefore appends it.
            if (oldDocType != null) {
                ownerDocument.replaceChild(doctype, oldDocType);
            } else {
                ownerDocument.insertBefore(doctype
                                        , ownerDocument.getFirstChild());
            }
            return doctype;
        }
        return null;
    }

    /**
     *
     * Writes a document with the specified encoding and character output stream.
     *
     * @param  document (org.w3c.dom.Document) The document instance.
     * {@link org.w3c.dom.Document}
     * @param  writer (java.io.Writer) The character output stream to use
     * {@link java.io.Writer}
     * @param  encoding The encoding that you desired the output to use.
     * @param  indent If this is true, the output document is formatted.
     * @throws java.io.IOException
     */
    public void writeXmlDocument(Document document, Writer writer, String encoding
                               , boolean indent) throws IOException {

        // Creates a output format and serializer
        OutputFormat format = new OutputFormat();
        format.setIndenting(indent);
        // A line width of 0 turns off line wrapping, so long text content is not broken across
        // lines.
        format.setLineWidth(0);
        if (encoding != null)
            format.setEncoding(encoding);
        if (lineSep != null)
            format.setLineSeparator(lineSep);
        BizTranXMLSerializer serializer = new BizTranXMLSerializer(writer, format);
        serializer.asDOMSerializer();

        // Serializes and writes a XML document
        serializer.serialize(document);
    }

    /**
     *
     * Writes from the root element in serialized structure  to the specified
     * output stream or writer.
     *
     * @param  document (org.w3c.dom.Document) The document instance.
     * {@link org.w3c.dom.Document}
     * @param  writer (java.io.Writer) The character output stream to use
     * {@link java.io.Writer}
     * @param  indent If this is true, the XML declaration is omitted.
     * @throws java.io.IOException
     */
    public void writeXmlDocumentRoot(Document document, Writer writer
                                              , boolean indent)
    throws IOException {

        // Creates a output format and serializer
        OutputFormat format = new OutputFormat();
        // Here the indent flag decides only whether the XML declaration is omitted, while
        // indenting is always on.
        format.setOmitXMLDeclaration(indent);
        format.setIndenting(true);
        if (lineSep != null)
            format.setLineSeparator(lineSep);
        BizTranXMLSerializer serializer = new BizTranXMLSerializer(writer, format);
        serializer.asDOMSerializer();

        // Serializes and writes a root element
        serializer.serialize(document.getDocumentElement());
    }

    /*
     *
     * Writes serialized structure of a element to writer.
     *
     * @param  element (org.w3c.dom.Element) The element to write.
     * {@link org.w3c.dom.Element}
     * @param  writer (java.io.Writer) The character output stream to use
     * {@link java.io.Writer}
     * @throws java.io.IOException
     */
    public void writeXmlElement(Element element, Writer writer) throws IOException {
        // Creates a output format and serializer
        OutputFormat format = new OutputFormat();
        // Element output has no declaration and no indenting, and it ignores the separator set
        // through setEol.
        format.setOmitXMLDeclaration(true);
        BizTranXMLSerializer serializer = new BizTranXMLSerializer(writer, format);
        serializer.asDOMSerializer();

        // Serializes and writes a element
        serializer.serialize(element);
    }

    /**
     *
     * Returns the system identifier of the DOCTYPE.
     *
     * @param  doctype (org.w3c.dom.DocumentType) A DocumentType instance.
     * {@link org.w3c.dom.DocumentType}
     * @return The system identifier.
     */
    public String getSystemId(DocumentType doctype) {
        return doctype.getSystemId();
    }

    /**
     *
     * Returns the public identifier of the DOCTYPE.
     *
     * @param  doctype (org.w3c.dom.DocumentType) A DocumentType instance.
     * {@link org.w3c.dom.DocumentType}
     * @return The public identifier.
     */
    public String getPublicId(DocumentType doctype) {
        return doctype.getPublicId();
    }

    /**
     *
     * Returns the internal subset of the DOCTYPE.
     *
     * @param  doctype (org.w3c.dom.DocumentType) A DocumentType instance.
     * {@link org.w3c.dom.DocumentType}
     * @return The string of the internal subset.
     */
    public String getInternalSubset(DocumentType doctype) {
        return doctype.getInternalSubset();
    }
}
