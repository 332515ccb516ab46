/*
 * Pairs a METHOD-mode member tree for a class with a two-column table of parameter type names and
 * editable values. The split pane registers itself as the tree's selection listener. Each
 * selection rebuilds the shared tableData array from the chosen constructor or method and fires a
 * full refresh, so the inner MyTableModel always reads the current array. A non-void method gets
 * an extra first row for its return type, and array parameters start with "{}" as their value.
 * showDialog shows the whole pane in a dialog half the size of the owner frame.
 */
package com.belratia.common.gui;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Rectangle;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * メソッドのパラメーターを定義するクラス
 *
 */

public class JavaMethodDefiner extends JSplitPane
									implements ViewerContent,
												TreeSelectionListener {

	Class clazz;
	/**
	 * Column headers for type and value; their count sets the table's column count.
	 */
	static String[] tableHead = { "パラメータ型", "パラメータ値" };
	/**
	 * Replaced wholesale on each selection, never resized in place; MyTableModel reads this field
	 * directly.
	 */
	Object[][] tableData = new Object[0][2];

	JavaClassMemberViewer methodsViewer;
	JTable parametersList;

	public JavaMethodDefiner(Class clazz) {
		// false turns off continuous relayout while the divider is dragged.
		super(JSplitPane.VERTICAL_SPLIT, false);
		this.clazz = clazz;

		methodsViewer = new JavaClassMemberViewer(clazz, JavaClassMemberViewer.METHOD);
		methodsViewer.addTreeSelectionListener(this);

		TableModel dataModel = new MyTableModel();
		parametersList = new JTable(dataModel);
		TableColumnModel columnmodel = parametersList.getColumnModel();
		TableColumn column = columnmodel.getColumn(0);
		column.setPreferredWidth(160);
		parametersList.sizeColumnsToFit(1);
		parametersList.setColumnSelectionAllowed(false);

		JScrollPane sp = new JScrollPane(parametersList);

		setTopComponent(methodsViewer);
		setBottomComponent(sp);
		setDividerSize(2);
	}

	public Component getViewer() {
		return this;
	}

	public Object getSelectedObject() {
		return null;
	}

	public void valueChanged(TreeSelectionEvent e) {

		showAllParameters();
	}

	/**
	 * Reapplies a 50% divider each time bounds are set, so any resize re-centres the divider and
	 * discards a drag.
	 */
	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
		setDividerLocation(0.5);
	}

	/**
	 * 配列型は「要素型[]...」の形式で型名を返す
	 */
	private static String getTypeName(Class type) {

		// Counts dimensions by walking component types, e.g. int[][] has name "[[I" but is shown
		// as "int[][]"; non-array types use getName directly.
		if (type.isArray()) {
			try {
				Class cl = type;
				int dimensions = 0;
				while (cl.isArray()) {
					dimensions++;
					cl = cl.getComponentType();
				}
				StringBuffer sb = new StringBuffer();
				sb.append(cl.getName());
				for (int i = 0; i < dimensions; i++) {
					sb.append("[]");
				}
				return sb.toString();
			} catch (Throwable e) { /*FALLTHRU*/
			}
		}
		return type.getName();
	}
	
	/**
	 *  選択用ダイアログを取得する
	 */
	public String showDialog(Component parent) {

		Frame frame = GuiUtils.getFrame(parent);
		ViewerDialog dlg = new ViewerDialog( frame, this, true );

		Rectangle rect = frame.getBounds();
		// Half the owner frame's size, centred on it: a 1000x800 frame gives a 500x400 dialog at
		// offset 250,200.
		dlg.setSize(frame.getWidth()/2, frame.getHeight()/2);
		dlg.setLocation(	rect.x + (rect.width  - dlg.getWidth()) / 2, 
							rect.y + (rect.height - dlg.getHeight()) / 2);

		dlg.setVisible(true);

		// String.valueOf turns a null selection into the text "null" rather than null.
		return String.valueOf(dlg.getSelectedObject());

	}

	/////////[privateメソッド]///////////////////////////////////////////

	/**
	 * 選択中のメソッドの戻り値とパラメーターを表に表示する
	 */
	void showAllParameters() {

		Object method = methodsViewer.getSelectedObject();
		// With nothing selected the table is emptied.
		if (method==null) {
			clearAllParameters();
			return;
		}

		Class returnType = null;
		Class[] parameterTypes = null;
		// A root selection is the class-name String, neither Constructor nor Method, so
		// parameterTypes stays null and the table keeps its previous rows.
		if (method instanceof java.lang.reflect.Constructor) {
			parameterTypes = ((java.lang.reflect.Constructor)method).getParameterTypes();
		}
		else if (method instanceof java.lang.reflect.Method) {
			returnType = ((java.lang.reflect.Method)method).getReturnType();
			// void methods get no return-type row.
			if (returnType==Void.TYPE) {
				returnType = null;
			}
			parameterTypes = ((java.lang.reflect.Method)method).getParameterTypes();
		}
		if (parameterTypes==null) {
			return;
		}

		int n = parameterTypes.length;
		int k = 0;
		// k is the row offset, 0 without a return row and 1 with one; e.g. String f(int, long[])
		// yields rows "java.lang.String(戻り値)", "int", "long[]".
		if (returnType==null || returnType==Void.TYPE) {
			tableData = new Object[n][2];
		}
		else {
			k = 1;
			tableData = new Object[n+1][2];
			tableData[0][0] = getTypeName(returnType) + "(戻り値)";
			tableData[0][1] = "";
		}
	
		for (int i=0; i<n; i++) {
			String s = getTypeName(parameterTypes[i]);
			tableData[k+i][0] = s;
			// Array parameters start with "{}" as their value; all others start empty.
			if (s.endsWith("[]")) {
				tableData[k+i][1] = "{}";
			}
			else {
				tableData[k+i][1] = "";
			}
		}

		MyTableModel ts = (MyTableModel)parametersList.getModel();
		// A full data-changed event is needed because the row count may differ from before.
		ts.fireTableDataChanged();
	}

	void clearAllParameters() {

		tableData = new Object[0][2];

		MyTableModel ts = (MyTableModel)parametersList.getModel();
		ts.fireTableDataChanged();
	}
	
	
	//////[パラメーター表格のモデルクラス]/////////////////////////////////////////
	
	class MyTableModel extends AbstractTableModel {

		public int getColumnCount() {
			return tableHead.length;
		}
		public int getRowCount() {
			return tableData.length;
		}
		public Object getValueAt(int row, int col) {
			return tableData[row][col];
		}
		public String getColumnName(int column) {
			return tableHead[column];
		}
		public Class getColumnClass(int col) {
			// The column class comes from the first row's value, which is a String in both columns
			// as filled above.
			return getValueAt(0, col).getClass();
		}
		public boolean isCellEditable(int row, int col) {
			// Only the value column is editable; type names stay fixed.
			return col==1;
		}
		public void setValueAt(Object aValue, int row, int column) {
			tableData[row][column] = aValue;
			// Edits go straight into the current tableData, so they are lost when the next
			// selection replaces the array.
			fireTableChanged(new TableModelEvent(this, row, row, column));
		  }
	}
}
