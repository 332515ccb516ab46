/*
 * Base for readers that decode bytes from an InputStream: subclasses refill buffer and consume it
 * from start up to finish, and report their charset through getEncoding.
 */
package com.belratia.common.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

abstract class BaseReader extends Reader
{
    protected InputStream	instream;
    protected byte[]		buffer;
    protected int		start;
    protected int		finish;

    BaseReader( InputStream in )
    {
        super( in );
        this.instream = in;
        this.buffer = new byte[1024];
    }

    public abstract String getEncoding();

    public boolean ready() throws IOException
    {
        return instream == null || finish - start > 0
                             || instream.available() != 0;
    }

    public void close() throws IOException
    {
        if ( instream != null ) {
            instream.close();
            // Once closed, instream is null, which ready() reports as ready and which
            // Iso8859_1Reader.read treats as end of input.
            finish = start = 0;
            buffer = null;
            instream = null;
        }
    }

}
