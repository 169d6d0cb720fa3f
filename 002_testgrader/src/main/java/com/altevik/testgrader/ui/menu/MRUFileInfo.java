/*
 * Value type for one recent-file entry: a file paired with its FileType. Equality and hashing use
 * both fields, so one path under two types gives two distinct entries. getKey gives the string
 * form that MRUFileManager stores in preferences.
 */
package com.altevik.testgrader.ui.menu;

import java.io.File;

/**
 * Information about a single file recently used by the application.
 */
public final class MRUFileInfo {
    private final File file;
    private final MRUFileManager.FileType fileType;

    public MRUFileInfo(File file, MRUFileManager.FileType type) {
        this.file = file;
        this.fileType = type;
    }

    public File getFile() {
        return file;
    }

    public MRUFileManager.FileType getFileType() {
        return fileType;
    }

    @Override
    public int hashCode() {
        int prime = 31;
        int result = 1;
        result = prime * result + ((file == null) ? 0 : file.hashCode());
        result = prime * result + ((fileType == null) ? 0 : fileType.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        MRUFileInfo other = (MRUFileInfo) obj;
        if (file == null) {
            if (other.file != null)
                return false;
        } else if (!file.equals(other.file))
            return false;
        // Enum constants are singletons, so an identity comparison is enough here.
        if (fileType != other.fileType)
            return false;
        return true;
    }

    @Override
    public String toString()
    {
        return "MRUFileInfo [_file=" + file + ", _type=" + fileType + "]";
    }

    /**
     * Gives, for example, TestGrader|/exams/quiz1; MRUFileManager.load splits at the first '|' to
     * restore both fields. A null type or file makes this throw.
     */
    public String getKey() {
        return fileType.name() + '|' + file.getAbsolutePath();
    }

}
