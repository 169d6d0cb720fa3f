package com.altevik.testgrader.newpdf.flex;

import com.altevik.testgrader.model.PaperSize;
import com.altevik.testgrader.model.inputs.BarCodeInput;
import com.altevik.testgrader.model.inputs.BarCodeInputBuilder;
import com.altevik.testgrader.model.inputs.InputContainer;
import com.altevik.testgrader.model.inputs.InputDefn;
import com.altevik.testgrader.model.inputs.InputDefnBuilder;
import com.altevik.testgrader.model.inputs.InputElement;
import com.altevik.testgrader.newpdf.barcode.CounterElement;
import com.altevik.testgrader.newpdf.format.DrawingTarget;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

/**
 * Finds counter elements once at construction and gathers input elements at render time. The
 * counters are then drawn with a hash of those inputs.
 */
public final class AnswerInputCollector {

	/** List of boxes that draw elements needed for ID/answers input processing. */
	private final List<CounterElement> boxes = new ArrayList<>();
	private final LayoutBox rootBox;
	private final List<InputElement> inputs = new ArrayList<>();
	private int hashCode;

	public AnswerInputCollector(LayoutBox rootBox) {
		this.rootBox = rootBox;
		// Only counter elements present now are tracked. Each is reset before any render.
		collectBoxes(rootBox);
		initBoxes();
	}

	/**
	 * Collects the input elements, draws the counter elements with a hash of these inputs and then
	 * stores that hash as the value of the schema bar codes.
	 */
	public void render(DrawingTarget pc) {
		// With no counter elements nothing is collected, so toInputElement later sees no inputs
		// and a hash of 0.
		if (boxes.isEmpty()) {
			return;
		}
		collectInputs(rootBox);

		int hash = 1;
		for (InputElement elem : inputs) {
			// Schema bar codes are left out of the hash because they receive the hash as their
			// value.
			if (elem instanceof BarCodeInput && ((BarCodeInput) elem).isInputSchemaBarCode()) {
				continue;
			}
			// The hash depends on order, so the same inputs in a different tree order give a
			// different value.
			hash = 31 * hash + elem.contentHash();
		}
		hashCode = Math.abs(hash);

		// Every counter element gets the same count.
		for (CounterElement box : boxes) {
			box.setCount(hashCode);
			box.draw(pc);
		}

		// now the boxes have drawn, so give the schema bar code inputs their value
		for (ListIterator<InputElement> it = inputs.listIterator(); it.hasNext();) {
			InputElement elem = it.next();
			if (elem instanceof BarCodeInput && ((BarCodeInput) elem).isInputSchemaBarCode()) {
				it.set(new BarCodeInputBuilder((BarCodeInput) elem).setValue(BigInteger.valueOf(hashCode))
						.build());
			}
		}

	}

	/**
	 * Uses the hash from the last render, which is 0 before any render.
	 */
	public InputDefn toInputElement(PaperSize paper) {
		InputDefnBuilder ipe = new InputDefnBuilder().setPageSize(paper.getScaledSize())
				.addElems(inputs).setBarCodeValue(hashCode);
		return ipe.build();
	}

	/**
	 * Walks depth-first in child order, which fixes the hash order. Composite boxes are only
	 * descended into, never collected themselves.
	 */
	private void collectInputs(LayoutBox box) {
		if (box instanceof CompositeBox) {
			CompositeBox composite = (CompositeBox) box;
			for (LayoutBox subBox : composite.getChildren()) {
				collectInputs(subBox);
			}
		} else if (box instanceof InputContainer) {
			InputContainer container = ((InputContainer) box);
			Collections.addAll(inputs, container.getElements());
		}
	}

	private void collectBoxes(LayoutBox box) {
		if (box instanceof CompositeBox) {
			CompositeBox composite = (CompositeBox) box;
			for (LayoutBox subBox : composite.getChildren()) {
				collectBoxes(subBox);
			}
		} else if (box instanceof CounterElement) {
			boxes.add((CounterElement) box);
		}
	}

	// reset all collected counter elements
	private void initBoxes() {
		for (CounterElement box : boxes) {
			box.reset();
		}
	}


}
