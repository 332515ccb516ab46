package com.belratia.common.lang;

/**
 * Identify the reference name
 */
public interface Reference
{
    /**
     * Property operands build on this by appending "." and their name.
     */
    String getReference();
    void setReference(String name);
}
