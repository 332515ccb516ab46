package com.belratia.common.io;

import com.belratia.common.lang.XmlChars;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;

import org.xml.sax.InputSource;
import org.xml.sax.Locator;

/*********************************************************************
 *
 * The character reader behind every parser of the program: map files, DTD, XSD, CSV and FIX
 * schemas, XPath and the script parser.
 *
 * <p>
 * The reader holds the text in a buffer with a current position. {@link #getc()} returns the
 * next character and moves on; at the end of input it returns '\0' and still moves on, so that
 * {@link #ungetc()} and {@link #back(int)} undo exactly the reads a parser made, the reads at the
 * end included. The <code>peek...</code> readers consume what they read only when it matches, and
 * otherwise leave the position where it was: <code>peek(String)</code> and <code>peekc</code> give
 * true or false, the name and string readers give null.
 * </p>
 *
 * <p>
 * Line and column numbers count from 1. A line feed ends a line, so CR LF and LF each count as
 * one line break; a lone CR is an ordinary character. Going back over a line feed goes back to
 * the previous line.
 * </p>
 *
 * <p>
 * Text already read stays in the buffer as far as {@link #back(int)}, {@link #backup()}/
 * {@link #restore()}, {@link #startRemembering()} and {@link #top()} may need it. With abandon
 * enabled (the default), text more than {@value #HISTORY} characters behind the position that
 * no mark holds is dropped when the buffer is refilled; {@link #setEnableAbandon(boolean)} with
 * false keeps all of it.
 * </p>
 */
public class XReader extends Reader implements Locator
{
    /** Characters kept behind the position when old text is dropped. */
    static final int HISTORY = 4096;

    /** Size of a new buffer for a stream. */
    private static final int BUFSIZE = 8192;

    /** The source still to be read, or null when all text is in the buffer. */
    private Reader source;
    /** Text; buf[0] is the character at offset base of the whole input. */
    private char[] buf;
    /** Number of valid characters in buf. */
    private int count;
    /** Index of the next character in buf; beyond count after reads at the end of input. */
    private int pos;
    /** Offset in the whole input of buf[0]. */
    private long base;
    /** True once the source has no more characters. */
    private boolean eof;

    /** Line of the position, from 1. */
    private int line = 1;
    /** Offset in the whole input of the first character of the current line. */
    private long lineStart;
    /** Offset of the first character of the line that holds buf[0]. */
    private long bufLineStart;

    private String systemId;
    private String publicId;
    private String encoding;
    private String parentPath;

    private boolean enableAbandon = true;

    /** Offset saved by backup(), or -1. */
    private long markOffset = -1;
    private int markLine;
    private long markLineStart;

    /** Offset where remembering started, or -1. */
    private long rememberOffset = -1;

    // ---------------------------------------------------------------------------------------
    // construction

    private XReader( Reader source, char[] text, int offset, int length )
    {
        if ( source != null ) {
            this.source = source;
            this.buf = new char[BUFSIZE];
            this.count = 0;
        } else {
            // A text given whole is copied, so later changes to the caller's array do not reach
            // the reader.
            this.buf = new char[Math.max( length, 1 )];
            System.arraycopy( text, offset, buf, 0, length );
            this.count = length;
            this.eof = true;
        }
    }

    /**
     * Creates a reader over the characters of an array.
     *
     * @param text     the characters
     * @param systemId the system id reported with positions, may be null
     */
    public static XReader createReader( char[] text, String systemId )
    {
        return createReader( text, 0, text.length, systemId );
    }

    /**
     * Creates a reader over length characters of an array from offset.
     *
     * @param text     the characters
     * @param offset   index of the first character
     * @param length   number of characters
     * @param systemId the system id reported with positions, may be null
     */
    public static XReader createReader( char[] text, int offset, int length, String systemId )
    {
        XReader r = new XReader( null, text, offset, length );
        r.systemId = systemId;
        return r;
    }

    /**
     * Creates a reader over a character stream. The encoding of an InputStreamReader is reported
     * by {@link #getEncoding()} in its IANA form.
     */
    public static XReader createReader( Reader in )
    {
        return createReader( in, null );
    }

    /**
     * Creates a reader over a character stream that was opened from a file in the folder
     * parentPath; {@link #getParentPath()} gives it back, so that relative file names met in the
     * text can be resolved against it.
     *
     * @param in         the character stream
     * @param parentPath folder of the file, may be null
     */
    public static XReader createReader( Reader in, String parentPath )
    {
        XReader r = new XReader( in, null, 0, 0 );
        r.parentPath = parentPath;
        if ( in instanceof InputStreamReader ) {
            String s = ( (InputStreamReader)in ).getEncoding();
            String mime = MIME2Java.reverse( s );
            r.encoding = mime != null ? mime : s;
        } else if ( in instanceof XReader ) {
            r.encoding = ( (XReader)in ).getEncoding();
        }
        return r;
    }

    /**
     * Creates a reader over a byte stream in the given encoding. The name may be an IANA name
     * (e.g. "Shift_JIS") or a Java name (e.g. "UTF8", "JISAutoDetect"); a null name detects the
     * encoding as for an XML document (byte order mark, XML declaration, else UTF-8).
     *
     * @exception UnsupportedEncodingException if the JDK does not know the encoding
     */
    public static XReader createReader( InputStream in, String encoding )
                    throws IOException
    {
        if ( encoding == null ) {
            return detect( in, null );
        }
        XReader r = new XReader( openReader( in, encoding ), null, 0, 0 );
        r.encoding = encoding;
        return r;
    }

    /**
     * Creates a reader over a file, detecting its encoding as for an XML document. The file's
     * folder becomes the parent path.
     */
    public static XReader createReader( File file ) throws IOException
    {
        XReader r = detectOwn( new FileInputStream( file ), null );
        r.systemId = file.toURI().toURL().toString();
        r.parentPath = file.getAbsoluteFile().getParent();
        return r;
    }

    /**
     * Creates a reader over the document a URL names, detecting its encoding as for an XML
     * document. With checkType, a charset given in the content type the URL is served with comes
     * first.
     *
     * @param url       the document
     * @param checkType whether the served content type may name the encoding
     */
    public static XReader createReader( URL url, boolean checkType ) throws IOException
    {
        URLConnection conn = url.openConnection();
        String contentType = checkType ? conn.getContentType() : null;
        XReader r = detectOwn( conn.getInputStream(), contentType );
        r.systemId = url.toString();
        return r;
    }

    /**
     * Creates a reader over an input source: its character stream, else its byte stream in its
     * encoding (detected when none), else the document its system id names. Its ids are kept.
     */
    public static XReader createReader( InputSource is ) throws IOException
    {
        XReader r;
        if ( is.getCharacterStream() != null ) {
            r = createReader( is.getCharacterStream() );
            if ( is.getEncoding() != null ) {
                r.encoding = is.getEncoding();
            }
        } else if ( is.getByteStream() != null ) {
            r = createReader( is.getByteStream(), is.getEncoding() );
        } else {
            URL url = new URL( is.getSystemId() );
            if ( is.getEncoding() != null ) {
                r = createReader( url.openStream(), is.getEncoding() );
            } else {
                r = createReader( url, false );
            }
        }
        if ( is.getSystemId() != null ) {
            r.systemId = is.getSystemId();
        }
        r.publicId = is.getPublicId();
        return r;
    }

    /**
     * Creates an input source for the document a URL names: its character stream is an XReader,
     * and its encoding is the one found as {@link #createReader(URL, boolean)} finds it.
     */
    public static InputSource createInputSource( URL url, boolean checkType ) throws IOException
    {
        XReader r = createReader( url, checkType );
        InputSource is = new InputSource( r );
        is.setEncoding( r.getEncoding() );
        is.setSystemId( url.toString() );
        return is;
    }

    /**
     * Creates an input source over a byte stream: its character stream is an XReader in the
     * given encoding, or, when encoding is null, in the encoding detected (with checkType, a
     * charset of contentType first). The input source's encoding is the one used.
     *
     * @param encoding    IANA or Java encoding name, or null to detect it
     * @param in          the bytes
     * @param checkType   whether contentType may name the encoding
     * @param contentType a MIME content type such as "text/xml; charset=UTF-8", may be null
     */
    public static InputSource createInputSource( String encoding, InputStream in,
                    boolean checkType, String contentType ) throws IOException
    {
        XReader r;
        if ( encoding != null ) {
            r = createReader( in, encoding );
        } else {
            r = detect( in, checkType ? contentType : null );
        }
        InputSource is = new InputSource( r );
        is.setEncoding( r.getEncoding() );
        return is;
    }

    /** Opens a Java reader for an IANA or Java encoding name. */
    private static Reader openReader( InputStream in, String encoding )
                    throws UnsupportedEncodingException
    {
        String s = encoding.toUpperCase();
        if ( s.equals( "ISO-8859-1" ) || s.equals( "8859_1" ) || s.equals( "ISO8859_1" ) ) {
            return new Iso8859_1Reader( in );
        }
        String java = MIME2Java.convert( encoding );
        return new InputStreamReader( in, java != null ? java : encoding );
    }

    /** As detect, over a stream this class opened, which is closed when detection fails. */
    private static XReader detectOwn( InputStream in, String contentType ) throws IOException
    {
        try {
            return detect( in, contentType );
        } catch ( IOException | RuntimeException e ) {
            in.close();
            throw e;
        }
    }

    /**
     * Detects the encoding of a byte stream as an XML processor does: the charset of a content
     * type, a byte order mark, the first bytes of "&lt;?xml" in UTF-16, the encoding of an XML
     * declaration, else UTF-8. A byte order mark is skipped; the declaration stays in the text.
     */
    private static XReader detect( InputStream in, String contentType ) throws IOException
    {
        BufferedInputStream bin = new BufferedInputStream( in );
        String enc = charsetOf( contentType );
        int skip = 0;
        bin.mark( 1024 );
        byte[] b = new byte[1024];
        int n = 0;
        int k;
        while ( n < b.length && ( k = bin.read( b, n, b.length - n ) ) > 0 ) {
            n += k;
        }
        bin.reset();
        if ( enc == null ) {
            if ( n >= 3 && ( b[0] & 0xff ) == 0xef && ( b[1] & 0xff ) == 0xbb
                            && ( b[2] & 0xff ) == 0xbf ) {
                enc = "UTF-8";
                skip = 3;
            } else if ( n >= 2 && ( b[0] & 0xff ) == 0xfe && ( b[1] & 0xff ) == 0xff ) {
                enc = "UTF-16BE";
                skip = 2;
            } else if ( n >= 2 && ( b[0] & 0xff ) == 0xff && ( b[1] & 0xff ) == 0xfe ) {
                enc = "UTF-16LE";
                skip = 2;
            } else if ( n >= 4 && b[0] == 0 && b[1] == '<' && b[2] == 0 && b[3] == '?' ) {
                enc = "UTF-16BE";
            } else if ( n >= 4 && b[0] == '<' && b[1] == 0 && b[2] == '?' && b[3] == 0 ) {
                enc = "UTF-16LE";
            } else {
                enc = declaredEncoding( b, n );
                if ( enc == null ) {
                    enc = "UTF-8";
                }
            }
        } else if ( n >= 3 && ( b[0] & 0xff ) == 0xef && ( b[1] & 0xff ) == 0xbb
                        && ( b[2] & 0xff ) == 0xbf && enc.toUpperCase().startsWith( "UTF-8" ) ) {
            skip = 3;
        }
        for ( int i = 0; i < skip; i++ ) {
            bin.read();
        }
        XReader r = new XReader( openReader( bin, enc ), null, 0, 0 );
        r.encoding = enc;
        return r;
    }

    /** The charset parameter of a MIME content type, or null. */
    private static String charsetOf( String contentType )
    {
        if ( contentType == null ) {
            return null;
        }
        int i = contentType.toLowerCase().indexOf( "charset=" );
        if ( i < 0 ) {
            return null;
        }
        String s = contentType.substring( i + 8 ).trim();
        int j = s.indexOf( ';' );
        if ( j >= 0 ) {
            s = s.substring( 0, j ).trim();
        }
        if ( s.length() > 1 && ( s.charAt( 0 ) == '"' || s.charAt( 0 ) == '\'' ) ) {
            s = s.substring( 1, s.length() - 1 );
        }
        return s.length() > 0 ? s : null;
    }

    /** The encoding named by an XML declaration at the start of the bytes, or null. */
    private static String declaredEncoding( byte[] b, int n )
    {
        StringBuilder sb = new StringBuilder();
        for ( int i = 0; i < n; i++ ) {
            char c = (char)( b[i] & 0xff );
            sb.append( c );
            if ( c == '>' ) {
                break;
            }
        }
        String decl = sb.toString();
        if ( !decl.startsWith( "<?xml" ) || !decl.endsWith( "?>" ) ) {
            return null;
        }
        int i = decl.indexOf( "encoding" );
        if ( i < 0 ) {
            return null;
        }
        i += 8;
        while ( i < decl.length() && XmlChars.isSpace( decl.charAt( i ) ) ) {
            i++;
        }
        if ( i >= decl.length() || decl.charAt( i ) != '=' ) {
            return null;
        }
        i++;
        while ( i < decl.length() && XmlChars.isSpace( decl.charAt( i ) ) ) {
            i++;
        }
        if ( i >= decl.length() ) {
            return null;
        }
        char q = decl.charAt( i );
        int j = decl.indexOf( q, i + 1 );
        if ( ( q != '"' && q != '\'' ) || j < 0 ) {
            return null;
        }
        return decl.substring( i + 1, j );
    }

    // ---------------------------------------------------------------------------------------
    // ids, encoding, position

    public String getSystemId()
    {
        return systemId;
    }

    public void setSystemId( String systemId )
    {
        this.systemId = systemId;
    }

    public String getPublicId()
    {
        return publicId;
    }

    public void setPublicId( String publicId )
    {
        this.publicId = publicId;
    }

    /**
     * @return the IANA name of the encoding the text was decoded with (or the name it was given
     *         as, or set by {@link #setEncoding(String)}); null for text not read from bytes
     */
    public String getEncoding()
    {
        return encoding;
    }

    public void setEncoding( String encoding )
    {
        this.encoding = encoding;
    }

    /**
     * @return the folder given at creation (or of the file read), or null
     */
    public String getParentPath()
    {
        return parentPath;
    }

    /**
     * @return the line of the position, from 1
     */
    public int getLineNumber()
    {
        return line;
    }

    /**
     * @return the column of the position within its line, from 1 (reads at the end of input
     *         do not move it)
     */
    public int getColumnNumber()
    {
        return (int)( base + Math.min( pos, count ) - lineStart ) + 1;
    }

    /**
     * With true (the default), text far behind the position that no mark holds may be dropped
     * when the buffer is refilled; with false all text read stays.
     */
    public void setEnableAbandon( boolean enable )
    {
        this.enableAbandon = enable;
    }

    // ---------------------------------------------------------------------------------------
    // buffer

    /**
     * Reads more of the source into the buffer, first dropping old text if allowed.
     *
     * @return false at the end of input
     */
    private boolean fill()
    {
        if ( eof ) {
            return false;
        }
        if ( enableAbandon ) {
            long keep = base + pos - HISTORY;
            if ( markOffset >= 0 && markOffset < keep ) {
                keep = markOffset;
            }
            if ( rememberOffset >= 0 && rememberOffset < keep ) {
                keep = rememberOffset;
            }
            int drop = (int)( keep - base );
            if ( drop > 0 ) {
                for ( int i = drop - 1; i >= 0; i-- ) {
                    if ( buf[i] == '\n' ) {
                        bufLineStart = base + i + 1;
                        break;
                    }
                }
                System.arraycopy( buf, drop, buf, 0, count - drop );
                count -= drop;
                pos -= drop;
                base += drop;
            }
        }
        if ( count == buf.length ) {
            char[] tmp = new char[buf.length * 2];
            System.arraycopy( buf, 0, tmp, 0, count );
            buf = tmp;
        }
        try {
            int n;
            do {
                n = source.read( buf, count, buf.length - count );
            } while ( n == 0 );
            if ( n < 0 ) {
                eof = true;
                return false;
            }
            count += n;
            return true;
        } catch ( IOException e ) {
            throw new UncheckedIOException( e );
        }
    }

    /** Makes k characters from the position available; false if the input ends before. */
    private boolean ensure( int k )
    {
        while ( count - pos < k ) {
            if ( !fill() ) {
                return false;
            }
        }
        return true;
    }

    /** The character k places after the position without reading it, or -1 past the end. */
    private int charAt( int k )
    {
        if ( !ensure( k + 1 ) ) {
            return -1;
        }
        return buf[pos + k];
    }

    /** Moves the position over k characters that are in the buffer, counting lines. */
    private void advance( int k )
    {
        for ( int i = 0; i < k; i++ ) {
            if ( buf[pos++] == '\n' ) {
                line++;
                lineStart = base + pos;
            }
        }
    }

    /** Offset of the first character of the line that holds buf[index]. */
    private long lineStartBefore( int index )
    {
        for ( int j = index - 1; j >= 0; j-- ) {
            if ( buf[j] == '\n' ) {
                return base + j + 1;
            }
        }
        return bufLineStart;
    }

    // ---------------------------------------------------------------------------------------
    // characters

    /**
     * Reads the next character.
     *
     * @return the character, or '\0' at the end of input (which still counts as a read for
     *         {@link #ungetc()} and {@link #back(int)})
     */
    public char getc()
    {
        if ( pos >= count && !fill() ) {
            pos++;
            return '\0';
        }
        char c = buf[pos++];
        if ( c == '\n' ) {
            line++;
            lineStart = base + pos;
        }
        return c;
    }

    /** Goes back over the last character read. */
    public void ungetc()
    {
        back( 1 );
    }

    /**
     * Goes back over n characters read, so that they are read again; going back over a line feed
     * goes back to the previous line.
     */
    public void back( int n )
    {
        for ( int i = 0; i < n; i++ ) {
            if ( pos > count ) {
                pos--;
            } else if ( pos > 0 ) {
                pos--;
                if ( buf[pos] == '\n' ) {
                    line--;
                    lineStart = lineStartBefore( pos );
                }
            } else {
                throw new IllegalStateException( "XReader: text to go back to was dropped" );
            }
        }
    }

    /**
     * Reads over n characters (fewer at the end of input).
     *
     * @return the number of characters read over
     */
    public int skip( int n )
    {
        int k = 0;
        while ( k < n && ensure( 1 ) ) {
            advance( 1 );
            k++;
        }
        return k;
    }

    /**
     * @return the next character without reading it, or '\0' at the end of input
     */
    public char lookupChar()
    {
        int c = charAt( 0 );
        return c < 0 ? '\0' : (char)c;
    }

    /**
     * @return the word at the position, without reading it: a name if one starts here, else the
     *         next character; "" at the end of input. For messages about unexpected text.
     */
    public String lookupWord()
    {
        int k = nameLength( 0 );
        if ( k > 0 ) {
            return new String( buf, pos, k );
        }
        int c = charAt( 0 );
        return c < 0 ? "" : String.valueOf( (char)c );
    }

    /**
     * @return true if the next character is c (it is not read)
     */
    public boolean isChar( char c )
    {
        return charAt( 0 ) == c;
    }

    /**
     * @return true if no character is left
     */
    public boolean isEOF()
    {
        return !ensure( 1 );
    }

    /**
     * Reads the next character if it is c.
     *
     * @return true if it was c
     */
    public boolean peekc( char c )
    {
        if ( charAt( 0 ) != c ) {
            return false;
        }
        advance( 1 );
        return true;
    }

    /**
     * Reads the text s if it comes next; otherwise reads nothing.
     *
     * @return true if s was read
     */
    public boolean peek( String s )
    {
        int n = s.length();
        if ( !ensure( n ) ) {
            return false;
        }
        for ( int i = 0; i < n; i++ ) {
            if ( buf[pos + i] != s.charAt( i ) ) {
                return false;
            }
        }
        advance( n );
        return true;
    }

    /**
     * Reads the text s if it comes next in any case (e.g. "to" matches "TO"); otherwise reads
     * nothing.
     *
     * @return true if s was read
     */
    public boolean peekIgnoreCase( String s )
    {
        int n = s.length();
        if ( !ensure( n ) ) {
            return false;
        }
        for ( int i = 0; i < n; i++ ) {
            char a = buf[pos + i];
            char b = s.charAt( i );
            if ( a != b && Character.toUpperCase( a ) != Character.toUpperCase( b )
                            && Character.toLowerCase( a ) != Character.toLowerCase( b ) ) {
                return false;
            }
        }
        advance( n );
        return true;
    }

    /**
     * Reads over white space: spaces, tabs, carriage returns and line feeds.
     *
     * @return true if any was read
     */
    public boolean peekWhitespace()
    {
        boolean any = false;
        int c;
        while ( ( c = charAt( 0 ) ) >= 0 && XmlChars.isSpace( (char)c ) ) {
            advance( 1 );
            any = true;
        }
        return any;
    }

    /**
     * Reads over spaces and tabs, not line ends.
     *
     * @return true if any was read
     */
    public boolean peekSpace()
    {
        boolean any = false;
        int c;
        while ( ( c = charAt( 0 ) ) == ' ' || c == '\t' ) {
            advance( 1 );
            any = true;
        }
        return any;
    }

    // ---------------------------------------------------------------------------------------
    // names, numbers, strings

    /** Length of the name (letter or '_', then letters, digits, '_') starting k ahead. */
    private int nameLength( int k )
    {
        int c = charAt( k );
        if ( c < 0 || !( Character.isLetter( (char)c ) || c == '_' ) ) {
            return 0;
        }
        int n = 1;
        while ( ( c = charAt( k + n ) ) >= 0
                        && ( Character.isLetterOrDigit( (char)c ) || c == '_' ) ) {
            n++;
        }
        return n;
    }

    /** Reads n characters as a string, or gives null when n is 0. */
    private String take( int n )
    {
        if ( n == 0 ) {
            return null;
        }
        String s = new String( buf, pos, n );
        advance( n );
        return s;
    }

    /**
     * Reads a name as the map file, the schemas and the script write them: a letter or '_', then
     * letters, digits and '_'.
     *
     * @return the name, or null (nothing read) if none starts here
     */
    public String peekName()
    {
        return take( nameLength( 0 ) );
    }

    /**
     * Reads a script variable name, as {@link #peekName()} (XPath variable references).
     *
     * @return the name, or null (nothing read) if none starts here
     */
    public String peekSName()
    {
        return peekName();
    }

    /**
     * Reads an XML Name (colons included).
     *
     * @return the name, or null (nothing read) if none starts here
     */
    public String peekXmlName()
    {
        int c = charAt( 0 );
        if ( c < 0 || !XmlChars.isNameStartChar( c ) ) {
            return null;
        }
        int n = 1;
        while ( ( c = charAt( n ) ) >= 0 && XmlChars.isNameChar( c ) ) {
            n++;
        }
        return take( n );
    }

    /**
     * Reads an XML NCName (a name without colons), e.g. "a" of "a:b".
     *
     * @return the name, or null (nothing read) if none starts here
     */
    public String peekNCName()
    {
        int c = charAt( 0 );
        if ( c < 0 || c == ':' || !XmlChars.isNameStartChar( c ) ) {
            return null;
        }
        int n = 1;
        while ( ( c = charAt( n ) ) >= 0 && c != ':' && XmlChars.isNameChar( c ) ) {
            n++;
        }
        return take( n );
    }

    /**
     * Reads an XML Nmtoken (one or more name characters).
     *
     * @return the token, or null (nothing read) if none starts here
     */
    public String peekNmtoken()
    {
        int n = 0;
        int c;
        while ( ( c = charAt( n ) ) >= 0 && XmlChars.isNameChar( c ) ) {
            n++;
        }
        return take( n );
    }

    /**
     * Reads an XPath number: digits with an optional '.' and digits, or '.' and digits.
     *
     * @return the value as a Double, or null (nothing read) if no number starts here
     */
    public Number peekNumber()
    {
        int n = 0;
        int c;
        while ( ( c = charAt( n ) ) >= '0' && c <= '9' ) {
            n++;
        }
        int digits = n;
        if ( charAt( n ) == '.' ) {
            int m = n + 1;
            while ( ( c = charAt( m ) ) >= '0' && c <= '9' ) {
                m++;
            }
            // A lone '.' is the abbreviated step, not a number.
            if ( digits > 0 || m > n + 1 ) {
                n = m;
            }
        }
        if ( n == 0 ) {
            return null;
        }
        return Double.valueOf( take( n ) );
    }

    /**
     * Reads the number of a character reference after "&amp;#": decimal digits, or 'x' and hex
     * digits, and a ';' if one follows.
     *
     * @return the number, or -1 (nothing read) if no digit comes
     */
    public int peekCharNumber()
    {
        int radix = 10;
        int n = 0;
        if ( charAt( 0 ) == 'x' ) {
            radix = 16;
            n = 1;
        }
        int start = n;
        long value = 0;
        int c;
        while ( ( c = charAt( n ) ) >= 0 && Character.digit( (char)c, radix ) >= 0 ) {
            if ( value <= Integer.MAX_VALUE ) {
                value = value * radix + Character.digit( (char)c, radix );
            }
            n++;
        }
        if ( n == start ) {
            return -1;
        }
        if ( charAt( n ) == ';' ) {
            n++;
        }
        advance( n );
        return value > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int)value;
    }

    /**
     * Reads a string in double or single quotes and gives its text without the quotes.
     *
     * @return the text, or null (nothing read) if no quote starts here or it is not closed
     */
    public String peekQuotedString()
    {
        int q = charAt( 0 );
        if ( q != '"' && q != '\'' ) {
            return null;
        }
        int n = 1;
        int c;
        while ( ( c = charAt( n ) ) != q ) {
            if ( c < 0 ) {
                return null;
            }
            n++;
        }
        String s = new String( buf, pos + 1, n - 1 );
        advance( n + 1 );
        return s;
    }

    // ---------------------------------------------------------------------------------------
    // lines and delimited text

    /**
     * Reads a line: the text up to a line feed, which is read but not given, nor a CR before it.
     *
     * @return the line, or null at the end of input
     */
    public String readLine()
    {
        if ( isEOF() ) {
            return null;
        }
        return readToEol();
    }

    /**
     * Reads the rest of the line as {@link #readLine()}, giving "" at the end of input.
     */
    public String readToEol()
    {
        StringBuilder sb = new StringBuilder();
        int c;
        while ( ( c = charAt( 0 ) ) >= 0 ) {
            advance( 1 );
            if ( c == '\n' ) {
                break;
            }
            sb.append( (char)c );
        }
        int n = sb.length();
        if ( n > 0 && sb.charAt( n - 1 ) == '\r' ) {
            sb.setLength( n - 1 );
        }
        return sb.toString();
    }

    /** Reads over the rest of the line and its line feed. */
    public void skipLine()
    {
        int c;
        while ( ( c = charAt( 0 ) ) >= 0 ) {
            advance( 1 );
            if ( c == '\n' ) {
                break;
            }
        }
    }

    /**
     * Reads over the text up to and including the next s (e.g. the end of a comment).
     *
     * @return true if s was found; false if the input ended first
     */
    public boolean skipTo( String s )
    {
        while ( !isEOF() ) {
            if ( peek( s ) ) {
                return true;
            }
            advance( 1 );
        }
        return false;
    }

    /**
     * Reads the text up to the delimiter and the delimiter, giving the text without it (e.g. a
     * comment's text up to "--&gt;").
     *
     * @param delimiter the text that ends the string
     * @param toEOF     what to do if the input ends before the delimiter: true gives the rest of
     *                  the input, false gives null
     * @return the text before the delimiter; see toEOF
     */
    public String readStringTo( String delimiter, boolean toEOF )
    {
        StringBuilder sb = new StringBuilder();
        while ( !peek( delimiter ) ) {
            int c = charAt( 0 );
            if ( c < 0 ) {
                return toEOF ? sb.toString() : null;
            }
            advance( 1 );
            sb.append( (char)c );
        }
        return sb.toString();
    }

    /**
     * Reads the text up to the delimiter character and the delimiter, giving the text without
     * it (e.g. an attribute value up to its closing quote).
     *
     * @see #readStringTo(String, boolean)
     */
    public String readStringTo( char delimiter, boolean toEOF )
    {
        return readStringTo( String.valueOf( delimiter ), toEOF );
    }

    // ---------------------------------------------------------------------------------------
    // marks

    /** Saves the position, so that {@link #restore()} returns to it. */
    public void backup()
    {
        markOffset = base + Math.min( pos, count );
        markLine = line;
        markLineStart = lineStart;
    }

    /** Returns to the position saved by {@link #backup()}; the saved position is kept. */
    public void restore()
    {
        if ( markOffset < 0 ) {
            return;
        }
        pos = (int)( markOffset - base );
        line = markLine;
        lineStart = markLineStart;
    }

    /**
     * Returns to the first character of the input.
     *
     * @exception IllegalStateException if that text was dropped (see
     *            {@link #setEnableAbandon(boolean)})
     */
    public void top()
    {
        if ( base != 0 ) {
            throw new IllegalStateException( "XReader: the start of the input was dropped" );
        }
        pos = 0;
        line = 1;
        lineStart = 0;
    }

    /** Starts keeping the text read from the position on, for {@link #rememberText()}. */
    public void startRemembering()
    {
        rememberOffset = base + Math.min( pos, count );
    }

    /**
     * Gives the text read since {@link #startRemembering()} and stops remembering.
     *
     * @return the text, or null if remembering was not started
     */
    public String rememberText()
    {
        if ( rememberOffset < 0 ) {
            return null;
        }
        int from = (int)( rememberOffset - base );
        int to = Math.min( pos, count );
        rememberOffset = -1;
        return new String( buf, from, Math.max( to - from, 0 ) );
    }

    // ---------------------------------------------------------------------------------------
    // Reader

    /**
     * Reads characters from the position, as {@link #getc()} does, for users of a plain
     * Reader (such as an XML parser reading an input source).
     */
    public int read( char[] cbuf, int offset, int length )
    {
        if ( length == 0 ) {
            return 0;
        }
        if ( pos >= count && !fill() ) {
            return -1;
        }
        int n = Math.min( length, count - pos );
        System.arraycopy( buf, pos, cbuf, offset, n );
        advance( n );
        return n;
    }

    public boolean ready()
    {
        return pos < count || eof;
    }

    /**
     * Closes the source. The text already read stays, so positions can still be reported; no
     * more text comes.
     */
    public void close() throws IOException
    {
        eof = true;
        if ( source != null ) {
            Reader s = source;
            source = null;
            s.close();
        }
    }

}
