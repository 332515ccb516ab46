/*
 * Extends BufferedInputStream so that each chunk fillEx reads from the underlying stream into buf
 * is handed to an optional BufferedStreamListener. It also adds helpers for 16-bit big-endian
 * words, length-prefixed strings, byte-per-char lines and draining the stream. read, read1Ex,
 * skip, readLine and passAll all refill through fillEx, which follows the inherited buf, pos,
 * count, markpos and marklimit rules of BufferedInputStream. readWord and readString are built on
 * the read methods, and the public read methods synchronize on the stream.
 */
package com.belratia.common.io;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/*********************************************************************
 * BufferedInputStreamに機能を追加します
 */
public class BufferedInputStreamEx extends BufferedInputStream
{
    /**
     * Receives each freshly read chunk; while null, no one is told.
     */
    private BufferedStreamListener	listener = null;

    //
    // Contstructors
    //
    public BufferedInputStreamEx( InputStream in )
    {
        super( in );
    }

    public BufferedInputStreamEx( InputStream in, int bufsize )
    {
        super( in, bufsize );
    }

    //
    // BufferedStreamListenerを設定する 
    //
    public void setBufferedStreamListener( BufferedStreamListener listener )
    {
        this.listener = listener;
    }

    //
    // ストリームが開いているか調べる 
    //
    private void ensureOpen() throws IOException
    {
        if ( in == null ) {
            throw new IOException( "Stream closed" );
        }
    }

    //
    // ストリームの内容をバッファに読み込む.
    //
    private void fillEx() throws IOException
    {
        // With no mark, the buffer is reused from index 0. With a mark and a full buffer, the
        // marked bytes are kept: shifted to the front, dropped once the buffer already reaches
        // marklimit, or kept by growing buf to twice pos capped at marklimit, e.g. pos 8192 and
        // marklimit 20000 give 16384.
        if ( markpos < 0 ) {
            pos = 0;
        } else if ( pos >= buf.length ) {
            if ( markpos > 0 ) {
                int sz = pos - markpos;
                System.arraycopy( buf, markpos, buf, 0, sz );
                pos = sz;
                markpos = 0;
            } else if ( buf.length >= marklimit ) {
                markpos = -1;
                pos = 0;
            } else {
                int nsz = pos * 2;
                if ( nsz > marklimit )
                    nsz = marklimit;
                byte nbuf[] = new byte[nsz];
                System.arraycopy( buf, 0, nbuf, 0, pos );
                buf = nbuf;
            }
        }
        // count is set to pos first so that a read returning -1 or 0 leaves no stale bytes counted
        // as available.
        count = pos;
        int n = in.read( buf, pos, buf.length - pos );
        if ( n > 0 ) {
            count = n + pos;
            // Only the n bytes just read, starting at pos, are reported, so bytes kept from an
            // earlier fill are not reported again.
            if ( listener != null ) {
                //
                // BufferedStreamListenerを呼び出す.
                //
                listener.passed( this, buf, pos, n );
            }
        }
    }

    /**
     * 入力ストリームから読み取る
     *
     * @throws IOException I/O エラーが発生した場合
     *
     * @return 読み取ったデータを返します。ストリームの最後に達した場合は -1を返します
     */
    public synchronized int read() throws IOException
    {
        ensureOpen();
        // Refills only once buf is used up; a second empty check after fillEx means end of stream.
        if ( pos >= count ) {
            fillEx();
            if ( pos >= count )
                return -1;
        }
        // Masking with 0xff returns 0..255, so a byte 0xFF is not confused with the -1 end marker.
        return buf[pos++] & 0xff;
    }

    /**
     * 入力ストリームから読み取る
     *
     * @param b 読み取りデータの格納先のバイト配列
     * @param off 読み取りデータの格納先の配列内の開始位置
     * @param len 最大読み取りバイト数
     *
     * @return 読み取ったデータを返します。ストリームの最後に達した場合は -1を返します
     *        ただし、指定した len が0の場合には、ストリームの終わりに達していなければ
     *        0を返します
     * @throws IOException I/O エラーが発生した場合
     */
    private int read1Ex( byte[] b, int off, int len ) throws IOException
    {
        // Copies at most what is left in buf, refilling once if it is empty, so a call may return
        // fewer than len bytes.
        int avail = count - pos;
        if ( avail <= 0 ) {
            // Large requests with no mark set skip the copy through buf and read straight into b.
            if ( len >= buf.length && markpos < 0 ) {
                return in.read( b, off, len );
            }
            fillEx();
            avail = count - pos;
            if ( avail <= 0 )
                return -1;
        }
        int cnt = (avail < len) ? avail : len;
        System.arraycopy( buf, pos, b, off, cnt );
        pos += cnt;
        return cnt;
    }

    /**
     * Skips only within buf, refilling once if it is empty; with 10 bytes buffered and n of 100,
     * it skips 10. With no mark set, the underlying stream skips directly.
     */
    public synchronized long skip( long n ) throws IOException
    {
        ensureOpen();
        if ( n <= 0 ) {
            return 0;
        }
        long avail = count - pos;

        if ( avail <= 0 ) {
            if ( markpos < 0 )
                return in.skip( n );
            fillEx();
            avail = count - pos;
            if ( avail <= 0 )
                return 0;
        }
        long skipped = (avail < n) ? avail : n;
        pos += skipped;
        return skipped;
    }

    //
    // 入力ストリームから読み取る
    //
    public synchronized int read( byte[] b, int off, int len )
                     throws IOException
    {
        ensureOpen();
        // The (off + len) < 0 test catches int overflow of off + len.
        if ( (off < 0) || (off > b.length) || (len < 0) ||
             ((off + len) > b.length) || ((off + len) < 0) ) {
            throw new IndexOutOfBoundsException();
        } else if ( len == 0 ) {
            return 0;
        }

        // The first chunk may block. Further chunks are read only while in.available() reports
        // more data, so the call returns early rather than block again.
        int n = read1Ex( b, off, len );
        if ( n <= 0 )
            return n;
        while ( (n < len) && (in.available() > 0) ) {
            int n1 = read1Ex( b, off + n, len - n );
            if ( n1 <= 0 )
                break;
            n += n1;
        }
        return n;
    }

    //
    // 入力ストリームから読み取る
    //
    public int readWord() throws IOException
    {
        int	b1;
        int	b2;

        if ( (b1 = read()) == -1 )
            return -1;
        if ( (b2 = read()) == -1 )
            return -1;
        // Big-endian: bytes 0x01 then 0x02 give 0x0102, which is 258. If either byte is missing,
        // -1 is returned and a lone first byte is still consumed.
        return 0xffff & ((b1 << 8) | b2);
    }

    public String readString( String def ) throws IOException
    {
        int    len;
        byte[] b;

        //
        // NULL文字列
        //
        len = readWord();
        // 0xffff marks a null string and yields def, so real strings carry lengths 0 to 65534.
        if ( len == 0xffff )
            return def;
        if ( len == -1 )
            throw new IOException( "Stream broken" );

        //
        // ストリームから読み取る
        //
        b = new byte[len];
        // read may return fewer bytes than asked, so the loop continues from p until len bytes are
        // in; -1 before then means the stream ended mid-string.
        for ( int r, p = 0; p < len; p += r ) {
            if ( (r = read( b, p, len - p )) < 0 )
                throw new IOException(
                    "Stream broken, couldn't demarshal string :" + len + ":" + p );
        }
        // The bytes are decoded with the platform default charset, so the writer must have used a
        // matching one.
        return new String( b );
    }

    public String readLine() throws IOException
    {
        return readLine( false );
    }

    /**
     * Each byte becomes one char of value 0..255. A line ends at \n, \r or \r\n, and the
     * terminator is not included. skipLF true drops a \n at the very start, for a caller whose
     * previous line ended in \r. At end of stream a partial line is returned, then null.
     */
    public String readLine( boolean skipLF ) throws IOException
    {
        StringBuffer s = new StringBuffer( );
        boolean      eol = false;
        int          c = -1;

        ensureOpen();
         while ( true ) {
             // バッファ最後までに達した
             if ( pos >= count ) {
                 fillEx();
                 if ( pos >= count )
                     return s.length() > 0 ? s.toString() : null;
             }
             // 1つ前が '\r'の場合は'\n'を読み飛ばす
             if ( skipLF && (buf[pos] & 0xff) == '\n' ) {
                 pos++;
             }
             // 1行読み込む
             int i = pos;
             while ( i < count ) {
                 c = buf[i] & 0xff;
                 if ( c == '\n' || c == '\r' ) {
                     eol = true;
                     break;
                 }
                 s.append( (char) c );
                 i++;
             }
             pos = i;
             // 1行読み込み完了
            if ( eol ) {
                // Step past the terminator. After a \r, peek one more byte, refilling if needed,
                // so that a \r\n pair split across two fills still counts as one break.
                pos++;
                if ( c == '\r' ) {
                     // バッファ最後までに達した
                    if ( pos >= count ) {
                         // バッファを読み込む
                        fillEx();
                     }
                     // 次の文字が '\n' の場合はスキップする
                     if ( pos < count && (buf[pos] & 0xff) == '\n' ) {
                         pos++;
                    }
                }
                return s.toString();
            }
            // Only the first chunk can begin with the \n to be skipped.
            skipLF = false;
         }
    }

    public void passAll() throws IOException
    {
        ensureOpen();
        // Drains only once buf is used up. If unread bytes remain in buf, it returns at once;
        // otherwise it reads chunk after chunk, so the listener sees every remaining byte.
        while ( pos >= count ) {
            fillEx();
            if ( pos >= count )
                return;
            // Marking the chunk as consumed makes the loop fetch the next one.
            pos = count;
        }
    }
 }
