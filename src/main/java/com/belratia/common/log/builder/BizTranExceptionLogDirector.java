/*
 * Fills a LogBuilder with an abnormal-end log entry built from a BizTranException and the mapping
 * paths and parameters. The divided-conversion input and output paths are not set here, so
 * getResult on the builder shown here leaves them blank.
 */
package com.belratia.common.log.builder;

import com.belratia.common.log.BizTranException;
import com.belratia.common.util.MappingInfo;

import java.text.SimpleDateFormat;

public class BizTranExceptionLogDirector extends LogDirector {

  private BizTranException error = null;

  public BizTranExceptionLogDirector(
    LogBuilder builder,
    MappingInfo mapInfo,
    BizTranException error)
  {
    super(builder, mapInfo);
    this.error = error;
  }

  @Override
  public void constract() {
    builder.setExecuteTime(System.currentTimeMillis(), SimpleDateFormat.getDateTimeInstance());
    builder.setStatusMessage("異常終了");
    // Both the exit code and the message lines come from the exception itself, not from an
    // AppMessage.
    builder.setExitCode(error.getStsCode());
    builder.setMapFilePath(mapInfo.getMapFilePath());
    builder.setInputFilePath(mapInfo.getInputFilePath());
    builder.setTableFilePath(mapInfo.getTableFilePath());
    builder.setDivPropPath(mapInfo.getDividePropFilePath());
    builder.setOutputFilePath(mapInfo.getOutputFilePath());
    builder.setParameters(mapInfo.getParameters());
    builder.setMessages(error.getMessages());
  }

}
