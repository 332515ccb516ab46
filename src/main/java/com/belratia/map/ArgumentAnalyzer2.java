/*
 * Parses slash-style arguments, each carrying its own value after the first colon, into a
 * MappingInfo in any order. /m names the mapping file, /i and /o the input and output, /l, /lp and
 * /lo the log, /t the table file, /d the divide property file, and /v gives a YES or NO validation
 * override. /f sets folder mode, /ad switches on decimal-zero addition in MappingProcessor2, and
 * name=value entries become parameters. Each value option may appear once; a repeat clears the
 * stored value and throws its PLURAL code. After the scan the mapping file must be present, and
 * analyseInOut checks input and output against folder mode.
 */
package com.belratia.map;

import com.belratia.common.log.AppMessage;
import com.belratia.common.log.BizTranException;
import com.belratia.common.log.WriterMode;
import com.belratia.common.util.MappingInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Processing of analyzing arguments
 */

public class ArgumentAnalyzer2 {
    private MappingInfo mInfo = null;

    /**
     * Records whether /v was already seen. It is only ever set, so a second analyze call on the
     * same instance that includes /v is reported as a repeat.
     */
    private boolean hasOverwriteValidationFlag = false;

    public void analyze(String[] args, MappingInfo mInfo)
            throws BizTranException {
        this.mInfo = mInfo;

        if (args.length < 1) {
            throw new BizTranException(AppMessage.ARG_MAPFILE_NOT_FOUND);
        }

        // /version is honoured only as the sole argument; in any other position the loop rejects
        // it.
        if (isVersionOption(args[0])) {
            this.mInfo.setVersion(true);
            if (args.length > 1) {
                throw new BizTranException(AppMessage.ARG_VERSION);
            }

            return;
        }

        List params = new ArrayList();

        // Values travel inside each argument, so unlike the dash-style parser no index is skipped.
        // The tests run in order and the first match wins; /d and /ad are tested after the
        // parameter test, so /d:x=1 is kept as a parameter.
        for (int i = 0; i < args.length; i++) {

            if (isMappingFile(args[i])) {
                analyseMappingFile(args[i]);
            } else if (isInputOption(args[i])) {
                analyseInput(args[i]);
            } else if (isOutputOption(args[i])) {
                analyseOutput(args[i]);

            } else if (isFolderOption(args[i])) {
                this.mInfo.setFolder(true);
            } else if (isLogOption(args[i])) {
                analyseLog(args[i]);
            } else if (isTableOption(args[i])) {
                analyseTableFile(args[i]);
            } else if (isVersionOption(args[i])) {
                throw new BizTranException(AppMessage.ARG_VERSION);
            }

            else if (isOverwriteValidationFlag(args[i])) {
                analyseOverwriteValidationFlag(args[i]);
            } else if (isParam(args[i])) {
                params.add(args[i]);
            } else if (isDivideOption(args[i])) {
                this.mInfo.setDoDivide(true);
                analyseDiv(args[i]);

            } else if (isAddDecimalZeroOption(args[i])) {
                // Set on the class rather than on mInfo, so it is not part of the MappingInfo
                // result.
                MappingProcessor2.setIsAddDecimalZero(true);
            }

            else {
                throw new BizTranException(AppMessage.ARG_UNKNOWN, "異常値:"
                        + args[i]);
            }
        }

        if (params.size() > 0) {
            String[] p = new String[params.size()];
            for (int i = 0; i < params.size(); i++)
                p[i] = (String) params.get(i);
            this.mInfo.setParameters(p);
        }

        // The mapping file has no fixed position, so its absence can only be detected after the
        // scan.
        if (this.mInfo.getMapFilePath() == null)
            throw new BizTranException(AppMessage.ARG_MAPFILE_NOT_FOUND);

        analyseInOut();

    }

    // ================================================================
    private void analyseMappingFile(String argMap) throws BizTranException {
        // Example: /m:map.xml gives map.xml; /m and /m: both give null.
        String mappingFile = getOptionFileName(argMap);
        if (mappingFile == null)
            throw new BizTranException(AppMessage.ARG_MAPFILE_NOT_FOUND);
        else if (this.mInfo.getMapFilePath() != null) {
            // Clearing before throwing leaves no mapping path behind once a repeat is found.
            this.mInfo.setMapFilePath(null);
            throw new BizTranException(AppMessage.ARG_MAPFILE_PLURAL);
        }
        this.mInfo.setMapFilePath(mappingFile);

    }

    private void analyseInput(String argInput) throws BizTranException {
        String inputFile = getOptionFileName(argInput);
        if (inputFile == null)
            throw new BizTranException(AppMessage.ARG_INFILE_NOT_FOUND);
        else if (this.mInfo.getInputFilePath() != null) {
            this.mInfo.setInputFilePath(null);
            throw new BizTranException(AppMessage.ARG_INFILE_PLURAL);
        }
        this.mInfo.setInputFilePath(inputFile);
    }

    //	------------------------------------------------------------
    private void analyseOutput(String argOutput) throws BizTranException {

        String outputFile = getOptionFileName(argOutput);
        if (outputFile == null)
            throw new BizTranException(AppMessage.ARG_OUTFILE_NOT_FOUND);
        else if (this.mInfo.getOutputFilePath() != null) {
            this.mInfo.setOutputFilePath(null);
            throw new BizTranException(AppMessage.ARG_OUTFILE_PLURAL);
        }
        this.mInfo.setOutputFilePath(outputFile);
        // /op, in any case, also sets the postscript flag; the path is stored first, so
        // /op:out.txt stores out.txt and sets the flag.
        if (argOutput.toLowerCase().startsWith("/op")) {
            this.mInfo.setPostscriptFlag(true);
        }
    }

    //	------------------------------------------------------------
    private void analyseLog(String argLog) throws BizTranException {
        // The repeat check comes before the value is read, whereas the mapping, input and output
        // helpers read the value first.
        if (this.mInfo.getLogFilePath() != null) {
            this.mInfo.setLogFilePath(null);
            throw new BizTranException(AppMessage.ARG_LOGFILE_PLURAL);
        }

        String logFile = getOptionFileName(argLog);
        // Stored before the null and directory checks, so a rejected value stays in MappingInfo.
        this.mInfo.setLogFilePath(logFile);

        if (logFile == null)
            throw new BizTranException(AppMessage.ARG_LOGFILE_NOT_FOUND);

        else if ((new File(logFile)).isDirectory())
            throw new BizTranException(AppMessage.ARG_LOGFILE_IS_FOLDER);

        String logOpt = argLog.toLowerCase();
        // Only /lp: appends; /l: and /lo: select update mode.
        if (logOpt.startsWith("/lp:")) {
            this.mInfo.setWriteMode(WriterMode.APPEND);
        } else {
            this.mInfo.setWriteMode(WriterMode.UPDATE);
        }
    }

    //	------------------------------------------------------------
    private void analyseTableFile(String argTable) throws BizTranException {
        // Follows the log option's pattern: repeat check, store, then reject a missing value or a
        // directory.
        if (this.mInfo.getTableFilePath() != null) {
            this.mInfo.setTableFilePath(null);
            throw new BizTranException(AppMessage.ARG_TABLEFILE_PLURAL);
        }

        String tablePropFile = getOptionFileName(argTable);
        this.mInfo.setTableFilePath(tablePropFile);

        if (tablePropFile == null)
            throw new BizTranException(AppMessage.ARG_TABLEFILE_NOT_FOUND);

        else if ((new File(tablePropFile)).isDirectory())
            throw new BizTranException(AppMessage.ARG_TABLEFILE_IS_FOLDER);
    }

    //	------------------------------------------------------------
    private void analyseDiv(String argDiv) throws BizTranException {
        if (this.mInfo.getDividePropFilePath() != null) {
            this.mInfo.setDividePropFilePath(null);
            throw new BizTranException(AppMessage.ARG_DIVIDEPROP_PLURAL);
        }
        String divPropFile = getOptionFileName(argDiv);
        this.mInfo.setDividePropFilePath(divPropFile);

        if (divPropFile == null) {
            throw new BizTranException(AppMessage.ARG_DIVIDEPROP_NOT_FOUND);
        } else if ((new File(divPropFile)).isDirectory())
            throw new BizTranException(AppMessage.ARG_DIVIDEPROP_IS_FOLDER);
    }

    //	------------------------------------------------------------
    private void analyseOverwriteValidationFlag(String argFlag)
            throws BizTranException {
        // The seen flag is set before the value is checked, so even a rejected /v counts toward
        // the repeat check.
        if (hasOverwriteValidationFlag) {
            throw new BizTranException(
                    AppMessage.ARG_OVERWRITE_VALIDATIONFLAG_PLURAL);
        } else {
            hasOverwriteValidationFlag = true;
        }

        String doValidationFlag = getOptionFileName(argFlag);

        // The override flag is set before the value is validated, so it stays true even when the
        // value is rejected.
        this.mInfo.setOverwriteValidationFlag(true);

        // Accepts YES or NO in any case; a missing value is null, matches neither and raises
        // ARG_OVERWRITE_VALIDATIONFLAG_ERROR.
        if ("YES".equalsIgnoreCase(doValidationFlag)) {
            this.mInfo.setDoValidation(true);
        } else if ("NO".equalsIgnoreCase(doValidationFlag)) {
            this.mInfo.setDoValidation(false);
        } else {
            throw new BizTranException(
                    AppMessage.ARG_OVERWRITE_VALIDATIONFLAG_ERROR);
        }
    }

    //	------------------------------------------------------------
    //	returns the text after the first ':' or null when there is none
    private String getOptionFileName(String arg) {
        // Only the first colon splits, so /i:C:\data\in.txt yields C:\data\in.txt; a colon at the
        // very end counts as no value.
        int index = arg.indexOf(":");
        if (index < 0 || index == (arg.length() - 1)) {
            return (null);
        } else
            return (arg.substring(index + 1, arg.length()));
    }

    //	------------------------------------------------------------

    // ================================================================
    private void analyseInOut() throws BizTranException {
        if (this.mInfo.getInputFilePath() == null) {
            throw new BizTranException(AppMessage.ARG_INFILE_NOT_FOUND);
        } else {
            File input = new File(this.mInfo.getInputFilePath());

            // Folder mode needs an existing directory; otherwise only a directory is refused, and
            // a path that does not exist yet passes.
            if (this.mInfo.isFolder()) {
                if ((!input.exists()) || input.isFile()) {
                    throw new BizTranException(
                            AppMessage.ARG_INFOLDER_IS_FILE);
                }
            } else {
                if (input.isDirectory()) {
                    throw new BizTranException(
                            AppMessage.ARG_INFILE_IS_FOLDER);
                }
            }
        }

        if (this.mInfo.getOutputFilePath() == null) {
            throw new BizTranException(AppMessage.ARG_OUTFILE_NOT_FOUND);
        } else {
            File output = new File(this.mInfo.getOutputFilePath());

            if (this.mInfo.isFolder()) {
                if ((!output.exists()) || output.isFile())
                    throw new BizTranException(
                            AppMessage.ARG_OUTFOLDER_IS_FILE);
            } else {
                if (output.isDirectory())
                    throw new BizTranException(
                            AppMessage.ARG_OUTFILE_IS_FOLDER);
            }
        }

    }

    // ================================================================    
    private boolean isMappingFile(String arg) {
        String s = arg.toLowerCase();
        return (s.startsWith("/m"));
    }

    //---------------------------------------------------------------------------
    private boolean isInputOption(String arg) {
        String s = arg.toLowerCase();
        return (s.startsWith("/i"));
    }

    // ----------------------------------------------------------------
    private boolean isOutputOption(String arg) {
        String s = arg.toLowerCase();
        return (s.startsWith("/o"));
    }

    // ----------------------------------------------------------------
    private boolean isFolderOption(String arg) {
        String s = arg.toLowerCase();
        return (s.equals("/f"));
    }

    // ----------------------------------------------------------------
    private boolean isLogOption(String arg) {
        String s = arg.toLowerCase();
        // Any argument beginning /l, such as /log:x, is taken as a log option.
        return ((s.startsWith("/l")) || (s.startsWith("/lp"))
                || (s.startsWith("/lo")));
    }

    // ----------------------------------------------------------------
    private boolean isVersionOption(String arg) {
        String s = arg.toLowerCase();
        return (s.equals("/version"));
    }

    // ----------------------------------------------------------------
    private boolean isParam(String arg) {
        String s = arg.toLowerCase();
        return (s.indexOf('=') > 0); // 位置が0から始まるので
    }

    //  ----------------------------------------------------------------
    private boolean isDivideOption(String arg) {
        String s = arg.toLowerCase();
        // /ad does not start with /d, so the two options do not overlap.
        return (s.startsWith("/d"));
    }

    //  ----------------------------------------------------------------
    private boolean isAddDecimalZeroOption(String arg) {
        String s = arg.toLowerCase();
        return (s.startsWith("/ad"));
    }

    //	---------------------------------------------------------------
    private boolean isTableOption(String arg) {
        String s = arg.toLowerCase();
        return (s.startsWith("/t"));
    }

    // ---------------------------------------------------------------
    private boolean isOverwriteValidationFlag(String arg) {
        String s = arg.toLowerCase();
        // Excludes the exact /version switch, which the loop matches earlier anyway.
        return (s.startsWith("/v") && !s.equals("/version"));
    }
}
