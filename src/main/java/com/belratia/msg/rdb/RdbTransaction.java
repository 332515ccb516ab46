/*
 * Writes a TableDocument's rows into a relational table as INSERT, UPDATE, or update-else-insert
 * ("overwrite") operations inside one JDBC transaction. The constructor turns off auto-commit and
 * sets READ_COMMITTED isolation when the driver reports transaction support. commit, rollback and
 * close act only in that case, and close puts back the auto-commit and isolation settings saved at
 * construction. The plain exec methods prepare one PreparedStatement per call and bind each row
 * through repleaceStatementParameter, while the methods ending in 1 build a new SQL string per row
 * from literal values given by RdbConnector.getStatementParameter and run it on a caller-supplied
 * Statement. Every exec method stores the failed row indexes under the table's node name in
 * errorRecordMap, which getErrorRecord returns.
 */
package com.belratia.msg.rdb;

import com.belratia.common.io.Debug;
import com.belratia.common.lang.XData;
import com.belratia.common.lang.XDataException;
import com.belratia.msg.FieldMataData;
import com.belratia.msg.MessageException;
import com.belratia.msg.TableDocument;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.Hashtable;

/**
 * 
 * データベースのトランザクション処理を行う。<br><br>
 *
 * <pre>
 * 
 * <b>障害レコードの扱い方</b>
 * 
 * テーブル毎の障害レコード（挿入、変更が失敗したレコード）の番号を記録した配列は、
 * テーブルのノード名をキーとして Hashtable に格納され、getErrorRecord メソッドで
 * 取得できる。
 * </pre>
 */
public class RdbTransaction {
	
	/**
	 * コンストラクタで渡されたデータベースとのコネクション。
	 */
	private Connection con;

	/**
	 * コンストラクタで渡された更新処理のトランザクションモード。<br>
	 * RDBへのトランザクション制御が実行されていなくても、各メソッド(execInsert、execInsert1、
	 * execUpdate、execUpdate1など)の処理時に使用される。<br>
	 * 値が３の場合は、SQLエラーが発生しても障害レコードを記録して次のレコードの処理を継続する。
	 * それ以外の場合は、エラーを即座に RdbTransactionException として呼び出し元に返す。
	 */
	private int transactionMode;
	
	/**
	 * トランザクションレベル。
	 * @see java.sql.Connection#setTransactionIsolation(int)
	 */
	private int level;
	
	/**
	 * 旧トランザクションレベル(コンストラクタ実行時に取得)。
	 * @see #level
	 */
	private int oldLevel;
	
	/**
	 * 旧自動コミット(コンストラクタ実行時に取得)。
	 */
	private boolean oldAutoCommit;
	
	/**
	 * SQLサーバーとのコネクションにおいて、トランザクションがサポートされているどうか。
	 */
	private boolean support;
	
	/**
	 * 実際のエラーレコード番号を記憶する。
	 */
	private Hashtable errorRecordMap;
	
	/**
	 *
	 * @param con	データーベースとのコネクション
	 * @param transactionMode 更新処理のトランザクションモード
	 */
	public RdbTransaction(Connection con, int transactionMode) {
		
		this.con = con;
		this.transactionMode = transactionMode;
		// Holds one int[] of failed row indexes per TableDecl node name; a later exec call with
		// the same node name replaces the earlier array.
		errorRecordMap = new Hashtable();
		
		// The target isolation level is fixed here; the constructor and close both compare it with
		// oldLevel to decide whether the connection's isolation must be changed or restored.
		level = Connection.TRANSACTION_READ_COMMITTED;
		// Saved before anything is changed so that close can return the connection to these
		// settings; if a getter throws, the fields it did not reach keep their defaults, false and
		// 0.
		try {
			oldAutoCommit = con.getAutoCommit();
			oldLevel = con.getTransactionIsolation();
		} catch (SQLException e)  {
			Debug.println(e.getMessage());
			support = false;
		}

		try {
			// Whether transactions are used rests only on the driver's metadata; when it is false,
			// the connection keeps its existing settings and commit, rollback and close leave it
			// untouched.
			support = con.getMetaData().supportsTransactions();
			if ( support ) {
				// With auto-commit off, every exec call becomes part of one unit that only commit
				// or rollback ends.
				con.setAutoCommit(false);
				// Isolation is changed only when it differs, so in the equal case close has
				// nothing to undo.
				if ( oldLevel != level ) {
					con.setTransactionIsolation(level);
				}
				Debug.println(MessageException.getMessage("TRANSACTION_START"));
				Debug.flush();
			}
		} catch (SQLException e)  {
			// Any failure during setup leaves support false, after which commit, rollback and
			// close do nothing.
			Debug.println(e.getMessage());
			support = false;
		}
	}
	
	/**
	 * Returns the live map, not a copy; each value lists, in ascending order, the failed rows from
	 * the latest exec call for that node name.
	 */
	public Hashtable getErrorRecord() {
		return errorRecordMap;
	}
	
	/**
	 * PreparedStatement 方式のデータ挿入を実行する。
	 * @param tableDecl TableDeclインスタンス
	 * @param table		TableDocumentインスタンス
	 * @throws SQLException
	 * @throws RdbTransactionException 
	 */
	public void execInsert(TableDecl tableDecl, TableDocument table)
		throws SQLException, RdbTransactionException {
		
		String tbName = tableDecl.getRdbTable();
		FieldMataData[] fms = table.getFieldMataData();
	
		// パラメータ位置に対するクォーテーションは必要ないため、簡略化している。
		StringBuffer sb = new StringBuffer("INSERT INTO ");
		sb.append(tbName);
		sb.append(' ');
		sb.append('(');
		boolean has = false;
		// Only fields with a non-zero type become columns, and the same test in the VALUES loop
		// keeps the column list and the ? placeholders equal in count; for example, fields a, b, c
		// with types 1, 0, 3 give INSERT INTO t (a,c) VALUES (? , ?).
		for ( int i = 0; i < fms.length; i++ ) {
			int type = fms[i].getType();
			if ( type != 0 ) {
				if ( has ) {
					sb.append(',');
				}
				sb.append(fms[i].name);
				has = true;
			}
		}
		sb.append(") VALUES (");
		has = false;
		for ( int i = 0; i < fms.length; i++ ) {
			int type = fms[i].getType();
			if ( type != 0 ) {
				if ( has ) {
					sb.append(" , ");
				}
				sb.append('?');
				has = true;
			}
		}
		sb.append(") ");

		// One statement is prepared for the whole call and reused for every row; the finally block
		// closes it.
		PreparedStatement stmt = con.prepareStatement(sb.toString());
		
		int rows = table.getRows();
		int cols = table.getCols();
		
		// メッセージ中の {1}、{2} ... は replaceMessage メソッドで引数に置換される。
		String successMsg = "{1} success : INSERT <{2}> row TO " + tbName;
		String faultMsg = "fault : INSERT <{1}> row TO " + tbName;
		// Sized for the case where every row fails; only the first errorCount entries are used,
		// and they are copied into an exact-length array at the end.
		int[] errorRecords = new int[rows];
		int errorCount = 0;
		
		try {
			for ( int i = 0; i < rows; i++ ) {
				// k counts the parameters bound so far, so each column with a non-zero type gets
				// parameter k+1 even when columns of type 0 lie between them.
				int k = 0;
				try {
					for ( int j = 0; j < cols; j++ ) {
						int type = table.getColType(j);
						if ( type != 0 ) {
							repleaceStatementParameter(stmt, k + 1, table, i, j);
							k++;
						}
					}
					int r = stmt.executeUpdate();
					Debug.println(replaceMessage(successMsg, new String[] { "" + r, "" + i }));
				} catch (Exception e) {
					errorRecords[errorCount++] = i;
					RdbTransactionException e1 = new RdbTransactionException(e, tableDecl.getNodeName(), i);
					Debug.println(replaceMessage(faultMsg, new String[] { "" + i }));
					// In skip mode the row is logged and recorded and the loop goes on to the next
					// row; in any other mode the wrapped exception, carrying the node name and row
					// index, ends the method.
					if ( transactionMode != RdbMsg.TRANSACTION_SKIP ) {
						throw e1;
					}
				}
			}
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {}
			
			// Because this is in finally, the failed rows are stored both after a full pass and
			// after an early throw.
			int[] errorRecords1 = new int[errorCount];
			System.arraycopy(errorRecords, 0, errorRecords1, 0, errorCount);
			errorRecordMap.put(tableDecl.getNodeName(), errorRecords1);
		}
	}
	
	/**
	 * PreparedStatement 方式のデータ更新を実行する。<br>
	 * @param tableDecl TableDeclインスタンス
	 * @param table		TableDocumentインスタンス
	 * @throws SQLException
	 * @throws RdbTransactionException 
	 */
	public void execUpdate(TableDecl tableDecl, TableDocument table)
		throws SQLException, RdbTransactionException {
		
		String tbName = tableDecl.getRdbTable();
		String[] ids = tableDecl.getIDs();
		FieldMataData[] fms = table.getFieldMataData();
		
		StringBuffer sb = new StringBuffer("UPDATE " + tbName + " SET ");
		// UPDATE SQL フィールド更新部分の位置を記憶
		int[] fields = new int[fms.length];
		int fieldCount = 0;
		boolean has = false;
		// SET takes each non-zero-type field whose name is not among the key names from getIDs;
		// fields[] keeps each such field's column index, so the row loop binds the values in the
		// same order as the SQL text.
		for ( int i = 0; i < fms.length; i++ ) {
			String name = fms[i].name;
			int type = fms[i].getType();
			if ( type != 0 
					&& !RdbConnector.constantsString(name, ids) ) {
				if ( has ) {
					sb.append(" , ");
				}
				sb.append(fms[i].name); sb.append("=?");
				// UPDATE SQL フィールド更新部分の位置を記憶
				fields[fieldCount++] = i;
				has = true;
			}
		}
				
		sb.append(" WHERE ");
		int[] keys = new int[fms.length];
		int keyCount = 0;
		has = false;
		// Key names that are not columns of the table are left out of the WHERE clause; for
		// example, ids {id, sub} with only id present give WHERE id=?, and keys[] records that
		// column's index.
		for ( int i = 0; i < ids.length; i++ ) {
			int j = table.getColIndex(ids[i]);
			if ( j >= 0 ) {
				if ( has ) {
					sb.append(" AND ");
				}
				sb.append(ids[i]); sb.append("=?");
				// UPDATE SQL 条件式のフィールド位置を記憶
				keys[keyCount++] = j;
				has = true;
			}
		}
				
		PreparedStatement stmt = con.prepareStatement(sb.toString());
		int rows = table.getRows();
		table.getCols();
		
		String successMsg = "{1} success : UPDATE <{2}> row TO " + tbName;
		String faultMsg = "fault: UPDATE <{1}> row TO " + tbName;
		int[] errorRecords = new int[rows];
		int errorCount = 0;
		
		try {
			for ( int i = 0; i < rows; i++ ) {
				try {
					// Parameters are numbered across both loops, SET values first and then key
					// values, to match their order in the SQL; with two SET fields and one key,
					// the key is bound to parameter 3.
					int k = 0;
					for ( int j = 0; j < fieldCount; j++ ) {
						int type = table.getColType(fields[j]);
						if ( type != 0 ) {
							// 実際のフィールド位置は fields[j] 
							repleaceStatementParameter(stmt, k + 1, table, i, fields[j]);
							k++;
						}
					}
					for ( int j = 0; j < keyCount; j++ ) {
						int type = table.getColType(keys[j]);
						if ( type != 0 ) {
							// 実際のフィールド位置は keys[j]
							repleaceStatementParameter(stmt, k + 1, table, i, keys[j]);
							k++;
						}
					}
					
					int r = stmt.executeUpdate();
					Debug.println(replaceMessage(successMsg, new String[] { "" + r, "" + i }));
				} catch (Exception e) {
					errorRecords[errorCount++] = i;
					RdbTransactionException e1 = new RdbTransactionException(e, tableDecl.getNodeName(), i);
					Debug.println(replaceMessage(faultMsg, new String[] { "" + i }));
					if ( transactionMode != RdbMsg.TRANSACTION_SKIP ) {
						throw e1;
					}
				}
			}
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {}
			
			int[] errorRecords1 = new int[errorCount];
			System.arraycopy(errorRecords, 0, errorRecords1, 0, errorCount);
			errorRecordMap.put(tableDecl.getNodeName(), errorRecords1);
		}
	}
	
	/**
	 * PreparedStatement 方式の上書き処理の実装。<br>
	 * @param tableDecl TableDeclインスタンス
	 * @param table		TableDocumentインスタンス
	 * @throws SQLException
	 * @throws RdbTransactionException 
	 */
	public void execOverWrite(TableDecl tableDecl, TableDocument table)
		throws SQLException, RdbTransactionException {

		// まず、挿入の PreparedStatement を作成
		String tbName = tableDecl.getRdbTable();
		FieldMataData[] fms = table.getFieldMataData();
	
		StringBuffer sb = new StringBuffer("INSERT INTO ");
		sb.append(tbName);
		sb.append(' ');
		sb.append('(');
		boolean has = false;
		for ( int i = 0; i < fms.length; i++ ) {
			int type = fms[i].getType();
			if ( type != 0 ) {
				if ( has ) {
					sb.append(',');
				}
				sb.append(fms[i].name);
				has = true;
			}
		}
		sb.append(") VALUES (");
		has = false;
		for ( int i = 0; i < fms.length; i++ ) {
			int type = fms[i].getType();
			if ( type != 0 ) {
				if ( has ) {
					sb.append(',');
				}
				sb.append('?');
				has = true;
			}
		}
		sb.append(") ");

		// The insert statement takes every non-zero-type field, keys included, so a row that the
		// update does not match can be inserted in full.
		PreparedStatement stmtInsert = con.prepareStatement(sb.toString());
		
		// 次に、更新の PreparedStatement を作成
		String[] ids = tableDecl.getIDs();
		
		sb = new StringBuffer("UPDATE " + tbName + " SET ");
		// UPDATE SQL フィールド更新をマップ
		int[] fields = new int[fms.length];
		int fieldCount = 0;
		has = false;
		for ( int i = 0; i < fms.length; i++ ) {
			String name = fms[i].name;
			int type = fms[i].getType();
			if ( type != 0 
					&& !RdbConnector.constantsString(name, ids) ) {
				if ( has ) {
					sb.append(" , ");
				}
				sb.append(fms[i].name); sb.append("=?");
				// UPDATE SQL フィールド更新をマップ
				fields[fieldCount++] = i;
				has = true;
			}
		}
				
		sb.append(" WHERE ");
		// UPDATE SQL キー項目をマップ
		int[] keys = new int[fms.length];
		int keyCount = 0;
		has = false;
		for ( int i = 0; i < ids.length; i++ ) {
			int j = table.getColIndex(ids[i]);
			// A key enters the WHERE clause only when its name is a column of the table and that
			// column's type is non-zero; getColType is not called for a missing key, whose index
			// is negative.
			int type = j >= 0 ? table.getColType(j) : 0; // キー項目がデータベースのフィールドにマップされている
			if ( type != 0 ) {
				if ( j >= 0 ) {
					if ( has ) {
						sb.append(" AND ");
					}
					sb.append(ids[i]); sb.append("=?");
					// UPDATE SQL キー項目をマップ
					keys[keyCount++] = j;
					has = true;
				}
			}
		}
				
		PreparedStatement stmtUpdate = con.prepareStatement(sb.toString());
		int rows = table.getRows();
		int cols = table.getCols();
		
		String successMsg1 = "{1} success : UPDATE <{2}> row TO " + tbName;
		String successMsg2 = "{1} success : INSERT <{2}> row TO " + tbName;
		String faultMsg1 = "fault : UPDATE <{1}> row TO " + tbName;
		String faultMsg2 = "fault : INSERT <{1}> row TO " + tbName;
		int[] errorRecords = new int[rows];
		int errorCount = 0;
		
		try {
			// op tells the catch block which statement was running, 0 for the update and 1 for the
			// fallback insert, so the log line names the right operation.
			int op = 0;
			for ( int i = 0; i < rows; i++ ) {
				try {
					op = 0;
					int k = 0;
					for ( int j = 0; j < fieldCount; j++ ) {
						int type = table.getColType(fields[j]);
						if ( type != 0 ) {
							// 実際のフィールド位置は fields[j] 
							repleaceStatementParameter(stmtUpdate, k + 1, table, i, fields[j]);
							k++;
						}
					}
					for ( int j = 0; j < keyCount; j++ ) {
						int type = table.getColType(keys[j]);
						if ( type != 0 ) {
							// 実際のフィールド位置は keys[j]
							repleaceStatementParameter(stmtUpdate, k + 1, table, i, keys[j]);
							k++;
						}
					}
					
					// １）update コマンドを実行
					int r = stmtUpdate.executeUpdate();
					// ２）更新出来ない(データが存在しない)場合、テーブルに追加する。
					if ( r > 0 ) {
						Debug.println(replaceMessage(successMsg1, new String[] { "" + r, "" + i }));
					} else {
						op = 1;
						// Numbering restarts at 1 because the insert is a separate statement with
						// its own placeholders.
						k = 0;
						for ( int j = 0; j < cols; j++ ) {
							int type = table.getColType(j);
							if ( type != 0 ) {
								repleaceStatementParameter(stmtInsert, k + 1, table, i, j);
								k++;
							}
						}
						r = stmtInsert.executeUpdate();
						Debug.println(replaceMessage(successMsg2, new String[] { "" + r, "" + i }));
					}
				} catch (Exception e) {
					// 更新または挿入が失敗した場合、障害レコードを記録する。
					errorRecords[errorCount++] = i;
					RdbTransactionException e1 = new RdbTransactionException(e, tableDecl.getNodeName(), i);
					if ( op == 0 ) {
						Debug.println(replaceMessage(faultMsg1, new String[] { "" + i }));
					} else if ( op == 1 ) {
						Debug.println(replaceMessage(faultMsg2, new String[] { "" + i }));
					}
					if ( transactionMode != RdbMsg.TRANSACTION_SKIP ) {
						throw e1;
					}
				}
			}
		} finally {
			// Each close has its own try, so a failure closing the update statement does not leave
			// the insert statement open.
			try {
				stmtUpdate.close();
			} catch (Exception e) {}
			try {
				stmtInsert.close();
			} catch (Exception e) {}
			
			int[] errorRecords1 = new int[errorCount];
			System.arraycopy(errorRecords, 0, errorRecords1, 0, errorCount);
			errorRecordMap.put(tableDecl.getNodeName(), errorRecords1);
		}
	}
	
	/**
	 * PreparedStatement のパラメータ値の設定<br>
	 * 
	 * @param stmt
	 * @param index
	 * @param table
	 * @param row
	 * @param col
	 * @throws SQLException
	 * @throws XDataException
	 */
	private void repleaceStatementParameter(PreparedStatement stmt, int index, TableDocument table, int row, int col)
		throws SQLException, XDataException {
		
		// The column's type in the TableDocument selects both the JDBC setter and the typed
		// accessor used to read the value; any type not listed is sent as a string.
		FieldMataData[] fms = table.getFieldMataData();
		int type = table.getColType(col);
		switch ( type ) {
		case XData.XDATA_INT:
			stmt.setInt(index, table.intValue(row, col));
			break;
		case XData.XDATA_LONG:
			stmt.setLong(index, table.longValue(row, col));
			break;
		case XData.XDATA_FLOAT:
			// ドライバが setFloat を受け付けない場合は setDouble で設定する。
			try {
				stmt.setFloat(index, table.floatValue(row, col));
			} catch (SQLException e) {
				stmt.setDouble(index, table.doubleValue(row, col));
			}
			break;
		case XData.XDATA_DOUBLE:
			stmt.setDouble(index, table.doubleValue(row, col));
			break;
		case XData.XDATA_BOOLEAN:
			stmt.setBoolean(index, table.booleanValue(row, col));
			break;
		// For date values, the field's SQL type from the metadata picks the setter; a value that
		// is not already the matching java.sql class is converted through getTime().
		case XData.XDATA_DATE:
			// java.util.Date, java.sql.Date, java.sql.Time, java.sql.Timestamp 
			Date date = table.dateValue(row, col);
			if ( date != null ) {
				if ( fms[col].sqlType == Types.DATE ) {
					if ( date instanceof java.sql.Date ) {
						stmt.setDate(index, (java.sql.Date)date);
					} else {
						stmt.setDate(index, new java.sql.Date(date.getTime()));
					}
				} else if ( fms[col].sqlType == Types.TIME ) {
					if ( date instanceof Time ) {
						stmt.setTime(index, (Time)date);
					} else {
						stmt.setTime(index, new Time(date.getTime()));
					}
				}  else if ( fms[col].sqlType == Types.TIMESTAMP  ) {
					if ( date instanceof Timestamp ) {
						stmt.setTimestamp(index, (Timestamp)date);
					} else {
						// A plain Date is cut to whole seconds before it becomes a Timestamp, so
						// getTime() 1500123456789 becomes 1500123456000 and the milliseconds are
						// lost.
						stmt.setTimestamp(index, new Timestamp(date.getTime() / 1000L * 1000L));
					}
				} else {
					// A date column mapped to any other SQL type is sent as the table's string
					// form, with null replaced by an empty string.
					String data = table.stringValue(row, col);
					if ( data == null ) {
						data = "";
					}
					try {
						stmt.setString(index, data);
					} catch (SQLException e) {
						stmt.setObject(index, data);
					}
				}
			} else {
				// A null date is bound as SQL NULL with the column's own SQL type for DATE, TIME
				// and TIMESTAMP columns; for any other column, setObject is called with null.
				if ( fms[col].sqlType == Types.DATE
					|| fms[col].sqlType == Types.TIME 
					|| fms[col].sqlType == Types.TIMESTAMP ) {
					stmt.setNull(index, fms[col].sqlType);
				} else {
					stmt.setObject(index, null);
				}
			}
			break;
		default:
			// A null string is bound as an empty string, not as SQL NULL, and setObject is tried
			// only when the driver rejects setString.
			String data = table.stringValue(row, col);
			if ( data == null ) {
				data = "";
			}
			try {
				stmt.setString(index, data);
			} catch (SQLException e) {
				stmt.setObject(index, data);
			}
			break;
		}
	}
	
	/**
	 * 非PreparedStatementの場合データの挿入を実行する。
	 * @param tableDecl TableDeclインスタンス
	 * @param table		TableDocumentインスタンス
	 * @param stmt		Statementインスタンス
	 * @throws SQLException
	 * @throws RdbTransactionException 
	 */
	public void execInsert1(TableDecl tableDecl, TableDocument table, Statement stmt)
		throws SQLException, RdbTransactionException {
		
		String tbName = tableDecl.getRdbTable();
		FieldMataData[] fd = table.getFieldMataData();
		
		// SQL の基本構造の作成
		String[] fds = tableDecl.getFields();
		
		StringBuffer sb = new StringBuffer("INSERT INTO ");
		sb.append(tbName); sb.append(' ');
		boolean has = false;
		// The column list is written only when the declaration names fields; otherwise the SQL
		// reads INSERT INTO t VALUES (...), and SQL then matches the values to the table's column
		// order. Each name's type is read from the metadata entry at the same index.
		if ( fds != null && fds.length > 0 ) {
			sb.append('(');
			for ( int i = 0; i < fds.length; i++ ) {
				int type = fd[i].getType();
				if ( type != 0 ) {
					if ( has ) {
						sb.append(',');
					}
					sb.append(fds[i]);
					has = true;
				}
			}
			sb.append(") ");
		}
		sb.append("VALUES ");
		// The fixed prefix is built once; each row copies it and appends its own list of values.
		String baseSql = sb.toString();
		
		int rows = table.getRows();
		int cols = table.getCols();
		
		String successMsg = "{1} success : {2}";
		String faultMsg = "fault : {1}";
		int[] errorRecords = new int[rows];
		int errorCount = 0;
		
		try {
			for ( int i = 0; i < rows; i++ ) {
				
				sb = new StringBuffer(baseSql);
				sb.append('(');
				has = false;
				for ( int j = 0; j < cols; j++ ) {
					// 正しいフィールドが描かれていないチェックはないので注意！
					int type = fd[j].getType();
					if ( type != 0 ) {
						if ( has ) {
							sb.append(" , ");
						}
						// Each value is written into the SQL as literal text by
						// RdbConnector.getStatementParameter, so the statement text changes from
						// row to row.
						sb.append(RdbConnector.getStatementParameter(table, i, j));
						has = true;
					}
				}
				sb.append(')');
				String sql = sb.toString();
	
				try {
					int r = stmt.executeUpdate(sql);
					// nativeSQL converts any JDBC escape syntax in the text into the driver's
					// native form before it is logged.
					Debug.println(replaceMessage(successMsg, new String[] { "" + r, con.nativeSQL(sql) }));
				} catch (Exception e) {
					errorRecords[errorCount++] = i;
					RdbTransactionException e1 = new RdbTransactionException(e, tableDecl.getNodeName(), i);
					Debug.println(replaceMessage(faultMsg, new String[] { con.nativeSQL(sql) }));
					if ( transactionMode != RdbMsg.TRANSACTION_SKIP ) {
						throw e1;
					}
				}
			}
		} finally {
			int[] errorRecords1 = new int[errorCount];
			System.arraycopy(errorRecords, 0, errorRecords1, 0, errorCount);
			errorRecordMap.put(tableDecl.getNodeName(), errorRecords1);
		}
	}
	
	/**
	 * 非PreparedStatement の場合、データの更新を実行する。<br> 
	 * @param tableDecl
	 * @param table
	 * @param stmt
	 * @throws SQLException
	 * @throws RdbTransactionException 
	 */
	public void execUpdate1(TableDecl tableDecl, TableDocument table, Statement stmt)
		throws SQLException, RdbTransactionException {	
	
		String tbName = tableDecl.getRdbTable();
		String[] ids = tableDecl.getIDs();
		FieldMataData[] fd = table.getFieldMataData();

		// SQL の基本構造の作成
		String baseSql = "UPDATE " + tbName + " SET ";

		String successMsg = "{1} success : {2}";
		String faultMsg = "fault : {1}";
		
		int rows = table.getRows();
		int cols = table.getCols();
		int[] errorRecords = new int[rows];
		int errorCount = 0;
		
		try {
			
			for (int i = 0; i < rows; i++) {
				
				// A new UPDATE is built for every row: non-key fields with a non-zero type form
				// the SET list, and each key that is a column of the table adds an equality test
				// on that row's value; for example, fields id and name with ids {id} give UPDATE t
				// SET name = … WHERE id = …
				StringBuffer sb = new StringBuffer(baseSql);
				boolean has = false;
				for (int j = 0; j < cols; j++) {
					int type = fd[j].getType();
					if ( type != 0 ) {
						if ( !RdbConnector.constantsString(fd[j].name, ids) ) {
							if (has)
								sb.append(" , ");
							sb.append(fd[j].name);
							sb.append(" = ");
							sb.append(RdbConnector.getStatementParameter(table, i, j));
							has = true;
						}
					}
				}
				
				sb.append(" WHERE ");
				has = false;
				for (int k = 0; k < ids.length; k++) {
					int j = table.getColIndex(ids[k]);
					if (j >= 0) {
						if (has)
							sb.append(" AND ");
						sb.append(ids[k]);
						sb.append(" = ");
						sb.append(RdbConnector.getStatementParameter(table, i, j));
						has = true;
					}
				}
				String sql = sb.toString();
				
				try {
					int r = stmt.executeUpdate(sql);
					Debug.println(replaceMessage(successMsg, new String[] { "" + r, con.nativeSQL(sql) }));
				} catch (Exception e) {
					errorRecords[errorCount++] = i;
					RdbTransactionException e1 = new RdbTransactionException(e, tableDecl.getNodeName(), i);
					Debug.println(replaceMessage(faultMsg, new String[] { con.nativeSQL(sql) }));
					if ( transactionMode != RdbMsg.TRANSACTION_SKIP ) {
						throw e1;
					}
				}
			}			
		} finally {
			int[] errorRecords1 = new int[errorCount];
			System.arraycopy(errorRecords, 0, errorRecords1, 0, errorCount);
			errorRecordMap.put(tableDecl.getNodeName(), errorRecords1);
		}
	}
	
	/**
	 * 非PreparedStatement の場合、上書き処理を実行する。<br>
	 * 
	 * @param tableDecl
	 * @param table
	 * @param stmt
	 * @throws SQLException
	 * @throws RdbTransactionException 
	 */
	public void execOverWrite1(TableDecl tableDecl, TableDocument table, Statement stmt)
		throws SQLException, RdbTransactionException {

		String tbName = tableDecl.getRdbTable();
		String[] ids = tableDecl.getIDs();
		FieldMataData[] fd = table.getFieldMataData();
		
		// SQL の基本構造の作成
		String[] fds = tableDecl.getFields();
		
		StringBuffer sb = new StringBuffer("INSERT INTO ");
		sb.append(tbName); sb.append(' ');
		boolean has = false;
		if ( fds != null && fds.length > 0 ) {
			sb.append('(');
			for ( int i = 0; i < fds.length; i++ ) {
				int type = fd[i].getType();
				if ( type != 0 ) {
					if ( has ) {
						sb.append(',');
					}
					sb.append(fds[i]);
					has = true;
				}
			}
			sb.append(") ");
		}
		sb.append("VALUES ");
		String baseInsert = sb.toString();		
		
		String successMsg = "{1} success : {2}";
		String faultMsg = "fault : {1}";
		String baseUpdate = "UPDATE " + tbName + " SET ";

		int rows = table.getRows();
		int cols = table.getCols();
		
		int[] errorRecords = new int[rows];
		int errorCount = 0;
		
		try {
			for ( int i = 0; i < rows; i++ ) {
				
				sb = new StringBuffer(baseUpdate);
				has = false;
				for (int j = 0; j < cols; j++) {
					if (!RdbConnector.constantsString(fd[j].name, ids)) {
						int type = fd[j].getType();
						if ( type != 0 ) {
							if (has)
								sb.append(" , ");
							sb.append(fd[j].name);
							sb.append(" = ");
							sb.append(RdbConnector.getStatementParameter(table, i, j));
							has = true;
						}
					}
				}
				
				sb.append(" WHERE ");
				has = false;
				for (int k = 0; k < ids.length; k++) {
					int j = table.getColIndex(ids[k]);
					if (j >= 0) {
						if (has)
							sb.append(" AND ");
						sb.append(ids[k]);
						sb.append(" = ");
						sb.append(RdbConnector.getStatementParameter(table, i, j));
						has = true;
					}
				}
				String sql = sb.toString();
							
				// 1) 更新
				int r = 0;
				try {
					r = stmt.executeUpdate(sql);
				} catch (Exception e) {
					errorRecords[errorCount++] = i;
					RdbTransactionException e1 = new RdbTransactionException(e, tableDecl.getNodeName(), i);
					Debug.println(replaceMessage(faultMsg, new String[] { con.nativeSQL(sql) }));
					if ( transactionMode != RdbMsg.TRANSACTION_SKIP ) {
						throw e1;
					}
					// In skip mode a failed update goes straight to the next row and no insert is
					// tried, so each row is recorded at most once.
					continue;
				}
				// 2) 更新できない場合、挿入が実行される。
				if ( r > 0 ) {
					Debug.println(replaceMessage(successMsg, new String[] { "" + r, con.nativeSQL(sql) }));
				} else {
					sb = new StringBuffer(baseInsert);
					sb.append('(');
					has = false;
					for (int j = 0; j < cols; j++) {
						// 正しいフィールドが描かれていないチェックはないので注意！
						int type = fd[j].getType();
						if ( type != 0 ) {
							if (has)
								sb.append(',');
							sb.append(RdbConnector.getStatementParameter(table, i, j));
							has = true;
						}
					}
					sb.append(')');		
					sql = sb.toString();
					try {
						r = stmt.executeUpdate(sql);
						Debug.println(replaceMessage(successMsg, new String[] { "" + r, con.nativeSQL(sql) }));
					} catch (Exception e) {
						errorRecords[errorCount++] = i;
						RdbTransactionException e1 = new RdbTransactionException(e, tableDecl.getNodeName(), i);
						Debug.println(replaceMessage(faultMsg, new String[] { con.nativeSQL(sql) }));
						if ( transactionMode != RdbMsg.TRANSACTION_SKIP ) {
							throw e1;
						}
					}
				}
			}
		} finally {
			// Runs both after a full pass and after an early throw, so the rows recorded before
			// the method ended are kept.
			int[] errorRecords1 = new int[errorCount];
			System.arraycopy(errorRecords, 0, errorRecords1, 0, errorCount);
			errorRecordMap.put(tableDecl.getNodeName(), errorRecords1);
		}
	}
	
	/**
	 * msg 内の {1} 、{2} ・・・のフォーマットを parameters の対応する要素で置換したメッセージを作成する。
	 * 数値でないフォーマットや、対応する引数のないフォーマットはそのまま残る。
	 * @param msg
	 * @param parameters
	 * @return エラーメッセージ
	 */
	private String replaceMessage(String msg, String[] parameters) {

		StringBuffer buffer = new StringBuffer(msg);
		int paramPos = -1;		// { の位置
		
		int len = buffer.length();
		// Scans for {n}, parses the digits between the braces, and replaces the whole placeholder
		// with parameters[n-1]; len and i are then shifted by the change in length. For example,
		// in "{1} success : {2}" with {"1","x"}, "{1}" (3 chars) becomes "1", so len drops by 2
		// and i resets to 0.
		for ( int i = 0; i < len; i++ ) {
			char c = buffer.charAt(i);
			if ( c == '{' ) {
				// A second '{' seen before the closing '}' moves paramPos, so only the innermost
				// brace pair is read as a placeholder.
				paramPos = i;
			} else if ( c == '}' ) {
				if ( paramPos >= 0 ) {
					try {
						int k = Integer.parseInt(buffer.substring(paramPos + 1, i));
						// String.valueOf turns a null element into the text "null" instead of
						// throwing.
						String param = String.valueOf(parameters[k - 1]);
						buffer.replace(paramPos, i + 1, param);
						len = len + paramPos + param.length() - 1 - i;
						i = paramPos + param.length() - 1;
					} catch (Exception e) {}
					paramPos = -1;
				}
			}
		}
		
		return buffer.toString();
	}

	/**
	 * トランザクションをコミットする。
	 * @throws SQLException
	 */
	public void commit() throws SQLException {
		// Does nothing when support is false, so callers can call commit in either case.
		if ( support ) {
			con.commit();
			Debug.println(MessageException.getMessage("TRANSACTION_COMMIT"));
			Debug.flush();
		}
	}
	
	/**
	 * トランザクションをロールバックする。
	 * @throws SQLException
	 */
	public void rollback() throws SQLException {
		if ( support ) {
			// Undoes every exec call since the last commit, including rows already logged as
			// successes; the failed-row arrays in errorRecordMap are kept.
			con.rollback();
			Debug.println(MessageException.getMessage("TRANSACTION_ROLLBACK"));
			Debug.flush();
		}
	}
	
	/**
	 * コネクションに設定された AutoCommit とトランザクションレベルをコネクションを取得した際の状態に戻す。
	 */
	public void close() {
		
		if ( support ) {
			try {
				// Auto-commit is turned back on only when it was on at construction; if it was off
				// then, the connection already matches that state.
				if ( oldAutoCommit ) {
					con.setAutoCommit(oldAutoCommit);
				}
				if ( oldLevel != level ) {
					con.setTransactionIsolation(oldLevel);
				}
			} catch (SQLException e)  {
				Debug.println(e.getMessage());
				// Clearing support makes any later commit, rollback or close call do nothing.
				support = false;
			}
		}
	}
}
