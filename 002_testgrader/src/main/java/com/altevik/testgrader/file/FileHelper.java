package com.altevik.testgrader.file;

import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.ui.app.AppInfo;
import com.altevik.testgrader.ui.dialog.MessageDialog2;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.AclEntry;
import java.nio.file.attribute.AclEntryPermission;
import java.nio.file.attribute.AclEntryType;
import java.nio.file.attribute.AclFileAttributeView;
import java.nio.file.attribute.UserPrincipal;
import java.nio.file.attribute.UserPrincipalLookupService;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import lombok.SneakyThrows;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static java.nio.file.attribute.AclEntryPermission.DELETE;
import static java.nio.file.attribute.AclEntryPermission.EXECUTE;
import static java.nio.file.attribute.AclEntryPermission.READ_ACL;
import static java.nio.file.attribute.AclEntryPermission.READ_ATTRIBUTES;
import static java.nio.file.attribute.AclEntryPermission.READ_DATA;
import static java.nio.file.attribute.AclEntryPermission.READ_NAMED_ATTRS;
import static java.nio.file.attribute.AclEntryPermission.WRITE_ACL;

/**
 * Provides file related helper methods.
 */
public class FileHelper {
	/**
	 * Shared by every static helper in this class; only errors are logged.
	 */
	private static Logger logger = LoggerFactory.getLogger(FileHelper.class);
	
	/**
	 * Checks if the given path is valid to create a file. If the file exists
	 * then it must be normal file (not a folder).
	 * @param path relative or absolute file path
	 * @return {@code true} if file can be created, {@code false} otherwise
	 */
	public static boolean isValidPath(String path) {
		// A null path is reported as invalid rather than throwing.
		if (path == null) {
			return false;
		}
		try {
			File f = new File(path);
			// An existing directory is rejected, while an existing regular file is accepted
			// because it may be overwritten.
			if (f.exists()) {
				return f.isFile();
			}
			// Called only for the IOException it throws when the path cannot be resolved. The
			// result is discarded and nothing is created on disk.
			f.getCanonicalPath();
			return true;
		} catch (IOException ex) {
			return false;
		}
	}
	
	/**
	 * Checks if the given file has the extension ".pdf".
	 * 
	 * @param file a file to check
	 * @return {@code true} if file has PDF extension, {@code false} otherwise
	 */
	public static boolean isPdfFile(File file) {
		return ExamUtils.hasExtension(file, "pdf");
	}
	
	/**
	 * Checks if the given file has the extension ".gyt".
	 * 
	 * @param file a file to check
	 * @return {@code true} if file has GYT extension, {@code false} otherwise
	 */
	public static boolean isGytFile(File file) {
		return ExamUtils.hasExtension(file, "gyt");
	}

	/**
	 * Checks if the given file is readable as image and returns {@code true} if
	 * image format is recognized; else false.
	 * 
	 * @param file a file to check
	 * @return {@code true} if the file is recognized as image file
	 */
	public static boolean isImageFile(File file) {
		ImageInputStream input = null;
		try {
			// createImageInputStream returns null when no stream provider accepts the input; that
			// case falls through to false.
			if (null != (input = ImageIO.createImageInputStream(file))) {
				final Iterator<ImageReader> it = ImageIO.getImageReaders(input);
				// Only checks that some registered ImageReader recognises the format. No pixel
				// data is decoded, so a truncated image can still pass.
				return it.hasNext();
			}
		} catch (IOException e) {
			return false;
		} finally {
			// Runs on every return path, so the stream is released whether or not a reader was
			// found.
			ExamUtils.closeQuietly(input);
		}
		return false;
	}

	/**
	 * Deletes the given file. If it cannot be deleted, the number suffix in its
	 * name is incremented and the next file is tried, until a file is found
	 * that does not exist or could be deleted.
	 * 
	 * @param file the file to delete
	 * @return the first file in the sequence that no longer exists
	 */
	public static File deleteOrIncrement(File file) {
		// Stops at the first candidate that is absent or was deleted. A name with no digit run
		// before a dot makes nextFileName throw IOException, even though this method does not
		// declare it.
		while (file.exists() && !file.delete()) {
			file = nextFileName(file);
		}
		return file;
	}

	/**
	 * Same as {@link File#createNewFile()} except that it increments its number
	 * suffix if already exists.
	 * 
	 * @param file the file to create
	 * @return the created file
	 * @throws IOException
	 */
	public static File createNewFileUnique(File file) throws IOException {
		// createNewFile checks and creates in one step, so the returned file was created by this
		// call and not by anyone else. It throws IOException if the parent folder is missing.
		while (!file.createNewFile()) {
			file = nextFileName(file);
		}
		return file;
	}

	/**
	 * Increments the number suffix in the file name and returns a new file name
	 * as given below:
	 * <br />Scenario 1: {@code file -x.pdf} yields {@code file -x+1.pdf}
	 * <br />Scenario 2: {@code file -xy.pdf} yields {@code file -xy+1.pdf}
	 * @param file
	 * @return a file with same parent with number suffix incremented by 1
	 * @throws IOException if the file name contains no number
	 */
	@SneakyThrows
	private static File nextFileName(File file) {
		final String name = ExamUtils.fileName(file);
		// The lazy prefix picks the first digit run that is directly followed by a dot. "file
		// -09.pdf" splits into "file -", "09" and "pdf". "v2.3.pdf" gives "v", "2" and "3.pdf", so
		// it becomes "v3.3.pdf".
		final Matcher m = Pattern.compile("(.*?)(\\d+)\\.(.*)").matcher(name);
		if (!m.matches()) {
			String msg = String.format("Unable to extract number from file name \"%s\".", name);
			logger.error(msg);
			// Checked exception escapes through @SneakyThrows although the signature does not
			// declare it.
			throw new IOException(msg);
		}
		final String prefix = m.group(1);
		final String numStr = m.group(2);
		final String sufExt = m.group(3);

		// Convert string to integer and increment its value by 1
		// Finally convert to string again and pad leading zeroes if necessary
		// to match the size of given "numStr".
		int value = Integer.parseInt(numStr);
		String paddedStr = Integer.toString(++value);
		// Padding keeps the original width: "09" becomes "10" and "009" becomes "010". It never
		// truncates, so "99" becomes "100".
		paddedStr = StringUtils.leftPad(paddedStr, numStr.length(), '0');

		// Create the new file name using string formatter
		final String newName = String.format("%s%s.%s", prefix, paddedStr, sufExt);

		file = new File(file.getParentFile(), newName);
		return file;
	}

	/**
	 * Returns {@code true} if the file does not exists or yes is pressed in
	 * confirmation dialog. Otherwise, returns {@code false}.
	 * 
	 * @param file the file to be overwritten
	 * @return {@code true} or {@code false}
	 */
	public static boolean confirmOverwrite(File file) {
		if (!file.exists()) {
			return true;
		}
		// Any result other than 64, including closing the dialog, is treated as a refusal.
		int choice = new MessageDialog2()
				.setTitle("Confirm Overwrite")
				.retryMessage(String.format("File %s already exists.\n\nOverwrite?", file.getAbsolutePath()))
				.show();
		// 64 is the result of the YES button
		return (64 == choice) ? true : false;
	}

	/**
	 * Returns {@code true} if the given existing file can not be opened for
	 * writing, otherwise {@code false}. An error dialog is shown in that case.
	 * 
	 * @param file the file to check
	 * @return {@code true} or {@code false} 
	 */
	public static boolean isReadOnly(File file) {
		// A missing file counts as writable; whether it can be created is not checked here.
		if (!file.exists()) {
			return false;
		}
		try {
			// Open for writing without changing the content.
			FileUtils.openOutputStream(file, true /* append */).close();
			return false;
		} catch (IOException ex) {
			// The dialog is shown for any open failure, such as a lock or denied access, before
			// reporting read-only.
			new MessageDialog2().exceptionError(ex).show();
			return true;
		}
	}
	
	/**
	 * Ensures that all parent folders of the given file are created.
	 * 
	 * @param file a file, or a directory which is created itself
	 */
	@SneakyThrows
	public static void ensureParentDirs(File file) {
		// isDirectory is false for a path that does not exist yet, so a new directory path is
		// treated as a file and only its parent is created. The file needs a parent path unless it
		// is an existing directory.
		final File parent = file.isDirectory() ? file : file.getParentFile();
		if (!parent.exists()) {
			if (!parent.mkdirs()) {
				// Thrown through @SneakyThrows without being declared.
				throw new IOException(String.format("Unable to create directory structure for: \"%s\".", file));
			}
		}
	}
	
	/**
	 * On Windows, replaces the ACL of the given file or directory with a single
	 * entry allowing the current user to read, execute, change the ACL and delete.
	 * 
	 * @param file the file or directory
	 */
	public static void makeWritable(File file) {
		// On other platforms this method does nothing.
		if (!AppInfo.isWindows()) {
			return;
		}
		try {
			// Get permission set for the file
			Path path = file.toPath();
			AclFileAttributeView acl = Files.getFileAttributeView(path, AclFileAttributeView.class);

			// Get the owner
			FileSystem fileSystem = path.getFileSystem();
			UserPrincipalLookupService lookupSvc = fileSystem.getUserPrincipalLookupService();
			// The current account is looked up by the user.name property. An unknown name throws
			// an IOException subclass, which is caught below.
			UserPrincipal owner = lookupSvc.lookupPrincipalByName(System.getProperty("user.name"));

			// Setup the acl entry
			AclEntry.Builder aclBuilder = AclEntry.newBuilder();
			Set<AclEntryPermission> perms = EnumSet.of(
					READ_DATA, EXECUTE, READ_ACL, READ_ATTRIBUTES, READ_NAMED_ATTRS, WRITE_ACL, DELETE);
			aclBuilder.setPermissions(perms);

			// Finish setting up the perms
			aclBuilder.setPrincipal(owner);
			aclBuilder.setType(AclEntryType.ALLOW);

			// Update acl attributes
			AclEntry aclEntry = aclBuilder.build();
			// setAcl replaces the whole list, so every entry for other principals is removed as
			// well.
			acl.setAcl(Collections.singletonList(aclEntry));
		} catch (IOException ex) {
			// Failures are only logged; the caller cannot tell whether the ACL changed.
			logger.error("Failed to make file writable.", ex);
		}
	}
}
