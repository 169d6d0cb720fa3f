/*
 * Builds the bottom row of the answer sheet edit dialog: a link to the sheet's source file with a
 * drop-down menu, plus, for manually entered sheets, a button that saves the sheet as an image
 * file. Saving validates a copy through the dialog, asks for a file, generates it on a worker
 * thread and stores the result in savedSheet. On success it returns to the UI thread to add or
 * update the link. The menu opens the source or reveals it in its folder, falling back to the
 * shared SourceFileLocator and to asking the user.
 */
package com.altevik.testgrader.ui.loadsheets.edit;

import com.altevik.testgrader.model.AnswerSheet;
import com.altevik.testgrader.model.AnswerSheetDefinition;
import com.altevik.testgrader.model.AnswerSheetSource;
import com.altevik.testgrader.model.GradedSheet;
import com.altevik.testgrader.newpdf.format.PDFGenResult;
import com.altevik.testgrader.newpdf.gen.AnswerSheetGenerator;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.omr.Dpi;
import com.altevik.testgrader.ui.AnswerSheetBuilder;
import com.altevik.testgrader.ui.app.AppInfo;
import com.altevik.testgrader.ui.cursor.BusyCursor;
import com.altevik.testgrader.ui.dialog.MessageBuilder;
import com.altevik.testgrader.ui.dialog.MessageDialog2;
import com.altevik.testgrader.ui.menu.MenuItemBuilder;
import com.altevik.testgrader.util.FileOpener;
import com.altevik.testgrader.workers.ScheduledThreadPool;

import java.io.File;
import java.lang.reflect.Method;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;

public final class SheetEditPanel {
	
	final AnswerSheetEditDialog dialog;
	private final GradedSheet sheet;
	private final SourceFileLocator fileResolver;
	/**
	 * Null until createLink runs; after that it tracks the shown source and is pointed at each
	 * newly saved file.
	 */
	SourceLink sourceOpener;
	private Menu contextMenu;
	/**
	 * Written on the worker thread after a successful save, and read by getSavedSheet and by the
	 * menu's folder action.
	 */
	AnswerSheet savedSheet;
	
	/**
	 * Static, so a menu height measured once is reused by every panel.
	 */
	private static MenuPositions menuHeights = new MenuPositions();
	
	public SheetEditPanel(AnswerSheetEditDialog dialog, GradedSheet sheet, SourceFileLocator fileResolver) {
		this.dialog = dialog;
		this.sheet = sheet;
		this.fileResolver = fileResolver;
	}
	
	public final void createButtons(Composite comp) {
		final Composite panel = new Composite(comp, SWT.NONE);
		
		GridDataFactory.fillDefaults()
			.grab(true, false)
			.applyTo(panel);
		
		// Saving is offered only for a manual source that has not been saved yet. Otherwise the
		// panel holds just the link and the menu button, hence two columns.
		boolean canSaveAsImage = sheet.getSource().isManual() && savedSheet == null;
		
		GridLayoutFactory.fillDefaults()
			.numColumns(canSaveAsImage ? 1 : 2)
			.applyTo(panel);
		
		if (canSaveAsImage) {
			
			final Button b = new Button(panel, SWT.PUSH);
			
			b.setText(" &Save as Image File...   ");
			b.setFont(JFaceResources.getDialogFont());
			b.setImage(EditTableResources.getInstance(dialog.getShell()).getSaveImage());
			
			GridDataFactory factory = GridDataFactory.fillDefaults()
					.align(SWT.CENTER, SWT.CENTER);

			// Indent of 1.0 in Dpi.toPixels units, the same conversion ImageColumnSpec uses for
			// its millimetre widths, so the gap scales with screen DPI.
			int pixels = new Dpi(dialog.getShell().getDisplay().getDPI().x).toPixels(1.0);
			factory.indent(pixels, -1)
				.applyTo(b);
			
			b.addSelectionListener(new SelectionAdapter() {

				@Override
				public final void widgetSelected(SelectionEvent e) {

					// Works on a copy, so a failed validation or a cancelled file choice leaves
					// the dialog's sheet unchanged.
					final GradedSheet copy = sheet.copy();
					
					if (!dialog.saveAndValidate(copy)) {
						return;
					}

					final File file = ExamUtils.chooseImageFile(copy);

					if (file == null) {
						return;
					}

					final BusyCursor busy = new BusyCursor(dialog.getShell());

					// Generation runs off the UI thread; the finally block below restores the busy
					// cursor whether it succeeds, fails or throws.
					ScheduledThreadPool.getExecutor().execute(new Runnable() {

						@Override
						public final void run() {

							try {
								final AnswerSheetDefinition key = dialog.getAnswerKey();
								PDFGenResult result = AnswerSheetGenerator.generateForStudent(file, key, copy);

								// On an unsuccessful result without an exception, nothing is
								// stored and no message is shown.
								if (result.isSuccess()) {
									// The saved sheet builds its id boxes and name image from the
									// copy's text, and takes the first bar code value from the
									// generation result.
									savedSheet = new AnswerSheetBuilder()
										.setId(copy.getId())
										.setStudentName(copy.getStudentName())
										.setAnswers(copy.getAnswers())
										.setSource(new AnswerSheetSource(file))
										.setIdBoxes(ExamUtils.buildTextBox(copy.getId()))
										.setNameImage(ExamUtils.renderTextImage(copy.getStudentName()))
										.setFormBarCode(ExamUtils.firstBarCodeValue(result))
										.build();

									// Widgets may only be changed on the UI thread, so the link
									// update is posted there.
									getDisplay3().asyncExec(new Runnable() {
										
										@Override
										public final void run() {
											// A later save only points the existing link at the
											// new file.
											if (sourceOpener != null) {
												SheetEditPanel.this.sourceOpener.setSource(savedSheet.getSource());
												panel.layout();
											} else {
												createLink(panel, savedSheet, b);

												// one for the link, one for the menu button
												GridLayout layout = (GridLayout)panel.getLayout();
												// Grows the grid from 1 column (the save button) to
												// 3, so the link and the menu button sit beside it.
												layout.numColumns+= 2;

												panel.layout();
											}
										}
									});
								}
							} catch (Exception e) {
								new MessageDialog2()
									.setTitle("Unable to Save as Image File")
									.fileError("Unable to save as image file.", file, e)
									.show();								
							} finally {
								busy.restore();
							}
						}
					});
				}
			});

		} else {
			createLink(panel, sheet, null);
		}
	}

	public final AnswerSheet getSavedSheet() {
		return savedSheet;
	}
	
	/**
	 * Adds the source link and its menu button to the panel. When a save button is given, both are
	 * placed after it, and the button shrinks to an icon with a tooltip.
	 */
	final void createLink(Composite panel, GradedSheet s, Button saveAsButton) {

		final Link link = new Link(panel, SWT.WRAP); 

		// On its own the link is top-aligned; beside the save button it is centred.
		int vAlign = (saveAsButton == null) ? SWT.TOP : SWT.CENTER;

		GridDataFactory factory = GridDataFactory.fillDefaults()
				.align(SWT.CENTER, vAlign);

		// An indent of 2.5 in the same DPI-scaled units as the save button's 1.0.
		int pixels = new Dpi(dialog.getShell().getDisplay().getDPI().x).toPixels(2.5);
		factory.indent(pixels, -1).applyTo(link);
		
		if (saveAsButton != null) {
			link.moveBelow(saveAsButton);
		}

		sourceOpener = new SourceLink(link, s.getSource(), fileResolver);

		// The arrow points up on Windows, where the menu is shown above the button, and down
		// elsewhere.
		int arrow = AppInfo.isWindows() ? SWT.UP : SWT.DOWN;
		final Button menuButton = new Button(panel, SWT.FLAT | SWT.ARROW | arrow);

		menuButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public final void widgetSelected(SelectionEvent e) {

				// The menu is built on the first click and reused after that.
				if (contextMenu == null) {
					contextMenu = new Menu(dialog.getShell(), SWT.POP_UP);

					MenuItemBuilder b = new MenuItemBuilder(contextMenu);

					b.setText2("&Open...")
					.setListener(new SelectionAdapter() {
						@Override
						public final void widgetSelected(SelectionEvent e) {
							if (sourceOpener != null) {
								sourceOpener.openSource();
							}
						}
					})
					.build();

					b.addSeparator();

					b.setText2(AppInfo.isMac() ? "Show in &Finder..." : "Show in &Folder...")
					.setListener(new SelectionAdapter() {
						@Override
						public final void widgetSelected(SelectionEvent e) {
							// Prefers the dialog sheet's source file and falls back to the saved
							// image file's source.
							File file = ExamUtils.getSourceFile(sheet);

							if (file == null) {
								file = ExamUtils.getSourceFile(savedSheet);
							}

							SourceFileLocator fileLocator = fileResolver;
							File originalFile = file;

							// Tries, in order, the file itself, the locator's remembered
							// directories, then a file the user picks. A picked file that exists
							// has its directory registered for later lookups.
							if (file != null) {

								if (file.exists()) {
									FileOpener.revealInFolder(file);
									return;
								}

								file = fileLocator.findFileInDirectories(file);

								if (file != null) {
									FileOpener.revealInFolder(file);
									return;
								}

								if (SourceLink.confirmLocate(originalFile)) {
									
									file = SourceLink.chooseFile(originalFile);

									if (file == null) {
										return;
									}

									if (file.exists()) {
										fileLocator.registerDirectory(originalFile, file);
										FileOpener.revealInFolder(file);
										return;
									} else {

										String mesg = new MessageBuilder("Specified file:\n\n")
										.appendPath(file)
										.append((Object) "\n\nis not found.")
										.build();									

										new MessageDialog2()
										.setTitle("Unable to Locate Specified File")
										.logError(mesg)
										.show();
									}


								}
							}
						}
					}).build();
				}

				Rectangle bounds = menuButton.getBounds();
				Point point = menuButton.getParent().toDisplay(bounds.x, bounds.y);
				// Refers to the same Point object as point. It is used only on Windows with no
				// cached height, where point has not been shifted.
				final Point point2 = point;
				// A positive value is a height cached from an earlier opening; zero or less means
				// no height is known yet.
				final int savedHeight = menuHeights.getPosition(contextMenu);

				// With a known height the menu opens above the button. Without one it opens just
				// below the button on Mac, and at the button's top-left corner elsewhere.
				if (savedHeight > 0) {
					point.y -= savedHeight;
				} else if (AppInfo.isMac()) {
					point.y += bounds.height;
				}

				contextMenu.setLocation(point);
				contextMenu.setVisible(true);

				// Runs later on the UI thread, after setVisible has shown the menu at the button's
				// corner; once a positive height is cached this path is skipped.
				if (savedHeight <= 0 && AppInfo.isWindows()) {
					getDisplay3().asyncExec(new Runnable() {
						
						@Override
						public final void run() {
							// Reopen the menu above the button using its measured height and remember it.
							int height = getMenuHeight(contextMenu);					
							contextMenu.setVisible(false);
							contextMenu.setLocation(point2.x, point2.y - height);
							contextMenu.setVisible(true);
							menuHeights.setPosition(contextMenu, height);							
						}
					});
				}
			}
		});

		GridDataFactory.fillDefaults().align(SWT.CENTER, vAlign).applyTo(menuButton);

		if (saveAsButton != null) {
			menuButton.moveBelow(link);
			saveAsButton.setToolTipText("Save as Image File...");
			saveAsButton.setText("");
			GridData g = (GridData) saveAsButton.getLayoutData();
			g.verticalAlignment = SWT.TOP;
		}
	}

	/**
	 * Returns 0 if reflection fails. A zero height is still stored, but the savedHeight > 0 test
	 * treats it as unknown, so the menu reopens at the button's top edge.
	 */
	private static int getMenuHeight(Menu contextMenu) {
		try {
			// Menu.getBounds is not public, so it is read by reflection.
			Method method = Menu.class.getDeclaredMethod("getBounds");
			method.setAccessible(true);

			Rectangle bounds = (Rectangle) method.invoke(contextMenu);
			return bounds.height;

		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Reached through the dialog's shell, so the dialog must already be open.
	 */
	final Display getDisplay3() {
		return dialog.getShell().getDisplay();
	}
	
}
