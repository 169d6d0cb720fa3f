/*
 * Loads two tables keyed by integer index when the class initialises: layout descriptions and
 * layout positions. Lookups by size and ID type go through a LayoutIndex built over the
 * descriptions. findLayout and findDescription return null when nothing matches, and layouts are
 * returned as copies that callers may change.
 */
package com.altevik.testgrader.newpdf.layout;

import java.util.Map;

class LayoutLookup
{
	private static Map<Integer, LayoutDescr> descriptions = CsvTableLoader.loadCsvTable("/com/altevik/testgrader/newpdf/layout/layout-descr.csv", LayoutDescr.class);
	private static Map<Integer, LayoutInfo2> positions = CsvTableLoader.loadCsvTable("/com/altevik/testgrader/newpdf/layout/layout-pos.csv", LayoutInfo2.class);
	private static LayoutIndex cache = new LayoutIndex(descriptions);
	
	public static LayoutInfo2 getLayout(int index)
	{
		return positions.get(Integer.valueOf(index)).copy();
	}
	
	public static LayoutInfo2 findLayout(int size, boolean standard)
	{
		Map.Entry<Integer, LayoutDescr> key = cache.findEntry(size, standard);
		
		if (key != null)
		{
			// The matched description's key is also the index into the positions table.
			int index = ((Integer) key.getKey()).intValue();
			return getLayout(index);
		}
		return null;	
	}
	
	public static LayoutDescr findDescription(int size, boolean standard)
	{
		Map.Entry<Integer, LayoutDescr> key = cache.findEntry(size, standard);
		
		if (key != null)
		{
			return (LayoutDescr) key.getValue();
		}
		return null;	
	}
}
