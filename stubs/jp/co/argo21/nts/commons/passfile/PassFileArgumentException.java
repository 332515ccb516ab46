/*
 * Small stand-in for the maker's pass-file library, which no registry serves. It holds only the
 * members this program calls.
 */
package jp.co.argo21.nts.commons.passfile;

/**
 * Thrown when a value asked of the pass file is out of its bounds.
 */
public class PassFileArgumentException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     * @param message the message.
     */
    public PassFileArgumentException(String message) {
        super(message);
    }
}
