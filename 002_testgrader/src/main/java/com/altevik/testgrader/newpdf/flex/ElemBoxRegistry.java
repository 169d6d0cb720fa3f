/*
 * Static lookup table from element type names to the factories that build their boxes, filled once
 * when the class is loaded.
 */
package com.altevik.testgrader.newpdf.flex;

import com.altevik.testgrader.newpdf.barcode.BarCodeBoxFactory;
import com.altevik.testgrader.newpdf.barcode.CounterElementFactory;

import java.util.HashMap;
import java.util.Map;

public final class ElemBoxRegistry {

	private static final ElemBoxRegistry INSTANCE = new ElemBoxRegistry();
	
	public static BoxFactory getFactory(ElemBoxType type) {
		// Returns null for a type with no registered factory.
		return INSTANCE.registry.get(type);
	}
	
	private final Map<ElemBoxType, BoxFactory> registry;
	
	private ElemBoxRegistry() {
		registry = new HashMap<>();
		// Keys match by their type string, so a lookup works with any new ElemBoxType carrying the
		// same name.
		registry.put(new ElemBoxType("article"), new ArticleBoxFactory());
		registry.put(new ElemBoxType("multiChoiceTables"), new MultiChoiceTablesBoxFactory());
		registry.put(new ElemBoxType("idTable"), new IdTableBoxFactory());
		registry.put(new ElemBoxType("boxBarCode"), new BarCodeBoxFactory());
		registry.put(new ElemBoxType("textEntry"), new TextEntryBoxFactory());
		registry.put(new ElemBoxType("inputSchemaBarCode"), new CounterElementFactory());
		registry.put(new ElemBoxType("image"), new ImageBoxFactory());
	}
}
