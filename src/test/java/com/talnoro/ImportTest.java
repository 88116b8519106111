/*
 * Tests CSV inventory import and the callback-wrapped external API. csv writes text to a temporary
 * file and upload posts it to parseInventory with file_header 1 and id_columns 0. One test checks
 * that rows create items and that repeated category and vendor names are reused; another checks
 * that bad rows are refused, naming their line; the last calls the modules endpoints, which take
 * login and password on each request.
 */
package com.talnoro;

import java.io.File;
import java.io.FileWriter;

public class ImportTest extends ActionTest {

	/**
	 * FileWriter uses the platform default charset, which is fine for the plain ASCII rows written
	 * here.
	 */
	private File csv(String text) throws Exception {
		File file = File.createTempFile("inventory", ".csv");
		file.deleteOnExit();
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
		return file;
	}

	private String upload(File file) throws Exception {
		return call("/parseInventory", "upload_file", file, "upload_fileFileName", "inventory.csv", "upload_fileContentType", "text/csv",
				"file_header", "1", "id_columns", "0");
	}

	public void testCsvMakesItemsCategoriesAndVendors() throws Exception {
		login("admin", "admin");
		call("/upload");
		assertEquals("success", result);
		// Three rows name two categories and two vendors, each used twice, with eleven columns;
		// the empty Price and Threshold fields check that blank optional values are accepted.
		String answer = upload(csv("Category,Vendor,Description,Catalog,Barcode,Amount,Threshold,Expiration,Location,Units,Price\n"
				+ "Acids " + tag + ",North " + tag + ",Acetic " + tag + ",A1,111,5,1,,Shelf 1,ml,2.50\n"
				+ "Acids " + tag + ",South " + tag + ",Formic " + tag + ",A2,112,6,1,,Shelf 1,ml,\n"
				+ "Salts " + tag + ",North " + tag + ",Sodium chloride " + tag + ",S1,113,7,,,Shelf 2,g,1.00\n"));
		assertTrue(answer, answer.contains("\"code\": \"\""));
		String grid = call("/loadInventory", "sidx", "i.item_id", "description", tag);
		assertTrue(grid, grid.contains("\"records\": 3") && grid.contains("Salts " + tag) && grid.contains("South " + tag));
		// Counting 2 vendors and 2 categories shows that repeated names link to one row each
		// instead of making duplicates.
		assertEquals(2L, (long) jdbc.queryForObject("select count(*) from inv_vendor where name in (?,?)", Long.class, "North " + tag, "South " + tag));
		assertEquals(2L, (long) jdbc.queryForObject("select count(*) from inv_category where name in (?,?)", Long.class, "Acids " + tag, "Salts " + tag));
	}

	public void testBadFilesAreRefusedWithTheirLine() throws Exception {
		login("admin", "admin");
		String answer = upload(csv("header\nAcids " + tag + ",North,Bad " + tag + ",A1,111,five,1,,Shelf,ml,\n"));
		assertTrue(answer, answer.contains("\"code\": \"Incorrect quantity line 2\""));
		// A row with three of the eleven columns is refused with its line number.
		answer = upload(csv("header\nAcids " + tag + ",North,Short " + tag + "\n"));
		assertTrue(answer, answer.contains("\"code\": \"Incorrect number of columns line 2\""));
		// Neither refused file may leave an item behind.
		assertEquals(0L, (long) jdbc.queryForObject("select count(*) from inv_item where description in (?,?)", Long.class, "Bad " + tag, "Short " + tag));
	}

	public void testExternalApi() throws Exception {
		login("admin", "admin");
		String category = add("/editCategory", "name", "Api " + tag, "description", "");
		addItem(category, add("/editVendor", "v.name", "Api " + tag), "Api item " + tag, "3");
		// The reply is wrapped in the given callback name, so it must start with show( and end
		// with );.
		String labs = call("/modules/listLaboratories", "login", "admin", "password", "admin", "callback", "show");
		assertTrue(labs, labs.startsWith("show(") && labs.contains("Main laboratory") && labs.trim().endsWith(");"));
		assertTrue(call("/modules/listCatalog", "login", "admin", "password", "admin", "callback", "cb", "laboratory_id", "1", "sidx", "c.name")
				.contains("Api " + tag));
		assertTrue(call("/modules/listItems", "login", "admin", "password", "admin", "callback", "cb", "category_id", category, "sidx", "i.description")
				.contains("Api item " + tag));
		// A wrong password gives result login and a reply without laboratory data.
		String refused = call("/modules/listLaboratories", "login", "admin", "password", "wrong", "callback", "cb");
		assertEquals("login", result);
		assertFalse(refused, refused.contains("Main laboratory"));
	}
}
