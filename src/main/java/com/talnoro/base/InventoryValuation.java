/*
 * Writes a two-part inventory valuation CSV. The first part, for each laboratory in grandTotals,
 * gives a row of date labels from grandDates, one row per category with its value for each date,
 * and a GRAND_TOTAL row taken from grandInventory. The second part lists, for each laboratory and
 * category in valuation, every item with its stored amount and price, followed by category and
 * laboratory TOTAL rows. Those totals are read ready-made from the ValuationSum name maps and are
 * not summed here. Labels come from locals(...) using the Properties in the session.
 */
package com.talnoro.base;

import au.com.bytecode.opencsv.CSVWriter;

import com.talnoro.use.mapping.Valuation;
import com.talnoro.use.mapping.ValuationSum;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.Result;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;

import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.ServletActionContext;

public class InventoryValuation extends BaseResult implements Result {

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
		if(locals==null) return;

		// Maps each displayed date label to the key used to look up values in the inner maps. Its
		// iteration order sets the column order, and the same order is used in every loop below,
		// so each value lines up under its date header.
		Map<String, Long> grandDates = (Map<String, Long>) invocation.getStack().findValue("grandDates");
		// Laboratory id, then category id, then date key, to an already formatted value.
		Map<Long, Map<Long, Map<Long, String>>> grandTotals = (Map<Long, Map<Long, Map<Long, String>>>) invocation.getStack().findValue("grandTotals");
		// Laboratory id to date key to already formatted value, used for each laboratory's
		// GRAND_TOTAL row.
		Map<Long, Map<Long, String>> grandInventory = (Map<Long, Map<Long, String>>) invocation.getStack().findValue("grandInventory");
		Map<Long,ValuationSum> laboratoryNames = (Map<Long,ValuationSum>) invocation.getStack().findValue("laboratoryNames");
		Map<Long,ValuationSum> categoryNames = (Map<Long,ValuationSum>) invocation.getStack().findValue("categoryNames");
		Map<Long, Map<Long,List<Valuation>>> valuation = (Map<Long, Map<Long,List<Valuation>>>) invocation.getStack().findValue("valuation");

		for(Entry<Long, Map<Long, Map<Long, String>>> laboratory : grandTotals.entrySet()) {
			ValuationSum laboratoryName = laboratoryNames.get(laboratory.getKey());
			List<String> cell = new ArrayList<String>(); 
			cell.add(locals(locals,"Laboratory")); cell.add(laboratoryName.getName()); 
			writer.writeNext(cell.toArray(new String[0]));
			newLine(writer);

			cell = new ArrayList<String>(); 
			// Three leading blank cells make the date headers start at column 3, matching the
			// category rows (name plus two blanks) and the total row (two blanks plus label).
			cell.add(""); cell.add(""); cell.add("");			
			for(Entry<String, Long> date : grandDates.entrySet()) {
				cell.add(date.getKey()); 
			}
			writer.writeNext(cell.toArray(new String[0]));

			for(Entry<Long, Map<Long, String>> category : laboratory.getValue().entrySet()) {
				ValuationSum categoryName = categoryNames.get(category.getKey());
				cell = new ArrayList<String>(); 
				cell.add(categoryName.getName()); cell.add(""); cell.add("");

				for(Entry<String, Long> date : grandDates.entrySet()) {
					// A date with no value gives an empty cell, so later columns stay aligned.
					String price = category.getValue().get(date.getValue());
					if(price == null)
						cell.add(""); 
					else
						cell.add(price); 
				}
				writer.writeNext(cell.toArray(new String[0]));
			}

			cell = new ArrayList<String>(); 
			cell.add("");  cell.add(""); cell.add(locals(locals,"GRAND_TOTAL"));
			for(Entry<String, Long> date : grandDates.entrySet()) {
				Map<Long, String> values = grandInventory.get(laboratory.getKey());
				// A laboratory missing from grandInventory gets a GRAND_TOTAL row of empty cells.
				if(values == null) {
					cell.add(""); 
				} else {
					String price = values.get(date.getValue());
					if(price == null)
						cell.add(""); 
					else
						cell.add(price); 
				}
			}
			writer.writeNext(cell.toArray(new String[0]));

			newLine(writer);
		}
		// The extra newLine separates the date matrix from the item listing.
		newLine(writer);

		// The second part is driven by the keys of valuation, so its laboratories need not match
		// those of the first part.
		for(Entry<Long, Map<Long,List<Valuation>>> laboratory : valuation.entrySet()) {
			ValuationSum laboratoryName = laboratoryNames.get(laboratory.getKey());
			List<String> cell = new ArrayList<String>(); 
			cell.add(locals(locals,"Laboratory")); cell.add(laboratoryName.getName()); 
			writer.writeNext(cell.toArray(new String[0]));
			newLine(writer);

			for(Entry<Long,List<Valuation>> category : laboratory.getValue().entrySet()) {
				ValuationSum categoryName = categoryNames.get(category.getKey());
				cell = new ArrayList<String>(); 
				cell.add(locals(locals,"Category")); cell.add(categoryName.getName()); 
				writer.writeNext(cell.toArray(new String[0]));

				cell = new ArrayList<String>(); 
				cell.add(locals(locals,"Description")); cell.add(locals(locals,"Units")); cell.add(locals(locals,"Catalog_Number")); cell.add(locals(locals,"Vendor")); cell.add(locals(locals,"Barcode"));
				cell.add(locals(locals,"Amount")); cell.add(locals(locals,"Price"));
				writer.writeNext(cell.toArray(new String[0]));

				// Items are printed with their stored amount and price; unlike the on-hand export,
				// no price is computed here.
				for(Valuation item : category.getValue()) {
					cell = new ArrayList<String>();
					cell.add(item.getName());  cell.add(item.getUnits()); cell.add(item.getCatalog()); cell.add(item.getVendor()); cell.add(item.getBarcode());
					cell.add(item.getAmount()); cell.add(item.getPrice());
					writer.writeNext(cell.toArray(new String[0]));
				}

				cell = new ArrayList<String>();
				// Four blank cells put the label under Barcode and the totals under Amount and
				// Price.
				for(int i=0; i<4; i++) cell.add("");
				// Category totals come from the ValuationSum entry, so they show whatever was
				// computed upstream, even if that differs from the item rows above.
				cell.add(locals(locals,"TOTAL")); cell.add(categoryName.getAmount());  cell.add(categoryName.getPrice());
				writer.writeNext(cell.toArray(new String[0]));
			}
			cell = new ArrayList<String>();
			for(int i=0; i<4; i++) cell.add("");
			// The laboratory totals likewise come from its ValuationSum entry.
			cell.add(locals(locals,"TOTAL")); cell.add(laboratoryName.getAmount());  cell.add(laboratoryName.getPrice());
			writer.writeNext(cell.toArray(new String[0]));
			newLine(writer);
		}
		
	}

}
