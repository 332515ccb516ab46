/*
 * Runs a data mapping: it parses a definition of [MSGDECL] sections, each declaring a message by
 * key=value lines and an optional schema, then a [SCRIPT] section, builds the messages with
 * MessageFactory, binds each as a fixed script variable under its name and loads the script into
 * the ScriptEngine. Running reads input messages, executes the script, then writes, submits and
 * closes the messages. msglist, msgcount and scriptEngine carry state from parsing to running, so
 * a definition must be parsed before the no-argument execMapping. Static setup finds the
 * installation directories, each new instance registers any configured JDBC drivers, and main
 * hands command-line runs to MappingProcessor2.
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
import com.belratia.common.log.XMLSchemaErrorMessageHandler;
import com.belratia.common.security.LicenceKeys;
import com.belratia.common.util.MappingInfo;
import com.belratia.common.util.PassFileUtil;
import com.belratia.js.ScriptEngine;
import com.belratia.js.ScriptErrorHandler;
import com.belratia.msg.BaseMessage;
import com.belratia.msg.MessageErrorHandler;
import com.belratia.msg.MessageException;
import com.belratia.msg.MessageFactory;
import com.belratia.msg.rdb.RdbConnector;
import com.belratia.msg.rdb.RdbMsg;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Driver;
import java.sql.SQLException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import jp.co.argo21.nts.commons.passfile.PassFile;
import jp.co.argo21.nts.commons.passfile.PassFileArgumentException;
import jp.co.argo21.nts.commons.passfile.PassFileIOException;
import jp.co.argo21.nts.commons.passfile.PassFileIllegalException;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * マッピングを処理を実行するプロセッサです。
 *
 *
 */

public final class MappingProcessor implements Mapping {

    /**
     * Messages in declaration order. Only the first msgcount slots are filled; parse grows the
     * array by exactly one slot when it is full, so after three declarations the length goes 2, 2,
     * 3. getMessages hands out this same array when every slot is used and a trimmed copy
     * otherwise.
     */
    private BaseMessage[] msglist = new BaseMessage[2];
    /**
     * Number of valid entries in msglist; the lookups, filters and execution loops all stop at
     * this count rather than at the array length.
     */
    private int msgcount = 0;

    /**
     * Set from ScriptEngine.getScriptEngine() by the loading and executing paths before parse
     * runs, because parse binds the messages into its variable reference and loads the script into
     * it. It stays null on a fresh instance, in which case getVariableReference returns null.
     */
    private ScriptEngine scriptEngine;
    /**
     * Path of MappingEditor.ini in the .esooner folder under HOME_DIR, computed in the static
     * block. init reads jdbc.driver and jdbc.path from it only when the jdbc.driver system
     * property is unset.
     */
    static String MapEditorINI;
    /**
     * Installation root. The static block derives it from where this class was loaded, or failing
     * that from the working directory; init and certificate look under it for the lib folder and
     * license.key.
     */
    static String USER_DIR;
    /**
     * Folder containing the jar this class was loaded from. It is set only when loading from a jar
     * and stays null otherwise, in which case USER_DIR/lib is searched instead.
     */
    static String LIB_DIR;
   /**
    * Falls back to the current directory when user.home is not defined.
    */
   static final String HOME_DIR =System.getProperty("user.home",".");

    static {
        // Settings folder for MappingEditor.ini. mkdirs reports an ordinary failure by returning
        // false, which is not checked; only a thrown exception such as a SecurityException is
        // printed, and class loading goes on either way.
        File f = new File(HOME_DIR, ".esooner");
        if (!f.exists()) {
            try {
                f.mkdirs();
            } catch (Exception e) {
                System.err.println(e);
            }
        }

        File MapEditorINIfile = new File(f, "MappingEditor.ini");
        MapEditorINI = MapEditorINIfile.getPath();

        // Looks up this class's own .class file through the system class loader; the URL protocol
        // tells the two layouts apart: file means an unpacked classes directory, jar means a
        // packaged install. A null resource leaves both directories unset for the fallback below.
        URL resource = ClassLoader.getSystemResource("com/belratia/map/MappingProcessor.class");
        if (resource != null) {
            if ("file".equals(resource.getProtocol())) {

                try {
                    // From a class directory, "../../../" climbs out of com/belratia/map to the
                    // classes root. A root named "out" steps up one more level.
                    USER_DIR = FileEx.urlToFile(new URL(resource, "../../../"));
                } catch (Exception ex) {
                    USER_DIR = null;
                }

                if (USER_DIR != null) {
                    File file = new File(USER_DIR);
                    File parent = file.getParentFile();
                    String name = file.getName();
                    if ("out".equals(name) && parent != null) {
                        USER_DIR = parent.getAbsolutePath();
                    }
                }
            } else if ("jar".equals(resource.getProtocol())) {

                try {
                    // The connection exposes the jar file's own URL, and resolving "./" against it
                    // gives the jar's folder. For a jar at /opt/app/lib/map.jar that yields
                    // LIB_DIR /opt/app/lib and then USER_DIR /opt/app. Any failure leaves LIB_DIR
                    // null and USER_DIR unset.
                    JarURLConnection connect =
                        (JarURLConnection) resource.openConnection();
                    LIB_DIR =
                        FileEx.urlToFile(new URL(connect.getJarFileURL(), "./"));
                } catch (Exception ex) {
                    LIB_DIR = null;
                }
                if (LIB_DIR != null) {
                    USER_DIR = new File(LIB_DIR).getParent();
                }
            }
        }
        // Fallback to the working directory. A folder whose name starts with "bin" or equals "src"
        // is treated as a subfolder of the root, so running from /opt/app/bin gives /opt/app,
        // while /opt/app/work is kept as it is.
        if (USER_DIR == null || !new File(USER_DIR).isDirectory()) {
            File file = new File(System.getProperty("user.dir", "."));
            File parent = file.getParentFile();
            String name = file.getName();
            if ((name.startsWith("bin") || "src".equals(name)) && parent != null) {
                USER_DIR = parent.getAbsolutePath();
            } else {
                USER_DIR = file.getAbsolutePath();
            }
        }
    }

    /**
     * One input or output assignment: the message name (null when none was given, so messages are
     * taken by position), the file address, and io, where 0 marks an input and 1 an output as
     * tested by execMapping(String, IOFile[], String[]).
     */
    static class IOFile {
        public String name;
        public String file;
        public int io;
        public IOFile(String name, String file,  int io) {
            this.name  = name;
            this.io   = io;
            this.file  = file;
        }
    }

    /**
     * Copied from MappingInfo in main. When true, writeToFile appends a dot and the message's
     * extension to each output address.
     */
    static boolean folder = false;

    static boolean version = false;

    /**
     * Classifies how a mapping definition uses its RDB messages by scanning the file as plain
     * text, without the section parser.
     */
    static class RDBChecker {
        static int NOUSE = 0;
        static int INPUT = 1;
        static int OUTPUT = 2;
        static int INPUT_AND_OUTPUT = 3 ;
        /**
         * Collects the names of RDB messages from [MSGDECL] sections, then reads [SCRIPT] lines
         * that contain '=' after position 0. A name found before the first '=' marks output use
         * and one found after it marks input use; each name is removed once classified, and
         * scanning stops when none are left or both kinds are seen. For RDB message DB, the line
         * "OUT.a = DB.b" sets input. The result combines the flags: 1 input, 2 output, 3 both, 0
         * none. A missing map file or an I/O error prints usage, logs, and exits with status 3.
         */
        static int isUsingRDB(String mapFileName, File logFile){
            int result=NOUSE;
            File mapFile = new File(mapFileName);
            if(!mapFile.exists()){
                useage(logFile,"MAPファイルが存在しません");
                System.exit(3);
            }
            if(!mapFile.isFile()){
                useage(logFile,"MAPファイルがファイルでありません");
                System.exit(3);
            }
            boolean isInput = false;
            boolean isOutput = false;
            try{
                FileReader mapReader = new FileReader(mapFile);
                BufferedReader  mapBufferedReader = new BufferedReader(mapReader);
                String line;
                List RDBList = new ArrayList();
                line = mapBufferedReader.readLine();
                while( line != null ){
                    if(line.equals("[MSGDECL]")){
                        String name=null;
                        boolean isRDB = false;
                        // Reads the rest of the section up to the next line starting with '['. A
                        // "name=" line sets the name, the last one winning, and only the exact
                        // line "type=RDB" marks the section as RDB.
                        while( !(line = mapBufferedReader.readLine()).startsWith("[") ){
                            if (line.startsWith("name="))
                                name = line.substring(5).trim();
                            if (line.equals("type=RDB"))
                                isRDB = true;
                        }
                        if(isRDB){
                            RDBList.add(name);
                        }
                        // 次の段落行をそのまま判定する
                        continue;
                    }else if(line.equals("[SCRIPT]")){
                        // The size test comes first, so once every RDB name is classified no more
                        // lines are read; with no RDB messages declared the section body is not
                        // read at all.
                        while(RDBList.size()!=0 && (line = mapBufferedReader.readLine())!=null){
                            int msg, equal = line.indexOf("=");
                            if( equal > 0 ){
                                List removeList = new ArrayList();
                                for(int i=0;i<RDBList.size();i++){
                                    if( (msg = line.indexOf((String)RDBList.get(i))) >= 0){
                                        if(msg < equal){
                                            isOutput = true;
                                            removeList.add(RDBList.get(i));
                                        }else if(msg > equal){
                                            isInput = true;
                                            removeList.add(RDBList.get(i));
                                        }
                                    }
                                }
                                // Names are removed only after the scan over RDBList has finished,
                                // so indexes are not shifted while the list is being walked.
                                if(removeList.size() > 0)
                                    for(int i=0;i<removeList.size();i++)
                                        RDBList.remove(removeList.get(i));
                            }
                            if( isInput && isOutput ) break;
                        }
                    }
                    line = mapBufferedReader.readLine();
                }
                mapBufferedReader.close();
                mapReader.close();
            }catch( FileNotFoundException e ){
                useage(logFile,"");
                System.exit(3);
            }catch( IOException e ){
                useage(logFile,"");
                System.exit(3);
            }
            if(isInput && isOutput){
                result = INPUT_AND_OUTPUT;
            }else if( isInput ){
                result = INPUT;
            }else if( isOutput ){
                result = OUTPUT;
            }
            return result;
        }
    }

    /**
     * Command-line entry point. It loads the pass file, requires PassFileUtil.isBizTran to hold,
     * fills the logger's MappingInfo from the arguments, and either prints version data or runs
     * MappingProcessor2, whose return value becomes the exit status. Each branch ends in
     * System.exit: failures are logged, renameByResult is called, and the status comes from the
     * matching AppMessage or, for a BizTranException, from its status code. OutOfMemoryError is
     * caught ahead of Throwable so that the retrying writer in logWriterForOutOfMemory handles it.
     */
    public static void main(String args[]) {
        int returnCode = AppMessage.NORMAL_EXIT.getCode();
        Logger logger = LoggerFactory.getLogger();
        MappingInfo mapInfo = logger.getMappingInfo();
        try {
            PassFile passFile = PassFile.getInstance();
            if(!PassFileUtil.isBizTran()){
                throw new PassFileIllegalException("商品識別子が不正です。");
            }
            new ArgumentAnalyzer().analyze(args, mapInfo);
            folder = mapInfo.isFolder();
            // Version mode logs a normal result and exits without mapping; the version text is cut
            // from the pass file between the indexes given by PassFileUtil.VERSION_NO.
            if(mapInfo.isVersion()){
                logger.normal();
                logger.renameByResult();
                System.out.println("(C)2003-2018 Example Soft Co. All Right Reserved.");
                System.out.println("Version    " + passFile.getValueByString(
                                                    PassFileUtil.VERSION_NO.getBeginIndex(),
                                                    PassFileUtil.VERSION_NO.getEndIndex()));
                System.out.println("Serial No  " + passFile.getSerialNo(PassFileUtil.DECODE_KEY));
                System.exit(AppMessage.NORMAL_EXIT.getCode());
            }
            MappingProcessor2 mapping = new MappingProcessor2();
            returnCode =mapping.execMapping(logger, mapInfo);
            System.exit(returnCode);
        }catch (PassFileIOException e){
            logger.error(AppMessage.PASSFILE_NOT_FOUND);
            logger.renameByResult();
            System.err.println(AppMessage.PASSFILE_NOT_FOUND.getMessage());
            System.exit(AppMessage.PASSFILE_NOT_FOUND.getCode());
        }catch(PassFileIllegalException e){
            logger.error(AppMessage.PASSFILE_CONTENT_ILLEGAL);
            logger.renameByResult();
            System.err.println(AppMessage.PASSFILE_CONTENT_ILLEGAL.getMessage());
            System.exit(AppMessage.PASSFILE_CONTENT_ILLEGAL.getCode());
        }catch(PassFileArgumentException e){
            logger.error(AppMessage.PASSFILE_CONTENT_ILLEGAL);
            logger.renameByResult();
            System.err.println(AppMessage.PASSFILE_CONTENT_ILLEGAL.getMessage());
            System.exit(AppMessage.PASSFILE_CONTENT_ILLEGAL.getCode());
        } catch(BizTranException e){
            logger.error(e);
            logger.renameByResult();
            System.exit(e.getStsCode());
        }catch(OutOfMemoryError e){
            logWriterForOutOfMemory(logger, e);
            System.exit(AppMessage.JAVA_OUTOFMOMERY_EXCEPTION.getCode());
        }catch(Throwable e){
            logger.error(AppMessage.JAVA_EXCEPTION, e);
            logger.renameByResult();
            System.exit(AppMessage.JAVA_EXCEPTION.getCode());
        }
    }

    /**
     * Prints the message and both command forms to standard output, then, when a log file is
     * given, appends one tab-separated line: the fixed field 3, a millisecond timestamp, an empty
     * field and the message. A failure while writing that line ends the process with status 1.
     */
    private static void useage(File logFile,String errorMesage){
        System.out.println(errorMesage);
        System.out.println("Useage:MappingProcessor mapdefile -I[MessageName] inputfile -O[MessageName] outputfile [-L logfile] [parameter=value]");
        System.out.println("    or MappingProcessor mapdefile -folder -I[MessageName] inputfolder -O[MessageName] outputfolder [-L logfile] [parameter=value]");
        try{
            if(logFile!=null){
                FileWriter logFileWriter = new FileWriter(logFile,true);
                SimpleDateFormat dateFormat =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                String log="3\t"+dateFormat.format(new java.util.Date())+"\t\t"+errorMesage+"\n";
                logFileWriter.write(log);
                logFileWriter.close();
            }
        }catch(IOException e){
                System.err.println(e.getMessage());
                System.exit(1);
        }
    }

    /**
     * Only way to obtain an instance, since the constructor is private. Each call runs init again,
     * so configured JDBC drivers are loaded and registered once per instance.
     */
    public static Mapping createMappingProcessor() {
        return new MappingProcessor();
    }

    private MappingProcessor() {
        init();
    }

    /**
     * Checks a licence. Keys come from LicenceKeys.ps when set; otherwise license.key is searched
     * in USER_DIR, then LIB_DIR or USER_DIR/lib, then the working directory's parent, then the
     * working directory. USER_KEY, COMPANY, USERNAME, a yyyy/MM/dd LASTMODIFY and a non-negative
     * MAPPINGEDITOR day count are required. A count of 0 means no time limit; with 30, a
     * LASTMODIFY more than 30 days old raises WAR_OVER_TEST. Anything missing or unparsable raises
     * WAR_NEED_KEY as a SecurityException.
     */
    private void certificate() {
        Properties ps =  LicenceKeys.ps;
        if(ps == null){
           String fileName="license.key";
           File file = new File(USER_DIR, fileName);
            if (!file.isFile()) {
                if (LIB_DIR != null) {
                    file = new File( LIB_DIR, fileName);
                } else {
                    file = new File(new File(USER_DIR,"lib"), fileName);
                }

                if (!file.isFile()) {
                    File userdir = new File(System.getProperty("user.dir", "."));
                    File parent  = userdir.getParentFile();
                    if (parent != null) {
                        file = new File(parent, fileName);
                        if (!file.isFile()) file = new File(userdir, fileName);
                    } else {
                        file = new File(userdir, fileName);
                    }
                }
            }
            ps  = LicenceKeys.loadKeys(file);
        }

        if (ps == null) {
            throw new SecurityException(MappingException.getMessage("WAR_NEED_KEY"));
        }

        String userKey = ps.getProperty("USER_KEY");
        String company = ps.getProperty("COMPANY");
        String userName = ps.getProperty("USERNAME");
        String s = ps.getProperty("LASTMODIFY");
        Date lastModify = null;
        if (s != null) {
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
                lastModify = format.parse(s, new ParsePosition(0));
            } catch (Exception e) {}
        }
        int vaildPeriod = -1;
        s = ps.getProperty("MAPPINGEDITOR");
        if (s != null) {
            try {
                vaildPeriod = Integer.parseInt(s);
            } catch (Exception e) {}
        }
        if (userKey == null || company == null || userName == null ||
            lastModify == null || vaildPeriod < 0) {
            throw new SecurityException(MappingException.getMessage("WAR_NEED_KEY"));
        }

        if (vaildPeriod > 0) {
            long diff = System.currentTimeMillis() - lastModify.getTime();
            // The 24L keeps the product in long arithmetic; vaildPeriod is an int, and a count of
            // 30 days becomes 2,592,000,000 ms, which is beyond the int range.
            if (diff > vaildPeriod * 24L*3600L*1000L) {
                throw new SecurityException(MappingException.getMessage("WAR_OVER_TEST"));
            }
        }
    }

    /**
     * Registers JDBC drivers with RdbConnector. Driver class names, separated by ';', come from
     * the jdbc.driver system property, or else from MappingEditor.ini, which may also set
     * jdbc.path as a system property. Classes are loaded through a URLClassLoader over the
     * jdbc.path entries when that property exists, else over the library folder and its files,
     * else with Class.forName. Every failure, from reading the ini to instantiating a driver, is
     * ignored.
     */
    private void init() {
        String s = System.getProperty("jdbc.driver", null);
        if (s == null) {
            File f = new File(MapEditorINI);
            if (f.isFile() && f.exists()) {
                try {
                    FileInputStream in = new FileInputStream(f);
                    Properties ps = new Properties();
                    try {
                        // The finally closes the stream even when load fails; that failure still
                        // reaches the outer catch and is dropped.
                        ps.load(in);
                    } finally {
                        in.close();
                    }
                    s = ps.getProperty("jdbc.driver", null);
                    String jdbc_path = ps.getProperty("jdbc.path");
                    if (jdbc_path != null) {
                        System.setProperty("jdbc.path", jdbc_path);
                    }
                } catch (Exception e) {
                }
            }
        }
        if (s != null) {
            ClassLoader loader = null;
            String jdbc_path = System.getProperty("jdbc.path");
            if (jdbc_path != null) {
                // Splits on ';' only. For jdbc.path "a.jar;drivers/b.jar" two URLs are built; an
                // entry whose URL cannot be formed is skipped without using a slot, and the array
                // is then trimmed to the k URLs made.
                StringTokenizer st = new StringTokenizer(jdbc_path, ";");
                int count = st.countTokens();
                // An empty path, or one made only of ';', yields no tokens, leaving loader null so
                // drivers are loaded with Class.forName.
                if (count > 0) {
                    URL[] urls = new URL[count];
                    int k = 0;
                    for (int i = 0; i < count; i++) {
                        try {
                            File file = new File(st.nextToken());
                            urls[k++] = file.toURL();
                        } catch (Exception ex) {}
                    }
                    if (k < count) {
                        URL[] newUrls = new URL[k];
                        System.arraycopy(urls, 0, newUrls, 0, k);
                        urls = newUrls;
                    }
                    loader = new URLClassLoader(urls);
                }
            } else {
                File file = null;
                if (LIB_DIR != null) {
                    file = new File(LIB_DIR);
                } else {
                    file = new File(USER_DIR, "lib");
                }
                File[] fileList = file.listFiles();
                // listFiles returns null when the folder is missing or cannot be listed, which
                // leaves loader null.
                if (fileList != null) {
                    int count = fileList.length;
                    // One extra slot for the folder itself, which goes first so classes stored
                    // loose in it are found; then each regular file follows. A lib folder holding
                    // x.jar, y.jar and a subfolder gives three URLs after trimming.
                    URL[] urls = new URL[count+1];
                    int k = 0;
                    try {
                        urls[k++] = file.toURL();
                    } catch (Exception e) {}
                    for (int i = 0; i < count; i++) {
                        try {
                            if (fileList[i].isFile()) {
                                urls[k++] = fileList[i].toURL();
                            }
                        } catch (Exception e) {}
                    }
                    if (k < count+1) {
                        URL[] newUrls = new URL[k];
                        System.arraycopy(urls, 0, newUrls, 0, k);
                        urls = newUrls;
                    }
                    loader = new URLClassLoader(urls);
                }
            }
            // Each driver name is instantiated with its no-argument constructor and registered; a
            // name that cannot be loaded, created or registered is skipped, so the remaining
            // drivers still register.
            StringTokenizer st = new StringTokenizer(s, ";");
            while (st.hasMoreTokens()) {
                String driver = (String) st.nextElement();
                try {
                    if (loader != null) {
                        RdbConnector.registerDriver((Driver) loader.loadClass(driver).newInstance());
                    } else {
                        RdbConnector.registerDriver((Driver) Class.forName(driver).newInstance());
                    }
                } catch (ClassNotFoundException e) {
                } catch (InstantiationException e) {
                } catch (IllegalAccessException e) {
                } catch (SQLException e) {
                }
            }
        }
    }

    /**
     * マッピングを実行します。
     *
     * @param address マッピング定義ファイルのアドレス
     * @param in      入力ストリーム
     * @param out     出力ストリーム
     * @param args    実行引数
     * @exception com.belratia.map.MappingException マッピングエラー
     */
    public void execMapping(String address, InputStream in, OutputStream out,
                            String[] args) throws MappingException {
        // Resolves the map address, opens it as an XReader and delegates to the Reader overload
        // with the same streams. Address and arguments are recorded in the logger's MappingInfo
        // first, so failures below are logged against them. Any failure is logged, renameByResult
        // is called and error() throws a MappingException, so the second try is reached only with
        // an open reader; its finally closes the map stream after the mapping has run.
        Logger logger = LoggerFactory.getLogger();
        MappingInfo mapInfo = logger.getMappingInfo();
        mapInfo.setMapFilePath(address);
        mapInfo.setParameters(args);
        XReader reader = null;
        InputStream is = null;
        try {
            PassFile.getInstance();
            if(!PassFileUtil.isBizTran()){
                throw new PassFileIllegalException("商品識別子が不正です。");
            }
              URL url = null;
              String parentPath = null;
              try {
                  // The address is tried as a URL first: "file:/maps/a.map" is used directly and
                  // parentPath stays null, while "maps/a.map" has no scheme, throws
                  // MalformedURLException and is taken as a file, whose parent folder becomes
                  // parentPath for the XReader.
                  url = new URL(address);
              } catch (MalformedURLException e) {
                  File file = new File(address);
                  if (!file.exists()) {
                      throw new BizTranException(AppMessage.MAPFILE_NOT_FOUND);
                  }
                  try {
                      url = file.toURL();
                      parentPath = file.getParent();
                  } catch (Exception urlEx) {
                      throw new BizTranException(AppMessage.MAPFILE_NOT_FOUND);
                  }
              }

              try {
                  is = url.openStream();
                  // InputStreamReader without a charset decodes the map with the platform default
                  // encoding.
                  reader = XReader.createReader(new InputStreamReader(is),
                                                parentPath);
                  reader.setSystemId(url.toString());
              } catch (IOException ioEx) {
                  throw new BizTranException(AppMessage.MAPFILE_NOT_FOUND);
              }
        }catch(BizTranException ex){
              logger.error(ex);
              logger.renameByResult();
              error(ex);
         } catch (PassFileIOException ex) {
             logger.error(AppMessage.PASSFILE_NOT_FOUND);
             logger.renameByResult();
             error(new BizTranException(AppMessage.PASSFILE_NOT_FOUND,ex));
         } catch (PassFileIllegalException ex) {
             logger.error(AppMessage.PASSFILE_CONTENT_ILLEGAL);
             logger.renameByResult();
             error(new BizTranException(AppMessage.PASSFILE_CONTENT_ILLEGAL,ex));
         }catch(OutOfMemoryError ex){
              throwErrorForOutOfMemory(logger,ex);
         }catch (Throwable ex) {
             logger.error(AppMessage.JAVA_EXCEPTION,ex);
             logger.renameByResult();
             error(new BizTranException(AppMessage.JAVA_EXCEPTION,ex));
        }
        try {
            execMapping(reader, in, out, args);
        } finally {
            try {
                is.close();
            } catch (IOException e) {}
        }
    }

    /**
     * マッピングを実行します。
     *
     * @param address マッピング定義ファイルのアドレス
     * @param in      入力文字ストリーム
     * @param out     出力文字ストリーム
     * @param args    実行引数
     * @exception com.belratia.map.MappingException マッピングエラー
     */
    public void execMapping(String address, Reader in, Writer out,
                            String[] args) throws MappingException {
        // Same address resolution and error handling as the byte-stream overload; the character
        // streams are passed on unchanged to the Reader/Writer execution path.
        Logger logger = LoggerFactory.getLogger();
        MappingInfo mapInfo = logger.getMappingInfo();
        mapInfo.setMapFilePath(address);
        mapInfo.setParameters(args);
        XReader reader = null;
        InputStream is = null;
        try {
            PassFile.getInstance();
            if(!PassFileUtil.isBizTran()){
                throw new PassFileIllegalException("商品識別子が不正です。");
            }
            URL url = null;
            String parentPath = null;
            try {
                url = new URL(address);
                } catch (MalformedURLException e) {
                    File file = new File(address);
                    if (!file.exists()) {
                        throw new BizTranException(AppMessage.MAPFILE_NOT_FOUND);
                    }
                    try {
                        url = file.toURL();
                        parentPath = file.getParent();
                    } catch (Exception urlEx) {
                        throw new BizTranException(AppMessage.MAPFILE_NOT_FOUND);
                    }
                }
                try {
                    is = url.openStream();
                    reader = XReader.createReader(new InputStreamReader(is), parentPath);
                    reader.setSystemId(url.toString());
            } catch (IOException ioEx) {
                throw new BizTranException(AppMessage.MAPFILE_NOT_FOUND);
            }
        }catch(BizTranException ex){
            logger.error(ex);
            logger.renameByResult();
            error(ex);
         } catch (PassFileIOException ex) {
             logger.error(AppMessage.PASSFILE_NOT_FOUND);
             logger.renameByResult();
             error(new BizTranException(AppMessage.PASSFILE_NOT_FOUND,ex));
         } catch (PassFileIllegalException ex) {
             logger.error(AppMessage.PASSFILE_CONTENT_ILLEGAL);
             logger.renameByResult();
             error(new BizTranException(AppMessage.PASSFILE_CONTENT_ILLEGAL,ex));
         } catch(OutOfMemoryError ex){
             throwErrorForOutOfMemory(logger,ex);
         }catch (Throwable ex) {
             logger.error(AppMessage.JAVA_EXCEPTION,ex);
             logger.renameByResult();
             error(new BizTranException(AppMessage.JAVA_EXCEPTION,ex));
        }
        try {
            execMapping(reader, in, out, args);
        } finally {
            try {
                is.close();
            } catch (IOException e) {}
        }
    }

    /**
     * マッピングを実行します。
     *
     * @param mapdef マッピング定義リーダー
     * @param in     入力ストリーム
     * @param out    出力ストリーム
     * @param args   実行引数
     * @exception com.belratia.map.MappingException マッピングエラー
     */
    public void execMapping(Reader mapdef, InputStream in, OutputStream out,
                            String[] args) throws MappingException {
        // Two phases. The first checks the pass file, wraps mapdef, binds the arguments and parses
        // the definition; the second reads, runs and writes through execMapping(InputStream,
        // OutputStream, String). A SAXParseException means a bad definition in the first phase
        // (MAPFILE_CONTENT_ILLEGAL) but bad input data in the second (IO_INFILE_ABNORMAL). Only a
        // run that completes the second phase is logged as normal.
        Logger logger = LoggerFactory.getLogger();
        MappingInfo mapInfo = logger.getMappingInfo();
        mapInfo.setParameters(args);
        XReader rd = null;
  	    String parentPath = null;
        try {
            PassFile.getInstance();
            if(!PassFileUtil.isBizTran()){
                throw new PassFileIllegalException("商品識別子が不正です。");
            }
            // Only an XReader carries a parent path, as created by the address overloads; a plain
            // Reader leaves parentPath null for validateMessage.
            if (mapdef instanceof XReader) {
                rd = (XReader) mapdef;
                parentPath = rd.getParentPath();
            } else {
                rd = XReader.createReader(mapdef);
            }
            scriptEngine = ScriptEngine.getScriptEngine();
            VariableReference vref = scriptEngine.getVariableReference();
            com.belratia.common.util.Properties params = new com.belratia.common.util.Properties();
            if (args != null) {
                for (int i = 0; i < args.length; i++) {
                    // Arguments are name=value pairs: key = "a b" yields key "key" and value a b.
                    // Surrounding quotes are dropped only when both are present and the value is
                    // longer than one character, so a lone quote stays. An argument without '=' or
                    // starting with '=' is ignored. Each value becomes a script variable and an
                    // entry in params, which parse passes to every message it creates.
                    String s = args[i];
                    int k = s.indexOf("=");
                    if (k > 0) {
                        String key = s.substring(0, k).trim();
                        String value = s.substring(k + 1).trim();
                        if (value.startsWith("\"") && value.endsWith("\"") && value.length() > 1) {
                            value = value.substring(1, value.length() - 1);
                        }
                        vref.putData(key, new XString(value));
                        params.repleace(key,value);
                    }
                }
            }
            parse(rd, params);
        } catch (PassFileIOException ex) {
            logger.error(AppMessage.PASSFILE_NOT_FOUND);
            logger.renameByResult();
            error(new BizTranException(AppMessage.PASSFILE_NOT_FOUND, ex));
        } catch (PassFileIllegalException ex) {
            logger.error(AppMessage.PASSFILE_CONTENT_ILLEGAL);
            logger.renameByResult();
            error(new BizTranException(AppMessage.PASSFILE_CONTENT_ILLEGAL, ex));
        }catch(SAXParseException e){
            BizTranException exception = XMLSchemaErrorMessageHandler
                    .createBizTranExcepton(AppMessage.MAPFILE_CONTENT_ILLEGAL, e);
            logger.error(exception);
            logger.renameByResult() ;
            error(exception);
        }catch(OutOfMemoryError ex){
              throwErrorForOutOfMemory(logger,ex);
        }catch (Throwable ex) {
            logger.error(AppMessage.JAVA_EXCEPTION,ex);
            logger.renameByResult();
            error(new BizTranException(AppMessage.JAVA_EXCEPTION,ex));
        }
        try {
            execMapping(in, out, parentPath);
            logger.normal();
            logger.renameByResult();
        }catch(SAXParseException e){
                  BizTranException exception = XMLSchemaErrorMessageHandler
                          .createBizTranExcepton(AppMessage.IO_INFILE_ABNORMAL, e);
                  logger.error(exception);
                  logger.renameByResult() ;
                  error(exception);
        }catch(BizTranException ex){
              logger.error(ex);
              logger.renameByResult();
              error(ex);
        }catch(OutOfMemoryError ex){
              throwErrorForOutOfMemory(logger,ex);
        }catch(Throwable ex){
            logger.error(AppMessage.JAVA_EXCEPTION,ex);
            logger.renameByResult();
            error(new BizTranException(AppMessage.JAVA_EXCEPTION,ex));
        }
    }

    /**
     * マッピング定義ファイルをロードします。
     *
     * @param mapFile マッピングファイルのファイル名 又は URL
     * @exception MappingException マッピングエラー
     */
    public void loadMapping(String mapFile) throws MappingException {
        // Loads a definition without running it, and without the pass-file check and logging that
        // the execMapping overloads do. A missing file goes to MappingException.error with
        // INVALID_FILENAME rather than raising a BizTranException, no parent path is given to the
        // XReader, and the map stream is closed after parsing.
        URL url = null;
        try {
            url = new URL(mapFile);
        } catch (MalformedURLException e) {
            File file = new File(mapFile);
            if (!file.exists()) {
                MappingException.error("INVALID_FILENAME", file.getAbsolutePath(),
                                        null);
            }
            try {
                url = file.toURL();
            } catch (Exception urlEx) {
                error(urlEx);
            }
        }

        XReader reader = null;
        InputStream is = null;
        try {
            is = url.openStream();
            reader = XReader.createReader(new InputStreamReader(is));
            reader.setSystemId(url.toString());
        } catch (IOException ioEx) {
            error(ioEx);
        }
        try {
            loadMapping(reader);
        } finally {
            try {
                is.close();
            } catch (IOException e) {}
        }

    }

    /**
     * マッピング定義ファイルをロードします。
     * @param in  マッピング定義ファイルの文字ストリーム
     * @exception com.belratia.map.MappingException マッピングエラー
     */
    public void loadMapping(Reader in) throws MappingException {
        loadMapping(in, new com.belratia.common.util.Properties());
    }

    /**
     * Parses into this instance, passing the given properties to every message; the script is then
     * run with the no-argument execMapping. Unlike the execMapping overloads, no arguments are
     * bound as script variables here, and any exception is converted by error().
     */
    public void loadMapping(Reader in, com.belratia.common.util.Properties p)  throws MappingException {
        XReader rd = null;
        if (in instanceof XReader) {
            rd = (XReader) in;
        } else {
            rd = XReader.createReader(in);
        }
        scriptEngine = ScriptEngine.getScriptEngine();
        try {
            parse(rd, p);
        } catch (Exception e) {
            error(e);
        }
    }

    /**
     * マッピングを実行します。
     * @param mapdef マッピング定義文字ストリーム
     * @param in 入力文字ストリーム
     * @param out 出力文字ストリーム
     * @param args 実行引数
     * @exception com.belratia.map.MappingException マッピングエラー
     */
    public void execMapping(Reader mapdef, Reader in, Writer out,
                            String[] args) throws MappingException {
        // Character-stream counterpart of the InputStream overload, with the same two phases; the
        // second phase goes through execMapping(Reader, Writer, String).
        Logger logger = LoggerFactory.getLogger();
        MappingInfo mapInfo = logger.getMappingInfo();
        mapInfo.setParameters(args);
        XReader rd = null;
        String parentPath = null;
        try {
            PassFile.getInstance();
            if(!PassFileUtil.isBizTran()){
                throw new PassFileIllegalException("商品識別子が不正です。");
            }
            if (mapdef instanceof XReader) {
                rd = (XReader) mapdef;
                parentPath = rd.getParentPath();
            } else {
                rd = XReader.createReader(mapdef);
            }
            scriptEngine = ScriptEngine.getScriptEngine();
            VariableReference vref = scriptEngine.getVariableReference();
            com.belratia.common.util.Properties params = new com.belratia.common.util.Properties();
            if (args != null) {
                for (int i = 0; i < args.length; i++) {
                    String s = args[i];
                    int k = s.indexOf("=");
                    if (k > 0) {
                        String key = s.substring(0, k).trim();
                        String value = s.substring(k + 1).trim();
                        if (value.startsWith("\"") && value.endsWith("\"") && value.length() > 1) {
                            value = value.substring(1, value.length() - 1);
                        }
                        vref.putData(key, new XString(value));
                        params.repleace(key,value);
                    }
                }
            }
            parse(rd, params);
        }  catch (PassFileIOException ex) {
            logger.error(AppMessage.PASSFILE_NOT_FOUND);
            logger.renameByResult();
            error(new BizTranException(AppMessage.PASSFILE_NOT_FOUND, ex));
       } catch (PassFileIllegalException ex) {
            logger.error(AppMessage.PASSFILE_CONTENT_ILLEGAL);
            logger.renameByResult();
            error(new BizTranException(AppMessage.PASSFILE_CONTENT_ILLEGAL, ex));
       }catch(SAXParseException e){
                BizTranException exception = XMLSchemaErrorMessageHandler
                        .createBizTranExcepton(AppMessage.MAPFILE_CONTENT_ILLEGAL, e);
                logger.error(exception);
                logger.renameByResult();
                error(exception);
        }catch(OutOfMemoryError ex){
              throwErrorForOutOfMemory(logger,ex);
        }catch (Throwable ex) {
            logger.error(AppMessage.JAVA_EXCEPTION,ex);
            logger.renameByResult();
            error(new BizTranException(AppMessage.JAVA_EXCEPTION,ex));
            }

        try {
            execMapping(in, out, parentPath);
            logger.normal();
            logger.renameByResult();
        }catch(BizTranException ex){
            logger.error(ex);
            logger.renameByResult();
            error(ex);
        }catch(SAXParseException e){
            BizTranException exception = XMLSchemaErrorMessageHandler
                    .createBizTranExcepton(AppMessage.IO_INFILE_ABNORMAL, e);
            logger.error(exception);
            logger.renameByResult() ;
            error(exception);
        }catch(OutOfMemoryError ex){
              throwErrorForOutOfMemory(logger,ex);
        }catch(Throwable ex){
            logger.error(AppMessage.JAVA_EXCEPTION,ex);
            logger.renameByResult();
            error(new BizTranException(AppMessage.JAVA_EXCEPTION,ex));
        }
    }

    /**
     * ロード済みのスクリプトを実行します。
     *
     * @exception com.belratia.map.MappingException マッピングエラー
     */

    public void execMapping() throws MappingException,  BizTranException {
        // Runs the loaded script with a fresh ScriptErrorHandler. A SAXException from the script
        // becomes a BizTranException with IO_INFILE_ABNORMAL, and the handler is reset only after
        // a successful run.
        ScriptErrorHandler handler = new ScriptErrorHandler();
        scriptEngine.setErrorHandler(handler);
        Debug.println(MappingException.getMessage("ST_SCRIPT_RUNNING"));
        try {
              scriptEngine.execute();
        } catch(SAXException e){
              throw new BizTranException(AppMessage.IO_INFILE_ABNORMAL,e);
        }
        Debug.println(MappingException.getMessage("ST_SCRIPT_TERMINATE"));
        handler.reset();
    }

    /**
     * Stream-based run. Before the script, only the first input message marked for stream I/O is
     * read from in and validated with mapPath; with in null nothing is read. After the script, the
     * first non-input stream message is validated, written to out and closed, and every other
     * message, inputs included, is submitted and closed. For messages IN, OUT and DB, where IN and
     * OUT use streams, IN is read first; afterwards IN is submitted, OUT is written and DB is
     * submitted.
     */
    private void execMapping(InputStream in, OutputStream out , String mapPath) throws MappingException , BizTranException{
        try {
            int i, j;
            for (i = 0; i < msgcount; i++) {
                   BaseMessage msg = msglist[i];
                   if (msg.getDirection() == "INPUT" && msg.isStreamIO()) {
                       if (in != null) {
                           Debug.println(MappingException.getMessage("ST_DOC_LOADING", msg.getMsgName()));
                           msg.read(in);
                           Debug.println(MappingException.getMessage("ST_DOC_LOADED"));
                           boolean validateResult = msg.validateMessage(mapPath);
                           if (!validateResult) {
                               throw XMLSchemaErrorMessageHandler.createBizTranExcepton(AppMessage.XMLSCHEMA_INFILE_PARSE_FAIL, msg.getExceptions());
                           }
                           break;
                       }
                   }
               }
            execMapping();
            boolean hasStremOut = false ;
            for (j = 0; j < msgcount; j++) {
                        BaseMessage msg = msglist[j];
                        if (msg.getDirection() != "INPUT") {
                            if (out != null && msg.isStreamIO() && !hasStremOut ) {
                                boolean validateResult = msg.validateMessage(mapPath);
                                if (!validateResult) {
                                    throw XMLSchemaErrorMessageHandler.createBizTranExcepton(AppMessage.XMLSCHEMA_OUTFILE_PARSE_FAIL,msg.getExceptions());
                                } else {
                                    Debug.println(MappingException.getMessage("ST_DOC_SAVING", msg.getMsgName()));
                                    msg.write(out);
                                    Debug.println(MappingException.getMessage("ST_DOC_SAVED"));
                                    msg.close() ;
                                    hasStremOut = true;
                                    continue;
                                }
                            }
                        }
                        // Reached by inputs, non-stream outputs, stream outputs after the first,
                        // and every output when out is null; submit always comes before close.
                        msg.submit();
                        msg.close();
            }
        }catch (BizTranException e) {
            // BizTranException passes through unchanged so validation codes such as
            // XMLSCHEMA_OUTFILE_PARSE_FAIL reach the caller. A MessageException whose cause is an
            // IOException is first given to MappingException.error with code IO_ERR, and the
            // remaining exceptions are converted by error().
            throw e ;
        }catch (MessageException e) {
            Exception e1 = e.getException();
            if (e1 instanceof IOException) {
                MappingException.error("IO_ERR", new String[] {
                                                    e.getMessage()
                                                },
                                        null);
            }
            error(e);
        } catch (Exception e) {
            error(e);
        }
    }

    /**
     * Same order of reading, running, writing and submitting as the byte-stream version, using
     * character streams.
     */
    private void execMapping(Reader in, Writer out, String mapPath) throws MappingException, BizTranException {
        try {
            int i, j;
            for (i = 0; i < msgcount; i++) {
                   BaseMessage msg = msglist[i];
                   if (msg.getDirection() == "INPUT" && msg.isStreamIO()) {
                       if (in != null) {
                           Debug.println(MappingException.getMessage("ST_DOC_LOADING", msg.getMsgName()));
                           msg.read(in);
                           Debug.println(MappingException.getMessage("ST_DOC_LOADED"));
                           boolean validateResult = msg.validateMessage(mapPath);
                           if (!validateResult) {
                               throw XMLSchemaErrorMessageHandler.createBizTranExcepton(AppMessage.XMLSCHEMA_INFILE_PARSE_FAIL, msg.getExceptions());
                           }
                           break;
                       }
                   }
               }
            execMapping();
            boolean hasStremOut = false ;
            for (j = 0; j < msgcount; j++) {
                        BaseMessage msg = msglist[j];
                        if (msg.getDirection() != "INPUT") {
                            if (out != null && msg.isStreamIO() && !hasStremOut ) {
                                boolean validateResult = msg.validateMessage(mapPath);
                                if (!validateResult) {
                                    throw XMLSchemaErrorMessageHandler.createBizTranExcepton(AppMessage.XMLSCHEMA_OUTFILE_PARSE_FAIL,msg.getExceptions());
                                } else {
                                    Debug.println(MappingException.getMessage("ST_DOC_SAVING", msg.getMsgName()));
                                    msg.write(out);
                                    Debug.println(MappingException.getMessage("ST_DOC_SAVED"));
                                    msg.close() ;
                                    hasStremOut = true;
                                    continue;
                                }
                            }
                        }
                        msg.submit();
                        msg.close();
            }
        }catch (BizTranException e) {
            throw e ;
        }catch (MessageException e) {
            Exception e1 = e.getException();
            if (e1 instanceof IOException) {
                MappingException.error("IO_ERR", new String[] {
                                                    e.getMessage()
                                                },
                                        null);
            }
            error(e);
        } catch (Exception e) {
            error(e);
        }
    }

    /**
     * The address is tried as a URL and then as a file path. A MessageErrorHandler is attached
     * while the data is read and removed before validation; a failed validation raises
     * XMLSCHEMA_INFILE_PARSE_FAIL carrying the collected exceptions.
     */
    private void loadInputFile(BaseMessage msg, String address, String mapPath) throws IOException, SAXException, BizTranException {
        URL url = null;
        try {
            url = new URL(address);
        } catch (MalformedURLException e) {
            url = new File(address).toURL();
        }
        Debug.println(MappingException.getMessage("ST_DOC_LOADING",
                msg.getMsgName()));
        MessageErrorHandler handler = new MessageErrorHandler();
        msg.setErrorHandler(handler);
        msg.read(url);
        Debug.println(MappingException.getMessage("ST_DOC_LOADED"));
        msg.setErrorHandler(null);
        boolean validateResult = msg.validateMessage(mapPath);
        if (!validateResult) {
            throw XMLSchemaErrorMessageHandler
                    .createBizTranExcepton(AppMessage.XMLSCHEMA_INFILE_PARSE_FAIL,
                            msg.getExceptions());
        }
    }

    /**
     * Validates before anything is written, so a message that fails raises
     * XMLSCHEMA_OUTFILE_PARSE_FAIL before this method opens any output. In folder mode the
     * extension is appended first: address out/result with extension csv becomes out/result.csv.
     * Only then is the address tried as a URL or file path.
     */
    private void writeToFile(BaseMessage msg, String address, String mapPath) throws IOException, SAXException, BizTranException {
        boolean validateResult = msg.validateMessage(mapPath);
        if (!validateResult) {
            throw XMLSchemaErrorMessageHandler
                    .createBizTranExcepton(AppMessage.XMLSCHEMA_OUTFILE_PARSE_FAIL, msg.getExceptions());
        }
        if (folder) {
            address = address.concat(".").concat(msg.getExtension());
        }
        URL url = null;
        try {
            url = new URL(address);
        } catch (MalformedURLException e) {
            url = new File(address).toURL();
        }
        Debug.println(MappingException.getMessage("ST_DOC_SAVING",
                msg.getMsgName()));
        MessageErrorHandler handler = new MessageErrorHandler();
        msg.setErrorHandler(handler);
        if (url != null) {
            msg.write(url, false);
        }
        Debug.println(MappingException.getMessage("ST_DOC_SAVED"));
        msg.setErrorHandler(null);
    }

    /**
     * File-based run: opens and parses the definition with the arguments bound, loads each input
     * entry of ioFiles, runs the script, writes each output entry, then submits and closes all
     * messages. A missing or unopenable map raises MAPFILE_NOT_FOUND, and a malformed one
     * MAPFILE_CONTENT_ILLEGAL. parentPath is set only for plain file paths and is passed to the
     * XReader and to every validation.
     */
    private void execMapping(String mapFile, IOFile[] ioFiles, String[] args) throws MappingException, BizTranException {
        URL url = null;
  	    String parentPath = null;
  	    try {
            url = new URL(mapFile);
        } catch (MalformedURLException e) {
            File file = new File(mapFile);
            if (!file.exists()) {
                throw new BizTranException(AppMessage.MAPFILE_NOT_FOUND);
            }
            try {
                url = file.toURL();
				parentPath = file.getParent();
            } catch (Exception urlEx) {
                throw new BizTranException(AppMessage.MAPFILE_NOT_FOUND);
            }
        }
        InputStream is = null;
        try {
            is = url.openStream();
        } catch (IOException ioEx) {
            throw new BizTranException(AppMessage.MAPFILE_NOT_FOUND);
        }
        XReader reader = XReader.createReader(new InputStreamReader(is),parentPath);
        reader.setSystemId(url.toString());
        scriptEngine = ScriptEngine.getScriptEngine();
        VariableReference vref = scriptEngine.getVariableReference();
        com.belratia.common.util.Properties params = new com.belratia.common.util.Properties();
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                String s = args[i];
                int k = s.indexOf("=");
                if (k > 0) {
                    String key = s.substring(0, k).trim();
                    String value = s.substring(k + 1).trim();
                    if (value.startsWith("\"") && value.endsWith("\"") && value.length() > 1) {
                        value = value.substring(1, value.length() - 1);
                    }
                    vref.putData(key, new XString(value));
                    params.repleace(key,value);
                }
            }
        }
        try {
             parse(reader, params);
        }catch(SAXParseException e){
             BizTranException exception = XMLSchemaErrorMessageHandler
                     .createBizTranExcepton(AppMessage.MAPFILE_CONTENT_ILLEGAL, e);
             throw exception ;
        }

        int i;
        int inNo= 0;

            BaseMessage[] inMsgs = getInputMessages();
               // Inputs are matched to entries with io 0. A named entry must name an input
               // message; an unnamed one takes inputs in declaration order. inNo advances for
               // every input entry, named or not, so for entries -IA a.xml then -I b.xml with
               // inputs A and B, b.xml goes to B. More unnamed entries than inputs raises
               // NODEF_MSG with the 1-based entry number. Entries without a file are skipped.
               for (i = 0; i < ioFiles.length; i++) {
                   if (ioFiles[i].io == 0) {
                       String msgname = ioFiles[i].name;
                       if (msgname != null) {
                           BaseMessage msg = getMessage(msgname);
                           if (msg == null) {
                               MappingException.error("NODEF_MSG", msgname, null);
                           }
                           if (msg.getDirection() != "INPUT") {
                               MappingException.error("MSG_IODEF_ERR", msgname, null);
                           }
                           if (ioFiles[i].file != null) {
                              // SAXParseException is caught before its superclass SAXException:
                              // malformed input data gives IO_INFILE_ABNORMAL, while other SAX and
                              // I/O failures give IO_INFILE_NOT_FOUND. The original exception is
                              // not attached.
                              try {
                                    loadInputFile(msg, ioFiles[i].file, parentPath);
                                } catch(SAXParseException e){
                                   throw new BizTranException(AppMessage.IO_INFILE_ABNORMAL) ;
                                } catch (SAXException e) {
                                    throw new BizTranException(AppMessage.IO_INFILE_NOT_FOUND) ;
                                } catch (IOException e) {
                                    throw new BizTranException(AppMessage.IO_INFILE_NOT_FOUND);
                                }
                           }
                       }else {
                          if(inMsgs!=null && (inNo < inMsgs.length)){
                            BaseMessage msg = inMsgs[inNo] ;
                            if (ioFiles[i].file != null) {
                                try{
                                   loadInputFile(msg, ioFiles[i].file, parentPath);
                                }catch(SAXParseException e){
                                    throw new BizTranException(AppMessage.IO_INFILE_ABNORMAL) ;
                                } catch (SAXException e) {
                                    throw new BizTranException(AppMessage.IO_INFILE_NOT_FOUND) ;
                                } catch (IOException e) {
                                    throw new BizTranException(AppMessage.IO_INFILE_NOT_FOUND);
                                }
                           }
                         }else{
                           MappingException.error("NODEF_MSG", String.valueOf(i + 1),  null);
                         }
                       }
                       inNo++;
             }
           }

            // Runs only after every input entry has been loaded, so the script sees the filled
            // input messages.
            execMapping();

            int outNo =0;

            BaseMessage[] outMsgs = getOutputMessages() ;
             // Outputs are matched to entries with io 1 the same way, with outNo counting every
             // output entry. A named entry without a file is skipped, but an unnamed one without a
             // file raises IO_OUTFILE_WRITE_FAIL, as does any write failure. Unnamed entries
             // beyond the number of outputs are ignored, unlike the input case.
             for (i = 0; i < ioFiles.length; i++) {
            if (ioFiles[i].io == 1) {
                String msgname = ioFiles[i].name;
                if (msgname != null) {
                    BaseMessage msg = getMessage(msgname);
                    if (msg == null) {
                        MappingException.error("NODEF_MSG", msgname, null);
                    }
                    if (msg.getDirection() == "INPUT") {
                        MappingException.error("MSG_IODEF_ERR", msgname,
                                null);
                    }
                    if(ioFiles[i].file != null){
                        try {
                            writeToFile(msg, ioFiles[i].file, parentPath);
                        } catch (SAXException e) {
                            throw new BizTranException(AppMessage.IO_OUTFILE_WRITE_FAIL) ;
                        } catch (IOException e) {
                            throw new BizTranException(AppMessage.IO_OUTFILE_WRITE_FAIL);
                        }
                    }
                }else{
                       if(outMsgs != null && (outNo < outMsgs.length)){
                            BaseMessage msg = outMsgs[outNo] ;
                             if(ioFiles[i].file != null){
                                try {
                                    writeToFile(msg, ioFiles[i].file, parentPath);
                                } catch (SAXException e) {
                                    throw new BizTranException(AppMessage.IO_OUTFILE_WRITE_FAIL);
                                } catch (IOException e) {
                                    throw new BizTranException(AppMessage.IO_OUTFILE_WRITE_FAIL);
                                 }
                             } else {
                               throw new BizTranException(AppMessage.IO_OUTFILE_WRITE_FAIL);
                            }

                     }
                  }
                   outNo++ ;
            }
        }

           //end write to out file after write all file

        SAXException err = null;
        for (i= 0 ; i < msgcount ; i++) {
            // Once every file is written, every message, inputs included, is submitted and closed.
            // After the first failure the rest are only closed, and that failure is thrown at the
            // end. Each message gets its own error handler for this, which is removed afterwards.
            BaseMessage msg = msglist[i] ;
            MessageErrorHandler handler = new MessageErrorHandler();
            msg.setErrorHandler(handler);
            try {
                if (err == null) msg.submit();
            } catch (SAXException e) {
                err = e;
            }
            try {
                msg.close() ;
            } catch (SAXException e) {
                if (err == null) err = e;
            }
            msg.setErrorHandler(null);
        }
        // error() keeps the line and column of a SAXParseException and wraps any other
        // SAXException, so the first submit or close failure ends the run as a MappingException.
        if (err != null) error(err);
    }

    /**
     * Null until loadMapping or an execMapping overload has fetched the script engine for this
     * instance.
     */
    public VariableReference getVariableReference() {
        return (scriptEngine == null) ? null
                                      : scriptEngine.getVariableReference();
    }

    /**
     * When every slot is used the internal array itself is returned, so a caller's changes to it
     * affect this processor; otherwise a copy of the first msgcount entries is returned.
     */
    public BaseMessage[] getMessages() {
        if (msgcount == msglist.length) {
            return msglist;
        }
        BaseMessage[] msglist1 = new BaseMessage[msgcount];
        System.arraycopy(msglist, 0, msglist1, 0, msgcount);
        return msglist1;
    }

    /**
     * Counts first and fills second, so the result is exactly sized and keeps declaration order; a
     * message counts as input when its direction is "INPUT".
     */
    public BaseMessage[] getInputMessages() {
        int i, count = 0;
        for (i = 0; i < msgcount; i++) {
            if (msglist[i].getDirection() == "INPUT") {
                count++;
            }
        }
        BaseMessage[] res = new BaseMessage[count];
        count = 0;
        for (i = 0; i < msgcount; i++) {
            if (msglist[i].getDirection() == "INPUT") {
                res[count++] = msglist[i];
            }
        }
        return res;
    }

    /**
     * Inputs that use stream I/O, in declaration order, found with the same two passes as
     * getInputMessages.
     */
    public BaseMessage[] getInputStreamMessages() {
        int i, count = 0;
        for (i = 0; i < msgcount; i++) {
            if (msglist[i].getDirection() == "INPUT" && msglist[i].isStreamIO()) {
                count++;
            }
        }
        BaseMessage[] res = new BaseMessage[count];
        count = 0;
        for (i = 0; i < msgcount; i++) {
            if (msglist[i].getDirection() == "INPUT" && msglist[i].isStreamIO()) {
                res[count++] = msglist[i];
            }
        }
        return res;
    }

    /**
     * Every message whose direction is not "INPUT" is treated as output, in declaration order.
     */
    public BaseMessage[] getOutputMessages() {
        int i, count = 0;
        for (i = 0; i < msgcount; i++) {
            if (msglist[i].getDirection() != "INPUT") {
                count++;
            }
        }
        BaseMessage[] res = new BaseMessage[count];
        count = 0;
        for (i = 0; i < msgcount; i++) {
            if (msglist[i].getDirection() != "INPUT") {
                res[count++] = msglist[i];
            }
        }
        return res;
    }

    /**
     * Outputs that use stream I/O; the stream execution paths write only the first of these to the
     * output stream.
     */
    public BaseMessage[] getOutputStreamMessages() {
        int i, count = 0;
        for (i = 0; i < msgcount; i++) {
            if (msglist[i].getDirection() != "INPUT" && msglist[i].isStreamIO()) {
                count++;
            }
        }
        BaseMessage[] res = new BaseMessage[count];
        count = 0;
        for (i = 0; i < msgcount; i++) {
            if (msglist[i].getDirection() != "INPUT" && msglist[i].isStreamIO()) {
                res[count++] = msglist[i];
            }
        }
        return res;
    }

    /**
     * First message with that name in declaration order, or null. createMessage rejects a repeated
     * name, so at most one can match.
     */
    public BaseMessage getMessage(String msgName) {
        for (int i = 0; i < msgcount; i++) {
            BaseMessage msg = msglist[i];
            if (msgName.equals(msg.getMsgName())) {
                return msg;
            }
        }
        return null;
    }

    /**
     * parse assigns orders 0, 1, 2 and so on as messages are declared, so order 1 is the second
     * [MSGDECL]; an order that was not assigned gives null.
     */
    public BaseMessage getMessage(int order) {
        for (int i = 0; i < msgcount; i++) {
            BaseMessage msg = msglist[i];
            if (msg.getOrder() == order) {
                return msg;
            }
        }
        return null;
    }

    /**
     * Only an RdbMsg keeps error records; any other message, or a name that matches nothing,
     * yields an empty array.
     */
    public int[] getErrorRecords(String msgName, String tableName) {
        BaseMessage msg = getMessage(msgName);
        if (msg instanceof RdbMsg) {
            RdbMsg rdbMsg = (RdbMsg) msg;
            return rdbMsg.getErrorRecords(tableName);
        } else {
            return new int[0];
        }
    }

    /**
     * Reads the definition at the top level. Blank space is skipped, '#' starts a comment line,
     * and every other line must be a section header "[NAME]" followed by optional spaces and a
     * line break. Each MSGDECL section yields a message recorded with its order, first line and
     * line count, and a SCRIPT section reached before any message raises MUST_BEFOR_PARA. Before
     * the script is loaded, each message is bound as a fixed variable under its own name, which is
     * how the script reaches the messages.
     */
    private void parse(XReader in, com.belratia.common.util.Properties params) throws SAXParseException {
        int msgNo = 0;
        boolean hasScript = false;
        in.peekWhitespace();
        while (!in.isEOF()) {
            char c = in.getc();
            if (c == '#') {
                in.readLine();
                in.peekWhitespace();
                continue;
            }
            if (c != '[') {
                MappingException.error("INVAILD_CHAR", String.valueOf(c), in);
            }
            String s = in.peekName();
            if (s == null) {
                c = in.getc();
                MappingException.error("INVAILD_CHAR", String.valueOf(c), in);
            }
            if (!in.peekc(']')) {
                MappingException.error("NEED_CHAR", "]", in);
            }
            in.peekSpace();
            // Consumes one line ending after the header: "[SCRIPT]\r\n" drops both characters, a
            // lone "\r" or "\n" drops one, and any other character is pushed back for the section
            // reader.
            if ((c = in.getc()) == '\r') {
                if ((c = in.getc()) != '\n') {
                    in.ungetc();
                }
            } else {
                if (c != '\n') {
                    in.ungetc();
                }
            }
            if (s.equals("MSGDECL")) {
                if (hasScript) {
                    MappingException.error("MUST_BEFOR_PARA",
                                            new Object[] {
                                                "[MSGDECL]", "[SCRIPT]"
                                            },
                                            in);
                }
                int firstLine = in.getLineNumber();
                BaseMessage msg = parseMessage(in, params);
                int totalLines = in.getLineNumber() - firstLine;
                if (msg != null) {
                    msg.setOrder(msgNo);
                    msg.setFirstLine(firstLine);
                    msg.setTotalLines(totalLines);
                    msgNo++;
                    // Grows by one slot at a time, copying the existing entries into the new
                    // array.
                    if (msgcount == msglist.length) {
                        BaseMessage[] tmp = new BaseMessage[msglist.length +
                                1];
                        System.arraycopy(msglist, 0, tmp, 0, msglist.length);
                        msglist = tmp;
                    }
                    msglist[msgcount++] = msg;
                }
            } else if (s.equals("SCRIPT")) {
                if (hasScript) {
                    MappingException.error("DOUBLE_PARA", "[SCRIPT]", in);
                } else if (msgNo == 0) {
                    MappingException.error("MUST_BEFOR_PARA",
                                            new Object[] {
                                                "[MSGDECL]", "[SCRIPT]"
                                            },
                                            in);
                }
                VariableReference ref = scriptEngine.getVariableReference();
                for (int i = 0; i < msgcount; i++) {
                    Variable v = new Variable(msglist[i].getMsgName(),
                                              new XObject(msglist[i]));
                    ref.putFixVariable(v);
                }
                scriptEngine.loadScripts(in);
            } else {
                MappingException.error("INVAILD_PARA", "[" + s + "]", in);
            }
            in.peekWhitespace();
        }
    }

    /**
     * Reads one MSGDECL body of name=value lines until a '[' begins the next section, a '<' begins
     * a schema, or getc returns char 0 at the end. At '<' the message is created from the
     * properties read so far and reads its own schema, which ends the body, so properties must
     * come before the schema. Values are trimmed and decoded by parseSpecialChar, and the literal
     * null becomes a Java null. An empty value raises INVALID_PARAM and a repeated name
     * DOUBLE_PARAM.
     */
    private BaseMessage parseMessage(XReader in, com.belratia.common.util.Properties params)
                                      throws SAXParseException {
        char c;
        com.belratia.common.util.Properties properties = new com.belratia.common.util.Properties();
        BaseMessage msg = null;
        in.peekWhitespace();
        while ((c = in.getc()) != (char) 0) {
            if (c == '#') {
                in.readLine();
                in.peekWhitespace();
                continue;
            }
            // The character is pushed back before the checks, so '[' stays for parse, '<' for
            // readSchema, and the first letter of a property name for peekName.
            in.ungetc();
            if (c == '[') {
                break;
            }
            if (c == '<') {
                if (msg == null) {
                    msg = createMessage(properties, params, in);
                }
                msg.readSchema(in);
                in.peekWhitespace();
                break;
            }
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
            if (propertyvalue.equals("")) {
                MessageException.error("INVALID_PARAM",
                                        new Object[] {
                                            propertyname, propertyvalue
                                        },
                                        in);
            }
            // Decoding happens after the empty check, so a value written as "&#91;x&#93;" reaches
            // the message as "[x]" without its brackets being read as a section header.
            propertyvalue = parseSpecialChar(propertyvalue);
            if (propertyvalue.equals("null")) {
                propertyvalue = null;
            }
            if (properties.contain(propertyname)) {
                MessageException.error("DOUBLE_PARAM", propertyname,
                                        in);
            }
            properties.append(propertyname, propertyvalue);
            in.peekWhitespace();
        }
        if (msg == null) {
            msg = createMessage(properties, params, in);
        }
        return msg;
    }

    /**
     * Requires type and name, and rejects a name already held by an earlier message; the current
     * one is not yet in msglist, so it cannot clash with itself. MessageFactory builds the message
     * for the type, which then receives the section's properties and the run parameters.
     */
    private BaseMessage createMessage(com.belratia.common.util.Properties properties,
                                      com.belratia.common.util.Properties params, XReader in) throws MappingException, MessageException {
        String msgtype = properties.getValue("type", null);
        if (msgtype == null) {
            MappingException.error("NEED_MSGTYPE",
                                    new Object[] {},
                                    in);
        }
        String msgname = properties.getValue("name", null);
        if (msgname == null) {
            MappingException.error("NEED_MSGNAME",
                                    new Object[] {},
                                    in);
        }
        if (getMessage(msgname) != null) {
            MappingException.error("DOUBLE_MSGNAME",
                                    msgname, in);
        }
        BaseMessage msg = MessageFactory.getInstance()
                                         .createMessage(msgtype);
        msg.setProperties(properties);
        msg.setPrameters(params);
        msg.setEol();
        return msg;
    }

    /**
     * Throws on every branch. A MappingException is rethrown as it is; a SAXParseException keeps
     * its public and system ids, line and column; another SAXException passes its nested exception
     * on; anything else becomes the cause, with empty ids and a zero position.
     */
    private void error(Exception exception) throws MappingException {
        if (exception instanceof MappingException) {
            throw (MappingException) exception;
        } else if (exception instanceof SAXParseException) {
            SAXParseException spe = (SAXParseException) exception;
            throw new MappingException(spe.getMessage(), spe.getPublicId(),
                                       spe.getSystemId(), spe.getLineNumber(),
                                       spe.getColumnNumber(),
                                       spe.getException());
        } else if (exception instanceof SAXException) {
            SAXException se = (SAXException) exception;
            throw new MappingException(se.getMessage(), "", "", 0, 0,
                                       se.getException());
        } else {
            throw new MappingException(exception.getMessage(), "", "", 0, 0,
                                       exception);
        }
    }

    /* -------- Thansform String ------- */

    /**
     * 変換用 &#...; をもとの特殊文字に戻します
     **/
    public static String parseSpecialChar(String str) {
        // Decodes decimal "&#NN;" and hexadecimal "&#xHH;" references. Example: "a&#38;b" becomes
        // "a&b", and "&#x41;" becomes "A". A '&' not followed by '#', or a reference that is
        // unterminated or not a number, is copied verbatim. Null returns null. A string with no
        // '&' is returned as the same instance.
        if (str == null) {
            return null;
        }
        int n = str.length();
        int k;
        // Finds the first '&'; without one the input is returned untouched, and the prefix before
        // it is copied in one step.
        for (k = 0; k < n && str.charAt(k) != '&'; k++) {}
        if (k == n) {
            return str;
        }
        StringBuffer sb = new StringBuffer();
        if (k > 0) {
            sb.append(str.substring(0, k));
        }
        while (k < n) {
            char c = str.charAt(k);
            if (c == '&') {
                int k1 = k + 1;
                if (k1 < n && str.charAt(k1) == '#') {
                    k1++;
                    int base = 10;
                    if (k1 < n &&
                        (str.charAt(k1) == 'x' || str.charAt(k1) == 'X')) {
                        k1++;
                        base = 16;
                    }
                    int k2;
                    for (k2 = k1; k2 < n && str.charAt(k2) != ';'; k2++) {}
                    // Needs a ';' and at least one digit. For "&#zz;" parsing fails and k still
                    // points at '&', so "&#zz" is copied below and the ';' on the next pass; for
                    // "&#;" the empty number is handled the same way, giving "&#;".
                    if (k2 < n && k2 > k1) {
                        String strnum = str.substring(k1, k2);
                        try {
                            int num = Integer.parseInt(strnum, base);
                            // The char cast keeps only the low 16 bits. So &#65601; gives 'A'
                            // (65601 - 65536 = 65).
                            sb.append((char) num);
                            k = k2 + 1;
                        } catch (Exception e) {}
                    }
                    if (k < k2) {
                        sb.append(str.substring(k, k2));
                        k = k2;
                    }
                } else {
                    sb.append(c);
                    k++;
                }
            } else {
                sb.append(c);
                k++;
            }
        }
        return sb.toString();
    }

    /**
     * 特殊文字を変換します->&#...;
     **/

    public static String makeSpecialChar(String str) {
        // This is the inverse of parseSpecialChar for CR, backspace, LF, '%', '*', '[', ']', '<',
        // '>' and '&'. Each becomes a decimal reference, so "a[b" becomes "a&#91;b". Tab and '#'
        // pass through unchanged. Escaping '&' keeps literal "&#" text from being decoded on the
        // way back.
        if (str == null) {
            return null;
        }
        int n = str.length();
        int k = 0;
        char c = (char) 0;
        for (; k < n; k++) {
            c = str.charAt(k);
            if (c == '\r' || c == '\b' || c == '\n' || c == '%' || c == '*' ||
                c == '[' || c == ']' || c == '<' || c == '>' || c == '&') {
                break;
            }
        }
        if (k == n) {
            return str;
        }
        StringBuffer sb = new StringBuffer();
        if (k > 0) {
            sb.append(str.substring(0, k));
        }
        // The first special character found by the scan is encoded here and the loop resumes after
        // it; a CR LF pair, for example, becomes "&#13;&#10;".
        sb.append("&#");
        sb.append((int) c);
        sb.append(';');
        while (++k < n) {
            c = str.charAt(k);
            if (c == '\r' || c == '\b' || c == '\n' || c == '%' || c == '*' ||
                c == '[' || c == ']' || c == '<' || c == '>' || c == '&') {
                sb.append("&#");
                sb.append((int) c);
                sb.append(';');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Logs the error, then throws the OutOfMemory BizTranException as a MappingException through
     * error(); if building it runs out of memory again, System.gc is called and it tries again.
     * error throws on every branch, so the method leaves by that exception.
     */
    private void throwErrorForOutOfMemory(Logger logger,OutOfMemoryError e) throws MappingException{
        logWriterForOutOfMemory(logger,e);
        for(;;){
            try{
                error(new BizTranException(AppMessage.JAVA_OUTOFMOMERY_EXCEPTION,e));
                return;
            }catch(OutOfMemoryError err){
                System.gc();
            }
        }
    }
    /**
     * Runs the collector once, then repeats logging the error and then renameByResult, each until
     * it completes without another OutOfMemoryError, calling System.gc between tries. Both loops
     * retry without limit while memory stays short.
     */
    private static void logWriterForOutOfMemory(Logger logger,OutOfMemoryError e){
        System.gc();
        for(;;){
            try{
                logger.error(AppMessage.JAVA_OUTOFMOMERY_EXCEPTION,e);
                break;
            }catch(OutOfMemoryError err){
                System.gc();
            }
        }

        for(;;){
            try{
                logger.renameByResult();
                break;
            }catch(OutOfMemoryError err){
                System.gc();
            }
        }
    }
}
