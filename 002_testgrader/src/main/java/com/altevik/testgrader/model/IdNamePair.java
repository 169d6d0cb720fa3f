/*
 * Holds an ID and a name: the ID goes through ExamUtils.normalizeId, and the name is trimmed, with
 * null turned into an empty string. toDisplayString joins them with '=', so ID text "123" and name
 * "Ann" give "123=Ann". It drops the part after the ID when the name is empty and shows
 * NO_ID_SPECIFIED for an empty ID.
 */
package com.altevik.testgrader.model;

import com.google.common.base.Strings;
import com.altevik.testgrader.newpdf.score.ExamUtils;

public final class IdNamePair {
	private final String			idText;
	private final String			nameText;
	
	static {
		// Builds and discards one pair when the class loads, so normalizeId first runs during
		// class initialisation.
		new IdNamePair("", "");
	}
	
	public IdNamePair(String id, String name) {
		this.idText = ExamUtils.normalizeId(id);
		this.nameText = Strings.nullToEmpty(name).trim();
	}

	public final String getIdText() {
		return idText;
	}

	public final String getNameText() {
		return nameText;
	}
	
	public final String toDisplayString() {
		String out;  
		
		String id = idText.isEmpty() ? "NO_ID_SPECIFIED" : idText;
		
		if (nameText.isEmpty()) {
			out = id;
		} else {
			out = id + '=' + this.nameText;
		}
		return out;
	}
	
	@Override
	public final String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("IdNamePair [_id=");
		builder.append(idText);
		builder.append(", _name=");
		builder.append(nameText);
		builder.append("]");
		return builder.toString();
	}
}
