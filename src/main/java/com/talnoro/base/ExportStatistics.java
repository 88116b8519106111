/*
 * Writes grid rows as a CSV download and adds a totals row with the sum of the quantity in cell 8
 * across all rows. Labels come from locals(...) using the Properties in the session under
 * Constants.Locals. Any cell that cannot be parsed produces an error line, and those error lines
 * take the place of the totals row.
 */
package com.talnoro.base;

import au.com.bytecode.opencsv.CSVWriter;

import com.talnoro.jqGrid.GridInfo;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.Result;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.ServletActionContext;

public class ExportStatistics extends BaseResult implements Result {

	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unchecked")
	public void execute(ActionInvocation invocation) throws Exception {

		@SuppressWarnings("rawtypes")
		Map session = (Map) invocation.getInvocationContext().getSession();

		String name = (String) invocation.getStack().findValue("name");
		HttpServletResponse response = ServletActionContext.getResponse();
		response.setContentType("text/csv; charset=UTF-8");
		response.setHeader("Content-Disposition", "attachment; filename="+fileName(name).replace(' ', '_') );
		CSVWriter writer = new CSVWriter(response.getWriter(), ',');

		Properties locals = (Properties)session.get(Constants.Locals);
		// With no labels in the session, nothing is written after the headers.
		if(locals==null) return;
		
		long line = 1;
		Long total_quantity = 0l;
		List<String> errors = new ArrayList<String>();
		
		List<GridInfo> infoList = (List<GridInfo>) invocation.getStack().findValue("infoList");
		for (GridInfo gridInfo : infoList) {
			writer.writeNext(gridInfo.getCell().toArray(new String[0]));
			
			try {
				// Commas and spaces are removed, so "1,200" counts as 1200; only whole numbers
				// parse.
				String text = gridInfo.getCell().get(8).replaceAll(",", "").replace(" ", "");
				total_quantity = total_quantity + Long.valueOf(text);
			} catch ( Exception e ) {
				// The error line holds the label, the row number counted from 1, and the raw cell
				// text.
				errors.add(locals(locals,"Error_In_Line")+" "+line+" "+gridInfo.getCell().get(8));
			}
			line++;
		}

		// Any error suppresses the totals row.
		if(errors.size()>0) {
			for (String error : errors) {
				List<String> cell = new ArrayList<String>();
				cell.add(error);
				writer.writeNext(cell.toArray(new String[0]));
			}
			return;
		}

		List<String> cell = new ArrayList<String>();
		// Seven blank cells put TOTAL at column 7, so the sum sits at column 8, under the column
		// it was read from.
		for(int i=0; i<7; i++) cell.add("");
		cell.add(locals(locals,"TOTAL")); cell.add(total_quantity.toString());
		writer.writeNext(cell.toArray(new String[0]));
	}

}
