/*
 * Saves each document to one fixed file, creating any missing parent directories first, and always
 * accepts it.
 */
package com.altevik.testgrader.pdf.gensheet;

import com.altevik.testgrader.newpdf.format.PdfDocumentWrapper;

import java.io.File;

import lombok.SneakyThrows;

public final class FileWritingFilter implements FormatFilter {
	
	private final File file;
	
	public FileWritingFilter(File f){
		this.file = f;
	}

	@Override
	@SneakyThrows
	public boolean accept(PdfDocumentWrapper outputFormat) {
		// The mkdirs result is not checked; save failures escape unchecked through SneakyThrows.
		this.file.getParentFile().mkdirs();
		outputFormat.saveTo(this.file);
		return true;
	}

}
