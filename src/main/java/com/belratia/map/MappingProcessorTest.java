/*
 * Runs a mapping from the command line or, with no arguments, opens a MappingProcessorTestFrame.
 * On the command line, the first three arguments are the map definition, input and output paths,
 * and any further ones are passed through as mapping parameters. mapping builds a processor with
 * MappingProcessor.createMappingProcessor, opens file streams for input and output, runs
 * execMapping on them, and closes both streams afterwards.
 */
package com.belratia.map;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JFrame;

/**
 * マッピング変換処理のテスト用ルーチンです。
 * 
 *
 */
public class MappingProcessorTest {
	/**
	 * Positions of the three required command-line arguments.
	 */
	private static final int MAP_FILE    = 0;
	private static final int INPUT_FILE  = 1;
	private static final int OUTPUT_FILE = 2;

	/**
	 * マッピング変換テストルーチンです。
	 * 入力パラメータとして次の順番で使用します。
	 * 
	 * 1st : マップ定義ファイルパス
	 * 2nd : 入力ファイルパス
	 * 3rd : 出力ファイルパス
	 * 4th以降 : parameter=value（マッピングに渡すパラメータ）
	 * 
	 * @param args コマンド行パラメータ
	 */
	public static void main(String [] args) {
		if ( args.length < 1 )
			guiTest();
		else
			commandTest(args);
	}

	private static void guiTest() {
		JFrame f = new MappingProcessorTestFrame();
		f.show();
	}
	
	private static void commandTest(String[] args) {
		// Fewer than three arguments prints the usage line and ends the process with status 3.
		if ( args.length < 3 ) {
			useage();
			System.exit(3);
		}
		String mapFileName = args[MappingProcessorTest.MAP_FILE];
        String inputFileName = args[MappingProcessorTest.INPUT_FILE];
        String outputFileName = args[MappingProcessorTest.OUTPUT_FILE];
        // Arguments after the third are passed on as parameters; otherwise params stays null.
        String [] properties = null;
        if ( args.length > 3 ) {
            properties = new String[args.length - 3];
            System.arraycopy(args, 3, properties, 0, properties.length);
        }
        mapping(mapFileName,inputFileName,outputFileName,properties);
	}

	/**
	 * マッピング変換処理のヘルパメソッド
	 * 
	 * @param mapFileName マップファイルのパス
	 * @param inputFileName 入力用ファイルパス
	 * @param outputFileName 出力用ファイルパス
	 * @param args 追加のパラメータとしてプロパティ値や日付文字列が指定できます。
	 */
	public static void mapping(String mapFileName, String inputFileName,
			String outputFileName,String [] args) {
		Mapping mapping = MappingProcessor.createMappingProcessor();
		InputStream in = null;
		OutputStream out = null;

		// A missing input file, or an output file that cannot be opened, prints the trace and
		// exits with status 3 before any mapping runs.
		try {
			in = new FileInputStream(inputFileName);
			out = new FileOutputStream(outputFileName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			System.exit(3);
		}

		// A mapping failure is only printed; both streams are still closed in finally, output
		// first, and a failure closing one does not stop the other from being closed.
		try {
			mapping.execMapping(mapFileName, in, out, args);
		} catch (MappingException exp) {
            exp.printStackTrace();
		} finally {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static void useage() {
		System.err
				.println("Useage:MappingProcessor mapdefine inputfile outputfile [parameter=value]");
	}

}
