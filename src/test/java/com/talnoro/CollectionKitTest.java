/*
 * Exercises the collection kit actions through the shared ActionTest helpers and reads inventory
 * amounts straight from the database. setUp logs in as admin and builds one vendor, two categories
 * and one item in each, with 10 Nitrile and 5 Cotton on hand, then a kit that asks for 2 and 1 of
 * them. Each test then drives kit management, taking a kit, the PDF and CSV exports, or a refused
 * take, and checks the outcome in replies and in inv_item.
 */
package com.talnoro;

import java.io.ByteArrayInputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.util.PDFTextStripper;

public class CollectionKitTest extends ActionTest {

	/**
	 * Ids of the two kit items and of the kit, kept as strings because the request helpers take
	 * string parameters.
	 */
	private String first, second, kit;

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		login("admin", "admin");
		String vendor = add("/editVendor", "v.name", "Kit vendor " + tag);
		first = addItem(add("/editCategory", "name", "Gloves " + tag, "description", ""), vendor, "Nitrile " + tag, "10");
		second = addItem(add("/editCategory", "name", "Swabs " + tag, "description", ""), vendor, "Cotton " + tag, "5");
		kit = add("/editCollectionKit", "name", "Kit " + tag, "description", "");
		// The kit line for the first item asks for 2 of its 10, so a full take leaves 8.
		call("/linkCollectonItem", "collectionkit_id", kit, "item_id", first, "amount", "2");
		call("/linkCollectonItem", "collectionkit_id", kit, "item_id", second, "amount", "1");
	}

	/**
	 * Reads inv_item.amount for an item id; queryForObject throws if no row or more than one row
	 * matches.
	 */
	private long amount(String item) {
		return jdbc.queryForObject("select amount from inv_item where item_id=?", Long.class, Long.valueOf(item));
	}

	public void testManageKits() throws Exception {
		call("/collectionKits");
		assertEquals("success", result);
		// Linking an item that is already in the kit is still expected to report it as added.
		assertTrue(call("/linkCollectonItem", "collectionkit_id", kit, "item_id", first, "amount", "2").contains("Item added to the collection"));
		call("/editCollectionKit", "oper", "edit", "id", kit, "name", "Kit " + tag, "description", "edited");
		call("/copyCollectionKit", "collectionkit_id", kit, "name", "Copy " + tag, "description", "");
		String kits = call("/loadCollectionKits", "sidx", "ck.name");
		assertTrue(kits, kits.contains("edited") && kits.contains("Copy " + tag));
		assertTrue(call("/allCollectionKits").contains("Copy " + tag));
		String collections = call("/loadCollections", "collectionkit_id", kit, "sidx", "i.description");
		assertTrue(collections.contains("Nitrile " + tag) && collections.contains("Cotton " + tag));
		// Switches the session to a new laboratory, after which the kit's items are expected to
		// drop out of the collection list.
		call("/selectLaboratory", "laboratory_id", add("/editLab", "name", "Other " + tag, "description", ""));
		assertFalse(call("/loadCollections", "collectionkit_id", kit, "sidx", "i.description").contains("Nitrile " + tag));
		// Switches back to laboratory 1 so that the following calls see the kit's items again.
		call("/selectLaboratory", "laboratory_id", "1");
		// Only the active row (no action_off_id) for this kit and item is wanted, so
		// queryForObject sees exactly one.
		String collection = String.valueOf(jdbc.queryForObject("select collection_id from inv_collection where collectionkit_id=? and item_id=? and action_off_id is null",
				Long.class, Long.valueOf(kit), Long.valueOf(first)));
		call("/editCollection", "oper", "edit", "id", collection, "take", "3");
		assertTrue(call("/loadCollections", "collectionkit_id", kit, "sidx", "i.description").contains("\"3\""));
	}

	public void testTakeKit() throws Exception {
		assertTrue(call("/activeCollectionKits", "sidx", "ck.name").contains("Kit " + tag));
		assertTrue(call("/activeCollections", "collectionkit_id", kit, "sidx", "i.description").contains("Cotton " + tag));
		// An empty code in the JSON reply marks success; the amounts then drop by the kit
		// quantities, 10 - 2 = 8 and 5 - 1 = 4.
		assertTrue(call("/takeCollectionKit", "collectionkit_id", kit).contains("\"code\": \"\""));
		assertEquals(8L, amount(first));
		assertEquals(4L, amount(second));
	}

	public void testKitPdfAndCsv() throws Exception {
		call("/exportCollectionKit", "collectionkit_id", kit);
		PDDocument pdf = PDDocument.load(new ByteArrayInputStream(response.getContentAsByteArray()));
		PDFTextStripper stripper = new PDFTextStripper();
		// Sorting by position makes the extracted text follow the page layout, so indexOf can
		// compare where the two categories appear.
		stripper.setSortByPosition(true);
		String text = stripper.getText(pdf);
		pdf.close();
		// Expects the Gloves category, created first, to print before Swabs.
		assertTrue(text, text.contains("Gloves " + tag) && text.indexOf("Gloves " + tag) < text.indexOf("Swabs " + tag));
		String csv = call("/collectionKit", "collectionkit_id", kit);
		assertTrue(csv, csv.contains("Nitrile " + tag) && csv.contains("Cotton " + tag));
	}

	/**
	 * Adds a third item with 1 in stock but asks the kit for 4 of it, so the kit can no longer be
	 * filled.
	 */
	public void testKitBeyondStockTakesNothing() throws Exception {
		call("/linkCollectonItem", "collectionkit_id", kit, "item_id", addItem(add("/editCategory", "name", "Rare " + tag, "description", ""),
				add("/editVendor", "v.name", "Rare " + tag), "Rare " + tag, "1"), "amount", "4");
		String answer = call("/takeCollectionKit", "collectionkit_id", kit);
		// The reply names the shortfall as needed and stock, 4 against 1.
		assertTrue(answer, answer.contains("Not available (4>1)"));
		// The first two items keep 10 and 5, so a refused take removes nothing from any line of
		// the kit.
		assertEquals(10L, amount(first));
		assertEquals(5L, amount(second));
	}
}
