/*
 * Turns clicks on a column header into sorting of the viewer by that column. The header listener
 * flips the table's sort column and direction and then installs or refreshes this comparator.
 * compare reads the direction back from the table on every call, so subclasses only supply an
 * ascending compareElements.
 */
package com.altevik.testgrader.ui.table;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Sorts the table by its column when the column header is clicked; a second click reverses the
 * order.
 */
public abstract class ColumnSorter extends ViewerComparator {

	public ColumnSorter(final TableViewerColumn column) {
		final TableViewer viewer = (TableViewer) column.getViewer();
		column.getColumn().addSelectionListener(new SelectionAdapter() {
			@Override
			public final void widgetSelected(SelectionEvent e) {
				Table table = viewer.getTable();
				TableColumn tc = column.getColumn();
				// Sorting is ascending unless this column is already the upward sort column, so
				// successive clicks alternate ascending, descending, ascending.
				boolean up = table.getSortColumn() != tc || table.getSortDirection() != SWT.UP;
				table.setSortColumn(tc);
				table.setSortDirection(up ? SWT.UP : SWT.DOWN);
				// The first click installs this comparator, which sorts the viewer. Later clicks
				// re-sort by refreshing, which applies the new direction.
				if (viewer.getComparator() == ColumnSorter.this) {
					viewer.refresh();
				} else {
					viewer.setComparator(ColumnSorter.this);
				}
			}
		});
	}

	@Override
	public final int compare(Viewer viewer, Object e1, Object e2) {
		int result = compareElements(viewer, e1, e2);
		// Negating the result for SWT.DOWN reverses the order without changing compareElements.
		return ((TableViewer) viewer).getTable().getSortDirection() == SWT.DOWN ? -result : result;
	}

	protected abstract int compareElements(Viewer viewer, Object e1, Object e2);
}
