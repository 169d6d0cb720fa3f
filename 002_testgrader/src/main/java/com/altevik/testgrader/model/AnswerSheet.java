package com.altevik.testgrader.model;

import com.google.common.base.Strings;
import com.google.common.collect.Sets;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.ui.AnswerSheetBuilder;

import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/*** List of answers for a student */
public class AnswerSheet implements GradedSheet
{
	private String				sheetId;					// Student id
	private String[]			answers;
	private String				studentName;				// Name written on the sheet
	private BufferedImage    	writtenNameImage;			// Image of the written name
	private IdBoxes    			idBoxes;					// Image of id block
	private AnswerSheetSource	_source;					// either from a file or manually entered
	// this is value of the bar code specified on answer sheet
	private int					formBarCodeValue;
	// Errors found in answer sheet
	private final List<AnswerSheetError> errors;
		
	private final EnumMap<FieldKind, ScaledImage> regions;
	
	public AnswerSheet(String                              id,
					   String[]                            answers,
					   String                              studentName,
					   BufferedImage                       imageOfWrittenName,
					   IdBoxes                             idBoxes, 
					   AnswerSheetSource                   source,
					   List<AnswerSheetError> 			   errors,
					   int								   formBarCodeValue,
					   EnumMap<FieldKind, ScaledImage> 	   regions) {
		this.sheetId 			= id;
		this.answers 			= answers;
		// The student name is never null here; null becomes an empty string.
		this.studentName 		= Strings.nullToEmpty(studentName);
		this.writtenNameImage   = imageOfWrittenName;
		this.idBoxes       		= idBoxes;
		this._source 			= source;
		this.errors 			= errors;
		this.formBarCodeValue 	= formBarCodeValue;
		this.regions 			= regions;
	}
	
	@Override
	public String							getId() 					{ return sheetId; }
	
	@Override
	public String[]  						getAnswers() 				{ return answers.clone(); }
	
	@Override
	public final int 						getQuestionCount() {
		int 								outCount;
		
		if (this.answers == null) {
			outCount = 0;
		} else {
			outCount = this.answers.length;
		}
		return outCount;
	}
	
	@Override
	public final String						getAnswer(int ixA) 									{ return answers[ixA] ;}
	
	@Override
	public BufferedImage     				getImageOfWrittenName() 	{ return writtenNameImage; }

	@Override
	public final void 						setImageOfWrittenName(BufferedImage image) { this.writtenNameImage = image; }
	
	@Override
	public IdBoxes        					getIdBoxes() 				{ return idBoxes; }

	@Override
	public final void 						setIdBoxes(IdBoxes idBoxes) {
		this.idBoxes = idBoxes;
	}
	
	@Override
	public AnswerSheetSource 				getSource()					{ return _source; }

	@Override
	public final void 						setSource(AnswerSheetSource newSource) {
		_source = newSource;
	}
	
	@Override
	public String 							getStudentName()			{ return this.studentName; }

	@Override
	public final void						setStudentName(String studentName) { 
		this.studentName = Strings.nullToEmpty(studentName);
	}
	
	public int 								getNumberOfCompletedQuestions() {
		// This is the question count minus the skipped ones. For example, 5 answers with 2 null or
		// empty gives 3.
		return	(answers != null) 
				?	getQuestionCount() - countSkippedUpTo(getQuestionCount()) 
				: 	0;
	}
	
	@Override
	public int 								getNumberOfSkippedQuestions() {
		return (answers != null) ? countSkippedUpTo(getQuestionCount()) : 0;
	}

	@Override
	public final int 						countSkippedUpTo(int upToNumber) {
		int 								out;

		if (answers == null) {
			out = 0;
		} else {                    			
			out = 0;
			for (int ix = 0 ; ix < upToNumber ; ++ix) {
				String anAnswer = answers[ix];
				if (anAnswer == null || anAnswer.isEmpty()) {
					++out;
				}
			}
		}
		return out;
	}
	
	public final void						setSheetId(String sheetId) {					
		// Every id stored through this setter goes through ExamUtils.normalizeId.
		this.sheetId 			= ExamUtils.normalizeId(sheetId);
	}
	
	@Override
	public final void setSheetState(IdNamePair idNamePair) {
		setSheetId(idNamePair.getIdText());
		if (!errors.isEmpty()) {
			for (AnswerSheetError error : errors) {
				
				if ((error.getSeverity()==AnswerSheetError.ErrorSeverity.Error) && error.getId().getKind()==SheetLocationKind.IdTable && error.isChecked()==false) {
					error.setChecked(true);
				}
			}
		}
		setStudentName(idNamePair.getNameText());
	}
	
	/**
	 * Old answers are cleared before copying. Each incoming entry is trimmed and upper-cased, and
	 * blank entries stay null, which makes them count as skipped. Entries must not be null. The
	 * incoming array must not be longer than the current one. Slots past its length stay null.
	 */
	public final void						setAnswers(String[] answers)  {
		Arrays.fill(this.answers, null);
		
		for (int ix = 0 ; ix < answers.length ; ++ix) {
			String anAnswer = answers[ix].trim().toUpperCase();
			
			if (StringUtils.isNotBlank(anAnswer)) {
				this.answers[ix] = anAnswer;
			}
		}
	}
	
	@Override
	public List<AnswerSheetError>                 	getErrors() {
		return errors;
	}
	@Override
	public String getErrorDescr() {
		String	out;
		
		if (errors == null || errors.isEmpty()) {
			out = "";
		} else if (errors.size() == 1) {
			out = errors.get(0).getError();
		} else {
			out = String.format("%d errors in processing...", errors.size());
		}
		return out;
	}
	
	@Override
	public final boolean isComplete() {
		boolean out;
		
		if (errors.isEmpty()) {
			out = false;
		} else {
			boolean isSomethingMissing = false;
			
			for (AnswerSheetError error : errors) {
				if (error.getSeverity() == AnswerSheetError.ErrorSeverity.Fatal) {
					isSomethingMissing = true;
					break;
				} else if ((error.getSeverity()==AnswerSheetError.ErrorSeverity.Error) && error.getId().getKind()==SheetLocationKind.AnswerTable && !error.isChecked()) {
					isSomethingMissing = true;
					break;
				}
			}
			out = isSomethingMissing;
		}				
		return out;
	}
	
	@Override
	public final BufferedImage 				getFieldImage(FieldKind fieldKind) {
		BufferedImage 						out;
		
		switch(fieldKind) {
			case StudentName: {
				out = getImageOfWrittenName();
				break;
			}
			case IdBoxes: {
				IdBoxes idBoxes = getIdBoxes();
				
				// Null or empty id boxes yield a null image instead of an exception.
				if (ExamUtils.isIdImageMissing(idBoxes)) {
					out = null;
				} else {
					out = idBoxes.getIdImage();
				}
				break;
			}
			default: {
				throw new IllegalStateException("Unexpected image type of \"" + fieldKind + "\" is specfied.");
			}
		}
		return out;
	}
	
	@Override
	public final ScaledImage getFieldValue(FieldKind fieldKind) {
		// EnumMap.get returns null for a kind that was never stored.
		return regions.get(fieldKind);
	}
	
	@Override
	public final void setFieldValue(FieldKind fieldKind, ScaledImage fieldValue) {
		regions.put(fieldKind, fieldValue); 
		
	}
	
	@Override
	public Set<Integer>						getSkippedQuesions() {
		return getSkippedQuestionsUpTo(getQuestionCount());
	}
	
	@Override
	public final Set<Integer>				getSkippedQuestionsUpTo(int upToNumber) {
		// Indices are zero-based and come back ascending because the set is a TreeSet. The same
		// upToNumber bound as countSkippedUpTo applies.
		if (answers==null) return Collections.emptySet();
		Set<Integer> skipped = Sets.newTreeSet();
		
		for (int ix = 0 ; ix < upToNumber ; ++ix) {
			String answer = answers[ix];
			if ((answer == null) || (answer.isEmpty())) {
				skipped.add(ix);
			}
		}
		return skipped;
	}

	@Override
	public int getFormBarCodeValue() {
    	return this.formBarCodeValue;
	}
    
	@Override
	public final void setFormBarCodeValue( int barCodeValue) {
    	this.formBarCodeValue = barCodeValue;
	}
    
	@Override
	public final GradedSheet withQuestionCount(int questionCount) {
        GradedSheet out;
        
        if (questionCount == this.answers.length) {
            out = this;
        } else if (questionCount > this.answers.length) {
        	String[] extended = new String[questionCount];
        	
        	System.arraycopy(this.answers, 0, extended, 0, Math.min(this.answers.length, questionCount));
        	this.answers = extended;
        	out = this;
        } else {
            out = new QuestionLimitedSheet(this, questionCount);
        }
        return out;
    }

    @Override
	public final AnswerSheet getAnswerSheet() {
        return this;
    }
    
	@Override
	public final GradedSheet copy() {
		// The copy is made through AnswerSheetBuilder, so it carries whatever that builder reads
		// from this sheet.
		return new AnswerSheetBuilder(this).build();
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Arrays.hashCode(answers);
		result = prime * result + ((errors == null) ? 0 : errors.hashCode());
		result = prime * result + formBarCodeValue;
		result = prime * result + ((sheetId == null) ? 0 : sheetId.hashCode());
		result = prime * result + ((idBoxes == null) ? 0 : idBoxes.hashCode());
		result = prime * result + ((_source == null) ? 0 : _source.hashCode());
		result = prime * result + ((studentName == null) ? 0 : studentName.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof AnswerSheet))
			return false;
		AnswerSheet other = (AnswerSheet) obj;
		if (!Arrays.equals(answers, other.answers))
			return false;
		if (errors == null) {
			if (other.errors != null)
				return false;
		} else if (!errors.equals(other.errors))
			return false;
		if (formBarCodeValue != other.formBarCodeValue)
			return false;
		if (sheetId == null) {
			if (other.sheetId != null)
				return false;
		} else if (!sheetId.equals(other.sheetId))
			return false;
		if (idBoxes == null) {
			if (other.idBoxes != null)
				return false;
		} else if (!idBoxes.equals(other.idBoxes))
			return false;
		if (_source == null) {
			if (other._source != null)
				return false;
		} else if (!_source.equals(other._source))
			return false;
		if (studentName == null) {
			if (other.studentName != null)
				return false;
		} else if (!studentName.equals(other.studentName))
			return false;
		return true;
	}
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("AnswerSheet [id=");
		builder.append(sheetId);
		builder.append(", answers=");
		builder.append(Arrays.toString(answers));
		builder.append(", studentName=");
		builder.append(studentName);
		builder.append(", idBoxes=");
		builder.append(idBoxes);
		builder.append(", source=");
		builder.append(_source);
		builder.append(", errors=");
		builder.append(errors);
		builder.append(", formBarCodeValue=");
		builder.append(formBarCodeValue);
		builder.append("]");
		return builder.toString();
	}
}
