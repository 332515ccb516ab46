/*
 * Extends BufferedOutputStream so that an optional BufferedStreamListener is told about each
 * buffer of bytes that flushBufferEx writes to the underlying stream. Both write methods and flush
 * empty the buffer through flushBufferEx; passAll does the same but skips out.flush().
 */
package com.belratia.common.io;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/*********************************************************************
 * BufferedOutputStreamに機能を追加します
 */
public class BufferedOutputStreamEx extends BufferedOutputStream
{
    private BufferedStreamListener	listener = null;

    //
    // Contstructors
    //
    public BufferedOutputStreamEx( OutputStream out )
    {
        super( out, 512 );
    }

    public BufferedOutputStreamEx( OutputStream out, int size )
    {
        super( out, size );
    }

    //
    // バッファの内容をストリームに書き出す.
    //
    private void flushBufferEx() throws IOException
    {
        // The listener runs after out.write returns and before count is reset, so it sees exactly
        // the bytes just sent.
        if ( count > 0 ) {
            out.write( buf, 0, count );
            if ( listener != null ) {
                //
                // BufferedStreamListenerを呼び出す.
                //
                listener.passed( this, buf, 0, count );
            }
            count = 0;
        }
    }

    //
    // BufferedStreamListenerを設定する 
    //
    public void setBufferedStreamListener( BufferedStreamListener listener )
    {
        this.listener = listener;
    }

    //
    // Write the specified byte to this buffered output stream.
    //
    public synchronized void write( int b ) throws IOException
    {
        // Flushes only when the buffer is full, so with the default size bytes go out in 512-byte
        // blocks.
        if ( count >= buf.length ) {
            flushBufferEx();
        }
        buf[count++] = (byte)b;
    }

    public synchronized void write( byte b[], int off, int len ) throws IOException
    {
        if ( len >= buf.length ) {
            /* If the request length exceeds the size of the output buffer,
               flush the output buffer and then write the data directly. */
            flushBufferEx();
            out.write( b, off, len );
            return;
        }
        // Flush first when the chunk will not fit: with 512 bytes, count 500 and len 20, the 500
        // bytes go out and the 20 start a fresh buffer.
        if ( len > buf.length - count ) {
            flushBufferEx();
        }
        System.arraycopy( b, off, buf, count, len );
        count += len;
    }

    public synchronized void flush() throws IOException
    {
        flushBufferEx();
        out.flush();
    }

    public synchronized void passAll() throws IOException
    {
        flushBufferEx();
    }

}
