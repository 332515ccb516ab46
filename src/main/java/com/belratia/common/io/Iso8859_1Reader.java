/*
 * Decodes ISO-8859-1 by turning each byte into the char of the same value, 0..255, and refills the
 * inherited buffer from instream whenever start reaches finish.
 */
package com.belratia.common.io;

import java.io.IOException;
import java.io.InputStream;

final class Iso8859_1Reader extends BaseReader
{

    Iso8859_1Reader( InputStream in )
    {
        super( in );
    }

    public String getEncoding()
    {
        return "8859_1";
    }

    public int read( char[] buf, int offset, int len )
                    throws IOException
    {
        if ( instream == null ) {
            return -1;
        }

        int i;
        for ( i = 0; i < len; i++ ) {
            if ( start >= finish ) {
                start = 0;
                finish = instream.read( buffer, 0, buffer.length );
                if ( finish <= 0 ) {
                    if ( finish <= 0 ) {
                        close();
                    }
                    break;
                }
            }
            buf[offset + i] = (char)( 0xff & buffer[start++] );
        }
        // At end of stream the reader closes itself. Chars already copied are returned, and the
        // next call finds instream null and returns -1.
        if ( i == 0 && finish <= 0 ) {
            return -1;
        }
        return i;
    }

}
