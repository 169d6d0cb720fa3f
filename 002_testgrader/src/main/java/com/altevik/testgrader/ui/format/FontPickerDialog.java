/*
 * Shows a dialog for choosing a font from the built-in PDF families and the TrueType system fonts,
 * grouped by family name, with a style list, a CSS-like usage example, and buttons that print a
 * preview PDF or show file details. createDialogArea builds the widgets and adds the built-in
 * rows; create then adds the system fonts, on a worker thread until they have loaded once, and
 * selects Helvetica. That selection fires the listener that fills the style list and the example.
 * fontEntries is the viewer's input and is shared by the loader, the listeners and the buttons,
 * while fontsByFamily holds the font files behind each TrueType row.
 */
package com.altevik.testgrader.ui.format;

import com.altevik.testgrader.newpdf.format.FontFormatBuilder;
import com.altevik.testgrader.newpdf.format.FontResolver;
import com.altevik.testgrader.newpdf.format.FontFamily;
import com.altevik.testgrader.newpdf.font.FontFileInfo;
import com.altevik.testgrader.newpdf.font.SystemFontCache;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.pdfcontent.FontStyle;
import com.altevik.testgrader.ui.cursor.BusyCursor;
import com.altevik.testgrader.ui.dialog.MessageDialog2;
import com.altevik.testgrader.ui.table.TableHelper;
import com.altevik.testgrader.util.FileOpener;
import com.altevik.testgrader.util.SwtResources;
import com.altevik.testgrader.imaging.ImageUtils;
import com.altevik.testgrader.newpdf.flex.options.TempFileFactory;
import com.altevik.testgrader.workers.ScheduledThreadPool;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.pdfbox.pdmodel.font.PDFont;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

public final class FontPickerDialog extends TrayDialog {
	
	/**
	 * Shared by every dialog instance and set only on the UI thread after a background load has
	 * finished; once true, later dialogs call SystemFontCache directly on the UI thread and show
	 * no placeholder row.
	 */
	static boolean fontsLoaded = false;
	/**
	 * A TreeMap, so family names come out sorted and addTrueTypeFonts appends the TrueType rows
	 * alphabetically.
	 */
	private final Map<String, List<FontFileInfo>> fontsByFamily = new TreeMap<>();
	/**
	 * Rows of the font table: every FontFamily value in ordinal order first, then the TrueType
	 * families (or the loading placeholder), so a built-in family's ordinal is also its row index.
	 */
	List<FontLabel> fontEntries = new ArrayList<FontLabel>();
	private TableViewer fontViewer;
	private org.eclipse.swt.widgets.List styleList;
	private Text exampleText;
	private Text sampleText;
	
	public FontPickerDialog(Shell parentShell) {
		super(parentShell);
		// The icons are static, so only the first dialog loads them and later instances reuse the
		// same images.
		if (trueTypeIcon == null) 
			trueTypeIcon = ImageUtils.loadCachedImage(parentShell.getDisplay(), getClass(), "/img/TrueType16.png");
		if (pdfIcon == null) 
			pdfIcon = ImageUtils.loadCachedImage(parentShell.getDisplay(), getClass(), "/img/Pdf16.png");
	}
	
	@Override public void create() {
		super.create();
		
		TableHelper.configureTable(fontViewer.getTable());
		
		// Either path ends with the TrueType rows after the built-in ones, because
		// populateStandardFonts already ran in createDialogArea during super.create().
		if (fontsLoaded)
			addTrueTypeFonts(SystemFontCache.getAllFonts());
		else {
			// Placeholder row shown while the fonts load. The selection listener, printPreview and
			// showFontInfo recognise it by its "Loading True" prefix, so the texts must stay in step.
			final FontLabel loadingEntry = new FontLabel("Loading True Type fonts...", false);
			fontEntries.add(loadingEntry);
			fontViewer.refresh();
			final Display display = getShell().getDisplay();
			ScheduledThreadPool.getExecutor().execute(new Runnable() {
				@Override public void run() {
					final List<FontFileInfo> list = SystemFontCache.getAllFonts();
					// SystemFontCache runs on a worker thread, but fontEntries and the viewer are
					// only changed on the UI thread, and only while the dialog is still open.
					display.asyncExec(new Runnable() {
						@Override public void run() {
							// If the dialog closed before loading finished, the result is dropped
							// and fontsLoaded stays false, so the next dialog loads again.
							if (fontViewer.getControl().isDisposed()) return;
							// The placeholder is removed before the real rows are appended, so it
							// does not stay in the list after loading.
							fontEntries.remove(loadingEntry);
							addTrueTypeFonts(list);
							fontsLoaded = true;
						}
					});
				}
			});
		}
		
		fontViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override public void selectionChanged(final SelectionChangedEvent event) {
				final StructuredSelection selection = (StructuredSelection)event.getSelection();
				if (selection.isEmpty()) return;
				
				final FontLabel entry = (FontLabel)selection.getFirstElement();
				// The placeholder row has no fonts behind it, so selecting it leaves the style
				// list and the example unchanged.
				if (entry.getLabel().startsWith("Loading True")) return;
				
				final String familyName = entry.getLabel();
				
				final List<FontFileInfo> candidates;
				if (entry.isPdf()) {
					// Built-in rows are labelled with the enum constant's name, so valueOf maps
					// the label back to its FontFamily.
					final FontFamily font = FontFamily.valueOf(familyName);
					// Styles that resolve to the same PDFont are listed once, in FontStyle order,
					// which matches the de-duplication in getFonts.
					final Set<PDFont> set = new LinkedHashSet<>();
					for (final FontStyle style : FontStyle.values()) {
						final PDFont resolved = FontResolver.resolve(font, style);
						if (resolved != null) set.add(resolved);
					}
					styleList.removeAll();
					for (final PDFont i : set) {
						String name = i.getName();
						// Shortens the PDFont name to a style label, for example "Helvetica-Bold"
						// in family "Helvetica" becomes "Bold", and a name equal to the family
						// becomes "Regular".
						if (name.equals(familyName) || "Times-Roman".equals(familyName)) name = "Regular";
						else if (name.startsWith(familyName + "-"))
							name = name.substring(familyName.length() + 1);
						styleList.add(name);
					}
					styleList.select(0);
				} else {
					candidates = fontsByFamily.get(familyName);
					// Sorted before listing, so the style list uses the same order as getFonts,
					// which sorts the same way.
					FontValidator.sortCandidates(candidates);
					styleList.removeAll();
					for (final FontFileInfo info : candidates)
						styleList.add(info.getSubFamily());
					styleList.select(0);
				}
				// The example is rebuilt from the first style, which was just selected, so it
				// never shows a style from the previous family.
				updateExample(entry);
			}
		});
		
		{
			// Row index equals the ordinal because populateStandardFonts added the FontFamily
			// values first and in order; setting the viewer selection fires the listener above,
			// which fills the style list and the example for the first display.
			final int helvetica = FontFamily.Helvetica.ordinal();
			fontViewer.getTable().setSelection(helvetica);
			fontViewer.setSelection(new StructuredSelection(fontEntries.get(helvetica)));
		}
	}

	@Override protected void configureShell(final Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Avaialble Fonts");
	}

	@Override protected Control createDialogArea(final Composite parent) {
		final Composite container = new Composite(parent, SWT.NONE);
		
		final GridLayout glayout = new GridLayout();
		glayout.numColumns = 3;
		glayout.marginWidth = 12;
		glayout.marginHeight = 8;
		glayout.verticalSpacing = 5;
		glayout.horizontalSpacing = 12;
		container.setLayout(glayout);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		container.setFont(parent.getFont());
		{
    		final Label fontLabel = new Label(container, SWT.NONE);
    		fontLabel.setText("&Font:");
    		fontLabel.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, true, false, 2, 1));
		}
		{
    		final Label fontStyleLabel = new Label(container, SWT.NONE);
    		fontStyleLabel.setText("Font &Style:");
    		fontStyleLabel.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, true, false, 1, 1));
		}
		{
    		final int height = 6;
    		final Table output = new Table(container, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.RESIZE);
    		fontViewer = new TableViewer(output);
    		fontViewer.setContentProvider(new ArrayContentProvider());
    		{
    			final TableViewerColumn nameColumn = new TableViewerColumn(fontViewer, SWT.NONE);
    			nameColumn.setLabelProvider(new ColumnLabelProvider() {
    				@Override public String getText(final Object element) { return " " + ((FontLabel)element).getLabel(); }
    				@Override public Image getImage(final Object element) {
    					return ((FontLabel)element).isPdf() ? pdfIcon : trueTypeIcon;
    				}
    			});
    			nameColumn.getColumn().setText("Font Family");
    		}
    		final GridData fontOutputGrid = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
    		fontOutputGrid.widthHint = convertHorizontalDLUsToPixels(110);
    		// The height hint is given in rows, so the table is six rows tall whatever the
    		// platform's row height.
    		fontOutputGrid.heightHint = height * output.getItemHeight();
    		output.setLayoutData(fontOutputGrid);
    		// The built-in rows are in place before setInput, so they show at once while the
    		// TrueType fonts may still be loading.
    		populateStandardFonts();
    		fontViewer.setInput(fontEntries);
		}
		{
    		styleList = new org.eclipse.swt.widgets.List(container, SWT.BORDER | SWT.SINGLE | SWT.READ_ONLY);
    		final GridData gd = new GridData(SWT.LEFT, SWT.TOP, true, true, 1, 1);
    		gd.widthHint = convertHorizontalDLUsToPixels(80);
    		final int height = 4;
    		gd.heightHint = height * styleList.getItemHeight();
    		styleList.setLayoutData(gd);
    		styleList.addSelectionListener(new SelectionAdapter() {
    			@Override public void widgetSelected(final SelectionEvent event) {
    				// Selecting another style only rebuilds the example for the family that is
    				// still selected in the table.
    				final ISelection sel = fontViewer.getSelection();
    				if (sel != null) {
    					final StructuredSelection selection = (StructuredSelection)sel;
    					updateExample((FontLabel)selection.getFirstElement());
    				}
    			}
    		});
		}
		{
    		final Label exampleOfUseLabel = new Label(container, SWT.NONE);
    		exampleOfUseLabel.setText("&Example of Use:");
    		exampleOfUseLabel.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, true, false, 3, 1));
		}
		{
    		exampleText = new Text(container, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.WRAP | SWT.READ_ONLY | SWT.MULTI);
    		final GridData gd = new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1);
    		gd.widthHint = convertHorizontalDLUsToPixels(300);
    		final int lines = 6;
    		gd.heightHint = ExamUtils.textHeight(exampleText, lines);
    		exampleText.setLayoutData(gd);
    		// The example uses Courier New at the dialog font's height; the created Font is handed
    		// to SwtResources to be disposed together with exampleText.
    		final int height = container.getFont().getFontData()[0].getHeight();
    		final Font font = new Font(getShell().getDisplay(), "Courier New", height, SWT.NORMAL);
    		exampleText.setFont(font);
    		SwtResources.disposeFontWithControl(exampleText);
		}
		{
    		final Label sampleTextLabel = new Label(container, SWT.NONE);
    		sampleTextLabel.setText("Sample &Text to Print for Preview:");
    		sampleTextLabel.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, true, false, 3, 1));
		}
		{
    		sampleText = new Text(container, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);
    		sampleText.setText("Sample text to print for preview.");
    		final GridData gd = new GridData(SWT.LEFT, SWT.TOP, true, false, 3, 1);
    		gd.widthHint = convertHorizontalDLUsToPixels(300);
    		final int lines = 3;
    		gd.heightHint = ExamUtils.textHeight(exampleText, lines);
    		sampleText.setLayoutData(gd);
		}
		
		return container;
	}

	private FontLabel selectedEntry() {
		final StructuredSelection selection = (StructuredSelection)fontViewer.getSelection();
		if (selection == null) return null;
		final FontLabel entry = (FontLabel)selection.getFirstElement();
		return entry;
	}
	
	private String selectedStyleName() {
		final String[] items = styleList.getSelection();
		// Returns an empty string when no style is selected, instead of indexing an empty array.
		if (items.length == 0) return "";
		return items[0];
	}
	
	protected final void printPreview() {
		final FontLabel entry = selectedEntry();
		// The placeholder row is ignored; with no row selected, an empty font list is passed to
		// the generator.
		if (entry != null && entry.getLabel().startsWith("Loading True")) return;
		final List fonts = entry == null ? Collections.emptyList() : getFonts(entry);
		final String previewText = sampleText.getText();
		// The busy cursor is set on the UI thread before the work is queued and is restored in the
		// finally block, whether the preview succeeds, returns false or throws.
		final BusyCursor cursor = new BusyCursor(getShell());
		ScheduledThreadPool.getExecutor().execute(new Runnable() {
			@Override public void run() {
				try {
					// The preview goes to a new temporary PDF, so each click writes its own file.
					final File file = new TempFileFactory().
							setPrefix("GYTFontPreview-").
							setSuffix(".pdf").
							createTempFile();
					// A false result is reported in an error dialog, while true opens the PDF or
					// reveals it in the file browser.
					final boolean b = new FontPreviewGen(fonts, previewText).gen(file);
					if (b)
						FileOpener.openFileOrReveal(file);
					else
						new MessageDialog2().logError("Unable to generate font preview for: " + entry.getLabel()).show();
				} catch (final Exception ex) {
					new MessageDialog2().logError("Unable to generate font preview for: " + entry.getLabel()
								+ "\n\nError: " + ex.getMessage()).show();
				} finally {
					cursor.restore();
				}
			}
		});
	}
	
	/**
	 * Builds one 12-point format per distinct style of the entry's family, in the same order as
	 * the style list, for FontPreviewGen.
	 */
	private List getFonts(final FontLabel entry) {
		final List ret = new ArrayList();
		final String familyName = entry.getLabel();
		final List<FontFileInfo> candidates;
		if (entry.isPdf()) {
			final FontFamily font = FontFamily.valueOf(familyName);
			// styles that resolve to an already listed font are skipped
			final Set<PDFont> set = new LinkedHashSet<PDFont>();
			for (final FontStyle style : FontStyle.values()) {
				final PDFont resolved = FontResolver.resolve(font, style);
				if (resolved == null) continue;
				if (set.contains(resolved)) continue;
				// Uses the first FontStyle that resolved to this PDFont, and keeps the row label
				// as the font name.
				ret.add(new FontFormatBuilder().fontName(entry.getLabel()).fontStyle(style).fontSize(12d).build());
				set.add(resolved);
			}
		} else {
			candidates = fontsByFamily.get(familyName);
			FontValidator.sortCandidates(candidates);
			for (final FontFileInfo info : candidates) {
				// For TrueType fonts, the style is parsed from each file's subfamily text and the
				// name comes from the file's family.
				ret.add(new FontFormatBuilder().
						fontName(info.getFamily()).
						fontStyle(com.altevik.testgrader.newpdf.font.FontFamily.parseStyle(info.getSubFamily())).
						fontSize(12d).
						build());
			}
		}
		return ret;
	}
	
	private void updateExample(final FontLabel entry) {
		final String familyName = entry.getLabel();
		final String style = selectedStyleName();
		// The selected style label is parsed into a font style and turned into its CSS keyword, so
		// a "Bold" entry becomes whatever FontValidator maps bold to.
		final String cssStyle = FontValidator.toCssStyle(com.altevik.testgrader.newpdf.font.FontFamily.parseStyle(style));
		// Shows a CSS-like rule, for example a footer block with font-family Helvetica, the CSS
		// style and font-size 12, each on its own indented line.
		exampleText.setText(
				new StringBuilder().
					append("footer {").
					append("\n    font-family: ").
					append(familyName).
					append(";").
					append("\n    font-style: ").
					append(cssStyle).
					append(";").
					append("\n    font-size: 12").
					append("\n}\n").
					toString());
	}
	
	private void populateStandardFonts() {
		// Adds one row per FontFamily constant, all marked as built-in PDF fonts.
		for (final FontFamily font : FontFamily.values()) {
			fontEntries.add(new FontLabel(font.name(), true));
		}
	}
	
	/**
	 * Runs once per dialog, so fontsByFamily starts empty; files are grouped under their family
	 * name, then one row is appended per family.
	 */
	private void addTrueTypeFonts(final List<FontFileInfo> fonts) {
		for (final FontFileInfo info : fonts) {
			final String familyName = info.getFamily();
			List<FontFileInfo> infos = fontsByFamily.get(familyName);
			if (infos == null) {
				// The first file of a family creates its list; later files with the same family
				// name join it, so each family gets a single row.
				fontsByFamily.put(familyName, infos = new ArrayList<FontFileInfo>());
			}
			infos.add(info);
		}
		for (final String key : fontsByFamily.keySet()) {
			fontEntries.add(new FontLabel(key, false));
		}
		// Setting the input again makes the viewer show the rows that were just appended.
		fontViewer.setInput(fontEntries);
	}
	
	@Override protected void createButtonsForButtonBar(final Composite parent) {
		parent.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		{
    		// The ids 9998 and 9999 are outside the standard dialog ids, so these buttons only act
    		// through their own listeners and do not close the dialog.
    		final Button printPreviewButton = createButton(parent, 9998, "  &Print Font Preview...  ", false);
    		printPreviewButton.addSelectionListener(new SelectionAdapter() {
    			@Override public void widgetSelected(final SelectionEvent paramAnonymousSelectionEvent) {
    				printPreview();
    			}
    		});
		}
		{
    		final Button fontinfoButton = createButton(parent, 9999, "  Font &Info...  ", false);
    		fontinfoButton.addSelectionListener(new SelectionAdapter() {
    			@Override public void widgetSelected(final SelectionEvent paramAnonymousSelectionEvent) {
    				showFontInfo();
    			}
    		});
		}
		{
    		// The filler label takes the extra horizontal space, pushing the Close button to the
    		// right of the two action buttons.
    		final Label placeHolder = new Label(parent, SWT.NONE);
    		placeHolder.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		}
		{
    		final GridLayout layout = (GridLayout)parent.getLayout();
    		// createButton adds a column only for the buttons it creates, so the manually added
    		// filler label needs this extra column.
    		layout.numColumns += 1;
    		layout.makeColumnsEqualWidth = false;
    		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, false);
		}
	}
	
	protected final void showFontInfo() {
		final FontLabel entry = selectedEntry();
		// The placeholder row has no font files, so no info is shown for it.
		if (entry.getLabel().startsWith("Loading True")) return;
		final String familyName = entry.getLabel();
		final String message;
		if (entry.isPdf())
			message = familyName + " is a built-in PDF font, and is provided by PDF Reader.";
		else {
			final List<FontFileInfo> candidates = fontsByFamily.get(familyName);
			// The file is matched by the exact subfamily text shown in the style list, since the
			// list items are those strings.
			final FontFileInfo info = findFont(candidates, selectedStyleName());
			final StringBuilder sb = new StringBuilder();
			sb.append(info.getFamily()).append(" (").append(info.getSubFamily()).
				append(") is a TrueType system font.\n\n").
				append("Font file:  ").append(info.getFile().getAbsolutePath()).append("\n\n").
				append("Font's properties: weight: ").append(info.getWeight());
			if (info.isItalic())
				sb.append(", italic (angle = ").append(info.getItalicAngle()).append(")");
			if (info.isFixedPitch())
				sb.append(", monospaced");
			sb.append(".");
			message = sb.toString();
		}
		// The message goes in a modal information box owned by this dialog's shell.
		MessageDialog.openInformation(getShell(), "Font Info", message);
	}

	/**
	 * Linear search that returns the first candidate whose subfamily equals the name, or null when
	 * none does.
	 */
	private static final FontFileInfo findFont(final List<FontFileInfo> candidates, final String subFamilyName) {
		for (final FontFileInfo candidate : candidates) {
			if (candidate.getSubFamily().equals(subFamilyName)) return candidate;
		}
		return null;
	}
	
	private static Image trueTypeIcon, pdfIcon;
}
