/*
 * Tests report and export actions on two items from different categories, Nitric starting at 4 and
 * Ammonia at 6. setUp orders 2 of each at 3.00 and completes both orders, so stock and order
 * history exist before each test checks CSV exports, count sheets, on-hand and valuation totals,
 * parameter pickers, item statistics and upload history.
 */
package com.talnoro;

public class ReportsTest extends ActionTest {

	private String first, second, acids;

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		login("admin", "admin");
		String vendor = add("/editVendor", "v.name", "Vendor " + tag);
		acids = add("/editCategory", "name", "Acids " + tag, "description", "");
		first = addItem(acids, vendor, "Nitric " + tag, "4");
		second = addItem(add("/editCategory", "name", "Bases " + tag, "description", ""), vendor, "Ammonia " + tag, "6");
		for (String item : new String[] { first, second }) {
			// Completing the order of 2 raises Nitric to 6 and Ammonia to 8.
			order(item, "2", "3.00");
			String order = orderOf(item);
			call("/completeOrder", "value_add_" + order + "_ponumber", "PO-" + tag, "value_add_" + order + "_completed", "2026-12-10");
		}
	}

	public void testInventoryCsv() throws Exception {
		// With id_columns 1 the export begins with an Item ID header column.
		String csv = call("/downloadInventory", "file_header", "1", "id_columns", "1", "include_extra", "0");
		assertTrue(csv, csv.contains("Nitric " + tag) && csv.contains("Ammonia " + tag) && csv.startsWith("\"Item ID\""));
	}

	public void testCountSheet() throws Exception {
		// The incount flags ask for category, vendor, catalog and units columns; the row is
		// expected to follow the description with its catalog value.
		String csv = call("/countInventory", "countItems", "100", "countType", "", "incountCategory", "1", "incountVendor", "1", "incountCatalog", "1", "incountUnits", "1");
		assertTrue(csv, csv.contains("\"Nitric " + tag + "\",\"C-Nitric " + tag) && csv.contains("Ammonia " + tag));
	}

	public void testOnHandAndValuation() throws Exception {
		// 6 on hand at the last order's 3.00 for 2, that is 1.50 each; an item saved with no amount counts 0
		addItem(add("/editCategory", "name", "Empty " + tag, "description", ""), add("/editVendor", "v.name", "Empty " + tag), "Empty " + tag, "");
		String csv = call("/inventoryOnHand");
		assertTrue(csv, csv.contains("\"Nitric " + tag + "\",\"ml\",\"C-Nitric " + tag + "\",\"Vendor " + tag + "\",\"B-Nitric " + tag + "\",\"6\",\"9.00\"")
				&& csv.contains("\"B-Empty " + tag + "\",\"0\"") && csv.contains("GRAND TOTAL"));
		csv = call("/inventoryValuation", "description", "Nitric " + tag, "completedby", "1");
		// Filtering on Nitric leaves only its completed order, so the category row and the grand
		// total both show 3.00 and Ammonia is absent.
		assertTrue(csv, csv.contains("\"Acids " + tag + "\",\"\",\"\",\"3.00\"") && csv.contains("\"GRAND TOTAL\",\"3.00\"") && !csv.contains("Ammonia " + tag));
	}

	public void testPagesAndPickers() throws Exception {
		call("/manageInventory");
		assertEquals("success", result);
		call("/statistics");
		assertEquals("success", result);
		assertTrue(call("/laboratoryParameters", "sidx", "l.name").contains("Main laboratory"));
		assertTrue(call("/userParameters", "sidx", "us.screenname").contains("Administrator"));
		assertTrue(call("/vendorParameters", "sidx", "v.name").contains("Vendor " + tag));
		assertTrue(call("/categoryParameters", "sidx", "c.name").contains("Acids " + tag));
	}

	public void testItemStatistics() throws Exception {
		// Two takes of 1 and 2 give two statistic records totalling 3.
		call("/updateAmount", "id", first, "amount", "1");
		call("/updateAmount", "id", first, "amount", "2");
		String grid = call("/itemStatistics", "description", "Nitric " + tag, "sidx", "1");
		assertTrue(grid, grid.contains("\"records\": 2") && grid.contains("\"total_amount\": 3"));
		String csv = call("/exportStatistics", "description", "Nitric " + tag, "sidx", "1");
		assertTrue(csv, csv.contains("Nitric " + tag) && csv.contains("\"TOTAL\",\"3\""));
		String graph = call("/itemOrderStatistics", "id", first);
		assertTrue(graph, graph.contains("\"total_amount\": 3"));
		graph = call("/itemStatistics", "description", "Nitric " + tag, "sidx", "1", "categoryParameters", acids);
		// The check matches the pretty-printed JSON exactly, so the labels array must start with
		// the Acids category on its own line.
		assertTrue(graph, graph.contains("\"labels\": [\n    \"Acids " + tag + "\""));
	}

	public void testUploadsHistory() throws Exception {
		// Taking 1 from the 6 on hand leaves 5, the value the uploads grid is expected to show.
		call("/updateAmount", "id", first, "amount", "1");
		call("/manageUploads");
		assertEquals("success", result);
		String grid = call("/uploadsStatistics", "description", "Nitric " + tag, "sidx", "1");
		assertTrue(grid, grid.contains("Nitric " + tag) && grid.contains("\"5\""));
		// Filtering by the PO number used in setUp still finds the item.
		assertTrue(call("/uploadsStatistics", "description", "Nitric " + tag, "ponumber", "PO-" + tag, "sidx", "1").contains("Nitric " + tag));
	}
}
