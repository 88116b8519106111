/*
 * Struts result that prints a value-stack object as JSON wrapped as a script statement: the
 * variable text on one line, the JSON on the next, then a line holding a semicolon. Any TableRow
 * in the object is written through TableConverter as flat name to value pairs.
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

public class SelectResult implements Result {
	private static final long serialVersionUID = 1L;

	public SelectResult() {
	}

	/**
	 * Public and printed as given; if it is never set, the first line reads null.
	 */
	public String variable;
	
	@Override
	public void execute(ActionInvocation invocation) throws Exception {

		ServletActionContext.getResponse().setContentType("text/plain; charset=UTF-8");
		PrintWriter out = ServletActionContext.getResponse().getWriter();
		// A missing value becomes an empty string, so toXML still has an object to write.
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
		out.println(variable);
		out.println(xstream.toXML(response));
		out.println(";");
	}

	private String exportClass = "";

	public String getExportClass() {
		return exportClass;
	}

	public void setExportClass(String exportClass) {
		this.exportClass = exportClass;
	}

}
