/*
 * Struts result that writes the object chosen by the exportClass value-stack expression as plain
 * JSON through XStream, with the root name dropped and no reference paths. It can then add one raw
 * trailing line taken from callMe.
 */
package com.talnoro.base;

import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.Result;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.io.json.JsonHierarchicalStreamDriver;
import com.thoughtworks.xstream.io.json.JsonWriter;

import java.io.PrintWriter;
import java.io.Writer;

import org.apache.struts2.ServletActionContext;

public class JsonR implements Result {

    private static final long serialVersionUID = 1L;

    public static final String DEFAULT_PARAM = "alias";

    @Override
    public void execute(ActionInvocation invocation) throws Exception {
        ServletActionContext.getResponse().setContentType("text/plain; charset=UTF-8");
        PrintWriter responseStream = ServletActionContext.getResponse().getWriter();
        // exportClass is an expression resolved on the value stack, and its result is what gets
        // serialized; a null result is sent as an empty string.
        Object export = invocation.getStack().findValue(exportClass);
        XStream xstream = new XStream(new JsonHierarchicalStreamDriver() {
            @Override
            public HierarchicalStreamWriter createWriter(Writer writer) {
                return new JsonWriter(writer, JsonWriter.DROP_ROOT_MODE);
            }
        });
        xstream.setMode(XStream.NO_REFERENCES);
        if (export == null) export = "";
        responseStream.println(xstream.toXML(export));
        // callMe is printed as given on its own line after the JSON, and only when it is
        // non-empty; the default empty string prints nothing.
        if (!callMe.equals("")) responseStream.println(callMe);
    }
    
    private String exportClass ="";

    public String getExportClass() {
        return exportClass;
    }
    public void setExportClass(String exportClass) {
        this.exportClass = exportClass;
    }
   
    private String callMe ="";
    public String getCallMe() {
        return callMe;
    }
    public void setCallMe(String callMe) {
        this.callMe = callMe;
    }
}
