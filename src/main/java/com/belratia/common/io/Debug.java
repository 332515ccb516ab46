/*
 * Static debug output: every print and println overload, and flush, act on the shared PrintWriter
 * wr only while enDebug is true. A Debug instance is also an XObject. registObject declares print
 * and println with ObjectManager, both mapped to invoke. invoke forwards each argument's
 * stringValue to the static printers and leaves other ids to XObject.invoke.
 */
package com.belratia.common.io;

import com.belratia.common.lang.ObjectDeclaration;
import com.belratia.common.lang.ObjectManager;
import com.belratia.common.lang.XData;
import com.belratia.common.lang.XDataException;
import com.belratia.common.lang.XObject;
import com.belratia.common.lang.XVoid;

import java.io.PrintWriter;
import java.lang.reflect.Method;

/*********************************************************************
 * デバッグ情報表示用クラスです。
 */
public class Debug extends XObject
{
    /**
     * Set a writer before turning this on, since every printer calls wr without a null check.
     */
    public static boolean enDebug = false;

    private static PrintWriter wr = null;

    /**
     *	オブジェクト状態を辞書に登録する
     */
    public static void registObject()
    {
        Class cls = Debug.class;

        // Declares the class only once; later calls return at once.
        if ( ObjectManager.isRegisted( cls ) ) {
            return;
        }

        ObjectDeclaration od = ObjectManager.createObjectDeclaration(cls, "Debug" );
        Method	          md = null;

        try {
            // Both declarations point at the same invoke method, which tells them apart by id. If
            // the lookup fails, nothing is declared.
            md = cls.getMethod( "invoke", new Class[] {
                 String.class, XData[].class } );
        } catch ( Exception e ) {
            return;
        }
        od.addMethodDeclaration( "print",    md, "print", XVoid.class, ObjectDeclaration.ANY_PRAMETERS, false );
        od.addMethodDeclaration( "println",  md, "println", XVoid.class, ObjectDeclaration.ANY_PRAMETERS, false );
    }

    public static void setPrintWriter( PrintWriter pw )
    {
        // Passing null also switches output off. Passing a writer does not switch it on; enDebug
        // must be set separately.
        if ( pw == null )
            enDebug = false;
        wr = pw;
    }

    public static PrintWriter getPrintWriter()
    {
        return wr;
    }

    public static void print( boolean b )
    {
        if ( enDebug )
            wr.print( b );
    }

    public static void print( char c )
    {
        if ( enDebug )
            wr.print( c );
    }

    public static void print( int i )
    {
        if ( enDebug )
            wr.print( i );
    }

    public static void print( long l )
    {
        if ( enDebug )
            wr.print( l );
    }

    public static void print( float f )
    {
        if ( enDebug )
            wr.print( f );
    }

    public static void print( double d )
    {
        if ( enDebug )
            wr.print( d );
    }

    public static void print( char[] s )
    {
        if ( enDebug )
            wr.print( s );
    }

    public static void print( String s )
    {
        if ( enDebug )
            wr.print( s );
    }

    public static void print( Object obj )
    {
        if ( enDebug )
            wr.print( obj );
    }

    public static void println()
    {
        if ( enDebug )
            wr.println();
    }

    public static void println( boolean x )
    {
        if ( enDebug )
            wr.println( x );
    }

    public static void println( char x )
    {
        if ( enDebug )
            wr.println( x );
    }

    public static void println( int x )
    {
        if ( enDebug )
            wr.println( x );
    }

    public static void println( long x )
    {
        if ( enDebug )
            wr.println( x );
    }

    public static void println( float x )
    {
        if ( enDebug )
            wr.println( x );
    }

    public static void println( double x )
    {
        if ( enDebug )
            wr.println( x );
    }

    public static void println( char[] x )
    {
        if ( enDebug )
            wr.println( x );
    }

    public static void println( String x )
    {
        if ( enDebug )
            wr.println( x );
    }

    public static void println( Object x )
    {
        if ( enDebug )
            wr.println( x );
    }

    public static void flush()
    {
        if ( enDebug )
            wr.flush();
    }

   /**
    * コンストラクタ
    */
    public Debug()
    {
        // m_obj is inherited from XObject and is set to this instance.
        m_obj = this;
    }

    /**
     *  オブジェクトの型名を返す
     *
     * @param  なし
     * @return 型名
     */
    public String getTypeName()
    {
        return "Debug";
    }

    /**
     * 登録されたメソッドを呼び出す
     *
     * @param  id XObjectに登録されているメソッド名文字列
     * @param  parameters 引数
     * @return 実行結果
     */
    public XData invoke( String id, XData[] parameters )
                 throws XDataException, NoSuchMethodException
    {
        // A null argument array prints nothing and returns null rather than XVOID.
        if ( parameters == null )
            return null;

        if ( id.equals( "print" ) ) {
            // Arguments are printed in turn with no separator, so "a" and "b" give "ab"; println
            // instead puts each one on its own line.
            for ( int i = 0; i < parameters.length; i++ ) {
                print( parameters[i].stringValue() );
            }
        } else if ( id.equals( "println" ) ) {
            for ( int i = 0; i < parameters.length; i++ ) {
                println( parameters[i].stringValue() );
            }
        } else {
            // Ids other than print and println are left to XObject.invoke.
            return super.invoke( id, parameters );
        }
        return XData.XVOID;
    }
}
