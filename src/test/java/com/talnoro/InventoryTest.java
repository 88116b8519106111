/*
 * Tests the main inventory actions on items built from one vendor and two categories made in
 * setUp. Each test adds its own item through addItem, then checks grid loading and filters, amount
 * and location updates, a refused edit, deletion, bulk edits with category and vendor moves, and
 * the autocomplete lookups, reading inv_item directly where the reply alone is not enough.
 */
package com.talnoro;

public class InventoryTest extends ActionTest {

	private String vendor, category, other;

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		login("admin", "admin");
		vendor = add("/editVendor", "v.name", "Acme " + tag);
		category = add("/editCategory", "name", "Solvents " + tag, "description", "");
		other = add("/editCategory", "name", "Salts " + tag, "description", "");
	}

	public void testMainPage() throws Exception {
		call("/inventory", "task", "1");
		assertEquals("success", result);
		// The task request parameter is kept in the session as a Long.
		assertEquals(1L, session.get("Task"));
	}

	public void testGridShowsItemWithVendorAndCategory() throws Exception {
		String id = addItem(category, vendor, "Ethanol", "10");
		String grid = call("/loadInventory", "sidx", "i.item_id", "description", "Ethanol");
		assertTrue(grid, grid.contains("\"" + id + "\"") && grid.contains("Acme " + tag) && grid.contains("Solvents " + tag));
		assertTrue(call("/loadInventory", "description", "Ethanol").contains("\"" + id + "\""));
		// An impossible expiration date must not filter the item out of the grid.
		assertTrue(call("/loadInventory", "description", "Ethanol", "expiration", "2026-13-45").contains("\"" + id + "\""));
		assertTrue(call("/showItem", "id", id).contains("Ethanol"));
		assertTrue(call("/extraColumns").startsWith("["));
	}

	public void testItemAmountLocationAndDelete() throws Exception {
		String id = addItem(category, vendor, "Acetone", "10");
		// Taking 7 from 10 leaves 3, which the reply returns joined with 10 as "3_10" and the row
		// stores.
		assertEquals("\"3_10\"", call("/updateAmount", "id", id, "amount", "7").trim());
		assertEquals(3L, (long) jdbc.queryForObject("select amount from inv_item where item_id=?", Long.class, Long.valueOf(id)));
		call("/updateLocation", "id", id, "location", "Fridge 2");
		assertEquals("Fridge 2", jdbc.queryForObject("select location from inv_item where item_id=?", String.class, Long.valueOf(id)));
		assertTrue(call("/locationsHistory", "id", id).contains("Fridge 2"));

		// The non-numeric amount many is echoed back and the whole edit is refused, so the
		// description stays Acetone.
		String answer = call("/editItem", "oper", "edit", "id", id, "category_id", category, "vendor", vendor, "description", "Changed",
				"catalog", "", "barcode", "", "location", "", "amount", "many", "units", "", "threshold", "", "expiration", "").trim();
		assertTrue(answer, answer.contains("many"));
		assertEquals("Acetone", jdbc.queryForObject("select description from inv_item where item_id=?", String.class, Long.valueOf(id)));

		call("/editItem", "oper", "del", "id", id);
		assertFalse(call("/loadInventory", "sidx", "i.item_id").contains("\"" + id + "\""));
	}

	public void testBulkEditAndMoves() throws Exception {
		String id = addItem(category, vendor, "Methanol", "5");
		String second = add("/editVendor", "v.name", "Second " + tag);
		// Items are picked by id_add_ keys and the checbox_add_ values name which fields to
		// change, here only description and units.
		call("/editItems", "id_add_" + id, id, "checbox_add_1", "description", "checbox_add_2", "units", "description", "Methanol pure",
				"units", "l", "amount", "", "threshold", "", "expiration", "");
		// The regex pulls out the quoted value after "code":, which must be empty for success.
		assertEquals("\"\"", call("/changeCategory", "category_id", other, "id_add_" + id, id).replaceAll("(?s).*\"code\": (\"[^\"]*\").*", "$1"));
		call("/changeVendor", "vendor_id", second, "id_add_" + id, id);
		// Joining the four columns with || checks description, units, category and vendor in one
		// query.
		assertEquals("Methanol pure|l|" + other + "|" + second, jdbc.queryForObject(
				"select description||'|'||units||'|'||category_id||'|'||vendor_id from inv_item where item_id=?", String.class, Long.valueOf(id)));
	}

	public void testLookUps() throws Exception {
		String id = addItem(category, vendor, "Xylene", "1");
		call("/updateLocation", "id", id, "location", "Cabinet " + tag);
		// Lower-case fragments match the capitalised names, so the searches are expected to ignore
		// case.
		assertTrue(call("/searchCategory", "term", "solv").contains("Solvents " + tag));
		assertTrue(call("/searchVendor", "term", "acm").contains("Acme " + tag));
		assertTrue(call("/searchLocation", "term", "cabinet").contains("Cabinet " + tag));
		assertTrue(call("/searchvalue", "term", "b-xyl").contains("B-Xylene"));
		// Even an empty term returns a JSON array.
		assertTrue(call("/poNumber", "term", "").startsWith("["));
	}
}
