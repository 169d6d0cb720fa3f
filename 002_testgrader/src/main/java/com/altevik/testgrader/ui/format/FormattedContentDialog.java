/*
 * Resizable JFace status dialog that lets the user edit a FormatSource's per-style texts in tabbed
 * editors, then validate, preview or accept them. Each editor is kept in a name-keyed map.
 * validate() asks the source for a provider, writes every editor's text into it, and takes the
 * provider's resulting source as the new formatted value when no error is reported. Errors select
 * the failing tab and mark the offending token or missing font names, and missing-font warnings
 * also mark the font names. Preview rendering runs on a pool thread and posts status back through
 * the display, while getFormatted() returns the last successfully validated source.
 */
package com.altevik.testgrader.ui.format;

import com.google.common.collect.Lists;
import com.altevik.testgrader.i.text.TextUtils;
import com.altevik.testgrader.model.sheetelements.SheetElementType;
import com.altevik.testgrader.newpdf.flex.options.TempFileFactory;
import com.altevik.testgrader.newpdf.font.MissingFontsException;
import com.altevik.testgrader.newpdf.parse.SpecException;
import com.altevik.testgrader.newpdf.parse.SourceKind;
import com.altevik.testgrader.newpdf.parse.StringToken;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.pdfcontent.TaggedText;
import com.altevik.testgrader.ui.app.AppInfo;
import com.altevik.testgrader.ui.cursor.BusyCursor;
import com.altevik.testgrader.ui.help.HelpTopic;
import com.altevik.testgrader.util.FileOpener;
import com.altevik.testgrader.util.SwtResources;
import com.altevik.testgrader.workers.ScheduledThreadPool;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.reflect.FieldUtils;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.ToolItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FormattedContentDialog extends StatusDialog {

	static Logger LOG = LoggerFactory.getLogger(FormattedContentDialog.class);
	
	/**
	 * Static, so every instance shares one settings object, and a reopened dialog reuses the
	 * bounds saved by an earlier one in the same run.
	 */
	private static IDialogSettings boundsSettings = new DialogSettings("FormattedContentDialog");
	
	private final FormatSource source;
	
	// the pre-validated error
	private final ContentValidationResult error;
	
	private TabItem contentTab;
	private TabItem styleTab;
	private StyledText editor;
	
	/**
	 * Editors keyed by SheetElementType name. Insertion order is tab order, so validate() applies
	 * them in that order. A later registration under an existing name replaces the earlier one,
	 * and the Style/Format editor is registered last.
	 */
	private Map<String, TabEditor> editors = new LinkedHashMap<>();

	/**
	 * Null until validate() succeeds. It then holds the replacement source used by the preview and
	 * returned by getFormatted().
	 */
	FormatSource formatted = null;
	
	public FormattedContentDialog(Shell parentShell, FormatSource source, ContentValidationResult error) {
		super(parentShell);	
		this.source = source;
		this.error = error;
		
		setHelpAvailable(true);
	}

	@Override
	protected int getShellStyle() {
		return super.getShellStyle() | SWT.RESIZE | SWT.MAX;
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		
		// The title depends on whether the dialog was opened with a pre-validated error.
		newShell.setText(error == null ? "Edit Formatted Content" : "Formatted Content Error");
	}
	
	@Override
	protected IDialogSettings getDialogBoundsSettings() {
		return boundsSettings;
	}
	
	@Override
	public void create() {
		// super.create() builds all widgets, so the deferred handler can find the editor tabs. The
		// timer delays it until the event loop runs, after the shell is shown.
		super.create();
		
		if (error != null) {
			// display error as soon as the dialog is displayed
			getShell().getDisplay().timerExec(50, new Runnable() {
				@Override
				public void run() {
					handleValidationError(error.error);
				}
			});
		}
	}
	
	@Override
	protected Control createContents(Composite parent) {
		
		// connect a help listener to the parent composite early-on
		parent.addHelpListener(new HelpListener() {
			@Override
			public void helpRequested(HelpEvent e) {
				if (!FileOpener.openFileOrReveal(
						ExamUtils.helpFile(HelpTopic.FormattingByExample))) {
					showStatus("Unable to open help file: " 
							+ ExamUtils.helpFile(HelpTopic.FormattingByExample).getAbsolutePath());
				}
				
				// reset Help toolbar button state with a small delay starting now...
				getShell().getDisplay().timerExec(100, new Runnable() {
					@Override
					public void run() {
						try {							
							// Reads the dialog's private fHelpButton by reflection and unselects
							// the toggled toolbar item. If the field is absent or the cast fails,
							// the exception is swallowed and the button is left as it is.
							ToolItem fHelpButton = (ToolItem) FieldUtils.readField(FormattedContentDialog.this, "fHelpButton", true);
							fHelpButton.setSelection(false);
						}
						catch (Exception e) {}
					}
				});
			}
		});
		
		return super.createContents(parent);
	}
	
	protected Control createDialogArea(Composite parent) {

		Composite container = new Composite(parent, SWT.NONE);
		
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.marginHeight = 4;
		gridLayout.marginWidth = 4;
		gridLayout.verticalSpacing = 6;
		gridLayout.horizontalSpacing = 6;
		
		container.setLayout(gridLayout);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		container.setFont(parent.getFont());

		TabFolder folder = new TabFolder(container, SWT.LEFT);
		folder.setLayoutData(new GridData(GridData.FILL_BOTH));

		// The Content page holds a nested folder with one editor per style.
		contentTab = addTab(folder, "&Content", createTabs(folder));

		TabItem tabStyle = addTab(folder, "Style/For&mat", createTabPage(folder));
		// The Style/Format editor starts with the source's title text and is registered under the
		// default style. This lets validate() apply it and lets handleValidationError find it by
		// that name. It is also the area that missing-font marking targets.
		editor = createEditor((Composite) tabStyle.getControl());
		editor.setText(source.getTitle());
		registerEditor(source.getDefaultStyle(), tabStyle, editor);
		styleTab = tabStyle;
		
		// Shows getContent() read-only and is not registered, so validate() never applies its
		// text.
		TabItem help = addTab(folder, "&Default Styles", createTabPage(folder));
		StyledText txtHelp = createEditor((Composite) help.getControl());
		txtHelp.setText(source.getContent());
		txtHelp.setEditable(false);

		return container;
	}

	private TabItem addTab(TabFolder folder, String title, Control control) {
		TabItem tab = new TabItem(folder, SWT.NONE);
		setTabLabel(tab, title);
		tab.setControl(control);
		
		return tab;
	}
	
	private static void setTabLabel(TabItem tab, String mnemonicLabel) {
		
		// On Windows, a label containing a mnemonic marker gets two trailing spaces. Other labels
		// and platforms are left unchanged.
		String pad = AppInfo.isWindows() 
				&& mnemonicLabel.contains("&") 
				? "  " : "";
		
		tab.setText(mnemonicLabel + pad);
	}
	
	private Control createTabs(Composite parent) {
		Composite contents = createTabPage(parent);
		GridLayout gl = (GridLayout) contents.getLayout();
		// Reuses the standard tab page but insets the nested folder: 13 px above and 7 px on the
		// other sides.
		gl.marginTop = 13;
		gl.marginLeft = 7;
		gl.marginRight = gl.marginLeft;
		gl.marginBottom = gl.marginLeft;
		
		TabFolder folder = new TabFolder(contents, SWT.LEFT);
		GridDataFactory.fillDefaults()
			.grab(true, true)
			.applyTo(folder);
		
		// One nested tab per style, each filled from type.getValue(source) and registered under
		// the type's name, so validation errors can be routed back to it.
		for (SheetElementType type : source.getStyles()) {
			TabItem tabItem = new TabItem(folder, SWT.NONE);
			setTabLabel(tabItem, type.getName());
			
			Composite tab = createTabPage(folder);
			
			StyledText textArea = createEditor(tab);
			textArea.setText(type.getValue(source));

			tabItem.setControl(tab);
			
			registerEditor(type, tabItem, textArea);
		}

		return contents;
	}

	private void registerEditor(SheetElementType type, TabItem tab, StyledText textArea) {
		editors.put(type.getName(), new TabEditor(type, tab, textArea));
	}
	
	private static Composite createTabPage(Composite parent) {

		Composite composite = new Composite(parent, SWT.NONE);

		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.marginHeight = 3;
		gridLayout.marginWidth = 3;
		
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setFont(parent.getFont());
		return composite;
	}

	private StyledText createEditor(Composite parent) {
		StyledText txtStyle = new StyledText(parent, SWT.MULTI 
				| SWT.WRAP 
				| SWT.BORDER 
				| SWT.V_SCROLL 
				| SWT.H_SCROLL 
				);
		// Takes the height of the parent font's first FontData, so the monospace Courier New text
		// matches the dialog's text size.
		int fontHeight = parent.getFont().getFontData()[0].getHeight();
		txtStyle.setFont(new Font(getShell().getDisplay(), "Courier New", fontHeight, SWT.NORMAL));
		SwtResources.disposeFontWithControl(txtStyle);

		GridData textData = new GridData(GridData.FILL_BOTH);
		// Preferred size is 100 characters by 22 lines in the dialog font. FILL_BOTH lets it grow
		// with the shell.
		textData.widthHint = convertWidthInCharsToPixels(100);
		textData.heightHint = convertHeightInCharsToPixels(22);
		txtStyle.setLayoutData(textData);

		return txtStyle;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The button bar spans the full width, so the spacer can push OK and Cancel to the right.
		parent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// ids of the extra buttons
		final int BUTTON_PREVIEW                 = 9997;
		// These ids are repeated as literals in buttonPressed. Changing one here needs the same
		// change there.
		final int BUTTON_VALIDATE                = 9998;
		final int BUTTON_FONTS                   = 9999;
		
		// JFace createButton increments the bar layout's numColumns for each button, so these
		// three buttons get their columns automatically.
		createButton(parent, BUTTON_PREVIEW, "  &Preview  ", false);
		createButton(parent, BUTTON_VALIDATE, "  &Validate  ", false);
		createButton(parent, BUTTON_FONTS, "  Available F&onts...  ", false);
		
		// spacer
		Label lblSpacer = new Label(parent, SWT.NONE);
		lblSpacer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// bashfully increase column count within an existing layout while accounting for extra buttons
		GridLayout layout = (GridLayout) parent.getLayout();
		// The spacer label is not made through createButton, so its column is added by hand.
		// Without it, the grid would wrap the last button onto a new row.
		++layout.numColumns;
		
		// Unequal widths let the FILL_HORIZONTAL spacer take the slack while the buttons keep
		// their natural widths.
		layout.makeColumnsEqualWidth = false;
		
		// OK and Cancel are created after the spacer, so they end up at the right edge.
		super.createButtonsForButtonBar(parent);
	}

	@Override
	protected void buttonPressed(int buttonId) {		
		if (buttonId == 9997) {	
			
			final Shell shell = getShell();
			final Display display = shell.getDisplay();
			// The busy cursor is set before validation and restored on every path: in the else
			// branch when validation fails, or in the worker's finally block.
			final BusyCursor busy = new BusyCursor(shell);
			
			if (validate()) {	
				showStatus("Generating preview....");
				
				// Rendering runs off the UI thread, reading the formatted value that validate()
				// just set. Widget updates are posted back with display.asyncExec, since SWT
				// allows widget access only from the UI thread.
				ScheduledThreadPool.getExecutor().execute(new Runnable() {
					
					@Override
					public void run() {
						try {
							// The temp file name starts with formatted.getFormattedText() and ends
							// with .pdf. deleteOnExit removes it when the JVM exits.
							File dest = new TempFileFactory()
								.setPrefix(formatted.getFormattedText())
								.setSuffix(".pdf")
								.createTempFile();
							
							dest.deleteOnExit();
							
							// The PDF is opened only when generatePreview returns true. Either
							// way, if nothing throws, the status is reset to OK and highlights are
							// cleared.
							if (formatted.generatePreview(dest)) {
								// launch the PDF
								FileOpener.openFileOrReveal(dest);											
							}
							
							display.asyncExec(new Runnable() {
								@Override
								public void run() {
									FormattedContentDialog.this.updateStatus(
											new Status(IStatus.OK, "GYT", "No errors."));
									clearHighlights();
								}
							});
						}
						catch (final Exception e) {
							// Any exception from file creation or rendering is shown as an error
							// status on the UI thread.
							display.asyncExec(new Runnable() {
								@Override
								public void run() {
									FormattedContentDialog.this.showError(e);
									LOG.debug("Failed to generate answer sheet preview.", e.getMessage());
								}
							});
						}
						finally {
							busy.restore();
						}
					}
				});	
			}
			else {
				// no validation? no preview!
				busy.restore();
			}
		}
		else {
			if (buttonId == 9998) {
				validate();	
			}
			else if (buttonId == 9999) {
				new FontPickerDialog(getShell()).open();
			}
			else {
				// OK, Cancel and any other ids go to the base class, which calls okPressed for OK.
				super.buttonPressed(buttonId);
			}
		}
	}

	private void showStatus(String message) {
		updateStatus(new Status(IStatus.INFO, "GYT", message));
	}
	
	private void showError(Exception e) {
		String errorText = errorMessage(e);
		Status errorStatus = new Status(IStatus.ERROR, "GYT", errorText, e);
		updateStatus(errorStatus);		
	}
	
	private static String errorMessage(Exception e) {
		// MissingFontsException builds its own message, while other exceptions use getMessage().
		// The text is then flattened for the one-line status area.
		String msg = e instanceof MissingFontsException 
				? ((MissingFontsException) e).buildMessage()
				: e.getMessage();
		return TextUtils.flattenNewlines(msg);
	}

	private void highlight(StyledText textArea, Pattern p) {
		// find the offending regular expressions 
		String body = textArea.getText();
		List<StyleRange> ranges = Lists.newArrayList();
		Matcher m = p.matcher(body);
		// Each match becomes a bold white range on a fixed background. For example, pattern Arial
		// with CASE_INSENSITIVE on "a: Arial; b: arial" yields ranges at 3 and 13, each 5 long.
		while (m.find()) {
			
			StyleRange r = new StyleRange();
			r.fontStyle = SWT.BOLD;
			r.foreground = getShell().getDisplay()
					.getSystemColor(SWT.COLOR_WHITE);

			r.background = SwtResources.getColor(0x95, 0x37, 0x35);
			
			r.start = m.start();
			r.length = m.end() - m.start();
			ranges.add(r);    
		}
		
		// setStyleRanges replaces earlier styling in this area, and the first match is then
		// selected and focused. With no matches, the text and its styles are left alone.
		if (ranges.size() > 0) {
			textArea.setStyleRanges((StyleRange[]) ranges.toArray(new StyleRange[ranges.size()]));
			StyleRange firstMatch = ranges.get(0);
			textArea.setSelection(firstMatch.start, firstMatch.start + firstMatch.length);
			textArea.setFocus();		
		}
	}

	final void clearHighlights() {	
		for (TabEditor t : editors.values()) {
			// A null range clears all styling in each registered editor, removing earlier error or
			// font marks.
			t.getTextArea().setStyleRange(null); 
		}
	}
	
	@Override
	protected void updateButtonsEnableState(IStatus status) {
		// keep the buttons enabled regardless of the status
	}
	
	@Override
	protected void okPressed() {
		// OK closes only when validate() succeeds. Otherwise the dialog stays open with the error
		// shown.
		if (validate()) {
			super.okPressed();
		}
	}
	
	private boolean validate()  {
		
		// Every editor's text is written into the provider before getSource() is asked for the
		// replacement.
		FormatSourceProvider sourceHandler = source.validateContent();
		
		// apply string editors
		for (TabEditor te : editors.values()) {
			te.applyTo(sourceHandler);
		}

		// check for errors during validation
		ContentValidationResult result = null;
		FormatSource replacement = sourceHandler.getSource();
		// A null result, or one carrying only a warning, counts as success. Only a non-null error
		// field fails.
		if ((result = replacement.getError()) != null 
				&& result.error != null) 
		{
			handleValidationError(result.error);
			return false;
		}
		else {

			// formatted is replaced only on success, so a failed validation keeps the previously
			// validated source.
			this.formatted = replacement;
			
			// Old highlights are cleared before any warning marks are added.
			clearHighlights();
			
			if (result != null && result.warning != null) {
				Exception e = result.warning.getCauseException();				
				updateStatus(new Status(IStatus.WARNING, "GYT", "Warning: " + errorMessage(e), e));
				if (e instanceof MissingFontsException) {
					highlightFontFamilies((MissingFontsException) e);
				}
			}
			else {
				showStatus("Formatted content and styles are OK.");	
			}
		}

		return true;
	}
	
	private void handleValidationError(ValidationException error) {
		SheetElementType file = error.getFile();
		
		// The failing element's name selects the editor, so it must have been registered. Its tab
		// is brought forward before the error status is shown.
		TabEditor failedEditor = editors.get(file.getName());
		failedEditor.selectTab();
		
		Exception cause = error.getCauseException();
		
		showError(cause);

		if (cause instanceof SpecException) {
			SpecException ex = (SpecException) cause;
			
			StyledText textArea = failedEditor.getTextArea();
			
			int offset = 0;
			// Subtracts TaggedText's offset for the element's value from the token's absolute
			// position to get an editor position. If building TaggedText fails, the method returns
			// after the error status, with no selection.
			try {
				TaggedText tagged = new TaggedText(file.getValue(source), file.getTagName());
				offset = tagged.getOffset();
			}
			catch (SpecException e) {
				return;
			}
			
			StringToken token = ex.getToken();
			
			SourceKind kind = ex.getKind();
			// CONTENT errors bring the outer Content tab forward. FORMAT errors bring the
			// Style/Format tab forward; its text starts at 0, so no offset applies.
			if (kind == SourceKind.CONTENT) {
				TabFolder folder = (TabFolder) contentTab.getParent();
				folder.setSelection(contentTab);
			}
			else if (kind == SourceKind.FORMAT) {
				// ignore offset in Styles editor since text is separate
				offset = 0;
				TabFolder folder = (TabFolder) styleTab.getParent();
				folder.setSelection(styleTab);
			}
			
			// Example: a token at absolute position 150 with offset 40 gives caret 110, and a
			// 5-character token selects 110 to 115.
			int caretOffset = token.getAbsolutePos() - offset;
			int len = token.getText().length();
			
			// A position before the editor start is clamped to 0. If the token is also empty, the
			// first line is selected, capped at 125 characters; for example, "abc\ndef" selects
			// "abc".
			if (caretOffset < 0) {
				caretOffset = 0;
				if (len == 0) {
					len = textArea == null 
							? 0 
							: textArea.getCharCount();
					if (len == 0) {
						len = 0;
					}
					else {
						String head = textArea.getText(0, Math.min(125, len));
						int eol = head.indexOf('\n');
						len = eol == -1 
								? head.length() 
								: eol;
					}
				}
			}
			else {
				// An empty token inside the text gets a length of up to 8 characters, e.g. 100
				// characters with caret 20: 100 - 28 = 72 > 0, so len is 8 and 20..28 is
				// selected.
				if (len == 0) {
					int textAreaLen = textArea == null 
							? 0 
							: textArea.getCharCount();
					if (textAreaLen == 0) {
						len = 0;
					}
					else {
						len = textAreaLen - (caretOffset + 8);
						if (len > 0) {
							len = 8;
						}
						else {
							// Fewer than 8 characters remain after the caret, so the selection
							// runs to the end. For example, 100 characters with caret 95 gives 5.
							len = textAreaLen - caretOffset;
						}
					}
				}
			}
			
			textArea.setSelection(caretOffset, caretOffset + len);
			textArea.setFocus();
		}
		else if (cause instanceof MissingFontsException) {
			// Missing fonts are reported against the Style/Format tab, whose editor receives the
			// marks.
			TabFolder folder = (TabFolder) styleTab.getParent();
			folder.setSelection(styleTab);

			MissingFontsException missing = (MissingFontsException) cause;
			highlightFontFamilies(missing);
		}
	}

	private void highlightFontFamilies(MissingFontsException missing) {		
		Set<String> missingFontNames = missing.getFontNames();
		List<String> quotedFontNames = Lists.newArrayList();
		for (String fontName : missingFontNames) {
			// Pattern.quote makes each font name match literally, even if it contains characters
			// such as '+' or '.'.
			quotedFontNames.add(Pattern.quote(fontName));
		}

		// find the offending regular expressions for the buffer
		Pattern p = Pattern.compile("(?!font-family:\\s*)(" 
				+ StringUtils.join(quotedFontNames, "|") 
				+ ')', Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

		// highlight the style editor
		highlight(editor, p);
	}
	
	/**
	 * Returns the source from the last successful validate(), or null if none succeeded. It is not
	 * cleared by Cancel.
	 */
	public final FormatSource getFormatted() {
		return formatted;
	}
}
