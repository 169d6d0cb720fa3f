/*
 * Maps a numeric score to a letter grade using two parallel arrays kept sorted by ascending
 * cutoff, so a binary search can find the band a score falls in. The array and collection
 * constructors fill the fields through sortPairs, which moves each letter together with its
 * cutoff. format picks the letter whose cutoff is the greatest one not above the score. getColumns
 * hands the bands back highest first.
 */
package com.altevik.testgrader.model;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GradeScale implements ScoreFormatter
{
    private static final Logger LOGGER = LoggerFactory.getLogger(GradeScale.class);
    
    /**
     * letters[i] is the grade for scores from cutoffs[i] up to, but not including, cutoffs[i + 1].
     */
    private final String[]   letters;       // Sorted by ascending cutoff
    private final double[]	 cutoffs;       // Ascending
    
    /**
     * A single band starting at 0, so every score formats as "n/a".
     */
    public GradeScale() {
        this.letters = new String[] { "n/a" };
        this.cutoffs = new double[] { 0.0 };
    }
    
    public GradeScale(ScoreFormatter src) {
        // Only an exact GradeScale, not a subclass, takes the cloning path; any other formatter is
        // read through getColumns, and its entries are copied in the order returned, without
        // sorting.
        if (this.getClass().equals(src.getClass())) {
        	GradeScale scale = (GradeScale) src;

        	this.letters = scale.letters.clone();
            this.cutoffs = scale.cutoffs.clone();
        } else {
        	LetterGrade[] grades;
            int       	  ix;
 
            grades = src.getColumns();

            this.letters = new String[grades.length];
            this.cutoffs = new double[grades.length];
            
            ix = 0;
            for (LetterGrade gradeEntry : grades) {
                this.letters[ix] = gradeEntry.getLetter();
                this.cutoffs[ix] = gradeEntry.getPercent();
                ++ix;
            }
        }
    }
    
    public GradeScale(String[] letters, double[] cutoffs) {
        // The fields must be allocated before sortPairs runs because it writes into them; the
        // caller's arrays are only read.
        assert letters.length == cutoffs.length;
        
        this.letters = new String[letters.length];
        this.cutoffs = new double[letters.length];
        
        sortPairs(letters, cutoffs);
    }
    
    public GradeScale(Collection<LetterGrade> letterGrades) {
        int                       sz;  
        
        sz = letterGrades.size();
        
        this.letters = new String[sz];
        this.cutoffs = new double[sz];
        
        // Exactly size() entries are read in iteration order into scratch arrays, which sortPairs
        // then sorts into the fields.
        String[]                  newLetterGrades = new String[sz];
        double[]                  newPercents = new double[sz];
        int                       ix;
        Iterator<LetterGrade>     gradeIter = letterGrades.iterator();
        
        for (ix = 0 ; ix < sz ; ++ix) {
            LetterGrade                 gradeEntry = gradeIter.next();
            
            newLetterGrades[ix]  = gradeEntry.getLetter();
            newPercents[ix]      = gradeEntry.getPercent();
        }
        sortPairs(newLetterGrades, newPercents);
    }
    
    /**
     * Sorts a permutation of indices by cutoff rather than the arrays themselves, so each letter
     * moves with its cutoff: letters {A, C, B} with cutoffs {90, 70, 80} give indices {1, 2, 0}
     * and fields {C, B, A} with {70, 80, 90}. The object sort is stable, so equal cutoffs keep
     * their input order.
     */
    private void sortPairs(String[] letters, final double[] cutoffs) {
        int                     	 ix;
        int                     	 sz;
        Integer[]               	indices;
        
        sz = letters.length;
        
        indices = new Integer[sz];
        for (ix = 0 ; ix < sz ; ++ix) {
            indices[ix] = ix;
        }
        
        Arrays.sort(indices, 
            				new Comparator()
            				 {
                					@Override
                					public final int compare( Object o1,
                							                  Object o2) {
                						return new Double(cutoffs[(Integer) o1]).compareTo( cutoffs[(Integer) o2]);
                    				}
            				} );
        for (ix = 0 ; ix < sz ; ++ix) {
            this.letters[ix] = letters[indices[ix]];
            this.cutoffs[ix] = cutoffs[indices[ix]];
        }
    }

    @Override
    public final String format(double score) {
    	String			out;
    	
    	// Negative scores skip the search and get the lowest band.
    	if (score < 0.0) {
    		out = this.letters[0];
    	} else {
    		// Scores at or below 3.01 are scaled by 100, so 0.85 is looked up as 85 against the
    		// percentage cutoffs.
    		if (score <= 3.01) {
    			score *= 100;
    		}
    		
    		int			 		 pos        = Arrays.binarySearch(this.cutoffs, score);
    		
    		// A miss returns -(insertion point) - 1, and subtracting one more step gives the band
    		// below. With cutoffs {0, 60, 70, 80, 90}, 85 returns -5, so pos becomes 3 and the
    		// letter for 80 is used; an exact hit such as 80 returns 3 directly.
    		if (pos < 0) {
    			pos = - pos - 2;
    		}
    		out = this.letters[pos];
    		LOGGER.debug("Letter grade for {} = {}.", score, out);
    	}
        return out;
    }
    
    @Override
    public final LetterGrade[]				getColumns() {
    	// Entries come out in reverse, highest cutoff first; passing them back through the
    	// Collection constructor re-sorts them ascending.
    	LetterGrade[]            out = new LetterGrade[this.letters.length];
    	int                 sz = this.letters.length;
    	int                 negIx = sz - 1;
    
    	for (int ix = 0 ; ix < this.letters.length ; ++ix) {
    		int     flipIx = negIx - ix;
    
    		out[ix] = new LetterGrade(this.letters[flipIx], this.cutoffs[flipIx]);
    	}
    	return out;
    }
    
    public final boolean isEmpty() {
    	return this.letters == null || this.letters.length == 0;
    }
    
    /**
     * Index 0 holds the smallest cutoff; the scale must have at least one band.
     */
    public final LetterGrade getLowestEntry() {
    	return new LetterGrade(letters[0], cutoffs[0]);
    }

    @Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Arrays.hashCode(letters);
		result = prime * result + Arrays.hashCode(cutoffs);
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
		GradeScale other = (GradeScale) obj;
		// Both arrays are compared in their sorted order, so scales built from the same pairs with
		// distinct cutoffs compare equal whatever the input order.
		if (!Arrays.equals(cutoffs, other.cutoffs))
			return false;
		
		if (!Arrays.equals(letters, other.letters))
			return false;
		return true;
	}
}
