/*
 * Resolves each file to its absolute path; one shared, stateless instance serves all callers.
 */
package com.altevik.testgrader.i.paths;

import java.io.File;

public final class AbsolutePathResolver implements PathResolver {
    public static final PathResolver INSTANCE = new AbsolutePathResolver();

    @Override
    public final String resolve(File file) {
        return file.getAbsolutePath();
    }
}
