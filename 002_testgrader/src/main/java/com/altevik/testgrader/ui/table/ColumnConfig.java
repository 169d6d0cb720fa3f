/*
 * Adds one sortable column to a JFace table viewer and acts as that column's label provider. The
 * constructor creates the column, appends its property to the viewer's column properties and
 * attaches a ColumnSorter that compares raw values. getText turns the same raw value into cell
 * text, and the colour getters pass through to an optional provider. The setters return this, so
 * they can be chained after construction.
 */
package com.altevik.testgrader.ui.table;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.TableColumn;

/**
 * A sortable table column and its labels: the text is the row's property value (or the
 * NumericColumn's value), formatted when a formatter is set, and the colours come from the colour
 * provider.
 */
public class ColumnConfig extends ColumnLabelProvider {
	private final TableViewerColumn viewerColumn;
	private final String property;
	/**
	 * When not null, this replaces the property lookup, and getValue boxes its int.
	 */
	private final NumericColumn numericColumn;
	/**
	 * Only applied to Number values; when null, getText falls back to toString.
	 */
	private ValueFormatter format;
	private IColorProvider colorProvider;

	/**
	 * Numeric columns are right-aligned, and they register the NumericColumn's property name as
	 * their column property.
	 */
	public ColumnConfig(TableViewer viewer, String title, NumericColumn numericColumn) {
		this(viewer, title, numericColumn.getPropertyName(), numericColumn, SWT.RIGHT);
	}

	/**
	 * numericColumn may be null; TableHelper.addColumn passes null, so those values come from the
	 * property path alone.
	 */
	ColumnConfig(TableViewer viewer, String title, String property, NumericColumn numericColumn, int alignment) {
		this.property = property;
		this.numericColumn = numericColumn;
		viewerColumn = new TableViewerColumn(viewer, SWT.NONE);
		viewerColumn.getColumn().setText(title);
		viewerColumn.getColumn().setAlignment(alignment);
		viewerColumn.setLabelProvider(this);
		// The column properties stay aligned with the columns, so a caller can trim both together.
		String[] props = (String[]) viewer.getColumnProperties();
		// ArrayUtils.add returns a new array with the property at the end. That index matches the
		// new column's index only while every earlier column, including TableHelper's hidden one,
		// has added its own entry.
		viewer.setColumnProperties(ArrayUtils.add(props == null ? new String[0] : props, property));
		// The sorter registers itself on the header's click listener, so nothing needs to hold a
		// reference to it.
		new ColumnSorter(viewerColumn) {
			@Override
			@SuppressWarnings({ "unchecked", "rawtypes" })
			protected final int compareElements(Viewer v, Object e1, Object e2) {
				Object v1 = getValue(e1);
				Object v2 = getValue(e2);
				// Comparing by double value lets mixed Number types sort correctly; for example
				// 2.5 sorts before Integer 3.
				if (v1 instanceof Number && v2 instanceof Number) {
					return Double.compare(((Number) v1).doubleValue(), ((Number) v2).doubleValue());
				}
				// Other Comparables are compared directly only when both values have the same
				// class. A null v1 or v2 falls through to the text comparison, where null shows as
				// "".
				if (v1 instanceof Comparable && v2 != null && v1.getClass() == v2.getClass()) {
					return ((Comparable) v1).compareTo(v2);
				}
				// This fallback compares the displayed text, so it is lexical: "10" sorts before
				// "9".
				return getText(e1).compareTo(getText(e2));
			}
		};
	}

	/**
	 * Boxing to Integer lets NumericColumn values reach the Number branches in the sorter and in
	 * getText.
	 */
	private Object getValue(Object element) {
		return numericColumn != null ? Integer.valueOf(numericColumn.getIntValue(element))
				: TableHelper.getValue(element, property);
	}

	@Override
	public String getText(Object element) {
		Object value = getValue(element);
		if (value == null) {
			return "";
		}
		if (format != null && value instanceof Number) {
			return format.format(((Number) value).doubleValue());
		}
		return value.toString();
	}

	/**
	 * Returning null keeps the table's default colours.
	 */
	@Override
	public Color getForeground(Object element) {
		return colorProvider == null ? null : colorProvider.getForeground(element);
	}

	@Override
	public Color getBackground(Object element) {
		return colorProvider == null ? null : colorProvider.getBackground(element);
	}

	public final ColumnConfig setAlignment(int alignment) {
		viewerColumn.getColumn().setAlignment(alignment);
		return this;
	}

	public final ColumnConfig setFormat(ValueFormatter format) {
		this.format = format;
		return this;
	}

	public final ColumnConfig setColorProvider(IColorProvider colorProvider) {
		this.colorProvider = colorProvider;
		return this;
	}

	public final TableColumn getTableColumn() {
		return viewerColumn.getColumn();
	}
}
