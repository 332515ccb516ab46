/*
 * Finds the folder above the directory that holds biztran.jar on the class path, and reads the
 * input and output message types from the [MSGDECL] sections of a map definition file.
 */
package com.belratia.common.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * BizTranUtil クラス
 */
public class BizTranUtil {

	public BizTranUtil() {
		super();
	}

	public static String getMappingFolderPath() throws IOException {

		String mapFolderName = null;
		// The first class path entry ending in biztran.jar, in any letter case, wins; for
		// /opt/app/lib/biztran.jar the result is the canonical /opt/app. Returns null when no
		// entry matches.
		String classPathAll = System.getProperty("java.class.path");
		String classPath[] = classPathAll.split(System.getProperty("path.separator"));
		for(int j = 0; j < classPath.length; ++j ) {
			if( classPath[j].toLowerCase().endsWith("biztran.jar") ) {
				File f = new File( classPath[j] );
				mapFolderName = (f.getAbsoluteFile().getParentFile()).getParentFile().getCanonicalPath();
				break;
			}
		}
		return mapFolderName;
	}

	/**
	 * 指定したファイル(マップ定義)のMSGDECLタグの内容から入出力メッセージ種別を取得する
	 * <pre>
	 * [0]: 入力メッセージ種別
	 * [1]: 出力メッセージ種別
	 * </pre>
	 * @param	String		マップファイルの絶対パス
	 * @return	String[]    上記を参照
	 */
	public static String[] getMapIOMessageType(String mapFilePath) {
		String mapIO[] = {"", ""};
		BufferedReader br = null;
		File mapFile = new File(mapFilePath);
		try {
			br = new BufferedReader(new FileReader(mapFile));
			while (br.ready()) {
				String lineParent = br.readLine();
				if (lineParent.startsWith("[MSGDECL]")) {
					String type = "";
					String direction = "";
					// Reads the lines after the header until both type= and direction= have been
					// seen or input runs out; a repeated key before then overwrites the earlier
					// one.
					while (br.ready()) {
						String lineChild = br.readLine();
						if (lineChild.startsWith("type=")) {
							type = lineChild.substring("type=".length());
						}
						if (lineChild.startsWith("direction=")) {
							direction = lineChild.substring("direction=".length());
						}
						if (!"".equals(type) && !"".equals(direction)) break;
					}
					// Direction must be exactly INPUT or OUTPUT, and the type is upper-cased into
					// slot 0 or 1, so "type=xml" with "direction=INPUT" gives {"XML", ""}.
					// Scanning stops once both slots are filled.
					if ("INPUT".equals(direction)&&!"".equals(type)) {
						mapIO[0] = type.toUpperCase();
					}
					if ("OUTPUT".equals(direction)&&!"".equals(type)) {
						mapIO[1] = type.toUpperCase();
					}
					if (!"".equals(mapIO[0]) && !"".equals(mapIO[1])) {
						break;
					}
				}
			}
			return mapIO;
		}
		// 例外発生時は空文字を返す
		catch (Exception e) {
			mapIO[0] = "";
			mapIO[1] = "";
			return mapIO;
		}
		finally {
			if (br != null) {
				try {
					br.close();
				}
				catch (IOException e) {
				}
			}
		}
	}

}
