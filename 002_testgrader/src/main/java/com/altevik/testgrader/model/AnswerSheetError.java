package com.altevik.testgrader.model;

/**
 * All fields are fixed at construction except the checked flag.
 */
public final class AnswerSheetError {

	public static enum ErrorType {

		/**
		 * Answer entry error
		 */
		Entry,
		/**
		 * Number of skipped questions
		 */
		NumSkips,
		/**
		 * Id error
		 */
		Id,
		/**
		 * Number of questions
		 */
		NumQuestions,
		/**
		 * Answer tables
		 */
		AnswerTables,
		/**
		 * Paper size
		 */
		PaperSize,
		/**
		 * Bar code values
		 */
		BarCode
	}

	public static enum ErrorSeverity {
		Info,
		Warning,
		Error,
		Fatal,
		MissingBarCodeWarning;
	}

	private final ErrorType type;
	private final SheetLocation id;
	private final int row;
	private final String error;
	private final ErrorSeverity severity;

	/**
	 * Part of equals and hashCode, so toggling it changes the hash of an error already stored in a
	 * hash-based collection.
	 */
	private boolean checked;

	/**
	 * Creates a new error object.
	 *
	 * @param errorType
	 *            error type
	 * @param id
	 *            id
	 * @param row
	 *            row within the sheet
	 * @param error
	 *            error text
	 * @param checked
	 *            whether the error is checked
	 * @param severity
	 *            error severity
	 */
	public AnswerSheetError(
			final ErrorType errorType,
			final SheetLocation id,
			final int row,
			final String error,
			final boolean checked,
			final ErrorSeverity severity) {
		super();
		this.type = errorType;
		this.id = id;
		this.row = row;
		this.error = error;
		this.checked = checked;
		this.severity = severity;
	}


	/**
	 * @return the errorType
	 */
	public final ErrorType getType() {
		return type;
	}

	/**
	 * @return the id
	 */
	public final SheetLocation getId() {
		return id;
	}

	/**
	 * @return the row
	 */
	public final int getRow() {
		return row;
	}

	/**
	 * @return the error
	 */
	public final String getError() {
		return error;
	}

	/**
	 * @return the severity
	 */
	public final ErrorSeverity getSeverity() {
		return severity;
	}

	/**
	 * @return the checked
	 */
	public final boolean isChecked() {
		return checked;
	}

	/**
	 * @param checked
	 *            the checked to set
	 */
	public final void setChecked(final boolean checked) {
		this.checked = checked;
	}

	/**
	 * Pipe-separated: severity|type|id|row|checked|error. The free-text error comes last, so a
	 * pipe inside it cannot shift the earlier fields.
	 */
	public final String toLogString() {
		final StringBuilder sb = new StringBuilder();
		sb.append(severity).append("|");
		sb.append(type).append("|");
		sb.append(id).append("|");
		sb.append(row).append("|");
		sb.append(checked).append("|");
		sb.append(error);
		return sb.toString();
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = prime * result + (checked ? 1231 : 1237);
		result = prime * result + ((error == null) ? 0 : error.hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + row;
		result = prime * result + ((severity == null) ? 0 : severity.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	@Override
	public final boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof AnswerSheetError)) {
			return false;
		}
		final AnswerSheetError other = (AnswerSheetError) obj;
		if (checked != other.checked) {
			return false;
		}
		if (error == null) {
			if (other.error != null) {
				return false;
			}
		} else if (!error.equals(other.error)) {
			return false;
		}
		if (id == null) {
			if (other.id != null) {
				return false;
			}
		} else if (!id.equals(other.id)) {
			return false;
		}
		if (row != other.row) {
			return false;
		}
		// Enum constants are singletons, so identity comparison is enough.
		if (severity != other.severity) {
			return false;
		}
		if (type != other.type) {
			return false;
		}
		return true;
	}

	@Override
	public final String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("AnswerSheetError [type=");
		builder.append(type);
		builder.append(", _id=");
		builder.append(id);
		builder.append(", _row=");
		builder.append(row);
		builder.append(", _error=");
		builder.append(error);
		builder.append(", _severity=");
		builder.append(severity);
		builder.append(", _checked=");
		builder.append(checked);
		builder.append("]");
		return builder.toString();
	}

}
