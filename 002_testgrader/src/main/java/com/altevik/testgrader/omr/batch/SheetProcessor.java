/*
 * Recognises one answer sheet image. An AnswerSheetExtractor locates the tables; the first table
 * is read as the student id, the answer tables as answers and the name area as an image, and
 * everything is built into an AnswerSheet with the errors collected along the way. Each reading
 * step catches RuntimeException and puts in a placeholder, so a partly unreadable sheet still
 * yields a sheet with errors. The getters return empty collections until a call to process reaches
 * validate.
 */
package com.altevik.testgrader.omr.batch;

import com.google.common.collect.Lists;
import com.altevik.testgrader.scan.ScanSetting;
import com.altevik.testgrader.imaging.Blank;
import com.altevik.testgrader.imaging.ImageUtils;
import com.altevik.testgrader.drawing.Drawable;
import com.altevik.testgrader.file.FileHelper;
import com.altevik.testgrader.model.AnswerKeyBuilder;
import com.altevik.testgrader.model.AnswerSheet;
import com.altevik.testgrader.model.AnswerSheetDefinition;
import com.altevik.testgrader.model.AnswerSheetError;
import com.altevik.testgrader.model.AnswerSheetSource;
import com.altevik.testgrader.model.IdBoxes;
import com.altevik.testgrader.model.SheetLocation;
import com.altevik.testgrader.omr.AnswerSheetExtractor;
import com.altevik.testgrader.omr.SmoothedImageSource;
import com.altevik.testgrader.omr.table.CellScanner;
import com.altevik.testgrader.omr.table.Table2;
import com.altevik.testgrader.ui.AnswerSheetBuilder;
import com.altevik.testgrader.ui.app.time.ClockCheck;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SheetProcessor {
	private static final Logger log = LoggerFactory.getLogger(SheetProcessor.class);

	private final AnswerSheetDefinition settings;
	private final AnswerSheetSource source;
	private final BufferedImage image;
	private List<String> ids = Collections.emptyList();
	private List<Drawable> answers = Collections.emptyList();
	private Map<ScanSetting, Object> metadata = Collections.emptyMap();

	public SheetProcessor(AnswerSheetDefinition settings, AnswerSheetSource source) throws IOException {
		this(settings, ImageIO.read(source.getFile()), source);
	}

	public SheetProcessor(AnswerSheetDefinition settings, BufferedImage image, AnswerSheetSource source) {
		this.settings = settings;
		this.source = source;
		this.image = image;
	}

	public final AnswerSheet process() throws IOException {
		Point dpi = null;
		// Only image files are asked for a stored dpi; PDF pages, and images without dpi, get it
		// computed from the paper size and the image size.
		if (!FileHelper.isPdfFile(this.source.getFile())) {
			dpi = ImageUtils.readDpi(this.source.getFile());
		}
		if (dpi == null) {
			dpi = ImageUtils.computeDpi(this.settings.getPaperSize(), this.image);
		}

		return recognizeSheet(this.image, dpi);
	}

	private AnswerSheet recognizeSheet(BufferedImage image, Point dpi) throws IOException {
		SmoothedImageSource src = new SmoothedImageSource(image);

		AnswerSheetExtractor ext = new AnswerSheetExtractor(this.settings, src, dpi);
		ext.setSource(this.source);
		ext.process();

		// parse id

		String tmpId;
		try {
			// Each row of the first table yields one id character, taken from the table's
			// upper-cased alphabet at the index the cell scanner reports.
			Table2 idTable = ext.getFirstTable();
			StringBuffer sb = new StringBuffer();
			String characters = idTable.getAlphabet().toUpperCase();
			CellScanner scanner = new CellScanner(idTable);
			for (int rowIndex = 0; rowIndex < idTable.getRowCount(); rowIndex++) {
				scanner.scanRow(rowIndex);
				// A row is read only when the scanner's empty count is at most one. It becomes '-'
				// when no cell is counted, the single letter when one is, or the bracketed letters
				// of every counted cell plus an error when several are.
				if (scanner.getEmptyCount() <= 1) {
					switch (scanner.getCount()) {
					case 0:
						sb.append('-');
						break;
					case 1:
						sb.append(characters.charAt(scanner.getLastIndex()));
						break;
					default:
						sb.append('[');
						for (Integer i : scanner.getIndices()) {
							sb.append(characters.charAt(i.intValue()));
						}
						sb.append(']');

						String errMsg = String.format("Found multiple (%d) filled circles on Id row %d.", Integer.valueOf(scanner.getCount()),
								Integer.valueOf(rowIndex + 1));
						// The error code is the zero-based row, while the message shows the row
						// one-based.
						AnswerSheetError issue = new ClockCheck().setSource(SheetLocation.ID_TABLE).setCode(rowIndex).setMessage(errMsg)
								.setSeverity(AnswerSheetError.ErrorSeverity.Error).build();
						ext.getErrors().add(issue);

						break;
					}
				}
				else {
					// '?' keeps one character per row, so later id characters stay in their
					// positions.
					sb.append('?');
					String errMsg = String.format("Failed to parse Id row %d.", Integer.valueOf(rowIndex + 1));
					AnswerSheetError issue = new ClockCheck().setSource(SheetLocation.ID_TABLE).setCode(rowIndex).setMessage(errMsg)
							.setSeverity(AnswerSheetError.ErrorSeverity.Error).build();
					ext.getErrors().add(issue);
				}
			}

			// Trailing '-' from unfilled rows are trimmed, so an id filled in the first 4 of 8
			// rows gives "1234" rather than "1234----"; inner dashes stay.
			while ((sb.length() > 0) && (sb.charAt(sb.length() - 1) == '-')) {
				sb.setLength(sb.length() - 1);
			}

			tmpId = sb.toString();
		} catch (RuntimeException re) {
			// Any failure while reading the id table gives the id "?" instead of aborting the
			// sheet.
			tmpId = "?";
			log.error("Unable to get id. {}.", re.getMessage());
		}
		String[] tmpAnswers;

		// parse answers

		try {
			tmpAnswers = readAnswers(ext);
		} catch (RuntimeException re) {
			// Falls back to one null entry per question in the definition, so the answer array
			// still has the expected length.
			tmpAnswers = new String[this.settings.getNumberOfQuestions()];

			log.error("Unable to get answers. {}.", re.getMessage());
			ext.getErrors().add(new ClockCheck().setMessage("Failed to read answers.")
					.setSeverity(AnswerSheetError.ErrorSeverity.Error).build());
		}

		// get student name image

		BufferedImage tmpNameImage;
		try {
			tmpNameImage = ext.getImage();
		} catch (RuntimeException re) {
			tmpNameImage = Blank.getBlankImage();

			log.error("Unable to get image of student name. {}.", re.getMessage());
		}

		// read student data
		IdBoxes idBoxes = ext.getNameEntry();

		// Runs after all reading steps, so its paper-size warning joins the same error list before
		// sorting, and it captures the diagnostics.
		validate(ext, image);

		return new AnswerSheetBuilder().setId(tmpId).setAnswers(tmpAnswers).setNameImage(tmpNameImage).setIdBoxes(idBoxes).setSource(this.source)
				.addErrors(ext.getErrors()).setFormBarCode(ext.getLayoutSize()).build();
	}

	private String[] readAnswers(AnswerSheetExtractor e) {
		// Cell index 0 to 4 maps to A to E.
		String[] choices = { "A", "B", "C", "D", "E" };

		List<String> answers = Lists.newArrayList();
		int tableIndex = 0;

		for (Table2 t : e.getAnswerTables()) {
			int tableId = tableIndex++;

			List<AnswerSheetError> allIssues = e.getErrors();
			CellScanner cellscan = new CellScanner(t);
			for (int rowIndex = 0; rowIndex < t.getRowCount(); rowIndex++) {
				cellscan.scanRow(rowIndex);
				// Question numbers continue across tables because the index is the number of
				// answers already added; for example, row 0 of a second table that follows a
				// 25-row table is question index 25.
				int questionIndex = answers.size();

				// Unlike id rows, an answer row is read only when its empty count is zero;
				// otherwise it becomes "?" and an error is added.
				if (cellscan.getEmptyCount() == 0) {
					switch (cellscan.getCount()) {
					case 0:
						answers.add(null);
						break;
					case 1:
						answers.add(choices[cellscan.getLastIndex()]);
						break;
					default:
						// Several counted cells form an answer only when the definition allows
						// multiple circles for this question; for example, indices 0 and 2 give
						// "AC", in the order that getIndices returns them.
						if (this.settings.isMultiCircle(questionIndex)) {
							StringBuilder sb = new StringBuilder();
							for (Integer i : cellscan.getIndices()) {
								sb.append(choices[i.intValue()]);
							}
							answers.add(sb.toString());
						}
						else {
							answers.add("?");

							String tmpErrMsg = String.format("Found multiple (%d) filled circles specified for answer row %d.",
									Integer.valueOf(cellscan.getCount()), Integer.valueOf(questionIndex + 1));
							SheetLocation tmpSource = SheetLocation.ANSWER_TABLES[tableId];

							AnswerSheetError tmp = new ClockCheck().setSource(tmpSource).setCode(questionIndex).setMessage(tmpErrMsg)
									.setSeverity(AnswerSheetError.ErrorSeverity.Error).build();
							allIssues.add(tmp);
						}
						break;
					}
				}
				else {
					answers.add("?");

					String tmpErrMsg = String.format("Failed to parse answer row %d.", Integer.valueOf(questionIndex + 1));
					SheetLocation tmpSource = SheetLocation.ANSWER_TABLES[tableId];

					AnswerSheetError tmp = new ClockCheck().setSource(tmpSource).setCode(questionIndex).setMessage(tmpErrMsg)
							.setSeverity(AnswerSheetError.ErrorSeverity.Error).build();
					allIssues.add(tmp);
				}
			}
		}

		return answers.toArray(new String[answers.size()]);
	}

	private void validate(AnswerSheetExtractor e, BufferedImage img) {
		int sheetWidth = img.getWidth();
		int sheetHeight = img.getHeight();
		List<AnswerSheetError> errors = e.getErrors();

		// Compares the image's height-to-width ratio with the paper's. For example, a 2550×3300
		// image gives 1.294, the same as 11/8.5 for an 8.5 by 11 inch paper size; a gap of more
		// than 3% adds a paper-size warning.
		double sheetAspect = (double) sheetHeight / sheetWidth;

		double letterAspect = this.settings.getPaperSize().getHeightInches() / this.settings.getPaperSize().getWidthInches();

		double heightPct = Math.abs(sheetAspect - letterAspect) / letterAspect * 100.0D;

		if (!(heightPct <= 3.0D)) {
			errors.add(new ClockCheck().setType(AnswerSheetError.ErrorType.PaperSize).setSeverity(AnswerSheetError.ErrorSeverity.Warning)
					.setMessage("IMPORTANT! Please confirm that correct paper size is selected on Prepare Answer Sheet tab.").build());
		}

		AnswerKeyBuilder.sortIssues(e.getErrors());

		// Captures the extractor's report, debug shapes and debug values, which SheetTask copies
		// into its result.
		this.ids = e.getReport();
		this.answers = e.getDebugShapes();
		this.metadata = e.getDebugValues();
	}

	public final List<String> getIds() {
		return this.ids;
	}

	public final List<Drawable> getAnswers() {
		return this.answers;
	}

	public final Map<ScanSetting, Object> getMetadata() {
		return this.metadata;
	}
}
