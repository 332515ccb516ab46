package com.belratia.jxp.parser;

import java.io.IOException;
import java.io.Writer;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * DefaultTransformer Class (Parser associated class)
 * Writes a DOM document, its root element or one element through javax.xml.transform.
 */
public class DefaultTransformer {

    /**
     * Writes the whole document, with its XML declaration and DOCTYPE.
     *
     * @param document XML document for writing to stream
     * @param writer java.io.Writer for creating Writer stream
     * @param encoding encoding string for XML document, or null
     */
    public void writeXmlDocument(Document document, Writer writer,
                                 String encoding) throws IOException {
        Transformer transformer = createTransformer();
        if (encoding != null) {
            transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
        }
        // The transformer does not write the DocumentType node itself, so it is given as
        // output properties.
        DocumentType doctype = document.getDoctype();
        if (doctype != null) {
            if (doctype.getSystemId() != null) {
                transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, doctype.getSystemId());
            }
            if (doctype.getPublicId() != null) {
                transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, doctype.getPublicId());
            }
        }
        transform(transformer, document, writer);
    }

    /**
     * Writes the document from its root element, with the XML declaration and indented.
     */
    public void writeXmlDocumentRoot(Document document, Writer writer) throws IOException {
        Transformer transformer = createTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transform(transformer, document.getDocumentElement(), writer);
    }

    /**
     * Writes one element without an XML declaration.
     */
    public void writeXmlElement(Element element, Writer writer) throws IOException {
        Transformer transformer = createTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        transform(transformer, element, writer);
    }

    private Transformer createTransformer() throws IOException {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.METHOD, "xml");
            return transformer;
        } catch (TransformerException e) {
            throw new IOException(e.getMessage());
        }
    }

    private void transform(Transformer transformer, Node node, Writer writer) throws IOException {
        try {
            transformer.transform(new DOMSource(node), new StreamResult(writer));
        } catch (TransformerException e) {
            throw new IOException(e.getMessage());
        }
        writer.flush();
    }
}
