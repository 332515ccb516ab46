package com.belratia.jxp.parser;

import com.sun.xml.tree.XmlDocument;
import com.sun.xml.tree.XmlWritable;

import java.io.IOException;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 *
 * Uses the Apache JAXP1.1 and Crimson implementation.
 * {@link javax.xml.parsers.DocumentBuilderFactory}
 *
 */
public class JAXP1_1 extends DefaultParser {
    private DocumentBuilderFactory dbf;


    /**
     *
     * Default constructor
     *
     */
    public JAXP1_1() {
        dbf = DocumentBuilderFactory.newInstance();
    }

    /**
     *
     * The constructor with DocumentBuilderFactory
     *
     * @param dbf Parser's DocumentBuilderFactory
     * {@link javax.xml.parsers.DocumentBuilderFactory}
     */
    public JAXP1_1(DocumentBuilderFactory dbf) {
        // Takes a factory already chosen by the caller, as XmlParser does after testing its class.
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
        // Factory settings must be applied before newDocumentBuilder, because a builder takes its
        // configuration when it is created. The same shared factory is reconfigured on every call,
        // so each setting has to be repeated here rather than set once.
        dbf.setNamespaceAware(true);
        dbf.setValidating(doValidate);
        dbf.setIgnoringElementContentWhitespace(true);
        // This also runs before newDocumentBuilder. If the factory rejects the features, parsing
        // still goes ahead with its default entity handling.
        disableExternalEntities();
        DocumentBuilder db = null;
        db = (DocumentBuilder)dbf.newDocumentBuilder();
        // The resolver receives the input's system id, which is null when the InputSource carries
        // none.
        db.setEntityResolver(createEntityResolver(in.getSystemId()));
        // Without a handler the builder keeps its default error reporting.
        if (handler != null) {
            db.setErrorHandler(handler);
        }
        return (db == null)? null: db.parse(in);
    }

    /**
     *
     * Turns off the loading of external general and parameter entities.
     * The DOCTYPE and the external DTD are still read.
     *
     */
    private void disableExternalEntities() {
        // Both features are set in one try block, so when the first is rejected the second is not
        // attempted. Catching AbstractMethodError lets a factory written before setFeature existed
        // still be used instead of failing the parse.
        try {
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            // The factory does not recognise these features.
        } catch (AbstractMethodError e) {
            // The factory predates feature settings.
        }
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
     * @return org.w3c.dom.DocumentType A doctype of the document.
     *     {@link org.w3c.dom.DocumentType}
     */
    public DocumentType setDoctype(Document document, String dtdPublicId
                               , String dtdSystemId, String internalSubset) {
        // The cast requires the tree package's XmlDocument, so any other Document implementation
        // throws ClassCastException.
        return ((XmlDocument)document).setDoctype(dtdPublicId, dtdSystemId
                                                  , internalSubset);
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
     * @param  indent Not used.
     * @throws java.io.IOException
     */
    public void writeXmlDocument(Document document, Writer writer, String encoding
                               , boolean indent) throws IOException {
        // With no encoding, the choice is left to XmlDocument.write itself.
        if (encoding != null) {
            ((XmlDocument)document).write(writer , encoding);
        } else {
            ((XmlDocument)document).write(writer);
        }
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
     * @param  indent Not used.
     * @throws java.io.IOException
     */
    public void writeXmlDocumentRoot(Document document, Writer writer
                                              , boolean indent)
            throws IOException {
        XmlWritable elm;
        XmlDocument doc = (XmlDocument)document;
        // Only the root element is written, without declaration or DOCTYPE, and it must implement
        // XmlWritable or the cast fails.
        elm = (XmlWritable)doc.getDocumentElement();
        // A document with no root element writes nothing.
        if (elm != null) {
            elm.writeXml(doc.createWriteContext(writer, 0));
        }
    }

    /**
     *
     * Writes serialized structure of a element to specified writer.
     *
     * @param  element (org.w3c.dom.Element) The element to write.
     * {@link org.w3c.dom.Element}
     * @param  writer (java.io.Writer) The character output stream to use
     * {@link java.io.Writer}
     * @throws java.io.IOException
     */
    public void writeXmlElement(Element element, Writer writer) throws IOException {
        // Output is whatever the element's toString produces, and no encoding or declaration is
        // added.
        writer.write(element.toString());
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
        // Returns the public identifier if the document's declaration
        // contains the PUBLIC.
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
