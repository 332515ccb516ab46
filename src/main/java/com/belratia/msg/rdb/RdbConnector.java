/*
 * Connects to a relational database over JDBC and moves table data between that database and a
 * TableSetDocument. The constructor opens one Connection, first through DriverManager and then
 * through drivers added with registerDriver, and every later call shares it until close.
 * readFromRdb walks the schema's TableDecls: SELECT declarations are run and their rows are copied
 * into CacheTables, while other declarations get only column metadata from a query that returns no
 * rows. saveToRdb and saveToRdb1 walk the same declarations to insert, update or overwrite through
 * an RdbTransaction, then commit, or apply the transaction mode on failure. Most database calls
 * end by printing and clearing the connection's warnings.
 */
package com.belratia.msg.rdb;

import com.belratia.common.io.Debug;
import com.belratia.common.lang.XData;
import com.belratia.common.lang.XDataException;
import com.belratia.common.lang.XDataMultipleException;
import com.belratia.msg.CacheTable;
import com.belratia.msg.FieldMataData;
import com.belratia.msg.MessageException;
import com.belratia.msg.TableDocument;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * RDBへのアクセスを行うクラスです．RDBとの接続状態をもちます．<br> RDBとの接続，切断，データの受け渡しを行います．
 */
public class RdbConnector {
	/**
	 * Single connection used by every instance method; set by the constructor and cleared to null
	 * by close.
	 */
	private Connection con = null;

	/**
	 * JDBCドライバのコレクションです．
	 */
	private static Vector drivers = new Vector();

	/**
	 * JDBCドライバを登録します． java.sql.DriverManager#registerDriver(Driver driver)
	 * を参照してください．<br> また登録されたJDBCドライバは内部のリストに格納されます．
	 * 
	 * @param driver
	 *            JDBCドライバ
	 */
	public static void registerDriver(Driver driver) throws SQLException {
		DriverManager.registerDriver(driver);
		// Drivers are kept in registration order, which is the order the constructor tries them
		// in; the list is static, so it is shared by all RdbConnector instances.
		drivers.addElement(driver);
	}

	/**
	 * RDBへの接続を作成します．<br> このコンストラクタが実行された時点でRDBへの接続が作成されます.但し不特定URLに対応するため
	 * 次の手続きをとっています．
	 * 
	 * <OL>
	 * <LI>最初にjava.sql.DriverManager で接続を試みる <LI>失敗したらRdbConnectorに登録しておいた
	 * JDBCドライバを順番に取り出す． <LI>Driver#acceptsURL(connect) にtrueが返ったら
	 * Driver#connect(connect, ps)を実行する
	 * <UL>
	 * <LI>まず java.util.Properties に"user", userを入れる（userが空の場合いれない） <LI>次に
	 * "password", passwordを入れる （passwordが空の場合いれない）
	 * </UL>
	 * <LI>RDBへの接続を保持
	 * </OL>
	 * 
	 * @param connect
	 *            データベースへの接続情報
	 * @param user
	 *            ユーザ名
	 * @param password
	 *            パスワード
	 * @exception MessageException
	 *                RDBへの接続に失敗した場合
	 */
	public RdbConnector(String connect, String user, String password) throws MessageException {
		// Holds the most recent connection failure; at the end it decides whether connecting
		// failed, and its message goes into the error report.
		Exception lastErr = null;
		try {
			con = DriverManager.getConnection(connect, user, password);
		} catch (Exception e) {
			// A DriverManager failure is not reported at once, because a registered driver may
			// still accept the URL.
			lastErr = e;
		}
		// DriverManagerで接続できた場合はそのまま使う
		if (con != null)
			return;
		// 不特定URLに対応するため登録済みのドライバを順に試す
		int size = drivers.size();
		// Reached only when DriverManager gave no connection. With two registered drivers where
		// the first rejects the URL, acceptsURL returns false for it and the second is asked to
		// connect.
		for (int i = 0; i < size; i++) {
			Object o = drivers.elementAt(i);
			if (o instanceof Driver) {
				Driver driver = (Driver) o;
				try {
					boolean b = driver.acceptsURL(connect);
					if (!b)
						continue;
					// user and password are set only when non-null, since Properties cannot hold
					// null values.
					Properties ps = new Properties();
					if (user != null)
						ps.setProperty("user", user);
					if (password != null)
						ps.setProperty("password", password);
					con = driver.connect(connect, ps);
					// A successful driver clears the earlier failure, and the constructor returns
					// with that connection.
					lastErr = null;
					return;
				} catch (Exception e) {
					lastErr = e;
				}
			}
		}
		// If no registered driver accepted the URL after DriverManager failed, lastErr still holds
		// the DriverManager failure, so the URL and that message are reported under CANT_CONN_RDB.
		if (lastErr != null) {
			if (con != null) {
				try {
					con.close();
				} catch (Exception e) {
				}
			}
			MessageException.error("CANT_CONN_RDB", new Object[] { connect, lastErr.getMessage() }, null);
		}
	}

	/**
	 * RDBデータベース接続を切断する
	 */
	public void close() {
		try {
			if (con != null)
				con.close();
		} catch (SQLException e) {
		}
		// Cleared even when closing fails, so a second close does nothing.
		con = null;
	}

	/**
	 * RDBデータベース接続からDatabaseMetaDataオブジェクトを取得する． 現在登録されているテーブル等を列挙する
	 * 
	 * @param types
	 *            TABLE,INDEX,SEQUENCE,VIEWなどTableType
	 */
	public ResultSet getDatabaseTables(String[] types) throws SQLException {
		DatabaseMetaData meta = con.getMetaData();
		try {
			// Null catalog and schema pattern mean no narrowing by them; the retry with empty
			// strings runs when the driver throws on the null form.
			return meta.getTables(null, null, "%", types);
		} catch (SQLException ex) {
			return meta.getTables("", "", "%", types);
		}
	}

	/**
	 * RDBデータベース接続からDatabaseMetaDataオブジェクトを取得する． テーブルのカラム情報を取得します．
	 * 
	 * @param schema
	 *            スキーマ名
	 * @param table
	 *            テーブル名
	 */
	public ResultSet getDatabaseTableColumns(String schema, String table) throws SQLException {
		DatabaseMetaData meta = con.getMetaData();
		ResultSet rs = null;
		try {
			// Same null-then-empty catalog retry as getDatabaseTables; schema and table are passed
			// through as patterns.
			rs = meta.getColumns(null, schema, table, "%");
		} catch (SQLException ex) {
			rs = meta.getColumns("", schema, table, "%");
		}
		return rs;
	}

	/**
	 * RDBからSQL文で検索した結果を取得します．<br>
	 * 
	 * @param sql
	 *            RDBの検索文
	 */
	public ResultSet getResultSet(String sql) throws MessageException {
		// 設定されたSQL文をコネクションを使って発行する
		Statement stmt = null;
		ResultSet res = null;
		try {
			stmt = con.createStatement();
			// Closing the returned ResultSet closes the statement too.
			stmt.closeOnCompletion();
			// The caller owns the returned ResultSet and must close it; because of
			// closeOnCompletion, closing it also closes the statement.
			res = stmt.executeQuery(sql);
		} catch (SQLException ex) {
			// On failure both objects are closed before the error is reported with the SQL and
			// with the SQL state appended to the message.
			if (res != null) {
				try {
					res.close();
				} catch (Exception e) {
				}
				res = null;
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) {
				}
			}
			MessageException.error("RDB_ACCESS_ERR", new Object[] { sql,
					ex.getMessage() + ":" + ex.getSQLState() }, null);
		} finally {
			// Runs on success and failure alike, so warnings raised by this query are printed and
			// cleared.
			printWarnings();
		}
		return res;
	}

	/**
	 * RDBのテーブル境界情報を獲得します． RDBの問い合わせ結果からテーブルのFieldMataDataを作成して戻します．<br>
	 * 
	 * @param sql
	 *            テーブルSQL文
	 * @exception MessageException
	 *                RDBへのアクセスに失敗した場合
	 */
	private FieldMataData[] getTableMataData(String sql) throws MessageException {
		ResultSet rs = null;
		try {
			// 設定されたSQL文をコネクションを使って発行する
			Statement stmt = con.createStatement();
			rs = stmt.executeQuery(sql);
			// Column building is done by the ResultSet overload before the result set is closed.
			FieldMataData[] fieldMataData = getTableMataData(rs);
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {
				}
			}
			return fieldMataData;
		} catch (SQLException ex) {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {
				}
			}
			MessageException.error("RDB_ACCESS_ERR", new Object[] { sql,
					ex.getMessage() + ":" + ex.getSQLState() }, null);
			// Returned only if MessageException.error comes back without throwing.
			return null; // dummy
		} finally {
			printWarnings();
		}
	}

	/**
	 * RDBのテーブル境界情報を獲得します．
	 * 
	 * @param rs
	 *            テーブルSQL文結果
	 */
	private FieldMataData[] getTableMataData(ResultSet rs) throws SQLException {
		// メタデータを作成する
		ResultSetMetaData metadata = rs.getMetaData();
		// JDBC columns are numbered 1 to n, and each is stored at index i-1 in the array.
		int n = metadata.getColumnCount();
		FieldMataData[] fieldMataData = new FieldMataData[n];

		// カラム情報を作成する
		for (int i = 1; i <= n; i++) {
			String fdName = metadata.getColumnName(i);
			int fdType = metadata.getColumnType(i);
			int fdSize = 0;

			// DECIMAL and NUMERIC are mapped by precision and scale: precision 5, scale 2 gives
			// REAL; precision 9, scale 2 gives DOUBLE; precision 12, scale 0 gives BIGINT;
			// precision 4, scale 0 gives INTEGER.
			if (fdType == Types.DECIMAL || fdType == Types.NUMERIC) {
				// 小数は桁数に応じて浮動小数点型か整数型に変換
				fdSize = metadata.getPrecision(i);
				int decimal = metadata.getScale(i);
				if (decimal > 0) {
					if (fdSize >= 7)
						fdType = Types.DOUBLE;
					else
						fdType = Types.REAL;
				} else {
					if (fdSize >= 10)
						fdType = Types.BIGINT;
					else
						fdType = Types.INTEGER;
				}
				// Precision 0 overrides both branches, so such a column becomes DOUBLE whatever
				// its scale.
				if (fdSize == 0)
					fdType = Types.DOUBLE; // 桁数0はDOUBLE扱い
			} else {
				// Other types take the display size as their length.
				fdSize = metadata.getColumnDisplaySize(i);
			}
			// Only columnNullable counts as nullable; columnNullableUnknown is treated as not
			// nullable.
			boolean nullAble = (metadata.isNullable(i) == ResultSetMetaData.columnNullable);
			String fdValue = null; // dbからは取得できないのでnullにしておく

			// XDataは内部で持ってる型で情報をまとめる
			int type = FieldMataData.SqlType2XDataType(fdType);
			// この型はデータの文字数を持っていない
			if (XData.isNumber(type) || type == XData.XDATA_DATE)
				fdSize = 0;
			// The SQL type stored here is the mapped one, which getStatementParameter later reads
			// to choose the date literal form.
			fieldMataData[i - 1] = new FieldMataData(fdName, type, fdType, fdSize, nullAble, fdValue);
		}
		return fieldMataData;
	}

	/**
	 * tbdeclをもとにしてRDBのテーブル境界情報を獲得します．
	 * 
	 * @param tbdecl
	 *            テーブル定義
	 */
	public FieldMataData[] getTableMataData(TableDecl tbdecl) throws MessageException {
		String sql = null;
		// The declaration is replaced by its parameter-substituted copy before its SQL or table
		// name is read.
		tbdecl = tbdecl.repleaceParameters(); // xml固定値
		if (tbdecl.getType() == TableDecl.SELECT) {
			sql = tbdecl.getSQL();
			// A SELECT without SQL, or another type without a table name, yields an empty array
			// without querying.
			if (sql == null || sql.trim().length() == 0) { // SQL文がない
				return new FieldMataData[0];
			}
		} else {
			String table = tbdecl.getRdbTable();
			if (table == null || table.length() == 0) // DbTableがない
				return new FieldMataData[0];
			String[] fs = tbdecl.getFields();
			String[] ids = tbdecl.getIDs();

			if (fs != null && fs.length != 0) {
				//
				// 通常のDB更新テーブル
				//
				int n = fs.length;
				// Fields A,B with IDs B,C build SELECT A,B,C FROM T WHERE (1>2); IDs already
				// listed as fields are skipped, and has decides whether a comma comes first.
				StringBuffer sb = new StringBuffer("SELECT ");
				boolean has = false;
				for (int j = 0; j < n; j++) {
					if (has)
						sb.append(',');
					sb.append(fs[j]);
					has = true;
				}
				// IDを追加（但しフィールドに含まれているIDは除く。既にSELECTしているので）
				n = ids == null ? 0 : ids.length;
				for (int j = 0; j < n; j++) {
					if (constantsString(ids[j], fs))
						continue;
					if (has)
						sb.append(',');
					sb.append(ids[j]);
					has = true;
				}
				sb.append(" FROM ");
				sb.append(table);
				// The always-false condition returns no rows, so the query supplies only the
				// column metadata.
				sb.append(" WHERE (1>2)"); // dummy
				sql = sb.toString();
			} else {
				// With no field list, every column of the table is described.
				sql = "SELECT * FROM " + table + " WHERE (1>2)"; // dummy
			}
		}
		// SQL 文をコネクションを使って発行する
		ResultSet res = null;
		Statement stmt = null;
		try {
			stmt = con.createStatement();
			res = stmt.executeQuery(sql);
		} catch (SQLException ex) {
			if (tbdecl.getType() != TableDecl.SELECT) {
				// エラーメッセージ用なのでカットできるならカット
				int k = sql.lastIndexOf("WHERE");
				if (k > 0)
					sql = sql.substring(0, k);
			}
			if (res != null) {
				try {
					res.close();
				} catch (Exception e) {
				}
				res = null;
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) {
				}
				stmt = null;
			}
			MessageException.error("RDB_ACCESS_ERR", new Object[] { sql, ex.getMessage() }, null);
		}
		// Metadata is read from the empty result, and the result set and statement are both closed
		// in every case.
		FieldMataData[] meta = null;
		try {
			meta = getTableMataData(res);
		} catch (SQLException e) {
			MessageException.error("RDB_ACCESS_ERR", new Object[] { sql, e.getMessage() }, null);
		} finally {
			if (res != null) {
				try {
					res.close();
				} catch (Exception e) {
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) {
				}
			}
		}
		return meta;
	}

	/**
	 * TableSetDocument内に，RDB上から読み込んだデータを格納します．<br>
	 * 
	 * @param schema
	 *            RDBやXMLバインドのためのスキーマdefinitionタグ
	 * @param document
	 *            データを格納するTableSetDocument
	 * @exception MessageException
	 * @exception XDataException
	 */
	public void readFromRdb(RdbSchema schema, TableSetDocument document) throws MessageException, XDataException {
		// Collects data conversion errors from every table, so one bad table does not stop the
		// rest; they are thrown together after the loop.
		XDataMultipleException exception = null;
		TableDecl[] tbdecls = schema.getTableDecls();
		int n = tbdecls.length;
		for (int i = 0; i < n; i++) {
			TableDecl tbdecl = tbdecls[i].repleaceParameters();
			if (tbdecl.getType() == TableDecl.SELECT) {
				String sql = tbdecl.getSQL();
				// getResultSet's statement closes along with this result set, which the finally
				// below closes.
				ResultSet res = getResultSet(sql);
				FieldMataData[] meta = null;
				try {
					meta = getTableMataData(res);
				} catch (SQLException e) {
					if (res != null) {
						try {
							res.close();
						} catch (Exception x) {
						}
						res = null;
					}
					MessageException.error("RDB_ACCESS_ERR", new Object[] { sql, e.getMessage() }, null);
				}
				// The table is put into the document before rows are copied, so it stays there
				// even when copying reports errors.
				CacheTable tab = new CacheTable(meta, 64, document);
				document.putTable(tbdecl.getNodeName(), tab);
				try {
					tab.copyFromResultSet(res);
				} catch (SQLException e) {
					MessageException.error("RDB_ACCESS_ERR", new Object[] { sql, e.getMessage() }, null);
				} catch (XDataMultipleException e) {
					// Errors from a multiple-exception are merged into the first collected one,
					// keeping their order across tables.
					XDataException[] es = e.getExceptions();
					if (exception != null) {
						int len = es.length;
						for (int k = 0; k < len; k++)
							exception.addException(es[k]);
					} else {
						exception = e;
					}
				} catch (XDataException e) {
					if (exception != null)
						exception.addException(e);
					else
						exception = new XDataMultipleException(e);
				} finally {
					if (res != null) {
						try {
							res.close();
						} catch (Exception e) {
						}
					}
				}
			} else {
				// Non-SELECT declarations get an empty table whose columns match the RDB table.
				FieldMataData[] meta = getTableMataData(tbdecl);
				document.putTable(tbdecl.getNodeName(),
						new CacheTable(meta, 64, document));
			}
		}
		if (exception != null)
			throw exception;
	}

	/**
	 * Convert a SQL statement into system's native SQL grammar. A driver may
	 * convert JDBC sql grammar into it's systems native SQL grammar prior to
	 * sending it; nativeSQL returns the native form of the statement that the
	 * driver would have sent.
	 * 
	 * @param sql
	 *            A SQL statement that may contain one or more '?' parameter
	 *            placeholders
	 * @return The native form of this statement
	 */
	public String nativeSQL(String sql) {
		try {
			// If the driver cannot translate the statement, it is returned unchanged.
			return con.nativeSQL(sql);
		} catch (SQLException ex) {
		}
		return sql;
	}

	/**
	 * TableSetDocument内のデータをRDBに格納します．<br>
	 * 格納に失敗すると例外を出力します．<br>
	 * 格納時のSQL文は以下です．<br>
	 * 
	 * <PRE>
	 * INSERT INTO dbTable ( F1, F2, F3, F4, .....) VALUES( V1, V2, V3, V3, ......)
	 * UPDATE dbTable SET F1=V1, F2=V2 WHERE id
	 * </PRE>
	 * 
	 * @param schema
	 *            RDBやXMLバインドのためのスキーマdefinitionタグ
	 * @param document
	 *            RDBに格納するデータを保持するTableSetDocument
	 * @param transactionMode
	 *            定義ファイルに指定された更新時のエラー時の処理
	 * @exception Exception
	 *                データベースエラー
	 */
	public Hashtable saveToRdb(RdbSchema schema, TableSetDocument document, int transactionMode) throws Exception {
		// All writes in one call go through this transaction on the shared connection.
		RdbTransaction rdbUpdate = new RdbTransaction(con, transactionMode);
		TableDecl[] tableDecls = schema.getTableDecls();
		int n = tableDecls.length;
		try {
			for (int i = 0; i < n; i++) {
				TableDecl tableDecl = tableDecls[i].repleaceParameters();
				// Declarations run in schema order, and each is matched to its document table by
				// node name.
				TableDocument table = document.getTable(tableDecl.getNodeName());
				int type = tableDecl.getType();
				if (type == TableDecl.INSERT) {
					rdbUpdate.execInsert(tableDecl, table);
				} else if (type == TableDecl.UPDATE) {
					// UPDATE without IDs is skipped; OVERWRITE without IDs falls back to insert.
					String[] ids = tableDecl.getIDs();
					if (ids != null && ids.length != 0)
						rdbUpdate.execUpdate(tableDecl, table);
				} else if (type == TableDecl.OVERWRITE) {
					String[] ids = tableDecl.getIDs();
					if (ids != null && ids.length != 0)
						rdbUpdate.execOverWrite(tableDecl, table);
					else
						rdbUpdate.execInsert(tableDecl, table);
				}
			}
			try {
				// Commit happens only after every declaration has run; a commit failure is logged
				// and then handled by the catch below.
				rdbUpdate.commit();
			} catch (Exception e) {
				Debug.println(e.getMessage());
				throw e;
			}
			return rdbUpdate.getErrorRecord();
		} catch (Exception e) {
			// On any failure, ROLLBACK mode undoes the work, STOP mode commits what was written
			// before the failure, and other modes do neither; the original exception is rethrown
			// either way.
			try {
				if (transactionMode == RdbMsg.TRANSACTION_ROLLBACK)
					rdbUpdate.rollback();
				else if (transactionMode == RdbMsg.TRANSACTION_STOP)
					rdbUpdate.commit();
			} catch (Exception e2) {
				Debug.println(e2.getMessage());
			}
			throw e;
		} finally {
			// The transaction is closed and warnings are printed on every path, including after a
			// normal return.
			rdbUpdate.close();
			printWarnings();
		}
	}

	/**
	 * TableSetDocument内のデータをRDBに格納します．<br>
	 * 格納に失敗すると例外を出力します．<br>
	 * 格納時のSQL文は以下です．<br>
	 * 
	 * <PRE>
	 * INSERT INTO dbTable ( F1, F2, F3, F4, .....) VALUES( V1, V2, V3, V3, ......)
	 * UPDATE dbTable SET F1=V1, F2=V2 WHERE id
	 * </PRE>
	 * 
	 * @param schema
	 *            RDBやXMLバインドのためのスキーマdefinitionタグ
	 * @param document
	 *            RDBに格納するデータを保持するTableSetDocument
	 * @param transactionMode
	 *            定義ファイルに指定された更新時のエラー時の処理
	 * @exception Exception
	 *                データベースエラー
	 */
	public Hashtable saveToRdb1(RdbSchema schema, TableSetDocument document, int transactionMode) throws Exception {
		// Same flow as saveToRdb, but all writes share one Statement made here, declarations are
		// used without repleaceParameters, and only SQLException triggers the rollback or commit
		// handling.
		RdbTransaction rdbUpdate = new RdbTransaction(con, transactionMode);
		Statement stmt = null;
		try {
			stmt = con.createStatement();
		} catch (SQLException e) {
			throw e;
		}
		TableDecl[] tableDecls = schema.getTableDecls();
		int n = tableDecls.length;
		try {
			for (int i = 0; i < n; i++) {
				TableDecl tableDecl = tableDecls[i];
				TableDocument table = document.getTable(tableDecl.getNodeName());
				int type = tableDecl.getType();
				if (type == TableDecl.INSERT) {
					rdbUpdate.execInsert1(tableDecl, table, stmt);
				} else if (type == TableDecl.UPDATE) {
					String[] ids = tableDecl.getIDs();
					if (ids != null && ids.length != 0)
						rdbUpdate.execUpdate1(tableDecl, table, stmt);
				} else if (type == TableDecl.OVERWRITE) {
					String[] ids = tableDecl.getIDs();
					if (ids != null && ids.length != 0)
						rdbUpdate.execOverWrite1(tableDecl, table, stmt);
					else
						rdbUpdate.execInsert1(tableDecl, table, stmt);
				}
			}
			try {
				rdbUpdate.commit();
			} catch (Exception e) {
				Debug.println(e.getMessage());
				throw e;
			}
			return rdbUpdate.getErrorRecord();
		} catch (SQLException e) {
			try {
				if (transactionMode == RdbMsg.TRANSACTION_ROLLBACK)
					rdbUpdate.rollback();
				else if (transactionMode == RdbMsg.TRANSACTION_STOP)
					rdbUpdate.commit();
			} catch (Exception e2) {
				Debug.println(e2.getMessage());
			}
			throw e;
		} finally {
			rdbUpdate.close();
			// The shared statement is closed after the transaction on every path.
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) {
				}
			}
			printWarnings();
		}
	}

	/**
	 * RDBに格納するフィールドの文字列を返します．文字列型，真偽型，日付/時間型の場合，特別な文字列修飾を行います．
	 * 
	 * <OL>
	 * <LI>文字列型は「'」で囲み，値の中の「'」は二重にする
	 * <LI>真偽型は真を-1，偽を0に変換する
	 * <LI>日付型はSQLの型に応じて{d '...'}，{t '...'}，{ts '...'} 形式に変換する
	 * <LI>値がnullの場合はNULLを返す
	 * <LI>それ以外はそのまま文字列に変換する
	 * </OL>
	 * 
	 * @param table
	 *            テーブル
	 * @param row
	 *            行番号
	 * @param col
	 *            カラム番号（行の中で何番目か）
	 */
	public static String getStatementParameter(TableDocument table, int row, int col) {
		// fms uses the same col index as the table accessors; it is read only for date columns, to
		// pick the literal form.
		FieldMataData[] fms = table.getFieldMataData();
		StringBuffer sb = new StringBuffer();

		if (table.getColType(col) == XData.XDATA_STRING) {
			// Each quote is copied and then doubled as sp moves past it: it's becomes 'it''s'.
			char quote = '\'';
			int sp = 0;
			sb.append(quote);
			String data = table.stringValue(row, col);
			// A null string is written as an empty quoted literal, not NULL.
			if (data == null)
				data = "";
			while (true) {
				int p = data.indexOf(quote, sp);
				if (p == -1)
					break;
				sb.append(data.substring(sp, p + 1));
				sb.append(quote);
				sp = p + 1;
			}
			sb.append(data.substring(sp));
			sb.append(quote);
		} else if (table.getColType(col) == XData.XDATA_BOOLEAN) {
			// 真は-1，偽は0として格納する
			try {
				// If the value cannot be read as a boolean, its text form is written unquoted.
				if (table.booleanValue(row, col))
					sb.append(-1);
				else
					sb.append(0);
			} catch (XDataException ex) {
				sb.append(table.stringValue(row, col));
			}
		} else if (table.getColType(col) == XData.XDATA_DATE) {
			try {
				// A null date gives NULL; a date column whose SQL type is not DATE, TIME or
				// TIMESTAMP is written as its text form.
				Date date = table.dateValue(row, col);
				if (date != null) {
					if (fms[col].sqlType == Types.DATE) {
						sb.append("{d '");
						if (date instanceof java.sql.Date)
							sb.append(date.toString());
						else
							sb.append(new java.sql.Date(date.getTime()).toString());
						sb.append("'}");
					} else if (fms[col].sqlType == Types.TIME) {
						sb.append("{t '");
						if (date instanceof Time)
							sb.append(date.toString());
						else
							sb.append(new Time(date.getTime()).toString());
						sb.append("'}");
					} else if (fms[col].sqlType == Types.TIMESTAMP) {
						sb.append("{ts '");
						// Timestamp values keep their fraction; other dates are cut to whole
						// seconds first, so 1234 ms becomes 1000 ms.
						if (date instanceof Timestamp)
							sb.append(date.toString());
						else {
							// 秒未満を切り捨てる
							sb.append(new Timestamp(date.getTime() / 1000 * 1000).toString());
						}
						sb.append("'}");
					} else {
						sb.append(table.stringValue(row, col));
					}
				} else {
					sb.append("NULL");
				}
			} catch (XDataException ex) {
				sb.append(table.stringValue(row, col));
			}
		} else {
			// Numbers and other types are written as their text, or as NULL when absent.
			if (table.stringValue(row, col) == null)
				sb.append("NULL");
			else
				sb.append(table.stringValue(row, col));
		}
		return sb.toString();
	}

	/**
	 * RDBの接続中の警告メッセージを出力します．
	 */
	private void printWarnings() {
		try {
			// Walks the whole warning chain and then clears it, so the next call does not print
			// the same warnings again; SQL errors while reading them are ignored.
			for (SQLWarning w = con.getWarnings(); w != null; w = w.getNextWarning()) {
				String message = w.getMessage();
				String state = w.getSQLState();
				Debug.print(MessageException.getMessage("WARNING"));
				Debug.print(" :");
				Debug.print(message);
				if (state != null) {
					Debug.print(" :");
					Debug.print(state);
				}
				Debug.println();
			}
			con.clearWarnings();
		} catch (SQLException e) {
		}
	}

	/**
	 * 文字列sが配列ss内にあるかを調べ，あるならtrueを返す． 同じ文字列があるなら大文字，小文字の区別を行う．
	 * 
	 * @param s
	 *            調べる文字列
	 * @param ss
	 *            文字列配列
	 * @return boolean 同じ文字列がある場合は<tt>true</tt>，ない場合は<tt>false</tt>
	 */
	static boolean constantsString(String s, String[] ss) {
		// A null array holds nothing; the comparison is exact and case-sensitive, and s must be
		// non-null.
		if (ss == null)
			return false;
		for (int i = 0; i < ss.length; i++) {
			if (s.equals(ss[i]))
				return true;
		}
		return false;
	}

}
