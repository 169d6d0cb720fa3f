package com.altevik.testgrader.ui.ids;

import com.altevik.testgrader.model.IdNamePair;
import com.altevik.testgrader.model.IdType;
import com.altevik.testgrader.ui.prepsheet.IdTypeField;

public final class StudentIdError {
  public static enum ErrorKind {
    EmptyId, 
    ContainsWS, 
    TooLong, 
    InvalidChars;

    private ErrorKind() {}
  }
  private final ErrorKind errorType;
  private final IdType idType;
  private final int maxLength;
  private final IdNamePair student;
  
  private StudentIdError(ErrorKind errorType, IdType idType, int maxLength, IdNamePair student) {
    this.errorType = errorType;
    this.idType = idType;
    this.maxLength = maxLength;
    this.student = student;
  }

  public static StudentIdError ofEmpty(IdNamePair student)
  {
    return new StudentIdError(ErrorKind.EmptyId, null, -1, student);
  }
  
  public static StudentIdError ofContainsWhitespace(IdNamePair student) {
    return new StudentIdError(ErrorKind.ContainsWS, null, -1, student);
  }
  
  public static StudentIdError ofTooLong(int maxLength, IdNamePair student) {
    return new StudentIdError(ErrorKind.TooLong, null, maxLength, student);
  }
  
  public static StudentIdError ofInvalidChars(IdType idType, IdNamePair student) {
    return new StudentIdError(ErrorKind.InvalidChars, idType, -1, student);
  }
  
  public final ErrorKind getErrorType() {
    return errorType;
  }
  
  public final IdNamePair getStudent() {
    return student;
  }
  
  public final String getFullMessage() {
    StringBuilder sb = new StringBuilder();
    if (student != null) {
      sb.append(student.toDisplayString());
    }
    sb.append(" -- ");
    sb.append(getMessage());
    sb.append(".\n");
    return sb.toString();
  }
  
  public final String getMessage() {
    switch (errorType) {
    case EmptyId: 
      return "Student Id cannot be empty";
    case ContainsWS: 
      return "Student Id cannot contain whitespaces";
    case TooLong: 
      return "Student Id is longer than " + maxLength + " characters";
    case InvalidChars: 
      return "Student Id cannot be represented by selected id type: " + IdTypeField.idTypeLabels[idType.ordinal()];
    }
    
    return "";
  }
}
