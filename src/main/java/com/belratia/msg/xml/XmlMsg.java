/*
 * Holds one XML message as a DOM document, configured through string properties and optionally
 * paired with a DTD schema that drives text trimming, optional validation, doctype and
 * processing-instruction output, and the choice of XPath support. Documents are read from a URL,
 * stream or reader, or created empty by init for non-input messages, then serialized by the write
 * methods. setProperties and setSchema clear the initialized flag, so parseOperand calls init
 * again before it parses the next XPath expression. XPathOperand evaluates parsed expressions
 * through the shared xpathSurpport and the cached node lookup, and its writes update lastModifies
 * just as reads and clears do.
 */
package com.belratia.msg.xml;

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
import com.belratia.jxp.dtd.DTDDecl;
import com.belratia.jxp.dtd.DTDDocument;
import com.belratia.jxp.dtd.DeclNode;
import com.belratia.jxp.dtd.DeclNodeList;
import com.belratia.jxp.dtd.PIDecl;
import com.belratia.jxp.dtd.XmlValidation;
import com.belratia.jxp.parser.IXmlParser;
import com.belratia.jxp.parser.XmlParser;
import com.belratia.jxp.xpath.DTDXPathSurpport;
import com.belratia.jxp.xpath.DefaultXPathSurpport;
import com.belratia.jxp.xpath.XPath;
import com.belratia.jxp.xpath.XPathParser;
import com.belratia.jxp.xpath.XPathSurpport;
import com.belratia.msg.BaseMessage;
import com.belratia.msg.MessageException;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URL;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * XmlMsg - XML message class
 */
public class XmlMsg extends BaseMessage
{
    //  tag string
    public static final String MSGTYPE = "XML";
    /**
     * Lowercase form of MSGTYPE, returned by getExtension, so it yields "xml".
     */
    private static final String EXTTYPE = MSGTYPE.toLowerCase();

    //      properties
    //  version:			version
    //  SYSTEM:				System ID
    //  withdtd:			write DTD to document
    //  withexdtd:			write EXTERNAL DTD to document
    //  validate:			do validation(YES/NO)
    //	indent:				indent, "false" disables indentation
    //	createEmptyTag:		createEmptyTag(YES/NO)
    public static final String PROPERTY_VERSION      = "version";
    /**
     * The withdtd, withexdtd and validate keys accept only YES or NO in any case; the remaining
     * keys are free-form strings where a blank value keeps the previous setting.
     */
    public static final String PROPERTY_WITHDTD      = "withdtd";
    public static final String PROPERTY_WITHEXDTD    = "withexdtd";
    public static final String PROPERTY_VALIDATE     = "validate";
    public static final String PROPERTY_PUBLICID     = "PUBLIC";
    public static final String PROPERTY_SYSTEMID     = "SYSTEM";
    public static final String PROPERTY_INDENT       = "indent";
    public static final String PROPERTY_CREATEEMPTYTAG = "createEmptyTag";

	private boolean isChanged = false;
    protected String version        = null;
    protected boolean withdtd       = false;        // write DTD to document
    protected boolean withexdtd     = false;        // write EXTERNAL DTD to document
    protected String systemid       = null;
    protected boolean doValidate    = false;
    /**
     * Schema used for trimming text nodes on read, for validation in checkMatch, for internal
     * subset and PI output in write, and to pick DTDXPathSurpport in init.
     */
    protected DTDDecl dtd           = null;
    protected Document document     = null;
    /**
     * Created on the first parseOperand call and reused for every later expression.
     */
    protected XPathParser xpathParser = null;
    /**
     * Built in init, using the DTD-aware variant whenever dtd is non-null; read and setDocument
     * repoint it at the current DOM, and XPathOperand toggles its extendable flag on each access.
     */
    protected XPathSurpport xpathSurpport;

    /**
     * Cleared by setProperties and setSchema, so the next parseOperand call runs init again.
     */
    private boolean initialized = false;
    /**
     * Epoch milliseconds, stamped after a successful read, after init creates a document, after
     * clearDocument and after each setData.
     */
    private long lastModifies   = 0;
	/**
	 * Raw indent property; only the exact lowercase string "false" turns indentation off, so
	 * "FALSE" still indents.
	 */
	protected String setIndent	= null;
	/**
	 * Compared with "NO" using case-sensitive equals in setData, so "no" still lets empty values
	 * through.
	 */
	protected String createEmptyTag= null;


	//	getMsgType
	public String getMsgType()
	{
		return MSGTYPE;
	}

    /*
     *	isReady()
     */
    public boolean isReady()
    {
        // Depends only on a document being present, not on init having run.
        return document != null;
    }

    /*
     */
    public long getLastModifies()
    {
        return lastModifies;
    }

    /*
     */
    public Properties getProperties()
    {
        // Boolean settings are rendered as YES or NO; the system id, indent and createEmptyTag
        // values are appended as stored and may be null, and version is not added here.
        Properties ps = super.getProperties();

        // withdtd
        String s = withdtd ? "YES" : "NO";
        ps.append(PROPERTY_WITHDTD, s);

        // withexdtd 
        s = withexdtd ? "YES" : "NO";
        ps.append(PROPERTY_WITHEXDTD, s);

        // system id
        ps.append(PROPERTY_SYSTEMID, systemid);

        // validation 
        s = doValidate ? "YES" : "NO";
        ps.append(PROPERTY_VALIDATE, s);

		// indent
		ps.append(PROPERTY_INDENT, setIndent);

		// createEmptyTag
		ps.append(PROPERTY_CREATEEMPTYTAG, createEmptyTag);

        return ps;
    }

    /*
     */
    public Properties getDefaultProperties()
    {
        Properties ps = super.getDefaultProperties();

        // Supplies the default "1.0" for callers that merge defaults; setProperties keeps version
        // null unless a non-blank value is given.
        ps.append(PROPERTY_VERSION, "1.0");

        return ps;
    }

    /*
     */
    public void setProperties( Properties properties ) throws MessageException
    {
        // check properties
        super.setProperties(properties);
        // Each YES/NO key defaults to NO when absent, so omitting it resets the flag to false; for
        // example "yes" sets withdtd, while "Y" is reported as INVALID_PARAM together with the key
        // name and value.
        String s;

        // version 
        s = properties.getValue(PROPERTY_VERSION);
        if ( s != null && s.trim().length() > 0 )
            version = s;

        // withdtd 
        s = properties.getValue(PROPERTY_WITHDTD, "NO");
        if ( s.equalsIgnoreCase("YES") )
            withdtd = true;
        else if ( s.equalsIgnoreCase("NO") )
            withdtd = false;
        else
            MessageException.error( "INVALID_PARAM", new Object[]{PROPERTY_WITHDTD, s}, null );

        // withexdtd 
        s = properties.getValue(PROPERTY_WITHEXDTD, "NO");
        if ( s.equalsIgnoreCase("YES") )
            withexdtd = true;
        else if ( s.equalsIgnoreCase("NO") )
            withexdtd = false;
        else
            MessageException.error( "INVALID_PARAM", new Object[]{PROPERTY_WITHEXDTD, s}, null );

        // system id
        s = properties.getValue(PROPERTY_SYSTEMID);
        if ( s != null && s.trim().length() > 0 )
            systemid = s;

        // validate 
        s = properties.getValue(PROPERTY_VALIDATE, "NO");
        if ( s.equalsIgnoreCase("YES") )
            doValidate = true;
        else if ( s.equalsIgnoreCase("NO") )
            doValidate = false;
        else
            MessageException.error( "INVALID_PARAM", new Object[]{PROPERTY_VALIDATE, s}, null );

		// indent
		s = properties.getValue(PROPERTY_INDENT);
		if ( s != null && s.trim().length() > 0 )	setIndent = s;

		// createEmptyTag
		s = properties.getValue(PROPERTY_CREATEEMPTYTAG);
		if ( s != null && s.trim().length() > 0 )	createEmptyTag = s;

		// Forces the next parseOperand to rebuild the document and XPath support under the new
		// settings.
		initialized = false;
    }

    /*
     * BaseMessage#getSchema()
     */
    public Object getSchema()
    {
        return dtd;
    }

    /*
     * BaseMessage#setSchema(Object)
     */
    public void setSchema(Object dtd) throws MessageException
    {
        // Any object that is not a DTDDecl, including null, clears the schema; for null, the error
        // receives a null class name.
        if ( dtd instanceof DTDDecl )
            this.dtd = (DTDDecl)dtd;
        else
        {
            this.dtd = null;
            MessageException.error( "CANT_CAST_SCHEMA",
                   new Object[]{ dtd == null ? null : dtd.getClass().getName(), getMsgType()}, null );
        }
        initialized = false;
    }

    /*
     */
    public void readSchema(Reader in) throws MessageException
    {
        try
        {
            // A plain Reader is wrapped with XReader.createReader before the DTD parser reads it.
            XReader reader;
            if ( in instanceof XReader )
                reader = (XReader) in;
            else
                reader = XReader.createReader(in);

            DTDDocument dtd = new DTDDocument( getMsgName() );
            dtd.parseDTDDecl( reader );

            // set a default encoding if property not set encoding
            if ( encoding == null )
                encoding = dtd.getEncoding();

            this.dtd = dtd;
        }
        catch ( Exception e )
        {
            // On any failure the schema is dropped, so later trimming, validation and writes see
            // no DTD.
            this.dtd = null;
            MessageException.error( null, new Object[0], e, null );
        }
    }

    /*
     */
    public void writeSchema(Writer out) throws MessageException
    {
        try
        {
            // A parsed DTDDocument is written with writeEx(out, true); any other DTDDecl goes
            // through its plain write(out).
            if ( dtd instanceof DTDDocument )
            {
                DTDDocument dtdDoc = (DTDDocument)dtd;
                dtdDoc.writeEx(out, true);
            }
            else
            {
                dtd.write(out);
            }
        }
        catch ( Exception e )
        {
            MessageException.error( null, new Object[0], e, null );
        }
    }

    /*
     */
    public Object getDocument()
    {
        return document;
    }

    /*
     */
    public void setDocument(Object document) throws SAXException
    {
        // Keeps the XPath support pointed at the new DOM so later operands evaluate against it.
        if ( document instanceof Document )
        {
            this.document = (Document)document;
            if ( xpathSurpport != null )
                xpathSurpport.setDocument( this.document );
        }
        else
        {
            this.document = null;
            error( "CANT_CAST_DOM",
                   new Object[]{ document.getClass().getName(), getMsgType() } );
        }
    }

    /*
     */
    public void read(URL url) throws SAXException
    {
        // A null URL leaves the current document untouched.
        if ( url == null )		return;
  
		try
		{
			InputSource is;

			//	set encoding
			if ( encoding == null )
			{
				is = XReader.createInputSource(url,false);
				encoding = is.getEncoding();
			}
			else
			{
				is = new InputSource( XReader.createReader(url.openStream(),encoding) );
				is.setSystemId( url.toString() );
			}

			IXmlParser parser = XmlParser.getXmlParser();
			try
			{
				document = parser.createXmlDocument( is , false );
			}
			catch ( SAXException err )
			{
				error(err);
			}

			// trim text nodes in the document
			Element elem = document.getDocumentElement();
			// Trimming is passed the DTD, which may be null.
			if ( elem != null )	XmlParser.trimNode(elem, dtd);

			// check dtd and document
			checkMatch();

			if ( xpathSurpport != null )
				xpathSurpport.setDocument( document );

			// Stamped only after parsing, trimming and validation all succeed.
			lastModifies = System.currentTimeMillis();
  		}
  		catch ( SAXException e1 )
  		{
  			// Any failure leaves document null, so isReady reports false; SAX errors are rethrown
  			// unchanged and other exceptions go through error.
  			document = null;
  			throw e1;
  		}
  		catch ( Exception e )
  		{
  			document = null;
  			error(e);
  		}
    }

    /*
     */
    public void read( InputStream in ) throws SAXException
    {
		try
		{
			// The configured encoding, possibly null, is passed in, and a detected encoding is
			// adopted only when none was configured.
			InputSource is = XReader.createInputSource( encoding , in , false , null );

			//	set encoding
			if ( encoding == null )
				encoding = is.getEncoding();

			IXmlParser parser = XmlParser.getXmlParser();
			try
			{
				document = parser.createXmlDocument( is , false );
			}
			catch ( SAXException err )
			{
				error(err);
			}

			// trim text nodes in the document
			Element elem = document.getDocumentElement();
			if ( elem != null )	XmlParser.trimNode(elem, dtd);

			// check dtd and document
			checkMatch();

			if ( xpathSurpport != null )
				xpathSurpport.setDocument( document );

			lastModifies = System.currentTimeMillis();
  		}
  		catch ( SAXException e1 )
  		{
  			document = null;
  			throw e1;
  		}
  		catch ( Exception e )
  		{
  			document = null;
  			error(e);
  		}
    }

    /*
     */
    public void read( Reader in ) throws SAXException
    {
		try
		{
            // check in stream to have a specification of encoding
            if ( encoding == null )
            {
                if ( in instanceof XReader )
                {
                    encoding = ((XReader)in).getEncoding();
                }
                else if ( in instanceof InputStreamReader )
                {
                    InputStreamReader isr = (InputStreamReader)in;
                  String s = isr.getEncoding();
                    encoding = MIME2Java.reverse(s);
                }
            }

			// No system id is set here, unlike the URL variant.
			InputSource is = new InputSource( in );

			IXmlParser parser = XmlParser.getXmlParser();
			try
			{
				document = parser.createXmlDocument( is , false );
			}
			catch ( SAXException err )
			{
				error(err);
			}

			// trim text nodes in the document
			Element elem = document.getDocumentElement();
			if ( elem != null )	XmlParser.trimNode(elem, dtd);

			// check dtd and document
			checkMatch();

			if ( xpathSurpport != null )
				xpathSurpport.setDocument( document );

			lastModifies = System.currentTimeMillis();
  		}
  		catch ( SAXException e1 )
  		{
  			document = null;
  			throw e1;
  		}
  		catch ( Exception e )
  		{
  			document = null;
  			error(e);
  		}
    }

    /*
     */
    public void checkMatch() throws SAXException
    {
        if ( dtd == null || document == null ) return;

        if ( doValidate )
        {
            // Validation problems are reported through the message's handler.
            XmlValidation val = new XmlValidation(dtd, document, handler);
            val.parse();
        }
    }

    /*
     */
    public void submit() throws SAXException
    {
        // Input messages and stream-based messages are never written back to the document URL.
        if ( direction.equals( "INPUT" ) ) return;
        if ( isStreamIO() ) return;

        URL url = getDocumentURL();

        write( url, false );
    }

    /*
     */
    public void write(OutputStream out) throws SAXException
    {
        OutputStreamWriter writer = null;

        // set default encoding
        if ( encoding == null )
        {
            writer = new OutputStreamWriter(out);
            String en = writer.getEncoding();
            encoding = MIME2Java.reverse(en);
        }
        else    // translate java encoding
        {
            String s = MIME2Java.convert(encoding);
            try
            {
                writer = new OutputStreamWriter(out,s);
            }
            catch ( UnsupportedEncodingException e )
            {
                error( "INVALID_ENCODING", encoding );
            }
        }

        write( writer );
    }

    /*
     */
    public void write(Writer out) throws SAXException
    {
        try
        {
            if ( document != null )
            {
				// DTD-aware support gets terminateDocument before serialization; default support
				// does not.
				if ( xpathSurpport instanceof DTDXPathSurpport)
				{
					DTDXPathSurpport surpport = (DTDXPathSurpport) xpathSurpport;
				 	surpport.terminateDocument();
				}

				// set a default encoding if property not set encoding
				// reset with writer class
				if ( ( encoding == null ) && ( out instanceof OutputStreamWriter ) )
				{
					OutputStreamWriter w = (OutputStreamWriter)out;
					String en = w.getEncoding();
					encoding = MIME2Java.reverse(en);
				}

                IXmlParser parser = XmlParser.getXmlParser();

                // write external DTD reference
                if ( withexdtd )
                {
                    parser.setDoctype(document, null, systemid, null);
                }

                // write internal DTD subset
                if ( withdtd )
                {
                    StringWriter sw = new StringWriter();
                    dtd.write(sw, false);
                    sw.flush();
                    String internalSubset = sw.toString();
                    parser.setDoctype(document, null, null, internalSubset);
                    sw.close();
                }

                Element documentElement = document.getDocumentElement();

                // write PI nodes
                DeclNodeList nodes = ( dtd != null ) ? dtd.getAllDeclNode() : null;
                int n = ( nodes != null ) ? nodes.size() : 0;
                for ( int i = 0; i < n; i++ )
                {
                    DeclNode node = nodes.elementAt(i);
                    if ( node.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE )
                    {
                        PIDecl piDecl = (PIDecl) node;
                        if ( hasProcessingInstruction( document, piDecl.getNodeName(), piDecl.getContents() ) )
                            continue;
                        ProcessingInstruction pi = document.createProcessingInstruction(piDecl.getNodeName(), piDecl.getContents());
                        document.insertBefore(pi, documentElement);
                    }
                }

				//		indent
				boolean indentFlag = true;
				// Same rule as isSettingIndent: only the exact value "false" disables indentation.
				String indent = getProperties().getValue(PROPERTY_INDENT);
				if ( indent != null && indent.equals("false") ) indentFlag = false;

				Writer writer;
				if ( indentFlag )
				{
                	writer = new BufferedWriter(out);
				}
				else
				{
					// Without indentation, output also passes through ReplaceLFWriter using the
					// message's eol.
					writer = new ReplaceLFWriter( new BufferedWriter(out), eol );
				}
                parser.writeXmlDocument( document, writer, encoding, indentFlag );
				// The buffered wrapper must be flushed or output stays in its buffer; the caller's
				// writer is not closed.
				writer.flush();
            }
        }
        catch ( Exception e )
        {
            // With no document, nothing is written and no error is raised.
            error(e);
        }
    }

    /*
     */
    public void close() throws MessageException
    {
        // Only the DOM reference is dropped; xpathSurpport still holds the previous document until
        // init or setDocument runs.
        document = null;
    }

    /*
     * BaseMessage#clearDocument()
     */
    public void clearDocument()
    {
        // Only the root element is removed, so a doctype or processing instructions already in the
        // document remain.
        if ( direction != "INPUT" && document != null )
        {
            // remove all nodes
            Node node = document.getDocumentElement();
            if ( node != null )
                document.removeChild( node );
            lastModifies = System.currentTimeMillis();
        }
    }

    /*
     */
    public boolean init() throws SAXException
    {

        // Input messages read from the document URL unless stream-based and get non-extendable
        // XPath support; other directions start from an empty DOM with extendable support.
        if ( direction == "INPUT" )
        {
            if ( ! isStreamIO() )
            {
                URL url = getDocumentURL();
                read( url );
            }

            // create XPath surpport
            if ( dtd != null )
                xpathSurpport = new DTDXPathSurpport( dtd, document );
            else
                xpathSurpport = new DefaultXPathSurpport( document );

            // Stays off for input messages; getData also turns it off before each read.
            xpathSurpport.setExtendable(false);
        }
        else	// OUTPUT or INOUT
        {
            //  create document
            try
            {
                IXmlParser parser = XmlParser.getXmlParser();
                document = parser.createXmlDocument();
                lastModifies = System.currentTimeMillis();
            }
            catch ( Exception e )
            {
                document = null;
                error(e);
            }

            // create XPath surpport
            if ( dtd != null )
                xpathSurpport = new DTDXPathSurpport( dtd, document );
            else
                xpathSurpport = new DefaultXPathSurpport( document );

            // Extendable support lets setData select targets in a document that starts empty.
            xpathSurpport.setExtendable(true);

            isChanged = true;
        }

        initialized = true;
        // Always returns true, so parseOperand's CANT_INIT_MSG branch is reached only when init
        // itself throws.
        return true;
    }

    /*
     */
    private String getNodeText( Node node )
    {
        if ( node.getNodeType() == Node.ELEMENT_NODE )
        {
            Node cnode = node.getFirstChild();

            while ( cnode != null )
            {
                if ( cnode.getNodeType() == Node.TEXT_NODE )
                {
                    return cnode.getNodeValue();
                }
                cnode = cnode.getNextSibling();
            }
        }
        return "";
    }

    /*
     * BaseMessage#parseOperand(Operand, VariableReference, XReader)
     */
    public ExtOperand parseOperand(Operand orient, VariableReference variables, XReader in) throws SAXException
    {
        // initialize
        if ( ! initialized && ! init() )
            error( "CANT_INIT_MSG", name );

        // set specific variable reference
        if ( xpathSurpport.getVariableReference() != variables )
            xpathSurpport.setVariableReference( variables );

        // create XPathParser and parse the statement
        if ( xpathParser == null )
        {
            xpathParser = new XPathParser();
        }

        XPath xpath = xpathParser.parse( in );

        // create ExtOperand for XPath
        XPathOperand op = new XPathOperand(orient, xpath);

        // set reference
        String s = orient.getReference();
        // The reference joins the orient reference and the node path, so "msg" with path
        // "order/id" gives "msg/order/id".
        s += "/" + xpath.getNodePathString();
        op.setReference(s);

        return op;
    }


    /*
     * XPathOperand
     */
    class XPathOperand extends ExtOperand
    {
        /*
         */
        XPathOperand( Operand orient, Object expression )
        {
            super( orient, expression );
        }

        /*
         * ExtOperand#getEncoding()
         */
        public String getEncoding()
        {
            // Reports the enclosing message's current encoding, which can change after reads or
            // writes.
            return XmlMsg.this.encoding;
        }

        /*
         */
        private XData selectData(XData ref) throws XDataException
        {
            // The node path is resolved against the current variables by xpathSurpport, then
            // looked up in BizTranCache under this message's name; the returned depth is passed to
            // every evaluation.
            XPath xpath = (XPath)expression;

            // resolve node path string if node path has a variable reference
            BizTranCacheNodeSet cNodeSet = BizTranCache.getNode( xpath.getNodePathString(xpathSurpport), XmlMsg.this.name );
            Node cNode = cNodeSet.getNode();

            try
            {
                // select data
                if ( ref.isObject() )
                {
                    XNodeSet xns;
                    Object obj = ref.objectValue();
                    
                    // For an XmlMsg reference, a cached node becomes the context when one exists;
                    // otherwise evaluation starts at that message's document.
                    if ( obj instanceof XmlMsg )
                    {
                        if ( cNode != null )
                            xns = new XNodeSet(cNode);
                        else
                        {
                            Document doc = ((XmlMsg)obj).document;
                            xns = new XNodeSet(doc);
                        }
                        return xpath.eval(xns, xpathSurpport, cNodeSet.getDepth() );
                    }
                    else if ( obj instanceof Node )
                        return xpath.eval(new XNodeSet( (Node)obj ), xpathSurpport, cNodeSet.getDepth() );
                    else if ( obj instanceof NodeList )
                        return xpath.eval(new XNodeSet( (NodeList)obj ), xpathSurpport, cNodeSet.getDepth() );
                    else if ( obj instanceof XNode )
                        return xpath.eval( (XNode)obj, xpathSurpport, cNodeSet.getDepth() );
                    else if ( obj instanceof XNodeSet )
                        return xpath.eval( (XNodeSet)obj, xpathSurpport, cNodeSet.getDepth() );
                    else if ( obj instanceof XData ) {
                        // Primitive data and unknown object types cannot act as context nodes and
                        // are reported as CANT_TO_NODE.
                        XData.error( "CANT_TO_NODE", ((XData)obj).getPrimitiveTypeName() );
                        return null;
                    }
                    else {
                        XData.error( "CANT_TO_NODE", obj.getClass().getName() );
                        return null;
                    }
                }
                else if ( ref instanceof XNode )
                    return xpath.eval( (XNode)ref, xpathSurpport, cNodeSet.getDepth() );
                else if ( ref instanceof XNodeSet )
                    return xpath.eval( (XNodeSet)ref, xpathSurpport, cNodeSet.getDepth() );
                else
                {
                    XData.error( "CANT_TO_NODE", ref.getPrimitiveTypeName() );
                    return null;
                }
            }
            catch( XDataException e1 )
            {
                throw e1;
            }
            catch( Exception e2 )
            {
                // XDataException passes through unchanged; any other exception is reported through
                // XData.error with the flag true.
                XData.error(e2,true);
                return null;
            }
        }

        /*
         * ExtOperand#getData(XData)
         */
        protected XData getData(XData ref) throws XDataException
        {
            // Reads always run with extension off, whatever setData left in place.
            xpathSurpport.setExtendable(false);
            return selectData(ref);
        }

        /*
         * ExtOperand#setData(XData)
         */
        protected void setData(XData ref, XData data) throws XDataException
        {
			// skip empty values when empty tags are not wanted
			if ( "NO".equals(createEmptyTag) &&
					(data.stringValue() == null || data.stringValue().length() == 0) )
			{
				return;
			}

            boolean b = XmlMsg.this.getDirection() != "INPUT";
            // Extension is allowed for any non-input direction, and the default number is set from
            // data.size() before selection.
            xpathSurpport.setExtendable( b );
            xpathSurpport.setDefaultNumber(data.size());

            XData target = selectData(ref);
            XDataMultipleException exception = null;

            // The loop count comes from the selected target, not from the data, and the setter is
            // chosen by the data's type in the order integer, float, boolean, date, then string.
            int n = target.size();
            if ( data.isInteger() )
            {
                for (int i=0; i<n; i++)
                {
                    try {
                        target.setValue(i, data.longValue(i) );
                    } catch ( XDataException e ) {
                        // Failures are collected per index rather than stopping, so if index 1 of
                        // three fails, indices 0 and 2 are still set and one exception holding
                        // that failure is thrown.
                        if ( exception != null )
                            exception.addException(e);
                        else
                            exception =  new XDataMultipleException(e);
                    }
                }
            }
            else if ( data.isFloat() )
            {
                for (int i=0; i<n; i++)
                {
                    try {
                        target.setValue(i, data.doubleValue(i) );
                    } catch ( XDataException e ) {
                        if ( exception != null )
                            exception.addException(e);
                        else
                            exception =  new XDataMultipleException(e);
                    }
                }
            }
            else if ( data.isBoolean() )
            {
                for (int i=0; i<n; i++)
                {
                    try {
                        target.setValue(i, data.booleanValue(i) );
                    } catch ( XDataException e ) {
                        if ( exception != null )
                            exception.addException(e);
                        else
                            exception =  new XDataMultipleException(e);
                    }
                }
            }
            else if ( data.isDate() )
            {
                for (int i=0; i<n; i++)
                {
                    try {
                        target.setValue(i, data.dateValue(i) );
                    } catch ( XDataException e ) {
                        if ( exception != null )
                            exception.addException(e);
                        else
                            exception =  new XDataMultipleException(e);
                    }
                }
            }
            else
            {
                for (int i=0; i<n; i++)
                {
                    try {
                        target.setValue(i, data.stringValue(i) );
                    } catch ( XDataException e ) {
                        if ( exception != null )
                            exception.addException(e);
                        else
                            exception =  new XDataMultipleException(e);
                    }
                }
            }

            // Stamped even when some indices failed, before the collected exception is thrown.
            lastModifies = System.currentTimeMillis();

            if ( exception != null )
                throw exception;
        }
    }

    /*
     * Object#toString()
     */
    public String toString()
    {
        // Lists the current properties joined with commas.
        Properties ps = getProperties();
        return ps.toString(",");
    }

    /*
     *
     */
    public static void main( String args[] )
    {
    }

	public String getExtension()
	{
		return EXTTYPE;
	}

	public boolean isSettingIndent()
	{
		// Same rule as write: indentation is on unless the indent property is exactly "false".
		boolean indentFlag = true;
		String indent = getProperties().getValue(PROPERTY_INDENT);
		if ( indent != null && indent.equals("false") )
			indentFlag = false;

		return	indentFlag;
	}
}
