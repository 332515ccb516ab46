/*
 * Base for directors that copy one run's outcome into a LogBuilder; constract() must run before
 * the builder's getResult.
 */
package com.belratia.common.log.builder;

import com.belratia.common.util.MappingInfo;

public abstract class LogDirector {

  protected LogBuilder builder = null;
  protected MappingInfo mapInfo = null;

  public LogDirector(LogBuilder builder, MappingInfo mapInfo){
    this.builder = builder;
    this.mapInfo = mapInfo;
  }
  
  public abstract void constract();

}
