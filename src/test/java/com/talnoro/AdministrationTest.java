/*
 * Drives user administration actions end to end: adding, renaming and limiting users, access
 * levels in laboratories, languages, activity logs and logins. setUp logs in as admin, retires
 * earlier active users and adds two new ones, which fill the user limit, and the tests switch the
 * shared session map between admin and those users to check what each may do.
 */
package com.talnoro;

import java.util.List;

public class AdministrationTest extends ActionTest {

	private String first, second;

	/** Two users besides the administrator, the most the program allows; users of earlier runs are deleted first. */
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		login("admin", "admin");
		// Lists active users other than user 1, which the del calls then retire.
		List<Long> others = jdbc.queryForList("select user_id from use_user where user_id<>1 and action_off_id is null", Long.class);
		for (Long id : others)
			call("/editUser", "oper", "del", "id", id.toString());
		first = addUser("a" + tag);
		second = addUser("b" + tag);
	}

	private String addUser(String name) throws Exception {
		return add("/editUser", "name", name, "screenname", name, "category", "2", "laboratory", "1", "email", name + "@lab", "phone", "",
				"location", "", "password1", "secret");
	}

	public void testUsers() throws Exception {
		call("/administration");
		assertEquals("success", result);
		// With both slots taken, allowedUsers answers 0, and a third add answers 0 instead of a
		// numeric id.
		assertEquals("0", call("/allowedUsers").trim());
		assertEquals("0", call("/editUser", "oper", "add", "name", "c" + tag, "screenname", "c", "category", "2", "laboratory", "1", "email", "",
				"phone", "", "location", "", "password1", "secret").trim());
		// Gives the first user level 1 in laboratory 1; the query below checks that the rename
		// kept it.
		call("/changeAccessLevel", "oper", "edit", "id", "1", "user_id", first, "level", "1");
		call("/editUser", "oper", "edit", "id", first, "name", "a" + tag, "screenname", "Renamed " + tag, "category", "2", "laboratory", "1",
				"email", "", "phone", "", "location", "");
		assertEquals(1L, (long) jdbc.queryForObject("select level_id from inv_labuserlevel where user_id=? and laboratory_id=1 and action_off_id is null",
				Long.class, Long.valueOf(first)));
		assertTrue(call("/manageUsers", "sidx", "us.screenname", "active", "1").contains("Renamed " + tag));
		assertTrue(call("/users").contains("Renamed " + tag));
		assertEquals(first, call("/findUser", "name", "a" + tag, "structure_id", "0").trim());
		assertTrue(call("/adminCategories").contains("Administrator") && call("/levels").contains("Manager"));
		assertTrue(call("/adminLaboratories").contains("Main laboratory") && call("/laboratoriesAll").contains("Main laboratory"));
		assertEquals("1", call("/findSite", "name", "Main laboratory", "structure_id", "0").trim());
		call("/editPassword", "id", second, "password1", "changed");

		// Clearing the session logs the admin out before the test acts as the second user with the
		// password the admin just set.
		session.clear();
		login("b" + tag, "changed");
		// As a category 2 user, these calls end in the login result, not success.
		call("/manageUsers", "sidx", "us.screenname");
		assertEquals("login", result);
		call("/modules/listLaboratories", "login", "b" + tag, "password", "changed", "callback", "cb");
		assertEquals("login", result);
		// After the user changes their own password, the old one must fail and only the new one
		// logs in.
		call("/changePassword", "password1", "own");
		session.clear();
		call("/ccl", "username", "b" + tag, "password", "changed");
		assertEquals("login", result);
		login("b" + tag, "own");
	}

	public void testLaboratoryMembers() throws Exception {
		String lab = add("/editLab", "name", "Members " + tag, "description", "");
		assertTrue(call("/manageLabUser", "laboratory_id", lab, "sidx", "us.screenname").contains("b" + tag));
		// jqg_manageUsers_ plus a user id is the grid's row checkbox parameter; on selects that
		// user for the level.
		call("/labUserLevel", "laboratory_id", lab, "level_id", "1", "jqg_manageUsers_" + first, "on");
		call("/labUserLevel", "laboratory_id", lab, "level_id", "2", "jqg_manageUsers_" + second, "on");
		String members = call("/listLabUser", "laboratory_id", lab, "sidx", "us.screenname");
		assertTrue(members, members.contains("a" + tag) && members.contains("Manager") && members.contains("b" + tag));
		call("/changeAccessLevel", "oper", "edit", "id", lab, "user_id", second, "level", "1");
		// Compares raw reply text, line break and eight spaces included, so any change in output
		// formatting fails it.
		assertTrue(call("/loadLaboratories", "id", second, "sidx", "l.name").contains("\"Members " + tag + "\",\n        \"Manager\""));
		call("/disconnectUserLevel", "laboratory_id", lab, "jqg_manageUsers_" + first, "on");
		assertFalse(call("/listLabUser", "laboratory_id", lab, "sidx", "us.screenname").contains("a" + tag));
	}

	/** An ordinary user sets their own language. */
	public void testLanguage() throws Exception {
		session.clear();
		login("a" + tag, "secret");
		assertTrue(call("/allLocals").contains("Spanish"));
		call("/setLanguage", "language_id", "34");
		assertEquals("\"Español\"", call("/currentLanguage").trim());
		String locals = call("/locals");
		assertTrue(locals, locals.startsWith("var locals =") && locals.contains("\"Quantity\": \"Cantidad\""));
		call("/help");
		// The last action called, help, must have taken the session's language into its
		// language_id field.
		assertEquals(34L, ((com.talnoro.use.action.Administration) action).language_id.longValue());
		call("/setLanguage", "language_id", "1");
		assertEquals("\"English\"", call("/currentLanguage").trim());
	}

	public void testActivityAndLogins() throws Exception {
		call("/activity");
		assertEquals("success", result);
		// Setting 9 and then 4 logs both an add and an amount update under this description.
		String item = addItem(add("/editCategory", "name", "Logged " + tag, "description", ""), add("/editVendor", "v.name", "Logged " + tag), "Logged " + tag, "9");
		call("/updateAmount", "id", item, "amount", "4");
		String activities = call("/activities", "sidx", "an.action_id", "description", "Logged " + tag);
		assertTrue(activities, activities.contains("Add item") && activities.contains("Update amount"));
		// Logging in as the new user and then as admin again puts a fresh entry for that user into
		// the recent logins, sorted newest first.
		session.clear();
		login("a" + tag, "secret");
		session.clear();
		login("admin", "admin");
		assertTrue(call("/recentlyLogged", "sidx", "1", "sord", "desc").contains("a" + tag));
		assertTrue(call("/logged", "user_id", first).contains("a" + tag));
		assertTrue(call("/columnTypes").contains("Currency") && call("/columnViews").contains("Default"));
	}
}
