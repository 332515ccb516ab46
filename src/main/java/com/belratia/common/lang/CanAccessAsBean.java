/*
 * Declares an empty marker interface that has no methods to implement.
 */
package com.belratia.common.lang;

public interface CanAccessAsBean {

}
