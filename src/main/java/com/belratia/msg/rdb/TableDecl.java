package com.belratia.msg.rdb;

import com.belratia.common.lang.DataTypeDecl;
import com.belratia.common.util.Properties;
import com.belratia.jxp.dtd.DeclNode;

import java.util.Vector;

/**
 * This class represents an RDB table declaration of JXP configuration file.
 */
public class TableDecl implements DeclNode {
	/**
	 * Type codes double as indexes into TYPES, so each value must match the position of its name
	 * in that array.
	 */
	static public int SELECT = 1;
	static public int INSERT = 2;
	static public int UPDATE = 3;
	static public int OVERWRITE = 4;

	/**
	 * Case-insensitive lookup that skips the empty entry at index 0. For example, "update" gives
	 * 3, and an unknown name gives 0, which matches no type constant.
	 */
	static public int getType(String name) {
		for (int i = 1; i < TYPES.length; i++) {
			if (TYPES[i].equalsIgnoreCase(name)) {
				return i;
			}
		}
		return 0;
	}
	/**
	 * Returns null for 0 and for any code outside the TYPES range.
	 */
	static public String getTypeName(int type) {
		if (type < 1 || type >= TYPES.length) {
			return null;
		} else {
			return TYPES[type];
		}
	}
	static public String[] TYPES = {
		"", "SELECT", "INSERT", "UPDATE", "OVERWRITE"
	};
	String name;
	DeclNode owner = null;

	int type;

	String sql = null;
	String rdbTable;
	Vector fields = null;
	Vector ids = null;
	Properties params = null;

	/**
	 * Constructor for SELECT clause.
	 *
	 * @param owner
	 *        the node to indicate the owner of this clause (<TABLES>)
	 * @param name
	 *        the name of this table declaration
	 * @param sql
	 *        the sql string
	 */
	public TableDecl(DeclNode owner, String name, String sql) {
		this(owner, name, sql, null);
	}

	/**
	 * Constructor for SELECT clause.
	 *
	 * @param owner
	 *        the node to indicate the owner of this clause (<TABLES>)
	 * @param name
	 *        the name of this table declaration
	 * @param sql
	 *        the sql string
	 */
	public TableDecl(DeclNode owner, String name, String sql, Properties params) {
		this.params = params;
		type = SELECT;
		this.owner = owner;
		this.name = name;
		this.sql = sql;
	}

	/**
	 * Constructor.
	 *
	 * @param owner
	 *        the node to indicate owner of this clause (<TABLES>)
	 * @param name
	 *        the name of this table declaration
	 * @param type
	 *        the type (INSERT, UPDATE or OVERWRITE)
	 * @param rdbTable
	 *        the name of the table copied to or from CSV file
	 * @param fields
	 *        the vector to keep selected fields of this table
	 * @param ids
	 *        the vector to keep the IDs of this table
	 */
	public TableDecl(DeclNode owner, String name, int type, String rdbTable, Vector fields, Vector ids) {
		this(owner, name, type, rdbTable, fields, ids, null);
	}

	/**
	 * Constructor.
	 *
	 * @param owner
	 *        the node to indicate owner of this clause (<TABLES>)
	 * @param name
	 *        the name of this table declaration
	 * @param type
	 *        the type (INSERT, UPDATE or OVERWRITE)
	 * @param rdbTable
	 *        the name of the table copied to or from CSV file
	 * @param fields
	 *        the vector to keep selected fields of this table
	 * @param ids
	 *        the vector to keep the IDs of this table
	 */
	public TableDecl(DeclNode owner, String name, int type, String rdbTable, Vector fields, Vector ids, Properties params) {
		// For SELECT, the table and field list are folded into sql and not kept, so getRdbTable
		// returns null and getFields and getIDs return empty arrays. For example, fields [a, b]
		// and table T give "SELECT a,b FROM T", and a null or empty list gives "SELECT * FROM T".
		this.type = type;
		this.owner = owner;
		this.name = name;
		this.params = params;
		if (type == SELECT) {
			if (fields == null || fields.size() <= 0) {
				sql = "SELECT * FROM " + rdbTable;
			} else {
				int n = fields.size();
				StringBuffer sb = new StringBuffer("SELECT ");
				for (int i = 0; i < n; i++) {
					sb.append(fields.elementAt(i));
					if (i < n - 1) {
						sb.append(',');
					}
				}
				sb.append(" FROM ");
				sb.append(rdbTable);
				sql = sb.toString();
			}
		} else {
			// The vectors are held as given, so later changes made by the caller show through
			// here.
			this.rdbTable = rdbTable;
			this.fields = fields;
			this.ids = ids;
			sql = null;
		}
	}

	public int getType() {
		return type;
	}

	public String getRdbTable() {
		return rdbTable;
	}

	/**
	 * Non-SELECT declarations have no sql and yield "".
	 */
	public String getSQL() {
		return (sql == null) ? "" : sql;
	}

	/**
	 * copyInto throws ArrayStoreException if any element is not a String.
	 */
	public String[] getFields() {
		if (fields != null) {
			String res[] = new String[fields.size()];
			fields.copyInto(res);
			return res;
		} else {
			return new String[0];
		}
	}


	public String[] getIDs() {
		if (ids != null) {
			String res[] = new String[ids.size()];
			ids.copyInto(res);
			return res;
		} else {
			return new String[0];
		}
	}

	// Implements DeclNode
	public DataTypeDecl getDataTypeDecl() {
		return null;
	}

	// Implements DeclNode
	public String getNodeName() {
		return name;
	}

	// Implements DeclNode
	public DeclNode getParentDecl() {
		return owner;
	}

	// Implements DeclNode
	public DeclNode getOwner() {
		return owner;
	}

	// Implements DeclNode
	public String getNodeTypeName() {
		return "TableDecl";
	}

	public int getNodeType() {
		return RdbSchema.TABLE_DECL;
	}

	public void setDataTypeDecl(DataTypeDecl dtDecl) {
		;
	}

	/**
	 * Appends the declaration body. For UPDATE with fields [a, b], table T and IDs [k], this gives
	 * "UPDATE a,b TO T BY k". INSERT never gets a BY clause, and no fields print as "*".
	 * TYPES[type] is indexed directly, so type must be one of the four constants.
	 */
	public void getSQLString(StringBuffer sb) {
		if (type == SELECT) {
			sb.append(sql);
		} else {
			sb.append(TYPES[type]);
			sb.append(' ');
			int n = (fields == null) ? 0 : fields.size();
			if (n == 0) {
				sb.append("*");
			} else {
				for (int i = 0; i < n; i++) {
					sb.append(fields.elementAt(i));
					if (i < n - 1) {
						sb.append(',');
					}
				}
			}
			sb.append(" TO ");
			sb.append(rdbTable);
			if (type == INSERT) {
				return;
			}
			n = (ids == null) ? 0 : ids.size();
			if (n != 0) {
				sb.append(" BY ");
				for (int i = 0; i < n; i++) {
					sb.append(ids.elementAt(i));
					if (i < n - 1) {
						sb.append(',');
					}
				}
			}
		}
	}

	/**
	 * The given properties are kept on this object even when a new declaration is returned.
	 */
	public TableDecl repleaceParameters(Properties params) {
		this.params = params;
		return repleaceParameters();
	}

	/**
	 * Returns this when there are no properties or nothing was substituted. Otherwise it returns a
	 * new declaration built from the substituted values.
	 */
	public TableDecl repleaceParameters() {
		if (params == null) {
			return this;
		}
		if (type == SELECT) {
			String sql = this.sql;
			// In SELECT text, every {%name%} is replaced by its property value, or dropped when
			// the property has none. For example, "SELECT * FROM {%t%}" with t=ORDERS becomes
			// "SELECT * FROM ORDERS".
			int startLength = PARAMETER_START.length();
			int endLength = PARAMETER_END.length();
			boolean hasparam = false;
			int startPos = sql.indexOf(PARAMETER_START);
			while (startPos >= 0) {
				int endPos = sql.indexOf(PARAMETER_END, (startPos + startLength));
				if (endPos > startPos) {
					String value = params.getValue(sql.substring(startPos + startLength, endPos));
					if (value != null) {
						sql = sql.substring(0, startPos) + value + sql.substring(endPos + endLength);
						hasparam = true;
						startPos = sql.indexOf(PARAMETER_START, startPos + value.length());
					} else {
						sql = sql.substring(0, startPos) + sql.substring(endPos + endLength);
						hasparam = true;
						startPos = sql.indexOf(PARAMETER_START, startPos);
					}
				} else {
					// A "{%" with no closing "%}" ends the scan and stays in the text.
					startPos = -1;
				}
			}
			if (hasparam) {
				return new TableDecl(owner, name, sql, params);
			} else {
				return this;
			}
		} else {
			// For other types, only a value that is wholly one placeholder is replaced, and an
			// unknown name is left as written. minLength, 4 here, stops a string such as "{%}"
			// from counting as both markers at once.
			int minLength = PARAMETER_START.length() + PARAMETER_END.length();
			String rdbTable = this.rdbTable;
			boolean hasparam = false;
			if (rdbTable.startsWith(PARAMETER_START) && rdbTable.endsWith(PARAMETER_END) && rdbTable.length() >= minLength) {
				String value = params.getValue(rdbTable.substring(PARAMETER_START.length(), rdbTable.length() - PARAMETER_END.length()));
				if (value != null) {
					rdbTable = value;
					hasparam = true;
				}
			}
			// Cloned so that substitution does not alter the vectors of this declaration.
			Vector fields = (this.fields == null) ? null : (Vector) this.fields.clone();
			if (fields != null) {
				int n = fields.size();
				for (int i = 0; i < n; i++) {
					String fd = (String) fields.elementAt(i);
					if (fd.startsWith(PARAMETER_START) && fd.endsWith(PARAMETER_END) && fd.length() >= minLength) {
						String value = params.getValue(fd.substring(PARAMETER_START.length(), fd.length() - PARAMETER_END.length()));
						if (value != null) {
							fields.setElementAt(value, i);
							hasparam = true;
						}
					}
				}
			}
			Vector ids = (this.ids == null) ? null : (Vector) this.ids.clone();
			if (ids != null) {
				int n = ids.size();
				for (int i = 0; i < n; i++) {
					String fd = (String) ids.elementAt(i);
					if (fd.startsWith(PARAMETER_START) && fd.endsWith(PARAMETER_END) && fd.length() >= minLength) {
						String value = params.getValue(fd.substring(PARAMETER_START.length(), fd.length() - PARAMETER_END.length()));
						if (value != null) {
							ids.setElementAt(value, i);
							hasparam = true;
						}
					}
				}
			}
			if (hasparam) {
				return new TableDecl(owner, name, type, rdbTable, fields, ids, params);
			} else {
				return this;
			}
		}
	}

	/**
	 * Returns this object as a string representation in single line in format which similar to XML notation:<br>
	 *
	 * <code>&lt;!TABLE <i>name</i> (<i>from</i> TO</code> table <code>BY <i>IDs</i>)&gt;</code>
	 *
	 * @return a string representation of this object
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer("<!TABLE ");
		sb.append(name);
		sb.append(" (");
		getSQLString(sb);
		sb.append(")>");
		return sb.toString();
	}

	private static String PARAMETER_START = "{%";
	private static String PARAMETER_END = "%}";
}
