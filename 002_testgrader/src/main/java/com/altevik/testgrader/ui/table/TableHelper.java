package com.altevik.testgrader.ui.table;

import com.google.common.collect.Range;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.apache.commons.jexl2.JexlEngine;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Adds columns to a table viewer. Each column shows a bean property of the row, named by a path
 * such as "source.shortName" or "bonusPoints[0]". The statics size, find and colour the columns of
 * any table.
 */
public class TableHelper {
	private static final JexlEngine jexl = new JexlEngine();
	private static final String HIGHLIGHTER = "highlighter";

	private final TableViewer viewer;
	private IColorProvider highlighter;

	public TableHelper(TableViewer viewer) {
		this.viewer = viewer;
	}

	static Object getValue(Object element, String property) {
		return jexl.getProperty(element, property);
	}

	/**
	 * Adds the hidden leading column. The first column of a table cannot be centred on every
	 * platform, so the visible columns start at index 1.
	 */
	public final void initialize() {
		TableColumn column = new TableColumn(viewer.getTable(), SWT.NONE);
		column.setWidth(0);
		column.setResizable(false);
		viewer.setColumnProperties(new String[] { "" });
	}

	public final void setHighlighter(IColorProvider highlighter) {
		this.highlighter = highlighter;
	}

	public final ColumnConfig addTextColumn(String title, String property) {
		return addColumn(title, property, SWT.LEFT);
	}

	public final ColumnConfig addNumberColumn(String title, String property) {
		return addColumn(title, property, SWT.RIGHT);
	}

	/**
	 * A right-aligned column of decimal numbers, by default with up to two fraction digits.
	 */
	public final ColumnConfig addFormattedColumn(String title, String property) {
		final DecimalFormat decimal = new DecimalFormat("0.##");
		return addNumberColumn(title, property).setFormat(value -> decimal.format(value));
	}

	/**
	 * A column of fractions shown as percentages, such as 0.256 as "25.6%".
	 */
	public final ColumnConfig addPercentColumn(String title, String property) {
		final NumberFormat percent = NumberFormat.getPercentInstance();
		percent.setMaximumFractionDigits(1);
		return addNumberColumn(title, property).setFormat(value -> percent.format(value));
	}

	private ColumnConfig addColumn(String title, String property, int alignment) {
		return new ColumnConfig(viewer, title, property, null, alignment).setColorProvider(highlighter);
	}

	public static TableColumn findColumn(Table table, String title) {
		for (TableColumn column : table.getColumns()) {
			if (column.getText().equals(title)) {
				return column;
			}
		}
		return null;
	}

	public static int findColumnIndex(Table table, String title) {
		TableColumn column = findColumn(table, title);
		return column == null ? -1 : table.indexOf(column);
	}

	public static void setColumnWidth(Table table, String title, int width) {
		TableColumn column = findColumn(table, title);
		if (column != null) {
			column.setWidth(width);
		}
	}

	/**
	 * Fits every resizable column to its content; the hidden leading column keeps its zero width.
	 */
	public static void packColumns(Table table) {
		for (TableColumn column : table.getColumns()) {
			if (column.getResizable()) {
				column.pack();
			}
		}
	}

	/**
	 * Fits the columns to their content but never makes one narrower than it is, except the last:
	 * it is fitted anew, then fills the free width again where configureTable was called.
	 */
	public static void layoutColumns(Table table) {
		TableColumn[] columns = table.getColumns();
		for (TableColumn column : columns) {
			if (column.getResizable()) {
				int width = column.getWidth();
				if (width == 0) {
					// After a column is removed GTK reports the others as 0 until it measures them
					// again, while SWT still holds their old width, so pack() to it would set nothing.
					column.setWidth(0);
				}
				column.pack();
				if (column != columns[columns.length - 1]) {
					column.setWidth(Math.max(width, column.getWidth()));
				}
			}
		}
		table.notifyListeners(SWT.Resize, new Event());
	}

	public static void applyColumnWidths(Table table, ColumnWidthHandler handler) {
		for (TableColumn column : table.getColumns()) {
			if (column.getResizable()) {
				column.pack();
				handler.resizeColumn(column, column.getWidth());
			}
		}
	}

	/**
	 * The height that shows the header and as many rows as the table holds, kept within the range.
	 */
	public static int computeHeight(Table table, Range<Integer> rows) {
		int count = Math.max(rows.lowerEndpoint(), Math.min(rows.upperEndpoint(), table.getItemCount()));
		return table.getHeaderHeight() + count * table.getItemHeight();
	}

	/**
	 * Lets the last column fill the width the other columns leave free, now and on every resize.
	 */
	public static void configureTable(final Table table) {
		Listener fillLastColumn = new Listener() {
			@Override
			public final void handleEvent(Event event) {
				int count = table.getColumnCount();
				if (count == 0) {
					return;
				}
				int free = table.getClientArea().width;
				for (int i = 0; i < count - 1; i++) {
					free -= table.getColumn(i).getWidth();
				}
				TableColumn last = table.getColumn(count - 1);
				if (free > last.getWidth()) {
					last.setWidth(free);
				}
			}
		};
		table.addListener(SWT.Resize, fillLastColumn);
		fillLastColumn.handleEvent(null);
	}

	/**
	 * A double click or Enter on a review row toggles its check mark, as a click on the box does.
	 */
	public static void applyReviewDefaults(final Table table) {
		table.addListener(SWT.DefaultSelection, new Listener() {
			@Override
			public final void handleEvent(Event event) {
				TableItem item = (TableItem) event.item;
				item.setChecked(!item.getChecked());
				Event check = new Event();
				check.item = item;
				check.detail = SWT.CHECK;
				table.notifyListeners(SWT.Selection, check);
			}
		});
	}

	/**
	 * Paints the whole row, image cells included, in the provider's colours. Installing again
	 * replaces the provider.
	 */
	public static void installHighlighter(final Table table, ColorProvider provider) {
		boolean installed = table.getData(HIGHLIGHTER) != null;
		table.setData(HIGHLIGHTER, provider);
		if (installed) {
			return;
		}
		table.addListener(SWT.EraseItem, new Listener() {
			@Override
			public final void handleEvent(Event event) {
				if ((event.detail & SWT.SELECTED) != 0) {
					return;
				}
				ColorProvider provider = (ColorProvider) table.getData(HIGHLIGHTER);
				Object element = event.item.getData();
				Color background = provider.getBackground(element);
				if (background != null) {
					Color foreground = provider.getForeground(element);
					if (foreground != null) {
						event.gc.setForeground(foreground);
					}
					event.gc.setBackground(background);
					event.gc.fillRectangle(event.x, event.y, event.width, event.height);
					event.detail &= ~SWT.BACKGROUND;
				}
			}
		});
	}
}
