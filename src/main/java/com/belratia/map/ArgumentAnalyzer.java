/*
 * Turns dash-style command-line arguments into settings on a MappingInfo, throwing
 * BizTranException with a message code at the first bad argument. The first argument is the
 * mapping file path, or -version on its own. The remaining arguments are scanned left to right:
 * -i, -o, -l/-lp/-lo and -div take the following argument as their file, -folder sets folder mode,
 * and name=value entries are collected as parameters. After the scan the parameters are stored and
 * analyseInOut checks the input and output paths against folder mode.
 */
package com.belratia.map;

import com.belratia.common.log.AppMessage;
import com.belratia.common.log.BizTranException;
import com.belratia.common.log.WriterMode;
import com.belratia.common.util.MappingInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Processing of analyzing arguments
 */
public class ArgumentAnalyzer
{
	private MappingInfo mInfo = null;;
	
	
	// ================================================================
	public void analyze( String[] args , MappingInfo mInfo ) throws BizTranException
	{
		this.mInfo = mInfo;

		// At least the mapping file is required.
		if( args.length < 1 ) throw new BizTranException( AppMessage.ARG_MAPFILE_NOT_FOUND );
		
		// -version is accepted only as the sole argument; anywhere after the first position it is
		// rejected inside the loop.
		if( isVersionOption( args[ 0 ] ) )
		{
			this.mInfo.setVersion( true );
			if(args.length > 1) throw new BizTranException( AppMessage.ARG_VERSION );
			return;
		}
		else if( isOption( args[ 0 ] ) )
		{
			throw new BizTranException( AppMessage.ARG_MAPFILE_NOT_FOUND );
		}
		
		this.mInfo.setMapFilePath( args[ 0 ] );
		
		List params = new ArrayList();
		
		// Each helper reads its value from args[i + 1]; the i++ after the call moves the loop past
		// that value so it is not parsed as a switch.
		for( int i = 1; i < args.length; i++ )
		{
			if( isInputOption( args[ i ] ) )
			{
				analyseInput( args, i );
				i++;
			}
			else if( isOutputOption( args[ i ] ) )
			{
				analyseOutput( args, i );
				i++;
			}
			else if( isFolderOption( args[ i ] ) )
			{
				this.mInfo.setFolder( true );
			}
			else if( isLogOption( args[ i ] ) )
			{
				analyseLog( args, i );
				i++;
			}
			else if( isVersionOption( args[ i ] ) )
			{
				throw new BizTranException( AppMessage.ARG_VERSION );
			}
			else if( isParam( args[ i ] ) )
			{
				// Switches are tested first, so an argument like -ia=b counts as an input option,
				// not a parameter.
				params.add( args[ i ] );
			}
			else if( isDivideOption( args[ i ] ) )
			{
				this.mInfo.setDoDivide( true );
				analyseDiv( args, i );
				i++;
			}
			else
			{
				throw new BizTranException( AppMessage.ARG_UNKNOWN, "異常値:" + args[ i ] );
			}
		}

		// Within this method -version either returns early or throws, so this stops only when the
		// MappingInfo passed in already reports the version flag.
		if( this.mInfo.isVersion() ) return;

		if( params.size() > 0 )
		{
			String[] p = new String[ params.size() ];
			for( int i = 0; i < params.size(); i++ )
				p[ i ] = (String) params.get( i );
			this.mInfo.setParameters( p );
		}
		
		analyseInOut();
	}

	// ================================================================
//	------------------------------------------------------------
	private void analyseInput( String[] args, int i ) throws BizTranException
	{
		String inputOpt = args[ i ];
		// Characters after the two-letter switch name a message, e.g. -iABC sets input message ABC
		// with its case kept; plain -i sets none.
		if( inputOpt.length() > 2 )
			this.mInfo.setInputMsg( inputOpt.substring( 2 ) );
			
		String inputFile = getOptionFileName( args, i );
		// The value must exist and must not itself be a switch: -i -o x fails with
		// ARG_INFILE_NOT_FOUND.
		if( ( inputFile != null ) && ( !isOption( inputFile ) ) )
			this.mInfo.setInputFilePath( inputFile );
		else
			throw new BizTranException( AppMessage.ARG_INFILE_NOT_FOUND );
	}
	//	------------------------------------------------------------
	private void analyseOutput( String[] args, int i ) throws BizTranException
	{
		String outputOpt = args[ i ];
		if( outputOpt.length() > 2 )
			this.mInfo.setOutputMsg( outputOpt.substring( 2 ) );
		
		String outputFile = getOptionFileName( args, i );
		if( ( outputFile != null ) && ( !isOption( outputFile ) ) )
			this.mInfo.setOutputFilePath( outputFile );
		else
			throw new BizTranException( AppMessage.ARG_OUTFILE_NOT_FOUND );
	}
	//	------------------------------------------------------------
	private void analyseLog( String[] args, int i ) throws BizTranException
	{
		String logFile = getOptionFileName( args, i );
		// The path is stored before it is checked, so after a failure MappingInfo can hold null or
		// the rejected text.
		this.mInfo.setLogFilePath( logFile );
		
		if( ( logFile != null ) && ( !isOption( logFile ) ) )
		{
			if( ( new File( logFile ) ).isDirectory() )
				throw new BizTranException( AppMessage.ARG_LOGFILE_IS_FOLDER );

			// Only -lp, in any case, appends; -l and -lo select update mode.
			String logOpt = args[ i ].toLowerCase();
			
			if( logOpt.equals( "-lp" ) )
				this.mInfo.setWriteMode( WriterMode.APPEND );
			else
				this.mInfo.setWriteMode( WriterMode.UPDATE );
		}
		else
			throw new BizTranException( AppMessage.ARG_LOGFILE_NOT_FOUND );
	}
	//	------------------------------------------------------------
	private void analyseDiv( String[] args, int i ) throws BizTranException
	{
		String divPropFile = getOptionFileName( args, i );
		this.mInfo.setDividePropFilePath( divPropFile );
		
		if( ( divPropFile != null ) && ( !isOption( divPropFile ) ) )
		{
			// Both a missing value and a directory are reported with the generic ARG_UNKNOWN code.
			if( ( new File( divPropFile ) ).isDirectory() )
				throw new BizTranException( AppMessage.ARG_UNKNOWN );
		}
		else
			throw new BizTranException( AppMessage.ARG_UNKNOWN );
	}
	//	------------------------------------------------------------
	private String getOptionFileName( String[] args, int i )
	{
		// Returns null when i is the last index, so a trailing switch has no value.
		if( args.length <= ( i + 1 ) )
			return( null );
		else
			return( args[ i + 1 ] );
	}
	//	------------------------------------------------------------

	// ================================================================
	private void analyseInOut() throws BizTranException
	{
		if( this.mInfo.getInputFilePath() == null )
			throw new BizTranException( AppMessage.ARG_INFILE_NOT_FOUND );
		else
		{
			File input = new File( this.mInfo.getInputFilePath() );
			
			// Folder mode requires an existing directory; otherwise the path only must not be a
			// directory and need not exist yet.
			if( this.mInfo.isFolder() )
			{
				if( ( !input.exists() ) || input.isFile() )
					throw new BizTranException( AppMessage.ARG_INFOLDER_IS_FILE );
			}
			else
			{
				if( input.isDirectory() )
					throw new BizTranException( AppMessage.ARG_INFILE_IS_FOLDER );
			}
		}

		if( this.mInfo.getOutputFilePath() == null )
			throw new BizTranException( AppMessage.ARG_OUTFILE_NOT_FOUND );
		else
		{
			File output = new File( this.mInfo.getOutputFilePath() );

			if( this.mInfo.isFolder() )
			{
				if( ( !output.exists() ) || output.isFile() )
					throw new BizTranException( AppMessage.ARG_OUTFOLDER_IS_FILE );
			}
			else
			{
				if( output.isDirectory() )
					throw new BizTranException( AppMessage.ARG_OUTFILE_IS_FOLDER );
			}
		}
	}
	// ================================================================
	private boolean isOption( String arg )
	{
		return( isInputOption( arg ) || isOutputOption( arg )
				 || isFolderOption( arg ) || isLogOption( arg )  || isVersionOption( arg )
				|| isDivideOption( arg )
				);
	}
	// ================================================================
	private boolean isInputOption( String arg )
	{
		String s = arg.toLowerCase();
		// This is a prefix test, so -input or -IABC also match; the folder, log, version and
		// divide switches need an exact match instead.
		return( s.startsWith( "-i" ) );
	}
	// ----------------------------------------------------------------
	private boolean isOutputOption( String arg )
	{
		String s = arg.toLowerCase();
		return( s.startsWith( "-o" ) );
	}
	// ----------------------------------------------------------------
	private boolean isFolderOption( String arg )
	{
		String s = arg.toLowerCase();
		return( s.equals( "-folder" ) );
	}
	// ----------------------------------------------------------------
	private boolean isLogOption( String arg )
	{
		String s = arg.toLowerCase();
		return( ( s.equals( "-l" )) || (s.equals( "-lp" )) || (s.equals( "-lo" )) );
	}
	// ----------------------------------------------------------------
	private boolean isVersionOption( String arg )
	{
		String s = arg.toLowerCase();
		return( s.equals( "-version" ) );
	}
	// ----------------------------------------------------------------
	private boolean isParam( String arg )
	{
		String s = arg.toLowerCase();
		// An '=' after at least one character marks a name=value entry: a=1 matches, =1 does not.
		return( s.indexOf( '=' ) > 0 );	// 位置が0から始まるので
	}
	// ----------------------------------------------------------------
	private boolean isDivideOption( String arg )
	{
		String s = arg.toLowerCase();
		return( s.equals( "-div" ) );
	}

}
