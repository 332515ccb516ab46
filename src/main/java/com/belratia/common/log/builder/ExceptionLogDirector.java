/*
 * Fills a LogBuilder for an abnormal end caused by a Throwable, listing the AppMessage text
 * followed by the full stack trace, one entry per message line. The exit code comes from the
 * AppMessage, and the divided-conversion paths are not set.
 */
package com.belratia.common.log.builder;

import com.belratia.common.log.AppMessage;
import com.belratia.common.util.MappingInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ExceptionLogDirector extends LogDirector {
  
  private Throwable error = null;
  private AppMessage app = null;

  public ExceptionLogDirector(
      LogBuilder builder,
      MappingInfo mapInfo,
      AppMessage app,
      Throwable error)
  {
    super(builder, mapInfo);
    this.app = app;
    this.error = error;
  }
  
  @Override
  public void constract() {
    builder.setExecuteTime(System.currentTimeMillis(), SimpleDateFormat.getDateTimeInstance());
    builder.setStatusMessage("異常終了");
    builder.setExitCode(app.getCode());
    builder.setMapFilePath(mapInfo.getMapFilePath());
    builder.setInputFilePath(mapInfo.getInputFilePath());
    builder.setTableFilePath(mapInfo.getTableFilePath());
    builder.setDivPropPath(mapInfo.getDividePropFilePath());
    builder.setOutputFilePath(mapInfo.getOutputFilePath());
    builder.setParameters(mapInfo.getParameters());
    // The lines run in this order: the app message, the exception class and message, its frames,
    // then for each cause a blank line, a Caused By line and that cause's frames.
    List<String> errMsgList = new ArrayList<String>();
    errMsgList.add(app.getMessage());
    errMsgList.add(error.getClass().getName() + " : " + error.getLocalizedMessage());
    StackTraceElement[] stElem = error.getStackTrace();
    for(int i=0; i<stElem.length; i++)errMsgList.add(stElem[i].toString());
    Throwable cause = error.getCause();
    // The chain is followed until getCause returns null; with one cause and two frames at each
    // level the list holds eight lines.
    while(cause != null){
      errMsgList.add("");
      errMsgList.add("Caused By " + cause.getClass().getName() + " : " + cause.getLocalizedMessage());
      stElem = cause.getStackTrace();
      for(int i=0; i<stElem.length; i++)errMsgList.add(stElem[i].toString());
      cause = cause.getCause();
    }
    builder.setMessages(errMsgList.toArray(new String[0]));
  }

}
