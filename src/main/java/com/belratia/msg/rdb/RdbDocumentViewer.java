package com.belratia.msg.rdb;

import com.belratia.common.lang.XData;
import com.belratia.msg.DocumentViewer;
import com.belratia.msg.MessageException;
import com.belratia.msg.TableDocument;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

import org.xml.sax.SAXException;

/**
 * Class for viewing RDB documents
 * 
 */
public
class RdbDocumentViewer extends		JTabbedPane
							implements	DocumentViewer
{
	private	TableSetDocument	tableSet    = null;
	private String				msgname		= null;
	private	Hashtable			myTables	= new Hashtable();
	
	/**
	 * Constructs RdbDcoumentViewer object. 
	 */
	public RdbDocumentViewer() {
		// Tabs are placed along the bottom edge, one per table in the set.
		super( JTabbedPane.BOTTOM );
	}

	/**
	 * Gets the type of message that object can read.
	 *
	 * @return    It always returns "RDB"
	 */
	public
	String getMsgType() {
		return "RDB";
	}
	
	/**
	 * Gets the name of message that object just read.
	 *
	 * @return      name of the message
	 */
	public
	String getMsgName() {
		return msgname;
	}
	
	/**
	 * Gets the viewer component to display RDB document.
	 *
	 * @return      viewer component
	 */
	public
	Component getViewer() {
		return this;
	}
	
	/**
	 * Sets a TableSetDocument object to display.
	 *
	 * @param  document      document object
	 */
	public
	void setDocument( Object document ) throws SAXException {
		if( document == null ) {
			initializeTable();
		} else if( document instanceof TableSetDocument ) { 
			// Setting the same document object again only refreshes column widths and keeps the
			// existing tabs and tables.
			if( tableSet == document ) {
				reView();
				return;
			}
			// Tabs and the name-to-table map are cleared together so that reView() only reaches
			// tables that are shown.
			removeAll();
			myTables.clear();
			tableSet = (TableSetDocument)document;
			int n = tableSet.size();
			for( int i = 0; i < n; i++ ) {
				String tableName = tableSet.getTableName( i );
				// A name with no table behind it is skipped and gets no tab.
				if( tableSet.getTable( tableName ) == null )
					continue;
				MyTable rdbTable = new MyTable();
				rdbTable.setDocument( tableSet.getTable( i ) );
				JScrollPane scrollPane =
					new JScrollPane( rdbTable ) {
						// Forced opaque so the white background set below is actually painted
						// behind short tables.
						public boolean isOpaque() {
							return true;
						}
				};
				scrollPane.setBackground( Color.white );
				addTab( tableName, scrollPane );
				this.setOpaque( true );
				// Keyed by tab name, so a repeated name replaces the earlier entry and reView()
				// reaches only the last table with that name.
				myTables.put( tableName, rdbTable );
			}
		} else {
			// Any other document type clears the held set but leaves the current tabs on screen.
			tableSet = null;
			MessageException.error(
				"CANT_VIEW_DOC",
				new Object[] { document.getClass().getName(), getMsgType() }, null );
		}
		
	}

	/**
	 * Gets a set of table document
	 *
	 * @return		set of table document
	 */
	public
	Object getDocument() {
		return tableSet;
	}

	/**
	 * Updates displaying document
	 */
	public
	void reView() {
		Enumeration elems = myTables.elements();
		while( elems.hasMoreElements() ) {
			MyTable rdbTable = (MyTable)elems.nextElement(); 
			rdbTable.revalidate();
		    // Passing false recomputes widths but keeps the renderers installed when the document
		    // was set.
		    rdbTable.setTableCellRenderer( false );
		    rdbTable.repaint();
		}
	}

	private
	void initializeTable() {
		tableSet = null;
		this.removeAll();
		// Placeholder tab shown when no document is set.
		this.add( "No Document", new JPanel() );
	}

	private
	Dimension getParentPaneSize() {
		try {
			// Expects the grandparent to be a JScrollPane; a missing parent or any other type
			// yields null. As a side effect, both scroll bars of that pane are turned off.
			JScrollPane parentPane = (JScrollPane)getParent().getParent();
			parentPane.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_NEVER );
			parentPane.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
			return parentPane.getSize();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Class to display a table document
	 */
	static
	class MyTable extends JTable
	{
		private	TableDocument		tableDoc   			= null;
		private	MyTableModel		tableModel			= null;
		private	Font				defaultFont			= null;
		private Color				defaultBackgroundColor	= null;
		private String 				msgname				= null;
		private FontMetrics			fm             		= null;
		
		/**
		 * Constructs MyTable object. 
		 */
		public MyTable() {
			try {
				defaultFont = new Font( "Dialog", Font.PLAIN, 12 );
			} catch( Exception e ) {
			}
			// Captured once here; unselected cells are always painted with this colour.
			defaultBackgroundColor = getBackground();
			fm = getFontMetrics( defaultFont );
			// Reordering is off because the renderer looks up the column type by view index, which
			// only matches the model while columns stay in place.
			getTableHeader().setReorderingAllowed( false );
		}

		/**
		 * Processes a mouse event.
		 *
		 * @param  e      an AWT mouse event.
		 */
		protected
		void processMouseEvent( MouseEvent e ) {
			super.processMouseEvent( e );
			// Only presses are passed on to the enclosing viewer; other events reach the table
			// alone.
			if( e.getID() != MouseEvent.MOUSE_PRESSED )
				return;
			Component c = getParent();
			while( c != null ) {
				if( !( c instanceof RdbDocumentViewer ) ) {
					c = c.getParent();
					continue;
				}
				Component c1 = e.getComponent();
				Point p1 = c.getLocationOnScreen();
				Point p2 = c1.getLocationOnScreen();
				Point p = e.getPoint();
				// Shifts the point from table to viewer coordinates, e.g. viewer at screen
				// (100,50), table at (110,80), press at (5,5) gives (15,35).
				p.translate( p2.x - p1.x, p2.y - p1.y );
				MouseEvent e1 = new MouseEvent(
					c, e.getID(), e.getWhen(), e.getModifiers(), 
					p.x, p.y, e.getClickCount(), 
					e.isPopupTrigger() );
				c.dispatchEvent( e1 );
				break;
			}
		}
			
		/**
		 * Sets a table document to draw.
		 *
		 * @param  tableDoc      table document to display
		 */
		public
		void setDocument( TableDocument tableDoc ) throws SAXException {
			// A null document is ignored and the previous model stays shown.
			if( tableDoc == null )
				return;
			this.tableDoc = tableDoc;
			// The model reads the enclosing table's current document, and setModel rebuilds the
			// columns, so renderers must be set after it.
			tableModel = new MyTableModel();
			if( tableDoc.getRows() == 0 || tableDoc.getCols() == 0 ) {
				setModel( tableModel );
				setTableCellRenderer( true );
				setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
			} else {
				setModel( tableModel );
				setTableCellRenderer( true );
				setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
			}
		}
	
		/**
		 * Each preferred width is the widest of the header and sampled cells plus 20 px, e.g.
		 * header 40, cells 55 and 30 give 75.
		 */
		void setTableCellRenderer( boolean set ) {
			DefaultTableColumnModel cmodel =
				(DefaultTableColumnModel)getColumnModel();
			int columnNum = cmodel.getColumnCount();
			for( int i = 0; i < columnNum; i++ ) {
				TableColumn column = cmodel.getColumn( i );
				column.setPreferredWidth(
					calculateColumnWidth( i ) + 20 );
				sizeColumnsToFit( -1 );
				if( set == true )
					column.setCellRenderer( new MyTableCellRenderer() );
			}
		}
		
		private
		int calculateColumnWidth( int indexColumn ) {
			int columnWidth = 0;
			String s = String.valueOf( tableModel.getColumnName( indexColumn ) );
			int stringWidth = 0;
			stringWidth = fm.charsWidth( s.toCharArray(), 0, s.length() );
			columnWidth = stringWidth;
			int rows = tableModel.getRowCount();
			// Only the first two rows are measured, so wider values further down are not accounted
			// for.
			if( rows > 2 )
				rows = 2;
			for( int j = 0; j < rows; j++ ) {
				s = String.valueOf( tableModel.getValueAt( j, indexColumn ) );
				stringWidth = fm.charsWidth( s.toCharArray(), 0, s.length() );
				if( stringWidth > columnWidth )
					columnWidth = stringWidth;
			}
			return columnWidth;
		}
		
		/**
		 * TableModel class 
		 */
		class MyTableModel extends AbstractTableModel
		{
			public
			MyTableModel() {
			}
			
			/**
			 * Gets column count.
			 *
			 * @return      column count
			 */
			public
			int getColumnCount() {
				// If the document cannot be read, the model reports one row and one column, so a
				// single "No Document" cell is shown.
				try {
					return tableDoc.getCols();
				} catch (Exception e) {
					return 1;
				}
			}

			/**
			 * Gets row count.
			 *
			 * @return      row count
			 */
			public
			int getRowCount() {
				try {
					return tableDoc.getRows();
				} catch (Exception e) {
					return 1;
				}
			}
			
			/**
			 * Gets a object of appointed position
			 *
			 * @param  row       row number
			 * @param  col       column number
			 * @return           object of cell 
			 */
			public
			Object getValueAt( int row, int col ) {
				try {
					return tableDoc.formatValue( row, col );
				} catch (Exception e) {
					return "No Document";
				}
			}

			/**
			 * Gets a column name
			 *
			 * @param  column    column number
			 * @return           column name 
			 */
			public
			String getColumnName( int column ) {
				try {
					return tableDoc.getColName( column );
				} catch (Exception e) {
					return "";
				}
			}
			
			/**
			 * Whether the cell is editable or not
			 *
			 * @param  row       row number
			 * @param  col       column number
			 * @return true if it can be edited, otherwise returns false
			 */
			public
			boolean isCellEditable( int row, int col ) {
				return false;
			}
		}
		
		/**
		 * TableCellRenderer class 
		 */
		class MyTableCellRenderer extends DefaultTableCellRenderer
		{
			/**
			 * One renderer instance paints every cell of its column, so font, colours and
			 * alignment are reset on each call.
			 */
			public
			Component getTableCellRendererComponent(
					JTable table, Object value, boolean isSelected,
					boolean hasForcus, int row, int column )
			{
				if( defaultFont != null )
					setFont( defaultFont );
				setForeground( new Color( 102, 102, 153 ) );
				if( isSelected == true )
					setBackground( SystemColor.scrollbar ); 
				else
					setBackground( defaultBackgroundColor ); 
				setValue( value );
				if( tableDoc != null ) {
					// column types 1-4 are right aligned
					switch( tableDoc.getColType( column ) ) {
						case XData.XDATA_INT:
						case XData.XDATA_LONG:
						case XData.XDATA_FLOAT:
						case XData.XDATA_DOUBLE:
							setHorizontalAlignment( DefaultTableCellRenderer.RIGHT );
							break;
						default:
							setHorizontalAlignment( DefaultTableCellRenderer.LEFT );
					}
				} else {
					setHorizontalAlignment( DefaultTableCellRenderer.LEFT );
				}
				return this;
			}
		
		}
	}
}
