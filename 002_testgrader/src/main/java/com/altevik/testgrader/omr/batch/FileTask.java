/*
 * Turns one input file into sheet jobs. A PDF is split into page images, each handed to SheetTask
 * as it is extracted; any other file is read as one image whose dpi comes from the file or,
 * failing that, from the paper size. When the file cannot be read, an error sheet goes straight to
 * ResultDispatcher instead. Runs on the job executor and returns a ResultCount built from the
 * number of pages submitted.
 */
package com.altevik.testgrader.omr.batch;

import com.altevik.testgrader.file.FileHelper;
import com.altevik.testgrader.imaging.ImageUtils;
import com.altevik.testgrader.model.AnswerSheet;
import com.altevik.testgrader.model.AnswerSheetSource;
import com.altevik.testgrader.pdfcontent.PageImageExtractor;
import com.altevik.testgrader.ui.AnswerSheetBuilder;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileTask implements Callable {
	private static final Logger log = LoggerFactory.getLogger(FileTask.class);

	private static final ExecutorService executor = ExecutorHolder.getJobExecutor();

	private final FileInput input;
	private final TaskGroup collector;
	/**
	 * Counts pages handed to SheetTask in processPdf; if extraction fails partway, the pages
	 * already submitted are still counted.
	 */
	private int pageCount;

	public static Future<ResultCount> submit(FileInput source, TaskGroup collector) {
		Future<ResultCount> future = executor.submit(new FileTask(source, collector));

		return future;
	}

	private FileTask(FileInput input, TaskGroup collector) {
		this.input = input;
		this.collector = collector;
		this.pageCount = 0;
	}

	private ResultCount processImage() {
		BufferedImage image;
		try {
			image = ImageIO.read(this.input.getFile());
			// ImageIO.read returns null rather than throwing when no reader matches, so the null
			// is turned into an IOException to share the error path below.
			if (image == null) {
				throw new IOException("No image reader recognizes the file format.");
			}
		} catch (IOException e) {
			String message = String.format("Unable to read image file \"%s\".  %s", this.input.getFile().getAbsolutePath(), e.getMessage());
			AnswerSheetSource src = new AnswerSheetSource(this.input.getFile());
			// The error sheet built from the source and message reaches the listener like any
			// other result, and the file still counts as one page.
			AnswerSheet sheet = new AnswerSheetBuilder().fromSource(src, message).build();
			SheetResult result = new SheetResult(sheet, this.input.getUserData());

			log.error(message, e);
			ResultDispatcher.dispatch(result, this.collector);
			return new ResultCount(1);
		}

		Point dpi = null;
		// A failure to read dpi from the file is only logged; the code then computes dpi from the
		// paper size and the image dimensions.
		try {
			dpi = ImageUtils.readDpi(this.input.getFile());
		} catch (Exception e) {
			String message = String.format("Unable to get dpi from image file \"%s\".", this.input.getFile().getAbsolutePath());
			log.error(message, e);
		}
		if (dpi == null) {
			dpi = ImageUtils.computeDpi(this.input.getSettings().getPaperSize(), image);
		}

		SheetInput proc = new SheetInput(this.input.getSettings(), image, dpi, new AnswerSheetSource(this.input.getFile()), this.input.getUserData());
		SheetTask.submit(proc, this.collector);

		return new ResultCount(1);
	}

	private ResultCount processPdf() {
		try {
			PageImageExtractor ext = new PageImageExtractor();
			ext.addListener(new PageImageExtractor.ImageListener() {
				public final void onImage(BufferedImage image, int pageIndex) {
					// PDF pages are not asked for file dpi here; dpi is always derived from the
					// paper size and the rendered image.
					Point dpi = ImageUtils.computeDpi(FileTask.this.input.getSettings().getPaperSize(), image);
					AnswerSheetSource src = new AnswerSheetSource(FileTask.this.input.getFile(), pageIndex);
					SheetInput proc = new SheetInput(FileTask.this.input.getSettings(), image, dpi, src, FileTask.this.input.getUserData());
					SheetTask.submit(proc, FileTask.this.collector);
					FileTask.this.pageCount += 1;
				}
			});
			ext.forEachPage(this.input.getFile().getAbsolutePath(), this.input.getFilter());
		} catch (Throwable t) {
			String message = String.format("Failed to process pdf file \"%s\".  %s", this.input.getFile().getAbsolutePath(), t.getMessage());
			AnswerSheet sheet = new AnswerSheetBuilder().fromSource(new AnswerSheetSource(this.input.getFile()), message).build();
			SheetResult result = new SheetResult(sheet, this.input.getUserData());

			ResultDispatcher.dispatch(result, this.collector);
			log.error(message, t);
		}

		return new ResultCount(this.pageCount);
	}

	@Override
	public Object call() {
		// Once the job executor has been shut down, returns a zero count without reading the file.
		if (executor.isShutdown()) {
			return new ResultCount(0);
		}

		if (FileHelper.isPdfFile(this.input.getFile())) {
			return processPdf();
		}
		return processImage();
	}
}
