/*
 * Holds one shared set of icons and the highlight colour, created on the first getInstance call
 * and returned by every later one.
 */
package com.altevik.testgrader.ui.loadsheets.edit;

import com.altevik.testgrader.imaging.ImageUtils;
import com.altevik.testgrader.util.SwtResources;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

/**
 * The icons and the highlight colour of the answer sheet edit dialog and the sheets table.
 */
public final class EditTableResources {
	/**
	 * Set once and never reset, so the shell passed to later calls is not used.
	 */
	private static EditTableResources instance;

	private final Image clearImage;
	private final Image saveImage;
	private final Color highlightColor;

	/**
	 * Runs only once, so every caller shares the same Image and Color objects.
	 */
	private EditTableResources(Shell shell) {
		clearImage = ImageUtils.loadCachedImage(shell.getDisplay(), EditTableResources.class, "/img/Clear16.png");
		saveImage = ImageUtils.loadCachedImage(shell.getDisplay(), EditTableResources.class, "/img/Save16.png");
		highlightColor = SwtResources.getColor(0x95, 0x37, 0x35);
	}

	public static EditTableResources getInstance(Shell shell) {
		if (instance == null) {
			instance = new EditTableResources(shell);
		}
		return instance;
	}

	public final Image getClearImage() {
		return clearImage;
	}

	public final Image getSaveImage() {
		return saveImage;
	}

	public final Color getHighlightColor() {
		return highlightColor;
	}
}
