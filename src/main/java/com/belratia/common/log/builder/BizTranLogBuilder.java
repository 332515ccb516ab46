/*
 * Builds one plain-text log entry by filling a fixed template of placeholder tokens. The
 * constructor puts the header, body and footer into one buffer. Each setter swaps its token for a
 * value in place, and getResult then fills any token still present with a default. A replaced
 * token is gone, so the first value set for a field is the one kept, later calls for it change
 * nothing, and one instance serves one entry.
 */
package com.belratia.common.log.builder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BizTranLogBuilder implements LogBuilder
{
  /**
   * The platform line separator is used both in the template and between message lines.
   */
  private static String lineSeparator = System.getProperty("line.separator");

  private static final String EXEC_TIME = "@EXEC_TIME@";
  private static final String STATUS_MSG = "@STATUS_MSG@";
  private static final String EXIT_CODE = "@EXIT_CODE@";
  private static final String MAPFILE_PATH = "@MAPFILE_PATH@";
  private static final String INPUTFILE_PATH = "@INPUTFILE_PATH@";
  private static final String TABLEFILE_PATH = "@TABLEFILE_PATH@";
  private static final String DIVPROP_PATH = "@DIVPROP_PATH@";
  private static final String OUTPUTFILE_PATH = "@OUTPUTFILE_PATH@";
  private static final String DIV_INPUTFILE_PATH = "@DIV_INPUTFILE_PATH@";
  private static final String DIV_OUTPUTFILE_PATH = "@DIV_OUTPUTFILE_PATH@";
  private static final String PARAMETES = "@PARAMETES@";
  private static final String MESSAGES = "@MESSAGES@";

  /**
   * This indent goes before each message line after the first, so continuation lines sit under the
   * value column.
   */
  private static final String VALUE_OFFSET = "                            ";

  /**
   * The banner holds the time and status tokens; the footer line below has no trailing separator.
   */
  private static String header = "================================================================================"
    + lineSeparator
    + "    Biz Tran    [" + EXEC_TIME + "]    <" + STATUS_MSG + ">"
    + lineSeparator
    + "================================================================================"
    + lineSeparator;

  private static String body =
       "    終了コード            ：" + EXIT_CODE + lineSeparator
  + "    マッピングファイル    ：" + MAPFILE_PATH + lineSeparator
  + "    入力ファイル          ：" + INPUTFILE_PATH + lineSeparator
  + "    変換補助ファイル      ：" + TABLEFILE_PATH + lineSeparator
  + "    分割プロパティファイル：" + DIVPROP_PATH + lineSeparator
  + "    出力ファイル          ：" + OUTPUTFILE_PATH + lineSeparator
  + "    分割変換時入力ファイル：" + DIV_INPUTFILE_PATH + lineSeparator
  + "    分割変換時出力ファイル：" + DIV_OUTPUTFILE_PATH + lineSeparator
  + "    パラメータ            ：" + PARAMETES + lineSeparator
  + "    メッセージ            ：" + MESSAGES + lineSeparator;

  private static String footer =
    "--------------------------------------------------------------------------------";

  /**
   * This is the template text being filled in place; every setter and getResult edit this one
   * buffer.
   */
  private StringBuffer logContent = null;

  public BizTranLogBuilder(){
    logContent = new StringBuffer();
    logContent.append(header);
    logContent.append(body);
    logContent.append(footer);
  }

  public String getResult(){
    // Defaults reach only tokens that no setter has consumed, so values set earlier are kept;
    // afterwards no token remains and further setters have no effect.
    setDefault();
    return logContent.toString();
  }
  private void setDefault(){
    setExecuteTime(System.currentTimeMillis(), SimpleDateFormat.getDateTimeInstance());
    setStatusMessage("");
    setExitCode(0);
    setMapFilePath("");
    setInputFilePath("");
    setTableFilePath("");
    setDivPropPath("");
    setOutputFilePath("");
    setDivInputFilePath("");
    setDivOutputFilePath("");
    setParameters(new String[]{""});
    setMessages(new String[]{""});
  }

  public void setExecuteTime(long time, DateFormat df){
    Date date = new Date(time);
    String strDate = df.format(date);
    replace(EXEC_TIME, strDate);
  }
  public void setStatusMessage(String stMsg){
    replace(STATUS_MSG, stMsg);
  }
  public void setExitCode(int exitCode){
    replace(EXIT_CODE, Integer.toString(exitCode));
  }
  public void setMapFilePath(String mapPath){
    replace(MAPFILE_PATH, mapPath);
  }
  public void setInputFilePath(String inputPath){
    replace(INPUTFILE_PATH, inputPath);
  }
  public void setTableFilePath(String tablePath){
    replace(TABLEFILE_PATH, tablePath);
  }
  public void setDivPropPath(String divpropPath){
    replace(DIVPROP_PATH, divpropPath);
  }
  public void setOutputFilePath(String outputPath){
    replace(OUTPUTFILE_PATH, outputPath);
  }
  public void setDivInputFilePath(String divInputPath){
    replace(DIV_INPUTFILE_PATH, divInputPath);
  }
  public void setDivOutputFilePath(String divOutputPath){
    replace(DIV_OUTPUTFILE_PATH, divOutputPath);
  }
  public void setParameters(String[] params){
    replace(PARAMETES, concatList(params, "", ", "));
  }
  public void setMessages(String[] messages){
    // Each message becomes its own line: {"a","b"} yields "a", a line separator, the indent, then
    // "b".
    replace(MESSAGES, concatList(messages, VALUE_OFFSET, lineSeparator));
  }

  private static String concatList(String[] values, String prefix, String sufix){
    // A null or empty array gives an empty value; a null element is appended as the text null.
    if(values == null || values.length == 0)return "";
    StringBuffer strBuf = new StringBuffer();
    for(int i=0; i<values.length; i++){
      // The prefix goes before every element but the first and the suffix after every element but
      // the last, so {"x","y"} with "" and ", " gives "x, y".
      if(i!=0)strBuf.append(prefix);
      strBuf.append(values[i]);
      if(i!=values.length-1)strBuf.append(sufix);
    }
    return strBuf.toString();
  }
  
  private void replace(String key, String value){
    // A null key or value changes nothing; a token left in place by a null value is filled with
    // its default by getResult.
    if(key == null)return;
    if(value == null)return;
    int beginIndex = logContent.toString().indexOf(key);
    int endIndex = 0;
    int len = 0;
    len = key.length();

    while(beginIndex != -1){
      endIndex = beginIndex+len;
      logContent.replace(beginIndex, endIndex, value);
      // The next search starts just past the old end index; each token occurs once in the
      // template, so a single pass normally clears it.
      beginIndex = logContent.toString().indexOf(key, endIndex+1);
    }
  }
}
