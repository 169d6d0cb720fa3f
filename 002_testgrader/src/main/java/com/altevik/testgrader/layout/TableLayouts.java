/*
 * Static helpers that split counts across answer tables, align table bases and choose the
 * LayoutSnapshot for an answer sheet. Layouts are built on demand and kept in two synchronized
 * maps. One is keyed by definition and serves both the default layout and inputs whose bar code
 * value is 0; the other is keyed by bar code value. getLayout takes the bar code value already
 * stored on a graded sheet, while detectLayout reads bar code regions from the image. Both fall
 * back to the first input of a freshly generated blank sheet, and then to the default layout.
 */
package com.altevik.testgrader.layout;

import com.altevik.testgrader.model.AnswerSheetDefinition;
import com.altevik.testgrader.model.AnswerSheetError;
import com.altevik.testgrader.model.FormVersion;
import com.altevik.testgrader.model.GradedSheet;
import com.altevik.testgrader.model.inputs.InputDefn;
import com.altevik.testgrader.newpdf.barcode.BarCodeBoxCandidate;
import com.altevik.testgrader.newpdf.barcode.BarCodeBoxFilter;
import com.altevik.testgrader.newpdf.barcode.BarCodeChain;
import com.altevik.testgrader.newpdf.barcode.NumberingSequence;
import com.altevik.testgrader.newpdf.format.PDFGenResult;
import com.altevik.testgrader.newpdf.gen.AnswerSheetGenerator;
import com.altevik.testgrader.newpdf.layout.BoxBuilder;
import com.altevik.testgrader.newpdf.layout.LayoutGenerator;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.omr.FailedCircleDebug;
import com.altevik.testgrader.omr.ImageSource;
import com.altevik.testgrader.omr.region.PointRegion;
import com.altevik.testgrader.omr.region.RegionFinder;
import com.altevik.testgrader.pdf.tools.PdfSizeEstimator;
import com.altevik.testgrader.ui.app.time.ClockCheck;
import com.altevik.testgrader.util.EnumLookup;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class TableLayouts {

	private TableLayouts() {
	};

	/*--------------------------------------------------------------------------------------*
	 * Splits "rows" into "splits" parts whose sizes differ by at most one,
	 * the larger parts coming first
	 *--------------------------------------------------------------------------------------*/
	public static int[] splitEvenly(int rows, int splits) {
		assert rows > 0;
		assert splits > 0;
		int result[] = new int[splits];
		// Example: rows=10, splits=4 gives y=2 and x=2, so the first two slots get 3 and the rest
		// get 2: [3, 3, 2, 2].
		int y = rows / splits;
		int x = rows % splits;
		Arrays.fill(result, 0, x, y + 1);
		Arrays.fill(result, x, splits, y);
		return result;
	}

	/*--------------------------------------------------------------------------------------*
	 * Moves the y0 of every table down to the smallest y0 found among them
	 *--------------------------------------------------------------------------------------*/
	public static void equalizeRowHeights( final List<TableCoords> coords ) {
		// An empty list leaves minY0 at Float.MAX_VALUE and changes nothing. With y0 values 120,
		// 100 and 110, the first and third entries are replaced by rebuilt instances with y0=100.
		// The list must support ListIterator.set.
		float minY0 = Float.MAX_VALUE;
		for ( TableCoords co: coords ) {
			minY0 = Math.min(minY0, co.getY0());
		}
		for ( ListIterator<TableCoords> li = coords.listIterator(); li.hasNext(); ) {
			TableCoords co = li.next();
			if( co.getY0() != minY0 ) {
				co = new TableCoordsBuilder(co).setY0(minY0).build();
				li.set(co);
			}
		}
	}
	
	/**
	 * Returns the page estimate from PdfSizeEstimator; RowCountCalculator's one-argument
	 * constructor uses it as its column count.
	 */
	public static int getRowSpacing(AnswerSheetDefinition defn) {
		return PdfSizeEstimator.estimatePages(defn);
	}
	
	public static double getDefaultHeight() {
		return 482.5;
	}

	/**
	 * Keyed by the definition itself, so lookups rely on AnswerSheetDefinition's equals and
	 * hashCode.
	 */
	private static final Map<AnswerSheetDefinition, LayoutSnapshot> layoutCache = 
			Collections.synchronizedMap(EnumLookup.newLruMap(6));

	private static LayoutSnapshot getDefaultLayout(AnswerSheetDefinition defn) {
		LayoutSnapshot layout = layoutCache.get(defn);
		if( layout == null ) {
			// The LayoutGenerator path runs when FailedCircleDebug forces it or the definition's
			// version is before V2017; otherwise BoxBuilder builds the layout.
			boolean generateOldLayout = (FailedCircleDebug.isForceOldLayout() || defn.getLmVersion().isBefore(FormVersion.V2017));
			layout = new LayoutBuilder(generateOldLayout ? LayoutGenerator.generateLayout(defn) : BoxBuilder.generatePdfLayout(defn)).build();
			layoutCache.put(defn, layout);
		}
		return layout;
	}
	
	public static LayoutSnapshot getLayout(AnswerSheetDefinition defn, GradedSheet sheet) {
		
		if(sheet == null || sheet.getFormBarCodeValue() == 0 ) {
			return getDefaultLayout(defn);
		}
		InputDefn input = defn.getInputDefnList().getDefn(sheet.getFormBarCodeValue());
		if( input == null ) {
			input = findFirstInput(defn);
		}
		return layoutForInput(defn, input);
	}

	private static InputDefn findFirstInput(AnswerSheetDefinition defn) {
		// Generates a whole blank sheet on every call; returns null on failure or when the result
		// lists no inputs.
		PDFGenResult result = AnswerSheetGenerator.generateBlank(defn);
		if( !result.isSuccess()) {
			return null;
		}
		List<InputDefn> inputDefns = result.getInputDefns();
		if( inputDefns.isEmpty() ) {
			return null;
		}
		return inputDefns.get(0);
	}

	/**
	 * Keyed by bar code value only, so definitions whose inputs carry the same value share one
	 * entry.
	 */
	private static final Map<Integer, LayoutSnapshot> barCodeLayoutCache = 
			Collections.synchronizedMap(EnumLookup.newLruMap(10));


	/*-----------------------------------------------------------------------------*
	 * Looks for the form bar code near 'defaultPoint' and returns the layout of
	 * the matching input; falls back to the default layout when none is found
	 *-----------------------------------------------------------------------------*/
	public static LayoutSnapshot detectLayout(AnswerSheetDefinition defn, ImageSource inputImage,
			Point defaultPoint, List<AnswerSheetError> detectProblems) {

		List<PointRegion> barCodeRegions = new RegionFinder(inputImage)
				.addFilter(new BarCodeBoxFilter(defaultPoint)).findRegions();

		List<BarCodeBoxCandidate> candidates = new ArrayList<>();
		barCodeRegions.forEach(r -> candidates.add(new BarCodeBoxCandidate(r)));

		List<BarCodeChain> barcodes = BarCodeChain.buildChains(candidates);
		List<NumberingSequence> numberingSequences = new ArrayList<>();

		for (BarCodeChain group : barcodes) {
			// A chain needs at least 4 candidates to become a numbering sequence, and the sequence
			// is kept only when its size exceeds 50.
			if (group.getCandidates().size() >= 4) {
				NumberingSequence ns = ExamUtils.buildSides(defaultPoint, group.getCandidates());
				if (ns.getSize() > 50) {
					numberingSequences.add(ns);
				}
			}
		}

		if (numberingSequences.isEmpty()) {
			// The warning goes into the caller's list, which must be mutable, and only when the
			// definition lists inputs.
			if( !defn.getInputDefnList().isEmpty()) {
				detectProblems.add(new ClockCheck().setType(AnswerSheetError.ErrorType.BarCode)
					.setMessage("IMPORTANT! Failed to locate Exam Form's bar code: using default layout template!")
					.setSeverity(AnswerSheetError.ErrorSeverity.MissingBarCodeWarning).build());
			}
			return getDefaultLayout(defn);
		}

		// Fallbacks run in order: the last input matching any kept sequence, else the first input
		// of a blank sheet, else the default layout inside layoutForInput.
		InputDefn input = defn.getInputDefnList().findLastMatching(numberingSequences);

		if(input == null) {
			input = findFirstInput(defn);
		}
		return layoutForInput(defn, input);

	}

	/*-----------------------------------------------------------------------------*
	 * Inputs without a bar code value share the per-definition cache
	 *-----------------------------------------------------------------------------*/
	private static LayoutSnapshot layoutForInput(AnswerSheetDefinition defn, InputDefn input) {
		if( input == null ) {
			return getDefaultLayout(defn);
		}
		LayoutSnapshot layout;
		// Because a zero-value input shares the definition's slot, whichever of getDefaultLayout
		// or this method stores first is what both return afterwards.
		if( input.getBarCodeValue() == 0 ) {
			layout = layoutCache.get(defn);
		} else { 
			layout = barCodeLayoutCache.get(input.getBarCodeValue()); 
		}
		if( layout != null ) {
			return layout; 
		}
		layout = new LayoutBuilder(input).setFormBarCodeValue(input.getBarCodeValue()).build();
		if( input.getBarCodeValue() == 0 ) {
			layoutCache.put(defn, layout);
		} else {
			barCodeLayoutCache.put(input.getBarCodeValue(),layout);
		}
		return layout;
	}

	
}
