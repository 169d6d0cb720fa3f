/*
 * Keeps one shared set, reached through getInstance, of PDF files known to have more than one
 * page. A file is recorded only when an AnswerSheetSource for a page other than index 0 is
 * registered. AnswerSheetSource.isMultiPage reads this set to decide whether page 0 of that PDF
 * gets a page suffix.
 */
package com.altevik.testgrader.model;

import com.google.common.collect.Sets;
import com.altevik.testgrader.file.FileHelper;

import java.io.File;
import java.util.Set;

public final class MultiPageFileRegistry {
    private static MultiPageFileRegistry INSTANCE 	= new MultiPageFileRegistry();
    
    private Set<File> 									files 			= Sets.newHashSet();
    
    
    public static MultiPageFileRegistry 					getInstance() {
        return INSTANCE;
    }
    
    public final void 										register(AnswerSheetSource source) {
        if (source == null) {
            return;
        }
        
        File													file = source.getFile();
        
        if (file == null || source.getPageNo() == 0) {
         	return;
        }
        
        if (!FileHelper.isPdfFile(file)) { 
        	return;
        }
        files.add(file);
    }
    
    public final boolean 									contains(File file) {
    	if (file == null || !files.contains(file)) {
    		return false;
    	}
    	return true;
    }
}
