/*
 * Abstract base for a named message document that is read or written as INPUT, OUTPUT or APPEND.
 * setProperties fills the name, direction, encoding, URL and line separator; the URL resolution,
 * stream reading and locked file writing in this class all depend on those values, so
 * setProperties must run first. Subclasses provide the schema, document, parsing and stream
 * read/write. Errors and warnings go to an optional SAX ErrorHandler, or else are thrown or
 * printed. The class also exposes itself as an XDataViewer tree of properties, schema and
 * document.
 */
package com.belratia.msg;

import com.belratia.common.gui.FileFilterEx;
import com.belratia.common.io.Debug;
import com.belratia.common.io.FileEx;
import com.belratia.common.io.MIME2Java;
import com.belratia.common.io.XReader;
import com.belratia.common.lang.BaseDataViewer;
import com.belratia.common.lang.ExtOperand;
import com.belratia.common.lang.ExtOperandParser;
import com.belratia.common.lang.MessageCatalog;
import com.belratia.common.lang.Operand;
import com.belratia.common.lang.Variable;
import com.belratia.common.lang.VariableReference;
import com.belratia.common.lang.XData;
import com.belratia.common.lang.XDataException;
import com.belratia.common.lang.XDataMultipleException;
import com.belratia.common.lang.XDataViewer;
import com.belratia.common.lang.XNode;
import com.belratia.common.lang.XNodeSet;
import com.belratia.common.lang.XObject;
import com.belratia.common.util.Properties;
import com.belratia.jxp.dtd.DeclNode;
import com.belratia.jxp.dtd.DeclNodeList;
import com.belratia.jxp.dtd.SchemaDecl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.List;

import javax.swing.filechooser.FileFilter;

import org.apache.commons.lang.time.StopWatch;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * XMLドキュメントを操作するクラス SAXをベースに実装する
 */
public abstract class BaseMessage implements ExtOperandParser, XDataViewer {
  /**
   * A catalog shared with MessageException; warning and error use it to turn a message key and
   * arguments into text.
   */
  public static MessageCatalog msgCatalog = MessageException.msgCatalog;

  /**
   * setProperties stores these exact constant instances, which is why write can compare direction
   * to APPEND with ==.
   */
  public static final String INPUT = "INPUT";

  public static final String OUTPUT = "OUTPUT";

  public static final String APPEND = "APPEND";

  public static final String PROPERTY_NAME = "name";

  public static final String PROPERTY_TYPE = "type";

  public static final String PROPERTY_DIRECTION = "direction";

  public static final String PROPERTY_ENCODING = "encoding";

  public static final String PROPERTY_URL = "url";

  public static final String PROPERTY_CONNECT = "connect";

  public static final String PROPERTY_LINESEPARATOR = "lineSeparator";
  /**
   * Milliseconds that write keeps retrying the file lock, polling every 500 ms.
   */
  public static final long TIMEOUT_VALUE_WRITE = 60000;

  /**
   * lineSeparator values after upper-casing; any other value maps to CRLF.
   */
  public static final String EOL_CRLF = "CRLF";
  public static final String EOL_LF = "LF";
  public static final String EOL_AUTO = "AUTO";
  
  /**
   * Line ending chosen by setEol: the configured separator for OUTPUT, the platform separator for
   * every other direction.
   */
  public String eol;
  public void setEol (){
	if(OUTPUT.equals(direction)){
		// lineSeparator is null until setProperties runs, and a switch on a null String throws
		// NullPointerException, so for OUTPUT setProperties must come first.
		eol =  getLineSeparatorChar();
	}else{
	    String temp = "\n";
	    try {
	        // If reading the property is denied, temp keeps "\n".
	        temp = System.getProperty("line.separator", "\n");
	    } catch (SecurityException e) {
				// fall back to "\n"
	    }
	    eol = temp;
	}
  }


  /**
   * For example, "lf" in the properties is upper-cased by setProperties to "LF" and gives "\n";
   * "AUTO" gives the platform separator, or "\r\n" if access to it is denied.
   */
  private String getLineSeparatorChar(){
	switch(lineSeparator){
		case EOL_CRLF :
			return "\r\n";
		case EOL_LF : 
			return "\n";
		case EOL_AUTO :
		    try {
		        return  System.getProperty("line.separator", "\n");
		    } catch (SecurityException e) {
					// fall back to CRLF
		    }
		
			return "\r\n";
		default : 
			return "\r\n";
	}
  }
  
  /**
   * -1 until setOrder is called.
   */
  protected int order = -1;

  protected String name = null;

  protected String direction = null;

  protected String url = null;

  protected String encoding = null;

  protected int firstLine;

  protected int totalLines;

  protected Properties params = null;

  /**
   * Base that getDocumentURL uses to resolve a relative url.
   */
  protected String baseUrl = null;

  /**
   * When null, error throws and warning prints through Debug.
   */
  protected ErrorHandler handler = null;

  protected String lineSeparator = null;

  public int getFirstLine() {
    return this.firstLine;
  }

  public int getTotalLines() {
    return this.totalLines;
  }
  
  public void setFirstLine(int value){
	  firstLine  = value;
  }
  public void setTotalLines(int value){
	  totalLines = value;
  }

  public String getMsgName() {
    return this.name;
  }

  public String getMsgEncoding() {
    return this.encoding;
  }

  public void setMsgEncoding(String encoding) {
    this.encoding = encoding;
  }

  public void setBaseUrl(String baseUrl) {
    this.baseUrl = baseUrl;
  }

  /**
   * Returns null when no url is set or every conversion fails; a baseUrl that cannot be parsed is
   * ignored.
   */
  public URL getDocumentURL() {
    if (this.url == null) {
      return null;
    }

    URL baseUri = null;
    if (this.baseUrl != null) {
      try {
        baseUri = new URL(this.baseUrl);
      } catch (MalformedURLException ex) {
      }
    }

    URL uri = null;
    try {
      uri = new URL(this.url);
    } catch (MalformedURLException ex) {
      // url is not a URL, so it is treated as a file path. With baseUrl "file:/work/maps/" and url
      // "out/a.xml", the result is file:/work/maps/out/a.xml; an absolute path, or any path with
      // no usable base, goes through File.toURL.
      File file = new File(this.url);
      try {
        if (!file.isAbsolute() && baseUri != null) {
          uri = new URL(baseUri, file.getPath());
        } else {
          uri = file.toURL();
        }
      } catch (MalformedURLException exx) {
      }
    }
    return uri;
  }

  public javax.swing.filechooser.FileFilter getDocumentFileFilter() {
    return new FileFilterEx(
        new String[] { "xml" },
        "XML Files");
  }

  public String getDirection() {
    return this.direction;
  }

  /**
   * With no url, or only blanks, the message is read or written through streams the caller
   * supplies.
   */
  public boolean isStreamIO() {
    if (this.url != null && this.url.trim().length() > 0) {
      return false;
    }
    return true;
  }

  public int getOrder() {
    return this.order;
  }

  public void setOrder(int order) {
    this.order = order;
  }

  public abstract String getMsgType();

  public abstract boolean isReady();

  /**
   * 最終更新日を取得する
   */
  public abstract long getLastModifies();

  public abstract Object getSchema();

  public abstract void setSchema(Object schema) throws MessageException;

  public abstract void readSchema(Reader r) throws MessageException;

  public abstract void writeSchema(Writer w) throws MessageException;

  public abstract Object getDocument();

  public abstract void setDocument(Object document) throws SAXException;

  public Properties getDefaultProperties() {
    Properties ps = new Properties();
    // For a message type "XML" the default name is "NewXML_Msg".
    ps.append(PROPERTY_NAME, "New" + getMsgType() + "_Msg");
    ps.append(PROPERTY_TYPE, getMsgType());
    ps.append(PROPERTY_DIRECTION, "INPUT");
    String code = MIME2Java.getDefaultStandardEncoding();
    ps.append(PROPERTY_ENCODING, code);
    return ps;
  }

  public Properties getProperties() {
    Properties ps = new Properties();
    ps.append(PROPERTY_NAME, this.name);
    ps.append(PROPERTY_TYPE, getMsgType());
    ps.append(PROPERTY_DIRECTION, this.direction);
    // url and encoding appear only when they are set, so the viewer's property count varies.
    if (this.url != null) {
      ps.append(PROPERTY_URL, this.url);
    }
    if (this.encoding != null) {
      ps.append(PROPERTY_ENCODING, this.encoding);
    }
    return ps;
  }

  /**
   * Each failed check is reported through MessageException.error with a catalog key: a missing
   * name, a name that fails isName, an unknown direction, or an encoding that MIME2Java.convert
   * cannot map.
   */
  public void setProperties(Properties ps) throws MessageException {
    String s;
    this.name = ps.getValue(PROPERTY_NAME);
    // Check for only directly defined name
    if (this.name == null) {
      MessageException.error(
          "NEED_MSGNAME",
          new Object[] {},
          null);
    } else {
      if (!BaseMessage.isName(this.name)) {
        MessageException.error(
            "INVALID_MSGNAME",
            this.name,
            null);
      }
    }

    // Direction is case-insensitive and defaults to INPUT; "append" becomes the APPEND constant
    // itself.
    s = ps.getValue(PROPERTY_DIRECTION, "INPUT").toUpperCase();
    if (s.equals(INPUT)) {
      this.direction = INPUT;
    } else if (s.equals(OUTPUT)) {
      this.direction = OUTPUT;
    } else if (s.equals(APPEND)) {
      this.direction = APPEND;
    } else {
      MessageException.error(
          "INVALID_PARAM",
          new Object[] { PROPERTY_DIRECTION, s },
          null);
    }

    this.encoding = ps.getValue(PROPERTY_ENCODING, null);
    if (this.encoding != null) {
      if (MIME2Java.convert(this.encoding) == null) {
        MessageException.error(
            "INVALID_PARAM",
            new Object[] { PROPERTY_ENCODING, this.encoding },
            null);
      }
    }

    // url is stored without checks and is resolved later by getDocumentURL.
    this.url = ps.getValue(PROPERTY_URL, null);
    
    this.lineSeparator = ps.getValue(PROPERTY_LINESEPARATOR, EOL_CRLF).toUpperCase();
  }

  /**
   * Evaluates a path expression against this message through the subclass's parseOperand. A
   * one-node result becomes a single XNode that keeps its type declaration, and an empty node set
   * becomes XNULL.
   */
  public XData getDocumentData(String xpath, VariableReference variables)
      throws SAXException {
    XReader reader = XReader.createReader(new StringReader(xpath));
    // The message is bound as a variable under its own name, so the expression can refer to it.
    Variable orient = new Variable(getMsgName(), new XObject(this));
    ExtOperand opt = parseOperand(orient, variables, reader);
    XData data = opt.getData();
    if (data instanceof XNodeSet) {
      if (data.size() == 1) {
        XNodeSet dd = (XNodeSet) data;
        XNode node = new XNode(dd.nodeValue());
        node.setTypeDecl(dd.getTypeDecl());
        data = node;
      } else if (data.size() == 0) {
        data = XData.XNULL;
      }
    }

    int type = data.getType();
    int type1 = data.getPrimitiveType();
    // If the declared type differs from the primitive type, the value is cast to the primitive
    // type before it is returned.
    if (type != type1) {
      return data.castToType(type1);
    }
    return data;
  }

  public void setPrameters(Properties params) {
    this.params = params;
  }

  public abstract boolean init() throws SAXException;

  public abstract void submit() throws SAXException;

  /**
   * A null url does nothing. A SAXException from read passes through, and any other failure, such
   * as openStream failing, goes to error(Exception), which rethrows it wrapped in a SAXException.
   * The stream is closed in every case.
   */
  public void read(URL url) throws SAXException {
    if (url == null) {
      return;
    }
    InputStream in = null;
    try {
      in = url.openStream();
      read(in);
    } catch (SAXException e) {
      throw e;
    } catch (Exception e) {
      error(e);
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (Exception e) {
        }
      }
    }
  }

  public abstract void read(InputStream in) throws SAXException;

  public abstract void read(Reader r) throws SAXException;

  public abstract void write(OutputStream out) throws SAXException;

  public abstract void write(Writer r) throws SAXException;

  /**
   * A file URL is written through a FileOutputStream under an exclusive lock; any other URL is
   * written through a URLConnection's output stream. Failures end up as SAXException through
   * error(Exception), including the lock timeout.
   */
  public void write(URL url, boolean postscriptFlag) throws SAXException {
    if (url == null) {
      return;
    }
    FileChannel fc = null;
    FileLock lock = null;
    FileOutputStream out = null;
    try {
      String fileName = FileEx.urlToFile(url);
      if (fileName != null) {
        File file = new File(fileName);
        // APPEND always appends; otherwise postscriptFlag decides between appending and
        // truncating.
        if (this.direction == APPEND) {
          out = new FileOutputStream(file.getPath(), true);
        } else {
          out = new FileOutputStream(file.getPath(), postscriptFlag);
        }
      } else {
        URLConnection connection = url.openConnection();
        connection.setDoOutput(true);
        OutputStream cout = connection.getOutputStream();
        try {
          write(cout);
        } finally {
          cout.close();
        }
        // Reading the response code makes the HTTP exchange complete before this method returns.
        if (connection instanceof HttpURLConnection) {
          ((HttpURLConnection) connection).getResponseCode();
        }
        return;
      }

      // wait for the file lock, giving up after TIMEOUT_VALUE_WRITE ms
      fc = out.getChannel();
      // tryLock returns null while another program holds the lock, so the loop retries every 500
      // ms for up to 60 s.
      lock = fc.tryLock();
      StopWatch sw = new StopWatch();
      sw.start();
      while (lock == null) {
        if (sw.getTime() >= TIMEOUT_VALUE_WRITE) {
          if (fc != null) {
            fc.close();
            // fc is cleared so the finally block does not close it a second time.
            fc = null;
          }
          throw new IOException();
        }
        Thread.sleep(500L);
        lock = fc.tryLock();
      }
      write(out);
    } catch (SAXException e) {
      throw e;
    } catch (Exception e) {
      error(e);
    } finally {
      // Cleanup failures are ignored, so they cannot hide an exception already being thrown.
      try {
        if (out != null) {
          out.close();
        }
        if (lock != null) {
          lock.release();
        }
        if (fc != null) {
          fc.close();
        }
      } catch (Exception e) {
      }
    }
  }

  public abstract void clearDocument();

  public abstract void close() throws SAXException;

  public void setErrorHandler(ErrorHandler handler) {
    this.handler = handler;
  }

  /**
   * The catalog formats the key and arguments; with no handler the text is only printed, and this
   * method itself throws nothing.
   */
  public void warning(String msg, Object[] args) throws SAXException {
    String fmsg = BaseMessage.msgCatalog.getMessage(msg, args);
    MessageException e;
    if (this.handler != null) {
      e = new MessageException(fmsg, null);
      handler.warning(e);
    } else {
      Debug.println(fmsg);
    }
  }

  /**
   * A SAXParseException passes its public and system id, line and column on to the handler; for a
   * plain SAXException the embedded exception becomes the cause.
   */
  public void warning(Exception e) throws SAXException {
    String fmsg = e.getMessage();
    MessageException e1;
    if (this.handler != null) {
      if (e instanceof SAXParseException) {
        SAXParseException spe = (SAXParseException) e;
        String publicId = spe.getPublicId();
        String systemId = spe.getSystemId();
        int line = spe.getLineNumber();
        int col = spe.getColumnNumber();
        Exception exception = spe.getException();
        e1 =
            new MessageException(
                fmsg,
                publicId,
                systemId,
                line,
                col,
                exception);
      } else if (e instanceof SAXException) {
        SAXException se = (SAXException) e;
        Exception exception = se.getException();
        e1 = new MessageException(fmsg, null, exception);
      } else {
        e1 = new MessageException(fmsg, null, e);
      }
      handler.warning(e1);
    } else {
      Debug.println(fmsg);
    }
  }

  public void error(String msg, String arg) throws SAXException {
    error(msg, new String[] { arg });
  }

  /**
   * Without a handler the formatted MessageException is thrown at once.
   */
  public void error(String msg, Object[] args) throws SAXException {
    String fmsg = BaseMessage.msgCatalog.getMessage(msg, args);
    MessageException e = new MessageException(fmsg, null);
    if (this.handler != null) {
      handler.error(e);
    } else {
      throw e;
    }
  }

  /**
   * Only a SAXParseException reaches the handler, or is thrown as a MessageException with its
   * location. A plain SAXException is rethrown as it is, and any other exception is wrapped in a
   * new SAXException and thrown, so the handler never sees those.
   */
  public void error(Exception e) throws SAXException {
    String fmsg = e.getMessage();
    MessageException e1 = null;
    SAXException e2 = null;
    if (e instanceof SAXParseException) {
      SAXParseException spe = (SAXParseException) e;
      String publicId = spe.getPublicId();
      String systemId = spe.getSystemId();
      int line = spe.getLineNumber();
      int col = spe.getColumnNumber();
      Exception exception = spe.getException();
      e1 =
          new MessageException(
              fmsg,
              publicId,
              systemId,
              line,
              col,
              exception);
    } else if (e instanceof SAXException) {
      SAXException se = (SAXException) e;
      Exception exception = se.getException();
      e1 = new MessageException(fmsg, null, exception);
      e2 = se;
    } else {
      e1 = new MessageException(fmsg, null, e);
      e2 = new SAXException(e);
    }

    if (e2 != null) {
      throw e2;
    }

    if (this.handler != null) {
      handler.error(e1);
    } else {
      throw e1;
    }
  }

  /**
   * Each XDataException whose isThrowException is true goes to error and each of the rest to
   * warning, in array order. An exception thrown by error ends the loop, so later entries are not
   * reported.
   */
  public void fatal(XDataException e) throws SAXException {
    if (e instanceof XDataMultipleException) {
      XDataException[] exceptions =
          ((XDataMultipleException) e).getExceptions();
      int n = exceptions.length;

      for (int i = 0; i < n; i++) {
        String msg = exceptions[i].getMessage();
        boolean throwException = exceptions[i].isThrowException();
        if (throwException) {
          error(exceptions[i]);
        } else {
          warning(exceptions[i]);
        }
      }
    } else {
      String msg = e.getMessage();
      boolean throwException = e.isThrowException();
      if (throwException) {
        error(e);
      } else {
        warning(e);
      }
    }
  }

  /**
   * Tells whether the document already holds the processing instruction, so an XML or XSD message
   * written again does not insert it twice.
   */
  protected static boolean hasProcessingInstruction(Document document, String target, String data) {
    // Only the document's top-level children are checked. Both values go through String.valueOf,
    // so a null data argument matches a null node value without a NullPointerException.
    for (Node c = document.getFirstChild(); c != null; c = c.getNextSibling()) {
      if (c.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE
          && c.getNodeName().equals(target)
          && String.valueOf(c.getNodeValue()).equals(String.valueOf(data))) {
        return true;
      }
    }
    return false;
  }

  /**
   * "Order_1" passes, while "1Order", "Order-1" and "" fail; Character.isLetter also accepts
   * non-ASCII letters such as Japanese characters.
   */
  public static boolean isName(String value) {
    if (value == null || value.length() == 0) {
      return false;
    }

    char c = value.charAt(0);
    if (!Character.isLetter(c) && c != '_') {
      return false;
    }

    int n = value.length();
    for (int i = 1; i < n; i++) {
      c = value.charAt(i);
      if (!Character.isLetterOrDigit(c) && c != '_') {
        return false;
      }
    }
    return true;
  }

  /**
   * Shows a SchemaDecl in the viewer tree, with one child per declaration, labelled by the
   * declaration's simple class name.
   */
  class SchemaDeclViewer implements XDataViewer {
    SchemaDecl schema;

    SchemaDeclViewer(SchemaDecl schema) {
      this.schema = schema;
    }

    public boolean hasChildenDataViewer() {
      return true;
    }

    public XDataViewer[] getChildren() {
      DeclNodeList list = this.schema.getAllDeclNode();
      int n = list.getLength();
      XDataViewer[] res = new XDataViewer[n];
      for (int i = 0; i < n; i++) {
        DeclNode decl = list.item(i);
        String s = decl.getClass().getName();
        int k = s.lastIndexOf(".");
        // "a.b.Foo" becomes "Foo"; a name with no package, where k is -1, stays as it is.
        if (k > 0) {
          s = s.substring(k + 1);
        }

        res[i] = new BaseDataViewer(s, decl.getNodeName(), decl.toString());
      }
      return res;
    }

    public String getEvalType() {
      return "DeclNode[]";
    }

    public String getEvalName() {
      return "schema";
    }

    public Object getEvalValue() {
      return "";
    }

  }

  public abstract ExtOperand parseOperand(
      Operand orient,
      VariableReference variables,
      XReader reader)
      throws SAXException;

  public boolean hasChildenDataViewer() {
    return true;
  }

  /**
   * The first n entries are the properties, followed by the schema at index n and the document at
   * n+1; four properties give an array of six.
   */
  public XDataViewer[] getChildren() {
    // Properties
    Properties ps = getProperties();
    int n = ps.getSize();
    XDataViewer[] res = new XDataViewer[n + 2];
    for (int i = 0; i < n; i++) {
      res[i] =
          new BaseDataViewer(
              "String",
              ps.getName(i),
              ps.getValue(i));
    }

    // Schema
    Object obj = getSchema();
    // An XDataViewer is used directly and a SchemaDecl gets a SchemaDeclViewer; anything else,
    // null included, is wrapped in an XObject.
    if (obj instanceof XDataViewer) {
      res[n] = new BaseDataViewer("schema", (XDataViewer) obj);
    } else if (obj instanceof SchemaDecl) {
      res[n] =
          new BaseDataViewer(
              "schema",
              new SchemaDeclViewer((SchemaDecl) obj));
    } else {
      res[n] = new BaseDataViewer("schema", new XObject(obj));
    }

    // Document
    obj = getDocument();
    if (obj instanceof XDataViewer) {
      res[n + 1] = new BaseDataViewer("document", (XDataViewer) obj);
    } else if (obj instanceof Node) {
      res[n + 1] = new BaseDataViewer("document", new XNode((Node) obj));
    } else {
      res[n + 1] = new BaseDataViewer("document", new XObject(obj));
    }
    return res;
  }

  public String getEvalType() {
    return getMsgType();
  }

  public String getEvalName() {
    return getMsgName();
  }

  public Object getEvalValue() {
    return "";
  }
  
  public abstract String getExtension();
  
  /**
   * These are base defaults for subclasses to override: no validation requested, validation
   * passes, no exception list, and no indent setting.
   */
  public boolean doValidate(){
	  return false;
  }
      public boolean validateMessage(String mapPath) {
    return true;
  }

  public List getExceptions() {
    return null;
  }

  public boolean isSettingIndent() {
    return false;
  }
}
