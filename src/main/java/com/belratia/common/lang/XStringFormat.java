/*
 * Static string formatters behind XString's script methods: trimming blanks including the
 * full-width space, stripping or padding leading zeros, converting between yyyyMMdd and delimited
 * dates with a round-trip check, and shifting an implied decimal point into or out of a digit
 * string. Each formatter returns "" for null or empty input before any other work. addDecimalPoint
 * reads a static flag from MappingProcessor2 to decide whether trailing fractional zeros survive,
 * so its output depends on that setting.
 */
package com.belratia.common.lang;

import com.belratia.map.MappingProcessor2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class XStringFormat {

    public XStringFormat() {
    }

    /**
     * 引数の文字列から Trim する
     * @param str 引数の文字列
     * @return 全角/半角のスペースを Trim した値
     */
    protected static String trim(String str) {
        if (str == null || str.length() == 0) return "";
        return str.replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", "");
    }

    /**
     * 引数の文字列の左詰ゼロを Trim する
     * @param str 引数の文字列
     * @return 左詰ゼロを Trim した値
     */
    protected static String suppressZero(String str) {
        if (str == null || str.length() == 0) return "";
        // Only leading zeros go: "00120" gives "120", "-007" is unchanged, and "000" becomes ""
        // here and is turned back into "0".
        String result = str.replaceAll("^0*", "");
        // 0 を Trim した場合、0の配置に戻す
        if (result.length() == 0) result = "0";
        return result;
    }

    /**
     * 引数の文字列に左ゼロ詰する
     * @param str 引数の文字列
     * @param length ゼロ詰めする桁数
     * @return 左ゼロ詰した値
     */
    protected static String paddingZero(String str, int length) {
        if (str == null || str.length() == 0) return "";
        String padZero = "0000000000";
        // Zeros are prepended ten at a time and the result is cut from the left to exactly length:
        // "42" with 5 gives "000000000042", then "00042"; a string already at or over length is
        // returned untrimmed.
        while (str.length() < length) {
            str = padZero.concat(str);
            if (str.length() > length) {
                str = str.substring(str.length() - length, str.length());
                break;
            }
        }
        return str;
    }

    /**
     * 引数の日付文字列に区切り文字列を付加する
     * @param str 日付文字列(yyyyMMdd)
     * @param separator 区切り文字列
     * @return 区切り文字列を付加した値
     */
    protected static String addDateDelimiter(String str, String separator) throws XDataException {

        if (str == null || str.length() == 0) return "";
        try {
            // 日付文字列を解析する
            SimpleDateFormat df1 = new SimpleDateFormat("yyyyMMdd");
            // SimpleDateFormat is lenient by default, so a day past the month's end parses by
            // rolling into the next month; the round-trip check below catches this because the
            // re-formatted text no longer equals the input.
            Date date = df1.parse(str);

            // 年月日を区切り文字で区切る
            SimpleDateFormat df2 = new SimpleDateFormat("yyyy" + separator + "MM" + separator + "dd");
            String result = df2.format(date);

            // チェック
            String verifyStr = df1.format(df2.parse(result));
            if (!str.equals(verifyStr)) {
                // Thrown inside the try but not a ParseException, so it passes straight to the
                // caller.
                throw new XDataException("addDateDelimiter()対象の文字列が異常です：" + str);
            }
            return result;
        } catch (ParseException e) {
            throw new XDataException("addDateDelimiter()対象の文字列が異常です：" + str, e);
        }
    }

    /**
     * 引数の日付文字列の区切り文字列を削除する
     * @param str 日付文字列
     * @param separator 区切り文字列
     * @return 区切り文字列を削除した値
     */
    protected static String deleteDateDelimiter(String str, String separator) throws XDataException {
        if (str == null || str.length() == 0) return "";
        try {
            // 区切り文字付きの日付文字列を解析する
            SimpleDateFormat df1 = new SimpleDateFormat("yyyy" + separator + "MM" + separator + "dd");
            Date date = df1.parse(str);
            // 区切り文字なしでフォーマットする
            SimpleDateFormat df2 = new SimpleDateFormat("yyyyMMdd");
            String result = df2.format(date);
            // チェック
            String verifyStr = df1.format(df2.parse(result));
            if (!str.equals(verifyStr)) {
                throw new XDataException("parseDate()対象の文字列が異常です：" + str);
            }
            return result;
        } catch (ParseException e) {
            throw new XDataException("parseDate()対象の文字列が異常です：" + str, e);
        }
    }

    /**
     * 引数で指定したゼロオフセットの桁数分だけ実数で文字列をフォーマットする
     * @param str 数値文字列
     * @param place ゼロオフセットの桁数
     * @return 桁数分だけ実数で文字列をフォーマットした値
     */
    protected static String addDecimalPoint(String str, int place) {
        if (str == null || str.length() == 0) return "";
        // ゼロオフセットの桁数分だけ実数で文字列をフォーマットする
        // オフセット値未満の場合は、先頭にゼロを連結する
        while (str.length() < place) {
            // Left-pads to at least place digits: "5" with 3 becomes "005", giving integer part ""
            // then "0", and result "0.005".
            str = "0".concat(str);
        }

        // 整数部を取り出す
        String numberInt = str.substring(0, str.length() - place);
        // 小数部を取り出す
        String numberDec = str.substring(str.length() - place);

        // 整数部の先頭ゼロを削除する
        numberInt = numberInt.replaceAll("^0*", "");
        // 整数部を全て削除した場合は、0を配置する
        if (numberInt.length() == 0) numberInt = "0";
        // 小数部の末尾ゼロを残さない場合
        if (MappingProcessor2.getIsAddDecimalZero() == false) {
            // 末尾のゼロを削除する
            numberDec = numberDec.replaceAll("0*$", "");
        }

        // 小数部がない場合、整数部のみ返却する
        if (numberDec.length() == 0) return numberInt;
        // 結果を出力する
        return numberInt + "." + numberDec;
    }

    /**
     * 引数で指定した桁数のゼロオフセット値で実数文字列を整数文字列に変換する
     * @param str 実数文字列
     * @param place ゼロオフセットの桁数
     * @return 整数文字列に変換した値
     */
    protected static String deleteDecimalPoint(String str, int place) {
        if (str == null || str.length() == 0) return "";
        // ピリオドの位置を取得する
        int point = str.indexOf(".");

        // ピリオドが存在しない場合、小数点部が 0 桁であると解釈する
        if (point < 0) {
            // 小数点文字列を付加し、再度位置を取得し直す
            str = str.concat(".");
            point = str.indexOf(".");
        }

        // 整数部を切り出す
        String numberInt = str.substring(0, point);
        // 小数点部を切り出す
        String numberDec = str.substring(point + 1);
        // 小数点部の桁数分だけ、末尾にゼロ文字列を連結する
        while (numberDec.length() < place)
            numberDec = numberDec.concat("0");

        // 整数部に小数点部を連結して返却する
        return numberInt + numberDec;
    }

}
