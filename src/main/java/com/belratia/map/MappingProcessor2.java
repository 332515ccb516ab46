/*
 * Runs conversions driven by a mapping definition file. The command-line entry and the public
 * overloads fill a MappingInfo and meet in execMapping(Logger, MappingInfo), which builds one
 * IOFile array per input (a single file, or each regular file of a folder), locks XML outputs, and
 * then either converts directly or splits a large input into pieces, converts each piece and joins
 * the results. Each conversion parses the definition's [MSGDECL] sections into messages kept in
 * msglist and loads its [SCRIPT] into a script engine. It then reads the input messages, runs the
 * script, writes the outputs, and finally submits and closes every message. msglist, msgcount and
 * scriptEngine are per-instance state reset before each conversion, while folder, exst and
 * isAddDecimalZero are static and shared by every instance. A static block works out a
 * settings-file path and base directories, which the constructor uses to register JDBC drivers.
 */
package com.belratia.map;

import com.belratia.common.io.Debug;
import com.belratia.common.io.FileEx;
import com.belratia.common.io.XReader;
import com.belratia.common.lang.Variable;
import com.belratia.common.lang.VariableReference;
import com.belratia.common.lang.XObject;
import com.belratia.common.lang.XString;
import com.belratia.common.log.AppMessage;
import com.belratia.common.log.BizTranException;
import com.belratia.common.log.Logger;
import com.belratia.common.log.LoggerFactory;
import com.belratia.common.log.WriterMode;
import com.belratia.common.log.XMLSchemaErrorMessageHandler;
import com.belratia.common.util.BizTranUtil;
import com.belratia.common.util.MappingInfo;
import com.belratia.common.util.MultiProcessUtil;
import com.belratia.common.util.PassFileUtil;
import com.belratia.common.util.ProcessIdGetter;
import com.belratia.js.ScriptEngine;
import com.belratia.js.ScriptErrorHandler;
import com.belratia.map.table.BizTranTableFileException;
import com.belratia.map.table.TableFileAnalyzer;
import com.belratia.msg.BaseMessage;
import com.belratia.msg.MessageErrorHandler;
import com.belratia.msg.MessageException;
import com.belratia.msg.MessageFactory;
import com.belratia.msg.division.DivisionProperties;
import com.belratia.msg.division.input.InputMessageDivisioner;
import com.belratia.msg.division.output.OutputMessageUnioner;
import com.belratia.msg.rdb.RdbConnector;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Driver;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import jp.co.argo21.nts.commons.passfile.PassFile;
import jp.co.argo21.nts.commons.passfile.PassFileArgumentException;
import jp.co.argo21.nts.commons.passfile.PassFileIOException;
import jp.co.argo21.nts.commons.passfile.PassFileIllegalException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * The BizTran's main class.
 * 
 * Runtime Arguments:
 *		analyzed by ArgumentAnalyzer2.
 */
public final class MappingProcessor2 implements Mapping2 {
	/**
	 * Set from mapInfo.isFolder() both by main and by execMapping(Logger, MappingInfo). When true,
	 * writeToFile appends the message extension to each output path. Because it is static, one
	 * run's value is visible to every instance.
	 */
	static boolean folder = false;
	/**
	 * Extension last appended by writeToFile in folder mode. divideAndExecute reads it so that a
	 * joined top-level output gets the same extension. It stays null until a folder-mode write has
	 * happened.
	 */
	static String exst = null;
	/**
	 * When true, execMapping(Logger, MappingInfo) accepts only definitions whose input type is FIX
	 * and whose output type is XSD. The static block sets it to false at class load.
	 */
	private static boolean isAddDecimalZero;

	/**
	 * set isAddDecimalZero
	 */
	public static void setIsAddDecimalZero(boolean _isAddDecimalZero) {
		isAddDecimalZero = _isAddDecimalZero;
	}

	/**
	 * get isAddDecimalZero
	 */
	public static boolean getIsAddDecimalZero() {
		return isAddDecimalZero;
	}

	/**
	 * When true, the temporary folders made for output validation and for division are kept on
	 * disk instead of being deleted in their finally blocks.
	 */
	private boolean testFlag = false;

	/**
	 * set testFlag
	 */
	public void setTestFlag(boolean testFlag) {
		this.testFlag = testFlag;
	}

	// Main
	/**
	 * Command-line entry point.
	 * @param args runtime arguments
	 */
    public static void main(String[] args)
    {
		int returnCode = AppMessage.NORMAL_EXIT.getCode();
		PassFile passFile;
		// The MappingInfo comes from the logger itself, so the arguments parsed into it are the
		// same settings the logger works from.
		Logger logger = LoggerFactory.getLogger();
		MappingInfo mapInfo = logger.getMappingInfo();

		try
		{
			//パスファイル読み込み
			passFile = PassFile.getInstance();
			// The pass file's product identifier is checked before the arguments are read. A
			// mismatch is thrown as illegal pass-file content and ends up in the catch that exits
			// with PASSFILE_CONTENT_ILLEGAL.
			if (!PassFileUtil.isBizTran()){
				//商品識別子に不正がある場合
				throw new PassFileIllegalException(("商品識別子が不正です。"));
			}
			new ArgumentAnalyzer2().analyze(args,mapInfo);
			folder = mapInfo.isFolder();
			// A version request deletes the log file so that no log is left behind. It prints the
			// version and serial number taken from the pass file and exits with the normal code
			// without running any conversion.
			if( mapInfo.isVersion() ){
				logger.deleteLogFile();	// ログファイル出力なし。
				System.out.println("BizTran");
				System.out.println("(C)2003-2018 Sample Vendor Co. All Right Reserved.");
				System.out.println("Version    " + passFile.getValueByString(PassFileUtil.VERSION_NO.getBeginIndex(),PassFileUtil.VERSION_NO.getEndIndex()));
				System.out.println("Serial No  " + passFile.getSerialNo(PassFileUtil.DECODE_KEY));
				System.exit(AppMessage.NORMAL_EXIT.getCode());
			}
			MappingProcessor2 mapping = new MappingProcessor2();
			// The process exit status is whatever execMapping returns: the normal code, or the
			// code of the first file that failed.
			returnCode = mapping.execMapping(logger, mapInfo);
			System.exit(returnCode);
		}catch( PassFileIOException e ){
			// 通常ここには来ないが。。。
			logger.error( AppMessage.PASSFILE_NOT_FOUND );
			// Each catch below logs the failure, calls renameByResult so the log reflects the
			// outcome, and exits with the code tied to that failure.
			logger.renameByResult();
			System.err.println( AppMessage.PASSFILE_NOT_FOUND.getMessage() );
			System.exit(AppMessage.PASSFILE_NOT_FOUND.getCode());
		}catch( PassFileIllegalException e ){
			logger.error( AppMessage.PASSFILE_CONTENT_ILLEGAL );
			logger.renameByResult();
			System.err.println( AppMessage.PASSFILE_CONTENT_ILLEGAL.getMessage() );
			System.exit(AppMessage.PASSFILE_CONTENT_ILLEGAL.getCode());
		}catch( PassFileArgumentException e ){
			// 通常ここには来ないが。。。
			logger.error( AppMessage.PASSFILE_CONTENT_ILLEGAL );
			logger.renameByResult();
			System.err.println( AppMessage.PASSFILE_CONTENT_ILLEGAL.getMessage() );
			System.exit(AppMessage.PASSFILE_CONTENT_ILLEGAL.getCode());
		}catch( BizTranException e )
		{
			// A BizTranException carries its own status code, and that code becomes the exit
			// status.
			logger.error(e);
			logger.renameByResult();
			System.exit(e.getStsCode());
		}catch( BizTranTableFileException e )
		{
			logger.error(AppMessage.IO_TABLE_INFILE_ABNORMAL,e);
			logger.renameByResult();
			System.exit(AppMessage.IO_TABLE_INFILE_ABNORMAL.getCode());
		}catch( OutOfMemoryError e )
		{
			// The helper retries logging and renaming after garbage collection until both succeed,
			// which is why there is no renameByResult call here.
			logWriterForOutOfMemory(logger, e);
			System.exit(AppMessage.JAVA_OUTOFMOMERY_EXCEPTION.getCode());
		}catch( Throwable e ) // その他のランタイム例外(a)
		{
			logger.error(AppMessage.JAVA_EXCEPTION,e);
			logger.renameByResult();
			System.exit(AppMessage.JAVA_EXCEPTION.getCode());
		}
	}
	
	
	/**
	 * Messages declared by [MSGDECL] sections, in declaration order. Only the first msgcount slots
	 * are valid. parse grows the array by one slot whenever it is full, and every conversion
	 * replaces it with a new two-slot array.
	 */
	private BaseMessage[] msglist = new BaseMessage[2]; // サイズは後で見直し
	private int msgcount = 0;
	/**
	 * Set from ScriptEngine.getScriptEngine() by the per-file execMapping before the definition is
	 * parsed. Both the [SCRIPT] handling in parse and the no-argument execMapping rely on it being
	 * set, and it is nulled again before each conversion.
	 */
	private ScriptEngine scriptEngine;
	
	/**
	 * Falls back to "." when the user.home property is not set.
	 */
	static final String HOME_DIR
		= System.getProperty("user.home", ".");
	/**
	 * Path of MappingEditor.ini inside the ".esooner" directory under HOME_DIR. init reads JDBC
	 * driver settings from it when the jdbc.driver property is absent.
	 */
	static String MapEditorINI;
	static String USER_DIR;
	/**
	 * Set only when this class is loaded from a jar, and it then holds that jar's directory. init
	 * then builds its driver class loader over that directory instead of USER_DIR/lib.
	 */
	static String LIB_DIR;
	
	static{
		// A failing mkdirs returns false rather than throwing, so the ini path is still computed
		// and init simply finds no file there.
		File f = new File(HOME_DIR, ".esooner");
		if (!f.exists()) {
			try {
				f.mkdirs();
			}
			catch (Exception e) {
				System.err.println(e);
			}
		}
		final File MapEditorINIfile = new File(f, "MappingEditor.ini");
		MapEditorINI = MapEditorINIfile.getPath();
		// USER_DIR is worked out from where this class was loaded. For a class file it is the
		// class root three levels above com/belratia/map, or that root's parent when the root is
		// named "out". For a jar it is the parent of the jar's directory. For example,
		// /app/lib/x.jar gives /app.
		URL resource = ClassLoader.getSystemResource("com/belratia/map/MappingProcessor2.class");
		// With no class resource found, USER_DIR stays null and the user.dir fallback below is
		// used.
		if (resource != null) {
			if ("file".equals(resource.getProtocol())) {
				try {
					URL url = new URL(resource, "../../../");
					USER_DIR = FileEx.urlToFile(url);
				}
				catch (Exception e) {
				}
				// When the URL conversion fails, USER_DIR is still null here and the fallback
				// below takes over.
				if (USER_DIR != null) {
					File file = new File(USER_DIR);
					File parent = file.getParentFile();
					String name = file.getName();
					if ("out".equals(name) && parent != null) {
						USER_DIR = parent.getAbsolutePath();
					}
				}
			}
			else if ("jar".equals(resource.getProtocol())) {
				try {
					JarURLConnection connect = (JarURLConnection)resource.openConnection();
					URL url = new URL(connect.getJarFileURL(), "./");
					LIB_DIR = FileEx.urlToFile(url);
				}
				catch (Exception e) {
				}
				if (LIB_DIR != null) {
					USER_DIR = new File(LIB_DIR).getParent();
				}
			}
		}
		// Fallback when no usable directory was found from the class location. For example, a
		// working directory of /work/bin64 or /work/src gives /work, while /work/app is used as it
		// stands.
		if (USER_DIR == null || !new File(USER_DIR).isDirectory()) {
			File file = new File(System.getProperty("user.dir", "."));
			File parent = file.getParentFile();
			String name = file.getName();
			// bin/ または src/ の場合は親ディレクトリ
			if ((name.startsWith("bin") || "src".equals(name)) && parent != null) {
				USER_DIR = parent.getAbsolutePath();
			}
			else {
				USER_DIR = file.getAbsolutePath();
			}
		}
		// isAddDecimalZero starts as false for every run, before any setter call.
		isAddDecimalZero = false;
	}
	
    /**
    * The BizTran APIs: factory method to get BizTran instance.
    */
    public static Mapping2 createMappingProcessor2()
    {
 	    // Each call builds a new instance, so init runs again and driver registration is repeated.
 	    return new MappingProcessor2();
    }

    /**
     * The constructor registers JDBC drivers through init before any conversion can run.
     */
    protected MappingProcessor2()
    {
 	    init();
    }

    private void init()
    {
    	// Driver class names come from the jdbc.driver system property, or else from the ini
    	// file's jdbc.driver entry. Only in the ini case is the ini's jdbc.path copied into the
    	// system property, so it can steer the class loader below. Any failure while reading the
    	// ini is ignored, leaving s null so that no driver is registered.
    	String s = System.getProperty("jdbc.driver", null);
    	if (s == null) {
    	    File f = new File(MapEditorINI);
    	    if (f.isFile() && f.exists()) {
    	        FileInputStream in = null;
    	        try {
    				in = new FileInputStream(f);
    				Properties ps = new Properties();
    				ps.load(in);
    				s = ps.getProperty("jdbc.driver", null);
    				String jdbc_path = ps.getProperty("jdbc.path");
    				if (jdbc_path != null) {
    				    System.setProperty("jdbc.path", jdbc_path);
    				}
    			}
    			catch (Exception e) {
    			}
    			finally {
    				if (in != null) {
    					try {
    						in.close();
    					}
    					catch (IOException e) {
    					}
    				}
    			}
        	}
    	}
    	// The loader is built over the jdbc.path entries when that property is set. Otherwise it
    	// covers the library directory and its regular files. When neither yields a loader,
    	// Class.forName is used with the default loader.
    	if (s != null) {
    	    ClassLoader loader = null;
    	    String jdbc_path = System.getProperty("jdbc.path");
    	    if (jdbc_path != null) {
    	        // StringTokenizer drops empty tokens, so "a.jar;;b.jar" counts 2. A value made
    	        // only of semicolons counts 0 and leaves loader null.
    	        StringTokenizer st = new StringTokenizer(jdbc_path, ";");
    	        int count = st.countTokens();
    	        if (count > 0) {
	        	   URL[] urls = new URL[count];
	        	   int k = 0;
	        	   for (int i = 0; i < count; i++) {
	        	       try {
	        	           File file = new File(st.nextToken());
	        	    	      urls[k++] = file.toURL();
	        	       }
	        	       catch (Exception e) {
	        	       }
	        	   }
	        	   // Entries whose URL conversion threw left their slot unfilled, so the array is
	        	   // cut down to the k URLs that were actually set.
	        	   if (k < count) {
	        	       URL[] newUrls = new URL[k];
	        	       System.arraycopy(urls, 0, newUrls, 0, k);
	        	       urls = newUrls;
	        	   }
	        	   loader = new URLClassLoader(urls);
    	        }
        	}
    	    else {
    	        // The library directory is LIB_DIR when this class came from a jar, otherwise
    	        // USER_DIR/lib. When it cannot be listed, loader stays null.
    	        File file = null;
    	        if (LIB_DIR != null) {
    	            file = new File(LIB_DIR);
    	        }
    	        else {
    	            file = new File(USER_DIR, "lib");
    	        }
    	        File[] fileList = file.listFiles();
	        	if (fileList != null) {
		        	int count = fileList.length;
		          	// One extra slot holds the directory itself ahead of its files. For example, a
		          	// directory with 3 files and 1 subdirectory fills 4 of 5 slots and is then
		          	// trimmed to 4.
		          	URL[] urls = new URL[count + 1];
		          	int k = 0;
		          	try {
		             	urls[k++] = file.toURL();
		          	}
		          	catch (Exception e) {
		          	}
		          	for (int i = 0; i < count; i++) {
		            	try {
			             	if (fileList[i].isFile()) // ディレクトリを除く。
			             	    urls[k++] = fileList[i].toURL();
			        	}
		              	catch (Exception e) {
		             	}
		        	}
		        	if (k < count + 1) {
		             	URL[] newUrls = new URL[k];
		             	System.arraycopy(urls, 0, newUrls, 0, k);
		             	urls = newUrls;
		         	}
			        loader = new URLClassLoader(urls);
        		}
    	    }
    	    // Each semicolon-separated class name is loaded, instantiated and registered with
    	    // RdbConnector. A name that fails to load, instantiate or register is skipped, and the
    	    // remaining names are still tried.
    	    StringTokenizer st = new StringTokenizer(s, ";");
        	while (st.hasMoreTokens()) {
            	String driver = (String)st.nextElement();
            	try {
            	    if (loader != null) {
                		RdbConnector.registerDriver((Driver)loader.loadClass(driver).newInstance());
            	    }
            	    else {
                		RdbConnector.registerDriver((Driver)Class.forName(driver).newInstance());
            	    }
            	}
            	catch (ClassNotFoundException e) {
            	}
            	catch (InstantiationException e) {
            	}
            	catch (IllegalAccessException e) {
            	}
            	catch (SQLException e) {
            	}
        	}
    	}
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    //  BizTran API
    //
    ///////////////////////////////////////////////////////////////////////////

    /**
     * BizTran Module API 1:   マッピング実行 (with BizTranTable & Validate)
     * @param mapFilePath                       マッピング定義ファイル
     * @param inputFilePath                     入力ファイル
     * @param tableFilePath                     テーブル・ファイル（入出力補助変数用）
     * @param outputFilePath                    出力ファイル
     * @param logFilePath                       ログ・ファイル
     * @param doOverWriteLog                    ログ・ファイルを上書きするか
     * @param params                            スクリプト内に渡す文字列配列(key=value)
     * @param doValidation                      XSD出力の整形性をオン・チェックするか
     * @param postscriptFlag                    指定された場合true
     * @return 正常終了コード: NORMAL_EXIT もしくは エラー終了コード
     */
    @Override
    public int execMapping(String mapFilePath, String inputFilePath, String tableFilePath,
                           String outputFilePath, String logFilePath, boolean doOverWriteLog,
                           String[] params, boolean doValidation, boolean postscriptFlag) {
        // Passes overwriteValidationFlag as true, so doValidation replaces the validate property
        // of every XSD message. There is no division.
        return execMapping(mapFilePath, inputFilePath, tableFilePath, outputFilePath, logFilePath, doOverWriteLog,
        				   params, true, doValidation, null, postscriptFlag);
    }

    /**
     * BizTran Module API 2:   マッピング実行 (with BizTranTable)
     * @param mapFilePath                       マッピング定義ファイル
     * @param inputFilePath                     入力ファイル
     * @param tableFilePath                     テーブル・ファイル（入出力補助変数用）
     * @param outputFilePath                    出力ファイル
     * @param logFilePath                       ログ・ファイル
     * @param doOverWriteLog                    ログ・ファイルを上書きするか
     * @param params                            スクリプト内に渡す文字列配列(key=value)
     * @param postscriptFlag                    指定された場合true
     * @return 正常終了コード: NORMAL_EXIT または エラー終了コード
     */
    @Override
    public int execMapping(String mapFilePath, String inputFilePath,
                           String tableFilePath, String outputFilePath, String logFilePath,
                           boolean doOverWriteLog, String[] params, boolean postscriptFlag) {
        // Passes overwriteValidationFlag as false, so each XSD message keeps its own validate
        // setting. The doValidation value is then ignored by createMessage.
        return execMapping(mapFilePath, inputFilePath, tableFilePath, outputFilePath, logFilePath,
                            doOverWriteLog, params, false, false, null, postscriptFlag);
    }

    /**
     * BizTran Module API 3:   マッピング実行 (with BizTranTable & Validate)
     * @param mapFilePath                       マッピング定義ファイル
     * @param inputFilePath                     入力ファイル
     * @param tableFilePath                     テーブル・ファイル（入出力補助変数用）
     * @param divisionPropFilePath              分割プロパティファイル
     * @param outputFilePath                    出力ファイル
     * @param logFilePath                       ログ・ファイル
     * @param doOverWriteLog                    ログ・ファイルを上書きするか
     * @param params                            スクリプト内に渡す文字列配列(key=value)
     * @param doValidation                      XSD出力の整形性をオン・チェックするか
     * @param postscriptFlag                    指定された場合true
     * @return 正常終了コード: NORMAL_EXIT もしくは エラー終了コード
     */
    @Override
    public int execMapping(String mapFilePath, String inputFilePath, String tableFilePath,
                           String divisionPropFilePath, String outputFilePath, String logFilePath, boolean doOverWriteLog,
                           String[] params, boolean doValidation, boolean postscriptFlag) {
        // Same as the first overload, with division enabled through the given properties path.
        return execMapping(mapFilePath, inputFilePath, tableFilePath, outputFilePath, logFilePath,
        				   doOverWriteLog, params, true, doValidation, divisionPropFilePath, postscriptFlag);
    }

    /**
     * BizTran Module API 4:   マッピング実行 (with BizTranTable)
     * @param mapFilePath                       マッピング定義ファイル
     * @param inputFilePath                     入力ファイル
     * @param tableFilePath                     テーブル・ファイル（入出力補助変数用）
     * @param divisionPropFilePath              分割プロパティファイル
     * @param outputFilePath                    出力ファイル
     * @param logFilePath                       ログ・ファイル
     * @param doOverWriteLog                    ログ・ファイルを上書きするか
     * @param params                            スクリプト内に渡す文字列配列(key=value)
     * @param postscriptFlag                    指定された場合true
     * @return 正常終了コード: NORMAL_EXIT または エラー終了コード
     */
    @Override
    public int execMapping(String mapFilePath, String inputFilePath, String tableFilePath,
                             String divisionPropFilePath, String outputFilePath, String logFilePath, boolean doOverWriteLog,
                           String[] params, boolean postscriptFlag) {
        // Division with each XSD message keeping its own validate setting.
        return execMapping(mapFilePath, inputFilePath, tableFilePath, outputFilePath, logFilePath,
                            doOverWriteLog, params, false, false, divisionPropFilePath, postscriptFlag);
    }

    /**
     * BizTran Module API:   マッピング実行 (with BizTranTable)
     * @param mapFilePath                       マッピング定義ファイル
     * @param inputFilePath                     入力ファイル
     * @param tableFilePath                     テーブル・ファイル（入出力補助変数用）
     * @param outputFilePath                    出力ファイル
     * @param logFilePath                       ログ・ファイル
     * @param doOverWriteLog                    ログ・ファイルを上書きするか
     * @param params                            スクリプト内に渡す文字列配列(key=value)
     * @param overwriteValidationFlag           XSDのValidation設定を上書きする場合 true
     * @param doValidation                      XSD出力の整形性をオン・チェックするか
     * @param divisionPropFilePath              分割プロパティファイル
     * @param postscriptFlag                    指定された場合true
     */
    private synchronized int execMapping(String mapFilePath, String inputFilePath, String tableFilePath,
                                    String outputFilePath, String logFilePath, boolean doOverWriteLog,
                                    String[] params, boolean overwriteValidationFlag, boolean doValidation,
                                    String divisionPropFilePath, boolean postscriptFlag) {
        // The method is synchronized because msglist, msgcount and scriptEngine are instance
        // fields reset per conversion. The static fields are still shared across instances.
        int returnCode = AppMessage.NORMAL_EXIT.getCode();
        // Every Throwable is caught below, so deleteLogger is reached after every outcome of the
        // call.
        Logger logger = LoggerFactory.getAPILogger();
        MappingInfo mapInfo = logger.getMappingInfo();

        try
        {
            mapInfo.setMapFilePath(mapFilePath);
            mapInfo.setInputFilePath(inputFilePath);
            mapInfo.setTableFilePath(tableFilePath);
            mapInfo.setOutputFilePath(outputFilePath);
            mapInfo.setLogFilePath(logFilePath);
            // Overwriting maps to WriterMode.UPDATE and keeping the old log maps to APPEND.
            if( doOverWriteLog ){
            	mapInfo.setWriteMode(WriterMode.UPDATE);
            }else{
            	mapInfo.setWriteMode(WriterMode.APPEND);
            }
            mapInfo.setParameters(params);
            mapInfo.setOverwriteValidationFlag(overwriteValidationFlag);
            mapInfo.setDoValidation(doValidation);
            // Division is switched on only when a properties path is given. Otherwise doDivide
            // keeps whatever value mapInfo already holds.
            if ( divisionPropFilePath != null ) {
            	mapInfo.setDoDivide(true);
            	mapInfo.setDividePropFilePath(divisionPropFilePath);
            }
            mapInfo.setPostscriptFlag(postscriptFlag);
			returnCode = execMapping(logger, mapInfo);
		}catch( BizTranException e )
		{
			logger.error(e);
			logger.renameByResult();
			returnCode = e.getStsCode();
		}catch( BizTranTableFileException e )
		{
			logger.error(AppMessage.IO_TABLE_INFILE_ABNORMAL,e);
			logger.renameByResult();
			returnCode = AppMessage.IO_TABLE_INFILE_ABNORMAL.getCode();
		}catch( OutOfMemoryError e )
		{
			logWriterForOutOfMemory(logger, e);
			returnCode = AppMessage.JAVA_OUTOFMOMERY_EXCEPTION.getCode();
		}catch( Throwable e ) // その他のランタイム例外(a)
		{
			// Only this branch also prints the stack trace to standard error, in addition to
			// logging it.
			e.printStackTrace();
			logger.error(AppMessage.JAVA_EXCEPTION,e);
			logger.renameByResult();
			returnCode = AppMessage.JAVA_EXCEPTION.getCode();
		}

		LoggerFactory.deleteLogger();
		return returnCode;
    }

	/*
	 * Main processing
	 */
    protected int execMapping(Logger logger, MappingInfo mapInfo)
    throws BizTranTableFileException, BizTranException, MappingException 
    {
		// returnCode keeps the code of the first failing file, and later failures do not replace
		// it. When isAddDecimalZero is set, the definition's input type must be FIX and its output
		// type XSD. Any other pair throws ARG_ADDDECIMAL_NOT_FIXTOXML before any log or file work
		// starts.
		int returnCode = AppMessage.NORMAL_EXIT.getCode();

		//引数-printzeroが指定された場合
		if( isAddDecimalZero ){
			//変換定義の入力・出力のメッセージ形式取得
			String[] mapIO = BizTranUtil.getMapIOMessageType(mapInfo.getMapFilePath());
			//変換定義の入力（第一要素）がFIX以外の場合
			if(!"FIX".equals(mapIO[0])){
				throw new BizTranException(AppMessage.ARG_ADDDECIMAL_NOT_FIXTOXML);
			}
			//変換定義の出力（第二要素）がXML以外の場合
			if(!"XSD".equals(mapIO[1])){
				throw new BizTranException(AppMessage.ARG_ADDDECIMAL_NOT_FIXTOXML);
			}
		}

		// Refreshing the static flag here means API calls also decide whether writeToFile appends
		// extensions.
		folder = mapInfo.isFolder();
		if( mapInfo.getLogFilePath() != null ){
			// The extra log file is added with the overwrite or append mode chosen by the caller.
			logger.addLog(mapInfo.getLogFilePath(),mapInfo.getWriteMode());
		}	
		// 変換補助ファイル
		TableFileAnalyzer tableFile = new TableFileAnalyzer();
		if( mapInfo.getTableFilePath() != null ){
			// A table file can name the main input message and contributes the extra messages that
			// fill slots 2 and above of every IOFile array.
			tableFile.analyzeTableFile(mapInfo.getTableFilePath());
		}
		DivisionProperties divProp = null;
		if ( mapInfo.isDoDivide() ) {
			// A postscript run that divides into XML output is rejected before any file is
			// touched.
			divProp = new DivisionProperties(mapInfo);
			if ( mapInfo.isPostscriptFlag() && "XML".equals( divProp.getOutputMsgType()) ) {
				throw new BizTranException(AppMessage.ARG_POSTSCRIPT_XML);
			}
		}

		/////////////////////////////////////////////////////////////
		// INPUT/OUTPUTの決定
		/////////////////////////////////////////////////////////////
		List<IOFile[]> ioList = new ArrayList<IOFile[]>();
		// 複数ファイル処理の場合
		if( mapInfo.isFolder() ){
		    // Every regular file directly inside the input folder becomes one conversion, and
		    // subdirectories are skipped. An empty or unlistable folder throws
		    // IO_INFILE_NOT_FOUND. A folder holding only subdirectories leaves ioList empty, so
		    // the loop below does nothing.
		    File iFolder = new File(mapInfo.getInputFilePath());
		    String[] inputFiles = iFolder.list();
		    if (inputFiles == null ||inputFiles.length == 0) {
				throw new BizTranException(AppMessage.IO_INFILE_NOT_FOUND);
			}
			// バッチ入力ディレクトリの一覧ループ
			for( int j=0;j<inputFiles.length;j++ ){
				String inputPath = FilenameUtils.concat(mapInfo.getInputFilePath(), inputFiles[j]);
				if( new File(inputPath).isFile() ){
					// The output name is the input name without its last extension. For example,
					// "data.in.csv" gives "data.in" and "README" stays "README", inside the output
					// folder.
					int lastIndex = inputFiles[j].lastIndexOf(".");
					if (lastIndex < 0) {
						lastIndex = inputFiles[j].length();
					}
					String outputFile = inputFiles[j].substring(0,lastIndex);
					String outputPath = FilenameUtils.concat(mapInfo.getOutputFilePath(), outputFile);
					// Array layout: slot 0 is the input, named by the table file's main message or
					// else by mapInfo's input message. Slot 1 is the output. getTableFiles fills
					// the remaining getTableMsgNum() slots.
					IOFile[] iofilesNow = new IOFile[2 + tableFile.getTableMsgNum()];
					iofilesNow[0] = new IOFile(tableFile.getMainMsg() != null ? tableFile.getMainMsg() : mapInfo.getInputMsg(), inputPath, IOFile.INPUT);
					iofilesNow[1] = new IOFile(mapInfo.getOutputMsg(), outputPath, IOFile.OUTPUT);
					tableFile.getTableFiles(iofilesNow);
					ioList.add(iofilesNow);
				}
			}
		}else{
			// A single conversion uses the same slot layout, taken from mapInfo's own paths.
			IOFile[] iofilesNow = new IOFile[2 + tableFile.getTableMsgNum()];
			iofilesNow[0] = new IOFile(tableFile.getMainMsg() != null ? tableFile.getMainMsg() : mapInfo.getInputMsg(),  mapInfo.getInputFilePath(),  IOFile.INPUT);
			iofilesNow[1] = new IOFile(mapInfo.getOutputMsg(),  mapInfo.getOutputFilePath(), IOFile.OUTPUT);
			tableFile.getTableFiles(iofilesNow);
			ioList.add(iofilesNow);
		}

		///////////////////////////////////////////////
		// 入出力ファイル事にループ
		///////////////////////////////////////////////
		BizTranException tempe = null;
		// Each entry is converted separately, and a failure in one file does not stop the later
		// files, except where the code returns or throws.
		Iterator i = ioList.iterator();
		while(i.hasNext()){
			IOFile[] iofilesNow = (IOFile[])i.next();

			// Per-conversion state is reset here because parse appends to msglist and
			// createMessage rejects a name already present, so messages left over from the
			// previous file would clash.
			msglist = new BaseMessage[2]; // サイズは後で見直し
			msgcount = 0;
			scriptEngine = null;

		    // Debug output goes to standard output with autoflush, and is switched on for every
		    // conversion.
		    Debug.setPrintWriter(new PrintWriter(System.out, true));
			Debug.enDebug = true;

			String inputFile = null;
			String outputFile = null;
			// The arrays built above always put INPUT in slot 0. The else branch reads the pair
			// the other way round.
			if (iofilesNow[0].io == IOFile.INPUT) {
			    inputFile = iofilesNow[0].file;
			    outputFile = iofilesNow[1].file;
			}
			else {
		    	inputFile = iofilesNow[1].file;
		    	outputFile = iofilesNow[0].file;
			}
			// The XML check is made on the definition file. The output lock is held for this
			// file's conversion and released in the finally block below. A lock failure logs the
			// error and returns its code at once, so the remaining files are not converted.
			boolean isToXML = MultiProcessUtil.isOutputTypeXML(mapInfo.getMapFilePath());
			if (isToXML) {
				try{
					MultiProcessUtil.lockOutputFile(outputFile);
				}catch( BizTranException e ){
						logger.error(e);
						returnCode = e.getStsCode();
						logger.renameByResult();
						return returnCode;
				}
			}
			try {
			//分割変換
			if( mapInfo.isDoDivide() ){
				try{
					divideAndExecute(inputFile, outputFile, divProp, mapInfo, iofilesNow, logger, true);
				}catch( BizTranException e )
				{
					if( returnCode == AppMessage.NORMAL_EXIT.getCode() ){
						returnCode = e.getStsCode();
					}
					logger.error(e);
				}
			//通常変換
			}else{

				// mapInfo's paths are overwritten with the current pair, so after a folder run
				// they hold the last file's paths rather than the folders.
				mapInfo.setInputFilePath(inputFile);
				mapInfo.setOutputFilePath(outputFile);

				try{
					//変換定義を解析し、変換を行う。
					execMapping(mapInfo.getMapFilePath(), iofilesNow, mapInfo.getParameters(), mapInfo.isOverwriteValidationFlag(), mapInfo.isDoValidation(),mapInfo.isPostscriptFlag());
				}catch( BizTranException e )
				{
					// tempe only carries this file's failure to the logging step and is cleared
					// afterwards. Each file logs either normal or its own error.
					tempe = e;
					if( returnCode == AppMessage.NORMAL_EXIT.getCode() ){
						returnCode = e.getStsCode();
					}
				}
				// ログ出力
				if( tempe == null ){
					logger.normal();
				}else{
					logger.error(tempe);
					tempe = null;
				}
			}
			} finally {
			if( isToXML ) {
				MultiProcessUtil.releaseOutputFile();
			}
			}
		}
		// The log is renamed once, after all files, to reflect the overall result.
		logger.renameByResult();
		return returnCode;
    }

    /**
     * Called only when table files add slots beyond the first two. Every declared input message
     * must match the name of some slot, or a BizTranTableFileException naming the message is
     * thrown.
     */
    private void checkMsg(IOFile[] iofilesNow)
        throws BizTranTableFileException
    {
    	for( int i=0;i<msgcount;i++ ){
    		if( msglist[i].getDirection() == "INPUT" ){
    			boolean existFlag = false;
    			String msgName = msglist[i].getMsgName();
    	    	for(int j=0;j<iofilesNow.length;j++){
    	    		if( msgName.equals(iofilesNow[j].name)){
    					existFlag = true;
    					break;
    	    		}
    	    	}
    	    	if( !existFlag ){
    	    		throw new BizTranTableFileException("変換補助ファイルで、メッセージ" + msgName + "に対応するファイルが指定されていません。");
    	    	}
    		}
    	}
    }

    /**
     * Runs the loaded script with a new ScriptErrorHandler. A SAXException raised during execution
     * is reported as IO_INFILE_ABNORMAL, and reset is reached only when execute returns normally.
     */
    private void execMapping() throws MappingException, BizTranException {
	    ScriptErrorHandler handler = new ScriptErrorHandler();
	    scriptEngine.setErrorHandler(handler);
	    try {
		    scriptEngine.execute();
		}
		catch (SAXException e) {
			throw new BizTranException(AppMessage.IO_INFILE_ABNORMAL,e);
		}
	    handler.reset();
    }

    /**
     * The address is tried as a URL first. A plain path such as "/data/in.csv" has no protocol, so
     * the MalformedURLException branch turns it into a file URL. The error handler is attached
     * only while reading. Validation failure throws XMLSCHEMA_INFILE_PARSE_FAIL with the
     * exceptions the message collected.
     */
    private void loadInputFile(BaseMessage msg, String address, String mapPath) throws IOException, SAXException, BizTranException {
    	URL url = null;
		try {
		    url = new URL(address);
		}
		catch (MalformedURLException e) {
		    url = new File(address).toURL();
		}
		MessageErrorHandler handler = new MessageErrorHandler();
		msg.setErrorHandler(handler);
		msg.read(url);
		msg.setErrorHandler(null);
		// Validation
		boolean validateResult = msg.validateMessage(mapPath);
		if(!validateResult) {
			throw XMLSchemaErrorMessageHandler.createBizTranExcepton(AppMessage.XMLSCHEMA_INFILE_PARSE_FAIL, msg.getExceptions());
		}
    }

    /**
     * In folder mode the extension is appended and remembered in exst. For example, "out/data"
     * with extension "csv" becomes "out/data.csv".
     */
    private void writeToFile(BaseMessage msg, String address, String mapPath, boolean postscriptFlag) throws IOException, SAXException, BizTranException {
		// 複数ファイル処理の場合
    	if( folder ){
    		address = address.concat(".").concat(msg.getExtension());
    		exst = msg.getExtension();
    	}
    	URL url = null;
		try {
		    url = new URL(address);
		}
		catch (MalformedURLException e) {
		    url = new File(address).toURL();
		}

		// Output validation runs before the real write and is given only the file-name part of the
		// target path.
		if ( msg.doValidate() ) {
			validateOutputMessage(msg, mapPath, new File(url.getFile()).getName());
		}

		MessageErrorHandler handler = new MessageErrorHandler();
		msg.setErrorHandler(handler);

		if( url != null ){
	    	msg.write(url, postscriptFlag);
		}

		msg.setErrorHandler(null);
    }

    /**
     * xml出力のvalidation
     * @param msg 出力メッセージ
     * @param mapPath 変換定義ファイルパス
     * @throws IOException
     * @throws SAXException
     */
    private void validateOutputMessage(BaseMessage msg, String mapPath, String outputFileName) throws IOException, SAXException, BizTranException {
		// The message is written to validate.xml in a new uniquely named folder under the mapping
		// folder, read back through the declared message of the same name, and validated. If the
		// folder cannot be created, IO_MAKE_TMP_FOLDER_FAIL is thrown.
		String tmpFolderName = null;
		String ngFolderName = null;
		tmpFolderName = BizTranUtil.getMappingFolderPath();
		// ValidateNGファイルの出力用に利用
		ngFolderName = tmpFolderName.concat(File.separator).concat("ValidateNG");
		tmpFolderName = tmpFolderName.concat(File.separator).concat(ProcessIdGetter.getProcessIdWithDateWithCounter());
		File tmpFolder = new File(tmpFolderName);
		if ( !tmpFolder.mkdirs() ) {
			throw new BizTranException(AppMessage.IO_MAKE_TMP_FOLDER_FAIL, tmpFolderName);
		}
		tmpFolderName = tmpFolder.getCanonicalPath();

		try {
			File valdateFile = new File(tmpFolderName + "/validate.xml");
			URL url = valdateFile.toURL();
			// 出力ファイル書き込み
			msg.write(url, false);

			// 出力ファイル読み込みとValidation
			BaseMessage vmsg = getMessage(msg.getMsgName());
			vmsg.read(url);
			boolean validateResult = vmsg.validateMessage(mapPath);
			if ( !validateResult ) {
				// A failing output is kept in ValidateNG as "<timestamp>_<pid>_<output name>", and
				// the thrown error carries that path. If the copy itself fails,
				// XMLSCHEMA_OUTFILE_PARSE_FAIL_NG is thrown with the I/O message instead.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
				String timestamp = sdf.format(new Date());
				long pid = ProcessIdGetter.getProcessId();
				new File(ngFolderName).mkdirs();
				File ngFile = new File(ngFolderName.concat(File.separator).concat(timestamp).concat("_").concat(String.valueOf(pid)).concat("_").concat(outputFileName));
				try {
					FileUtils.copyFile(valdateFile, ngFile);
					throw XMLSchemaErrorMessageHandler.createBizTranExcepton(AppMessage.XMLSCHEMA_OUTFILE_PARSE_FAIL, vmsg.getExceptions(), ngFile.getCanonicalPath());
				} catch(IOException e) {
					throw XMLSchemaErrorMessageHandler.createBizTranExcepton(AppMessage.XMLSCHEMA_OUTFILE_PARSE_FAIL_NG, vmsg.getExceptions(), e.getMessage());
				}
			}
		} finally {
			// delete tempfile
			if (!testFlag) {
				// The temporary folder is removed whether validation passed or threw, unless
				// testFlag is set.
				FileUtils.deleteDirectory(tmpFolder);
			}
		}
    }

	/**
	 * The definition is tried as a URL first, then as a file path. parentPath is set only for file
	 * paths, and it is later handed to the reader and to message validation as their base path.
	 */
	private void execMapping(String mapFile, IOFile[] ioFiles, String[] args, boolean overwriteValidationFlag, boolean doValidation, boolean postscriptFlag) throws MappingException, BizTranException, BizTranTableFileException
	{
		// Parse mapping definition file
		URL url = null;
		String parentPath = null;
		try {
		    url = new URL(mapFile);
		}
		catch (MalformedURLException e) {
		    File file = new File(mapFile);
		    if (!file.exists()) {
		        throw new BizTranException(AppMessage.MAPFILE_NOT_FOUND, e);
		    }
		    try {
		    	url = file.toURL();
			    parentPath = file.getParent();
			}
			catch (Exception e1) {
		        throw new BizTranException(AppMessage.MAPFILE_NOT_FOUND, e1);
			}
		}
		InputStream is;
		try {
		    is = url.openStream();
		}
		catch (IOException e1) {
	        throw new BizTranException(AppMessage.MAPFILE_NOT_FOUND, e1);
		}
		XReader reader;
		try {
	    		// The stream is decoded with Java's "JISAutoDetect" charset. If that charset is
	    		// unavailable, the stream is closed and MAPFILE_NOT_FOUND is thrown.
	    		reader = XReader.createReader(new InputStreamReader(is, "JISAutoDetect"), parentPath);
		    reader.setSystemId(url.toString());
		}
		catch (UnsupportedEncodingException e2) {
			try {
				is.close();
			}
			catch (IOException e3) {
			}
	        throw new BizTranException(AppMessage.MAPFILE_NOT_FOUND, e2);
		}
        // The engine must exist before parse, because [SCRIPT] handling registers messages in it
        // and loads the script text.
        scriptEngine = ScriptEngine.getScriptEngine();
		VariableReference vref = scriptEngine.getVariableReference();
		com.belratia.common.util.Properties params = new com.belratia.common.util.Properties();
		// Only entries with a non-empty key before '=' are used, and both sides are trimmed. One
		// pair of surrounding double quotes is removed, so ` name = "a b" ` gives key "name" and
		// value "a b". A lone `"` is kept because its length is 1. "=x" and entries without '='
		// are skipped.
		if (args != null) {
	    	for (int i = 0; i < args.length; i++) {
		    	String s = args[i];
		    	int k = s.indexOf("=");
		    	if (k > 0) {
					String key = s.substring(0, k).trim();
					String value = s.substring(k + 1).trim();
					if (value.startsWith("\"")
						&&
						value.endsWith("\"")
						&&
						value.length() > 1)
					{
						// 両端のダブルクォートを除去する
						value = value.substring(1, value.length() - 1);
					}
					// Each parameter becomes a script variable and is also added to the properties
					// handed to every message created by parse.
					vref.putData(key, new XString(value));
					params.repleace(key, value);
		    	}
			}
		}
		// A SAXParseException during parsing becomes MAPFILE_CONTENT_ILLEGAL. The stream is closed
		// in finally whether or not parsing succeeds.
		try {
		    parse(reader, params, overwriteValidationFlag, doValidation);
		}catch( org.xml.sax.SAXParseException e1 ){
			BizTranException exception;
			exception = XMLSchemaErrorMessageHandler.createBizTranExcepton(AppMessage.MAPFILE_CONTENT_ILLEGAL,e1);
			throw exception;
		}
		finally {
			try {
				is.close();
			}
			catch (IOException e3) {
			}
		}
		// 入力メッセージ読み込み
		int inNo = 0;
		BaseMessage msg;
		// Declared input messages, in order, used to fill input slots that carry no message name.
		BaseMessage[] inMsgs = getInputMessages();

		// Only arrays with table slots need the check that each declared input has a file.
		if( ioFiles.length > 2 ){
			checkMsg(ioFiles);
		}

		// For each INPUT slot, a named slot is looked up by name, while an unnamed slot takes the
		// next declared input message. inNo counts every input slot, named or not. For example,
		// unnamed input slots 0 and 2 get inMsgs[0] and inMsgs[1]. A slot with no file leaves its
		// message unread.
		for (int i = 0; i < ioFiles.length; i++) {
	    	if (ioFiles[i].io == IOFile.INPUT) {
				String msgname = ioFiles[i].name;

				if (msgname != null) {
				    msg = getMessage(msgname);
					if (msg == null) {
						throw new BizTranException(AppMessage.IO_TABLE_INFILE_ABNORMAL , "メッセージ " + msgname +" は定義していません。");
					}

					if (msg.getDirection() != "INPUT") {
					    MappingException.error("MSG_IODEF_ERR", msgname, null);
			    	}
				    if (ioFiles[i].file != null) {
						try {
					    	loadInputFile(msg, ioFiles[i].file, parentPath);
						}
						catch (SAXParseException e) {
							// Slots above 1 are table files, so their failures use the table-file
							// codes and include that file's path.
							if( i > 1 ){
								throw new BizTranException(AppMessage.IO_TABLE_INFILE_ABNORMAL, ioFiles[i].file, e);
							}else{
								throw new BizTranException(AppMessage.IO_INFILE_ABNORMAL, e);
							}

						}
						catch (SAXException e) {
							if( i > 1 ){
								throw new BizTranException(AppMessage.IO_TABLE_INFILE_NOT_FOUND, ioFiles[i].file, e);
							}else{
								throw new BizTranException(AppMessage.IO_INFILE_NOT_FOUND, e);
							}
						}
						catch (IOException e) {
							if( i > 1 ){
								throw new BizTranException(AppMessage.IO_TABLE_INFILE_NOT_FOUND, ioFiles[i].file, e);
							}else{
								throw new BizTranException(AppMessage.IO_INFILE_NOT_FOUND, e);
							}
						}
				    }
				}
				else if (inMsgs != null && inNo < inMsgs.length) {
				    msg = inMsgs[inNo];
				    if (ioFiles[i].file != null) {
						try {
					    	loadInputFile(msg, ioFiles[i].file, parentPath);
						}
						catch (SAXParseException e) {
							throw new BizTranException(AppMessage.IO_INFILE_ABNORMAL,e);
						}
						catch (SAXException e) {
							throw new BizTranException(AppMessage.IO_INFILE_NOT_FOUND,e);
						}
						catch (IOException e) {
							throw new BizTranException(AppMessage.IO_INFILE_NOT_FOUND,e);
						}
				    }
				}
				else {
					MappingException.error("NODEF_MSG", String.valueOf(i + 1), null);
				}
				inNo++;
	    	}
		}

		// 出力メッセージの活性化
		BaseMessage[] outMsgs = getOutputMessages();
		// With postscript set, any XSD or XML output message is rejected before the script runs.
		if ( postscriptFlag ) {
			for ( BaseMessage out : outMsgs ) {
				if ( "XSD".equals(out.getMsgType())) {
					throw new BizTranException(AppMessage.ARG_POSTSCRIPT_XML);
				}
				if ( "XML".equals(out.getMsgType())) {
					throw new BizTranException(AppMessage.ARG_POSTSCRIPT_XML);
				}
			}
		}

		// Script実行
		execMapping();
		// 出力メッセージ書き込み
		int outNo = 0;
		// Output slots are matched the same way as inputs: a named slot by name, an unnamed one
		// through outNo over the declared outputs. A named slot with no file is not written, while
		// an unnamed slot with no file throws IO_OUTFILE_WRITE_FAIL.
		for (int i = 0; i < ioFiles.length; i++) {
	    	if (ioFiles[i].io == IOFile.OUTPUT) {
				String msgname = ioFiles[i].name;
				if (msgname != null) {
				    msg = getMessage(msgname);
				    if (msg == null) {
						MappingException.error("NODEF_MSG", msgname, null);
				    }
					if(msg.getDirection() == "INPUT") {//後で置き換え
						MappingException.error("MSG_IODEF_ERR", msgname, null);
					}
				    if (ioFiles[i].file != null) {
						try {
					   		writeToFile(msg, ioFiles[i].file, parentPath, postscriptFlag);
						}catch (SAXException e ) {
							throw new BizTranException(AppMessage.IO_OUTFILE_WRITE_FAIL, e);
						}
						catch (IOException e) {
							throw new BizTranException(AppMessage.IO_OUTFILE_WRITE_FAIL,e );
						}
				    }
				}
				else if (outMsgs != null && outNo < outMsgs.length) {
			    	msg = outMsgs[outNo];
			    	if (ioFiles[i].file == null) {
						// 出力ﾌﾟﾛｾｽ内でのｴﾗｰ
						throw new BizTranException(AppMessage.IO_OUTFILE_WRITE_FAIL);
			    	}
					try {
				    	writeToFile(msg, ioFiles[i].file, parentPath, postscriptFlag);
					}catch (SAXException e) {
						throw new BizTranException(AppMessage.IO_OUTFILE_WRITE_FAIL, e);
					}
					catch (IOException e) {
						throw new BizTranException(AppMessage.IO_OUTFILE_WRITE_FAIL, e);
					}
				}
				outNo++;
	    	}
		}
		// 開放しわすれ防止
		SAXException submitError = null;
		for (int i = 0; i < msgcount; i++) {
	    	// After output, every declared message, input and output, is submitted and closed.
	    	// After the first failure the rest are only closed, and that failure is thrown at the end.
	    	msg = msglist[i];
	    	MessageErrorHandler handler = new MessageErrorHandler();
	    	msg.setErrorHandler(handler);
		    try {
				if (submitError == null) msg.submit();
		    }
		    catch (SAXException e) {
				submitError = e;
		    }
		    try {
				msg.close();
		    }
		    catch (SAXException e) {
				if (submitError == null) submitError = e;
		    }
		    msg.setErrorHandler(null);
		}
		// The first submit or close failure is turned into a MappingException by error, which
		// keeps the line and column when the failure is a SAXParseException.
		if (submitError != null) {
			error(submitError);
		}
    }

    /**
     * Two passes, one to count and one to fill, keep declaration order. When no input messages are
     * declared, an empty array is returned rather than null.
     */
    private BaseMessage[] getInputMessages() {
		int count = 0;
		for (int i = 0; i < msgcount; i++) {
		    if (msglist[i].getDirection() == "INPUT") {
				count ++;
	    	}
		}
		BaseMessage[] res = new BaseMessage[count];
		count = 0;
		for (int i = 0; i < msgcount; i++) {
		    if (msglist[i].getDirection() == "INPUT") {
	    		res[count ++] = msglist[i];
	    	}
		}
		return res;
    }

    /**
     * Every message whose direction is not INPUT counts as an output, again in declaration order.
     */
    private BaseMessage[] getOutputMessages() {
		int count = 0;
		for (int i = 0; i < msgcount; i++) {
	    	if (msglist[i].getDirection() != "INPUT") {
				count ++;
	    	}
		}
		BaseMessage[] res = new BaseMessage[count];
		count = 0;
		for (int i = 0; i < msgcount; i++) {
		    if (msglist[i].getDirection() != "INPUT") {
				res[count ++] = msglist[i];
		    }
		}
		return res;
    }

    /**
     * A linear search returns the first message with that name, or null. createMessage keeps names
     * unique, so at most one can match.
     */
    private BaseMessage getMessage(String msgName) {
		for (int i = 0; i < msgcount; i++) {
	    	BaseMessage msg = msglist[i];
		    if (msgName.equals(msg.getMsgName())) return msg;
		}
		return null;
    }

    /**
     * A definition is a sequence of "[NAME]" sections, and lines starting with '#' are skipped.
     * MSGDECL sections each declare one message and are numbered in order. A SCRIPT section
     * registers every declared message as a fixed script variable and then hands the reader to the
     * script engine.
     */
    private void parse(XReader in, com.belratia.common.util.Properties params,
                        boolean overwriteValidationFlag, boolean doValidation)
                        throws SAXParseException {
		int msgNo = 0;
		boolean hasScript = false;
		in.peekWhitespace();
		while (!in.isEOF()) {
	    	char c = in.getc();
	    	if (c == '#') {// if line is comment
				in.readLine();
				in.peekWhitespace();
				continue;
	    	}
	    	if (c != '[') MappingException.error("INVAILD_CHAR", String.valueOf(c), in);
	    	String s;
	    	// SectionName
	    	s = in.peekName();
	    	if (s == null) {
				c = in.getc();
				MappingException.error("INVAILD_CHAR", String.valueOf(c), in);
	    	}
	    	if (!in.peekc(']')) {
				MappingException.error("NEED_CHAR", "]", in);
	    	}
	    	in.peekSpace();
	    	// After the closing ']' and any spaces, a CR, CRLF or LF is consumed. Any other
	    	// character is pushed back so that the section body starts with it.
	    	if ((c = in.getc()) == '\r') {//改行処理
				if ((c = in.getc()) != '\n') in.ungetc();
	    	}
		    else if (c != '\n') in.ungetc();

			if (s.equals("MSGDECL")) {//メッセージ宣言処理
			    if (hasScript) {
					MappingException.error("MUST_BEFOR_PARA",
					new Object[] {"[MSGDECL]", "[SCRIPT]"}, in);
		    	}
		    	// The message records its starting line and the number of lines its section
		    	// consumed, measured as the reader's line number after minus before.
		    	int firstLine = in.getLineNumber();
				BaseMessage msg = parseMessage(in, params, overwriteValidationFlag, doValidation);
				int totalLines = in.getLineNumber() - firstLine;
				if (msg != null) {
			    	msg.setOrder(msgNo);
			    	msg.setFirstLine(firstLine);
			    	msg.setTotalLines(totalLines);
			    	msgNo ++;
			    	// The array grows by one slot when full. For example, a third message grows it
			    	// from 2 to 3 slots.
			    	if (msgcount == msglist.length) {
						BaseMessage[] tmp = new BaseMessage[msglist.length + 1];
						System.arraycopy(msglist, 0, tmp, 0, msglist.length);
						msglist = tmp;
			    	}
			    	msglist[msgcount ++] = msg;
				}
		    }
		    else if (s.equals("SCRIPT")) {// スクリプト処理
				if (hasScript) {
			    	MappingException.error("DOUBLE_PARA", "[SCRIPT]", in);
				}
				else if (msgNo == 0) {
			    	// A [SCRIPT] section met before any message has been declared is reported as
			    	// MUST_BEFOR_PARA.
			    	MappingException.error("MUST_BEFOR_PARA", new Object[]{"[MSGDECL]", "[SCRIPT]"}, in);
				}
				VariableReference ref = scriptEngine.getVariableReference();
				for (int i = 0; i < msgcount; i++) {
		    		Variable v = new Variable(msglist[i].getMsgName(), new XObject(msglist[i]));
		    		ref.putFixVariable(v);
				}
				scriptEngine.loadScripts(in);
		    }
			else {
		    	MappingException.error("INVAILD_PARA", "[" + s +"]", in);
			}
			in.peekWhitespace();
		}
    }

    /**
     * Reads "name = value" lines until the next '[' or a '<', where '<' starts the message's
     * schema. Each value is trimmed and has its character references decoded. The message is
     * created once, from the properties read so far, and then given the schema. No property lines
     * after the schema are read.
     */
    private BaseMessage parseMessage(XReader in, com.belratia.common.util.Properties params,
                                     boolean overwriteValidationFlag, boolean doValidation)
                                     throws SAXParseException {
		com.belratia.common.util.Properties properties = new com.belratia.common.util.Properties();
		BaseMessage msg = null;
		in.peekWhitespace();

		char c;
		while ((c = in.getc()) != 0) {
	    	if (c == '#') {
				in.readLine();
				in.peekWhitespace();
				continue;
	    	}
	    	// The character is pushed back so a '[' is left for parse and a property name is read
	    	// starting from its first letter.
	    	in.ungetc();
	    	if (c == '[') break;

	    	if (c != '<') {
				String propertyname = in.peekName();
				if (propertyname == null) {
				    MessageException.error("INVAILD_CHAR", String.valueOf(c), in);
				}
				in.peekSpace();
				if (!in.peekc('=')) {
				    MessageException.error("NEED_CHAR", "=", in);
				}
				in.peekSpace();
				String propertyvalue = null;
				propertyvalue = in.readToEol();
				propertyvalue = propertyvalue.trim();
				propertyvalue = parseSpecialChar(propertyvalue);
				// The literal text "null" stores a null value for that property.
				if (propertyvalue.equals("null")) propertyvalue = null;
				if (properties.contain(propertyname)) {
					MessageException.error("DOUBLE_PARAM", propertyname, in);
				}
		   		properties.append(propertyname, propertyvalue);
	    	}
			else {
	    		if (msg == null) {
	    		    msg = createMessage(properties, params, in, overwriteValidationFlag, doValidation);
	    		}
		    	msg.readSchema(in);
				in.peekWhitespace();
				break;
	    	}
	    	in.peekWhitespace();
		}
		// A section without a schema still creates its message, from the properties alone.
		if (msg == null) msg = createMessage(properties, params, in, overwriteValidationFlag, doValidation);
		return msg;
    }

	private BaseMessage createMessage(com.belratia.common.util.Properties properties,
						com.belratia.common.util.Properties params, XReader in,
                        boolean overwriteValidationFlag, boolean doValidation)
                        throws MappingException, MessageException {
		// Both type and name are required, and the name must not already be declared. For XSD
		// messages with the override flag set, validate becomes "YES" or "NO" from doValidation,
		// replacing any value from the definition.
		String msgtype = properties.getValue("type", null);
		if (msgtype == null) MappingException.error("NEED_MSGTYPE", new Object[]{}, in);
		String msgname = properties.getValue("name", null);
		if (msgname == null) MappingException.error("NEED_MSGNAME", new Object[]{}, in);
		if (getMessage(msgname) != null) MappingException.error("DOUBLE_MSGNAME", msgname, in);
		
		// XSDを重ね合わせる場合はValidation設定を変更する
		if ( msgtype.equals("XSD") && overwriteValidationFlag) {
			String flag;
			if ( doValidation ) {
				flag = "YES";
			} else {
				flag = "NO";
			}
			properties.repleace("validate", flag);
		}
		
		// The factory picks the message class by type, and both the section's properties and the
		// run parameters are attached to it.
		BaseMessage msg = MessageFactory.getInstance().createMessage(msgtype);
		msg.setProperties(properties);
		msg.setPrameters(params);
		msg.setEol();
		return msg;
    }

    /**
     * Every path ends in a throw. A SAXParseException keeps its ids, line and column, while other
     * exceptions are wrapped with empty ids and line and column 0.
     */
    private void error(Exception exception) throws MappingException {
		if (exception instanceof MappingException) {
		    throw (MappingException)exception;
		}
		else if (exception instanceof SAXParseException) {
		    SAXParseException spe = (SAXParseException)exception;
		    throw new MappingException(spe.getMessage(), spe.getPublicId(), spe.getSystemId(),
					    		    spe.getLineNumber(), spe.getColumnNumber(),
					    		    spe.getException());
		}
		else if (exception instanceof SAXException) {
		    SAXException se = (SAXException)exception;
		    throw new MappingException(se.getMessage(), "", "", 0, 0, se.getException());
		}
		else {
		    throw new MappingException(exception.getMessage(), "", "", 0, 0, exception);
		}
    }

	/**
	 * Decodes numeric character references in a property value: "&#" plus decimal digits, or "&#x"
	 * (lowercase x) plus hex digits, ending at ';'. For example "A&#66;C" and "A&#x42;C" both
	 * become "ABC".
	 */
	private String parseSpecialChar(String str) {
		if (str == null) return null;
	    //	&#xxxx;(UNCODE VALUE) 
		int n = str.length();
		int k = 0;
		for (; k < n; k++) {
		    if (str.charAt(k) == '&') break; // 特殊文字はそんなに多くない
		}
		// Without any '&', the same string is returned unchanged.
		if (k == n) return str;

		StringBuffer sb = new StringBuffer();
		if (k > 0) {
		    sb.append(str.substring(0, k));
		}

		while (k < n) {
			char c = str.charAt(k);
			if (c == '&') {
				int k1 = k + 1;
				if (k1 < n && str.charAt(k1) == '#') {// UNICODEの表現
					k1 ++;
					int base = 10;  // 十進数
					if (k1 < n && (str.charAt(k1) == 'x' || str.charAt(k1) == 'x')) {
						k1 ++;
						base = 16;  // 16進数
					}
					// k2 stops at the first ';' or at the end of the string. A reference with no ';',
					// such as a last "&#65", is copied unchanged below.
					int k2 = k1;
					for ( ; k2 < n; k2++) {
						if (str.charAt(k2) == ';') break;
					}
					if (k2 < n && k2 > k1) {
						String strnum = str.substring(k1, k2);
						try {
							// (char) keeps only the low 16 bits of the parsed value, so "&#65601;"
							// gives 'A' because 65601 is 65536 plus 65.
							int num = Integer.parseInt(strnum, base);
							sb.append((char)num);
							k = k2 + 1;
						} catch (Exception e) {
							// 数字に変換できない
						}
					}
					// When conversion succeeded, k is already past k2 and nothing is copied.
					// Otherwise the text from '&' up to the ';' is copied as it stands. For
					// example, "a&#zz;b" stays "a&#zz;b", with the ';' copied later as an ordinary
					// character.
					if (k < k2) {// 変換に失敗したらそのまま残しておく
						sb.append(str.substring(k, k2));
						k = k2;
					}
				}
		    	else { // 不正文字
					sb.append(c);
					k++;
				}
			}
	    	else {// 通常文字
				sb.append(c);
				k++;
			}
		}
		return sb.toString();
    }

    /**
     * Garbage collection runs before each attempt, and logging the error, then renaming the log,
     * are retried until each succeeds. Neither loop gives up.
     */
    private static void logWriterForOutOfMemory(Logger logger, OutOfMemoryError e) {
    	// ヒープ領域を解放する
       	System.gc();

       	while (true) {
       		try {
       			// ログファイルを更新する
       			logger.error(AppMessage.JAVA_OUTOFMOMERY_EXCEPTION, e);
       			break;
       		} catch(OutOfMemoryError newe) {
       			// ヒープサイズが小さい場合には、解放するヒープ領域がない場合にエラーが発生する
       			System.gc();
       		}
       	}

       	while (true) {
       		try {
       			// ログファイルを更新する
		   		logger.renameByResult();
		   		break;
       		} catch(OutOfMemoryError newe) {
       			// ヒープサイズが小さい場合には、解放するヒープ領域がない場合にエラーが発生する
       			System.gc();
       		}
       	}
    }

    /**
     * At the top level the division key is "top". A piece's file name must split on "_" into
     * exactly two parts, and the second part gives the child keys. For example, "p_order" looks up
     * "order", while "a_b_c" is not divided further. A file is split only when its size reaches
     * the configured size and keys exist. Otherwise it is converted directly.
     */
    private void divideAndExecute(String inputFileName, String outputFileName, DivisionProperties divProp, MappingInfo mapInfo, IOFile[] iofiles, Logger logger, boolean topFlag) throws MappingException, BizTranException, BizTranTableFileException {
		File inputFile = new File(inputFileName);
		String[] divKeys;
		if ( topFlag ) {
			divKeys = new String[]{"top"};
		} else {
			String ifName = inputFile.getName();
			String[] ifNames = ifName.split("_");
			if (ifNames.length != 2) {
				divKeys = null;
			} else {
				divKeys = divProp.getChildKeys(ifNames[1]);
			}
		}
		long infSize = inputFile.length();
		// if inputFile exceeds divide file size
		if (infSize >= divProp.getFileSize()
			&& divKeys != null && divKeys.length > 0) {
			String tmpFolderName = null;
			try {
				tmpFolderName = BizTranUtil.getMappingFolderPath();
			} catch (IOException e) {
				throw new BizTranException(AppMessage.IO_DIVIDEPROP_DIVIDE_FAIL, e.getMessage());
			}
			tmpFolderName = tmpFolderName.concat(File.separator).concat(ProcessIdGetter.getProcessIdWithDateWithCounter());
			File tmpFolder = new File(tmpFolderName);
			// mkdirs returns false when the folder cannot be created, and that ends the division
			// with IO_MAKE_TMP_FOLDER_FAIL.
			if ( !tmpFolder.mkdirs() ) {
				throw new BizTranException(AppMessage.IO_MAKE_TMP_FOLDER_FAIL, tmpFolderName);
			}
			try {
		    	tmpFolderName = tmpFolder.getCanonicalPath();
			} catch (Exception e) {
				throw new BizTranException(AppMessage.IO_DIVIDEPROP_DIVIDE_FAIL, e.getMessage());
			}
		// divide mapping process
			try {
				String divInputFolderName = tmpFolderName.concat(File.separator).concat("input");
				String divOutputFolderName = tmpFolderName.concat(File.separator).concat("output");
				File divInputFolder = new File(divInputFolderName);
				File divOutputFolder = new File(divOutputFolderName);
				divOutputFolder.mkdirs();

				//分割
				InputMessageDivisioner imDiv = new InputMessageDivisioner(divProp, divKeys);
				// The pieces are written into the temporary input folder. Each is then converted
				// recursively into a file of the same name in the output folder, where it may be
				// split again.
				imDiv.divide(inputFileName, divInputFolderName);
			// loop on each inputfile and do mapping
				String[] inputFileNames = divInputFolder.list();
				for (String name : inputFileNames) {
					divideAndExecute(divInputFolderName.concat(File.separator).concat(name), divOutputFolderName.concat(File.separator).concat(name), divProp, mapInfo, iofiles, logger, false);
				}
				// 複数ファイル処理の場合は出力ファイル名に拡張子を付与する
				if ( folder && "top".equals(divKeys[0]) && exst != null ) {
					outputFileName = outputFileName.concat(".").concat(exst);
				}
				//統合
				OutputMessageUnioner osUni = new OutputMessageUnioner(divProp, divKeys);
				// The indent setting comes from the first output message in msglist, which at this
				// point holds the messages of the last piece converted.
				osUni.union(outputFileName, divOutputFolder, getOutputMessages()[0].isSettingIndent(), mapInfo.isPostscriptFlag());
			} finally {
				if (!testFlag) {
					try {
						// Deletion errors are ignored so that a cleanup failure does not hide the
						// conversion's result.
						FileUtils.deleteDirectory(tmpFolder);
					} catch (IOException e) {
						// nothing
					}
				}
			}
		} else {
			// A piece is a full conversion of its own, so the per-conversion state is reset just
			// as in the main loop.
			msglist = new BaseMessage[2]; // サイズは後で見直し
			msgcount = 0;
			scriptEngine = null;

			// Slots 0 and 1 keep their message names but point at this piece's input and output.
			// Table slots from index 2 are shared as they are.
			IOFile[] iofilesNow = new IOFile[iofiles.length];
			if (iofiles[0].io == IOFile.INPUT) {
			    iofilesNow[0] = new IOFile(iofiles[0].name, inputFileName, IOFile.INPUT);
			    iofilesNow[1] = new IOFile(iofiles[1].name, outputFileName, IOFile.OUTPUT);
			}
			else {
		    	iofilesNow[0] = new IOFile(iofiles[1].name, inputFileName, IOFile.INPUT);
		    	iofilesNow[1] = new IOFile(iofiles[0].name, outputFileName, IOFile.OUTPUT);
			}
			for ( int j = 2; j < iofiles.length; j++ ) {
				iofilesNow[j] = iofiles[j];
			}
			// Recording the piece paths in mapInfo leaves the original input and output paths
			// untouched.
			mapInfo.setDivInputFilePath(inputFileName);
			mapInfo.setDivOutputFilePath(outputFileName);

			try{
				//変換定義を解析し、変換を行う。
				execMapping(mapInfo.getMapFilePath(), iofilesNow, mapInfo.getParameters(), mapInfo.isOverwriteValidationFlag(), mapInfo.isDoValidation(), mapInfo.isPostscriptFlag());
				// ログ出力
				logger.normal();
			}catch( BizTranException e )
			{
				// Rethrown so that the top-level caller logs it and keeps the first failure code.
				// A successful piece logs normal here.
				throw e;
			}
		}
    }
}
