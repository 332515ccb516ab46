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
 * JAXP1_0 Class (Parser associated class)
 */
public class JAXP1_0 extends DefaultParser {

    // Document Builder (JAXP 1.0 API)
    private DocumentBuilderFactory dbf;

    /**
     * Constructor
     */
    public JAXP1_0() {
        this.dbf = DocumentBuilderFactory.newInstance();
    }

    /**
     * Constructor
     */
    public JAXP1_0(DocumentBuilderFactory dbf) {
        this.dbf = dbf;
    }

    /**
     * DOM Level 2 or not
     */
    protected int getDomLevel() {
        return 1;
    }

    /**
     * Creates a DOM Document object (JAXP 1.0 API)
     *
     * @return Document
     * @param in InputSource
     * @param doValidate boolean
     * @param handler ErrorHandler
     */
    public Document createXmlDocument(InputSource in,
                                         boolean doValidate,
                                         ErrorHandler handler) throws
                IOException, SAXException, ParserConfigurationException {

     // JAXP 1.0 API
        dbf.setNamespaceAware(true);
        dbf.setValidating(doValidate);
        disableExternalEntities(dbf);

        DocumentBuilder db = dbf.newDocumentBuilder();
        db.setEntityResolver(createEntityResolver(in.getSystemId()));

        if(handler != null) {
            db.setErrorHandler(handler);
        }
        return db.parse(in);
    }

    private static void disableExternalEntities(DocumentBuilderFactory factory) {
        String[] features = {
            "http://xml.org/sax/features/external-general-entities",
            "http://xml.org/sax/features/external-parameter-entities"
        };
        for (int i = 0; i < features.length; i++) {
            try {
                factory.setFeature(features[i], false);
            }
            catch (ParserConfigurationException e) { /* not supported */ }
            catch (AbstractMethodError e) { /* not supported */ }
        }
    }

    /**
     * Sets the DocType object
     */
    public DocumentType setDoctype(Document document, String dtdPublicId,
                             String dtdSystemId, String internalSubset) {
        return ((XmlDocument)document).setDoctype(dtdPublicId, dtdSystemId, internalSubset);
    }

    /**
     * Write to Writer Stream
     *
     * @param document XML document for writing to stream
     * @param writer java.io.Writer for creating Writer stream
     * @param encoding encoding string for XML document
     * @param setIndent indent spaces flag
     */
    public void writeXmlDocument(Document document,
                                 Writer writer,
                                 String encoding,
                                 boolean setIndent) throws IOException {
        if (encoding != null) {
            ((XmlDocument)document).write(writer, encoding);
        }
        else {
            ((XmlDocument)document).write(writer);
        }
    }

    /**
     * Write to Writer Stream
     */
    public void writeXmlDocumentRoot(Document document, Writer writer,
                                     boolean setIndent) throws IOException {
        XmlDocument doc = (XmlDocument)document;
        XmlWritable documentElement = (XmlWritable)doc.getDocumentElement();
        if (documentElement != null) {
            documentElement.writeXml(doc.createWriteContext(writer, 0));
        }
    }

    /**
     * Write to Writer Stream
     */
    public void writeXmlElement(Element element, Writer writer) throws IOException {
        XmlDocument doc = (XmlDocument)element.getOwnerDocument();
        ((XmlWritable)element).writeXml(doc.createWriteContext(writer, 0));
    }

    public String getSystemId(DocumentType doctype) {
        return null;
    }

    public String getPublicId(DocumentType doctype) {
        return null;
    }

    public String getInternalSubset(DocumentType doctype) {
        return null;
    }
}
