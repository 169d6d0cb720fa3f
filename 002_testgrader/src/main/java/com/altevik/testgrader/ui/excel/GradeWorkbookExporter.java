/*
 * Builds an Excel workbook in the binary HSSF format from an exam's test model and its computed
 * grading results, then writes it to a file. export opens the output stream and adds four sheets
 * in a fixed order: per-student results, per-question rates, per-item answers and scores, and
 * answer sheet sources. All sheet writers read the same exam and grading objects and share the
 * cell and style helpers in ExamUtils. On the students and details sheets, answer sheets matched
 * by an ErrorFilter get a plum-styled id and no score values.
 */
package com.altevik.testgrader.ui.excel;

import com.google.common.collect.Lists;
import com.altevik.testgrader.grading.AnswerOutcome;
import com.altevik.testgrader.grading.ComputedModel;
import com.altevik.testgrader.grading.QuestionResult;
import com.altevik.testgrader.grading.ScoringScheme;
import com.altevik.testgrader.grading.TestResult;
import com.altevik.testgrader.model.AnswerSheetSource;
import com.altevik.testgrader.model.BonusColumn;
import com.altevik.testgrader.model.GradedSheet;
import com.altevik.testgrader.model.ScoreFormatter;
import com.altevik.testgrader.model.TestModel;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.ui.app.support.ErrorFilter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import lombok.SneakyThrows;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;

public final class GradeWorkbookExporter {
	/** Column headers for the per-choice percentages - these are 'a', 'b', 'c', etc. */
	private static final String[] choiceLabels = {
		"% a", "% b", "% c", "% d", "% e"
	};

	/**
	 * Set once in the constructor; every sheet writer reads exam and grading, and only export uses
	 * outputFile.
	 */
	private final File outputFile;
	private final TestModel exam;
	private final ComputedModel grading;
	
	/** Creates a new {@code GradeWorkbookExporter}. */
	public GradeWorkbookExporter( TestModel exam, ComputedModel grading, File outputFile ) {
		this.exam = exam;
		this.grading = grading;
		this.outputFile = outputFile;
	}
	
	/** Writes the workbook to the output file. */
	@SneakyThrows
	public final boolean export() throws IOException {
		HSSFWorkbook workbook;
		FileOutputStream outputIO;
		
		// Results output stream
		outputIO = new FileOutputStream( outputFile );
		try {
			// Sheets are appended in creation order, which gives the saved tab order: Students,
			// Questions, Details, Sources.
			workbook = new HSSFWorkbook();
			writeStudentsSheet( workbook, "Students", exam, grading );
			writeQuestionsSheet( workbook );
			writeDetailsSheet( workbook );
			
			// Write student sources
			workbook = writeSourcesSheet( workbook );					
			
			// Nothing reaches the file until this single write, so an exception from any sheet
			// writer above leaves the file created but empty.
			workbook.write( outputIO );
		} finally {
			// Close errors are swallowed. Write errors still escape.
			IOUtils.closeQuietly( outputIO );
		}
		// True whenever the method returns normally; failures arrive as exceptions instead.
		return true;
	}
	
	/** Write the student results sheet */
	private static void writeStudentsSheet( Workbook xl, String sheetName, TestModel exam, ComputedModel gradingResults ) {
		final Sheet sh = xl.createSheet();
		xl.setSheetName( xl.getSheetIndex(sh), sheetName );
		CellStyle titleStyle = ExamUtils.createHeaderStyle( xl );
		
		Row row = sh.createRow( 0 );
		int col = 0;
		ExamUtils.setCellText( row, col++, "Id", titleStyle );
		ExamUtils.setCellText( row, col++, "Student Name", titleStyle );
		ExamUtils.setCellText( row, col++, "# Correct", titleStyle );
		ExamUtils.setCellText( row, col++, "# Incorrect", titleStyle );
		ExamUtils.setCellText( row, col++, "# Skipped", titleStyle );
		ExamUtils.setCellText( row, col++, "Pct Correct", titleStyle );
		ExamUtils.setCellText( row, col++, "Score", titleStyle );
		
		List<BonusColumn> bonusColumns = exam.getGradingInfo().getBonusColumns();
		for ( BonusColumn bc : bonusColumns )
			ExamUtils.setCellText( row, col++, bc.getName(), titleStyle );

		ExamUtils.setCellText( row, col++, "Total Score", titleStyle );
		ExamUtils.setCellText( row, col++, "Letter Grade", titleStyle );
		// With B bonus columns, the fixed headers fill columns 0-6, the bonuses fill 7 to 6+B,
		// Total Score is at 7+B and Letter Grade at 8+B, so Orig Source sits at 9+B; error rows
		// use this index to line their source link up with the header.
		final int origSourceCol =  col;
		ExamUtils.setCellText( row, col++, "Orig Source", titleStyle );
		
		// Letter grades
		final ScoreFormatter gradeFormat = exam.getLetterGradeTable();
				
		// General format, centered
		CellStyle plain = ExamUtils.createCenteredStyle( xl );

		// Percentage format, centered
		CellStyle percentage = ExamUtils.createCenteredStyle( xl );
		// The 0% format shows a fraction as a whole percent, so a value of 0.85 displays as 85%.
		DataFormat format = xl.createDataFormat();
		percentage.setDataFormat( format.getFormat("0%" ) );

		// URL format
		CellStyle url = ExamUtils.createLinkStyle( xl );
		
		CellStyle errorText = ExamUtils.createPlumStyle( xl );
							
		final ErrorFilter errorFilter = new ErrorFilter( exam );
		
		int rowNum = 1;
		for ( TestResult testResult : gradingResults.getTestResults() ) {
			row = sh.createRow( rowNum++ );
			col = 0;
			
			// If this one has an error, leave the score columns empty and write the error instead
			if ( errorFilter.matches( testResult.getAnswerSheet() ) ) {
				col++;
				ExamUtils.setCellText( row, col-1, testResult.getId(), errorText );
				col++;
				ExamUtils.setCellText( row, col-1, testResult.getStudentName() );
				while ( col < origSourceCol )
					row.createCell(col++);
				ExamUtils.setSourceCell( row, col++, testResult.getAnswerSheet().getSource(), url );
				ExamUtils.setCellText( row, col++, testResult.getAnswerSheet().getErrorDescr(), errorText );
				continue;
			}
			
			// Each field advances col before writing at col-1, so the cell index is the column
			// just claimed.
			col++;
			ExamUtils.setCellText( row, col-1, testResult.getId() );
			
			col++;
			ExamUtils.setCellText( row, col-1, testResult.getStudentName() );
			
			col++;
			ExamUtils.setCellNumber( row, col-1, testResult.getNumberOfCorrectAnswers() );
			
			col++;
			ExamUtils.setCellNumber( row, col-1, testResult.getNumberOfIncorrectAnswers() );
			
			col++;
			ExamUtils.setCellNumber( row, col-1, testResult.getNumberOfSkippedAnswers() );
			
			col++;
			ExamUtils.setCellNumber( row, col-1, testResult.getPct(), percentage );
			
			col++;
			// Score, each bonus and the total all use the percentage style.
			ExamUtils.setCellNumber( row, col-1, testResult.getScore(), percentage );
			
			// The number of bonus cells comes from the result's bonus points, not from the
			// header's bonus column list.
			for ( double bonus : testResult.getBonusPoints() )
				ExamUtils.setCellNumber( row, col++, bonus, percentage );
			
			ExamUtils.setCellNumber( row, col++, testResult.getTotalScore(), percentage );
			// The letter grade is derived from the total score through the exam's letter grade
			// table.
			ExamUtils.setCellText( row, col++, gradeFormat.format(testResult.getTotalScore()), plain);
			ExamUtils.setSourceCell( row, col++, testResult.getAnswerSheet().getSource(), url );
		}
		// col still holds the column count of the last row written, or of the header when there
		// are no results; an error row ends one column further right than a normal row, so the
		// last row decides how many columns are auto-sized.
		ExamUtils.autoSizeSheet( sh, col );
		
		// Force a wider 'Pct Correct' column
		int width = sh.getColumnWidth(5);
		// Scales the width by 1.5, rounding half up in integer math: a width of 2001 becomes
		// (300150 + 50) / 100 = 3002.
		width = (width * 150 + 50) / 100;
		sh.setColumnWidth( 5, width );		// NOTE: Make 50% wider
	}
	
	/**
	 * Writes the 'questions' sheet, which reports question success rates.
	 */
	private void writeQuestionsSheet( Workbook xl ) {
		// The choice count sets how many per-choice headers appear and indexes choiceLabels, which
		// has five entries.
		final int itemCount = exam.getAnswerSheetDefinition().getNumberOfChoices();
		final Sheet sh = xl.createSheet();
		xl.setSheetName( xl.getSheetIndex(sh), "Questions" );
		Row r = sh.createRow( 0 );
		
		CellStyle cs = ExamUtils.createHeaderStyle( xl );
		CellStyle center = ExamUtils.createCenteredStyle( xl );
		
		int col = 0;
		ExamUtils.setCellText( r, col++, "Q", cs );
		ExamUtils.setCellText( r, col++, "A", cs );
		ExamUtils.setCellText( r, col++, "# Correct", cs );
		ExamUtils.setCellText( r, col++, "# Incorrect", cs );
		ExamUtils.setCellText( r, col++, "# Skipped", cs );

		for ( int iii = 0; iii < itemCount; iii++ )
			ExamUtils.setCellText( r, col++, choiceLabels[iii], cs );

		ExamUtils.setCellText( r, col++, "Corr (this Q vs all Others)", cs );

		// Percents with one decimal place
		DataFormat format = xl.createDataFormat();
		// A plain style carrying only the one-decimal percent format; it is used for every rate
		// and for the correlation.
		CellStyle style = xl.createCellStyle();
		style.setDataFormat( format.getFormat("0.0%") );
	
		int rownum = 1;
		for ( QuestionResult questionResult : grading.getQuestionResults() ) {
			r = sh.createRow( rownum++ );
			col = 0;
			
			ExamUtils.setCellNumber( r, col++, questionResult.getQuestionNumber(), center );
			// The correct answer is uppercased, '&' is dropped and '|' becomes ' or ', so 'a&b|c'
			// shows as 'AB or C'.
			ExamUtils.setCellText( r, col++, questionResult.getCorrectAnswerString().toUpperCase().replace("&", "").replace("|", " or "), center );
			ExamUtils.setCellNumber( r, col++, questionResult.getPctCorrect(), style );
			ExamUtils.setCellNumber( r, col++, questionResult.getPctWrong(), style );
			ExamUtils.setCellNumber( r, col++, questionResult.getPctSkipped(), style );
			// Choices A and B are always written; C, D and E are written only when the choice
			// count exceeds 2, 3 and 4.
			ExamUtils.setCellNumber( r, col++, questionResult.getPctA(), style );
			ExamUtils.setCellNumber( r, col++, questionResult.getPctB(), style );
			if ( itemCount > 2 )
				ExamUtils.setCellNumber( r, col++, questionResult.getPctC(), style );
			if ( itemCount > 3 )
				ExamUtils.setCellNumber( r, col++, questionResult.getPctD(), style );
			if ( itemCount > 4 )
				ExamUtils.setCellNumber( r, col++, questionResult.getPctE(), style );
			ExamUtils.setCellNumber( r, col++, questionResult.getRhoGoodVsOther(), style );
		}
		ExamUtils.autoSizeSheet( sh, col );
		
		// Force a wider question column
		int width = sh.getColumnWidth(0);
		width = (width * 150 + 50) / 100;
		sh.setColumnWidth( 0, width );		// NOTE: Make 50% wider
	}

	/** Write the student details sheet */
	private void writeDetailsSheet( Workbook xl ) {
		final Sheet sh = xl.createSheet();
		xl.setSheetName( xl.getSheetIndex(sh), "Details" );
		// The sheet holds two tables: answers per item starting at row 1, then, after two blank
		// rows and a label, scores per item followed by the bonus and total columns.
		Row row = sh.createRow( 0 );

		// Write the headers
		writeDetailsHeader( xl, row, Collections.emptyList() );
	
		int col = 0;

		// Styles for correct answers and scores; derived ones mark wrong answers
		CellStyle correctStyle = ExamUtils.createCenteredStyle(xl);
		DataFormat format = xl.createDataFormat();
		correctStyle.setDataFormat( format.getFormat("0.0%" ) );

		CellStyle score = ExamUtils.createCenteredStyle(xl);
		format = xl.createDataFormat();
		score.setDataFormat( format.getFormat("0.0" ) ); 
		
		// The coral variants are derived from the base styles and mark answers and scores whose
		// outcome is NO.
		CellStyle wrongStyle = ExamUtils.createCoralStyle( xl, correctStyle );
		CellStyle wrongScore = ExamUtils.createCoralStyle( xl, score );

		CellStyle zeroInfo = ExamUtils.createCenteredStyle(xl);
		format = xl.createDataFormat();
		// A three-section format: positive and negative values show one decimal, and zero shows as
		// a dash.
		zeroInfo.setDataFormat( format.getFormat("0.0;0.0;\"-\"" ) );
		
		ErrorFilter	errFilter = new ErrorFilter( exam );
		CellStyle	errTxt = ExamUtils.createPlumStyle(xl);
		
		// For each row, write the student's information
		int rowNum = 1;
		// Items are counted from the exam, so the answer and score columns run from 2 to
		// itemCount+1.
		final int itemCount = exam.getNumItems();

		for ( TestResult testResult : grading.getTestResults() ) {
			GradedSheet	sheetInfo = testResult.getAnswerSheet();
			
			row = sh.createRow( rowNum++ );
			col = 0;
			
			// In this table an error sheet only changes the id style; its answers are still
			// listed.
			if ( errFilter.matches(sheetInfo) ) {
				col++;
				ExamUtils.setCellText( row, col-1, sheetInfo.getId(), errTxt );
			}
			else {
				col++;
				ExamUtils.setCellText( row, col-1, sheetInfo.getId() );
			}			
			col++;
			ExamUtils.setCellText( row, col-1, sheetInfo.getStudentName() );
			
			String answer;
			CellStyle style;
			
			// Set all cells of the row that we have information about.
			for ( int ii = 0; ii < itemCount; ii++ ) {
				answer = sheetInfo.getAnswer(ii);

				// Only outcome NO gets the coral style; every other outcome, Ignore included, uses
				// correctStyle.
				style = ( testResult.resultAt(ii) == AnswerOutcome.NO ) ? wrongStyle : correctStyle;
				ExamUtils.setCellText( row, col++, answer, style );
			}
		}
		// Two empty rows separate the answer table from the scoring table.
		sh.createRow( rowNum++ );
		sh.createRow( rowNum++ );

		row = sh.createRow( rowNum++ );							
		row.createCell(0).setCellValue( "Scoring details:" );
		
		// Figure out the column headers for the scores
		List<BonusColumn> bonusColumns = exam.getGradingInfo().getBonusColumns();
		// The capacity is one more than the bonus count, leaving room for the trailing Total
		// header.
		List<String> detailHeader = Lists.newArrayListWithCapacity( bonusColumns.size() + 1 );
		for ( BonusColumn bc : bonusColumns )
			detailHeader.add( bc.getName() ) ;
		
		detailHeader.add( "Total" );
			
		// The scoring header repeats Id, name and item numbers, then appends the bonus names and
		// Total, so it lines up with the rows below.
		writeDetailsHeader( xl, sh.createRow( rowNum++ ), detailHeader );	
		
		ScoringScheme sc = grading.getScoringScheme();
		
		// For all students
		for ( TestResult testResult : grading.getTestResults() ) {
			GradedSheet	studentInfo = testResult.getAnswerSheet();
			
			row = sh.createRow( rowNum++ );
			col = 0;
			
			// Error rows stop after id and name, so the scoring table gives them no scores and no
			// SUM formula.
			final boolean isError = errFilter.matches(studentInfo);
			
			if ( isError ) {
				col++;
				ExamUtils.setCellText( row, col-1, studentInfo.getId(), errTxt );
			}
			else {
				col++;
				ExamUtils.setCellText( row, col-1, studentInfo.getId() );
			}			
			col++;
			ExamUtils.setCellText( row, col-1, studentInfo.getStudentName() );
			
			if ( isError )
				continue;
						
			// scores is read with the same item index ii used for resultAt and getAnswer.
			final double[]	scores = sc.getQuestionScores(testResult);
			CellStyle	scoreStyle;
			
			// Write individual question scores
			for ( int ii = 0; ii < itemCount; ii++ ) {
				AnswerOutcome ca = testResult.resultAt(ii);
				
				// An ignored item gets a 0, which the zeroInfo format shows as a dash and which
				// adds nothing to the sum.
				if ( ca == AnswerOutcome.Ignore ) {
					ExamUtils.setCellNumber( row, col++, 0, zeroInfo );
					continue;
				}

				// Figure out style of cell to use
				scoreStyle = ( ca == AnswerOutcome.NO ) ? wrongScore : score;
				
				String answer = studentInfo.getAnswer(ii);
				// Scores are scaled by 100 for the 0.0 format, so 0.5 shows as 50.0; a blank
				// answer gets an empty styled cell, which SUM skips.
				if ( StringUtils.isNotBlank(answer) )
					ExamUtils.setCellNumber( row, col++, (scores[ii] * 100), scoreStyle );
				else
					row.createCell(col++).setCellStyle( scoreStyle );
			}
			
			// Write bonus scores
			for ( double bonus : testResult.getBonusPoints() )
				ExamUtils.setCellNumber( row, col++, (bonus*100), score );
			
			// Put a SUM function for this student			
			CellRangeAddress rr = new CellRangeAddress( rowNum-1, rowNum-1, 2, col - 1 );

			// rowNum was already advanced, so rowNum-1 is this row's zero-based index, and the
			// range runs from column 2 to the last score or bonus cell; with three items and one
			// bonus on row index 6, the formula is sum(C7:F7).
			String expr = String.format( "sum(%s)", rr.formatAsString() );
			Cell	fxCell;
			( fxCell = row.createCell( col++ ) ).setCellFormula( expr );
			fxCell.setCellStyle( score );
		}
		
		// Set the column widths - make the question columns narrow
		ExamUtils.autoSizeSheet( sh, 2 + itemCount + detailHeader.size() );
		// POI measures column widths in 1/256 of a character, so 1152 fixes each item column at
		// 4.5 characters, overriding the auto-size above.
		for ( int ii = 2; ii < itemCount + 2; ii++ )
			sh.setColumnWidth(ii, 1152);
	}
	
	/**
	 * Writes a header for an item detail table - id, student name, one column per item,
	 * then the given extra headers.
	 */
	private void writeDetailsHeader( Workbook xl, Row titleRow, List<String> bonusHeaders ) {
		// A new header style is created on each call, and the details sheet calls this twice.
		CellStyle style = ExamUtils.createHeaderStyle( xl );

		int col = 0;
		ExamUtils.setCellText( titleRow, col++, "Id", style );
		ExamUtils.setCellText( titleRow, col++, "Student Name", style );
		
		final int itemCount = exam.getNumItems();
		
		for ( int ii = 0; ii < itemCount; ii++ ) {
			// Item headers are numeric cells counted from 1, so item index 0 is headed 1.
			ExamUtils.setCellNumber( titleRow, col++, ii+1, style );
		}

		for ( String name : bonusHeaders )
			ExamUtils.setCellText( titleRow, col++, name, style );
	}
	
	/** Write the original answer sheet sources, one row per student plus the selected answer sheet */
	private void writeStudentSources( Workbook xl, Sheet sh ) {
		final CellStyle cs = ExamUtils.createLinkStyle(xl);
		cs.setAlignment( HorizontalAlignment.LEFT );
		
		// Rows start at 1, below the header written by writeSourcesSheet.
		int rowNum = 1;
		Row r;
		GradedSheet sheetInfo;
		AnswerSheetSource source;
		
		for ( TestResult result : grading.getTestResults() ) {
			source = result.getAnswerSheet().getSource();
			
			r = sh.createRow( rowNum++ );
			ExamUtils.setCellText( r, 0, result.getId() );
			ExamUtils.setCellText( r, 1, result.getStudentName() );
			// The cell returned by setSourceCell has its value replaced with the source's long
			// name.
			ExamUtils.setSourceCell( r, 2, source, cs ).setCellValue( source.getLongName() );
		}
		
		// A selected answer sheet is listed after one blank row, and a blank student name is shown
		// as 'answer keys'.
		if ( (sheetInfo = exam.getSelectedAnswerSheet()) != null ) {
			sh.createRow( rowNum++ );
			
			SpreadsheetStyles ss = new SpreadsheetStyles(xl);
			
			// rowNum is not advanced here because this is the last row written.
			r = sh.createRow( rowNum );
			ExamUtils.setCellText( r, 0, sheetInfo.getId(), ss.getPlainStyle() );
			ExamUtils.setCellText( r, 1, StringUtils.defaultIfBlank(sheetInfo.getStudentName(), "answer keys"), ss.getPlainStyle() );
			source = sheetInfo.getSource();
			// This link cell uses the header style from SpreadsheetStyles rather than the link
			// style used for student rows.
			ExamUtils.setSourceCell( r, 2, source, ss.getHeaderStyle() ).setCellValue( source.getLongName() );			
		}
	}
	
	/** Creates the 'Sources' sheet that lists each student's original answer sheet */
	private HSSFWorkbook writeSourcesSheet( HSSFWorkbook xl ) {
		// Unlike the other sheets, this one is named when it is created.
		Sheet sh = xl.createSheet( "Sources" );
		Row r = sh.createRow( 0 );
		
		CellStyle cs = ExamUtils.createHeaderStyle( xl );
		ExamUtils.setCellText( r, 0, "Id", cs );
		ExamUtils.setCellText( r, 1, "Student Name", cs );
		ExamUtils.setCellText( r, 2, "Original Source", cs );
		
		writeStudentSources( xl, sh );
		ExamUtils.autoSizeSheet( sh, 3 );		
		
		// Returns the same workbook it was given, which export assigns back to its local variable.
		return xl;
	}	
}
