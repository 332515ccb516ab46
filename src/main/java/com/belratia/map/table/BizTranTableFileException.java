/*
 * A checked exception for a malformed conversion auxiliary table file, such as a line without a
 * comma, a listed file that does not exist, or no "*" main entry; each constructor only passes its
 * arguments to Exception.
 */
package com.belratia.map.table;

/**
 * 変換補助ファイルの解析例外
 *
 */
public class BizTranTableFileException extends Exception {

    /**
     * Constructor
     */
    public BizTranTableFileException() {

        super();
        
    }

    /**
     * Constructor
     * @param message
     * @param cause
     */
    public BizTranTableFileException(String message, Throwable cause) {
        
        super(message, cause);
        
    }

    /**
     * Constructor
     * @param message
     */
    public BizTranTableFileException(String message) {
        
        super(message);
        
    }

    /**
     * Constructor
     * @param cause
     */
    public BizTranTableFileException(Throwable cause) {
        
        super(cause);
        
    }
}
