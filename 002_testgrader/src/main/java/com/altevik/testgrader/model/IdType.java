package com.altevik.testgrader.model;

public enum IdType {
	/**
	 * Each set wraps a character array from AnswerSheetDefinition.
	 */
	ALPHANUMERIC(AnswerSheetDefinition.ALPHANUMERIC_CHARS), NUMBERS_ONLY(AnswerSheetDefinition.NUMBER_CHARS), LETTERS_ONLY(AnswerSheetDefinition.LETTER_CHARS);

	private final String[] characters;

	IdType(String[] characters) {
		this.characters = characters;
	}
	
	/**
	 * Returns the stored array itself, so changes made by a caller are seen by every user of the
	 * constant.
	 */
	public final String[] getCharacters() {
		return characters;
	}

	public final boolean  isAllowedChar(char val) {
		// Upper-casing first lets lower-case letters pass. Only ASCII A–Z and 0–9 can be accepted;
		// anything else, including a space, is rejected.
		val = Character.toUpperCase(val);
		int possibleIndex = -1;
		if(val >= 'A' && val <= 'Z') { //look for letter
			if(!this.equals(NUMBERS_ONLY))
				possibleIndex = (val-'A');
		} else if(val >= '0' && val <= '9') {  //look for number
			if(!this.equals(LETTERS_ONLY))
				possibleIndex = (val - '0') + (  (this.equals(NUMBERS_ONLY)) ? 0 : 26  );
		}
		
		return possibleIndex != -1;
	}


	/**
	 * An empty string passes. A null string throws NullPointerException.
	 */
	public final boolean isAllowedString(String text) {
		for (int i = 0; i < text.length(); i++) {
			if (!isAllowedChar(text.charAt(i)))
				return false;
		}
		return true;
	}
	
	public final boolean isNotAlphanumeric() {
		return !isAlphanumeric();
	}
	
	public final boolean isAlphanumeric() {
		return this == ALPHANUMERIC;
	}

	/**
	 * Numbers and letters take one bubble row per character with a vertical ID prompt beside them;
	 * alphanumeric IDs need an extra row of boxes and a horizontal prompt.
	 */
	public final boolean isStandard() {
		return !isAlphanumeric();
	}

	public final boolean hasExtraRow() {
		return isAlphanumeric();
	}

	public final boolean usesBoxes() {
		return hasExtraRow();
	}

	public final boolean isHorizontal() {
		return isAlphanumeric();
	}

	public final boolean isIdPromptRequired() {
		return isStandard();
	}

}
