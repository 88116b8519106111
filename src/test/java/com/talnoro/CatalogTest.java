/*
 * Exercises catalogue actions as the admin account: laboratories, vendors, categories, items,
 * regulations, custom types with their columns and column defaults, and item annotations. Rows are
 * named with the run's tag so checks can find them among data from earlier runs, and several
 * checks read the database through JDBC to confirm what the actions stored. Ids returned by add
 * feed later calls, so the steps inside each test must run in order.
 */
package com.talnoro;

public class CatalogTest extends ActionTest {

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		login("admin", "admin");
	}

	public void testLaboratoryAddedAndSelected() throws Exception {
		String lab = add("/editLab", "name", "Lab " + tag, "description", "second");
		call("/editLab", "oper", "edit", "id", lab, "name", "Lab B " + tag, "description", "renamed");
		assertTrue(call("/loadLabs", "sidx", "l.name").contains("Lab B " + tag));
		assertTrue(call("/laboratories").contains("Lab B " + tag));
		assertTrue(call("/userLaboratories").contains("Lab B " + tag));
		call("/selectLaboratory", "laboratory_id", lab);
		// Selecting a laboratory stores its id as a Long under UserLaboratory and the admin's
		// level, 1, under UserLevel in the session map.
		assertEquals(Long.valueOf(lab), session.get("UserLaboratory"));
		assertEquals(1L, session.get("UserLevel"));
		assertEquals("\"Lab B " + tag + "\"", call("/currentLaboratory").trim());
		call("/selectLaboratory", "laboratory_id", "1");
	}

	public void testVendorsAndCategories() throws Exception {
		String kept = add("/editVendor", "v.name", "Kept " + tag, "v.phone", "555-1");
		String gone = add("/editVendor", "v.name", "Gone " + tag);
		call("/editVendor", "oper", "edit", "id", kept, "v.name", "Kept " + tag, "v.phone", "555-2", "v.fax", "555-3");
		call("/editVendor", "oper", "del", "id", gone);
		String vendors = call("/loadVendors", "sidx", "v.name");
		// Delete retires the vendor rather than removing it: loadVendors still lists it, while
		// vendorsList leaves it out.
		assertTrue(vendors.contains("Kept " + tag) && vendors.contains("Gone " + tag));
		String list = call("/vendorsList");
		assertTrue(list.contains("Kept " + tag) && !list.contains("Gone " + tag) && call("/vendorValues").contains("Kept " + tag));
		String info = call("/vendorInformation", "name", "Kept " + tag);
		// Fax 555-3 comes only from the edit, so its presence shows that the edit was applied.
		assertTrue(info, info.contains("555-3"));

		String category = add("/editCategory", "name", "Kept " + tag, "description", "");
		String other = add("/editCategory", "name", "Gone " + tag, "description", "");
		call("/editCategory", "oper", "edit", "id", category, "name", "Kept " + tag, "description", "edited");
		call("/editCategory", "oper", "del", "id", other);
		String categories = call("/categories", "sidx", "c.name");
		assertTrue(categories.contains("edited"));
		list = call("/category");
		assertTrue(list.contains("Kept " + tag) && call("/categoryList", "laboratory_id", "1").contains("Kept " + tag));
		// The deleted category must be missing from the laboratory's category list.
		assertFalse(call("/categoryList", "laboratory_id", "1").contains("Gone " + tag));
		String item = addItem(category, kept, "Linked " + tag, "1");
		String items = call("/items", "id", category, "sidx", "i.description");
		assertTrue(items, items.contains("Linked " + tag));
		assertTrue(call("/linkCategory").contains("Kept " + tag));
		// linkItem answers the item id as a quoted string.
		assertTrue(call("/linkItem", "category_id", category).contains("\"" + item + "\""));

		// A non-numeric id must produce an answer that echoes it back.
		String answer = call("/editVendor", "oper", "edit", "id", "none").trim();
		assertTrue(answer, answer.contains("none"));
	}

	public void testRegulation() throws Exception {
		String regulation = add("/editRegulation", "name", "Rule " + tag, "description", "keep cold");
		assertTrue(call("/loadRegulations").contains("Rule " + tag));
		assertTrue(call("/regulationList").contains("Rule " + tag) && call("/regulationValues").contains("Rule " + tag));
		// Catalog, barcode, location, units, threshold and expiration may be empty; the regulation
		// id links the item to the rule checked below.
		String item = add("/editItem", "category_id", add("/editCategory", "name", "Cold " + tag, "description", ""), "vendor",
				add("/editVendor", "v.name", "Cold " + tag), "description", "Serum", "catalog", "", "barcode", "", "location", "", "amount", "1",
				"units", "", "threshold", "", "expiration", "", "regulation", regulation);
		assertTrue(call("/showRegulation", "id", item).contains("keep cold"));
	}

	public void testCustomTypeColumnsAndAnnotation() throws Exception {
		String type = add("/editCustomType", "name", "Type " + tag, "description", "", "type_id", "1");
		assertTrue(call("/loadCustomTypes", "type_id", "1", "sidx", "ct.name").contains("Type " + tag));
		String task = add("/editTask", "name", "Task " + tag, "description", "", "customtype_id", type);
		String first = add("/editColumn", "name", "Lot", "description", "", "columntype", "1", "columnview", "1", "script", "", "units", "",
				"required", "No", "structure_id", task);
		String second = add("/editColumn", "name", "Purity", "description", "", "columntype", "4", "columnview", "1", "script", "", "units", "%",
				"required", "No", "structure_id", task);
		// Two values under one sort name, sent as second then first, set the column order, so
		// Purity must come before Lot.
		call("/sortColumns", "sort", second, "sort", first);
		String columns = call("/loadColumns", "structure_id", task);
		assertTrue(columns, columns.indexOf("Purity") < columns.indexOf("Lot"));
		assertTrue(call("/allColumns", "structure_id", task).contains("Purity"));
		assertTrue(call("/customType", "type_id", "1").contains("Type " + tag));
		assertTrue(call("/requestTask", "customtype_id", type).contains("Task " + tag));

		call("/copyCustomType", "customtype_id", type, "name", "Copy " + tag, "description", "", "type_id", "1");
		assertTrue(call("/allCustomTypes", "sidx", "ct.name").contains("Copy " + tag));
		// Counts 4: the original task's two columns plus the two copied into Copy; Colour is added
		// only after this.
		assertEquals(4L, (long) jdbc.queryForObject("select count(*) from use_columnstyle c, use_task t, use_customtype ct where c.structure_id=t.task_id and t.customtype_id=ct.customtype_id and ct.name in (?,?)",
				Long.class, "Type " + tag, "Copy " + tag));

		// The value_add_ parameters create the column's default values Red and Blue.
		String list = add("/editColumn", "name", "Colour", "description", "", "columntype", "7", "columnview", "2", "script", "", "units", "",
				"required", "No", "structure_id", task, "value_add_1", "Red", "value_add_2", "Blue");
		String red = String.valueOf(jdbc.queryForObject("select columnstyledefaults_id from use_columnstyledefaults where columnstyle_id=? and value='Red'",
				Long.class, Long.valueOf(list)));
		assertTrue(call("/columnStyleDefaults", "columnstyle_id", list).contains(red));
		// value_edt_ with Red's row id renames that default to Crimson.
		call("/editColumn", "oper", "edit", "id", list, "name", "Colour", "description", "", "columntype", "7", "columnview", "2", "script", "",
				"units", "", "required", "No", "value_edt_" + red, "Crimson");
		String defaults = call("/columnStyleDefaults", "columnstyle_id", list);
		assertTrue(defaults, defaults.contains("Crimson") && !defaults.contains("Red"));
		call("/copyCustomType", "customtype_id", type, "name", "Second " + tag, "description", "", "type_id", "1");
		// string_agg joins every default of the Second copy with commas, so the expected Crimson
		// alone means that copy holds one default and no Blue.
		assertEquals("Crimson", jdbc.queryForObject("select string_agg(d.value,',') from use_columnstyledefaults d, use_columnstyle c, use_task t, use_customtype ct "
				+ "where d.columnstyle_id=c.columnstyle_id and c.structure_id=t.task_id and t.customtype_id=ct.customtype_id and ct.name=?", String.class, "Second " + tag));
		String item = addItem(add("/editCategory", "name", "Annotated " + tag, "description", ""), add("/editVendor", "v.name", "Annotated " + tag), "Sample", "1");
		// value_add_ plus a column id gives that column's value for the item under this task.
		call("/itemAnnotation", "structure_id", item, "task_id", task, "value_add_" + first, "L-42", "value_add_" + second, "99.5");
		String values = call("/columnValues", "structure_id", item, "task_id", task);
		assertTrue(values, values.contains("L-42") && values.contains("99.5"));
		assertTrue(call("/annotation", "structure_id", item).contains("L-42"));
		call("/customTypeTask", "structure_id", item);
		// The reply must list the annotated task's id in quotes.
		assertTrue(call("/customTypeTask", "structure_id", item).contains("\"" + task + "\""));
	}
}
