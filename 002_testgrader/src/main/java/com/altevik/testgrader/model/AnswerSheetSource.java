/*
 * Identifies where one scanned answer sheet came from: a file plus a zero-based page index, or no
 * file at all when the sheet was typed in. The short and long names shown to users are built from
 * that pair. They add a one-based page suffix only when the source counts as multi-page. For page
 * 0 of a PDF, that status comes from the shared MultiPageFileRegistry. So a later page of the same
 * file must be registered before the first page's name is built, or that page shows no suffix.
 */
package com.altevik.testgrader.model;

import com.altevik.testgrader.file.FileHelper;
import com.altevik.testgrader.i.paths.AbsolutePathResolver;
import com.altevik.testgrader.i.paths.PathResolver;
import com.altevik.testgrader.newpdf.score.ExamUtils;

import java.io.File;

public final class AnswerSheetSource 
{
    private final File		_file;				// can be null if entered manually
    private final int 		_pageNo; 			// 0-first page
    
    /**
     * Defaults to the first page, index 0.
     */
    public AnswerSheetSource(File file) {
    	this(file,0);
	}
    
    public AnswerSheetSource(File file, int pageNo)
    {
    	this._file = file;
    	this._pageNo = pageNo;
	}

    /**
     * A null file marks the sheet as entered manually; see isManual.
     */
    public AnswerSheetSource()
    {
    	this(null,0);
    }
    
    public final File getFile() 		{ return _file; }
    public final int getPageNo() 		{ return _pageNo; }
    
    /*** Short name of the source */
	public final String getShortName() {
		String			out;
		
		if (isManual()) {
			out = "entered manually";
		} else {
			// Only the file name is used here; getLongName uses the absolute path instead.
			String 		name = ExamUtils.fileName(_file);
			
			if (isMultiPage()) {
				// The page is shown one-based and two digits wide, so index 2 becomes "page 03".
				out = String.format("%s - page %02d", name, _pageNo + 1); 
			} else {
				out = name;
			}
		}
		return out;
	}
	
	public final String getLongName() {
		String	out;
		
		// Same rules as getShortName, but the file part is the absolute path from the shared
		// resolver.
		PathResolver pathResolver = AbsolutePathResolver.INSTANCE;

        if (isManual()) {
            out = "Answer sheet is entered manually.";
        } else if (isMultiPage()) {
            out = String.format("%s - page %02d", pathResolver.resolve(_file), _pageNo + 1); 
        } else {
            out = pathResolver.resolve(_file);
        }
		return out;
	}
	
	/*** Whether this answer sheet is entered manually.
	 * @return true if entered manually, false if from a file
	 */
    public final boolean isManual() {
        return _file == null;
    }
    
    /**
     * Any page index above 0 proves several pages. For index 0, only a PDF that the registry has
     * seen with a later page counts, and non-PDF files never do.
     */
    public final boolean isMultiPage() {
        boolean out;
        
        if (isManual()) {
            out = false;
        } else if (_pageNo > 0) {
            out = true;
        } else if (!FileHelper.isPdfFile(_file)) {
            out = false;
        } else {
        	MultiPageFileRegistry reg = MultiPageFileRegistry.getInstance();
        	
        	out = reg.contains(_file);
        }
        return out;
    }
	
	@Override
	public final int hashCode() {
		// Hash and equality cover both the file and the page, so two pages of one file are
		// distinct sources, while manual sources with the same page are equal.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((_file == null) ? 0 : _file.hashCode());
		result = prime * result + _pageNo;
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AnswerSheetSource other = (AnswerSheetSource) obj;
		if (_file == null) {
			if (other._file != null)
				return false;
		} else if (!_file.equals(other._file))
			return false;
		if (_pageNo != other._pageNo)
			return false;
		return true;
	}

	@Override
	public final String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("AnswerSheetSource [_file=");
		builder.append(_file);
		builder.append(", _pageNo=");
		builder.append(_pageNo);
		builder.append("]");
		return builder.toString();
	}
}
