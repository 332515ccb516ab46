/*
 * Small stand-in for the maker's pass-file library, which no registry serves. It holds only the
 * members this program calls, and it refuses every time: getInstance() throws
 * PassFileIOException, as for a missing pass file, so no start passes the pass-file check.
 */
package jp.co.argo21.nts.commons.passfile;

/**
 * The pass file of an installation. This stand-in never loads one.
 */
public class PassFile {

    /**
     * No instance is ever made.
     */
    private PassFile() {
    }

    /**
     * Returns the pass file of this installation.
     * @return never returns.
     * @throws PassFileIOException always, as for a missing pass file.
     * @throws PassFileIllegalException never thrown by this stand-in.
     */
    public static PassFile getInstance() throws PassFileIOException, PassFileIllegalException {
        throw new PassFileIOException("pass file not found");
    }

    /**
     * Returns the text of the pass file between two indexes.
     * @param beginIndex the first index.
     * @param endIndex the index after the last.
     * @return never returns: there is no instance to ask.
     * @throws PassFileArgumentException always.
     */
    public String getValueByString(int beginIndex, int endIndex) throws PassFileArgumentException {
        throw new PassFileArgumentException("no pass file");
    }

    /**
     * Returns the serial number held in the pass file.
     * @param decodeKey the key of the serial number.
     * @return never returns: there is no instance to ask.
     * @throws PassFileIllegalException never thrown by this stand-in.
     * @throws PassFileArgumentException always.
     */
    public String getSerialNo(String decodeKey) throws PassFileIllegalException, PassFileArgumentException {
        throw new PassFileArgumentException("no pass file");
    }
}
