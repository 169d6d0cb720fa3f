/*
 * Process-wide singleton that remembers answer-grid column widths for each table shape.
 * restoreColumnWidths keys a table by its row count and every column header. A known key gets its
 * stored widths back; a new one is autofitted by fitColumnsToContent, adjusted by
 * fitAnswerColumns, and then cached.
 */
package com.altevik.testgrader.ui.loadsheets.edit;

import com.google.common.collect.Maps;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

import com.altevik.testgrader.ui.app.AppInfo;

public final class TableLayoutCache {
	private static TableLayoutCache instance = new TableLayoutCache();

	public static TableLayoutCache getInstance() { return instance; }

	private Map<String, int[]> widthsByHeader = Maps.newHashMap();

	private TableLayoutCache() {
	}

	/**
	 * For example, 20 rows with the headers '', '#', 'a', 'b', 'X' give the key 20$$$;#;a;b;X;.
	 * The key has one ';' per column, so a stored array always matches the column count that
	 * applyWidths walks. Null tables and tables without columns are ignored.
	 */
	public final void restoreColumnWidths( Table table, int buttonWidth ) {
		String key = null;
		if ( table != null && table.getColumnCount() != 0 ) {
			StringBuilder b = new StringBuilder();
			b.append( table.getItemCount() ).append( "$$$" );
			for( TableColumn c : table.getColumns() ) {
				b.append( c.getText() ).append( ';' );
			}
			key = b.toString();
		}
		if ( key == null ) return;

		int[] widths = widthsByHeader.get( key );
		if ( widths != null ) {
			applyWidths( table, widths );
		} else {
			fitColumnsToContent( table );
			fitAnswerColumns( table, buttonWidth );
			widthsByHeader.put( key, captureWidths( table ) );
		}
	}

	private static int[] captureWidths( Table table ) {
		TableColumn[] columns = table.getColumns();
		int[] widths = new int[columns.length];
		for( int i = 0; i < columns.length; i++ ) {
			widths[i] = columns[i].getWidth();
		}
		return widths;
	}

	private static void applyWidths( Table table, int[] widths ) {
		TableColumn[] columns = table.getColumns();
		for( int i = 0; i < columns.length; i++ ) {
			TableColumn column = columns[i];
			column.setWidth( widths[i] );
		}
	}

	/**
	 * Columns with blank headers get width 0. Columns headed a to e, X or the bullet take the
	 * width of the first such column packed in this call, so all choice columns share one width.
	 * Any other header, such as #, is packed every time.
	 */
	private static void fitColumnsToContent( Table table ) {
		ColumnWidthStore columnWidthStore = new ColumnWidthStore();

		table.setRedraw( false );
		TableColumn[] columns = table.getColumns();

		COLUMN_LOOP: for( int lc = 0; lc < columns.length; lc++ ) {
			TableColumn column = columns[lc];
			String lt = column.getText();
			if ( StringUtils.isBlank( column.getText() ) ) {
				column.setWidth( 0 );
				continue COLUMN_LOOP;
			}
			Integer configWidth = columnWidthStore.getWidth2( lt );

			if ( configWidth != null ) {
				column.setWidth( configWidth.intValue() );
				continue COLUMN_LOOP;
			}

			column.pack();
			columnWidthStore.setWidth2( lt, column.getWidth() );
		}

		table.setRedraw( true );
	}

	private static void fitAnswerColumns( Table table, int buttonWidth ) {
		// Only on Mac, X columns widen to the button width plus 3 and # columns to the font width
		// of 999 plus 2; neither ever shrinks.
		if ( !AppInfo.isMac() ) return;
		table.setRedraw( false );
		GC gc = new GC( table );
		gc.setFont( table.getFont() );
		int markColumnWidth = gc.stringExtent( "999" ).x + 2;
		gc.dispose();
		TableColumn[] columns;
		int i = ( columns = table.getColumns()).length;
		for( int j = 0; j < i; j++ ) {
			TableColumn column = columns[j];
			String t = column.getText();
			if ( "X".equals( t ) && buttonWidth + 3 > column.getWidth() ) {
				column.setWidth( buttonWidth + 3 );
			} else if ( "#".equals( t ) && markColumnWidth > column.getWidth() ) {
				column.setWidth( markColumnWidth );
			}
		}
		table.setRedraw( true );
	}

	/**
	 * Holds widths for one fitting pass: a to e share one slot, while X and the bullet each have
	 * their own. Null means not yet measured, and other headers are neither read nor stored.
	 */
	static final class ColumnWidthStore {
		private Integer questionWidth;
		private Integer markWidth;
		private Integer separatorWidth;

		final Integer getWidth2( String colHeader ) {
			switch( colHeader ){
				case "a":
				case "b":
				case "c":
				case "d":
				case "e":
					return questionWidth;
				case "X":
					return markWidth;
				case "\u2022":
					return separatorWidth;
				default:
					return null;
			}
		}

		final void setWidth2( String colHeader, int theWidth ) {
			switch( colHeader ){
				case "a":
				case "b":
				case "c":
				case "d":
				case "e":
					questionWidth = theWidth;
					break;
				case "X":
					markWidth = theWidth;
					break;
				case "\u2022":
					separatorWidth = theWidth;
					break;
			}
		}
	}
}
