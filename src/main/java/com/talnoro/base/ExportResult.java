/*
 * Streams the value stack's infoList as a CSV download, writing each GridInfo's cells as one
 * comma-separated row in list order, with no totals and no labels.
 */
package com.talnoro.base;

import au.com.bytecode.opencsv.CSVWriter;

import com.talnoro.jqGrid.GridInfo;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.Result;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.ServletActionContext;

public class ExportResult extends BaseResult implements Result {

	private static final long serialVersionUID = 1L;


	@SuppressWarnings("unchecked")
	public void execute(ActionInvocation invocation) throws Exception {

		String name = (String) invocation.getStack().findValue("name");
		HttpServletResponse response = ServletActionContext.getResponse();
		response.setContentType("text/csv; charset=UTF-8");
		// Spaces in the name become underscores in the download file name.
		response.setHeader("Content-Disposition", "attachment; filename="+fileName(name).replace(' ', '_') );
		CSVWriter writer = new CSVWriter(response.getWriter(), ',');

		List<GridInfo> infoList = (List<GridInfo>) invocation.getStack().findValue("infoList");
		for (GridInfo gridInfo : infoList) {
			// The cells are written as they are; CSVWriter quotes each field by default.
			writer.writeNext(gridInfo.getCell().toArray(new String[0]));
		}
	}
}
