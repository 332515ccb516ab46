/*
 * Small stand-in for the maker's pass-file library, which no registry serves. It holds only the
 * members this program calls.
 */
package jp.co.argo21.nts.commons.passfile;

/**
 * Thrown when the content of the pass file is wrong.
 */
public class PassFileIllegalException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     * @param message the message.
     */
    public PassFileIllegalException(String message) {
        super(message);
    }
}
