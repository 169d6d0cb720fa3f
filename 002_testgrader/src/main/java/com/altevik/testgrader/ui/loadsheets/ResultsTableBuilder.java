/*
 * Builds the columns of the answer-sheet results table on an existing TableViewer. It installs a
 * highlight colour provider that the skipped column also uses, then adds text and number columns
 * through TableHelper and two image columns that draw each sheet's id boxes and name. The image
 * columns get their own sorters, one comparing ids and one comparing student names. Columns appear
 * on screen in the order of the add calls in build.
 */
package com.altevik.testgrader.ui.loadsheets;

import com.altevik.testgrader.model.FieldKind;
import com.altevik.testgrader.model.GradedSheet;
import com.altevik.testgrader.model.ScaledImage;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.ui.table.ColumnSorter;
import com.altevik.testgrader.ui.table.RowFilter;
import com.altevik.testgrader.ui.table.TableHelper;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableColumn;

public final class ResultsTableBuilder {

	private TableViewer tableViewer;
	
	public ResultsTableBuilder(TableViewer tableViewer) {
		this.tableViewer = tableViewer;
	}

	public final void build() {
		TableHelper helper = new TableHelper(tableViewer);

		Display display = tableViewer.getTable().getDisplay();

		// Tells the highlighter how to get a GradedSheet from a table element; every row element
		// is cast directly to GradedSheet.
		RowFilter filter = new RowFilter() {

			@Override
			public final GradedSheet asRow(Object element) {
				return (GradedSheet)element;
			}
		};

		HighlightColorProvider highlighter = new HighlightColorProvider(display, filter);

		helper.setHighlighter(highlighter);

		TableHelper.installHighlighter(tableViewer.getTable(),highlighter.getHighlighter());

		// The highlighter is set before this call, and the columns are added after it.
		helper.initialize();

		String colName = "id";

		helper.addTextColumn("id", colName);
		TableViewerColumn idColumn = createImageColumn(FieldKind.IdBoxes);
		
		// The sorter attaches itself to the column in its constructor, so the instance needs no
		// variable.
		new ColumnSorter(idColumn) {
			@Override
			protected final int compareElements(Viewer viewer, Object e1, Object e2) {
				GradedSheet s1 = (GradedSheet)e1;
				GradedSheet s2 = (GradedSheet)e2;
				return s1.getId().compareTo(s2.getId());
			}			
		};
		
		helper.addNumberColumn("# Completed", "numberOfCompletedQuestions");
		LoadSheetColumns.addSkippedColumn(tableViewer, highlighter);
		helper.addTextColumn("Student Name", "studentName");
		
		TableViewerColumn nameColumn = createImageColumn(FieldKind.StudentName);
		
		new ColumnSorter(nameColumn) {
			@Override
			protected final int compareElements(Viewer viewer, Object e1, Object e2) {
				GradedSheet s1 = (GradedSheet)e1;
				GradedSheet s2 = (GradedSheet)e2;
				return s1.getStudentName().compareTo(s2.getStudentName());
			}			
		};
		
		helper.addTextColumn("Orig Source", "source.shortName");
		helper.addTextColumn("Error", "errorDescr");	
	}
	
	/**
	 * Creates a left-aligned column whose cells show the scaled field image for the given kind and
	 * no text. The column's width and title come from that kind's ImageColumnSpec.
	 */
	private TableViewerColumn createImageColumn(final FieldKind fieldKind) {
		final ImageColumnSpec spec = ImageColumnSpecs.getInstance().getSpec(fieldKind);

		final Display display = tableViewer.getTable().getDisplay();

		TableViewerColumn col = new TableViewerColumn(tableViewer, SWT.NONE);

		col.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public final String getText(Object element) {
				// Returning null leaves the cell text empty, so only the image is drawn.
				return null;
			}

			@Override
			public final Image getImage(Object element) {
				GradedSheet sheet = (GradedSheet)element;
				// The spec's sort index is passed through as an argument; a null result leaves the
				// cell without an image.
				ScaledImage img = ExamUtils.getFieldImageScaled(sheet, fieldKind, spec.getSortIndex(), display);

				if (img != null) {
					return img.getImage();
				}

				return null;
			}
		});

		TableColumn c = col.getColumn();
		// The width is recomputed from millimetres on each build, using this table's display.
		c.setWidth(spec.getWidthInPixels(display));
		c.setText(spec.getColTitle());
		c.setAlignment(SWT.LEFT);

		return col;
	}
}
