/*
 * Writes an inventory-on-hand CSV grouped by laboratory and then by category, and prices each item
 * at its last order price or, if there is none, its suggested price. The amount and the computed
 * value of each item add into category, laboratory and grand totals, and each level ends with a
 * TOTAL or GRAND_TOTAL row. All data maps come from the value stack, and labels come from
 * locals(...) using the Properties in the session under Constants.Locals.
 */
package com.talnoro.base;

import au.com.bytecode.opencsv.CSVWriter;

import com.talnoro.use.mapping.Valuation;
import com.talnoro.use.mapping.ValuationSum;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.Result;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;

import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.ServletActionContext;

public class InventoryOnHand extends BaseResult implements Result {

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

		// Both price maps are keyed by item id; lastOrderPrice takes precedence over
		// suggestedPrice below.
		Map<Long, BigDecimal> suggestedPrice = (Map<Long, BigDecimal>) invocation.getStack().findValue("suggestedPrice");
		Map<Long, BigDecimal> lastOrderPrice = (Map<Long, BigDecimal>) invocation.getStack().findValue("lastOrderPrice");
		// Name lookups by laboratory and category id; every id present in valuation must have an
		// entry, because getName is called on the result without a check.
		Map<Long,ValuationSum> laboratoryNames = (Map<Long,ValuationSum>) invocation.getStack().findValue("laboratoryNames");
		Map<Long,ValuationSum> categoryNames = (Map<Long,ValuationSum>) invocation.getStack().findValue("categoryNames");
		Map<Long, Map<Long,List<Valuation>>> valuation = (Map<Long, Map<Long,List<Valuation>>>) invocation.getStack().findValue("valuation");

		// Values are printed with exactly two decimals, so 12.5 becomes "12.50".
		DecimalFormat dc = new DecimalFormat("0.00");
		Long grandAmount = 0l;
		BigDecimal grandPrice = BigDecimal.ZERO;
		// Laboratories and categories come out in the iteration order of the maps supplied.
		for(Entry<Long, Map<Long,List<Valuation>>> laboratory : valuation.entrySet()) {
			ValuationSum laboratoryName = laboratoryNames.get(laboratory.getKey());
			List<String> cell = new ArrayList<String>(); 
			cell.add(locals(locals,"Laboratory")); cell.add(laboratoryName.getName()); 
			writer.writeNext(cell.toArray(new String[0]));
			newLine(writer);

			Long laboratoryAmount = 0l;
			BigDecimal laboratoryPrice = BigDecimal.ZERO;
			for(Entry<Long,List<Valuation>> category : laboratory.getValue().entrySet()) {
				Long categoryAmount = 0l;
				BigDecimal categoryPrice = BigDecimal.ZERO;

				ValuationSum categoryName = categoryNames.get(category.getKey());
				cell = new ArrayList<String>(); 
				cell.add(locals(locals,"Category")); cell.add(categoryName.getName()); 
				writer.writeNext(cell.toArray(new String[0]));

				cell = new ArrayList<String>(); 
				cell.add(locals(locals,"Description")); cell.add(locals(locals,"Units")); cell.add(locals(locals,"Catalog_Number")); cell.add(locals(locals,"Vendor")); cell.add(locals(locals,"Barcode"));
				cell.add(locals(locals,"Amount")); cell.add(locals(locals,"Price"));
				writer.writeNext(cell.toArray(new String[0]));

				for(Valuation item : category.getValue()) {
					cell = new ArrayList<String>();
					cell.add(item.getName());  cell.add(item.getUnits()); cell.add(item.getCatalog()); cell.add(item.getVendor()); cell.add(item.getBarcode());
					String amount = item.getAmount();
					// Only the exact text "0" takes this branch, which prints the stored amount
					// and price and adds nothing to any total. Any other text goes to
					// Long.valueOf, so something like "1.5" throws and stops the export.
					if(amount.equals("0")) {
						cell.add(item.getAmount()); cell.add(item.getPrice()); 
					} else {
						// The amount counts at all three levels even when no price is found for
						// the item.
						grandAmount += Long.valueOf(amount);
						laboratoryAmount += Long.valueOf(amount);
						categoryAmount += Long.valueOf(amount);
						Long item_id = item.getItem_id();
						BigDecimal price = lastOrderPrice.get(item_id);
						if(price == null) price = suggestedPrice.get(item_id);
						// With no known price the item's stored price is shown, but none of the
						// price totals increase.
						if(price == null) {
							cell.add(item.getAmount()); cell.add(item.getPrice()); 
						} else {
							cell.add(item.getAmount()); 
							// Line value is unit price times amount, for example 2.35 × 4 = 9.40,
							// printed as "9.40".
							BigDecimal p = price.multiply(new BigDecimal(item.getAmount()));
							grandPrice = grandPrice.add(p); laboratoryPrice = laboratoryPrice.add(p); categoryPrice = categoryPrice.add(p);
							cell.add(dc.format(p)); 
						}
					}
					writer.writeNext(cell.toArray(new String[0]));
				}

				cell = new ArrayList<String>();
				// Four blank cells put the label under Barcode, so the amount and value totals
				// line up under the Amount and Price headers.
				for(int i=0; i<4; i++) cell.add("");
				cell.add(locals(locals,"TOTAL")); cell.add(categoryAmount.toString()); cell.add(dc.format(categoryPrice));
				writer.writeNext(cell.toArray(new String[0]));
			}
			cell = new ArrayList<String>();
			for(int i=0; i<4; i++) cell.add("");
			cell.add(locals(locals,"TOTAL")); cell.add(laboratoryAmount.toString()); cell.add(dc.format(laboratoryPrice));
			writer.writeNext(cell.toArray(new String[0]));
			newLine(writer);
		}
		List<String> cell = new ArrayList<String>();
		for(int i=0; i<4; i++) cell.add("");
		// Grand totals cover every laboratory in valuation.
		cell.add(locals(locals,"GRAND_TOTAL")); cell.add(grandAmount.toString());  cell.add(dc.format(grandPrice));
		writer.writeNext(cell.toArray(new String[0]));
	}

}
