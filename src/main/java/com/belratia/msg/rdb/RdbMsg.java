/*
 * Exposes a relational database as a message whose data lives in an in-memory table-set document.
 * init opens a connector from the connect, user and pwd settings, loads the schema's tables into
 * the document through it, and prepares shared XPath support. Script expressions reach the
 * document through operands made by parseOperand, and the registered map function translates
 * values through a lookup built from one table column. For output messages, submit hands the
 * document back to the connector, and write renders it as INSERT, UPDATE or IF/ELSE overwrite SQL
 * text. setProperties, setSchema and readSchema clear the initialized flag, so the next map or
 * parseOperand runs init again with the new settings.
 */
package com.belratia.msg.rdb;

import com.belratia.common.gui.FileFilterEx;
import com.belratia.common.io.Debug;
import com.belratia.common.io.MIME2Java;
import com.belratia.common.io.XReader;
import com.belratia.common.lang.DataTypeDecl;
import com.belratia.common.lang.ExtOperand;
import com.belratia.common.lang.ObjectDeclaration;
import com.belratia.common.lang.ObjectManager;
import com.belratia.common.lang.Operand;
import com.belratia.common.lang.VariableReference;
import com.belratia.common.lang.XData;
import com.belratia.common.lang.XDataException;
import com.belratia.common.lang.XDataMultipleException;
import com.belratia.common.lang.XNode;
import com.belratia.common.lang.XNodeSet;
import com.belratia.common.lang.XObject;
import com.belratia.common.lang.XString;
import com.belratia.common.lang.XStringSet;
import com.belratia.common.util.Properties;
import com.belratia.jxp.xpath.DefaultXPathSurpport;
import com.belratia.jxp.xpath.XPath;
import com.belratia.jxp.xpath.XPathParser;
import com.belratia.jxp.xpath.XPathSurpport;
import com.belratia.msg.BaseMessage;
import com.belratia.msg.CacheTable;
import com.belratia.msg.FieldMataData;
import com.belratia.msg.MessageException;
import com.belratia.msg.TableDocument;
import com.belratia.msg.csv.TableColDataSet;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.filechooser.FileFilter;

import org.xml.sax.SAXException;

public class RdbMsg extends BaseMessage {
    /**
     * Returned by getMsgType, and therefore used in the default message name and in cast error
     * messages.
     */
    public static final String MSGTYPE = "RDB";
    /**
     * Extension returned by getExtension; the document file filter uses "sql" instead.
     */
    private static final String EXTTYPE = "rdb";

    //
    //	Properties keywords
    //
    public static final String PROPERTY_USER = "user";
    public static final String PROPERTY_PWD = "pwd";
    /**
     * The transaction policy is stored under the key "error". setProperties accepts rollback, stop
     * or skip in any case, and getProperties writes them back, leaving the key out for the default
     * policy.
     */
    public static final String PROPERTY_TRANSACTION = "error";

    // 更新状態
    private boolean isChanged = false;

    /**
     * Connection string that setProperties requires; together with user and pwd it builds the
     * connector in init and getRdbConnector.
     */
    protected String connect;
    protected String user;
    protected String pwd;
    /**
     * One of the TRANSACTION_* codes below; submit replaces TRANSACTION_DEFAULT with
     * TRANSACTION_ROLLBACK before saving.
     */
    protected int transaction = TRANSACTION_DEFAULT;

    /**
     * TRANSACTION_DEFAULT means that no error property was given; the other three match the
     * rollback, stop and skip property values.
     */
    public static final int TRANSACTION_DEFAULT = 0;
    public static final int TRANSACTION_ROLLBACK = 1;
    public static final int TRANSACTION_STOP = 2;
    public static final int TRANSACTION_SKIP = 3;

    /**
     * Table declarations that init reads from and that makeSqlStatement walks; replaced by
     * setSchema or readSchema.
     */
    protected RdbSchema schema = null;
    /**
     * Null until init or setDocument fills it; isReady reports whether it is set, and close drops
     * it.
     */
    protected TableSetDocument document = null;
    /**
     * Built by the first parseOperand and reused by every later one.
     */
    protected XPathParser xpathParser = null;
    /**
     * Rebuilt by each init; operand reads and writes change its extendable flag before each
     * evaluation.
     */
    protected XPathSurpport xpathSurpport;
    /**
     * Set only at the end of init. It is cleared by any property or schema change, so that map and
     * parseOperand call init again.
     */
    private boolean initialized = false;

    /**
     * Time stamp of the last change: document replacement, clear, init of an output message, or an
     * operand write.
     */
    private long lastModifies = 0L;

    // rdbの種類によって変わる
    private RdbConnector rdbConnector = null;
    /**
     * Maps a table name to an int[] of failing record numbers from the last submit;
     * getErrorRecords reads it.
     */
    private Hashtable errorRecords = null;

    /**
     * Registered as the method id string "256", which invoke parses back to dispatch the map
     * function.
     */
    public static final int METHOD_MAP = 256;
    
    /**
     * Declares this class to ObjectManager under the name RdbMsg and exposes "map" as a script
     * method routed through invoke with METHOD_MAP as its id. If reflection cannot find invoke,
     * registration stops without a report.
     */
    public static void registObject() {
        Class cls = RdbMsg.class;
        // Repeat calls return here, so the declaration is made only once per class.
        if (ObjectManager.isRegisted(cls)) {
            return;
        }
        ObjectDeclaration od = ObjectManager.createObjectDeclaration(cls, "RdbMsg");
        //
        //	メソッド登録
        //
        Method md = null;
        try {
            md = cls.getMethod("invoke", new Class[] { String.class, XData[].class });
        } catch (Exception e) {
            return;
        }
        od.addMethodDeclaration("map", md, String.valueOf(METHOD_MAP), XData.class, 4);
    }
    
    // registObject()で登録したメソッドの呼び出し
    public XData invoke(String id, XData[] parameters) throws XDataException, NoSuchMethodException {
        int methodIndex = -1;
        try {
            methodIndex = Integer.parseInt(id);
        } catch (Exception e) {
            throw new NoSuchMethodException();
        }

        switch (methodIndex) {
	        case METHOD_MAP :
	            // 6: 文字列, 274: ノードセット, 262: 文字列セット
	            int paramType1 = parameters[0].getType();
	            int paramType2 = parameters[1].getType();
	            int paramType3 = parameters[2].getType();
	            int paramType4 = parameters[3].getType();
	            // Parameters 1, 3 and 4 must be strings (table, key field, result field).
	            // Parameter 2 may be a node set, a string or a string set. The position of the
	            // failing parameter is passed to XData.error.
	            if (paramType1 == XData.XDATA_STRING && paramType3 == XData.XDATA_STRING && paramType4 == XData.XDATA_STRING) {
	            	if (paramType2 != XData.XDATA_NODE_SET && paramType2 != XData.XDATA_STRING && paramType2 != XData.XDATA_STRING_SET) {
		                XData.error("INVALID_PARAMETER", new Object[] { "map", "2" }, true);
		                break;
	            	}
	                String tableName = ((XString) parameters[0]).stringValue();
	                String field1 = ((XString) parameters[2]).stringValue();
	                String field2 = ((XString) parameters[3]).stringValue();
	                return (map(tableName, parameters[1], field1, field2));
	            } else if (paramType1 != XData.XDATA_STRING) {
	                XData.error("INVALID_PARAMETER", new Object[] { "map", "1" }, true);
	                break;
	            } else if (paramType3 != XData.XDATA_STRING) {
	                XData.error("INVALID_PARAMETER", new Object[] { "map", "3" }, true);
	                break;
	            } else {
                    XData.error("INVALID_PARAMETER", new Object[] { "map", "4" }, true);
                break;
	            }
            default:
                break;
        }
        // Reached by the default case and by every break after a parameter error, if XData.error
        // returns.
        throw new NoSuchMethodException();
    }

    /**
     * @param table テーブル名
     * @param src 選択ノード
     * @param field1 マップ元のフィールド名
     * @param field2 マップ先のフィールド名
     */
    private XData map(String table, XData src, String field1, String field2) throws XDataException, NoSuchMethodException {  	
       // Any exception in the body, including the explicit rejections below, is caught at the end
       // and rethrown as a plain NoSuchMethodException.
       try{
    	// Loads the database tables on first use, or after a property or schema change has cleared
    	// initialized.
    	if (!initialized && !init()) {
            String s = MessageException.msgCatalog.getMessage("CANT_INIT_MSG", new Object[] { name });
            Debug.println(s);
            throw new NoSuchMethodException();
        }
    	
    	// テーブルのチェック
        TableDocument tableDocument = document.getTable(table);
        if (tableDocument == null) {
        	String s = MessageException.msgCatalog.getMessage("INVALID_TABLENAME", new Object[] { "<" + table + ">"});
            Debug.println(s);
            throw new NoSuchMethodException();
        }
        // マッピング対象のフィールド名のチェック
        int index1 = tableDocument.getColIndex(field1);
        int index2 = tableDocument.getColIndex(field2);
        if (index1 == -1 || index2 == -1) {
        	String errField = null;
        	if (index1 == -1)errField = field1;
        	else errField = field2;
        	String s = MessageException.msgCatalog.getMessage("INVALID_FIELDNAME", new Object[] { "<" + errField + ">" });
            Debug.println(s);
            throw new NoSuchMethodException();
        } 
        
        int cols = tableDocument.getCols();
        int rows = tableDocument.getRows();
        
        //　マップ用のフィールドまたはテーブルが前回と異なる場合、マップを作成しなおす
        if (!field1.equalsIgnoreCase(keyname) || !table.equalsIgnoreCase(tablename)) {
	        mapCode.clear();
	        keyname = field1;
	        tablename = table;
        	// Each row is stored whole, with every column as a string, under its field1 value, so
        	// any field2 can later be read from the same entry.
        	for (int i = 0; i < rows; i++) {
	            String  value1 = tableDocument.stringValue(i, index1);
	            // For a repeated key value, DOUBLE_FIELD is reported and the later row is not
	            // stored, so the first row wins.
	            if ( mapCode.containsKey(value1) ) {
	            	XData.error("DOUBLE_FIELD", new String[] {field1, value1});	
	            } else {
	            	String[] values = new String[cols];
					for (int j = 0; j < cols; j++) {
	                		values[j] = tableDocument.stringValue(i, j);
					}
	            	// Rows whose key value is null are not stored.
	            	if (value1 != null && values != null)mapCode.put(value1 , values);
	            	if (value1 != null && values == null)mapCode.put(value1 , new String[cols]);
	            }	
        	}
        }
        // Slot 0 gets a copy of field1's type declaration and slot 1 a copy of field2's, matched
        // case-insensitively against the table metadata. A slot stays null when no metadata entry
        // matches.
        FieldMataData[] fieldMataData = new FieldMataData[2];
        FieldMataData[] fieldMataData1 = tableDocument.getFieldMataData();
        DataTypeDecl dtDecl1 = null;
        DataTypeDecl dtDecl2 = null;
        if(fieldMataData1 != null) {
            int length = fieldMataData1.length;
            for (int j = 0; j < length; j++) {
                if (field1.equalsIgnoreCase(fieldMataData1[j].name)) {
                    FieldMataData fmd1 = new FieldMataData(field1,
                        (DataTypeDecl) fieldMataData1[j].clone());
                    fieldMataData[0] =fmd1;
                }
                if (field2.equalsIgnoreCase(fieldMataData1[j].name)) {
                    FieldMataData fmd2 = new FieldMataData(field2,
                        (DataTypeDecl) fieldMataData1[j].clone());
                    fieldMataData[1] = fmd2;
                }
            }
        }
        	
        // ノード、リスト、Stringにより処理振り分け
        int type = src.getType();
        if (type == XData.XDATA_NODE_SET) {
        	XNodeSet code = (XNodeSet)src;
        	// マップソースのフィールド名
        	String codename = code.getNodeName();
           	
        	// マップソースのデータタイプを取得
        	DataTypeDecl dtDecl = null;
            // The source's declared type is known only when it is a column of a loaded table;
            // other node sets skip the type check.
            if (src instanceof TableColDataSet) {
                TableColDataSet dataset = (TableColDataSet)src;
                TableDocument doc = dataset.getOwnerDocument();
                int index3 = doc.getColIndex(codename); 
                if (index3 != -1) {
                    FieldMataData[] mata = doc.getFieldMataData();
                    dtDecl =  (DataTypeDecl)mata[index3].clone();
                }
            }

            // マップソース とマップ先のフィールドのデータタイプのチェック 
            if (dtDecl != null && dtDecl.type != fieldMataData[0].type) {
            	String s = MessageException.msgCatalog.getMessage(
            				"INVALID_DATATYPE", new Object[] { "<" + codename + ">", "<" + field1 + ">"});
                Debug.println(s);
                throw new NoSuchMethodException();
            } 
            
            String codeSt = null;
            int size = code.size();
           	
           	//TableColDataSetの作成-----------------------
           	FieldMataData[] fms = new FieldMataData[1];
           	FieldMataData fmd3 = new FieldMataData(null, (DataTypeDecl)fieldMataData[1].clone());
		   	fms[0] = fmd3;
           	
           	TableDocument resultDocument= new CacheTable(fms , 1);
         
        	for ( int i = 0 ; i < size ; i++ ) {
	        	// マップ元のデータを取得
	        	codeSt = code.stringValue(i);
	        	//出力用のデータ
	        	String[] data = new String[1];
	        	// Example: a row {"A1","Apple"} is stored under "A1". With field2 at index 1, the
	        	// source value "A1" yields "Apple", and an unknown "Z9" is appended as "Z9".
	        	if (mapCode.containsKey(codeSt)) {
	        		String[] d = new String[cols];
	        		d = (String[])mapCode.get(codeSt);
	        		data[0] = d[index2];
	        		resultDocument.appendRow(data);
	        	} else {
	        		data[0] = codeSt;
	        		resultDocument.appendRow(data);
	        	}
        	}
        	// Column 0 of the result table becomes the returned node set, which carries field2's
        	// type declaration.
        	TableColDataSet tableSet = new TableColDataSet(resultDocument, 0);
        	XNodeSet nodeset = new XNodeSet(tableSet);
        	nodeset.setTypeDecl(fms[0]);
       		return(nodeset);   		
       	} else if (type == XData.XDATA_STRING_SET) {
       		XStringSet code = (XStringSet)src;
       		String codeSt = null;
       		int size = code.size();
       		XStringSet stringset = new XStringSet(size);
        	for ( int i = 0 ; i < size ; i++ ) {
           		String data = null;
        		codeSt = code.stringValue(i);
           		if (mapCode.containsKey(codeSt)) {
        			String[] d = new String[cols];
        			d = (String[])mapCode.get(codeSt);
        			stringset.append(d[index2]);

        		} else {
        			data = codeSt;
        			stringset.append(data);
        		}
        	}
       		return(stringset);
         } else if (type == XData.XDATA_STRING) {
            XString code = (XString)src; 
            String data = code.stringValue();
            String data1 = null;
            if (mapCode.containsKey(data)) {
            	String[] d = new String[cols];
            	d = (String[])mapCode.get(data);
                data1 = d[index2];
            } else {
            	data1 = data;
            }
        	XString string = new XString(data1);
            return(string);
        }
        // Any other source type is refused.
        throw new NoSuchMethodException();
      } catch(Exception e) {
    	  throw new NoSuchMethodException();
      }
    }
    
    /**
     * keyname and tablename start as null, and equalsIgnoreCase(null) is false, so the first map
     * call always builds the map. init clears keyname, so the first map after a reload rebuilds it.
     */
    private String keyname = null;
    private String tablename = null;
    //  変換コードマップ
    protected Hashtable mapCode = new Hashtable(10);
    
    
    /**
     * Creates a connector from the current settings only if none exists. init always closes and
     * replaces the connector, including one made here.
     */
    public RdbConnector getRdbConnector() throws MessageException {
        if (rdbConnector == null) {
            rdbConnector = new RdbConnector(connect, user, pwd);
        }
        return rdbConnector;
    }
    
    @Override
    public URL getDocumentURL() {
        return null;
    }
    
    @Override
    public String getMsgType() {
        return MSGTYPE;
    }

    @Override
    public boolean isReady() {
        return ((document != null) ? true : false);
    }
    
    @Override
    public long getLastModifies() {
        return lastModifies;
    }

    @Override
    public boolean isStreamIO() {
        return false;
    }

    @Override
    public Properties getDefaultProperties() {
        Properties ps = new Properties();
        ps.append("name", "New" + getMsgType() + "_Msg");
        ps.append("type", getMsgType());
        ps.append("direction", "INPUT");
        ps.append("connect", "jdbc:xxx:xxx");
        return ps;
    }

    @Override
    public FileFilter getDocumentFileFilter() {
        return (new FileFilterEx(new String[]{ "sql" }, "SQL  Files"));
    }
    
    @Override
    public Properties getProperties() {
        Properties ps= super.getProperties();
        ps.append("connect", connect);
        if (user != null) {
            ps.append(PROPERTY_USER, user);
        }
        if (pwd != null) {
            ps.append(PROPERTY_PWD, pwd);
        }
        switch(transaction) {
            case TRANSACTION_ROLLBACK:
                ps.append(PROPERTY_TRANSACTION, "rollback");
                break;
            case TRANSACTION_STOP:
                ps.append(PROPERTY_TRANSACTION, "stop");
                break;
            case TRANSACTION_SKIP:
                ps.append(PROPERTY_TRANSACTION, "skip");
                break;
        }
        return ps;
    }

    @Override
    public void setProperties(Properties properties) throws MessageException {
        super.setProperties(properties);
        connect = properties.getValue("connect");
        if (connect == null) {
            MessageException.error("INVALID_PARAM", new Object[] { "connect", "null" }, null);     
        }
        user = properties.getValue(PROPERTY_USER);
        pwd = properties.getValue(PROPERTY_PWD);
        String s = properties.getValue(PROPERTY_TRANSACTION);
        // A missing error key selects the default policy.
        if (s == null) {
            transaction = TRANSACTION_DEFAULT;
        } else if (s.equalsIgnoreCase("rollback")) {
            transaction = TRANSACTION_ROLLBACK;
        } else if (s.equalsIgnoreCase("stop")) {
            transaction = TRANSACTION_STOP;
        } else if (s.equalsIgnoreCase("skip")) {
            transaction = TRANSACTION_SKIP;
        } else {
            MessageException.error("INVALID_PARAM", new Object[] { PROPERTY_TRANSACTION, s }, null);     
        }
        initialized = false;
    }
    
    @Override
    public Object getSchema() {
        return schema;
    }

    @Override
    public void setSchema(Object schema) throws MessageException {
        // Any other schema type, or null, clears the current schema and is reported.
        if (schema instanceof RdbSchema) {
            this.schema = (RdbSchema)schema;
            initialized = false;
        } else {
            this.schema = null;
            MessageException.error("CANT_CAST_SCHEMA",
                new Object[] { schema == null ? null : schema.getClass().getName(), getMsgType() }, null);
        } 
    }
    
    @Override
    public void readSchema(Reader in) throws MessageException {
        try {
            XReader reader = (in instanceof XReader) ? (XReader)in : XReader.createReader(in);
            RdbSchema schema = new RdbSchema(getMsgName(), params);
            schema.setProperties(getProperties());
            schema.parseSchemaDecl(reader);
            this.schema = schema;
            initialized = false;
        } catch (Exception e) {
            this.schema = null;
            MessageException.error(null, new Object[] { }, e, null);     
        }
    }

    @Override
    public void writeSchema(Writer out) throws MessageException {
        try {
            schema.write(out);
        } catch (Exception e) {
            MessageException.error(null, new Object[] { }, e, null);     
        }
    }
    
    @Override
    public Object getDocument() {
        return document;
    }

    @Override
    public void setDocument(Object document) throws SAXException {

        if (document instanceof TableSetDocument) {
            this.document = (TableSetDocument)document;
            lastModifies = System.currentTimeMillis();
        } else {
            this.document = null;
            error("CANT_CAST_DOM", new Object[] { document.getClass().getName(), getMsgType() });
        }
    }
    
    /**
     * Does nothing; the data is read from the database by init.
     */
    public void read() throws MessageException {
    }

    @Override
    public void read(InputStream in) throws SAXException {
        Reader rd = null;
        try {
            String encoding = getMsgEncoding();
            if (encoding != null) {
                rd = XReader.createReader(in, encoding);
            } else {
                rd = new InputStreamReader(in, "JISAutoDetect");
            }
        } catch (Exception e) {
            document = null;
            error(e);
        }
        read(rd);
    }

    @Override
    public void read(Reader in) {
    } 

    /**
     * DBにデータを送信する
     */
    @Override
    public void submit() throws SAXException {

        // 入力メッセージの場合、処理をスキップする
        if (direction.equals("INPUT")) {
            return;
        }
        
        if ( rdbConnector != null) {
            try {
            	// Cleared first, so getErrorRecords reports only the outcome of this submit.
            	errorRecords = null;
            	int policy = transaction;
            	if (policy == TRANSACTION_DEFAULT) {
            		policy = TRANSACTION_ROLLBACK;
            	}
                
            	// Rdbmsに書き込みスタイル
            	String rdb_write_style = System.getProperty("rdb.write.style", "1"); 
            	
            	if (rdb_write_style.equals("1")) {
            		errorRecords = rdbConnector.saveToRdb(schema, document, policy);
            	} else {
            		errorRecords = rdbConnector.saveToRdb1(schema, document, policy);
            	}
 
            } catch (RdbTransactionException e) {
            	// A transaction failure is recorded as a single entry mapping the failing table to
            	// its one record number. The wrapped cause is reported when there is one,
            	// otherwise the transaction exception itself.
            	errorRecords = new Hashtable();
            	int i[] = new int[1];
            	i[0] = e.getErrorRecord();
            	errorRecords.put(e.getTableName(), i);
            	Exception e1 = e.getException();
            	if (e1 != null) {
            		error(e1);
            	} else {
            		error(e);
            	}

            } catch (Exception e) {
                error(e);
            }
            // Cleared after any attempt, including a failed one, as long as error returns.
            isChanged = false;
        }
    }
    

    @Override
    public void write(OutputStream out) throws SAXException {
        Writer writer = null;
        if (encoding == null) {
            writer = new OutputStreamWriter(out);
        } else {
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
        if (document == null) {
            return; 
        }
        try {
            makeSqlStatement(out);
        } catch (Exception e) {
            error(e);
        }
    }
    
    @Override
    public void close() throws MessageException {
        document = null;
        if (rdbConnector != null) {
            try {
                rdbConnector.close();
            } catch (Exception e) {
            }
        }
        rdbConnector = null;
    }


    @Override
    public void clearDocument() {
        if (direction != "INPUT" && document != null) {
        	TableDocument docs[] = document.getTables();
			int n = docs.length;
			for (int i = 0; i < n; i++) {
			    docs[i].reset();
			}
            isChanged = true;
            lastModifies = System.currentTimeMillis();
        }
    }

    @Override
    public boolean init() throws SAXException {
        // A missing schema is reported through MessageException.error.
        if (schema == null) {
            MessageException.error("CANT_INIT_MSG", new Object[] { }, null);
        }
        if (rdbConnector != null) {
            try {
                rdbConnector.close();
            } catch (Exception e) {
            }
        }
        rdbConnector = new RdbConnector(connect, user, pwd);
        document = new TableSetDocument();
        keyname = null;
        try {
        	rdbConnector.readFromRdb(schema, document);
        } catch (XDataException e) {
        	fatal(e);
        }

        if (direction == "INPUT") {
            xpathSurpport = new DefaultXPathSurpport();
            xpathSurpport.setExtendable(false);
        } else {
            xpathSurpport = new DefaultXPathSurpport();
            xpathSurpport.setExtendable(true);
            isChanged = true;
            lastModifies = System.currentTimeMillis();
        }
        initialized = true;
        return true;
    }
    
    @Override
    public ExtOperand parseOperand(final Operand orient, final VariableReference variables, final XReader in) throws SAXException {
       
        if (!initialized && !init()) {
            error("CANT_INIT_MSG", name);
        }

        // Rebinds only when a different variables object is passed.
        if (xpathSurpport.getVariableReference() != variables) {
            xpathSurpport.setVariableReference(variables);
        }
        if (xpathParser == null) {
            orient.getReference();
            xpathParser = new XPathForRdbParser();
        }

        String s =  orient.getReference();
        XPath xpath = xpathParser.parse(in, s);
        XPathOperand op = new XPathOperand(orient, xpath);
        s += "/" + xpath.getNodePathString();
        op.setReference(s);
        return op;
    }
    
    /*
     *   Operandクラスの実装
     */
    class XPathOperand extends ExtOperand {
        XPathOperand(final Operand orient, final Object expression) {
            super(orient, expression);
        }

        @Override
        public String getEncoding() {
            return RdbMsg.this.encoding;
        }
        
        /**
         * Evaluates the XPath against ref. A node is used directly, an RdbMsg through its
         * table-set document, and a table or table-set object as given; anything else is reported
         * as CANT_TO_TYPE. Exceptions other than XDataException are passed to XData.error, and
         * null is returned if no branch returns a value.
         */
        private XData selectData(final XData ref) throws XDataException {
            XPath xpath = (XPath)expression;
            XData res = null;

            try {
                if (ref instanceof XNode) {
                    return xpath.eval(ref, xpathSurpport);

                } else if (ref.isObject()) {
                    Object obj = ref.objectValue();
                    if (obj instanceof RdbMsg) {
                        // Reads the other message's document field directly, so an expression can
                        // address that message's tables.
                        TableSetDocument doc = ((RdbMsg)obj).document;
                        return xpath.eval(new XObject(doc), xpathSurpport);
                    } else if (obj instanceof TableDocument) {
                        return xpath.eval(ref, xpathSurpport);
                    } else if (obj instanceof TableSetDocument) {
                        return xpath.eval(ref, xpathSurpport);
                    } else if (obj instanceof XData) {
                        String[] param = { 
                            ((XData)obj).getPrimitiveTypeName(), 
                            TableDocument.class.getName() };
                        XData.error("CANT_TO_TYPE", param, true);
                    } else {
                        String[] param = { obj.getClass().getName(), 
                                TableDocument.class.getName() };
                            XData.error("CANT_TO_TYPE", param, true);
                    }
                } else {
                    String[] param = { ref.getPrimitiveTypeName(), 
                       TableDocument.class.getName() };
                    XData.error("CANT_TO_TYPE", param, true);
                }

            } catch(XDataException e) {
                throw e;
            } catch(Exception e) {
                XData.error(e, true);
            }
            return null;
        }

        @Override
        protected XData getData(final XData ref) throws XDataException {
            // Reads always turn extension off before the target is selected.
            xpathSurpport.setExtendable(false);
            return selectData(ref);
        }


        /*
         *  値のセット
         */
        @Override
        protected void setData(final XData ref, final XData data) throws XDataException {
            xpathSurpport.setDefaultNumber(data.size());
            xpathSurpport.setExtendable(RdbMsg.this.getDirection() != "INPUT");

            XData target = selectData(ref);
            int type = data.getPrimitiveType();
            // The loop runs over the target's size, so data must hold at least as many values,
            // since data is read at each target index.
            int n = target.size();
            // Failures for single values are collected instead of stopping the loop, so the
            // remaining values are still written. The combined exception is thrown only after the
            // change has been recorded.
            XDataMultipleException exception = null;
            switch (type) {
                case XData.XDATA_INT: // int
                    for (int i = 0; i < n; i++) {
                        try {
                            target.setValue(i, data.intValue(i));
                        } catch (XDataException e) {
                            if (exception != null) {
                                exception.addException(e);
                            } else {
                                exception = new XDataMultipleException(e);
                            }
                        }
                    }
                    break;

                case XData.XDATA_LONG: // long
                    for (int i = 0; i < n; i++) {
                        try {
                            target.setValue(i, data.longValue(i));
                        } catch (XDataException e) {
                            if (exception != null) {
                                exception.addException(e);
                            } else {
                                exception = new XDataMultipleException(e);
                            }
                        }
                    }
                    break;

                case XData.XDATA_FLOAT: // float
                    for (int i = 0; i < n; i++) {
                        try {
                            target.setValue(i, data.floatValue(i));
                        } catch (XDataException e) {
                            if (exception != null) {
                                exception.addException(e);
                            } else {
                                exception = new XDataMultipleException(e);
                            }
                        }
                    }
                    break;

                case XData.XDATA_DOUBLE: // double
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
                    break;

                case XData.XDATA_BOOLEAN: // boolean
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
                    break;

                case XData.XDATA_DATE: // date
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
                    break;

                default:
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
                    break;
            }
            // 更新状態
            lastModifies = System.currentTimeMillis();
            isChanged = true;
            if (exception != null) {
                throw exception;
            }
        }
    }
    
    /**
     * Walks the schema's table declarations in order. INSERT tables become inserts. UPDATE tables
     * need ID columns and are skipped without them. OVERWRITE tables use the IF/ELSE form when IDs
     * exist and plain inserts otherwise. Other declaration types produce nothing.
     */
    private void makeSqlStatement(Writer out) throws IOException {
        TableDecl[] tableDecls = schema.getTableDecls();
        int n = tableDecls.length;
        for (int i = 0; i < n; i++) {
            TableDecl tableDecl = tableDecls[i];
            int type = tableDecl.getType();
            if (type == TableDecl.INSERT) {
                TableDocument table = document.getTable(tableDecl.getNodeName());
                makeInsertStatement(tableDecl, table, out);
            } else if (type == TableDecl.UPDATE) {
                String[] ids = tableDecl.getIDs();
                if (ids == null || ids.length == 0) continue;
                TableDocument table = document.getTable(tableDecl.getNodeName());
                makeUpdateStatement(tableDecl, table, out);
            } else if (type == TableDecl.OVERWRITE) {
                String[] ids = tableDecl.getIDs();
                if (ids == null || ids.length == 0) {
                    TableDocument table = document.getTable(tableDecl.getNodeName());
                    makeInsertStatement(tableDecl, table, out);
                } else {
                    TableDocument table = document.getTable(tableDecl.getNodeName());
                    makeOverWriteStatement(tableDecl, table, out);
                }
            }
        }
    }

    /**
     * The column list and the values both skip columns of type 0, so they line up only when the
     * metadata type and getColType agree for each column. Each row becomes one line, for example
     * INSERT INTO T (ID,NAME) VALUES (<id>,<name>).
     */
    private void makeInsertStatement(TableDecl tableDecl, TableDocument table,  Writer out) throws IOException {
        String tbName = tableDecl.getRdbTable();
        tableDecl.getFields();
        StringBuffer sb = new StringBuffer("INSERT INTO ");
        sb.append(tbName);
        sb.append(' ');
        boolean has = false;
        FieldMataData[] fms = table.getFieldMataData();
        if (fms != null && fms.length > 0) {
            sb.append('(');
            for (int i = 0; i < fms.length; i++) {
                int type = fms[i].getType();
                if (type != 0) {
                    if (has) {
                        sb.append(',');
                    }
                    sb.append(fms[i].name);
                    has = true;
                }
            }
            sb.append(')');
        }
        sb.append(" VALUES ");
        String baseSql = sb.toString();
        int rows = table.getRows();
        // cols is the last column index, which is why the inner loop uses <=.
        int cols = table.getCols() - 1;
        for (int i = 0; i < rows; i++) {
            sb = new StringBuffer(baseSql);
            sb.append('(');
            has = false;
            for (int j = 0; j <= cols; j++) {
                int type = table.getColType(j);
                if (type != 0) {
                    if (has) {
                        sb.append(',');
                    }
                    sb.append(RdbConnector.getStatementParameter(table, i, j));
                    has = true;
                }
            }
            sb.append(')');
            // With a connector, the text is passed through its nativeSQL; without one, the generic
            // text is written as built.
            if (rdbConnector != null) {
                out.write(rdbConnector.nativeSQL(sb.toString()));
            } else {
                out.write(sb.toString());
            }
            out.write(eol);
            out.flush();
        }
    }

    /**
     * The SET list leaves out ID columns and columns of type 0. The WHERE clause joins the
     * non-empty ID values with AND; a row with none is left out. The metadata array must have an
     * entry for every column.
     */
    private void makeUpdateStatement(TableDecl tableDecl, TableDocument table,  Writer out) throws IOException {
        String tbName = tableDecl.getRdbTable();
        String[] ids = tableDecl.getIDs();
        FieldMataData[] fd = table.getFieldMataData();
        String baseSql = "UPDATE " + tbName + " SET ";
        int rows = table.getRows();
        int cols = table.getCols() - 1;
        for (int i = 0; i < rows; i++) {
        	StringBuffer sb = new StringBuffer(baseSql);
            boolean has = false;
            for (int j = 0; j <= cols; j++) {
                // ID columns are left out of SET because they appear only in the WHERE condition;
                // the comparison is case-sensitive.
                if (!constantsString(fd[j].name, ids)) {
					table.stringValue(i, j);
					if (table.getColType(j) != 0) {
	                    if (has) {
	                        sb.append(" , ");
	                    }
	                    sb.append(fd[j].name);
                    	sb.append(" = ");
                    	sb.append(RdbConnector.getStatementParameter(table, i, j));
	                    has = true;
                    }
                }
            }
            sb.append(" WHERE ");
            has = false;
            for (int k = 0; k < ids.length; k++) {
                int j = table.getColIndex(ids[k]);
                if (j >= 0) {
                    String data = table.stringValue(i, j);
                    if (data != null && !data.equalsIgnoreCase("")) {
                        if (has) {
                            sb.append(" AND ");
                        }
                        sb.append(ids[k]);
                        sb.append(" = ");
                        sb.append(RdbConnector.getStatementParameter(table, i, j));
                        has = true;
                    }
                }
            }
            if (!has) {
                continue;
            }
            if (rdbConnector != null) {
                out.write(rdbConnector.nativeSQL(sb.toString()));
            } else {
                out.write(sb.toString());
            }
            out.write(eol);
            out.flush();
        }
    }
    
    /**
     * Each row produces four lines: the existence test, an indented UPDATE, "ELSE", and an
     * indented INSERT. For example: IF (SELECT COUNT(*) FROM T WHERE ID = <id>) >0 / UPDATE T SET
     * NAME = <name> WHERE ID = <id> / ELSE / INSERT INTO T (ID,NAME) VALUES (<id>,<name>). A row
     * with no non-empty ID value gives the INSERT alone.
     */
    private void makeOverWriteStatement(TableDecl tableDecl, TableDocument table,  Writer out) throws IOException {
        String tbName = tableDecl.getRdbTable();
        String[] ids = tableDecl.getIDs();
        FieldMataData[] fd = table.getFieldMataData();
        tableDecl.getFields();
        // The INSERT and UPDATE prefixes are indented four spaces so that they sit under the IF
        // and ELSE lines.
        StringBuffer sb = new StringBuffer("    INSERT INTO ");
        sb.append(tbName);
        sb.append(' ');
        boolean has = false;
        if (fd != null && fd.length > 0) {
            sb.append('(');
            for (int i = 0; i < fd.length; i++) {
                int type = fd[i].getType();
                if (type != 0) {
                    if (has) {
                        sb.append(',');
                    }
                    sb.append(fd[i].name);
                    has = true;
                }
            }
            sb.append(')');
        }
        sb.append(" VALUES (");
        String baseInsert = sb.toString();
        String baseUpdate = "    UPDATE " + tbName + " SET ";
        int rows = table.getRows();
        int cols = table.getCols() - 1;
        for (int i = 0; i < rows; i++) {
            // The condition is built once per row and reused in both the existence test and the
            // UPDATE.
            sb = new StringBuffer(" WHERE ");
            has = false;
            for (int k = 0; k < ids.length; k++) {
                int j = table.getColIndex(ids[k]);
                if (j >= 0) {
                    String data = table.stringValue(i, j);
                    if (data != null && !data.equalsIgnoreCase("")) {
                        if (has) {
                            sb.append(" AND ");
                        }
                        sb.append(ids[k]);
                        sb.append(" = ");
                        sb.append(RdbConnector.getStatementParameter(table, i, j));
                        has = true;
                    }
                }
            }
            String condition =  sb.toString();
            // A row with no ID value has no WHERE to test, so only its INSERT is written.
            if (has) {
            sb = new StringBuffer("IF (SELECT COUNT(*) FROM ");
            sb.append(tbName);
            sb.append(condition);
            sb.append(") >0 ");
            if (rdbConnector != null) {
                out.write(rdbConnector.nativeSQL(sb.toString()));
            } else {
                out.write(sb.toString());
            }
            out.write(eol);
            
            // 該当レコードを更新
            sb = new StringBuffer(baseUpdate);
            has = false;
            for (int j = 0; j <= cols; j++) {
                // The SET list follows the same rules as makeUpdateStatement: ID columns and
                // columns of type 0 are left out.
                if (!constantsString(fd[j].name, ids)) {
                    table.stringValue(i, j);
					if (table.getColType(j) != 0) { 
                    	if (has) {
                        	sb.append(" , ");
                    	}
                    	sb.append(fd[j].name);
                    	sb.append(" = ");
                    	sb.append(RdbConnector.getStatementParameter(table, i, j));
                    	has = true;
					}
                }
            }          
            sb.append(condition);
            if (rdbConnector != null) {
                out.write(rdbConnector.nativeSQL(sb.toString()));
            } else {
                out.write(sb.toString());
            }
            out.write(eol);
    
            // 該当レコードを挿入
            out.write("ELSE");
            out.write(eol);
            }
            sb = new StringBuffer(baseInsert);
            has = false;
            for (int j = 0; j <= cols; j++) {
                int type = table.getColType(j);
                if (type != 0) {
                    if (has) {
                        sb.append(',');
                    }
                    sb.append(RdbConnector.getStatementParameter(table, i, j));
                    has = true;
                }
            }
            sb.append(')');
            if (rdbConnector != null) {
                out.write(rdbConnector.nativeSQL(sb.toString()));
            } else {
                out.write(sb.toString());
            }
            out.write(eol);
            out.flush();
        }
    }
    
    /**
     * エラーレコード情報を返す
     * @param tableName テーブル名
     * @return エラーレコード番号の配列
     */
    public int[] getErrorRecords(String tableName) {
        if (errorRecords != null) {
            int[] ers = (int[])errorRecords.get(tableName);
            if (ers != null) {
                return ers;
            }            
        }
        return new int[0];
    }
    
    /**
     * Exact, case-sensitive membership test. A null list contains nothing, and s must not be null.
     */
    static boolean constantsString(String s, String[] ss) {
        if (ss == null) {
            return false;
        }
        for (int i = 0; i < ss.length; i++) {
            if (s.equals(ss[i])) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public String toString() {
        // Joins the properties with commas, including pwd when it is set.
        Properties ps = getProperties();
        return ps.toString(",");
    }
    
    /**
     * Manual run that builds an input message, reads its schema from map3.txt, loads the tables
     * from the database and prints the SQL produced by write to standard output. It follows the
     * required order: setProperties, readSchema, init.
     */
    public static void main(String[] args) {
        FileReader rd = null;
        try {
            rd = new FileReader("map3.txt");
            XReader in = XReader.createReader(rd);
            Properties ps = new Properties();
            ps.append("name", "MSG2");
            ps.append("type", "RDB");
            ps.append("direction", "INPUT");
            ps.append("encoding", "SHIFT_JIS");
            ps.append("connect", "jdbc:odbc:Order");
            RdbMsg msg = new RdbMsg();
            msg.setProperties(ps);
            msg.readSchema(in);
            msg.init();
            Writer wr = new OutputStreamWriter(System.out);
            msg.write(wr);
            wr.flush();
        } catch (Exception e) {
            System.out.println(e);
        } finally {
            if (rd != null) {
                try {
                    rd.close();
                } catch (IOException e) {
                }
            }
        }
    }

    @Override
    public String getExtension() {
        return EXTTYPE;
    }
}
