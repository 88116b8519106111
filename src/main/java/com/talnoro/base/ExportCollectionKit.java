/*
 * Renders a PDF download with one text line per grid row, taken from the cell at index 2 of each
 * GridInfo in the value stack's infoList. Lines run down from the top of each page in 12-point
 * Helvetica, 14.4 points apart, and a new page begins when the next line would fall below one
 * leading from the bottom edge.
 */
package com.talnoro.base;

import com.talnoro.jqGrid.GridInfo;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.Result;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.struts2.ServletActionContext;

public class ExportCollectionKit extends BaseResult implements Result {

	private static final long serialVersionUID = 1L;


	@SuppressWarnings("unchecked")
	public void execute(ActionInvocation invocation) throws Exception {

		String name = (String) invocation.getStack().findValue("name");
		HttpServletResponse response = ServletActionContext.getResponse();
		response.setContentType("application/pdf");
		setExtension("pdf");
		response.setHeader("Content-Disposition", "attachment; filename="+fileName(name).replace(' ', '_') );

		List<GridInfo> infoList = (List<GridInfo>) invocation.getStack().findValue("infoList");

		int fontSize = 12;
		// Line spacing is 1.2 times the font size: 1.2 × 12 = 14.4 points.
		float leading = 1.2f * fontSize;
		float x = 0;
		float y = 0;


		PDDocument doc = null;

		try
		{
			doc = new PDDocument();

			PDPage page = new PDPage();
			doc.addPage( page );

			PDType1Font font = PDType1Font.HELVETICA;

			PDPageContentStream contentStream = new PDPageContentStream(doc, page);
			y = page.getMediaBox().getHeight() - leading;	// rows go down from the top of the page

			// Rows written so far on the current page; resetting it to zero sends the next line
			// back to the top. On the default 792-point-tall page the first line sits at 777.6 and
			// the check below starts a new page after about 54 lines.
			int numTextRows = 0;
			for (GridInfo gridInfo : infoList) {
				if (y - numTextRows*leading < leading) {	// the page is full: the rows go on on a new page
					contentStream.close();
					page = new PDPage();
					doc.addPage( page );
					contentStream = new PDPageContentStream(doc, page);
					numTextRows = 0;
				}
				contentStream.beginText();
				contentStream.setFont( font, fontSize);
				// Each beginText resets the text matrix, so this move is measured from the page
				// origin and gives an absolute position.
				contentStream.moveTextPositionByAmount(x, y-numTextRows*leading);
				contentStream.drawString( gridInfo.getCell().get(2) );
				contentStream.endText();
				numTextRows++;
			}


			// The last page's stream has to be closed before the document is saved.
			contentStream.close();
			doc.save( response.getOutputStream() );
		}
		finally
		{
			// The document is closed even when building or writing it throws.
			if( doc != null )
			{
				doc.close();
			}
		}

	}
}
