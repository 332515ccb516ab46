package com.belratia.msg.rdb;

import com.belratia.msg.CacheTable;
import com.belratia.msg.TableDocument;

import java.util.Vector;

/**
 * The document of an RDB message: its tables, each a CacheTable under the name of its table
 * declaration, in the order they were put. Putting a table under a name already held replaces
 * that table in place.
 */
public class TableSetDocument {

    private Vector names = new Vector();

    private Vector tables = new Vector();

    public void putTable(String name, CacheTable table) {
        int k = names.indexOf(name);
        if (k >= 0) {
            tables.setElementAt(table, k);
        } else {
            names.addElement(name);
            tables.addElement(table);
        }
    }

    /**
     * The table of the given name, matched exactly, else ignoring case; null when there is none.
     */
    public TableDocument getTable(String name) {
        int k = names.indexOf(name);
        if (k < 0 && name != null) {
            for (int i = 0; i < names.size(); i++) {
                if (name.equalsIgnoreCase((String) names.elementAt(i))) {
                    k = i;
                    break;
                }
            }
        }
        return (k < 0) ? null : (TableDocument) tables.elementAt(k);
    }

    public TableDocument getTable(int index) {
        return (TableDocument) tables.elementAt(index);
    }

    public String getTableName(int index) {
        return (String) names.elementAt(index);
    }

    public TableDocument[] getTables() {
        TableDocument[] res = new TableDocument[tables.size()];
        tables.copyInto(res);
        return res;
    }

    public int size() {
        return tables.size();
    }
}
