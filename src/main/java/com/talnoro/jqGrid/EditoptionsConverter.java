/*
 * Writes an Editoptions as JSON nodes for XStream. Each non-null text field becomes one named
 * node, then the Select list becomes a value node whose shape depends on form. GridResult
 * registers this converter, so any Editoptions it prints uses this layout.
 */
package com.talnoro.jqGrid;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class EditoptionsConverter implements Converter {

	public EditoptionsConverter() {
	}

	@Override
	public boolean canConvert(@SuppressWarnings("rawtypes") Class clazz) {
		// Uses equals rather than isAssignableFrom, so only exact Editoptions instances match, not
		// subclasses.
		return clazz.equals(Editoptions.class);
	}

	@Override
	@SuppressWarnings("rawtypes")
	public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context) {
		Editoptions editoptions = (Editoptions) value;
		// Nodes come out in this fixed order, whatever the field order of the class: dataInit,
		// defaultValue, dataUrl, custom_element, custom_value, value.
		if (editoptions.getDataInit() != null) {

			writer.startNode("dataInit");
			writer.setValue(editoptions.getDataInit());
			writer.endNode();
		}
		if (editoptions.getDefaultValue() != null) {

			writer.startNode("defaultValue");
			writer.setValue(editoptions.getDefaultValue());
			writer.endNode();
		}
		if (editoptions.getDataUrl() != null) {
			writer.startNode("dataUrl");
			writer.setValue(editoptions.getDataUrl());
			writer.endNode();
		}
		if (editoptions.getCustom_element() != null) {

			writer.startNode("custom_element");
			writer.setValue(editoptions.getCustom_element());
			writer.endNode();
		}
		if (editoptions.getCustom_value() != null) {

			writer.startNode("custom_value");
			writer.setValue(editoptions.getCustom_value());
			writer.endNode();
		}
		if (editoptions.getValue() != null) {
			writer.startNode("value");
			if (editoptions.getForm() == 1) {
				// Items alternate as key then label: odd positions get ":" and even positions but
				// the last get ";". Values a,b,c,d give "a:b;c:d".
				int i = 1;
				StringBuilder sb = new StringBuilder();
				for (Select select : editoptions.getValue()) {
					sb.append(select.getValue());
					// With an odd count the last value keeps its colon and gets no semicolon, so
					// a,b,c gives "a:b;c:". Select names are not used in this form.
					if (i % 2 == 1) {
						sb.append(":");
					} else if (i < editoptions.getValue().size()) {
						sb.append(";");
					}
					i++;
				}
				writer.setValue(sb.toString());
			} else {
				// Each Select becomes a child node keyed by its name, so the value node holds name
				// to value pairs.
				for (Select select : editoptions.getValue()) {
					writer.startNode(select.getName());
					writer.setValue(select.getValue());
					writer.endNode();
				}
			}
			writer.endNode();
		}
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		return "";
	}
}
