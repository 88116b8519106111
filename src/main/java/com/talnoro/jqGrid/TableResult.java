/*
 * Struts result that prints a value-stack object as JSON in the response, built like GridResult
 * but with TableConverter registered, so TableRow entries come out as flat name to value objects.
 * It makes a fresh XStream for each call, which drops the root name and writes repeated objects in
 * full.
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

public class TableResult implements Result {
	private static final long serialVersionUID = 1L;

	public TableResult() {
	}

	@Override
	public void execute(ActionInvocation invocation) throws Exception {

		ServletActionContext.getResponse().setContentType("text/plain; charset=UTF-8");
		PrintWriter out = ServletActionContext.getResponse().getWriter();
		// The lookup path is the configured exportClass, and a missing value is printed as an
		// empty string.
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
		xstream.setMode(XStream.NO_REFERENCES);
		xstream.registerConverter(new TableConverter());
		out.println(xstream.toXML(response));
	}

	private String exportClass = "";

	public String getExportClass() {
		return exportClass;
	}

	public void setExportClass(String exportClass) {
		this.exportClass = exportClass;
	}

}
