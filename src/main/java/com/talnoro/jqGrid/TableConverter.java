/*
 * Writes a TableRow as one JSON object whose keys are the Select names and whose values are the
 * Select values, in list order. TableResult and SelectResult register it.
 */
package com.talnoro.jqGrid;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class TableConverter implements Converter {
	public TableConverter() {
	}

	@Override
	public boolean canConvert(@SuppressWarnings("rawtypes") Class clazz) {
		// Only exact TableRow instances match, not subclasses.
		return clazz.equals(TableRow.class);
	}

	@Override
	@SuppressWarnings("rawtypes")
	public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context) {
		TableRow tableRow = (TableRow) value;
		// A null row list throws NullPointerException here.
		for (Select select : tableRow.getRow()) {
			writer.startNode(select.getName());
			writer.setValue(select.getValue());
			writer.endNode();
		}
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		return "";
	}
}
