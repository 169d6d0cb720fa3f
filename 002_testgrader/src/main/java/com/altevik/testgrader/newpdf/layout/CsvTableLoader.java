/*
 * Loads a classpath CSV into a map keyed by its ID column. The first row names the fields. Each
 * later row creates an entry through the no-argument constructor and sets that entry's declared
 * int or boolean fields by reflection. Any failure is logged and wrapped in a RuntimeException.
 */
package com.altevik.testgrader.newpdf.layout;

import au.com.bytecode.opencsv.CSVReader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CsvTableLoader {
	
	private final static Logger logger = LoggerFactory.getLogger(CsvTableLoader.class);

	public static <T> Map<Integer, T> loadCsvTable(final String name, final Class<T> entryClass) {
		// The name is resolved through LayoutLookup's class, so a name without a leading slash is
		// looked up in that class's package.
		final InputStream stm = LayoutLookup.class.getResourceAsStream(name);
		if (stm == null) {
			throw new RuntimeException("Unable to find: " + name + ".");
		}
		final CSVReader reader = new CSVReader(new InputStreamReader(stm));
		final Map<Integer, T> map = new LinkedHashMap<Integer, T>();
		try {
			final List<String[]> records = reader.readAll();
			// The first record is the header; an empty file makes remove(0) throw, which ends up
			// in the catch below.
			final String[] fieldNames = records.remove(0);
			for (final String[] array : records) {
				final T entry = entryClass.newInstance();
				Integer rowId = null;
				// Values are matched to the header by column index, so a row longer than the
				// header throws.
				for (int i = 0; i < array.length; i++) {
					final String fieldName = fieldNames[i];
					final String value = array[i].trim();
					if ("ID".equals(fieldName)) {
						// Without an ID column, rowId stays null. Rows that share an ID, or that
						// all have null, replace each other in the map.
						rowId = Integer.parseInt(value);
					}
					else {
						final Field field = entryClass.getDeclaredField(fieldName);
						switch (field.getType().getName()) {
							case "int":
								field.setInt(entry, Integer.parseInt(value));
								break;
							case "boolean":
								// Boolean.parseBoolean yields true only for "true", ignoring case,
								// so any other text becomes false.
								field.setBoolean(entry, Boolean.parseBoolean(value));
								break;
							default:
								throw new Exception("Unexpected field type of " + field.getType().getName() + ".");
						}
					}
				}
				map.put(rowId, entry);
			}
		}
		catch (final Exception exc) {
			// log and rethrow:
			logger.error("Failed to load csv object table.", exc);
			throw new RuntimeException(exc);
		}
		finally {
			// The reader is closed on both success and failure.
			IOUtils.closeQuietly(reader);
		}
		return map;
	}

}
