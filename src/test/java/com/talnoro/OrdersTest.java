/*
 * Tests purchasing and orders on two items from one vendor, Flask with 4 in stock and Beaker with
 * 0. Orders are placed with the shared order helper, completed or rejected through value_add_ keys
 * built from orderOf, and then checked in the open list, the history, the requisition, the CSV
 * export, and in the stock added on completion.
 */
package com.talnoro;

public class OrdersTest extends ActionTest {

	private String first, second;

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		login("admin", "admin");
		String vendor = add("/editVendor", "v.name", "Supplier " + tag, "v.phone", "555-0101");
		String category = add("/editCategory", "name", "Glass " + tag, "description", "");
		first = addItem(category, vendor, "Flask " + tag, "4");
		second = addItem(category, vendor, "Beaker " + tag, "0");
	}

	public void testPurchasePageAndGrid() throws Exception {
		call("/purchase");
		assertEquals("success", result);
		// Opening the purchase page must fill in a start date on the action.
		assertFalse(((com.talnoro.inventory.action.Inventory) action).startdate.isEmpty());
		String grid = call("/loadPurchase", "sidx", "i.item_id");
		// The purchase grid is expected to list the empty Beaker but not Flask with 4 on hand.
		assertTrue(grid, grid.contains("Beaker " + tag));
		assertFalse(grid, grid.contains("Flask " + tag));
	}

	public void testPlaceCompleteRejectAndHistory() throws Exception {
		order(first, "5", "2.50");
		order(second, "3", "4.00");
		String open = call("/loadOrders", "sidx", "o.order_id");
		assertTrue(open.contains("Flask " + tag) && open.contains("Beaker " + tag));
		String requisition = call("/purchaseRequisition", "ponumber", "PO-" + tag);
		assertTrue(requisition, requisition.contains("Flask " + tag) && requisition.contains("555-0101"));

		// Completing the order of 5 with a PO number and date adds to stock, so Flask goes from 4
		// to 9.
		call("/completeOrder", "value_add_" + orderOf(first) + "_ponumber", "PO-" + tag, "value_add_" + orderOf(first) + "_completed", "2026-12-10");
		assertEquals(9L, (long) jdbc.queryForObject("select amount from inv_item where item_id=?", Long.class, Long.valueOf(first)));
		// The reject key holds the reason as its value, next to a shared rejection date.
		call("/rejectOrder", "value_add_" + orderOf(second), "Out of stock", "rejectiondate", "2026-12-11");
		assertFalse(call("/loadOrders", "sidx", "o.order_id").contains("Flask " + tag));

		String history = call("/allOrders", "description", "Flask " + tag, "sidx", "o.order_id");
		// The history shows the unit price 2.50 and the ordered quantity 5 as total_amount.
		assertTrue(history, history.contains(" 2.50\"") && history.contains("\"total_amount\": 5"));
		call("/orders");
		assertEquals("success", result);
		assertTrue(call("/orderHistory", "id", first, "sidx", "1").contains("2026-12-10"));
		assertTrue(call("/amountHistory", "id", first, "sidx", "1").startsWith("{"));

		String csv = call("/exportOrders", "description", "Flask " + tag, "sidx", "o.order_id");
		assertTrue(csv, csv.contains("Flask " + tag) && csv.contains("TOTAL"));
		// The export is sent as a download whose file name starts with Orders_.
		assertTrue(response.getHeader("Content-Disposition").startsWith("attachment; filename=Orders_"));
	}

	public void testOrdersFromCatalog() throws Exception {
		// All fields of one catalog row share the value_add_1_ prefix.
		String p = "value_add_1_";
		// A catalog row with an order quantity creates the category, vendor and item by name and
		// places an open order for 2.
		call("/ordersFromCatolog", p + "category", "Catalog " + tag, p + "vendor", "Maker " + tag, p + "description", "Pipette " + tag,
				p + "catalog", "P1", p + "barcode", "", p + "amount", "0", p + "threshold", "", p + "expiration", "",
				p + "order", "2", p + "price", "1.00", p + "ponumber", "PO-C", p + "orderdate", "2026-12-01");
		assertTrue(call("/loadOrders", "sidx", "o.order_id").contains("Pipette " + tag));
		// The same kind of row without order fields just adds the item, here with 1 on hand.
		call("/itemsFromCatolog", p + "category", "Catalog " + tag, p + "vendor", "Maker " + tag, p + "description", "Tips " + tag,
				p + "catalog", "T1", p + "barcode", "", p + "amount", "1", p + "threshold", "", p + "expiration", "");
		assertTrue(call("/loadInventory", "sidx", "i.item_id").contains("Tips " + tag));
	}

	public void testNonNumericQuantityMakesNoOrder() throws Exception {
		String answer = order(first, "five", "1.00");
		// A non-numeric quantity is echoed back and no order row is written.
		assertTrue(answer, answer.contains("five"));
		assertEquals(0L, (long) jdbc.queryForObject("select count(*) from inv_order where item_id=?", Long.class, Long.valueOf(first)));
	}
}
