package com.belratia.jxp.xsd;

public interface XsdNotationDecl extends XsdDeclNode {
	/**
	 * Values returned by getType. A node whose contents start with neither keyword keeps type 0.
	 */
	public static final int SYSTEM = 1;
	public static final int PUBLIC = 2;

  /**
   *  Returns the public identifier of this notation. If the
   * public identifier was not specified, this is <code>null</code>.
   */
  public String getPublicId();

  /**
   *  Returns the system identifier of this notation. If the
   * system identifier was not specified, this is <code>null</code>.
   */
  public String getSystemId();

	public int getType();

	public XsdNotationDecl cloneNode(boolean deep);

}
