package com.belratia.msg.csv;

import com.belratia.common.lang.XData;
import com.belratia.msg.DocumentViewer;
import com.belratia.msg.MessageException;
import com.belratia.msg.TableDocument;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.SystemColor;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

import org.xml.sax.SAXException;

/**
 * Table viewer of CSV Documents.
 * 
 */

public class CsvDocumentViewer extends JTable implements DocumentViewer {
	//	The default font for the title.
	private Font defaultFont = null;
	//	The default background color.
	private Color defaultBackgroundColor = null;
	//  CSV Document
	private TableDocument tableDoc = null;
	//  Data model for the trable.
	private MyTableModel tableModel = null;
	private String msgname = null;
	private FontMetrics fm = null;

	/** default constructor */
	public CsvDocumentViewer() {
		try {
			// If the font cannot be created, the table's own font is used.
			defaultFont = new Font("Dialog", Font.PLAIN, 12);
		} catch (Exception e) {
			defaultFont = getFont();
		}
		defaultBackgroundColor = getBackground();
		// These metrics come from the same font the renderer sets, so the computed column widths
		// fit the drawn text.
		fm = getFontMetrics(defaultFont);
		// Reordering is off so that the view column index passed to the renderer matches the model
		// column used by getColType.
		getTableHeader().setReorderingAllowed(false);
	}

	/**
	 * Gets message format type "CSV".
	 */
	public String getMsgType() {
		return "CSV";
	}

	/**
	 * Gets message type name.
	 */
	public String getMsgName() {
		return msgname;
	}

	/**
	 * Gets GUI component.
	 */
	public Component getViewer() {
		return this;
	}

	/**
	 * Set TableDocument
	 * @throws SAXException if document is not TableDocument.
	 */
	public void setDocument(Object document) throws SAXException {
		// A null document shows the empty one-cell table.
		if (null == document) {
			initializeTable();
		} else
			if (document instanceof TableDocument) {
				// The same instance only gets laid out again. The model is kept.
				if (tableDoc == document) {
					reView();
				} else {
					tableDoc = (TableDocument) document;
					tableModel = new MyTableModel();
					if (null == tableDoc.getFieldMataData())
						initializeTable();
					else {
						setModel(tableModel);
						setTableCellRenderer();
						// Auto-resize is off so the preferred widths computed from the content are
						// kept instead of being squeezed to the view width.
						setAutoResizeMode(AUTO_RESIZE_OFF);
					}
				}
			} else {
				tableDoc = null;
				// The document is dropped, but the current model stays. The CANT_VIEW_DOC error
				// reports the class name and "CSV".
				MessageException.error(
					"CANT_VIEW_DOC",
					new Object[] { document.getClass().getName(), getMsgType()},
					null);
			}
	}

	/**
	 * Gets document   object.
	 * @return document object
	 */
	public Object getDocument() {
		return tableDoc;
	}

	/**
	 * cause the CsvDocument to be laid out and redisplayed.
	 */
	public void reView() {
		revalidate();
		ajustTableColWidth();
		repaint();
	}

	/** cause the CsvDocument to be laid out and redisplayed. */
	public void reView1() {
		// The model is rebuilt, so tableDoc must not be null here. Zero rows or zero columns show
		// the empty table instead.
		tableModel = new MyTableModel();
		if (tableDoc.getRows() == 0 || tableDoc.getCols() == 0) {
			initializeTable();
		} else {
			setModel(tableModel);
			setTableCellRenderer();
			setAutoResizeMode(AUTO_RESIZE_OFF);
		}
	}

	/** initialize empty table */
	private void initializeTable() {
		// With tableDoc null, every model call throws and falls back. The result is 1 column, 1
		// row, an empty header and the cell "No Document".
		tableDoc = null;
		tableModel = new MyTableModel();
		setModel(tableModel);

		DefaultTableColumnModel cmodel =
			(DefaultTableColumnModel) getColumnModel();
		// Column 0 always exists, because the fallback model reports one column.
		TableColumn column = cmodel.getColumn(0);

		column.setCellRenderer(new MyTableCellRenderer());
		// All columns are resized so that the single placeholder column fills the width.
		setAutoResizeMode(AUTO_RESIZE_ALL_COLUMNS);
	}

	/** set a cell renderer for each column. */
	private void setTableCellRenderer() {
		DefaultTableColumnModel cmodel =
			(DefaultTableColumnModel) getColumnModel();
		int columnNum = cmodel.getColumnCount();
		for (int i = 0; i < columnNum; i++) {
			TableColumn column = cmodel.getColumn(i);
			// The width is the widest of the header and the sampled cells, plus 20 pixels of
			// padding.
			column.setPreferredWidth(calculateColumnWidth(i) + 20);
			sizeColumnsToFit(-1);
			column.setCellRenderer(new MyTableCellRenderer());
		}
	}

	/** ajust the width of each column. */
	private void ajustTableColWidth() {
		DefaultTableColumnModel cmodel =
			(DefaultTableColumnModel) getColumnModel();
		int columnNum = cmodel.getColumnCount();
		for (int i = 0; i < columnNum; i++) {
			TableColumn column = cmodel.getColumn(i);
			column.setPreferredWidth(calculateColumnWidth(i) + 20);
			sizeColumnsToFit(-1);
		}
	}

	/**
	 * calcurate the width of the indexColumn.
	 * @return a max width of the indexColumn.
	 */
	private int calculateColumnWidth(int indexColumn) {
		int columnWidth = 0;
		String s = tableModel.getColumnName(indexColumn);
		int stringWidth =
			fm.charsWidth(s.toCharArray(), 0, s.length());
		columnWidth = stringWidth;
		int rows = tableModel.getRowCount();
		// Only the first two rows are measured, so wider values further down are clipped.
		if(rows > 2) {
			rows = 2;
		}
		for (int j = 0; j < rows; j++) {
			s = tableModel.getValueAt(j, indexColumn).toString();
			stringWidth = fm.charsWidth(s.toCharArray(), 0, s.length());
			if (stringWidth > columnWidth)
				columnWidth = stringWidth;
		}
		return columnWidth;
	}

	/**
	 * test of this class
	 */
	public static void main(String[] args) {
		CsvDocumentViewer csvDocViewer = new CsvDocumentViewer();

		JFrame testFrame = new JFrame();

		testFrame.setSize(new Dimension(400, 400));
		testFrame.getContentPane().setLayout(new BorderLayout());
		JScrollPane scrollPane = new JScrollPane();

		scrollPane.getViewport().add(csvDocViewer);

		testFrame.getContentPane().add(BorderLayout.CENTER, scrollPane);
		testFrame.setVisible(true);

		testFrame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent event) {
				// Closing the test window ends the JVM.
				System.exit(0);
			}
		});
	}

	/**
	 * Table model for CSV document.
	 */
	class MyTableModel extends AbstractTableModel {
		/** Defalt constructor */
		public MyTableModel() {
		}

		/** Gets count of columns. */
		public int getColumnCount() {
			// Any failure, including a null tableDoc, yields one column so the table can still be
			// drawn.
			try {
				return tableDoc.getCols();
			} catch (Exception e) {
				return 1;
			}
		}

		/** Gets count of rows. */
		public int getRowCount() {
			try {
				return tableDoc.getRows();
			} catch (Exception e) {
				return 1;
			}
		}
		
		/** get text value of the cell(row, col). */
		public Object getValueAt(int row, int col) {
			try {
				return tableDoc.formatValue(row, col);
			} catch (Exception e) {
				return "No Document";
			}
		}

		/** get text value of the column name. */
		public String getColumnName(int column) {
			try {
				return tableDoc.getColName(column);
			} catch (Exception e) {
				return "";
			}
		}

		/** test Cell Editable. */
		public boolean isCellEditable(int row, int col) {
			return false;
		}
	}

	/**
	* The class which draws a single table cell by rendering the Component 
	* returned by a call to getTableCellRendererComponent.
	*/
	class MyTableCellRenderer extends DefaultTableCellRenderer {

		/** returns a component which has been configured to display the specified value */
		public Component getTableCellRendererComponent(
			JTable table,
			Object value,
			boolean isSelected,
			boolean hasForcus,
			int row,
			int column) {
			// Set a font
			if (defaultFont != null) {
				setFont(defaultFont);
			}
			setForeground(new Color(102, 102, 153));
			// Set a background color
			if (isSelected) {
				setBackground(SystemColor.scrollbar);
			} else {
				setBackground(defaultBackgroundColor);
			}
			//	Set a text value.
			setValue(value);

			if (tableDoc != null) {
				// Column types 1 to 4 are right-aligned. Every other type, and the empty table, is
				// left-aligned.
				switch (tableDoc.getColType(column)) {
					case XData.XDATA_INT :
					case XData.XDATA_LONG :
					case XData.XDATA_FLOAT :
					case XData.XDATA_DOUBLE :
						//	Set right alignment
						setHorizontalAlignment(JLabel.RIGHT);
						break;
					default :
						//	Set left alignment
						setHorizontalAlignment(JLabel.LEFT);
				}
			} else {
				//	Set left alignment
				setHorizontalAlignment(JLabel.LEFT);
			}
			return this;
		}
	}

}
