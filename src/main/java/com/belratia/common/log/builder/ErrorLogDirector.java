/*
 * Fills a LogBuilder for an abnormal end described by an AppMessage: its code becomes the exit
 * code and its text the single message line, alongside the mapping paths and parameters. The
 * divided-conversion paths are not set, so getResult blanks them.
 */
package com.belratia.common.log.builder;

import com.belratia.common.log.AppMessage;
import com.belratia.common.util.MappingInfo;

import java.text.SimpleDateFormat;

public class ErrorLogDirector extends LogDirector {
  
  private AppMessage app = null;

  public ErrorLogDirector(
      LogBuilder builder,
      MappingInfo mapInfo,
      AppMessage app)
  {
    super(builder, mapInfo);
    this.app = app;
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
    builder.setMessages(new String[]{app.getMessage()});
  }

}
