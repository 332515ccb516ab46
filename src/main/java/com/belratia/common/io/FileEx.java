/*
 * Lets a File be built from either a plain path or a file: URL string, turning the URL into a
 * local path with %xx escapes decoded. urlToFile(String) parses the text as a URL and otherwise
 * returns it unchanged. urlToFile(URL) does the decoding, and fileToUrl goes the other way.
 */
package com.belratia.common.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/*********************************************************************
 *
 * URLをFileクラスに対応させるための拡張機能を提供します。
 */
public class FileEx extends File
{
    /**
     * urlStringからファイル名を生成します。
     */
    public static String urlToFile( String fn )
    {
        try {
            URL url = new URL(fn);
            return urlToFile( url );
        } catch ( MalformedURLException e ) {
            // Text that is not a URL, such as a relative path with no scheme, is returned as
            // given.
            return fn;
        }
    }

    /**
     * URLからファイル名を生成します。
     */
    public static String urlToFile( URL url )
    {
        if ( "file".equals( url.getProtocol() ) ) {
            // getFile() keeps the escapes, e.g. file:/tmp/a%20b gives /tmp/a%20b before decoding.
            String fileName = url.getFile();
            try {
                int length = fileName.length();
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < length; i++) {
                    char c = fileName.charAt(i);
                    switch (c) {
                    case '%':
                        // A run of %xx escapes is decoded as UTF-8 bytes, e.g. "%20" gives a
                        // space. Bad or cut-off hex returns the path undecoded.
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        // Consecutive escapes are gathered before decoding so that a multi-byte
                        // UTF-8 character spread over several %xx is rebuilt whole.
                        while (i < length && fileName.charAt(i) == '%') {
                            bytes.write( Integer.parseInt(
                                     fileName.substring(i + 1, i + 3), 16));
                            i = i + 3;
                        }
                        sb.append( new String( bytes.toByteArray(), "UTF-8" ) );
                      // Step back one, because the for loop's i++ would otherwise skip the
                      // character after the escapes.
                      i = i - 1;
                      break;
                    default:
                       sb.append(c);
                    }
                }
                fileName = sb.toString();
            } catch (Exception e) {
            }
            return fileName;
        } else {
            // Only the file protocol maps to a path; any other protocol gives null.
            return null;
        }
    }

    /**
     * ファイル名からURL文字列を生成します。
     */
    public static String fileToUrl( String fn )
    {
        File file = new File( fn );

        try {
            // File.toURL builds a file: URL from the absolute path; on failure the input is
            // returned.
            return file.toURL().toString();
        } catch ( MalformedURLException e ) {
            return fn;
        }
    }

    /**
     * %xx 形式の URL文字列から生成します。
     */
    public FileEx( String pathname )
    {
        // So new FileEx("file:/tmp/a%20b") names /tmp/a b, while a plain path passes through
        // unchanged.
        super( urlToFile( pathname ) );
    }

    public FileEx( String parent, String child )
    {
        // Only the parent is converted; child is used as given.
        super( urlToFile( parent ), child );
    }
}
