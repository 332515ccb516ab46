package com.belratia.msg;

import com.belratia.common.lang.DataTypeDecl;
import com.belratia.common.lang.XData;

import java.sql.Types;

/**
 * フォーマットされたタグ付きフォームのフィールドの
 * データ型のためのクラス
 */
public class FieldMataData extends DataTypeDecl {

    /**
     * java.sql.Types と XData のタイプの対応（SQL型, XData型 の組）
     */
    public final static int[] typeSQL = { Types.BIT, 5, Types.TINYINT, 1,
            Types.SMALLINT, 1, Types.INTEGER, 1, Types.BIGINT, 2,
            Types.FLOAT, 3, Types.REAL, 3, Types.DOUBLE, 4,
            Types.NUMERIC, 4, Types.DECIMAL, 4, Types.CHAR, 6,
            Types.VARCHAR, 6, Types.LONGVARCHAR, 6, Types.DATE, 7,
            Types.TIME, 7, Types.TIMESTAMP, 7, Types.BINARY, 0,
            Types.VARBINARY, 0, Types.LONGVARBINARY, 0, 0, 0 };

/**
     * XData のタイプと java.sql.Types の対応（XData型, SQL型 の組）
     */
    public final static int[] typeXData = { 5, Types.BIT,
            1, Types.INTEGER, 2, Types.BIGINT,
            3, Types.FLOAT, 4, Types.DOUBLE,
            6, Types.VARCHAR, 7, Types.DATE, 0, 0 };

    /**
     * Name of field.
     */
    public String name;

    /**
     * java.sql.Types
     */
    public int sqlType;

    /**
     * whether null is available.
     */
    public boolean nullAble;

    /**
     * Get SQL Type form XData Type
     * @param type type of XData Type
     * @return int
     */
    public static int XDataType2SqlType(int type) {
        // Scans (XData type, SQL type) pairs and returns the first match. Several SQL types share
        // an XData type, so the mapping is one-way: 1 maps to INTEGER although TINYINT and
        // SMALLINT also map to 1. An unlisted type gives 0.
        for (int i = 0; i < typeXData.length; i = i + 2) {
            if (typeXData[i] == type) {
                return typeXData[i+1];
            }
        }
        return 0;
    }

    /**
     * Get XData Type form SQL Type
     * @param type Type of SQL type
     * @return int
     */
    public static int SqlType2XDataType(int type) {
        // Steps by two over (SQL type, XData type) pairs. The first match wins, and an unlisted
        // SQL type gives 0.
        for (int i = 0; i < typeSQL.length; i = i + 2) {
            if (typeSQL[i] == type) {
                return typeSQL[i+1];
            }
        }
        return 0;
    }
    
    public boolean equals(Object obj){
      if(obj==this)return true;
      if(!(obj instanceof FieldMataData)){
          return false;
      }else{
          FieldMataData dt = (FieldMataData)obj;
          if(!name.equals(dt.name))return false;
          if(sqlType != dt.sqlType)return false;
          if(nullAble != dt.nullAble)return false;
          return super.equals(dt);
      }    	
    }

    /**
     * Coustructor
     * @param name Name of field.
     * @param typedecl
     */
    public FieldMataData(String name, DataTypeDecl typedecl) {
        // The sqlType passed here is overwritten at the end by the lookup from the XData type.
        // Fields built this way are always nullable.
        this(name, typedecl.type, 0, typedecl.size, true ,typedecl.value);
        this.format = typedecl.format;
        this.fillchar = typedecl.fillchar;
        this.sqlType = XDataType2SqlType(typedecl.type);
    }

    public FieldMataData(String name, int type, int sqlType, int size,
            boolean nullAble, String value) {
        super(type, size, value);
        this.name = name;
        this.sqlType = sqlType;
        this.nullAble = nullAble;
        this.size = size;
        // default value by type when none is given
        if (value == null) {
            if (this.type == XData.XDATA_BOOLEAN) {
                this.value = "false";
            } else if (this.type == XData.XDATA_INT
                    || this.type == XData.XDATA_LONG) {
                this.value = "0";
            } else if (this.type == XData.XDATA_FLOAT
                    || this.type == XData.XDATA_DOUBLE) {
                this.value = "0.0";
            } else if (!nullAble) {
                this.value = "";
            }
        }
    }
}
