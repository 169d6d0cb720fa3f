/*
 * Keeps one answer key id per id type, plus a default answer key name, in the user's Java
 * preferences node for this package. The node is flushed once when the class loads, and a failure
 * of the backing store is logged.
 */
package com.altevik.testgrader.ui.ids;

import com.altevik.testgrader.model.IdType;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnswerKeyPreferences
{

  private static final Logger logger = LoggerFactory.getLogger(AnswerKeyPreferences.class);
  private static final Preferences preferences = Preferences.userNodeForPackage(AnswerKeyPreferences.class);

  static {
    try {
      preferences.flush();
    }
    catch (final BackingStoreException e) {
      logger.error("Failed to access preferences data.", e);
    }
  }

  /**
   * With nothing stored, the default is six zeros for numeric ids and six A's otherwise. The
   * result is cut to maxLength, so maxLength 4 turns the default into 0000.
   */
  public static String getAnswerKeyId(final IdType idType, final int maxLength)
  {
    String id = preferences.get(answerKeyIdKey(idType), null);
    if (id == null) {
      id = idType == IdType.NUMBERS_ONLY ? "000000" : "AAAAAA";
    }
    if (id.length() > maxLength) {
      id = id.substring(0, maxLength);
    }
    return id;
  }

  public static void setAnswerKeyId(
      final IdType idType,
      final String id)
  {
    preferences.put(answerKeyIdKey(idType), id);
  }

  public static String getDefaultAnswerKeyName()
  {
    return preferences.get("DefaultAnswerKeyName", "Answer Keys");
  }

  public static void setDefaultAnswerKeyName(
      final String answerKeyName)
  {
    preferences.put("DefaultAnswerKeyName", answerKeyName);
  }

  /**
   * Builds keys of the form DefaultAnswerKeyId- followed by the id type's toString, so each id
   * type keeps its own stored id.
   */
  private static String answerKeyIdKey(final IdType idType)
  {
    final StringBuilder builder = new StringBuilder("DefaultAnswerKeyId");
    builder.append('-');
    builder.append(idType.toString());
    return builder.toString();
  }

}
