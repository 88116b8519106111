/*
 * Streams a stored Document's bytes to the browser as a file download: it reads document_id from
 * the value stack, loads the entity through the injected structure service, and writes its content
 * under an attachment header.
 */
package com.talnoro.base;

import com.talnoro.use.jpa.StructureInterface;
import com.talnoro.use.model.Document;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.Result;

import java.io.OutputStream;

import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.ServletActionContext;

public class DocumentResult implements Result {

	private static final long serialVersionUID = 1L;

	/**
	 * Must be set through the setter before execute runs, because execute calls it without a
	 * check.
	 */
	private StructureInterface structureService;

	public void execute(ActionInvocation invocation) throws Exception {

		Object document_id = invocation.getStack().findValue("document_id");
		// Accepts a numeric or a text id: Integer 42 and " 42 " both become 42L; a null or
		// non-numeric value throws NumberFormatException.
		Long id = (document_id instanceof Number) ? Long.valueOf(((Number) document_id).longValue()) : Long.valueOf(String.valueOf(document_id).trim());
		Document document = structureService.find("from Document where document_id="+id);

		HttpServletResponse response = ServletActionContext.getResponse();
	    response.setContentType("binary/octet-stream;");
	    // Spaces in the stored name become underscores, so "lab report.pdf" is sent as
	    // "lab_report.pdf".
	    response.setHeader("Content-Disposition", "attachment; filename="+document.getName().replace(' ', '_') );
	    // Length is taken from the byte array, so the header matches the bytes written below.
	    response.setContentLength(document.getContent().length);
	    
	    OutputStream os = null;
	    try {
	      os = response.getOutputStream();
	      os.write(document.getContent(), 0, document.getContent().length);
	    } catch (Exception e) {
	      e.printStackTrace();
	    } finally {
	      os.flush();
	      os.close();
	    }
	}

	public StructureInterface getStructureService() {
		return structureService;
	}

	public void setStructureService(StructureInterface structureService) {
		this.structureService = structureService;
	}
	
}
