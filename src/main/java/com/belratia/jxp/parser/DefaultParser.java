package com.belratia.jxp.parser;

import com.belratia.common.io.XReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.Writer;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * DefaultParser Class
 */
public class DefaultParser implements IXmlParser {

    // Document Builder
    // (Default)
    private DocumentBuilderFactory dbf = null;
    private int domLevel = 0;

    /**
     * Constructor
     */
    public DefaultParser() {
        this(null);
    }

    /**
     * Constructor
     */
    public DefaultParser(DocumentBuilderFactory dbf) {
        if (dbf != null) {
            this.dbf = dbf;
        }
        else {
            this.dbf = DocumentBuilderFactory.newInstance();
        }
    }

    /**
     * DOM Level 2 or not
     */
    protected int getDomLevel() {
        if (this.domLevel > 0) {
            return domLevel;
        }
        try {
            dbf.getClass().getMethod("setIgnoringElementContentWhitespace", new Class[] {boolean.class});
            this.domLevel = 2;
        }
        catch (Exception e) {
            this.domLevel = 1;
        }
        return this.domLevel;
    }

    /**
     * Create a empty Document object
     *
     * @return Document
     */
    public Document createXmlDocument() throws ParserConfigurationException {
        DocumentBuilder db = dbf.newDocumentBuilder();
        return db.newDocument();
    }

    /**
     * Creates a DOM Document object from a XML file URI (Validation is false)
     *
     * @return Document
     * @param documentURI source URI
     */
    public Document createXmlDocument(String documentURI) throws
        IOException, SAXException, ParserConfigurationException {
        InputSource in = new InputSource(documentURI);
        return createXmlDocument(in, false);
    }

    /**
     * Creates a DOM Document object from a XML file URL (Validation is false)
     *
     * @return Document
     * @param url source URL
     */
    public Document createXmlDocument(URL url) throws
        IOException, SAXException, ParserConfigurationException {
        InputSource in = new InputSource(url.toString());
        return createXmlDocument(in, false);
    }

    /**
     * Creates a DOM Document object
     *
     * @return Document
     * @param in InputStream
     * @param doValidate boolean
     */
    public Document createXmlDocument(InputStream in, boolean doValidate) throws
        IOException, SAXException, ParserConfigurationException {
        return createXmlDocument(in, doValidate, null);
    }

    /**
     * Creates a DOM Document object
     *
     * @return Document
     * @param in InputStream
     * @param doValidate boolean
     * @param handler ErrorHandler
     */
    public Document createXmlDocument(InputStream in,
                                         boolean doValidate,
                                         ErrorHandler handler) throws
                IOException, SAXException, ParserConfigurationException {

        InputSource is = new InputSource(in);
        return createXmlDocument(is, doValidate, handler);
    }

    /**
     * Creates a DOM Document object
     *
     * @return Document
     * @param in InputSource
     * @param doValidate boolean
     */
    public Document createXmlDocument(InputSource in,
                                         boolean doValidate) throws
                IOException, SAXException, ParserConfigurationException {
        return createXmlDocument(in, doValidate, null);
    }

    /**
     * Creates a DOM Document object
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

        dbf.setNamespaceAware(true);
        dbf.setValidating(doValidate);
        //拡張ホワイト・スペース処理(拡張ホワイト・スペース文字処理に対応する場合)
        if (this.getDomLevel() >=2)
            dbf.setIgnoringElementContentWhitespace(true);
        disableExternalEntities(dbf);
        DocumentBuilder db = dbf.newDocumentBuilder();
        db.setEntityResolver(createEntityResolver(in.getSystemId()));

        if(handler != null) {
            db.setErrorHandler(handler);
        }
        return db.parse(in);
    }

    /**
     * Creates a DOM Document object from a XML String
     *
     * @return Document
     * @param contents XML document string for creating Document object
     * @param doValidate boolean
     */
    public Document createXmlDocumentByString(String contents,
                                         boolean doValidate) throws
        IOException, SAXException, ParserConfigurationException {

        InputSource in = new InputSource(new StringReader(contents));

        return createXmlDocument(in, doValidate);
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

    protected EntityResolver createEntityResolver(String uri){
        URL tmp = null;
        if(uri != null){
            try{
                tmp = new URL(uri);
            }catch(Exception e){ /* no base URL */ }
        }
        URL baseUrl = tmp;

        EntityResolver entityResolver = new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId)
                            throws IOException {
                URL url = null;
                if(baseUrl != null){
                    url = new URL(baseUrl, systemId);
                }else{
                    url = new URL(systemId);
                }
                InputSource is =  XReader.createInputSource(url, false);
                is.setPublicId(publicId);
                return is;
            }
        };

        return entityResolver;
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
        DefaultTransformer transformer = new DefaultTransformer();
        transformer.writeXmlDocument(document, writer, encoding);
    }

    /**
     * Write to Writer Stream
     */
    public void writeXmlDocumentRoot(Document document, Writer writer,
                                     boolean setIndent) throws IOException {
        DefaultTransformer transformer = new DefaultTransformer();
        transformer.writeXmlDocumentRoot(document, writer);
    }

    /**
     * Write to Writer Stream
     */
    public void writeXmlElement(Element element, Writer writer) throws IOException {
        DefaultTransformer transformer = new DefaultTransformer();
        transformer.writeXmlElement(element, writer);
    }

    /**
     * Sets the DocType object
     */
    public DocumentType setDoctype(Document document, String dtdPublicId,
                             String dtdSystemId, String internalSubset) {
        return document.getDoctype();
    }

    public String getSystemId(DocumentType doctype) {
        if (this.getDomLevel() >=2) {
            return doctype.getSystemId();
        }
        return null;
    }

    public String getPublicId(DocumentType doctype) {
        if (this.getDomLevel() >=2) {
            return doctype.getPublicId();
        }
        return null;
    }

    public String getInternalSubset(DocumentType doctype) {
        if (this.getDomLevel() >=2) {
            return doctype.getInternalSubset();
        }
        return null;
    }
}
