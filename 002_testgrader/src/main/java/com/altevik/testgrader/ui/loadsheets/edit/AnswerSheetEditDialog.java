/*
 * Modal dialog for correcting one graded answer sheet. It has a header with the student id combo,
 * the name field and scanned previews, then an optional checklist of review errors, then a grid of
 * answer choices split into side-by-side groups. createDialogArea builds these three parts in that
 * order. The review table is created only when there are errors, so answerTable may stay null and
 * every method that uses it checks first. Review check marks and answer rows are kept in step
 * through the table's Selection listener, syncQuestionState and refreshRow. On OK, saveAndValidate
 * writes the id, name and answers into the sheet and calls the save callback; only then are check
 * marks and the skip-count error written back.
 */
package com.altevik.testgrader.ui.loadsheets.edit;

import com.google.common.eventbus.EventBus;
import com.altevik.testgrader.model.AnswerSheet;
import com.altevik.testgrader.model.AnswerSheetDefinition;
import com.altevik.testgrader.model.AnswerSheetError;
import com.altevik.testgrader.model.FieldKind;
import com.altevik.testgrader.model.GradedSheet;
import com.altevik.testgrader.model.SheetLocationKind;
import com.altevik.testgrader.model.TestModel;
import com.altevik.testgrader.layout.TableLayouts;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.omr.Dpi;
import com.altevik.testgrader.ui.FormDataBuilder;
import com.altevik.testgrader.ui.FormLayoutBuilder;
import com.altevik.testgrader.ui.MainWindow;
import com.altevik.testgrader.ui.UiIOException;
import com.altevik.testgrader.ui.cursor.BusyCursor;
import com.altevik.testgrader.ui.dialog.MessageDialog2;
import com.altevik.testgrader.ui.table.TableHelper;
import com.altevik.testgrader.ui.lookup.AnswerTableRow;
import com.altevik.testgrader.ui.app.time.ClockCheck;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnswerSheetEditDialog extends TrayDialog {
	private static final Logger log = LoggerFactory.getLogger(AnswerSheetEditDialog.class);
	private final EditTableResources images;

	private final GradedSheet sheet;

	/**
	 * Called by saveAndValidate to persist the sheet; when null, saving simply succeeds.
	 */
	private final AnswerSheetIdValidator saveCallback;

	private Combo idCombo;

	private Text nameText;

	/**
	 * Created in createAnswerTable; it shows the skip count in the text beside the Answers label
	 * and is read by syncQuestionState and okPressed.
	 */
	private SkippedCounter skipCounter;

	/**
	 * Holds the answer items, indexed by question, and the grid rows that feed the table viewer.
	 */
	private final AnswerTableModel rowModel;

	private final AnswerSheetDefinition answerKey;

	private final TestModel settings;

	/**
	 * Check-box table of review errors; stays null when the sheet has nothing to review.
	 */
	private Table answerTable;

	private TableViewer viewer;

	private final BusyCursor createListener;

	/**
	 * Width of the last clear-row button packed, passed to the width cache so X columns can fit
	 * it; stays 0 if no button was made.
	 */
	private int buttonWidth;

	/**
	 * Bus shared only by this dialog's row model and skip counter.
	 */
	private final EventBus eventBus = new EventBus("Edit Table");

	private Control idControl;

	private Control nameControl;

	private String title;

	/**
	 * Supplies the extra button-bar controls and the AnswerSheet returned by getAnswerSheet.
	 */
	private final SheetEditPanel saveHandler;

	public AnswerSheetEditDialog( Shell parentShell, String title, GradedSheet sheet,
	        AnswerSheetIdValidator onSave, AnswerSheetDefinition answerKey, TestModel settings,
	        SourceFileLocator fileLocator, BusyCursor createListener ) {
		super( parentShell );
		setBlockOnOpen( true );
		this.images = EditTableResources.getInstance( parentShell );
		this.title = title;
		this.sheet = sheet;
		this.settings = settings;
		this.answerKey = answerKey;
		this.createListener = createListener;
		// The predicate accepts only question indices below the key's question count, and the rows
		// per answer table come from the layout chosen for this key and sheet.
		rowModel = new AnswerTableModel( settings, sheet,
		        input -> input.intValue() < answerKey.getNumberOfQuestions(), TableLayouts.getLayout( answerKey, sheet ).getRowsPerAnswerTable(), eventBus );
		this.saveCallback = onSave;
		saveHandler = new SheetEditPanel( this, sheet, fileLocator );
	}

	@Override
	public void create() {
		super.create();
		// The cursor object passed in is restored only after super.create has built the shell and
		// its contents.
		createListener.restore();
	}

	/**
	 * Called after an answer changes. Every review error tied to this question is marked reviewed
	 * and its grid row is redrawn. The skip-count error, if listed, gets fresh text and is checked
	 * only when the current count equals the allowed count. Nothing happens without a review
	 * table.
	 */
	public final void syncQuestionState( int questionIndex ) {
		if ( answerTable == null ) return;
		for( TableItem item : answerTable.getItems() ) {
			AnswerSheetError error = ( AnswerSheetError ) item.getData();
			if ( error.getId().getKind() == SheetLocationKind.AnswerTable ) {
				int no = error.getRow();
				if ( no == questionIndex && !item.getChecked() ) {
					item.setChecked( true );
					refreshRow( questionIndex );
				}
			} else if ( error.getType() == AnswerSheetError.ErrorType.NumSkips && skipCounter != null ) {
				int numErrorsSeen = skipCounter.getSkipCount();
				int numErrorsAllowed = ExamUtils.allowedSkips( settings, sheet );
				item.setText( ExamUtils.skipMessage( numErrorsSeen, numErrorsAllowed ) );
				item.setChecked( numErrorsSeen == numErrorsAllowed );
			}
		}
	}

	/**
	 * Returns UNCHECKED as soon as any review error for the question is unchecked. Returns CHECKED
	 * when at least one such error exists and all of them are checked. Returns UNSET when none
	 * exist or there is no review table.
	 */
	public final int answerStatus( int questionIndex ) {
		if ( answerTable == null ) return ReviewState.UNSET;
		int status = ReviewState.UNSET;
		for( TableItem item : answerTable.getItems() ) {
			AnswerSheetError error = ( AnswerSheetError ) item.getData();
			if ( error.getId().getKind() == SheetLocationKind.AnswerTable ) {
				int no = error.getRow();
				if ( no == questionIndex ) {
					if ( !item.getChecked() ) return ReviewState.UNCHECKED;
					status = ReviewState.CHECKED;
				}
			}
		}
		return status;
	}

	public final AnswerSheetDefinition getAnswerKey() {
		return answerKey;
	}

	public final AnswerSheet getAnswerSheet() {
		return saveHandler.getSavedSheet();
	}

	@Override
	protected void okPressed() {
		// A failed save keeps the dialog open and leaves error states untouched.
		if ( !saveAndValidate( sheet ) ) return;
		if ( answerTable != null ) {
			// Items hold the same error objects as the sheet's list, apart from a recomputed skip
			// error, so this writes the reviewer's check marks back into the sheet.
			for( TableItem item : answerTable.getItems() ) {
				AnswerSheetError error = ( AnswerSheetError ) item.getData();
				boolean checked = item.getChecked();
				error.setChecked( checked );
			}
		}

		List<AnswerSheetError> existingErrors = sheet.getErrors();

		int allowableSkips = ExamUtils.allowedSkips( settings, sheet );
		// skipCounter is set by createAnswerTable, which createDialogArea runs before OK can be
		// pressed.
		boolean hasCorrectTotal = ( skipCounter.getSkipCount() == allowableSkips );
		AnswerSheetError skipErrorObj = ExamUtils.findNumSkipsError( existingErrors );

		// When the count matches, any stored skip error is dropped. When it doesn't, an existing
		// one is kept but forced unchecked, or else a new non-dismissable warning is added.
		if ( hasCorrectTotal ) {
			if ( skipErrorObj != null ) {
				existingErrors.remove( skipErrorObj );
			}
		} else {
			if ( skipErrorObj != null ) {
				skipErrorObj.setChecked( false );
			} else {
				existingErrors.add( new ClockCheck().setType( AnswerSheetError.ErrorType.NumSkips )
				        .setMessage( "The number of skips does not match the number of skips allowed." )
				        .setSeverity( AnswerSheetError.ErrorSeverity.Warning ).setDismissable( false ).build() );
			}
		}

		super.okPressed();
	}

	/**
	 * Copies the id exactly as typed, the trimmed name and one answer string per model item, in
	 * item order, into the sheet, then calls the save callback. If the callback throws
	 * UiIOException, an error dialog is shown and false is returned.
	 */
	public final boolean saveAndValidate( GradedSheet sheet ) {
		sheet.getAnswerSheet().setSheetId( idCombo.getText() );
		sheet.getAnswerSheet().setStudentName( nameText.getText().trim() );

		List<AnswerTableItem> answerItems = rowModel.getItems();
		String[] mark = new String[answerItems.size()];
		int topIndex = 0;
		for( AnswerTableItem item : answerItems ) {
			mark[topIndex++] = item.getAnswer();
		}
		sheet.getAnswerSheet().setAnswers( mark );
		try {
			if ( saveCallback != null ) {
				saveCallback.save( sheet );
			}
			return true;
		} catch ( UiIOException e ) {
			new MessageDialog2().exceptionError( e ).show();
			return false;
		}
	}

	/** @see org.eclipse.jface.window.Window#configureShell(Shell) */
	@Override
	protected void configureShell( Shell newShell ) {
		super.configureShell( newShell );
		newShell.setText( title );
		// Widths are restored on every activation, so a table whose shape matches a cached layout
		// picks up those widths.
		newShell.addShellListener( new ShellAdapter() {
			@Override
			public final void shellActivated( ShellEvent shellevent ) {
				refreshColumnWidths();
			}


		} );
	}

	@Override
	protected int getShellStyle() {
		// Adds maximize and resize to the default dialog style.
		return super.getShellStyle() | SWT.MAX | SWT.RESIZE;
	}

	@Override
	public Control createDialogArea( Composite parent ) {
		Composite composite = (Composite) super.createDialogArea( parent );
		GridLayout l = (GridLayout) composite.getLayout();
		// A single column stacks the header, the review table and the answer grid vertically.
		l.numColumns = 1;

		createHeader( composite );

		createReviewTable( composite );

		createAnswerTable( composite );

		return composite;
	}

	/**
	 * Each group of questions is a run of columns: a separator (not before the first group), a #
	 * column, one column per choice label and an X column holding a clear-row button. With n
	 * choices a group spans n+3 columns after a leading zero-width column, so group i's X column
	 * is at (n+3)*(i+1)-1; for n=5 that is 7 for group 0 and 15 for group 1.
	 */
	private void createAnswerTable( Composite composite ) {
		Composite g = new Composite( composite, SWT.NONE );
		GridLayoutFactory.fillDefaults().numColumns( 2 )
		        .extendedMargins( 0, convertHorizontalDLUsToPixels( 2 ), 0, 0 ).applyTo( g );
		GridDataFactory.fillDefaults().align( SWT.FILL, SWT.BEGINNING ).applyTo( g );
		Label l = new Label( g, SWT.NONE );
		l.setText( "Answers:" );
		GridDataFactory.fillDefaults().grab( true, false ).applyTo( l );
		// Read-only, disabled text that SkippedCounter fills with the skip count; it is painted in
		// the parent's background.
		StyledText txt = new StyledText( g, SWT.NONE );
		GridDataFactory.fillDefaults().applyTo( txt );
		txt.setEditable( false );
		txt.setEnabled( false );
		txt.setBackground( composite.getBackground() );
		skipCounter = new SkippedCounter( txt, ExamUtils.remainingSkips( settings, sheet ), ExamUtils.allowedSkips( settings, sheet ), eventBus, images );
		viewer = new TableViewer( composite, SWT.BORDER | SWT.FULL_SELECTION | SWT.HIDE_SELECTION | SWT.SINGLE );
		AnswerTableLabelProvider labelProvider = new AnswerTableLabelProvider();
		viewer.setLabelProvider( labelProvider );
		viewer.setContentProvider( new ArrayContentProvider() );
		// Leading column with no text and zero width; its blank header also makes the width cache
		// keep it at zero.
		TableViewerColumn column = new TableViewerColumn( viewer, SWT.NONE );
		column.setLabelProvider( new ColumnLabelProvider() {
			@Override
			public String getText( Object arg0 ) {
				return null;
			}
		} );
		column.getColumn().setWidth( 0 );
		Table table = viewer.getTable();
		table.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true, 1, 1 ) );
		table.setLinesVisible( true );
		table.setHeaderVisible( true );
		TableHelper.configureTable( table );
		int count = rowModel.getGroupCount();
		for( int i = 0; i < count; i++ ) {
			// The separator goes before the group
			if ( i > 0 ) {
				column = new TableViewerColumn( viewer, SWT.NONE );
				column.setLabelProvider( new SeparatorLabelProvider() );
				TableColumn c = column.getColumn();
				c.setText( "\u2022" );
				c.setWidth( 10 );
				c.setAlignment( SWT.CENTER );
			}

			// The item number
			column = new TableViewerColumn( viewer, SWT.NONE );
			column.setLabelProvider( new ItemNumberLabelProvider( i ) );
			TableColumn c = column.getColumn();
			c.setWidth( 200 );
			c.setText( "#" );
			c.setAlignment( SWT.CENTER );

			addQuestionColumns( viewer, i );
			// Plain column with no label provider; its cells only carry the TableEditor button.
			TableColumn tc = new TableColumn( viewer.getTable(), SWT.NONE );
			tc.setWidth( 100 );
			tc.setText( "X" );
			tc.setAlignment( SWT.CENTER );
		}
		// Redraw stays off while items and editors are added, and is turned back on after the
		// widths are fitted.
		table.setRedraw( false );
		viewer.setInput( rowModel.getRows() );
		int rowIndex = 0;

		for( TableItem item : table.getItems() ) {
			AnswerTableRow row = rowModel.getRow( rowIndex++ );
			for( int i = 0; i < count; i++ ) {
				// Groups that have no item on this row get no button.
				if ( row.getItem( i ) != null ) {
					TableEditor editor = new TableEditor( table );
					Button removeButton = new Button( table, SWT.PUSH );
					removeButton.setImage( images.getClearImage() );
					removeButton.pack();
					removeButton.setToolTipText( "Clear row" );
					removeButton.addSelectionListener( new ClearRowListener( viewer, row, i ) );
					editor.minimumWidth = removeButton.getSize().x;
					buttonWidth = removeButton.getSize().x;
					editor.horizontalAlignment = SWT.CENTER;
					// The column index is the X position from the formula above.
					editor.setEditor( removeButton, item, ( answerKey.getNumberOfChoices() + 3 ) * ( i + 1 ) - 1 );
				}
			}
		}
		refreshColumnWidths();
		table.setRedraw( true );
	}

	private void createReviewTable( Composite composite ) {
		final List<AnswerSheetError> errors = new ArrayList<>( sheet.getErrors() );
		AnswerSheetError skipError = ExamUtils.findNumSkipsError( errors );
		// The stored skip error is set aside and replaced by a freshly computed one, which
		// inherits its reviewed state. When checkSkipCount returns null, no skip error is listed.
		errors.remove( skipError );

		AnswerSheetError newSkipError = ExamUtils.checkSkipCount( settings, sheet );
		if ( newSkipError != null ) {
			if ( skipError != null ) {
				newSkipError.setChecked( skipError.isChecked() );
			}
			errors.add( newSkipError );
		}

		// With no errors there is no label and no table, and answerTable stays null.
		if ( errors.isEmpty() ) return;

		Label l = new Label( composite, SWT.NONE );
		l.setText( "Please Review and Checkmark Reviewed Errors:" );
		l.setLayoutData( new GridData( SWT.FILL, SWT.LEFT, false, false, 1, 1 ) );
		int tableStyle = SWT.BORDER | SWT.CHECK | SWT.SINGLE;

		int rows;
		int heightStyle;
		// Up to four errors show without a scrollbar. More errors get a vertical scrollbar and a
		// four-row height; for example, 6 errors show 4 rows.
		if ( errors.size() <= 4 ) {
			heightStyle = SWT.NO_SCROLL;
			rows = errors.size();
		} else {
			heightStyle = SWT.V_SCROLL;
			rows = 4;
		}
		answerTable = new Table( composite, tableStyle | heightStyle );
		// A single column holds each error's text.
		new TableColumn( answerTable, SWT.LEFT );
		for( AnswerSheetError error : errors ) {
			TableItem item = new TableItem( answerTable, SWT.NONE );
			item.setData( error );
			item.setText( error.getError() );
			item.setChecked( error.isChecked() );
		}
		answerTable.setLinesVisible( true );
		GridData layoutData = new GridData( SWT.FILL, SWT.FILL, true, false, 1, 1 );
		layoutData.heightHint = answerTable.getItemHeight() * rows;
		answerTable.setLayoutData( layoutData );
		TableHelper.configureTable( answerTable );
		TableHelper.applyReviewDefaults( answerTable );
		answerTable.addListener( SWT.Selection, new Listener() {
			/** Updates the answer row when a review check mark on an answer error changes. */
			@Override
			public final void handleEvent( Event event ) {
				// Only check-box toggles are handled. Unchecking an answer error marks that answer
				// uncertain; checking it clears an answer containing '?'. Negative rows and errors
				// outside the answer table are ignored.
				if ( event.detail == SWT.CHECK ) {
					TableItem item = ( TableItem ) event.item;
					AnswerSheetError error = ( AnswerSheetError ) item.getData();
					if ( error.getId().getKind() == SheetLocationKind.AnswerTable ) {
						int questionIndex = error.getRow();
						if ( questionIndex >= 0 ) {
							log.debug( "Question {} has been {}.", questionIndex + 1,
							        item.getChecked() ? "checked" : "unchecked" );
							AnswerTableItem answerItem = rowModel.getItems().get( questionIndex );
							if ( !item.getChecked() ) {
								if ( !answerItem.isMarkedUncertain() ) {
									answerItem.markUncertain();
								}
							} else {
								if ( answerItem.getAnswer().contains( "?" ) ) {
									answerItem.clear();
								}
							}
							refreshRow( questionIndex );
						}
					}
				}
			}
		} );
	}

	private void addQuestionColumns( TableViewer viewer, final int columnIndex ) {
		// All choice columns of the group share one CheckboxCellEditor, and their label and
		// editing providers receive their choice label and group index.
		String[] labels = answerKey.getChoiceLabels();

		CheckboxCellEditor editor = new CheckboxCellEditor( viewer.getTable() );

		for( String l : labels ) {
			TableViewerColumn e = new TableViewerColumn( viewer, SWT.NONE );
			e.setLabelProvider( new AnswerStatusLabelProvider( this, images, l, columnIndex ) );
			e.setEditingSupport( new AnswerChoiceEditingSupport( this, viewer, editor, l, columnIndex ) );
			TableColumn c = e.getColumn();
			c.setWidth( 50 );
			c.setText( l );
			c.setAlignment( SWT.CENTER );
		}
	}

	/**
	 * Uses a FormLayout in which each label sits above its field and each field is as wide as its
	 * preview. The preview image control goes to the field's right, and only when the sheet has an
	 * image for that field.
	 */
	private void createHeader( Composite composite ) {
		Composite header = new Composite( composite, SWT.NONE );
		header.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );

		Point dpi = MainWindow.getDisplay().getDPI();
		Dpi xdpi = new Dpi( dpi.x );
		Dpi ydpi = new Dpi( dpi.y );
		header.setLayout( new FormLayoutBuilder().spacing( ydpi.toPixels( 1.25 ) ).build() );

		Label idLabel = new Label( header, SWT.NONE );
		idLabel.setText( "Student &Id:" );
		Dimension idImageSize = new Dimension( xdpi.toPixels( 3.0 ), ydpi.toPixels( 2.5 ) );
		int idWidthChars = 18;
		int idWidth = convertWidthInCharsToPixels( idWidthChars );

		Dimension nameImageSize = new Dimension( xdpi.toPixels( 3.0 ), ydpi.toPixels( 2.25 ) );
		int nameWidthChars = 40;
		int nameWidth = convertWidthInCharsToPixels( nameWidthChars );
		idCombo = new Combo( header, SWT.DROP_DOWN );
		// Drop-down entries come from ExamUtils.skipChoices for the sheet's id; typed or chosen
		// text passes through ComboTextVerifier.
		idCombo.setItems( ExamUtils.skipChoices( sheet.getId() ) );
		idCombo.setText( sheet.getId() );
		idCombo.addVerifyListener( new ComboTextVerifier() );

		Label nameLabel = new Label( header, SWT.NONE );
		nameLabel.setText( "&Name:" );

		nameText = new Text( header, SWT.BORDER );
		nameText.setText( sheet.getStudentName() );

		new FormDataBuilder().setLeft( header, 3 ).applyTo( idLabel );
		Selector idPreview = new Selector( sheet
		        .getFieldImage( FieldKind.IdBoxes ), idWidth, 75.0, idImageSize );

		new FormDataBuilder( idPreview.getWidth(), -1 ).setTop( idLabel, 12 ).applyTo( idCombo );
		if ( !idPreview.isEmpty() ) {
			idControl = idPreview.createControl( header );
			new FormDataBuilder( idPreview.getSize() ).setTop( idLabel, 14 ).setLeft( idCombo, 8 ).applyTo( idControl );
		}
		new FormDataBuilder().setTop( idCombo, 16 ).setLeft( header, 3 ).applyTo( nameLabel );

		Selector namePreview = new Selector( sheet
		        .getFieldImage( FieldKind.StudentName ), nameWidth, 110.0, nameImageSize );

		// The name field also stretches to 4 pixels short of the header's right edge.
		new FormDataBuilder( namePreview.getWidth(), -1 ).setTop( nameLabel, 12 ).setRight( 100, -4 ).applyTo( nameText );
		if ( !namePreview.isEmpty() ) {
			nameControl = namePreview.createControl( header );
			new FormDataBuilder( namePreview.getSize() ).setTop( nameLabel, 14 ).setLeft( nameText, 8 ).applyTo( nameControl );
		}
	}

	/** @see Dialog#createButtonsForButtonBar(Composite) */
	@Override
	protected void createButtonsForButtonBar( Composite parent ) {
		// create OK and Cancel buttons by default
		GridLayout layout = (GridLayout) parent.getLayout();
		// Adds one grid column for the saveHandler's controls and lets columns differ in width.
		layout.numColumns++;
		layout.makeColumnsEqualWidth = false;
		saveHandler.createButtons( parent );
		super.createButtonsForButtonBar( parent );
		// Stretches the button bar across the whole dialog.
		GridData layoutData = (GridData) parent.getLayoutData();
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.horizontalAlignment = GridData.FILL;
	}

	@Override
	protected boolean isResizable() { return true; }

	/**
	 * Filters text entering the id combo. Text containing '=' is split: the part before becomes
	 * the id and the part after goes into the name field, where the quoted literal "as currently
	 * specified" restores the sheet's stored name. For example, A17=Name sets the id to A17 and
	 * the name to Name. Other text has whitespace keystrokes rejected and is upper-cased, so typed
	 * ab1 becomes AB1.
	 */
	final class ComboTextVerifier implements VerifyListener {
		@Override
		public final void verifyText( VerifyEvent ev ) {
			int pos = ev.text.indexOf( '=' );
			if ( pos != -1 ) {
				String student = ev.text.substring( 0, ev.text.indexOf( '=' ) );

				int astPos = ev.text.indexOf( '=' );
				String name = ev.text.substring( astPos + 1 );
				ev.text = student;
				if ( name.equals( "\"as currently specified\"" ) ) {
					nameText.setText( sheet.getStudentName() );
				} else {
					nameText.setText( name );
				}
				// Deferred so that it runs after the combo has applied the replaced text.
				getShell().getDisplay().asyncExec( new Runnable() {
					@Override
					public void run() {
						idCombo.clearSelection();
					}
				} );
				return;
			}
			// Tests only the key character of the event.
			if ( Character.isWhitespace( ev.character ) ) {
				ev.doit = false;
				return;
			}
			// Upper-casing is skipped in the '=' branch above, so split ids keep their case.
			ev.text = ev.text.toUpperCase();
		}
	}

	/**
	 * Redraws the grid row that holds the question's item, matched by identity; does nothing if no
	 * row holds it.
	 */
	private void refreshRow( int questionIndex ) {
		// Row r of the grid holds row r of every answer table, so the question's row is searched.
		AnswerTableItem answerItem = rowModel.getItems().get( questionIndex );
		for( AnswerTableRow row : rowModel.getRows() ) {
			for( int g = 0; g < rowModel.getGroupCount(); g++ ) {
				if ( row.getItem( g ) == answerItem ) {
					viewer.update( row, null );
					return;
				}
			}
		}
	}

	/** Autofit the columns, or reuse the widths cached for the same table layout. */
	private void refreshColumnWidths() {
		TableLayoutCache.getInstance().restoreColumnWidths( viewer.getTable(), buttonWidth );
	}

	/**
	 * Clears one group's answer on a row. Its questionIndex field holds the group index the button
	 * was made for; the item's own question index is what syncQuestionState receives.
	 */
	final class ClearRowListener extends SelectionAdapter {
		private final TableViewer viewer;
		private final AnswerTableRow answerRow;
		private final int questionIndex;

		public ClearRowListener( TableViewer viewer, AnswerTableRow answerRow, int questionIndex ) {
			this.viewer = viewer;
			this.answerRow = answerRow;
			this.questionIndex = questionIndex;
		}

		@Override
		public final void widgetSelected( SelectionEvent selectionevent ) {
			AnswerTableItem item = answerRow.getItem( questionIndex );
			String answer = item.getAnswer();
			// Blank answers are left alone, so no redraw or review update happens.
			if ( StringUtils.isNotBlank( answer ) ) {
				item.clear();
				viewer.update( answerRow, null );
				syncQuestionState( item.getQuestionIndex() );
			}
		}
	}

	/**
	 * Int results returned by answerStatus.
	 */
	public static final class ReviewState {
		public static final int UNSET = 1;
		public static final int CHECKED = 2;
		public static final int UNCHECKED = 3;
		private static final int[] ALL_VALUES = { 1, 2, 3 };

		public static int[] values() {
			// Returns a copy so callers cannot change the shared array.
			return ALL_VALUES.clone();
		}
	}

}
