/*
 * Fills a LogBuilder for a normal end, using the NORMAL_EXIT code and message from AppMessage
 * along with the mapping paths and parameters.
 */
package com.belratia.common.log.builder;

import com.belratia.common.log.AppMessage;
import com.belratia.common.util.MappingInfo;

import java.text.SimpleDateFormat;

public class NormalLogDirector extends LogDirector {

  public NormalLogDirector(LogBuilder builder, MappingInfo mapInfo) {
    super(builder, mapInfo);
  }

  @Override
  public void constract() {
    builder.setExecuteTime(System.currentTimeMillis(), SimpleDateFormat.getDateTimeInstance());
    builder.setStatusMessage("正常終了");
    builder.setExitCode(AppMessage.NORMAL_EXIT.getCode());
    builder.setMapFilePath(mapInfo.getMapFilePath());
    builder.setInputFilePath(mapInfo.getInputFilePath());
    builder.setTableFilePath(mapInfo.getTableFilePath());
    builder.setDivPropPath(mapInfo.getDividePropFilePath());
    builder.setOutputFilePath(mapInfo.getOutputFilePath());
    // Unlike the abnormal-end directors, this one also records the divided-conversion input and
    // output paths, so they appear in the normal-end entry.
    builder.setDivInputFilePath(mapInfo.getDivInputFilePath());
    builder.setDivOutputFilePath(mapInfo.getDivOutputFilePath());
    builder.setParameters(mapInfo.getParameters());
    builder.setMessages(new String[]{AppMessage.NORMAL_EXIT.getMessage()});
  }

}
