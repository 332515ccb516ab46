/*
 * Holds an XML message as a DOM document, optionally tied to an XSD schema declaration, and lets
 * callers read it, write it, set values in it through XPath operands, and validate it.
 * setProperties and setSchema clear the initialized flag, so the next parseOperand call runs init
 * again. For output messages init builds an empty document; for input messages it reads one. In
 * both cases init then binds the shared xpathSurpport to the schema, or to a default support when
 * there is no schema. Each XPathOperand from parseOperand reads or writes through that shared
 * document and support. write inserts the schema's processing instructions before serializing, and
 * validateMessage serializes the document and reparses it with a validating JAXP builder.
 */
package com.belratia.msg.xsd;

import com.belratia.common.io.MIME2Java;
import com.belratia.common.io.ReplaceLFWriter;
import com.belratia.common.io.XReader;
import com.belratia.common.lang.ExtOperand;
import com.belratia.common.lang.Operand;
import com.belratia.common.lang.VariableReference;
import com.belratia.common.lang.XData;
import com.belratia.common.lang.XDataException;
import com.belratia.common.lang.XDataMultipleException;
import com.belratia.common.lang.XNode;
import com.belratia.common.lang.XNodeSet;
import com.belratia.common.util.BizTranCache;
import com.belratia.common.util.BizTranCacheNodeSet;
import com.belratia.common.util.Properties;
import com.belratia.jxp.parser.IXmlParser;
import com.belratia.jxp.parser.Xerces;
import com.belratia.jxp.parser.XmlParser;
import com.belratia.jxp.xpath.DefaultXPathSurpport;
import com.belratia.jxp.xpath.XPath;
import com.belratia.jxp.xpath.XPathParser;
import com.belratia.jxp.xpath.XPathSurpport;
import com.belratia.jxp.xpath.XSDXPathSurpport;
import com.belratia.jxp.xsd.XSDDecl;
import com.belratia.jxp.xsd.XSDDocument;
import com.belratia.jxp.xsd.XsdDeclNode;
import com.belratia.jxp.xsd.XsdDeclNodeList;
import com.belratia.jxp.xsd.XsdPIDecl;
import com.belratia.msg.BaseMessage;
import com.belratia.msg.MessageException;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URL;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * XSD Message Class.
 */
public class XsdMsg extends BaseMessage {

	/**
	 * Message type name returned by getMsgType.
	 */
	public static final String MSGTYPE = "XSD";
	/**
	 * File extension returned by getExtension.
	 */
	private static final String EXTTYPE = "xml";
	
	// Property keys
	public static final String PROPERTY_VERSION        = "version";
	public static final String PROPERTY_PREFIX	       = "schemaPrefix";
	public static final String PROPERTY_LOCATION       = "schemaLocation";
	/**
	 * Comma-separated location keys, paired by position with the comma-separated URLs under
	 * PROPERTY_PLURAL_LOCATION_URL when validateMessage builds the root element's location
	 * attributes.
	 */
	public static final String PROPERTY_PLURAL_LOCATION =
																				"pluralSchemaLocation";
	public static final String PROPERTY_PLURAL_LOCATION_URL =
																				"pluralSchemaLocationURL";
	public static final String PROPERTY_INS_PREFIX     = "instancePrefix";
	public static final String PROPERTY_WITHXSD        = "withxsd";
	public static final String PROPERTY_VALIDATE       = "validate";
	public static final String PROPERTY_PUBLICID       = "PUBLIC";
	public static final String PROPERTY_SYSTEMID       = "SYSTEM";
	
	// Property key for indent
	public static final String PROPERTY_INDENT       = "indent";
	/**
	 * Only the exact value "NO" makes setData skip empty or null strings; null or any other value
	 * keeps writing them.
	 */
	public static final String PROPERTY_CREATEEMPTYTAG = "createEmptyTag";

	private boolean isChanged = false;
	protected String version       = null;
	protected String schemaPrefix  = null;
	protected String schemaLocation = null;
	protected String pluralSchemaLocation = null;
	protected String pluralSchemaLocationURL = null;
	protected String instancePrefix  = null;
	protected boolean withxsd      = false;
	protected boolean doValidate   = false;

	/**
	 * Schema set by setSchema or readSchema; null makes init pick DefaultXPathSurpport and makes
	 * write insert no processing instructions.
	 */
	protected XSDDecl xsd = null;

	/**
	 * DOM tree shared by read, write, init, validateMessage and every operand; isReady reports
	 * whether it is non-null.
	 */
	protected Document document = null;
	protected XPathParser xpathParser = null;
	/**
	 * XPath context built in init; every operand evaluates through it, and read and setDocument
	 * rebind it to each new document.
	 */
	protected XPathSurpport xpathSurpport;
	/**
	 * Cleared by any property or schema change, so the next parseOperand rebuilds the document and
	 * XPath support through init.
	 */
	private boolean initialized = false;
	/**
	 * Millisecond timestamp refreshed by a successful read, by init, clearDocument and setData.
	 */
	private long lastModifies = 0;
	
	protected String setIndent = null;
	protected String createEmptyTag = null;

	/**
	 * Errors gathered by the handler in the last validateMessage run; null until a validation with
	 * doValidate set has run.
	 */
	private List exceptions = null;


	@Override
	public String getMsgType() {
		return MSGTYPE;
	}

	@Override
	public boolean isReady() {
		return document != null;
	}

	@Override
	public long getLastModifies() {
		return lastModifies; 
	}

	@Override
	public Properties getProperties() {
		// Booleans are reported as YES/NO, the same form setProperties accepts, so the properties
		// can be fed back.
		Properties ps = super.getProperties(); 
		String s = withxsd ? "YES" : "NO";
		ps.append(PROPERTY_WITHXSD, s);
		s = doValidate ? "YES" : "NO";
		ps.append(PROPERTY_VALIDATE, s);
		ps.append(PROPERTY_PREFIX, schemaPrefix);
		ps.append(PROPERTY_LOCATION, schemaLocation);
		ps.append(PROPERTY_PLURAL_LOCATION, pluralSchemaLocation);
		ps.append(PROPERTY_PLURAL_LOCATION_URL, pluralSchemaLocationURL);
		ps.append(PROPERTY_INS_PREFIX, instancePrefix);
		ps.append(PROPERTY_INDENT, setIndent);
		ps.append(PROPERTY_CREATEEMPTYTAG, createEmptyTag);
		return ps; 
	}

	@Override
	public Properties getDefaultProperties() {
		Properties ps = super.getDefaultProperties(); 
		ps.append(PROPERTY_VERSION, "1.0");
		return ps; 
	}

	@Override
	public void setProperties(Properties properties) throws MessageException {

		super.setProperties(properties); 

		// A missing or blank value keeps the current field, so a partial Properties never clears
		// an earlier setting.
		String s = properties.getValue(PROPERTY_VERSION);
		if (s != null && s.trim().length() > 0)
			version = s;

		// A missing value means NO; matching ignores case, and any other text such as "true"
		// raises INVALID_PARAM.
		s = properties.getValue(PROPERTY_WITHXSD, "NO");
		if (s.equalsIgnoreCase("YES")) {
			withxsd = true;
		} else if (s.equalsIgnoreCase("NO")) {
			withxsd = false;
		} else {
			MessageException.error("INVALID_PARAM", new Object[] { PROPERTY_WITHXSD, s }, null);
		}

		s = properties.getValue(PROPERTY_VALIDATE, "NO");
		if (s.equalsIgnoreCase("YES")) {
			doValidate = true;
		} else if (s.equalsIgnoreCase("NO")) {
			doValidate = false;
		} else {
			MessageException.error("INVALID_PARAM", new Object[] { PROPERTY_VALIDATE, s }, null);
		}

		s = properties.getValue(PROPERTY_PREFIX);
		if (s != null && s.trim().length() > 0)
			schemaPrefix = s;
			
		s = properties.getValue(PROPERTY_LOCATION);
		if (s != null && s.trim().length() > 0)
			schemaLocation = s;
			
		s = properties.getValue(PROPERTY_PLURAL_LOCATION);
		if (s != null && s.trim().length() > 0)
		pluralSchemaLocation = s;
			
		s = properties.getValue(PROPERTY_PLURAL_LOCATION_URL);
		if (s != null && s.trim().length() > 0)
		pluralSchemaLocationURL = s;
		
		s = properties.getValue(PROPERTY_INS_PREFIX);
		if (s != null && s.trim().length() > 0)
			instancePrefix = s;
		 
		s = properties.getValue(PROPERTY_INDENT);
		if (s != null && s.trim().length() > 0)
			setIndent = s;
		
		s = properties.getValue(PROPERTY_CREATEEMPTYTAG);
		if (s != null && s.trim().length() > 0)
			createEmptyTag = s;
		
		// These settings affect the document and XPath support that init builds, so force a fresh
		// init.
		initialized = false;
	}

	@Override
	public Object getSchema() {
		return xsd;
	}

	@Override
	public void setSchema(Object xsd) throws MessageException {
		// Any other value, null included, clears the schema before CANT_CAST_SCHEMA is raised, so
		// no stale schema survives.
		if (xsd instanceof XSDDecl) {
			this.xsd = (XSDDecl)xsd;
		} else {
			this.xsd = null;
			MessageException.error("CANT_CAST_SCHEMA",
				new Object[] { xsd == null ? null : xsd.getClass().getName(), getMsgType() }, null);
		}
		this.initialized = false;
	}

	@Override
	public void readSchema(Reader in) throws MessageException {

		try {
			XReader reader;
			// An existing XReader is reused so its own parent path reaches parseXSDDecl.
			if (in instanceof XReader) {
				reader = (XReader)in;
			} else {
				reader = XReader.createReader(in);
			}
			// The schema gets this message's name and current properties, and its hierarchy is
			// resolved before its attributes on elements.
			XSDDocument xsd = new XSDDocument(getMsgName());
			xsd.setProperties(getProperties());
			xsd.parseXSDDecl(reader, false, reader.getParentPath());
			xsd.resolveHierarchy();
			xsd.resolveAttrOnElement();
			// A configured encoding wins; the schema's encoding is only a fallback.
			if (encoding == null) {
				encoding = xsd.getEncoding();
			}
			// Assigned only after every step succeeds; any exception leaves xsd null.
			this.xsd = xsd;
		} catch (Exception e) {
			this.xsd = null;
			MessageException.error(null, new Object[0], e, null);
		}
	}

	@Override
	public void writeSchema(Writer out) throws MessageException {
		
		try {
			// An XSDDocument, as readSchema produces, is written through writeEx; other XSDDecl
			// kinds use write.
			if ( xsd instanceof XSDDocument ) {
				((XSDDocument)xsd).writeEx(out, true);
			} else {
				xsd.write(out);
			}
		} catch (Exception e) {
			MessageException.error(null, new Object[0], e, null);
		}
	}

	@Override
	public Object getDocument() {
		return document;
	}

	@Override
	public void setDocument(Object document) throws SAXException {
		// The XPath support is rebound so operands evaluate against the new tree.
		if (document instanceof Document) {
			this.document = (Document)document;
			if (xpathSurpport != null) {
				xpathSurpport.setDocument(this.document);
			}
		} else {
			this.document = null;
			error("CANT_CAST_DOM", new Object[] { document.getClass().getName(), getMsgType() });
		}
	}

	@Override
	public void read(URL url) throws SAXException {

		// A null URL leaves the current document untouched.
		if ( url == null ) return;
		try {
			InputSource is;
			// With no configured encoding the detected one is adopted and kept for later writes;
			// otherwise the stream is decoded with the configured one and the URL becomes the SAX
			// system id, which is used to resolve relative references.
			if ( encoding == null ) {
				is = XReader.createInputSource(url, false);
				encoding = is.getEncoding();
			} else {
				is = new InputSource(
						XReader.createReader(url.openStream(), encoding) );
				is.setSystemId(url.toString());
			}
			IXmlParser parser = XmlParser.getXmlParser();
			try {
				document = parser.createXmlDocument(is, false);
			} catch (SAXException e) {
				error(e);
			}
			// trim after read
			Element elem = document.getDocumentElement();
			// The root is trimmed with the current schema, which may be null.
			if ( elem != null)
				XmlParser.trimNode(elem, xsd);
			if (xpathSurpport != null) {
				xpathSurpport.setDocument(document);
			}
			// Only a completed parse and trim update the timestamp.
			lastModifies = System.currentTimeMillis();
		} catch (SAXException e) {
			// On failure the document is dropped, so isReady turns false; SAX errors are rethrown
			// as they are, while others go through error.
			document = null;
			throw e;
		} catch (Exception e) {
			document = null;
			error(e);
		}
	}

	@Override
	public void read(InputStream in) throws SAXException {
		
		try {
			// A null encoding lets createInputSource detect one, which is then kept for later
			// writes.
			InputSource is = XReader.createInputSource(encoding, in, false, null);
			if ( encoding == null ) {
				encoding = is.getEncoding();
			}

			IXmlParser parser = XmlParser.getXmlParser();
			try {
				document = parser.createXmlDocument(is, false);
			} catch (SAXException e) {
				error(e);
			}
			// trim after read
			Element elem = document.getDocumentElement();
			if ( elem != null)
				XmlParser.trimNode(elem, xsd);
			if (xpathSurpport != null)
				xpathSurpport.setDocument(document);
			lastModifies = System.currentTimeMillis();
		} catch (SAXException e) {
			document = null;
			throw e;
		} catch (Exception e) {
			document = null;
			error(e);
		}
	}

	@Override
	public void read(Reader in) throws SAXException {
		
		try {
			// The encoding is taken from the reader when possible; an InputStreamReader reports a
			// Java charset name, which MIME2Java.reverse maps back to a MIME name, and other
			// readers leave it null.
			if ( encoding == null ) {
				if ( in instanceof XReader ) {
					encoding = ((XReader)in).getEncoding();
				} else if ( in instanceof InputStreamReader ) {
					String s = ((InputStreamReader)in).getEncoding();
					encoding = MIME2Java.reverse(s);
				}
			}

			InputSource is = new InputSource(in);
			IXmlParser parser = XmlParser.getXmlParser();
			try {
				document = parser.createXmlDocument(is, false);
			} catch (SAXException e) {
				error(e);
			}
			// trim after read
			Element elem = document.getDocumentElement();
			if ( elem != null)
				XmlParser.trimNode(elem, xsd);
			if (xpathSurpport != null)
				xpathSurpport.setDocument(document);
			lastModifies = System.currentTimeMillis();
		} catch (SAXException e) {
			document = null;
			throw e;
		} catch (Exception e) {
			document = null;
			error(e);
		}
	}

	@Override
	public void submit() throws SAXException {

		// Input messages are never written back.
		if ( direction.equals("INPUT") ) return;
		// Stream-based messages are written by the caller through write(OutputStream); only the
		// others go to the document URL.
		if ( !(isStreamIO()) ) {
			URL documentURL = getDocumentURL();
			write(documentURL, false);
		}
	}

	@Override
	public void write(OutputStream out) throws SAXException {
		
		OutputStreamWriter writer = null;
		// With no configured encoding the platform default writer is used, and its name is
		// recorded in MIME form so the name passed to writeXmlDocument matches the bytes.
		if ( encoding == null ) {
			writer = new OutputStreamWriter(out); 
			String en = writer.getEncoding();
			encoding = MIME2Java.reverse(en);
		} else {
			// The configured MIME name is converted to a Java charset name; an unsupported name
			// raises INVALID_ENCODING.
			String s = MIME2Java.convert(encoding);
			try {
				writer = new OutputStreamWriter(out, s);
			} catch (UnsupportedEncodingException e) {
				error("INVALID_ENCODING", encoding);
			}
		}
		write(writer);
	}

	@Override
	public void write(Writer out) throws SAXException {

		try {
			if (document != null) {

				// XSD-driven support is told to terminate the document before it is serialized.
				if (xpathSurpport instanceof XSDXPathSurpport) {
					XSDXPathSurpport surpport = (XSDXPathSurpport) xpathSurpport;
					surpport.terminateDocument();
				}
	
				// if encoding is not yet determined
				if (encoding == null && out instanceof OutputStreamWriter) {
					encoding = MIME2Java
							.reverse(((OutputStreamWriter) out).getEncoding());
				}
				// Xerces.setEol is a static call, so this message's eol applies to the serializer
				// used next.
				Xerces.setEol(eol);
				IXmlParser parser = XmlParser.getXmlParser();
				// insert the schema's processing instructions before the root element
				Element documentElement = document.getDocumentElement();
				// Each processing instruction the schema declares goes before the root, skipped
				// when hasProcessingInstruction finds the same name and contents, so repeated
				// writes add no duplicates.
				XsdDeclNodeList nodes = (xsd != null) ? xsd.getAllDeclNode() : null;
				
				int n = (nodes != null) ? nodes.size() : 0;
				for (int i=0; i<n; i++) {
					XsdDeclNode node = nodes.elementAt(i);
					if ( node.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE ) {
						XsdPIDecl piDecl = (XsdPIDecl)node;
						if (hasProcessingInstruction(document, piDecl.getNodeName(), piDecl.getContents()))
							continue;
						ProcessingInstruction pi = 
							document.createProcessingInstruction(
								piDecl.getNodeName(), piDecl.getContents() );
						document.insertBefore(pi, documentElement);
					} 
				}
				// Only the exact lowercase "false" turns indenting off; "False" or "no" keep it
				// on.
				boolean indentFlag = true;
				String indent = getProperties().getValue(PROPERTY_INDENT);
				if(indent != null && indent.equals("false")){
					indentFlag = false;
				}
				Writer writer;
				if(indentFlag){
					writer = new BufferedWriter(out);
				}else{
					// Unindented output passes through ReplaceLFWriter with the message's eol.
					writer = new ReplaceLFWriter(new BufferedWriter(out), eol );
				}
				parser.writeXmlDocument(document, writer, encoding, indentFlag);
				// Flushes the buffered writer; the caller's writer or stream is not closed here.
				writer.flush();
			}
		} catch (Exception e) {
			error(e);
		}
	}

	@Override
	public void close() throws MessageException {
		document = null;
	}

	@Override
	public void clearDocument() {

		// Output messages lose their root element, leaving an empty document for operands to
		// refill; input messages are left as read.
		if ( direction != "INPUT" && document != null ) {
			Node node = document.getDocumentElement();
			if (node != null)
				document.removeChild(node);
			lastModifies = System.currentTimeMillis();
		}
	}

	@Override
	public boolean init() throws SAXException {

		if ( direction != "INPUT" ) {
			try {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// Namespace-aware and validating, with W3C XML Schema set as the schema language
				// through the standard JAXP attribute; the builder is only used here to reach a
				// DOMImplementation.
				dbf.setValidating(true);
				dbf.setNamespaceAware(true);
				// For schema use, not use DTD
				dbf.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaLanguage",
		            	"http://www.w3.org/2001/XMLSchema");
		         
		      	DocumentBuilder db = null;
		      	try {
		         	db = dbf.newDocumentBuilder();
		      	} catch (ParserConfigurationException ex) {
		         	System.err.println("Fail to create DocumentBuilder: " + ex.getMessage());
		         	return false;
		      	}
				DOMImplementation domimpl = db.getDOMImplementation();
				// Root element named "root" in the schema's namespace; parseOperand removes it
				// right after init through clearDocument.
				document = domimpl.createDocument(xsd.getNameSpace(), "root", null);
				lastModifies = System.currentTimeMillis();
			} catch (Exception e) {
				document = null;
				error(e);
			}

			if ( xsd != null ) {
				xpathSurpport = new XSDXPathSurpport(xsd, document);
			} else {
				xpathSurpport = new DefaultXPathSurpport(document);
			}
			// Output messages get extendable XPath support; the input branch below sets it to
			// false.
			xpathSurpport.setExtendable(true);
			isChanged = true;

		} else {

			// Input messages read their document from the document URL unless they use stream IO,
			// where the caller supplies it through read.
			if ( !(isStreamIO()) ) {
				URL documentURL = getDocumentURL();
				read(documentURL);
			}
			if ( xsd != null ) {
				xpathSurpport = new XSDXPathSurpport(xsd, document);
			} else {
				xpathSurpport = new DefaultXPathSurpport(document);
			}
			xpathSurpport.setExtendable(false);
		}
		
		initialized = true;
		return true;
	}


	/**
	 * Returns the value of the first direct text child of an element; for example <a><b/>x</a>
	 * gives "x", and a non-element or an element with no text child gives "".
	 */
	private String getNodeText(Node node) {
		if (node.getNodeType() == Node.ELEMENT_NODE) {
			for (Node current = node.getFirstChild(); current != null; current = current.getNextSibling()) {
				if (current.getNodeType() == Node.TEXT_NODE) {
					return current.getNodeValue();
				}
			}
		}
		return "";
	}


	@Override
	public ExtOperand parseOperand(Operand orient, VariableReference variables, XReader in) throws SAXException
	{
		// Runs init on the first operand and after any property or schema change, then
		// clearDocument removes the root that init created for output messages.
		if ( !initialized ) {
			if ( !init() ) {
				error("CANT_INIT_MSG", name);
			}
			clearDocument();
		}
		
	    // Variables are rebound only when a different reference object is passed.
	    if ( xpathSurpport.getVariableReference() != variables )
	        xpathSurpport.setVariableReference(variables);

		// One XPathParser is created on first use and reused for later operands.
		if ( xpathParser == null )
			xpathParser = new XPathParser();
		
		XPath xpath = xpathParser.parse(in);
		XPathOperand op = new XPathOperand(orient, xpath);

		// The reference is the orient's reference, "/", then the node path; for example "msg1"
		// with path "a/b" gives "msg1/a/b".
		String s = orient.getReference();
		s = s + "/" + xpath.getNodePathString();
		op.setReference(s);

		return op;
	}

	/**
	 * Operand that reads and writes the enclosing message's document through one XPath, sharing
	 * its xpathSurpport, encoding, name and timestamp.
	 */
	class XPathOperand extends ExtOperand {

		XPathOperand(Operand orient, Object expression) {
			super(orient, expression);
		}

		@Override
		public String getEncoding() { // get from XsdMsg
			return XsdMsg.this.encoding;
		}
		
		/**
		 * Looks up the cache entry for this path and message name; its node, when present, and its
		 * depth become the starting point for evaluation.
		 */
		private XData selectData(XData ref) throws XDataException
		{
			XPath xpath = (XPath) expression; 
			BizTranCacheNodeSet cNodeSet =
				BizTranCache.getNode(xpath.getNodePathString(xpathSurpport), XsdMsg.this.name);
			Node cNode = cNodeSet.getNode();
			try {
				// An XsdMsg starts from the cached node or else from that message's whole
				// document; DOM nodes, node lists, XNode and XNodeSet are evaluated directly;
				// other XData or objects raise CANT_TO_NODE.
				if ( ref.isObject() ) {
					Object obj = ref.objectValue();
					if ( obj instanceof XsdMsg ) {
						XNodeSet xns;
						if (cNode != null)
							xns = new XNodeSet(cNode);
						else {
							Document doc = ((XsdMsg)obj).document;
							xns = new XNodeSet(doc);
						}
						return xpath.eval(xns, xpathSurpport, cNodeSet.getDepth());
					} else if ( obj instanceof Node ) {
						return xpath.eval(
								new XNodeSet((Node)obj), xpathSurpport, cNodeSet.getDepth());
					} else if ( obj instanceof NodeList ) {
						return xpath.eval(
								new XNodeSet((NodeList)obj), xpathSurpport, cNodeSet.getDepth());
					} else if ( obj instanceof XNode ) {
						return xpath.eval((XNode)obj, xpathSurpport, cNodeSet.getDepth());
					} else if ( obj instanceof XNodeSet ) {
						return xpath.eval((XNodeSet)obj, xpathSurpport, cNodeSet.getDepth());
					} else if ( obj instanceof XData ) {
						XData.error("CANT_TO_NODE", ((XData)obj).getPrimitiveTypeName());
					} else {
						XData.error("CANT_TO_NODE", obj.getClass().getName());
					}
				} else if (ref instanceof XNode) {
					return xpath.eval((XNode)ref, xpathSurpport, cNodeSet.getDepth()); 
				} else if (ref instanceof XNodeSet) {
					return xpath.eval((XNodeSet)ref, xpathSurpport, cNodeSet.getDepth()); 
				} else {
					XData.error("CANT_TO_NODE", ref.getPrimitiveTypeName());
				}
			} catch (XDataException e) {
				// XData errors pass through unchanged; any other exception is printed and reported
				// through XData.error.
				throw e;
			} catch (Exception e) {
				e.printStackTrace();
				XData.error(e, true);
			}
			return null;
		}

		@Override
		protected XData getData(XData ref) throws XDataException
		{
			// Reads switch extension off, so selecting never creates nodes.
			xpathSurpport.setExtendable(false);
			return selectData(ref);
		}

		@Override
		protected void setData(XData ref, XData data) throws XDataException
		{
			// With createEmptyTag set to "NO", a null or empty string value writes nothing, so no
			// empty element appears.
			if ("NO".equals(createEmptyTag) && (data.stringValue() == null || data.stringValue().length() == 0)) {
				return;
			}

			// Node creation is allowed unless the message is an input; the number of source values
			// is passed as the default number before the target is selected.
			xpathSurpport.setExtendable(! (getDirection() == "INPUT"));
			xpathSurpport.setDefaultNumber(data.size());
			XData target = selectData(ref);

			XDataMultipleException exception = null;
			// The count comes from the selected target, and each target index i takes the source
			// value at the same i.
			int n = target.size();

			// The source type picks the typed setter; a failure at one index is recorded and the
			// remaining indexes are still written.
			if (data.isInteger()) {
				for (int i = 0; i < n; i++) {
					try {
						target.setValue(i, data.longValue(i));
					} catch (XDataException e) {
						if (exception != null) {
							exception.addException(e);
						} else {
							// The first failure starts the combined exception and later ones are
							// added; for example failures at indexes 1 and 3 end as one exception
							// holding two.
							exception = new XDataMultipleException(e);
						}
					}
				}
			} else if (data.isFloat()) {
				for (int i = 0; i < n; i++) {
					try {
						target.setValue(i, data.doubleValue(i));
					} catch (XDataException e) {
						if (exception != null) {
							exception.addException(e);
						} else {
							exception = new XDataMultipleException(e);
						}
					}
				}
			} else if (data.isBoolean()) {
				for (int i = 0; i < n; i++) {
					try {
						target.setValue(i, data.booleanValue(i));
					} catch (XDataException e) {
						if (exception != null) {
							exception.addException(e);
						} else {
							exception = new XDataMultipleException(e);
						}
					}
				}
			} else if (data.isDate()) {
				for (int i = 0; i < n; i++) {
					try {
						target.setValue(i, data.dateValue(i));
					} catch (XDataException e) {
						if (exception != null) {
							exception.addException(e);
						} else {
							exception = new XDataMultipleException(e);
						}
					}
				}
			} else {
				for (int i = 0; i < n; i++) {
					try {
						target.setValue(i, data.stringValue(i));
					} catch (XDataException e) {
						if (exception != null) {
							exception.addException(e);
						} else {
							exception = new XDataMultipleException(e);
						}
					}
				}
			}
			// The timestamp is updated even when some values failed.
			lastModifies = System.currentTimeMillis();

			if (exception != null) {
				throw exception;
			}
		}
	}
	
	@Override
	public String toString(){
		// Renders the current properties joined with commas.
		Properties ps = getProperties();
		return ps.toString(",");
	}

	public static void main(String[] args) {
	}
	
	@Override
	public boolean validateMessage(String mapPath){
		boolean result = false;
		// Without validate=YES the message counts as valid and nothing is parsed.
		if ( doValidate ){
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	      	dbf.setValidating(true);
	      	dbf.setNamespaceAware(true);
	      	dbf.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaLanguage",
		            "http://www.w3.org/2001/XMLSchema");
	         
	      	/*
	      	 * Checking the schema location and name space attributes in the document
	      	 */
	      	// Getting schema instance prefix from the root element's namespace declarations
	      	String prefix = null;
	      	
	      	// Check the current document has the correct prefix to map schemaURL
	      	NamedNodeMap nnm = this.document.getDocumentElement().getAttributes();
	      	
	      	// Finds the prefix bound to the XML Schema instance namespace by scanning root
	      	// attribute values; an empty local name counts as no prefix.
	      	for (int i = 0; i < nnm.getLength(); i++) {
	      		if ("http://www.w3.org/2001/XMLSchema-instance".equals(nnm.item(i).getNodeValue())) {
	      			prefix = nnm.item(i).getLocalName();
	      			if (prefix != null) {
	      				if( prefix.length() <= 0)
		      				prefix = null;
	      			}
	      			break;
	      			
	      		}
	      	}

			String slName = "schemaLocation";
			String noslName = "noNamespaceSchemaLocation";
			String xmlnsName = "xmlns";
			// Keys and URLs are paired by position and pairing stops at the shorter list; for
			// example "ns1, ns2" with "a.xsd,b.xsd" gives "ns1 a.xsd ns2 b.xsd".
			if(pluralSchemaLocation!=null && !"".equals(pluralSchemaLocation) && pluralSchemaLocationURL!=null && !"".equals(pluralSchemaLocationURL)) {
				StringBuffer sb = new StringBuffer();
				StringTokenizer pslTokenizer = new StringTokenizer(pluralSchemaLocation, ",");
				StringTokenizer pslURLTokenizer = new StringTokenizer(pluralSchemaLocationURL, ",");
				while(pslTokenizer.hasMoreTokens() && pslURLTokenizer.hasMoreTokens()) {
					sb.append(pslTokenizer.nextToken().trim());
					sb.append(" ");
					sb.append(pslURLTokenizer.nextToken().trim());
					sb.append(" ");
				}
				
				// Falls back to the conventional xsi prefix and declares it on the root.
				if(prefix == null){
					prefix = "xsi";
				}
				this.document.getDocumentElement().setAttribute(xmlnsName + ":" + prefix, "http://www.w3.org/2001/XMLSchema-instance");
				// If the key list is exactly "noNamespaceSchemaLocation", the URL text is used as
				// is; otherwise the paired list becomes schemaLocation and any no-namespace
				// attribute is removed.
				if(noslName.equals(pluralSchemaLocation)){
					this.document.getDocumentElement().setAttribute(prefix + ":" + noslName, pluralSchemaLocationURL);
				}else{
					this.document.getDocumentElement().setAttribute(prefix + ":" + slName, sb.toString().trim());
					this.document.getDocumentElement().removeAttribute(prefix + ":" + noslName);
				}
			} else {
				// Without plural settings, the existing location attributes under the found prefix
				// are checked; if neither is set, the schema's text is fed in as the schemaSource
				// so validation can still run.
				boolean hasSchemaLocation = false;
				
				// Set properly according to prefix
				if (prefix != null) {
					slName = prefix + ":" + slName;
					noslName = prefix + ":" + noslName;
				}
				
				// Check the current document has the correct prefix to map schemaLocation
				String sl = this.document.getDocumentElement().getAttribute(slName);
				String nosl = this.document.getDocumentElement().getAttribute(noslName);
				if ((sl != null && !"".equals(sl)) || (nosl != null && !"".equals(nosl))) {
					hasSchemaLocation = true;
				}
				if (!(hasSchemaLocation)) {
					// Automatically insert schemaSource attribute in order to validate though the XML does not have the appropriate XML Schema definitions.
					dbf.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaSource",
		            		new ByteArrayInputStream(xsd.toString().getBytes()));
				}
			}
	         
	      	// A builder that cannot be configured is reported as a RuntimeException.
	      	DocumentBuilder db = null;
	      	try {
	         	db = dbf.newDocumentBuilder();
	      	} catch (ParserConfigurationException ex) {
	         	throw new RuntimeException(ex);
	      	}

	      	// The handler collects the parse problems, and its result and list are read once the
	      	// parse ends.
	      	XsdErrorHandler eh = new XsdErrorHandler();
	      	db.setErrorHandler(eh);

	      	// Point user.dir at mapPath while parsing, restored afterwards
	      	String user_dir = System.getProperty("user.dir");
	      	// The system property is JVM-wide, so other threads see the changed user.dir until the
	      	// finally block restores it.
	      	try {
	      		if (mapPath != null) {
		      		File tfile = new File( mapPath );
		      		System.setProperty("user.dir", tfile.getCanonicalPath());
	      		}
	      		// The document is serialized through write(OutputStream) and reparsed, so
	      		// validation sees the same bytes, including inserted instructions and attributes.
	      		ByteArrayOutputStream baos = new ByteArrayOutputStream();
	      		write(baos);
		      	ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
		      	db.parse(bais);
	      		// Unless withxsd is YES, the instance-namespace declaration and location
	      		// attributes are removed from the root after parsing.
	      		if (!withxsd ) {
					this.document.getDocumentElement().removeAttribute(xmlnsName + ":" + prefix);
					this.document.getDocumentElement().removeAttribute(prefix + ":" + slName);
					this.document.getDocumentElement().removeAttribute(prefix + ":" + noslName);
	      		}
	      		result = eh.getResult();
	      		exceptions = eh.getExceptions();
	      	} catch (Exception ex) {
	         	// Any failure while writing or parsing becomes a RuntimeException, and user.dir is
	         	// still restored.
	         	throw new RuntimeException(ex);
	      	} finally {
		      	System.setProperty("user.dir", user_dir);
	      	}
		} else {
			result = true;
		}
		return result;
	}
	
	@Override
	public List getExceptions(){
		return exceptions;
	}
	
	@Override
	public String getExtension() {
		return EXTTYPE;
	}
	
	@Override
	public boolean doValidate(){
		return doValidate;

	}

	@Override
	public boolean isSettingIndent(){
		// Uses the same rule as write: only the exact "false" turns indenting off.
		boolean indentFlag = true;
		String indent = getProperties().getValue(PROPERTY_INDENT);
		if(indent != null && indent.equals("false")){
			indentFlag = false;
		}
		return indentFlag;
	}
	
}
