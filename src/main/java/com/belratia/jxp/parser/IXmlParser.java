package com.belratia.jxp.parser;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * IXmlParser Interface (Parser associated class)
 */
public interface IXmlParser {

    /**
     * Create a empty Document object
     *
     * @return Document
     */
    public Document createXmlDocument() throws ParserConfigurationException;

    /**
     * Creates a DOM Document object from a XML file URI (Validation is false)
     *
     * @return Document
     * @param documentURI source URI
     */
    public Document createXmlDocument(String documentURI) throws
        IOException, SAXException, ParserConfigurationException;

    /**
     * Creates a DOM Document object
     *
     * @return Document
     * @param is InputStream
     * @param doValidate boolean
     */
    public Document createXmlDocument(InputStream is,
                                         boolean doValidate) throws
                IOException, SAXException, ParserConfigurationException;

    /**
     * Creates a DOM Document object
     *
     * @return Document
     * @param is InputStream
     * @param doValidate boolean
     * @param handler ErrorHandler
     */
    public Document createXmlDocument(InputStream is,
                                         boolean doValidate,
                                         ErrorHandler handler) throws
                IOException, SAXException, ParserConfigurationException;

    /**
     * Creates a DOM Document object
     *
     * @return Document
     * @param in InputSource
     * @param doValidate boolean
     */
    public Document createXmlDocument(InputSource in,
                                         boolean doValidate) throws
                IOException, SAXException, ParserConfigurationException;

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
                IOException, SAXException, ParserConfigurationException;

    /**
     * Creates a DOM Document object from a XML String
     *
     * @return Document
     * @param contents XML document string for creating Document object
     * @param doValidate boolean
     */
    public Document createXmlDocumentByString(String contents,
                                         boolean doValidate) throws
        IOException, SAXException, ParserConfigurationException;

    /**
     * Write to Writer Stream
     *
     * @param document XML document for writing to stream
     * @param writer java.io.Writer for creating Writer stream
     * @param encoding encoding string for XML document
     * @param setIndent indent spaces flag
     */
    public void writeXmlDocument(Document document, Writer writer,
                                 String encoding, boolean setIndent) throws IOException;

    /**
     * Sets the DocType object
     */
    public DocumentType setDoctype(Document document, String dtdPublicId,
                             String dtdSystemId, String internalSubset);

    /**
     * Write to Writer Stream
     */
    public void writeXmlDocumentRoot(Document document, Writer writer,
                                     boolean setIndent) throws IOException;

    /**
     * Write to Writer Stream
     */
    public void writeXmlElement(Element element, Writer writer) throws IOException;

    public String getSystemId(DocumentType doctype);
    public String getPublicId(DocumentType doctype);
    public String getInternalSubset(DocumentType doctype);

}
