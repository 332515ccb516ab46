/*
 * Reads a conversion auxiliary table file of "message, file" lines and records which data file
 * belongs to each message name, plus the one message marked "*" as the main input. Call
 * analyzeTableFile first; getMainMsg, getTableMsgNum and getTableFiles then read the state it
 * leaves. A format error raises BizTranTableFileException, and a read failure is wrapped in
 * BizTranException. getTableFiles turns each recorded pair into an input IOFile.
 */
package com.belratia.map.table;

import com.belratia.common.log.AppMessage;
import com.belratia.common.log.BizTranException;
import com.belratia.map.IOFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.commons.io.IOUtils;

/**
 * 変換補助ファイルを解析し、メッセージ名とファイルの対応を保持する
 */
public class TableFileAnalyzer {

    /**
     * Message name to file path; stays null until analyzeTableFile runs, and after a failed parse
     * it keeps the entries read before the error.
     */
    private Hashtable tableFileHash = null;
    
    private String mainMsg = null;
    
    /**
     * コンストラクタ
     */
    public TableFileAnalyzer() {
        
    }
    
    /**
     * 変換補助ファイルを解析する
     * @param tableFileName
     * @throws BizTranTableFileException
     * @throws BizTranException
     */
    public void analyzeTableFile(String tableFileName)
         throws BizTranTableFileException, BizTranException {

        // Both fields are reset, so a second call does not carry entries or the main message over
        // from an earlier file.
        tableFileHash = new Hashtable();
        this.mainMsg = null;
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        
        try {
            fis = new FileInputStream(tableFileName);
            // The JDK's JISAutoDetect decoder picks among the Japanese encodings, so the table
            // file may use any of them.
            isr = new InputStreamReader(fis, "JISAutoDetect");
            br = new BufferedReader(isr);
            String line = null;
            int comma;
            String msg;
            String file;

            while ((line = br.readLine()) != null) {
                if (line.trim().length() == 0) {
                    continue;
                }

                // Only the first comma splits the line, so a path may itself contain commas;
                // "ORDER , data/order.csv" gives msg "ORDER" and file "data/order.csv".
                if ((comma = line.indexOf(",")) == -1) {
                    throw new BizTranTableFileException("変換補助ファイルで、メッセージに対応するファイルが指定されていません。");
                }
                
                msg = line.substring(0, comma).trim();
                file = line.substring(comma + 1).trim();
                
                // "*" marks the main input message
                if (file.equals("*")) {
                    // If several lines use "*", the last one wins, and that message gets no file
                    // entry.
                    this.mainMsg = msg;
                    continue;
                }

                if (file == null || file.length() == 0) {
                    throw new BizTranTableFileException("変換補助ファイルで、メッセージに対応するファイルが指定されていません。");
                }
                 
                
                // A relative path is checked against the process working directory.
                if (!new File(file).exists()) {
                    throw new BizTranTableFileException("変換補助ファイルで指定されたファイルが存在しません。");
                }
                
                // A repeated message name overwrites the earlier file.
                this.tableFileHash.put(msg, file);
            }
            
            if (this.mainMsg == null) {
                throw new BizTranTableFileException("変換補助ファイルで、入力ファイルが指定されていません。");
            }

        } catch (IOException e) {
            // BizTranTableFileException is not an IOException, so it passes through this catch
            // unchanged.
            throw new BizTranException(AppMessage.IO_TABLE_INFILE_NOT_FOUND, tableFileName, e);
            
        } finally {
            IOUtils.closeQuietly(br);   
            IOUtils.closeQuietly(isr);
            IOUtils.closeQuietly(fis);
        }
    }

    /**
     * @return mainMsg
     */
    public String getMainMsg() {
        return mainMsg;
    }
    
    /**
     * @return tableFileHash.size()
     */
    public int getTableMsgNum() {
        
        // Returns 0 before any analysis.
        if (this.tableFileHash == null) {
            return 0;
        }
        
        return this.tableFileHash.size();
    }
    
    /**
     * @param iofiles
     */
    public void getTableFiles(IOFile[] iofiles) {
        
        // Slots 0 and 1 are left for the caller. The array must hold at least 2 + getTableMsgNum()
        // entries, and the entries come in the Hashtable's unspecified key order.
        if (this.tableFileHash != null) {
            Enumeration keys = this.tableFileHash.keys();
            String key;
            String file;
            int num = 2;
            
            while (keys.hasMoreElements()) {
                key = (String)keys.nextElement();
                file = (String)this.tableFileHash.get(key);
                
                iofiles[num] = new IOFile(key, file, IOFile.INPUT);
                num++;
            }
        }
    }
}
