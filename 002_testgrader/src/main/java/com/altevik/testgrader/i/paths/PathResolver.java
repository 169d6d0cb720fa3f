package com.altevik.testgrader.i.paths;

import java.io.File;

/**
 * Maps a file to a path string; each implementation decides whether it is relative or absolute.
 */
public interface PathResolver {
    /**
	 * @param file
	 * @return path of the given file. Could be relative or absolute
	 */
	String resolve(File file);
}
