/*
 * Builds an IdTableBox from a tag node. It reads the required length, the expanded choices, the id
 * text and the idboxes flag. The id text is turned into a FilledAnswers layout with one filled
 * choice per character.
 */
package com.altevik.testgrader.newpdf.flex;

import com.altevik.testgrader.newpdf.flex.choice.FilledAnswers;
import com.altevik.testgrader.newpdf.flex.choice.FilledAnswersBuilder;
import com.altevik.testgrader.newpdf.parse.TagNode;
import com.altevik.testgrader.newpdf.parse.ViewportInfo;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.ui.UiIOException;
import com.altevik.testgrader.ui.dialog.MessageBuilder;
import com.altevik.testgrader.i.text.TextUtils;

import java.util.Collections;

import lombok.SneakyThrows;

import org.apache.commons.lang3.StringUtils;

/**
 * Creates an {@link IdTableBox} from an XML tag.
 */
public final class IdTableBoxFactory implements BoxFactory {

	@Override
	@SneakyThrows
	public LayoutBox createBox(TagNode<ViewportInfo> node) {
		String len;
		// A missing or blank len child, and a len that is not an integer, each stop the box with a
		// UiIOException that names the problem.
		if (StringUtils.isBlank(len = ExamUtils.getChildText(node, "len"))) {
			throw new UiIOException("idTable requires \"len\" specification.");
		}
		int length;
		try {
			length = Integer.parseInt(len);
		} catch (NumberFormatException e) {
			throw new UiIOException(new MessageBuilder()
					.append("Invalid len specification for id table: ").appendQuoted(len).append(".")
					.build());
		}
		String[] choices = ExamUtils.expandChoices(node);

		String idLabel = ExamUtils.getChildText(node, "id");
		final String id = ExamUtils.getChildText(node, "id");
		// Each character of the id fills one row, numbered from 1
		FilledAnswersBuilder idLayoutBuilder = new FilledAnswersBuilder(choices);
		int row = 0;
		// Rows are numbered from 1 in character order. For example, id "42" fills choice "4" in
		// row 1 and choice "2" in row 2.
		for (char ch : id.toCharArray()) {
			row++;
			idLayoutBuilder.addRowFromChoices(row, Collections.singleton(String.valueOf(ch)));
		}
		FilledAnswers idLayout = idLayoutBuilder.build();

		// Boxes are drawn unless the idboxes child text counts as false under
		// TextUtils.isFalseString.
		boolean drawBoxes = !TextUtils.isFalseString(ExamUtils.getChildText(node, "idboxes"));
		return new IdTableBox(node, length, choices, idLayout, idLabel, drawBoxes);
	}

}
