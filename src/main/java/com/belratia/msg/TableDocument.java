package com.belratia.msg;

import com.belratia.common.lang.XDataException;

import java.util.Date;

import org.w3c.dom.Document;

/**
 * Table documents are composed of data rows.<p>
 * <code>TableDocument</code> is an interface to access data items in
 * row oriented data.
 */
public interface TableDocument extends Document {
    /**
     * node type of a table document.
     */
    public static final short TABLE_NODE = 14;

    /**
     * Get field meta data.
     * @return FieldMataData[] field meta data.
     */
    public FieldMataData[] getFieldMataData();

    /** Delete all document data. */
    public void reset();

    /**
     * Append a data row.
     * @param values row values. 
     * @exception XDataException   
     */
    public void appendRow(String[] values) throws XDataException;

    /**
     * Append a data row.
     * @param cols number of columns. 
     * @exception XDataException   
     */
    public void extendRow(int cols) throws XDataException;

    /**
     * Returns number of columns.
     * @return int  number of columns.
     */
    public int getCols();

    /**
     * Returns number of rows.
     * @return int  number of rows.
     */
    public int getRows();

    /**
     * Get column index of the specified name.<br>
     * @param colName column name.
     * @return int  column index
     */
    public int getColIndex(String colName);

    /**
     * Get column name of the specified index.<br>
     * @param col column index. 
     * @return String   column name
     */
    public String getColName(int col);

    /**
     * Get column type of the specified index.<br>
     * @param col column index. 
     * @return int  column type
     */
    public int getColType(int col);

    /**
     * Format value of a column for a row.
     * @param row row number. 
     * @param col column number. 
     * @return String  string
     * @exception XDataException   
     */
    public String formatValue(int row, int col) throws XDataException;

    /**
     * Get boolean value of the specified cell.
     * @param row row number. 
     * @param col column number. 
     * @return boolean  boolean value
     * @exception XDataException   
     */
    public boolean booleanValue(int row, int col) throws XDataException;

    /**
     * Get integer value of the specified cell.
     * @param row row number. 
     * @param col column number. 
     * @return int  integer value
     * @exception XDataException   
     */
    public int intValue(int row, int col) throws XDataException;

    /**
     * Get long value of the specified cell.
     * @param row row number. 
     * @param col column number. 
     * @return long  long value
     * @exception XDataException   
     */
    public long longValue(int row, int col) throws XDataException;

    /**
     * Get float value of the specified cell.
     * @param row row number. 
     * @param col column number. 
     * @return float  float value
     * @exception XDataException   
     */
    public float floatValue(int row, int col) throws XDataException;

    /**
     * Get double value of the specified cell.
     * @param row row number. 
     * @param col column number. 
     * @return double  double value
     * @exception XDataException   
     */
    public double doubleValue(int row, int col) throws XDataException;

    /**
     * Get string value of the specified cell.
     * @param row row number. 
     * @param col column number. 
     * @return string  formatted value
     */
    public String stringValue(int row, int col);

    /**
     * Get date value of the specified cell.
     * @param row row number. 
     * @param col column number. 
     * @return Date  date value
     * @exception XDataException   
     */
    public Date dateValue(int row, int col) throws XDataException;

    /**
     * Get Object value of the specified cell.
     * @param row row number. 
     * @param col column number. 
     * @return Object  cell value
     */
    public Object objectValue(int row, int col);


    /**
     * Set boolean into the specified cell.
     * @param row row number. 
     * @param col column number. 
     * @param value boolean value
     * @exception XDataException   
     */

    public void setValue(int row, int col, boolean value)
            throws XDataException;


    /**
     * Set integer into the specified cell.
     * @param row row number. 
     * @param col column number. 
     * @param value integer value
     * @exception XDataException   
     */

    public void setValue(int row, int col, int value) throws XDataException;

    /**
     * Set long into the specified cell.
     * @param row row number. 
     * @param col column number. 
     * @param value long value
     * @exception XDataException   
     */

    public void setValue(int row, int col, long value) throws XDataException;

    /**
     * Set float into the specified cell.
     * @param row row number. 
     * @param col column number. 
     * @param value float value
     * @exception XDataException   
     */

    public void setValue(int row, int col, float value) throws XDataException;

    /**
     * Set double into the specified cell.
     * @param row row number. 
     * @param col column number. 
     * @param value double value
     * @exception XDataException   
     */

    public void setValue(int row, int col, double value) throws XDataException;

    /**
     * Set string into the specified cell.
     * @param row row number. 
     * @param col column number. 
     * @param value string value
     * @exception XDataException   
     */

    public void setValue(int row, int col, String value) throws XDataException;


    /**
     * Set date into the specified cell.
     * @param row row number. 
     * @param col column number. 
     * @param value date value
     * @exception XDataException   
     */

    public void setValue(int row, int col, Date value) throws XDataException;
}
