/*
 * Parses a schema text from an XReader into an ordered list of declaration nodes: comments of the
 * form <!-- ... --> and table declarations of the form <!TABLE name( ... )>, where the body is
 * either a SELECT or an INSERT, UPDATE or OVERWRITE into a target table. Each table declaration
 * becomes a TableDecl and goes through appendChild, which keeps it in order and also indexes it by
 * name for getTableDecl. setProperties should be called before parsing, because the "direction"
 * property decides whether SELECT or the write commands are allowed. write prints every node's
 * toString in parse order, each followed by the platform line separator.
 */
package com.belratia.msg.rdb;

import com.belratia.common.io.XReader;
import com.belratia.common.lang.DataTypeDecl;
import com.belratia.common.util.Properties;
import com.belratia.jxp.dtd.CommentDeclNode;
import com.belratia.jxp.dtd.DeclNode;
import com.belratia.jxp.dtd.DeclNodeList;
import com.belratia.jxp.dtd.DeclNodeListImpl;
import com.belratia.jxp.dtd.SchemaDecl;
import com.belratia.msg.MessageException;

import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Class for RDB schema
 * 
 */
public class RdbSchema implements DeclNode, SchemaDecl
{
	/**
	 * Node type codes; appendChild indexes a node by name only when its type is FIELD_DECL or
	 * TABLE_DECL.
	 */
	public static final int	FIELD_DECL = 43;
	public static final int	RDB_DECL = 44;
	public static final int	TABLE_DECL = 45;

	/**
	 * Every child declaration in parse order, comments included; getTableDecls and write both read
	 * this list.
	 */
	protected	DeclNodeListImpl	nodes = new DeclNodeListImpl( 10 );
	/**
	 * Index from name to declaration, filled by appendChild; a later node with the same name
	 * replaces the earlier one here, while both stay in nodes.
	 */
	protected	Hashtable			tableDecls = new Hashtable( 7 );
	/**
	 * Read only for its "direction" key while parsing; when it is null, the direction is taken as
	 * "INPUT".
	 */
	protected	Properties			ps;
	protected	Properties			params;
	protected	String				name;
	
	/**
	 * Falls back to "\n" when the line.separator property is missing or a SecurityException blocks
	 * reading it.
	 */
	static	String	eol = null;
	static {	// line.separator
		String temp;
		try {
			temp = System.getProperty("line.separator", "\n");
		} catch (SecurityException e) {
			temp = "\n";
		}
		eol = temp;
	}

	/**
	 * Constructs RdbSchema object. 
	 */
	public
	RdbSchema() {
		this( null, null );
	}
	
	/**
	 * Constructs RdbSchema object. 
	 *
	 * @param	name		name of this scheme.
	 */
	public
	RdbSchema( String name ) {
		this( name, null );
	}
	
	/**
	 * Constructs RdbSchema object. 
	 *
	 * @param	name		name of this scheme.
	 * @param	params		map of parameters.
	 */
	public
	RdbSchema( String name, Properties params ) {
		this.name = name;
		this.params = params;
	}
	
	public
	void setProperties( Properties ps ) {
		this.ps = ps;
	}

	/**
	 * Gets map of parameters.
	 *
	 * @return		map of parameters.
	 */
	public
	Properties getParameters() {
		return params;
	}

	public 	
	int getNodeType() {
		return RDB_DECL;
	}
	public	String getNodeTypeName() {
		return "RDBSchema";
	}
	public
	String getNodeName() {
		return name;
	}
	public	DataTypeDecl getDataTypeDecl() {
		return null;
	}
	public	DeclNode getParentDecl() {
		return null;
	}
	public	DeclNode getOwner() {
		return null;
	}
	public	DeclNodeList getAllDeclNode() {
		return nodes;
	}

	/**
	 * Parse RDB Schema
	 *
	 * @return      true if success 
	 */
	public
	boolean parseSchemaDecl( XReader in ) throws MessageException {
	// 1:[declset] 2=comment 3=tabledecl
		try {
			// Each pass skips whitespace, then tries a comment and then a table declaration; the
			// loop ends at EOF or at the first text that matches neither, such as the ']' that
			// closes an enclosing declaration set.
			while( true ) {
				in.peekWhitespace();
				if( in.isEOF() )
					return true;
				if( ( parseComment( in ) )
				||  ( parseTableDecl( in ) ) )
					continue;
				break;
			}
			// A closing ']' is consumed if it is present, but the result is true either way; only
			// an IOException escapes, wrapped as a MessageException.
			if( in.isChar( ']' ) )
				return true;
		} catch( IOException e ) {
			throw new MessageException( null, in, e );
		}
		return true;
	}

	protected
	boolean parseComment( XReader in ) throws IOException, MessageException {
	// 2:[comment] (single-comment) 20=single-comment
		if( !in.peek( "<!--" ) )
			return false;
		String s1 = in.readStringTo( "-->", false );
		// A null result from readStringTo means no "-->" was found before the input ran out.
		if( s1 != null ) {
			DeclNode decl = new CommentDeclNode( this, s1 );
			nodes.addElement( decl );
		} else {
			MessageException.error( "NEED_CHAR", "-->", in );
		}
		return true;
	}
	
	/*
	 * <!TABLE name( SELECT sql )>
	 * <!TABLE name( INSERT fields TO tablename )>
	 * <!TABLE name( UPDATE fields TO tablename BY ... )>
	 * <!TABLE name( OVERWRITE fields TO tablename BY ... )>
	 */
	protected
	boolean parseTableDecl( XReader in ) throws MessageException {
	// 3:[tabledecl] (t-name)(sql)(direction)(fieldlist)(updtType)(tablename)
		if( !in.peek( "<!TABLE" ) )
			return false;
		if( !in.peekWhitespace() )
			MessageException.error( "INVAILD_CHAR", String.valueOf( in.lookupChar() ), in );
		String nodename = maybeGetName( in );
		if( ( nodename == null )
		||  ( !in.peekWhitespace() ) ) {
			MessageException.error( "INVAILD_CHAR", String.valueOf( in.lookupChar() ), in );
		}
		if( !in.peekc( '(' ) ) {
			MessageException.error( "NEED_CHAR", "(", in );
		}
		String cmd = maybeGetName( in );
		if( ( cmd == null )
		||  ( !in.peekWhitespace() ) ) {
			MessageException.error( "INVAILD_CHAR", String.valueOf( in.lookupChar() ), in );
		}
		TableDecl tbDecl = null;
		// With direction "INPUT" only SELECT is allowed; any other direction allows only INSERT,
		// UPDATE and OVERWRITE.
		String direction =
			ps == null ? "INPUT" : ps.getValue( "direction", "INPUT" );
		if( cmd.equalsIgnoreCase( "SELECT" ) ) {
			if( !direction.equals( "INPUT" ) )
				MessageException.error( "INV_SQL_OUT", "INSERT,UPDATE,OVERWRITE", in );
			StringBuffer sb = new StringBuffer( "SELECT " );
			char c;
			// The SELECT body is copied character by character until the ')' that balances the '('
			// after the name. For "t( SELECT a FROM (x) )", k rises to 1 at "(x", falls back to 0
			// at its ')', and the next ')' ends the loop without being appended. The loop also
			// stops at a zero char.
			int	k = 0;	// nesting depth of parentheses
			while( ( c = in.getc() ) != '\0' ) {
				if( c == '(' ) {
					k++;
				} else {
					if( c == ')' ) {
						if( k == 0 )
							break;
						k--;
					}
				}
				sb.append( c );
			}
			tbDecl =
				new TableDecl( this, nodename, sb.toString(), params );
		} else {
			if( direction.equals( "INPUT" ) )
				MessageException.error( "INV_SQL_IN", "SELECT", in );
			// Stays 0 when cmd is none of the three write commands.
			int type = 0;
			if( cmd.equalsIgnoreCase( "INSERT" ) ) {
				type = TableDecl.INSERT;
			} else {
				if( cmd.equalsIgnoreCase( "UPDATE" ) ) {
					type = TableDecl.UPDATE;
				} else {
					if( cmd.equalsIgnoreCase( "OVERWRITE" ) ) {
						type = TableDecl.OVERWRITE;
					} else {
						MessageException.error( "INVAILD_CHAR", cmd, in );
					}
				}
			}
			Vector fields = parseFieldList( in );
			in.peekWhitespace();
			if( !in.peekIgnoreCase( "TO" ) )
				MessageException.error( "NEED_CHAR", "TO", in );
			if( !in.peekWhitespace() )
				MessageException.error( "INVAILD_CHAR", String.valueOf( in.lookupChar() ), in );
			String tableName = maybeGetNameOrParameter( in );
			if( tableName == null )
				MessageException.error( "INVAILD_CHAR", String.valueOf( in.lookupChar() ), in );
			// A qualified target such as "s.t" is joined with a dot; either part may be a %param%
			// token.
			if( in.peekc( '.' ) ) {
				String tn = maybeGetNameOrParameter( in );
				if( tn == null )
					MessageException.error( "INVAILD_CHAR", String.valueOf( in.lookupChar() ), in );
				tableName += "." + tn;
			}
			Vector ids = null;
			// A BY key list is read only for UPDATE and OVERWRITE, and only when whitespace
			// follows BY; otherwise ids stays null.
			if( type != TableDecl.INSERT ) {
				in.peekWhitespace();
				if( in.peekIgnoreCase( "BY" ) ) {
					if( in.peekWhitespace() ) {
						ids = parseIDList( in );
					}
				}
			}
			tbDecl =
				new TableDecl( this, nodename, type,
				                          tableName, fields, ids, params );
			in.peekWhitespace();
			if( !in.peekc( ')' ) )
				MessageException.error( "NEED_CHAR", ")", in );
		}
		// Both forms must end with '>' after optional whitespace.
		in.peekWhitespace();
		if( !in.peekc( '>' ) )
			MessageException.error( "NEED_CHAR", ">", in );
		appendChild( tbDecl );
		return true;
	}
	
	static
	Vector parseFieldList( XReader in ) throws MessageException {
		Vector list = new Vector();
		// A leading '*' returns an empty list without reading any names.
		if( in.peekc( '*' ) )
			return list;
		// Reads comma-separated names, allowing whitespace around each comma; a repeated name is
		// reported as DOUBLE_NAME, and the first name not followed by a comma ends the list.
		while( !in.isEOF() ) {
			String field = maybeGetNameOrParameter( in );
			if( field == null )
				MessageException.error( "INVAILD_CHAR", String.valueOf( in.lookupChar() ), in );
			if( list.contains( field ) )
				MessageException.error( "DOUBLE_NAME", field, in );	
			list.addElement( field );	
			in.peekWhitespace();
			if( !in.peekc( ',' ) )
				break;
			in.peekWhitespace();
		}
		return list;
	}
	
	static
	Vector parseIDList( XReader in ) throws MessageException {
		// Works the same way as parseFieldList, but without the '*' shortcut.
		Vector list = new Vector();
		while( !in.isEOF() ) {
			String field = maybeGetNameOrParameter( in );
			if( field == null )
				MessageException.error( "INVAILD_CHAR", String.valueOf( in.lookupChar() ), in );
			if( list.contains( field ) )
				MessageException.error( "DOUBLE_NAME", field, in );	
			list.addElement( field );	
			in.peekWhitespace();
			if( !in.peekc( ',' ) )
				break;
			in.peekWhitespace();
		}
		return list;
	}
	
	public
	void appendChild( DeclNode newChild ) {
		int type = newChild.getNodeType();
		if( type == FIELD_DECL
		||  type == RdbSchema.TABLE_DECL ) {
			tableDecls.put( newChild.getNodeName(), newChild );
			nodes.addElement( newChild );
		} else {
			nodes.addElement( newChild );
		}
	}
	
	public
	TableDecl[] getTableDecls() {
		// The array is sized for all nodes and then trimmed. For example, three nodes including
		// one comment give k = 2, so the result is copied into an array of length 2.
		int n = nodes.size();
		TableDecl[] res = new TableDecl[ n ];
		int k = 0;
		for( int i = 0; i < n; i++ ) {
			Object obj = nodes.elementAt( i );
			if( obj instanceof TableDecl )
				res[ k++ ] = (TableDecl)obj;
		}
		if( k < n ) {
			TableDecl[] res1 = new TableDecl[ k ];
			System.arraycopy( res, 0, res1, 0, k );
			return res1;
		}
		return res;
	}
	
	public	TableDecl getTableDecl( String name ) {
		// Returns null when no node with that name was indexed.
		Object decl = tableDecls.get( name );
		if( decl != null ) {
			return (TableDecl)decl;
		} else {
			return null;
		}
	}

	public
	void write( Writer out ) throws IOException {
		int n = nodes.size();
		for( int i = 0; i < n; i++ ) {
			DeclNode node = nodes.elementAt( i );
			out.write( node.toString() );
			out.write( eol );
		}
	}
	
	public
	static
	String maybeGetNameOrParameter( XReader in ) {
		// Accepts "%name%" and returns it with both percent signs kept. When no name follows the
		// '%', one char is pushed back; when the closing '%' is missing, back(s.length() + 1)
		// restores the name and the opening '%'. For "%abc x", that backs up 4 chars, leaving the
		// reader where it started.
		if( in.peekc( '%' ) ) {
			String s = maybeGetName( in );
			if( s == null ) {
				in.ungetc();
				return null;
			} else {
				if( in.peekc( '%' ) ) {
					return "%" + s + "%";
				} else {
					in.back( s.length() + 1 );
					return null;
				}
			}
		} else {
			return maybeGetName( in );
		}
	}
	
	public
	static
	String maybeGetName( XReader in ) {
		// A name starts with a letter or '_' and continues with letters, digits or '_'. The first
		// char that does not fit is pushed back, while a zero char ends the loop without a
		// push-back.
		char c = in.getc();
		if( !Character.isLetter( c ) && ( c != '_' ) ) {
			in.ungetc();
			return null;
		}
		StringBuffer sb = new StringBuffer();
		sb.append( c );
		while( ( c = in.getc() ) != 0 ) {
			if( !Character.isLetterOrDigit( c ) && ( c != '_' ) ) {
				in.ungetc();
				break;
			}
			sb.append( c );
		}
		return sb.toString();
	}
	
	public static void
	main( String[] args ) {
		// Command-line driver: parses "map3.txt" from the working directory under the name "WWW",
		// then prints the rewritten schema, or the exception if one occurs.
		try {
			FileReader	rd = new FileReader( "map3.txt" );
			try {
				XReader	in = XReader.createReader( rd );

				RdbSchema cs = new RdbSchema( "WWW" );
				cs.parseSchemaDecl( in );
				StringWriter sw = new StringWriter();
				cs.write( sw );
				System.out.println( sw.toString() );
				int i = 0;
			} finally {
				rd.close();
			}
		} catch( Exception e ) {
			System.out.println( e );
		}
	}
}
