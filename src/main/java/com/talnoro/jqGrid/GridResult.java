/*
 * Struts result that serializes one value-stack object to JSON with XStream and prints it as the
 * response body. execute looks up exportClass on the stack and swaps a missing value for an empty
 * string. It builds a fresh XStream per call that drops the root name and registers
 * EditoptionsConverter.
 */
package com.talnoro.jqGrid;

import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.Result;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.io.json.JsonHierarchicalStreamDriver;
import com.thoughtworks.xstream.io.json.JsonWriter;

import java.io.PrintWriter;
import java.io.Writer;

import org.apache.struts2.ServletActionContext;

public class GridResult implements Result {
	private static final long serialVersionUID = 1L;

	public GridResult() {
	}

	@Override
	public void execute(ActionInvocation invocation) throws Exception {

		// Sent as UTF-8 text/plain, not as a JSON media type.
		ServletActionContext.getResponse().setContentType("text/plain; charset=UTF-8");
		PrintWriter out = ServletActionContext.getResponse().getWriter();
		Object response = invocation.getStack().findValue(this.exportClass);
		if (response == null) {
			response = "";
		}
		XStream xstream = new XStream(new JsonHierarchicalStreamDriver() {
			@Override
			public HierarchicalStreamWriter createWriter(Writer writer) {
				return new JsonWriter(writer, JsonWriter.DROP_ROOT_MODE);
			}
		});
		// Shared or repeated objects are written in full each time instead of as reference paths.
		xstream.setMode(XStream.NO_REFERENCES);
		xstream.registerConverter(new EditoptionsConverter());
		out.println(xstream.toXML(response));
	}

	/**
	 * Struts sets this from the result's configured parameter through setExportClass.
	 */
	private String exportClass = "";

	public String getExportClass() {
		return exportClass;
	}

	public void setExportClass(String exportClass) {
		this.exportClass = exportClass;
	}

}
