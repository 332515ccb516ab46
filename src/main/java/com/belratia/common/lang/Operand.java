package com.belratia.common.lang;

/**
 * This operand interface class as base object of script element.<br>
 * The element kinds are given by the type constants below.<br>
 */

public interface Operand extends Reference {

  /**
   * Element type codes returned by getType; Operate always returns OPERATE. The codes must stay
   * distinct.
   */
  public final static int CONSTANT = 1;
  public final static int VARIABLE = 2;
  public final static int OPERATE = 3;
  public final static int PROPERTY = 4;
  public final static int METHOD = 5;
  /**
   * Operand.INDEX is 6, while Operate declares its own INDEX as 24; inside Operate the bare name
   * INDEX means 24.
   */
  public final static int INDEX = 6;
  public final static int FUNCTION = 7;
  public final static int EXTENDS = 8;

  /**
   * Return element type.<br>
   *<br>
   * @return element type
   */
  int getType();

  /**
   * Return data of element.<br>
   *<br>
   * @return XData or derived class of it.
   */
  XData getData() throws XDataException;

  /**
   * Set data of element.<br>
   *<br>
   * @param obj
   *     XData or derived class of it.
   */
  void setData(XData obj) throws XDataException;

  /**
   * Return data type of element.<br>
   *<br>
   * @return data type
   */
  Class getDataType();

  /**
   * Set data type of element.<br>
   *<br>
   * @param datatype
   *     data type
   */
  void setDataType(Class datatype);

  /**
   * Return reference of element.<br>
   *<br>
   * @return reference
   */
  String getReference();

  /**
   * Set reference of element.<br>
   *<br>
   * @param reference
   *     reference
   */
  void setReference(String reference);

  /**
   * Return encoding of element.<br>
   *<br>
   * @return encoding
   */
  String getEncoding();

}
