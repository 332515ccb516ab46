/*
 * Small stand-in for the maker's pass-file library, which no registry serves. It holds only the
 * members this program calls.
 */
package jp.co.argo21.nts.commons.passfile;

/**
 * Thrown when the pass file cannot be read (for example, it is missing).
 */
public class PassFileIOException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     * @param message the message.
     */
    public PassFileIOException(String message) {
        super(message);
    }
}
