/*
 * Creates ImageBoxes from tag nodes. The node text is the image source, and it is loaded through
 * the root node's ImageLoader when both exist. When any step is missing, the box gets a null
 * image.
 */
package com.altevik.testgrader.newpdf.flex;

import com.altevik.testgrader.newpdf.parse.ImageLoader;
import com.altevik.testgrader.newpdf.parse.RootNode;
import com.altevik.testgrader.newpdf.parse.TagNode;
import com.altevik.testgrader.newpdf.parse.ViewportInfo;
import com.altevik.testgrader.newpdf.score.ExamUtils;

import java.awt.Point;
import java.awt.image.BufferedImage;

import org.apache.commons.lang3.StringUtils;

/**
 * Creates an {@link ImageBox} from an XML tag.
 */
public final class ImageBoxFactory implements BoxFactory {

	private static final Point DEFAULT_DPI = new Point(300, 300);

	// Resolution reported by the image loader; kept for later boxes
	private Point dpi = DEFAULT_DPI;

	@Override
	public LayoutBox createBox(TagNode<ViewportInfo> node) {
		String source;
		BufferedImage img;
		if (StringUtils.isBlank(source = ExamUtils.nodeText(node))) {
			img = null;
		} else {
			RootNode rootNode;
			if ((rootNode = ExamUtils.findRootNode(node)) == null) {
				img = null;
			} else {
				ImageLoader context;
				if ((context = rootNode.getContext()) == null) {
					img = null;
				} else {
					// The loader's getOrigin value is stored as the dpi. A later box without a
					// loader reuses the last stored value, or 300 × 300 if none was stored.
					dpi = context.getOrigin();
					img = context.loadImage(source);
				}
			}
		}
		return new ImageBox(node, img, dpi);
	}

}
