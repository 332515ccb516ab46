/*
 * Contract for building a log entry field by field: a director calls the setters, and getResult
 * then returns the finished text.
 */
package com.belratia.common.log.builder;

import java.text.DateFormat;

public interface LogBuilder
{
  /**
   * Call this after the setters; the implementation shown fills any unset fields with defaults
   * here.
   */
  public String getResult();
  public void setExecuteTime(long time, DateFormat df);
  public void setStatusMessage(String stMsg);
  public void setExitCode(int exitCode);
  public void setMapFilePath(String mapPath);
  public void setInputFilePath(String inputPath);
  public void setTableFilePath(String tablePath);
  public void setDivPropPath(String divpropPath);
  public void setOutputFilePath(String outputPath);
  public void setDivInputFilePath(String divInputPath);
  public void setDivOutputFilePath(String divOutputPath);
  public void setParameters(String[] params);
  public void setMessages(String[] messages);
}
